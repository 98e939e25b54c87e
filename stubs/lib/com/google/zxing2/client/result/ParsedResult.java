/*
 * Stand-in for com.google.zxing2.client.result.ParsedResult (a repackaged ZXing copy that no package registry
 * serves). Written from its caller (brcode/result/ResultHandlerFactory): the reading of the served ZXing core.
 */
package com.google.zxing2.client.result;

/** A code as ZXing core's parsers read it. */
public class ParsedResult {
    final com.google.zxing.client.result.ParsedResult result;

    ParsedResult(com.google.zxing.client.result.ParsedResult result) {
        this.result = result;
    }
}
