package com.branoro.brcode.result;

import com.google.zxing2.Result;

public final class ResultHandlerFactory
{

    private ResultHandlerFactory()
    {
    }

    private static com.google.zxing2.client.result.ParsedResult parseResult(Result rawResult)
    {
        com.google.zxing2.client.result.ParsedResult result = com.google.zxing2.client.result.ResultParser.parseResult(rawResult);
        return result;
    }
}
