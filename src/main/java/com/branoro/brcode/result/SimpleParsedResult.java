package com.branoro.brcode.result;

/**
 * A code of the app's own kinds that is shown as its text as scanned.
 */
public abstract class SimpleParsedResult extends ParsedResult
{

    private final String content;

    protected SimpleParsedResult(ParsedResultType type, String content)
    {
        super(type);
        this.content = content;
    }

    @Override
    public String getDisplayResult()
    {
        return content;
    }
}
