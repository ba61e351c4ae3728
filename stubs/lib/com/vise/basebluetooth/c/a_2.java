// Stand-in for part of a Bluetooth chat library: a chat message.
package com.vise.basebluetooth.c;

public class a_2 {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_FILE = 2;

    private final int type;
    private final String text;

    public a_2(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public int a() {
        return type;
    }

    public String b() {
        return text;
    }
}
