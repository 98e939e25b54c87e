package com.branoro.brcode.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Process-wide holder of the scanner's camera (android.hardware.Camera) and its viewfinder: the
 * square of the screen that frames are scanned in. init(Context) must run first (CaptureFragment
 * does); before that there is no frame.
 */
public final class CameraManager
{
    private static CameraManager cameraManager;

    private final Rect framingRect;

    private Camera camera;

    private boolean previewing;

    private CameraManager(Context context)
    {
        // A centred square, 5/8 of the shorter screen side.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int side = Math.min(dm.widthPixels, dm.heightPixels) * 5 / 8;
        int left = (dm.widthPixels - side) / 2;
        int top = (dm.heightPixels - side) / 2;
        framingRect = new Rect(left, top, left + side, top + side);
    }

    public static synchronized void init(Context context)
    {
        if(cameraManager == null)
        {
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    /** The manager, or null before init. */
    public static CameraManager get()
    {
        return cameraManager;
    }

    /** The viewfinder square in screen pixels. */
    public Rect getFramingRect()
    {
        return new Rect(framingRect);
    }

    /** Opens the back camera (once) and shows its preview on the holder's surface. */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException
    {
        if(camera == null)
        {
            camera = Camera.open();
            if(camera == null)
            {
                throw new IOException("No camera");
            }
        }
        camera.setPreviewDisplay(holder);
    }

    public synchronized void closeDriver()
    {
        stopPreview();
        if(camera != null)
        {
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview()
    {
        if(camera != null && !previewing)
        {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview()
    {
        if(camera != null && previewing)
        {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** Hands the next preview frame (NV21: the luminance plane first) to the callback. */
    public synchronized void requestPreviewFrame(Camera.PreviewCallback callback)
    {
        if(camera != null && previewing)
        {
            camera.setOneShotPreviewCallback(callback);
        }
    }
}
