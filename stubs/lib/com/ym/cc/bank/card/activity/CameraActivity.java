/*
 * Stand-in for com.ym.cc.bank.card.activity.CameraActivity, the bank card camera screen of a vendor OCR SDK that no package registry
 * serves (ORCRecognitionPlugin starts it for a result). Cards cannot be recognised here: the screen closes at once
 * without a result, as when the user backs out of it.
 */
package com.ym.cc.bank.card.activity;

import android.app.Activity;
import android.os.Bundle;

public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
