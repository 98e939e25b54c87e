/*
 * Stand-in for com.google.zxing2.client.result.ResultParser (a repackaged ZXing copy that no package registry
 * serves). Written from its caller (brcode/result/ResultHandlerFactory); the parsing is handed to the served ZXing
 * core.
 */
package com.google.zxing2.client.result;

import com.google.zxing2.Result;

public final class ResultParser {
    private ResultParser() {
    }

    public static ParsedResult parseResult(Result theResult) {
        com.google.zxing.BarcodeFormat format = theResult.getBarcodeFormat() == null ? null
                : com.google.zxing.BarcodeFormat.valueOf(theResult.getBarcodeFormat().name());
        return new ParsedResult(com.google.zxing.client.result.ResultParser.parseResult(
                new com.google.zxing.Result(theResult.getText(), null, null, format)));
    }
}
