/*
 * Stand-in for com.branoro.web.finace.identification.BankMainActivity, the bank card camera screen of a vendor
 * card-recognition SDK that no package registry serves (MideaFinancePlugin's discernBank starts it by name for a
 * result and reads the SDK's file EXBankCardInfo in URL.CACHE_PATH). Cards cannot be recognised here: the screen closes
 * at once without writing that file, which the plugin answers to the page as an error.
 */
package com.branoro.web.finace.identification;

import android.app.Activity;
import android.os.Bundle;

public class BankMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
