package com.branoro.brcode.result;

/**
 * A service account code (JSON naming ServiceNumber).
 */
public class MideaMxpParsedResult extends SimpleParsedResult
{

    public MideaMxpParsedResult(String content)
    {
        super(ParsedResultType.MXP, content);
    }
}
