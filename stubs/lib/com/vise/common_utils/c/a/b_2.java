// Stand-in for part of a utility library: the empty check.
package com.vise.common_utils.c.a;

public class b_2 {

    /**
     * True for null or "".
     */
    public static boolean a(String text) {
        return text == null || text.length() == 0;
    }
}
