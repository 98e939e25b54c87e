/*
 * Treats any scanned text containing "ServiceNumber" as an MXP result, passing the text on
 * unparsed; anything else yields null.
 */
package com.branoro.brcode.result;

import com.google.zxing.Result;

/**
 * MXP的result结果解析
 */

public class MideaMxpResultParser extends ResultParser
{

    @Override
    public MideaMxpParsedResult parse(Result result)
    {
        String content = result.getText();
        if(content.contains("ServiceNumber"))
        {
            return new MideaMxpParsedResult(content);
        }
        return null;
    }
}
