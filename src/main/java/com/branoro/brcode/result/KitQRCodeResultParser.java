/*
 * Turns any scanned text containing "cd=" into a KitQRCodeParsedResult and returns null for
 * anything else.
 */
package com.branoro.brcode.result;

import com.google.zxing.Result;

public class KitQRCodeResultParser extends ResultParser
{

    @Override
    public ParsedResult parse(Result theResult)
    {
        String content = theResult.getText();
        // Both branches build the same result, so the host and SSID tests do not change the
        // outcome.
        if(content.contains("kit-host.example") && content.contains("SSID=") && content.contains("cd="))
        {
            return new KitQRCodeParsedResult(content);
        }
        else if(content.contains("cd="))
        {
            return new KitQRCodeParsedResult(content);
        }
        return null;
    }
}
