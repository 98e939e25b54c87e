/*
 * Accepts scanned text as a JSON result only if it is non-empty, contains both "target" and
 * "action", and Gson parses it without error; otherwise it returns null.
 */
package com.branoro.brcode.result;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.zxing.Result;

/**
 * Json格式的result解析，这里使用Gson库
 */

public class MideaJsonResultParser extends ResultParser
{
    @Override
    public MideaJsonParsedResult parse(Result result)
    {
        try
        {
            String content = result.getText();
            // The substring tests are cheap filters run before the full parse; they match anywhere
            // in the text, not only as keys.
            if(!TextUtils.isEmpty(content) && content.contains("target") && content.contains("action") && isGoodJson(content))
            {
                return new MideaJsonParsedResult(content);
            }
        }
        catch(Exception e)
        {
            // Any other exception from these checks is printed and turned into a null result.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断字符串是不是标准的json格式，解析失败时gson会抛出异常，这里捕获
     * <br>
     *
     * @param json json格式的字符串
     *
     * @return true 标准的json
     * <br>false 非标准的json
     */
    private boolean isGoodJson(String json)
    {
        try
        {
            // Only whether parsing succeeds matters; the parsed tree is discarded.
            new JsonParser().parse(json);
            return true;
        }
        catch(JsonParseException e)
        {
            return false;
        }
    }
}
