/*
 * Checks CommandUtil.toCommandBytes against three known frames. bytes() narrows int literals, so
 * values above 0x7F such as 0xC4 can be written unsigned.
 */
package com.lorvono.bluetooth;

import static org.junit.Assert.assertArrayEquals;

import com.lorvono.bluetooth.excel.CommandUtil;

import org.junit.Test;

public class CommandUtilTest {

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int n = 0; n < values.length; n++) {
            out[n] = (byte) values[n];
        }
        return out;
    }

    @Test
    public void appendsTheModbusCrcLowByteFirst() {
        CommandUtil util = new CommandUtil();
        // A CRC of 0x0EC4 is appended as C4 then 0E.
        assertArrayEquals(bytes(0x01, 0x03, 0x00, 0x00, 0x00, 0x0E, 0xC4, 0x0E), util.toCommandBytes("01030000000e"));
        assertArrayEquals(bytes(0x01, 0x06, 0x00, 0x09, 0x00, 0x01, 0x98, 0x08), util.toCommandBytes("010600090001"));
        // Uppercase "0E" parses the same as lowercase.
        assertArrayEquals(bytes(0x11, 0x03, 0x00, 0x00, 0x00, 0x0E, 0xC6, 0x9E), util.toCommandBytes("11030000000E"));
    }
}
