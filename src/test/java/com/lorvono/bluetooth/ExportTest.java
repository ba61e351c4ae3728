/*
 * Checks the spreadsheet export of the meter and supply screens and of the two exporter classes.
 * Screen tests start an SppDevice, open the screen with WRITE_EXTERNAL_STORAGE granted, and let a
 * few one-second polls update the readings. They then press the toolbar info action, which must
 * offer the written .xls through the app's FileProvider in a chooser; the file is then read back
 * with jxl. row compares cells by kind. The last test calls the exporters directly with raw
 * integer arrays to show where records stop, how negatives clamp and how each column is scaled.
 */
package com.lorvono.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.lorvono.bluetooth.activity.ChatActivity;
import com.lorvono.bluetooth.activity.DPSActivity;
import com.lorvono.bluetooth.excel.ExcelExporter;
import com.lorvono.bluetooth.excel.VoltageExcelExporter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.DpsSupply;
import standin.Phone;
import standin.SppDevice;
import standin.SppSocketShadow;
import standin.UsbMeter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SppSocketShadow.class)
public class ExportTest {
    /**
     * Holds the files made outside the app's folder: the symlink target path and the exporter test
     * file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SppDevice device;
    private Activity activity;

    @After
    public void tearDown() {
        if (device != null) {
            device.stop();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the screen against the device, with the phone's storage (/mnt/sdcard) granted. */
    private void open(Class<? extends Activity> screen, SppDevice device, String name) {
        // Files are written to the host file system, so the /mnt/sdcard folder must exist before
        // the screen saves there.
        new File("/mnt/sdcard").mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        this.device = device;
        // The device is started before the activity, so it is ready when the screen connects.
        device.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("friendInfo", Phone.friend(Phone.bond("AA:BB:CC:DD:EE:01", name)));
        activity = Robolectric.buildActivity(screen, intent).setup().get();
    }

    private void connect() {
        // Three seconds of looper time let the connect run; waiting on the title then allows for
        // the link coming up after idleFor returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Phone.waitFor(() -> text(R.id.title).contains("online"));
    }

    private void info() {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.info, 0);
    }

    /** Exports through the menu and checks the viewer offered; returns the file's sheet. */
    private Sheet export(String name) throws Exception {
        info();
        // Exporting must start a chooser that wraps a VIEW intent; the URI maps /mnt/sdcard under
        // the root path of the com.lorvono.bluetooth.fileprovider authority.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.lorvono.bluetooth.fileprovider/root/mnt/sdcard/" + name,
                view.getData().toString());
        assertEquals("application/vnd.ms-excel", view.getType());
        // The same file is read back from disk, and only its first sheet is checked.
        return Workbook.getWorkbook(new File("/mnt/sdcard/" + name)).getSheet(0);
    }

    /** Checks a row: strings against the text (a "time"/"date" placeholder by form), numbers by value. */
    private static void row(Sheet sheet, int row, Object... cells) {
        for (int col = 0; col < cells.length; col++) {
            Object cell = cells[col];
            String where = "row " + row + " col " + col;
            // A boxed Double selects numeric comparison within 1e-9; the cell must then be a
            // NumberCell, or the cast fails.
            if (cell instanceof Double) {
                assertEquals(where, (Double) cell, ((NumberCell) sheet.getCell(col, row)).getValue(), 1e-9);
            } else if ("time".equals(cell) || "date".equals(cell)) {
                // Times and dates change between runs, so only their form is checked, HH:mm:ss and
                // yyyy-MM-dd.
                String form = "time".equals(cell) ? "\\d\\d:\\d\\d:\\d\\d" : "\\d{4}-\\d\\d-\\d\\d";
                assertTrue(where, sheet.getCell(col, row).getContents().matches(form));
            } else {
                assertEquals(where, cell, sheet.getCell(col, row).getContents());
            }
        }
    }

    @Test
    public void meterExportsItsHistory() throws Exception {
        // The reading is set on the meter before the screen opens, so the first poll already shows
        // 5.123 V.
        UsbMeter meter = new UsbMeter(2505);
        meter.setReading(5.123, 1.2345);
        meter.setDataLines(0.61, 0.58);
        open(ChatActivity.class, meter, "UM25C");
        connect();
        // first poll: nothing is recorded before a reading arrived; each later poll records one
        Phone.seconds(1, () -> text(R.id.voltageView).equals("05.123V"));
        meter.setReading(9.001, 0.5);
        meter.setDataLines(0.02, 3.3);
        Phone.seconds(1, () -> text(R.id.voltageView).equals("09.001V"));
        meter.setReading(1, 1);
        Phone.seconds(1, () -> text(R.id.voltageView).equals("01.000V"));

        // Three readings were shown, but the sheet holds two records, 5.123 and 9.001 V, each with
        // the D+ and D- set along with it; with the title and header that makes 4 rows, and the 1
        // V reading is not in.
        Sheet sheet = export("UM25C.xls");
        row(sheet, 0, "Voltage-Current");
        row(sheet, 1, "Time", "Voltage(V)", "Current(A)", "D+(V)", "D-(V)", "Date");
        row(sheet, 2, "time", 5.123, 1.2345, 0.61, 0.58, "date");
        row(sheet, 3, "time", 9.001, 0.5, 0.02, 3.3, "date");
        assertEquals(4, sheet.getRows());
    }

    @Test
    public void meterExportNeedsALinkAndAFile() throws Exception {
        // Before the link is up, the info action only toasts Disconnect.
        open(ChatActivity.class, new UsbMeter(2403), "UM24C");
        info();
        assertEquals(activity.getString(R.string.Disconnect), ShadowToast.getTextOfLatestToast());
        connect();
        Phone.seconds(2, () -> text(R.id.ProductModel).equals("UM24C"));
        // a link to a missing folder: the write fails and no file is there, even for root
        Path file = new File("/mnt/sdcard/UM24C.xls").toPath();
        // A file left from an earlier run is removed first, as createSymbolicLink fails when the
        // path already exists.
        Files.deleteIfExists(file);
        Files.createSymbolicLink(file, tmp.getRoot().toPath().resolve("missing/UM24C.xls"));
        try {
            info();
        } finally {
            Files.delete(file);
        }
        // Both toasts must have appeared, storage_permissions and then the failure message with
        // the file name, and no viewer may be started.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.storage_permissions)));
        assertEquals("UM24C.xls Generated unsuccessfully", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void supplyExportsItsHistory() throws Exception {
        DpsSupply supply = new DpsSupply(5005);
        open(DPSActivity.class, supply, "DPS5005");
        connect();
        // First 5.00 V shows; raising U_SET to 800 and U_IN to 2010 gives the second record 8.0 V,
        // 0.8 A and an input of 20.1 V, as U_IN 2010 reads as 20.1.
        Phone.seconds(1, () -> text(R.id.voltageView).equals("05.00V"));
        supply.setRegister(DpsSupply.U_SET, 800);
        supply.setRegister(DpsSupply.U_IN, 2010);
        Phone.seconds(1, () -> text(R.id.voltageView).equals("08.00V"));
        supply.setRegister(DpsSupply.U_SET, 100);
        Phone.seconds(1, () -> text(R.id.voltageView).equals("01.00V"));

        Sheet sheet = export("DPS5005.xls");
        row(sheet, 0, "Example Instruments");
        row(sheet, 1, "Time", "Voltage(V)", "Current(A)", "U-Input(V)", "Date");
        row(sheet, 2, "time", 5.0, 0.5, 24.0, "date");
        row(sheet, 3, "time", 8.0, 0.8, 20.1, "date");
        // As with the meter, the third reading, 1.00 V, is not yet in the sheet.
        assertEquals(4, sheet.getRows());
    }

    @Test
    public void exportersStopClampAndScale() throws Exception {
        File file = tmp.newFile();
        String[] t = {"a", "b", "c", "d", "e"};
        // One file is reused by every exporter and each write replaces it, so the row counts never
        // add up.
        VoltageExcelExporter meter = new VoltageExcelExporter(file.getPath());
        meter.open();
        // Voltages are thousandths of a volt, currents ten-thousandths of an amp, and D+ and D-
        // hundredths: 5000 gives 5.0, 20000 gives 2.0, 60 gives 0.6 and 250 gives 2.5, while -3
        // and -5 clamp to 0.0. The third voltage, 0, ends the records, so 7000 is never written
        // and the sheet has 4 rows.
        meter.writeRecords(new int[] {5000, -3, 0, 7000}, new int[] {-5, 20000, 1, 1}, t, t,
                new int[] {60, 1, 1, 1}, new int[] {0, 250, 1, 1});
        meter.save();
        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        row(sheet, 2, "a", 5.0, 0.0, 0.6, 0.0, "a");
        row(sheet, 3, "b", 0.0, 2.0, 0.01, 2.5, "b");
        assertEquals(4, sheet.getRows());
        // a full history has no zero voltage: every entry is a record
        meter = new VoltageExcelExporter(file.getPath());
        meter.open();
        meter.writeRecords(new int[] {5000, 6000}, new int[] {1, 1}, t, t, new int[] {1, 1}, new int[] {1, 1});
        meter.save();
        assertEquals(4, Workbook.getWorkbook(file).getSheet(0).getRows());

        // current in thousandths for state 0, hundredths otherwise; num rows
        for (int state = 0; state < 2; state++) {
            ExcelExporter supply = new ExcelExporter(file.getPath());
            supply.open();
            // Voltage and input are hundredths, so 1234 gives 12.34 and 2400 gives 24.0; with num
            // 2 the three entries give two records, hence 4 rows with the title and header.
            supply.writeRecords(new int[] {1234, 1, 1}, new int[] {1234, 1, 1}, new int[] {2400, 1, 1},
                    t, t, state, 2);
            supply.save();
            sheet = Workbook.getWorkbook(file).getSheet(0);
            row(sheet, 2, "a", 12.34, state == 0 ? 1.234 : 12.34, 24.0, "a");
            assertEquals(4, sheet.getRows());
        }
    }
}
