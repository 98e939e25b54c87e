/*
 * Checks how the IM client handles message batches that the test ImServer pushes to alice after
 * she logs in. Each test builds messages with msg, pushes them in a "msg" frame, then polls with
 * ImTestSupport.await until the result shows up. It looks in one of three places: the events
 * collected by the two subscribers, the rows MessageManager returns, or the IMSession row read by
 * session. login registers this instance on EventBus only after alice's login has finished, and
 * stop resets the app and closes the server after each test.
 */
package com.branoro.im;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.MessageReadStatusChangeEvent;
import com.branoro.im.sdk.events.MessageReceivedEvent;
import com.branoro.im.sdk.model.IMSession;
import com.branoro.im.sdk.database.IMSQLiteOpenHelper;
import com.j256.ormlite.dao.DaoManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.stub.ImServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules of receiving messages (ResponseHandler.handleReceiveMsg) against the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImMessagesTest {
    /**
     * Set afresh by login before each test, so no test sees another's server or pushed messages.
     */
    private ImServer server;
    /**
     * Filled by the EventBus subscriber; the first test iterates over a copy of it, so events
     * added while the loop runs do not disturb the iteration.
     */
    private final List<MessageReceivedEvent> received = new ArrayList<>();
    /**
     * Holds only the mids of messages whose read status changed;
     * readNoticesMarkMessagesAndSessions waits until "rr-1" appears here.
     */
    private final List<String> readChanges = new ArrayList<>();

    @Before
    public void login() throws Exception {
        // loginAlice returns only after the login succeeded and the server reports alice as
        // synced, so messages pushed at login are already handled before registration.
        server = ImTestSupport.loginAlice();
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() throws Exception {
        ImTestSupport.stop(server);
    }

    @Subscribe
    public void onEvent(MessageReceivedEvent event) {
        received.add(event);
    }

    @Subscribe
    public void onEvent(MessageReadStatusChangeEvent event) {
        readChanges.add(event.getMessage().getMid());
    }

    /**
     * from is used as both sender id and name, and the body's text is the mid, so each message can
     * be told apart by its mid alone. The timestamp is whole seconds as a string and timestamp_u
     * is a six-digit string. Type 0 is the default; tests override type, subType and body for
     * notices.
     */
    static JSONObject msg(String mid, String sid, String from, long seconds, String micros) throws Exception {
        return new JSONObject().put("mid", mid).put("sId", sid).put("fId", from).put("fName", from).put("type", 0)
                .put("body", "{\"text\":\"" + mid + "\"}").put("timestamp", String.valueOf(seconds)).put("timestamp_u", micros);
    }

    /**
     * A batch is sorted by time (seconds plus the first 3 digits of timestamp_u), a message without mid is dropped,
     * a sender of another app gets its own session (sid rebuilt with its app key), own messages count as read.
     */
    @Test
    public void batchIsSortedFilteredAndSidsRebuilt() throws Exception {
        // Both carol messages share one second and differ only in timestamp_u. The empty-mid
        // message is the earliest of all, so if it were kept it would sort first. dave's message
        // carries fApp to trigger the sid rebuild.
        JSONArray msgs = new JSONArray()
                .put(msg("r-late", "alice|carol", "carol", 1765900000, "900000"))
                .put(msg("r-early", "alice|carol", "carol", 1765900000, "100000"))
                .put(msg("", "alice|carol", "carol", 1765899000, "000000"))
                .put(msg("r-mine", "alice|carol", "alice", 1765900001, "000000"))
                .put(msg("r-other-app", "alice|dave", "dave", 1765900002, "000000").put("fApp", "other.app"));
        server.push("alice", "msg", new JSONObject().put("msgs", msgs).put("tids", new JSONArray()));
        // Picks the first event whose first message is one of this batch ("r-" prefix) and skips
        // events for any other messages.
        MessageReceivedEvent event = ImTestSupport.await(() -> {
            for (MessageReceivedEvent e : new ArrayList<>(received)) {
                if (e.getMessages().get(0).getMid().startsWith("r-")) return e;
            }
            return null;
        });
        List<String> mids = new ArrayList<>();
        for (IMMessage m : event.getMessages()) mids.add(m.getMid());
        // Within the same second, 100000 sorts before 900000, so r-early precedes r-late; r-mine
        // and r-other-app follow by their later seconds, and the empty mid is gone.
        assertEquals("[r-early, r-late, r-mine, r-other-app]", mids.toString());
        // Milliseconds come from seconds × 1000 plus the first three digits of timestamp_u:
        // 1765900000 × 1000 + 100 = 1765900000100.
        assertEquals(1765900000100L, event.getMessages().get(0).getTimestamp());
        // Index 3 is r-other-app; its sid "alice|dave" gains "@" plus its fApp value.
        assertEquals("alice|dave@other.app", event.getMessages().get(3).getSId());
        List<IMMessage> stored = MIMClient.getManager(MessageManager.class).queryBySid("alice|carol");
        // Three rows under alice|carol: r-early, r-late and r-mine. The empty-mid message is not
        // stored, and dave's message lives under its rebuilt sid.
        assertEquals(3, stored.size());
        // Index 2 is r-mine, the latest of the three by time; alice sent it.
        assertTrue(stored.get(2).isSender());
        // A message alice sent herself is stored with isLocalRead 1 without any read notice.
        assertEquals(1, MIMClient.getManager(MessageManager.class).queryByMids(new String[]{"r-mine"}).get(0).getIsLocalRead());
    }

    /**
     * Read receipts: a reader's notice (type 1/1) adds him to the readers of the user's message; the user's own read
     * notice from another device (type 1/2, by sids) marks the session's messages and unread count read.
     */
    @Test
    public void readNoticesMarkMessagesAndSessions() throws Exception {
        server.push("alice", "msg", new JSONObject().put("msgs", new JSONArray()
                .put(msg("rr-1", "alice|erin", "alice", 1765900100, "000000"))
                .put(msg("rr-2", "alice|erin", "erin", 1765900101, "000000"))).put("tids", new JSONArray()));
        MessageManager messages = MIMClient.getManager(MessageManager.class);
        ImTestSupport.await(() -> messages.queryBySid("alice|erin").size() == 2);
        // The session's unread count is 1, not 2, because alice's own rr-1 does not count; session
        // may still be null at first, hence the null check before getUnread.
        ImTestSupport.await(() -> session("alice|erin") != null && session("alice|erin").getUnread() == 1);

        // Type 1, subType 1 from erin: a receipt whose body lists the mids erin has read.
        JSONObject read = msg("rd-1", "alice|erin", "erin", 1765900102, "000000").put("type", 1).put("subType", 1)
                .put("body", new JSONObject().put("mids", new JSONArray().put("rr-1")).toString());
        server.push("alice", "msg", new JSONObject().put("msgs", new JSONArray().put(read)).put("tids", new JSONArray()));
        ImTestSupport.await(() -> readChanges.contains("rr-1"));
        // The reader's id is added to the readIds of alice's message rr-1.
        assertTrue(messages.queryByMids(new String[]{"rr-1"}).get(0).getReadIds().contains("erin"));

        // Type 1, subType 2 from alice herself: her other device read the sessions listed under
        // sids in the body.
        JSONObject mine = msg("rd-2", "alice|erin", "alice", 1765900103, "000000").put("type", 1).put("subType", 2)
                .put("body", new JSONObject().put("sids", new JSONArray().put("alice|erin")).toString());
        server.push("alice", "msg", new JSONObject().put("msgs", new JSONArray().put(mine)).put("tids", new JSONArray()));
        ImTestSupport.await(() -> session("alice|erin").getUnread() == 0);
        // erin's message rr-2 is now marked locally read as well.
        assertEquals(1, messages.queryByMids(new String[]{"rr-2"}).get(0).getIsLocalRead());
        // The two notices only change state; neither is stored as a message.
        assertTrue(messages.queryByMids(new String[]{"rd-1", "rd-2"}).isEmpty());
    }

    /** A red-packet tip takes its session from its body, rebuilt for the sender's app as his chat messages' sid is. */
    @Test
    public void redPacketTipLandsInTheSendersSession() throws Exception {
        JSONObject tip = msg("rp-1", "alice|dave", "dave", 1765900200, "000000").put("type", 1).put("subType", 4)
                .put("fApp", "other.app").put("body", new JSONObject().put("sid", "alice|dave").toString());
        server.push("alice", "msg", new JSONObject().put("msgs", new JSONArray().put(tip)).put("tids", new JSONArray()));
        MessageManager messages = MIMClient.getManager(MessageManager.class);
        // Polls until rp-1 is stored, then returns its row.
        IMMessage stored = ImTestSupport.await(() -> {
            List<IMMessage> found = messages.queryByMids(new String[]{"rp-1"});
            return found.isEmpty() ? null : found.get(0);
        });
        assertEquals("alice|dave@other.app", stored.getSId());
    }

    /** The stored session, or null. */
    private static IMSession session(String sid) throws Exception {
        // Reads the session table directly through an ORMLite DAO on the SDK's helper connection
        // and matches on the sid column.
        List<IMSession> found = DaoManager.<com.j256.ormlite.dao.Dao<IMSession, Integer>, IMSession>createDao(
                IMSQLiteOpenHelper.getHelper().getConnectionSource(), IMSession.class)
                .queryForEq(IMSession.COLUMN_SESSION_SID, sid);
        // Null, not an exception, when no row exists, so await conditions can keep polling until
        // the session is created.
        return found.isEmpty() ? null : found.get(0);
    }
}
