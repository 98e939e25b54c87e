package com.branoro.brcode.result;

import java.util.HashMap;

/**
 * An mc:// code: mc://option?key1=value1&key2=value2.
 */
public class MideaParsedResult extends ParsedResult
{

    private final String option;

    private final HashMap<String, String> value;

    private final String text;

    public MideaParsedResult(String option, HashMap<String, String> value, String text)
    {
        super(ParsedResultType.MIDEA);
        this.option = option;
        this.value = value;
        this.text = text;
    }

    public String getOption()
    {
        return option;
    }

    /**
     * Returns the held map itself, not a copy, so a caller's changes show in later reads.
     */
    public HashMap<String, String> getValue()
    {
        return value;
    }

    public String getText()
    {
        return text;
    }

    @Override
    public String getDisplayResult()
    {
        return text;
    }
}
