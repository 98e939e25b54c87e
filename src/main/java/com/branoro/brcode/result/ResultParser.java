package com.branoro.brcode.result;

import com.google.zxing.Result;

/**
 * Reads a scanned code: the app's own parsers are asked in turn (the first that knows the code wins), then ZXing's
 * parsers read the standard kinds (URI, vCard, text ...).
 */
public abstract class ResultParser
{

    private static final ResultParser[] PARSERS = {
        new MideaWalletResultParser(),
        new MideaResultParser(),
        new MideaMxpResultParser(),
        new MideaJsonResultParser(),
        new MideaCloudResultParser(),
        new MideaAddressBookResultParser(),
        new KitQRCodeResultParser(),
    };

    /** The code read by this parser, or null when it is not of its kind. */
    public abstract ParsedResult parse(Result theResult);

    public static ParsedResult parseResult(Result theResult)
    {
        for(ResultParser parser : PARSERS)
        {
            ParsedResult result = parser.parse(theResult);
            if(result != null)
            {
                return result;
            }
        }
        return new ZXingParsedResult(zxingParse(theResult));
    }

    /** ZXing's reading of the code. */
    static com.google.zxing.client.result.ParsedResult zxingParse(Result theResult)
    {
        com.google.zxing.BarcodeFormat format = theResult.getBarcodeFormat() == null ? null
            : com.google.zxing.BarcodeFormat.valueOf(theResult.getBarcodeFormat().name());
        return com.google.zxing.client.result.ResultParser.parseResult(
            new com.google.zxing.Result(theResult.getText(), null, null, format));
    }
}
