/*
 * Fulfils the web side's location requests by forwarding each one to the app-wide MapBean and
 * relaying its answer through the AIDL callback object. A RemoteException from calling those
 * callbacks is logged and dropped, so the MapBean callback itself returns normally.
 */
package com.branoro.web.impl;

import android.os.RemoteException;

import com.amap.api.location.AMapLocation;
import com.branoro.bean.MapBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.web.IMap;
import com.branoro.web.cb.IMapOnceCallback;
import com.branoro.web.cb.IPoiCallback;

/**
 * The web side's location services: MapBean's, with its answers handed to the AIDL callbacks.
 */
public class IMapImpl extends IMap.Stub {

    /**
     * Each call fetches MapBean anew with the application context, never a caller's context.
     */
    private static MapBean bean() {
        return MapBean.getInstance(CommonApplication.getAppContext());
    }

    @Override
    public void location(final IMapOnceCallback callback) throws RemoteException {
        bean().location(new MapBean.LocationOnceCallBack() {
            @Override
            public void onResult(AMapLocation location) {
                try {
                    // Flattens the location into plain values for the AIDL callback, longitude
                    // before latitude, followed by the address parts.
                    callback.onResult(location.getLongitude(), location.getLatitude(), location.getAddress(), location.getProvince(),
                            location.getCity(), location.getAdCode(), location.getDistrict(), location.getRoad());
                } catch (RemoteException e) {
                    MLog.e(e);
                }
            }

            @Override
            public void onFail() {
                try {
                    callback.onFail();
                } catch (RemoteException e) {
                    MLog.e(e);
                }
            }
        });
    }

    @Override
    public void poiSearch(String keyWord, int pageSize, int currentPage, double latitude, double longitude, String cityName,
                          final IPoiCallback callback) throws RemoteException {
        // Only a result path exists here: the callback gets the search result as one string, and
        // this code relays no failure.
        bean().poiSearch(keyWord, pageSize, currentPage, latitude, longitude, cityName, new MapBean.POICallBack() {
            @Override
            public void onResult(String result) {
                try {
                    callback.onResult(result);
                } catch (RemoteException e) {
                    MLog.e(e);
                }
            }
        });
    }

    @Override
    public void startUpdatingLocation(long interval) throws RemoteException {
        // Takes no callback, so the web side gets no result from this call.
        bean().startUpdatingLocation(interval);
    }

    @Override
    public void stopUpdatingLocation() throws RemoteException {
        bean().stopUpdatingLocation();
    }
}
