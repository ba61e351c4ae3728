package com.lorvono.bluetooth.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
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
import com.timqi.sectorprogressview.ColorfulRingProgressView;
import com.vise.basebluetooth.a.a_2;
import com.vise.basebluetooth.b.b_2;
import com.lorvono.bluetooth.R;
import com.lorvono.bluetooth.adapter.ChatListAdapter;
import com.lorvono.bluetooth.excel.CommandUtil;
import com.lorvono.bluetooth.excel.ExcelExporter;
import com.lorvono.bluetooth.entity.CodeLabel;
import com.lorvono.bluetooth.model.ChatInfo;
import com.lorvono.bluetooth.model.FriendInfo;

import it.beppi.knoblibrary.Knob;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Members such as context are not declared in this class and come from BaseChatActivity;
 * initViews, initData and initListeners override its hooks. connectionCallback below is handed to
 * each bluetoothManager made in initData: its state overload starts and stops pollTask, its
 * byte-array read overload parses frames into the fields that pollTask and the knob logic read,
 * and its two string overloads only log and close the progress dialog.
 */
public class DPSActivity extends BaseChatActivity {
    //适配层实现连接的回调
    private a_2<byte[]> connectionCallback = new a_2<byte[]>() {
        //连接状态回调
        @Override
        public void a(b_2 state) {
            com.vise.common_utils.b.a_2.c("connectStateChange:" + state.a());
            // Connected: the first poll runs 1000 ms later, not at once. Both places below that
            // copy historyCount into timeCounter make the two counters equal, so the silent-poll
            // check at the end of pollTask starts from a difference of zero.
            if (state == b_2.STATE_CONNECTED) {
                handler.postDelayed(pollTask, 1000);
                connected = true;
                if (progressDialog != null) {
                    progressDialog.hide();
                }
                if (friendInfo != null) {
                    titleView.setText(friendInfo.getName() + "(" + getString(R.string.device_online) + ")");
                    timeCounter = historyCount;

                }
                com.vise.common_base.c.a_2.a(context, getString(R.string.connect_friend_success));
                timeCounter = historyCount;
            } else {
                // Any non-connected state stops the poll loop and marks the link down, so the
                // reconnect item works after a lost link. Nothing is polled again until
                // STATE_CONNECTED posts pollTask again.
                handler.removeCallbacks(pollTask);
                connected = false;
                titleView.setText(friendInfo.getName() + "(" + getString(R.string.device_offline) + ")");
            }

        }

        //写入数据回调
        @Override
        public void b(byte[] writeData, int status) {
            // Only a null write is logged; a non-null write result needs no handling here.
            if (writeData == null) {
                com.vise.common_utils.b.a_2.b("writeData is Null or Empty!");
                return;
            }
        }

        //读取数据回调
        @Override
        public void a(byte[] readData, int status) {
            // Every read lands here. Each one bumps timeCounter and is appended to the message log
            // at the end, and only frames passing the check below update the display fields.
            System.out.println("读取数据");

            // Counted for every read, whether or not it matches below. pollTask counts stored
            // samples in historyCount and treats a gap of more than 6 between the two as a lost
            // link.
            timeCounter++;

            // Only frames with 28 in the third byte are parsed. Every value is a big-endian pair,
            // high * 256 + low, so bytes 0x04 0xD2 give 1234. Indexes up to 111 are read, so a
            // matching frame must hold at least 112 bytes.
            if (readData != null && (readData[2] & 0xFF) == 28) {
                highByte = readData[25] & 0xFF;
                lowByte = readData[26] & 0xFF;
                productCode = highByte * 256 + lowByte;
                // Model detection runs only while fewer than two samples are stored, which at
                // activity start and after the reconnect menu item (it resets historyCount to 0)
                // covers the first frames. Each case fixes the ring divisors, the first-digit knob
                // limit voltageStep and the caps maxVoltage and maxCurrent; an unknown product
                // code keeps every earlier value and only shows a toast.
                if (historyCount < 2) {
                    switch (productCode) {
                        // Worked case: voltageScale 80 turns a full-scale reading of 8000 into
                        // 8000 / 80 = 100 on the voltage ring, and maxVoltage 8000 is the highest
                        // voltageSetting the knob can produce.
                        case 8005:
                            productModelView.setText("DPS8005");
                            modelType = 0;
                            voltageScale = 80;
                            currentScale = 5.1;
                            powerScale = 204 * 2;
                            inputScale = 90;

                            voltageStep = 8;
                            currentStep = 5;

                            maxVoltage = 8000;
                            maxCurrent = 5000;
                            break;
                        case 5005:
                            productModelView.setText("DPS5005");
                            modelVariant = 3;
                            voltageScale = 50;
                            currentScale = 5;
                            powerScale = 125 * 2;
                            inputScale = 55;

                            voltageStep = 5;
                            currentStep = 5;

                            maxVoltage = 5000;
                            maxCurrent = 5000;
                            break;
                        case 5015:
                            productModelView.setText("DPS5015");
                            modelType = 1;
                            modelVariant = 2;
                            voltageScale = 50;
                            currentScale = 15;
                            powerScale = 375 * 2;
                            inputScale = 60;

                            voltageStep = 5;
                            currentStep = 1;

                            maxVoltage = 5000;
                            maxCurrent = 1500;
                            break;
                        case 5020:
                            modelType = 1;
                            Toast.makeText(DPSActivity.this, "DPS5020", Toast.LENGTH_SHORT).show();
                            productModelView.setText("DPS5020");
                            voltageScale = 50;
                            currentScale = 20;
                            powerScale = 500 * 2;
                            inputScale = 60;

                            voltageStep = 5;
                            currentStep = 2;

                            maxVoltage = 5000;
                            maxCurrent = 2000;
                            break;
                        case 3005:
                            modelType = 0;
                            Toast.makeText(DPSActivity.this, "DPS3005", Toast.LENGTH_SHORT).show();
                            productModelView.setText("DPS3005");
                            voltageScale = 32;
                            currentScale = 5;
                            powerScale = 80 * 2;
                            inputScale = 40;

                            voltageStep = 3;
                            currentStep = 5;

                            maxVoltage = 3000;
                            maxCurrent = 5000;
                            break;
                        // Only the product code selects a case; the label written to
                        // productModelView is set separately in each case, as here for 5205.
                        case 5205:
                            modelType = 0;
                            Toast.makeText(DPSActivity.this, "DPH5005", Toast.LENGTH_SHORT).show();
                            productModelView.setText("DPH5005");
                            voltageScale = 50;
                            currentScale = 5;
                            inputScale = 50;
                            powerScale = 125 * 2;

                            voltageStep = 5;
                            currentStep = 5;

                            maxVoltage = 5000;
                            maxCurrent = 5100;
                            break;
                        // Unknown code: the scales stay as they were, so on a fresh activity
                        // voltageScale, powerScale and inputScale remain 0 and their three rings
                        // are skipped further down.
                        default:
                            Toast.makeText(DPSActivity.this, "硬件未识别", Toast.LENGTH_SHORT).show();
                    }
                    stopCurrentSeekbar.setProgress(stopCurrentRaw);
                    stopValueView.setText(String.format("%.2f", (float) stopCurrentRaw / 100) + "A");

                    // modelType decides where the current setpoint's decimal point sits. For 0,
                    // currentPointView shows "." and the four digit views carry the value; for 1,
                    // currentPointView carries the second digit and currentDigit2 shows ".", so
                    // 1500 reads 1, 5, ., 0, 0.
                    if (modelType == 0) {
                        currentDigit1.setText("0");
                        currentPointView.setText(".");
                        currentDigit2.setText("0");
                        currentDigit3.setText("0");
                        currentDigit4.setText("0");
                    } else if (modelType == 1) {
                        currentDigit1.setText("0");
                        currentPointView.setText("0");
                        currentDigit2.setText(".");
                        currentDigit3.setText("0");
                        currentDigit4.setText("0");
                        // With the cursor on position 2 the edited digit now lives in
                        // currentPointView, so that view gets the yellow highlight and
                        // currentDigit2, which now shows ".", gets the plain colour.
                        if (currentCursor == 2) {
                            currentDigit2.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            currentPointView.setBackgroundColor(Color.YELLOW);
                        }
                    }
                }


                // Setpoints and the backlight are copied from the device only when four things
                // all hold. The user is not editing, set has not been pressed (settingActive is
                // not 1), and no picked backlight is waiting to be sent. This stops an incoming
                // frame from overwriting digits the user is turning.
                if (!voltageEditing && !currentEditing && settingActive != 1 && !backlightPicked) {

                    // voltageSetting is copied as well, so pressing set without turning the knob
                    // sends back the value the device reported. Digits come from place values:
                    // 1234 gives 1, 2, 3 and 4.
                    highByte = readData[3] & 0xFF;
                    lowByte = readData[4] & 0xFF;
                    presetVoltage = highByte * 256 + lowByte;
                    voltageSetting = presetVoltage;
                    voltageDigit1.setText(String.valueOf(presetVoltage / 1000));
                    voltageDigit2.setText(String.valueOf((presetVoltage % 1000) / 100));
                    voltageDigit3.setText(String.valueOf((presetVoltage % 100) / 10));
                    voltageDigit4.setText(String.valueOf((presetVoltage % 10)));

                    highByte = readData[5] & 0xFF;
                    lowByte = readData[6] & 0xFF;
                    // Same split for the current setpoint. With modelType 0, 2500 gives 2, ., 5,
                    // 0, 0; with modelType 1 the second digit goes into currentPointView and
                    // currentDigit2 keeps the "." set during detection.
                    presetCurrent = highByte * 256 + lowByte;
                    currentSetting = presetCurrent;
                    currentDigit1.setText(String.valueOf(presetCurrent / 1000));

                    if (modelType == 0) {
                        currentDigit2.setText(String.valueOf((presetCurrent % 1000) / 100));
                        currentPointView.setText(".");
                    } else if (modelType == 1) {
                        currentPointView.setText(String.valueOf((presetCurrent % 1000) / 100));
                    }

                    currentDigit3.setText(String.valueOf((presetCurrent % 100) / 10));
                    currentDigit4.setText(String.valueOf((presetCurrent % 10)));

                    // backlightView is the same view as backlightTextView, which is written again
                    // from these same bytes further down on every matching frame.
                    highByte = readData[23] & 0xFF;
                    lowByte = readData[24] & 0xFF;
                    presetBacklight = highByte * 256 + lowByte;
                    backlightView.setText("" + presetBacklight);

                }

                highByte = readData[7] & 0xFF;
                lowByte = readData[8] & 0xFF;
                voltageRaw = highByte * 256 + lowByte;

                // Pads values below 10 to two integer digits: 512 formats as "5.12", four
                // characters, and is shown as "05.12V"; 1234 gives "12.34V" unchanged. The same
                // rule is used for current with modelType 1, for power and for input voltage.
                if (String.format("%.2f", voltageRaw / 100.0).length() > 4) {
                    voltageView.setText(String.format("%.2f", voltageRaw / 100.0) + "V");
                } else {
                    voltageView.setText("0" + String.format("%.2f", voltageRaw / 100.0) + "V");
                }


                // Both operands are int, so the percentage is truncated: with voltageScale 50,
                // 2499 gives 49. An unknown model leaves voltageScale 0 and the ring as it was.
                if (voltageScale != 0) {
                    voltageRing.setPercent(voltageRaw / voltageScale);
                }

                highByte = readData[9] & 0xFF;
                lowByte = readData[10] & 0xFF;
                currentRaw = highByte * 256 + lowByte;

                // Current units follow modelType. For 0 the raw value is thousandths and the ring
                // divides by currentScale * 10, so 2500 with currentScale 5 shows "2.500A" and 50.
                // For 1 it is hundredths and the ring divides by currentScale, so 750 with
                // currentScale 15 shows "07.50A" and 50.
                if (modelType == 0) {
                    currentView.setText(String.format("%.3f", currentRaw / 1000.0) + "A");
                    currentRing.setPercent((float) (currentRaw / (currentScale * 10.0)));
                } else if (modelType == 1) {
                    if (String.format("%.2f", currentRaw / 100.0).length() > 4) {
                        currentView.setText(String.format("%.2f", currentRaw / 100.0) + "A");
                    } else {
                        currentView.setText("0" + String.format("%.2f", currentRaw / 100.0) + "A");
                    }
                    currentRing.setPercent((float) (currentRaw / currentScale));
                }
                ///power
                highByte = readData[11] & 0xFF;
                lowByte = readData[12] & 0xFF;
                powerRaw = highByte * 256 + lowByte;

                if (String.format("%.2f", powerRaw / 100.0).length() > 4) {
                    powerView.setText(String.format("%.2f", powerRaw / 100.0) + "W");
                } else {
                    powerView.setText("0" + String.format("%.2f", powerRaw / 100.0) + "W");
                }


                // Int division again: with powerScale 250, both 12500 and 12549 give 50.
                // An unknown model leaves powerScale 0 and the ring as it was.
                if (powerScale != 0) {
                    powerRing.setPercent(powerRaw / powerScale);
                }
                ///input
                highByte = readData[13] & 0xFF;
                lowByte = readData[14] & 0xFF;
                inputVoltageRaw = highByte * 256 + lowByte;
                if (String.format("%.2f", inputVoltageRaw / 100.0).length() > 4) {
                    inputVoltageView.setText(String.format("%.2f", inputVoltageRaw / 100.0) + "V");
                } else {
                    inputVoltageView.setText("0" + String.format("%.2f", inputVoltageRaw / 100.0) + "V");
                }

                // Int division: with inputScale 60, 2400 gives 40. An unknown model leaves
                // inputScale 0 and the ring as it was.
                if (inputScale != 0) {
                    inputRing.setPercent(inputVoltageRaw / inputScale);
                }
                //lock
                highByte = readData[15] & 0xFF;
                lowByte = readData[16] & 0xFF;
                lockRaw = highByte * 256 + lowByte;
                if (lockRaw == 0) {
                    lockIcon.setImageResource(R.drawable.lock_off);
                    locked = true;
                    pendingCommand = 5;
                } else {
                    lockIcon.setImageResource(R.drawable.lock_on);
                }

                //mode
                highByte = readData[17] & 0xFF;
                lowByte = readData[18] & 0xFF;
                protectionMode = highByte * 256 + lowByte;

                // Codes 0 to 3 each pick an icon; any other value leaves the previous icon in
                // place.
                switch (protectionMode) {
                    case 0:
                        protectionIcon.setImageResource(R.drawable.normal);
                        break;
                    case 1:
                        protectionIcon.setImageResource(R.drawable.ovp);
                        break;
                    case 2:
                        protectionIcon.setImageResource(R.drawable.ocp_on);
                        break;
                    case 3:
                        protectionIcon.setImageResource(R.drawable.otp);
                        break;
                }
                highByte = readData[19] & 0xFF;
                lowByte = readData[20] & 0xFF;
                regulationMode = highByte * 256 + lowByte;

                // 0 shows cv_on; every other value shows cc_on.
                if (regulationMode == 0) {
                    modeIcon.setImageResource(R.drawable.cv_on);
                } else {
                    modeIcon.setImageResource(R.drawable.cc_on);
                }

                // While keyPending is 1 the key icon and outputOn keep the state the user just
                // toggled. Case 1 of pollTask sends it and clears keyPending, after which frames
                // drive the icon again.
                if (keyPending == 0) {
                    highByte = readData[21] & 0xFF;
                    lowByte = readData[22] & 0xFF;
                    outputRaw = highByte * 256 + lowByte;
                    if (outputRaw == 0) {
                        keyButton.setBackgroundResource(R.drawable.key_off);
                        outputOn = false;
                    } else {
                        keyButton.setBackgroundResource(R.drawable.key_on);
                        outputOn = true;
                    }
                }

                highByte = readData[23] & 0xFF;
                lowByte = readData[24] & 0xFF;
                // Same bytes 23–24 as presetBacklight above, but read on every matching frame,
                // including while editing.
                backlightLevel = highByte * 256 + lowByte;
                backlightTextView.setText(String.format("%1d", backlightLevel));

                // One implied decimal: 16 is shown as "1.6".
                highByte = readData[27] & 0xFF;
                lowByte = readData[28] & 0xFF;
                versionRaw = highByte * 256 + lowByte;
                versionView.setText(String.format("%.1f", versionRaw / 10.0));

                highByte = readData[29] & 0xFF;
                lowByte = readData[30] & 0xFF;
                // groupNumber also sets the starting entry of onArrayPicker and onDelayedPicker.
                groupNumber = highByte * 256 + lowByte;
                groupView.setText(String.format("%1d", groupNumber));

                highByte = readData[110] & 0xFF;
                lowByte = readData[111] & 0xFF;
                // Hundredths of an amp: 25 is shown as "0.25A". The same field positions
                // stopCurrentSeekbar when a model is detected.
                stopCurrentRaw = highByte * 256 + lowByte;
                stopCurrentView.setText(String.format("%.2f", (float) stopCurrentRaw / 100) + "A");

            }


            try {
                // Every read, matched or not, is converted and appended to messageList, and the
                // whole list is handed to the adapter again, so the log grows with each frame and
                // each sent command. If the conversion throws UnsupportedEncodingException the
                // stack trace is printed and the frame is left out of the log.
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
        public void a(String deviceName) {
            // Only logs the device name.
            com.vise.common_utils.b.a_2.c("setDeviceName:" + deviceName);
        }

        @Override
        public void a(String message, int type) {
            // Skipped once the activity is finishing. Otherwise the message is logged and the
            // progress dialog is hidden, not dismissed, so initData can show it again later.
            if (isFinishing()) {
                return;
            }
            System.out.println("showMessage");
            com.vise.common_utils.b.a_2.c("showMessage:" + message);
            if (progressDialog != null) {
                progressDialog.hide();
            }
        }
    };

    /**
     * Handles the reconnect and export items from the toolbar and returns true for every item.
     */
    private Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_connect_adress:
                    // Reconnect only when the link is down. Resetting historyCount and timeCounter
                    // restarts sampling at slot 0, reruns model detection on the next frames and
                    // zeroes the silent-poll gap; initData then builds a fresh manager.
                    if (connected == false) {
                        historyCount = 0;
                        timeCounter = 0;
                        Toast.makeText(DPSActivity.this, getString(R.string.Reconnect), Toast.LENGTH_SHORT).show();
                        initData();
                    }
                    break;
                case R.id.info:
                    // The export runs only with a live link; otherwise a toast reports the
                    // disconnect.
                    if (connected == true) {

                        Btn_createExcel(null);

                    } else {
                        Toast.makeText(DPSActivity.this, R.string.Disconnect, Toast.LENGTH_SHORT).show();
                    }
                    break;

            }

            return true;
        }
    };
    MenuItem connectMenuItem = null;
    private TextView productModelView;

    /**
     * Built by the no-argument constructor while the activity is created, so it posts to the main
     * thread's looper. pollTask, the delayed connect from initData and their removal in onDestroy
     * all go through this one handler.
     */
    Handler handler = new Handler();
    /**
     * The poll loop. Each run reposts itself first, so the next tick is queued whichever branch
     * follows; then it sends one command chosen by pendingCommand and stores a sample. It is
     * started by STATE_CONNECTED and stopped by any other state, by the silent-poll check below
     * and by onDestroy.
     */
    Runnable pollTask = new Runnable() {

        @Override
        public void run() {
            handler.postDelayed(this, 1000);

            // Command codes: 0 read request, 1 output key, 2 backlight, 3 group, 4 voltage or
            // current setpoint, 5 fixed lock write. A write takes the place of the read for that
            // tick, and every non-zero branch, the default included, sets pendingCommand back to
            // 0.
            switch (pendingCommand) {
                case 0:

                    // With slave address "01" the string is "01030000000e". CommandUtil turns it
                    // into bytes, toHexString renders those as space-separated pairs such as "01
                    // 03 ", and sendCommand parses that text back into the same bytes; every
                    // branch below uses this round trip.
                    String infoCommand = buildCommand(slaveAddressHex, "03", "00", "00", "00", "0e");
                    CommandUtil commandUtil = new CommandUtil();
                    byte[] command = commandUtil.toCommandBytes(infoCommand);
                    String message = toHexString(command);
                    sendCommand(message);

                    break;
                case 1:
                    // outputOn was already flipped by the key handler, so the value sent is the
                    // new state: 00 00 when the output is now off, 00 01 when it is on.
                    if (!outputOn) {
                        String keyCommand = buildCommand(slaveAddressHex, "06", "00", "09", "00", "00");
                        commandUtil = new CommandUtil();
                        command = commandUtil.toCommandBytes(keyCommand);
                        message = toHexString(command);
                        sendCommand(message);
                    } else {
                        String keyCommand = buildCommand(slaveAddressHex, "06", "00", "09", "00", "01");
                        commandUtil = new CommandUtil();
                        command = commandUtil.toCommandBytes(keyCommand);
                        message = toHexString(command);
                        sendCommand(message);
                    }
                    // Clearing keyPending lets the next matching frame set the key icon and
                    // outputOn again.
                    keyPending = 0;
                    pendingCommand = 0;
                    break;
                case 2:
                    // backlightValue is split into two-digit hex pairs: 3 gives "00" and "03", so
                    // with slave "01" the string is "0106000A0003". Integer.toHexString gives a
                    // single digit for values below 16, hence the zero padding.
                    String highByteBacklight = Integer.toHexString(((backlightValue / 256) & 0xFF));
                    String lowByteBacklight = Integer.toHexString((backlightValue % 256) & 0xFF);
                    if (highByteBacklight.length() == 1) {
                        highByteBacklight = "" + 0 + highByteBacklight;
                    } else if (highByteBacklight.length() == 0) {
                        highByteBacklight = "" + 0 + 0;
                    }
                    if (lowByteBacklight.length() == 1) {
                        lowByteBacklight = "" + 0 + lowByteBacklight;
                    } else if (lowByteBacklight.length() == 0) {
                        lowByteBacklight = "" + 0 + 0;
                    }

                    // The toast shows only the low pair.
                    showToast(getString(R.string.backlight) + ":" + lowByteBacklight);
                    String backlightCommand = buildCommand(slaveAddressHex, "06", "00", "0A", highByteBacklight, lowByteBacklight);
                    commandUtil = new CommandUtil();
                    command = commandUtil.toCommandBytes(backlightCommand);
                    message = toHexString(command);
                    sendCommand(message);
                    // Sent: the next frames refresh the setpoints again.
                    backlightPicked = false;
                    pendingCommand = 0;
                    break;
                case 3:
                    // Same encoding for the picked group: 7 gives "00" and "07", and with slave
                    // "01" the string "010600230007".
                    String highByteGroup = Integer.toHexString(((pickedValue / 256) & 0xFF));
                    String lowByteGroup = Integer.toHexString((pickedValue % 256) & 0xFF);
                    if (highByteGroup.length() == 1) {
                        highByteGroup = "" + 0 + highByteGroup;
                    } else if (highByteGroup.length() == 0) {
                        highByteGroup = "" + 0 + 0;
                    }
                    if (lowByteGroup.length() == 1) {
                        lowByteGroup = "" + 0 + lowByteGroup;
                    } else if (lowByteGroup.length() == 0) {
                        lowByteGroup = "" + 0 + 0;
                    }

                    showToast("发送了" + lowByteGroup);
                    String groupCommand = buildCommand(slaveAddressHex, "06", "00", "23", highByteGroup, lowByteGroup);
                    commandUtil = new CommandUtil();
                    command = commandUtil.toCommandBytes(groupCommand);
                    message = toHexString(command);
                    sendCommand(message);
                    pendingCommand = 0;
                    break;
                case 4:
                    currentSetButton.setBackgroundResource(R.drawable.set_i_off);

                    String highByteCurrentSetting = "";
                    String lowByteCurrentSetting = "";

                    // setMode picks source and target: 0 sends voltageSetting with the 00 00 pair,
                    // 1 sends currentSetting with 00 01. 1234 splits into 1234 / 256 = 4 and 1234
                    // % 256 = 210, rendered as "04" and "d2" in lower case, so a voltage write
                    // with slave "01" is "0106000004d2".
                    if (setMode == 0) {
                        highByteCurrentSetting = Integer.toHexString(((voltageSetting / 256) & 0xFF));
                        lowByteCurrentSetting = Integer.toHexString((voltageSetting % 256) & 0xFF);
                    } else if (setMode == 1) {
                        highByteCurrentSetting = Integer.toHexString(((currentSetting / 256) & 0xFF));
                        lowByteCurrentSetting = Integer.toHexString((currentSetting % 256) & 0xFF);
                    }

                    if (highByteCurrentSetting.length() == 1) {
                        highByteCurrentSetting = "" + 0 + highByteCurrentSetting;
                    } else if (highByteCurrentSetting.length() == 0) {
                        highByteCurrentSetting = "" + 0 + 0;
                    }
                    if (lowByteCurrentSetting.length() == 1) {
                        lowByteCurrentSetting = "" + 0 + lowByteCurrentSetting;
                    } else if (lowByteCurrentSetting.length() == 0) {
                        lowByteCurrentSetting = "" + 0 + 0;
                    }


                    if (setMode == 0) {
                        String setVoltageCommand = buildCommand(slaveAddressHex, "06", "00", "00", highByteCurrentSetting, lowByteCurrentSetting);
                        commandUtil = new CommandUtil();
                        command = commandUtil.toCommandBytes(setVoltageCommand);
                        message = toHexString(command);
                        sendCommand(message);
                    } else if (setMode == 1) {
                        String setCurrentCommand = buildCommand(slaveAddressHex, "06", "00", "01", highByteCurrentSetting, lowByteCurrentSetting);
                        commandUtil = new CommandUtil();
                        command = commandUtil.toCommandBytes(setCurrentCommand);
                        message = toHexString(command);
                        sendCommand(message);
                    }
                    // After sending, the guards are dropped: settingActive returns to 0 and both
                    // editing flags go false, so the next matching frame refreshes the setpoint
                    // digits from the device, and the digit highlights are cleared.
                    settingPending = false;
                    settingActive = 0;

                    resetVoltageColors();
                    resetCurrentColors();

                    voltageEditing = false;
                    currentEditing = false;

                    pendingCommand = 0;
                    break;
                // Always sends the fixed value 00 01; nothing here depends on the current lock
                // reading.
                case 5:
                    String lockcommand = buildCommand(slaveAddressHex, "06", "00", "06", "00", "01");
                    commandUtil = new CommandUtil();
                    command = commandUtil.toCommandBytes(lockcommand);
                    message = toHexString(command);
                    sendCommand(message);

                    pendingCommand = 0;
                    break;

                // An unknown code is discarded without sending anything, and the next tick polls
                // as usual.
                default:
                    pendingCommand = 0;
                    break;
            }


            // No sample is stored until a frame has reported a non-zero input voltage, so ticks
            // before the first matching frame leave the history arrays and chart untouched.
            if (inputVoltageRaw != 0) {
                // The raw readings come from the most recent matching frame. If none arrived since
                // the last tick, the previous values are stored again.
                voltageHistory[historyCount] = voltageRaw;
                currentHistory[historyCount] = currentRaw;
                inputVoltageHistory[historyCount] = inputVoltageRaw;
                sampleAHistory[historyCount] = sampleA;
                sampleBHistory[historyCount] = sampleB;

                // Each slot gets its own time and date strings for the spreadsheet export; both
                // formatters are created anew on every tick.
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                Date curDate = new Date(System.currentTimeMillis()); //获取当前时间
                String str = formatter.format(curDate);
                timeHistory[historyCount] = str;

                SimpleDateFormat formatter_Date = new SimpleDateFormat("yyyy-MM-dd");
                Date curDate_Date = new Date(System.currentTimeMillis()); //获取当前时间
                String str_Date = formatter_Date.format(curDate_Date);
                dateHistory[historyCount] = str_Date;


                // Both series are rebuilt from slot 0 to historyCount on every tick, so the work
                // grows with the number of stored samples. Voltage is plotted in volts (raw / 100)
                // and current in amps, raw / 1000 for modelType 0 or raw / 100 for modelType 1,
                // matching the text views.
                ArrayList<n> yVals = new ArrayList<n>();
                ArrayList<n> yVals1 = new ArrayList<n>();

                for (int i = 0; i <= historyCount; i++) {
                    yVals.add(new n(i, (float) voltageHistory[i] / 100));

                    if (modelType == 0) {
                        yVals1.add(new n(i, (float) currentHistory[i] / 1000));
                    } else if (modelType == 1) {
                        yVals1.add(new n(i, (float) currentHistory[i] / 100));
                    }
                }


                p set1 = new p(yVals, getString(R.string.chartU));
                set1.a(p.a_2.CUBIC_BEZIER);
                set1.b(0.2f);

                set1.b(Color.GREEN);
                set1.c(false);
                set1.b(false);
                set1.c(Color.MAGENTA);
                p set2 = new p(yVals1, getString(R.string.chartI));

                set2.a(p.a_2.CUBIC_BEZIER);
                set2.b(0.2f);

                set2.b(Color.RED);
                set2.c(Color.GREEN);
                set2.a(i.a_2.RIGHT);
                set2.c(false);
                set2.b(false);

                o data = new o();
                data.a(set1);
                data.a(set2);
                data.a(false);

                // Keeps at least 5 x units visible with x-only scaling; setData replaces the
                // previous series with the two rebuilt ones and invalidate requests a redraw.
                lineChart.setVisibleXRangeMinimum(5);
                lineChart.setScaleXEnabled(true);
                lineChart.setData(data);
                lineChart.a((float) historyCount - 2);
                lineChart.invalidate();

                // historyCount now names the next free slot.
                historyCount++;
                // Runs once per fill of the arrays, on the tick that stores the fifteenth sample.
                if (historyCount == 15) {
                    lineChart.a(1.5F, 1.0F, 0.0F, 0.0F);
                }

                // After 86400 samples both counters return to 0 and new samples overwrite slot 0
                // onward; the chart then shows only the samples stored since the wrap.
                if (historyCount >= voltageHistory.length) {
                    historyCount = 0;
                    timeCounter = 0;
                }

                System.out.println("count" + historyCount + "timeCount" + timeCounter);

                // no data received for more than 6 polls: treat as disconnected
                if (historyCount - timeCounter > 6) {
                    // Example: the counters were equal at 40 when the link came up; if no reads
                    // arrive, historyCount reaches 47 and 47 - 40 = 7 trips the check.
                    // removeCallbacks also drops the tick this run already posted, so polling
                    // stops until the next STATE_CONNECTED.
                    timeCounter = historyCount;
                    connected = false;
                    handler.removeCallbacks(pollTask);
                    Toast.makeText(DPSActivity.this, getString(R.string.extra_disconnect), Toast.LENGTH_SHORT).show();
                    titleView.setText(friendInfo.getName() + "(" + getString(R.string.device_offline) + ")");
                }
            }


        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView has to come before initLineChart and the toolbar lookup, since both find
        // their views in this layout.
        setContentView(R.layout.activity_dps);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(myToolbar);

        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        myToolbar.setOnMenuItemClickListener(menuItemClickListener);


        initLineChart();

        SharedPreferences preferences = getSharedPreferences("setting", MODE_PRIVATE);
        // Read from the "setting" preferences; with no stored value the default "01" is used.
        slaveAddress = preferences.getString("slaveAddress", null);
        if (slaveAddress == null) {
            slaveAddress = "01";
        }

        // The stored text is read as decimal and rendered as hex, then padded: "10" becomes "a"
        // and then "0a", "17" becomes "11". This prefix starts every command pollTask builds.
        // Values above 255 give three digits, and text that is not a decimal number makes parseInt
        // throw.
        slaveAddressHex = Integer.toHexString((Integer.parseInt(slaveAddress)));
        if (slaveAddressHex.length() < 2) {
            slaveAddressHex = new StringBuffer().append("0").append(slaveAddressHex).toString();
        }


    }

    //兼容toolbar显示menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the toolbar menu and keeps the reconnect item in connectMenuItem.
        getMenuInflater().inflate(R.menu.menu, menu);
        connectMenuItem = menu.findItem(R.id.action_connect_adress);
        return true;
    }

    /**
     * The home item follows the same rule as the back key in onKeyDown: ask for confirmation when
     * connected, and when not, finish only after the delayed connect has run. super is still
     * called for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            if (connected) {
                dialog.setTitle("Warning");
                dialog.setIcon(R.drawable.warning);
                dialog.setMessage(getString(R.string.quit_message));
                dialog.setPositiveButton(getString(R.string.esp_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                dialog.setNegativeButton(getString(R.string.cancel), null);
                dialog.create().show();
            } else {
                if (delayDone) {
                    finish();
                } else {
                    showToast(getString(R.string.waitConnect));
                }
            }

        }

        return super.onOptionsItemSelected(item);
    }

    public String buildCommand(String address, String function, String registerHigh, String registerLow, String valueHigh, String valueLow) {
        // Plain concatenation with no separators or checks, so each part must already be two hex
        // digits: ("01", "06", "00", "0A", "00", "03") gives "0106000A0003".
        return address + function + registerHigh + registerLow + valueHigh + valueLow;
    }

    public String toHexString(byte[] bytes) {
        // Each byte becomes two upper-case hex digits followed by a space: {0x01, (byte) 0xD2}
        // gives "01 D2 ". Negative bytes print in their unsigned form, and the trailing space
        // disappears again when hexToBytes splits the text.
        String ret = "";
        for (int i = 0; i < bytes.length; i++) {
            String hex = String.format("%02X", bytes[i]);
            ret += hex + " ";
        }
        return ret;
    }


    /**
     * Looks up every view and wires the buttons. currentPointView and point2View are found from
     * the same id, as are backlightView and backlightTextView, so each pair is one view reached
     * through two fields.
     */
    @Override
    protected void initViews() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(myToolbar);

        // One font loaded from the app assets is applied to the setpoint digits and their labels.
        Typeface universansPPNormalFont = Typeface.createFromAsset(getAssets(), "UNIVERSANS570_PP-NORMAL.TTF");
        titleView = (TextView) findViewById(R.id.title);
        messageListView = (ListView) findViewById(R.id.chat_msg_show_list);
        faceButton = (ImageButton) findViewById(R.id.chat_msg_face);
        addButton = (ImageButton) findViewById(R.id.chat_msg_add);
        sendButton = (ImageButton) findViewById(R.id.chat_msg_send);
        emojiconsLayout = (FrameLayout) findViewById(R.id.chat_emojicons);
        // progressDialog is made here with the inherited context; initData shows it and the
        // connection callback hides it.
        progressDialog = new ProgressDialog(context);

        voltageView = (TextView) findViewById(R.id.voltageView);
        currentView = (TextView) findViewById(R.id.currentView);
        powerView = (TextView) findViewById(R.id.powerView);
        inputVoltageView = (TextView) findViewById(R.id.InputVoltage);

        voltageRing = (ColorfulRingProgressView) findViewById(R.id.U_crpv);
        currentRing = (ColorfulRingProgressView) findViewById(R.id.I_crpv2);
        powerRing = (ColorfulRingProgressView) findViewById(R.id.P_crpv2);
        inputRing = (ColorfulRingProgressView) findViewById(R.id.INput);

        voltageDigit1 = (TextView) findViewById(R.id.textViewUdata_1);
        voltageDigit1.setTypeface(universansPPNormalFont);
        voltageDigit2 = (TextView) findViewById(R.id.textViewUdata_2);
        voltageDigit2.setTypeface(universansPPNormalFont);
        voltageDigit3 = (TextView) findViewById(R.id.textViewUdata_3);
        voltageDigit3.setTypeface(universansPPNormalFont);
        voltageDigit4 = (TextView) findViewById(R.id.textViewUdata_4);
        voltageDigit4.setTypeface(universansPPNormalFont);
        pointView = (TextView) findViewById(R.id.point);
        pointView.setTypeface(universansPPNormalFont);
        point2View = (TextView) findViewById(R.id.point2);
        point2View.setTypeface(universansPPNormalFont);

        voltageLabel = (TextView) findViewById(R.id.voltage);
        voltageLabel.setTypeface(universansPPNormalFont);
        voltageSetButton = (ImageButton) findViewById(R.id.U_set);
        // Voltage edit mode, only with a live link: current editing ends, setMode 0 makes a later
        // set press send voltageSetting, and the knob starts on the last digit, column 4, shown in
        // yellow.
        voltageSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connected) {
                    voltageEditing = true;
                    currentEditing = false;
                    editTarget = "00";
                    voltageSetButton.setBackgroundResource(R.drawable.set_a_on);
                    currentSetButton.setBackgroundResource(R.drawable.set_i_off);
                    setMode = 0;

                    resetCurrentColors();

                    voltageCursor = 4;
                    voltageDigit1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                    voltageDigit2.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                    voltageDigit3.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                    voltageDigit4.setBackgroundColor(Color.YELLOW);
                    voltageCursorColumn = 4;
                }
            }
        });

        currentDigit1 = (TextView) findViewById(R.id.textViewIdata_1);
        currentDigit1.setTypeface(universansPPNormalFont);
        // point2 again, so currentPointView is the same view as point2View. Its "." and the "0" in
        // currentDigit2 are startup text until a frame is parsed.
        currentPointView = (TextView) findViewById(R.id.point2);
        currentPointView.setTypeface(universansPPNormalFont);
        currentPointView.setText(".");
        currentDigit2 = (TextView) findViewById(R.id.textViewIdata_2);
        currentDigit2.setTypeface(universansPPNormalFont);
        currentDigit2.setText("0");
        currentDigit3 = (TextView) findViewById(R.id.textViewIdata_3);
        currentDigit3.setTypeface(universansPPNormalFont);
        currentDigit4 = (TextView) findViewById(R.id.textViewIdata_4);
        currentDigit4.setTypeface(universansPPNormalFont);

        currentLabel = (TextView) findViewById(R.id.current);
        currentLabel.setTypeface(universansPPNormalFont);
        currentSetButton = (ImageButton) findViewById(R.id.I_set);
        // Current edit mode, mirroring the voltage handler with setMode 1. For modelType 1 the
        // second digit lives in currentPointView, so that view, not currentDigit2, gets the plain
        // colour with the others.
        currentSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connected) {
                    currentEditing = true;
                    voltageEditing = false;
                    editTarget = "01";
                    voltageSetButton.setBackgroundResource(R.drawable.set_v_off);
                    currentSetButton.setBackgroundResource(R.drawable.set_i_on);
                    setMode = 1;
                    resetVoltageColors();
                    currentCursor = 4;
                    currentDigit1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                    if (modelType == 0) {
                        currentDigit2.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                    } else if (modelType == 1) {
                        currentPointView.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                    }
                    currentDigit3.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                    currentDigit4.setBackgroundColor(Color.YELLOW);
                    currentCursorColumn = 4;
                }
            }
        });

        initTouchButtons();

        keyButton = (ImageButton) findViewById(R.id.buttonKey);
        // Flips the output on screen at once and queues case 1 for the next tick. resetSettingMode
        // ends any setpoint edit first, and keyPending stops incoming frames from flipping the
        // icon back before the command has gone out.
        keyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {

                   resetSettingMode();
                    keyPending = 1;

                    pendingCommand = 1;
                    outputOn = !outputOn;
                    settingPending = true;

                    if (outputOn == false) {
                        keyButton.setBackgroundResource(R.drawable.key_off);
                    } else {
                        keyButton.setBackgroundResource(R.drawable.key_on);
                    }
                }
            }

        });
        // Startup icons, shown until the first matching frame replaces them.
        lockIcon = (ImageView) findViewById(R.id.image_lock);
        lockIcon.setImageResource(R.drawable.lock_on);
        protectionIcon = (ImageView) findViewById(R.id.image_ovp);
        protectionIcon.setImageResource(R.drawable.normal);
        modeIcon = (ImageView) findViewById(R.id.image_ocp);
        modeIcon.setImageResource(R.drawable.cv_off);

        groupView = (TextView) findViewById(R.id.groupView);

        // The four buttons each send a single raw byte at once, bypassing pendingCommand: "f3"
        // goes through hexToBytes to 0xF3, and likewise f1, f2 and f4.
        preButton = (Button) findViewById(R.id.preButton);
        preButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("f3");
            }
        });

        nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("f1");
            }
        });

        rotateButton = (Button) findViewById(R.id.roteButton);
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("f2");
            }
        });

        clearButton = (Button) findViewById(R.id.clearButton);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("f4");
            }
        });

        backlightView = (TextView) findViewById(R.id.backlightView);
        temperatureView = (TextView) findViewById(R.id.temper);
        chargeModeView = (TextView) findViewById(R.id.chargMode);
        stopCurrentView = (TextView) findViewById(R.id.currentStopValue);
        chargeIcon = (ImageView) findViewById(R.id.chargeView);

        stopCurrentSeekbar = (SeekBar) findViewById(R.id.stopCurrentSeekbar);
        stopValueView = (TextView) findViewById(R.id.stopValueView);
        stopCurrentSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in hundredths of an amp, so 25 shows "0.25A". The value is only sent
                // when the finger lifts.
                stopValueView.setText(String.format("%.2f", (float) progress / 100) + "A");
                stopCurrentProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                String stopCurrentCommand = "";
                // Progress is in hundredths of an amp, and the value goes out as one raw byte.
                // Below 16 it is "B" plus one hex digit (10 → "Ba" → 0xBA). From 16 to 30 it is
                // "C" plus the hex of progress − 16 (20 → "C4" → 0xC4). Above 30 it is "B0".
                // stopCurrentProgress itself stays as it is, so touching the slider again without
                // moving it sends the same byte.
                if (stopCurrentProgress < 16) {
                    stopCurrentCommand = "B" + Integer.toHexString(stopCurrentProgress);
                }
                if (stopCurrentProgress >= 16 && stopCurrentProgress <= 30) {
                    int step = stopCurrentProgress - 16;
                    stopCurrentCommand = "C" + Integer.toHexString(step);
                }
                if (stopCurrentProgress > 30) {
                    stopCurrentProgress = 0;
                    stopCurrentCommand = "B" + Integer.toHexString(stopCurrentProgress);
                }
                sendCommand(stopCurrentCommand);
            }
        });

        // stopCurrentVisible starts true; setCurrentDisplay toggles the same layout later.
        stopCurrentLayout = findViewById(R.id.stopCurrent);
        if (!stopCurrentVisible) {
            stopCurrentLayout.setVisibility(View.GONE);
        } else {
            stopCurrentLayout.setVisibility(View.VISIBLE);
        }

        backlightTextView = (TextView) findViewById(R.id.backlightView);
        productModelView = (TextView) findViewById(R.id.ProductModel);
        versionView = (TextView) findViewById(R.id.timeview);

    }

    /**
     * Wires the left, set and right buttons and the knob. The arrows choose which digit the knob
     * edits, set queues the write, and the knob changes the chosen digit and recomputes
     * voltageSetting or currentSetting.
     */
    public void initTouchButtons() {
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // voltageCursor counts presses while voltageCursorColumn is the digit the knob
                    // edits. Traced from the set button's 4: a press gives 3 and column 3, the
                    // next gives 2 and column 2, the next gives 1, which wraps to 4 and column 4.
                    if (voltageEditing) {
                        voltageCursor--;
                        if (voltageCursor <= 1) {
                            voltageCursor = 4;
                            voltageDigit1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            voltageDigit2.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            voltageDigit3.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            voltageDigit4.setBackgroundColor(Color.YELLOW);
                            voltageCursorColumn = 4;
                        } else if (voltageCursor == 2) {
                            voltageDigit1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            voltageDigit2.setBackgroundColor(Color.YELLOW);
                            voltageDigit3.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            voltageDigit4.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            voltageCursorColumn = 2;
                        } else if (voltageCursor >= 3) {
                            voltageCursor = 3;
                            voltageDigit1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            voltageDigit2.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            voltageDigit3.setBackgroundColor(Color.YELLOW);
                            voltageDigit4.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            voltageCursorColumn = 3;
                        }
                    }
                    // Same cycle for current. The second position's highlight goes to
                    // currentDigit2 for modelType 0 and to currentPointView for modelType 1,
                    // matching where that digit is shown.
                    if (currentEditing) {
                        currentCursor--;
                        if (currentCursor <= 1) {
                            currentCursor = 4;
                            currentDigit1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            if (modelType == 0) {
                                currentDigit2.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            } else if (modelType == 1) {
                                currentPointView.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            }
                            currentDigit3.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            currentDigit4.setBackgroundColor(Color.YELLOW);
                            currentCursorColumn = 4;
                        } else if (currentCursor == 2) {
                            currentDigit1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            if (modelType == 0) {
                                currentDigit2.setBackgroundColor(Color.YELLOW);
                            } else if (modelType == 1) {
                                currentPointView.setBackgroundColor(Color.YELLOW);
                            }
                            currentDigit3.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            currentDigit4.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            currentCursorColumn = 2;
                        } else if (currentCursor >= 3) {
                            currentCursor = 3;
                            currentDigit1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            if (modelType == 0) {
                                currentDigit2.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            } else if (modelType == 1) {
                                currentPointView.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            }
                            currentDigit3.setBackgroundColor(Color.YELLOW);
                            currentDigit4.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            currentCursorColumn = 3;
                        }
                    }


                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                }
                // Returning false leaves the touch unconsumed, so the button still gets its normal
                // press handling.
                return false;
            }
        });

        setButton = (ImageButton) findViewById(R.id.setButton);
        setButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press matters. settingActive 1 keeps frames from refreshing the
                // setpoints until case 4 of pollTask has sent, pendingCommand 4 queues that send,
                // and column 5 matches no knob branch, so further turns leave the digits alone.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    settingActive = 1;
                    pendingCommand = 4;

                    voltageCursorColumn = 5;
                    currentCursorColumn = 5;
                    settingPending = true;
                    currentEditing = false;
                    voltageEditing = false;


                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                }
                return false;
            }
        });

        rightButton = (ImageButton) findViewById(R.id.rightButton);
        rightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // The right arrow also counts presses apart from the column. Traced from 4:
                    // the count becomes 5, wraps to 1 and column 4 stays selected; the next press
                    // gives 2 and column 2, then 3 and column 3, then 4, which wraps to 1 with
                    // column 4 again.
                    if (voltageEditing) {
                        voltageCursor++;

                        if (voltageCursor >= 4) {
                            voltageCursor = 1;
                            voltageDigit1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            voltageDigit2.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            voltageDigit3.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            voltageDigit4.setBackgroundColor(Color.YELLOW);
                            voltageCursorColumn = 4;
                        } else if (voltageCursor == 1) {
                            voltageDigit1.setBackgroundColor(Color.YELLOW);
                            voltageDigit2.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            voltageDigit3.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            voltageDigit4.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            voltageCursorColumn = 1;
                        } else if (voltageCursor == 2) {
                            voltageDigit1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            voltageDigit2.setBackgroundColor(Color.YELLOW);
                            voltageDigit3.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            voltageDigit4.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            voltageCursorColumn = 2;
                        } else if (voltageCursor == 3) {
                            voltageDigit1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            voltageDigit2.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            voltageDigit3.setBackgroundColor(Color.YELLOW);
                            voltageDigit4.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            voltageCursorColumn = 3;
                        }
                    }
                    // Current counterpart; for modelType 1 the second position again highlights
                    // currentPointView instead of currentDigit2.
                    if (currentEditing) {
                        currentCursor++;

                        if (currentCursor >= 4) {
                            currentCursor = 1;
                            currentDigit1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            if (modelType == 0) {
                                currentDigit2.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            } else if (modelType == 1) {
                                currentPointView.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            }
                            currentDigit3.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            currentDigit4.setBackgroundColor(Color.YELLOW);
                            currentCursorColumn = 4;
                        } else if (currentCursor == 1) {
                            currentDigit1.setBackgroundColor(Color.YELLOW);
                            if (modelType == 0) {
                                currentDigit2.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            } else if (modelType == 1) {
                                currentPointView.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            }
                            currentDigit3.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            currentDigit4.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            currentCursorColumn = 1;
                        } else if (currentCursor == 2) {
                            currentDigit1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            if (modelType == 0) {
                                currentDigit2.setBackgroundColor(Color.YELLOW);
                            } else if (modelType == 1) {
                                currentPointView.setBackgroundColor(Color.YELLOW);
                            }
                            currentDigit3.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            currentDigit4.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            currentCursorColumn = 2;
                        } else if (currentCursor == 3) {
                            currentDigit1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            if (modelType == 0) {
                                currentDigit2.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            } else if (modelType == 1) {
                                currentPointView.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            }
                            currentDigit3.setBackgroundColor(Color.YELLOW);
                            currentDigit4.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            currentCursorColumn = 3;
                        }
                    }


                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                }
                return false;
            }
        });

        // Ten states; the handler below treats a change of more than 8 between two states as
        // crossing the 9 to 0 boundary.
        knob = (Knob) findViewById(R.id.knob1);
        knob.setBorderColor(Color.parseColor("#282b33"));
        knob.setNumberOfStates(10);
        knob.setOnStateChanged(new Knob.a_2() {

            @Override
            public void a(int i) {

                // Direction is worked out from the previous state. A drop of more than 8 (9 to 0)
                // sets knobDirection 1, a carry into the digit to the left; a rise of more than 8
                // (0 to 9) sets 2, a borrow. knobDirection stays set until a digit branch that
                // handles it clears it.
                if (i != knobPosition) {
                    knobPosition = i;

                    if (lastKnobPosition - knobPosition > 8) {
                        System.out.println("旋钮数据进位" + lastKnobPosition);
                        knobDirection = 1;
                    }

                    if (lastKnobPosition - knobPosition < -8) {
                        System.out.println("旋钮数据退位1" + lastKnobPosition);
                        knobDirection = 2;
                    }

                    // knobDelta: 4 to 3 gives a difference of 1 and knobDelta 1, down; 3 to 4
                    // gives -1, knobDelta 2, up, and also clears knobCarry. Both wraps, 9 to 0
                    // with a difference of 9 and 0 to 9 with -9, leave knobDelta at 1.
                    if (lastKnobPosition - knobPosition > 0 || lastKnobPosition - knobPosition == -9) {
                        System.out.println("减小" + (lastKnobPosition - knobPosition));
                        knobDelta = 1;
                    }

                    if (lastKnobPosition - knobPosition < 0 && lastKnobPosition - knobPosition != -9) {
                        System.out.println("增加" + (lastKnobPosition - knobPosition));
                        knobCarry = 0;
                        knobDelta = 2;
                    }
                    lastKnobPosition = knobPosition;
                }

                // Voltage digits: voltageCursorColumn picks the digit the knob sets, then any
                // carry or borrow flagged above moves into the digits to its left.
                if (voltageEditing) {
                    if (voltageCursorColumn == 1) {
                        // First digit: states below voltageStep set it directly, and a higher
                        // state jumps to maxVoltage. For product code 5005 (voltageStep 5,
                        // maxVoltage 5000), state 3 puts 3 in the first digit and state 7 shows 5,
                        // 0, 0, 0.
                        if (i < voltageStep) {
                            voltageDigit1.setText(String.valueOf(i));
                        } else {
                            voltageDigit1.setText(String.valueOf(maxVoltage / 1000));
                            voltageDigit2.setText(String.valueOf((maxVoltage % 1000) / 100));
                            voltageDigit3.setText(String.valueOf((maxVoltage % 100) / 10));
                            voltageDigit4.setText(String.valueOf(((maxVoltage % 10))));
                        }

                        // knobCarry latches at zero: once a downward turn finds the value at 0,
                        // every digit becomes 0 and the edited digit stays 0 until an upward step
                        // clears knobCarry.
                        if (knobDelta == 1 && Integer.parseInt(voltageDigit1.getText().toString()) < 1) {
                            voltageDigit1.setText("0");
                            voltageDigit2.setText("0");
                            voltageDigit3.setText("0");
                            voltageDigit4.setText("0");
                            knobCarry = 1;
                        }

                        if (knobCarry == 1) {
                            voltageDigit1.setText("0");
                        }

                    } else if (voltageCursorColumn == 2) {
                        // Second digit, set only while the first is below its maximum, maxVoltage
                        // / 1000 (5 for a cap of 5000); at the maximum the lower three digits are
                        // forced to 0. A carry, 9 to 0, also adds 1 to the first digit, capped at
                        // that maximum.
                        if (Integer.parseInt(voltageDigit1.getText().toString()) < maxVoltage / 1000) {
                            voltageDigit2.setText(String.valueOf(knobPosition));
                            if (knobDelta == 1 && Integer.parseInt(voltageDigit1.getText().toString()) < 1 && Integer.parseInt(voltageDigit2.getText().toString()) < 1) {
                                knobCarry = 1;
                            }
                            if (knobCarry == 1) {
                                voltageDigit2.setText("0");
                            }
                            if (knobDirection == 1) {
                                if (Integer.parseInt(voltageDigit1.getText().toString()) < maxVoltage / 1000) {
                                    voltageDigit1.setText(String.valueOf(Integer.parseInt(voltageDigit1.getText().toString()) + 1));
                                } else {
                                    voltageDigit1.setText(String.valueOf(maxVoltage / 1000));
                                }
                                knobDirection = 0;
                            }
                        } else {
                            voltageDigit2.setText("0");
                            voltageDigit3.setText("0");
                            voltageDigit4.setText("0");
                        }
                        // Borrow, 0 to 9: the first digit drops by 1, or the whole value goes to 0
                        // when the first digit is already 0.
                        if (knobDirection == 2) {
                            if (Integer.parseInt(voltageDigit1.getText().toString()) < 1) {
                                voltageDigit1.setText("0");
                                voltageDigit2.setText("0");
                                voltageDigit3.setText("0");
                                voltageDigit4.setText("0");

                            } else {
                                voltageDigit1.setText(String.valueOf(Integer.parseInt(voltageDigit1.getText().toString()) - 1));
                            }
                            knobDirection = 0;
                        }

                    } else if (voltageCursorColumn == 3) {
                        // Third digit, with carry and borrow going into the second digit and on
                        // into the first. Carry example: digits 1, 9 and a turn from 9 to 0 give
                        // 2, 0 in the first two places and 0 in the third.
                        if (Integer.parseInt(voltageDigit1.getText().toString()) < maxVoltage / 1000) {
                            voltageDigit3.setText(String.valueOf(i));
                            if (knobDelta == 1 && Integer.parseInt(voltageDigit1.getText().toString()) < 1 && Integer.parseInt(voltageDigit2.getText().toString()) < 1 && Integer.parseInt(voltageDigit3.getText().toString()) < 1) {
                                knobCarry = 1;
                            }
                            if (knobCarry == 1) {
                                voltageDigit3.setText("0");
                            }
                            if (knobDirection == 1) {
                                if (Integer.parseInt(voltageDigit2.getText().toString()) + 1 > 9) {
                                    voltageDigit2.setText("0");
                                    if (Integer.parseInt(voltageDigit1.getText().toString()) < maxVoltage / 1000) {
                                        voltageDigit1.setText(String.valueOf(Integer.parseInt(voltageDigit1.getText().toString()) + 1));
                                    } else {
                                        voltageDigit1.setText(String.valueOf(maxVoltage / 1000));
                                    }
                                } else {
                                    voltageDigit2.setText(String.valueOf(Integer.parseInt(voltageDigit2.getText().toString()) + 1));
                                }
                                knobDirection = 0;
                            }
                        } else {
                            voltageDigit2.setText("0");
                            voltageDigit3.setText("0");
                            voltageDigit4.setText("0");
                        }
                        // Borrow example: 2, 0, 0 and a turn from 0 to 9 give 1, 9, 9. When the
                        // second digit is not 0, only it drops by 1 and the third shows 9.
                        if (knobDirection == 2) {
                            if (Integer.parseInt(voltageDigit2.getText().toString()) < 1) {
                                if (Integer.parseInt(voltageDigit1.getText().toString()) < 1) {
                                    voltageDigit1.setText("0");
                                    voltageDigit2.setText("0");
                                    voltageDigit3.setText("0");
                                    voltageDigit4.setText("0");
                                } else {
                                    voltageDigit1.setText(String.valueOf(Integer.parseInt(voltageDigit1.getText().toString()) - 1));
                                    voltageDigit2.setText("9");
                                }
                            } else {
                                voltageDigit2.setText(String.valueOf(Integer.parseInt(voltageDigit2.getText().toString()) - 1));
                                voltageDigit3.setText("9");
                            }

                            knobDirection = 0;
                        }

                    } else if (voltageCursorColumn == 4) {
                        // Last digit, with a carry running through the third, second and first
                        // digits in turn: 1, 9, 9 and a turn from 9 to 0 give 2, 0, 0, 0 while
                        // below the cap.
                        if (Integer.parseInt(voltageDigit1.getText().toString()) < maxVoltage / 1000) {
                            voltageDigit4.setText(String.valueOf(i));
                            if (knobDelta == 1 && Integer.parseInt(voltageDigit1.getText().toString()) < 1 && Integer.parseInt(voltageDigit2.getText().toString()) < 1 && Integer.parseInt(voltageDigit3.getText().toString()) < 1 && Integer.parseInt(voltageDigit4.getText().toString()) < 1) {
                                knobCarry = 1;
                            }
                            if (knobCarry == 1) {
                                voltageDigit4.setText("0");
                            }
                            if (knobDirection == 1) {
                                if (Integer.parseInt(voltageDigit3.getText().toString()) + 1 > 9) {
                                    voltageDigit3.setText("0");
                                    voltageDigit2.setText(String.valueOf(Integer.parseInt(voltageDigit2.getText().toString()) + 1));
                                    if (Integer.parseInt(voltageDigit2.getText().toString()) > 9) {
                                        voltageDigit2.setText("0");
                                        if (Integer.parseInt(voltageDigit1.getText().toString()) < maxVoltage / 1000) {
                                            voltageDigit1.setText(String.valueOf(Integer.parseInt(voltageDigit1.getText().toString()) + 1));
                                        } else {
                                            voltageDigit1.setText(String.valueOf(maxVoltage / 1000));
                                        }
                                    }
                                } else {
                                    voltageDigit3.setText(String.valueOf(Integer.parseInt(voltageDigit3.getText().toString()) + 1));
                                }
                                knobDirection = 0;
                            }
                        } else {
                            voltageDigit4.setText("0");
                            voltageDigit2.setText("0");
                            voltageDigit3.setText("0");
                        }
                        // Borrow chain: zeros to the left become 9 and the first non-zero digit
                        // drops by 1, so 1, 0, 0 and a turn from 0 to 9 give 0, 9, 9, 9. If the
                        // upper three are all 0 they stay 0.
                        if (knobDirection == 2) {
                            if (Integer.parseInt(voltageDigit3.getText().toString()) < 1) {
                                if (Integer.parseInt(voltageDigit2.getText().toString()) < 1) {
                                    if (Integer.parseInt(voltageDigit1.getText().toString()) < 1) {
                                        voltageDigit1.setText("0");
                                        voltageDigit2.setText("0");
                                        voltageDigit3.setText("0");
                                    } else {
                                        voltageDigit1.setText(String.valueOf(Integer.parseInt(voltageDigit1.getText().toString()) - 1));
                                        voltageDigit2.setText("9");
                                        voltageDigit3.setText("9");
                                    }
                                } else {
                                    voltageDigit2.setText(String.valueOf(Integer.parseInt(voltageDigit2.getText().toString()) - 1));
                                    voltageDigit3.setText("9");
                                }
                            } else {
                                voltageDigit3.setText(String.valueOf(Integer.parseInt(voltageDigit3.getText().toString()) - 1));
                            }
                            knobDirection = 0;
                        }

                    }
                    // Every voltage view must hold exactly one decimal digit, or parseInt throws:
                    // "1","2","3","4" → 1234. A carry into the first digit can show more than
                    // maxVoltage (49.53 → 50.53 on a 5000 model); the setting stops at maxVoltage.
                    voltageSetting = Math.min(Integer.parseInt(voltageDigit1.getText().toString() + voltageDigit2.getText() + voltageDigit3.getText() + voltageDigit4.getText()), maxVoltage);

                }


                // Current digits for modelType 0, the same scheme as voltage with its own caps.
                // The first digit accepts states 0 to 5; state 6 or more shows 6, 0, 0, 0, and
                // currentSetting then stops at maxCurrent, so with a cap of 5000 the value sent is
                // 5000.
                if (modelType == 0) {
                    if (currentEditing) {
                        if (currentCursorColumn == 1) {
                            if (i < 6) {
                                currentDigit1.setText(String.valueOf(i));
                            } else {
                                currentDigit1.setText("6");
                                currentDigit2.setText("0");
                                currentDigit3.setText("0");
                                currentDigit4.setText("0");
                            }
                            if (knobDelta == 1 && Integer.parseInt(currentDigit1.getText().toString()) < 1) {
                                currentDigit1.setText("0");
                                currentDigit2.setText("0");
                                currentDigit3.setText("0");
                                currentDigit4.setText("0");
                                knobCarry = 1;
                            }
                            if (knobCarry == 1) {
                                currentDigit1.setText("0");
                            }

                        } else if (currentCursorColumn == 2) {
                            // Second digit. Below the first digit's maximum it is set from the
                            // state; at the maximum only an upward step moves it, by one, up to
                            // (maxCurrent % 1000) / 100. Product code 5205 (maxCurrent 5100)
                            // allows 5, 1; with a cap of 5000 the limit is 0, so the two lowest
                            // digits are reset.
                            if (Integer.parseInt(currentDigit1.getText().toString()) < maxCurrent / 1000) {
                                currentDigit2.setText(String.valueOf(i));
                                if (knobDelta == 1 && Integer.parseInt(currentDigit1.getText().toString()) < 1 && Integer.parseInt(currentDigit2.getText().toString()) < 1) {
                                    knobCarry = 1;
                                }
                                if (knobCarry == 1) {
                                    currentDigit2.setText("0");
                                }
                                if (knobDirection == 1) {
                                    if (Integer.parseInt(currentDigit1.getText().toString()) < maxCurrent / 1000) {
                                        currentDigit1.setText(String.valueOf(Integer.parseInt(currentDigit1.getText().toString()) + 1));
                                    } else {
                                        currentDigit1.setText(String.valueOf(maxCurrent / 1000));
                                    }
                                    knobDirection = 0;
                                }
                            } else if (knobDelta == 2) {
                                if (Integer.parseInt(currentDigit2.getText().toString()) < (maxCurrent % 1000) / 100) {
                                    currentDigit2.setText(String.valueOf(Integer.parseInt(currentDigit2.getText().toString()) + 1));
                                } else {
                                    currentDigit2.setText(String.valueOf((maxCurrent % 1000) / 100));
                                    currentDigit3.setText("0");
                                    currentDigit4.setText("0");
                                }
                                knobDelta = 0;
                            }
                            if (knobDirection == 2) {
                                if (Integer.parseInt(currentDigit1.getText().toString()) < 1) {
                                    currentDigit1.setText("0");
                                    currentDigit2.setText("0");
                                    currentDigit3.setText("0");
                                    currentDigit4.setText("0");
                                } else {
                                    currentDigit1.setText(String.valueOf(Integer.parseInt(currentDigit1.getText().toString()) - 1));
                                }
                                knobDirection = 0;
                            }

                        } else if (currentCursorColumn == 3) {
                            // Third digit, three cases: below the first digit's maximum it is set
                            // freely; at that maximum it is set only while the second digit is
                            // below its own limit; otherwise the two lowest digits are forced to
                            // 0.
                            if (Integer.parseInt(currentDigit1.getText().toString()) < maxCurrent / 1000) {
                                currentDigit3.setText(String.valueOf(i));
                                if (knobDelta == 1 && Integer.parseInt(currentDigit1.getText().toString()) < 1 && Integer.parseInt(currentDigit2.getText().toString()) < 1 && Integer.parseInt(currentDigit3.getText().toString()) < 1) {
                                    knobCarry = 1;
                                }
                                if (knobCarry == 1) {
                                    currentDigit3.setText("0");
                                }
                                if (knobDirection == 1) {
                                    if (Integer.parseInt(currentDigit2.getText().toString()) + 1 > 9) {
                                        currentDigit2.setText("0");
                                        if (Integer.parseInt(currentDigit1.getText().toString()) < maxCurrent / 1000) {
                                            currentDigit1.setText(String.valueOf(Integer.parseInt(currentDigit1.getText().toString()) + 1));
                                        } else {
                                            currentDigit1.setText(String.valueOf(maxCurrent / 1000));
                                        }
                                    } else {
                                        currentDigit2.setText(String.valueOf(Integer.parseInt(currentDigit2.getText().toString()) + 1));
                                    }
                                    knobDirection = 0;
                                }
                            } else if (Integer.parseInt(currentDigit2.getText().toString()) < (maxCurrent % 1000) / 100) {
                                currentDigit3.setText(String.valueOf(i));
                                if (knobDelta == 1 && Integer.parseInt(currentDigit1.getText().toString()) < 1 && Integer.parseInt(currentDigit2.getText().toString()) < 1 && Integer.parseInt(currentDigit3.getText().toString()) < 1) {
                                    knobCarry = 1;
                                }
                                if (knobCarry == 1) {
                                    currentDigit3.setText("0");
                                }
                                if (knobDirection == 1) {
                                    // On a carry at the first digit's maximum, a second digit
                                    // already above its limit wraps to 0; otherwise it goes up by
                                    // 1.
                                    if (Integer.parseInt(currentDigit2.getText().toString()) > (maxCurrent % 1000) / 100) {
                                        currentDigit2.setText("0");
                                    } else {
                                        currentDigit2.setText(String.valueOf(Integer.parseInt(currentDigit2.getText().toString()) + 1));
                                    }
                                    knobDirection = 0;
                                }
                            } else {
                                currentDigit3.setText("0");
                                currentDigit4.setText("0");
                            }
                            if (knobDirection == 2) {
                                if (Integer.parseInt(currentDigit2.getText().toString()) < 1) {
                                    if (Integer.parseInt(currentDigit1.getText().toString()) < 1) {
                                        currentDigit1.setText("0");
                                        currentDigit2.setText("0");
                                        currentDigit3.setText("0");
                                        currentDigit4.setText("0");
                                    } else {
                                        currentDigit1.setText(String.valueOf(Integer.parseInt(currentDigit1.getText().toString()) - 1));
                                        currentDigit2.setText("9");
                                    }
                                } else {
                                    currentDigit2.setText(String.valueOf(Integer.parseInt(currentDigit2.getText().toString()) - 1));
                                    currentDigit3.setText("9");
                                }
                                knobDirection = 0;
                            }

                        } else if (currentCursorColumn == 4) {
                            // Last digit, with the same three cases as the third; the carry runs
                            // through the third and second digits into the first, capped as
                            // before.
                            if (Integer.parseInt(currentDigit1.getText().toString()) < maxCurrent / 1000) {
                                currentDigit4.setText(String.valueOf(i));
                                if (knobDelta == 1 && Integer.parseInt(currentDigit1.getText().toString()) < 1 && Integer.parseInt(currentDigit2.getText().toString()) < 1 && Integer.parseInt(currentDigit3.getText().toString()) < 1 && Integer.parseInt(currentDigit4.getText().toString()) < 1) {
                                    knobCarry = 1;
                                }
                                if (knobCarry == 1) {
                                    currentDigit4.setText("0");
                                }
                                if (knobDirection == 1) {
                                    if (Integer.parseInt(currentDigit3.getText().toString()) + 1 > 9) {
                                        currentDigit3.setText("0");
                                        currentDigit2.setText(String.valueOf(Integer.parseInt(currentDigit2.getText().toString()) + 1));
                                        if (Integer.parseInt(currentDigit2.getText().toString()) > 9) {
                                            currentDigit2.setText("0");
                                            if (Integer.parseInt(currentDigit1.getText().toString()) < maxCurrent / 1000) {
                                                currentDigit1.setText(String.valueOf(Integer.parseInt(currentDigit1.getText().toString()) + 1));
                                            } else {
                                                currentDigit1.setText(String.valueOf(maxCurrent / 1000));
                                            }
                                        }
                                    } else {
                                        currentDigit3.setText(String.valueOf(Integer.parseInt(currentDigit3.getText().toString()) + 1));
                                    }
                                    knobDirection = 0;
                                }
                            } else if (Integer.parseInt(currentDigit2.getText().toString()) < (maxCurrent % 1000) / 100) {
                                currentDigit4.setText(String.valueOf(i));
                                if (knobDelta == 1 && Integer.parseInt(currentDigit1.getText().toString()) < 1 && Integer.parseInt(currentDigit2.getText().toString()) < 1 && Integer.parseInt(currentDigit3.getText().toString()) < 1 && Integer.parseInt(currentDigit4.getText().toString()) < 1) {
                                    knobCarry = 1;
                                }
                                if (knobCarry == 1) {
                                    currentDigit4.setText("0");
                                }
                                if (knobDirection == 1) {
                                    // At the first digit's maximum, a second digit above its limit
                                    // resets the third to 0 instead of carrying.
                                    if (Integer.parseInt(currentDigit2.getText().toString()) > (maxCurrent % 1000) / 100) {
                                        currentDigit3.setText("0");
                                    } else {
                                        if (Integer.parseInt(currentDigit3.getText().toString()) + 1 > 9) {
                                            currentDigit3.setText("0");
                                            currentDigit2.setText(String.valueOf(Integer.parseInt(currentDigit2.getText().toString()) + 1));
                                            if (Integer.parseInt(currentDigit2.getText().toString()) > 9) {
                                                currentDigit2.setText("0");
                                                if (Integer.parseInt(currentDigit1.getText().toString()) < maxCurrent / 1000) {
                                                    currentDigit1.setText(String.valueOf(Integer.parseInt(currentDigit1.getText().toString()) + 1));
                                                } else {
                                                    currentDigit1.setText(String.valueOf(maxCurrent / 1000));
                                                }
                                            }
                                        } else {
                                            currentDigit3.setText(String.valueOf(Integer.parseInt(currentDigit3.getText().toString()) + 1));
                                        }
                                    }
                                    knobDirection = 0;
                                }
                            } else {
                                currentDigit3.setText("0");
                                currentDigit4.setText("0");
                            }
                            // Same borrow chain as for voltage: 1, 0, 0 and a turn from 0 to 9
                            // give 0, 9, 9 in the upper three.
                            if (knobDirection == 2) {
                                if (Integer.parseInt(currentDigit3.getText().toString()) < 1) {
                                    if (Integer.parseInt(currentDigit2.getText().toString()) < 1) {
                                        if (Integer.parseInt(currentDigit1.getText().toString()) < 1) {
                                            currentDigit1.setText("0");
                                            currentDigit2.setText("0");
                                            currentDigit3.setText("0");
                                        } else {
                                            currentDigit1.setText(String.valueOf(Integer.parseInt(currentDigit1.getText().toString()) - 1));
                                            currentDigit2.setText("9");
                                            currentDigit3.setText("9");
                                        }
                                    } else {
                                        currentDigit2.setText(String.valueOf(Integer.parseInt(currentDigit2.getText().toString()) - 1));
                                        currentDigit3.setText("9");
                                    }
                                } else {
                                    currentDigit3.setText(String.valueOf(Integer.parseInt(currentDigit3.getText().toString()) - 1));
                                }
                                knobDirection = 0;
                            }

                        }
                        // Same one-digit-per-view rule. modelType 0 concatenates digit1, digit2,
                        // digit3 and digit4, skipping the "." view. The setting stops at maxCurrent.
                        currentSetting = Math.min(Integer.parseInt(currentDigit1.getText().toString() + currentDigit2.getText() + currentDigit3.getText() + currentDigit4.getText()), maxCurrent);
                    }
                } else if (modelType == 1) {
                    // modelType 1 layout: the second digit is stored in currentPointView and
                    // currentDigit2 holds ".", so every step below reads and writes
                    // currentPointView in its place.
                    if (currentEditing) {
                        if (currentCursorColumn == 1) {
                            // State 6 or more shows 6, 0, 0, 0; with maxCurrent 1500 or 2000
                            // currentSetting then stops at that cap.
                            if (i < 6) {
                                currentDigit1.setText(String.valueOf(i));
                            } else {
                                currentDigit1.setText("6");
                                currentPointView.setText("0");
                                currentDigit3.setText("0");
                                currentDigit4.setText("0");
                            }
                            if (knobDelta == 1 && Integer.parseInt(currentDigit1.getText().toString()) < 1) {
                                currentDigit1.setText("0");
                                currentPointView.setText("0");
                                currentDigit3.setText("0");
                                currentDigit4.setText("0");
                                knobCarry = 1;
                            }
                            if (knobCarry == 1) {
                                currentDigit1.setText("0");
                            }

                        } else if (currentCursorColumn == 2) {
                            if (Integer.parseInt(currentDigit1.getText().toString()) < maxCurrent / 1000) {
                                currentPointView.setText(String.valueOf(i));
                                if (knobDelta == 1 && Integer.parseInt(currentDigit1.getText().toString()) < 1 && Integer.parseInt(currentPointView.getText().toString()) < 1) {
                                    knobCarry = 1;
                                }
                                if (knobCarry == 1) {
                                    currentPointView.setText("0");
                                }
                                if (knobDirection == 1) {
                                    if (Integer.parseInt(currentDigit1.getText().toString()) < maxCurrent / 1000) {
                                        currentDigit1.setText(String.valueOf(Integer.parseInt(currentDigit1.getText().toString()) + 1));
                                    } else {
                                        currentDigit1.setText(String.valueOf(maxCurrent / 1000));
                                    }
                                    knobDirection = 0;
                                }
                            } else if (knobDelta == 2) {
                                // At the first digit's maximum the second digit steps up to
                                // (maxCurrent % 1000) / 100: product code 5015 (1500) allows 1, 5,
                                // while 5020 (2000) gives a limit of 0 and clears the lower
                                // digits.
                                if (Integer.parseInt(currentPointView.getText().toString()) < (maxCurrent % 1000) / 100) {
                                    currentPointView.setText(String.valueOf(Integer.parseInt(currentPointView.getText().toString()) + 1));
                                } else {
                                    currentPointView.setText(String.valueOf((maxCurrent % 1000) / 100));
                                    currentDigit3.setText("0");
                                    currentDigit4.setText("0");
                                }
                                knobDelta = 0;
                            }
                            if (knobDirection == 2) {
                                if (Integer.parseInt(currentDigit1.getText().toString()) < 1) {
                                    currentDigit1.setText("0");
                                    currentPointView.setText("0");
                                    currentDigit3.setText("0");
                                    currentDigit4.setText("0");
                                } else {
                                    currentDigit1.setText(String.valueOf(Integer.parseInt(currentDigit1.getText().toString()) - 1));
                                }
                                knobDirection = 0;
                            }

                        } else if (currentCursorColumn == 3) {
                            if (Integer.parseInt(currentDigit1.getText().toString()) < maxCurrent / 1000) {
                                currentDigit3.setText(String.valueOf(i));
                                if (knobDelta == 1 && Integer.parseInt(currentDigit1.getText().toString()) < 1 && Integer.parseInt(currentPointView.getText().toString()) < 1 && Integer.parseInt(currentDigit3.getText().toString()) < 1) {
                                    knobCarry = 1;
                                }
                                if (knobCarry == 1) {
                                    currentDigit3.setText("0");
                                }
                                if (knobDirection == 1) {
                                    if (Integer.parseInt(currentPointView.getText().toString()) + 1 > 9) {
                                        currentPointView.setText("0");
                                        if (Integer.parseInt(currentDigit1.getText().toString()) < maxCurrent / 1000) {
                                            currentDigit1.setText(String.valueOf(Integer.parseInt(currentDigit1.getText().toString()) + 1));
                                        } else {
                                            currentDigit1.setText(String.valueOf(maxCurrent / 1000));
                                        }
                                    } else {
                                        currentPointView.setText(String.valueOf(Integer.parseInt(currentPointView.getText().toString()) + 1));
                                    }
                                    knobDirection = 0;
                                }
                            } else if (Integer.parseInt(currentPointView.getText().toString()) < (maxCurrent % 1000) / 100) {
                                // Same three cases as for modelType 0, with the carry from the
                                // third digit going into currentPointView.
                                currentDigit3.setText(String.valueOf(i));
                                if (knobDelta == 1 && Integer.parseInt(currentDigit1.getText().toString()) < 1 && Integer.parseInt(currentPointView.getText().toString()) < 1 && Integer.parseInt(currentDigit3.getText().toString()) < 1) {
                                    knobCarry = 1;
                                }
                                if (knobCarry == 1) {
                                    currentDigit3.setText("0");
                                }
                                if (knobDirection == 1) {
                                    if (Integer.parseInt(currentPointView.getText().toString()) + 1 > 9) {
                                        currentPointView.setText("0");
                                        if (Integer.parseInt(currentDigit1.getText().toString()) < maxCurrent / 1000) {
                                            currentDigit1.setText(String.valueOf(Integer.parseInt(currentDigit1.getText().toString()) + 1));
                                        } else {
                                            currentDigit1.setText(String.valueOf(maxCurrent / 1000));
                                        }
                                    } else {
                                        currentPointView.setText(String.valueOf(Integer.parseInt(currentPointView.getText().toString()) + 1));
                                    }
                                    knobDirection = 0;
                                }
                            } else {
                                currentDigit3.setText("0");
                                currentDigit4.setText("0");
                            }
                            if (knobDirection == 2) {
                                if (Integer.parseInt(currentPointView.getText().toString()) < 1) {
                                    if (Integer.parseInt(currentDigit1.getText().toString()) < 1) {
                                        currentDigit1.setText("0");
                                        currentPointView.setText("0");
                                        currentDigit3.setText("0");
                                        currentDigit4.setText("0");
                                    } else {
                                        currentDigit1.setText(String.valueOf(Integer.parseInt(currentDigit1.getText().toString()) - 1));
                                        currentPointView.setText("9");
                                    }
                                } else {
                                    currentPointView.setText(String.valueOf(Integer.parseInt(currentPointView.getText().toString()) - 1));
                                    currentDigit3.setText("9");
                                }
                                knobDirection = 0;
                            }

                        } else if (currentCursorColumn == 4) {
                            if (Integer.parseInt(currentDigit1.getText().toString()) < maxCurrent / 1000) {
                                currentDigit4.setText(String.valueOf(i));
                                if (knobDelta == 1 && Integer.parseInt(currentDigit1.getText().toString()) < 1 && Integer.parseInt(currentPointView.getText().toString()) < 1 && Integer.parseInt(currentDigit3.getText().toString()) < 1 && Integer.parseInt(currentDigit4.getText().toString()) < 1) {
                                    knobCarry = 1;
                                }
                                if (knobCarry == 1) {
                                    currentDigit4.setText("0");
                                }
                                if (knobDirection == 1) {
                                    if (Integer.parseInt(currentDigit3.getText().toString()) + 1 > 9) {
                                        currentDigit3.setText("0");
                                        currentPointView.setText(String.valueOf(Integer.parseInt(currentPointView.getText().toString()) + 1));
                                        if (Integer.parseInt(currentPointView.getText().toString()) > 9) {
                                            currentPointView.setText("0");
                                            if (Integer.parseInt(currentDigit1.getText().toString()) < maxCurrent / 1000) {
                                                currentDigit1.setText(String.valueOf(Integer.parseInt(currentDigit1.getText().toString()) + 1));
                                            } else {
                                                currentDigit1.setText(String.valueOf(maxCurrent / 1000));
                                            }
                                        }
                                    } else {
                                        currentDigit3.setText(String.valueOf(Integer.parseInt(currentDigit3.getText().toString()) + 1));
                                    }
                                    knobDirection = 0;
                                }
                            } else if (Integer.parseInt(currentPointView.getText().toString()) < (maxCurrent % 1000) / 100) {
                                currentDigit4.setText(String.valueOf(i));
                                if (knobDelta == 1 && Integer.parseInt(currentDigit1.getText().toString()) < 1 && Integer.parseInt(currentPointView.getText().toString()) < 1 && Integer.parseInt(currentDigit3.getText().toString()) < 1 && Integer.parseInt(currentDigit4.getText().toString()) < 1) {
                                    knobCarry = 1;
                                }
                                if (knobCarry == 1) {
                                    currentDigit4.setText("0");
                                }
                                if (knobDirection == 1) {
                                    if (Integer.parseInt(currentDigit3.getText().toString()) + 1 > 9) {
                                        currentDigit3.setText("0");
                                        currentPointView.setText(String.valueOf(Integer.parseInt(currentPointView.getText().toString()) + 1));
                                        if (Integer.parseInt(currentPointView.getText().toString()) > 9) {
                                            currentPointView.setText("0");
                                            if (Integer.parseInt(currentDigit1.getText().toString()) < maxCurrent / 1000) {
                                                currentDigit1.setText(String.valueOf(Integer.parseInt(currentDigit1.getText().toString()) + 1));
                                            } else {
                                                currentDigit1.setText(String.valueOf(maxCurrent / 1000));
                                            }
                                        }
                                    } else {
                                        currentDigit3.setText(String.valueOf(Integer.parseInt(currentDigit3.getText().toString()) + 1));
                                    }
                                    knobDirection = 0;
                                }
                            } else {
                                currentDigit4.setText("0");
                                currentDigit3.setText("0");
                            }
                            // Borrow chain through currentPointView: 1, 0, 0 and a turn from 0 to
                            // 9 give 0, 9, 9.
                            if (knobDirection == 2) {
                                if (Integer.parseInt(currentDigit3.getText().toString()) < 1) {
                                    if (Integer.parseInt(currentPointView.getText().toString()) < 1) {
                                        if (Integer.parseInt(currentDigit1.getText().toString()) < 1) {
                                            currentDigit1.setText("0");
                                            currentPointView.setText("0");
                                            currentDigit3.setText("0");
                                        } else {
                                            currentDigit1.setText(String.valueOf(Integer.parseInt(currentDigit1.getText().toString()) - 1));
                                            currentPointView.setText("9");
                                            currentDigit3.setText("9");
                                        }
                                    } else {
                                        currentPointView.setText(String.valueOf(Integer.parseInt(currentPointView.getText().toString()) - 1));
                                        currentDigit3.setText("9");
                                    }
                                } else {
                                    currentDigit3.setText(String.valueOf(Integer.parseInt(currentDigit3.getText().toString()) - 1));
                                }
                                knobDirection = 0;
                            }

                        }
                    }
                    // Runs on every knob change while modelType is 1, not only while current is
                    // being edited. It reads currentPointView in place of currentDigit2, which
                    // holds "." in this layout. The setting stops at maxCurrent.
                    currentSetting = Math.min(Integer.parseInt(currentDigit1.getText().toString() + currentPointView.getText() + currentDigit3.getText() + currentDigit4.getText()), maxCurrent);
                }
            }
        });
    }

    /**
     * Offers 0 to 9, starting at the group number the device reported. A pick stores its id in
     * pickedValue and queues case 3, which sends it on the next tick.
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
        picker.a(groupNumber);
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
                pickedValue = item.getId();
                showToast("arrayselect:" + pickedValue);
                // The switch has only a default, so every pick queues case 3.
                switch (pickedValue) {
                    default:
                        pendingCommand = 3;
                        break;
                }
            }
        });
        picker.j();

    }

    /**
     * Offers backlight levels 0 to 5, starting at the last level the device reported.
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
                // For this list the index equals the id (0–5). Setting backlightPicked stops the
                // read callback from refreshing setpoints (see its guard) until pollTask sends it.
                pickedValue = item.getId();
                backlightPicked = true;
                pendingCommand = 2;
                // Case 2 of pollTask sends backlightValue, the index, rather than pickedValue.
                backlightValue = index;
            }
        });
        picker.j();

    }

    /**
     * Offers 0 to 9 and sends the pick at once as one byte, "E" followed by the digit, so 4 goes
     * out as 0xE4. Nothing is queued in pendingCommand.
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
        picker.a(groupNumber);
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
                pickedValue = item.getId();
                // Each case equals sending "E" + pickedValue for ids 0 to 9.
                switch (pickedValue) {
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
                }
                showToast(getString(R.string.delayedtimer) + ":" + pickedValue);
            }
        });
        picker.j();

    }

    @Override
    protected void initData() {
        // Without a "friendInfo" extra this returns before the adapter and bluetoothManager exist.
        // Each call stops the previous manager (so a late loss of its link can't take the new one
        // offline) and creates a new one; both the reconnect menu entry and the send button call it
        // again.
        friendInfo = getIntent().getParcelableExtra("friendInfo");
        if (friendInfo == null) {
            return;
        }
        // The title follows the isOnline flag from the extra until the connection callback
        // rewrites it.
        if (friendInfo.isOnline()) {
            titleView.setText(friendInfo.getName() + "(" + getString(R.string.device_online) + ")");
        } else {
            titleView.setText(friendInfo.getName() + "(" + getString(R.string.device_offline) + ")");
        }
        // A new adapter is attached on every call, but messageList is a field kept across calls,
        // so the next read or send hands the whole log to the new adapter.
        messageAdapter = new ChatListAdapter(context);
        messageListView.setAdapter(messageAdapter);

        //蓝牙操作类的初始化操作
        if (bluetoothManager != null) {
            bluetoothManager.d();
        }
        bluetoothManager = new com.vise.basebluetooth.a_2(connectionCallback);
        progressDialog.setMessage(getString(R.string.connect_friend_loading));
        // Shown only when the activity is not finishing and the dialog is not already up; the
        // connection callback hides it.
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        // The connect call runs 3000 ms later on the main thread, through handler so that
        // onDestroy can cancel it. Once it has run, delayDone lets back or home close the activity
        // while not connected.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bluetoothManager.a(friendInfo.getBluetoothDevice(), false);
                delayDone = true;
            }
        }, 3000);
    }

    /**
     * The face button toggles the emoji panel, the add button opens a file picker, and the send
     * button reruns initData.
     */
    @Override
    protected void initListeners() {
        faceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emojiconsLayout.getVisibility() == View.GONE) {
                    hideKeyboard();
                    // The panel appears 100 ms after the keyboard is asked to hide, posted to the
                    // main looper.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            emojiconsLayout.setVisibility(View.VISIBLE);
                            showEmojiconFragment(false);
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
                // A pick stores the path in selectedFilePath, a File for it in selectedFile, and
                // sets fileChosen.
                cn.qqtheme.framework.d.a_2 picker = new cn.qqtheme.framework.d.a_2(DPSActivity.this, 1);
                picker.a(false);
                picker.a(f.a(DPSActivity.this));
                picker.a(new cn.qqtheme.framework.d.a_2.a_3() {
                    @Override
                    public void a(String path) {
                        fileChosen = true;
                        selectedFilePath = path;
                        selectedFile = new File(selectedFilePath);
                    }
                });
                picker.j();

            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Acts as a reconnect: initData stops the old manager and starts a new connection.
                initData();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On resume, when a manager exists and reports STATE_NONE, bluetoothManager.a(false) is
        // called.
        if (bluetoothManager != null && bluetoothManager.a() == b_2.STATE_NONE) {
            bluetoothManager.a(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When connected, the user is asked before finishing. When not connected, the activity
        // finishes only after the delayed connect call has run. super is not called, and false is
        // returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            if (connected) {
                dialog.setTitle("Warning");
                dialog.setIcon(R.drawable.warning);
                dialog.setMessage(getString(R.string.quit_message));
                dialog.setPositiveButton(getString(R.string.esp_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                dialog.setNegativeButton(getString(R.string.cancel), null);
                dialog.create().show();
            } else {
                if (delayDone) {
                    finish();
                } else {
                    showToast(getString(R.string.waitConnect));
                }

            }
        }
        return false;
    }


    /**
     * Logs a sent entry and passes s to the link. s must be hex pairs separated by single spaces,
     * as toHexString makes, or one pair such as "f3", and bluetoothManager must already be set by
     * initData. The logged entry carries the name and address from bluetoothManager.b() and a send
     * time.
     */
    private void sendCommand(String s) {
        ChatInfo chatInfo = new ChatInfo();
        FriendInfo friendInfo = new FriendInfo();
        friendInfo.setBluetoothDevice(bluetoothManager.b().getRemoteDevice(bluetoothManager.b().getAddress()));
        friendInfo.setOnline(true);
        friendInfo.setName(bluetoothManager.b().getName());
        friendInfo.setDeviceName(bluetoothManager.b().getName());
        friendInfo.setDeviceAddress(bluetoothManager.b().getAddress());
        chatInfo.setFriendInfo(friendInfo);
        chatInfo.setSend(true);
        chatInfo.setSendTime(com.vise.common_utils.c.a.a_2.a(new Date(), "yyyy-MM-dd HH:mm:ss"));
        messageList.add(chatInfo);
        messageAdapter.setMessages(messageList);
        // 十六进制字符串转byte[]
        byte[] inputByte = s.getBytes();
        // The text's bytes go to hexToBytes, which splits them back into tokens: "01 06 " becomes
        // {0x01, 0x06}.
        byte[] data = hexToBytes(inputByte);
        bluetoothManager.a(data);
    }


    /**
     * Splits the text on single spaces and parses each two-character token as hex. Tokens of any
     * other length, and two-character tokens that are not hex, become 0x00: "0A zz 123" gives
     * {0x0A, 0x00, 0x00}. A double space adds a zero byte, an empty string gives one zero byte,
     * and null returns null.
     */
    public byte[] hexToBytes(byte[] b) {
        if (b == null) {
            return null;
        }
        int len = b.length;
        String str = new String(b, 0, len);
        String[] tempT = str.split(" ");
        final int byteLength = tempT.length; //字节数组长度
        byte[] tempByte = new byte[byteLength];
        for (int i = 0; i < byteLength; i++) {
            if (tempT[i].length() != 2) {
                tempByte[i] = (byte) 0x00;
            } else {
                try {
                    tempByte[i] = (byte) (Integer.parseInt(tempT[i], 16));
                } catch (Exception e) {
                    tempByte[i] = (byte) 0x00;
                }
            }
        }
        return tempByte;
    }

    @Override
    protected void onDestroy() {
        // The pending poll and connect are cancelled, and the dialog and the manager are released
        // and nulled before super.onDestroy().
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (bluetoothManager != null) {
            bluetoothManager.d();
            bluetoothManager = null;
        }
        super.onDestroy();
    }

    /**
     * Hides the soft keyboard using the decor view's window token.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    //该方法实现表情逻辑画面
    private void showEmojiconFragment(boolean useSystemDefault) {
        // Replaces whatever fragment is in chat_emojicons with a new one on every call.
        getSupportFragmentManager().beginTransaction().replace(R.id.chat_emojicons, EmojiconsFragment.newInstance(useSystemDefault)).commit();
    }

    /**
     * Looks up the chart, sets scaling and axes, then installs placeholder data; called from
     * onCreate right after setContentView.
     */
    private void initLineChart() {
        lineChart = (LineChart) findViewById(R.id.lineChart);
        lineChart.a(1000);

        // Only the x direction can be scaled, and double-tap zoom is off.
        lineChart.setScaleYEnabled(false);
        lineChart.setScaleXEnabled(true);
        lineChart.setPinchZoom(true);

        // voltageScale is still 0 here, since only the model detection in the read callback sets
        // it.
        lineChart.setMaxVisibleValueCount(voltageScale);// 设置 可见的最大值 数量 可用点个数
        lineChart.setDrawBorders(true);// 显示边框
        lineChart.setDoubleTapToZoomEnabled(false);// 双击不放大


        lineChart.invalidate();
        lineChart.setDescription(null);
        //设置背景颜色
        lineChart.setBackgroundColor(Color.argb(20, 28, 34, 40));
        lineChart.getLegend().c(Color.WHITE);


        h xAxis = lineChart.getXAxis();
        xAxis.a(h.a_2.BOTTOM);
        xAxis.a(1.0f);
        xAxis.b(1.0f);
        xAxis.c(false);
        xAxis.c(Color.WHITE);
        xAxis.c(false);
        xAxis.a(5.0f, 5.0f, 0.0f);
        // x labels are the sample index with no decimals, because each point's x is its history
        // slot.
        xAxis.a(new g() {
            @Override
            public String a(float value, com.github.mikephil.charting.components.a_2 axis) {
                return new DecimalFormat("0").format(value) + " ";
            }
        });

        i leftAxis = lineChart.getAxisLeft();
        leftAxis.a(6);
        leftAxis.d(0f);
        leftAxis.b(0.2f);
        leftAxis.a(10f, 10f, 0f);
        leftAxis.a(i.b_2.OUTSIDE_CHART);
        leftAxis.c(Color.WHITE);
        leftAxis.a(6, true);
        leftAxis.a(true);
        leftAxis.b(true);
        // Left-axis labels carry two decimals and "V", matching the voltage series in volts.
        leftAxis.a(new g() {
            @Override
            public String a(float value, com.github.mikephil.charting.components.a_2 axis) {
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                return decimalFormat.format(value) + "V";
            }
        });

        i rightAxis = lineChart.getAxisRight();
        rightAxis.c(Color.WHITE);
        rightAxis.a(10f, 10f, 0f);
        rightAxis.a(6, true);
        rightAxis.c(1.0f);
        rightAxis.d(0f);
        rightAxis.a(i.b_2.OUTSIDE_CHART);
        // Right-axis labels carry three decimals and "A" for either modelType.
        rightAxis.a(new g() {
            @Override
            public String a(float value, com.github.mikephil.charting.components.a_2 axis) {
                DecimalFormat decimalFormat = new DecimalFormat("0.000");
                return decimalFormat.format(value) + "A";
            }
        });

        initChartData();
    }

    /**
     * 初始化图表数据
     */
    private void initChartData() {
        //y轴第一条线的数据
        ArrayList<n> entries = new ArrayList<>();
        // Six zero points per series at x 0 to 5, so the chart has something to draw before the
        // first sample; pollTask replaces this data when it stores that sample.
        for (int i = 0; i <= 5; i++) {
            n entry = new n(i, 0.0f);
            entries.add(entry);
        }
        p dataSet = new p(entries, getString(R.string.chartU));
        dataSet.b(Color.GREEN);
        dataSet.c(false);
        dataSet.b(false);

        //y轴第二条线的数据
        ArrayList<n> valsLine1 = new ArrayList<>();
        for (int i = 0; i <= 5; i++) {
            n entry1 = new n(i, 0.0f);
            valsLine1.add(entry1);
        }
        p dataSet1 = new p(valsLine1, getString(R.string.chartI));
        dataSet1.b(Color.RED);
        dataSet1.c(false);
        dataSet1.b(false);

        o chartData = new o();
        chartData.a(dataSet);
        chartData.a(dataSet1);

        chartData.a(false);

        lineChart.setData(chartData);
    }

    /**
     * Flips stopCurrentVisible and shows or hides the stop-current layout to match.
     */
    public void setCurrentDisplay(View view) {
        stopCurrentVisible = !stopCurrentVisible;
        if (!stopCurrentVisible) {
            stopCurrentLayout.setVisibility(View.GONE);
        } else {
            stopCurrentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets all four voltage digits back to the plain Setcolor background, clearing the yellow
     * cursor.
     */
    private void resetVoltageColors() {
        voltageDigit1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
        voltageDigit2.setBackgroundColor(getResources().getColor(R.color.Setcolor));
        voltageDigit3.setBackgroundColor(getResources().getColor(R.color.Setcolor));
        voltageDigit4.setBackgroundColor(getResources().getColor(R.color.Setcolor));
    }

    /**
     * Leaves both edit modes, resets both set-button icons and the digit colours, and sets setMode
     * back to 0, voltage. The key button calls it before queueing the output toggle.
     */
    public void resetSettingMode() {
        currentEditing = false;
        voltageEditing = false;
        voltageSetButton.setBackgroundResource(R.drawable.set_v_off);
        currentSetButton.setBackgroundResource(R.drawable.set_i_off);
        setMode = 0;
        resetVoltageColors();

        resetCurrentColors();
    }

    /**
     * Same steps as resetSettingMode, with a View parameter so it has the shape of a click
     * handler.
     */
    public void V_I_SetOff(View view) {
        currentEditing = false;
        voltageEditing = false;
        voltageSetButton.setBackgroundResource(R.drawable.set_v_off);
        currentSetButton.setBackgroundResource(R.drawable.set_i_off);
        setMode = 0;
        resetVoltageColors();

        resetCurrentColors();
    }

    /**
     * Clears the current highlights; for modelType 1 the second digit lives in currentPointView,
     * so that view is reset instead of currentDigit2.
     */
    private void resetCurrentColors() {
        currentDigit1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
        if (modelType == 0) {
            currentDigit2.setBackgroundColor(getResources().getColor(R.color.Setcolor));
        } else if (modelType == 1) {
            currentPointView.setBackgroundColor(getResources().getColor(R.color.Setcolor));
        }
        currentDigit3.setBackgroundColor(getResources().getColor(R.color.Setcolor));
        currentDigit4.setBackgroundColor(getResources().getColor(R.color.Setcolor));
    }

    private void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes the stored history to an .xls file named after the text in productModelView and then
     * opens it. Any exception while writing only shows the storage-permission toast, and the open
     * step is skipped.
     */
    public void Btn_createExcel(View view) {
        boolean written = false;
        try {
            // The voltage, current and input-voltage histories go in with their time and date
            // strings, modelType and historyCount; open, writeRecords and save run in that order.
            ExcelExporter createExport = new ExcelExporter("/mnt/sdcard/" + productModelView.getText() + ".xls");
            createExport.open();
            createExport.writeRecords(voltageHistory, currentHistory, inputVoltageHistory, timeHistory, dateHistory, modelType, historyCount);
            createExport.save();
            written = true;
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.storage_permissions), Toast.LENGTH_SHORT).show();
        }

        // A file left by an earlier export is not opened after a failed write.
        File file = new File("/mnt/sdcard/" + productModelView.getText() + ".xls");
        if (written && file.exists()) {

            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri;
            // From API 24 a content URI from the app's FileProvider is used, before that a plain
            // file URI; the read-permission flag lets the chosen viewer open it. If no activity
            // can handle it, the exception is only printed.
            if (Build.VERSION.SDK_INT >= 24) { //判读版本是否在7.0以上
                uri = FileProvider.getUriForFile(this, "com.lorvono.bluetooth.fileprovider", file);//在AndroidManifest中的android:authorities值
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.ms-excel");
            try {
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, null));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Replaced on every initData call after the old one is passed to d(); onDestroy calls d() and
     * clears it. sendCommand and the delayed connect need it set.
     */
    private com.vise.basebluetooth.a_2 bluetoothManager;

    private FriendInfo friendInfo;
    private ChatListAdapter messageAdapter;
    /**
     * Log of every frame read and every command sent; it lives across reconnects and is handed
     * whole to the adapter on each change.
     */
    private List<ChatInfo> messageList = new ArrayList<>();
    private String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    private ListView messageListView;
    private ImageButton faceButton;
    private ImageButton addButton;
    private ImageButton sendButton;
    private FrameLayout emojiconsLayout;
    private LineChart lineChart;
    private TextView voltageDigit1;
    private TextView voltageDigit2;
    private TextView voltageDigit3;
    private TextView voltageDigit4;
    private TextView pointView;
    private TextView point2View;
    private TextView voltageLabel;
    private ImageButton voltageSetButton;
    private TextView currentDigit1;
    private TextView currentPointView;
    private TextView currentDigit2;
    private TextView currentDigit3;
    private TextView currentDigit4;
    private TextView currentLabel;
    private ImageButton currentSetButton;
    private ProgressDialog progressDialog;
    private Knob knob;
    private View stopCurrentLayout;

    /**
     * Set and cleared by the connection callback and also cleared by the silent-poll check in
     * pollTask; gates the reconnect item, the export and both set buttons.
     */
    private boolean connected = false;

    private int productCode;
    /**
     * Scratch values reused for every byte pair the read callback decodes, so they hold only the
     * last pair read.
     */
    private int highByte;
    private int lowByte;
    private int presetVoltage;
    /**
     * maxVoltage and maxCurrent cap voltageSetting and currentSetting and drive the first-digit
     * jumps of the knob; both stay 0 until a model sets them.
     */
    private int maxVoltage;
    private int presetCurrent;
    private int maxCurrent;
    private int presetBacklight;
    private int voltageRaw;
    /**
     * Ring divisors set by model detection. voltageScale, powerScale and inputScale stay 0 until
     * then, and the read callback skips their rings while they are 0.
     */
    private int voltageScale;
    private double currentScale;
    private int sampleA;
    private int sampleB;
    private int powerRaw;
    private int powerScale;
    private int inputVoltageRaw;
    private int inputScale;
    private int lockRaw = 0;
    private int protectionMode;
    private int regulationMode;
    private int outputRaw;
    private int backlightValue;
    private int backlightLevel;
    private int versionRaw;
    private int groupNumber;
    private int stopCurrentRaw;
    /**
     * 0 shows the current setpoint as one digit, ".", three digits; 1 shows two digits, ".", two
     * digits, with currentPointView holding the second digit. Set by model detection and read by
     * the display, knob, chart and export code.
     */
    private int modelType = 0;
    private int modelVariant = 0;
    private int reservedMode = 0;

    private int currentRaw;

    private String editTarget = "00";

    private String slaveAddress;
    /**
     * Two-hex-digit prefix of every command pollTask builds; replaced in onCreate from the stored
     * slave address.
     */
    private String slaveAddressHex = "01";
    /**
     * While either flag is true, frames do not overwrite the setpoint digits and the knob edits
     * the matching digits.
     */
    private boolean voltageEditing = false;
    private boolean currentEditing = false;
    /**
     * Press counters for the arrow buttons, kept apart from the column fields below that actually
     * pick the digit.
     */
    private int voltageCursor = 1;
    private int currentCursor = 1;

    /**
     * 86400 slots each, one per stored tick, so a day of samples at one per 1000 ms tick;
     * historyCount wraps to 0 when they are full.
     */
    private int[] voltageHistory = new int[86400];
    private int[] currentHistory = new int[86400];
    private String[] timeHistory = new String[86400];
    private String[] dateHistory = new String[86400];
    private int[] sampleAHistory = new int[86400];
    private int[] sampleBHistory = new int[86400];
    private int[] inputVoltageHistory = new int[86400];
    /**
     * historyCount is the next free slot and the number of plotted samples; timeCounter counts
     * reads. pollTask compares them to spot a silent link, and every place that resets one of them
     * resets or equalizes the other.
     */
    private int historyCount = 0;
    private int timeCounter = 0;
    private int[] codeTable = {16, 17, 6, 7, 126, 127, 68, 69, 112, 113, 2, 3, 8, 9, 52, 53, 18, 19, 88, 89, 58, 59, 66, 67,
            56, 57, 38, 39, 22, 23, 48, 49, 30, 31, 108, 109, 62, 63, 40, 41, 14, 15, 118, 119, 54, 55, 72, 73, 78, 79,
            110, 111, 44, 45, 98, 99, 96, 97, 82, 83, 120, 121, 0, 1};

    /**
     * 1 from a set press until case 4 sends; while it is 1, frames leave the setpoint digits
     * alone.
     */
    private int settingActive = 0;
    private boolean settingPending = false;
    private int stopCurrentProgress;

    /**
     * Values case 4 sends: voltageSetting for setMode 0, currentSetting for 1. Both are filled
     * from frames while not editing and recomputed from the digits by the knob handler, clamped to
     * maxVoltage and maxCurrent.
     */
    private int currentSetting;
    private int voltageSetting;

    private int setMode;
    /**
     * Digit the knob edits, 1 to 4. 5, the start value and what a set press leaves, matches no
     * branch, so the knob then edits nothing.
     */
    private int voltageCursorColumn = 5;
    private int currentCursorColumn = 5;

    /**
     * States below voltageStep set the first voltage digit directly; both step fields are filled
     * by model detection.
     */
    private int voltageStep;
    private int currentStep;

    private boolean locked = false;
    /**
     * Output state as last reported by a frame or toggled by the key; case 1 sends it. Starts
     * true.
     */
    private boolean outputOn = true;

    /**
     * True from a backlight pick until case 2 sends it, keeping frames from overwriting the
     * setpoints in the meantime.
     */
    private boolean backlightPicked = false;

    /**
     * The single command queued for pollTask, coded as in its switch; a new request overwrites any
     * older one not yet sent.
     */
    private int pendingCommand;
    /**
     * 1 from a key press until case 1 sends; it blocks frame updates of the key icon and outputOn.
     */
    private int keyPending = 0;

    private boolean reservedFlag = true;
    private int reservedStart = 0;
    private int reservedEnd = 0;

    private boolean stopCurrentVisible = true;
    /**
     * knobPosition is the latest state and lastKnobPosition the one before it; their difference
     * gives direction and wraps.
     */
    private int knobPosition;
    private int lastKnobPosition;
    /**
     * knobCarry 1 pins the edited digit to 0 after a downward turn reaches zero; knobDelta is 1
     * for down and 2 for up; knobDirection is 1 for a carry, 2 for a borrow and 0 once handled.
     */
    private int knobCarry = 0;
    private int knobDelta = 0;
    private int knobDirection;
    /**
     * Last id picked in any of the three pickers.
     */
    private int pickedValue;
    private boolean fileChosen = false;
    private String selectedFilePath;
    private File selectedFile;
    private ImageButton leftButton;
    private ImageButton setButton;
    private ImageButton rightButton;
    private Button nextButton;
    private Button preButton;
    private Button rotateButton;
    private Button clearButton;
    private TextView backlightView;
    private TextView temperatureView;
    private TextView voltageView;
    private TextView currentView;
    private TextView powerView;
    private ImageView lockIcon;
    private ImageView protectionIcon;
    private ImageView modeIcon;
    private ImageView chargeIcon;
    private TextView inputVoltageView;
    private TextView chargeModeView;
    private TextView groupView;
    private TextView stopCurrentView;
    private ImageButton keyButton;
    ColorfulRingProgressView voltageRing;
    ColorfulRingProgressView currentRing;
    ColorfulRingProgressView powerRing;
    ColorfulRingProgressView inputRing;
    private SeekBar stopCurrentSeekbar;
    private TextView stopValueView;
    private TextView backlightTextView;
    private TextView titleView;
    /**
     * Set once the delayed connect call has run; until then, while disconnected, back and home
     * only show a toast.
     */
    private boolean delayDone = false;
    private TextView versionView;
}
