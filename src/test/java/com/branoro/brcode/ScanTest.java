package com.branoro.brcode;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.branoro.brcode.camera.CameraManager;
import com.drarezo.weex.demo.ScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yonghui.zsyh.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanning: camera frames of the capture screen are decoded (ZBarDecoder) and handed to the screen's callback. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @After
    public void tearDown() {
        AppStart.reset();
    }

    /** The system creates the preview surface of the screen's capture fragment; returns the camera it opened. */
    static Camera showPreview(Activity activity, int surfaceId) {
        SurfaceView preview = activity.findViewById(surfaceId);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        return ReflectionHelpers.getField(CameraManager.get(), "camera");
    }

    /**
     * The camera delivers one NV21 preview frame showing the QR code of the text inside the viewfinder; waits until
     * the screen finishes or a few seconds have passed.
     */
    static void showCode(Activity activity, Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0x80);
        Arrays.fill(frame, 0, size.width * size.height, (byte) 0xE0);
        Rect box = CameraManager.get().getFramingRect();
        box.intersect(0, 0, size.width, size.height);
        int side = Math.min(box.width(), box.height());
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) frame[(box.top + y) * size.width + box.left + x] = 0x10;
            }
        }
        ((ShadowCamera) Shadow.extract(camera)).invokePreviewCallback(frame);
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void cameraFrameIsDecodedIntoTheScreensResult() throws Exception {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        Camera camera = showPreview(activity, R.id.capture_preview);
        // a frame without a code is passed over and the next frame is asked for
        Camera.Size size = camera.getParameters().getPreviewSize();
        ((ShadowCamera) Shadow.extract(camera)).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!activity.isFinishing());

        showCode(activity, camera, "hello scanner");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("hello scanner", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }
}
