/*
 * A stand-in of the organisation (contacts) REST server, for tests and runs on this machine. The
 * app calls it at CommonApplication.getHost() + "/muc-api/", the host of the MAM server, so
 * MamServer hands every path below "muc-api/" to it. It answers the requests of
 * com.branoro.rest.OrgRestClient from stubs/server/org.json, in the envelope of
 * com.drarezo.http.result.Result:
 *   GET personal/extInfo?uid=   signature and head photo of "extInfo".<uid> (empty when absent)
 *   GET contact/groups          the contact groups "contactGroups" (with their members)
 *   GET user/count              0
 *   POST contact/remarks        always succeeds
 *   GET team/extInfo?sid=       head photo of the team "teamExtInfo".<sid> (empty when absent)
 * Anything else answers code 404.
 */
package com.branoro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

public class OrgServer {
    public static final Path DEFAULT_DATA = Paths.get("stubs", "server", "org.json");

    private final JsonObject data;

    public OrgServer(Path dataFile) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The answer to a call below "muc-api/" (e.g. "contact/groups") with its query parameters. */
    public JsonObject answer(String call, Map<String, String> query) {
        switch (call) {
            case "contact/groups":
                return MamServer.ok(data.has("contactGroups") ? data.get("contactGroups") : new JsonArray());
            case "personal/extInfo": {
                JsonObject ext = data.has("extInfo") ? data.getAsJsonObject("extInfo") : new JsonObject();
                String uid = query.get("uid");
                return MamServer.ok(uid != null && ext.has(uid) ? ext.get(uid) : new JsonObject());
            }
            case "user/count":
                return MamServer.ok(new JsonPrimitive(0));
            case "contact/remarks":
                return MamServer.ok(null);
            case "team/extInfo": {
                JsonObject ext = data.has("teamExtInfo") ? data.getAsJsonObject("teamExtInfo") : new JsonObject();
                String sid = query.get("sid");
                return MamServer.ok(sid != null && ext.has(sid) ? ext.get(sid) : new JsonObject());
            }
            default:
                return MamServer.fail(404, "Not found: muc-api/" + call);
        }
    }
}
