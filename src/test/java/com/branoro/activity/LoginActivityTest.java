/*
 * Robolectric tests that launch the app through AppStart, require it to land on LoginActivity,
 * then drive the screen's widgets directly through its fields. Helpers carry the flow: start()
 * launches and checks the screen, loginWith() fills both fields, taps login and reads back any
 * dialog message, and clickText() taps a row in a language sheet by its label. Tests then check
 * dialog texts, the password field's transformation method, field contents and the intents the
 * screen starts. After every test the default locale goes back to US and AppStart is reset.
 */
package com.branoro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.yonghui.zsyh.AppStart;
import com.yonghui.zsyh.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's jobs, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void reset() {
        // Puts the JVM default locale back to US after each test, whatever locale the test ended
        // with.
        Locale.setDefault(Locale.US);
        AppStart.reset();
    }

    /**
     * Fails the test at once if the app's first screen is anything other than LoginActivity.
     */
    private static LoginActivity start() {
        Activity activity = AppStart.launch();
        assertTrue(activity instanceof LoginActivity);
        return (LoginActivity) activity;
    }

    private static String loginWith(LoginActivity activity, String user, String password) {
        activity.login_username_et.setText(user);
        activity.login_password_et.setText(password);
        activity.login.performClick();
        // Runs the main looper's queued work so any dialog the click posts is showing before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The latest dialog can be one shown by an earlier call in the same test, so a null result
        // means no dialog has been shown at all yet.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startsToLoginScreenWithFieldsAndButtons() {
        LoginActivity activity = start();
        // Username, password, login button and language picker must all be visible on a fresh
        // start.
        for (int id : new int[]{R.id.login_username_et, R.id.login_password_et, R.id.login, R.id.login_language}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // The label is compared in the US locale set after each test.
        assertEquals(activity.getString(R.string.login), activity.login.getText().toString());
    }

    @Test
    public void refusesEmptyUserAndShortPassword() {
        LoginActivity activity = start();
        // A username of only spaces must get the empty-username message; an empty password gets
        // the empty-password message, and the three-character "abc" gets the too-short message.
        assertEquals(activity.getString(R.string.login_username_cannot_be_empty), loginWith(activity, "  ", "secret"));
        assertEquals(activity.getString(R.string.login_password_cannot_be_empty), loginWith(activity, "alice", ""));
        assertEquals(activity.getString(R.string.login_password_short), loginWith(activity, "alice", "abc"));
    }

    @Test
    public void remembersLastUserAndTakesUserFromExtras() {
        LoginActivity activity = start();
        // No dialog means the spaced name was accepted; the next start must show it trimmed to
        // "alice".
        assertNull(loginWith(activity, " alice ", "secret"));
        activity.finish();
        assertEquals("alice", start().login_username_et.getText().toString());

        // The user and password passed as extras fill both fields of the new screen.
        LoginActivity fromIntent = (LoginActivity) AppStart.follow(LoginActivity.intent(activity).user("bob").password("pw12").get());
        assertEquals("bob", fromIntent.login_username_et.getText().toString());
        assertEquals("pw12", fromIntent.login_password_et.getText().toString());
    }

    @Test
    public void showsHidesPasswordAndClearsFields() {
        LoginActivity activity = start();
        activity.login_password_et.setText("secret");
        View show = activity.findViewById(R.id.login_pwd_show);
        // The first tap removes the transformation so the password shows as plain text, and the
        // second tap masks it again.
        show.performClick();
        assertNull(activity.login_password_et.getTransformationMethod());
        show.performClick();
        assertTrue(activity.login_password_et.getTransformationMethod() instanceof PasswordTransformationMethod);

        activity.login_username_et.setText("alice");
        // The clear button is expected to be visible only once the field has text and focus.
        activity.login_username_et.requestFocus();
        assertEquals(View.VISIBLE, activity.login_user_clear.getVisibility());
        activity.login_user_clear.performClick();
        assertEquals("", activity.login_username_et.getText().toString());
        activity.login_pwd_clear.performClick();
        assertEquals("", activity.login_password_et.getText().toString());
    }

    @Test
    public void changesLanguage() {
        LoginActivity activity = start();
        activity.findViewById(R.id.login_language).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Entry 1 of the languages array is the one tapped in the sheet.
        String chinese = activity.getResources().getStringArray(R.array.languages)[1];
        clickText(sheet.getWindow().getDecorView(), chinese);

        // Choosing a language starts a new LoginActivity; its button label must then be in that
        // language.
        LoginActivity restarted = (LoginActivity) AppStart.follow(shadowOf(activity).getNextStartedActivity());
        assertEquals("登录", restarted.login.getText().toString());
    }

    /** A language below the first three (Bahasa Indonesia) is set too; the restart clears the back stack. */
    @Test
    public void changesToALaterLanguage() {
        LoginActivity activity = start();
        activity.findViewById(R.id.login_language).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getResources().getStringArray(R.array.languages)[3]);

        Intent restart = shadowOf(activity).getNextStartedActivity();
        // The restart must carry exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // mLanguage holds the position of the chosen entry in the languages array, here 3.
        assertEquals(3, ((LoginActivity) AppStart.follow(restart)).mLanguage);
    }

    private static boolean clickText(View view, String text) {
        // contentEquals compares against any CharSequence, so styled label text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            // Searches depth first and stops at the first view whose text matches.
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (clickText(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        // Returns false when no view matches; the callers here do not check the result.
        return false;
    }
}
