// The main process's location services (bean/MapBean), as the web process's map plugin sees them.
package com.branoro.web;

import com.branoro.web.cb.IMapOnceCallback;
import com.branoro.web.cb.IPoiCallback;

interface IMap {
    void location(IMapOnceCallback callback);
    void poiSearch(String keyWord, int pageSize, int currentPage, double latitude, double longitude, String cityName, IPoiCallback callback);
    void startUpdatingLocation(long interval);
    void stopUpdatingLocation();
}
