/*
 * Holds scanned text with its result type, formats it for display under a "四格" label, and can
 * return it as a JSON object.
 */
package com.branoro.brcode.result;

import org.json.JSONException;
import org.json.JSONObject;

public class SiGeCodeParsedResult extends ParsedResult
{

    private String result;

    public SiGeCodeParsedResult(String result, ParsedResultType type)
    {
        super(type);
        this.result = result;
    }

    @Override
    public String getDisplayResult()
    {
        // For example, text "abc" with type SIGE_URL displays as 四格(SIGE_URL):abc.
        return "四格" + "(" + getType() + ")" + ":" + result;
    }

    /**
     * Text that is not valid JSON comes back wrapped instead, so "abc" yields {"result":"abc"}; a
     * failed constructor leaves the initial empty object in place to receive that key.
     */
    public JSONObject getJsonObject()
    {
        JSONObject json = new JSONObject();
        try
        {
            json = new JSONObject(result);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            try
            {
                json.put("result", result);
            }
            catch(JSONException e1)
            {
                e1.printStackTrace();
            }
        }
        return json;
    }
}
