/*
 * Shows one row per address of a list passed in a single string extra: start packs the array with
 * Address.toEncodedString, and onCreate parses it back with Address.parse and fills a plain
 * ListView built in code.
 */
package com.drarezo.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melletix.k9.mail.Address;

import java.util.ArrayList;
import java.util.List;

/** All the addresses of a message's field (To, Cc), under the field's name. */
public class AddressListActivity extends AppCompatActivity {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_ADDRESSES = "addresses";

    public static void start(Context context, String title, Address[] addresses) {
        Intent intent = new Intent(context, AddressListActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_ADDRESSES, Address.toEncodedString(addresses));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        List<String> rows = new ArrayList<>();
        for (Address address : Address.parse(getIntent().getStringExtra(EXTRA_ADDRESSES))) {
            // A row is the bare address when there is no personal name, else the name with the
            // address in brackets; e.g. personal Ann and address ann@host give "Ann (ann@host)".
            rows.add(TextUtils.isEmpty(address.getPersonal()) ? address.getAddress()
                    : address.getPersonal() + " (" + address.getAddress() + ")");
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
