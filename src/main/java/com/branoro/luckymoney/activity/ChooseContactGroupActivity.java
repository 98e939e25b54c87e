package com.branoro.luckymoney.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.branoro.activity.ContactChooserActivity;

/**
 * Chooses the people a directed red packet of the chat "jid" is for, through the contact
 * chooser; RESULT_OK carries "jid" and "jids" (the chosen uids).
 */
public class ChooseContactGroupActivity extends Activity {
    private static final int REQUEST_CHOOSE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, ContactChooserActivity.class).putExtra("isChoonse", true), REQUEST_CHOOSE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, new Intent().putExtra("jid", getIntent().getStringExtra("jid"))
                    .putExtra("jids", data.getStringArrayExtra("jids")));
        }
        finish();
    }
}
