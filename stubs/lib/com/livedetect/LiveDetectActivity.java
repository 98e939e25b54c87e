/*
 * Stand-in for com.livedetect.LiveDetectActivity, the face liveness detection screen of a vendor SDK that no package
 * registry serves (MideaFinancePlugin starts it by name for a result). Liveness cannot be checked here: the screen
 * closes at once without a result, which the plugin answers as a failed check.
 */
package com.livedetect;

import android.app.Activity;
import android.os.Bundle;

public class LiveDetectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
