/*
 * Stand-in for PoiSearch of AMap's search SDK (AMap's cloud place search, which is not served).
 * Written from its caller (bean/MapBean.poiSearch): it looks the keyword up (in the city given)
 * with Android's Geocoder, keeps the places within the bound's radius and answers the page asked
 * for (pages count from 1) on the main thread. Geocoder has no place categories, so the query's
 * category filter is not applied.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PoiSearch {
    /** AMap's code of a search that was answered. */
    public static final int SUCCESS = 1000;
    /**
     * Every geocoder failure, on either path, gives this one code, where AMap's SDK reports a
     * different code per cause.
     */
    private static final int FAILED = 1900;
    private static final int MAX_FOUND = 200;

    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        String name = TextUtils.isEmpty(query.city) ? query.query : query.city + " " + query.query;
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(name, MAX_FOUND, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    answer(page(addresses), SUCCESS);
                }

                @Override
                public void onError(String message) {
                    answer(null, FAILED);
                }
            });
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        answer(page(geocoder.getFromLocationName(name, MAX_FOUND)), SUCCESS);
                    } catch (Exception e) {
                        answer(null, FAILED);
                    }
                }
            }).start();
        }
    }

    private PoiResult page(List<Address> addresses) {
        ArrayList<PoiItem> inBound = new ArrayList<>();
        for (Address address : addresses) {
            if (bound != null) {
                float[] distance = new float[1];
                Location.distanceBetween(bound.center.getLatitude(), bound.center.getLongitude(),
                        address.getLatitude(), address.getLongitude(), distance);
                if (distance[0] > bound.radius) {
                    continue;
                }
            }
            // The ID is the coordinates joined by a comma and the city code holds the postal code,
            // where AMap gives its own place ID and city code.
            inBound.add(new PoiItem(address.getLatitude() + "," + address.getLongitude(),
                    new LatLonPoint(address.getLatitude(), address.getLongitude()), text(address.getFeatureName()),
                    text(address.getThoroughfare()), text(address.getAdminArea()), text(address.getLocality()),
                    text(address.getSubLocality()), text(address.getPostalCode())));
        }
        int from = Math.max(query.pageNum - 1, 0) * query.pageSize;
        int to = Math.min(from + query.pageSize, inBound.size());
        return new PoiResult(from < to ? new ArrayList<>(inBound.subList(from, to)) : new ArrayList<PoiItem>());
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private void answer(final PoiResult result, final int code) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, code);
                }
            }
        });
    }

    public static class Query {
        private final String query;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        /** ctgr, the place categories, is not applied (see the class). */
        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        /**
         * This stub never calls it, as it has no detail search.
         */
        void onPoiItemDetailSearched(PoiItemDetail detail, int code);
    }
}
