package com.branoro.brcode.camera;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Process-wide holder of the scanner's viewfinder: the square of the screen that frames are
 * scanned in. init(Context) must run first (CaptureFragment does); before that there is no frame.
 * This build drives no camera hardware.
 */
public final class CameraManager
{
    private static CameraManager cameraManager;

    private final Rect framingRect;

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
}
