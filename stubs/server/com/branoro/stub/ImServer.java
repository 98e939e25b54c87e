package com.branoro.stub;

import com.branoro.im.sdk.network.IMFrame;
import com.branoro.im.sdk.network.IMRequest;
import com.branoro.im.sdk.network.IMResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A stand-in of the IM server (main channel) for tests and local runs, speaking the app's wire format
 * (com.branoro.im.sdk.network.IMFrame): answers login against the users of stubs/server/users.json
 * ([{username, password, roles}]; the roles go back in the login's privileges), answers syncDone (or refuses it a given number of times), pushes a user's offline
 * messages (offMsg, from stubs/server/messages.json: {username: [msg, ...]}) after his login, and pushes kicked
 * to a logged-in user or drops his connection on request.
 * Listens on the loopback interface; port 0 picks a free port (see address()).
 */
public class ImServer implements AutoCloseable {
    public static final String WRONG_PASSWORD_CODE = "10003";
    public static final String WRONG_PASSWORD_MSG = "wrong username or password";

    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final Map<String, JSONArray> roles = new ConcurrentHashMap<>();
    private final Map<String, Socket> online = new ConcurrentHashMap<>();
    private final Map<String, Boolean> synced = new ConcurrentHashMap<>();
    private final Map<String, Integer> syncDoneRefusals = new ConcurrentHashMap<>();
    private final JSONObject offlineMessages;
    private final ServerSocket server;

    public ImServer(int port) throws IOException {
        this(port, new File("stubs/server/users.json"));
    }

    public ImServer(int port, File usersFile) throws IOException {
        File messagesFile = new File(usersFile.getParentFile(), "messages.json");
        try {
            offlineMessages = messagesFile.exists()
                    ? new JSONObject(new String(Files.readAllBytes(messagesFile.toPath()), "UTF-8")) : new JSONObject();
            JSONArray list = new JSONArray(new String(Files.readAllBytes(usersFile.toPath()), "UTF-8"));
            for (int i = 0; i < list.length(); i++) {
                users.put(list.getJSONObject(i).getString("username"), list.getJSONObject(i).getString("password"));
                roles.put(list.getJSONObject(i).getString("username"), list.getJSONObject(i).optJSONArray("roles") != null
                        ? list.getJSONObject(i).getJSONArray("roles") : new JSONArray());
            }
        } catch (JSONException e) {
            throw new IOException("bad users file " + usersFile, e);
        }
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "ImServer");
        accept.setDaemon(true);
        accept.start();
    }

    /** "host:port", the value for the system property branoro.im.server. */
    public String address() {
        return server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
    }

    /** True once the user's client has sent syncDone after logging in. */
    public boolean isSynced(String username) {
        return synced.containsKey(username);
    }

    /** Changes the user's password (as an administrator would): the next login with the old one fails. */
    public void setPassword(String username, String password) {
        users.put(username, password);
    }

    /** Answers the user's next syncDone requests, times of them, with a failure (the user is not synced by those). */
    public void refuseSyncDone(String username, int times) {
        syncDoneRefusals.put(username, times);
    }

    /** Pushes kicked {reason, from} to the user's connection and closes it; false if not online. */
    public boolean kick(String username, String reason, String from) throws IOException {
        Socket socket = online.remove(username);
        if (socket == null) {
            return false;
        }
        try {
            JSONObject data = new JSONObject().put("reason", reason).put("from", from);
            write(socket, new IMResponse(0, "kicked", true, null, null, data));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        socket.close();
        return true;
    }

    /** Closes the user's connection without a word (a dropped network); false if not online. */
    public boolean drop(String username) throws IOException {
        Socket socket = online.remove(username);
        if (socket == null) {
            return false;
        }
        synced.remove(username);
        socket.close();
        return true;
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "ImServer-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        String user = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            JSONObject frame;
            while ((frame = IMFrame.read(in)) != null) {
                IMRequest request = IMRequest.from(frame);
                if ("login".equals(request.getCid())) {
                    String name = request.getData().optString("username");
                    if (users.containsKey(name) && users.get(name).equals(request.getData().optString("password"))) {
                        user = name;
                        synced.remove(name);
                        online.put(name, socket);
                        write(socket, new IMResponse(request.getSq(), "login", true, null, null, loginData(name)));
                        JSONArray msgs = offlineMessages.optJSONArray(name);
                        if (msgs != null && msgs.length() > 0) {
                            JSONObject data = new JSONObject().put("msgs", msgs).put("tids", new JSONArray());
                            write(socket, new IMResponse(0, "offMsg", true, null, null, data));
                        }
                    } else {
                        write(socket, new IMResponse(request.getSq(), "login", false, WRONG_PASSWORD_CODE, WRONG_PASSWORD_MSG, null));
                    }
                } else if ("syncDone".equals(request.getCid()) && user != null
                        && syncDoneRefusals.getOrDefault(user, 0) > 0) {
                    syncDoneRefusals.merge(user, -1, Integer::sum);
                    write(socket, new IMResponse(request.getSq(), "syncDone", false, "500", "sync not ready", null));
                } else if ("syncDone".equals(request.getCid()) && user != null) {
                    synced.put(user, true);
                    write(socket, new IMResponse(request.getSq(), "syncDone", true, null, null, null));
                } else {
                    write(socket, new IMResponse(request.getSq(), request.getCid(), false, "404", "not served by the stand-in", null));
                }
            }
        } catch (IOException | JSONException e) {
            // connection ended
        } finally {
            if (user != null) {
                online.remove(user, socket);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private JSONObject loginData(String name) throws JSONException {
        JSONObject user = new JSONObject().put("username", name);
        JSONArray userRoles = roles.containsKey(name) ? roles.get(name) : new JSONArray();
        JSONObject loginRes = new JSONObject().put("privileges", new JSONObject().put("roles", userRoles))
                .put("userInfo", new JSONObject().put("uid", name)).put("user", user);
        return new JSONObject().put("loginRes", loginRes).put("servers", new JSONObject());
    }

    private static void write(Socket socket, IMResponse response) throws IOException {
        synchronized (socket) {
            OutputStream out = socket.getOutputStream();
            out.write(response.toBytes());
            out.flush();
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (Socket s : online.values()) {
            s.close();
        }
        online.clear();
    }
}
