/*
 * Stand-in for net.sourceforge.zbar.Image of the ZBar Android binding, whose native decoder no
 * package registry serves. Written from its caller (brcode/decode/ZBarDecoder).
 */
package net.sourceforge.zbar;

/**
 * A camera frame to scan. Only the luminance plane is read: the first width*height bytes, which
 * is the whole frame for "Y800" (8-bit grey) and the Y plane for the usual YUV preview formats.
 */
public class Image {
    final int width;
    final int height;
    final String format;
    byte[] data;
    int cropTop;
    int cropLeft;
    int cropBottom;
    int cropRight;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.cropBottom = height;
        this.cropRight = width;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Limits the scan to the area of the given width and height whose top left corner is at x, y,
     * clamped to the frame.
     */
    public void setCrop(int x, int y, int w, int h) {
        this.cropTop = Math.max(0, Math.min(y, height));
        this.cropLeft = Math.max(0, Math.min(x, width));
        this.cropBottom = Math.max(cropTop, Math.min(y + h, height));
        this.cropRight = Math.max(cropLeft, Math.min(x + w, width));
    }
}
