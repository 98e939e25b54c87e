package com.branoro.im.sdk;

import com.branoro.im.sdk.impl.SidManagerImpl;
import com.branoro.im.sdk.manager.SidManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.exception.IMNotLoginException;
import com.branoro.im.sdk.model.IMUserInfo;
import com.branoro.im.sdk.network.IMRequest;
import com.branoro.im.sdk.network.IMResponse;
import com.branoro.im.sdk.network.IMSocketClient;
import com.google.gson.Gson;

import org.json.JSONObject;
import com.branoro.im.sdk.type.AuthType;

import org.greenrobot.eventbus.EventBus;

/**
 * Entry point of the IM SDK. connect() logs a user in; every outcome is posted as a sticky
 * AuthEvent on the default EventBus (LOGIN_SUCCESS, LOGIN_FAILED, NETWORK_ERROR, CONNECT_FAILED,
 * KICKED). The connection is a socket to the IM server (IMSocketClient, wire format in IMFrame).
 * The client keeps the credentials of the last login so the app can log in again
 * (onResume, LoginBean.doRestart).
 */
public class MIMClient {

    /**
     * Developer switches (DeveloperBean): loginCode 1 = normal login, 2 = every login fails;
     * heartBeatCode 3 = heartbeats are logged, 4 = not.
     */
    public static class IMCommand {
        public volatile int loginCode = 1;
        public volatile int heartBeatCode = 4;
    }

    private static final IMCommand imCommand = new IMCommand();
    private static final Map<Class<?>, Object> managers = new ConcurrentHashMap<>();
    private static volatile String username;
    private static volatile String password;
    private static volatile IMUserInfo imUserInfo;
    /**
     * True from a successful login until disconnect or logout.
     */
    private static volatile boolean login;
    private static volatile boolean debug;
    /**
     * The IM server, "host:port", from the system property branoro.im.server.
     */
    public static final String SERVER_PROPERTY = "branoro.im.server";
    private static final String DEFAULT_SERVER = "127.0.0.1:18081";
    private static volatile IMSocketClient channel;

    private MIMClient() {
    }

    /**
     * Logs in with the given option; blocking, so callers run it off the main thread. A previous
     * AuthEvent is removed first, so a screen registering later sees only this login's outcome.
     */
    public static synchronized void connect(MIMSdkOption sdkOption) {
        EventBus.getDefault().removeStickyEvent(AuthEvent.class);
        disconnect();
        username = sdkOption.username;
        password = sdkOption.password;
        if (debug) {
            MLog.d("MIMClient connect " + username + " restart:" + sdkOption.isRestart + " passwordType:" + sdkOption.passwordType);
        }
        if (imCommand.loginCode == 2) {
            post(new AuthEvent(AuthType.LOGIN_FAILED, null, "IM login failure switched on in developer mode"));
            return;
        }
        if (!isNetworkAvailable()) {
            post(new AuthEvent(AuthType.NETWORK_ERROR));
            return;
        }
        if (!openChannel(sdkOption)) {
            post(new AuthEvent(AuthType.CONNECT_FAILED));
        }
        // With a channel open, the server's login reply posts LOGIN_SUCCESS or LOGIN_FAILED.
    }

    /**
     * Opens the socket to the IM server named by branoro.im.server and sends the login request;
     * false when the server cannot be reached.
     */
    private static boolean openChannel(MIMSdkOption option) {
        String server = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        int colon = server.lastIndexOf(':');
        IMSocketClient client;
        try {
            client = new IMSocketClient(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)), LISTENER);
        } catch (RuntimeException e) {
            MLog.e("MIMClient: bad " + SERVER_PROPERTY + " " + server);
            return false;
        }
        if (!client.open()) {
            return false;
        }
        channel = client;
        return client.send(IMRequest.prepareLogin(option, getAppKey()));
    }

    private static final IMSocketClient.Listener LISTENER = new IMSocketClient.Listener() {
        @Override
        public void onResponse(IMSocketClient client, IMResponse response) {
            if (client == channel) {
                handle(client, response);
            }
        }

        @Override
        public void onClosed(IMSocketClient client) {
            if (client == channel) {
                login = false;
            }
        }
    };

    /**
     * Replies and pushes of the main channel: login (then syncDone), syncDone, kicked.
     */
    private static void handle(IMSocketClient client, IMResponse response) {
        JSONObject data = response.getDataObject();
        switch (response.getCid()) {
            case "login":
                if (!response.isSuccess()) {
                    post(new AuthEvent(AuthType.LOGIN_FAILED, response.getErrorCode(), response.getErrorMsg()));
                    return;
                }
                client.send(IMRequest.prepareSyncDone());
                JSONObject loginRes = data == null ? null : data.optJSONObject("loginRes");
                if (loginRes != null) {
                    imUserInfo = new Gson().fromJson(loginRes.toString(), IMUserInfo.class);
                }
                post(new AuthEvent(AuthType.LOGIN_SUCCESS));
                break;
            case "syncDone":
                if (!response.isSuccess()) {
                    client.send(IMRequest.prepareSyncDone());
                }
                break;
            case "kicked": {
                String reason = data == null ? "" : data.optString("reason");
                String from = data == null ? null : data.optString("from");
                String code = "same account login".equals(reason) ? "IM_1001"
                        : "admin operate".equals(reason) ? "IM_1002" : "IM_1000";
                disconnect();
                post(new AuthEvent(AuthType.KICKED, code, from, reason));
                break;
            }
            default:
                MLog.d("MIMClient: no handler for " + response.getCid());
        }
    }

    private static boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) CommonApplication.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            // Without ACCESS_NETWORK_STATE the state cannot be read; let the connection attempt decide.
            MLog.e(e);
            return true;
        }
    }

    private static void post(AuthEvent event) {
        if (event.getAuthType() == AuthType.LOGIN_SUCCESS) {
            login = true;
        }
        MLog.d("MIMClient auth " + event.getAuthType().name());
        EventBus.getDefault().postSticky(event);
    }

    /**
     * Closes the connection; the credentials stay for a later login.
     */
    public static void disconnect() {
        login = false;
        IMSocketClient client = channel;
        channel = null;
        if (client != null) {
            client.close();
        }
    }

    /**
     * Ends the session of user uid: disconnects and forgets the credentials and user info.
     */
    public static synchronized void logout(String uid) {
        if (debug) {
            MLog.d("MIMClient logout " + uid);
        }
        disconnect();
        EventBus.getDefault().removeStickyEvent(AuthEvent.class);
        username = null;
        password = null;
        imUserInfo = null;
    }

    /**
     * Called when the app comes to the front.
     *
     * @throws IMNotLoginException when no user is logged in, so the caller logs in again
     */
    public static void onResume() throws IMNotLoginException {
        if (!login) {
            throw new IMNotLoginException("IM client is not logged in");
        }
    }

    /** The SDK's manager of the given interface, one shared instance each. */
    @SuppressWarnings("unchecked")
    public static <T> T getManager(Class<T> type) {
        Object manager = managers.get(type);
        if (manager == null && type == SidManager.class) {
            manager = new SidManagerImpl();
            managers.put(type, manager);
        }
        return (T) manager;
    }

    public static String getAppKey() {
        return CommonApplication.getApp().getBaseAppKey();
    }

    public static String getUsername() {
        return username;
    }

    public static String getPassword() {
        return password;
    }

    /**
     * The user info of the current login, or null before a successful login.
     */
    public static IMUserInfo getIMUserInfo() {
        return imUserInfo;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setIsDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static IMCommand getIMCommand() {
        return imCommand;
    }

    /**
     * Sets a developer switch: 1/2 the login code, 3/4 the heartbeat-log code. Other values are
     * ignored.
     */
    public static void set(int code) {
        if (code == 1 || code == 2) {
            imCommand.loginCode = code;
        } else if (code == 3 || code == 4) {
            imCommand.heartBeatCode = code;
        }
    }
}
