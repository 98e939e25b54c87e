/*
 * Provides e-mail address lookups for the mail app from three sources: a fixed list of address
 * strings filtered by substring, a fixed JSON array turned into Address objects with Gson, and
 * rows read from the app's ContactsProvider through a ContentResolver. A generic helper converts
 * any JSON array text into a typed list one element at a time. The static data is held in class
 * fields, and the methods keep no other state between calls, so they can be called in any order.
 */
package com.drarezo.mail;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.melletix.k9.mail.Address;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.drarezo.mail.preferences.Storage;
import com.drarezo.mail.provider.ContactsProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Static-only helper; nothing here needs an instance, and every method builds its result from
 * scratch on each call.
 */
public class DataUtil {


    /**
     * Public, static and mutable, so any code that reassigns or edits entries changes what later
     * matches calls return. Entries are compared as raw text, so a leading word or capital letter
     * inside an entry is part of what gets matched.
     */
    public static String[] datas = {"user01@corp-a.example",
            "user02@corp-a.example",
            "user03@corp-a.example",
            "user04@corp-a.example",
            "user05@corp-a.example",
            "user06@corp-b.example",
            "user07@corp-a.example",
            "user08@corp-c.example",
            "user09@corp-c.example",
            "User10@corp-c.example",
            "user11@corp-c.example",
            "user12@corp-c.example",
            "user13@corp-c.example",
            "user14@corp-a.example",
            "user15@corp-a.example",
            "user16@corp-c.example",
            "user17@corp-c.example",
            "user18@corp-c.example",
            "user19@corp-c.example",
            "user20@corp-a.example",
            "user21@corp-b.example",
            "user22@corp-c.example",
            "user23@corp-b.example",
            "user24@corp-b.example",
            "user25@corp-c.example",
            "user26@corp-c.example",
            "com user27@corp-c.example",
            "user28@corp-c.example",
            "user29@corp-c.example",
            "user30@corp-c.example",
            "user31@corp-c.example",
            "user32@corp-c.example",
            "user33@corp-c.example",
            "user34@corp-c.example",
            "user35@corp-a.example",
            "user36@corp-c.example",
            "user37@corp-b.example",
            "user38@corp-c.example",
            "user39@corp-c.example",
            "user40@corp-b.example",
            "user41@corp-c.example",
            "user42@corp-c.example",
            "user43@corp-c.example",
            "user44@corp-c.example",
            "user45@corp-c.example",
            "user46@corp-c.example",
            "user47@corp-c.example",
            "user48@corp-c.example",
            "user49@corp-c.example",
            "user50@corp-c.example",
            "user51@corp-c.example",
            "user52@corp-c.example",
            "user53@corp-c.example",
            "user54@corp-c.example",
            "user55@corp-c.example",
            "user56@corp-c.example",
            "user57@corp-c.example",
            "user58@corp-c.example",
            "user59@corp-c.example",
            "user60@corp-c.example",
            "user61@corp-c.example",
            "user62@corp-c.example",
            "user63@corp-c.example",
            "user64@corp-c.example",
            "user65@corp-c.example",
            "user66@corp-c.example",
            "user67@corp-c.example",
            "user68@corp-c.example"};

    /**
     * Returns, in array order, each entry of datas that contains text as a case-sensitive
     * substring. For example, "corp-b" yields user06, user21, user23, user24, user37 and user40,
     * while "user10" finds nothing because that entry is stored as "User10". An empty string is
     * contained in every string, so it returns all entries; a null text throws
     * NullPointerException from String.contains.
     */
    public static List<String> matches(String text) {
        // A fresh list on each call, so callers may modify the result without affecting datas or
        // other callers.
        List<String> arr = new ArrayList<>();
        for (String data : datas) {
            if (data.contains(text)) {
                arr.add(data);
            }
        }
        // Empty, not null, when nothing matches.
        return arr;
    }

    /**
     * Gson binds each object's keys to Address fields of the same name, so mAddress and mPersonal
     * must keep matching those field names or the values are silently left unset. The order of
     * objects here is the order getAddress returns, which need not follow datas.
     */
    private static String address_json = "[{\"mAddress\":\"user01@corp-a.example\",\"mPersonal\":\"Person 01\"}," +
            "{\"mAddress\":\"user02@corp-a.example\",\"mPersonal\":\"Person 02\"},\n" +
            "{\"mAddress\":\"user03@corp-a.example\",\"mPersonal\":\"Person 03\"},\n" +
            "{\"mAddress\":\"user04@corp-a.example\",\"mPersonal\":\"Person 04\"},\n" +
            "{\"mAddress\":\"user05@corp-a.example\",\"mPersonal\":\"Person 05\"},\n" +
            "{\"mAddress\":\"user06@corp-b.example\",\"mPersonal\":\"Person 06\"},\n" +
            "{\"mAddress\":\"user07@corp-a.example\",\"mPersonal\":\"Person 07\"},\n" +
            "{\"mAddress\":\"user08@corp-c.example\",\"mPersonal\":\"Person 08\"},\n" +
            "{\"mAddress\":\"User10@corp-c.example\",\"mPersonal\":\"Person 10\"},\n" +
            "{\"mAddress\":\"user11@corp-c.example\",\"mPersonal\":\"Person 11\"}," +
            "{\"mAddress\":\"user12@corp-c.example\",\"mPersonal\":\"Person 12\"},\n" +
            "{\"mAddress\":\"user13@corp-c.example\",\"mPersonal\":\"Person 13\"},\n" +
            "{\"mAddress\":\"user15@corp-a.example\",\"mPersonal\":\"Person 15\"},\n" +
            "{\"mAddress\":\"user16@corp-c.example\",\"mPersonal\":\"Person 16\"},\n" +
            "{\"mAddress\":\"user14@corp-a.example\",\"mPersonal\":\"Person 14\"},\n" +
            "{\"mAddress\":\"user17@corp-c.example\",\"mPersonal\":\"Person 17\"},\n" +
            "{\"mAddress\":\"user18@corp-c.example\",\"mPersonal\":\"Person 18\"},\n" +
            "{\"mAddress\":\"user19@corp-c.example\",\"mPersonal\":\"Person 19\"},\n" +
            "{\"mAddress\":\"user20@corp-a.example\",\"mPersonal\":\"Person 20\"},\n" +
            "{\"mAddress\":\"user21@corp-b.example\",\"mPersonal\":\"Person 21\"}," +
            "{\"mAddress\":\"user22@corp-c.example\",\"mPersonal\":\"Person 22\"},\n" +
            "{\"mAddress\":\"user23@corp-b.example\",\"mPersonal\":\"Person 23\"},\n" +
            "{\"mAddress\":\"user24@corp-b.example\",\"mPersonal\":\"Person 24\"},\n" +
            "{\"mAddress\":\"user25@corp-c.example\",\"mPersonal\":\"Person 25\"},\n" +
            "{\"mAddress\":\"user26@corp-c.example\",\"mPersonal\":\"Person 26\"},\n" +
            "{\"mAddress\":\"user27@corp-c.example\",\"mPersonal\":\"Person 27\"},\n" +
            "{\"mAddress\":\"user28@corp-c.example\",\"mPersonal\":\"Person 28\"},\n" +
            "{\"mAddress\":\"user29@corp-c.example\",\"mPersonal\":\"Person 29\"},\n" +
            "{\"mAddress\":\"user30@corp-c.example\",\"mPersonal\":\"Person 30\"},\n" +
            "{\"mAddress\":\"user31@corp-c.example\",\"mPersonal\":\"Person 31\"},\n" +
            "{\"mAddress\":\"user32@corp-c.example\",\"mPersonal\":\"Person 32\"},\n" +
            "{\"mAddress\":\"user33@corp-c.example\",\"mPersonal\":\"Person 33\"},\n" +
            "{\"mAddress\":\"user34@corp-c.example\",\"mPersonal\":\"Person 34\"},\n" +
            "{\"mAddress\":\"user35@corp-a.example\",\"mPersonal\":\"Person 35\"},\n" +
            "{\"mAddress\":\"user36@corp-c.example\",\"mPersonal\":\"Person 36\"},\n" +
            "{\"mAddress\":\"user37@corp-b.example\",\"mPersonal\":\"Person 37\"},\n" +
            "{\"mAddress\":\"user38@corp-c.example\",\"mPersonal\":\"Person 38\"},\n" +
            "{\"mAddress\":\"user39@corp-c.example\",\"mPersonal\":\"Person 39\"},\n" +
            "{\"mAddress\":\"user40@corp-b.example\",\"mPersonal\":\"Person 40\"},\n" +
            "{\"mAddress\":\"user41@corp-c.example\",\"mPersonal\":\"Person 41\"},\n" +
            "{\"mAddress\":\"user42@corp-c.example\",\"mPersonal\":\"Person 42\"},\n" +
            "{\"mAddress\":\"user43@corp-c.example\",\"mPersonal\":\"Person 43\"},\n" +
            "{\"mAddress\":\"user44@corp-c.example\",\"mPersonal\":\"Person 44\"},\n" +
            "{\"mAddress\":\"user45@corp-c.example\",\"mPersonal\":\"Person 45\"},\n" +
            "{\"mAddress\":\"user46@corp-c.example\",\"mPersonal\":\"Person 46\"},\n" +
            "{\"mAddress\":\"user47@corp-c.example\",\"mPersonal\":\"Person 47\"},\n" +
            "{\"mAddress\":\"user48@corp-c.example\",\"mPersonal\":\"Person 48\"},\n" +
            "{\"mAddress\":\"user49@corp-c.example\",\"mPersonal\":\"Person 49\"},\n" +
            "{\"mAddress\":\"user50@corp-c.example\",\"mPersonal\":\"Person 50\"},\n" +
            "{\"mAddress\":\"user51@corp-c.example\",\"mPersonal\":\"Person 51\"},\n" +
            "{\"mAddress\":\"user52@corp-c.example\",\"mPersonal\":\"Person 52\"},\n" +
            "{\"mAddress\":\"user53@corp-c.example\",\"mPersonal\":\"Person 53\"},\n" +
            "{\"mAddress\":\"user54@corp-c.example\",\"mPersonal\":\"Person 54\"},\n" +
            "{\"mAddress\":\"user55@corp-c.example\",\"mPersonal\":\"Person 55\"},\n" +
            "{\"mAddress\":\"user56@corp-c.example\",\"mPersonal\":\"Person 56\"},\n" +
            "{\"mAddress\":\"user57@corp-c.example\",\"mPersonal\":\"Person 57\"},\n" +
            "{\"mAddress\":\"user58@corp-c.example\",\"mPersonal\":\"Person 58\"},\n" +
            "{\"mAddress\":\"user59@corp-c.example\",\"mPersonal\":\"Person 59\"},\n" +
            "{\"mAddress\":\"user60@corp-c.example\",\"mPersonal\":\"Person 60\"},\n" +
            "{\"mAddress\":\"user61@corp-c.example\",\"mPersonal\":\"Person 61\"},\n" +
            "{\"mAddress\":\"user62@corp-c.example\",\"mPersonal\":\"Person 62\"},\n" +
            "{\"mAddress\":\"user63@corp-c.example\",\"mPersonal\":\"Person 63\"},\n" +
            "{\"mAddress\":\"user64@corp-c.example\",\"mPersonal\":\"Person 64\"},\n" +
            "{\"mAddress\":\"user65@corp-c.example\",\"mPersonal\":\"Person 65\"},\n" +
            "{\"mAddress\":\"user66@corp-c.example\",\"mPersonal\":\"Person 66\"},\n" +
            "{\"mAddress\":\"user67@corp-c.example\",\"mPersonal\":\"Person 67\"},\n" +
            "{\"mAddress\":\"user69@corp-d.example\",\"mPersonal\":\"Person 69\"},\n" +
            "{\"mAddress\":\"user70@corp-d.example\",\"mPersonal\":\"Person 70\"},\n" +
            "{\"mAddress\":\"user68@corp-c.example\",\"mPersonal\":\"Person 68\"}]";

    /**
     * Parses address_json again on every call and returns a new array each time, so edits to a
     * returned array never reach later callers. The JSON is a compile-time constant, so a parse
     * failure here would show up on every call rather than intermittently.
     */
    public static Address[] getAddress() {
        Gson gson = new Gson();
        // Passing Address[].class lets Gson create the array type directly, which avoids the
        // type-erasure problem that fromJsonList works around.
        Address[] person = gson.fromJson(address_json, Address[].class);
        return person;
    }

    /**
     * Reads every contact row the ContactsProvider serves for the default account stored under
     * "defaultAccountUuid" in Storage. The path is CONTENT_URI/account/<uuid>/all/@, and the uuid
     * is read from preferences inside the method. The searchAccoutUuid and query arguments do not
     * enter the URI.
     */
    public static Address[] getAllAddress(Context context, String searchAccoutUuid, String query) {
        Uri uri = Uri.parse(ContactsProvider.CONTENT_URI + "/" + "account" + "/" +
                Storage.getStorage(context).getString("defaultAccountUuid", null) + "/" + "all" + "/" + "@");
        // Rows are gathered in a list because the cursor's row count is not checked up front; the
        // array is sized only at the end.
        List<Address> addresses = new ArrayList<Address>();
        Cursor cursor = null;
        try {
            // Null projection, selection and sort order ask the provider for all columns, all rows
            // and its default order. The resolver may return null, which the next check handles.
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            // moveToFirst is false on an empty cursor, so an empty result skips the loop and the
            // method returns a zero-length array.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // getColumnIndex returns -1 when a column is missing. The following getString
                    // then throws, the catch block swallows it, and the loop ends with whatever
                    // rows were already added.
                    String deployName = cursor.getString(cursor.getColumnIndex("name"));
                    String deployNumber = cursor.getString(cursor.getColumnIndex("address"));
                    // The "address" column becomes the Address's address and "name" its personal
                    // part, matching the (address, personal) argument order used here.
                    Address address = new Address(deployNumber, deployName);
                    addresses.add(address);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // on failure, return the contacts read so far
        } finally {
            // Closing in finally releases the cursor on both the normal and the exception path.
            // The null check covers a query that threw or returned no cursor.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Passing a correctly sized array lets toArray fill it in place and return Address[]
        // instead of Object[].
        return addresses.toArray(new Address[addresses.size()]);
    }

    /**
     * Json转list
     */
    public static <T> ArrayList<T> fromJsonList(String json, Class<T> cls) {
        // Gson cannot recover T from a generic List type at runtime because of erasure. The text
        // is therefore parsed into a JsonArray first, and each element is converted with the
        // concrete cls, so every item really is a T.
        Gson mGson = new Gson();
        ArrayList<T> mList = new ArrayList<>();
        // getAsJsonArray throws IllegalStateException if the top-level JSON is an object or
        // primitive. Malformed text fails in parse before this point, so callers get an exception,
        // not an empty list.
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();
        // Element order is preserved. For example, fromJsonList(address_json, Address.class) gives
        // the same sequence as getAddress, but as an ArrayList.
        for (final JsonElement elem : array) {
            mList.add(mGson.fromJson(elem, cls));
        }
        // An empty JSON array "[]" yields an empty list, not null.
        return mList;
    }
}
