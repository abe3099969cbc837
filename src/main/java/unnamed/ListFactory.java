/*
 * Turns an array into a List with Kotlin's listOf.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListFactory {
    public static <T> List<T> of(T[] array) {
        return CollectionsKt.listOf(array);
    }
}
