package com.branoro.brcode.result;

/**
 * A scanned code read as one of the {@link ParsedResultType} kinds.
 */
public abstract class ParsedResult
{

    private final ParsedResultType type;

    protected ParsedResult(ParsedResultType type)
    {
        this.type = type;
    }

    public final ParsedResultType getType()
    {
        return type;
    }

    /** The text to show for the code. */
    public abstract String getDisplayResult();

    @Override
    public final String toString()
    {
        return getDisplayResult();
    }
}
