/*
 * Scans codes from the camera: a SurfaceView shows the preview, and each frame requested from
 * CameraManager is decoded by ZBarDecoder on a private HandlerThread, with the result handed back
 * to the main thread. onResume builds a fresh decoder and thread and opens the camera once the
 * surface exists, either at once or from surfaceCreated; onPause undoes this. Only one frame is in
 * flight: handleDecode asks for the next one only when the previous frame held no code. The first
 * text found stops the loop and goes to the AnalyzeCallback.
 */
package com.branoro.brcode.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.brcode.R;
import com.branoro.brcode.camera.CameraManager;
import com.branoro.brcode.decode.Decoder;
import com.branoro.brcode.decode.ZBarDecoder;
import com.branoro.brcode.result.AnalyzeCallback;
import com.google.zxing.Result;

/**
 * The scanning screen: a viewfinder over the camera preview. While the screen is resumed, the
 * camera's preview frames are decoded one at a time on a worker thread (ZBarDecoder, which the
 * host loads with ZBarDecoder.init()); the first code found goes to the AnalyzeCallback.
 */
public class CaptureFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback
{
    private AnalyzeCallback analyzeCallback;

    /**
     * True between surfaceCreated and surfaceDestroyed; the camera is opened only on an existing
     * surface.
     */
    private boolean hasSurface;

    private SurfaceView preview;

    private View hint;

    private Decoder decoder;

    private HandlerThread decodeThread;

    private Handler decodeHandler;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // CameraManager.get() is used from onResume on, so init runs here first.
        CameraManager.init(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_capture, container, false);
        preview = (SurfaceView)view.findViewById(R.id.capture_preview);
        hint = view.findViewById(R.id.capture_hint);
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        decoder = new ZBarDecoder();
        // onPause quits the thread, so each resume starts a new one; a quit HandlerThread cannot
        // be restarted.
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        SurfaceHolder holder = preview.getHolder();
        // If the surface survived the pause, the camera opens now; otherwise surfaceCreated opens
        // it.
        if(hasSurface)
        {
            initCamera(holder);
        }
        else
        {
            holder.addCallback(this);
        }
    }

    @Override
    public void onPause()
    {
        // Drops decode results already posted back, so handleDecode cannot ask a closed camera for
        // another frame.
        mainHandler.removeCallbacksAndMessages(null);
        CameraManager.get().closeDriver();
        decodeThread.quit();
        // With no surface yet, the callback is removed so a later surfaceCreated does not open the
        // camera while paused.
        if(!hasSurface)
        {
            preview.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    private void initCamera(SurfaceHolder holder)
    {
        try
        {
            CameraManager.get().openDriver(holder);
        }
        catch(Exception e)
        {
            // No camera: the hint says so.
            Log.e("CaptureFragment", "camera", e);
            // After a failure the hint stays visible and no frame is requested, so nothing is
            // scanned.
            return;
        }
        hint.setVisibility(View.GONE);
        CameraManager.get().startPreview();
        CameraManager.get().requestPreviewFrame(this);
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera)
    {
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        // Copied to a final local so the worker uses the decoder of this resume even after
        // onResume replaces the field.
        final Decoder frameDecoder = decoder;
        decodeHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                final Result result = frameDecoder.decode(data, width, height);
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        handleDecode(result);
                    }
                });
            }
        });
    }

    private void handleDecode(Result result)
    {
        // Text found: the code is reported and no new frame is requested, which ends the scan;
        // with a null callback the code is dropped and scanning still stops.
        if(result != null && !TextUtils.isEmpty(result.getText()))
        {
            if(analyzeCallback != null)
            {
                analyzeCallback.onAnalyzeSuccess(null, result);
            }
            return;
        }
        // A result without text counts as a failed analysis; a null result means no code in the
        // frame and is not reported.
        if(result != null && analyzeCallback != null)
        {
            analyzeCallback.onAnalyzeFailed();
        }
        // Nothing usable in this frame: scan the next one.
        CameraManager.get().requestPreviewFrame(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        if(!hasSurface)
        {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        hasSurface = false;
    }

    public AnalyzeCallback getAnalyzeCallback()
    {
        return analyzeCallback;
    }

    public void setAnalyzeCallback(AnalyzeCallback analyzeCallback)
    {
        this.analyzeCallback = analyzeCallback;
    }
}
