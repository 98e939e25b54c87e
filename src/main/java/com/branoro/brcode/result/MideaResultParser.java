package com.branoro.brcode.result;

import com.google.zxing.Result;

import java.util.HashMap;

/**
 * 自定义简单的url格式解析，如下
 * <br>
 * mc://op?key1=value1&key2=value2
 * <br><br>
 * 头部以mc://开始，用indexOf来查找，mc://与?之间为op，?之后为以&分隔的键值对
 */

public class MideaResultParser extends ResultParser
{

    @Override
    public MideaParsedResult parse(Result result)
    {
        try
        {
            String content = result.getText();
            String flag = "mc://";
            int index0 = content.indexOf(flag);
            if(index0 > -1)
            {
                // The "?" search starts after the prefix; with no "?" qIndex is -1, substring
                // throws, and the catch returns null.
                int qIndex = content.indexOf("?", index0 + flag.length());
                String type = content.substring(index0 + flag.length(), qIndex);
                HashMap<String, String> valueMap = new HashMap<>();
                String[] kvPairs = content.substring(qIndex + 1).split("&");
                if(kvPairs.length > 0)
                {
                    for(String kvPair : kvPairs)
                    {
                        // The key is the text before the first "=" and the value everything after
                        // it, so "url=a=b" gives key "url" and value "a=b"; a pair without "="
                        // throws and nulls the whole result, and a repeated key keeps its last
                        // value.
                        String key = kvPair.split("=")[0];
                        String value = kvPair.split("=", 2)[1];
                        valueMap.put(key, value);
                    }
                }
                MideaParsedResult r = new MideaParsedResult(type, valueMap, content);
                return r;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
