/*
 * Stand-in for net.sourceforge.zbar.Symbol of the ZBar Android binding, whose native decoder no
 * package registry serves. Written from its caller (brcode/decode/ZBarDecoder).
 */
package net.sourceforge.zbar;

/** One barcode found by {@link ImageScanner}: its type and decoded text. */
public class Symbol {
    /** No type; as a setConfig target it means every type. */
    public static final int NONE = 0;
    public static final int EAN8 = 8;
    public static final int UPCE = 9;
    public static final int UPCA = 12;
    public static final int EAN13 = 13;
    /** GS1 DataBar. */
    public static final int DATABAR = 34;
    public static final int CODABAR = 38;
    public static final int CODE39 = 39;
    public static final int PDF417 = 57;
    public static final int QRCODE = 64;
    public static final int CODE93 = 93;
    public static final int CODE128 = 128;

    private final int type;
    private final String data;

    Symbol(int type, String data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
