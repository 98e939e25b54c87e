package com.drarezo.weex.demo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.commonui.activity.BaseActivity;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

import java.util.Map;

/**
 * Base of the Weex demo screens: renders one Weex page into the container given by
 * setContainer. The page is the intent's data URL, or WXEnvironment.sDynamicUrl in dynamic mode; the
 * intent's extra "param" (a map) is its options. Subclasses hear the outcome through the
 * IWXRenderListener methods; activity results go on to the page's modules.
 */
public abstract class AbsWeexActivity extends BaseActivity implements IWXRenderListener {
    protected WXSDKInstance mInstance;
    protected ViewGroup mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = new WXSDKInstance(this);
        mInstance.registerRenderListener(this);
    }

    /** Sets where the page goes and starts rendering it, if there is a page to render. */
    protected void setContainer(ViewGroup container) {
        mContainer = container;
        String url = getPageUrl();
        if (!TextUtils.isEmpty(url)) {
            preRenderPage();
            @SuppressWarnings("unchecked")
            Map<String, Object> options = (Map<String, Object>) getIntent().getSerializableExtra("param");
            mInstance.renderByUrl(getClass().getSimpleName(), url, options, null, WXRenderStrategy.APPEND_ASYNC);
        }
    }

    /** The page to render, or null. */
    protected String getPageUrl() {
        if (WXEnvironment.sDynamicMode && !TextUtils.isEmpty(WXEnvironment.sDynamicUrl)) {
            return WXEnvironment.sDynamicUrl;
        }
        Uri data = getIntent().getData();
        return data == null ? null : data.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mInstance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        mInstance.onActivityDestroy();
        super.onDestroy();
    }

    /** Called just before rendering starts. */
    protected void preRenderPage() {
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer.addView(view);
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
    }
}
