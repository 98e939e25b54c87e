/*
 * Stand-in for com.szsicod.print.escpos.PrinterAPI of a vendor receipt printer SDK that no package registry serves.
 * Written from its caller, BlueToothPlugin: text, QR codes and raw bytes sent as ESC/POS commands to the printer
 * that the BluetoothAPI connects to. Each call answers 0 on success and -1 on failure.
 */
package com.szsicod.print.escpos;

import com.szsicod.print.io.BluetoothAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class PrinterAPI {
    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    private static final byte LF = 0x0A;

    private OutputStream out;

    public int connect(BluetoothAPI io) {
        try {
            out = io.open();
            out.write(new byte[]{ESC, '@'}); // initialise
            out.flush();
            return 0;
        } catch (IOException e) {
            out = null;
            return -1;
        }
    }

    /** Prints text in the charset; cut adds a feed and a partial cut after it. */
    public int printString(String text, String charset, boolean cut) {
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(text.getBytes(charset));
            data.write(LF);
            if (cut) {
                data.write(new byte[]{ESC, 'd', 3, GS, 'V', 1});
            }
            return send(data.toByteArray());
        } catch (IOException e) {
            return -1;
        }
    }

    /** Prints the QR code of text, each module size dots wide (1 to 16); cut as in printString. */
    public int printQRCode(String text, int size, boolean cut) {
        byte[] content = text.getBytes(StandardCharsets.UTF_8);
        int stored = content.length + 3;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(new byte[]{GS, '(', 'k', 4, 0, 49, 65, 50, 0}, 0, 9); // model 2
        data.write(new byte[]{GS, '(', 'k', 3, 0, 49, 67, (byte) Math.max(1, Math.min(16, size))}, 0, 8);
        data.write(new byte[]{GS, '(', 'k', 3, 0, 49, 69, 49}, 0, 8); // error correction M
        data.write(new byte[]{GS, '(', 'k', (byte) (stored & 0xff), (byte) (stored >> 8), 49, 80, 48}, 0, 8);
        data.write(content, 0, content.length);
        data.write(new byte[]{GS, '(', 'k', 3, 0, 49, 81, 48}, 0, 8); // print it
        data.write(LF);
        if (cut) {
            data.write(new byte[]{ESC, 'd', 3, GS, 'V', 1}, 0, 6);
        }
        return send(data.toByteArray());
    }

    /** Writes raw bytes; the number written or -1. */
    public int writeIO(byte[] data, int offset, int length, int timeoutMs) {
        if (out == null) {
            return -1;
        }
        try {
            out.write(data, offset, length);
            out.flush();
            return length;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Feeds one line. */
    public int printFeed() {
        return send(new byte[]{LF});
    }

    private int send(byte[] data) {
        return writeIO(data, 0, data.length, 0) == data.length ? 0 : -1;
    }
}
