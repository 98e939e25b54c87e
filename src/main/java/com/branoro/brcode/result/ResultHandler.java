/*
 * Binds one parsed code to the activity that shows it. Callers get the code's kind and its display
 * text without carriage returns. For a card they call addContact, which builds an Insert intent
 * for the contacts app and starts it from that activity. The four key tables pair up by index, so
 * the n-th phone or mail goes under the primary, secondary or tertiary extra together with its
 * matching type extra. The two private mappers turn vCard type text into contact type constants.
 */
package com.branoro.brcode.result;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

/**
 * What the scanner does with a code of a kind: its display text, and adding a card to the phone's contacts.
 */
public class ResultHandler
{

    /**
     * Only three slots exist per kind, so the loops stop at the shorter of the value array and
     * this table; a fourth phone or mail is dropped.
     */
    private static final String[] PHONE_KEYS = {ContactsContract.Intents.Insert.PHONE,
        ContactsContract.Intents.Insert.SECONDARY_PHONE, ContactsContract.Intents.Insert.TERTIARY_PHONE};

    private static final String[] PHONE_TYPE_KEYS = {ContactsContract.Intents.Insert.PHONE_TYPE,
        ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE};

    private static final String[] EMAIL_KEYS = {ContactsContract.Intents.Insert.EMAIL,
        ContactsContract.Intents.Insert.SECONDARY_EMAIL, ContactsContract.Intents.Insert.TERTIARY_EMAIL};

    private static final String[] EMAIL_TYPE_KEYS = {ContactsContract.Intents.Insert.EMAIL_TYPE,
        ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE, ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE};

    private final Activity activity;

    private final ParsedResult result;

    public ResultHandler(Activity activity, ParsedResult result)
    {
        this.activity = activity;
        this.result = result;
    }

    public ParsedResultType getType()
    {
        return result.getType();
    }

    public ParsedResult getResult()
    {
        return result;
    }

    /** The text to show, without carriage returns. */
    public CharSequence getDisplayContents()
    {
        // E.g. "a\r\nb" shows as "a\nb"; only CR is removed, and line feeds stay.
        return result.getDisplayResult().replace("\r", "");
    }

    /**
     * Opens the phone's "new contact" screen filled with the card: name, up to three phones and mails (with their
     * vCard types), the first address, organisation and title; note, nicknames, URLs, birthday and position go
     * into the notes.
     */
    public final void addContact(String[] names, String[] nicknames, String pronunciation, String[] phoneNumbers,
                                 String[] phoneTypes, String[] emails, String[] emailTypes, String note,
                                 String instantMessenger, String address, String addressType, String org,
                                 String title, String[] urls, String birthday, String[] geo)
    {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
        // Only the first name is used; a null or empty array adds no NAME extra.
        putExtra(intent, ContactsContract.Intents.Insert.NAME, names != null && names.length > 0 ? names[0] : null);
        putExtra(intent, ContactsContract.Intents.Insert.PHONETIC_NAME, pronunciation);
        for(int i = 0; phoneNumbers != null && i < Math.min(phoneNumbers.length, PHONE_KEYS.length); i++)
        {
            putExtra(intent, PHONE_KEYS[i], phoneNumbers[i]);
            // A type goes in only for an index that has a number; a missing or null type leaves
            // the contacts app's default.
            if(phoneTypes != null && i < phoneTypes.length && phoneTypes[i] != null)
            {
                intent.putExtra(PHONE_TYPE_KEYS[i], phoneType(phoneTypes[i]));
            }
        }
        for(int i = 0; emails != null && i < Math.min(emails.length, EMAIL_KEYS.length); i++)
        {
            putExtra(intent, EMAIL_KEYS[i], emails[i]);
            if(emailTypes != null && i < emailTypes.length && emailTypes[i] != null)
            {
                intent.putExtra(EMAIL_TYPE_KEYS[i], emailType(emailTypes[i]));
            }
        }
        putExtra(intent, ContactsContract.Intents.Insert.IM_HANDLE, instantMessenger);
        putExtra(intent, ContactsContract.Intents.Insert.POSTAL, address);
        if(address != null && addressType != null)
        {
            // Any type text containing WORK in any case, e.g. "work,pref", gives TYPE_WORK; every
            // other type, including an unknown one, becomes HOME.
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, addressType.toUpperCase().contains("WORK")
                ? ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK
                : ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
        }
        putExtra(intent, ContactsContract.Intents.Insert.COMPANY, org);
        putExtra(intent, ContactsContract.Intents.Insert.JOB_TITLE, title);
        // Collects the parts that have no contact field of their own, one per line, skipping empty
        // ones; e.g. note "hi" and nicknames {"Al","Bo"} give "hi\nAl, Bo".
        StringBuilder notes = new StringBuilder();
        append(notes, note);
        append(notes, nicknames == null ? null : android.text.TextUtils.join(", ", nicknames));
        append(notes, urls == null ? null : android.text.TextUtils.join("\n", urls));
        append(notes, birthday);
        // Position needs at least two values; it is written as "first,second", and any further geo
        // values are dropped.
        append(notes, geo == null || geo.length < 2 ? null : geo[0] + ',' + geo[1]);
        // An empty builder adds no NOTES extra at all, rather than an empty one.
        putExtra(intent, ContactsContract.Intents.Insert.NOTES, notes.length() == 0 ? null : notes.toString());
        activity.startActivity(intent);
    }

    /**
     * Checks run in order and the first match wins: "WORK,FAX" is a work fax, "CELL,WORK" is
     * mobile, and text with none of the words is OTHER.
     */
    private static int phoneType(String type)
    {
        String t = type.toUpperCase();
        if(t.contains("FAX"))
        {
            return ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
        }
        if(t.contains("CELL") || t.contains("MOBILE"))
        {
            return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        }
        if(t.contains("WORK"))
        {
            return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
        }
        return t.contains("HOME") ? ContactsContract.CommonDataKinds.Phone.TYPE_HOME
            : ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
    }

    private static int emailType(String type)
    {
        String t = type.toUpperCase();
        if(t.contains("WORK"))
        {
            return ContactsContract.CommonDataKinds.Email.TYPE_WORK;
        }
        return t.contains("HOME") ? ContactsContract.CommonDataKinds.Email.TYPE_HOME
            : ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
    }

    private static void putExtra(Intent intent, String key, String value)
    {
        // Null and empty values are skipped, so the contact form gets no blank fields from missing
        // vCard parts.
        if(value != null && !value.isEmpty())
        {
            intent.putExtra(key, value);
        }
    }

    private static void append(StringBuilder notes, String part)
    {
        if(part != null && !part.isEmpty())
        {
            // A newline goes only between parts, never before the first one.
            notes.append(notes.length() == 0 ? "" : "\n").append(part);
        }
    }
}
