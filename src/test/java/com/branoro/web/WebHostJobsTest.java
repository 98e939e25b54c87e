/*
 * Robolectric tests for the web host's jobs that reach other screens, the IM server and device
 * services: handing data to another module, page results, video recording, shake, discussions,
 * pictures, sharing, host UI, archives, compression and the organization choosers. Most tests
 * start an action through the bridge, follow the screen it starts with AppStart.follow, act on
 * that screen as a user would, then hand its result back to the host so the pending call is
 * answered. Tests that log in to the IM server close it and clear MIMClient.SERVER_PROPERTY in
 * finally, so later tests do not reach a closed server. The video tests clear the FileProvider
 * roots before and after, since they change the storage root in between.
 */
package com.branoro.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.branoro.activity.ModuleWebActivity;
import com.branoro.activity.PdfDisplayActivity;
import com.branoro.activity.PicViewerActivity;
import com.branoro.activity.RarDisplayActivity;
import com.branoro.activity.TxtDisplayActivity;
import com.branoro.im.ImTestSupport;
import com.branoro.im.sdk.MIMClient;
import com.branoro.stub.ImServer;
import com.yonghui.zsyh.AppStart;
import com.yonghui.zsyh.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's jobs that go through the main process's plugin and IM services (IPlugin, IIM): widget hand-off,
 * shake, discussions, pictures, share, host UI and device actions, called through the JS bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class WebHostJobsTest extends OpenModuleTest {

    /** showWidget opens another module and hands it the data; that module's getExtra reads it once. */
    @Test
    public void showWidgetHandsItsDataToTheModule() throws Exception {
        // The module is installed first so showWidget can open it; an identifier never installed
        // fails at the end of the test.
        WebModuleTest.install("com.branoro.notes");
        JSONObject data = new JSONObject().put("leaveId", "7");
        // showWidget answers OK at once and starts the module's screen through the application,
        // not for a result.
        assertEquals("OK", String.valueOf(bridge.exec("MideaCommonPlugin", "showWidget", new JSONArray().put("com.branoro.notes").put(data.toString()))));
        Activity notes = AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("com.branoro.notes", notes.getIntent().getStringExtra("identifier"));
        // A second bridge is bound to the opened module's own activity, so getExtra is asked as
        // that module.
        WebModuleTest.Bridge notesBridge = new WebModuleTest.Bridge((ModuleWebActivity) notes);
        JSONObject extra = (JSONObject) notesBridge.exec("MideaCommonPlugin", "getExtra", new JSONArray());
        // The data arrives as a string under showWidgetKey and parses back to the same leaveId.
        assertEquals("7", new JSONObject(extra.getString("showWidgetKey")).getString("leaveId"));
        // A second getExtra answers an empty object: the first read consumes the handed data.
        assertEquals(0, ((JSONObject) notesBridge.exec("MideaCommonPlugin", "getExtra", new JSONArray())).length());
        assertTrue(bridge.exec("MideaCommonPlugin", "showWidget", new JSONArray().put("com.branoro.none")) instanceof WebModuleTest.Failure);
    }

    /** openServiceNo opens an account the user does not follow, fetched through IServiceNo; an unknown one answers the error. */
    @Test
    public void openServiceNoFetchesTheAccount() throws Exception {
        // Account 5 is known to the test server; its chat screen is followed until the text Travel
        // appears.
        bridge.call("MideaCommonPlugin", "openServiceNo", new JSONArray().put(5));
        Activity chat = AppStart.follow(shadowOf(host).getNextStartedActivityForResult().intent);
        assertTrue(AppStart.idleUntil(() -> AppStart.texts(chat.getWindow().getDecorView()).contains("Travel")));
        // Account 99 is unknown: the chat screen finishes by itself, and its result handed to the
        // host answers the call with the not-found text.
        String call = bridge.call("MideaCommonPlugin", "openServiceNo", new JSONArray().put(99));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        Activity unknown = AppStart.follow(started.intent);
        assertTrue(AppStart.idleUntil(unknown::isFinishing));
        WebModuleTest.result(host, started.requestCode, shadowOf(unknown).getResultCode(), shadowOf(unknown).getResultIntent());
        assertEquals(unknown.getString(R.string.service_chat_not_found), ((WebModuleTest.Failure) bridge.answer(call)).payload);
    }

    /** openUrl opens a module's page in the web host; that page's openUrlResult (without data: an error) answers the caller. */
    @Test
    public void openUrlAnswersThePagesResult() throws Exception {
        WebModuleTest.install("com.branoro.notes");
        // getSDFile gives the module's page location, which the opened screen must carry as its
        // url extra.
        String page = com.branoro.common.sdk.util.URL.getSDFile("com.branoro.notes");
        // The options carry title 0; the opened page then has its custom action bar GONE.
        String call = bridge.call("MideaCommonPlugin", "openUrl", new JSONArray().put(page).put(new JSONObject().put("title", 0)));
        Activity opened = AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(page, opened.getIntent().getStringExtra("url"));
        assertEquals(View.GONE, ((ModuleWebActivity) opened).getCustomActionBar().getVisibility());
        WebModuleTest.Bridge pageBridge = new WebModuleTest.Bridge((ModuleWebActivity) opened);
        JSONObject data = new JSONObject().put("code", 200).put("data", "signed");
        // openUrlResult from the opened page answers OK there, passes the data to the caller and
        // finishes the page.
        assertEquals("OK", String.valueOf(pageBridge.exec("MideaCommonPlugin", "openUrlResult", new JSONArray().put(data))));
        assertEquals("signed", ((JSONObject) bridge.answer(call)).getString("data"));
        assertTrue(opened.isFinishing());
        // The second open passes no options, and openUrlResult without data makes the caller's
        // answer a Failure.
        call = bridge.call("MideaCommonPlugin", "openUrl", new JSONArray().put(page));
        pageBridge = new WebModuleTest.Bridge((ModuleWebActivity) AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
        pageBridge.exec("MideaCommonPlugin", "openUrlResult", new JSONArray());
        assertTrue(bridge.answer(call) instanceof WebModuleTest.Failure);
    }

    /** videoRecord opens the recorder; the camera app's video reaches the page with its first frame and length. */
    @Test
    public void videoRecordAnswersTheVideo() throws Exception {
        // one storage root for the app's paths (URL keeps the first test's) and its FileProvider (which keeps the first it read)
        ShadowEnvironment.setExternalStorageDirectory(new java.io.File(com.branoro.common.sdk.util.URL.PACKAGE_PATH).getParentFile().toPath());
        // The FileProvider roots read under the old storage root are cleared; the finally clears
        // them again, so other tests start fresh.
        AppStart.clearFileProviderRoots();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
            String call = bridge.call("MideaCommonPlugin", "videoRecord", new JSONArray().put(10));
            ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
            Activity recorder = AppStart.follow(started.intent);
            // Tapping the picture button and cancelling its camera leaves the recorder open; only
            // a recorded video ends it.
            recorder.findViewById(R.id.video_record_picture).performClick();
            WebModuleTest.result(recorder, shadowOf(recorder).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
            assertFalse(recorder.isFinishing());
            recorder.findViewById(R.id.video_record_video).performClick();
            ShadowActivity.IntentForResult camera = shadowOf(recorder).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
            // The limit 10 passed by the page becomes EXTRA_DURATION_LIMIT on the capture intent.
            assertEquals(10, camera.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
            Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The output uri's last segment names the file under CACHE_PATH/record; the test
            // writes a four-byte file there, as the camera app would write the video.
            String video = new java.io.File(new java.io.File(com.branoro.common.sdk.util.URL.CACHE_PATH, "record"), output.getLastPathSegment()).getPath();
            java.nio.file.Files.write(new java.io.File(video).toPath(), new byte[]{0, 0, 0, 24});
            // The metadata says 4000 ms and frame 0 is an 8x8 bitmap; the answer gives the
            // duration in seconds, 4000 / 1000 = 4.
            ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
            ShadowMediaMetadataRetriever.addFrame(video, 0, android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888));
            // RESULT_OK with no data is enough: the recorder uses the file at its output path and
            // then finishes.
            WebModuleTest.result(recorder, camera.requestCode, Activity.RESULT_OK, null);
            assertTrue(recorder.isFinishing());
            // The recorder's result goes back to the host under the request code the plugin used,
            // which answers the page.
            WebModuleTest.result(host, started.requestCode, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
            JSONObject answer = (JSONObject) bridge.answer(call);
            assertEquals(4, answer.getInt("duration"));
            // The answer holds the path of the .mp4 video and of a .jpg made from the first frame.
            assertTrue(answer.getString("video").endsWith(".mp4") && answer.getString("picture").endsWith(".jpg"));
        } finally {
            AppStart.clearFileProviderRoots();
        }
    }

    /** videoRecord without the camera and microphone answers an error and opens no recorder. */
    @Test
    public void videoRecordWithoutPermissionIsAnError() throws Exception {
        String[] asked = {android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO};
        // Both permissions are denied and both are refused together; the call answers "permission
        // denied".
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);
        String call = bridge.call("MideaCommonPlugin", "videoRecord", new JSONArray().put(10));
        WebModuleTest.refuse(host, asked);
        assertEquals("error: permission denied", String.valueOf(bridge.answer(call)));
        // Drains every activity the host started for a result and checks that none is the
        // recorder.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(host).getNextStartedActivityForResult()) != null; ) {
            assertFalse(String.valueOf(started.intent.getAction()).endsWith(".VideoRecordActivity"));
        }
    }

    /** After getPackageRoot the plugin listens for the module's update, until the page closes. */
    @Test
    public void packageRootListensUntilThePageCloses() throws Exception {
        // getPackageRoot registers the plugin on the default EventBus; destroying the host must
        // unregister it.
        bridge.call("MideaCommonPlugin", "getPackageRoot", new JSONArray().put(MODULE));
        // The plugin instance is taken from the host's plugin manager, so the registration is
        // checked on the object the page used.
        Object plugin = host.getCordovaWebView().getPluginManager().getPlugin("MideaCommonPlugin");
        assertTrue(EventBus.getDefault().isRegistered(plugin));
        // callActivityOnDestroy runs the host's onDestroy directly, the path that must release the
        // subscription.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(host);
        assertFalse(EventBus.getDefault().isRegistered(plugin));
    }

    /** A video whose first frame cannot be read still reaches the page, without a picture. */
    @Test
    public void videoRecordAnswersAVideoWithoutFrame() throws Exception {
        // Same storage setup as videoRecordAnswersTheVideo, but no metadata or frame is registered
        // for the file.
        ShadowEnvironment.setExternalStorageDirectory(new java.io.File(com.branoro.common.sdk.util.URL.PACKAGE_PATH).getParentFile().toPath());
        AppStart.clearFileProviderRoots();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
            // No duration limit is passed this time.
            String call = bridge.call("MideaCommonPlugin", "videoRecord", new JSONArray());
            ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
            Activity recorder = AppStart.follow(started.intent);
            recorder.findViewById(R.id.video_record_video).performClick();
            ShadowActivity.IntentForResult camera = shadowOf(recorder).getNextStartedActivityForResult();
            Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            java.nio.file.Files.write(new java.io.File(new java.io.File(com.branoro.common.sdk.util.URL.CACHE_PATH, "record"), output.getLastPathSegment()).toPath(), new byte[]{0, 0, 0, 24});
            WebModuleTest.result(recorder, camera.requestCode, Activity.RESULT_OK, null);
            WebModuleTest.result(host, started.requestCode, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
            JSONObject answer = (JSONObject) bridge.answer(call);
            // The video path is answered and the picture key is absent, not empty.
            assertTrue(answer.getString("video").endsWith(".mp4") && !answer.has("picture"));
        } finally {
            AppStart.clearFileProviderRoots();
        }
    }

    /** shake answers a shake of the device (the accelerometer); shakeStop stops listening. */
    @Test
    public void shakeAnswersAShake() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added to the shadow sensor manager so a listener can be registered
        // on it; after shakeStop the listener list must be empty.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        String call = bridge.call("MideaCommonPlugin", "shake", new JSONArray());
        // A reading of 25 on x and 9.8 on z is sent to every listener; the call answers it with an
        // empty string.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{25f, 0, 9.8f}).build());
        assertEquals("", bridge.answer(call));
        // shakeStop also answers an empty string and unregisters the listener.
        assertEquals("", bridge.exec("MideaCommonPlugin", "shakeStop", new JSONArray()));
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    /** createDisscuss creates a team on the IM server (its id answered); intoDisscuss opens a known team's chat. */
    @Test
    public void discussionIsCreatedAndOpened() throws Exception {
        // ImTestSupport logs the test user in to a test IM server; the finally closes the server
        // and clears its system property.
        ImServer im = ImTestSupport.loginAlice();
        try {
            // createDisscuss takes three arrays; it answers result 1 and a non-empty disscussId.
            JSONArray args = new JSONArray().put(new JSONArray().put("Trip")).put(new JSONArray().put("alice").put("bob"))
                    .put(new JSONArray().put("alice"));
            JSONObject created = (JSONObject) bridge.exec("ConnectCommonPlugin", "createDisscuss", args);
            assertEquals(1, created.getInt("result"));
            assertTrue(created.getString("disscussId").length() > 0);
            // Waits until team t-100 is in the local group store, so intoDisscuss can find it
            // there.
            ImTestSupport.await(() -> MIMClient.getManager(com.branoro.im.sdk.manager.GroupChatManager.class).getTeamInfoLocal("t-100"));
            String call = bridge.call("ConnectCommonPlugin", "intoDisscuss", new JSONArray().put("t-100"));
            // The chat is an implicit intent whose action is the package name plus .ChatActivity,
            // with the team id in sid.
            Intent chat = shadowOf(host).getNextStartedActivityForResult().intent;
            assertEquals(host.getPackageName() + ".ChatActivity", chat.getAction());
            assertEquals("t-100", chat.getStringExtra("sid"));
            assertEquals("OK", String.valueOf(bridge.answer(call)));
            // An unknown team fails at once with a payload whose result is -1.
            Object unknown = bridge.exec("ConnectCommonPlugin", "intoDisscuss", new JSONArray().put("t-none"));
            assertEquals(-1, ((JSONObject) ((WebModuleTest.Failure) unknown).payload).getInt("result"));
        } finally {
            im.close();
            System.clearProperty(MIMClient.SERVER_PROPERTY);
        }
    }

    /** getPicture (as uris) opens the picture picker; the pictures chosen there reach the page. */
    @Test
    public void getPictureAnswersThePickedPictures() throws Exception {
        // With a second argument of 1 the answer is content uris; with 2 as the first argument the
        // picker allows several pictures.
        String call = bridge.call("ConnectCommonPlugin", "getPicture", new JSONArray().put(2).put(1));
        ShadowActivity.IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // A single picked picture comes back in the result intent's data.
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/5"));
        WebModuleTest.result(host, picker.requestCode, Activity.RESULT_OK, picked);
        assertEquals("content://media/external/images/media/5", ((JSONArray) bridge.answer(call)).getString(0));
    }

    /** getPicture as base64 (the default result type): the files of the two pictures chosen in the picker reach the page. */
    @Test
    public void getPictureAnswersThePickedFilesAsBase64() throws Exception {
        String call = bridge.call("ConnectCommonPlugin", "getPicture", new JSONArray().put(2));
        ShadowActivity.IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
        Uri first = Uri.parse("content://media/external/images/media/5");
        Uri second = Uri.parse("content://media/external/images/media/6");
        // Each content uri gets a registered stream so the plugin can read its bytes: {1, 2, 3}
        // encodes to AQID and {4, 5, 6} to BAUG.
        shadowOf(host.getContentResolver()).registerInputStream(first, new java.io.ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(host.getContentResolver()).registerInputStream(second, new java.io.ByteArrayInputStream(new byte[]{4, 5, 6}));
        Intent picked = new Intent();
        // Several picks arrive as ClipData items rather than as the intent's data.
        picked.setClipData(android.content.ClipData.newRawUri(null, first));
        picked.getClipData().addItem(new android.content.ClipData.Item(second));
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        JSONArray answer = (JSONArray) bridge.answer(call);
        // trim drops a trailing newline the Base64 encoding may add.
        assertEquals("AQID", answer.getString(0).trim());
        assertEquals("BAUG", answer.getString(1).trim());
    }

    /** getPicture without a type answers base64 again after a call that asked for uris. */
    @Test
    public void getPictureWithoutTypeAnswersBase64AfterUris() throws Exception {
        Uri picture = Uri.parse("content://media/external/images/media/5");
        shadowOf(host.getContentResolver()).registerInputStream(picture, new java.io.ByteArrayInputStream(new byte[]{1, 2, 3}));
        String answer = null;
        // The first call asks for uris, the second passes no type; only the second answer is kept
        // and must be Base64 again, so the type does not carry over between calls.
        for (JSONArray args : new JSONArray[]{new JSONArray().put(1).put(1), new JSONArray().put(1)}) {
            String call = bridge.call("ConnectCommonPlugin", "getPicture", args);
            ShadowActivity.IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
            shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picture));
            answer = ((JSONArray) bridge.answer(call)).getString(0).trim();
        }
        assertEquals("AQID", answer);
    }

    /** shareToWeChat hands the page to the share SDK, which has no WeChat here: the page gets the error. */
    @Test
    public void shareToWeChatAnswersTheShare() throws Exception {
        JSONObject page = new JSONObject().put("url", "http://news.example/1").put("title", "News").put("shareType", 0);
        // shareToWeChat fails both for a full page and for an empty object.
        assertTrue(bridge.exec("MideaCommonPlugin", "shareToWeChat", new JSONArray().put(page)) instanceof WebModuleTest.Failure);
        assertTrue(bridge.exec("MideaCommonPlugin", "shareToWeChat", new JSONArray().put(new JSONObject())) instanceof WebModuleTest.Failure);
    }

    /** showShare opens the share panel: WeChat (not installed here) tells so; the chat choice hands the share to the contact chooser. */
    @Test
    public void showShareOpensTheSharePanel() throws Exception {
        JSONObject page = new JSONObject().put("title", "Leave 7").put("subTitle", "Approved").put("url", "http://leave.example/7");
        // showShare starts the share screen without a result; its texts include the page title.
        bridge.exec("MideaCommonPlugin", "showShare", new JSONArray().put(page));
        Activity share = AppStart.follow(shadowOf(host).getNextStartedActivity());
        assertTrue(AppStart.texts(share.getWindow().getDecorView()).contains("Leave 7"));
        // The toast record is reset so the wait below sees only the toast from this tap.
        ShadowToast.reset();
        share.findViewById(R.id.share_to_wechat).performClick();
        assertTrue(AppStart.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        // The share screen stays open after the first choice; the chat choice then starts the
        // contact chooser with the ShareInfo and finishes the screen.
        assertFalse(share.isFinishing());
        share.findViewById(R.id.share_to_chat).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(share.getPackageName() + ".ContactChooserActivity", chooser.getAction());
        assertEquals("http://leave.example/7", ((com.branoro.model.ShareInfo) chooser.getSerializableExtra("share")).getUrl());
        assertTrue(share.isFinishing());
    }

    /** The page hides and shows the host's title bar and its floating close button, and reads the web view's size. */
    @Test
    public void pageControlsTheHost() throws Exception {
        // hideNav and showNav switch the host's custom action bar between GONE and VISIBLE.
        bridge.call("MideaCommonPlugin", "hideNav", new JSONArray());
        assertEquals(View.GONE, host.getCustomActionBar().getVisibility());
        bridge.call("MideaCommonPlugin", "showNav", new JSONArray());
        assertEquals(View.VISIBLE, host.getCustomActionBar().getVisibility());
        JSONObject size = (JSONObject) bridge.exec("MideaCommonPlugin", "webview", new JSONArray());
        // Both size values must be positive once the host has been laid out.
        assertTrue(size.getInt("webviewWidth") > 0 && size.getInt("webviewHeigh") > 0);
    }

    /** copy puts the text on the clipboard, paste reads it; language answers the app's language. */
    @Test
    public void deviceActionsAnswer() throws Exception {
        bridge.exec("MideaCommonPlugin", "copy", new JSONArray().put("leave 7"));
        // paste reads back what copy put on the clipboard in the same test.
        assertEquals("leave 7", bridge.exec("MideaCommonPlugin", "paste", new JSONArray()));
        // language answers an object; en is what this test environment gives.
        assertEquals("en", ((JSONObject) bridge.exec("MideaCommonPlugin", "language", new JSONArray())).getString("language"));
    }

    /**
     * showRAR lists the entries of an archive on the server; a text entry opens in the text viewer, a PDF in the
     * document viewer (the server's pages), an archive inside is refused.
     */
    @Test
    public void showRarBrowsesTheArchive() throws Exception {
        // showRAR with archive id a-100 and "filetransfer" answers OK and opens the archive screen
        // through the application.
        assertEquals("OK", String.valueOf(bridge.exec("PdfPlugin", "showRAR", new JSONArray().put("a-100").put("filetransfer"))));
        Activity rar = AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(rar instanceof RarDisplayActivity);
        View root = rar.getWindow().getDecorView();
        // The entries come from the test server, so the test waits until plan.pdf shows.
        assertTrue(AppStart.idleUntil(() -> AppStart.findText(root, "plan.pdf") != null));
        // The list under R.id.receiver shows exactly these three entries in this order.
        assertEquals(java.util.Arrays.asList("old.zip", "plan.pdf", "readme.txt"), AppStart.texts(rar.findViewById(R.id.receiver)));
        AppStart.findText(root, "readme.txt").performClick();
        Intent txt = shadowOf(rar).getNextStartedActivity();
        assertEquals(TxtDisplayActivity.class.getName(), txt.getComponent().getClassName());
        // The text viewer gets a URL naming the entry as id=a-100/readme.txt.
        assertTrue(txt.getStringExtra("txt_url").contains("id=a-100/readme.txt"));
        AppStart.findText(root, "plan.pdf").performClick();
        // A one-element array lets the lambda keep the intent it finds, since a lambda cannot
        // assign a local variable.
        Intent[] pdf = new Intent[1];
        assertTrue(AppStart.idleUntil(() -> (pdf[0] = shadowOf(rar).getNextStartedActivity()) != null));
        Activity viewer = AppStart.follow(pdf[0]);
        assertTrue(viewer instanceof PdfDisplayActivity);
        assertTrue(AppStart.texts(viewer.getWindow().getDecorView()).contains("plan.pdf"));
        // An archive inside the archive is refused with a dialog showing the zip error text.
        AppStart.findText(root, "old.zip").performClick();
        String refused = rar.getString(R.string.rar_display_zip_error);
        assertTrue(AppStart.idleUntil(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(dialog -> dialog.isShowing() && AppStart.texts(dialog.getWindow().getDecorView()).contains(refused))));
    }

    /** compress (MideaCommonPlugin, through the app's MCCommonPlugin) scales a large picture down; a small one is kept. */
    @Test
    public void compressShrinksLargePictures() throws Exception {
        // 1800x1200 random pixels make a large PNG; 40x30 stays small.
        java.io.File large = picture("large.png", 1800, 1200);
        java.io.File small = picture("small.png", 40, 30);
        // The test relies on the large picture exceeding 200 * 1024 = 204800 bytes.
        assertTrue(large.length() > 200 * 1024);
        JSONArray answer = (JSONArray) bridge.exec("MideaCommonPlugin", "compress",
                new JSONArray().put(Uri.fromFile(large).toString()).put(Uri.fromFile(small).toString()));
        java.io.File compressed = new java.io.File(Uri.parse(answer.getString(0)).getPath());
        // The compressed copy is written under a sketch folder and is smaller than the original
        // but not empty.
        assertTrue(compressed.getPath().contains("/sketch/"));
        assertTrue(compressed.length() > 0 && compressed.length() < large.length());
        // The small picture's answer points to a file of exactly its original length.
        assertEquals(small.length(), new java.io.File(Uri.parse(answer.getString(1)).getPath()).length());
    }

    /** A PNG of random pixels (which compresses badly). */
    private static java.io.File picture(String name, int width, int height) throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        // The fixed seed 1 gives the same pixels on every run, so the file sizes repeat.
        java.util.Random random = new java.util.Random(1);
        int[] pixels = new int[width * height];
        // Alpha is forced to 0xff, so every pixel is opaque; nextInt(0xffffff) gives RGB values
        // from 0 to 0xfffffe.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt(0xffffff);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // PNG is lossless and random pixels hardly shrink, which keeps the large file large.
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * OrganizationPlugin: fetchDepart answers a stored department with its sub-departments and people; an unknown
     * one is an error. transformSelector answers the people chosen in the contact chooser as {result, users}.
     */
    @Test
    public void organizationPluginAnswersDepartmentsAndPeople() throws Exception {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Two departments are stored directly through the DAO, d2 under d1, and one person in d1.
        com.branoro.database.dao.OrganizationDepartDao.getInstance().save(java.util.Arrays.asList(
                gson.fromJson("{\"id\":\"d1\",\"name\":\"Sales\",\"parentId\":\"\"}", com.branoro.model.OrganizationDepart.class),
                gson.fromJson("{\"id\":\"d2\",\"name\":\"North\",\"parentId\":\"d1\"}", com.branoro.model.OrganizationDepart.class)));
        com.branoro.database.dao.OrganizationUserDao.getInstance().save(java.util.Collections.singletonList(
                gson.fromJson("{\"uid\":\"bob\",\"cn\":\"Bob\",\"departmentnumber\":\"d1\"}", com.branoro.model.OrganizationUser.class)));
        // withChild and withUser add children and users arrays to the answer, which comes back as
        // a JSON string.
        JSONObject depart = new JSONObject((String) bridge.exec("OrganizationPlugin", "fetchDepart", new JSONArray()
                .put(new JSONObject().put("departId", "d1").put("withChild", true).put("withUser", true))));
        assertEquals("Sales", depart.getJSONObject("chooseDepart").getString("name"));
        assertEquals("d2", depart.getJSONArray("children").getJSONObject(0).getString("id"));
        assertEquals("bob", depart.getJSONArray("users").getJSONObject(0).getString("uid"));
        // d9 is not stored, so fetchDepart fails.
        assertTrue(bridge.exec("OrganizationPlugin", "fetchDepart", new JSONArray().put(new JSONObject().put("departId", "d9"))) instanceof WebModuleTest.Failure);

        // transformSelector opens the contact chooser for a result; the test answers it with the
        // chosen-user extras instead of using the screen.
        String call = bridge.call("OrganizationPlugin", "transformSelector", new JSONArray().put("Bob"));
        ShadowActivity.IntentForResult chooser = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(host.getPackageName() + ".ContactChooserActivity", chooser.intent.getAction());
        Intent chosen = new Intent().putExtra("EXTRA_CHOOSE_RESULT", true).putExtra("EXTRA_CHOOSE_USER", "[{\"uid\":\"bob\"}]");
        WebModuleTest.result(host, chooser.requestCode, Activity.RESULT_OK, chosen);
        JSONObject answer = (JSONObject) bridge.answer(call);
        assertTrue(answer.getBoolean("result"));
        assertEquals("bob", answer.getJSONArray("users").getJSONObject(0).getString("uid"));
    }

    /**
     * orgMuChooseNotDel: the person the page chose before (a bare uid) shows checked in the chooser and a tap keeps
     * her once; OK answers her with her name and the app's key.
     */
    @Test
    public void peopleChosenBeforeStayChosen() throws Exception {
        ImServer im = ImTestSupport.loginAlice();
        try {
            // The page passes a bare uid; the chooser must show that person's full name with the
            // row's checkbox already checked.
            String call = bridge.call("ConnectUserPlugin", "orgMuChooseNotDel", new JSONArray().put("bob"));
            ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
            Activity chooser = AppStart.follow(new Intent(opened.intent));
            assertTrue(AppStart.idleUntil(() -> AppStart.findText(chooser.getWindow().getDecorView(), "Bob Example") != null));
            android.widget.ListView list = chooser.findViewById(R.id.listView);
            assertTrue(((android.widget.CheckBox) list.getChildAt(0).findViewById(com.branoro.R.id.checkbox)).isChecked());
            // Tapping the checked row keeps the person chosen exactly once: the OK button counts
            // 1.
            list.performItemClick(list.getChildAt(0), 0, 0);
            assertEquals("OK (1)", ((android.widget.TextView) chooser.findViewById(R.id.chooser_ok)).getText().toString());
            chooser.findViewById(R.id.chooser_ok).performClick();
            WebModuleTest.result(host, opened.requestCode, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
            JSONObject bob = ((JSONObject) bridge.answer(call)).getJSONArray("array").getJSONObject(0);
            assertEquals("Bob Example", bob.getString("name"));
            // The answer adds MIMClient's app key to the chosen person.
            assertEquals(MIMClient.getAppKey(), bob.getString("appkey"));
        } finally {
            im.close();
            System.clearProperty(MIMClient.SERVER_PROPERTY);
        }
    }

    /**
     * departmentChoose opens the department chooser (the departments the directory sync stored, level by level); the
     * departments checked there reach the page as {result, array of {orgId, orgName}}, no more than the limit.
     */
    @Test
    public void departmentChooseAnswersTheChosenDepartments() throws Exception {
        // ConnectService started with FLAG_FORCE_SYNC runs the directory sync; the test waits
        // until department 1 is among the stored parent ids.
        org.robolectric.Robolectric.buildService(com.branoro.service.ConnectService.class,
                new Intent().setFlags(com.branoro.service.ConnectService.FLAG_FORCE_SYNC)).create().startCommand(0, 1);
        assertTrue(AppStart.idleUntil(() -> com.branoro.core.impl.Organization.getInstance(host).getParentIds().contains("1")));
        // limit 1 allows at most one department in the answer.
        String call = bridge.call("ConnectUserPlugin", "departmentChoose", new JSONArray().put(new JSONObject().put("limit", 1)));
        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        Activity chooser = AppStart.follow(new Intent(opened.intent));
        View root = chooser.getWindow().getDecorView();
        assertTrue(AppStart.idleUntil(() -> AppStart.findText(root, "Example Group") != null));
        // The loop below walks up from the text view to the first clickable ancestor, the row that
        // opens the next level.
        View group = AppStart.findText(root, "Example Group");
        while (!group.isClickable()) group = (View) group.getParent();
        group.performClick();
        assertTrue(AppStart.idleUntil(() -> AppStart.findText(root, "Sales") != null));
        android.widget.ListView list = chooser.findViewById(R.id.listView);
        // Every visible checkbox at this level is clicked; with the limit of 1 the answer holds
        // the single department with id 11, Engineering.
        for (int i = 0; i < list.getChildCount(); i++) {
            ((android.widget.CheckBox) list.getChildAt(i).findViewById(com.branoro.R.id.checkbox)).performClick();
        }
        chooser.findViewById(R.id.chooser_ok).performClick();
        assertTrue(chooser.isFinishing());
        WebModuleTest.result(host, opened.requestCode, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        JSONObject answer = (JSONObject) bridge.answer(call);
        assertTrue(answer.getBoolean("result"));
        assertEquals("11", answer.getJSONArray("array").getJSONObject(0).getString("orgId"));
        assertEquals("Engineering", answer.getJSONArray("array").getJSONObject(0).getString("orgName"));
    }

    /** The IM server logging the user out (a kick) closes the open module. */
    @Test
    public void kickClosesTheModule() throws Exception {
        ImServer im = ImTestSupport.loginAlice();
        try {
            // The kick with the same-account-login reason goes to the logged-in user; the module's
            // host must then finish.
            assertTrue(im.kick("alice", com.branoro.utils.KickedReasonUtil.code_same_account_login, "web"));
            assertTrue(AppStart.idleUntil(host::isFinishing));
        } finally {
            im.close();
            System.clearProperty(MIMClient.SERVER_PROPERTY);
        }
    }

    /** photoBrowser opens the picture viewer at the given picture. */
    @Test
    public void photoBrowserShowsThePictures() throws Exception {
        JSONArray pictures = new JSONArray().put("http://pics.example/1.png").put("http://pics.example/2.png");
        // Index 1 opens the second picture, which the viewer shows as 2/2.
        bridge.call("MideaCommonPlugin", "photoBrowser", new JSONArray().put(pictures).put(1));
        Activity viewer = AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(viewer instanceof PicViewerActivity);
        assertTrue(AppStart.texts(viewer.getWindow().getDecorView()).contains("2/2"));
    }
}
