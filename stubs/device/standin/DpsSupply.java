// Stand-in for a DPS power supply at the far end of the SPP socket: a Modbus RTU slave whose
// outputs follow its setpoints into a resistive load while the output is on.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class DpsSupply extends SppDevice {
    public static final int U_SET = 0x00, I_SET = 0x01, U_OUT = 0x02, I_OUT = 0x03, POWER = 0x04,
            U_IN = 0x05, LOCK = 0x06, PROTECT = 0x07, CV_CC = 0x08, ONOFF = 0x09, BACKLIGHT = 0x0A,
            MODEL = 0x0B, VERSION = 0x0C, GROUP = 0x0D, GROUP_RECALL = 0x23;

    private final int address;
    private final int[] registers = new int[0x24];
    private double loadOhms = 10;
    private byte[] pending = new byte[0];

    /**
     * model: 5005, 5015, 5020, 3005, 5205 or 8005; the 5015 and 5020 count current in hundredths
     * of an ampere, the others in thousandths.
     */
    public DpsSupply(int model, int address) {
        this.address = address;
        registers[MODEL] = model;
        registers[U_SET] = 500;
        registers[I_SET] = hundredths() ? 100 : 1000;
        registers[U_IN] = 2400;
        registers[LOCK] = 1;
        registers[ONOFF] = 1;
        registers[BACKLIGHT] = 4;
        registers[VERSION] = 14;
        follow();
    }

    public DpsSupply(int model) {
        this(model, 1);
    }

    public synchronized int register(int number) {
        return registers[number];
    }

    public synchronized void setRegister(int number, int value) {
        registers[number] = value;
        follow();
    }

    public synchronized void setLoad(double ohms) {
        loadOhms = ohms;
        follow();
    }

    private boolean hundredths() {
        return registers[MODEL] == 5015 || registers[MODEL] == 5020;
    }

    /**
     * Output voltage and current from the setpoints and the load; constant current once the load
     * would draw more than the current setpoint.
     */
    private void follow() {
        double scale = hundredths() ? 100 : 1000;
        double volts = registers[U_SET] / 100.0;
        double amps = volts / loadOhms;
        boolean constantCurrent = amps > registers[I_SET] / scale;
        if (constantCurrent) {
            amps = registers[I_SET] / scale;
            volts = amps * loadOhms;
        }
        if (registers[ONOFF] == 0) {
            volts = 0;
            amps = 0;
        }
        registers[U_OUT] = (int) Math.round(volts * 100);
        registers[I_OUT] = (int) Math.round(amps * scale);
        registers[POWER] = (int) Math.round(volts * amps * 100);
        registers[CV_CC] = constantCurrent ? 1 : 0;
    }

    @Override
    protected synchronized void receive(byte[] data, int count, OutputStream out) throws IOException {
        byte[] bytes = Arrays.copyOf(pending, pending.length + count);
        System.arraycopy(data, 0, bytes, pending.length, count);
        int start = 0;
        // Frames are found by scanning for the address byte and then a fixed 8-byte length with a
        // matching CRC, not by the silent gaps Modbus RTU uses to mark where frames begin and end.
        while (start < bytes.length) {
            if ((bytes[start] & 0xFF) != address) {
                start++;
                continue;
            }
            if (bytes.length - start < 8) {
                break;
            }
            byte[] request = Arrays.copyOfRange(bytes, start, start + 8);
            if (crc(request, 6) != ((request[6] & 0xFF) | (request[7] & 0xFF) << 8)) {
                start++;
                continue;
            }
            answer(request, out);
            start += 8;
        }
        pending = Arrays.copyOfRange(bytes, start, bytes.length);
    }

    private void answer(byte[] request, OutputStream out) throws IOException {
        int function = request[1] & 0xFF;
        int register = (request[2] & 0xFF) << 8 | (request[3] & 0xFF);
        int value = (request[4] & 0xFF) << 8 | (request[5] & 0xFF);
        // Only function 0x03 and 0x06 requests that fit in the register table get a reply here;
        // anything else gets silence, whereas the Modbus standard has a slave answer an
        // unsupported function or out-of-range address with an exception response.
        if (function == 0x03 && register + value <= registers.length) {
            byte[] reply = new byte[5 + value * 2];
            reply[0] = (byte) address;
            reply[1] = 0x03;
            reply[2] = (byte) (value * 2);
            for (int n = 0; n < value; n++) {
                reply[3 + n * 2] = (byte) (registers[register + n] >> 8);
                reply[4 + n * 2] = (byte) registers[register + n];
            }
            withCrc(reply);
            out.write(reply);
        } else if (function == 0x06 && register < registers.length) {
            registers[register] = value;
            if (register == GROUP_RECALL) {
                registers[GROUP] = value;
            }
            follow();
            out.write(request);
        }
    }

    private static void withCrc(byte[] frame) {
        int crc = crc(frame, frame.length - 2);
        frame[frame.length - 2] = (byte) crc;
        frame[frame.length - 1] = (byte) (crc >> 8);
    }

    /**
     * Modbus RTU CRC-16 (reflected polynomial 0xA001, start 0xFFFF) of the first length bytes.
     */
    static int crc(byte[] frame, int length) {
        int crc = 0xFFFF;
        for (int n = 0; n < length; n++) {
            crc ^= frame[n] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc;
    }
}
