package com.branoro.brcode.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.brcode.R;
import com.branoro.brcode.camera.CameraManager;
import com.branoro.brcode.result.AnalyzeCallback;

/**
 * The scanning screen: a viewfinder over the camera preview. Results go to the AnalyzeCallback.
 * This build drives no camera hardware, so the preview stays empty and no frame is ever decoded.
 */
public class CaptureFragment extends Fragment
{
    private AnalyzeCallback analyzeCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        CameraManager.init(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_capture, container, false);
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
