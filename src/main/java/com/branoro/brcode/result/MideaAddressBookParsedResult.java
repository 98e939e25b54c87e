/*
 * Wraps ZXing's vCard reading of an app card code together with the X-IDENTIFY value that
 * MideaAddressBookResultParser pulls out of the same text. Every contact getter forwards to the
 * wrapped AddressBookParsedResult, so arrays and strings come back exactly as ZXing produced them.
 * The identify value is the only data this class adds, and the type is always MIDEA_ADDRESS_BOOK.
 */
package com.branoro.brcode.result;

import com.google.zxing.client.result.AddressBookParsedResult;

/**
 * A card code of the app: the vCard's fields and its X-IDENTIFY ("package#type#uid or sid").
 */
public class MideaAddressBookParsedResult extends ParsedResult
{

    private final AddressBookParsedResult card;

    /**
     * The text after the colon of the first X-IDENTIFY line, trimmed by the parser, e.g.
     * "package#chat#uid". It is kept as one string and not split on '#'.
     */
    private final String xIdentify;

    public MideaAddressBookParsedResult(AddressBookParsedResult card, String xIdentify)
    {
        super(ParsedResultType.MIDEA_ADDRESS_BOOK);
        this.card = card;
        this.xIdentify = xIdentify;
    }

    public String getXIdentify()
    {
        return xIdentify;
    }

    public String[] getNames()
    {
        return card.getNames();
    }

    public String[] getNicknames()
    {
        return card.getNicknames();
    }

    public String getPronunciation()
    {
        return card.getPronunciation();
    }

    public String[] getPhoneNumbers()
    {
        return card.getPhoneNumbers();
    }

    public String[] getPhoneTypes()
    {
        return card.getPhoneTypes();
    }

    public String[] getEmails()
    {
        return card.getEmails();
    }

    public String[] getEmailTypes()
    {
        return card.getEmailTypes();
    }

    public String getNote()
    {
        return card.getNote();
    }

    public String getInstantMessenger()
    {
        return card.getInstantMessenger();
    }

    public String[] getAddresses()
    {
        return card.getAddresses();
    }

    public String[] getAddressTypes()
    {
        return card.getAddressTypes();
    }

    public String getOrg()
    {
        return card.getOrg();
    }

    public String getTitle()
    {
        return card.getTitle();
    }

    public String[] getURLs()
    {
        return card.getURLs();
    }

    public String getBirthday()
    {
        return card.getBirthday();
    }

    public String[] getGeo()
    {
        return card.getGeo();
    }

    /**
     * Shows the card's own text; the X-IDENTIFY value takes no part in it.
     */
    @Override
    public String getDisplayResult()
    {
        return card.getDisplayResult();
    }
}
