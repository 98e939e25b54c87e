package com.branoro.brcode.result;

/**
 * A JSON code with target and action.
 */
public class MideaJsonParsedResult extends SimpleParsedResult
{

    public MideaJsonParsedResult(String content)
    {
        super(ParsedResultType.MIDEA_JSON, content);
    }
}
