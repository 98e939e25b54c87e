package com.melletix.k9.mail.internet;

import java.util.ArrayList;
import java.util.List;

/** The header fields of a MIME part, in order; names match case-insensitively. */
public class MimeHeader {
    /** How a composed message answers the one of its In-Reply-To header (header Reply_Type). */
    public enum ReplyType {
        REPLY,
        REPLY_ALL,
        FORWARD
    }

    private final List<String[]> mFields = new ArrayList<>();

    public void clear() {
        mFields.clear();
    }

    public void addHeader(String name, String value) {
        mFields.add(new String[]{name, value});
    }

    public void setHeader(String name, String value) {
        removeHeader(name);
        addHeader(name, value);
    }

    public void removeHeader(String name) {
        for (int i = mFields.size() - 1; i >= 0; i--) {
            if (mFields.get(i)[0].equalsIgnoreCase(name)) {
                mFields.remove(i);
            }
        }
    }

    /** The values of the field (none: an empty array); fields added with a null value are left out. */
    public String[] getHeader(String name) {
        List<String> values = new ArrayList<>();
        for (String[] field : mFields) {
            if (field[0].equalsIgnoreCase(name) && field[1] != null) {
                values.add(field[1]);
            }
        }
        return values.toArray(new String[0]);
    }

    public String getFirstHeader(String name) {
        String[] values = getHeader(name);
        return values.length == 0 ? null : values[0];
    }
}
