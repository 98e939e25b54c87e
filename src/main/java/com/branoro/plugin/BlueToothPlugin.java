/*
 * Bridges JavaScript calls from a Cordova web page to a Bluetooth receipt printer. execute picks a
 * handler by action name, each handler reads its options from the first object in args, and every
 * answer goes back through the CallbackContext. Bluetooth checks run synchronously, while
 * connecting and printing run in RxJava chains that do printer work on the io scheduler and
 * deliver the outcome on the main thread. The PrinterAPI field lives as long as the plugin and is
 * attached to the Bluetooth link by connectDevice, so a page opens Bluetooth, lists bonded devices
 * and connects before it prints. string2Byte and printByte share one format: GBK bytes written as
 * space-separated signed decimals.
 */
package com.branoro.plugin;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.branoro.activity.McBaseActivity;
import com.szsicod.print.escpos.PrinterAPI;
import com.szsicod.print.io.BluetoothAPI;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class BlueToothPlugin extends CordovaPlugin {

    /**
     * Display strings from the last successful getBondedDevices call; the list is rebuilt on each
     * such call.
     */
    private ArrayList<String> btAddressLt;
    private BluetoothAPI bluetoothAPI;
    /**
     * Created once per plugin instance, so a connection made by connectDevice stays available to
     * later print actions, while bluetoothAPI is replaced on every execute.
     */
    private PrinterAPI mPrinter = new PrinterAPI();


    private static final String  OPEN_BLUE_TOOTH = "openBlueTooth";
    private static final String  GET_BONDED_DEVICES = "getBondedDevices";
    private static final String  CONNECT_DEVICE = "connectDevice";
    private static final String  PRINT_TEXT = "printText";
    private static final String  PRINT_BYTE = "printByte";
    private static final String  PRINT_QR_CODE= "printQRCode";
    private static final String STRING_2_BYTE = "string2Byte";
    private Context context;

    @Override
    public boolean execute(final String action, JSONArray args, CallbackContext callback) throws JSONException {
        // Handlers below cast context to McBaseActivity to show and hide the loading dialog, so
        // the hosting activity must be one.
        context = cordova.getActivity();
        // A fresh BluetoothAPI is built for every action; connectDevice hands the current one to
        // mPrinter.
        bluetoothAPI = new BluetoothAPI(context);
        // Unknown actions reach default and still return true, so Cordova reports no error and the
        // callback is never answered.
        switch (action) {
            case OPEN_BLUE_TOOTH:
                openBlueTooth(callback);
                break;
            case GET_BONDED_DEVICES:
                getBondedDevices(callback);
                break;
            case CONNECT_DEVICE:
                connectDevice(args, callback);
                break;
            case PRINT_TEXT:
                printText(args, callback);
                break;
            case PRINT_BYTE:
                printByte(args, callback);
                break;
            case PRINT_QR_CODE:
                printQRCode(args, callback);
                break;
            case STRING_2_BYTE:
                // Encodes text as GBK and returns each byte as a signed decimal, joined by single
                // spaces, which is the format getByte parses back. For example "A" becomes "65",
                // and any byte above 0x7F appears negative because Java bytes are signed.
                String text = args.getJSONObject(0).optString("text");
                StringBuffer bf = new StringBuffer();
                try {
                    byte[] result = text.getBytes("GBK");
                    // Empty text gives zero bytes, and then neither success nor error is sent.
                    if (result!=null&&result.length > 0)
                    {
                        for (int i = 0; i < result.length; ++i)
                        {
                            bf.append(result[i]);
                            if (i!= result.length -1){
                                bf.append(" ");
                            }
                        }
                        callback.success(bf.toString());
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    callback.error("convert must GBK");
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Prints the text as a QR code. size comes from optInt, so a missing size is passed as 0. Only
     * a printer result equal to 0 counts as success, and any exception thrown by the call is
     * reported as a print failure.
     */
    private void printQRCode(JSONArray args, final CallbackContext callback) throws JSONException {
        final String printerText = args.getJSONObject(0).optString("text");
        final int modelSize = args.getJSONObject(0).optInt("size");
        if (TextUtils.isEmpty(printerText)){
            callback.error("打印文本不能为空！");
            return;
        }
        // doOnSubscribe sits after subscribeOn, so it runs on the thread that subscribes.
        // doOnTerminate sits before observeOn, so it runs on the io thread when the callable
        // returns or throws, and the dialog is hidden before the result reaches the main thread.
        Observable.fromCallable(new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        return mPrinter.printQRCode(printerText,modelSize, false);
                    }
                }).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        ((McBaseActivity)context).showLoading("正在打印...",false);
                    }
                }).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                ((McBaseActivity)context).hideLoading();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (integer==0) {
                            callback.success("打印成功");
                        }else {
                            callback.error("打印失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        callback.error("打印失败");
                    }
                });
    }

    /**
     * Parses the text option, space-separated signed decimals, into bytes: "65 -42" gives {65,
     * -42}. Each token goes through Byte.valueOf, so a value outside -128..127, a non-number, or
     * the empty token made by two adjacent spaces throws NumberFormatException to the caller. When
     * the text is empty it sends its own error and returns null.
     */
    private byte[] getByte(JSONArray args, CallbackContext callback) throws JSONException {
        final String printerText = args.getJSONObject(0).optString("text");
        if (TextUtils.isEmpty(printerText)){
            callback.error("打印文本不能为空！");
            return null;
        }
        // split drops trailing empty strings, so text made only of spaces yields an empty array,
        // which printByte checks for.
        String[] textArr = printerText.split(" ");
        byte[] data = new byte[textArr.length];
        for (int i = 0; i < data.length; i++) {
          data[i] = Byte.valueOf(textArr[i]);
        }
        return data;
    }

    /**
     * Sends the text to the printer encoded as GBK, with the same loading dialog and result
     * handling as printQRCode.
     */
    private void printText(JSONArray args, final CallbackContext callback) throws JSONException {
        final String printerText = args.getJSONObject(0).optString("text");
        if (TextUtils.isEmpty(printerText)){
            callback.error("打印文本不能为空！");
            return;
        }
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return mPrinter.printString(printerText, "GBK", true);
            }
        }).subscribeOn(Schedulers.io())
          .doOnSubscribe(new Consumer<Disposable>() {
              @Override
              public void accept(Disposable disposable) throws Exception {
                  ((McBaseActivity)context).showLoading("正在打印...",false);
              }
          }).doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        ((McBaseActivity)context).hideLoading();
                    }
            })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (integer==0) {
                            callback.success("打印成功");
                        }else {
                            callback.error("打印失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        callback.error("打印失败");
                    }
                });
    }

    /**
     * Attaches mPrinter to the device with the given address; a missing btAddress becomes the
     * empty string through optString. On the io thread checkDevice runs before connect, and only a
     * connect result of 0 is reported as success.
     */
    private void connectDevice(final JSONArray args, final CallbackContext callback) throws JSONException {
        final String btAddress = args.getJSONObject(0).optString("btAddress");
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                bluetoothAPI.checkDevice(btAddress);
                return mPrinter.connect(bluetoothAPI);
            }
        }).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        ((McBaseActivity)context).showLoading("正在连接设备...",false);
                    }
                }).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                ((McBaseActivity)context).hideLoading();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (integer==0){
                            callback.success("连接成功");
                        }else {
                            callback.error("连接失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        callback.error("连接失败");
                    }
                });
    }

    /**
     * Writes the bytes from getByte to the printer, then feeds paper. The printFeed result alone
     * decides success; the value returned by writeIO is not checked.
     */
    private void printByte(JSONArray args, final CallbackContext callback) throws JSONException {
        final byte[] textData = getByte(args, callback);
        // Null means getByte has already sent its own error.
        if (textData==null){
            return;
        }
        // Reached for input such as " ", which passes the empty-text check in getByte but splits
        // into no tokens.
        if (textData.length==0){
            callback.error("打印内容为空");
            return;
        }
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                mPrinter.writeIO(textData, 0, textData.length, 2000);
                return mPrinter.printFeed();
            }
        }).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        ((McBaseActivity)context).showLoading("正在打印...",false);
                    }
                }).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                ((McBaseActivity)context).hideLoading();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (integer==0){
                            callback.success("打印成功");
                        }else {
                            callback.error("打印失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        callback.error("打印失败");
                    }
                });
    }

    /**
     * 获取配对设备
     */
    private void getBondedDevices(CallbackContext callback) {
        // When Bluetooth is off it is opened first, and only a failure to open answers the
        // callback before the bonded-device lookup below.
        if (!bluetoothAPI.isEnabledBluetooth()){
          if (!bluetoothAPI.isBTSupport()) {
              callback.error("当前设备不支持蓝牙功能");
              return;
          }
          if (!bluetoothAPI.openBluetooth(15000)) {
              callback.error("蓝牙打开失败");
              return;
          }
        }
        // A null set and an empty set both produce the error that asks the user to pair a device
        // first.
        Set<BluetoothDevice> setL = bluetoothAPI.getBondedDevices();
        if (setL!=null&&!setL.isEmpty()){
            btAddressLt = new ArrayList<>();
            for (BluetoothDevice bd : setL) {
                // A named device appears as its name, then =>, then its address; a device without
                // a name gets only the fixed placeholder, with no address.
                btAddressLt.add(TextUtils.isEmpty(bd.getName())?"unknown devices":(bd.getName()+"=>"+bd.getAddress()));
            }
            callback.success(new JSONArray(btAddressLt));
        }else {
            callback.error("当前匹配列表为空，请先到设置界面匹配设备。");
        }
    }

    /**
     * Checks for Bluetooth support, then calls openBluetooth without first checking whether
     * Bluetooth is already on, and answers success or error from the boolean it returns.
     */
    private void openBlueTooth(CallbackContext callback) {
        if (!bluetoothAPI.isBTSupport()) {
            callback.error("当前设备不支持蓝牙功能");
            return;
        }
        if (bluetoothAPI.openBluetooth(15000)) {
            callback.success("蓝牙打开成功");
        }else {
            callback.error("蓝牙打开失败");
        }
    }
}
