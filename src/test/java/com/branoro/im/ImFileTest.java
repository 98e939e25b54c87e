package com.branoro.im;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.branoro.activity.ChatActivity;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.FileErrorEvent;
import com.branoro.im.sdk.events.FileEvent;
import com.branoro.im.sdk.events.FilePauseEvent;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.events.FileTransFileInfoEvent;
import com.branoro.im.sdk.events.FileTransProcessEvent;
import com.branoro.im.sdk.manager.AudioManager;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.network.file.FileBean;
import com.branoro.im.sdk.type.FileCmdType;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.utils.ByteUtil;
import com.branoro.im.sdk.utils.MsgUtil;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** File transfer (FileManager through the file connections) against the file server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImFileTest {
    private ImServer im;
    private FileServer files;
    private FileManager fileManager;
    /**
     * Guarded by its own lock, since EventBus may post from other threads while next reads from
     * the test thread.
     */
    private final List<FileEvent> events = new ArrayList<>();
    /** A message whose transfer pauses after its first chunk. */
    private IMMessage pauseOnProgress;

    @Before
    public void start() throws Exception {
        files = new FileServer(0);
        System.setProperty(MIMClient.FILE_SERVER_PROPERTY, files.address());
        im = ImTestSupport.loginAlice();
        // Registered before any transfer starts, so no event of a test's transfer is missed.
        EventBus.getDefault().register(this);
        fileManager = MIMClient.getManager(FileManager.class);
    }

    @After
    public void stop() throws Exception {
        ImTestSupport.stop(im);
        files.close();
        System.clearProperty(MIMClient.FILE_SERVER_PROPERTY);
    }

    @Subscribe
    public void onEvent(FileEvent event) {
        synchronized (events) {
            events.add(event);
        }
        // Only a progress event for the marked message that has already moved data counts. The
        // marker is cleared before pausing, so later progress events, including those of the
        // resumed transfer, never pause it again.
        if (event instanceof FileTransProcessEvent && event.getMessage() == pauseOnProgress
                && event.getFileStateInfo().getDataSize() > 0) {
            pauseOnProgress = null;
            fileManager.pause(event.getTaskId(), event.getMessage());
        }
    }

    /**
     * Matches by identity, since each test makes its own IMMessage per transfer. Scanning the
     * whole list finds events posted before the call, and the first match is returned, not the
     * latest.
     */
    private <T extends FileEvent> T next(Class<T> type, IMMessage message) throws Exception {
        return ImTestSupport.await(() -> {
            synchronized (events) {
                for (FileEvent event : events) {
                    if (type.isInstance(event) && event.getMessage() == message) return type.cast(event);
                }
            }
            return null;
        });
    }

    private File write(String name, byte[] data) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    private String upload(File file, IMMessage message) throws Exception {
        // The task id is taken from the done event of this very message.
        fileManager.sendFileReq("bob", file.getPath(), IMFile.FileType.FILE_TYPE_OFFLINE, message);
        return next(FileTransDoneEvent.class, message).getTaskId();
    }

    /** Hold to talk in the chat (ChatRecordFragment): the recording is uploaded, then sent to the session as a voice message. */
    @Test
    public void holdToTalkSendsVoiceMessage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra(ChatActivity.EXTRA_UID, "bob");
        // visible() gives the views a layout; without it the press-to-speak button would have no
        // width or position to touch.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().visible().get();
        chat.findViewById(R.id.chat_voice).performClick();
        // The voice button swaps in the press-to-speak view, whose width is nonzero only once it
        // is laid out, and the touch coordinates need that.
        View speak = ImTestSupport.await(() -> {
            View view = chat.findViewById(R.id.view_press_speak);
            return view != null && view.getWidth() > 0 ? view : null;
        });
        int[] at = new int[2];
        speak.getLocationInWindow(at);
        // The touch lands at the button's centre in window coordinates, which is what the
        // activity's dispatchTouchEvent receives.
        float x = at[0] + speak.getWidth() / 2f;
        float y = at[1] + speak.getHeight() / 2f;
        chat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Robolectric's MediaRecorder writes no file: the microphone's bytes are put where it records
        byte[] voice = new byte[3000];
        new Random(7).nextBytes(voice);
        Files.write(new File(MIMClient.getManager(AudioManager.class).getAudioFilePath()).toPath(), voice);
        // Holding about 1.2 s keeps the recording past one second; the up event's time of 1200
        // matches the down at 0.
        Thread.sleep(1200);
        chat.dispatchTouchEvent(MotionEvent.obtain(0, 1200, MotionEvent.ACTION_UP, x, y, 0));
        IMMessage sent = ImTestSupport.await(() -> {
            for (IMMessage m : MIMClient.getManager(MessageManager.class).queryBySid("alice|bob")) {
                if (m.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_AUDIO) return m;
            }
            return null;
        });
        sent.serial();
        // The task id in the sent message's body names the file on the server, which must hold
        // exactly the bytes written as the recording.
        assertArrayEquals(voice, files.file(sent.getDefaultSerialElement().getString("taskId")));
        assertTrue(sent.getDefaultSerialElement().getLong("duration") >= 1000);
        // The row shows the duration in whole seconds, so a hold of just over one second reads 1".
        ImTestSupport.await(() -> AppStart.texts(chat.findViewById(R.id.chat_list)).contains(chat.getString(R.string.message_session_type_audio) + " 1\""));
    }

    /** A voice message in the chat plays when tapped: its file is fetched through the file connection, then played. */
    @Test
    public void tappedVoiceMessagePlays() throws Exception {
        // Gives every source a 60000 ms duration and no preparation delay, so playback starts at
        // once and is still running when isPlaying is polled.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        byte[] voice = new byte[2000];
        new Random(5).nextBytes(voice);
        // The voice file is put on the server first, so the delivered message refers to a task id
        // that exists. Its duration of 2000 is why the row reads 2".
        String taskId = upload(write("voice.amr", voice), new IMMessage());
        im.deliver("alice", new JSONObject().put("mid", "m-voice").put("sId", "alice|bob").put("fId", "bob").put("fName", "Bob Example")
                .put("type", 0).put("subType", MessageType.SubType.MESSAGE_CHAT_AUDIO.getValue())
                .put("body", new JSONObject().put("fName", "voice.amr").put("fSize", 2000).put("taskId", taskId).put("duration", 2000).toString())
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("timestamp_u", "000000"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra(ChatActivity.EXTRA_UID, "bob");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        View row = ImTestSupport.await(() -> {
            RecyclerView list = chat.findViewById(R.id.chat_list);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppStart.texts(list.getChildAt(i)).contains("Bob Example: " + chat.getString(R.string.message_session_type_audio) + " 2\"")) return list.getChildAt(i);
            }
            return null;
        });
        // The tap fetches the file through the file connection before the player starts, so
        // isPlaying is polled rather than checked once.
        row.performClick();
        ImTestSupport.await(() -> MIMClient.getManager(AudioManager.class).isPlaying());
    }

    @Test
    public void uploadThenDownloadThumbnailAndOriginal() throws Exception {
        BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(13);
        // Random pixels keep the PNG from compressing, so it stays above 100000 bytes and the
        // transfer spans several 50000-byte chunks.
        for (int x = 0; x < 400; x++) for (int y = 0; y < 200; y++) image.setRGB(x, y, random.nextInt());
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        ImageIO.write(image, "png", png);
        byte[] data = Files.readAllBytes(png.toPath());
        assertTrue(data.length > 2 * 50000);

        IMMessage sent = new IMMessage();
        String taskId = upload(png, sent);
        assertArrayEquals(data, files.file(taskId));
        // Confirms that file-info and progress events were posted for the upload; they may already
        // be in the list.
        next(FileTransFileInfoEvent.class, sent);
        next(FileTransProcessEvent.class, sent);
        assertEquals(FileStateInfo.TRANS_STATE.DONE, fileManager.fetchFileInfoByTaskId(taskId).getTransState());

        // Dropping the local record makes the thumbnail and the download below go to the server,
        // and fetchFileInfoByTaskId then knows nothing of the task.
        fileManager.clearFileCache();
        assertNull(fileManager.fetchFileInfoByTaskId(taskId));

        IMMessage thumb = new IMMessage();
        fileManager.downloadThum(thumb, taskId);
        FileStateInfo thumbInfo = next(FileTransDoneEvent.class, thumb).getFileStateInfo();
        BufferedImage small = ImageIO.read(new File(thumbInfo.getFilePath()));
        // The 400x200 image comes back as 100x50, a quarter of each side, with the 2:1 ratio kept.
        assertEquals(100, small.getWidth());
        assertEquals(50, small.getHeight());

        IMMessage received = new IMMessage();
        fileManager.downloadFile(received, taskId);
        FileStateInfo info = next(FileTransDoneEvent.class, received).getFileStateInfo();
        // The content must match byte for byte. For the offset check below, a 123456-byte file
        // gives (123455 / 50000) * 50000 = 100000. The minus one keeps an exact multiple such as
        // 150000 at 100000, the start of its last chunk.
        assertArrayEquals(data, Files.readAllBytes(new File(info.getFilePath()).toPath()));
        // pulled in chunks of 50000: the last one holds the rest
        assertEquals((data.length - 1) / 50000 * 50000, info.getOffset());
        assertEquals(FileStateInfo.TRANS_STATE.DONE, fileManager.fetchFileInfoByTaskId(taskId).getTransState());
    }

    @Test
    public void pausedDownloadResumesWhereItStopped() throws Exception {
        // 120000 bytes make three chunks (50000, 50000, 20000), so a pause after the first leaves
        // two to resume.
        byte[] data = new byte[120000];
        new Random(7).nextBytes(data);
        String taskId = upload(write("paused.bin", data), new IMMessage());
        fileManager.clearFileCache();

        IMMessage received = new IMMessage();
        pauseOnProgress = received;
        fileManager.downloadFile(received, taskId);
        next(FilePauseEvent.class, received);
        // Lets any chunk already in flight settle before the state and the partial file are read.
        Thread.sleep(300);
        FileStateInfo paused = fileManager.fetchFileInfoByTaskId(taskId);
        assertEquals(FileStateInfo.TRANS_STATE.PAUSE, paused.getTransState());
        // Exactly one chunk is on disk, so resume has to continue from offset 50000 for the full
        // bytes to match.
        assertEquals(50000, new File(paused.getFilePath()).length());

        fileManager.resume(taskId, received);
        FileStateInfo info = next(FileTransDoneEvent.class, received).getFileStateInfo();
        assertArrayEquals(data, Files.readAllBytes(new File(info.getFilePath()).toPath()));
    }

    @Test
    public void pausedUploadResumesWhereItStopped() throws Exception {
        byte[] data = new byte[120000];
        new Random(8).nextBytes(data);
        File file = write("upload-paused.bin", data);
        IMMessage sent = new IMMessage();
        pauseOnProgress = sent;
        fileManager.sendFileReq("bob", file.getPath(), IMFile.FileType.FILE_TYPE_OFFLINE, sent);
        String taskId = next(FilePauseEvent.class, sent).getTaskId();
        Thread.sleep(300);
        assertEquals(FileStateInfo.TRANS_STATE.PAUSE, fileManager.fetchFileInfoByTaskId(taskId).getTransState());
        assertNull(files.file(taskId));

        // Resuming keeps the same task id rather than starting a new upload.
        fileManager.resume(taskId, sent);
        assertEquals(taskId, next(FileTransDoneEvent.class, sent).getTaskId());
        assertArrayEquals(data, files.file(taskId));
    }

    @Test
    public void unknownFilesAreErrorsAndCannotBeDownloaded() throws Exception {
        IMMessage missing = new IMMessage();
        // A task id the server does not know fails remotely with the server's not-found code.
        fileManager.downloadFile(missing, "f-unknown");
        FileErrorEvent error = next(FileErrorEvent.class, missing);
        assertTrue(error.isRemote());
        assertEquals(FileServer.ERR_FILE_NOT_FOUND, error.getErrCode());

        String taskId = upload(write("kept.txt", "kept".getBytes("UTF-8")), new IMMessage());
        IMMessage kept = message("m-kept", taskId);
        assertTrue(FileBean.checkFileCanDown(kept).blockingFirst());
        IMMessage gone = message("m-gone", "f-gone");
        // Order matters: the removed-file cache answers false until checkFileCanDown has asked
        // about f-gone, and after that the cache marks it as removed.
        assertFalse(FileBean.checkFileRemoteDelByCache(gone).blockingFirst());
        assertFalse(FileBean.checkFileCanDown(gone).blockingFirst());
        assertTrue(FileBean.checkFileRemoteDelByCache(gone).blockingFirst());
    }

    /**
     * A group's shared file (sharefileId) is asked of the IM server: it can be downloaded while the team shares it. Not
     * connected, the check is an error and the file is not taken for removed.
     */
    @Test
    public void groupFilesCanBeDownloadedWhileTheTeamSharesThem() throws Exception {
        // sId t-100 plus sharefileId in the body make these group files, which the IM server
        // answers rather than the file server.
        IMMessage shared = message("m-shared", "f-shared");
        shared.setSId("t-100");
        shared.setBody("{\"taskId\":\"f-shared\",\"fName\":\"plan.txt\",\"sharefileId\":7}");
        assertTrue(FileBean.checkFileCanDown(shared).blockingFirst());
        IMMessage removed = message("m-removed", "f-removed");
        removed.setSId("t-100");
        removed.setBody("{\"taskId\":\"f-removed\",\"fName\":\"old.txt\",\"sharefileId\":8}");
        assertFalse(FileBean.checkFileCanDown(removed).blockingFirst());
        assertTrue(FileBean.checkFileRemoteDelByCache(removed).blockingFirst());
        // After disconnecting, a new mid keeps any answer already cached for m-shared from being
        // reused, so the check has to reach the IM server.
        MIMClient.disconnect();
        shared.setMid("m-offline");
        // ignoreElements keeps only the outcome, blockingGet returns the error instead of throwing
        // it, and the timeout bounds the wait to ten seconds.
        Throwable offline = FileBean.checkFileCanDown(shared).ignoreElements().timeout(10, java.util.concurrent.TimeUnit.SECONDS).blockingGet();
        assertEquals("IM is not connected!", offline.getMessage());
        // A failed check leaves no removed mark.
        assertFalse(FileBean.checkFileRemoteDelByCache(shared).blockingFirst());
    }

    /**
     * Builds a chat file message with just a mid and a task id, which is enough for the FileBean
     * checks.
     */
    private static IMMessage message(String mid, String taskId) {
        IMMessage message = new IMMessage();
        message.setMid(mid);
        message.setType(MessageType.MESSAGE_CHAT.getValue());
        message.setSubType(MessageType.SubType.MESSAGE_CHAT_FILE.getValue());
        message.setBody("{\"taskId\":\"" + taskId + "\",\"fName\":\"a.txt\"}");
        return message;
    }

    @Test
    public void framesCarryLengthSqAndCommand() {
        IMFile.IMReceiveFileReq pb = IMFile.IMReceiveFileReq.newBuilder().setTaskId("f1").build();
        // For a payload of n bytes the frame is 7 + n long: a four-byte length holding 3 + n (it
        // excludes itself), a two-byte sq (0x1234 here), one command byte, then the payload.
        byte[] frame = MsgUtil.assembleFileRequestBytes(0x1234, FileCmdType.IMReceiveFileReq, pb);
        assertEquals(3 + pb.toByteArray().length, ByteUtil.byteArrayToInt(Arrays.copyOfRange(frame, 0, 4)));
        assertEquals(0x1234, ByteUtil.byteArrayToInt(Arrays.copyOfRange(frame, 4, 6)));
        assertEquals(FileCmdType.IMReceiveFileReq, FileCmdType.valueOf(frame[6]));
        assertArrayEquals(pb.toByteArray(), Arrays.copyOfRange(frame, 7, frame.length));
    }
}
