/*
 * Stand-in for net.sourceforge.zbar.Config of the ZBar Android binding, whose native decoder no
 * package registry serves. Written from its caller (brcode/decode/ZBarDecoder).
 */
package net.sourceforge.zbar;

/** Keys for {@link ImageScanner#setConfig(int, int, int)}. */
public final class Config {
    /** Scan every n-th column. */
    public static final int X_DENSITY = 256;
    /** Scan every n-th row. */
    public static final int Y_DENSITY = 257;

    private Config() {
    }
}
