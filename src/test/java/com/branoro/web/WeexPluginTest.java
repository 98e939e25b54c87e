package com.branoro.web;

import android.content.Intent;

import com.branoro.stub.MamServer;
import com.yonghui.zsyh.AppStart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A web module opens a Weex page through the Cordova WeexPlugin. */
@RunWith(RobolectricTestRunner.class)
public class WeexPluginTest {
    private MamServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startMam();
    }

    @After
    public void tearDown() {
        AppStart.reset();
        server.stop();
    }

    @Test
    public void moduleOpensAWeexPage() throws Exception {
        WebModuleTest.install("com.branoro.leave");
        WebModuleTest.Bridge bridge = new WebModuleTest.Bridge(WebModuleTest.open("com.branoro.leave"));
        // Sent with call rather than exec, because only the started activity is checked and exec
        // would wait for an answer.
        bridge.call("WeexPlugin", "cordovaToOnLineWeex", new JSONArray().put(new JSONObject()
                .put("weexUrl", "//127.0.0.1/leave.js").put("title", "Leave").put("param", new JSONObject().put("days", 2))));
        // A one-element array lets the lambda keep the intent, since getNextStartedActivity
        // removes it from the queue.
        Intent[] page = new Intent[1];
        assertTrue(AppStart.idleUntil(() -> (page[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals("com.drarezo.weex.WXPageActivity", page[0].getComponent().getClassName());
        assertEquals("http://127.0.0.1/leave.js", page[0].getDataString());
        assertEquals("Leave", page[0].getStringExtra("title"));
    }
}
