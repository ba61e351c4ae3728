// Stand-in plumbing for the device stand-ins: under Robolectric, hands each insecure SPP socket the
// app creates to the device at its far end (Robolectric shadows only the secure one).
package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class SppSocketShadow extends ShadowBluetoothDevice {
    /** The socket the app created last; the device serves it. */
    static volatile BluetoothSocket lastSocket;
    /** Set by a test: the app's connects fail, as with a device out of range. */
    public static volatile boolean outOfRange;

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        if (outOfRange) {
            throw new IOException("device out of range");
        }
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        lastSocket = socket;
        return socket;
    }

    @Resetter
    public static void reset() {
        lastSocket = null;
        ShadowBluetoothDevice.reset();
    }
}
