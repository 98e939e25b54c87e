/*
 * Lists the phone's contacts with their numbers once READ_CONTACTS is granted, and opens the
 * dialer for a tapped row. The permission result flows into a content-resolver query on an IO
 * thread. show() then hands the resulting cursor to the adapter on the main thread. From then on
 * the adapter holds the cursor, and onDestroy detaches it.
 */
package com.branoro.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.branoro.common.sdk.log.MLog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yonghui.zsyh.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The phone address book, reached from the contacts tab header: the phone's contacts with their
 * numbers (once the contacts permission is given), by name; a contact dials its number.
 */
public class ContactBookActivity extends McBaseActivity {
    /**
     * Query projection; SimpleCursorAdapter needs a column named _id, which Phone._ID supplies.
     */
    private static final String[] COLUMNS = {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER};
    private SimpleCursorAdapter adapter;
    private View empty;

    public static void start(Context context) {
        Intent intent = new Intent(context, ContactBookActivity.class);
        start(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_book);
        getCustomActionBar().setTitle(R.string.screen_contact_book);
        ListView list = findViewById(R.id.contact_book_list);
        empty = findViewById(R.id.contact_book_empty);
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter returns its cursor moved to the tapped row, so the number is read from
            // that row.
            Cursor row = (Cursor) adapter.getItem(position);
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + row.getString(row.getColumnIndex(Phone.NUMBER)))));
        });
        // A denied permission is filtered out, so nothing is queried and the list stays empty,
        // with the empty view as the layout sets it.
        addDisposable(new RxPermissions(this).request(Manifest.permission.READ_CONTACTS)
                .filter(granted -> granted)
                .observeOn(Schedulers.io())
                .flatMap(granted -> {
                    // Sorted by display name; each row is one phone number, so a contact with two
                    // numbers appears twice.
                    Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, COLUMNS, null, null, Phone.DISPLAY_NAME);
                    // A null cursor emits nothing; otherwise the cursor is closed if the chain is
                    // disposed.
                    return cursor == null ? Observable.<Cursor>empty() : Observable.just(cursor)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnDispose(cursor::close);
                })
                .subscribe(this::show, MLog::e));
    }

    private void show(Cursor cursor) {
        // changeCursor also closes any cursor the adapter held before.
        adapter.changeCursor(cursor);
        // With no contacts that have numbers, the count is 0 and the empty view shows.
        empty.setVisibility(cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Detaching the cursor closes it before the activity goes away.
        adapter.changeCursor(null);
        super.onDestroy();
    }
}
