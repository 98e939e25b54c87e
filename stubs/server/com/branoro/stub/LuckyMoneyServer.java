/*
 * A stand-in of the red-packet (红包) REST server and of the wallet payment behind it, for tests
 * and runs on this machine. The app calls it at CommonApplication.getHost() + "/luckymoney-api/",
 * the host of the MAM server, so MamServer hands every path below "luckymoney-api/" to it. It
 * answers the calls of com.branoro.luckymoney.rest.LMRestClient (form parameters) in the envelope
 * {"code", "msg", "data"} (code 0 = success) from stubs/server/luckymoney.json: people's names and
 * packets (sender, kind, shares, total, greeting, age in hours or last year, members of a directed
 * one, the shares taken). Packets and shares live as long as the server.
 * Payment is a plain stand-in: nobody has paid into a wallet (packing answers 40102, and so does
 * grabbing through the wallet calls redpack/rob and redpack/split) until a test calls setPaid.
 * Grab codes: 11 may open, 12 grabbed and not opened yet, 10 all taken, 15 taken by this user
 * already, 16 a directed packet for others, 17 expired (24 hours); opening answers 14 and the share.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class LuckyMoneyServer {
    private static final long DAY = 24 * 3600 * 1000L;

    private final JsonObject names;
    private final Map<Integer, JsonObject> packets = new LinkedHashMap<>();
    private final Set<String> paid = new HashSet<>();
    private int nextRid = 1;

    public LuckyMoneyServer(Path dataFile) throws IOException {
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        names = data.getAsJsonObject("names");
        Calendar lastYear = Calendar.getInstance();
        lastYear.set(lastYear.get(Calendar.YEAR) - 1, Calendar.JUNE, 1, 12, 0);
        for (JsonElement element : data.getAsJsonArray("packets")) {
            JsonObject packet = element.getAsJsonObject();
            long created = packet.has("lastYear") ? lastYear.getTimeInMillis()
                    : System.currentTimeMillis() - packet.get("hoursAgo").getAsLong() * 3600 * 1000;
            packet.addProperty("created", created);
            for (JsonElement share : packet.getAsJsonArray("shares")) share.getAsJsonObject().addProperty("time", created);
            packet.add("grabbed", new JsonArray());
            packets.put(packet.get("rid").getAsInt(), packet);
            nextRid = Math.max(nextRid, packet.get("rid").getAsInt() + 1);
        }
    }

    /** Lets the user's wallet pay (and be paid) or not. */
    public synchronized void setPaid(String uid, boolean isPaid) {
        if (isPaid) paid.add(uid); else paid.remove(uid);
    }

    /** The packet rid as the server keeps it (null if none). */
    public synchronized JsonObject packet(int rid) {
        return packets.get(rid);
    }

    /** The answer to a call below "luckymoney-api/" with its form parameters. */
    public synchronized JsonObject answer(String call, Map<String, String> form) {
        String jid = form.get("jid") != null ? form.get("jid") : form.get("uid");
        JsonObject packet = form.containsKey("rid") ? packets.get(Integer.parseInt(form.get("rid"))) : null;
        switch (call) {
            case "getRedEnvelopeByReceivedId":
            case "getRedEnvelopeBySendId":
                return page(call.endsWith("SendId"), jid, form);
            case "getRedEnvelopeStatisticalByReceivedId": {
                int quantity = 0, best = 0;
                double total = 0;
                for (JsonObject p : packets.values()) {
                    JsonObject share = share(p, jid);
                    if (share == null || !form.get("year").equals(year(p))) continue;
                    quantity++;
                    total += share.get("amount").getAsDouble();
                    if (isBest(p, jid)) best++;
                }
                JsonObject data = new JsonObject();
                data.addProperty("quantity", quantity);
                data.addProperty("bestLuckQuantity", best);
                data.addProperty("totalAmount", Math.round(total * 100) / 100.0);
                return reply(0, "success", data);
            }
            case "getRedEnvelopeDetail": {
                if (packet == null) return reply(40004, "No such red packet", null);
                JsonObject data = row(packet, jid, false);
                data.add("members", packet.get("members"));
                JsonArray shares = new JsonArray();
                for (JsonElement element : packet.getAsJsonArray("shares")) {
                    JsonObject share = element.getAsJsonObject();
                    JsonObject out = new JsonObject();
                    out.addProperty("uid", share.get("uid").getAsString());
                    out.addProperty("name", name(share.get("uid").getAsString()));
                    out.addProperty("amount", share.get("amount").getAsDouble());
                    out.addProperty("time", time(share.get("time").getAsLong()));
                    out.addProperty("bestLuck", isBest(packet, share.get("uid").getAsString()));
                    shares.add(out);
                }
                data.add("shares", shares);
                return reply(0, "success", data);
            }
            case "createRedEnvelope":
                return create(jid, form);
            case "redpack/rob":
            case "robRedEnvelope":
                if (call.startsWith("redpack/") && !paid.contains(jid)) return reply(40102, "Open your wallet to take red packets", null);
                if (packet == null) return reply(40004, "No such red packet", null);
                return reply(rob(packet, jid), null, null);
            case "redpack/split":
            case "splitRedEnvelope":
                if (call.startsWith("redpack/") && !paid.contains(jid)) return reply(40102, "Open your wallet to take red packets", null);
                if (packet == null) return reply(40004, "No such red packet", null);
                return split(packet, jid);
            default:
                return reply(40004, "Not found: luckymoney-api/" + call, null);
        }
    }

    private JsonObject create(String jid, Map<String, String> form) {
        int quantity = Integer.parseInt(form.get("quantity"));
        double amount = Double.parseDouble(form.get("amount"));
        boolean lucky = "Lucky".equals(form.get("type"));
        double share = lucky ? amount / quantity : amount;
        if (quantity < 1 || quantity > 100 || share < 0.01 || share > 200) return reply(40003, "Amount or number of shares out of range", null);
        if (!paid.contains(jid)) return reply(40102, "Not paid: open your wallet to pay", null);
        JsonObject packet = new JsonObject();
        packet.addProperty("rid", nextRid++);
        packet.addProperty("sendId", jid);
        packet.addProperty("type", form.get("type"));
        packet.addProperty("quantity", quantity);
        packet.addProperty("total", lucky ? amount : Math.round(amount * quantity * 100) / 100.0);
        packet.addProperty("greeting", form.get("greeting"));
        packet.addProperty("created", System.currentTimeMillis());
        if (form.get("toId") != null) packet.addProperty("toId", form.get("toId"));
        if (form.get("members") != null) {
            JsonArray members = new JsonArray();
            for (String member : form.get("members").split(",")) members.add(member);
            packet.add("members", members);
        }
        packet.add("shares", new JsonArray());
        packet.add("grabbed", new JsonArray());
        packets.put(packet.get("rid").getAsInt(), packet);
        JsonObject data = new JsonObject();
        data.addProperty("rid", packet.get("rid").getAsInt());
        return reply(0, "success", data);
    }

    private int rob(JsonObject packet, String jid) {
        if (share(packet, jid) != null) return 15;
        JsonArray grabbed = packet.getAsJsonArray("grabbed");
        if (System.currentTimeMillis() - packet.get("created").getAsLong() > DAY) return 17;
        if (packet.has("members") && !contains(packet.getAsJsonArray("members"), jid)) return 16;
        if (contains(grabbed, jid)) return 12;
        if (packet.getAsJsonArray("shares").size() + grabbed.size() >= packet.get("quantity").getAsInt()) return 10;
        grabbed.add(jid);
        return 11;
    }

    private JsonObject split(JsonObject packet, String jid) {
        JsonArray grabbed = packet.getAsJsonArray("grabbed");
        if (!contains(grabbed, jid)) return reply(rob(packet, jid) == 15 ? 15 : 10, null, null);
        JsonArray shares = packet.getAsJsonArray("shares");
        double left = packet.get("total").getAsDouble();
        for (JsonElement share : shares) left -= share.getAsJsonObject().get("amount").getAsDouble();
        int sharesLeft = packet.get("quantity").getAsInt() - shares.size();
        double amount;
        if (sharesLeft == 1) {
            amount = left;
        } else if ("Lucky".equals(packet.get("type").getAsString())) {
            // at least 0.01 a share, at most twice the average of what is left
            double max = Math.min(left - 0.01 * (sharesLeft - 1), 2 * left / sharesLeft);
            amount = Math.max(0.01, new Random(packet.get("rid").getAsInt() * 31L + shares.size()).nextDouble() * max);
        } else {
            amount = packet.get("total").getAsDouble() / packet.get("quantity").getAsInt();
        }
        amount = Math.round(amount * 100) / 100.0;
        for (int i = 0; i < grabbed.size(); i++) {
            if (grabbed.get(i).getAsString().equals(jid)) grabbed.remove(i);
        }
        JsonObject share = new JsonObject();
        share.addProperty("uid", jid);
        share.addProperty("amount", amount);
        share.addProperty("time", System.currentTimeMillis());
        shares.add(share);
        JsonObject data = new JsonObject();
        data.addProperty("jid", packet.get("sendId").getAsString());
        data.addProperty("amount", amount);
        return reply(14, "success", data);
    }

    private JsonObject page(boolean sent, String jid, Map<String, String> form) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject packet : packets.values()) {
            boolean mine = sent ? packet.get("sendId").getAsString().equals(jid) : share(packet, jid) != null;
            if (mine && form.get("year").equals(year(packet))) rows.add(0, row(packet, jid, sent));
        }
        int size = Integer.parseInt(form.get("pageSize"));
        int from = (Integer.parseInt(form.get("pageIndex")) - 1) * size;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(rows.size(), from + size); i++) list.add(rows.get(i));
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("hasNextPage", from + size < rows.size());
        return reply(0, "success", data);
    }

    /** A packet as the lists show it: amount is jid's share (or the total of one jid sent). */
    private JsonObject row(JsonObject packet, String jid, boolean sent) {
        JsonObject row = new JsonObject();
        JsonObject share = share(packet, jid);
        row.addProperty("rid", packet.get("rid").getAsInt());
        row.addProperty("sendId", packet.get("sendId").getAsString());
        if (!sent) row.addProperty("sendName", name(packet.get("sendId").getAsString()));
        row.addProperty("type", packet.get("type").getAsString());
        row.addProperty("greeting", packet.get("greeting").getAsString());
        row.addProperty("amount", sent ? packet.get("total").getAsDouble() : share == null ? 0 : share.get("amount").getAsDouble());
        row.addProperty("totalAmount", packet.get("total").getAsDouble());
        row.addProperty("quantity", packet.get("quantity").getAsInt());
        row.addProperty("receivedQuantity", packet.getAsJsonArray("shares").size());
        row.addProperty("createTime", time(packet.get("created").getAsLong()));
        row.addProperty("bestLuck", !sent && isBest(packet, jid));
        return row;
    }

    /** Whether uid took the largest share of a Lucky packet that is all taken. */
    private static boolean isBest(JsonObject packet, String uid) {
        JsonArray shares = packet.getAsJsonArray("shares");
        JsonObject mine = share(packet, uid);
        if (mine == null || !"Lucky".equals(packet.get("type").getAsString()) || shares.size() < packet.get("quantity").getAsInt()) return false;
        for (JsonElement share : shares) {
            if (share.getAsJsonObject().get("amount").getAsDouble() > mine.get("amount").getAsDouble()) return false;
        }
        return true;
    }

    private static JsonObject share(JsonObject packet, String uid) {
        for (JsonElement share : packet.getAsJsonArray("shares")) {
            if (share.getAsJsonObject().get("uid").getAsString().equals(uid)) return share.getAsJsonObject();
        }
        return null;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) if (element.getAsString().equals(value)) return true;
        return false;
    }

    private String name(String uid) {
        return names.has(uid) ? names.get(uid).getAsString() : uid;
    }

    private static String year(JsonObject packet) {
        return new SimpleDateFormat("yyyy").format(new Date(packet.get("created").getAsLong()));
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    private static JsonObject reply(int code, String msg, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        if (msg != null) reply.addProperty("msg", msg);
        if (data != null) reply.add("data", data);
        return reply;
    }
}
