package com.branoro.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.branoro.activity.LoginActivity;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.activity.TxtDisplayActivity;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.im.sdk.MIMClient;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.stub.ImServer;
import com.branoro.stub.MamServer;
import com.google.gson.Gson;
import com.yonghui.zsyh.AppStart;
import com.yonghui.zsyh.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Web modules in the Cordova host: a module installed as ModuleCoreImpl lays it out opens in ModuleWebActivity, and
 * its JS calls reach the plugins through the bridge's prompt protocol (gap_init, gap:[secret, service, action,
 * callbackId] with the arguments, gap_poll), whose answers are read as cordova.js reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class WebModuleTest {
    private static final String MODULE = "com.branoro.leave";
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

    /** Logs in on the MAM server as the login screen does (LoginBean.doLogin, login type MAM) and waits for the stored login. */
    static void mamLogin() throws InterruptedException {
        com.branoro.bean.LoginBean.getInstance().doLogin("alice", "alice1234");
        for (int i = 0; i < 100 && !MapSDK.isLogin(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(MapSDK.isLogin());
    }

    /** The module's record and its unpacked files (index.html at the top of URL.getModulePath), as an install leaves them. */
    static void install(String identifier) throws Exception {
        ModuleInfo info = new Gson().fromJson("{\"identifier\":\"" + identifier + "\",\"name\":\"Leave\",\"version\":\"1.0\",\"buildNo\":\"1\",\"modType\":0}", ModuleInfo.class);
        ModuleDao.getInstance(RuntimeEnvironment.getApplication()).insertOrUpdate(info);
        File dir = new File(URL.getModulePath(identifier));
        assertTrue(dir.isDirectory() || dir.mkdirs());
        try (FileWriter out = new FileWriter(new File(dir, "index.html"))) {
            out.write("<html><body><script src=\"../../www/cordova/cordova.js\"></script>Leave</body></html>");
        }
    }

    /** Opens the module as the apps screen does (WebHelper with its identifier). */
    static ModuleWebActivity open(String identifier) {
        WebHelper.intent(RuntimeEnvironment.getApplication()).identifier(identifier).from(From.MAIN).start();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = AppStart.follow(next);
        assertTrue(activity instanceof ModuleWebActivity);
        return (ModuleWebActivity) activity;
    }

    /** The JS side of the bridge, as cordova.js speaks it over prompt(). */
    static class Bridge {
        private final WebView webView;
        private final String origin;
        private final String secret;
        private int callbacks;
        private String pending;

        Bridge(ModuleWebActivity host) {
            webView = (WebView) host.getCordovaWebView().getView();
            origin = host.getCordovaWebView().getUrl();
            secret = prompt("", "gap_init:0");
        }

        private String prompt(String message, String defaultValue) {
            final String[] answer = new String[1];
            JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
            shadowOf(webView).getWebChromeClient().onJsPrompt(webView, origin, message, defaultValue, result);
            return answer[0];
        }

        /** cordova.exec(service, action, args): the first answer for this call (waiting for a late one), decoded. */
        Object exec(String service, String action, JSONArray args) throws Exception {
            return answer(call(service, action, args));
        }

        /** Sends the call; returns its callback id. */
        String call(String service, String action, JSONArray args) {
            String callbackId = service + (++callbacks);
            pending = prompt(args.toString(), "gap:" + new JSONArray().put(Integer.parseInt(secret)).put(service).put(action).put(callbackId));
            return callbackId;
        }

        /** The first answer to the call (waiting up to 5 s), decoded; answers to other calls are passed over. */
        Object answer(String callbackId) throws Exception {
            String messages = pending;
            pending = null;
            for (int i = 0; i < 100; i++) {
                Object answer = find(messages, callbackId);
                if (answer != null) return answer;
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                messages = prompt("", "gap_poll:" + secret);
            }
            throw new AssertionError("no answer to " + callbackId);
        }

        /** The answer to the call among those sent by now (no waiting), or null. */
        Object answered(String callbackId) throws Exception {
            Object answer = find(pending, callbackId);
            pending = null;
            return answer != null ? answer : find(prompt("", "gap_poll:" + secret), callbackId);
        }

        /** The answer to callbackId in the packed messages: "len S|F keep status callbackId payload" each. */
        private static Object find(String packed, String callbackId) throws Exception {
            int at = 0;
            while (packed != null && at < packed.length() && packed.charAt(at) != '*') {
                int space = packed.indexOf(' ', at);
                int len = Integer.parseInt(packed.substring(at, space));
                String message = packed.substring(space + 1, space + 1 + len);
                at = space + 1 + len;
                String[] parts = message.split(" ", 3);
                if (parts.length == 3 && parts[1].equals(callbackId)) {
                    Object payload = decode(parts[2]);
                    return message.charAt(0) == 'S' ? payload : new Failure(payload);
                }
            }
            return null;
        }

        private static Object decode(String payload) throws Exception {
            switch (payload.charAt(0)) {
                case 's': return payload.substring(1);
                case 'n': return Double.parseDouble(payload.substring(1));
                case 'N': return JSONObject.NULL;
                case 't': return true;
                case 'f': return false;
                case '{': return new JSONObject(payload);
                case '[': return new JSONArray(payload);
                default: return payload;
            }
        }
    }

    /** An error answer (the JS error callback's argument). */
    static class Failure {
        final Object payload;

        Failure(Object payload) {
            this.payload = payload;
        }

        @Override
        public String toString() {
            return "error: " + payload;
        }
    }

    @Test
    public void installedModuleAnswersUserInfo() throws Exception {
        mamLogin();
        install(MODULE);
        ModuleWebActivity host = open(MODULE);
        assertEquals("file://" + URL.getModulePath(MODULE) + "/index.html", host.getCordovaWebView().getUrl());
        Bridge bridge = new Bridge(host);
        JSONObject user = (JSONObject) bridge.exec("MideaUserPlugin", "getUser", new JSONArray());
        assertEquals("alice", user.getString("uid"));
        assertEquals("Alice Example", user.getString("cn"));
        assertEquals(MapSDK.getAccessToken(), user.getString("ssoToken"));
        assertEquals(true, ((JSONObject) bridge.exec("MideaUserPlugin", "isLogin", new JSONArray())).getBoolean("isLogin"));
    }

    /** A module asks the user to log in (an IM login, as LoginBean.doLoginFromH5 makes it); the plugins then read the
     *  IM login's user, check and forget the password and log out. */
    @Test
    public void h5LoginReachesIm() throws Exception {
        ImServer im = new ImServer(0);
        System.setProperty(MIMClient.SERVER_PROPERTY, im.address());
        try {
            install(MODULE);
            Bridge bridge = new Bridge(open(MODULE));
            assertEquals("false", bridge.exec("MideaUserPlugin", "login", credentials("alice1234x")));
            assertEquals("true", bridge.exec("MideaUserPlugin", "login", credentials("alice1234")));
            JSONObject user = (JSONObject) bridge.exec("MideaUserPlugin", "getUser", new JSONArray());
            assertEquals("alice", user.getString("uid"));
            assertEquals("Alice Example", user.getString("cn"));
            assertEquals("用户已登录!", bridge.exec("MideaUserPlugin", "login", credentials("alice1234")));
            assertEquals("1", bridge.exec("MideaUserPlugin", "verifyPassword", new JSONArray().put("alice1234")));
            assertEquals("0", bridge.exec("MideaUserPlugin", "verifyPassword", new JSONArray().put("alice")));
            assertEquals("", bridge.exec("MideaUserPlugin", "logout", new JSONArray().put("1")));
            Intent login = null;
            for (int i = 0; i < 100 && login == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals("alice1234", login.getStringExtra("password"));
        } finally {
            System.clearProperty(MIMClient.SERVER_PROPERTY);
            im.close();
        }
    }

    private static JSONArray credentials(String password) throws Exception {
        return new JSONArray().put(new JSONObject().put("username", "alice").put("password", password));
    }

    /** mideaFinanceLogin logs the page's user in on the MAM server (IModule.pwdLogin) and answers the login's "true". */
    @Test
    public void financeLoginLogsIn() throws Exception {
        install(MODULE);
        Bridge bridge = new Bridge(open(MODULE));
        JSONArray user = new JSONArray().put(new JSONObject().put("userName", "alice").put("password", "alice1234"));
        assertEquals("true", bridge.exec("MideaUserPlugin", "mideaFinanceLogin", user));
        assertTrue(MapSDK.isLogin());
        assertEquals("alice", MapSDK.getCurrentUser().getUid());
    }

    /** A text file opens in TxtDisplayActivity (for result); coming back without a result answers the page's error. */
    @Test
    public void showTxtDisplaysTheFile() throws Exception {
        mamLogin();
        install(MODULE);
        ModuleWebActivity host = open(MODULE);
        Bridge bridge = new Bridge(host);
        File txt = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        try (FileWriter out = new FileWriter(txt)) {
            out.write("line one\n第二行");
        }
        String call = bridge.call("PdfPlugin", "showTxt", new JSONArray().put(new JSONObject()
                .put("url", txt.getPath()).put("title", "Notes").put("identifier", "n1")));
        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        Activity viewer = AppStart.follow(new Intent(opened.intent));
        assertTrue(viewer instanceof TxtDisplayActivity);
        TextView content = viewer.findViewById(R.id.content);
        for (int i = 0; i < 50 && content.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("line one\n第二行", content.getText().toString());
        assertTrue(AppStart.texts(viewer.getWindow().getDecorView()).contains("Notes"));
        result(host, opened.requestCode, Activity.RESULT_CANCELED, null); // the viewer closed (back)
        assertEquals("error: 打开失败", String.valueOf(bridge.answer(call)));
    }

    /** A phone contact picked by the user (the contacts app answers ACTION_PICK) reaches the page as name and number. */
    @Test
    public void getContactAnswersThePickedContact() throws Exception {
        mamLogin();
        install(MODULE);
        ModuleWebActivity host = open(MODULE);
        Bridge bridge = new Bridge(host);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        String call = bridge.call("MideaUserPlugin", "getContact", new JSONArray());
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Intent picked = new Intent().setData(android.content.ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7));
        result(host, pick.requestCode, Activity.RESULT_OK, picked);
        JSONObject contact = (JSONObject) bridge.answer(call);
        assertEquals("Bob Example", contact.getString("name"));
        assertEquals("555-0100", contact.getString("phone"));
    }

    /** The user refuses the permissions that the page's call asked for (RxPermissionsUtils' request on the host). */
    static void refuse(android.support.v4.app.FragmentActivity host, String... permissions) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int[] denied = new int[permissions.length];
        java.util.Arrays.fill(denied, android.content.pm.PackageManager.PERMISSION_DENIED);
        ((com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils.RequestFragment) host.getSupportFragmentManager()
                .findFragmentByTag("RxPermissionsUtils")).onRequestPermissionsResult(0x52, permissions, denied);
    }

    /** What the system hands the host when a screen it started for a result closes. */
    static void result(Activity host, int requestCode, int resultCode, Intent data) throws Exception {
        java.lang.reflect.Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(host, requestCode, resultCode, data);
    }

    /** The device's contacts: one person (id 7) with one phone number. */
    public static class Contacts extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                android.database.MatrixCursor phones = new android.database.MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                if (selection != null && selection.endsWith(" 7")) phones.addRow(new Object[]{"555-0100"});
                return phones;
            }
            android.database.MatrixCursor people = new android.database.MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            if ("7".equals(uri.getLastPathSegment())) people.addRow(new Object[]{7, "Bob Example", 1});
            return people;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
