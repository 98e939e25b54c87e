/*
 * Entry screen for the lucky-money feature. After inflating its layout and binding views through
 * Butter Knife, it tints the status bar and sends each button tap to another screen. The three
 * create buttons open CreateActivity with an LMType under the "type" extra, and the leader button
 * also adds an isLeader flag. The my-luckymoney entry shows an action sheet that opens either the
 * sent list or the received list.
 */
package com.branoro.luckymoney.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.util.StatusBarUtil;
import com.branoro.commonui.widget.ActionSheet;
import com.branoro.luckymoney.R2;
import com.branoro.luckymoney.type.LMType;
import com.yonghui.zsyh.R;

public class MainActivity extends BaseActivity {
    @BindView(R2.id.lm_main_button_leader)
    Button lm_main_button_leader;
    @BindString(R2.string.lm_my_received_luckymoney)
    String lm_my_received_luckymoney;
    @BindString(R2.string.lm_my_send_luckymoney)
    String lm_my_send_luckymoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while BaseActivity's onCreate
        // runs.
        noActionBar = true;
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.luckymoney.R.layout.activity_lm_main);
        // Binding must follow setContentView, because the lookups search the inflated layout and
        // fail for any view that is missing.
        ButterKnife.bind(this);
        StatusBarUtil.updateStateBar(getResources().getColor(com.branoro.luckymoney.R.color.lm_redee), this);
    }

    @OnClick(R2.id.lm_main_back)
    void clickBack() {
        finish();
    }

    @OnClick(R2.id.lm_main_my_luckymoney)
    void clickMy() {
        // Dismissing the sheet needs no action, so onDismiss stays empty.
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                // Indexes follow the order passed to setOtherButtonTitles below: 0 is the send
                // title and 1 is the received title, so reordering those titles means reordering
                // these cases.
                switch (index) {
                    case 0:
                        startActivity(new Intent(MainActivity.this, SendedActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(MainActivity.this, ReceivedActivity.class));
                        break;
                    default:
                        break;
                }
            }
        };

        // Both button titles are the resource strings that bind filled in, so the sheet relies on
        // ButterKnife.bind having run in onCreate.
        ActionSheet sheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
            .setCancelButtonTitle(com.branoro.luckymoney.R.string.cancel)
            .setOtherButtonTitles(lm_my_send_luckymoney, lm_my_received_luckymoney)
            .setCancelableOnTouchOutside(true).setListener(listener).build();
        sheet.show();
    }

    @OnClick(R2.id.lm_main_button_fightluck)
    void clickFight() {
        Intent intent = new Intent(this, CreateActivity.class);
        intent.putExtra("type", LMType.Lucky);
        startActivity(intent);
    }

    @OnClick(R2.id.lm_main_button_common)
    void clickCommon() {
        Intent intent = new Intent(this, CreateActivity.class);
        intent.putExtra("type", LMType.Common);
        startActivity(intent);
    }

    @OnClick(R2.id.lm_main_button_directional)
    void clickDir() {
        Intent intent = new Intent(this, CreateActivity.class);
        intent.putExtra("type", LMType.Direct);
        startActivity(intent);
    }

    @OnClick(R2.id.lm_main_directional_luckymoney_introduction)
    void clickDirIntroduction() {
        Intent intent = new Intent(this, IntroduceActivity.class);
        startActivity(intent);
    }

    @OnClick(R2.id.lm_main_button_leader)
    void clickLeader() {
        Intent intent = new Intent(this, CreateActivity.class);
        intent.putExtra("type", LMType.Lucky);
        // Uses the same LMType.Lucky as clickFight; only the true isLeader extra tells the two
        // flows apart.
        intent.putExtra("isLeader", true);
        startActivity(intent);
    }

    @OnClick(R2.id.lm_main_my_send_luckymoney)
    void clickMySend() {
        startActivity(new Intent(this, SendedActivity.class));
    }

    @OnClick(R2.id.lm_main_my_received_luckymoney)
    void clickMyReceive() {
        startActivity(new Intent(this, ReceivedActivity.class));
    }
}
