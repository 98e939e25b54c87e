package com.branoro.brcode.result;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.Result;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's card codes: a vCard with an X-IDENTIFY line ("package#chat#uid" or "package#groupchat#sid"). The card's
 * fields are read by ZXing's vCard parser.
 */
public class MideaAddressBookResultParser extends ResultParser
{

    private static final Pattern X_IDENTIFY = Pattern.compile("(?m)^X-IDENTIFY[^:\\r\\n]*:([^\\r\\n]*)");

    @Override
    public MideaAddressBookParsedResult parse(Result result)
    {
        String content = result.getText();
        Matcher matcher = X_IDENTIFY.matcher(content);
        if(!content.startsWith("BEGIN:VCARD") || !matcher.find())
        {
            return null;
        }
        com.google.zxing.client.result.ParsedResult card = zxingParse(result);
        if(!(card instanceof AddressBookParsedResult))
        {
            return null;
        }
        return new MideaAddressBookParsedResult((AddressBookParsedResult)card, matcher.group(1).trim());
    }
}
