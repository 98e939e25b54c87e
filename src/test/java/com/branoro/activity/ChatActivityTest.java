/*
 * Drives the chat screen and the main screen's message badge under Robolectric after ImTestSupport
 * has logged alice in to a local ImServer, which is handed to ImTestSupport.stop after each test.
 * Tests push messages into alice's sessions with server.deliver, act on views by id, and check
 * outcomes by polling. rowsContain keeps idling the main looper until the chat list shows a row,
 * and ImTestSupport.await repeats a check until it gives a value. The session id alice|bob is used
 * both in stored messages queried through MessageManager and in the JSON the server delivers.
 */
package com.branoro.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.im.ImTestSupport;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.stub.ImServer;
import com.yonghui.zsyh.AppStart;
import com.yonghui.zsyh.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screen against the IM stand-in: a session's messages, sending text, messages arriving while it is open. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private ImServer server;

    @Before
    public void login() throws Exception {
        server = ImTestSupport.loginAlice();
    }

    @After
    public void stop() throws Exception {
        ImTestSupport.stop(server);
    }

    /** Opened as the contact card opens it (uid only): the offline messages show, a sent text comes back as sent. */
    @Test
    public void chatShowsMessagesSendsTextAndReceives() throws Exception {
        // Waits for at least two stored messages in alice|bob, so the chat opens with bob's
        // earlier messages already local, which the first row check relies on.
        ImTestSupport.await(() -> MIMClient.getManager(MessageManager.class).queryBySid("alice|bob").size() >= 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_NAME, "Bob Example").putExtra(ChatActivity.EXTRA_UID, "bob");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Received rows are matched as the sender's name, a colon and the text, compared exactly.
        rowsContain(chat, "Bob Example: See you in the canteen");

        ((EditText) chat.findViewById(R.id.chat_input)).setText("Hello Bob");
        chat.findViewById(R.id.chat_send).performClick();
        rowsContain(chat, "Hello Bob");
        // The row can appear before the send completes, so the stored copy is polled until its
        // delivery state reaches MSG_SEND_SUCCESS, and only then is its recipient checked.
        IMMessage sent = ImTestSupport.await(() -> {
            for (IMMessage m : MIMClient.getManager(MessageManager.class).queryBySid("alice|bob")) {
                if (m.getShortText().equals("Hello Bob") && m.getMsgDeliveryState() == IMMessage.DeliveryState.MSG_SEND_SUCCESS.getState()) return m;
            }
            return null;
        });
        assertEquals("bob", sent.getToId());

        // The timestamp is in whole seconds and set five seconds past the current time;
        // timestamp_u is sent as six zeros.
        server.deliver("alice", new JSONObject().put("mid", "m-live").put("sId", "alice|bob").put("fId", "bob")
                .put("fName", "Bob Example").put("toId", "alice").put("type", 0).put("body", "{\"text\":\"On my way\"}")
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000 + 5)).put("timestamp_u", "000000"));
        rowsContain(chat, "Bob Example: On my way");
    }

    /** The message tab's badge shows the unread total of the chat list (bob's offline messages are unread). */
    @Test
    public void messageTabBadgeShowsUnread() throws Exception {
        ImTestSupport.await(() -> MIMClient.getManager(MessageManager.class).queryBySid("alice|bob").size() >= 2);
        // MainActivity is opened with from set to LOGIN, as a login opens it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("from", com.branoro.type.MainFromType.LOGIN)).setup().get();
        TextView badge = main.findViewById(R.id.message_unread);
        // The badge is polled until it is visible and has text, since it may be filled after setup
        // returns.
        ImTestSupport.await(() -> badge.getVisibility() == android.view.View.VISIBLE && badge.getText().length() > 0);
        assertTrue(badge.getText().toString(), Integer.parseInt(badge.getText().toString()) >= 1);
    }

    /** A text written while the IM channel is down is kept and its row says it was not sent (MessageSentErrorEvent). */
    @Test
    public void textSentOfflineShowsNotSent() throws Exception {
        // Only the uid is passed, with no display name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra(ChatActivity.EXTRA_UID, "bob");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Disconnecting after setup makes the send below happen while the IM channel is down.
        MIMClient.disconnect();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("Are you there?");
        chat.findViewById(R.id.chat_send).performClick();
        // The failed row begins with the chat_send_failed string, then a colon and the text.
        rowsContain(chat, chat.getString(R.string.chat_send_failed) + ": Are you there?");
    }

    /** A web address in a message is a link: tapping it opens the web screen on it (LinkBean). */
    @Test
    public void linkInMessageOpensWebScreen() throws Exception {
        // Frank's message is delivered before the chat exists, so it must be shown from stored
        // messages; this chat is opened by session id instead of uid.
        server.deliver("alice", new JSONObject().put("mid", "m-link").put("sId", "alice|frank").put("fId", "frank")
                .put("fName", "Frank Example").put("type", 0).put("body", "{\"text\":\"Agenda: https://intranet.example/agenda\"}")
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("timestamp_u", "000000"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_SID, "alice|frank").putExtra(ChatActivity.EXTRA_NAME, "Frank Example");
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        ChatActivity chat = controller.get();
        rowsContain(chat, "Frank Example: Agenda: https://intranet.example/agenda");
        TextView row = null;
        RecyclerView list = chat.findViewById(R.id.chat_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView child = (TextView) list.getChildAt(i);
            if (child.getText().toString().contains("https://")) row = child;
        }
        Spanned text = (Spanned) row.getText();
        URLSpan link = text.getSpans(0, text.length(), URLSpan.class)[0];
        Layout layout = row.getLayout();
        // Aims two characters into the link so the touch falls inside its span, and one pixel
        // below the top of that line. The row's total padding is added because Layout coordinates
        // start inside it.
        int offset = text.getSpanStart(link) + 2;
        float x = row.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
        float y = row.getTotalPaddingTop() + layout.getLineTop(layout.getLineForOffset(offset)) + 1;
        // A down and an up at the same point, 10 ms apart, form a tap on the link.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Other activities may be started first, so started intents are drained until one targets
        // WebActivity. Its url extra must be the full link.
        Intent web = ImTestSupport.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next == null || next.getComponent() == null || !WebActivity.class.getName().equals(next.getComponent().getClassName()) ? null : next;
        });
        assertEquals("https://intranet.example/agenda", web.getStringExtra("url"));
    }

    /**
     * Returns the chat list's row texts once one of them equals the given text exactly. It idles
     * the main looper for 20 ms on each try so that posted list updates are applied.
     */
    private static List<String> rowsContain(ChatActivity chat, String text) throws Exception {
        return ImTestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            List<String> rows = AppStart.texts(chat.findViewById(R.id.chat_list));
            return rows.contains(text) ? rows : null;
        });
    }
}
