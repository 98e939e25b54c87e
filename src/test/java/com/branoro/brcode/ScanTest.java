/*
 * Drives the capture screens with a fake camera: showPreview fires the surface callbacks so the
 * capture code opens the camera, and showCode paints a QR code into a synthetic NV21 frame at the
 * viewfinder's rectangle and delivers it through the shadow camera's preview callback. Tests then
 * check where the decoded text goes: back to the caller as a result, into another screen's intent,
 * or back to a web page as SCAN_RESULT. Several tests skip the camera and call the scan callback
 * directly with qr() results to check routing by kind. Every activity is started through start(),
 * which records its controller so tearDown can destroy it.
 */
package com.branoro.brcode;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.branoro.activity.MainActivity;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.LoginBean;
import com.branoro.brcode.activity.CaptureActivity;
import com.branoro.brcode.activity.ResultActivity;
import com.branoro.brcode.camera.CameraManager;
import com.branoro.brcode.result.MideaScanCallback;
import com.branoro.events.McLoginEvent;
import com.branoro.stub.MamServer;
import com.branoro.type.MainFromType;
import com.drarezo.weex.demo.ScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.Result;
import com.yonghui.zsyh.AppStart;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanning: camera frames of the capture screen are decoded (ZBarDecoder) and handed to the screen's callback. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * Holds the controller of the last started activity; tearDown uses it, so each test must start
     * one.
     */
    private ActivityController<? extends Activity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start, resume and visible before the test
        // touches its views.
        ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
        controller = started;
        return started.get();
    }

    /**
     * Each call takes one recorded intent off the queue, so repeated calls walk the started
     * activities in order.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The system creates the preview surface of the screen's capture fragment; returns the camera it opened. */
    static Camera showPreview(Activity activity, int surfaceId) {
        SurfaceView preview = activity.findViewById(surfaceId);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        // Every registered callback gets surfaceCreated, the same call a real surface would
        // trigger.
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        // The camera opened by the capture code is read from CameraManager's private field.
        return ReflectionHelpers.getField(CameraManager.get(), "camera");
    }

    /**
     * The camera delivers one NV21 preview frame showing the QR code of the text inside the viewfinder; waits until
     * the screen finishes or starts another, or a few seconds have passed.
     */
    static void showCode(Activity activity, Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luma plane followed by interleaved chroma at a quarter of the
        // pixels per channel, so 640 by 480 needs 640 * 480 * 3 / 2 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Chroma 0x80 means no color, leaving a grey-scale picture.
        Arrays.fill(frame, (byte) 0x80);
        // The luma plane, the first width * height bytes, is filled light (0xE0) as the code's
        // background.
        Arrays.fill(frame, 0, size.width * size.height, (byte) 0xE0);
        Rect box = CameraManager.get().getFramingRect();
        // Clips the viewfinder to the frame so every painted pixel lies inside it.
        box.intersect(0, 0, size.width, size.height);
        // The code is square and as large as the clipped box allows; a 300 by 200 box gives a side
        // of 200.
        int side = Math.min(box.width(), box.height());
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Dark modules become luma 0x10; the pixel at row top + y, column left + x sits at
                // row * width + column in the luma plane.
                if (code.get(x, y)) frame[(box.top + y) * size.width + box.left + x] = 0x10;
            }
        }
        ((ShadowCamera) Shadow.extract(camera)).invokePreviewCallback(frame);
        // Waits up to 100 passes of 30 ms, about 3 seconds; peek leaves the started intent queued
        // for nextStarted to read afterwards.
        for (int i = 0; i < 100 && !activity.isFinishing()
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void cameraFrameIsDecodedIntoTheScreensResult() throws Exception {
        ScanActivity activity = start(ScanActivity.class, null);
        Camera camera = showPreview(activity, R.id.capture_preview);
        // a frame without a code is passed over and the next frame is asked for
        Camera.Size size = camera.getParameters().getPreviewSize();
        ((ShadowCamera) Shadow.extract(camera)).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        // Gives the decoder time for the empty frame; the screen must still be open afterwards.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!activity.isFinishing());

        showCode(activity, camera, "hello scanner");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The decoded text comes back to the caller in the "result" extra.
        assertEquals("hello scanner", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    /** From the message tab's "+" menu to the result screen of a scanned text. */
    @Test
    public void plusMenuScanShowsAScannedTextOnTheResultScreen() throws Exception {
        MamServer server = AppStart.startMam();
        try {
            // The camera permission is granted so the scan shortcut can open the capture screen.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
            LoginBean.getInstance().doLogin("alice", "alice1234");
            // Polls up to 200 times at 50 ms for the sticky McLoginEvent that marks a finished
            // login.
            for (int i = 0; i < 200 && EventBus.getDefault().getStickyEvent(McLoginEvent.class) == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Sets the first-use flag of each tab before the main screen starts.
            for (String flag : new String[]{"user_first_message", "user_first_contact", "user_first_found", "user_first_me"}) {
                ConfigBean.getInstance().config(flag, true);
            }
            MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                    .putExtra("from", MainFromType.LOGIN));
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.btn_add).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.recyclerView);
            // Finds the scan row by its label, so the row's position in the menu does not matter.
            rows.getChildAt(AppStart.texts(rows).indexOf(main.getString(R.string.session_shortcut_new_scan))).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent scan = nextStarted();
            // Skips any other activity started on the way, stopping at the capture screen's
            // intent.
            while (scan != null && !CaptureActivity.class.getName().equals(scan.getComponent().getClassName())) {
                scan = nextStarted();
            }
            // start() overwrites controller and tearDown destroys only the last one, so the main
            // screen is destroyed here first.
            controller.pause().stop().destroy();

            CaptureActivity capture = start(CaptureActivity.class, scan);
            showCode(capture, showPreview(capture, R.id.capture_preview), "just text");
            Intent result = nextStarted();
            // Plain text of no known kind opens the result screen with the text.
            assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
            assertEquals("just text", result.getStringExtra("result"));
        } finally {
            AppStart.reset();
            server.stop();
        }
    }

    @Test
    public void scannedLoginCodeOpensTheLoginConfirmation() throws Exception {
        CaptureActivity activity = start(CaptureActivity.class, new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class));
        // A JSON code whose target is the scan-login task opens the confirmation screen with the
        // uuid taken from param.
        showCode(activity, showPreview(activity, R.id.capture_preview),
                "{\"target\":\"com.branoro.msd.taskScanLogin\",\"action\":\"scan_login\",\"param\":{\"uuid\":\"u-1\"}}");
        assertTrue(activity.isFinishing());
        Intent next = nextStarted();
        assertEquals("com.branoro.activity.ScanLoginActivity", next.getComponent().getClassName());
        assertEquals("u-1", next.getStringExtra("uuid"));
    }

    /** MideaScanCallback routes each kind of code: from the app's own scanner ... */
    @Test
    public void codesOfTheAppAreRoutedByKind() {
        CaptureActivity activity = start(CaptureActivity.class, new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class));
        // The callback is called directly, with no camera and a null first argument.
        MideaScanCallback callback = new MideaScanCallback(activity);

        callback.onAnalyzeSuccess(null, qr("BEGIN:VCARD\nN:Bob\nX-IDENTIFY:com.yonghui.zsyh#chat#bob\nEND:VCARD"));
        Intent next = nextStarted();
        assertEquals("com.branoro.activity.VCardActivity", next.getComponent().getClassName());
        // For a card whose X-IDENTIFY starts with the app's package, the kind after the first "#"
        // picks the screen and the last part becomes its id.
        assertEquals("bob", next.getStringExtra("uid"));
        callback.onAnalyzeSuccess(null, qr("BEGIN:VCARD\nN:Team\nX-IDENTIFY:com.yonghui.zsyh#groupchat#g7\nEND:VCARD"));
        // A groupchat card passes its id as "sid" instead of "uid".
        assertEquals("g7", nextStarted().getStringExtra("sid"));
        // another app's card: the phone's new-contact screen
        callback.onAnalyzeSuccess(null, qr("BEGIN:VCARD\nN:Carol\nTEL;CELL:123\nX-IDENTIFY:other.app#chat#c\nEND:VCARD"));
        // A card of another app opens the contacts insert screen with its name and phone.
        next = nextStarted();
        assertEquals(ContactsContract.Intents.Insert.ACTION, next.getAction());
        assertEquals("Carol", next.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("123", next.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        callback.onAnalyzeSuccess(null, qr("mc_wallet_prefix://mc_wallet?action=pay&money=2.5&jid=bob"));
        next = nextStarted();
        assertEquals("com.branoro.wallet.activity.TransferActivity_", next.getComponent().getClassName());
        // The money text of the wallet code arrives as a double extra.
        assertEquals(2.5, next.getDoubleExtra("money", 0), 0);
        callback.onAnalyzeSuccess(null, qr("{\"target\":\"ServiceNumber\",\"action\":\"open_detail\",\"param\":{\"service_id\":\"7\"}}"));
        next = nextStarted();
        assertEquals("com.branoro.serviceno.ServiceDetailActivity", next.getComponent().getClassName());
        // The service_id string from param arrives as an int extra.
        assertEquals(7, next.getIntExtra("sid", 0));
        // a link without a scheme opens as http in the web screen
        callback.onAnalyzeSuccess(null, qr("www.example.org/page"));
        next = nextStarted();
        assertEquals("com.branoro.activity.WebActivity", next.getComponent().getClassName());
        assertEquals("http://www.example.org/page", next.getStringExtra("url"));
        // text of no known kind: the result screen
        callback.onAnalyzeSuccess(null, qr("just text"));
        next = nextStarted();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("just text", next.getStringExtra("result"));
    }

    /** A card whose X-IDENTIFY lacks the type and id is offered to the phone's contacts. */
    @Test
    public void cardWithAShortIdentifyIsOfferedAsAContact() {
        CaptureActivity activity = start(CaptureActivity.class, new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class));
        // An X-IDENTIFY without "#" parts falls back to offering the contact.
        new MideaScanCallback(activity).onAnalyzeSuccess(null, qr("BEGIN:VCARD\nN:Dave\nTEL;CELL:456\nX-IDENTIFY:other.app\nEND:VCARD"));
        Intent next = nextStarted();
        assertEquals(ContactsContract.Intents.Insert.ACTION, next.getAction());
        assertEquals("Dave", next.getStringExtra(ContactsContract.Intents.Insert.NAME));
    }

    /** ... and for a web page, which gets the code back (opened by the action "<package>.CaptureActivity", from=1). */
    @Test
    public void codesForAWebPageGoBackAsTheResult() {
        // The action is the package name plus ".CaptureActivity", and "from" is the string "1",
        // not a number.
        Intent scan = new Intent(RuntimeEnvironment.getApplication().getPackageName() + ".CaptureActivity").putExtra("from", "1");
        // Resolution through the manifest confirms the action reaches the capture screen.
        String target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(scan, 0).activityInfo.name;
        assertEquals(CaptureActivity.class.getName(), target);
        CaptureActivity activity = start(CaptureActivity.class, scan);
        // from = "1" puts the screen in H5 mode.
        assertEquals(CaptureActivity.FromType.H5, activity.mFromType);

        // In H5 mode even a kit code is not routed; the raw text and the format name are set as
        // the result.
        new MideaScanCallback(activity).onAnalyzeSuccess(null, qr("https://kit-host.example/a?SSID=x&cd=42"));
        assertEquals("https://kit-host.example/a?SSID=x&cd=42", shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT"));
        assertEquals("QR_CODE", shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT_TYPE"));
        new MideaScanCallback(activity).onAnalyzeSuccess(null, qr("mc://ow?w_id=app1"));
        assertEquals("mc://ow?w_id=app1", shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT"));
        new MideaScanCallback(activity).onAnalyzeSuccess(null, qr("12345"));
        assertEquals("12345", shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT"));
        // None of the three codes started another activity.
        assertNull(nextStarted());
    }

    @Test
    public void resultScreenShowsTheCodeOrTakesATypedOne() {
        // Without EXTRA_MODE the screen shows the code it was given.
        ResultActivity shown = start(ResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("result", "just text"));
        assertEquals("just text", ((TextView) shown.findViewById(R.id.content)).getText().toString());
        assertEquals(shown.getString(R.string.scan_result), shown.getSupportActionBar().getTitle());
        controller.pause().stop().destroy();

        // In INPUT_MODE the typed code is sent back as SCAN_RESULT when OK is pressed.
        ResultActivity input = start(ResultActivity.class, new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra(ResultActivity.EXTRA_MODE, ResultActivity.INPUT_MODE));
        ((EditText) input.findViewById(R.id.input_area)).setText("6901234567892");
        input.findViewById(R.id.action_ok).performClick();
        assertTrue(input.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertEquals("6901234567892", shadowOf(input).getResultIntent().getStringExtra("SCAN_RESULT"));
    }

    static Result qr(String text) {
        // A bare QR result with no raw bytes or points, enough for the parsers and the callback.
        return new Result(text, null, null, com.google.zxing.BarcodeFormat.QR_CODE);
    }
}
