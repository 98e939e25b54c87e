/*
 * Logs in a user of the IM login type against local MAM and IM servers, opens the to-do list and
 * follows its privacy-notice item into the web page. setUp must set the login type and point the
 * IM client at the IM server before login, because both are read while logging in. The test
 * disagrees, confirms the dialog and checks the server call and the page's result code; teardown
 * stops the IM server and then the MAM server.
 */
package com.branoro.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.branoro.bean.LoginBean;
import com.branoro.fragment.AppFragmentTest;
import com.branoro.im.sdk.MIMClient;
import com.branoro.stub.ImServer;
import com.branoro.stub.MamServer;
import com.branoro.type.LoginType;
import com.yonghui.zsyh.AppStart;
import com.yonghui.zsyh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web viewer (WebActivity) of a to-do item, for an IM user who must agree to the privacy policy (carol). */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private MamServer mam;
    private ImServer im;

    @Before
    public void setUp() throws Exception {
        mam = AppStart.startMam();
        LoginBean.loginType = LoginType.IM;
        // Port 0 lets the server take any free port; address() then gives the real one for the
        // client property.
        im = new ImServer(0);
        System.setProperty(MIMClient.SERVER_PROPERTY, im.address());
    }

    @After
    public void tearDown() throws Exception {
        com.branoro.im.ImTestSupport.stop(im);
        mam.stop();
    }

    /** The agree / disagree row shows; disagreeing (confirmed) is sent to the server and closes the page with result 2. */
    @Test
    public void disagreeingWithPrivacyClosesPage() throws Exception {
        assertTrue(AppStart.login("carol", "carol1234") instanceof MainActivity);
        // The to-do list is fetched only once the IM user info has loaded after login.
        AppFragmentTest.await(() -> MIMClient.getIMUserInfo() != null);
        WaitDoMessageActivity todo = (WaitDoMessageActivity) AppStart.follow(
                new android.content.Intent(RuntimeEnvironment.getApplication(), WaitDoMessageActivity.class));
        AppFragmentTest.await(() -> AppStart.texts(todo.getWindow().getDecorView()).contains("Sign the privacy notice"));
        android.support.v7.widget.RecyclerView list = todo.findViewById(R.id.wait_do_recycler);
        // By now the list shows the privacy item, and the test takes it to be the first row.
        list.getChildAt(0).performClick();
        Activity page = AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(page instanceof WebActivity);
        // The agree / disagree buttons live in this row, shown only for pages that ask for
        // consent.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_btn).getVisibility());

        page.findViewById(R.id.tvDisagree).performClick();
        // Idling lets the confirmation dialog be shown before the test reads the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFragmentTest.await(page::isFinishing);
        assertTrue(mam.called("privacy/agree"));
        // Disagreeing finishes the page with result code 2 rather than OK or cancelled.
        assertEquals(2, shadowOf(page).getResultCode());
    }
}
