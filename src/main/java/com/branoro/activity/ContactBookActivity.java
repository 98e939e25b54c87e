package com.branoro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.yonghui.zsyh.R;

/**
 * The phone address book, reached from the contacts tab header.
 */
public class ContactBookActivity extends McBaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, ContactBookActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        getCustomActionBar().setTitle(R.string.screen_contact_book);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.screen_contact_book);
    }
}
