// Stand-in for part of a utility library: date formatting.
package com.vise.common_utils.c.a;

import java.text.SimpleDateFormat;
import java.util.Date;

public class a_2 {

    public static String a(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
