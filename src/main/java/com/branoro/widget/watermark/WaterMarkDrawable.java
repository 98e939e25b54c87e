package com.branoro.widget.watermark;

import com.branoro.ConnectApplication;

/**
 * The organisation watermark laid over lists: the tiled view.WaterMarkDrawable with the app's
 * default faint grey text.
 */
public class WaterMarkDrawable extends com.branoro.view.WaterMarkDrawable {
    private static final String TEXT_COLOR = "#1A000000";
    private static final float TEXT_SIZE = 14f;

    public WaterMarkDrawable(String markStr) {
        super(markStr, TEXT_COLOR, TEXT_SIZE, ConnectApplication.getInstance());
    }
}
