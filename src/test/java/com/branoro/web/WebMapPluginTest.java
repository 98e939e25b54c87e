/*
 * Robolectric tests drive the map plugin through the bridge and check its answers, document events
 * and started activities against a shadowed geocoder and the shadow location manager. Places
 * replaces Geocoder with lookups over the static KNOWN list, which setUp fills with three
 * addresses before each test and tearDown empties afterwards. Three tests start with gpsOn, while
 * the permission test denies the permissions instead. A pending location call is made with
 * bridge.call, the main looper is idled, a fix is simulated, and the result is read with
 * bridge.answer; synchronous actions go through bridge.exec.
 */
package com.branoro.web;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map plugin (job 7) of a module open in the Cordova host, called through the JS bridge: the device's location
 * (LocationManager) with its address, nearby places, navigation; addresses come from the device's geocoder (Places).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebMapPluginTest.Places.class)
public class WebMapPluginTest extends OpenModuleTest {

    /** The device's geocoder: knows the addresses of KNOWN. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Static, so every Geocoder instance sees the same entries; tearDown must clear it or each
         * test would add three more copies.
         */
        static final List<Address> KNOWN = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            List<Address> near = new ArrayList<>();
            for (Address a : KNOWN) {
                if (Math.abs(a.getLatitude() - latitude) < 1e-3 && Math.abs(a.getLongitude() - longitude) < 1e-3) near.add(a);
            }
            return near;
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            List<Address> found = new ArrayList<>();
            for (Address a : KNOWN) {
                if (name.contains(a.getLocality()) && name.contains(a.getFeatureName().substring(0, 2))) found.add(a);
            }
            listener.onGeocode(found);
        }
    }

    private static Address place(String name, double latitude, double longitude) {
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(name);
        a.setAddressLine(0, "广东省佛山市顺德区美的大道" + name);
        a.setAdminArea("广东省");
        a.setLocality("佛山市");
        a.setSubLocality("顺德区");
        a.setThoroughfare("美的大道");
        // The updating event's check expects this postal code to be reported as citycode.
        a.setPostalCode("528311");
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        return a;
    }

    @Before
    public void setUp() throws Exception {
        Places.KNOWN.add(place("总部大楼", 22.9300, 113.2100));
        Places.KNOWN.add(place("总部食堂", 22.9310, 113.2110));
        Places.KNOWN.add(place("总部仓库", 23.1000, 113.4000)); // 25 km away
    }

    @After
    public void tearDown() {
        Places.KNOWN.clear();
    }

    /** Grants the location permissions and turns GPS on; the device's location manager. */
    private static LocationManager gpsOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return manager;
    }

    /** The device's fix reaches the page in WGS-84 (as asked) with its address, and while updating as a document
     *  event; places near a point are found by keyword within 5 km; navigation opens the map app. */
    @Test
    public void mapAnswersLocationPlacesAndNavigation() throws Exception {
        LocationManager manager = gpsOn();
        String call = bridge.call("MideaMapPlugin", "location", new JSONArray().put("1"));
        // Idling lets the plugin register its listener on the main looper before the fix is
        // simulated; otherwise the fix would reach no listener.
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.9300);
        fix.setLongitude(113.2100);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        // The id returned by bridge.call picks out this call's result.
        JSONObject here = (JSONObject) bridge.answer(call);
        assertEquals(22.9300, here.getDouble("latitude"), 1e-4);
        assertEquals(113.2100, here.getDouble("longitude"), 1e-4);
        assertEquals("广东省佛山市顺德区美的大道总部大楼", here.getString("address"));
        assertEquals("佛山市", here.getString("city"));
        assertEquals("美的大道", here.getString("street"));

        JSONArray places = new JSONArray((String) bridge.exec("MideaMapPlugin", "getPois",
                new JSONArray().put("总部").put(10).put(1).put(22.9300).put(113.2100).put("佛山市")));
        assertEquals(2, places.length());
        assertEquals("总部大楼", places.getJSONObject(0).getString("title"));
        assertEquals("广东省佛山市顺德区美的大道", places.getJSONObject(1).getString("address"));

        // Not being a Failure means the start was accepted.
        assertFalse(bridge.exec("MideaMapPlugin", "startUpdatingLocation", new JSONArray().put(1000)) instanceof WebModuleTest.Failure);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(manager).simulateLocation(fix);
        // A second idle lets the event's page load, posted to the main thread, run before the web
        // view is read.
        shadowOf(Looper.getMainLooper()).idle();
        String event = shadowOf((android.webkit.WebView) host.getCordovaWebView().getView()).getLastLoadedUrl();
        // The page receives the fix as a document event whose payload includes the postal code as
        // citycode.
        assertTrue(event, event.startsWith("javascript:cordova.fireDocumentEvent('updatingMapLocation', ") && event.contains("\"citycode\":\"528311\""));
        bridge.exec("MideaMapPlugin", "stopUpdatingLocation", new JSONArray());
        // Stopping must remove the GPS request registered by the start above.
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // Longitude comes first and latitude second: 22.93 is the second argument and must come
        // back as the lat query parameter.
        bridge.call("MideaMapPlugin", "navTo", new JSONArray().put(113.21).put(22.93).put("总部大楼"));
        Intent nav = shadowOf(host).getNextStartedActivity();
        // The intent targets one specific map app package rather than any handler of the URI.
        assertEquals("com.autonavi.minimap", nav.getPackage());
        assertEquals("22.93", nav.getData().getQueryParameter("lat"));
    }

    /** Updating started again (with another interval) and then stopped leaves no location request behind. */
    @Test
    public void updatingStartedTwiceStopsWhole() throws Exception {
        LocationManager manager = gpsOn();
        bridge.exec("MideaMapPlugin", "startUpdatingLocation", new JSONArray().put(1000));
        shadowOf(Looper.getMainLooper()).idle();
        // A second start with a 5000 ms interval must not leave the 1000 ms registration behind,
        // or the request list below would not be empty.
        bridge.exec("MideaMapPlugin", "startUpdatingLocation", new JSONArray().put(5000));
        shadowOf(Looper.getMainLooper()).idle();
        bridge.exec("MideaMapPlugin", "stopUpdatingLocation", new JSONArray());
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /** The fix answers the location's caller, though the page made another call before it came. */
    @Test
    public void locationAnswersItsCallerAfterAnotherCall() throws Exception {
        LocationManager manager = gpsOn();
        String call = bridge.call("MideaMapPlugin", "location", new JSONArray());
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping updates between the call and the fix must not cancel the pending one-shot
        // location request.
        bridge.exec("MideaMapPlugin", "stopUpdatingLocation", new JSONArray());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.9300);
        fix.setLongitude(113.2100);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        assertEquals("广东省佛山市顺德区美的大道总部大楼", ((JSONObject) bridge.answer(call)).getString("address"));
    }

    /** Refused location permission is the page's error, and a dialog offers the settings. */
    @Test
    public void refusedLocationPermissionIsAnError() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        String call = bridge.call("MideaMapPlugin", "location", new JSONArray());
        // The shared helper answers the host's permission request as refused, which turns the
        // pending call into the error checked next.
        WebModuleTest.refuse(host, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals("error: 获取权限失败", String.valueOf(bridge.answer(call)));
        // The refusal also shows a dialog, which is expected to offer the settings.
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
