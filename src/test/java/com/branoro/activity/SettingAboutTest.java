/*
 * Walks from the main screen's me tab through settings into About, while the local MAM server
 * announces a newer version with a small apk payload. setUp places the shadowed external storage
 * so that URL.CACHE_PATH lies inside it and marks it mounted, which lets the download be written
 * and then read back by the test. Each screen change turns the next started intent into a live
 * activity with AppStart.follow, and AppFragmentTest.await polls for asynchronous changes. The
 * download runs in a started service, so the test runs pending services itself until the installer
 * intent appears.
 */
package com.branoro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.branoro.common.sdk.util.URL;
import com.branoro.fragment.AppFragmentTest;
import com.branoro.fragment.ModuleInstallTest;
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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** About (SettingAboutActivity), reached from the me tab's settings, against the MAM stand-in's update check. */
@RunWith(RobolectricTestRunner.class)
public class SettingAboutTest {
    private MamServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startMam();
        // Taking the grandparent of the cache path as the storage root puts the cache directory
        // two levels under it.
        ShadowEnvironment.setExternalStorageDirectory(new File(URL.CACHE_PATH).getParentFile().getParentFile().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        AppStart.reset();
        server.stop();
    }

    /**
     * The screen shows the version the server announces; its row offers it, OK downloads it and hands the apk to
     * the installer; the new-version row opens the guide.
     */
    @Test
    public void aboutOffersNewerVersionAndInstallsIt() throws Exception {
        // The payload is plain text, not a real package; the test only checks that these exact
        // bytes arrive on disk.
        byte[] apk = "apk of version 2.0.0".getBytes(StandardCharsets.UTF_8);
        server.setLatestVersion("2.0.0", "New apps tab", false, apk);
        // Lets the shadowed package manager report that the app may request package installs.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity main = (MainActivity) AppStart.loginAlice();
        main.findViewById(R.id.me_rbtn).performClick();
        // The settings row exists only after the me tab's fragment has been inflated and shown.
        AppFragmentTest.await(() -> main.findViewById(R.id.nav_setting) != null && main.findViewById(R.id.nav_setting).isShown());
        main.findViewById(R.id.nav_setting).performClick();
        // Reads the intent recorded by the click and starts that activity for real.
        SettingActivity settings = (SettingActivity) AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        settings.findViewById(R.id.setting_about).performClick();
        SettingAboutActivity about = (SettingAboutActivity) AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The version text changes only after the update check against the server returns.
        AppFragmentTest.await(() -> "2.0.0".equals(about.setting_about_version.getText().toString()));
        about.setting_about_version_ll.performClick();
        AtomicReference<Dialog> offer = new AtomicReference<>();
        // Remembers the latest dialog on every pass, but succeeds only when its message contains
        // the release notes, so another dialog shown earlier is passed over.
        AppFragmentTest.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
            offer.set(dialog);
            return message != null && message.getText().toString().contains("New apps tab");
        });
        ((AlertDialog) offer.get()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AtomicReference<Intent> install = new AtomicReference<>();
        // Services are not run on their own here; each pass runs the started ones and then takes
        // the next started activity, dropping intents whose action is not ACTION_VIEW.
        AppFragmentTest.await(() -> {
            ModuleInstallTest.runStartedServices();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) install.set(next);
            return install.get() != null;
        });
        // This MIME type is the one Android uses for an apk handed to the package installer.
        assertEquals("application/vnd.android.package-archive", install.get().getType());
        // The downloaded file name carries the announced version.
        assertArrayEquals(apk, Files.readAllBytes(new File(URL.CACHE_PATH, "MideaConnect2.0.0.apk").toPath()));

        about.setting_about_new_version_introduction.performClick();
        assertEquals(GuidePageActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
