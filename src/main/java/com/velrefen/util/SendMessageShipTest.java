/*
 * Sends one fixed request frame over a TCP socket and collects the full reply. doRequest opens the
 * socket through createSocket, writes the frame and reads until the peer closes the stream. It
 * then closes its own side and returns the bytes, or null when nothing came back.
 */
package com.velrefen.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class SendMessageShipTest {


    private final static String TAG = "SendMessageShipTest";

    private static Socket socket;

    public static byte[] doRequest() throws Exception {

        createSocket();
        DataOutputStream writer = new DataOutputStream(socket.getOutputStream());
        // A fixed 10-byte request frame, sent unchanged on every call.
        byte[] bytes = new byte[]{(byte) 0xeb, (byte) 0x90, 0, 0x0a, (byte) 0x86, 0x22, 0, 0x05, 0, 0x0f};
        writer.write(bytes);
        writer.flush();

        InputStream inputStream = socket.getInputStream();
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        byte[] tmp = new byte[1000];
        int len = 0;
        // read blocks until data arrives and returns -1 only when the peer closes, so this loop
        // ends only on end of stream.
        while ((len = inputStream.read(tmp)) != -1) {
            byteOut.write(tmp, 0, len);
            byteOut.flush();
        }
        // The peer closed the connection, so the next request opens a new socket.
        socket.close();
        if (byteOut.size() > 0) {
            Log.i(TAG, ByteUtil.bytesToHexString(byteOut.toByteArray()));
            return byteOut.toByteArray();
        } else {
            Log.i(TAG, "未查询到数据");
        }

        return null;
    }

    private static synchronized void createSocket() {
        if (socket == null || socket.isClosed()) {
            try {
                socket = new Socket("10.10.100.254", 8899);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
