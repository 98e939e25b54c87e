/*
 * A stand-in of the staff portal's proxy API (to-do centre), for tests and runs on
 * this machine. The app calls it at "https://portal.example/mas-api/proxy?alias=...", which the
 * server setting sends to the MAM stand-in's host, so MamServer hands every path below "mas-api/"
 * to it. It answers the requests of com.branoro.waitdo.WaitDoMessageClient from
 * stubs/server/portal.json ("todos": {user: [item, ...]}, item fields as ToDoVo with "type" 1 to do,
 * 2 to read, 99 done):
 *   alias portal.todo.getTodoList   the user's (targets [{"PersonNo":user}]) items of the type, page
 *                                   pageNo of rowSize items, as msg.message (JSON of ToDoData)
 *   alias portal.todo.getTodoCount  the user's (target {"PersonNo":user}) count of each asked type
 *                                   (type [{"type":"1"}, ...]), as msg.message (JSON list of ToDoCountVo)
 * It is also the file service of archives on the server (RarDisplayActivity's RarClient), each archive a folder
 * stubs/server/archives/<fileId> of its entries:
 *   alias mas.rar.file       the entries of archive fileId ({code 0, data.fileList [{fileName, fileType, id}]})
 *   alias mas.x2pr.file      entry id as PDF pages: a PDF is its own one page ({code 0, pages [{title, url}]});
 *                            other types cannot be converted here (code 1 and a message)
 *   alias mas.rar.original   the bytes of entry id (original(), which MamServer sends)
 * Any other alias answers returnCode 404 (MamServer answers the mail aliases from the mailboxes). MamServer refuses
 * (HTTP 401) every call below mas-api/ without a token that a login handed out (access_token, or accessToken).
 */
package com.branoro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public class PortalServer {
    private final JsonObject data;
    private final Path archives;

    public PortalServer(Path dataFile) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        archives = dataFile.resolveSibling("archives");
    }

    /** The bytes of an archive's entry (alias mas.rar.original, id "fileId/name"), or null. */
    public byte[] original(Map<String, String> query) throws IOException {
        Path entry = entry(query.get("id"));
        return entry == null ? null : Files.readAllBytes(entry);
    }

    private Path entry(String id) {
        if (id == null) return null;
        Path entry = archives.resolve(id).normalize();
        return entry.startsWith(archives) && Files.isRegularFile(entry) ? entry : null;
    }

    private JsonObject archive(String fileId) throws IOException {
        JsonObject reply = new JsonObject();
        Path dir = fileId == null ? null : archives.resolve(fileId).normalize();
        if (dir == null || !dir.startsWith(archives) || !Files.isDirectory(dir)) {
            reply.addProperty("code", 1);
            reply.addProperty("msg", "No such file");
            return reply;
        }
        JsonArray list = new JsonArray();
        try (java.util.stream.Stream<Path> entries = Files.list(dir).sorted()) {
            for (Path entry : (Iterable<Path>) entries::iterator) {
                String name = entry.getFileName().toString();
                JsonObject file = new JsonObject();
                file.addProperty("fileName", name);
                file.addProperty("fileType", name.substring(name.lastIndexOf('.') + 1));
                file.addProperty("id", fileId + "/" + name);
                list.add(file);
            }
        }
        JsonObject files = new JsonObject();
        files.add("fileList", list);
        reply.addProperty("code", 0);
        reply.add("data", files);
        return reply;
    }

    private JsonObject pages(Map<String, String> query) {
        JsonObject reply = new JsonObject();
        String id = query.get("id");
        if (entry(id) == null || !id.toLowerCase().endsWith(".pdf")) {
            reply.addProperty("code", 1);
            reply.addProperty("msg", "This file cannot be converted");
            return reply;
        }
        JsonObject page = new JsonObject();
        page.addProperty("title", id.substring(id.lastIndexOf('/') + 1));
        page.addProperty("url", "https://files.example/mas-api/proxy?alias=mas.rar.original&accessToken="
                + query.get("accessToken") + "&id=" + id);
        JsonArray pages = new JsonArray();
        pages.add(page);
        reply.addProperty("code", 0);
        reply.add("pages", pages);
        return reply;
    }

    /** The answer to "proxy" with its query parameters (alias chooses the service). */
    public JsonObject answer(Map<String, String> query) throws IOException {
        String alias = String.valueOf(query.get("alias"));
        switch (alias) {
            case "mas.rar.file":
                return archive(query.get("fileId"));
            case "mas.x2pr.file":
                return pages(query);
            case "portal.todo.getTodoList":
                return todoList(person(query.get("targets")), Integer.parseInt(query.getOrDefault("type", "1")),
                        Integer.parseInt(query.getOrDefault("pageNo", "1")), Integer.parseInt(query.getOrDefault("rowSize", "7")));
            case "portal.todo.getTodoCount":
                return todoCount(person(query.get("target")), query.getOrDefault("type", "[]"));
            default: {
                JsonObject reply = new JsonObject();
                reply.addProperty("returnCode", 404);
                reply.addProperty("returnMessage", "Unknown alias " + alias);
                return reply;
            }
        }
    }

    /** The PersonNo of a target given as {"PersonNo":..} or [{"PersonNo":..}]. */
    private static String person(String target) {
        if (target == null) return "";
        JsonElement element = new JsonParser().parse(target);
        if (element.isJsonArray()) element = element.getAsJsonArray().size() > 0 ? element.getAsJsonArray().get(0) : new JsonObject();
        JsonObject object = element.getAsJsonObject();
        return object.has("PersonNo") ? object.get("PersonNo").getAsString() : "";
    }

    private JsonArray items(String user, int type) {
        JsonObject todos = data.getAsJsonObject("todos");
        JsonArray all = todos.has(user) ? todos.getAsJsonArray(user) : new JsonArray();
        JsonArray out = new JsonArray();
        for (JsonElement item : all) {
            if (item.getAsJsonObject().get("type").getAsInt() == type) out.add(item);
        }
        return out;
    }

    private JsonObject todoList(String user, int type, int page, int rows) {
        JsonArray items = items(user, type);
        JsonArray docs = new JsonArray();
        for (int i = (page - 1) * rows; i >= 0 && i < items.size() && i < page * rows; i++) docs.add(items.get(i));
        JsonObject list = new JsonObject();
        list.addProperty("count", items.size());
        list.addProperty("pageno", page);
        list.addProperty("pageCount", (items.size() + rows - 1) / rows);
        list.add("docs", docs);
        return message(list.toString());
    }

    private JsonObject todoCount(String user, String types) {
        JsonArray counts = new JsonArray();
        for (JsonElement asked : new JsonParser().parse(types).getAsJsonArray()) {
            int type = asked.getAsJsonObject().get("type").getAsInt();
            JsonObject count = new JsonObject();
            count.addProperty("type", type);
            count.addProperty("count", items(user, type).size());
            counts.add(count);
        }
        return message(counts.toString());
    }

    /** The to-do services' envelope: {"msg":{"message":..,"returnState":1}}. */
    private static JsonObject message(String message) {
        JsonObject msg = new JsonObject();
        msg.addProperty("message", message);
        msg.addProperty("returnState", 1);
        JsonObject reply = new JsonObject();
        reply.add("msg", msg);
        return reply;
    }
}
