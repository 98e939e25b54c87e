package com.branoro.brcode.decode;

import com.google.zxing.Result;

/**
 * Turns one camera preview frame into a barcode result.
 */
public interface Decoder
{
    /**
     * @param data   the frame's bytes, luminance first
     * @param width  frame width in pixels
     * @param height frame height in pixels
     * @return the barcode found, or null
     */
    Result decode(byte[] data, int width, int height);
}
