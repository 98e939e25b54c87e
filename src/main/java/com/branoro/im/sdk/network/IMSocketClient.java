package com.branoro.im.sdk.network;

import com.branoro.common.sdk.log.MLog;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The IM main channel: one TCP connection carrying IMFrames. open() connects and starts a reader
 * thread that hands each received IMResponse to the listener; send() writes framed bytes.
 */
public class IMSocketClient {
    private static final int CONNECT_TIME_OUT = 7000;

    public interface Listener {
        void onResponse(IMSocketClient client, IMResponse response);

        /** The connection ended (closed by the server or broken); not called after close(). */
        void onClosed(IMSocketClient client);
    }

    private final String host;
    private final int port;
    private final Listener listener;
    private Socket socket;
    private OutputStream out;
    private volatile boolean closed;

    public IMSocketClient(String host, int port, Listener listener) {
        this.host = host;
        this.port = port;
        this.listener = listener;
    }

    /** Connects; false when the server cannot be reached. */
    public boolean open() {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIME_OUT);
            out = socket.getOutputStream();
        } catch (IOException e) {
            MLog.e("IM connect " + host + ":" + port + " failed: " + e);
            close();
            return false;
        }
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read();
            }
        }, "IMReader");
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    private void read() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            JSONObject frame;
            while (!closed && (frame = IMFrame.read(in)) != null) {
                listener.onResponse(this, IMResponse.from(frame));
            }
        } catch (IOException e) {
            if (!closed) {
                MLog.e("IM read failed: " + e);
            }
        }
        if (!closed) {
            close();
            listener.onClosed(this);
        }
    }

    public synchronized boolean send(byte[] frame) {
        if (closed || out == null) {
            return false;
        }
        try {
            out.write(frame);
            out.flush();
            return true;
        } catch (IOException e) {
            MLog.e("IM send failed: " + e);
            return false;
        }
    }

    public void close() {
        closed = true;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }
}
