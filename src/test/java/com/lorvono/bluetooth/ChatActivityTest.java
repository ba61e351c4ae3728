/*
 * Drives ChatActivity under Robolectric, with sockets shadowed by SppSocketShadow and a UsbMeter
 * on the far end answering the app's frames. Each test opens the screen through open(), moves the
 * main looper's clock with after() or idleFor, and waits for the screen to change through Phone
 * helpers. frame() bumps the meter's D+ value so that each new answer can be seen on screen. The
 * fields mark and opened carry state between these helpers, and open() and reconnect() reset them.
 */
package com.lorvono.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.c.n;
import com.github.mikephil.charting.c.o;
import com.github.mikephil.charting.charts.LineChart;
import com.lorvono.bluetooth.activity.ChatActivity;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;
import standin.SppSocketShadow;
import standin.UsbMeter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SppSocketShadow.class)
public class ChatActivityTest {
    private UsbMeter meter;
    private ActivityController<ChatActivity> controller;
    private ChatActivity activity;
    /**
     * The last D+ value sent, in hundredths of a volt. open() resets it to 10, so the third frame
     * after opening shows 0.13V.
     */
    private int mark = 10;
    /**
     * Main-looper uptime at which open() or reconnect() began; after() counts from it.
     */
    private long opened;

    @After
    public void tearDown() {
        // outOfRange is static, so it must be reset here or it would carry into later tests.
        SppSocketShadow.outOfRange = false;
        if (meter != null) {
            meter.stop();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private float ring(int id) {
        return ((ColorfulRingProgressView) activity.findViewById(id)).getPercent();
    }

    /** Opens the meter screen for a new stand-in meter, as a tap on the launcher does. */
    private void open(int model) {
        // Stops the previous meter and destroys the previous screen first, so each pass of a
        // per-model loop starts with a fresh pair.
        if (meter != null) {
            meter.stop();
            controller.destroy();
        }
        meter = new UsbMeter(model);
        meter.start();
        mark = 10;
        opened = SystemClock.uptimeMillis();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("friendInfo", Phone.friend(Phone.bond("AA:BB:CC:DD:EE:01", "UM")));
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Runs the clock to this many milliseconds after opening began (or the reconnect). */
    private void after(long millis) {
        // idleFor takes a span, so subtracting the current uptime turns an offset from opened into
        // the time still to run. For example, 2999 and then 3100 fall on either side of the
        // three-second connect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(opened + millis - SystemClock.uptimeMillis()));
    }

    private void connect() {
        after(3100); // opening itself takes some milliseconds
        Phone.waitFor(() -> text(R.id.title).equals("UM(online)"));
    }

    /** One poll and its answer: D+ carries a fresh mark, so the answer is known to be shown. */
    private void frame() {
        // Each call raises mark by one: 11, 12, 13 give "0.11V", "0.12V" and "0.13V" on usb1.
        meter.setDataLines(++mark / 100.0, 0.59);
        String expected = String.format("%.2fV", mark / 100.0);
        Phone.seconds(1, () -> text(R.id.usb1).equals(expected));
    }

    /**
     * Counts every 0xF0 byte in everything the meter has received. None of the other commands used
     * here (0xA3, 0xB0 to 0xCE, 0xD2, 0xE7, 0xF4) equals it, so the count is the number of polls.
     */
    private int polls() {
        int count = 0;
        for (byte b : meter.received()) {
            count += b == (byte) 0xF0 ? 1 : 0;
        }
        return count;
    }

    /** Waits until the meter has read this last byte. */
    private void sent(int command) {
        // Checks only the newest byte, so call it right after the action that sends the command.
        Phone.waitFor(() -> {
            byte[] got = meter.received();
            return got.length > 0 && got[got.length - 1] == (byte) command;
        });
    }

    private void click(String label) {
        find(activity.getWindow().getDecorView(), label).performClick();
    }

    /**
     * Depth-first search for the first Button whose text matches exactly; returns null when there
     * is none.
     */
    private static View find(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
            return view;
        }
        for (int n = 0; view instanceof ViewGroup && n < ((ViewGroup) view).getChildCount(); n++) {
            View found = find(((ViewGroup) view).getChildAt(n), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps the button with this label, then the item at this index in the newest dialog. The index
     * shows in the sent byte, so Group item 3 sends 0xA3.
     */
    private void pick(String label, int item) {
        click(label);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private int image(int id) {
        // Returns the resource id the drawable was created from, so icons can be compared by id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void reconnect() {
        // Resets opened first, so connect()'s 3100 ms count from the menu tap and not from the
        // first open.
        opened = SystemClock.uptimeMillis();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_connect_adress, 0);
        connect();
    }

    @Test
    public void connectsAfterThreeSecondsPollsEachSecondAndShowsEveryReadingOfEachModel() {
        // model, name, V, A, rings V, A, W
        Object[][] models = {
                {2403, "UM24C", "05.12V", "1.234A", 20.99f, 40.72f, 6.571f},
                {2505, "UM25C", "05.120V", "1.2340A", 20.99f, 24.68f, 5.054f},
                {3404, "UM34C", "05.12V", "1.234A", 20.99f, 30.85f, 8.213f}};
        for (Object[] model : models) {
            open((Integer) model[0]);
            // One millisecond before three seconds, the progress dialog is still showing and the
            // title still says offline.
            after(2999);
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            assertEquals("UM(offline)", text(R.id.title));
            connect();
            assertFalse(progress.isShowing());
            frame();
            frame();
            frame();
            // Each frame() waits for one answer, so three frames mean exactly three polls.
            assertEquals(3, polls());
            assertEquals(model[1], text(R.id.ProductModel));
            assertEquals(model[2], text(R.id.voltageView));
            assertEquals(model[3], text(R.id.currentView));
            // 5.12 × 1.234 = 6.318, the same for every model.
            assertEquals("06.318W", text(R.id.powerView));
            // The rings hold percentages. Volts are × 4.1 (5.12 → 20.99). Amps are × 33, 20 or 25
            // for the three models (1.234 → 40.72, 24.68, 30.85). Watts are × 1.04, 0.8 or 1.3
            // (6.318 → 6.571, 5.054, 8.213).
            assertEquals((Float) model[4], ring(R.id.U_crpv), 0.01f);
            assertEquals((Float) model[5], ring(R.id.I_crpv2), 0.01f);
            assertEquals((Float) model[6], ring(R.id.P_crpv2), 0.01f);
            // 5.12 / 1.234 = 4.149, shown with four integer digits and one decimal.
            assertEquals("0004.1Ω", text(R.id.resistance));
            assertEquals("25℃", text(R.id.temper));
            assertEquals("0", text(R.id.groupView));
            assertEquals("00001mAh", text(R.id.mAhView));
            assertEquals("00005mWh", text(R.id.mWhView));
            assertEquals("00001mAh", text(R.id.recordmAhView));
            assertEquals("00005mWh", text(R.id.recordmWhView));
            assertEquals("QC2.0", text(R.id.chargMode));
            assertEquals("0.10A", text(R.id.currentStopValue));
            assertEquals("0.10A", text(R.id.stopValueView));
            // Three frames, each a second apart, give three seconds on the charge timer.
            assertEquals("00:00:03", text(R.id.chargTimer));
            assertEquals(R.drawable.chargeflag1, image(R.id.chargeView));
            assertEquals("1", text(R.id.timeview));
            assertEquals("5", text(R.id.backlightView));
            assertEquals("0.13V", text(R.id.usb1));
            assertEquals("0.59V", text(R.id.usb2));
            // the first answer arrives after the first poll's record: two points so far
            o chart = ((LineChart) activity.findViewById(R.id.lineChart)).getData();
            List<n> volts = chart.getDataSets().get(0).getEntries();
            List<n> amps = chart.getDataSets().get(1).getEntries();
            // Entry 1 is the first answer; entry 0 was recorded with the first poll, before any
            // answer arrived.
            assertEquals(2, volts.size());
            assertEquals(5.12f, volts.get(1).getY(), 0.001f);
            assertEquals(1.234f, amps.get(1).getY(), 0.0001f);
        }
    }

    @Test
    public void commandsReachTheMeterAndShowInTheNextFrame() {
        open(2505);
        meter.setReading(5.0, 3.6);
        connect();
        frame();
        frame();
        frame();
        // With 3.6 A set before connecting, three frames bring the count to 3 mAh.
        assertEquals("00003mAh", text(R.id.mAhView));

        activity.findViewById(R.id.preButton).performClick();
        // From screen 0, "pre" lands on screen 5 and "next" returns to 0.
        Phone.waitFor(() -> meter.screen() == 5);
        activity.findViewById(R.id.nextButton).performClick();
        Phone.waitFor(() -> meter.screen() == 0);
        activity.findViewById(R.id.roteButton).performClick();
        Phone.waitFor(() -> meter.rotation() == 1);

        activity.findViewById(R.id.clearButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.ClearGroupMessage), shadowOf(confirm).getMessage());
        // Only the positive answer sends 0xF4; after the next frame the mAh count starts over at
        // 1.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        sent(0xF4);
        frame();
        assertEquals("00001mAh", text(R.id.mAhView));

        pick("Group", 3);
        sent(0xA3);
        pick("Backlight", 2);
        sent(0xD2);
        pick("Timeout", 7);
        sent(0xE7);
        SeekBar slider = (SeekBar) activity.findViewById(R.id.stopCurrentSeekbar);
        // the last step is a second touch without a move: the same byte again
        int[][] steps = {{0, 0xB0}, {15, 0xBF}, {16, 0xC0}, {30, 0xCE}, {22, 0xC6}, {22, 0xC6}};
        // Slider progress 0 to 15 sends 0xB0 plus the progress; 16 to 30 sends 0xC0 plus (progress
        // − 16). So 22 gives 0xC6, shown as 0.22A.
        for (int[] step : steps) {
            slider.setProgress(step[0]);
            shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
            sent(step[1]);
        }
        assertEquals("0.22A", text(R.id.stopValueView));
        activity.findViewById(R.id.temperMode).performClick();
        frame();
        assertEquals("3", text(R.id.groupView));
        assertEquals("00001mAh", text(R.id.mAhView));
        assertEquals("2", text(R.id.backlightView));
        assertEquals("7", text(R.id.timeview));
        assertEquals("0.22A", text(R.id.currentStopValue));
        // Toggling the unit gives 25 ℃ × 9 / 5 + 32 = 77 ℉.
        assertEquals("77℉", text(R.id.temper));
        assertEquals(R.drawable.temperf, image(R.id.temperMode));

        View panel = activity.findViewById(R.id.stopCurrent);
        // Each tap on "Stop current" toggles the panel between hidden and shown.
        click("Stop current");
        assertEquals(View.GONE, panel.getVisibility());
        click("Stop current");
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void goesOfflineAfterSevenUnansweredPollsReconnectsAndAsksBeforeLeaving() {
        open(2403);
        // Before the link is up, back and home show the waitConnect toast and do not close the
        // screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.waitConnect), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(activity.getString(R.string.waitConnect), ShadowToast.getTextOfLatestToast());
        connect();
        frame();
        frame();

        meter.setSilent(true);
        // Each pass waits for one more poll. The title stays online through seven unanswered polls
        // and turns offline at the eighth.
        for (int unanswered = 1; unanswered <= 8; unanswered++) {
            int expected = polls() + 1;
            Phone.seconds(1, () -> polls() == expected);
            assertEquals(unanswered <= 7, text(R.id.title).equals("UM(online)"));
        }
        assertEquals(activity.getString(R.string.extra_disconnect), ShadowToast.getTextOfLatestToast());
        assertEquals("UM(offline)", text(R.id.title));
        int sent = polls();
        // Three quiet seconds with an unchanged count show that polling stopped once the screen
        // went offline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(sent, polls()); // polling has stopped

        meter.setSilent(false);
        reconnect();
        frame();
        assertEquals("05.12V", text(R.id.voltageView));

        // the meter goes away: the link is lost, and the reconnect brings it back
        meter.stop();
        // Stopping the meter drops the link, which the screen shows as offline without a poll
        // timeout.
        Phone.waitFor(() -> text(R.id.title).equals("UM(offline)"));
        meter.start();
        reconnect();
        frame();

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.quit_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Cleared so that the dialog opened by home, not the one opened by back, becomes the
        // latest.
        ShadowAlertDialog.reset();
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The screen closes only after the positive button, once the looper has run the finish.
        assertFalse(activity.isFinishing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedConnectHidesTheDialogAndClosingCancelsTheConnectAndThePoll() {
        // outOfRange makes the socket connect fail.
        SppSocketShadow.outOfRange = true;
        open(2505);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        after(3100);
        // The failed connect hides the loading dialog instead of leaving it up.
        Phone.waitFor(() -> !loading.isShowing());

        // one screen closed before its connect, the next while polling: neither runs afterwards
        SppSocketShadow.outOfRange = false;
        open(2505);
        // The second open destroys the first screen before its three-second connect runs.
        open(2505);
        connect();
        frame();
        controller.pause().stop().destroy();
        // No assertion follows: the test passes as long as nothing throws while two seconds run
        // after the screen is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void scalesFiltersAndPadsTheReadingsOfEachModel() {
        // model, V and A at 12.34 V 1 A; then volts, amps at the filter limits and V, A, W, Ω shown
        Object[][] models = {
                {2403, "12.34V", "1.000A", 25.0, 5.0, "12.34V", "5.000A", "12.340W", "0005.0Ω", 33f},
                {2505, "12.340V", "1.0000A", 3.75, 5.0, "03.750V", "5.0000A", "18.750W", "0000.8Ω", 20f},
                {3404, "12.34V", "1.000A", 25.0, 4.0, "12.34V", "4.000A", "100.000W", "0006.3Ω", 25f}};
        for (Object[] model : models) {
            open((Integer) model[0]);
            meter.setReading(12.34, 1.0);
            connect();
            frame();
            assertEquals(model[1], text(R.id.voltageView));
            assertEquals(model[2], text(R.id.currentView));
            assertEquals("12.340W", text(R.id.powerView));
            // 12.34 / 1 = 12.34, shown as 0012.3.
            assertEquals("0012.3Ω", text(R.id.resistance));
            // out of range: the rings (and the V text of the two-decimal models) keep the last value
            meter.setReading((Double) model[3], (Double) model[4]);
            frame();
            assertEquals(model[5], text(R.id.voltageView));
            assertEquals(model[6], text(R.id.currentView));
            assertEquals(model[7], text(R.id.powerView));
            assertEquals(model[8], text(R.id.resistance));
            assertEquals(12.34f * 4.1f, ring(R.id.U_crpv), 0.01f);
            // The A ring keeps 1 A × the model's factor: 33, 20 or 25.
            assertEquals((Float) model[9], ring(R.id.I_crpv2), 0.01f);
        }
        // below its 4 A limit the UM34C's ring (and history) take the current
        meter.setReading(12.34, 3.5);
        frame();
        // 3.5 × 25 = 87.5.
        assertEquals(87.5f, ring(R.id.I_crpv2), 0.01f);
        // 12.34 / 0.1 = 123.4. Zero current, and 12.34 / 0.001 = 12340, both show the ceiling of
        // 9999.9.
        double[][] readings = {{12.34, 0.1}, {5, 0}, {12.34, 0.001}};
        String[] ohms = {"0123.4Ω", "9999.9Ω", "9999.9Ω"};
        for (int n = 0; n < readings.length; n++) {
            meter.setReading(readings[n][0], readings[n][1]);
            frame();
            assertEquals(ohms[n], text(R.id.resistance));
        }
        assertEquals(R.drawable.chargeflag0, image(R.id.chargeView));
    }

    @Test
    public void hexStringToBytesReadsSpaceSeparatedPairsAndZeroesTheRest() {
        // Built without the friendInfo extra; only the parser is used.
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class).setup().get();
        assertArrayEquals(new byte[] {(byte) 0xA3, (byte) 0xd5}, screen.hexStringToBytes("A3 d5".getBytes()));
        // Each space-separated token gives one byte, and a token that is not a valid two-digit
        // pair ("1", "zz", "f00") gives 0.
        assertArrayEquals(new byte[] {(byte) 0xF0, 0, 0, 0}, screen.hexStringToBytes("f0 1 zz f00".getBytes()));
        // Empty input yields a single zero byte, while null yields null.
        assertArrayEquals(new byte[] {0}, screen.hexStringToBytes(new byte[0]));
        assertNull(screen.hexStringToBytes(null));
    }
}

