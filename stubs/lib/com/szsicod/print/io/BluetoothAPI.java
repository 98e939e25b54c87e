/*
 * Stand-in for com.szsicod.print.io.BluetoothAPI of a vendor receipt printer SDK that no package registry serves.
 * Written from its caller, BlueToothPlugin: the device's Bluetooth adapter (support, switching on, bonded devices)
 * and the printer chosen by address, reached over an RFCOMM serial port (SPP) socket.
 */
package com.szsicod.print.io;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class BluetoothAPI {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothAdapter adapter;
    private String address;
    private BluetoothSocket socket;

    public BluetoothAPI(Context context) {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBTSupport() {
        return adapter != null;
    }

    public boolean isEnabledBluetooth() {
        return adapter != null && adapter.isEnabled();
    }

    /** Switches Bluetooth on and waits up to timeoutMs for it; whether it is on. */
    public boolean openBluetooth(int timeoutMs) {
        if (adapter == null) {
            return false;
        }
        if (!adapter.isEnabled()) {
            adapter.enable();
        }
        long end = System.currentTimeMillis() + timeoutMs;
        while (!adapter.isEnabled() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return adapter.isEnabled();
    }

    public Set<BluetoothDevice> getBondedDevices() {
        return adapter == null ? null : adapter.getBondedDevices();
    }

    /** Chooses the printer to open; whether the address is a valid Bluetooth address. */
    public boolean checkDevice(String address) {
        this.address = address;
        return BluetoothAdapter.checkBluetoothAddress(address);
    }

    /** Connects to the chosen printer's serial port. */
    public OutputStream open() throws IOException {
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            throw new IOException("no printer chosen");
        }
        close();
        socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL_PORT);
        socket.connect();
        return socket.getOutputStream();
    }

    public void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }
}
