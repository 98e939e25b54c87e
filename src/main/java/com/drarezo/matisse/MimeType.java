/*
 * Image types the picker can ask for, each holding its MIME string.
 */
package com.drarezo.matisse;

import java.util.EnumSet;
import java.util.Set;

/** The kinds of file the picker offers. */
public enum MimeType {
    JPEG("image/jpeg"), PNG("image/png"), BMP("image/x-ms-bmp"), WEBP("image/webp"), GIF("image/gif");

    private final String mimeTypeName;

    MimeType(String mimeTypeName) {
        this.mimeTypeName = mimeTypeName;
    }

    /**
     * Every type except GIF.
     */
    public static Set<MimeType> ofImageWithoutGif() {
        return EnumSet.of(JPEG, PNG, BMP, WEBP);
    }

    @Override
    public String toString() {
        // Returns the MIME string, which SelectionCreator puts into the intent's list of types.
        return mimeTypeName;
    }
}
