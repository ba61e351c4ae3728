package com.lorvono.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.lorvono.bluetooth.activity.ChatActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Phone;
import standin.SppSocketShadow;
import standin.UsbMeter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SppSocketShadow.class)
public class ChatActivityTest {
    private UsbMeter meter;
    private ChatActivity activity;

    @After
    public void tearDown() {
        meter.stop();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void open(int model) {
        meter = new UsbMeter(model);
        meter.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("friendInfo", Phone.friend(Phone.bond("AA:BB:CC:DD:EE:01", "UM24C")));
        activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Phone.waitFor(() -> text(R.id.title).contains("online"));
    }

    @Test
    public void showsTheMeterReadings() {
        open(2403);
        meter.setReading(5.12, 1.234);
        Phone.seconds(2, () -> text(R.id.ProductModel).equals("UM24C"));
        assertEquals("05.12V", text(R.id.voltageView));
        assertEquals("1.234A", text(R.id.currentView));
    }
}
