/*
 * Calls Weex modules the way a page script would and checks their answers and the screens they
 * start, under Robolectric with a MAM server started in setUp. A test opens a WXPageActivity (or
 * WeexActivity, or WeexDemoActivity) and calls call(). call() takes the page's WXSDKInstance by
 * reflection and invokes a module method by its registered name. Every callback result goes into
 * one shared list, and answer() takes results from it oldest first. Started screens are read one
 * at a time through nextStarted(), and screens started for a result are answered with
 * receiveResult, which the page passes back to the waiting module. Tests that need a user call
 * login() before opening the page.
 */
package com.drarezo.weex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.branoro.bean.LoginBean;
import com.branoro.common.sdk.util.URL;
import com.branoro.events.McLoginEvent;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.stub.MamServer;
import com.drarezo.weex.demo.WeexDemoActivity;
import com.google.gson.Gson;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.yonghui.zsyh.AppStart;
import com.yonghui.zsyh.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Weex pages and their modules: the modules ConnectApplication registers are called as a page's script calls them
 * (WXSDKInstance.callModuleMethod), from a page screen that hands them its activity results.
 */
@RunWith(RobolectricTestRunner.class)
public class WeexTest {
    /**
     * Module answers in arrival order; a CopyOnWriteArrayList lets callbacks append while answer()
     * polls and removes.
     */
    private final List<Object> answers = new CopyOnWriteArrayList<>();
    private Application app;
    private MamServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppStart.startMam();
    }

    @After
    public void tearDown() {
        AppStart.reset();
        server.stop();
    }

    /** A Weex page screen showing url, as openWeexPage opens it. */
    private WXPageActivity page(String url) {
        return Robolectric.buildActivity(WXPageActivity.class, new Intent(app, WXPageActivity.class).setData(Uri.parse(url)))
                .setup().get();
    }

    private void call(Activity page, String module, String method, Object... args) {
        // Reads the activity's private mInstance field by reflection; each argument becomes one
        // element of the JSONArray, including a null (as in the mail.list jump).
        WXSDKInstance instance = ReflectionHelpers.getField(page, "mInstance");
        instance.callModuleMethod(module, method, new JSONArray(Arrays.asList(args)), answers::add);
    }

    /** The next answer of a called method (waiting for it). */
    private Object answer() throws InterruptedException {
        // Waits until some callback has answered, failing the test if idleUntil reports that the
        // condition was never met.
        assertTrue(AppStart.idleUntil(() -> !answers.isEmpty()));
        // Takes the oldest answer, so answers are matched to calls in the order the calls were
        // made.
        return answers.remove(0);
    }

    private Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found; getNextStartedActivity
        // consumes the intent, so each call returns a different started screen.
        assertTrue(AppStart.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        return next[0];
    }

    private static boolean shows(Activity activity, String text) {
        return AppStart.findText(activity.getWindow().getDecorView(), text) != null;
    }

    private void login() throws InterruptedException {
        LoginBean.getInstance().doLogin("alice", "alice1234");
        // Login has finished once the sticky McLoginEvent is posted; the user tests need it before
        // the page asks for the user.
        assertTrue(AppStart.idleUntil(() -> EventBus.getDefault().getStickyEvent(McLoginEvent.class) != null));
    }

    @Test
    public void logModuleAnswersAPageByItsRegisteredName() throws Exception {
        WXPageActivity page = page("http://127.0.0.1/home.js");
        call(page, "LogModule", "isLogEnable");
        // The log-enable answer is a JSON string, not a map.
        assertEquals("{\"logEnable\":\"1\"}", answer());
        call(page, "LogModule", "tlog", "card", "shown");
        assertTrue(AppStart.idleUntil(() -> !ShadowLog.getLogsForTag("card").isEmpty()));
        assertEquals("shown", ShadowLog.getLogsForTag("card").get(0).msg);
    }

    @Test
    public void openWeexPageShowsThePageScreenUnderItsTitle() throws Exception {
        WXPageActivity home = page("http://127.0.0.1/home.js");
        // An empty weexUrl is answered with the module's fixed error text, and no screen is
        // started.
        call(home, "WXCommonModule", "openWeexPage", JSON.parseObject("{\"weexUrl\":\"\"}"));
        assertEquals("目标weex页面不能为空", answer());

        call(home, "WXCommonModule", "openWeexPage", JSON.parseObject("{\"weexUrl\":\"//127.0.0.1/next.js\",\"title\":\"Next\",\"param\":{\"id\":7}}"));
        Intent next = nextStarted();
        assertEquals("http://127.0.0.1/next.js", next.getDataString());
        assertEquals(7, ((Map<?, ?>) next.getSerializableExtra("param")).get("id"));
        Activity shown = AppStart.follow(next);
        assertTrue(shown instanceof WXPageActivity);
        assertTrue(shows(shown, "Next"));
        // Without a renderer, the page screen shows a text naming the URL under its title.
        assertTrue(shows(shown, "no Weex renderer to show http://127.0.0.1/next.js"));
    }

    @Test
    public void weexActivityRendersItsBundleInAFragment() throws Exception {
        // The flag is needed because the intent is started from the application context rather
        // than from an activity.
        WeexActivity.intent(app).pageName("card").bundleUrl("http://127.0.0.1/card.js").flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        Activity shown = AppStart.follow(nextStarted());
        assertTrue(shown instanceof WeexActivity);
        assertTrue(shows(shown, "no Weex renderer to show http://127.0.0.1/card.js"));
    }

    @Test
    public void routerOpensMailModulesAndWebPages() throws Exception {
        login();
        WXPageActivity page = page("http://127.0.0.1/home.js");
        // A mail.send jump answers success and starts a mailto intent for the given email.
        call(page, "RouterModule", "jump", "mail.send", JSON.parseObject("{\"name\":\"Bob\",\"email\":\"bob@corp.example\"}"));
        assertEquals("success", ((Map<?, ?>) answer()).get("result"));
        assertEquals("mailto:bob@corp.example", nextStarted().getDataString());

        call(page, "RouterModule", "jump", "mail.list", null);
        assertEquals("success", ((Map<?, ?>) answer()).get("result"));
        assertEquals("com.melletix.k9.midea.WelcomeActivity", nextStarted().getComponent().getClassName());

        // An h5 jump to a module that ModuleDao does not know answers tips_module_id_null; once
        // the ModuleInfo is stored, the same jump opens ModuleWebActivity with the identifier.
        call(page, "RouterModule", "jump", "h5", JSON.parseObject("{\"identifier\":\"com.branoro.leave\"}"));
        assertEquals(app.getString(R.string.tips_module_id_null), ((Map<?, ?>) answer()).get("msg"));
        ModuleDao.getInstance(app).insertOrUpdate(new Gson().fromJson("{\"identifier\":\"com.branoro.leave\",\"name\":\"Leave\",\"version\":\"1.0\",\"modType\":1}", ModuleInfo.class));
        call(page, "RouterModule", "jump", "h5", JSON.parseObject("{\"identifier\":\"com.branoro.leave\"}"));
        assertEquals("success", ((Map<?, ?>) answer()).get("result"));
        Intent module = nextStarted();
        assertEquals("com.branoro.activity.ModuleWebActivity", module.getComponent().getClassName());
        assertEquals("com.branoro.leave", module.getStringExtra("identifier"));
        // showWidget takes an array whose first element is the module identifier; it answers with
        // the module's success text and starts the module screen.
        call(page, "WXCommonModule", "showWidget", JSON.parseArray("[\"com.branoro.leave\"]"));
        assertEquals("成功", answer());
        assertEquals("com.branoro.leave", nextStarted().getStringExtra("identifier"));
        // An optional second element, an object, is kept by PluginBean as a JSON string under
        // "showWidgetKey".
        call(page, "WXCommonModule", "showWidget", JSON.parseArray("[\"com.branoro.leave\",{\"leaveId\":\"7\"}]"));
        assertEquals("成功", answer());
        // Consumes the started screen, so that later nextStarted calls see only newer intents.
        nextStarted();
        assertEquals("{\"leaveId\":\"7\"}", com.branoro.map.sdk.bean.PluginBean.getInstance(app).getExtra(app, null).getString("showWidgetKey"));
        // showPDF without a url is answered with a parameter error; with a url it starts
        // PdfDisplayActivity, which is only created here and already shows the title.
        call(page, "WXCommonModule", "showPDF", JSON.parseObject("{\"title\":\"Plan\"}"));
        assertEquals("参数不正确", answer());
        call(page, "WXCommonModule", "showPDF", JSON.parseObject("{\"title\":\"Plan\",\"url\":\"http://127.0.0.1/plan.pdf\"}"));
        Activity pdf = Robolectric.buildActivity(com.branoro.activity.PdfDisplayActivity.class, nextStarted()).create().get();
        assertTrue(shows(pdf, "Plan"));

        // A web jump without a url answers mc_hit_url_empty; with a url, the url travels as the
        // "url" extra.
        call(page, "RouterModule", "jump", "web", JSON.parseObject("{}"));
        assertEquals(app.getString(R.string.mc_hit_url_empty), ((Map<?, ?>) answer()).get("msg"));
        call(page, "RouterModule", "jump", "web", JSON.parseObject("{\"url\":\"http://127.0.0.1/news\"}"));
        assertEquals("http://127.0.0.1/news", nextStarted().getStringExtra("url"));
    }

    @Test
    public void routerAnswersAWebJump() throws Exception {
        WXPageActivity page = page("http://127.0.0.1/home.js");
        // A web jump answers success without any login.
        call(page, "RouterModule", "jump", "web", JSON.parseObject("{\"url\":\"http://127.0.0.1/news\"}"));
        assertEquals("success", ((Map<?, ?>) answer()).get("result"));
    }

    @Test
    public void getUserAnswersAnErrorWithoutLogin() throws Exception {
        WXPageActivity page = page("http://127.0.0.1/home.js");
        call(page, "WXCommonModule", "getUser");
        // Without login, getUser answers with a map whose msg is tips_plugin_userinfo_fail.
        assertEquals(app.getString(R.string.tips_plugin_userinfo_fail), ((Map<?, ?>) answer()).get("msg"));
    }

    @Test
    public void getUserAnswersTheLoggedInUser() throws Exception {
        login();
        WXPageActivity page = page("http://127.0.0.1/home.js");
        call(page, "WXCommonModule", "getUser");
        Map<?, ?> result = (Map<?, ?>) answer();
        assertEquals("success", result.get("result"));
        // The user comes back as a JSON string inside the answer's data entry, so it is parsed a
        // second time.
        com.alibaba.fastjson.JSONObject user = JSON.parseObject((String) result.get("data"));
        assertEquals("Alice Example", user.getString("cn"));
        assertEquals("alice@corp.example", user.getString("mail"));
    }

    @Test
    public void scanAnswersTheScannedCode() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        WXPageActivity page = page("http://127.0.0.1/home.js");
        call(page, "WXCommonModule", "scan");
        ShadowActivity.IntentForResult[] scanner = new ShadowActivity.IntentForResult[1];
        // scan starts the scanner for a result, from the page, with the CaptureActivity action and
        // the extra from set to "1".
        assertTrue(AppStart.idleUntil(() -> (scanner[0] = shadowOf(page).getNextStartedActivityForResult()) != null));
        assertEquals("com.yonghui.zsyh.CaptureActivity", scanner[0].intent.getAction());
        assertEquals("1", scanner[0].intent.getStringExtra("from"));
        // The SCAN_RESULT and SCAN_RESULT_TYPE extras come back to the page as the text and format
        // fields.
        shadowOf(page).receiveResult(scanner[0].intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "hello").putExtra("SCAN_RESULT_TYPE", "QR_CODE"));
        assertEquals("{\"text\":\"hello\",\"format\":\"QR_CODE\"}", answer().toString());
    }

    @Test
    public void orgSelectAndShareGoThroughTheContactChooser() throws Exception {
        WXPageActivity page = page("http://127.0.0.1/home.js");
        // The comma-separated names "bob,carol" become two entries in the jids extra.
        call(page, "WXCommonModule", "orgMultiSelect", JSON.parseObject("{\"names\":\"bob,carol\"}"));
        ShadowActivity.IntentForResult[] chooser = new ShadowActivity.IntentForResult[1];
        assertTrue(AppStart.idleUntil(() -> (chooser[0] = shadowOf(page).getNextStartedActivityForResult()) != null));
        assertEquals("com.yonghui.zsyh.ContactChooserActivity", chooser[0].intent.getAction());
        assertEquals(2, ((List<?>) chooser[0].intent.getSerializableExtra("jids")).size());
        // The chooser's result flag and its user JSON string are answered together as result and
        // array.
        shadowOf(page).receiveResult(chooser[0].intent, Activity.RESULT_OK, new Intent().putExtra("EXTRA_CHOOSE_RESULT", true)
                .putExtra("EXTRA_CHOOSE_USER", "[{\"uid\":\"bob\"}]"));
        assertEquals("{\"result\":true,\"array\":[{\"uid\":\"bob\"}]}", answer());

        call(page, "WXCommonModule", "mcShare", JSON.parseObject("{\"title\":\"Leave\",\"url\":\"http://127.0.0.1/leave\"}"));
        assertTrue(AppStart.idleUntil(() -> (chooser[0] = shadowOf(page).getNextStartedActivityForResult()) != null));
        assertEquals("Leave", ((com.branoro.model.ShareInfo) chooser[0].intent.getSerializableExtra("share")).getTitle());
        // The chosen ids in the mips extra are answered as a JSON array.
        shadowOf(page).receiveResult(chooser[0].intent, Activity.RESULT_OK, new Intent().putExtra("mips", new String[]{"bob"}));
        assertEquals("[\"bob\"]", answer().toString());
    }

    @Test
    public void cancelledShareAnswersThePage() throws Exception {
        WXPageActivity page = page("http://127.0.0.1/home.js");
        call(page, "WXCommonModule", "mcShare", JSON.parseObject("{\"title\":\"Leave\",\"url\":\"http://127.0.0.1/leave\"}"));
        ShadowActivity.IntentForResult[] chooser = new ShadowActivity.IntentForResult[1];
        assertTrue(AppStart.idleUntil(() -> (chooser[0] = shadowOf(page).getNextStartedActivityForResult()) != null));
        // A cancelled share, with no result intent, answers share_has_canceled.
        shadowOf(page).receiveResult(chooser[0].intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.share_has_canceled), answer());
    }

    @Test
    public void base64DeviceInfoAndValues() throws Exception {
        WXPageActivity page = page("http://127.0.0.1/home.js");
        File file = new File(app.getCacheDir(), "hello.txt");
        try (FileWriter out = new FileWriter(file)) {
            out.write("hello");
        }
        // getBase64 reads the file at the path given under "base64"; "aGVsbG8=" is the standard
        // Base64 of the five bytes written above.
        call(page, "WXCommonModule", "getBase64", JSON.parseObject("{\"base64\":\"" + file.getPath() + "\"}"));
        assertEquals("{\"base64\":\"aGVsbG8=\"}", answer());

        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ACCESS_WIFI_STATE);
        // The two permissions are granted before this call; the answer is an org.json object
        // rather than a fastjson one.
        call(page, "CommonModule", "getDeviceInfo");
        org.json.JSONObject device = (org.json.JSONObject) answer();
        assertEquals("android", device.getString("platform"));
        assertEquals(URL.APP_VERSION, device.getString("appVersion"));

        // The module is registered as "CommondModule"; setWeexValue takes the value first ("blue")
        // and then the key ("colour").
        call(page, "CommondModule", "setWeexValue", "blue", "colour");
        call(page, "CommondModule", "getWeexValueForKey", "colour");
        assertEquals("blue", answer());
    }

    @Test
    public void softKeyboardShows() throws Exception {
        WXPageActivity page = page("http://127.0.0.1/home.js");
        call(page, "WXCommonModule", "showSoftKeyBoard");
        // Polls the input method shadow until the keyboard is shown.
        assertTrue(AppStart.idleUntil(() -> shadowOf(page.getSystemService(android.view.inputmethod.InputMethodManager.class)).isSoftInputVisible()));
    }

    @Test
    public void demoScanSwitchesToDynamicModeOrOpensTheScannedPage() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        WeexDemoActivity demo = Robolectric.buildActivity(WeexDemoActivity.class).setup().get();
        // Calls the menu handler directly with a RoboMenuItem, so no menu has to be inflated.
        demo.onOptionsItemSelected(new RoboMenuItem(R.id.action_scan));
        ShadowActivity.IntentForResult[] scan = new ShadowActivity.IntentForResult[1];
        assertTrue(AppStart.idleUntil(() -> (scan[0] = shadowOf(demo).getNextStartedActivityForResult()) != null));
        assertEquals(100, scan[0].requestCode);
        // A plain page URL from the scanner opens a WXPageActivity with that URL as its data.
        shadowOf(demo).receiveResult(scan[0].intent, Activity.RESULT_OK, new Intent().putExtra("result", "http://127.0.0.1/page.js"));
        Intent page = nextStarted();
        assertEquals(WXPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/page.js", page.getDataString());

        // A URL whose query has a bundle and debug=true switches WXEnvironment to dynamic mode
        // with the bundle URL and finishes the demo screen.
        shadowOf(demo).receiveResult(scan[0].intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "http://127.0.0.1/?bundle=http://127.0.0.1/b.js&debug=true"));
        assertTrue(WXEnvironment.sDynamicMode);
        assertEquals("http://127.0.0.1/b.js", WXEnvironment.sDynamicUrl);
        assertTrue(demo.isFinishing());
        // sDynamicMode is a static field, so it is reset here and does not carry over into code
        // that runs later in the same class loader.
        WXEnvironment.sDynamicMode = false;
    }
}
