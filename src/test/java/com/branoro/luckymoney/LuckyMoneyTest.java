/*
 * Checks the red-packet screens for alice, logged in through the MamServer, against its
 * LuckyMoneyServer. Activities are built directly with Robolectric from intents that the previous
 * screen started, which are read back from the application's or the activity's shadow. Results are
 * handed back by hand with receiveResult, since the shadows only record starts. The helpers idle
 * the main looper (AppStart.idleUntil) until a text, an answer dialog or a started intent appears.
 * lm.setPaid decides whether a user's wallet is paid, which picks the 40102 answer, and lm.answer
 * calls the server directly as another user; two tests also log alice in to an ImServer and close
 * it in finally.
 */
package com.branoro.luckymoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.luckymoney.activity.ChooseContactGroupActivity;
import com.branoro.luckymoney.activity.CreateActivity;
import com.branoro.luckymoney.activity.IntroduceActivity;
import com.branoro.luckymoney.activity.PackActivity;
import com.branoro.luckymoney.activity.ReceivedActivity;
import com.branoro.luckymoney.activity.SendMessageActivity;
import com.branoro.luckymoney.activity.SendedActivity;
import com.branoro.luckymoney.activity.ShowActivity;
import com.branoro.luckymoney.activity.UnPackActivity;
import com.branoro.luckymoney.event.LMSplitEvent;
import com.branoro.luckymoney.type.LMType;
import com.branoro.stub.LuckyMoneyServer;
import com.branoro.stub.MamServer;
import com.yonghui.zsyh.AppStart;
import com.yonghui.zsyh.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Red packets of alice (MAM login) against the red-packet stand-in (stubs/server/luckymoney.json): the home the
 * web host's openAppLuckyMoney opens, the received and sent lists, grabbing and opening with each answer code,
 * packing (amount and count rules, payment), the packed confirmation, the greeting and the detail.
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyMoneyTest {
    private MamServer server;
    private LuckyMoneyServer lm;

    @Before
    public void login() throws Exception {
        // Starts the MAM server first; loginAlice then logs in against it.
        server = AppStart.startMam();
        AppStart.loginAlice();
        // Drains every start the login recorded, so later next() calls return only what a test's
        // own clicks start.
        while (next() != null) {
            // the screens the login started are passed over
        }
        // Taken from this test's MamServer, so its packets and paid flags start fresh in each
        // test.
        lm = server.getLuckyMoney();
    }

    @After
    public void tearDown() {
        // The app's state is reset before the server stops.
        AppStart.reset();
        server.stop();
    }

    /**
     * Pops the oldest recorded start from the application shadow; null once none is left.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Clicks the view; then lets the main looper run, so that the next (debounced) click is taken. */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass replaces any component already in the intent, so intents captured from other
        // screens can be passed straight in; setup brings the activity to resumed.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** The next screen of the type started for a result, passing over other starts (the login's start of the home). */
    private static ShadowActivity.IntentForResult startedForResult(Activity activity, Class<?> type) throws InterruptedException {
        // A one-element array lets the lambda keep the intent it popped.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Each poll pops one recorded start for result; starts of other classes are consumed and
        // dropped until one of the wanted class appears.
        AppStart.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && started[0].intent.getComponent() != null && type.getName().equals(started[0].intent.getComponent().getClassName()));
        return started[0];
    }

    private static List<String> await(Activity activity, String text) throws InterruptedException {
        // Waits for the text, then reads all texts again for the caller's further checks.
        AppStart.idleUntil(() -> AppStart.texts(activity.getWindow().getDecorView()).contains(text));
        return AppStart.texts(activity.getWindow().getDecorView());
    }

    /** The dialog with a server answer ("[code] message") shown after before, or null (the loading dialog has no message). */
    private static AlertDialog answerDialog(AlertDialog before) {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Compares against before, so a dialog shown by an earlier step is not taken as this
        // step's answer.
        return latest == null || latest == before || shadowOf(latest).getMessage() == null
                || !shadowOf(latest).getMessage().toString().startsWith("[") ? null : latest;
    }

    /** The grab screen of packet rid (sent by bob, of the given kind) with the answer shown. */
    private UnPackActivity grab(int rid, LMType type) throws InterruptedException {
        // Remembered before the screen starts, so answerDialog only accepts a dialog shown by this
        // grab.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // The extras are the ones a chat message passes: packet id and kind, sender id and name,
        // session and greeting.
        UnPackActivity unpack = start(UnPackActivity.class, new Intent().putExtra("rid", rid).putExtra("type", type)
                .putExtra("sendId", "bob").putExtra("fName", "Bob Example").putExtra("sid", "alice|bob").putExtra("message", "Hi"));
        // Stops at whichever outcome comes first: the screen finishing after starting another, an
        // answer dialog, or one of the three layouts becoming visible.
        AppStart.idleUntil(() -> unpack.isFinishing() || answerDialog(before) != null
                || unpack.findViewById(R.id.unpack_layout).getVisibility() == View.VISIBLE
                || unpack.findViewById(R.id.pack_layout).getVisibility() == View.VISIBLE
                || unpack.findViewById(R.id.overdue_layout).getVisibility() == View.VISIBLE);
        return unpack;
    }

    /** Opened as the plugin action opens it (by class name): each button starts its screen. */
    @Test
    public void homeFromPluginAction() {
        // Opened by class name string only, as the plugin action does, rather than by class
        // literal.
        Activity home = AppStart.follow(new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
                "com.branoro.luckymoney.activity.MainActivity")));
        // The leader button starts creation of a Lucky packet with isLeader set.
        click(home, R.id.lm_main_button_leader);
        Intent create = next();
        assertEquals(CreateActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(LMType.Lucky, create.getSerializableExtra("type"));
        assertTrue(create.getBooleanExtra("isLeader", false));
        click(home, R.id.lm_main_directional_luckymoney_introduction);
        assertEquals(IntroduceActivity.class.getName(), next().getComponent().getClassName());
        click(home, R.id.lm_main_my_send_luckymoney);
        assertEquals(SendedActivity.class.getName(), next().getComponent().getClassName());
    }

    /** This year's received packets with count, best luck and total; last year's after choosing it; a row opens its detail. */
    @Test
    public void receivedListWithYearlyStats() throws Exception {
        ReceivedActivity received = start(ReceivedActivity.class, new Intent());
        List<String> texts = await(received, "Dave Example");
        // 2 matches the two rows, and 5.20 is the sum of their shares, 4.20 + 1.00.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("2", "1", "5.20", "Bob Example", "4.20", "Dave Example", "1.00")));
        click(received, R.id.lm_received_year);
        // Item 0 of the year dialog picks the previous year.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        texts = await(received, "5.00");
        // The year shown is the current year minus one; its single packet brings the count 1 and
        // 5.00.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1), "1", "5.00")));
        assertFalse(texts.contains("Dave Example"));
        android.widget.ListView list = (android.widget.ListView) ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                received.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // The click below is at position 1, so it waits until the adapter holds at least two
        // entries.
        AppStart.idleUntil(() -> list.getAdapter().getCount() > 1);
        list.performItemClick(null, 1, 0);
        // That row opens the detail screen for packet 3.
        assertEquals(3, next().getIntExtra("rid", 0));
    }

    /** What alice sent this year. */
    @Test
    public void sentList() throws Exception {
        assertTrue(await(start(SendedActivity.class, new Intent()), "Lunch money").contains("2.00"));
    }

    /**
     * A subscriber of its own, so that it can be registered and unregistered within one test
     * without this test class being on EventBus.
     */
    public static class SplitEvents {
        LMSplitEvent last;

        @Subscribe
        public void onEvent(LMSplitEvent event) {
            last = event;
        }
    }

    /** Tapped in the chat, a fresh packet opens (code 11) with its greeting; the coin splits it (code 14): the detail opens and the chat hears of it. */
    @Test
    public void grabAndOpenFromChatMessage() throws Exception {
        // Paid, so the grab is not answered 40102.
        lm.setPaid("alice", true);
        SplitEvents events = new SplitEvents();
        EventBus.getDefault().register(events);
        // The IM login lets the chat receive the delivered red-packet message.
        com.branoro.stub.ImServer im = com.branoro.im.ImTestSupport.loginAlice();
        try {
            // subType 41 is the red-packet chat message; its body names packet 4, kind Lucky, and
            // greeting "Hi".
            im.deliver("alice", new org.json.JSONObject().put("mid", "rp-1").put("sId", "alice|bob").put("fId", "bob")
                    .put("fName", "Bob Example").put("toId", "alice").put("type", 0).put("subType", 41)
                    .put("body", "{\"rid\":4,\"type\":\"Lucky\",\"greeting\":\"Hi\"}")
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("timestamp_u", "000000"));
            Activity chat = start(com.branoro.activity.ChatActivity.class, new Intent()
                    .putExtra(com.branoro.activity.ChatActivity.EXTRA_UID, "bob"));
            // The row's preview combines the sender's name, a red-packet tag and the greeting.
            AppStart.idleUntil(() -> AppStart.findText(chat.getWindow().getDecorView(), "Bob Example: [Red packet] Hi") != null);
            AppStart.findText(chat.getWindow().getDecorView(), "Bob Example: [Red packet] Hi").performClick();
        } finally {
            // Closed in finally even if a step fails; the grab steps below only talk to the
            // lucky-money server.
            im.close();
            System.clearProperty(com.branoro.im.sdk.MIMClient.SERVER_PROPERTY);
        }
        Intent grab = next();
        // Skips other recorded starts until the grab screen's intent.
        while (grab != null && !grab.getComponent().getClassName().equals(UnPackActivity.class.getName())) {
            grab = next();
        }
        UnPackActivity unpack = start(UnPackActivity.class, grab);
        // Code 11 (packet still open) shows the unpack layout with the greeting.
        AppStart.idleUntil(() -> unpack.findViewById(R.id.unpack_layout).getVisibility() == View.VISIBLE);
        assertEquals("Hi", ((TextView) unpack.findViewById(R.id.unpack_greeting)).getText().toString());
        // The sticker click splits the packet (code 14); the screen then starts the detail and
        // finishes.
        click(unpack, R.id.unpack_sticker);
        AppStart.idleUntil(unpack::isFinishing);
        Intent show = next();
        assertEquals(ShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(4, show.getIntExtra("rid", 0));
        // The server's packet 4 now lists alice as its first share.
        assertEquals("alice", lm.packet(4).getAsJsonArray("shares").get(0).getAsJsonObject().get("uid").getAsString());
        // The split event carries the sender and session from the grab intent's extras, so the
        // chat can show it.
        assertEquals("bob", events.last.getSendToId());
        assertEquals("alice|bob", events.last.getSid());
        EventBus.getDefault().unregister(events);
    }

    /** The chat's red packet button packs one for the chat; on RESULT_OK it is sent into the chat and the other party grabs it. */
    @Test
    public void packetPackedInChatIsGrabbedByTheOtherParty() throws Exception {
        lm.setPaid("alice", true);
        // bob must be paid as well, or his grab at the end would be refused with 40102.
        lm.setPaid("bob", true);
        com.branoro.stub.ImServer im = com.branoro.im.ImTestSupport.loginAlice();
        // bob's own client socket is closed when the try block ends.
        try (java.net.Socket bob = com.branoro.im.ImTestSupport.connect(im, "bob", "bob1234")) {
            Activity chat = start(com.branoro.activity.ChatActivity.class, new Intent()
                    .putExtra(com.branoro.activity.ChatActivity.EXTRA_UID, "bob"));
            click(chat, R.id.chat_red_packet);
            ShadowActivity.IntentForResult packing = startedForResult(chat, CreateActivity.class);
            // The chat passes its session id as jid to the packing screen.
            assertEquals("alice|bob", packing.intent.getStringExtra("jid"));
            CreateActivity create = start(CreateActivity.class, packing.intent);
            ((EditText) create.findViewById(R.id.quantity_et)).setText("2");
            ((EditText) create.findViewById(R.id.total_et)).setText("3.00");
            // With the form valid and alice paid, submitting packs the packet and starts the
            // packed screen for result.
            click(create, R.id.summit_btn);
            ShadowActivity.IntentForResult packed = startedForResult(create, PackActivity.class);
            PackActivity pack = start(PackActivity.class, packed.intent);
            click(pack, R.id.lm_pack_ok_send);
            // The results travel back by hand: the packed screen's result to creation, then
            // creation's result to the chat, which sends the packet.
            shadowOf(create).receiveResult(packed.intent, shadowOf(pack).getResultCode(), shadowOf(pack).getResultIntent());
            shadowOf(chat).receiveResult(packing.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());

            // Blocks until bob's client receives a subType 41 message, then parses its body.
            org.json.JSONObject body = new org.json.JSONObject(com.branoro.im.ImTestSupport.receive(bob, 41).getString("body"));
            assertEquals("Lucky", body.getString("type"));
            // No greeting was typed, so the first entry of the greeting array is used.
            assertEquals(create.getResources().getStringArray(R.array.lm_greeting_arr)[0], body.getString("greeting"));
            java.util.Map<String, String> grab = new java.util.HashMap<>();
            grab.put("rid", String.valueOf(body.getInt("rid")));
            grab.put("jid", "bob");
            // bob's grab through the server answers 11, the packet being open to him.
            assertEquals(11, lm.answer("redpack/rob", grab).get("code").getAsInt());
        } finally {
            im.close();
            System.clearProperty(com.branoro.im.sdk.MIMClient.SERVER_PROPERTY);
        }
    }

    /** A directed packet is packed once its people are chosen: the one chosen grabs it, anyone else is refused (16). */
    @Test
    public void directedPacketOnlyForTheChosen() throws Exception {
        lm.setPaid("alice", true);
        // A directed packet for team t-100; quantity 1 and 3.00 are set below.
        CreateActivity create = start(CreateActivity.class, new Intent().putExtra("type", LMType.Direct).putExtra("jid", "t-100"));
        ((EditText) create.findViewById(R.id.quantity_et)).setText("1");
        ((EditText) create.findViewById(R.id.total_et)).setText("3.00");
        click(create, R.id.summit_btn);
        ShadowActivity.IntentForResult packed = startedForResult(create, PackActivity.class);
        PackActivity pack = start(PackActivity.class, packed.intent);
        click(pack, R.id.lm_pack_ok_send);
        // For a directed packet, sending first starts the chooser of contacts and groups for
        // result.
        ShadowActivity.IntentForResult choosing = startedForResult(pack, ChooseContactGroupActivity.class);
        ChooseContactGroupActivity choose = start(ChooseContactGroupActivity.class, choosing.intent);
        // The contact chooser's result picks bob alone.
        shadowOf(choose).receiveResult(startedForResult(choose, com.branoro.activity.ContactChooserActivity.class).intent,
                Activity.RESULT_OK, new Intent().putExtra("jids", new String[]{"bob"}));
        // Results go back up the chain: chooser to packed screen, packed screen to creation.
        shadowOf(pack).receiveResult(choosing.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        shadowOf(create).receiveResult(packed.intent, shadowOf(pack).getResultCode(), shadowOf(pack).getResultIntent());
        AppStart.idleUntil(create::isFinishing);
        // Creation finishes with the new packet's id in its result.
        int rid = shadowOf(create).getResultIntent().getIntExtra("rid", 0);
        java.util.Map<String, String> grab = new java.util.HashMap<>();
        grab.put("rid", String.valueOf(rid));
        grab.put("jid", "carol");
        // carol was not chosen, so her grab is refused with 16.
        assertEquals(16, lm.answer("robRedEnvelope", grab).get("code").getAsInt());
        grab.put("jid", "bob");
        assertEquals(11, lm.answer("robRedEnvelope", grab).get("code").getAsInt());
    }

    /** Each answer code of a grab: all taken, expired, taken already, for others, and the unpaid wallet. */
    @Test
    public void grabAnswerCodes() throws Exception {
        lm.setPaid("alice", true);
        // Packet 5 has all shares taken, so the screen shows the pack layout with its message.
        UnPackActivity unpack = grab(5, LMType.Common);
        assertEquals(View.VISIBLE, unpack.findViewById(R.id.pack_layout).getVisibility());
        assertEquals("Too late: all of it was taken", ((TextView) unpack.findViewById(R.id.pack_message)).getText().toString());
        // Packet 6 has expired; the overdue layout names its sender.
        unpack = grab(6, LMType.Common);
        assertEquals(View.VISIBLE, unpack.findViewById(R.id.overdue_layout).getVisibility());
        assertTrue(((TextView) unpack.findViewById(R.id.overdue_name)).getText().toString().startsWith("From "));
        // alice has already taken a share of packet 1, so the grab screen starts another screen
        // with rid 1.
        grab(1, LMType.Lucky);
        assertEquals(1, next().getIntExtra("rid", 0));
        // Packet 7 is directed to other people; the grab screen again starts a screen for its rid.
        grab(7, LMType.Direct);
        assertEquals(7, next().getIntExtra("rid", 0));
        lm.setPaid("alice", false);
        grab(4, LMType.Lucky);
        // null accepts any latest dialog whose message starts with "[", since no earlier answer
        // dialog needs to be skipped here.
        AlertDialog wallet = answerDialog(null);
        assertTrue(shadowOf(wallet).getMessage().toString().startsWith("[40102]"));
        // The 40102 dialog offers the wallet through its positive button.
        assertEquals("Go to wallet", wallet.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    /** The amount and count rules, the unpaid answer, then packing once paid: the packed screen follows. */
    @Test
    public void createChecksRulesAndPays() throws Exception {
        CreateActivity create = start(CreateActivity.class, new Intent().putExtra("type", LMType.Common).putExtra("jid", "alice|bob"));
        EditText quantity = create.findViewById(R.id.quantity_et);
        EditText amount = create.findViewById(R.id.total_et);
        TextView error = create.findViewById(R.id.error_tv);
        quantity.setText("101");
        amount.setText("1");
        // 101 is over the limit of 100 shares, checked as soon as the text changes.
        assertEquals("At most 100 shares at a time", error.getText().toString());
        quantity.setText("2");
        amount.setText("250");
        // In the starting mode the amount is per share: 250 exceeds 200.00, while as a total split
        // in 2 it would be only 125.
        assertEquals("Each share holds at most 200.00", error.getText().toString());
        assertFalse(create.findViewById(R.id.summit_btn).isEnabled());
        // type1 makes the amount a total: 0.01 over 2 shares is 0.005 each, below the 0.01
        // minimum.
        click(create, R.id.type1_tv);
        amount.setText("0.01");
        assertEquals("Each share holds at least 0.01", error.getText().toString());
        click(create, R.id.type2_tv);
        amount.setText("1.50");
        assertEquals(View.GONE, error.getVisibility());
        // type2 makes it per share again: 1.50 × 2 shares = 3.00, shown as the sum.
        assertEquals("3.00", ((TextView) create.findViewById(R.id.sum_tv)).getText().toString());

        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(create, R.id.summit_btn);
        // alice is not paid yet, so the submit is answered with 40102.
        AppStart.idleUntil(() -> answerDialog(before) != null);
        assertTrue(shadowOf(answerDialog(before)).getMessage().toString().startsWith("[40102]"));
        lm.setPaid("alice", true);
        click(create, R.id.summit_btn);
        Intent[] pack = new Intent[1];
        // Polls until the packed screen's start is recorded.
        AppStart.idleUntil(() -> (pack[0] = next()) != null);
        assertEquals(PackActivity.class.getName(), pack[0].getComponent().getClassName());
        assertEquals("alice|bob", pack[0].getStringExtra("jid"));
        // The server's packet 9 holds the 3.00 total computed above.
        assertEquals(3.0, lm.packet(9).get("total").getAsDouble(), 0.001);
    }

    /** Packed: send hands the chat back; a directed packet first chooses its people. */
    @Test
    public void packConfirm() {
        PackActivity pack = start(PackActivity.class, new Intent().putExtra("type", LMType.Common).putExtra("jid", "alice|bob"));
        click(pack, R.id.lm_pack_ok_send);
        // Sending a common packet finishes with RESULT_OK and hands back the chat's jid.
        assertEquals(Activity.RESULT_OK, shadowOf(pack).getResultCode());
        assertEquals("alice|bob", shadowOf(pack).getResultIntent().getStringExtra("jid"));
        pack = start(PackActivity.class, new Intent().putExtra("type", LMType.Direct).putExtra("jid", "t-100").putExtra("quantity", 2));
        click(pack, R.id.lm_pack_ok_send);
        // A directed packet with 2 shares starts the chooser instead, and the packed screen stays
        // open.
        assertEquals(ChooseContactGroupActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(pack.isFinishing());
    }

    /** A greeting of more than 30 characters is refused; a shorter one comes back trimmed. */
    @Test
    public void greetingEntry() {
        SendMessageActivity message = start(SendMessageActivity.class, new Intent());
        ((EditText) message.findViewById(R.id.message_content)).setText("1234567890123456789012345678901");
        // 31 characters exceed the limit of 30; a toast refuses them and the screen stays open.
        click(message, R.id.message_send);
        assertEquals("A greeting holds at most 30 characters", ShadowToast.getTextOfLatestToast());
        assertFalse(message.isFinishing());
        ((EditText) message.findViewById(R.id.message_content)).setText("  Good luck  ");
        click(message, R.id.message_send);
        // Leading and trailing spaces are trimmed before the greeting is returned.
        assertEquals("Good luck", shadowOf(message).getResultIntent().getStringExtra("message"));
        assertTrue(message.isFinishing());
    }

    /** The detail: whose packet, greeting, alice's share, how many taken, and each share with the best luck. */
    @Test
    public void detail() throws Exception {
        // Packet 1 is the one whose detail lists three shares, alice's among them.
        ShowActivity show = start(ShowActivity.class, new Intent().putExtra("rid", 1));
        List<String> texts = await(show, "Carol Example");
        // The expected texts cover the owner line, greeting, alice's 4.20, the count and total
        // line, and the share marked as best luck.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Bob Example's red packet", "Well done, team!", "4.20",
                "3 of 3 taken, 10.00 in all", "Carol Example", "3.30", "Best luck")));
    }
}
