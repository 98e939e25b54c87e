package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yonghui.zsyh.R;

/**
 * The phone address book, reached from the contacts tab header.
 */
public class ContactBookActivity extends McBaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, ContactBookActivity.class);
        start(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainScreen(R.string.screen_contact_book);
    }
}
