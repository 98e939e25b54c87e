package com.branoro.im.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.exception.IMNotLoginException;
import com.branoro.im.sdk.interceptor.ImInterceptor;
import com.branoro.im.sdk.manager.EventManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.manager.ManagerFactory;
import com.branoro.im.sdk.model.IMUserInfo;
import com.branoro.im.sdk.model.ServerInfo;
import com.branoro.im.sdk.network.IMRequest;
import com.branoro.im.sdk.network.IMSocketClient;
import com.branoro.im.sdk.network.file.FileSocketClient;
import com.branoro.im.sdk.network.file.FileSocketClientRec;
import com.branoro.im.sdk.type.AuthType;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry point of the IM SDK. connect() logs a user in; every outcome is posted as a sticky
 * AuthEvent on the default EventBus (LOGIN_SUCCESS, LOGIN_FAILED, NETWORK_ERROR, CONNECT_FAILED,
 * KICKED). The connection is a Netty channel to the IM server (IMSocketClient, wire format in
 * IMFrame); its replies and pushes are handled by the SDK's ResponseHandler.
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
    private static final MIMClient INSTANCE = new MIMClient();
    private static final String SID_DELIMITER = "|";
    private final List<ImInterceptor> interceptors = new CopyOnWriteArrayList<>();
    private static volatile String loginRes;
    private static volatile ServerInfo serverInfo;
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
    /**
     * The file server, "host:port", from the system property branoro.im.fileserver.
     */
    public static final String FILE_SERVER_PROPERTY = "branoro.im.fileserver";
    private static final String DEFAULT_FILE_SERVER = "127.0.0.1:18082";
    private volatile FileSocketClient fileClient;
    private volatile FileSocketClientRec fileClientRec;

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
        MIMSdkOption.defRecFileDir = new java.io.File(getContext().getFilesDir(), "im_file").getPath();
        if (debug) {
            MLog.d("MIMClient connect " + username + " restart:" + sdkOption.isRestart + " passwordType:" + sdkOption.passwordType);
        }
        if (imCommand.loginCode == 2) {
            onAuthEvent(new AuthEvent(AuthType.LOGIN_FAILED, null, "IM login failure switched on in developer mode"));
            return;
        }
        if (!isNetworkAvailable()) {
            onAuthEvent(new AuthEvent(AuthType.NETWORK_ERROR));
            return;
        }
        if (!openChannel(sdkOption)) {
            onAuthEvent(new AuthEvent(AuthType.CONNECT_FAILED));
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
        if (client.send(IMRequest.prepareLogin(option, getAppKey()))) {
            return true;
        }
        disconnect();
        return false;
    }

    private static final IMSocketClient.Listener LISTENER = new IMSocketClient.Listener() {
        @Override
        public void onClosed(IMSocketClient client) {
            if (client == channel) {
                login = false;
            }
        }
    };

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

    /**
     * Posts a login outcome as the sticky AuthEvent (EventManager's auth events come here); a
     * success marks the client logged in.
     */
    public static void onAuthEvent(AuthEvent event) {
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
        INSTANCE.closeFileClients();
        username = null;
        password = null;
        imUserInfo = null;
        loginRes = null;
        serverInfo = null;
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

    /**
     * The SDK's manager of the given interface (or the ResponseHandler), from ManagerFactory: one
     * instance per class, made on first request and then shared. Null for an unknown class.
     */
    public static <T> T getManager(Class<T> type) {
        return ManagerFactory.getManager(type);
    }

    /**
     * The connection that uploads to the file server (branoro.im.fileserver), made on first use.
     */
    public FileSocketClient getFileClient() {
        if (fileClient == null) {
            synchronized (this) {
                if (fileClient == null) {
                    String[] hostPort = fileServer();
                    fileClient = new FileSocketClient(hostPort[0], Integer.parseInt(hostPort[1]));
                }
            }
        }
        return fileClient;
    }

    /** The connection that downloads from the file server, made on first use. */
    public FileSocketClientRec getFileClientRec() {
        if (fileClientRec == null) {
            synchronized (this) {
                if (fileClientRec == null) {
                    String[] hostPort = fileServer();
                    fileClientRec = new FileSocketClientRec(hostPort[0], Integer.parseInt(hostPort[1]));
                }
            }
        }
        return fileClientRec;
    }

    /** Closes the file connections; the next transfer makes new ones. */
    private synchronized void closeFileClients() {
        if (fileClient != null) {
            fileClient.close();
            fileClient = null;
        }
        if (fileClientRec != null) {
            fileClientRec.close();
            fileClientRec = null;
        }
    }

    private static String[] fileServer() {
        String server = System.getProperty(FILE_SERVER_PROPERTY, DEFAULT_FILE_SERVER);
        int colon = server.lastIndexOf(':');
        return new String[]{server.substring(0, colon), server.substring(colon + 1)};
    }

    public static Context getContext() {
        return CommonApplication.getApp();
    }

    /** Writes framed bytes on the main channel; false when not connected. */
    public static boolean send(byte[] frame) {
        IMSocketClient client = channel;
        return client != null && client.send(frame);
    }

    /** The client; holds what the app registers on it (interceptors). */
    public static MIMClient getInstance() {
        return INSTANCE;
    }

    /** The app's interceptors of received messages, asked in order. */
    public List<ImInterceptor> getInterceptors() {
        return interceptors;
    }

    /** The delimiter inside a session id (SidManager). */
    public static String getSidDelimiter() {
        return SID_DELIMITER;
    }

    /** Keeps the raw loginRes JSON of the current login (also saved locally as "imuser"). */
    public static void setLoginRes(String res) {
        loginRes = res;
    }

    public static void set(IMUserInfo userInfo) {
        imUserInfo = userInfo;
    }

    /** Keeps the server addresses of the current login (also saved locally as "servers"). */
    public static void set(ServerInfo info) {
        serverInfo = info;
    }

    /** The account as the IM server names it after login (may differ in form from what was typed). */
    public static void updateUsername(String name) {
        username = name;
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
