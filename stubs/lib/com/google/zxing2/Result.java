/*
 * Stand-in for com.google.zxing2.Result (a repackaged ZXing copy that no package registry serves).
 * Written from its callers (brcode/decode/ZBarDecoder, drarezo/weex/demo/ScanActivity and the
 * brcode result parsers). Corner points use the served ZXing core's ResultPoint.
 */
package com.google.zxing2;

import com.google.zxing.ResultPoint;

/** One decoded barcode. */
public final class Result {
    private final String text;
    private final byte[] rawBytes;
    private final ResultPoint[] resultPoints;
    private final BarcodeFormat format;

    public Result(String text, byte[] rawBytes, ResultPoint[] resultPoints, BarcodeFormat format) {
        this.text = text;
        this.rawBytes = rawBytes;
        this.resultPoints = resultPoints;
        this.format = format;
    }

    public String getText() {
        return text;
    }

    public BarcodeFormat getBarcodeFormat() {
        return format;
    }

    @Override
    public String toString() {
        return text;
    }
}
