/*
 * A stand-in of the MAM REST server (the real one is not reachable here), for tests and runs on
 * this machine. It answers the requests of com.branoro.map.sdk.rest.MapRestClient below any path
 * ending in "mam-api/" (the app calls "<branoro.server>//mam-api/..."), in the envelope of
 * com.drarezo.http.result.Result: {"code":200,"msg":"success","data":...}.
 *   POST user/login        form fields appKey, username, password (DES/ECB of the password with
 *                          the app key), sign ...; checked against the users in stubs/server/users.json.
 *                          The staff portal's default password (DEFAULT_PASSWORD, given to new staff) is
 *                          also taken for any known user: the app's first-login check (CustomAspect
 *                          checkDefaultPw, on the staff-portal host) sends it here
 *   POST user/logout       always succeeds
 *   GET  login/href        no links (empty list)
 *   GET  app/checkUpdate   no new version (latestVersion null), or the one set by setLatestVersion
 *   GET  app/download/<file>  the apk bytes of that version (bundle "app/download/ZSYH-<version>.apk")
 *   GET  device/waitingExecute  the data-erase orders queued for the deviceId by queueDataErase
 *                          (each answered once), else an empty list
 *   GET  user/captcha      a PNG (imageWidth x imageHeight) showing a new 4-digit code
 *   GET  user/mailConfig   the mail server's configuration: this server (exchange://127.0.0.1:<port>)
 *   GET  user/avatar       the logged-in user's (accessToken header) avatar: the url of the person's headPhoto
 *                          in stubs/server/org.json ("extInfo"), else empty
 *   GET  widget/list       the app store's categories with their modules, "widgets" of
 *                          stubs/server/apps.json (displayType below 3 = favourite)
 *   POST privacy/agree     form fields version, agree: the user's choice on the privacy policy, answered back
 *   GET  app/homePage      the home page (banner advertisement), "homePage" of apps.json
 *   GET  module/<identifier>-<version>.zip   a module's bundle: the files of stubs/server/modules/<identifier>
 *                          zipped (HTTP status 404 when there is no such folder)
 *   POST widget/favorite/add, widget/favorite/remove   form fields identifiers: those modules of the
 *                          widget list become favourites (displayType 2, isFavorite) / removed ones (3)
 *   POST widget/favorite/sort   identifiers in their new order: the first gets the highest seq
 *   GET  widget/taskCount  a module's task-count URL (taskCountUrl of apps.json) with identifier and the
 *                          logged-in user's accessToken (an IM login's too): {"count": n} of "taskCounts" in apps.json
 *   POST qrcode/request    login by QR code (MasScanLoginClient): form field uuid of a login that newScanLogin
 *                          made (the QR code a login page shows) -> data {token}; an unknown or used uuid fails
 *   POST qrcode/login, qrcode/cancel  uuid and that token: the logged-in user (accessToken header) confirms,
 *                          or cancels, the login (scanLoginState tells)
 *   GET  sticker/packages  the sticker packages of stubs/server/stickers.json: id, name, smallPicUrl
 *   GET  sticker/package   query id: that package's stickers (id "<package>-<n>", packageId, name, url)
 *   GET  sticker/image/<id>.png  a PNG showing the package's or sticker's name
 *   GET  head/<uid>.png    a PNG showing the uid (the head photos that org.json names)
 * POST /collect is the analytics collector (Countly, host analytics.example): it keeps each event's
 * form fields (msgJson, topic), read back by analytics().
 * POST /push-api/bind is the push server's bind (host push.example): form account, bind (true/false),
 * appKey, deviceId, romType; pushBound(account) tells the last one.
 * Paths below "muc-api/" (the organisation server, same host) go to OrgServer (stubs/server/org.json), the
 * mail API's ("/token", ".../API/Email/...") and the web mail to MailServer (stubs/server/mail.json),
 * paths below "schedule-api/" (the schedule server) to ScheduleServer (stubs/server/schedule.json).
 * The staff portal's proxy ("mas-api/proxy?alias=portal.email.*") answers the user's mail count and web mail link;
 * its other paths below "mas-api/" (the to-do centre) go to PortalServer (stubs/server/portal.json), and
 * paths below "serviceno-api/" (the service-account server) go to ServiceNoServer (stubs/server/serviceno.json),
 * paths below "luckymoney-api/" (the red-packet server) to LuckyMoneyServer (stubs/server/luckymoney.json).
 * "sncode-api/sn?op=checkSN&sn=&userCode=" is the appliance SN server's check (registerSn makes an SN known).
 * Anything else answers code 404.
 */
package com.branoro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class MamServer {
    /** The port of the tests' setting branoro.server (http://127.0.0.1:18080). */
    public static final int DEFAULT_PORT = 18080;
    public static final Path DEFAULT_USERS = Paths.get("stubs", "server", "users.json");
    /** Code and message of a refused login. */
    public static final int LOGIN_FAILED = 40001;
    public static final String LOGIN_FAILED_MSG = "Wrong username or password";
    /** The default password of a user who has not set one yet (the app's placeholder for it). */
    public static final String DEFAULT_PASSWORD = "DEFAULT_PASSWORD_PLACEHOLDER";

    private final HttpServer server;
    private final JsonArray users;
    private final JsonObject apps;
    private final JsonArray stickers;
    private final OrgServer org;
    private final MailServer mail;
    private final ScheduleServer schedule;
    private final PortalServer portal;
    /** The modules' files, one folder per identifier. */
    private final Path modules;
    private final ServiceNoServer serviceNo;
    private final LuckyMoneyServer luckyMoney;
    /** Access tokens handed out by login, with their user: this server's and ImServer's (one platform's logins). */
    static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The calls answered so far (path below mam-api/), in order. */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private volatile JsonObject latestVersion;
    private volatile byte[] apk;
    private final Map<String, List<Integer>> eraseOrders = new HashMap<>();
    /** Logins by QR code, by uuid: {token, state}. */
    private final Map<String, String[]> scanLogins = new ConcurrentHashMap<>();
    private final List<Map<String, String>> analytics = new CopyOnWriteArrayList<>();
    private final Map<String, Boolean> pushBindings = new ConcurrentHashMap<>();
    /** Access tokens that expireTokens has ended: calls with them are answered code 30004. */
    private final List<String> expired = new CopyOnWriteArrayList<>();

    public MamServer(int port, Path usersFile) throws IOException {
        users = new JsonParser().parse(new String(Files.readAllBytes(usersFile), StandardCharsets.UTF_8)).getAsJsonArray();
        apps = new JsonParser().parse(new String(Files.readAllBytes(usersFile.resolveSibling("apps.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        stickers = new JsonParser().parse(new String(Files.readAllBytes(usersFile.resolveSibling("stickers.json")), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("packages");
        org = new OrgServer(usersFile.resolveSibling("org.json"));
        mail = new MailServer(usersFile.resolveSibling("mail.json"), users);
        schedule = new ScheduleServer(usersFile.resolveSibling("schedule.json"));
        portal = new PortalServer(usersFile.resolveSibling("portal.json"));
        modules = usersFile.resolveSibling("modules");
        serviceNo = new ServiceNoServer(usersFile.resolveSibling("serviceno.json"));
        luckyMoney = new LuckyMoneyServer(usersFile.resolveSibling("luckymoney.json"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:18080 with stubs/server/users.json. */
    public static MamServer start() throws IOException {
        return start(DEFAULT_PORT);
    }

    public static MamServer start(int port) throws IOException {
        MamServer mam = new MamServer(port, DEFAULT_USERS);
        mam.server.start();
        return mam;
    }

    private static final int MAX_SN_SETUPS = 3;
    private final Map<String, Integer> snChecks = new ConcurrentHashMap<>();

    public void stop() {
        server.stop(0);
    }

    /** The mail server of the mail configuration (this host). */
    public MailServer getMail() {
        return mail;
    }

    /** The service-account server (this host). */
    public ServiceNoServer getServiceNo() {
        return serviceNo;
    }

    /** Makes an appliance's serial number known to the SN server (sncode-api/sn?op=checkSN). */
    public void registerSn(String sn) {
        snChecks.put(sn, 0);
    }

    /**
     * The SN server's check: callbackStatus "1" for a known appliance, "2" once it has been checked for
     * a Wi-Fi setup more than MAX_SN_SETUPS times, "0" for an unknown one.
     */
    private JsonObject snCheck(Map<String, String> query) {
        JsonObject reply = new JsonObject();
        String sn = String.valueOf(query.get("sn"));
        Integer checks = "checkSN".equals(query.get("op")) ? snChecks.get(sn) : null;
        if (checks != null) {
            snChecks.put(sn, checks + 1);
        }
        reply.addProperty("callbackStatus", checks == null ? "0" : checks < MAX_SN_SETUPS ? "1" : "2");
        return reply;
    }

    /** The red-packet server (this host). */
    public LuckyMoneyServer getLuckyMoney() {
        return luckyMoney;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * From now on app/checkUpdate announces this version (optional unless force) with its release
     * note, and app/download serves apk as its file.
     */
    public void setLatestVersion(String version, String releaseNote, boolean force, byte[] apk) {
        JsonObject info = new JsonObject();
        info.addProperty("version", version);
        info.addProperty("releaseNote", releaseNote);
        info.addProperty("bundle", "app/download/ZSYH-" + version + ".apk");
        info.addProperty("forceUpdate", force);
        this.apk = apk;
        latestVersion = info;
    }

    /** Queues a remote data-erase order (its id) for the device. */
    public synchronized void queueDataErase(String deviceId, int id) {
        eraseOrders.computeIfAbsent(deviceId, k -> new ArrayList<>()).add(id);
    }

    /**
     * A login page (e.g. the web portal's) shows a new login QR code: returns its uuid. The code is the JSON
     * {"target":"com.branoro.msd.taskScanLogin","action":"scan_login","param":{"uuid":uuid}}.
     */
    public String newScanLogin() {
        String uuid = UUID.randomUUID().toString();
        scanLogins.put(uuid, new String[]{null, "waiting"});
        return uuid;
    }

    /** The state of a login by QR code: waiting, scanned, confirmed:<user>, cancelled (null: unknown uuid). */
    public String scanLoginState(String uuid) {
        String[] login = scanLogins.get(uuid);
        return login == null ? null : login[1];
    }

    private synchronized JsonObject scanLogin(String call, Map<String, String> form, String user) {
        String[] login = scanLogins.get(form.getOrDefault("uuid", ""));
        if (call.equals("qrcode/request")) {
            if (login == null || !login[1].equals("waiting")) {
                return fail(404, "QR code expired");
            }
            login[0] = UUID.randomUUID().toString();
            login[1] = "scanned";
            JsonObject data = new JsonObject();
            data.addProperty("token", login[0]);
            return ok(data);
        }
        if (login == null || !login[1].equals("scanned") || !login[0].equals(form.get("token"))) {
            return fail(400, "Invalid token");
        }
        if (call.equals("qrcode/cancel")) {
            login[1] = "cancelled";
        } else if (user == null) {
            return fail(401, "Not logged in");
        } else {
            login[1] = "confirmed:" + user;
        }
        return ok(null);
    }

    /** Whether the app has made this call (e.g. "app/checkUpdate"). */
    public boolean called(String call) {
        return calls.contains(call);
    }

    /** The analytics events collected so far (form fields msgJson and topic), in order. */
    public List<Map<String, String>> analytics() {
        return analytics;
    }

    /** Ends the logins made so far: their further calls are answered code 30004 (login expired), no message. */
    public void expireTokens() {
        expired.addAll(tokens.keySet());
        tokens.clear();
    }

    /** Whether the account is bound for push on the last bind request (null: none). */
    public Boolean pushBound(String account) {
        return pushBindings.get(account);
    }

    private synchronized JsonArray takeEraseOrders(String deviceId) {
        JsonArray orders = new JsonArray();
        List<Integer> ids = eraseOrders.remove(deviceId);
        if (ids != null) {
            for (int id : ids) {
                JsonObject order = new JsonObject();
                order.addProperty("id", id);
                orders.add(order);
            }
        }
        return orders;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The raw request target: "//mam-api/..." would be read as an authority by URI.getPath().
        String path = exchange.getRequestURI().toString().split("\\?")[0];
        if (MailServer.serves(path)) {
            mail.handle(exchange, path);
            return;
        }
        Map<String, String> parameters = query(exchange);
        if (path.contains("mas-api/") && !tokens.containsKey(String.valueOf(parameters.getOrDefault("access_token", parameters.get("accessToken"))))) {
            exchange.sendResponseHeaders(401, -1); // the staff portal's calls carry a token that a login handed out
            exchange.close();
            return;
        }
        if (path.endsWith("mas-api/proxy") && parameters.getOrDefault("alias", "").startsWith("portal.email.")) {
            reply(exchange, portalMail(parameters));
            return;
        }
        int muc = path.indexOf("muc-api/");
        if (muc >= 0) {
            Map<String, String> params = query(exchange);
            params.putAll(form(exchange));
            reply(exchange, org.answer(path.substring(muc + "muc-api/".length()), params));
            return;
        }
        if (path.endsWith("mas-api/proxy") && "mas.rar.original".equals(parameters.get("alias"))) {
            byte[] file = portal.original(parameters);
            exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            if (file != null) exchange.getResponseBody().write(file);
            exchange.close();
            return;
        }
        if (path.contains("mas-api/")) {
            reply(exchange, portal.answer(parameters));
            return;
        }
        if (path.equals("/collect")) {
            analytics.add(form(exchange));
            reply(exchange, ok(null));
            return;
        }
        if (path.equals("/push-api/bind")) {
            Map<String, String> bind = form(exchange);
            pushBindings.put(bind.get("account"), Boolean.valueOf(bind.get("bind")));
            reply(exchange, ok(null));
            return;
        }
        int sno = path.indexOf("serviceno-api/");
        if (sno >= 0) {
            reply(exchange, serviceNo.answer(path.substring(sno + "serviceno-api/".length()), form(exchange)));
            return;
        }
        if (path.endsWith("/sncode-api/sn")) {
            reply(exchange, snCheck(query(exchange)));
            return;
        }
        int lm = path.indexOf("luckymoney-api/");
        if (lm >= 0) {
            reply(exchange, luckyMoney.answer(path.substring(lm + "luckymoney-api/".length()), form(exchange)));
            return;
        }
        int sch = path.indexOf("schedule-api/");
        if (sch >= 0) {
            String body = new String(body(exchange), StandardCharsets.UTF_8);
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            JsonObject reply;
            try {
                reply = schedule.answer(path.substring(sch + "schedule-api/".length()), query(exchange),
                        type.startsWith("application/x-www-form-urlencoded") ? pairs(body) : new HashMap<>(), body);
            } catch (Exception e) {
                reply = fail(500, String.valueOf(e.getMessage()));
            }
            reply(exchange, reply);
            return;
        }
        int at = path.indexOf("mam-api/");
        String call = at < 0 ? path : path.substring(at + "mam-api/".length());
        calls.add(call);
        if (expired.contains(String.valueOf(exchange.getRequestHeaders().getFirst("accessToken")))) {
            reply(exchange, fail(30004, ""));
            return;
        }
        byte[] file = apk;
        if (call.equals("user/captcha")) {
            byte[] png = captcha(query(exchange));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
            return;
        }
        if (call.startsWith("head/")) {
            byte[] png = label(call.substring("head/".length()).replace(".png", ""), 96, 96);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
            return;
        }
        if (call.startsWith("sticker/image/")) {
            String id = call.substring("sticker/image/".length()).replace(".png", "");
            String label = stickerName(id);
            if (label != null) {
                byte[] png = label(label, 120, 120);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(png);
                }
                return;
            }
        }
        if (call.startsWith("app/download/") && file != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
            return;
        }
        if (call.startsWith("module/") && call.endsWith(".zip")) {
            String name = call.substring("module/".length(), call.lastIndexOf('-') > 0 ? call.lastIndexOf('-') : call.length());
            Path dir = modules.resolve(name);
            if (!name.contains("/") && !name.contains("..") && Files.isDirectory(dir)) {
                byte[] zip = zip(dir);
                exchange.getResponseHeaders().set("Content-Type", "application/zip");
                exchange.sendResponseHeaders(200, zip.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(zip);
                }
                return;
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        JsonObject reply;
        try {
            switch (call) {
                case "user/login":
                    reply = login(form(exchange));
                    break;
                case "sticker/packages":
                    reply = ok(stickerPackages());
                    break;
                case "sticker/package":
                    reply = stickerList(query(exchange).get("id"));
                    break;
                case "user/logout":
                    reply = ok(null);
                    break;
                case "login/href":
                    reply = ok(new JsonArray());
                    break;
                case "device/waitingExecute":
                    reply = ok(takeEraseOrders(query(exchange).getOrDefault("deviceId", "")));
                    break;
                case "app/checkUpdate": {
                    JsonObject update = new JsonObject();
                    if (latestVersion != null) update.add("latestVersion", latestVersion);
                    reply = ok(update);
                    break;
                }
                case "user/avatar":
                    reply = avatar(tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("accessToken"))));
                    break;
                case "user/mailConfig": {
                    JsonObject config = new JsonObject();
                    config.addProperty("config", "exchange://127.0.0.1:" + getPort());
                    reply = ok(config);
                    break;
                }
                case "widget/list":
                    reply = ok(apps.get("widgets"));
                    break;
                case "app/homePage":
                    reply = ok(apps.get("homePage"));
                    break;
                case "widget/favorite/add":
                case "widget/favorite/remove":
                case "widget/favorite/sort":
                    changeFavorites(call, values(new String(body(exchange), StandardCharsets.UTF_8), "identifiers"));
                    reply = ok(null);
                    break;
                case "privacy/agree": {
                    Map<String, String> form = form(exchange);
                    JsonObject agree = new JsonObject();
                    agree.addProperty("version", form.get("version"));
                    agree.addProperty("agree", Boolean.parseBoolean(form.get("agree")));
                    reply = ok(agree);
                    break;
                }
                case "widget/taskCount": {
                    Map<String, String> query = query(exchange);
                    if (!tokens.containsKey(String.valueOf(query.get("accessToken")))) {
                        reply = fail(401, "Not logged in");
                        break;
                    }
                    JsonObject counts = apps.has("taskCounts") ? apps.getAsJsonObject("taskCounts") : new JsonObject();
                    JsonObject count = new JsonObject();
                    String id = String.valueOf(query.get("identifier"));
                    count.addProperty("count", counts.has(id) ? counts.get(id).getAsInt() : 0);
                    reply = ok(count);
                    break;
                }
                case "qrcode/request":
                case "qrcode/login":
                case "qrcode/cancel":
                    reply = scanLogin(call, form(exchange), tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("accessToken"))));
                    break;
                default:
                    reply = fail(404, "Not found: " + call);
            }
        } catch (Exception e) {
            reply = fail(500, String.valueOf(e.getMessage()));
        }
        reply(exchange, reply);
    }

    private static void reply(HttpExchange exchange, JsonObject reply) throws IOException {
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject login(Map<String, String> form) throws Exception {
        String appKey = form.getOrDefault("appKey", "");
        String username = form.get("username");
        String password = decrypt(appKey, form.get("password"));
        for (JsonElement element : users) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("username").getAsString().equals(username)
                    && (user.get("password").getAsString().equals(password) || DEFAULT_PASSWORD.equals(password))) {
                JsonObject userInfo = new JsonObject();
                userInfo.addProperty("uid", username);
                userInfo.addProperty("username", username);
                userInfo.addProperty("name", user.has("name") ? user.get("name").getAsString() : username);
                userInfo.addProperty("sex", user.has("sex") ? user.get("sex").getAsString() : "");
                if (user.has("email")) userInfo.add("email", user.get("email"));
                if (user.has("extras")) userInfo.add("extras", user.get("extras"));
                JsonObject privileges = new JsonObject();
                privileges.add("roles", user.has("roles") ? user.get("roles") : new JsonArray());
                privileges.add("appAccess", user.has("appAccess") ? user.get("appAccess") : new JsonObject());
                JsonObject data = new JsonObject();
                String token = UUID.randomUUID().toString();
                tokens.put(token, username);
                data.addProperty("accessToken", token);
                data.addProperty("secretKey", UUID.randomUUID().toString());
                data.add("userInfo", userInfo);
                data.add("privileges", privileges);
                return ok(data);
            }
        }
        return fail(LOGIN_FAILED, LOGIN_FAILED_MSG);
    }

    /**
     * The staff portal's proxy (mas-api/proxy?alias=...&arg0={"fdNo": user}), mail part: portal.email.getEmailCount
     * gives the unread mail in the user's inbox, portal.email.getEmailUrl the link of its web mail (MailServer), as
     * returnInfo with returnCode 9; a user without a mailbox gets returnCode 1.
     */
    private JsonObject portalMail(Map<String, String> query) {
        JsonObject reply = new JsonObject();
        String alias = query.getOrDefault("alias", "");
        String email = null;
        if (query.containsKey("arg0")) {
            JsonElement user = new JsonParser().parse(query.get("arg0")).getAsJsonObject().get("fdNo");
            for (JsonElement element : users) {
                JsonObject u = element.getAsJsonObject();
                if (user != null && u.get("username").getAsString().equals(user.getAsString()) && u.has("email")) {
                    email = u.get("email").getAsString();
                }
            }
        }
        if (email == null || !(alias.equals("portal.email.getEmailCount") || alias.equals("portal.email.getEmailUrl"))) {
            reply.addProperty("returnCode", 1);
            reply.addProperty("returnMessage", "No mailbox");
            return reply;
        }
        reply.addProperty("returnCode", 9);
        reply.addProperty("returnInfo", alias.endsWith("Count") ? String.valueOf(mail.unreadCount(email))
                : "http://127.0.0.1:" + getPort() + MailServer.WEBMAIL + "?user=" + email);
        return reply;
    }

    /** The files below the folder as a zip, with paths relative to it. */
    private static byte[] zip(Path dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); java.util.stream.Stream<Path> files = Files.walk(dir)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(dir.relativize(file).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** Marks the modules of the widget list as favourites or removed ones, or gives them their new order. */
    private synchronized void changeFavorites(String call, List<String> ids) {
        for (JsonElement category : apps.getAsJsonObject("widgets").getAsJsonArray("categories")) {
            for (JsonElement element : category.getAsJsonObject().getAsJsonArray("modules")) {
                JsonObject module = element.getAsJsonObject();
                int at = ids.indexOf(module.get("identifier").getAsString());
                if (at < 0) continue;
                if (call.endsWith("add") || call.endsWith("remove")) {
                    module.addProperty("displayType", call.endsWith("add") ? 2 : 3);
                    module.addProperty("isFavorite", call.endsWith("add"));
                }
                else module.addProperty("seq", ids.size() - at);
            }
        }
    }

    private JsonObject avatar(String uid) {
        if (uid == null) {
            return fail(401, "Not logged in");
        }
        JsonObject ext = org.answer("personal/extInfo", Collections.singletonMap("uid", uid)).getAsJsonObject("data");
        JsonObject avatar = new JsonObject();
        avatar.addProperty("uid", uid);
        avatar.addProperty("url", ext.has("headPhoto") ? ext.get("headPhoto").getAsString() : "");
        return ok(avatar);
    }

    private JsonArray stickerPackages() {
        JsonArray list = new JsonArray();
        for (JsonElement e : stickers) {
            JsonObject p = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("id", p.get("id"));
            item.add("name", p.get("name"));
            item.addProperty("smallPicUrl", "sticker/image/" + p.get("id").getAsInt() + ".png");
            list.add(item);
        }
        return list;
    }

    private JsonObject stickerList(String packageId) {
        for (JsonElement e : stickers) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("id").getAsString().equals(packageId)) {
                JsonArray list = new JsonArray();
                JsonArray names = p.getAsJsonArray("stickers");
                for (int i = 0; i < names.size(); i++) {
                    JsonObject sticker = new JsonObject();
                    sticker.addProperty("id", packageId + "-" + i);
                    sticker.addProperty("packageId", p.get("id").getAsInt());
                    sticker.add("name", names.get(i));
                    sticker.addProperty("url", "sticker/image/" + packageId + "-" + i + ".png");
                    list.add(sticker);
                }
                return ok(list);
            }
        }
        return fail(404, "No sticker package " + packageId);
    }

    /** The name of package "<id>" or of sticker "<package>-<n>", null when there is none. */
    private String stickerName(String id) {
        String[] parts = id.split("-");
        for (JsonElement e : stickers) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("id").getAsString().equals(parts[0])) {
                if (parts.length == 1) {
                    return p.get("name").getAsString();
                }
                JsonArray names = p.getAsJsonArray("stickers");
                int n = parts[1].matches("\\d+") ? Integer.parseInt(parts[1]) : -1;
                return n >= 0 && n < names.size() ? names.get(n).getAsString() : null;
            }
        }
        return null;
    }

    private byte[] captcha(Map<String, String> query) throws IOException {
        String code = String.valueOf(1000 + new java.util.Random().nextInt(9000));
        int width = Integer.parseInt(query.getOrDefault("imageWidth", "200"));
        int height = Integer.parseInt(query.getOrDefault("imageHeight", "80"));
        return label(code, width, height);
    }

    /** A PNG of the text, dark on white. */
    private static byte[] label(String code, int width, int height) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(java.awt.Color.DARK_GRAY);
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, height / 2));
        g.drawString(code, width / 5, height * 2 / 3);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** The parameters of the request's query string. */
    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawQuery();
        return raw == null ? new HashMap<>() : pairs(raw);
    }

    /** The client's DES/ECB/PKCS5 with the first 8 bytes of the app key, Base64. */
    private static String decrypt(String appKey, String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            byte[] key = Arrays.copyOf(appKey.getBytes(StandardCharsets.UTF_8), 8);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        return pairs(new String(body(exchange), StandardCharsets.UTF_8));
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        return bytes.toByteArray();
    }

    /** Every value of a field that a form repeats (identifiers=a&identifiers=b), in order. */
    private static List<String> values(String encoded, String name) throws IOException {
        List<String> values = new ArrayList<>();
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
                values.add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static Map<String, String> pairs(String encoded) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("msg", "success");
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    static JsonObject fail(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    /** Runs the server until the process ends: MamServer [port]. */
    public static void main(String[] args) throws IOException {
        MamServer mam = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("MAM stand-in on http://127.0.0.1:" + mam.getPort() + "/mam-api/ (users: " + DEFAULT_USERS + ")");
    }
}
