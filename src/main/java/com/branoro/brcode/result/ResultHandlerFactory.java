/*
 * A non-instantiable holder whose single helper runs ZXing's own ResultParser over a raw result.
 */
package com.branoro.brcode.result;

import com.google.zxing.Result;

public final class ResultHandlerFactory
{

    private ResultHandlerFactory()
    {
    }

    private static com.google.zxing.client.result.ParsedResult parseResult(Result rawResult)
    {
        com.google.zxing.client.result.ParsedResult result = com.google.zxing.client.result.ResultParser.parseResult(rawResult);
        return result;
    }
}
