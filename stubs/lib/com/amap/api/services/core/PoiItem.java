/*
 * Stand-in for AMap's search SDK (see poisearch/PoiSearch): a place found.
 */
package com.amap.api.services.core;

public class PoiItem {
    private final String poiId;
    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet;
    private final String provinceName;
    private final String cityName;
    private final String adName;
    private final String cityCode;

    /**
     * All fields come through this constructor; AMap's PoiItem constructor takes ID, point, title
     * and snippet, and setters give the rest.
     */
    public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet, String provinceName,
                   String cityName, String adName, String cityCode) {
        this.poiId = poiId;
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
        this.cityCode = cityCode;
    }

    public String getPoiId() {
        return poiId;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdName() {
        return adName;
    }

    public String getCityCode() {
        return cityCode;
    }
}
