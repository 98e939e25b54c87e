/*
 * A Cordova plugin that lets the web page read the phone's Bluetooth adapter state and scan for
 * nearby devices. The getBlueToothState action replies once with one of three state strings. The
 * scanBLEDevices action clears the cached device list, stores the caller's callback and installs a
 * fresh listener on a finder that is created once and then reused. It then starts the search, and
 * each device found is cached and sent back on that same kept callback. stopScan drops the stored
 * callback before cancelling, and getDeviceByMac searches the cached list.
 */
package com.branoro.web.plugin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.branoro.common.sdk.log.MLog;
import com.branoro.utils.jinglun.BTDeviceFinder;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothAdapterPlugin extends CordovaPlugin {

    /**
     * Holds every device reported since the last scanBLEDevices call, and is the only source
     * getDeviceByMac searches.
     */
    private List<BluetoothDevice> scanDevices = new ArrayList<BluetoothDevice>();
    /**
     * Set on each scan and nulled by stopScan; the listener checks it before sending, so devices
     * found after a stop are cached but not reported.
     */
    private CallbackContext scanCallbackContext ;
    private BTDeviceFinder mBtDevFinder;
    private BTDeviceFinder.OnDeviceFoundListener mBtDevFoundListener = null;



    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        switch (action){
            case "getBlueToothState":
                // A null default adapter means the device has no Bluetooth support, so this is
                // checked before isEnabled is called.
                BluetoothAdapter currentAdapter = BluetoothAdapter.getDefaultAdapter();
                if (currentAdapter == null) {
                    callbackContext.success("BlueToothStateUnsupported");
                }else{
                    boolean isEnabled = currentAdapter.isEnabled();
                    if(!isEnabled){
                        callbackContext.success("BlueToothStatePoweredOff");
                    }else{
                        callbackContext.success("BlueToothStatePoweredOn");
                    }
                }
                return true;
            case "stopScan":
                stopScan();
                callbackContext.success();
                return true;
            case "scanBLEDevices":
                // Results from a previous scan are dropped, so getDeviceByMac only sees devices
                // from the current scan.
                scanDevices.clear();

                scanCallbackContext = callbackContext;
                // A new listener is built on every scan and replaces the previous one through
                // setClientListener.
                mBtDevFoundListener = new BTDeviceFinder.OnDeviceFoundListener() {
                    @Override
                    public void onDevieFound(BluetoothDevice device) {
                        scanDevices.add(device);

                        JSONObject devices = new JSONObject();
                        try {
                            devices.put("mac",device.getAddress());
                            devices.put("uuid",uuidsToJson(device.getUuids()));
                            devices.put("name",device.getName());
                            // Android bond-state constants run from 10 to 12, so subtracting 10
                            // gives 0 to 2; for example, a bonded device (12) is reported as 2.
                            devices.put("state",device.getBondState()-10);
                            MLog.i("find one bl device:" +new Gson().toJson(devices) );
                        if(scanCallbackContext != null){
                            PluginResult result = new PluginResult(PluginResult.Status.OK,devices);
                            // Keeping the callback lets each further device be delivered to the
                            // same JavaScript call instead of closing it after the first one.
                            result.setKeepCallback(true);
                            scanCallbackContext.sendPluginResult(result);
                        }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                // The finder is created lazily and kept, so later scans and stopScan use the same
                // instance.
                if (mBtDevFinder == null) {
                    mBtDevFinder = BTDeviceFinder.getFinder(cordova.getActivity());
                }
                mBtDevFinder.setClientListener(mBtDevFoundListener);

                // The adapter is checked and opened before the search starts.
                mBtDevFinder.checkBTAdapter();
                mBtDevFinder.openBTAdapter();
                mBtDevFinder.searchtBTDevice();

                return true;

            default:
                break;
        }
        // Actions not handled above are passed to the base plugin.
        return super.execute(action, args, callbackContext);
    }

    protected void stopScan(){
        if(mBtDevFinder != null){
            // The callback is cleared before cancelling, so any device reported during
            // cancellation is not sent to the page.
            scanCallbackContext = null;
            mBtDevFinder.cancleSearchDev();
        }
    }

    private static JSONArray uuidsToJson(ParcelUuid[] uuids){
        if(uuids == null){
            // Returning null makes JSONObject.put drop the "uuid" key, so devices with no known
            // UUIDs have no uuid field at all.
            return null;
        }
        JSONArray array = new JSONArray();
        for(ParcelUuid uuid:uuids){
            array.put(String.valueOf(uuid));
        }
        return array;
    }

    /**
     * Linear search of the current scan's devices; it returns the first address match, or null if
     * the device was not found or no scan has run.
     */
    public BluetoothDevice getDeviceByMac(@NonNull String mac){
        for(BluetoothDevice device:scanDevices){
            if(device != null && mac.equals(device.getAddress())){
                return device;
            }
        }
        return null;
    }

}
