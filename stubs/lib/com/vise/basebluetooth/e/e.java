// Stand-in for part of a Bluetooth chat library: hex text of bytes.
package com.vise.basebluetooth.e;

public class e {

    /**
     * {0xF0, 0x01} gives "F0 01".
     */
    public static String a(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte value : bytes) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(String.format("%02X", value));
        }
        return text.toString();
    }
}
