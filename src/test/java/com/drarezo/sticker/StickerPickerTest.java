/*
 * Drives the chat screen's emoji and sticker picker under Robolectric. Setup starts the MAM
 * server, logs alice in on the IM server, opens ChatActivity for session "alice|bob" and taps the
 * sticker button, then takes the picker fragment from the sticker panel. Each test finds the shown
 * pager page with currentPage() and waits on it with ImTestSupport.await, because the packages and
 * the pages arrive asynchronously. Sent stickers are checked both in the IM message store and in
 * the chat list.
 */
package com.drarezo.sticker;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.branoro.activity.ChatActivity;
import com.branoro.im.ImTestSupport;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.stub.ImServer;
import com.branoro.stub.MamServer;
import com.drarezo.sticker.ui.StickerDownloadFragment;
import com.drarezo.sticker.ui.StickerFragment;
import com.drarezo.sticker.ui.StickerPageFragment;
import com.yonghui.zsyh.AppStart;
import com.yonghui.zsyh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screen's emoji and sticker picker, its packages from the MAM stand-in, stickers sent over the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StickerPickerTest {
    private ImServer im;
    private MamServer mam;
    /**
     * The controller is kept so that pickerPagesComeBackWhenRecreated can recreate the activity;
     * chat and picker are then reassigned, because the old references point at the destroyed
     * screen.
     */
    private org.robolectric.android.controller.ActivityController<ChatActivity> controller;
    private ChatActivity chat;
    private StickerFragment picker;

    @Before
    public void openPicker() throws Exception {
        mam = AppStart.startMam();
        im = ImTestSupport.loginAlice();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_SID, "alice|bob").putExtra(ChatActivity.EXTRA_NAME, "Bob Example");
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        chat = controller.get();
        chat.findViewById(R.id.chat_sticker).performClick();
        // Runs the main-thread work queued by the tap before the picker fragment is looked up in
        // the panel.
        shadowOf(Looper.getMainLooper()).idle();
        picker = (StickerFragment) chat.getSupportFragmentManager().findFragmentById(R.id.chat_sticker_panel);
    }

    @After
    public void stop() throws Exception {
        ImTestSupport.stop(im);
        mam.stop();
    }

    /** An emoji lands in the input at the cursor; the delete cell (the 21st) takes it out again. */
    @Test
    public void emojiGoesIntoInputAndDeleteCellRemovesIt() throws Exception {
        EditText input = chat.findViewById(R.id.chat_input);
        input.setText("Hi ");
        // Puts the cursor after the three characters of "Hi ", so the picked emoji is appended
        // after the space.
        input.setSelection(3);
        RecyclerView grid = (RecyclerView) ImTestSupport.await(() -> currentPage() instanceof StickerPageFragment ? currentPage().getView() : null);
        // The emoji page has 21 cells; the last one, at adapter position 20, is the delete cell
        // rather than an emoji.
        assertEquals(21, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        assertEquals("Hi \uD83D\uDE00", input.getText().toString());
        // Position 20 may not be laid out yet; scrolling and idling binds its view holder, since
        // findViewHolderForAdapterPosition only finds bound positions.
        grid.scrollToPosition(20);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(20).itemView.performClick();
        assertEquals("Hi ", input.getText().toString());
    }

    /** A package's tab first offers its download; once downloaded its stickers show, and a picked one is sent. */
    @Test
    public void downloadedStickerIsSent() throws Exception {
        TabLayout tabs = picker.getView().findViewById(R.id.sticker_tabs);
        // The tabs come from packages loaded asynchronously; tab 0 is the emoji page and tab 1 is
        // the first package.
        ImTestSupport.await(() -> tabs.getTabCount() == 3);
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Before its download, a package's page is a StickerDownloadFragment; after the tap the
        // pager shows a StickerPageFragment with the package's 8 stickers.
        View page = ImTestSupport.await(() -> currentPage() instanceof StickerDownloadFragment ? currentPage().getView() : null);
        page.findViewById(R.id.sticker_download).performClick();
        RecyclerView grid = (RecyclerView) ImTestSupport.await(() -> currentPage() instanceof StickerPageFragment ? currentPage().getView() : null);
        assertEquals(8, grid.getAdapter().getItemCount());
        ImTestSupport.await(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();

        // Polls the local store for the session until a sticker-subtype message reaches
        // send-success; messages still sending are skipped, so the next line reads a delivered
        // body.
        IMMessage sent = ImTestSupport.await(() -> {
            for (IMMessage m : MIMClient.getManager(MessageManager.class).queryBySid("alice|bob")) {
                if (m.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_STICKER
                        && m.getMsgDeliveryState() == IMMessage.DeliveryState.MSG_SEND_SUCCESS.getState()) return m;
            }
            return null;
        });
        // The body is the sticker's JSON; its value "Hello" is what the chat list shows as
        // "[Hello]".
        assertEquals("Hello", com.drarezo.sticker.model.Sticker.parseFromJson(sent.getBody()).value());
        List<String> rows = ImTestSupport.await(() -> {
            // Idles on each poll so that the chat list's adapter changes are drawn before its
            // texts are read.
            shadowOf(Looper.getMainLooper()).idle();
            List<String> texts = AppStart.texts(chat.findViewById(R.id.chat_list));
            return texts.contains("[Hello]") ? texts : null;
        });
        assertTrue(rows.contains("[Hello]"));
    }

    /** Once the screen is recreated (a rotation), the restored picker's package still downloads and its emoji page picks. */
    @Test
    public void pickerPagesComeBackWhenRecreated() throws Exception {
        TabLayout tabs = picker.getView().findViewById(R.id.sticker_tabs);
        ImTestSupport.await(() -> tabs.getTabCount() == 3);
        tabs.getTabAt(1).select();
        ImTestSupport.await(() -> currentPage() instanceof StickerDownloadFragment ? currentPage().getView() : null);
        chat = controller.recreate().get();
        chat.findViewById(R.id.chat_sticker).performClick();
        picker = (StickerFragment) chat.getSupportFragmentManager().findFragmentById(R.id.chat_sticker_panel);
        TabLayout restored = picker.getView().findViewById(R.id.sticker_tabs);
        ImTestSupport.await(() -> restored.getTabCount() == 3);
        restored.getTabAt(1).select();
        View page = ImTestSupport.await(() -> currentPage() instanceof StickerDownloadFragment ? currentPage().getView() : null);
        page.findViewById(R.id.sticker_download).performClick();
        RecyclerView stickers = (RecyclerView) ImTestSupport.await(() -> currentPage() instanceof StickerPageFragment ? currentPage().getView() : null);
        assertEquals(8, stickers.getAdapter().getItemCount());
        restored.getTabAt(0).select();
        // The check against stickers is needed because the sticker grid is also a
        // StickerPageFragment; the wait ends only once a different page, the emoji grid, is shown.
        RecyclerView emoji = (RecyclerView) ImTestSupport.await(() -> currentPage() instanceof StickerPageFragment
                && currentPage().getView() != stickers ? currentPage().getView() : null);
        assertEquals(21, emoji.getAdapter().getItemCount());
    }

    /** The pager's current page: the one its adapter made the primary (user-visible) item. */
    private Fragment currentPage() {
        // Returns the first added child fragment whose user-visible hint is set, or null while no
        // page has it, in which case the await lambdas yield null.
        for (Fragment f : picker.getChildFragmentManager().getFragments()) {
            if (f.getUserVisibleHint() && f.isAdded()) return f;
        }
        return null;
    }
}
