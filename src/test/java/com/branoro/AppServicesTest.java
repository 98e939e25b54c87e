package com.branoro;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.branoro.activity.LoginActivity;
import com.branoro.activity.MainActivity;
import com.branoro.bean.LoginBean;
import com.branoro.common.sdk.util.DeviceInfoUtil;
import com.branoro.database.dao.UserHeadDao;
import com.branoro.events.McLoginEvent;
import com.branoro.glide.GlideApp;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.push.bean.PushRestBean;
import com.branoro.stub.MamServer;
import com.branoro.type.MainFromType;
import com.drarezo.decorate.WaterMarkHelperKt;
import com.yonghui.zsyh.AppStart;
import com.yonghui.zsyh.R;

import com.bumptech.glide.request.FutureTarget;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's services: analytics, push binding, avatars, stickers, lifecycle, watermark, HTTP results. */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {
    private Application app;
    private MamServer server;
    private final List<ActivityController<?>> started = new ArrayList<>();
    /** When the test began: an earlier test's event can reach the collector late. */
    private long since;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        since = System.currentTimeMillis();
        server = AppStart.startMam();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        AppStart.reset();
        server.stop();
    }

    /** Runs the main looper with the real clock until the condition gives a value (or true). */
    private static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Logs alice in over MAM and opens the home screen as the login screen does. */
    private MainActivity loginToMain() throws Exception {
        LoginBean.getInstance().doLogin("alice", "alice1234");
        await(() -> EventBus.getDefault().getStickyEvent(McLoginEvent.class));
        Intent intent = new Intent(app, MainActivity.class).putExtra("from", MainFromType.LOGIN);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private Map<String, String> collected(String actionType) throws Exception {
        for (Map<String, String> event : server.analytics()) {
            JSONObject msg = new JSONObject(event.get("msgJson"));
            if (actionType.equals(msg.optString("action_type")) && msg.optLong("action_time") >= since) return event;
        }
        return null;
    }

    /** Countly starts with the app; the logout of a data-erase order reaches the collector. */
    @Test
    public void analyticsEventReachesCollector() throws Exception {
        server.queueDataErase(DeviceInfoUtil.getDeviceId(app), 3);
        loginToMain();
        Map<String, String> event = await(() -> collected("logout"));
        assertEquals("app_base_action", event.get("topic"));
        assertEquals(ConnectApplication.getInstance().getBaseAppKey(), new JSONObject(event.get("msgJson")).getString("app_key"));
    }

    /** After a MAM login the home screen binds the user for push (other ROMs: the push server alone). */
    @Test
    public void loginBindsPush() throws Exception {
        PushRestBean.getInstance().setPushSuccess(false);
        loginToMain();
        assertTrue(await(() -> server.pushBound("alice")));
        await(() -> PushRestBean.getInstance().isPushSuccess());
    }

    /** The first activity reports the app's start-up; the last one stopped, its going to the background. */
    @Test
    public void foregroundAndBackgroundAreTracked() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        await(() -> collected("startup"));
        assertNull(collected("background"));
        login.pause().stop();
        await(() -> collected("background"));
        login.destroy();
    }

    /** After a MAM login the organisation watermark names the user. */
    @Test
    public void watermarkNamesLoggedInUser() throws Exception {
        LoginBean.getInstance().doLogin("alice", "alice1234");
        await(() -> EventBus.getDefault().getStickyEvent(McLoginEvent.class));
        assertEquals("Alice Example(alice) " + app.getString(R.string.connect), WaterMarkHelperKt.getWaterMarkOrg());
    }

    /** The login screen's captcha refresh shows the image of the MAM server. */
    @Test
    public void captchaRefreshShowsServerImage() throws Exception {
        LoginActivity login = (LoginActivity) AppStart.launch();
        ImageView code = (ImageView) login.findViewById(R.id.login_img_code);
        code.performClick();
        assertNotNull(await(() -> code.getDrawable()));
    }

    /** H1/H2: a call with an expired login: McObserver makes code 30004 an AccessTokenExpiredException, toasted with the text of msg_en.properties. */
    @Test
    public void expiredLoginIsToastedFromMessages() throws Exception {
        LoginBean.getInstance().doLogin("alice", "alice1234");
        await(() -> EventBus.getDefault().getStickyEvent(McLoginEvent.class));
        server.expireTokens();
        ModuleInfo module = new ModuleInfo();
        module.setIdentifier("com.example.app");
        module.setName("Example");
        ModuleBean.getInstance(app).addFavorite(module);
        await(() -> ShadowToast.showedToast("Your login has expired, please log in again"));
    }

    /**
     * J34: a person found on the search screen shows the head picture of the avatar loader by uid: the default head
     * while the contacts server tells the person's name and head URL (stored), then the picture of that URL.
     */
    @Test
    public void avatarsLoadByUid() throws Exception {
        MainActivity main = AppStart.loginToMain();
        main.findViewById(R.id.contact_rbtn).performClick();
        android.view.View tab = await(() -> main.findViewById(R.id.pullToRefreshListView));
        AppServicesTest.<android.view.View>await(() -> tab.findViewById(R.id.search)).performClick();
        com.branoro.activity.SearchActivity search = (com.branoro.activity.SearchActivity) AppStart.follow(shadowOf(app).getNextStartedActivity());
        ((android.widget.EditText) search.findViewById(com.branoro.R.id.search)).setText("dan");
        assertEquals("Dan Example", await(() -> new UserHeadDao().query("dan")).getUserName());
        ((android.widget.EditText) search.findViewById(com.branoro.R.id.search)).setText("da");
        assertTrue(await(() -> server.called("head/dan.png")));
    }

    /** The app's Glide module loads images over OkHttp (a *.example URL reaches the server setting). */
    @Test
    public void glideLoadsImagesThroughAppModule() throws Exception {
        FutureTarget<Bitmap> image = GlideApp.with(app).asBitmap()
                .load("https://portal.example//mam-api/user/captcha?imageWidth=40&imageHeight=20").submit();
        await(image::isDone);
        assertEquals(40, image.get().getWidth());
        assertTrue(server.called("user/captcha"));
    }
}
