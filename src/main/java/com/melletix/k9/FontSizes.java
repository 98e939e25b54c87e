package com.melletix.k9;

/**
 * The text sizes a screen's fields may be given (RecipientMvpView.setFontSizes); the composer
 * keeps the layout's sizes, so no size is set through it.
 */
public class FontSizes {
}
