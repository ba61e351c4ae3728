// Stand-in plumbing for the phone (Robolectric): bonded devices, and the main looper run while the
// link's threads post.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.lorvono.bluetooth.model.FriendInfo;

import java.util.function.BooleanSupplier;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

public final class Phone {
    private Phone() {
    }

    /** A bonded device with this name, as the launcher finds it. */
    public static BluetoothDevice bond(String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setAddress("00:11:22:33:44:55");
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    public static FriendInfo friend(BluetoothDevice device) {
        FriendInfo info = new FriendInfo();
        info.setBluetoothDevice(device);
        info.setName(device.getName());
        info.setDeviceAddress(device.getAddress());
        return info;
    }

    /** Runs the main looper until the condition holds, letting the link's threads post. */
    public static void waitFor(BooleanSupplier condition) {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            looper.poll(10);
        }
        throw new AssertionError("timed out");
    }

    /** Moves the clock by the given seconds, one poll at a time, letting each answer arrive. */
    public static void seconds(int count, BooleanSupplier answered) {
        for (int n = 0; n < count; n++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            waitFor(answered);
        }
    }
}
