package com.branoro.web;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.util.LocaleHelper;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.map.sdk.MapSDK;
import com.yonghui.zsyh.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The common plugins (MideaCommonPlugin, ConnectCommonPlugin) and the user's password jobs of a module open in the
 * Cordova host, called through the JS bridge (WebModuleTest's helpers).
 */
@RunWith(RobolectricTestRunner.class)
public class WebCommonPluginTest extends OpenModuleTest {

    /** chatMessage opens the IM chat with that user (the sid of the logged-in user and the other one); no user is an error. */
    @Test
    public void chatMessageOpensTheChat() throws Exception {
        String call = bridge.call("ConnectCommonPlugin", "chatMessage", new JSONArray().put("bob").put("Bob"));
        ShadowActivity.IntentForResult chat = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(host.getPackageName() + ".ChatActivity", chat.intent.getAction());
        assertEquals("bob", chat.intent.getStringExtra("uid"));
        assertEquals("Bob", chat.intent.getStringExtra("name"));
        SidManager sids = MIMClient.getManager(SidManager.class);
        String appKey = CommonApplication.getApp().getBaseAppKey();
        assertEquals(sids.createUniqueSid(sids.getChatSid("alice", "bob"), appKey, appKey), chat.intent.getStringExtra("sid"));
        assertEquals("OK", String.valueOf(bridge.answer(call)));
        assertTrue(bridge.exec("ConnectCommonPlugin", "chatMessage", new JSONArray()) instanceof WebModuleTest.Failure);
    }

    /** uploadUserActionData hands the page's action data to analytics (ICountly), which sends it to the collector. */
    @Test
    public void uploadUserActionDataReachesTheCollector() throws Exception {
        String data = new JSONObject().put("action_type", "h5_click").put("page_name", "leave").toString();
        assertFalse(bridge.exec("MideaCommonPlugin", "uploadUserActionData", new JSONArray().put(data)) instanceof WebModuleTest.Failure);
        for (int i = 0; i < 100; i++) {
            for (java.util.Map<String, String> event : server.analytics()) {
                if ("h5_click".equals(new JSONObject(event.get("msgJson")).optString("action_type"))) {
                    assertEquals("leave", new JSONObject(event.get("msgJson")).getString("page_name"));
                    return;
                }
            }
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        throw new AssertionError("the action did not reach the collector");
    }

    /** saveH5Info keeps a value for the page; getH5Info reads it back. */
    @Test
    public void h5InfoIsKept() throws Exception {
        assertEquals("", bridge.exec("MideaCommonPlugin", "saveH5Info", new JSONArray().put("draft").put("two days")));
        assertEquals("two days", bridge.exec("MideaCommonPlugin", "getH5Info", new JSONArray().put("draft")));
    }

    /** orgChoose opens the contact chooser for one person; the people chosen there reach the page as {result, array}. */
    @Test
    public void orgChooseAnswersTheChosenUsers() throws Exception {
        String call = bridge.call("ConnectUserPlugin", "orgChoose", new JSONArray());
        ShadowActivity.IntentForResult chooser = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(host.getPackageName() + ".ContactChooserActivity", chooser.intent.getAction());
        assertTrue(chooser.intent.getBooleanExtra("isSingle", false));
        android.content.Intent chosen = new android.content.Intent().putExtra("EXTRA_CHOOSE_RESULT", true)
                .putExtra("EXTRA_CHOOSE_USER", "[{\"uid\":\"bob\",\"name\":\"Bob\"}]");
        WebModuleTest.result(host, chooser.requestCode, android.app.Activity.RESULT_OK, chosen);
        JSONObject answer = (JSONObject) bridge.answer(call);
        assertTrue(answer.getBoolean("result"));
        assertEquals("bob", answer.getJSONArray("array").getJSONObject(0).getString("uid"));
    }

    /** The people chosen answer the chooser's caller, though the page made another call while the chooser was open. */
    @Test
    public void orgChooseAnswersItsCallerAfterAnotherCall() throws Exception {
        String call = bridge.call("ConnectUserPlugin", "orgChoose", new JSONArray());
        ShadowActivity.IntentForResult chooser = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("", bridge.exec("ConnectUserPlugin", "getUserPassword", new JSONArray()));
        Intent chosen = new Intent().putExtra("EXTRA_CHOOSE_RESULT", true).putExtra("EXTRA_CHOOSE_USER", "[{\"uid\":\"bob\"}]");
        WebModuleTest.result(host, chooser.requestCode, android.app.Activity.RESULT_OK, chosen);
        assertEquals("bob", ((JSONObject) bridge.answer(call)).getJSONArray("array").getJSONObject(0).getString("uid"));
    }

    /** Backing out of the contact chooser answers the page's error. */
    @Test
    public void backingOutOfTheContactChooserIsAnError() throws Exception {
        String call = bridge.call("OrganizationPlugin", "transformSelector", new JSONArray());
        ShadowActivity.IntentForResult chooser = shadowOf(host).getNextStartedActivityForResult();
        WebModuleTest.result(host, chooser.requestCode, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(bridge.answer(call) instanceof WebModuleTest.Failure);
    }

    /** authPassword's dialog answers "1" for the user's saved password (savePw) and "0" for another. */
    @Test
    public void authPasswordChecksThePassword() throws Exception {
        bridge.exec("MideaUserPlugin", "savePw", new JSONArray().put(new JSONObject().put("username", "alice").put("password", "alice1234")));
        assertEquals("1", authPassword("alice1234"));
        assertEquals("error: 0", String.valueOf(authPassword("alice")));
    }

    private Object authPassword(String typed) throws Exception {
        String call = bridge.call("MideaCommonPlugin", "authPassword", new JSONArray());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_password)).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return bridge.answer(call);
    }

    /** modifyPassword opens the account page with the login's uid, access token and the app's language in its URL. */
    @Test
    public void modifyPasswordOpensThePageForTheUser() throws Exception {
        bridge.call("MideaUserPlugin", "modifyPassword", new JSONArray());
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://accounts.example/apps/account-manager/#/modifypwd?username=alice&token=" + MapSDK.getAccessToken()
                + "&lang=" + LocaleHelper.getLanguage(host), page.getStringExtra("url"));
    }

    /** openMimeType hands the file to the app that views its type, and does not answer the page Cordova's "Invalid action". */
    @Test
    public void openMimeTypeViewsTheFile() throws Exception {
        String url = "http://files.example/docs/leave.pdf";
        String call = bridge.call("MideaCommonPlugin", "openMimeType", new JSONArray().put(new JSONObject().put("url", url)));
        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
        assertEquals("application/pdf", view.getType());
        assertNull(bridge.answered(call));
    }

    /** launchExternalAPP of an app that is not installed offers its download in a dialog. */
    @Test
    public void launchExternalAppOffersTheDownload() throws Exception {
        String call = bridge.call("MideaCommonPlugin", "launchExternalAPP", new JSONArray().put("com.example.absent").put("").put("http://apps.example/absent.apk"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Go to download", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue(bridge.answer(call) instanceof WebModuleTest.Failure);
    }

    /** getDeviceInfo, with the phone and Wi-Fi permissions, answers the IMEI and the Wi-Fi address in its dotted order. */
    @Test
    public void deviceInfoHasTheImeiAndWifiAddress() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        shadowOf((TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf((WifiManager) host.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        JSONObject info = (JSONObject) bridge.exec("MideaCommonPlugin", "getDeviceInfo", new JSONArray());
        assertEquals("192.168.1.20", info.getString("ip"));
        assertEquals("356938035643809", info.getString("imei"));
    }

    /** getBase64s (MideaCommonPlugin's and MideaSalePlugin's) reads a shared file, but no file of the app's data folder, by path or file Uri. */
    @Test
    public void base64sReadNoPrivateFile() throws Exception {
        File shared = new File(host.getExternalFilesDir(null), "note.txt");
        File secret = new File(host.getFilesDir(), "secret.txt");
        Files.write(shared.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        Files.write(secret.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        for (String plugin : new String[]{"MideaCommonPlugin", "MideaSalePlugin"}) {
            JSONObject answer = (JSONObject) bridge.exec(plugin, "getBase64s", new JSONArray().put(shared.getPath()));
            assertEquals("aGVsbG8=", answer.getJSONArray("base64").getString(0));
            assertTrue(bridge.exec(plugin, "getBase64s", new JSONArray().put(secret.getPath())) instanceof WebModuleTest.Failure);
            assertTrue(bridge.exec(plugin, "getBase64s", new JSONArray().put(Uri.fromFile(secret).toString())) instanceof WebModuleTest.Failure);
        }
    }
}
