/*
 * Converts byte arrays to numbers and hex text, masking each byte with 0xff so negative Java bytes
 * read as 0 to 255.
 */
package com.velrefen.util;

public class ByteUtil {

    /** Reads the bytes as one unsigned big-endian number, e.g. {0x00, 0x0a} gives 10. */
    public static int getInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            // Each step shifts the earlier bytes up by eight bits; past four bytes the oldest fall
            // off the int, and an empty array gives 0.
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }

    /** Two upper-case hex digits per byte, e.g. {0xeb, 0x90} gives "EB90". */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xff));
        }
        return builder.toString();
    }
}
