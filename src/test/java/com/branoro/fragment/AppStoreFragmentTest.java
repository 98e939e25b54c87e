package com.branoro.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.branoro.activity.AppStoreActivity;
import com.branoro.activity.MainActivity;
import com.branoro.activity.ModuleDetailActivity;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.stub.MamServer;
import com.yonghui.zsyh.AppStart;
import com.yonghui.zsyh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.branoro.fragment.AppFragmentTest.await;
import static com.branoro.fragment.AppFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app store (AppStoreActivity with AppStoreFragment), reached from the apps tab's Manage button. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreFragmentTest {
    private MamServer server;
    private AppFragment apps;
    private AppStoreActivity store;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startMam();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(AppFragmentTest.MODULE_WEB);
    }

    @After
    public void tearDown() {
        AppStart.reset();
        server.stop();
    }

    /**
     * The store lists every module under its category; Add (after the off-Wi-Fi confirmation) makes a module a
     * favourite on the server and in the apps tab; a row opens the module's detail page, whose button opens it.
     */
    @Test
    public void storeAddsFavouriteAndOpensDetail() throws Exception {
        RecyclerView list = openStore();
        List<String> survey = AppStart.texts(row(list, "Survey"));
        assertTrue(survey.toString(), survey.contains(store.getString(R.string.add_app)));

        add(list, "Survey");
        await(() -> server.called("widget/favorite/add")
                && AppStart.texts(row(list, "Survey")).contains(store.getString(R.string.remove_app)));
        await(() -> AppStart.texts(apps.mRecyclerView).contains("Survey"));

        row(list, "Survey").performClick();
        ModuleDetailActivity detail = (ModuleDetailActivity) AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        List<String> texts = AppStart.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Survey", "Version: 1.0", store.getString(R.string.open_app))));
        detail.findViewById(R.id.button).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppFragmentTest.MODULE_WEB, open.getComponent());
        assertEquals("com.branoro.survey", open.getStringExtra("identifier"));
    }

    /** A package module whose zip the server has not got: after Add its download fails (toast), it stays not installed. */
    @Test
    public void addedModuleWithoutZipIsNotInstalled() throws Exception {
        add(openStore(), "Forms");
        await(() -> {
            ModuleInstallTest.runStartedServices();
            return ShadowToast.showedToast("Forms could not be downloaded");
        });
        assertTrue(server.called("module/com.branoro.forms-1.0.zip"));
        assertEquals(0, ModuleDao.getInstance(store).queryForIdentifier("com.branoro.forms").getState());
    }

    /** Logs in as alice, taps the apps tab's Manage button and returns the store's list once it shows the modules. */
    private RecyclerView openStore() throws Exception {
        MainActivity main = (MainActivity) AppStart.loginAlice();
        main.findViewById(R.id.app_rbtn).performClick();
        apps = (AppFragment) ((HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main)).getCurFragment();
        await(() -> AppStart.texts(apps.getView()).contains("Expenses"));
        apps.manageButton.performClick();
        store = (AppStoreActivity) AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AppStoreFragment fragment = (AppStoreFragment) store.getSupportFragmentManager().findFragmentById(R.id.screen_content);
        RecyclerView list = fragment.mRecyclerView;
        await(() -> AppStart.texts(list).containsAll(Arrays.asList("Office", "Expenses", "Leave", "Survey")));
        return list;
    }

    /** Taps the module's Add button and confirms the off-Wi-Fi download. */
    private static void add(RecyclerView list, String name) {
        row(list, name).findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
