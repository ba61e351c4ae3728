// Stand-in for a USB meter (UM24C 2403, UM25C 2505, UM34C 3404) at the far end of the SPP socket:
// it answers each 0xF0 with a 130-byte frame computed from its own state, and takes the meter's
// one-byte commands.
package standin;

import java.io.IOException;
import java.io.OutputStream;

public class UsbMeter extends SppDevice {
    public static final int FRAME_LENGTH = 130;

    private final int model;
    private double volts = 5.12;
    private double amps = 1.234;
    private double celsius = 25;
    private double plusVolts = 0.60;
    private double minusVolts = 0.59;
    private int chargeMode = 1;
    private int group;
    private final double[] groupMilliampHours = new double[10];
    private final double[] groupMilliwattHours = new double[10];
    private double recordMilliampHours;
    private double recordMilliwattHours;
    private int stopCurrent = 10;
    private int chargeSeconds;
    private int screenTimeout = 1;
    private int backlight = 5;
    private int screen;
    private int rotation;

    public UsbMeter(int model) {
        this.model = model;
    }

    public synchronized void setReading(double volts, double amps) {
        this.volts = volts;
        this.amps = amps;
    }

    public synchronized void setTemperature(double celsius) {
        this.celsius = celsius;
    }

    public synchronized void setDataLines(double plusVolts, double minusVolts) {
        this.plusVolts = plusVolts;
        this.minusVolts = minusVolts;
    }

    public synchronized void setChargeMode(int chargeMode) {
        this.chargeMode = chargeMode;
    }

    public synchronized int screen() {
        return screen;
    }

    public synchronized int rotation() {
        return rotation;
    }

    @Override
    protected synchronized void receive(byte[] data, int count, OutputStream out) throws IOException {
        for (int n = 0; n < count; n++) {
            int command = data[n] & 0xFF;
            int high = command >> 4;
            int low = command & 0x0F;
            if (command == 0xF0) {
                // Each 0xF0 poll adds exactly one second of charge here, however much time has
                // passed; a physical meter accumulates by its own clock whether or not it is
                // polled.
                tick();
                out.write(frame());
            } else if (command == 0xF1) {
                screen = (screen + 1) % 6;
            } else if (command == 0xF3) {
                screen = (screen + 5) % 6;
            } else if (command == 0xF2) {
                rotation = (rotation + 1) % 4;
            } else if (command == 0xF4) {
                groupMilliampHours[group] = 0;
                groupMilliwattHours[group] = 0;
            } else if (high == 0xA && low <= 9) {
                group = low;
            } else if (high == 0xB) {
                stopCurrent = low;
            } else if (high == 0xC && low <= 0xE) {
                stopCurrent = 16 + low;
            } else if (high == 0xD && low <= 5) {
                backlight = low;
            } else if (high == 0xE && low <= 9) {
                screenTimeout = low;
            }
        }
    }

    /**
     * One second of charge: the selected group counts it, and the charge record while the current
     * is at or above the stop current.
     */
    private void tick() {
        double milliampHours = amps * 1000 / 3600;
        double milliwattHours = volts * amps * 1000 / 3600;
        groupMilliampHours[group] += milliampHours;
        groupMilliwattHours[group] += milliwattHours;
        if (charging()) {
            recordMilliampHours += milliampHours;
            recordMilliwattHours += milliwattHours;
            chargeSeconds++;
        }
    }

    private boolean charging() {
        return amps * 100 >= stopCurrent;
    }

    /**
     * The frame ChatActivity reads; UM25C reports in thousandths of a volt and ten-thousandths of
     * an ampere, the others in hundredths of a volt and thousandths of an ampere.
     */
    byte[] frame() {
        byte[] frame = new byte[FRAME_LENGTH];
        boolean fine = model == 2505;
        put(frame, 0, 2, model);
        put(frame, 2, 2, Math.round(volts * (fine ? 1000 : 100)));
        put(frame, 4, 2, Math.round(amps * (fine ? 10000 : 1000)));
        put(frame, 6, 4, Math.round(volts * amps * 1000));
        put(frame, 10, 2, Math.round(celsius));
        put(frame, 12, 2, Math.round(celsius * 9 / 5 + 32));
        put(frame, 14, 2, group);
        for (int g = 0; g < 10; g++) {
            put(frame, 16 + g * 8, 4, (long) groupMilliampHours[g]);
            put(frame, 20 + g * 8, 4, (long) groupMilliwattHours[g]);
        }
        put(frame, 96, 2, Math.round(plusVolts * 100));
        put(frame, 98, 2, Math.round(minusVolts * 100));
        put(frame, 100, 2, chargeMode);
        put(frame, 102, 4, (long) recordMilliampHours);
        put(frame, 106, 4, (long) recordMilliwattHours);
        put(frame, 110, 2, stopCurrent);
        put(frame, 112, 4, chargeSeconds);
        put(frame, 116, 2, charging() ? 1 : 0);
        put(frame, 118, 2, screenTimeout);
        put(frame, 120, 2, backlight);
        put(frame, 122, 4, amps > 0 ? Math.round(volts / amps * 10) : 99999);
        put(frame, 126, 2, screen);
        put(frame, 128, 2, rotation);
        return frame;
    }

    private static void put(byte[] frame, int offset, int length, long value) {
        for (int n = length - 1; n >= 0; n--) {
            frame[offset + n] = (byte) value;
            value >>= 8;
        }
    }
}
