// Stand-in for part of a Bluetooth chat library: turns a received frame into a log message.
package com.vise.basebluetooth;

import com.vise.basebluetooth.c.a_2;
import com.vise.basebluetooth.e.e;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class b_2 {

    /**
     * A text message holding the frame as hex; the zero bytes that pad the read buffer are left
     * out.
     */
    public static a_2 a(byte[] frame) throws UnsupportedEncodingException {
        int end = frame.length;
        while (end > 0 && frame[end - 1] == 0) {
            end--;
        }
        return new a_2(a_2.TYPE_TEXT, e.a(Arrays.copyOf(frame, end)));
    }
}
