package com.branoro.brcode.result;

/**
 * A code of one of ZXing's kinds, as ZXing's parsers read it.
 */
public class ZXingParsedResult extends ParsedResult
{

    private final com.google.zxing.client.result.ParsedResult result;

    public ZXingParsedResult(com.google.zxing.client.result.ParsedResult result)
    {
        super(ParsedResultType.valueOf(result.getType().name()));
        this.result = result;
    }

    @Override
    public String getDisplayResult()
    {
        return result.getDisplayResult();
    }
}
