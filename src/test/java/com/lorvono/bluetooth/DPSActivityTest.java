/*
 * Drives the DPS power-supply screen against a DpsSupply whose registers the tests set and read
 * back, with SppSocketShadow installed as a Robolectric shadow. Each test starts the supply, opens
 * DPSActivity with a bonded friend in its intent, and moves the paused main-looper clock one
 * second at a time. After each second the helpers wait until a new answer from the supply is
 * logged before they read views or registers. Other helpers read digit views, ring percents and
 * drawable resource names, and press buttons, menu items, dialog items and the set-point knob by
 * touch. The dps field keeps the supply so tearDown can stop it.
 */
package com.lorvono.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.c.p;
import com.github.mikephil.charting.charts.LineChart;
import com.lorvono.bluetooth.activity.DPSActivity;
import com.lorvono.bluetooth.model.ChatInfo;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.DpsSupply;
import standin.Phone;
import standin.SppSocketShadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SppSocketShadow.class)
public class DPSActivityTest {
    /**
     * The bytes the screen writes on a tick with nothing queued, as the queue and reconnect tests
     * expect, in the same spaced uppercase form hex produces.
     */
    private static final String READ = "01 03 00 00 00 0E C4 0E ";
    /**
     * Set by each test before start; tearDown stops it even when a test fails midway.
     */
    private DpsSupply dps;
    private ActivityController<DPSActivity> screen;
    private DPSActivity a;

    @After
    public void tearDown() {
        if (dps != null) {
            dps.stop();
        }
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String texts(int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(text(id));
        }
        return out.toString();
    }

    /**
     * Joins the four voltage digit views with the point view between the second and third, so 5.36
     * V reads 05.36.
     */
    private String volts() {
        return texts(R.id.textViewUdata_1, R.id.textViewUdata_2, R.id.point, R.id.textViewUdata_3, R.id.textViewUdata_4);
    }

    /**
     * Joins the current views in screen order; what the point and digit views hold depends on the
     * model's layout, giving 1.000 on thousandths models and 08.99 on the DPS5015.
     */
    private String amps() {
        return texts(R.id.textViewIdata_1, R.id.point2, R.id.textViewIdata_2, R.id.textViewIdata_3, R.id.textViewIdata_4);
    }

    private float ring(int id) {
        return ((ColorfulRingProgressView) a.findViewById(id)).getPercent();
    }

    /**
     * Maps a drawable back to the resource entry name it was loaded from through its Robolectric
     * shadow, so tests compare names such as key_on.
     */
    private String drawable(Drawable d) {
        return a.getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId());
    }

    private String icon(int id) {
        return drawable(((ImageView) a.findViewById(id)).getDrawable());
    }

    private String background(int id) {
        return drawable(a.findViewById(id).getBackground());
    }

    /**
     * Formats bytes from index from onward as uppercase two-digit hex, each followed by a space:
     * {1, 0xAB} gives 01 AB; passing an earlier length shows only the bytes added since.
     */
    private static String hex(byte[] bytes, int from) {
        StringBuilder out = new StringBuilder();
        for (int n = from; n < bytes.length; n++) {
            out.append(String.format("%02X ", bytes[n]));
        }
        return out.toString();
    }

    /** Received frames in the log (the list the screen keeps, as a reconnect starts a new adapter). */
    @SuppressWarnings("unchecked")
    private int frames() {
        // Rows marked as sent are skipped, so the count grows only when an answer from the supply
        // has been logged.
        List<ChatInfo> log = (List<ChatInfo>) ReflectionHelpers.getField(a, "messageList");
        int received = 0;
        for (ChatInfo row : new ArrayList<>(log)) {
            received += row.isSend() ? 0 : 1;
        }
        return received;
    }

    /**
     * Idles one second per step, so each once-a-second task runs in its own step and in clock
     * order rather than all in one jump.
     */
    private void seconds(int count) {
        for (int n = 0; n < count; n++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** One poll tick, until the supply's answer is in. */
    private void tick() {
        int before = frames();
        seconds(1);
        // The answer is not necessarily logged when idleFor returns, so the helper waits until the
        // received count passes its earlier value.
        Phone.waitFor(() -> frames() > before);
    }

    /** Bytes the app wrote on the next tick. */
    private String tickSends() {
        // The bytes written in the tick are those past the supply's earlier received length.
        int before = dps.received().length;
        tick();
        return hex(dps.received(), before);
    }

    private void start() {
        // The supply is started before the activity is built, so it is there when the screen
        // connects.
        dps.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DPSActivity.class)
                .putExtra("friendInfo", Phone.friend(Phone.bond("AA:BB:CC:DD:EE:02", "DPS5005")));
        screen = Robolectric.buildActivity(DPSActivity.class, intent).setup();
        a = screen.get();
    }

    private void open() {
        start();
        // Three seconds let the connect run; the extra tick makes sure a first reading is shown
        // before any view is read.
        seconds(3);
        Phone.waitFor(() -> text(R.id.title).contains("online"));
        tick();
    }

    private void open(int model) {
        dps = new DpsSupply(model);
        open();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    private void touch(int id) {
        // Sends only ACTION_DOWN at (0,0), for views that act on touch-down rather than on click.
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** Touches the knob at each state's angle in turn, state 0 at 12 o'clock, clockwise. */
    private void knob(int... states) {
        View knob = a.findViewById(R.id.knob1);
        for (int state : states) {
            // 36 degrees per state gives ten states around the dial; the point sits 40 px from the
            // centre, and y subtracts the cosine because screen y grows downward. State 3, at 108
            // degrees, lands about 38 px right of the centre and 12 px below it.
            double angle = Math.toRadians(36 * state);
            float x = knob.getWidth() / 2f + 40 * (float) Math.sin(angle);
            float y = knob.getHeight() / 2f - 40 * (float) Math.cos(angle);
            knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        }
    }

    private static View labelled(View view, String label) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(label)) {
            return view;
        }
        // Depth-first from the given view: the first TextView in child order whose text equals the
        // label wins; null when none matches, which makes clickLabelled throw
        // NullPointerException.
        for (int n = 0; view instanceof ViewGroup && n < ((ViewGroup) view).getChildCount(); n++) {
            View found = labelled(((ViewGroup) view).getChildAt(n), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void clickLabelled(String label) {
        labelled(a.getWindow().getDecorView(), label).performClick();
    }

    private void pick(String button, int item) {
        clickLabelled(button);
        // Clicks the item at that index in the newest alert dialog, the one the button just
        // opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void showsTheSupplyRegisters() {
        // The slave address is stored under setting before the screen opens, so the screen
        // addresses the supply built with address 17.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
                .putString("slaveAddress", "17").commit();
        dps = new DpsSupply(5005, 17);
        dps.setRegister(DpsSupply.I_SET, 2000);
        dps.setLoad(2);
        dps.setRegister(DpsSupply.PROTECT, 1);
        dps.setRegister(DpsSupply.GROUP, 3);
        open();
        tick();
        // The first frame's first byte is 11, which is 17 in hex, where READ starts with 01.
        assertEquals("11 03 00 00 00 0E C6 9E ", hex(Arrays.copyOf(dps.received(), 8), 0));
        assertEquals("DPS5005(online) DPS5005 04.00V 2.000A 08.00W 24.00V 05.00 2.000 4 1.4 3",
                String.join(" ", text(R.id.title), text(R.id.ProductModel), text(R.id.voltageView),
                        text(R.id.currentView), text(R.id.powerView), text(R.id.InputVoltage), volts(), amps(),
                        text(R.id.backlightView), text(R.id.timeview), text(R.id.groupView)));
        // Rings are percents of the model's range: 4.00 V of the DPS5005's 50 V gives 8, and 2.000
        // A of its 5 A gives 40, the maxima setsUpEachModel shows.
        assertArrayEquals(new float[] {8, 40, 3, 43},
                new float[] {ring(R.id.U_crpv), ring(R.id.I_crpv2), ring(R.id.P_crpv2), ring(R.id.INput)}, 0.01f);
        assertEquals("lock_on ovp cc_on key_on", String.join(" ", icon(R.id.image_lock), icon(R.id.image_ovp),
                icon(R.id.image_ocp), background(R.id.buttonKey)));
        // The chart's first data set carries the voltage and the second the current, each with
        // this reading as its first entry.
        List<p> lines = ((LineChart) a.findViewById(R.id.lineChart)).getData().getDataSets();
        assertEquals(4f, lines.get(0).getEntries().get(0).getY(), 0.001f);
        assertEquals(2f, lines.get(1).getEntries().get(0).getY(), 0.001f);
    }

    @Test
    public void editsTheSetpointWithTheKnob() {
        open(5005);
        // Clicking U_set enters voltage set mode; the knob then writes its state into the selected
        // digit, which starts at the last one.
        click(R.id.U_set);
        assertEquals("set_a_on", background(R.id.U_set));
        touch(R.id.leftButton);
        knob(3);
        touch(R.id.rightButton);
        // From 05.00, leftButton selects the third digit and knob(3) makes it 3, then rightButton
        // goes back to the last digit and knob(6) makes it 6, giving 05.36.
        knob(6);
        assertEquals("05.36", volts());
        // setButton queues the set point; one tick writes 536 to U_SET and the next reads it back
        // into the display.
        touch(R.id.setButton);
        tick();
        assertEquals(536, dps.register(DpsSupply.U_SET));
        tick();
        assertEquals("05.36 05.36V", volts() + " " + text(R.id.voltageView));
        // a carry into the first digit writes no more than the model's maximum
        dps.setRegister(DpsSupply.U_SET, 4953);
        tick();
        click(R.id.U_set);
        touch(R.id.leftButton);
        touch(R.id.leftButton);
        // From 49.53, two left presses select the 9; the knob passes 3, 6 and 9, and moving on to
        // 0 carries, giving 50.53, which is above 50.00, so 5000 is written.
        knob(3, 6, 9, 0);
        touch(R.id.setButton);
        tick();
        assertEquals(5000, dps.register(DpsSupply.U_SET));

        click(R.id.I_set);
        assertEquals("set_i_on", background(R.id.I_set));
        // Exit set turns the I_set background off; the knob turn after it must leave the current
        // digits at 1.000.
        clickLabelled("Exit set");
        assertEquals("set_i_off", background(R.id.I_set));
        knob(9);
        assertEquals("1.000", amps());
    }

    @Test
    public void sendsTheSupplyCommands() {
        open(5005);
        // The key background flips at once; the first tick writes the command and the second reads
        // back, after which ONOFF is 0 and the output shows 00.00V.
        click(R.id.buttonKey);
        assertEquals("key_off", background(R.id.buttonKey));
        tick();
        tick();
        assertEquals(0, dps.register(DpsSupply.ONOFF));
        assertEquals("00.00V key_off", text(R.id.voltageView) + " " + background(R.id.buttonKey));

        // Clearing LOCK on the supply shows lock_off after one tick, and by the following tick
        // LOCK is 1 again.
        dps.setRegister(DpsSupply.LOCK, 0);
        tick();
        assertEquals("lock_off", icon(R.id.image_lock));
        tick();
        assertEquals(1, dps.register(DpsSupply.LOCK));

        // Picks item 2 in the Backlight dialog; the next tick writes 2 to BACKLIGHT.
        pick("Backlight", 2);
        tick();
        assertEquals(2, dps.register(DpsSupply.BACKLIGHT));
        dps.setRegister(DpsSupply.U_SET, 1234);
        tick();
        assertEquals("12.34", volts());
        // Group item 5 takes two ticks: one writes GROUP_RECALL and the next reads 5 back into the
        // group view.
        pick("Group", 5);
        tick();
        tick();
        assertEquals("5 5", dps.register(DpsSupply.GROUP_RECALL) + " " + text(R.id.groupView));

        // The seven bytes that follow come from the Timeout pick, four button clicks and two
        // slider touches, one byte each, sent without any tick.
        int before = dps.received().length;
        pick("Timeout", 3);
        for (int id : new int[] {R.id.preButton, R.id.nextButton, R.id.roteButton, R.id.clearButton}) {
            click(id);
        }
        SeekBar slider = (SeekBar) a.findViewById(R.id.stopCurrentSeekbar);
        // The touch x is 20/30 of the way along the track inside the padding, so both touches land
        // on the same spot.
        float x = slider.getPaddingLeft()
                + (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()) * 20 / 30f;
        for (int touch = 0; touch < 2; touch++) { // the second touch does not move the slider
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        }
        Phone.waitFor(() -> dps.received().length == before + 7);
        assertEquals("E3 F3 F1 F2 F4 C4 C4 ", hex(dps.received(), before));
    }

    @Test
    public void goesOfflineAfterSilentPollsAndReconnects() {
        open(5005);
        // With the supply silent, seven seconds still show online and the eighth turns the title
        // offline with the extra_disconnect toast.
        dps.setSilent(true);
        seconds(7);
        assertEquals("DPS5005(online)", text(R.id.title));
        seconds(1);
        assertEquals("DPS5005(offline)", text(R.id.title));
        assertEquals(a.getString(R.string.extra_disconnect), toast());

        // The toolbar's connect action toasts Reconnect; three seconds later the link is back, and
        // the next tick writes just READ, with nothing left queued from before.
        dps.setSilent(false);
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_connect_adress, 0);
        assertEquals(a.getString(R.string.Reconnect), toast());
        seconds(3);
        Phone.waitFor(() -> text(R.id.title).contains("online"));
        assertEquals(READ, tickSends());

        // the supply goes away: the link is lost, and the reconnect brings it back
        dps.stop();
        // No clock is advanced here: stopping the supply alone must bring the title to offline.
        Phone.waitFor(() -> text(R.id.title).equals("DPS5005(offline)"));
        dps.start();
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_connect_adress, 0);
        seconds(3);
        Phone.waitFor(() -> text(R.id.title).contains("online"));

        dps.setSilent(true);
        seconds(9);
        // After nine silent seconds the link is offline, and Home finishes the screen at once,
        // with no confirm dialog as the Back key shows while online.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }

    @Test
    public void closingCancelsThePendingConnectAndThePoll() {
        dps = new DpsSupply(5005);
        start();
        // Destroyed before the connect finishes, then four seconds run so any pending connect or
        // timer fires; with no assertion, the test passes when nothing raises.
        screen.pause().stop().destroy();
        seconds(4);
        dps.stop();
        open(5005);
        // The same after a full open, with the poll running when the screen is destroyed.
        screen.pause().stop().destroy();
        seconds(2);
    }

    @Test
    public void asksBeforeLeavingAndWaitsForTheConnect() {
        dps = new DpsSupply(5005);
        start();
        // Before the link is up, I_set does not enter set mode, so its background stays off.
        click(R.id.I_set);
        assertEquals("set_i_off", background(R.id.I_set));
        shadowOf(a).clickMenuItem(android.R.id.home);
        // Home while connecting only toasts waitConnect and leaves the activity running.
        assertEquals(a.getString(R.string.waitConnect), toast());
        assertFalse(a.isFinishing());

        seconds(3);
        Phone.waitFor(() -> text(R.id.title).contains("online"));
        // Once online, Back opens a dialog instead of finishing; its positive button finishes the
        // activity after the looper idles.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void buildsAndSplitsHexFrames() {
        // Built with no intent extra, as only the hex helpers are used here.
        a = Robolectric.buildActivity(DPSActivity.class).setup().get();
        // buildCommand joins its parts unchanged, keeping the lower case they were passed in.
        assertEquals("1106000103e8", a.buildCommand("11", "06", "00", "01", "03", "e8"));
        assertEquals("01 AB ", a.toHexString(new byte[] {1, (byte) 0xAB}));
        assertArrayEquals(new byte[] {1, (byte) 0xAB}, a.hexToBytes("01 AB ".getBytes()));
        // hexToBytes accepts lower case as well as the spaced form toHexString gives.
        assertArrayEquals(new byte[] {(byte) 0xF3}, a.hexToBytes("f3".getBytes()));
        assertArrayEquals(new byte[] {1, 0, 0, 2}, a.hexToBytes("01  zz 02".getBytes()));
        assertNull(a.hexToBytes(null));
    }

    @Test
    public void writesOneQueuedCommandPerTick() {
        open(5005);
        // Both the key press and a backlight pick come before any tick; the first tick writes only
        // the backlight frame, the next writes READ, and ONOFF stays 1, so the key command never
        // reaches the supply.
        click(R.id.buttonKey);
        pick("Backlight", 3);
        assertEquals("01 06 00 0A 00 03 E9 C9 ", tickSends());
        assertEquals(READ, tickSends());
        assertEquals(1, dps.register(DpsSupply.ONOFF));
    }

    @Test
    public void setsUpEachModel() {
        List<String> shown = new ArrayList<>();
        for (int model : new int[] {5005, 5015, 5020, 3005, 5205, 8005}) {
            open(model);
            // Sets the whole volts of the model's maximum plus 0.99: 5099 for the DPS5005, 3099
            // for the DPS3005, 8099 for the DPS8005.
            dps.setRegister(DpsSupply.U_SET, model / 1000 * 1000 + 99);
            tick();
            click(R.id.U_set);
            touch(R.id.leftButton);
            touch(R.id.leftButton);
            // Two left presses select the units digit and knob(1) makes it 1, so 50.99 becomes
            // 51.99, above the maximum, and the digits show the model's maximum: 50.00, 30.00 or
            // 80.00.
            knob(1);
            shown.add(String.format("%s %s %.0f %.2f %s", text(R.id.ProductModel), text(R.id.currentView),
                    ring(R.id.U_crpv), ring(R.id.I_crpv2), volts()));
            // Each model gets a fresh screen and supply, so the next open starts with a new
            // connection.
            screen.pause().stop().destroy();
            dps.stop();
        }
        // The DPS5015 and DPS5020 show current in hundredths, 01.00A, and the others in
        // thousandths; the current ring is 1 A of each range, 6.67 for 15 A and 5.00 for 20 A.
        assertEquals(Arrays.asList("DPS5005 1.000A 20 20.00 50.00", "DPS5015 01.00A 20 6.67 50.00",
                "DPS5020 01.00A 20 5.00 50.00", "DPS3005 1.000A 31 20.00 30.00",
                "DPH5005 1.000A 20 20.00 50.00", "DPS8005 1.000A 12 19.61 80.00"), shown);
    }

    @Test
    public void showsAnUnknownModelsReadingsAndLeavesItsRings() {
        // Model 1234 matches none of the models above: its readings still show, but both rings
        // stay at 0.
        open(1234);
        assertEquals("05.00V 0.500A 24.00V", text(R.id.voltageView) + " " + text(R.id.currentView)
                + " " + text(R.id.InputVoltage));
        assertArrayEquals(new float[] {0, 0}, new float[] {ring(R.id.U_crpv), ring(R.id.INput)}, 0f);
    }

    @Test
    public void showsHundredthsAndCarriesThroughTheirDigitLayout() {
        dps = new DpsSupply(5015);
        dps.setRegister(DpsSupply.I_SET, 899);
        open();
        // The 0.50 A output is 3.33 percent of the DPS5015's 15 A range.
        assertEquals("08.99 00.50A 3.33", amps() + " " + text(R.id.currentView) + String.format(" %.2f", ring(R.id.I_crpv2)));
        click(R.id.I_set);
        // The knob works on the last digit of 08.99: 3, 6 and 9, then 0 carries to 09.00, written
        // as 900.
        knob(3, 6, 9, 0);
        assertEquals("09.00", amps());
        touch(R.id.setButton);
        tick();
        assertEquals(900, dps.register(DpsSupply.I_SET));
        tick();
        assertEquals("09.00", amps());
    }

    @Test
    public void knobCarriesAndBorrowsAcrossDigits() {
        dps = new DpsSupply(3005);
        dps.setRegister(DpsSupply.U_SET, 899);
        dps.setRegister(DpsSupply.I_SET, 3899);
        open();
        click(R.id.U_set);
        // Moving from 9 to 0 carries one into the digit to its left, 08.99 to 09.00, and a touch
        // at 9 straight from 0 borrows back to 08.99.
        knob(3, 6, 9, 0);
        assertEquals("09.00", volts());
        knob(9);
        assertEquals("08.99", volts());

        click(R.id.I_set);
        knob(3, 6, 9, 0);
        assertEquals("3.900", amps());
        // On 3.900, two left presses select the 9; 3, 6, 9 then 0 carries into the units for
        // 4.000, and knob(9) borrows back to 3.900.
        touch(R.id.leftButton);
        touch(R.id.leftButton);
        knob(3, 6, 9, 0);
        assertEquals("4.000", amps());
        knob(9);
        assertEquals("3.900", amps());
    }
}
