package com.branoro.brcode.result;

import android.text.TextUtils;

import com.google.zxing.Result;

import java.util.HashMap;

public class MideaWalletResultParser extends ResultParser
{

    @Override
    public MideaWalletParsedResult parse(Result result)
    {
        try
        {
            String flag = "mc_wallet_prefix://";
            String content = result.getText();
            int index = content.indexOf(flag);
            if(index > -1)
            {
                // The prefix may appear anywhere in the text; everything before it is ignored.
                content = content.substring(index + flag.length());
                if(!TextUtils.isEmpty(content))
                {
                    String codeStr = "mc_wallet?";
                    int codeIndex = content.indexOf(codeStr);
                    if(codeIndex < 0)
                    {
                        return null;
                    }
                    // Only the part after "mc_wallet?" is kept, so any path between the prefix and
                    // it is skipped.
                    content = content.substring(codeIndex + codeStr.length());
                    HashMap<String, String> valueMap = new HashMap<>();
                    String[] pairs = content.split("&");
                    if(pairs.length > 0)
                    {
                        for(String pair : pairs)
                        {
                            // A pair without "=" is kept with an empty value, so "action=pay&x"
                            // gives action=pay and x="", and a value keeps any further "="; a
                            // repeated key keeps its last value.
                            String[] keyValue = pair.split("=", 2);
                            String key = keyValue[0];
                            String value = keyValue.length > 1 ? keyValue[1] : "";
                            valueMap.put(key, value);
                        }
                    }
                    MideaWalletParsedResult walletResult = new MideaWalletParsedResult(MideaWalletParsedResult.MideaWalletQRCodeType.RECEIPT, valueMap);
                    return walletResult;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
