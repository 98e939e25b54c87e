package com.branoro.brcode.result;

import android.graphics.Bitmap;

import com.google.zxing.Result;

/**
 * Hears the outcome of a scan.
 */
public interface AnalyzeCallback
{
    /**
     * @param mBitmap the frame the code was found in, or null
     * @param result  the decoded code
     */
    void onAnalyzeSuccess(Bitmap mBitmap, Result result);

    void onAnalyzeFailed();
}
