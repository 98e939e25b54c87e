/*
 * Lets the user type a short message and returns it to the calling activity as the "message"
 * result extra.
 */
package com.branoro.luckymoney.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.branoro.commonui.util.StatusBarUtil;
import com.branoro.luckymoney.R;

public class SendMessageActivity extends FragmentActivity {

    @BindView(R.id.message_content)
    EditText message_content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lm_send_message);
        ButterKnife.bind(this);
        StatusBarUtil.updateStateBar(getResources().getColor(R.color.lm_redee), this);
    }

    @OnClick(R.id.message_send)
    void clickSend() {
        // Blank input after trimming is ignored silently. Longer than 30 characters shows a toast
        // and keeps the screen open; for example, 31 characters is rejected and 30 is accepted.
        String str = message_content.getText().toString().trim();
        if (TextUtils.isEmpty(str)) {
            return;
        } else if (str.length() > 30) {
            Toast.makeText(this, getString(R.string.lm_error_maxstr30), Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("message", str));
        // Closing goes through clickMessage so both paths finish without a transition animation.
        clickMessage();
    }

    /**
     * A tap on the surrounding layout finishes without calling setResult, so the caller gets the
     * default cancelled result.
     */
    @OnClick(R.id.message_layout)
    void clickMessage() {
        finish();
        overridePendingTransition(0, 0);
    }
}
