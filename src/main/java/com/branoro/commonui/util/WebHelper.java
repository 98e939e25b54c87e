package com.branoro.commonui.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.model.H5WalletInfo;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.map.sdk.MapSDK;

import java.util.Objects;

/**
 * Opens a web screen: WebHelper.intent(ctx).from(From.WEB).url(url).title(t).start().
 * A page given by URL opens in WebActivity (extras url, title; no title for
 * WEB_NO_TITLE), a module's page (a file: URL) or a wallet page in ModuleWebActivity. A module given by identifier opens in ModuleWebActivity (extras identifier,
 * from), when that screen is installed.
 */
public class WebHelper {
    private static final String WEB_ACTIVITY = "com.branoro.activity.WebActivity";
    private static final String MODULE_WEB_ACTIVITY = "com.branoro.activity.ModuleWebActivity";

    private final Context context;
    private From from = From.WEB;
    private String url;
    private String title;
    private String identifier;
    private String defTitle;
    private boolean shareFlag = true;
    private int shareRange;
    private String sharePageTitle;
    private UserAgentType userAgent;
    private H5WalletInfo h5WalletInfo;
    private boolean mideaPay;

    private WebHelper(Context context) {
        this.context = context;
    }

    public static WebHelper intent(Context context) {
        return new WebHelper(context);
    }

    public WebHelper from(From from) {
        this.from = from;
        return this;
    }

    public WebHelper url(String url) {
        this.url = url;
        return this;
    }

    public WebHelper title(String title) {
        this.title = title;
        return this;
    }

    public WebHelper identifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    /** The title shown when none is given. */
    public WebHelper defTitle(String defTitle) {
        this.defTitle = defTitle;
        return this;
    }

    /** Whether the page may be shared at all. */
    public WebHelper shareFlag(boolean shareFlag) {
        this.shareFlag = shareFlag;
        return this;
    }

    /** Who the page may be shared with; a negative value allows no sharing. */
    public WebHelper shareRange(int shareRange) {
        this.shareRange = shareRange;
        return this;
    }

    /** The text shown under the title of the page's share card. */
    public WebHelper sharePageTitle(String sharePageTitle) {
        this.sharePageTitle = sharePageTitle;
        return this;
    }

    public WebHelper userAgent(UserAgentType userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public WebHelper h5WalletInfo(H5WalletInfo h5WalletInfo) {
        this.h5WalletInfo = h5WalletInfo;
        return this;
    }

    /** The page is a wallet pay page, which answers the payResult action (extra mideaPay). */
    public WebHelper mideaPay(boolean mideaPay) {
        this.mideaPay = mideaPay;
        return this;
    }

    public void start() {
        Intent intent = get();
        if (intent == null) {
            return;
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            MLog.w("WebHelper: no screen for %s", intent.getComponent().getClassName());
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The intent that opens the screen (to start for a result); null when nothing is given to open. */
    public Intent get() {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(identifier)) {
            intent.setComponent(new ComponentName(context, MODULE_WEB_ACTIVITY));
            intent.putExtra("identifier", identifier);
        } else {
            String page = url;
            if (h5WalletInfo != null) {
                page = h5WalletInfo.getUrl();
                intent.putExtra("h5WalletInfo", h5WalletInfo);
            }
            if (TextUtils.isEmpty(page)) {
                MLog.w("WebHelper: nothing to open");
                return null;
            }
            // the placeholders a page's URL may carry: the current login's uid and access token, the app's language
            page = page.replace("$username", Objects.toString(MapSDK.getUid(), ""))
                    .replace("$mam_token", Objects.toString(MapSDK.getAccessToken(), ""))
                    .replace("$language", LocaleHelper.getLanguage(context));
            // a module's own page (a file, as getPackageRoot gives it, e.g. a page's openUrl) and a wallet page open in
            // the web host, whose plugins answer them (openUrlResult, payResult); other pages in WebActivity
            boolean bridged = page.startsWith("file://") || mideaPay || h5WalletInfo != null;
            intent.setComponent(new ComponentName(context, bridged ? MODULE_WEB_ACTIVITY : WEB_ACTIVITY));
            intent.putExtra("url", page);
            if (from != From.WEB_NO_TITLE) {
                intent.putExtra("title", TextUtils.isEmpty(title) ? defTitle : title);
            }
        }
        intent.putExtra("from", from);
        if (mideaPay) {
            intent.putExtra("mideaPay", true);
        }
        intent.putExtra("shareRange", shareFlag ? shareRange : -1);
        if (sharePageTitle != null) {
            intent.putExtra("sharePageTitle", sharePageTitle);
        }
        if (userAgent != null) {
            intent.putExtra("userAgent", userAgent);
        }
        return intent;
    }
}
