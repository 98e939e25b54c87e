/*
 * Scanner screen that loads the ZBar decoder once, when the class is first loaded, and puts a
 * CaptureFragment into the layout's container. On a successful decode it finishes with RESULT_OK
 * and the decoded text in the result extra. A failed decode only shows a toast.
 */
package com.drarezo.weex.demo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.google.zxing.Result;
import com.branoro.brcode.activity.CaptureFragment;
import com.branoro.brcode.decode.ZBarDecoder;
import com.branoro.brcode.result.AnalyzeCallback;
import com.branoro.commonui.activity.BaseActivity;
import com.yonghui.zsyh.R;

/**
 * description：摄像头画面采集模块
 */
public class ScanActivity extends BaseActivity {

    static {
        ZBarDecoder.init();
    }

    public String packageName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weex_camera);
        CaptureFragment captureFragment = new CaptureFragment();
        captureFragment.setAnalyzeCallback(new AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(Bitmap mBitmap, Result result) {
                Intent resultIntent = new Intent();
                String rawStr = result.getText();
                // Callers read the decoded text under the key result; the bitmap argument is not
                // passed on.
                resultIntent.putExtra("result", rawStr);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }

            @Override
            public void onAnalyzeFailed() {
                // No result is set here, so the activity stays open.
                Toast.makeText(ScanActivity.this, "onAnalyzeFailed", Toast.LENGTH_SHORT)
                        .show();
            }
        });

        // 替换Fragment
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The container id comes from com.branoro.wrap.R, so the activity_weex_camera layout must
        // contain fl_zxing_container.
        transaction.replace(com.branoro.wrap.R.id.fl_zxing_container, captureFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from an activity started here is passed through unchanged and this screen
        // closes; other result codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
