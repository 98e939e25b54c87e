package com.branoro.brcode;

/**
 * The scanner's settings for the app that hosts it: a default handler, when one is given, takes the codes of no
 * known kind instead of the result screen.
 */
public final class BRCode
{

    public interface DefaultHandler
    {
        void handler(String text);
    }

    private static DefaultHandler defaultHandler;

    private BRCode()
    {
    }

    public static DefaultHandler getDefaultHandler()
    {
        return defaultHandler;
    }
}
