/*
 * A stand-in of the mail server's Exchange-style JSON API (the real one is not reachable here), for tests and runs on
 * this machine. MamServer hands it the paths "/token" and ".../API/Email/..." (the mail configuration it gives names
 * its own host). Mailboxes, by address, are in stubs/server/mail.json: each a list of folders (folderId, displayName,
 * parentFolderId, messages in the server's form); the passwords are those of stubs/server/users.json (key "email").
 *   POST token               form "grant_type=password&username=<address>&password=<password>": {"access_token"}
 *                            or 400. Every API call needs "Authorization: Bearer <token>", else 401.
 *   getFolderTree            {} = the top folders, {parentFolderId} = its children; each with childFolderCount
 *   getFolder                {folderId}: totalCount, unreadCount
 *   searchMessage            {folderId, pageSize, offset, flag, isRead, sender, toRecipients, subject, body}: the
 *                            matching messages, newest first, from offset
 *   getMessage               {itemId}
 *   setReadMarks, setFlags   {itemIds, isRead | flag}
 *   deleteMessages           {itemIds}; moveMessages, copyMessages {itemIds, folderId}
 *   sendMail, saveMail       {subject, body, toRecipients, ccRecipients, bccRecipients (';'-joined)}: into the sender's
 *                            "Sent Items" (sent: also into each known recipient's Inbox) or "Drafts"
 *   replyMail, forwardMail   {itemId, body, replyAll | recipients}: a sent "RE: " / "FW: " message as sendMail
 *   getAttachment/<itemId>/<n>  the content of the message's n-th attachment (each attachment {name, content} gets
 *                            its "link" and "size" here)
 * GET webmail?user=<address>  the web mail: a page listing the inbox (unread marked), the portal's mail link.
 * expireTokens() makes the server refuse the tokens handed out so far (401), as when they time out.
 */
package com.branoro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MailServer {
    /** The path of the web mail page. */
    public static final String WEBMAIL = "/webmail";
    private final JsonObject mailboxes;
    private final Map<String, String> passwords = new HashMap<>();
    /** Tokens handed out, with their mailbox address. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The calls answered so far ("token", "API/Email/getFolderTree", ...), in order. */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    public MailServer(Path mailFile, JsonArray users) throws IOException {
        mailboxes = new JsonParser().parse(new String(Files.readAllBytes(mailFile), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement user : users) {
            JsonObject u = user.getAsJsonObject();
            if (u.has("email")) passwords.put(u.get("email").getAsString(), u.get("password").getAsString());
        }
        for (Map.Entry<String, JsonElement> mailbox : mailboxes.entrySet()) {
            for (JsonElement folder : mailbox.getValue().getAsJsonArray()) {
                for (JsonElement m : folder.getAsJsonObject().getAsJsonArray("messages")) linkAttachments(m.getAsJsonObject());
            }
        }
    }

    /** Gives each attachment of the message the link of its content and its size. */
    private static void linkAttachments(JsonObject message) {
        if (!message.has("attachments") || !message.get("attachments").isJsonArray()) return;
        JsonArray attachments = message.getAsJsonArray("attachments");
        for (int i = 0; i < attachments.size(); i++) {
            JsonObject a = attachments.get(i).getAsJsonObject();
            a.addProperty("link", "API/Email/getAttachment/" + message.get("itemId").getAsString() + "/" + i);
            a.addProperty("size", a.get("content").getAsString().getBytes(StandardCharsets.UTF_8).length);
        }
    }

    /** Whether the path is one of this server's. */
    public static boolean serves(String path) {
        return path.equals("/token") || path.equals(WEBMAIL) || path.contains("/API/Email/");
    }

    public void expireTokens() {
        tokens.clear();
    }

    public List<String> getCalls() {
        return calls;
    }

    /** The folders of the mailbox (as mail.json holds them, with the changes made since). */
    public synchronized JsonArray folders(String address) {
        return mailboxes.getAsJsonArray(address);
    }

    /** Unread messages in the mailbox's Inbox (0 without a mailbox). */
    public synchronized int unreadCount(String address) {
        if (!mailboxes.has(address)) return 0;
        int unread = 0;
        for (JsonElement m : messages(folders(address), folderId(folders(address), "Inbox"))) {
            if (m.getAsJsonObject().get("isRead").getAsInt() == 0) unread++;
        }
        return unread;
    }

    public synchronized void handle(HttpExchange exchange, String path) throws IOException {
        String body = read(exchange.getRequestBody());
        if (path.equals(WEBMAIL)) {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            String user = query.startsWith("user=") ? query.substring(5) : "";
            if (!mailboxes.has(user)) {
                send(exchange, 404, "");
                return;
            }
            StringBuilder page = new StringBuilder("<html><body><h3>Inbox</h3><ul>");
            for (JsonElement e : messages(folders(user), folderId(folders(user), "Inbox"))) {
                JsonObject m = e.getAsJsonObject();
                boolean unread = m.get("isRead").getAsInt() == 0;
                page.append("<li>").append(unread ? "<b>" : "").append(escape(m.get("subject").getAsString()))
                        .append(" \u2014 ").append(escape(m.get("sender").getAsString())).append(unread ? "</b>" : "").append("</li>");
            }
            byte[] html = page.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, html.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(html);
            }
            return;
        }
        if (path.equals("/token")) {
            calls.add("token");
            Map<String, String> form = new HashMap<>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            String user = form.get("username");
            if (!"password".equals(form.get("grant_type")) || user == null || !String.valueOf(passwords.get(user)).equals(form.get("password"))) {
                send(exchange, 400, "{\"error\":\"invalid_grant\"}");
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, user);
            send(exchange, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\"}");
            return;
        }
        String call = path.substring(path.indexOf("API/Email/"));
        calls.add(call);
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String user = auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        if (user == null) {
            send(exchange, 401, "{\"message\":\"Authorization has been denied for this request.\"}");
            return;
        }
        if (call.startsWith("API/Email/getAttachment/")) {
            String[] id = call.substring("API/Email/getAttachment/".length()).split("/");
            JsonObject m = find(folders(user), id[0]);
            if (m == null || !m.has("attachments") || m.getAsJsonArray("attachments").size() <= Integer.parseInt(id[1])) {
                send(exchange, 404, "{}");
                return;
            }
            send(exchange, 200, m.getAsJsonArray("attachments").get(Integer.parseInt(id[1])).getAsJsonObject().get("content").getAsString());
            return;
        }
        JsonObject request = body.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
        JsonArray folders = folders(user);
        JsonElement reply;
        switch (call.substring("API/Email/".length())) {
            case "getFolderTree":
                reply = folderTree(folders, request.has("parentFolderId") ? request.get("parentFolderId").getAsString() : null);
                break;
            case "getFolder": {
                JsonArray messages = messages(folders, request.get("folderId").getAsString());
                int unread = 0;
                for (JsonElement m : messages) if (m.getAsJsonObject().get("isRead").getAsInt() == 0) unread++;
                JsonObject counts = new JsonObject();
                counts.addProperty("totalCount", messages.size());
                counts.addProperty("unreadCount", unread);
                reply = counts;
                break;
            }
            case "searchMessage":
                reply = search(messages(folders, request.get("folderId").getAsString()), request);
                break;
            case "getMessage":
                reply = find(folders, request.get("itemId").getAsString());
                break;
            case "setReadMarks":
            case "setFlags": {
                String field = call.endsWith("setReadMarks") ? "isRead" : "flag";
                for (JsonElement id : request.getAsJsonArray("itemIds")) {
                    JsonObject m = id.isJsonNull() ? null : find(folders, id.getAsString());
                    if (m != null) m.addProperty(field, request.get(field).getAsInt());
                }
                reply = null;
                break;
            }
            case "deleteMessages":
                for (JsonElement id : request.getAsJsonArray("itemIds")) if (!id.isJsonNull()) remove(folders, id.getAsString());
                reply = null;
                break;
            case "moveMessages":
            case "copyMessages": {
                JsonArray target = messages(folders, request.get("folderId").getAsString());
                for (JsonElement id : request.getAsJsonArray("itemIds")) {
                    if (id.isJsonNull()) continue;
                    JsonObject m = call.endsWith("moveMessages") ? remove(folders, id.getAsString()) : copy(find(folders, id.getAsString()));
                    if (m != null) target.add(m);
                }
                reply = null;
                break;
            }
            case "sendMail":
            case "saveMail":
                compose(user, request.has("subject") ? request.get("subject").getAsString() : "", request, call.endsWith("sendMail"));
                reply = null;
                break;
            case "replyMail": {
                JsonObject original = find(folders, request.get("itemId").getAsString());
                String to = original.get("sender").getAsString();
                if (request.get("replyAll").getAsInt() == 1 && original.has("toRecipients")) {
                    for (String r : original.get("toRecipients").getAsString().split(",")) if (!r.equals(user)) to += ";" + r;
                }
                request.addProperty("toRecipients", to);
                compose(user, "RE: " + original.get("subject").getAsString(), request, true);
                reply = null;
                break;
            }
            case "forwardMail": {
                JsonObject original = find(folders, request.get("itemId").getAsString());
                request.addProperty("body", request.get("body").getAsString() + original.get("body").getAsString());
                compose(user, "FW: " + original.get("subject").getAsString(), request, true);
                reply = null;
                break;
            }
            default:
                send(exchange, 404, "{}");
                return;
        }
        send(exchange, 200, reply == null ? "" : reply.toString());
    }

    private static JsonArray folderTree(JsonArray folders, String parentId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : folders) {
            JsonObject f = e.getAsJsonObject();
            String parent = f.has("parentFolderId") ? f.get("parentFolderId").getAsString() : null;
            if (parentId == null ? parent == null : parentId.equals(parent)) {
                JsonObject folder = new JsonObject();
                folder.add("displayName", f.get("displayName"));
                folder.add("folderId", f.get("folderId"));
                if (parent != null) folder.addProperty("parentFolderId", parent);
                int children = 0;
                for (JsonElement c : folders) {
                    JsonObject child = c.getAsJsonObject();
                    if (child.has("parentFolderId") && child.get("parentFolderId").getAsString().equals(f.get("folderId").getAsString())) children++;
                }
                folder.addProperty("childFolderCount", children);
                out.add(folder);
            }
        }
        return out;
    }

    private static JsonArray messages(JsonArray folders, String folderId) {
        for (JsonElement e : folders) {
            if (e.getAsJsonObject().get("folderId").getAsString().equals(folderId)) return e.getAsJsonObject().getAsJsonArray("messages");
        }
        throw new IllegalArgumentException("no folder " + folderId);
    }

    private static JsonArray search(JsonArray messages, JsonObject request) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : messages) {
            JsonObject m = e.getAsJsonObject();
            if (request.has("flag") && m.get("flag").getAsInt() != request.get("flag").getAsInt()) continue;
            if (request.has("isRead") && m.get("isRead").getAsInt() != request.get("isRead").getAsInt()) continue;
            if (!contains(m, "sender", request) || !contains(m, "toRecipients", request)
                    || !contains(m, "subject", request) || !contains(m, "body", request)) continue;
            hits.add(m);
        }
        hits.sort((a, b) -> b.get("dateTimeSent").getAsString().compareTo(a.get("dateTimeSent").getAsString()));
        int offset = request.has("offset") ? request.get("offset").getAsInt() : 0;
        int size = request.has("pageSize") ? request.get("pageSize").getAsInt() : hits.size();
        JsonArray out = new JsonArray();
        for (int i = offset; i < hits.size() && i < offset + size; i++) out.add(hits.get(i));
        return out;
    }

    private static boolean contains(JsonObject message, String field, JsonObject request) {
        if (!request.has(field)) return true;
        return message.has(field) && message.get(field).getAsString().toLowerCase(Locale.ROOT)
                .contains(request.get(field).getAsString().toLowerCase(Locale.ROOT));
    }

    private static JsonObject find(JsonArray folders, String itemId) {
        for (JsonElement f : folders) {
            for (JsonElement m : f.getAsJsonObject().getAsJsonArray("messages")) {
                if (m.getAsJsonObject().get("itemId").getAsString().equals(itemId)) return m.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject remove(JsonArray folders, String itemId) {
        for (JsonElement f : folders) {
            JsonArray messages = f.getAsJsonObject().getAsJsonArray("messages");
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getAsJsonObject().get("itemId").getAsString().equals(itemId)) return messages.remove(i).getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject copy(JsonObject message) {
        if (message == null) return null;
        JsonObject copy = message.deepCopy();
        copy.addProperty("itemId", "m-" + UUID.randomUUID());
        return copy;
    }

    /** A new message from user: into its Sent Items (sent) or Drafts, and when sent into each known recipient's Inbox. */
    private void compose(String user, String subject, JsonObject request, boolean sent) {
        JsonObject m = new JsonObject();
        m.addProperty("itemId", "m-" + UUID.randomUUID());
        m.addProperty("subject", subject);
        m.addProperty("sender", user);
        for (String field : new String[]{"toRecipients", "ccRecipients", "bccRecipients"}) {
            if (request.has(field)) m.addProperty(field, request.get(field).getAsString().replace(';', ','));
        }
        m.addProperty("body", request.has("body") ? request.get("body").getAsString() : "");
        m.addProperty("isRead", 1);
        m.addProperty("flag", 0);
        m.addProperty("dateTimeSent", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date()));
        if (request.has("attachments") && request.get("attachments").isJsonArray()) {
            m.add("attachments", request.get("attachments"));
            linkAttachments(m);
        }
        messages(folders(user), folderId(folders(user), sent ? "Sent Items" : "Drafts")).add(m);
        if (!sent) return;
        List<String> recipients = new ArrayList<>();
        for (String field : new String[]{"toRecipients", "ccRecipients", "bccRecipients"}) {
            if (m.has(field)) for (String r : m.get(field).getAsString().split(",")) recipients.add(r.trim());
        }
        for (String r : recipients) {
            if (mailboxes.has(r)) {
                JsonObject delivered = copy(m);
                delivered.addProperty("isRead", 0);
                messages(folders(r), folderId(folders(r), "Inbox")).add(delivered);
            }
        }
    }

    private static String folderId(JsonArray folders, String displayName) {
        for (JsonElement f : folders) {
            if (f.getAsJsonObject().get("displayName").getAsString().equalsIgnoreCase(displayName)) return f.getAsJsonObject().get("folderId").getAsString();
        }
        throw new IllegalArgumentException("no folder " + displayName);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
