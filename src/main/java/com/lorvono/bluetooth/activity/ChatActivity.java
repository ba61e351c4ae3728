/*
 * Drives a live view of a USB power meter over Bluetooth: a one-second poll sends the read command
 * f0, and each reply frame of at least 126 bytes is decoded into voltage, current, power,
 * resistance, temperature, charge totals and settings, which are written straight to the views.
 * The same poll then stores the latest filtered voltage and current, the two USB voltages and a
 * timestamp in day-long history arrays, and redraws the line chart from them. Buttons, a slider
 * and three pickers send one-byte settings commands through sendCommand, which turns two-character
 * hex text into bytes. The read callback and the poll share voltageCalc, currentCalc, modelType,
 * sampleCount and lastSampleCount, and the gap between the two counters detects a silent device.
 * initData schedules the connect 3 s after it runs, polling starts on the connected event and
 * stops on any other state or in onDestroy, and the history can be exported to an .xls file and
 * opened in another app.
 */
package com.lorvono.bluetooth.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.f.f;

import com.github.mikephil.charting.c.n;
import com.github.mikephil.charting.c.o;
import com.github.mikephil.charting.c.p;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.h;
import com.github.mikephil.charting.components.i;
import com.github.mikephil.charting.d.g;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.lorvono.bluetooth.R;
import com.lorvono.bluetooth.adapter.ChatListAdapter;
import com.lorvono.bluetooth.entity.CodeLabel;
import com.lorvono.bluetooth.excel.VoltageExcelExporter;
import com.lorvono.bluetooth.model.ChatInfo;
import com.lorvono.bluetooth.model.FriendInfo;
import com.timqi.sectorprogressview.ColorfulRingProgressView;
import com.vise.basebluetooth.a.a_2;
import com.vise.basebluetooth.b.b_2;
import com.vise.basebluetooth.e.e;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatActivity extends BaseChatActivity{

    private static Boolean exitRequested = false;

    private TextView mAhView;
    private TextView mWhView;
    /**
     * Totals of the group the meter reports as selected, read from that group's 8-byte block in
     * the frame and shown as five-digit mAh and mWh.
     */
    private int mAhValue;
    private int mWhValue;
    private TextView currentStopView;
    /**
     * Stop current in hundredths of an amp as displayed, so a raw value of 150 shows as "1.50A".
     */
    private int currentStopRaw;
    private TextView chargeModeView;
    private TextView chargeTimerView;
    /**
     * Charge timer in seconds from the frame; 3725 is shown as 01:02:05.
     */
    private int chargeSeconds;

    private TextView recordmAhView;
    private TextView recordmWhView;

    private ImageView chargeView;
    /**
     * Zero selects the chargeflag0 icon and any other value selects chargeflag1.
     */
    private int chargeFlag;

    private SeekBar stopCurrentSeekbar;
    /**
     * Slider position in hundredths of an amp. onProgressChanged updates it both when the user
     * drags the slider and when the read callback calls setProgress, so it follows the device
     * value between touches.
     */
    private int stopCurrentStep;
    private TextView stopValueView;
    private View stopCurrentLayout;

    private TextView titleView;
    private ListView chatListView;
    private ImageButton faceButton;
    private ImageButton addButton;
    private ImageButton sendButton;
    private FrameLayout emojiconsLayout;
    private ProgressDialog progressDialog;
    private ChatListAdapter messageAdapter;
    private FriendInfo friendInfo;
    /**
     * Receives one record per decoded frame and one per sent command. Nothing in this class
     * removes entries, and the same list is handed to whichever adapter is current.
     */
    private List<ChatInfo> messageList = new ArrayList<>();
    /**
     * Replaced in initData and nulled in onDestroy; sendCommand dereferences it without a check,
     * so commands may only be sent once initData has created a client.
     */
    private com.vise.basebluetooth.a_2 bluetoothClient;

    private File exportFile;
    private String exportFilePath;
    private boolean hasExportFile = false;
    private String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};


    MenuItem connectMenuItem = null;
    private int idleCounter=0;
    private TextView voltageView;
    private TextView currentView;
    private TextView powerView;
    private TextView resistanceView;
    /**
     * highByte, lowByte, byteC and byteD are scratch values reused for every field decoded from a
     * frame, so they carry no meaning once the next field is decoded. modelType stays 0 until a
     * known hardware code arrives: 1 for UM24C, 2 for UM25C, 3 for UM34C.
     */
    private int deviceModel, highByte, lowByte, modelType = 0, byteC, byteD;
    private int voltageRaw, currentRaw, powerRaw, resistanceRaw;
    /**
     * Filtered readings: a frame whose raw value is out of range leaves the previous value in
     * place. While voltageCalc is 0, the poll records no history sample.
     */
    private int voltageCalc=0,currentCalc;
    private int usb1Raw, usb2Raw;

    /**
     * Power in milliwatts as displayed (value / 1000 shown as W); readings of 125000 or more keep
     * the previous value.
     */
    private int powerValue;
    private int offsetValue = 0;
    /**
     * Set by the connected event and cleared on any other state or by the silence check in the
     * poll. It gates export, reconnect and the exit confirmation.
     */
    private boolean connected = false;
    /**
     * Becomes true only after the delayed connect call in initData has run; while it is false and
     * the link is down, the back and home keys show a wait message instead of finishing.
     */
    private boolean handshakeDone = false;

    /**
     * Chooses whether the next frame shows the Celsius or the Fahrenheit field; both are read from
     * every frame.
     */
    private boolean celsiusMode = true;
    private int temperatureC = 0, temperatureF = 0;
    /**
     * Settings values decoded from each frame. The group, backlight and delay pickers receive
     * selectedIndex, backlightLevel and timeLevel as their starting values.
     */
    private int selectedIndex, chargeModeCode, backlightLevel, timeLevel;
    ColorfulRingProgressView voltageRing;
    ColorfulRingProgressView currentRing;
    ColorfulRingProgressView powerRing;


    /**
     * Toggled by setCurrentDisplay and read by initViews to show or hide the stop-current panel.
     */
    private boolean currentDisplayVisible = true;
    private LineChart lineChart;
    /**
     * 86400 slots hold one sample per second for 24 hours before sampleCount wraps to 0. Index i
     * in the voltage, current, time, date and USB arrays belongs to the same poll tick.
     */
    private int[] voltageHistory = new int[86400];
    private int[] currentHistory = new int[86400];
    private String[] timeHistory = new String[86400];
    private String[] dateHistory = new String[86400];
    private int[] usb1History = new int[86400];
    private int[] usb2History = new int[86400];
    private int[] powerHistory = new int[86400];
    private int recordmAh, recordmWh;
    /**
     * sampleCount is the next history slot and advances only on polls that record a sample;
     * lastSampleCount advances once per received frame. Their difference measures polls that went
     * unanswered.
     */
    private int sampleCount = 0, lastSampleCount = 0;
    private ImageView temperModeView;
    private TextView groupView;
    private TextView temperatureView;
    private int[] bitPatternTable = {0x10,0x11,0x06,0x07,0x7e,0x7f,0x44,0x45,
                                     0x70,0x71,0x02,0x03,0x08,0x09,0x34,0x35,
                                     0x12,0x13,0x58,0x59,0x3a,0x3b,0x42,0x43,
                                     0x38,0x39,0x26,0x27,0x16,0x17,0x30,0x31,
                                     0x1e,0x1f,0x6c,0x6d,0x3e,0x3f,0x28,0x29,
                                     0x0e,0x0f,0x76,0x77,0x36,0x37,0x48,0x49,
                                     0x4e,0x4f,0x6e,0x6f,0x2c,0x2d,0x62,0x63,
                                     0x60,0x61,0x52,0x53,0x78,0x79,0x00,0x01};
    private TextView timeView;
    private TextView backlightView;

    private TextView usb1View;
    private TextView usb2View;

    /**
     * Bluetooth client callback. The read method decodes each frame into the views and shared
     * fields, and the status method starts or stops the poll.
     */
    private a_2<byte[]> bleCallback = new a_2<byte[]>() {

        @Override
        public void b(byte[] writeData, int writeId) {
            // A null write only logs; nothing else in this method reacts to writes.
            if (writeData == null) {
                com.vise.common_utils.b.a_2.b("writeData is Null or Empty!");
                return;
            }
        }

        @Override
        public void a(byte[] readData, int readId) {
            // Frames are decoded as big-endian 16-bit fields (high * 256 + low) or 32-bit fields
            // (four bytes shifted 24, 16, 8, 0) at fixed offsets.
            if (readData == null) {
                com.vise.common_utils.b.a_2.b("readData is Null or Empty!");
                return;
            }
            // The highest fixed offset read below is 125, so frames of 126 bytes or more can be
            // decoded without index errors; the group block computed from byte 15 has its own
            // bounds check.
            if (readData.length < 126) {
                com.vise.common_utils.b.a_2.b("readData is too short: " + readData.length);
                return;
            }

            // Counts every accepted frame so the poll can tell whether the meter is still
            // answering.
            lastSampleCount = lastSampleCount + 1;
            com.vise.common_utils.b.a_2.c("readData:" + e.a(readData));

            //硬件码
            highByte = readData[0]&0xFF;
            lowByte = readData[1]&0xFF;
            // Bytes 0x09 and 0x63 give 9 * 256 + 99 = 2403, which the switch below maps to UM24C.
            deviceModel = highByte * 256 + lowByte;

            //停电电流
            highByte = readData[110]&0xFF;
            lowByte = readData[111]&0xFF;
            currentStopRaw = highByte * 256 + lowByte;
            currentStopView.setText(String.format("%.2f",(float)currentStopRaw/100)+"A");


            // The model is detected and the slider set from the device only while sampleCount is 0
            // or 1, that is, before the poll has recorded two samples. Later frames leave
            // modelType and the slider as they are.
            if(sampleCount < 2){
                stopCurrentSeekbar.setProgress(currentStopRaw);
                stopValueView.setText(String.format("%.2f",(float)currentStopRaw/100)+"A");
                switch(deviceModel) {
                    case 0:
                        Toast.makeText(ChatActivity.this, "硬件未识别", Toast.LENGTH_SHORT).show();
                        break;
                    case 2403:
                        productModelView.setText("UM24C");
                        modelType = 1;//UM24C
                        break;
                    case 2505:
                        productModelView.setText("UM25C");
                        modelType = 2;//UM25C
                        break;
                    case 3404:
                        // Of the three known models, only the UM34C case also rewrites the title
                        // to the online state.
                        titleView.setText(friendInfo.getName() + "(" + getString(R.string.device_online) + ")");
                        productModelView.setText("UM34C");
                        modelType = 3;//UM34C
                        break;
                    default:
                        Toast.makeText(ChatActivity.this, "硬件未识别", Toast.LENGTH_SHORT).show();
                }
            }


            //计算的电压值
            highByte = readData[2]&0xFF;
            lowByte = readData[3]&0xFF;
            voltageRaw = highByte * 256 + lowByte;

            // UM24C and UM34C report voltage in hundredths of a volt. voltageCalc is updated only
            // when the raw value is below 2500; otherwise the previous value is kept.
            if (modelType == 1 || modelType == 3) {
                if (voltageRaw < 2500) {
                    voltageCalc = voltageRaw + offsetValue;
                }
                // A single-digit voltage gets a leading zero for a fixed width: 512 formats to
                // "5.12" (length 4), so the view shows "05.12V", while 1234 gives "12.34V"
                // unchanged.
                if(String.format("%.2f", (double) voltageCalc / 100).length() > 4){
                    voltageView.setText(String.format("%.2f", (double) voltageCalc / 100) + "V");
                }else{
                    voltageView.setText("0" + String.format("%.2f", (double) voltageCalc / 100) + "V");
                }
                // The ring percent is volts times 4.1, so 5.12 V fills about 21 percent.
                voltageRing.setPercent((float) ((double) voltageCalc / 100 * 4.1));
            }else if(modelType == 2){
                // UM25C reports millivolts. Only values strictly between 3750 and 25000 update
                // voltageCalc.
                if (voltageRaw > 3750 && voltageRaw < 25000) {
                    voltageCalc = voltageRaw + offsetValue;
                }
                // The text shows voltageRaw directly, while the ring uses voltageCalc. For
                // example, 5123 formats to "5.123", is five characters long and is shown as
                // "05.123V".
                if(String.format("%.3f", (double) voltageRaw / 1000).length() > 5){
                    voltageView.setText(String.format("%.3f", (double) voltageRaw / 1000) + "V");
                }else{
                    voltageView.setText("0" + String.format("%.3f", (double) voltageRaw / 1000) + "V");
                }
                voltageRing.setPercent((float) ((double) voltageCalc / 1000 * 4.1));
            }


            //计算的电流值
            highByte = readData[4]&0xFF;
            lowByte = readData[5]&0xFF;
            currentRaw = highByte * 256 + lowByte;

            // UM24C and UM34C currents are in milliamps: 1234 shows "1.234A", and the ring gets
            // 1.234 * 33 = 40.7 percent on UM24C or 1.234 * 25 = 30.9 on UM34C. Raw values of 4000
            // or more leave currentCalc unchanged.
            if (modelType == 1) {
                if (currentRaw < 4000) {
                    currentCalc = currentRaw + offsetValue;
                }
                currentView.setText(String.format("%.3f", (double) currentRaw / 1000) + "A");
                currentRing.setPercent((float) ((double) currentCalc / 1000 * 33.0));
            } else if (modelType == 3){
                if (currentRaw < 4000) {
                    currentCalc = currentRaw + offsetValue;
                }
                currentView.setText(String.format("%.3f", (double) currentRaw / 1000) + "A");
                currentRing.setPercent((float) ((double) currentCalc / 1000 * 25.0));
            } else if(modelType == 2){
                // UM25C current is in tenths of a milliamp: 12345 shows "1.2345A", and the ring
                // gets 1.2345 * 20 = 24.7 percent.
                if(currentRaw < 50000){
                    currentCalc = currentRaw + offsetValue;
                }
                currentView.setText(String.format("%.4f",(double) currentRaw / 10000)+"A");
                currentRing.setPercent((float) ((double) currentCalc / 10000 * 20.0));

            }


            //计算的功率值
            highByte = readData[6]&0xFF;
            lowByte = readData[7]&0xFF;
            byteC = readData[8]&0xFF;
            byteD = readData[9]&0xFF;
            // Bytes 00 00 28 0A at offsets 6 to 9 give 10250, which is shown as "10.250W"; 2500
            // would show as "02.500W".
            powerRaw = (highByte << 24) | (lowByte << 16) | (byteC << 8) | byteD;
            if(powerRaw < 125000) {
                powerValue = powerRaw;
            }
            if(String.format("%.3f", (double) powerValue / 1000).length() > 5){
                powerView.setText(String.format("%.3f", (double) powerValue / 1000) + "W");
            }else{
                powerView.setText("0" + String.format("%.3f", (double) powerValue / 1000) + "W");
            }
            // Each model uses its own scale factor for the power ring; with modelType still 0, the
            // ring is not updated.
            if(modelType == 1){
                powerRing.setPercent((float) ((double) powerValue / 1000 * 1.04));
            }else if(modelType == 2){
                powerRing.setPercent((float) ((double) powerValue / 1000 * 0.8));
            }else if(modelType == 3){
                powerRing.setPercent((float) ((double) powerValue / 1000 * 1.3));
            }



            //充电模式
            highByte = readData[100]&0xFF;
            lowByte = readData[101]&0xFF;
            chargeModeCode = highByte*256+lowByte;
            // Codes above 8 match no case, so the previous charge mode text stays on screen.
            switch(chargeModeCode)
            {
                case 0x00:
                    chargeModeView.setText(R.string.unknown);
                    break;
                case 0x01:
                    chargeModeView.setText("QC2.0");
                    break;
                case 0x02:
                    chargeModeView.setText("QC3.0");
                    break;
                case 0x03:
                    chargeModeView.setText("Apple2.4A");
                    break;
                case 0x04:
                    chargeModeView.setText("Apple2.1A");
                    break;
                case 0x05:
                    chargeModeView.setText("Apple1.0A");
                    break;
                case 0x06:
                    chargeModeView.setText("Apple0.5A");
                    break;
                case 0x07:
                    chargeModeView.setText("DCP1.5A");
                    break;
                case 0x08:
                    chargeModeView.setText("samsung");
                    break;
            }



            //电阻值
            highByte = readData[122]&0xFF;
            lowByte = readData[123]&0xFF;
            byteC = readData[124]&0xFF;
            byteD = readData[125]&0xFF;
            // Resistance is a 32-bit value in tenths of an ohm, formatted with one decimal before
            // padding.
            resistanceRaw = (highByte << 24) | (lowByte << 16) | (byteC << 8) | byteD;

            // pad with leading zeros to a fixed width
            switch(String.format("%.1f", (double) resistanceRaw / 10).length()){
                // 5 formats to "0.5" (length 3) and is shown as "0000.5Ω", and 123 gives "12.3",
                // shown as "0012.3Ω".
                case 3:
                    resistanceView.setText("000" + String.format("%.1f", (double) resistanceRaw / 10) + "Ω");
                    break;
                case 4:
                    resistanceView.setText("00" + String.format("%.1f", (double) resistanceRaw / 10) + "Ω");
                    break;
                case 5:
                    resistanceView.setText("0" + String.format("%.1f", (double) resistanceRaw / 10) + "Ω");
                    break;
                // 99999 gives "9999.9" with no padding. Formatted lengths above 6, such as 1234567
                // giving "123456.7", match no case and leave the text unchanged.
                case 6:
                    resistanceView.setText(String.format("%.1f", (double) resistanceRaw / 10) + "Ω");
                    break;
            }


            highByte = readData[10]&0xFF;
            lowByte = readData[11]&0xFF;
            // Both temperatures are stored on every frame, so toggling the unit takes effect with
            // the next frame and needs no new request.
            temperatureC = highByte * 256 + lowByte;

            highByte = readData[12]&0xFF;
            lowByte = readData[13]&0xFF;
            temperatureF = highByte * 256 + lowByte;

            if(celsiusMode){
                temperatureView.setText(temperatureC + "℃");
            }else{
                temperatureView.setText(temperatureF + "℉");
            }



            lowByte = readData[15]&0xFF;
            // Byte 15 is the selected group, shown as a single number and passed to the group
            // picker as its starting value.
            selectedIndex = lowByte;
            groupView.setText(String.format("%1d", selectedIndex));

            // Each group has an 8-byte block starting at offset 16: group 0 uses bytes 16 to 23
            // and group 9 uses bytes 88 to 95.
            int index = selectedIndex*8+16;

            // The block is read only when its last byte lies inside the frame; otherwise the
            // previous mAh and mWh values stay displayed.
            if (index + 7 < readData.length) {
                highByte = readData[index]&0xFF;
                lowByte = readData[index+1]&0xFF;
                byteC = readData[index+2]&0xFF;
                byteD = readData[index+3]&0xFF;
                mAhValue = (highByte << 24) | (lowByte << 16) | (byteC << 8) | (byteD);
                mAhView.setText(String.format("%05d", mAhValue) + "mAh");

                highByte = readData[index+4]&0xFF;
                lowByte = readData[index+5]&0xFF;
                byteC = readData[index+6]&0xFF;
                byteD = readData[index+7]&0xFF;
                mWhValue = (highByte << 24) | (lowByte << 16) | (byteC << 8) | (byteD);
                mWhView.setText(String.format("%05d", mWhValue) + "mWh");
            }

            highByte = readData[102]&0xFF;
            lowByte = readData[103]&0xFF;
            byteC = readData[104]&0xFF;
            byteD = readData[105]&0xFF;
            recordmAh = (highByte << 24) | (lowByte << 16) | (byteC << 8) | (byteD);
            // Clamped so the five-digit %05d format never overflows its width.
            if(recordmAh > 99999){
                recordmAh = 99999;
            }
            recordmAhView.setText(String.format("%05d", recordmAh) + "mAh");


            highByte = readData[106]&0xFF;
            lowByte = readData[107]&0xFF;
            byteC = readData[108]&0xFF;
            byteD = readData[109]&0xFF;
            recordmWh = (highByte << 24) | (lowByte << 16) | (byteC << 8) | (byteD);
            if(recordmWh > 99999){
                recordmWh = 99999;
            }
            recordmWhView.setText(String.format("%05d", recordmWh) + "mWh");


            highByte = readData[112]&0xFF;
            lowByte = readData[113]&0xFF;
            byteC = readData[114]&0xFF;
            byteD = readData[115]&0xFF;
            chargeSeconds = (highByte << 24) | (lowByte << 16) | (byteC << 8) | (byteD);
            // Hours, minutes and seconds are split with integer division: 3725 gives 1 h, (3725 %
            // 3600) / 60 = 2 min and 3725 % 60 = 5 s.
            chargeTimerView.setText(String.format("%02d", chargeSeconds/3600) + ":" + String.format("%02d", (chargeSeconds%3600)/60) + ":" + String.format("%02d", chargeSeconds%60));

            highByte = readData[116]&0xFF;
            lowByte = readData[117]&0xFF;
            chargeFlag = highByte*256+lowByte;
            if(chargeFlag==0){
                chargeView.setImageResource(R.drawable.chargeflag0);
            }else{
                chargeView.setImageResource(R.drawable.chargeflag1);
            }

            highByte = readData[118]&0xFF;
            lowByte = readData[119]&0xFF;
            timeLevel = highByte*256+lowByte;
            // timeLevel also seeds the delay picker, and backlightLevel below seeds the backlight
            // picker.
            timeView.setText(String.format("%1d", timeLevel));


            highByte = readData[120]&0xFF;
            lowByte = readData[121]&0xFF;
            backlightLevel = highByte*256+lowByte;
            backlightView.setText(String.format("%1d", backlightLevel));

            highByte = readData[96]&0xFF;//usb
            lowByte = readData[97]&0xFF;
            usb1Raw = highByte*256+lowByte;
            // Both USB voltages are in hundredths of a volt, so 512 shows "5.12V". The poll stores
            // these raw values in the usb history arrays.
            usb1View.setText(String.format("%.2f",(double)usb1Raw/100)+"V");

            highByte = readData[98]&0xFF;//usb
            lowByte = readData[99]&0xFF;
            usb2Raw = highByte*256+lowByte;
            usb2View.setText(String.format("%.2f",(double)usb2Raw/100)+"V");


            // Each frame also becomes a received record in messageList, stamped with the local
            // time. If building the message throws UnsupportedEncodingException, the views are
            // already updated and only the list entry is skipped.
            try {
                com.vise.basebluetooth.c.a_2 message = com.vise.basebluetooth.b_2.a(readData);
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setMessage(message);
                chatInfo.setReceiveTime(com.vise.common_utils.c.a.a_2.a(new Date(), "yyyy-MM-dd HH:mm:ss"));
                chatInfo.setSend(false);
                chatInfo.setFriendInfo(friendInfo);
                messageList.add(chatInfo);
                messageAdapter.setMessages(messageList);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void a(b_2 bleConnectStatus) {
            com.vise.common_utils.b.a_2.c("connectStateChange:" + bleConnectStatus.a());
            // Polling starts 1 s after each connected event. Any other state removes the pending
            // poll and marks the link down, so the reconnect item works after a lost link.
            if(bleConnectStatus == b_2.STATE_CONNECTED) {
                handler.postDelayed(pollRunnable, 1000);//每隔1S检查一下
                connected = true;
                if (progressDialog != null) {
                    progressDialog.hide();
                }
                if (friendInfo != null) {
                    titleView.setText(friendInfo.getName()
                        + "(" + getString(R.string.device_online) + ")");
                    // Equalising the two counters on connect makes the silence check in the poll
                    // start from a zero gap instead of counting polls from before the link came
                    // up.
                    lastSampleCount = sampleCount;
                }
                com.vise.common_base.c.a_2.a(context
                        ,getString(R.string.connect_friend_success));

                lastSampleCount = sampleCount;
            }else{
                handler.removeCallbacks(pollRunnable);
                connected = false;
                titleView.setText(friendInfo.getName()
                        + "(" + getString(R.string.device_offline) + ")");
            }
        }

        @Override
        public void a(String message, int type) {
            // Messages arriving while the activity is finishing are ignored, so the dialog is not
            // touched during teardown.
            if (isFinishing()) {
                return;
            }
            com.vise.common_utils.b.a_2.c("showMessage:" + message);
            // Any message from the client hides the connecting dialog, whatever its type.
            if (progressDialog != null) {
                progressDialog.hide();
            }
        }

        @Override
        public void a(String deviceName) {
            com.vise.common_utils.b.a_2.c("setDeviceName:" + deviceName);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_chat);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);

        // Requests dark status bar icons on a light bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Runtime permission checks exist only from API 23; on earlier versions the write
        // permission is granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, storagePermissions[0]) != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission();
            }
        }
        toolbar.setOnMenuItemClickListener(toolbarMenuListener);
        initChart();
    }

    /** 轮询的回调线程 */
    Handler handler = new Handler();

    /**
     * Runs every second on the main looper while connected: it sends the read command, reschedules
     * itself, then records one history sample and rebuilds the chart from every stored sample.
     * Each tick therefore rebuilds the chart over sampleCount + 1 points.
     */
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            //执行蓝牙read command过程
            sendCommand("f0");

            //每过1秒叫一次
            handler.postDelayed(this, 1000);
            // Ticks before the first valid voltage record nothing and do not advance sampleCount,
            // so the silence check below runs only once a sample has been recorded.
            if(voltageCalc != 0) {
                if(modelType != 0) {
                    // Samples are stored in common units so one chart scale fits every model:
                    // UM24C and UM34C voltage 512 (0.01 V) times 10 gives 5120, and 5120 / 1000 is
                    // 5.12 V; current 1234 (mA) times 10 gives 12340, and 12340 / 10000 is 1.234
                    // A.
                    if (modelType == 2){
                        voltageHistory[sampleCount] = voltageCalc;
                        currentHistory[sampleCount] = currentCalc;
                    }else{
                        voltageHistory[sampleCount] = voltageCalc * 10;
                        currentHistory[sampleCount] = currentCalc * 10;
                    }



                }
                usb1History[sampleCount] = usb1Raw;
                usb2History[sampleCount] = usb2Raw;


                // 时间
                String date = new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis()));
                // Time and date go into separate arrays at the same index for the export.
                timeHistory[sampleCount] = date;

                String date2 = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
                dateHistory[sampleCount] = date2;



                List<n> values1 = new ArrayList<n>();
                List<n> values2 = new ArrayList<n>();

                // The entries are rebuilt from slot 0 through the current slot, with the slot
                // number as the x value.
                if (modelType == 2){
                    for (int i = 0; i <= sampleCount; i++) {
                        values1.add(new n(i, (float) voltageHistory[i] / 1000));
                        values2.add(new n(i, (float) currentHistory[i] / 10000));
                    }
                }else{
                    for (int i = 0; i <= sampleCount; i++) {
                        values1.add(new n(i, (float) voltageHistory[i] / 1000));
                        values2.add(new n(i, (float) currentHistory[i] / 10000));
                    }
                }

                // create a dataset and give it a type
                p set1 = new p(values1, getString(R.string.chartU));
                set1.a(p.a_2.CUBIC_BEZIER);
                set1.b(0.2f);
                set1.b(Color.GREEN);
                set1.c(false);
                set1.b(false);
                set1.c(Color.MAGENTA);

                p set2 = new p(values2, getString(R.string.chartI));
                set2.a(p.a_2.CUBIC_BEZIER);
                set2.b(0.2f);
                set2.b(Color.RED);
                set2.c(Color.GREEN);
                set2.a(i.a_2.RIGHT);
                set2.c(false);
                set2.b(false);
                // create a data object with the datasets
                o data = new o();
                data.a(set1);
                data.a(set2);
                data.a(false);
                // set data
                lineChart.setVisibleXRangeMinimum(5);
                lineChart.setScaleXEnabled(true);
                lineChart.setData(data);
                lineChart.a((float) (sampleCount - 2));


                lineChart.invalidate();

                // The slot advances only after the chart has been drawn, so the next tick writes
                // the following index.
                sampleCount = sampleCount + 1;
                // Runs once each time the count reaches 15, which after a wrap happens again.
                if(sampleCount == 15){
                    lineChart.a(1.5f, 1.0f, 0.0f, 0.0f);
                }

                // After 86400 samples both counters restart at 0, so new samples overwrite the
                // oldest slots.
                if(sampleCount >= voltageHistory.length) {
                    sampleCount = 0;
                    lastSampleCount = 0;
                }
                // no reply for more than 6 polls: treat the device as disconnected
                if (sampleCount - lastSampleCount > 6) {
                    // For example, with lastSampleCount at 10 and no further frames, the check
                    // fires when sampleCount reaches 17 (gap 7). Removing the callbacks stops the
                    // poll until the next connected event.
                    lastSampleCount = sampleCount;
                    connected = false;
                    handler.removeCallbacks(pollRunnable);
                    Toast.makeText(ChatActivity.this,getString(R.string.extra_disconnect),Toast.LENGTH_SHORT).show();
                    titleView.setText(friendInfo.getName()
                            + "(" + getString(R.string.device_offline) + ")");
                }
            }
        }
    };
    /**
     * Handles the toolbar items: export runs only while connected, and reconnect runs only while
     * disconnected.
     */
    private Toolbar.OnMenuItemClickListener toolbarMenuListener = new Toolbar.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            switch (item.getItemId()) {
                // The export is called with a null view, which Btn_createExcel does not use.
                case R.id.info:
                    if(connected) {
                        Btn_createExcel(null);
                    }else{
                        Toast.makeText(ChatActivity.this,R.string.Disconnect,Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.action_connect_adress:
                    // Reconnecting re-runs initData, which stops the old client, builds a new client
                    // and a new adapter and connects after 3 s.
                    if(!connected) {
                        Toast.makeText(ChatActivity.this, getString(R.string.Reconnect), Toast.LENGTH_SHORT).show();
                        initData();
                    } else {
                        Toast.makeText(ChatActivity.this, getString(R.string.Connecting), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            return true;
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        connectMenuItem = menu.findItem(R.id.action_connect_adress);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if(connected) {
                builder.setTitle("Warning");
                builder.setIcon(R.drawable.warning);
                builder.setMessage(getString(R.string.quit_message));
                builder.setPositiveButton(getString(R.string.esp_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.create().show();
            }else {
                // Leaving before the delayed connect has run is blocked with a wait message.
                if(handshakeDone){
                    finish();
                }else{
                    showToast(getString(R.string.waitConnect));
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }




    @Override
    protected void initViews() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        titleView = (TextView) findViewById(R.id.title);
        chatListView = (ListView) findViewById(R.id.chat_msg_show_list);
        faceButton = (ImageButton) findViewById(R.id.chat_msg_face);
        addButton = (ImageButton) findViewById(R.id.chat_msg_add);
        sendButton = (ImageButton) findViewById(R.id.chat_msg_send);
        emojiconsLayout = (FrameLayout) findViewById(R.id.chat_emojicons);
        progressDialog = new ProgressDialog(context);

        //电压现和电流值
        voltageView = (TextView)findViewById(R.id.voltageView);
        currentView = (TextView)findViewById(R.id.currentView);
        powerView = (TextView)findViewById(R.id.powerView);
        resistanceView = (TextView)findViewById(R.id.resistance);

        voltageRing = (ColorfulRingProgressView)findViewById(R.id.U_crpv);
        currentRing = (ColorfulRingProgressView)findViewById(R.id.I_crpv2);
        powerRing = (ColorfulRingProgressView)findViewById(R.id.P_crpv2);
        temperatureView = (TextView)findViewById(R.id.temper);
        temperModeView = (ImageView)findViewById(R.id.temperMode);
        // Only the flag and the icon change here; the temperature text switches unit when the next
        // frame arrives.
        temperModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                celsiusMode = !celsiusMode;
                Toast.makeText(ChatActivity.this,"2",Toast.LENGTH_SHORT).show();
                if(celsiusMode){
                    temperModeView.setImageResource(R.drawable.temperc);
                }else{
                    temperModeView.setImageResource(R.drawable.temperf);
                }
            }
        });

        usb1View = (TextView)findViewById(R.id.usb1);
        usb2View = (TextView)findViewById(R.id.usb2);

        groupView = (TextView)findViewById(R.id.groupView);


        // The previous, next and rotate buttons each send a single command byte: f3, f1 and f2
        // become 0xF3, 0xF1 and 0xF2 through hexStringToBytes.
        preButton = (Button)findViewById(R.id.preButton);
        preButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCommand("f3");
            }
        });


        nextButton = (Button)findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCommand("f1");
            }
        });

        rotateButton = (Button)findViewById(R.id.roteButton);
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCommand("f2");
            }
        });

        // Clearing the group data sends f4 (0xF4) only after the user confirms the warning dialog.
        clearButton = (Button)findViewById(R.id.clearButton);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);

                builder.setTitle("Warning");
                builder.setIcon(R.drawable.warning);
                builder.setMessage(getString(R.string.ClearGroupMessage));
                builder.setPositiveButton(getString(R.string.esp_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        sendCommand("f4");

                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.create().show();

            }
        });


        mAhView = (TextView)findViewById(R.id.mAhView);
        mWhView = (TextView)findViewById(R.id.mWhView);
        chargeModeView = (TextView)findViewById(R.id.chargMode);
        currentStopView = (TextView)findViewById(R.id.currentStopValue);
        chargeTimerView = (TextView)findViewById(R.id.chargTimer);
        recordmAhView = (TextView)findViewById(R.id.recordmAhView);
        recordmWhView = (TextView)findViewById(R.id.recordmWhView);

        chargeView = (ImageView)findViewById(R.id.chargeView);

        stopCurrentSeekbar = (SeekBar)findViewById(R.id.stopCurrentSeekbar);
        stopValueView = (TextView)findViewById(R.id.stopValueView);

        // The slider steps are hundredths of an amp; only releasing the slider sends a command.
        stopCurrentSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This also runs for programmatic setProgress calls from the read callback, so the
                // label and stopCurrentStep follow the device value.
                stopValueView.setText(String.format("%.2f",(float)progress/100)+"A");
                stopCurrentStep = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Steps 0 to 15 are sent as B plus one hex digit and steps 16 to 30 as C plus the
                // step minus 16. For example, 10 gives "Ba" (byte 0xBA) and 25 gives 25 - 16 = 9,
                // "C9" (0xC9). Steps above 30 are reset to 0 and sent as "B0".
                String command = "";
                if (stopCurrentStep < 16) {
                    command = "B" + Integer.toHexString(stopCurrentStep);
                }
                // stopCurrentStep itself stays as it is, so touching the slider again without
                // moving it sends the same byte.
                if (stopCurrentStep >= 16 && stopCurrentStep <= 30) {
                    int step = stopCurrentStep - 16;
                    command = "C" + Integer.toHexString(step);
                }
                if (stopCurrentStep > 30) {
                    stopCurrentStep = 0;
                    command = "B" + Integer.toHexString(stopCurrentStep);
                }
                sendCommand(command);
            }
        });




        // The panel's starting visibility follows currentDisplayVisible, which setCurrentDisplay
        // toggles later.
        stopCurrentLayout = findViewById(R.id.stopCurrent);
        if(!currentDisplayVisible){
            stopCurrentLayout.setVisibility(View.GONE);
        }else{
            stopCurrentLayout.setVisibility(View.VISIBLE);
        }

        backlightView = (TextView) findViewById(R.id.backlightView);

        productModelView = (TextView) findViewById(R.id.ProductModel);

        timeView = (TextView) findViewById(R.id.timeview);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key follows the same exit rules as the toolbar home button. The method returns
        // false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if(connected) {
                builder.setTitle("Warning");
                builder.setIcon(R.drawable.warning);
                builder.setMessage(getString(R.string.quit_message));
                builder.setPositiveButton(getString(R.string.esp_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                        finish();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.create().show();
            }else {
                if(handshakeDone){
                    finish();
                }else{
                    showToast(getString(R.string.waitConnect));
                }
            }
        }


        return false;
    }

    private Button preButton;
    private  Button nextButton;
    private  Button rotateButton;
    private Button clearButton;
    /**
     * Shared by the three pickers; each selection overwrites it with the chosen id before sending.
     */
    private int selectedOption;
    private TextView productModelView;
    /**
     * Lets the user pick a group from 0 to 9 and sends "A" plus the digit, so group 3 becomes the
     * byte 0xA3. The picker starts from the group in the last frame.
     */
    public void onArrayPicker(View view) {
        List<CodeLabel> data = new ArrayList<>();
        data.add(new CodeLabel(0, "0"));
        data.add(new CodeLabel(1, "1"));
        data.add(new CodeLabel(2, "2"));
        data.add(new CodeLabel(3, "3"));
        data.add(new CodeLabel(4, "4"));
        data.add(new CodeLabel(5, "5"));
        data.add(new CodeLabel(6, "6"));
        data.add(new CodeLabel(7, "7"));
        data.add(new CodeLabel(8, "8"));
        data.add(new CodeLabel(9, "9"));


        cn.qqtheme.framework.d.b_2<CodeLabel> picker = new cn.qqtheme.framework.d.b_2<>(this, data);
        picker.c(false);
        picker.a(selectedIndex);
        picker.c(true);
        picker.a(true);
        picker.b(Color.GRAY);
        picker.g(Color.parseColor("#EEE5DE"));
        picker.f(Color.BLACK);
        picker.c(Color.parseColor("#C0C0C0"));
        picker.f(Color.BLACK);
        picker.d(Color.BLACK);
        picker.e(Color.BLACK);
        picker.a(new cn.qqtheme.framework.d.b_2.a_2<CodeLabel>() {
            @Override
            public void a(int index, CodeLabel item) {

                showToast("index=" + index + ", id=" + item.getId() + ", name=" + item.getName());
                selectedOption = item.getId();
                // Ids outside 0 to 9 hit the default case and send nothing; the list above only
                // holds 0 to 9.
                switch (selectedOption) {
                    case 0:
                        sendCommand("A" + "0");
                        break;
                    case 1:
                        sendCommand("A" + "1");
                        break;
                    case 2:
                        sendCommand("A" + "2");
                        break;
                    case 3:
                        sendCommand("A" + "3");
                        break;
                    case 4:
                        sendCommand("A" + "4");
                        break;
                    case 5:
                        sendCommand("A" + "5");
                        break;
                    case 6:
                        sendCommand("A" + "6");
                        break;
                    case 7:
                        sendCommand("A" + "7");
                        break;
                    case 8:
                        sendCommand("A" + "8");
                        break;
                    case 9:
                        sendCommand("A" + "9");
                        break;
                    default:
                        break;
                }
                showToast("arrayselect:" + selectedOption);
            }
        });
        picker.j();
    }

    /**
     * Backlight levels 0 to 5 are sent as "D" plus the digit, so level 4 is the byte 0xD4. The
     * picker starts from the level in the last frame.
     */
    public void onBacklightPicker(View view) {
        List<CodeLabel> data = new ArrayList<>();
        data.add(new CodeLabel(0, "0"));
        data.add(new CodeLabel(1, "1"));
        data.add(new CodeLabel(2, "2"));
        data.add(new CodeLabel(3, "3"));
        data.add(new CodeLabel(4, "4"));
        data.add(new CodeLabel(5, "5"));

        cn.qqtheme.framework.d.b_2<CodeLabel> picker = new cn.qqtheme.framework.d.b_2<>(this, data);
        picker.c(false);
        picker.a(backlightLevel);
        picker.c(true);
        picker.a(true);
        picker.b(Color.GRAY);
        picker.g(Color.parseColor("#EEE5DE"));
        picker.f(Color.BLACK);
        picker.c(Color.parseColor("#C0C0C0"));
        picker.f(Color.BLACK);
        picker.d(Color.BLACK);
        picker.e(Color.BLACK);
        picker.a(new cn.qqtheme.framework.d.b_2.a_2<CodeLabel>() {
            @Override
            public void a(int index, CodeLabel item) {

                showToast("index=" + index + ", id=" + item.getId() + ", name=" + item.getName());
                selectedOption = item.getId();
                switch (selectedOption) {
                    case 0:
                        sendCommand("D" + "0");
                        break;
                    case 1:
                        sendCommand("D" + "1");
                        break;
                    case 2:
                        sendCommand("D" + "2");
                        break;
                    case 3:
                        sendCommand("D" + "3");
                        break;
                    case 4:
                        sendCommand("D" + "4");
                        break;
                    case 5:
                        sendCommand("D" + "5");
                        break;
                    default:
                        break;
                }
                showToast(getString(R.string.backlight) + ":" + selectedOption);
            }
        });
        picker.j();
    }

    /**
     * Delay timer levels 0 to 9 are sent as "E" plus the digit, so level 7 is the byte 0xE7. The
     * picker starts from timeLevel in the last frame.
     */
    public void onDelayedPicker(View view) {
        List<CodeLabel> data = new ArrayList<>();
        data.add(new CodeLabel(0, "0"));
        data.add(new CodeLabel(1, "1"));
        data.add(new CodeLabel(2, "2"));
        data.add(new CodeLabel(3, "3"));
        data.add(new CodeLabel(4, "4"));
        data.add(new CodeLabel(5, "5"));
        data.add(new CodeLabel(6, "6"));
        data.add(new CodeLabel(7, "7"));
        data.add(new CodeLabel(8, "8"));
        data.add(new CodeLabel(9, "9"));

        cn.qqtheme.framework.d.b_2<CodeLabel> picker = new cn.qqtheme.framework.d.b_2<>(this, data);
        picker.c(false);
        picker.a(timeLevel);
        picker.c(true);
        picker.a(true);
        picker.b(Color.GRAY);
        picker.g(Color.parseColor("#EEE5DE"));
        picker.f(Color.BLACK);
        picker.c(Color.parseColor("#C0C0C0"));
        picker.f(Color.BLACK);
        picker.d(Color.BLACK);
        picker.e(Color.BLACK);
        picker.a(new cn.qqtheme.framework.d.b_2.a_2<CodeLabel>() {
            @Override
            public void a(int index, CodeLabel item) {

                showToast("index=" + index + ", id=" + item.getId() + ", name=" + item.getName());
                selectedOption = item.getId();
                switch (selectedOption) {
                    case 0:
                        sendCommand("E" + "0");
                        break;
                    case 1:
                        sendCommand("E" + "1");
                        break;
                    case 2:
                        sendCommand("E" + "2");
                        break;
                    case 3:
                        sendCommand("E" + "3");
                        break;
                    case 4:
                        sendCommand("E" + "4");
                        break;
                    case 5:
                        sendCommand("E" + "5");
                        break;
                    case 6:
                        sendCommand("E" + "6");
                        break;
                    case 7:
                        sendCommand("E" + "7");
                        break;
                    case 8:
                        sendCommand("E" + "8");
                        break;
                    case 9:
                        sendCommand("E" + "9");
                        break;
                    default:
                        break;
                }
                showToast(getString(R.string.delayedtimer) + ":" + selectedOption);

            }
        });
        picker.j();
    }

    @Override
    protected void initData() {

        friendInfo = getIntent().getParcelableExtra("friendInfo");
        // Without a device in the intent, no adapter or client is created, so nothing may be sent
        // afterwards.
        if (friendInfo == null) {
            return;
        }
        if (friendInfo.isOnline()) {
            titleView.setText(friendInfo.getName() + "(" + getString(R.string.device_online) + ")");
        } else {
            titleView.setText(friendInfo.getName() + "(" + getString(R.string.device_offline) + ")");
        }
        // A new adapter is set on every call, but messageList is kept, so the new adapter receives
        // the whole earlier list the next time setMessages runs.
        messageAdapter = new ChatListAdapter(context);
        chatListView.setAdapter(messageAdapter);
        // The previous client is stopped first, so a late loss of its link can't take the new one
        // offline.
        if (bluetoothClient != null) {
            bluetoothClient.d();
        }
        bluetoothClient = new com.vise.basebluetooth.a_2(bleCallback);
        progressDialog.setMessage(getString(R.string.connect_friend_loading));
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        // The connect runs 3 s later on the main looper, through handler so that onDestroy can
        // cancel it. handshakeDone is set only after that call, and the exit rules use it to block
        // leaving before the connect attempt.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bluetoothClient.a(friendInfo.getBluetoothDevice(),false);
                handshakeDone = true;
            }
        }, 3000);


    }

    @Override
    protected void initListeners() {
        faceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emoji panel toggles between GONE and VISIBLE. Opening it first asks for the
                // keyboard to close, and the panel is shown 100 ms later.
                if (emojiconsLayout.getVisibility() == View.GONE) {
                    hideKeyboard();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            emojiconsLayout.setVisibility(View.VISIBLE);
                            // Each opening replaces the container's fragment with a new instance.
                            showEmojicons(false);
                        }
                    }, 100);
                } else {
                    emojiconsLayout.setVisibility(View.GONE);
                }
            }

        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a file picker, and the chosen path is stored in the three export file
                // fields.
                cn.qqtheme.framework.d.a_2 picker = new cn.qqtheme.framework.d.a_2(ChatActivity.this, 1);
                picker.a(false);
                picker.a(f.a(ChatActivity.this));
                picker.a(new cn.qqtheme.framework.d.a_2.a_3() {
                    @Override
                    public void a(String path) {
                        hasExportFile = true;
                        exportFilePath = path;
                        exportFile = new File(exportFilePath);
                    }
                });
                picker.j();

            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send button reruns the connect setup without the connected check that the
                // menu item applies.
                initData();
            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != bluetoothClient && bluetoothClient.a() == b_2.STATE_NONE) {
            bluetoothClient.a(false);
        }
    }

    // Meter commands: f0 read, f1 next, f2 rotate, f3 previous, f4 clear group,
    // A0~A9 select group, B/C stop current, D0~D5 backlight, E0~E9 delay timer
    private void sendCommand(String command) {
        // Every command first adds a sent record to messageList, filled with the name and address
        // values obtained through bluetoothClient.b(), before the bytes are written.
        ChatInfo chatInfo = new ChatInfo();
        FriendInfo tempInfo = new FriendInfo();
        tempInfo.setBluetoothDevice(bluetoothClient.b().getRemoteDevice(bluetoothClient.b().getAddress()));
        tempInfo.setOnline(true);
        tempInfo.setName(bluetoothClient.b().getName());
        tempInfo.setDeviceName(bluetoothClient.b().getName());
        tempInfo.setDeviceAddress(bluetoothClient.b().getAddress());

        chatInfo.setFriendInfo(tempInfo);
        chatInfo.setSend(true);
        chatInfo.setSendTime(com.vise.common_utils.c.a.a_2.a(new Date(), "yyyy-MM-dd HH:mm:ss"));
        messageList.add(chatInfo);
        messageAdapter.setMessages(messageList);
        // The command text is converted to bytes and parsed as space-separated hex pairs, so "f0"
        // is written as the single byte 0xF0.
        byte[] commandSend = command.getBytes();
        bluetoothClient.a(hexStringToBytes(commandSend));

    }
    /**
     * Splits the text on spaces and turns each two-character token into one byte: "f0 A3" gives
     * {0xF0, 0xA3}. Tokens of any other length, or that are not valid hex, become 0x00. Null input
     * returns null.
     */
    public byte[] hexStringToBytes(byte[] hexBytes) {
        String hexStrings;
        if (hexBytes == null) {
            return null;
        } else {
            hexStrings = new String(hexBytes,0,hexBytes.length);
            // The output has exactly one byte per token, so the byte count equals the number of
            // space-separated pieces.
            String[] strs = hexStrings.split(" ");
            byte[] bytes;
            bytes = new byte[strs.length];
            for (int i = 0; i < strs.length; i++) {
                if(strs[i].length()!= 2){
                    bytes[i] = 0x00;
                    continue;
                }
                try {
                    // The cast keeps the low 8 bits, so "f0" parsed as 240 is stored as the byte
                    // value -16 (0xF0).
                    bytes[i] = (byte) Integer.parseInt(strs[i], 16);
                } catch (Exception e) {
                    bytes[i] = 0x00;
                }
            }
            return bytes;
        }
    }




    @Override
    protected void onDestroy() {
        // The pending poll and connect are cancelled, the dialog is dismissed and the client is
        // shut down before super.onDestroy. Both fields are then nulled so the client is not used
        // again.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (null != bluetoothClient) {
            bluetoothClient.d();
            bluetoothClient = null;
        }
        // super.onDestroy runs last, after the poll and the client have been stopped.
        super.onDestroy();
    }

    /**
     * Hides the soft keyboard using the decor view's window token.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
    }

    private void showEmojicons(boolean isShow) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.chat_emojicons, EmojiconsFragment.newInstance(isShow)).commit();
    }

    /**
     * Sets up the chart: horizontal zoom only, pinch zoom on, double-tap zoom off, borders drawn
     * and no description. The left axis is labelled in volts and the right axis in amps.
     */
    private void initChart() {
        lineChart =  (LineChart) findViewById(R.id.lineChart);
        lineChart.a(1000);
        lineChart.setScaleYEnabled(false);
        lineChart.setScaleXEnabled(true);
        lineChart.setPinchZoom(true);
        lineChart.setMaxVisibleValueCount(60);
        lineChart.setDrawBorders(true);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.invalidate();

        lineChart.setDescription(null);

        lineChart.setBackgroundColor(Color.argb(20,28,34,40));

        lineChart.getLegend().c(Color.WHITE);

        // ======= X Axis Setting ==================
        h xAxis = lineChart.getXAxis();   //设置X轴
        xAxis.a(h.a_2.BOTTOM);             //设置数据显示的位置
        xAxis.a(1f);
        xAxis.b(1f);
        xAxis.c(false);
        xAxis.c(Color.WHITE);
        xAxis.c(false);
        xAxis.a(5f, 5f, 0f);
        // X labels are sample indices rounded to whole numbers with a trailing space, so 12.0
        // shows as "12 ".
        xAxis.a(new g() {
                    @Override
                    public String a(float value, com.github.mikephil.charting.components.a_2 axis) {
                        DecimalFormat format = new DecimalFormat("0");
                        return format.format(value) + " ";
                    }
                }

        );

        //-------设置左y轴等信息 (电压)---------------
        i leftAxis = lineChart.getAxisLeft();    //获取左轴
        leftAxis.a(6);
        leftAxis.d(0f);
        leftAxis.b(0.2f);
        leftAxis.a(10f, 10f, 0f);
        leftAxis.a(i.b_2.OUTSIDE_CHART);    //标签显示在图表外部
        leftAxis.c(Color.WHITE);
        leftAxis.a(6, true);
        leftAxis.a(true);
        leftAxis.b(true);
        // Left axis values are formatted to two decimals plus V, so 5.12 shows "5.12V".
        leftAxis.a(new g() {
            @Override
            public String a(float value, com.github.mikephil.charting.components.a_2 axis) {
                DecimalFormat format = new DecimalFormat("0.00");
                return format.format(value) + "V";
            }
        });
        //-------设置右y轴等信息 (电流)----------------
        i rightAxis = lineChart.getAxisRight();   //获取右轴信息
        rightAxis.c(Color.WHITE);
        rightAxis.a(10f, 10f, 0f);
        rightAxis.a(6, true);
        rightAxis.c(1f);
        rightAxis.d(0f);
        rightAxis.a(i.b_2.OUTSIDE_CHART);    //标签显示在图表外部
        // Right axis values are formatted to three decimals plus A, so 1.234 shows "1.234A".
        rightAxis.a(new g() {
            @Override
            public String a(float value, com.github.mikephil.charting.components.a_2 axis) {

                DecimalFormat format = new DecimalFormat("0.000");
                return format.format(value) + "A";
            }
        });

        initChartData();
    }

    /**
     * Seeds both series with six zero points at x 0 to 5, so the chart shows flat lines until the
     * poll replaces the data with real samples.
     */
    private void initChartData() {
        List<n> values1 = new ArrayList<>();

        for (int i = 0; i <= 5; i++) {
            values1.add(new n(i, 0.0f));
        }
        // create a dataset and give it a type
        p set1 = new p(values1, getString(R.string.chartU));

        set1.b(Color.GREEN);
        set1.c(false);
        set1.b(false);

        List<n> values2 = new ArrayList<>();
        for (int i = 0; i <= 5; i++) {
            values2.add(new n(i, 0.0f));
        }
        p set2 = new p(values2, getString(R.string.chartI));
        set2.c(false);
        set2.b(false);

        // create a data object with the datasets
        o data = new o();
        data.a(set1);
        data.a(set2);
        data.a(false);

        // set data
        lineChart.setData(data);
    }
    /**
     * Toggles the stop-current panel and keeps currentDisplayVisible in step with its visibility.
     */
    public void setCurrentDisplay(View view) {
        currentDisplayVisible = !currentDisplayVisible;
        if(!currentDisplayVisible){
            stopCurrentLayout.setVisibility(View.GONE);
        }else{
            stopCurrentLayout.setVisibility(View.VISIBLE);
        }
    }
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    /**
     * Asks for the external storage write permission with request code 321.
     */
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, storagePermissions, 321);
    }

    /**
     * Writes the voltage, current, time, date and USB history arrays to an .xls file named after
     * the displayed model, then offers it to an app that can open spreadsheets. The file name
     * follows the model text, so a UM25C meter gives UM25C.xls.
     */
    public void Btn_createExcel(View view){
        boolean written = false;
        try {
            // Any exception while opening, writing or saving shows the storage permission message
            // and leaves written false.
            VoltageExcelExporter excelGenerator= new VoltageExcelExporter("/mnt/sdcard/" + productModelView.getText() + ".xls");
            excelGenerator.open();
            excelGenerator.writeRecords(voltageHistory,currentHistory, timeHistory,dateHistory,usb1History,usb2History);
            excelGenerator.save();
            written = true;
        }catch (Exception e){
            Toast.makeText(this,getString(R.string.storage_permissions),Toast.LENGTH_SHORT).show();
        }
        //check if the file exists
        File file = new File("/mnt/sdcard/" + productModelView.getText() + ".xls");
        // A file left by an earlier export is not opened after a failed write.
        if(written && file.exists()){
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //android 7.0
                uri = FileProvider.getUriForFile(this, "com.lorvono.bluetooth.fileprovider", file);
            }else{
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.ms-excel");
            try{
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The chooser lets the user pick a viewer; if no activity can handle it, the
                // exception is only logged.
                startActivity(Intent.createChooser(intent, null));
            }catch (ActivityNotFoundException e){
                e.printStackTrace();
            }
        }
        else
            Toast.makeText(this,productModelView.getText() + ".xls Generated unsuccessfully",Toast.LENGTH_SHORT).show();

    }

}
