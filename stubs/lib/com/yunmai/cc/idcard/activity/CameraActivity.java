/*
 * Stand-in for com.yunmai.cc.idcard.activity.CameraActivity, the ID card camera screen of a vendor OCR SDK that no package registry
 * serves (ORCRecognitionPlugin starts it for a result). Cards cannot be recognised here: the screen closes at once
 * with the SDK's failure code 201 (the photo could not be read), which the plugin answers to the page as an error.
 */
package com.yunmai.cc.idcard.activity;

import android.app.Activity;
import android.os.Bundle;

public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(201);
        finish();
    }
}
