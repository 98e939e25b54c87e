/*
 * Keeps the page name and URL in its arguments. Each time its view is made, it starts a new Weex
 * instance that renders them asynchronously, and it acts as that instance's render listener: the
 * rendered view, or the error message, replaces the container's content. The instance is ended and
 * dropped together with the view.
 */
package com.drarezo.weex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

/**
 * Renders the Weex page bundleUrl under the name pageName (WeexActivity's content). A page that
 * cannot be rendered shows why.
 */
public class WeexFragment extends Fragment implements IWXRenderListener {
    private static final String PAGE_NAME = "pageName";
    private static final String BUNDLE_URL = "bundleUrl";

    private FrameLayout container;
    private WXSDKInstance instance;

    /**
     * Arguments, unlike fields, are kept when the system recreates the fragment.
     */
    public static WeexFragment newInstance(String pageName, String bundleUrl) {
        Bundle args = new Bundle();
        args.putString(PAGE_NAME, pageName);
        args.putString(BUNDLE_URL, bundleUrl);
        WeexFragment fragment = new WeexFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // Empty until the instance reports its view; it is created before rendering starts so that
        // the listener callbacks have a target.
        container = new FrameLayout(inflater.getContext());
        instance = new WXSDKInstance(getActivity());
        instance.registerRenderListener(this);
        // No options and no initial JSON data are passed.
        instance.renderByUrl(getArguments().getString(PAGE_NAME), getArguments().getString(BUNDLE_URL), null, null,
                WXRenderStrategy.APPEND_ASYNC);
        return container;
    }

    @Override
    public void onDestroyView() {
        if (instance != null) {
            // Ends this instance's work for the view; the next onCreateView makes a new one.
            instance.onActivityDestroy();
            instance = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        container.removeAllViews();
        container.addView(view);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        // The fragment may be detached when the error arrives, and without an activity there is no
        // context for the TextView.
        if (getActivity() == null) {
            return;
        }
        TextView tip = new TextView(getActivity());
        tip.setText(msg);
        container.removeAllViews();
        container.addView(tip);
    }
}
