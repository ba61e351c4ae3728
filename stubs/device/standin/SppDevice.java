// Stand-in for a device at the far end of the app's Bluetooth SPP socket, under Robolectric: a
// thread that reads what the app wrote and answers through the socket's pipes.
package standin;

import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

public abstract class SppDevice {
    private volatile boolean running;
    private volatile boolean silent;
    private Thread thread;
    /** Every byte the app has written, in order. */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    /**
     * Handles what the app wrote (one read of the pipe); answers go to out.
     */
    protected abstract void receive(byte[] data, int count, OutputStream out) throws IOException;

    public void start() {
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        running = false;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * A silent device still reads what the app sends but answers nothing, like one out of range.
     */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public synchronized byte[] received() {
        return received.toByteArray();
    }

    private void serve() {
        BluetoothSocket served = null;
        InputStream in = null;
        OutputStream out = null;
        byte[] buffer = new byte[1024];
        while (running) {
            try {
                BluetoothSocket latest = SppSocketShadow.lastSocket;
                if (latest != null && latest != served) {
                    served = latest;
                    ShadowBluetoothSocket shadow = Shadow.extract(latest);
                    in = shadow.getOutputStreamSink();
                    out = shadow.getInputStreamFeeder();
                }
                if (in != null && in.available() > 0) {
                    int count = in.read(buffer);
                    synchronized (this) {
                        received.write(buffer, 0, count);
                    }
                    if (!silent) {
                        receive(buffer, count, out);
                        out.flush();
                    }
                } else {
                    Thread.sleep(5);
                }
            } catch (InterruptedException e) {
                return;
            } catch (IOException e) {
                served = null;
                in = null;
            }
        }
    }
}
