// Stand-in for part of a Bluetooth chat library: the link's states.
package com.vise.basebluetooth.b;

public enum b_2 {
    STATE_NONE(0),
    STATE_LISTEN(1),
    STATE_CONNECTING(2),
    STATE_CONNECTED(3);

    private final int code;

    b_2(int code) {
        this.code = code;
    }

    public int a() {
        return code;
    }
}
