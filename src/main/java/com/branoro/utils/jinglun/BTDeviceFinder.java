package com.branoro.utils.jinglun;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.branoro.common.sdk.log.MLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Finds Bluetooth LE devices nearby through the system's adapter; each device is reported once per search.
 */
public class BTDeviceFinder {
    private final BluetoothAdapter adapter;
    private final Set<String> found = new HashSet<>();
    private OnDeviceFoundListener listener;
    private boolean searching;

    public interface OnDeviceFoundListener {
        void onDevieFound(BluetoothDevice device);
    }

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            OnDeviceFoundListener client = listener;
            if (client != null && found.add(device.getAddress())) {
                client.onDevieFound(device);
            }
        }
    };

    private BTDeviceFinder(Context context) {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /** A finder over the device's adapter (the caller keeps it to stop its search). */
    public static BTDeviceFinder getFinder(Context context) {
        return new BTDeviceFinder(context.getApplicationContext());
    }

    public void setClientListener(OnDeviceFoundListener listener) {
        this.listener = listener;
    }

    /** Whether the device has a Bluetooth adapter. */
    public boolean checkBTAdapter() {
        if (adapter == null) {
            MLog.w("no Bluetooth adapter");
        }
        return adapter != null;
    }

    /** Switches the adapter on if it is off. */
    public void openBTAdapter() {
        if (adapter != null && !adapter.isEnabled()) {
            adapter.enable();
        }
    }

    /** Starts a new search (the devices found before are reported again). */
    public void searchtBTDevice() {
        if (adapter == null) {
            return;
        }
        cancleSearchDev();
        found.clear();
        searching = adapter.startLeScan(scanCallback);
    }

    public void cancleSearchDev() {
        if (adapter != null && searching) {
            adapter.stopLeScan(scanCallback);
        }
        searching = false;
    }
}
