/*
 * Stand-in for AMapLocationClient of AMap's location SDK. The SDK is served, but it locates and
 * finds addresses through AMap's cloud service (and its newer versions need an ARM-only native
 * library and privacy calls that the app never makes), none of which can be had here. This client
 * asks Android's LocationManager for fixes (satellites and network, as the option's mode says),
 * turns them into GCJ-02 coordinates as AMap does, and finds their address with Android's Geocoder.
 * Written from its caller (bean/MapBean).
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.branoro.commonui.util.GPSUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context context;
    private final LocationManager manager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private AMapLocation last;
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(fix(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** Starts locating: fixes reach the listener until stopLocation (one only for a once option). */
    public void startLocation() {
        List<String> providers = new ArrayList<>();
        if (option.mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (option.mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        started = false;
        try {
            for (String provider : providers) {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, option.interval, 0f, updates, Looper.getMainLooper());
                    started = true;
                }
            }
        } catch (SecurityException e) {
            started = false;
        }
        if (!started) {
            AMapLocation failed = new AMapLocation("lbs");
            failed.errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION;
            failed.errorInfo = "location is off or not permitted";
            deliver(failed);
        }
    }

    public void stopLocation() {
        if (started) {
            manager.removeUpdates(updates);
            started = false;
        }
    }

    public AMapLocation getLastKnownLocation() {
        return last;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation fix(Location location) {
        AMapLocation fix = new AMapLocation(location);
        double[] gcj = GPSUtil.gps84_To_Gcj02(location.getLatitude(), location.getLongitude());
        fix.setLatitude(gcj[0]);
        fix.setLongitude(gcj[1]);
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    fix.address = text(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null);
                    fix.province = text(address.getAdminArea());
                    fix.city = text(address.getLocality());
                    fix.district = text(address.getSubLocality());
                    fix.road = text(address.getThoroughfare());
                    // Android's addresses have no area codes: the postal code stands for them.
                    fix.cityCode = text(address.getPostalCode());
                    fix.adCode = fix.cityCode;
                }
            } catch (Exception e) {
                // no address: the fix goes without one
            }
        }
        return fix;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private void deliver(AMapLocation location) {
        if (location.errorCode == AMapLocation.LOCATION_SUCCESS) {
            last = location;
        }
        if (option.onceLocation) {
            stopLocation();
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
