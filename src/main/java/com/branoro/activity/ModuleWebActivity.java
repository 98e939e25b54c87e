package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branoro.ICommon;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.model.H5WalletInfo;
import com.branoro.commonui.type.From;
import com.branoro.events.AidlKickedEvent;
import com.branoro.events.H5CallbackFunctionEvent;
import com.branoro.events.RefreshWebEvent;
import com.branoro.map.R;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.plugin.MideaCommonListener;
import com.branoro.mideacountlysdk.Countly;
import com.branoro.view.WaterMarkDrawable;
import com.branoro.web.IModule;
import com.branoro.web.WebAidlManger;
import com.branoro.web.WebServiceConnectEvent;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The Cordova host of a web module: opens the module named by the extra identifier (a package
 * module's index.html under URL.getModulePath, a web-address module's foreignUrl) or the page of the extra url, with the plugins of
 * res/xml/config.xml, and forwards activity results, new intents and permission answers to them.
 */
public class ModuleWebActivity extends McBaseActivity implements MideaCommonListener, ICommon {
    private CordovaInterfaceImpl cordovaInterface;
    private CordovaWebView appView;
    private FrameLayout content;
    private TextView floatClose;
    private ModuleInfo moduleInfo;
    private From from;
    private boolean fromWeb;
    private String h5CallbackFunction;
    private AfterViews afterViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        from = (From) getIntent().getSerializableExtra("from");
        String url = getIntent().getStringExtra("url");
        String identifier = getIntent().getStringExtra("identifier");
        if (!TextUtils.isEmpty(identifier)) {
            try {
                IModule module = WebAidlManger.getInterface().getIModule();
                moduleInfo = module.queryForIdentifier(identifier);
                if (moduleInfo != null && module.isExits(moduleInfo)) {
                    // a web-address module (modType 1) is its foreignUrl; a package module its local index.html
                    url = moduleInfo.getModType() == 1 ? URL.resolve(moduleInfo.getForeignUrl()) : module.getSDFile(identifier);
                    module.increaseCount(moduleInfo);
                }
                // the module opened: the extras a scanned code left for it are now its own
                WebAidlManger.getInterface().getIPlugin().initScan(identifier);
            } catch (RemoteException e) {
                MLog.e(e);
            }
            if (moduleInfo == null || url == null) {
                ToastBean.getInstance().showToast(getString(R.string.tips_module_id_null));
                finish();
                return;
            }
        }
        cordovaInterface = new CordovaInterfaceImpl(this) {
            // The plugins set themselves as the result callback and then call startActivityForResult, which sets
            // them again: that is no earlier call to cancel (it would answer the new call with an error).
            @Override
            public void setActivityResultCallback(CordovaPlugin plugin) {
                if (plugin != activityResultCallback) {
                    super.setActivityResultCallback(plugin);
                }
            }
        };
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        appView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(this, parser.getPreferences()));
        appView.init(cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
        cordovaInterface.onCordovaInit(appView.getPluginManager());
        content = new FrameLayout(this);
        content.addView(appView.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        floatClose = new TextView(this);
        floatClose.setText("\u00d7");
        floatClose.setTextSize(24);
        floatClose.setPadding(24, 0, 24, 0);
        floatClose.setVisibility(View.GONE);
        floatClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        content.addView(floatClose, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(content);
        String title = moduleInfo != null ? moduleInfo.getName() : getIntent().getStringExtra("title");
        getCustomActionBar().setTitle(title == null ? "" : title);
        if (from == From.WEB_NO_TITLE) {
            hideTitle();
        }
        afterViews = new AfterViews(url);
        EventBus.getDefault().register(afterViews);
    }

    /** Loads the page once the main process's web services are connected (the sticky WebServiceConnectEvent). */
    public class AfterViews {
        private final String url;

        AfterViews(String url) {
            this.url = url;
        }

        @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
        public void onEvent(WebServiceConnectEvent event) {
            // a wallet page of method post has its params posted to its url (one of method get has them in its url)
            H5WalletInfo wallet = (H5WalletInfo) getIntent().getSerializableExtra("h5WalletInfo");
            if (wallet != null && wallet.getParams() != null) {
                ((WebView) appView.getView()).postUrl(url, wallet.getParams().getBytes());
            } else {
                appView.loadUrlIntoView(url, true);
            }
        }
    }

    /** The Cordova web view of the open page (the plugins' bridge). */
    public CordovaWebView getCordovaWebView() {
        return appView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (cordovaInterface != null) {
            cordovaInterface.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (appView != null) {
            appView.onNewIntent(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (cordovaInterface != null) {
                cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (appView != null) {
            appView.handleStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appView != null) {
            appView.handleResume(true);
            if (!TextUtils.isEmpty(h5CallbackFunction)) {
                appView.loadUrl("javascript:" + h5CallbackFunction + "()");
                h5CallbackFunction = null;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (appView != null) {
            appView.handlePause(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (appView != null) {
            appView.handleStop();
        }
    }

    @Override
    protected void onDestroy() {
        if (afterViews != null && EventBus.getDefault().isRegistered(afterViews)) {
            EventBus.getDefault().unregister(afterViews);
        }
        if (appView != null) {
            appView.handleDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /** The app's modules changed: the title follows this module's record. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleChangeEvent event) {
        if (moduleInfo != null) {
            try {
                ModuleInfo info = WebAidlManger.getInterface().getIModule().queryForIdentifier(moduleInfo.getIdentifier());
                if (info != null) {
                    moduleInfo = info;
                    getCustomActionBar().setTitle(info.getName());
                }
            } catch (RemoteException e) {
                MLog.e(e);
            }
        }
    }

    /** A module this page opens (showWidget) is being downloaded: its progress shows in the title. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        String name = moduleInfo != null ? moduleInfo.getName() : "";
        getCustomActionBar().setTitle(event.getState() == 5 ? name + " (" + event.getProgress() + "%)" : name);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        onEvent(new RefreshModuleProgressEvent(0, event.getModule() == null ? null : event.getModule().getIdentifier()));
        ToastBean.getInstance().showToast(getString(R.string.tips_module_download_fail));
    }

    /** A location update (startUpdatingLocation) reaches the page as the document event "updatingMapLocation". */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdatingMapLocationEvent event) {
        fireDocumentEvent("updatingMapLocation", event.getJson());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshWebEvent event) {
        if (appView != null && appView.getUrl() != null) {
            appView.loadUrlIntoView(appView.getUrl(), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlKickedEvent event) {
        finish();
    }

    /** Kept and run when the user comes back to this page. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(H5CallbackFunctionEvent event) {
        h5CallbackFunction = event.getFunction();
    }

    private void fireDocumentEvent(String name, String json) {
        if (appView != null) {
            appView.loadUrl("javascript:cordova.fireDocumentEvent('" + name + "', " + (TextUtils.isEmpty(json) ? "{}" : json) + ")");
        }
    }

    /** Closes the page; a wallet page (openPayPage's, for a result) answers the address it ends on as retrun_url. */
    @Override
    public void exit() {
        if (from == From.WEB_WALLET && appView != null) {
            setResult(RESULT_OK, new Intent().putExtra("retrun_url", appView.getUrl()));
        }
        finish();
    }

    @Override
    public void showMenu() {
        openOptionsMenu();
    }

    @Override
    public void showTitle() {
        getCustomActionBar().setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTitle() {
        getCustomActionBar().setVisibility(View.GONE);
    }

    @Override
    public void setFrom(boolean fromWeb) {
        this.fromWeb = fromWeb;
    }

    /** Back in the page's history, else closes the module. */
    @Override
    public void goBack() {
        if (appView != null && appView.canGoBack()) {
            appView.backHistory();
        } else {
            finish();
        }
    }

    @Override
    public void logout(boolean isDelPwd) {
        try {
            WebAidlManger.getInterface().getIApplication().logout(isDelPwd);
        } catch (RemoteException e) {
            MLog.e(e);
        }
        finish();
    }

    /** A floating close button over the page (for pages shown without a title bar). */
    @Override
    public void showFloat() {
        floatClose.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFloat() {
        floatClose.setVisibility(View.GONE);
    }

    /** An H5 analytics event: its key/value pairs (and duration) as a Countly H5 action. */
    @Override
    public void umengEvent(HashMap<String, String> map, int duration) {
        JSONObject data = new JSONObject(map);
        try {
            data.put("duration", duration);
            if (moduleInfo != null) {
                data.put("identifier", moduleInfo.getIdentifier());
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        Countly.sharedInstance().h5Action(data.toString());
    }

    /** The page that asked for a login gets the result as a JS event "h5LoginCallBack". */
    @Override
    public void h5LoginCallBack(String result) {
        if (appView != null) {
            fireDocumentEvent("h5LoginCallBack", "{result: " + JSONObject.quote(result) + "}");
        }
    }

    @Override
    public void showWaterMark(WaterMarkDrawable waterMarkDrawable) {
        if (content != null) {
            content.setForeground(waterMarkDrawable);
        }
    }
}
