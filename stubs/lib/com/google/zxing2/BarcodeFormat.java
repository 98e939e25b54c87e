/*
 * Stand-in for com.google.zxing2.BarcodeFormat (a repackaged ZXing copy that no package registry
 * serves). Written from its callers (brcode/decode/ZBarDecoder, MideaScanCallback).
 */
package com.google.zxing2;

public enum BarcodeFormat {
    CODABAR,
    CODE_39,
    CODE_93,
    CODE_128,
    DATA_MATRIX,
    EAN_8,
    EAN_13,
    PDF_417,
    QR_CODE,
    RSS_14,
    UPC_A,
    UPC_E
}
