/*
 * Robolectric tests that drive the device plugins of an open module through the JS bridge and
 * check what each answers to the page. An action is either run with bridge.exec, which returns its
 * answer at once, or started with bridge.call and read later with bridge.answer, once the test has
 * played the scanner, dialog, sensor, adapter or screen the plugin waits on. Screens started for a
 * result are built from the captured intent, and their result code and intent are handed back to
 * the host through WebModuleTest.result, which lets the pending callback fire. Failures reach the
 * page as text starting with "error: " or as WebModuleTest.Failure objects. The host, bridge and
 * server fields are inherited from OpenModuleTest.
 */
package com.branoro.web;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Looper;
import android.util.Base64;

import com.branoro.activity.ModuleWebActivity;
import com.branoro.brcode.activity.CaptureActivity;
import com.branoro.brcode.result.MideaScanCallback;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.yonghui.zsyh.AppStart;
import com.yonghui.zsyh.R;
import com.yunmai.cc.idcard.vo.IdCardInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device plugins (scan, QR code, date wheel, map, NFC, Bluetooth, finance) of a module open in the Cordova host,
 * called through the JS bridge (WebModuleTest's helpers).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebDevicePluginTest extends OpenModuleTest {

    /** scan opens the scanner for a web page; the code it reads reaches the page as {text, format}; a closed scanner is an error. */
    @Test
    public void scanAnswersTheScannedCode() throws Exception {
        // Granting the camera first lets the scan go straight to the scanner screen, which the
        // next lines expect as the next activity the host started for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // bridge.call returns a handle to a pending call; its answer only exists after the
        // scanner's result has been delivered to the host below.
        String call = bridge.call("MideaBarcodePlugin", "scan", new JSONArray());
        ShadowActivity.IntentForResult scan = shadowOf(host).getNextStartedActivityForResult();
        // The scanner is built from the exact intent the plugin started, so it sees the same
        // extras the plugin put there.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // A decoded QR result with the text "order 42" is fed straight into the scanner's
        // callback, with no camera involved; the raw bytes and result points are left null.
        new MideaScanCallback(scanner).onAnalyzeSuccess(null, new Result("order 42", null, null, BarcodeFormat.QR_CODE));
        // The scanner's own result code and intent go back to the host under the request code it
        // was started with; without this step the pending call is never answered.
        WebModuleTest.result(host, scan.requestCode, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        JSONObject answer = (JSONObject) bridge.answer(call);
        // Text and format come back as separate fields, the format as the enum name QR_CODE.
        assertEquals("order 42", answer.getString("text"));
        assertEquals("QR_CODE", answer.getString("format"));

        // A second scan on the same bridge builds no scanner: the host is told RESULT_CANCELED
        // with no data, and the page gets the localized barcode-failure tip behind the error
        // prefix.
        call = bridge.call("MideaBarcodePlugin", "scan", new JSONArray());
        scan = shadowOf(host).getNextStartedActivityForResult();
        WebModuleTest.result(host, scan.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("error: " + host.getString(R.string.tips_plugin_barcode_fail), String.valueOf(bridge.answer(call)));
    }

    /** buildQRcodeImage writes the QR code of the content and answers its uri and the PNG as base64, which reads back. */
    @Test
    public void qrCodeImageReadsBack() throws Exception {
        java.nio.file.Path sdcard = new java.io.File(host.getCacheDir(), "sdcard").toPath(); // DCIM on the shared storage, as on a device
        // The external storage root and the public directory both point at one folder under the
        // cache, so whichever of the two the plugin uses, the image lands in the same place.
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        // exec answers synchronously; applogo true asks for the logo in the image, and the decode
        // below shows the code is still readable with it.
        JSONObject answer = (JSONObject) bridge.exec("MideaBarcodePlugin", "buildQRcodeImage",
                new JSONArray().put(new JSONObject().put("content", "https://apps.example/leave?id=7").put("applogo", true)));
        // The answered uri is a content uri under the app's FileProvider authority, the package
        // name followed by .fileprovider, not a file path.
        assertTrue(answer.getString("uri").startsWith("content://" + host.getPackageName() + ".fileprovider/"));
        // The PNG is decoded back to a bitmap and read with ZXing, so the test proves the image is
        // a readable QR code carrying the content, not only that some PNG came back.
        byte[] png = Base64.decode(answer.getString("base64"), Base64.NO_WRAP);
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        // One int per pixel, row by row; a 300 by 300 image would fill 90000 entries.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // RGBLuminanceSource turns the ARGB ints into grey levels, and HybridBinarizer thresholds
        // them into the black and white matrix QRCodeReader decodes.
        RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
        assertEquals("https://apps.example/leave?id=7",
                new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    /** The date wheel shows the page's date; the date picked reaches the page as text; a malformed date is an error. */
    @Test
    public void dateWheelAnswersThePickedDate() throws Exception {
        // The date is passed as month/day/year/hour/minute; with type day, "3/15/2024/10/30" comes
        // back as "2024-03-15 10:30:00", with the seconds written as 00.
        String call = bridge.call("DateWheelPlugin", "date", new JSONArray().put(new JSONObject()
                .put("date", "3/15/2024/10/30").put("type", "day").put("minDate", 0).put("maxDate", 0)));
        // The wheel dialog is shown through the main looper, so queued work must run before the
        // latest dialog can be fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog wheel = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing the positive button without turning any wheel answers the page's own date,
        // reformatted.
        wheel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("2024-03-15 10:30:00", bridge.answer(call));
        // A dot-separated date does not fit the slash form, so exec answers at once with the
        // DateFormat error and no dialog is involved.
        assertEquals("error: DateFormat error", String.valueOf(bridge.exec("DateWheelPlugin", "date",
                new JSONArray().put(new JSONObject().put("date", "15.3.2024").put("minDate", 0).put("maxDate", 0)))));
    }

    /** NFC: the adapter's state; start streams each tag the host is handed (foreground dispatch) until stop. */
    @Test
    public void nfcStreamsTheTagsFound() throws Exception {
        // The adapter exists only when the package manager reports the NFC feature;
        // getDefaultAdapter returns null without it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        shadowOf(adapter).setEnabled(false);
        // status answers the adapter state as a plain string, and start with NFC off fails with
        // the same name behind the error prefix.
        assertEquals("NFC_DISABLED", bridge.exec("NfcPlugin", "status", new JSONArray()));
        assertEquals("error: NFC_DISABLED", String.valueOf(bridge.exec("NfcPlugin", "start", new JSONArray())));
        shadowOf(adapter).setEnabled(true);
        // start is a call rather than exec because its callback keeps being answered: first with
        // "nfc started!", then once per tag found.
        String call = bridge.call("NfcPlugin", "start", new JSONArray());
        assertEquals("nfc started!", bridge.answer(call));
        // Foreground dispatch is enabled for the host activity itself, which is why discovered
        // tags reach the plugin through the host's onNewIntent.
        assertEquals(host, shadowOf(adapter).getEnabledActivity());
        Tag tag = ShadowNfcAdapter.createMockTag();
        // onNewIntent is protected on Activity, so reflection is used to deliver the tag intent
        // the way the system would.
        java.lang.reflect.Method newIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        newIntent.setAccessible(true);
        newIntent.invoke(host, new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        // Each tag arrives as a JSON string with type "tag" and one techTypes entry per technology
        // the tag reports.
        JSONObject found = new JSONObject((String) bridge.answer(call));
        assertEquals("tag", found.getString("type"));
        assertEquals(tag.getTechList().length, found.getJSONArray("techTypes").length());
        // stop answers "nfc stop" and turns foreground dispatch off for the same host activity.
        assertEquals("nfc stop", bridge.exec("NfcPlugin", "stop", new JSONArray()));
        assertEquals(host, shadowOf(adapter).getDisabledActivity());
    }

    /** Bluetooth: asking the state leaves the adapter off; a scan switches it on and streams each device found. */
    @Test
    public void bluetoothScanStreamsTheDevicesFound() throws Exception {
        // Both scan and connect permissions are granted, as current Android versions require them
        // for scanning and for reading device names.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        // Reading the state answers the powered-off name and must not switch the adapter on; only
        // the scan below does that.
        assertEquals("BlueToothStatePoweredOff", bridge.exec("BluetoothAdapterPlugin", "getBlueToothState", new JSONArray()));
        assertFalse(adapter.isEnabled());
        // scanBLEDevices switches the adapter on and registers an LE scan callback, which the test
        // invokes directly in place of real radio traffic.
        String call = bridge.call("BluetoothAdapterPlugin", "scanBLEDevices", new JSONArray());
        assertTrue(adapter.isEnabled());
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Receipt printer");
        // The plugin's registered callback is called as the system would for one device found,
        // with RSSI -40 and an empty scan record.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -40, new byte[0]);
        // The device answer carries the MAC and the name set on the shadow device.
        JSONObject found = (JSONObject) bridge.answer(call);
        assertEquals("00:11:22:33:44:55", found.getString("mac"));
        assertEquals("Receipt printer", found.getString("name"));
        assertEquals(0, found.getInt("state"));
        // stopScan only has to succeed; its effect shows in the adapter's list of LE scan
        // callbacks, which must now be empty.
        assertFalse(bridge.exec("BluetoothAdapterPlugin", "stopScan", new JSONArray()) instanceof WebModuleTest.Failure);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    /** AES with the page's key and IV (CBC, Base64) decrypts back; the security key URL carries an RSA-1024 signature. */
    @Test
    public void financeCryptoAnswers() throws Exception {
        // A 16-character key and IV give 16 UTF-8 bytes each, so AES-128 with a one-block IV; the
        // data holds non-ASCII text to test the UTF-8 round trip.
        JSONObject plain = new JSONObject().put("key", "0123456789abcdef").put("iv", "fedcba9876543210").put("data", "金额=100.00");
        String sealed = (String) bridge.exec("MideaFinancePlugin", "AESEncrypt", new JSONArray().put(plain));
        // Decryption is done independently with the JDK's AES/CBC/PKCS5Padding and the same key
        // and IV bytes, so the plugin's output is checked against the standard cipher rather than
        // against itself.
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(UTF_8), "AES"),
                new IvParameterSpec("fedcba9876543210".getBytes(UTF_8)));
        // The plugin's answer is Base64 of the raw cipher bytes; DEFAULT decoding also accepts
        // line breaks in it.
        assertEquals("金额=100.00", new String(aes.doFinal(Base64.decode(sealed, Base64.DEFAULT)), UTF_8));
        // put replaces data in the same object with the ciphertext, so AESDecrypt sees the same
        // key and IV and must answer the original text.
        assertEquals("金额=100.00", bridge.exec("MideaFinancePlugin", "AESDecrypt", new JSONArray().put(plain.put("data", sealed))));

        // getSecurityKeyUrl builds its URL from the base URL; the query carries 100000 as
        // asymmkeygroup instead of the g1 passed, while keyversion is passed through.
        String url = (String) bridge.exec("MideaFinancePlugin", "getSecurityKeyUrl", new JSONArray().put(new JSONObject()
                .put("baseUrl", "https://finance.example/key").put("keygroup", "g1").put("keyversion", "v2")));
        android.net.Uri key = android.net.Uri.parse(url);
        assertEquals("100000", key.getQueryParameter("asymmkeygroup"));
        assertEquals("v2", key.getQueryParameter("keyversion"));
        // A 128-byte signature is the size an RSA-1024 key produces: 1024 bits / 8 = 128 bytes.
        assertEquals(128, Base64.decode(key.getQueryParameter("signature"), Base64.DEFAULT).length);
    }

    /** userLogin answers the finance token, which the finance sign-in service gives as the login's access token. */
    @Test
    public void userLoginAnswersTheLoginsToken() throws Exception {
        // The map SDK's token is read first and must be non-empty, so the equality below cannot
        // pass on two empty values.
        String token = com.branoro.map.sdk.MapSDK.getAccessToken();
        assertFalse(android.text.TextUtils.isEmpty(token));
        assertEquals(token, bridge.exec("MideaFinancePlugin", "userLogin", new JSONArray()));
    }

    /** Face liveness: with the camera the check screen opens, a failed check is the page's error; without it, the refusal is. */
    @Test
    public void livenessCheckAnswersItsOutcome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String call = bridge.call("MideaFinancePlugin", "bioassay", new JSONArray());
        // Queued main-thread work runs before the started screen is looked up, so a screen started
        // from posted work is also seen.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult check = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("com.livedetect.LiveDetectActivity", check.intent.getComponent().getClassName());
        // The check screen is really built and set up, and whatever result it set on its own is
        // forwarded to the host.
        Activity screen = Robolectric.buildActivity(com.livedetect.LiveDetectActivity.class, check.intent).setup().get();
        WebModuleTest.result(host, check.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The failure's payload is a JSON string whose isSuccess is false.
        JSONObject failed = new JSONObject(String.valueOf(((WebModuleTest.Failure) bridge.answer(call)).payload));
        assertFalse(failed.getBoolean("isSuccess"));

        // With the camera denied, WebModuleTest.refuse answers the host's permission request as
        // refused, and the page gets the localized camera-permission text.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        call = bridge.call("MideaFinancePlugin", "bioassay", new JSONArray());
        WebModuleTest.refuse(host, Manifest.permission.CAMERA);
        assertEquals("error: " + host.getString(R.string.permission_camera_failed), String.valueOf(bridge.answer(call)));
    }

    /**
     * ID card OCR: the camera screen's recognised fields (and photo) reach the page; the camera screens that cannot
     * recognise a card here (bank card, ID card) answer the page's error.
     */
    @Test
    public void cardOcrAnswersTheRecognisedFields() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // withImg true asks for the card photo in the answer, under imgString.
        String call = bridge.call("ORCRecognitionPlugin", "orcIdCard", new JSONArray().put(new JSONObject().put("withImg", true)));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(com.yunmai.cc.idcard.activity.CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        java.io.File photo = new java.io.File(host.getCacheDir(), "card.jpg");
        // The card photo is the three bytes {1, 2, 3}; their Base64 is AQID, the value imgString
        // must carry.
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3});
        JSONObject fields = new JSONObject();
        // Each field is an object holding a value; here the value is the lowercased field name, so
        // Num reads "num".
        for (String name : new String[]{"Sex", "Folk", "Birt", "Addr", "Num", "Issue", "Valid"}) {
            fields.put(name, new JSONObject().put("value", name.toLowerCase()));
        }
        fields.put("Name", new JSONObject().put("value", "张三"));
        // The field JSON reaches IdCardInfo as GBK bytes; the Name assertion checks that non-ASCII
        // text survives the plugin's decoding.
        Intent read = new Intent().putExtra("idcardinfo", new IdCardInfo(fields.toString().getBytes("GBK"), photo.getPath()));
        WebModuleTest.result(host, camera.requestCode, 200, read);
        JSONObject card = (JSONObject) bridge.answer(call);
        assertEquals("张三", card.getString("Name"));
        assertEquals("num", card.getString("Num"));
        assertEquals("AQID", card.getString("imgString"));

        call = bridge.call("ORCRecognitionPlugin", "orcBankCard", new JSONArray().put(new JSONObject()));
        shadowOf(Looper.getMainLooper()).idle();
        camera = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(com.ym.cc.bank.card.activity.CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        // The bank card camera screen runs and finishes by itself, and its result reaches the host
        // through cameraCloses.
        cameraCloses(camera.intent);
        // Only the prefix is asserted; the text after it is not fixed by this test.
        assertTrue(String.valueOf(bridge.answer(call)).startsWith("error: 201: "));

        call = bridge.call("ORCRecognitionPlugin", "orcIdCard", new JSONArray().put(new JSONObject()));
        shadowOf(Looper.getMainLooper()).idle();
        cameraCloses(shadowOf(host).getNextStartedActivityForResult().intent);
        // The ID card action reports the same closing screen with the literal text "resultCode ==
        // 201".
        assertEquals("error: resultCode == 201", String.valueOf(bridge.answer(call)));
    }

    /** Backing out of the card camera answers the page's error. */
    @Test
    public void cardOcrBackedOutIsAnError() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String call = bridge.call("ORCRecognitionPlugin", "orcIdCard", new JSONArray().put(new JSONObject()));
        shadowOf(Looper.getMainLooper()).idle();
        // RESULT_CANCELED with no intent is backing out; the answer only has to be a Failure,
        // whatever its payload.
        WebModuleTest.result(host, shadowOf(host).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(bridge.answer(call) instanceof WebModuleTest.Failure);
    }

    /** Card recognition (discernIDcard, discernBank): the SDK's camera screens, which cannot recognise a card here, answer the plugin's error. */
    @Test
    public void cardRecognitionAnswersItsError() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Both actions follow the same flow and answer the same error text, so one loop covers
        // them.
        for (String action : new String[]{"discernIDcard", "discernBank"}) {
            String call = bridge.call("MideaFinancePlugin", action, new JSONArray());
            shadowOf(Looper.getMainLooper()).idle();
            Intent camera = shadowOf(host).getNextStartedActivityForResult().intent;
            // The started intent must resolve to a declared activity before it is run.
            assertTrue(host.getPackageManager().resolveActivity(camera, 0) != null);
            cameraCloses(camera);
            assertEquals("error: 识别错误", String.valueOf(bridge.answer(call)));
        }
    }

    /** The camera screen (the SDK's stand-in, which cannot recognise a card here) runs and its result goes back to the host. */
    private void cameraCloses(Intent intent) {
        // The screen the intent names is started and is expected to have finished by itself.
        Activity camera = AppStart.follow(intent);
        assertTrue(camera.isFinishing());
        // receiveResult looks up the request code the host used for this intent, so the plugin's
        // pending call gets the screen's result.
        shadowOf(host).receiveResult(intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    /** Grants Bluetooth, sets it on or off and bonds the printer POS-58; the printer. */
    private static BluetoothDevice bondedPrinter(boolean enabled) {
        // Only the connect permission is granted; these callers list bonded devices and connect
        // but do not scan.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(enabled);
        // A device for a fixed MAC is named POS-58 and made the only bonded device, so the plugin
        // lists exactly one entry.
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(printer).setName("POS-58");
        shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(printer));
        return printer;
    }

    /** Receipt printer: the bonded printers are listed; text printed after connecting reaches the printer (ESC/POS, GBK). */
    @Test
    public void receiptPrinterPrintsTheText() throws Exception {
        BluetoothDevice printer = bondedPrinter(true);
        // Bonded devices are listed as "name=>address" strings.
        assertEquals("POS-58=>00:11:22:33:44:66", ((JSONArray) bridge.exec("BlueToothPlugin", "getBondedDevices", new JSONArray())).getString(0));
        // An options object without text is refused by printText with its own message, here while
        // still unconnected.
        assertEquals("error: 打印文本不能为空！", String.valueOf(bridge.exec("BlueToothPlugin", "printText", new JSONArray().put(new JSONObject()))));
        assertEquals("连接成功", bridge.exec("BlueToothPlugin", "connectDevice", new JSONArray().put(new JSONObject().put("btAddress", "00:11:22:33:44:66"))));
        assertEquals("打印成功", bridge.exec("BlueToothPlugin", "printText", new JSONArray().put(new JSONObject().put("text", "合计 12.50"))));
        // The bytes the plugin wrote are read back from the shadow socket's output sink.
        java.io.InputStream printed = shadowOf(printer.createRfcommSocketToServiceRecord(java.util.UUID.randomUUID())).getOutputStreamSink();
        byte[] received = new byte[printed.available()];
        assertEquals(received.length, printed.read(received));
        String text = new String(received, "GBK");
        // The output starts with ESC @ (0x1B 0x40, the ESC/POS printer reset) followed by the GBK
        // text and a newline; the decoded text is also the assertion's message on failure.
        assertTrue(text, text.startsWith("\u001b@合计 12.50\n"));
    }

    /** With Bluetooth off, getBondedDevices switches it on and answers the bonded printers. */
    @Test
    public void bondedPrintersAreListedWhenBluetoothIsOff() throws Exception {
        // The printer is bonded while the adapter is off; the answer is the same one-entry list as
        // with it on.
        bondedPrinter(false);
        Object answer = bridge.exec("BlueToothPlugin", "getBondedDevices", new JSONArray());
        assertEquals("[\"POS-58=>00:11:22:33:44:66\"]", String.valueOf(answer));
    }

    /** Speech to text: with the microphone, a dictation starts in the speech service, whose error reaches the page. */
    @Test
    public void speechAnswersTheServicesOutcome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The dictation options are passed as given; in this environment the call answers with the
        // error checked below.
        String call = bridge.call("IFlyTekPlugin", "speakStart", new JSONArray().put(new JSONObject().put("vadBos", 3000).put("radEos", 1000)));
        assertEquals("error: speech recognition is not available", String.valueOf(bridge.answer(call)));
        // speakStop afterwards must still succeed although no dictation ran.
        assertFalse(bridge.exec("IFlyTekPlugin", "speakStop", new JSONArray()) instanceof WebModuleTest.Failure);
    }

    /** A refused microphone answers the dictation's error. */
    @Test
    public void speechWithoutMicrophoneIsAnError() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        String call = bridge.call("IFlyTekPlugin", "speakStart", new JSONArray());
        // The host's permission request is answered as refused, so the dictation answers
        // "permission denied".
        WebModuleTest.refuse(host, Manifest.permission.RECORD_AUDIO);
        assertEquals("error: permission denied", String.valueOf(bridge.answer(call)));
    }

    /** Wallet: the red-packet home opens; WeChat pay and invoices answer unpaid / none picked unless paid; a card
     *  payment opens the wallet's pay page for the employee and amount, and the page's result answers it. */
    @Test
    public void walletAnswersThePayResult() throws Exception {
        // openAppLuckyMoney starts its screen without waiting for a result; it is checked by the
        // component class of the next started activity.
        assertFalse(bridge.exec("MideaWalletPlugin", "openAppLuckyMoney", new JSONArray()) instanceof WebModuleTest.Failure);
        assertEquals("com.branoro.luckymoney.activity.MainActivity", shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // The same pay_info is sent twice below; only the paid flag changes the answer.
        JSONArray wxPay = new JSONArray().put(new JSONObject().put("pay_info", new JSONObject().put("sign", "s").put("timestamp", "1")
                .put("noncestr", "n").put("partnerid", "p").put("prepayid", "w1").put("package", "Sign=WXPay").put("appid", "wx1")));
        assertEquals("cancel", bridge.exec("MideaWalletPlugin", "wechatPay", wxPay));
        // setPaid(true) turns the pay outcome into success; the finally resets it, so later tests
        // see the unpaid answer "cancel" again.
        com.drarezo.thirdpay.ThirdPayBean.setPaid(true);
        try {
            assertEquals("success", bridge.exec("MideaWalletPlugin", "wechatPay", wxPay));
        } finally {
            com.drarezo.thirdpay.ThirdPayBean.setPaid(false);
        }
        // showWXTicket fails with a JSON payload whose code is -2.
        JSONObject invoice = new JSONObject(String.valueOf(((WebModuleTest.Failure) bridge.exec("MideaCommonPlugin", "showWXTicket",
                new JSONArray().put(new JSONObject().put("appId", "wx1").put("ticket", "t").put("timeStamp", "1")
                        .put("nonceStr", "n").put("cardSign", "c")))).payload));
        assertEquals(-2, invoice.getInt("code"));
        // payEcardWithOrderInfo with no arguments is refused at once.
        assertEquals("error: 空参数", String.valueOf(bridge.exec("MideaWalletPlugin", "payEcardWithOrderInfo", new JSONArray())));

        // payEcard with amount 1200 opens the pay page off the calling thread, so the test polls
        // the application's started activities every 50 ms for up to 100 tries, about 5 seconds.
        String pay = bridge.call("MideaWalletPlugin", "payEcard", new JSONArray().put(1200));
        Intent page = null;
        for (int i = 0; i < 100 && page == null; i++) {
            Thread.sleep(50);
            page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The pay page URL carries the employee number and the amount as query parameters, and the
        // intent carries a boolean extra set to true.
        android.net.Uri url = android.net.Uri.parse(page.getStringExtra("url"));
        assertEquals("E1001", url.getQueryParameter("empNo"));
        assertEquals("1200", url.getQueryParameter("amount"));
        assertTrue(page.getBooleanExtra("mideaPay", false));
        // the pay page, a web page of the wallet's host, opens in the web host and answers through its own bridge
        assertEquals(ModuleWebActivity.class.getName(), page.getComponent().getClassName());
        ModuleWebActivity payPage = Robolectric.buildActivity(ModuleWebActivity.class, page).setup().get();
        // payResult is sent from the pay page's own bridge as a JSON string; result 0001 with
        // retinfo unpaid reaches the original caller as "error: [0001]unpaid".
        new WebModuleTest.Bridge(payPage).call("MideaWalletPlugin", "payResult", new JSONArray().put("{\"result\":\"0001\",\"retinfo\":\"unpaid\",\"success\":false}"));
        assertEquals("error: [0001]unpaid", String.valueOf(bridge.answer(pay)));
        assertTrue(payPage.isFinishing());
        // After the answer the wallet interface's pay channel is null.
        assertEquals(null, WebAidlManger.getInterface().getIWallet().getPayChannel());
    }

    /** openPayPage posts the params to the pay page, opened in the web host; the page's payResult answers the address it ends on. */
    @Test
    @org.robolectric.annotation.Config(shadows = PostingWebView.class)
    public void payPageAnswersItsAddress() throws Exception {
        // With method post, openPayPage starts the web host for a result and the page's params are
        // posted to the URL; the PostingWebView shadow records the body.
        String call = bridge.call("MideaFinancePlugin", "openPayPage", new JSONArray().put(new JSONObject().put("url", "https://pay.example/cashier")
                .put("method", "post").put("params", new JSONObject().put("order", "7").put("amount", "12.50"))));
        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        ModuleWebActivity payPage = Robolectric.buildActivity(ModuleWebActivity.class, opened.intent).setup().get();
        // Shadow.extract returns the PostingWebView shadow of the pay page's web view, which is
        // active through this test's Config.
        PostingWebView web = org.robolectric.shadow.api.Shadow.extract(payPage.getCordovaWebView().getView());
        // The params become form pairs key=value joined by &, in insertion order:
        // order=7&amount=12.50.
        assertEquals("order=7&amount=12.50", new String(web.posted, UTF_8));
        new WebModuleTest.Bridge(payPage).call("MideaWalletPlugin", "payResult", new JSONArray().put("{\"success\":true}"));
        assertTrue(payPage.isFinishing());
        // The pay page finished itself after payResult; its result is now handed to the host so
        // the openPayPage call is answered.
        WebModuleTest.result(host, opened.requestCode, shadowOf(payPage).getResultCode(), shadowOf(payPage).getResultIntent());
        // The answer is the page's address, the URL it was opened with.
        assertEquals("https://pay.example/cashier", bridge.answer(call));
    }

    /** Robolectric's web view, which keeps what a page is posted (and loads its address). */
    @org.robolectric.annotation.Implements(android.webkit.WebView.class)
    public static class PostingWebView extends org.robolectric.shadows.ShadowWebView {
        /**
         * The body of the last postUrl, or null while nothing has been posted.
         */
        byte[] posted;

        @org.robolectric.annotation.Implementation
        protected void postUrl(String url, byte[] postData) {
            // The body is recorded and the URL is then loaded, so the page still gets its address
            // while the test can read what was posted.
            posted = postData;
            loadUrl(url);
        }
    }

    /** Sales pack: an appliance's QR code gives its Wi-Fi name and SN; a known SN's check opens the Wi-Fi setup, an
     *  unknown one is the page's error; the feedback action opens the feedback screen. */
    @Test
    public void salePackChecksTheApplianceCode() throws Exception {
        // snDecode reads cd and SSID from the query; the SN is the cd value upper-cased, so
        // 0000ab12cd34ef56gh78ij becomes 0000AB12CD34EF56GH78IJ.
        JSONObject code = (JSONObject) bridge.exec("MideaSalePlugin", "snDecode",
                new JSONArray().put("http://qr.example/?cd=0000ab12cd34ef56gh78ij&SSID=midea_ac_0001"));
        assertEquals("midea_ac_0001", code.getString("ssid"));
        assertEquals("0000AB12CD34EF56GH78IJ", code.getString("sn"));
        // Before the SN is registered on the test server, scanWifi fails with the scan-fail tip.
        assertEquals("error: " + host.getString(com.branoro.wrap.R.string.sn_wifi_tip_scan_fail), String.valueOf(bridge.exec(
                "MideaSalePlugin", "scanWifi", new JSONArray().put("0000AB12CD34EF56GH78IJ").put(true))));
        // Once the SN is registered the check passes and the Wi-Fi setup is started
        // asynchronously, so the loop idles the main looper and polls every 50 ms for up to 100
        // tries.
        server.registerSn("0000AB12CD34EF56GH78IJ");
        bridge.call("MideaSalePlugin", "scanWifi", new JSONArray().put("0000AB12CD34EF56GH78IJ").put(true));
        Intent setup = null;
        for (int i = 0; i < 100 && setup == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            setup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The setup is an implicit intent whose action is the package name plus .WifiapActivity;
        // resolving it checks that the manifest maps it to WifiapActivity.
        assertEquals(host.getPackageName() + ".WifiapActivity", setup.getAction());
        assertEquals("0000AB12CD34EF56GH78IJ", setup.getStringExtra("sn_code"));
        assertEquals(com.branoro.web.sncode.WifiapActivity.class.getName(),
                host.getPackageManager().resolveActivity(setup, 0).activityInfo.name);
        // showFeedback is not awaited; its intent is taken from the host's started activities and
        // resolved to FeedbackActivity.
        bridge.call("MideaSalePlugin", "showFeedback", new JSONArray());
        Intent feedback = shadowOf(host).getNextStartedActivity();
        assertEquals(com.branoro.activity.FeedbackActivity.class.getName(),
                host.getPackageManager().resolveActivity(feedback, 0).activityInfo.name);
    }
}
