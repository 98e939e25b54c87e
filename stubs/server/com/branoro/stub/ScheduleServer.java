/*
 * A stand-in of the schedule REST server, for tests and runs on this machine. The app calls it at
 * CommonApplication.getHost() + "/schedule-api/", the host of the MAM server, so MamServer hands
 * every path below "schedule-api/" to it. It answers the requests of
 * com.branoro.schedule.bean.ScheduleBeanNew.ScheduleRestClient in the envelope of the schedule
 * module's BaseResult ({"code":0,"msg":"success","data":...}), from stubs/server/schedule.json:
 * people (names and positions), calendars (each on "day" days from today, at "start" to "end"),
 * shares (owner: the users who may view the owner's calendar). Changes live as long as the server.
 *   GET  calendar/list?uid&start&end   the schedules uid created or attends that fall in the window
 *                                      (ms), repeats (DAILY, WEEKLY, MONTHLY) unrolled, by day
 *   GET  calendar/get?ucalendarid      one schedule with its attendees (userInfo with the names)
 *   POST calendar/update?ucalendarid   JSON body (SubmitRequest): replaces its fields
 *   POST calendar/delete               form ucalendarid
 *   GET  calendar/created?uid          the schedules uid created, by start
 *   GET  share/mine?uid, share/toMe?uid   whom uid shares with / who shares with uid
 *   POST share/add (uid, shareUids "a,b"), share/cancel (uid, shareUid)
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class ScheduleServer {
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private final JsonObject people;
    private final List<JsonObject> calendars = new ArrayList<>();
    private final JsonObject shares;

    public ScheduleServer(Path dataFile) throws IOException {
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        people = data.getAsJsonObject("people");
        shares = data.getAsJsonObject("shares");
        for (JsonElement element : data.getAsJsonArray("calendars")) {
            JsonObject cal = element.getAsJsonObject();
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, cal.remove("day").getAsInt());
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
            cal.addProperty("starttime", date + " " + cal.remove("start").getAsString() + ":00");
            cal.addProperty("endtime", date + " " + cal.remove("end").getAsString() + ":00");
            calendars.add(cal);
        }
    }

    /** The answer to a call below "schedule-api/" with its query and form (or JSON body) parameters. */
    public synchronized JsonObject answer(String call, Map<String, String> query, Map<String, String> form, String body) throws ParseException {
        switch (call) {
            case "calendar/list":
                return ok(list(query.get("uid"), Long.parseLong(query.get("start")), Long.parseLong(query.get("end"))));
            case "calendar/get": {
                JsonObject cal = find(Integer.parseInt(query.get("ucalendarid")));
                if (cal == null) return fail(1, "No such schedule");
                JsonObject full = cal.deepCopy();
                for (JsonElement attendee : full.getAsJsonArray("attendees")) {
                    String uid = attendee.getAsJsonObject().get("attendeeid").getAsString();
                    JsonObject info = person(uid);
                    info.addProperty("uid", uid);
                    attendee.getAsJsonObject().add("userInfo", info);
                }
                return ok(full);
            }
            case "calendar/update":
                return update(Integer.parseInt(query.get("ucalendarid")), new JsonParser().parse(body).getAsJsonObject());
            case "calendar/delete": {
                JsonObject cal = find(Integer.parseInt(form.get("ucalendarid")));
                if (cal == null) return fail(1, "No such schedule");
                calendars.remove(cal);
                return ok(null);
            }
            case "calendar/created": {
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject cal : calendars) {
                    if (cal.get("userid").getAsString().equals(query.get("uid"))) mine.add(cal);
                }
                mine.sort((a, b) -> a.get("starttime").getAsString().compareTo(b.get("starttime").getAsString()));
                JsonArray list = new JsonArray();
                mine.forEach(list::add);
                JsonObject data = new JsonObject();
                data.add("calendars", list);
                return ok(data);
            }
            case "share/mine":
                return users(sharesOf(query.get("uid")));
            case "share/toMe": {
                JsonArray owners = new JsonArray();
                for (Map.Entry<String, JsonElement> entry : shares.entrySet()) {
                    for (JsonElement uid : entry.getValue().getAsJsonArray()) {
                        if (uid.getAsString().equals(query.get("uid"))) owners.add(entry.getKey());
                    }
                }
                return users(owners);
            }
            case "share/add": {
                JsonArray list = sharesOf(form.get("uid"));
                for (String uid : form.get("shareUids").split(",")) {
                    JsonElement element = new JsonParser().parse('"' + uid + '"');
                    if (!uid.isEmpty() && !list.contains(element)) list.add(element);
                }
                return ok(null);
            }
            case "share/cancel":
                return sharesOf(form.get("uid")).remove(new JsonParser().parse('"' + form.get("shareUid") + '"'))
                        ? ok(null) : fail(1, "Not shared");
            default:
                return fail(404, "Not found: schedule-api/" + call);
        }
    }

    private JsonObject find(int id) {
        for (JsonObject cal : calendars) {
            if (cal.get("ucalendarid").getAsInt() == id) return cal;
        }
        return null;
    }

    private JsonObject person(String uid) {
        return people.has(uid) ? people.getAsJsonObject(uid).deepCopy() : new JsonObject();
    }

    private JsonArray sharesOf(String uid) {
        if (!shares.has(uid)) shares.add(uid, new JsonArray());
        return shares.getAsJsonArray(uid);
    }

    private JsonObject users(JsonArray uids) {
        JsonArray users = new JsonArray();
        for (JsonElement uid : uids) {
            JsonObject person = person(uid.getAsString());
            JsonObject user = new JsonObject();
            user.addProperty("userId", uid.getAsString());
            user.add("cn", person.get("cn"));
            user.add("positionname", person.get("positionName"));
            users.add(user);
        }
        JsonObject data = new JsonObject();
        data.add("users", users);
        return ok(data);
    }

    /** The window's schedules of uid by day ("yyyy-MM-dd"), each repeat rule unrolled. */
    private JsonObject list(String uid, long start, long end) throws ParseException {
        SimpleDateFormat time = new SimpleDateFormat(TIME, Locale.US);
        Map<String, JsonArray> days = new TreeMap<>();
        for (JsonObject cal : calendars) {
            if (!involves(cal, uid)) continue;
            Calendar at = Calendar.getInstance();
            at.setTime(time.parse(cal.get("starttime").getAsString()));
            long length = time.parse(cal.get("endtime").getAsString()).getTime() - at.getTimeInMillis();
            String rule = cal.has("recurringrule") ? cal.get("recurringrule").getAsString() : "";
            int step = rule.contains("DAILY") ? Calendar.DAY_OF_MONTH : rule.contains("WEEKLY") ? Calendar.WEEK_OF_YEAR
                    : rule.contains("MONTHLY") ? Calendar.MONTH : -1;
            while (at.getTimeInMillis() < end) {
                if (at.getTimeInMillis() >= start) {
                    JsonObject unit = cal.deepCopy();
                    unit.remove("attendees");
                    unit.addProperty("starttime", time.format(at.getTime()));
                    unit.addProperty("endtime", time.format(new Date(at.getTimeInMillis() + length)));
                    days.computeIfAbsent(time.format(at.getTime()).substring(0, 10), k -> new JsonArray()).add(unit);
                }
                if (step < 0) break;
                at.add(step, 1);
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> day : days.entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("date", day.getKey());
            entry.add("units", day.getValue());
            list.add(entry);
        }
        JsonObject data = new JsonObject();
        data.add("calendars", list);
        return data;
    }

    private static boolean involves(JsonObject cal, String uid) {
        if (cal.get("userid").getAsString().equals(uid)) return true;
        for (JsonElement attendee : cal.getAsJsonArray("attendees")) {
            if (attendee.getAsJsonObject().get("attendeeid").getAsString().equals(uid)) return true;
        }
        return false;
    }

    private JsonObject update(int id, JsonObject request) {
        JsonObject cal = find(id);
        if (cal == null) return fail(1, "No such schedule");
        SimpleDateFormat time = new SimpleDateFormat(TIME, Locale.US);
        for (String field : new String[]{"instancetype", "subject", "description", "location", "reminder", "recurringrule"}) {
            if (request.has(field)) cal.add(field, request.get(field));
        }
        if (!request.has("recurringrule")) cal.addProperty("recurringrule", "");
        cal.addProperty("starttime", time.format(new Date(request.get("starttime").getAsLong())));
        cal.addProperty("endtime", time.format(new Date(request.get("endtime").getAsLong())));
        JsonArray attendees = new JsonArray();
        String[] roles = {"hosts", "attendees", "copiers"};
        for (int role = 0; role < roles.length; role++) {
            if (!request.has(roles[role])) continue;
            for (String uid : request.get(roles[role]).getAsString().split(",")) {
                if (uid.isEmpty()) continue;
                JsonObject attendee = new JsonObject();
                attendee.addProperty("attendeeid", uid);
                attendee.addProperty("role", role);
                attendees.add(attendee);
            }
        }
        cal.add("attendees", attendees);
        return ok(null);
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "success");
        if (data != null) reply.add("data", data);
        return reply;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }
}
