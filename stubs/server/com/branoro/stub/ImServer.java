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
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A stand-in of the IM server (main channel) for tests and local runs, speaking the app's wire format
 * (com.branoro.im.sdk.network.IMFrame): answers login against the users of stubs/server/users.json
 * ([{username, password, roles}]; the roles go back in the login's privileges), answers syncDone (or refuses it a
 * given number of times), pushes a user's offline
 * messages (offMsg, from stubs/server/messages.json: {username: [msg, ...]}) after his login, and pushes kicked
 * to a logged-in user or drops his connection on request. It relays the messages users send (sendMsg): each party of
 * the session (each member of a team's session) gets it as a push (msg) with the server's time, the sender too (his
 * other devices, and the mark that it was sent); a party that is not online gets it with his offline messages at his
 * next login. Tests push their own messages and settings (push). It answers the team requests get_team, get_team_members, apply_team and
 * check_team_sharefile_exist from stubs/server/teams.json ({team_id: {team_id, name, owner, sharefiles: [taskId],
 * members: [{account, nick_in_team, role, team_id}]}}) and the teams it creates (create_team).
 * Listens on the loopback interface; port 0 picks a free port (see address()).
 */
public class ImServer implements AutoCloseable {
    public static final String WRONG_PASSWORD_CODE = "10003";
    public static final String WRONG_PASSWORD_MSG = "wrong username or password";

    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final Map<String, JSONArray> roles = new ConcurrentHashMap<>();
    private final Map<String, String> names = new ConcurrentHashMap<>();
    private final Map<String, Socket> online = new ConcurrentHashMap<>();
    private final Map<String, Boolean> synced = new ConcurrentHashMap<>();
    private final Map<String, Integer> syncDoneRefusals = new ConcurrentHashMap<>();
    private final JSONObject offlineMessages;
    private final JSONObject teams;
    private final ServerSocket server;

    public ImServer(int port) throws IOException {
        this(port, new File("stubs/server/users.json"));
    }

    public ImServer(int port, File usersFile) throws IOException {
        File messagesFile = new File(usersFile.getParentFile(), "messages.json");
        File teamsFile = new File(usersFile.getParentFile(), "teams.json");
        try {
            offlineMessages = messagesFile.exists()
                    ? new JSONObject(new String(Files.readAllBytes(messagesFile.toPath()), "UTF-8")) : new JSONObject();
            teams = teamsFile.exists() ? new JSONObject(new String(Files.readAllBytes(teamsFile.toPath()), "UTF-8")) : new JSONObject();
            JSONArray list = new JSONArray(new String(Files.readAllBytes(usersFile.toPath()), "UTF-8"));
            for (int i = 0; i < list.length(); i++) {
                JSONObject user = list.getJSONObject(i);
                users.put(user.getString("username"), user.getString("password"));
                names.put(user.getString("username"), user.optString("name", user.getString("username")));
                roles.put(user.getString("username"), user.optJSONArray("roles") != null ? user.getJSONArray("roles") : new JSONArray());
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

    /** Pushes a frame of the given cid and data to the user (msg, offMsg ...); false if not online. */
    public boolean push(String username, String cid, JSONObject data) throws IOException {
        Socket socket = online.get(username);
        if (socket == null) {
            return false;
        }
        write(socket, new IMResponse(0, cid, true, null, null, data));
        return true;
    }

    /** Pushes the user's settings (setCache: the data is the settings' JSON text); false if not online. */
    public boolean pushSettings(String username, JSONObject settings) throws IOException {
        Socket socket = online.get(username);
        if (socket == null) {
            return false;
        }
        try {
            byte[] frame = IMFrame.frame(new JSONObject().put("sq", 0).put("cid", "setCache").put("success", true)
                    .put("data", settings.toString()));
            synchronized (socket) {
                socket.getOutputStream().write(frame);
                socket.getOutputStream().flush();
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return true;
    }

    /** Pushes one message (wire fields) to the user as a msg push, or keeps it for his next login when he is not online. */
    public void deliver(String username, JSONObject msg) throws IOException {
        try {
            if (!push(username, "msg", new JSONObject().put("msgs", new JSONArray().put(msg)).put("tids", new JSONArray()))) {
                synchronized (offlineMessages) {
                    JSONArray queued = offlineMessages.optJSONArray(username);
                    if (queued == null) {
                        queued = new JSONArray();
                        offlineMessages.put(username, queued);
                    }
                    queued.put(msg);
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Sends a user's message on: stamped with sender and time, to every member of its team (a sid of teams.json or of
     * a created team), else to every party of its one-to-one session.
     */
    private void relay(String user, IMRequest request) throws IOException, JSONException {
        JSONObject msg = new JSONObject(request.getData().toString());
        long micros = System.currentTimeMillis() * 1000;
        msg.put("fId", user).put("fName", names.getOrDefault(user, user))
                .put("timestamp", String.valueOf(micros / 1000000)).put("timestamp_u", String.format("%06d", micros % 1000000));
        JSONObject team = teams.optJSONObject(msg.optString("sId"));
        if (team != null) {
            JSONArray members = team.getJSONArray("members");
            for (int i = 0; i < members.length(); i++) {
                deliver(members.getJSONObject(i).getString("account"), msg);
            }
            return;
        }
        for (String party : msg.optString("sId").split("\\|")) {
            deliver(party, msg);
        }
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
                } else if ("sendMsg".equals(request.getCid()) && user != null) {
                    relay(user, request);
                    write(socket, new IMResponse(request.getSq(), "sendMsg", true, null, null, new JSONObject().put("mid", request.getData().optString("mid"))));
                } else if ("create_team".equals(request.getCid()) && user != null) {
                    write(socket, createTeam(user, request));
                } else if (("get_team".equals(request.getCid()) || "get_team_members".equals(request.getCid())) && user != null) {
                    write(socket, teamReply(request));
                } else if ("check_team_sharefile_exist".equals(request.getCid()) && user != null) {
                    write(socket, checkShareFile(user, request));
                } else if ("apply_team".equals(request.getCid()) && user != null) {
                    write(socket, applyTeam(user, request));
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

    /**
     * create_team {owner, name, head, members: [{account, app_key}]}: a new team (a fresh id) of the owner (role 1) and
     * the members (role 3), answered with {team: the team without its members}; get_team and get_team_members serve it.
     */
    private IMResponse createTeam(String user, IMRequest request) throws JSONException {
        JSONObject data = request.getData();
        String teamId = "team-" + java.util.UUID.randomUUID();
        JSONArray members = new JSONArray().put(member(user, "1", teamId));
        JSONArray chosen = data.optJSONArray("members");
        for (int i = 0; chosen != null && i < chosen.length(); i++) {
            String account = chosen.getJSONObject(i).optString("account");
            if (!account.equals(user)) {
                members.put(member(account, "3", teamId));
            }
        }
        JSONObject team = new JSONObject().put("team_id", teamId).put("name", data.optString("name"))
                .put("owner", user).put("head", data.optString("head"));
        synchronized (teams) {
            teams.put(teamId, new JSONObject(team.toString()).put("members", members));
        }
        return new IMResponse(request.getSq(), "create_team", true, null, null, new JSONObject().put("team", team));
    }

    private JSONObject member(String account, String role, String teamId) throws JSONException {
        return new JSONObject().put("account", account).put("nick_in_team", names.getOrDefault(account, account))
                .put("role", role).put("team_id", teamId);
    }

    /**
     * check_team_sharefile_exist {team_id, taskId}: {result}, whether the task is one of the team's shared files
     * (sharefiles in teams.json) and the asker one of its members.
     */
    private IMResponse checkShareFile(String user, IMRequest request) throws JSONException {
        JSONObject team = teams.optJSONObject(request.getData().optString("team_id"));
        boolean result = false;
        JSONArray files = team == null ? null : team.optJSONArray("sharefiles");
        for (int i = 0; files != null && i < files.length(); i++) {
            if (files.getString(i).equals(request.getData().optString("taskId"))) {
                JSONArray members = team.getJSONArray("members");
                for (int j = 0; j < members.length(); j++) {
                    result |= user.equals(members.getJSONObject(j).optString("account"));
                }
            }
        }
        return new IMResponse(request.getSq(), "check_team_sharefile_exist", true, null, null, new JSONObject().put("result", result));
    }

    /** get_team: the team without its members; get_team_members: {team_id, timetag, memberlist (JSON text)}. */
    private IMResponse teamReply(IMRequest request) throws JSONException {
        String teamId = request.getData().optString("team_id");
        JSONObject team = teams.optJSONObject(teamId);
        if (team == null) {
            return new IMResponse(request.getSq(), request.getCid(), false, "404", "no team " + teamId, null);
        }
        if ("get_team".equals(request.getCid())) {
            JSONObject info = new JSONObject(team.toString());
            info.remove("members");
            info.remove("sharefiles");
            return new IMResponse(request.getSq(), "get_team", true, null, null, info);
        }
        JSONObject data = new JSONObject().put("team_id", teamId).put("timetag", String.valueOf(System.currentTimeMillis()))
                .put("memberlist", team.getJSONArray("members").toString());
        return new IMResponse(request.getSq(), "get_team_members", true, null, null, data);
    }

    /**
     * apply_team {team_id}: refused for an unknown team or a member; else the owner gets the apply notice (type 2,
     * subType 2, body {team_id, from}) and the answer is {team_id}. The owner's decision is not served.
     */
    private IMResponse applyTeam(String user, IMRequest request) throws JSONException, IOException {
        String teamId = request.getData().optString("team_id");
        JSONObject team = teams.optJSONObject(teamId);
        if (team == null) {
            return new IMResponse(request.getSq(), "apply_team", false, "404", "no team " + teamId, null);
        }
        JSONArray members = team.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (user.equals(members.getJSONObject(i).optString("account"))) {
                return new IMResponse(request.getSq(), "apply_team", false, "409", "already in the team", null);
            }
        }
        deliver(team.optString("owner"), new JSONObject().put("mid", UUID.randomUUID().toString()).put("sId", teamId)
                .put("fId", user).put("fName", names.getOrDefault(user, user)).put("type", 2).put("subType", 2)
                .put("scene", "team").put("body", new JSONObject().put("team_id", teamId).put("from", user).toString())
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("timestamp_u", "000000"));
        return new IMResponse(request.getSq(), "apply_team", true, null, null, new JSONObject().put("team_id", teamId));
    }

    /** The login's user, its MAM user (userInfo, as the MAM server sends it) and a MAM access token (MamServer takes it). */
    private JSONObject loginData(String name) throws JSONException {
        String token = UUID.randomUUID().toString();
        MamServer.tokens.put(token, name);
        JSONObject user = new JSONObject().put("username", name);
        JSONObject userInfo = new JSONObject().put("uid", name).put("username", name).put("name", names.getOrDefault(name, name));
        JSONArray userRoles = roles.containsKey(name) ? roles.get(name) : new JSONArray();
        JSONObject loginRes = new JSONObject().put("privileges", new JSONObject().put("roles", userRoles))
                .put("userInfo", userInfo).put("user", user).put("accessToken", token);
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
