package com.branoro.map.sdk.rest.result;

/**
 * A remote data-erase order waiting for this device.
 */
public class DataEraseInfo {
    private int id;

    public int getId() {
        return id;
    }
}
