package com.branoro.web;

import com.branoro.IApplication;
import com.branoro.web.impl.IApplicationImpl;
import com.branoro.web.impl.ICountlyImpl;
import com.branoro.web.impl.IModuleImpl;
import com.branoro.web.impl.IPermissionsImpl;
import com.branoro.web.impl.ISettingImpl;

/**
 * The web side's handle on the main process's AIDL interfaces: getInterface().getIApplication(),
 * .getIModule(), ... The web host runs in the app's own process here, so each interface is its
 * impl/ class (the Binder's local object), created on first use. IPlugin, IIM and IWallet have no
 * implementation in the build yet (IPluginImpl and IWalletImpl are still excluded): they give null.
 */
public class WebAidlManger {
    private static final WebAidlManger INSTANCE = new WebAidlManger();

    private IApplication iApplication;
    private IModule iModule;
    private IPermissions iPermissions;
    private ISetting iSetting;
    private ICountly iCountly;
    private IPlugin iPlugin;
    private IIM iIM;
    private IWallet iWallet;

    public static WebAidlManger getInterface() {
        return INSTANCE;
    }

    public synchronized IApplication getIApplication() {
        if (iApplication == null) {
            iApplication = new IApplicationImpl();
        }
        return iApplication;
    }

    public synchronized IModule getIModule() {
        if (iModule == null) {
            iModule = new IModuleImpl();
        }
        return iModule;
    }

    public synchronized IPermissions getIPermissions() {
        if (iPermissions == null) {
            iPermissions = new IPermissionsImpl();
        }
        return iPermissions;
    }

    public synchronized ISetting getISetting() {
        if (iSetting == null) {
            iSetting = new ISettingImpl();
        }
        return iSetting;
    }

    public synchronized ICountly getICountly() {
        if (iCountly == null) {
            iCountly = new ICountlyImpl();
        }
        return iCountly;
    }

    public synchronized IPlugin getIPlugin() {
        return iPlugin;
    }

    public synchronized IIM getIIM() {
        return iIM;
    }

    public synchronized IWallet getIWallet() {
        return iWallet;
    }
}
