package com.branoro.web;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.branoro.IApplication;

/**
 * The web side's handle on the main process's AIDL interfaces: getInterface().getIApplication(),
 * .getIModule(). The web host hands the bound interfaces over with setInterfaces once its
 * service connection is up; before that (or after it dropped) the getters throw
 * DeadObjectException, a RemoteException, which every caller of these interfaces handles.
 */
public class WebAidlManger {
    private static final WebAidlManger INSTANCE = new WebAidlManger();

    private volatile IApplication iApplication;
    private volatile IModule iModule;

    public static WebAidlManger getInterface() {
        return INSTANCE;
    }

    public void setInterfaces(IApplication application, IModule module) {
        this.iApplication = application;
        this.iModule = module;
    }

    public IApplication getIApplication() throws RemoteException {
        IApplication application = iApplication;
        if (application == null) {
            throw new DeadObjectException();
        }
        return application;
    }

    public IModule getIModule() throws RemoteException {
        IModule module = iModule;
        if (module == null) {
            throw new DeadObjectException();
        }
        return module;
    }
}
