/*
 * A stand-in of the organisation (contacts) REST server, for tests and runs on this machine. The
 * app calls it at CommonApplication.getHost() + "/muc-api/", the host of the MAM server, so
 * MamServer hands every path below "muc-api/" to it. It answers the requests of
 * com.branoro.rest.OrgRestClient from stubs/server/org.json, in the envelope of
 * com.drarezo.http.result.Result:
 *   GET personal/extInfo?uid=   signature and head photo of "extInfo".<uid> (empty when absent)
 *   GET contact/groups          the contact groups "contactGroups" (with their members)
 *   GET user/count              0
 *   GET dept/departs?parent=    the "departments" whose parentId is parent (empty: the top ones)
 *   GET dept/users?departNumber= the "users" of that department
 *   GET user/info?uid=          the user of that uid (code 404 when absent)
 *   GET user/search?keyword=&limit=&offset=  users whose uid, cn or en contains the keyword (any case)
 *   POST contact/remarks        sets the remark of the contact fUid 
 *   POST contact/addContact     puts the user fUid into the first contact group
 *   POST contact/removeContact  takes fUid out of every contact group
 *   GET team/extInfo?sid=       head photo of the team "teamExtInfo".<sid> (empty when absent)
 * and, with no envelope, the avatar loader's call of ContactBean's client:
 *   GET personal/headInfo?uid=  {uid, userName (the user's cn), headUrl (the headPhoto of "extInfo".<uid>)}
 * Anything else answers code 404.
 */
package com.branoro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;

public class OrgServer {
    public static final Path DEFAULT_DATA = Paths.get("stubs", "server", "org.json");

    private final JsonObject data;

    public OrgServer(Path dataFile) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The answer to a call below "muc-api/" (e.g. "contact/groups") with its query and form parameters. */
    public synchronized JsonObject answer(String call, Map<String, String> query) {
        switch (call) {
            case "contact/groups":
                return MamServer.ok(data.has("contactGroups") ? data.get("contactGroups") : new JsonArray());
            case "personal/extInfo": {
                JsonObject ext = data.has("extInfo") ? data.getAsJsonObject("extInfo") : new JsonObject();
                String uid = query.get("uid");
                return MamServer.ok(uid != null && ext.has(uid) ? ext.get(uid) : new JsonObject());
            }
            case "personal/headInfo": {
                String uid = query.getOrDefault("uid", "");
                JsonObject head = new JsonObject();
                head.addProperty("uid", uid);
                JsonArray user = select("users", "uid", uid);
                if (user.size() > 0) head.add("userName", user.get(0).getAsJsonObject().get("cn"));
                JsonObject ext = data.has("extInfo") ? data.getAsJsonObject("extInfo") : new JsonObject();
                if (ext.has(uid)) head.add("headUrl", ext.getAsJsonObject(uid).get("headPhoto"));
                return head;
            }
            case "dept/departs":
                return MamServer.ok(select("departments", "parentId", query.getOrDefault("parent", "")));
            case "dept/users":
                return MamServer.ok(select("users", "departmentnumber", query.getOrDefault("departNumber", "")));
            case "user/info": {
                JsonArray found = select("users", "uid", query.getOrDefault("uid", ""));
                return found.size() == 0 ? MamServer.fail(404, "No such user") : MamServer.ok(found.get(0));
            }
            case "user/search":
                return MamServer.ok(search(query.getOrDefault("keyword", ""), Integer.parseInt(query.getOrDefault("limit", "20")),
                        Integer.parseInt(query.getOrDefault("offset", "0"))));
            case "user/count":
                return MamServer.ok(new JsonPrimitive(0));
            case "contact/remarks":
                return remarks(query.get("fUid"), query.getOrDefault("remarks", ""));
            case "contact/addContact":
                return addContact(query.getOrDefault("fUid", ""));
            case "contact/removeContact":
                return removeContact(query.get("fUid"));
            case "team/extInfo": {
                JsonObject ext = data.has("teamExtInfo") ? data.getAsJsonObject("teamExtInfo") : new JsonObject();
                String sid = query.get("sid");
                return MamServer.ok(sid != null && ext.has(sid) ? ext.get(sid) : new JsonObject());
            }
            default:
                return MamServer.fail(404, "Not found: muc-api/" + call);
        }
    }

    private JsonObject remarks(String fUid, String remarks) {
        for (JsonElement group : data.getAsJsonArray("contactGroups")) {
            for (JsonElement member : group.getAsJsonObject().getAsJsonArray("contactUserMaps")) {
                if (member.getAsJsonObject().get("uid").getAsString().equals(fUid)) {
                    member.getAsJsonObject().addProperty("remarks", remarks);
                    return MamServer.ok(null);
                }
            }
        }
        return MamServer.fail(400, "No such contact: " + fUid);
    }

    private JsonObject addContact(String fUid) {
        JsonArray users = select("users", "uid", fUid);
        if (users.size() == 0) {
            return MamServer.fail(404, "No such user");
        }
        JsonObject member = new JsonObject();
        member.addProperty("uid", fUid);
        member.add("user", users.get(0));
        data.getAsJsonArray("contactGroups").get(0).getAsJsonObject().getAsJsonArray("contactUserMaps").add(member);
        return MamServer.ok(null);
    }

    private JsonObject removeContact(String fUid) {
        if (fUid == null || !data.has("contactGroups")) {
            return MamServer.fail(400, "No such contact: " + fUid);
        }
        for (JsonElement group : data.getAsJsonArray("contactGroups")) {
            JsonArray members = group.getAsJsonObject().getAsJsonArray("contactUserMaps");
            for (int i = members.size() - 1; i >= 0; i--) {
                if (fUid.equals(members.get(i).getAsJsonObject().get("uid").getAsString())) {
                    members.remove(i);
                }
            }
        }
        return MamServer.ok(null);
    }

    /** The entries of the data array whose field equals value (a missing field counts as ""). */
    private JsonArray select(String array, String field, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement entry : data.getAsJsonArray(array)) {
            JsonElement actual = entry.getAsJsonObject().get(field);
            if (value.equals(actual == null ? "" : actual.getAsString())) {
                found.add(entry);
            }
        }
        return found;
    }

    private JsonArray search(String keyword, int limit, int offset) {
        String key = keyword.toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        int skipped = 0;
        for (JsonElement entry : data.getAsJsonArray("users")) {
            JsonObject user = entry.getAsJsonObject();
            boolean match = false;
            for (String field : new String[]{"uid", "cn", "en"}) {
                match |= user.has(field) && user.get(field).getAsString().toLowerCase(Locale.ROOT).contains(key);
            }
            if (match && skipped++ >= offset && found.size() < limit) {
                found.add(user);
            }
        }
        return found;
    }
}
