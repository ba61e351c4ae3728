package com.lorvono.bluetooth.excel;

/**
 * Builds Modbus RTU frames: the bytes of a hex text followed by its CRC-16, low byte first.
 */
public class CommandUtil {

    /**
     * "01030000000e" gives 01 03 00 00 00 0E C4 0E.
     */
    public byte[] toCommandBytes(String hex) {
        int length = hex.length() / 2;
        byte[] bytes = new byte[length + 2];
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            crc ^= bytes[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        bytes[length] = (byte) crc;
        bytes[length + 1] = (byte) (crc >> 8);
        return bytes;
    }
}
