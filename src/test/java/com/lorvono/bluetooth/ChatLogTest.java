/*
 * Runs the same checks on both device screens: ChatActivity with a UsbMeter and DPSActivity with a
 * DpsSupply. open() starts the device, builds the screen with the friendInfo extra, runs three
 * seconds and waits for the online title. checkLog() and checkButtons() then inspect the shown
 * screen, and each open() replaces the device and screen of the one before.
 */
package com.lorvono.bluetooth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvono.bluetooth.activity.ChatActivity;
import com.lorvono.bluetooth.activity.DPSActivity;
import com.rockerhieu.emojicon.EmojiconsFragment;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.DpsSupply;
import standin.Phone;
import standin.SppDevice;
import standin.SppSocketShadow;
import standin.UsbMeter;

/** The frame log, emoji panel, file picker and send button of both device screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SppSocketShadow.class)
public class ChatLogTest {
    /**
     * A timestamp as year-month-day hour:minute:second.
     */
    private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
    private SppDevice device;
    private AppCompatActivity activity;
    private ActivityController<? extends AppCompatActivity> screen;

    @After
    public void tearDown() {
        device.stop();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void open(Class<? extends AppCompatActivity> screen, SppDevice stand, String name) {
        // Stops the previous device and destroys the previous screen before the next pair starts.
        if (device != null) {
            device.stop();
            this.screen.destroy();
        }
        device = stand;
        device.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("friendInfo", Phone.friend(Phone.bond("AA:BB:CC:DD:EE:01", name)));
        this.screen = Robolectric.buildActivity(screen, intent).setup();
        activity = this.screen.get();
        // Three seconds is the connect delay; the wait then lasts until the title reports online.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Phone.waitFor(() -> text(activity.getWindow().getDecorView(), R.id.title).contains("online"));
    }

    private void checkLog(String name, String framePrefix) {
        ListView list = activity.findViewById(R.id.chat_msg_show_list);
        // The first poll: the sent command (right row), then the device's answer (left row).
        Phone.seconds(1, () -> list.getChildCount() >= 2);
        // Children 0 and 1 are the first poll and its answer, in that order.
        View sent = list.getChildAt(0);
        View received = list.getChildAt(1);
        assertTrue(text(sent, R.id.item_chat_right_time).matches(TIME));
        assertTrue(text(received, R.id.item_chat_left_time).matches(TIME));
        // The received row is labelled with the device name passed to open().
        assertEquals(name, text(received, R.id.item_chat_left_name));
        assertTrue(text(received, R.id.item_chat_left_msg).startsWith(framePrefix));
    }

    @Test
    public void logShowsSentAndReceivedFrames() {
        open(ChatActivity.class, new UsbMeter(2403), "UM24C");
        // Each device's answer is shown as spaced hex, so the prefix is its first two bytes.
        checkLog("UM24C", "09 63 ");
        open(DPSActivity.class, new DpsSupply(5005), "DPS5005");
        checkLog("DPS5005", "01 03 ");
    }

    private void checkButtons(String pathField) throws Exception {
        View panel = activity.findViewById(R.id.chat_emojicons);
        activity.findViewById(R.id.chat_msg_face).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // The tap hides the panel at once, and it reappears only after 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, panel.getVisibility());
        EmojiconsFragment emoji = (EmojiconsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.chat_emojicons);
        assertTrue(((GridView) emoji.getView()).getAdapter().getCount() > 0);
        activity.findViewById(R.id.chat_msg_face).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // .hidden is created beside logs/ to show that dot-files are left out of the picker.
        File root = Environment.getExternalStorageDirectory();
        File log = new File(root, "logs/a.txt");
        log.getParentFile().mkdirs();
        log.createNewFile();
        new File(root, ".hidden").createNewFile();
        activity.findViewById(R.id.chat_msg_add).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Folders are listed with a trailing slash.
        int folder = Arrays.asList(shadowOf(dialog).getItems()).indexOf("logs/");
        assertFalse(Arrays.asList(shadowOf(dialog).getItems()).contains(".hidden"));
        shadowOf(dialog).clickOnItem(folder);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Inside a folder, ".." comes first, then the files.
        assertEquals(Arrays.asList("..", "a.txt"), Arrays.asList(shadowOf(dialog).getItems()));
        shadowOf(dialog).clickOnItem(1);
        // The chosen path is kept in a private field whose name differs per screen, so it is read
        // by reflection.
        java.lang.reflect.Field path = activity.getClass().getDeclaredField(pathField);
        path.setAccessible(true);
        assertEquals(log.getAbsolutePath(), path.get(activity));

        // Send connects anew: offline title and the progress dialog until the new link is up.
        activity.findViewById(R.id.chat_msg_send).performClick();
        View decor = activity.getWindow().getDecorView();
        assertTrue(text(decor, R.id.title).endsWith("(offline)"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Runs the same three-second connect delay as the first open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Phone.waitFor(() -> text(decor, R.id.title).endsWith("(online)") && !progress.isShowing());
    }

    @Test
    public void faceAddAndSendButtons() throws Exception {
        open(ChatActivity.class, new UsbMeter(2403), "UM24C");
        checkButtons("exportFilePath");
        open(DPSActivity.class, new DpsSupply(5005), "DPS5005");
        checkButtons("selectedFilePath");
    }
}
