/*
 * Strips leading and trailing whitespace with Kotlin's trim.
 */
package unnamed;

import kotlin.text.StringsKt;

public final class TextOps {
    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }
}
