package com.branoro.web;

import com.branoro.activity.ModuleWebActivity;
import com.branoro.stub.MamServer;
import com.yonghui.zsyh.AppStart;

import org.junit.After;
import org.junit.Before;

/** A test of a module's page open in the web host: logged in on the MAM stand-in, the module installed and opened, its JS bridge. */
public abstract class OpenModuleTest {
    static final String MODULE = "com.branoro.leave";
    MamServer server;
    ModuleWebActivity host;
    WebModuleTest.Bridge bridge;

    @Before
    public void openModule() throws Exception {
        server = AppStart.startMam();
        WebModuleTest.mamLogin();
        WebModuleTest.install(MODULE);
        host = WebModuleTest.open(MODULE);
        bridge = new WebModuleTest.Bridge(host);
    }

    @After
    public void closeModule() {
        AppStart.reset();
        server.stop();
    }
}
