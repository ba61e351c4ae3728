// Stand-in for part of a Bluetooth chat library: the link's callback.
package com.vise.basebluetooth.a;

import com.vise.basebluetooth.b.b_2;

/**
 * Called on the main thread for state changes, reads, writes, the connected device's name and
 * failure messages.
 */
public interface a_2<T> {
    void a(b_2 state);

    void a(T data, int count);

    void b(T data, int count);

    void a(String deviceName);

    void a(String message, int type);
}
