/*
 * Removes duplicates from a list in place by round-tripping through a HashSet; element order is
 * not kept, and null input returns null.
 */
package com.galrazo.library.utils;

import java.util.HashSet;
import java.util.List;

public class BaseUtils {

    @SuppressWarnings("unchecked")
    public static List removeDuplicate(List list) {

        if (list == null) {
            return null;
        }

        HashSet h = new HashSet(list);
        list.clear();
        list.addAll(h);
        return list;
    }
}
