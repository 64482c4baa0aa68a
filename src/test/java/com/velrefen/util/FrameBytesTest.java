package com.velrefen.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.velrefen.model.websocket.message.UpLoadVoiceReport;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The binary frames: the voice upload built from @GenerateByte, and back-to-back device frames. */
@RunWith(RobolectricTestRunner.class)
public class FrameBytesTest {

    @Test
    public void voiceFrameIsVersionThenEachLengthBeforeItsValue() {
        byte[] content = {'#', '!', 'A', 'M', 'R', '\n', 7};
        UpLoadVoiceReport report = new UpLoadVoiceReport("u1", "u22", "", "01abc", "v.amr", "3", content);

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(1);
        for (String part : new String[]{"u1", "u22", "", "01abc", "v.amr", "3"}) {
            writeField(expected, part.getBytes(StandardCharsets.UTF_8));
        }
        writeField(expected, content);

        assertArrayEquals(expected.toByteArray(), GenerateByteUtil.getBytes(report));
    }

    private static void writeField(ByteArrayOutputStream out, byte[] value) {
        int n = value.length;
        out.write(n >>> 24);
        out.write(n >>> 16);
        out.write(n >>> 8);
        out.write(n);
        out.write(value, 0, n);
    }

    @Test
    public void joinedFramesSplitByTheirLengthBytes() {
        byte[] joined = {(byte) 0xEB, (byte) 0x90, 0, 6, 1, 2,
                (byte) 0xEB, (byte) 0x90, 0, 5, 9,
                (byte) 0xEB, (byte) 0x90, 0, 0};
        List<byte[]> frames = SendReportUtil.splitMessage(joined);

        assertEquals(2, frames.size());
        assertArrayEquals(new byte[]{(byte) 0xEB, (byte) 0x90, 0, 6, 1, 2}, frames.get(0));
        assertArrayEquals(new byte[]{(byte) 0xEB, (byte) 0x90, 0, 5, 9}, frames.get(1));
    }
}
