package com.branoro.brcode.result;

/**
 * A device kit code (cd=...).
 */
public class KitQRCodeParsedResult extends SimpleParsedResult
{

    public KitQRCodeParsedResult(String content)
    {
        super(ParsedResultType.MIDEA_KIT_QRCODE, content);
    }
}
