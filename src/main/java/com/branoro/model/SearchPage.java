package com.branoro.model;

import android.database.Cursor;

/**
 * One page of a directory user search: the keyword and a cursor over the users found.
 */
public class SearchPage {
    private final String keyword;
    private final Cursor cursor;

    public SearchPage(String keyword, Cursor cursor) {
        this.keyword = keyword;
        this.cursor = cursor;
    }

    public String getKeyword() {
        return keyword;
    }

    public Cursor getCursor() {
        return cursor;
    }
}
