/*
 * Stateless helpers for lists, collections, maps and long arrays. Many return a neutral result
 * (null, false, 0 or an empty list), or do nothing, when the input is null or an index is out of
 * range, instead of throwing.
 */
package com.pelvara.lib.sdk.utils;

import android.support.annotation.Nullable;

import com.pelvara.lib.sdk.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 对普通List，collection类的封装操作
 */
public class ListUtils {

    public static <T> T removeSafely(@Nullable List<T> list, int index) {
        return list != null && index < list.size() ? list.remove(index) : null;
    }

    /**
     * The list itself must be non-null. Only a null entry is skipped.
     */
    public static <T> void addIfNotNull(List<T> list, T entry) {
        if (entry != null) {
            list.add(entry);
        }
    }

    public static <T> void insertIfNotNull(List<T> list, int index, T entry) {
        if (entry != null) {
            list.add(index, entry);
        }
    }

    public static <T> void insertSafely(List<T> list, int index, T entry) {
        // index may equal size, which appends at the end.
        if (list != null && entry != null && index <= list.size() && index >= 0) {
            list.add(index, entry);
        }
    }

    public static <T> boolean containsSafely(@Nullable List<T> list, T entry) {
        return list != null && list.contains(entry);
    }

    public static boolean isListEmpty(@Nullable List list) {
        return list == null || list.isEmpty();
    }

    public static boolean isCollectionEmpty(@Nullable Collection collection) {
        return collection == null || collection.isEmpty();
    }

    public static <E> boolean addAllSafely(@Nullable Collection<E> collection1, Collection<E> collection2) {
        // Returns true only when collection1 actually changed.
        return collection1 != null && collection2 != null && collection1.addAll(collection2);
    }

    public static int sizeOf(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static List<Long> toList(long[] array) {
        List<Long> list = new ArrayList<>();
        if (array != null) {
            for (long element : array) {
                list.add(element);
            }
        }
        return list;
    }

    public static long[] toLongArray(List<Long> list) {
        long[] array;
        if (list != null) {
            array = new long[list.size()];
            // Fills from the end, giving the same order as the list. A null element throws
            // NullPointerException on unboxing.
            for (int i = list.size(); i > 0; i--) {
                array[i - 1] = list.get(i - 1);
            }
        } else {
            array = new long[0];
        }

        return array;
    }

    /**
     * Removes the null entries of the list in place.
     */
    public static <E> void clean(@Nullable List<E> list) {
        if (list != null) {
            // removeAll with a singleton null removes every null entry, not just the first.
            list.removeAll(Collections.singleton(null));
        }
    }

    /**
     * Returns a new list, leaving the original untouched. A null list gives null and a debug log.
     */
    public static <E> List<E> copyWithoutNulls(List<E> list) {
        List<E> copy;
        if (list == null) {
            Logger.debug("collectionUtils", "list is null");
            copy = null;
        } else {
            copy = new ArrayList<E>(list);
            for (E element : list) {
                if (element == null) {
                    // Each remove(null) drops one null from the copy, once per null found, so all
                    // nulls go.
                    copy.remove(element);
                }
            }
        }

        return copy;
    }

    /**
     * Keeps the entries of list1 that the comparator matches to any entry of list2, in list1's
     * order. An entry is added once per match, so list1 [1] with list2 [1,1] gives [1,1].
     */
    public static <E1 extends E, E2 extends E, E> ArrayList<E1> intersect(
            List<E1> list1, List<E2> list2, Comparator<E> comparator) {
        ArrayList<E1> intersection = new ArrayList<E1>();

        if (isListEmpty(list1) || isListEmpty(list2)) {
            return intersection;
        }

        for (E1 entry1 : list1) {
            for (E2 entry2 : list2) {
                if (comparator.compare(entry1, entry2) == 0) {
                    intersection.add(entry1);
                }
            }
        }
        return intersection;
    }

    public static <K, V> List<K> getKeysByValue(Map<K, V> map, V value) {
        List<K> list = new ArrayList<K>();
        // A null value gives an empty list. Otherwise the map must be non-null, and null map
        // values never match.
        if (value == null) {
            return list;
        }

        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                list.add(entry.getKey());
            }
        }
        return list;
    }

    public static <E> boolean isIndexValid(Collection<E> collection, int index) {
        // The size check adds nothing beyond index < size, but makes an empty collection plainly
        // invalid.
        return collection != null && collection.size() > 0
                && index >= 0 && index < collection.size();
    }

    /**
     * Shifts the items between the two positions by one and puts the moved item at toIndex. It
     * returns -1 for a bad index, 0 when the indices are equal and 1 after a move. Moving 0 to 2
     * in [a,b,c,d] gives [b,c,a,d].
     */
    public static <E> int moveItem(List<E> list, int fromIndex, int toIndex) {
        if (!isIndexValid((Collection) list, fromIndex) || !isIndexValid((Collection) list, toIndex)) {
            return -1;
        }

        E entry = list.get(fromIndex);

        if (fromIndex < toIndex) {
            for (; fromIndex < toIndex; fromIndex++) {
                list.set(fromIndex, list.get(fromIndex + 1));
            }
            list.set(toIndex, entry);
            return 1;
        } else if (fromIndex > toIndex) {
            for (; fromIndex > toIndex; fromIndex--) {
                list.set(fromIndex, list.get(fromIndex - 1));
            }
            list.set(toIndex, entry);
            return 1;
        }

        return 0;
    }

    public static long[] unboxLongArray(Long[] object) {
        if (object == null) {
            return null;
        }

        final long[] primitive = new long[object.length];
        for (int i = 0; i < object.length; i++) {
            // A null element throws NullPointerException on unboxing.
            primitive[i] = object[i];
        }

        return primitive;
    }

    public static Long[] boxLongArray(long[] primitive) {
        if (primitive == null) {
            return null;
        }

        final Long[] object = new Long[primitive.length];
        for (int i = 0; i < primitive.length; i++) {
            object[i] = primitive[i];
        }

        return object;
    }

}
