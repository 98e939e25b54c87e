/*
 * Resolves branding resource IDs by name at runtime, such as logos, login hints and splash or
 * share assets, so a build can supply its own resources and fall back to default names when it
 * does not. The single eager instance caches the application's Resources and package name when the
 * class loads, so CommonApplication.getApp() must already return the application by then. Each
 * getter tries names in a fixed order and returns the first nonzero ID, while isMission5 treats
 * the mere presence of a resource as a switch.
 */
package com.branoro.bean;

import android.content.Context;
import android.content.res.Resources;

import com.branoro.commonui.CommonApplication;

public class DiffBean {
    private static DiffBean diffBean = new DiffBean();
    private Context context;
    private Resources resources;
    private String packageName;

    private DiffBean() {
        context = CommonApplication.getApp().getBaseContext();
        resources = context.getResources();
        packageName = context.getPackageName();
    }

    public static DiffBean getInstance() {
        return diffBean;
    }

    public int getAboutLogo() {
        // getIdentifier returns 0 when no drawable with that name exists in this package, and that
        // 0 triggers the fallback; if ic_launcher is also absent the method returns 0.
        int aboutLogo = resources.getIdentifier("about_logo", "drawable", packageName);
        if (aboutLogo == 0)
            aboutLogo = resources.getIdentifier("ic_launcher", "drawable", packageName);
        return aboutLogo;
    }

    public int getLoginLogo() {
        // Three-step fallback, e.g. with only login_logo defined the first lookup yields 0, the
        // second yields its ID, and ic_launcher is never queried.
        int loginLogo = resources.getIdentifier("mc_ic_login_logo", "drawable", packageName);
        if (loginLogo == 0)
            loginLogo = resources.getIdentifier("login_logo", "drawable", packageName);
        if (loginLogo == 0)
            loginLogo = resources.getIdentifier("ic_launcher", "drawable", packageName);
        return loginLogo;
    }

    public int getLoginUsernameHint() {
        int usernameHint = resources.getIdentifier("login_username_hint", "string", packageName);
        if (usernameHint == 0)
            usernameHint = resources.getIdentifier("login_input_account", "string", packageName);
        return usernameHint;
    }

    public int getLoginPasswordHint() {
        int usernameHint = resources.getIdentifier("login_password_hint", "string", packageName);
        if (usernameHint == 0)
            usernameHint = resources.getIdentifier("login_input_password", "string", packageName);
        return usernameHint;
    }

    public int getSplashLogo() {
        int splashLogo = resources.getIdentifier("splash_logo", "drawable", packageName);
        // Unlike the logo getters there is no launcher-icon fallback here, so callers get 0 when
        // neither name exists.
        if (splashLogo == 0)
            splashLogo = resources.getIdentifier("mc_ic_splash_logo", "drawable", packageName);
        return splashLogo;
    }

    public int getSplashName() {
        int splashName = resources.getIdentifier("splash_name", "string", packageName);
        if (splashName == 0)
            splashName = resources.getIdentifier("connect", "string", packageName);

        return splashName;
    }

    public int getShareAppIcon(){
        int shareAppIcon = resources.getIdentifier("share_app_icon", "drawable", packageName);
        if (shareAppIcon == 0)
            shareAppIcon = resources.getIdentifier("mc_ic_share_meixin", "drawable", packageName);
        return shareAppIcon;
    }

    /**
     * Looks up only share_app_icon and returns the caller's ID when it is missing;
     * mc_ic_share_meixin is not tried in this overload.
     */
    public int getShareAppIcon(int defalutId){
        int shareAppIcon = resources.getIdentifier("share_app_icon", "drawable", packageName);
        if (shareAppIcon == 0)
            shareAppIcon = defalutId;
        return shareAppIcon;
    }


    public int getShareAppText(){
        int shareAppText = resources.getIdentifier("share_app_text", "string", packageName);
        if (shareAppText == 0) {
            shareAppText = resources.getIdentifier("mc_share_to_mc", "string", packageName);
        }
        return shareAppText;
    }

    /**
     * 存在 mission_version 资源或处于开发者模式时返回 true
     */
    public boolean isMission5() {

        // Only existence is checked and the integer's value is never read, so even a value of 0
        // enables this; developer mode enables it without the resource.
        return resources.getIdentifier("mission_version", "integer", packageName) != 0
                || DeveloperBean.isDeveloper();
    }
}
