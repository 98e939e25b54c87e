/*
 * Shows a pack-confirmation screen whose close and send buttons decide what result the caller
 * receives. Launch extras fill type, isLeader, jid and quantity. A leader sees no send button; a
 * Direct send chains to ChooseContactGroupActivity and relays its OK result; other types return
 * RESULT_OK with the jid at once.
 */
package com.branoro.luckymoney.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.branoro.luckymoney.R2;
import com.branoro.luckymoney.type.LMType;
import com.yonghui.zsyh.R;

public class PackActivity extends FragmentActivity {
    /**
     * Request code for the contact-group step; onActivityResult relays only results that carry
     * this code.
     */
    public static final int REQUEST_PACK = 100;
    @BindView(R2.id.lm_pack_ok_send)
    ImageView lm_pack_ok_send;
    LMType type;
    boolean isLeader;
    String jid;
    int quantity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.luckymoney.R.layout.activity_lm_pack);
        ButterKnife.bind(this);
        // If an extra is missing, type and jid are null, isLeader is false and quantity is 0.
        type = (LMType) getIntent().getSerializableExtra("type");
        isLeader = getIntent().getBooleanExtra("isLeader", false);
        jid = getIntent().getStringExtra("jid");
        quantity = getIntent().getIntExtra("quantity", 0);
        afterViews();
    }

    public void afterViews() {
        // GONE hides the send button in the leader flow, so clickSend cannot be reached from it.
        lm_pack_ok_send.setVisibility(isLeader ? View.GONE : View.VISIBLE);
    }

    @OnClick(R2.id.lm_pack_ok_close)
    void clickClose() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick(R2.id.lm_pack_ok_send)
    void clickSend() {
        // With a null or empty jid a tap does nothing and the screen stays open.
        if (!TextUtils.isEmpty(jid)) {
            if (type == LMType.Direct) {
                Intent intent = new Intent(this, ChooseContactGroupActivity.class);
                intent.putExtra("jid", jid);
                intent.putExtra("quantity", quantity);
                intent.putExtra("type", type);
                startActivityForResult(intent, PackActivity.REQUEST_PACK);
            } else {
                setResult(RESULT_OK, new Intent().putExtra("jid", jid));
                finish();
                // Zero animation resources make the close immediate.
                overridePendingTransition(0, 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled contact choice leaves this screen open.
        if(resultCode == RESULT_OK && requestCode == REQUEST_PACK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
