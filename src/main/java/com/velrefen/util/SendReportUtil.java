/*
 * Splits a buffer of back-to-back frames into one array per frame; bytes 2 and 3 of each frame
 * hold, via ByteUtil.getInt, that frame's full length.
 */
package com.velrefen.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SendReportUtil {

    private static final String TAG = "SendReportUtil";

    public static List<byte[]> splitMessage(byte[] values) {
        List<byte[]> result = new ArrayList<>();
        if (values == null || values.length < 4) {
            return result;
        }

        int byte2 = values[2];
        int byte3 = values[3];
        byte[] array2 = {(byte) byte2, (byte) byte3};
        int len = ByteUtil.getInt(array2);

        boolean hasNext = len > 0;
        int start = 0;
        while (hasNext) {
            // copyOfRange copies the frame and also moves start to the next frame; a length past
            // the buffer end pads the copy with zeros.
            byte[] misPosition = Arrays.copyOfRange(values, start, start += len);
            result.add(misPosition);

            // Stops when fewer than four bytes remain: a 10-byte buffer whose first length is 6
            // reads the next length from bytes 8 and 9.
            if ((start + 3) >= values.length) {
                hasNext = false;
            } else {
                byte2 = values[start + 2];    //采集长度占用两个位置，加偏移量
                byte3 = values[start + 3];
                byte[] array3 = {(byte) byte2, (byte) byte3};
                len = ByteUtil.getInt(array3);
                if (len <= 0) {
                    hasNext = false;
                }
            }
        }
        return result;
    }
}
