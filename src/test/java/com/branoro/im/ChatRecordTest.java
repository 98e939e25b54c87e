package com.branoro.im;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.branoro.activity.ChatActivity;
import com.branoro.activity.ChatRecordActivity;
import com.branoro.fragment.ChatRecordAllFragment;
import com.branoro.fragment.ChatRecordFileFragment;
import com.branoro.fragment.ChatRecordImageFragment;
import com.branoro.fragment.ChatRecordLinkFragment;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.stub.FileServer;
import com.branoro.stub.ImServer;
import com.yonghui.zsyh.AppStart;
import com.yonghui.zsyh.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat history (ChatRecordActivity, from the chat's History button): its tabs and the search of the chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatRecordTest {
    private ImServer im;
    private FileServer files;
    /**
     * Task id of each finished upload, keyed by the throwaway message given to sendFileReq.
     * onEvent writes it from whichever thread posts the event while upload polls it from the test
     * thread, hence a concurrent map.
     */
    private final Map<IMMessage, String> uploaded = new ConcurrentHashMap<>();

    @Before
    public void start() throws Exception {
        AppStart.clearFileProviderRoots();
        files = new FileServer(0);
        System.setProperty(MIMClient.FILE_SERVER_PROPERTY, files.address());
        im = ImTestSupport.loginAlice();
        // Registered before the uploads below, whose completion arrives only as a
        // FileTransDoneEvent; registered later, upload would wait for an event it never sees.
        EventBus.getDefault().register(this);
        String image = upload("photo.png", null);
        String report = upload("report.pdf", "the report".getBytes("UTF-8"));
        String older = upload("old-notes.txt", "older notes".getBytes("UTF-8"));
        // The uploads left local records of their task ids. Clearing them makes every later
        // thumbnail or download go to the file server, which is what the image tab and the
        // Download and Open rows exercise.
        MIMClient.getManager(FileManager.class).clearFileCache();
        deliver("m-img", MessageType.SubType.MESSAGE_CHAT_IMAGE, file("photo.png", image), System.currentTimeMillis() / 1000);
        deliver("m-report", MessageType.SubType.MESSAGE_CHAT_FILE, file("report.pdf", report), System.currentTimeMillis() / 1000);
        // Given a fixed older timestamp instead of now, so this file lands under its own month
        // header in the Files tab.
        deliver("m-old", MessageType.SubType.MESSAGE_CHAT_FILE, file("old-notes.txt", older), 1767268800L); // 2026-01-01
        deliver("m-link", MessageType.SubType.MESSAGE_CHAT_COMMON, new JSONObject().put("text", "the report is at https://docs.example/r1"),
                System.currentTimeMillis() / 1000);
        // Waits until the deliveries are stored in the session, so no test opens the chat before
        // its rows exist.
        ImTestSupport.await(() -> MIMClient.getManager(MessageManager.class).queryBySid("alice|bob").size() >= 6);
    }

    @After
    public void stop() throws Exception {
        ImTestSupport.stop(im);
        files.close();
        System.clearProperty(MIMClient.FILE_SERVER_PROPERTY);
    }

    @Subscribe
    public void onEvent(FileTransDoneEvent event) {
        // The event carries the message that was given to sendFileReq, which upload uses as the
        // key to find its task id.
        uploaded.put(event.getMessage(), event.getTaskId());
    }

    /** Uploads a file of alice's (an image when data is null) and gives its task. */
    private String upload(String name, byte[] data) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        if (data == null) {
            // An 80x60 PNG of black pixels written with ImageIO, so the image tab has a real
            // picture to thumbnail.
            ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", file);
        } else {
            Files.write(file.toPath(), data);
        }
        // A fresh message used only as the key under which onEvent stores this upload's task id.
        IMMessage tag = new IMMessage();
        MIMClient.getManager(FileManager.class).sendFileReq("bob", file.getPath(), IMFile.FileType.FILE_TYPE_OFFLINE, tag);
        return ImTestSupport.await(() -> uploaded.get(tag));
    }

    private static JSONObject file(String name, String taskId) throws Exception {
        // fSize is always 2048 whatever the real length, which is why the chat rows read 2.0 KB
        // (2048 / 1024).
        return new JSONObject().put("fName", name).put("fSize", 2048).put("taskId", taskId);
    }

    private void deliver(String mid, MessageType.SubType subType, JSONObject body, long seconds) throws Exception {
        // Builds a server frame for alice in session alice|bob from bob: type 0 with the given
        // subtype, the body as a JSON string, and the send time as whole seconds plus a zero
        // microsecond part.
        im.deliver("alice", new JSONObject().put("mid", mid).put("sId", "alice|bob").put("fId", "bob").put("fName", "Bob Example")
                .put("toId", "alice").put("type", 0).put("subType", subType.getValue()).put("body", body.toString())
                .put("timestamp", String.valueOf(seconds)).put("timestamp_u", "000000"));
    }

    private ChatRecordActivity openHistory() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_NAME, "Bob Example").putExtra(ChatActivity.EXTRA_UID, "bob");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        chat.findViewById(R.id.chat_history).performClick();
        // The history's intent is read from the application's shadow, and AppStart.follow turns it
        // into the ChatRecordActivity the test drives.
        return (ChatRecordActivity) AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Tab index and fragment class go together: 0 all, 1 images, 2 files, 3 links. The fragment
     * and its view may appear only after the item is set, so the lookup polls until a fragment of
     * that class has a view, then returns its chat_record_list.
     */
    private static <T extends Fragment> RecyclerView page(ChatRecordActivity history, int index, Class<T> type) throws Exception {
        ((ViewPager) history.findViewById(R.id.chat_record_pager)).setCurrentItem(index);
        return ImTestSupport.await(() -> {
            for (Fragment fragment : history.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null) return fragment.getView().findViewById(R.id.chat_record_list);
            }
            return null;
        });
    }

    /**
     * Only children the RecyclerView has laid out are searched. Polling covers rows that appear
     * once data loads, but a row outside the laid-out area is never found.
     */
    private static View row(RecyclerView list, String text) throws Exception {
        return ImTestSupport.await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppStart.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
            }
            return null;
        });
    }

    /**
     * The tabs: the chat's images (fetched as thumbnails), its files under a header per month (a tap downloads one,
     * which then opens), its links.
     */
    @Test
    public void historyTabsListImagesFilesAndLinks() throws Exception {
        ChatRecordActivity history = openHistory();
        TabLayout tabs = history.findViewById(R.id.chat_record_tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Files", tabs.getTabAt(2).getText().toString());

        // A BitmapDrawable in any image row means a thumbnail was downloaded and decoded.
        RecyclerView images = page(history, 1, ChatRecordImageFragment.class);
        ImTestSupport.await(() -> {
            for (int i = 0; i < images.getChildCount(); i++) {
                ImageView image = images.getChildAt(i).findViewById(R.id.image);
                if (image != null && image.getDrawable() instanceof BitmapDrawable) return true;
            }
            return false;
        });

        RecyclerView fileList = page(history, 2, ChatRecordFileFragment.class);
        View report = row(fileList, "report.pdf");
        List<String> texts = ImTestSupport.await(() -> AppStart.texts(fileList).contains("old-notes.txt") ? AppStart.texts(fileList) : null);
        // Each month header sits directly before its file, so a header's index plus one is the
        // file's index; texts.toString() serves as the failure message.
        assertEquals(texts.toString(), texts.indexOf("2026-12") + 1, texts.indexOf("report.pdf"));
        assertEquals(texts.toString(), texts.indexOf("2026-01") + 1, texts.indexOf("old-notes.txt"));
        assertTrue(AppStart.texts(report).contains("Download"));
        // The third text of the row ends with the sender's name taken from the delivered fName.
        assertTrue(AppStart.texts(report).toString(), AppStart.texts(report).get(2).endsWith("From Bob Example"));
        report.performClick();
        // The tap downloads the file, and once that is done the row's action reads Open instead of
        // Download; row polls until it does.
        View done = row(fileList, "Open");
        assertTrue(AppStart.texts(done).contains("report.pdf"));
        // The downloaded copy is found through the task id in m-report's stored body and must hold
        // the bytes uploaded in setup.
        File downloaded = new File(MIMClient.getManager(FileManager.class).fetchFileInfoByTaskId(
                MIMClient.getManager(MessageManager.class).queryByMids(new String[]{"m-report"}).get(0).serialTaskId()).getFilePath());
        assertEquals("the report", new String(Files.readAllBytes(downloaded.toPath()), "UTF-8"));
        done.performClick();
        // Opening a file starts a chooser that wraps an ACTION_VIEW intent, whose type must be
        // application/pdf for report.pdf.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());

        RecyclerView links = page(history, 3, ChatRecordLinkFragment.class);
        // Counted through the adapter rather than the laid-out children.
        ImTestSupport.await(() -> links.getAdapter().getItemCount() == 2);
    }

    /** The first tab searches the chat's records: texts and file names holding the keyword, any case. */
    @Test
    public void allTabSearchesTheChat() throws Exception {
        ChatRecordActivity history = openHistory();
        RecyclerView found = page(history, 0, ChatRecordAllFragment.class);
        ((EditText) history.findViewById(R.id.chat_record_search)).setText("REPORT");
        row(found, "Chat records: 2 with \"REPORT\"");
        row(found, "report.pdf");
        // texts are cut to 30 characters
        assertTrue(AppStart.texts(found).toString(), AppStart.texts(found).contains("the report is at https://docs."));
    }

    /** The chat's rows of other kinds than text: images and files by name and size (a tap downloads, then opens), a location by its label. */
    @Test
    public void chatRowsShowImagesFilesAndOtherKinds() throws Exception {
        // Delivered only in this test, after the setup's messages; its row shows the location type
        // label rather than the Canteen address.
        deliver("m-loc", MessageType.SubType.MESSAGE_CHAT_LOCATION, new JSONObject().put("address", "Canteen"), System.currentTimeMillis() / 1000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_NAME, "Bob Example").putExtra(ChatActivity.EXTRA_UID, "bob");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        RecyclerView list = chat.findViewById(R.id.chat_list);
        row(list, "Bob Example: " + chat.getString(R.string.message_session_type_location));
        row(list, "Bob Example: [Image] photo.png (2.0 KB)");
        View report = row(list, "Bob Example: [File] report.pdf (2.0 KB)");
        // The first tap starts the download. The second, made after the file record reports ok,
        // opens the file instead.
        report.performClick();
        String taskId = MIMClient.getManager(MessageManager.class).queryByMids(new String[]{"m-report"}).get(0).serialTaskId();
        ImTestSupport.await(() -> MIMClient.getManager(FileManager.class).fetchFileInfoByTaskId(taskId) != null
                && MIMClient.getManager(FileManager.class).fetchFileInfoByTaskId(taskId).isOk());
        report.performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
    }
}
