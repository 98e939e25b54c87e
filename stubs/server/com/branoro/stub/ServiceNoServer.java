/*
 * A stand-in of the service-account (服务号) REST server, for tests and runs on this machine. The
 * app calls it at CommonApplication.getHost() + "/serviceno-api/", the host of the MAM server, so
 * MamServer hands every path below "serviceno-api/" to it. It answers the calls of
 * com.branoro.serviceno.bean.ServiceBean.ServiceRestClient from stubs/server/serviceno.json
 * ("accounts", and the sids of the "subscribed" ones), in the envelope of
 * com.drarezo.http.result.Result. Subscriptions live as long as the server.
 *   GET  subscribe/list      the subscribed accounts
 *   POST subscribe/cancel    form sid: no longer subscribed (code 404 for an unknown sid)
 *   GET  service/list        every account, each with "subscribed" true or false
 *   POST subscribe/add       form sid: subscribed (code 404 for an unknown sid)
 * Anything else answers code 404.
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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ServiceNoServer {
    private final Map<Integer, JsonObject> accounts = new LinkedHashMap<>();
    private final Set<Integer> subscribed = new TreeSet<>();

    public ServiceNoServer(Path dataFile) throws IOException {
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            accounts.put(account.getAsJsonObject().get("sid").getAsInt(), account.getAsJsonObject());
        }
        for (JsonElement sid : data.getAsJsonArray("subscribed")) {
            subscribed.add(sid.getAsInt());
        }
    }

    /** The answer to a call below "serviceno-api/" with its form parameters. */
    public synchronized JsonObject answer(String call, Map<String, String> form) {
        switch (call) {
            case "subscribe/list": {
                JsonArray list = new JsonArray();
                for (int sid : subscribed) list.add(accounts.get(sid));
                return MamServer.ok(list);
            }
            case "service/list": {
                JsonArray list = new JsonArray();
                for (JsonObject account : accounts.values()) {
                    JsonObject row = account.deepCopy();
                    row.addProperty("subscribed", subscribed.contains(row.get("sid").getAsInt()));
                    list.add(row);
                }
                return MamServer.ok(list);
            }
            case "subscribe/add":
            case "subscribe/cancel": {
                int sid = Integer.parseInt(form.get("sid"));
                if (!accounts.containsKey(sid)) return MamServer.fail(404, "No such service account");
                if (call.equals("subscribe/add")) subscribed.add(sid); else subscribed.remove(sid);
                return MamServer.ok(null);
            }
            default:
                return MamServer.fail(404, "Not found: serviceno-api/" + call);
        }
    }

    /** Whether the account sid is subscribed now. */
    public synchronized boolean isSubscribed(int sid) {
        return subscribed.contains(sid);
    }
}
