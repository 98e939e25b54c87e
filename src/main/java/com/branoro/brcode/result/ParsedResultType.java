package com.branoro.brcode.result;

/**
 * The kinds of scanned codes: ZXing's kinds (com.google.zxing.client.result.ParsedResultType, by the same names)
 * and the app's own.
 */
public enum ParsedResultType
{
    ADDRESSBOOK,
    EMAIL_ADDRESS,
    PRODUCT,
    URI,
    TEXT,
    GEO,
    TEL,
    SMS,
    CALENDAR,
    WIFI,
    ISBN,
    VIN,
    /** mc://option?key=value&... */
    MIDEA,
    /** mc_wallet_prefix://mc_wallet?action=...&money=...&jid=... */
    MIDEA_WALLET,
    /** JSON of a service account (ServiceNumber) */
    MXP,
    /** a link of the cloud disk */
    MIDEA_CLOUD,
    /** JSON with target and action, e.g. a scan login */
    MIDEA_JSON,
    /** the vCard of a user or group of the app (X-IDENTIFY) */
    MIDEA_ADDRESS_BOOK,
    /** a device kit code (cd=...) */
    MIDEA_KIT_QRCODE,
    SIGE_JSON,
    SIGE_URL
}
