package com.branoro.database;

import android.database.Cursor;

import com.branoro.model.OrganizationUser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Reads model objects from the current row of a cursor over their table.
 */
public class CursorUtils {
    private static final Gson GSON = new Gson();

    /** The user of the current row of a cursor over OrganizationUserTable (columns named as the fields). */
    public static OrganizationUser parseAsUser(Cursor cursor) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            if (!cursor.isNull(i)) {
                row.addProperty(cursor.getColumnName(i), cursor.getString(i));
            }
        }
        return GSON.fromJson(row, OrganizationUser.class);
    }
}
