/*
 * Gives a list's first element, or null when the list is empty.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListAccess {
    public static <T> T firstOrNull(List<? extends T> list) {
        return CollectionsKt.firstOrNull(list);
    }
}
