package com.branoro;

import com.branoro.view.WaterMarkDrawable;

/**
 * A screen that can lay a watermark over its content (the web host does, for addWaterMark).
 */
public interface ICommon {
    void showWaterMark(WaterMarkDrawable waterMarkDrawable);
}
