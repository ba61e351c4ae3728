// Stand-in for part of a Bluetooth chat library: an SPP (RFCOMM) link over android.bluetooth.
package com.vise.basebluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import com.vise.basebluetooth.b.b_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Connects to (or waits for) one device on the SPP UUID and reads on a background thread; every
 * state change and every read reaches the callback on the main thread.
 */
public class a_2 {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final com.vise.basebluetooth.a.a_2<byte[]> callback;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile b_2 state = b_2.STATE_NONE;
    private volatile BluetoothSocket socket;
    private Thread worker;

    public a_2(com.vise.basebluetooth.a.a_2<byte[]> callback) {
        this.callback = callback;
    }

    public b_2 a() {
        return state;
    }

    public BluetoothAdapter b() {
        return adapter;
    }

    /**
     * Connects to the device on a background thread, then reads until the link drops.
     */
    public synchronized void a(final BluetoothDevice device, final boolean secure) {
        stopWorker();
        setState(b_2.STATE_CONNECTING);
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket connecting;
                try {
                    connecting = secure ? device.createRfcommSocketToServiceRecord(SPP_UUID)
                            : device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                    socket = connecting;
                    connecting.connect();
                } catch (IOException e) {
                    fail(Thread.currentThread(), "Unable to connect device: " + e.getMessage());
                    return;
                }
                readLoop(connecting, device.getName());
            }
        });
        worker.start();
    }

    /**
     * Waits for one incoming connection, then reads until the link drops.
     */
    public synchronized void a(final boolean secure) {
        stopWorker();
        setState(b_2.STATE_LISTEN);
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket accepted;
                try {
                    BluetoothServerSocket server = secure
                            ? adapter.listenUsingRfcommWithServiceRecord("BluetoothChatSecure", SPP_UUID)
                            : adapter.listenUsingInsecureRfcommWithServiceRecord("BluetoothChatInsecure", SPP_UUID);
                    accepted = server.accept();
                    server.close();
                    socket = accepted;
                } catch (IOException e) {
                    fail(Thread.currentThread(), "Listen failed: " + e.getMessage());
                    return;
                }
                BluetoothDevice remote = accepted.getRemoteDevice();
                readLoop(accepted, remote == null ? null : remote.getName());
            }
        });
        worker.start();
    }

    /**
     * Writes and flushes the bytes; the callback's b gets them with their count.
     */
    public void a(byte[] data) {
        BluetoothSocket current = socket;
        if (state != b_2.STATE_CONNECTED || current == null) {
            return;
        }
        try {
            current.getOutputStream().write(data);
            current.getOutputStream().flush();
        } catch (IOException e) {
            fail(worker, "Device connection was lost: " + e.getMessage());
            return;
        }
        callback.b(data, data.length);
    }

    /**
     * Stops connecting, listening and reading.
     */
    public synchronized void d() {
        stopWorker();
        setState(b_2.STATE_NONE);
    }

    private void readLoop(BluetoothSocket connected, final String deviceName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.a(deviceName);
            }
        });
        setState(b_2.STATE_CONNECTED);
        try {
            InputStream in = connected.getInputStream();
            while (true) {
                // A fresh buffer per read: the callback may keep it while the next read goes on.
                final byte[] buffer = new byte[1024];
                final int count = in.read(buffer);
                if (count < 0) {
                    throw new IOException("remote closed");
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.a(buffer, count);
                    }
                });
            }
        } catch (IOException e) {
            fail(Thread.currentThread(), "Device connection was lost: " + e.getMessage());
        }
    }

    /**
     * Reports a failed connect or a lost link, unless the thread was already replaced or stopped.
     */
    private synchronized void fail(Thread from, final String message) {
        if (from != worker) {
            return;
        }
        worker = null;
        closeSocket();
        setState(b_2.STATE_NONE);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.a(message, 0);
            }
        });
    }

    private void stopWorker() {
        Thread old = worker;
        worker = null;
        closeSocket();
        if (old != null) {
            old.interrupt();
        }
    }

    private void closeSocket() {
        BluetoothSocket old = socket;
        socket = null;
        if (old != null) {
            try {
                old.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private void setState(final b_2 newState) {
        state = newState;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.a(newState);
            }
        });
    }
}
