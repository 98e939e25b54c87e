package com.melletix.k9.mail.store.exchange;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Helpers of the Exchange store. */
public class ExchangeUtils {
    /** The exception's stack trace as text, for the log. */
    public static String processException(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
