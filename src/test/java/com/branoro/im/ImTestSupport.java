package com.branoro.im;

import android.os.Looper;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.MIMSdkOption;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.network.IMFrame;
import com.branoro.im.sdk.network.IMRequest;
import com.branoro.im.sdk.type.AuthType;
import com.branoro.stub.ImServer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.Socket;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the IM tests: alice logged in to a fresh IM stand-in, another user's client, and waiting for a condition. */
public class ImTestSupport {

    /** Starts the IM stand-in on a free port and logs alice in through MIMClient (as LoginBean does). */
    public static ImServer loginAlice() throws Exception {
        ImServer server = new ImServer(0);
        System.setProperty(MIMClient.SERVER_PROPERTY, server.address());
        MIMSdkOption option = new MIMSdkOption();
        option.username = "alice";
        option.password = "alice1234";
        new Thread(() -> MIMClient.connect(option)).start();
        await(() -> {
            AuthEvent event = EventBus.getDefault().getStickyEvent(AuthEvent.class);
            return event != null && event.getAuthType() == AuthType.LOGIN_SUCCESS;
        });
        await(() -> server.isSynced("alice"));
        return server;
    }

    /** Ends a test on the IM stand-in: the app's state reset, the stand-in closed and the IM channel setting cleared. */
    public static void stop(ImServer server) throws java.io.IOException {
        com.yonghui.zsyh.AppStart.reset();
        server.close();
        System.clearProperty(MIMClient.SERVER_PROPERTY);
    }

    /** Another user's IM client: a socket of its own to the stand-in, logged in as user (the test writes its requests). */
    public static Socket connect(ImServer server, String user, String password) throws Exception {
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(server.address().replaceAll(".*:", "")));
        socket.setSoTimeout(10000);
        socket.getOutputStream().write(new IMRequest(1, "login", new JSONObject().put("username", user).put("password", password)).toBytes());
        IMFrame.read(new DataInputStream(socket.getInputStream())); // the login's answer: the user is online
        return socket;
    }

    /** The first message of the given sub type pushed to that client (offMsg or msg); the app runs meanwhile. */
    public static JSONObject receive(Socket socket, int subType) throws Exception {
        java.util.concurrent.FutureTask<JSONObject> read = new java.util.concurrent.FutureTask<>(() -> {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            for (JSONObject frame; (frame = IMFrame.read(in)) != null; ) {
                JSONArray msgs = frame.optJSONObject("data") == null ? null : frame.getJSONObject("data").optJSONArray("msgs");
                for (int i = 0; msgs != null && i < msgs.length(); i++) {
                    if (msgs.getJSONObject(i).optInt("subType") == subType) return msgs.getJSONObject(i);
                }
            }
            throw new AssertionError("no message of sub type " + subType);
        });
        new Thread(read).start();
        return await(() -> read.isDone() ? read.get() : null);
    }

    /** Runs the main looper until the condition gives a value other than null or false. */
    public static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
