package com.drarezo.matisse;

import android.content.Intent;

import java.util.Set;

/** The picker's settings (Matisse.from(activity).choose(types)...), made into the intent that picks. */
public final class SelectionCreator {
    private final Set<MimeType> types;
    private int maxSelectable = 1;

    SelectionCreator(Set<MimeType> types) {
        this.types = types;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    /** The system's picker of these types (several at once when more than one may be chosen). */
    public Intent getIntent() {
        String[] mimeTypes = new String[types.size()];
        int i = 0;
        for (MimeType type : types) {
            mimeTypes[i++] = type.toString();
        }
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
    }
}
