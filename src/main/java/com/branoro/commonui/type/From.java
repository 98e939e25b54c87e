package com.branoro.commonui.type;

/**
 * Where a web screen was opened from, which decides how it shows: MAIN for a module of the app
 * store (by identifier), WEB for a page with a title bar, WEB_NO_TITLE for one without a title,
 * WEB_WALLET for a wallet page.
 */
public enum From {
    MAIN, WEB, WEB_NO_TITLE, WEB_WALLET
}
