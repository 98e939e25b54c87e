package com.branoro.web;

import com.branoro.IApplication;
import com.branoro.web.impl.IApplicationImpl;
import com.branoro.web.impl.IModuleImpl;
import com.branoro.web.impl.IPermissionsImpl;

/**
 * The web side's handle on the main process's AIDL interfaces: getInterface().getIApplication(),
 * .getIModule(), ... The web host runs in the app's own process here, so each interface is its
 * impl/ class (the Binder's local object), created on first use.
 */
public class WebAidlManger {
    private static final WebAidlManger INSTANCE = new WebAidlManger();

    private IApplication iApplication;
    private IModule iModule;
    private IPermissions iPermissions;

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
}
