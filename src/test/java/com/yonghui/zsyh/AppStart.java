package com.yonghui.zsyh;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (its host here): the Application comes from the manifest, the launcher activity
 * starts, each activity it starts is followed, and the last one's visible texts are printed and its screen saved as
 * target/screen.png. Run by the README's start command (with the stand-in servers running); also used by the tests to
 * start the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /** The tests' server setting (surefire's), restored by reset(). */
    private static final String SERVER = System.getProperty(com.branoro.common.sdk.util.URL.SERVER_PROPERTY);
    /** The permissions LoginActivity asks for before it logs in. */
    public static final String[] LOGIN_PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Starts the MAM stand-in on a free port (other builds on this machine may hold 18080), points the app at it,
     * makes logins of type MAM and grants the login's permissions.
     */
    public static com.branoro.stub.MamServer startMam() throws java.io.IOException {
        com.branoro.stub.MamServer server = com.branoro.stub.MamServer.start(0);
        System.setProperty(com.branoro.common.sdk.util.URL.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        com.branoro.map.sdk.MapSDK.init(com.branoro.common.sdk.util.URL.MAM_URL);
        com.branoro.bean.LoginBean.loginType = com.branoro.type.LoginType.MAM;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOGIN_PERMISSIONS);
        return server;
    }

    /**
     * Starts the app, logs in on its login screen as alice (MAM login against the server startMam gave) and waits
     * (up to 10 s) for the screen it goes on to; returns that screen (MainActivity).
     */
    public static Activity loginAlice() throws InterruptedException {
        return login("alice", "alice1234");
    }

    /** Starts the app, logs in on its login screen as the user and returns the screen it goes on to. */
    public static Activity login(String user, String password) throws InterruptedException {
        com.branoro.activity.LoginActivity login = (com.branoro.activity.LoginActivity) launch();
        login.login_username_et.setText(user);
        login.login_password_et.setText(password);
        login.login.performClick();
        for (int i = 0; i < 100 && !login.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        return follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Starts the launcher activity and follows the activities started after it; returns the last one. */
    public static Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return follow(main);
    }

    /**
     * Starts the activity of the intent and each one it starts in turn, as the system would; intents that no activity
     * of the app answers (permission requests, other apps) are passed over.
     */
    public static Activity follow(Intent intent) {
        Activity activity = null;
        for (int i = 0; intent != null && i < 10; i++) {
            if (intent.getComponent() == null) {
                ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
                if (info != null) intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
            if (intent.getComponent() != null) activity = start(intent);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Forgets FileProvider's roots, which it keeps statically per authority: this test's app folders are read afresh. */
    public static void clearFileProviderRoots() throws ReflectiveOperationException {
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * The app's static state (config database, IM and MAM clients, EventBus) outlives a test in this sandbox, while
     * the Application and the main looper are new for each test. After a test: runs the main-thread work still
     * queued, forgets the stored login (the next start shows the login screen) and the synced modules, goes back to the default IM login and
     * drops the EventBus instance, so that the next test's app gets one bound to its main looper and no subscriber
     * of this test, forgets the organisation and contacts clients, and points the app at the tests' server setting
     * again.
     */
    public static void reset() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        com.branoro.bean.LoginBean.loginType = com.branoro.type.LoginType.IM;
        com.branoro.bean.ConfigBean.getInstance().clear("user_password", "user_accesstoken", "sys_last_login_uid");
        com.branoro.im.sdk.MIMClient.logout(com.branoro.im.sdk.MIMClient.getUsername());
        try {
            // the module table (reached through a cached helper) outlives the test too: the next one syncs it afresh
            com.branoro.map.sdk.database.dao.ModuleDao.getInstance(RuntimeEnvironment.getApplication()).getDao().deleteBuilder().delete();
        } catch (java.sql.SQLException | RuntimeException e) {
            // no module table yet
        }
        try {
            // so do the organisation tables that the directory sync fills: the next login finds none and syncs
            com.branoro.database.dao.OrganizationUserDao.getInstance().getDao().deleteBuilder().delete();
            com.branoro.database.dao.OrganizationDepartDao.getInstance().getDao().deleteBuilder().delete();
        } catch (java.sql.SQLException | RuntimeException e) {
            // no organisation tables yet
        }
        com.branoro.map.sdk.MapSDK.clearAuth();
        try {
            java.lang.reflect.Field instance = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            // the organisation and contacts clients keep this test's Application and server address
            instance = com.branoro.core.impl.Organization.class.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
            instance = com.branoro.bean.ContactBean.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            // the map bean keeps this test's Application, whose location manager the next test does not drive
            instance = com.branoro.bean.MapBean.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        try {
            // the portal and MAM privacy clients keep the server address they were made with
            for (String name : new String[]{"waitDoMessageBean", "waitDoMessageClient"}) {
                java.lang.reflect.Field field = com.branoro.waitdo.WaitDoMessageBean.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            java.lang.reflect.Field client = com.branoro.bean.MamServerListBean.class.getDeclaredField("mamServerClient");
            client.setAccessible(true);
            client.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (SERVER != null) System.setProperty(com.branoro.common.sdk.util.URL.SERVER_PROPERTY, SERVER);
        else System.clearProperty(com.branoro.common.sdk.util.URL.SERVER_PROPERTY);
        com.branoro.map.sdk.MapSDK.init(com.branoro.common.sdk.util.URL.MAM_URL);
    }

    /** Logs in as alice through the login screen (after startMam) and returns the MainActivity it opens. */
    public static com.branoro.activity.MainActivity loginToMain() throws InterruptedException {
        // a login of the previous test that finished after its reset may have stored itself: start logged out
        com.branoro.bean.ConfigBean.getInstance().clear("user_password", "user_accesstoken", "sys_last_login_uid");
        com.branoro.activity.LoginActivity login = (com.branoro.activity.LoginActivity) launch();
        login.login_username_et.setText("alice");
        login.login_password_et.setText("alice1234");
        login.login.performClick();
        idleUntil(login::isFinishing);
        return (com.branoro.activity.MainActivity) follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Runs the main looper (and lets worker threads run) until the condition holds, for up to 10 s; returns it. */
    public static boolean idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    /** The visible view showing exactly this text, or null. */
    public static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the visible views, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) out.add(text.toString());
            else if (hint != null && hint.length() > 0) out.add("[" + hint + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        // the stand-in servers the app's settings point at: MAM REST on 127.0.0.1:18080, IM on 127.0.0.1:18081
        com.branoro.stub.MamServer mam = com.branoro.stub.MamServer.start();
        com.branoro.stub.ImServer im = new com.branoro.stub.ImServer(18081);
        Activity activity = launch();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        for (String text : texts(activity.getWindow().getDecorView())) System.out.println(text);
        File file = new File("target/screen.png");
        screenshot(activity, file);
        System.out.println("screenshot: " + file.getAbsolutePath());
        mam.stop();
        im.close();
    }
}
