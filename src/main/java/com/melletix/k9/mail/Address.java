/*
 * Converts between Address objects and header-style text. toEncodedString writes the quoted "Name"
 * <address> form, and parse splits such text at unquoted commas, with addOne turning each piece
 * into an Address.
 */
package com.melletix.k9.mail;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/** A mail address with an optional display name. */
public class Address {
    private final String mAddress;
    private final String mPersonal;

    public Address(String address, String personal) {
        // Trimmed here, so equals and hashCode compare addresses without surrounding blanks.
        mAddress = address == null ? null : address.trim();
        // An empty name becomes null, so toEncodedString writes a bare address instead of ""
        // <a@b>.
        mPersonal = TextUtils.isEmpty(personal) ? null : personal.trim();
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPersonal() {
        return mPersonal;
    }

    /** Same address and name. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Address)) {
            return false;
        }
        Address other = (Address) o;
        return TextUtils.equals(mAddress, other.mAddress) && TextUtils.equals(mPersonal, other.mPersonal);
    }

    @Override
    public int hashCode() {
        return (mAddress == null ? 0 : mAddress.hashCode()) * 31 + (mPersonal == null ? 0 : mPersonal.hashCode());
    }

    /** "Name" <address>, or the bare address without a name. */
    public String toEncodedString() {
        if (mPersonal == null) {
            return mAddress;
        }
        // Backslashes are escaped before quotes, because the other order would double the
        // backslash just put in front of each quote. For example, He said "hi" becomes "He said
        // \"hi\"" <a@b>.
        return "\"" + mPersonal.replace("\\", "\\\\").replace("\"", "\\\"") + "\" <" + mAddress + ">";
    }

    public static String toEncodedString(Address[] addresses) {
        if (addresses == null) {
            return null;
        }
        // An empty array yields an empty string, and only a null array gives null.
        List<String> parts = new ArrayList<>();
        for (Address address : addresses) {
            parts.add(address.toEncodedString());
        }
        return TextUtils.join(", ", parts);
    }

    /** The addresses of a header value as toEncodedString writes it ("Name" <a@b>, c@d, ...). */
    public static Address[] parse(String list) {
        List<Address> addresses = new ArrayList<>();
        if (TextUtils.isEmpty(list)) {
            return new Address[0];
        }
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < list.length(); i++) {
            char c = list.charAt(i);
            // Inside quotes, a backslash and the next character are copied together, so an escaped
            // quote does not end the name. A final lone backslash is kept as a plain character.
            if (c == '\\' && quoted && i + 1 < list.length()) {
                current.append(c).append(list.charAt(++i));
                continue;
            }
            if (c == '"') {
                quoted = !quoted;
            }
            // A comma inside a quoted name does not split, so "Doe, J" <j@d>, k@e gives two
            // addresses.
            if (c == ',' && !quoted) {
                addOne(current.toString(), addresses);
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        addOne(current.toString(), addresses);
        return addresses.toArray(new Address[0]);
    }

    /** The addresses of a list as the local store keeps it (the form parse reads). */
    public static Address[] unpack(String list) {
        return parse(list);
    }

    private static void addOne(String entry, List<Address> out) {
        entry = entry.trim();
        // Blank pieces, such as those from ", ," or a trailing comma, add no address.
        if (entry.isEmpty()) {
            return;
        }
        // The last < and > enclose the address, and everything before the < is the name.
        int open = entry.lastIndexOf('<');
        int close = entry.lastIndexOf('>');
        if (open >= 0 && close > open) {
            String personal = entry.substring(0, open).trim();
            if (personal.length() >= 2 && personal.startsWith("\"") && personal.endsWith("\"")) {
                // Reverses the two escapes of toEncodedString, in the opposite order.
                personal = personal.substring(1, personal.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
            }
            out.add(new Address(entry.substring(open + 1, close), personal));
        } else {
            // With no angle brackets, the whole piece is the address and there is no name.
            out.add(new Address(entry, null));
        }
    }

    @Override
    public String toString() {
        return toEncodedString();
    }
}
