/*
 * Null-tolerant list helpers. getOrNull returns null instead of throwing for a null list or an
 * index outside 0..size-1, e.g. index 3 of a 3-item list.
 */
package club.daltelio.baselibrary.utils;

import java.util.List;

public class ListUtils {

    public static <T> T getOrNull(List<T> list, int index) {
        if (list != null && !list.isEmpty() && index >= 0 && index <= list.size() - 1) {
            return list.get(index);
        }
        return null;
    }

    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(List list) {
        return !isEmpty(list);
    }
}
