/*
 * Hands out one shared object per web-side interface, each built the first time its getter runs
 * and returned again on every later call. INSTANCE is created with the class, and every getter is
 * synchronized on it, so concurrent first calls from different threads still produce a single impl
 * object per interface. The ten getters are independent: calling one never creates the others.
 */
package com.branoro.web;

import com.branoro.IApplication;
import com.branoro.web.impl.IApplicationImpl;
import com.branoro.web.impl.ICountlyImpl;
import com.branoro.web.impl.IIMImpl;
import com.branoro.web.impl.IMapImpl;
import com.branoro.web.impl.IModuleImpl;
import com.branoro.web.impl.IPermissionsImpl;
import com.branoro.web.impl.IPluginImpl;
import com.branoro.web.impl.IServiceNoImpl;
import com.branoro.web.impl.ISettingImpl;
import com.branoro.web.impl.IWalletImpl;

/**
 * The web side's handle on the main process's AIDL interfaces: getInterface().getIApplication(),
 * .getIModule(), ... The web host runs in the app's own process here, so each interface is its
 * impl/ class (the Binder's local object), created on first use.
 */
public class WebAidlManger {
    private static final WebAidlManger INSTANCE = new WebAidlManger();

    /**
     * Each field stays null until its getter first runs, and nothing in this class resets it
     * afterwards.
     */
    private IApplication iApplication;
    private IModule iModule;
    private IPermissions iPermissions;
    private ISetting iSetting;
    private ICountly iCountly;
    private IPlugin iPlugin;
    private IIM iIM;
    private IWallet iWallet;
    private IServiceNo iServiceNo;
    private IMap iMap;

    /**
     * The same object on every call, so the cached impls are shared by all callers.
     */
    public static WebAidlManger getInterface() {
        return INSTANCE;
    }

    /**
     * Checking and assigning under the monitor keeps two threads from each creating an
     * IApplicationImpl; every getter below repeats this pattern with its own impl class.
     */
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
        if (iPlugin == null) {
            iPlugin = new IPluginImpl();
        }
        return iPlugin;
    }

    public synchronized IIM getIIM() {
        if (iIM == null) {
            iIM = new IIMImpl();
        }
        return iIM;
    }

    public synchronized IServiceNo getIServiceNo() {
        if (iServiceNo == null) {
            iServiceNo = new IServiceNoImpl();
        }
        return iServiceNo;
    }

    public synchronized IWallet getIWallet() {
        if (iWallet == null) {
            iWallet = new IWalletImpl();
        }
        return iWallet;
    }

    public synchronized IMap getIMap() {
        if (iMap == null) {
            iMap = new IMapImpl();
        }
        return iMap;
    }
}
