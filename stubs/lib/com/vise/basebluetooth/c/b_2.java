// Stand-in for part of a Bluetooth chat library: a file message.
package com.vise.basebluetooth.c;

public class b_2 extends a_2 {
    private final String fileName;

    public b_2(String fileName) {
        super(TYPE_FILE, null);
        this.fileName = fileName;
    }

    public String c() {
        return fileName;
    }
}
