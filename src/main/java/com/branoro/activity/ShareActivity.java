package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.model.ShareInfo;
import com.branoro.type.OrganizationActionType;
import com.branoro.web.WebAidlManger;
import com.branoro.web.cb.IWeChatCallBack;
import com.yonghui.zsyh.R;

/**
 * Activity 分享 (a page's showShare): the share panel of a page or widget, from the extras title,
 * content, action, widgetId, widgetExtra, url, imageUrl, actionType, shareRange, sharePageTitle and
 * sid. It sends the share into a chat (the contact chooser's SHARE action, with the share as
 * extra "share") or to WeChat (the share SDK, through IPlugin.weChatAction), or is cancelled.
 */
public class ShareActivity extends McBaseActivity {
    private ShareInfo shareInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        getCustomActionBar().setTitle(R.string.share_title);
        Intent extras = getIntent();
        shareInfo = new ShareInfo(extras.getStringExtra("title"), extras.getStringExtra("content"),
                extras.getStringExtra("action"), extras.getStringExtra("widgetId"), extras.getStringExtra("widgetExtra"),
                extras.getStringExtra("url"), extras.getStringExtra("imageUrl"),
                String.valueOf(extras.getIntExtra("actionType", 0)), null,
                String.valueOf(extras.getIntExtra("shareRange", 0)), extras.getStringExtra("sid"));
        shareInfo.setSharePageTitle(extras.getStringExtra("sharePageTitle"));
        ((TextView) findViewById(R.id.share_content_title)).setText(shareInfo.getTitle());
        findViewById(R.id.share_to_chat).setOnClickListener(v -> shareToChat());
        findViewById(R.id.share_to_wechat).setOnClickListener(v -> shareToWeChat());
        findViewById(R.id.share_cancel).setOnClickListener(v -> finish());
    }

    private void shareToChat() {
        Intent intent = new Intent(getPackageName() + ".ContactChooserActivity");
        intent.putExtra("isChoonse", false);
        intent.putExtra("actionType", OrganizationActionType.SHARE);
        intent.putExtra("share", shareInfo);
        startActivity(intent);
        finish();
    }

    private void shareToWeChat() {
        try {
            WebAidlManger.getInterface().getIPlugin().weChatAction(shareInfo.getUrl(), shareInfo.getTitle(),
                    shareInfo.getSubTitle(), shareInfo.getImageUrl(), 0, new IWeChatCallBack.Stub() {
                        @Override
                        public void success() {
                            runOnUiThread(() -> finish());
                        }

                        @Override
                        public void onError(String err) {
                            runOnUiThread(() -> ToastBean.getInstance().showToast(err));
                        }
                    });
        } catch (Exception e) {
            MLog.e(e);
        }
    }
}
