// Stand-in for the phone: runs the app under Robolectric from its launcher with one bonded stand-in
// device (-Dscreen=meter or dps), taps it, lets the device answer some polls, prints what the screen
// shows and writes a PNG of it. The README's start command runs it; it is not a test.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvono.bluetooth.R;
import com.lorvono.bluetooth.activity.ChatActivity;
import com.lorvono.bluetooth.activity.DPSActivity;
import com.lorvono.bluetooth.activity.MainActivity;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SppSocketShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        boolean dps = "dps".equals(System.getProperty("screen", "meter"));
        SppDevice device = dps ? new DpsSupply(5005) : new UsbMeter(2505);
        BluetoothDevice bonded = Phone.bond("AA:BB:CC:DD:EE:01", dps ? "DPS5005" : "UM25C");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(bonded));
        device.start();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.device_list);
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(dps ? 1 : 0, 0));
        list.performItemClick(null, position, 0);
        Intent tapped = shadowOf(main).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<Activity> screenClass = (Class<Activity>) Class.forName(tapped.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(screenClass, tapped).setup().get();
        final TextView title = (TextView) screen.findViewById(R.id.title);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Phone.waitFor(() -> title.getText().toString().contains("online"));
        for (int second = 0; second < 5; second++) {
            // each poll's answer is in once the device has had a moment to send it
            final long settled = System.currentTimeMillis() + 200;
            Phone.seconds(1, () -> System.currentTimeMillis() > settled);
        }

        if (dps) {
            // U set with the knob: the U button, the knob to 3 on the last digit, then set; the
            // next tick writes it to the supply
            screen.findViewById(R.id.U_set).performClick();
            View knob = screen.findViewById(R.id.knob1);
            touch(knob, knob.getWidth() / 2f + knob.getWidth() / 3f * (float) Math.sin(Math.toRadians(108)),
                    knob.getHeight() / 2f - knob.getWidth() / 3f * (float) Math.cos(Math.toRadians(108)));
            touch(screen.findViewById(R.id.setButton), 0, 0);
            for (int second = 0; second < 3; second++) {
                final long settled = System.currentTimeMillis() + 200;
                Phone.seconds(1, () -> System.currentTimeMillis() > settled);
            }
            System.out.println("supply U-set register: " + ((DpsSupply) device).register(DpsSupply.U_SET));
        }

        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String png = "target/screen-" + (dps ? "dps" : "meter") + ".png";
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png);
        device.stop();
    }

    private static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /** Each text view with an id, outside the frame log, as "id: text"; image views by drawable. */
    private static void print(View view) {
        if (view instanceof AdapterView) {
            return;
        }
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": "
                    + ((TextView) view).getText());
        }
        if (view instanceof ImageView && !(view instanceof ImageButton) && view.getId() != View.NO_ID && ((ImageView) view).getDrawable() != null) {
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": "
                    + view.getResources().getResourceEntryName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()));
        }
        if (view instanceof ViewGroup) {
            for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++) {
                print(((ViewGroup) view).getChildAt(n));
            }
        }
    }
}
