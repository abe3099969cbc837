/*
 * Callback taking any result and returning Kotlin's Unit.
 */
package unnamed;

import kotlin.Unit;

public interface ResultCallback {
    Unit onResult(Object result);
}
