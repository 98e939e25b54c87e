/*
 * Holds a scanned cloud disk link, shown unchanged, typed MIDEA_CLOUD.
 */
package com.branoro.brcode.result;

/**
 * A cloud disk link.
 */
public class MideaCloudParsedResult extends SimpleParsedResult
{

    public MideaCloudParsedResult(String content)
    {
        super(ParsedResultType.MIDEA_CLOUD, content);
    }
}
