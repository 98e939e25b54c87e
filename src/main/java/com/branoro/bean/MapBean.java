/*
 * Wraps the AMap location and POI search SDK behind one application-wide instance; each entry
 * point first requests coarse and fine location permission and shows a toast if it is refused.
 * location gets one fix and reports it through LocationOnceCallBack, destroying its client after
 * the first callback. startUpdatingLocation keeps a long-lived client in mLocationClient and posts
 * each result as JSON inside an UpdatingMapLocationEvent on EventBus until stopUpdatingLocation is
 * called. poiSearch runs a keyword search within 5 km of a point and returns the hits as a JSON
 * array string. createOption supplies the location settings both paths share.
 */
package com.branoro.bean;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;
import com.branoro.wrap.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图相关的bean
 * 主要功能是获取当前定位的经纬度
 */
public class MapBean {
    private Context context;
    private static MapBean instance;
    /**
     * Last successful one-shot fix, replaced on each successful location() result.
     */
    AMapLocation mLocation;
    /**
     * Shared by both location paths; each call replaces it with a fresh option.
     */
    private AMapLocationClientOption mLocationOption;
    private AMapLocationClient mLocationClient;
    /**
     * Both one-shot listeners report through this field, so a second location() call before the
     * first fix arrives sends the first fix to the newer callback too.
     */
    private LocationOnceCallBack mCallback;


    private MapBean(Context context){
        this.context=context;
    }

    public static MapBean getInstance(Context context){
        if(instance==null){
            // Stores the application context rather than the caller's, so the singleton holds no
            // Activity; contexts passed on later calls are ignored.
            instance=new MapBean(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 定位一次就停止定位
     * @param callBack
     */
    public void location(final LocationOnceCallBack callBack){
        // subscribeOn runs the permission request on the main thread, and the grant result decides
        // whether a client is started.
        RxPermissionsUtils.request(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if(success){
                            mCallback=callBack;
                            // A fresh client for each call, separate from mLocationClient, so a
                            // one-shot fix does not stop continuous updates.
                            final AMapLocationClient onceClient = new AMapLocationClient(context);
                            // createOption does not set once-only mode, so this client would
                            // repeat every 2000 ms; the listener's finally block destroys it after
                            // the first callback instead.
                            mLocationOption = createOption(2000);
                            AMapLocationListener locationListener = new AMapLocationListener() {

                                @Override
                                public void onLocationChanged(AMapLocation aMapLocation) {
                                    try {
                                        MLog.e("aMapLocation="+(aMapLocation==null?"null":aMapLocation.getLongitude()+","+aMapLocation.getLatitude()));
                                        // Error code 0 with a non-null location goes to onResult;
                                        // a null location or any other code goes to onFail.
                                        if (aMapLocation != null
                                                && aMapLocation.getErrorCode() == 0) {
                                            mLocation=aMapLocation;
                                            if(mLocation!=null){
                                                if(mCallback!=null){
                                                    mCallback.onResult(mLocation);
                                                }
                                            }else {
                                                if(mCallback!=null){
                                                    mCallback.onFail();
                                                }
                                            }
                                        } else {
                                            if (aMapLocation != null) {
                                                Log.e("AMapLocation", "onError errorCode:"
                                                        + aMapLocation.getErrorCode());
                                            }
                                            if(mCallback!=null){
                                                mCallback.onFail();
                                            }
                                        }
                                    } catch (Exception e) {
                                        MLog.e(e);
                                    } finally {
                                        // Cleanup runs after every callback, success or failure,
                                        // even when the callback throws: stop, unregister this
                                        // listener, then destroy.
                                        onceClient.getLastKnownLocation();
                                        onceClient.stopLocation();
                                        onceClient.unRegisterLocationListener(this);
                                        onceClient.onDestroy();
                                    }
                                }
                            };
                            onceClient.setLocationListener(locationListener);
                            onceClient.setLocationOption(mLocationOption);
                            onceClient.startLocation();
                        }else{
                            ToastBean.getInstance().showToast(R.string.permission_gps_failed);
                        }
                    }
                });
    }

    /**
     * 搜索地址
     * @param query
     * @param pageSize
     * @param currentPager
     * @param latitude
     * @param longitude
     */
    public void poiSearch(String query, int pageSize, int currentPager, double latitude, double longitude, String cityCode, final POICallBack callBack){
        RxPermissionsUtils.request(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if(success){
                            // The category filter is a "|" separated list of AMap POI type names,
                            // sent along with the query text and city code.
                            String typeStr = "汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|公共设施";
                            PoiSearch.Query searchQuery = new PoiSearch.Query(query,typeStr,cityCode);
                            searchQuery.setPageSize(pageSize);
                            // currentPager is passed unchanged as the page number, and pageSize
                            // caps the hits per page.
                            searchQuery.setPageNum(currentPager);
                            PoiSearch poiSearch = new PoiSearch(context, searchQuery);
                            // Limits hits to a 5000 metre radius around the point; LatLonPoint
                            // takes latitude first.
                            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude,longitude),5000));
                            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                                @Override
                                public void onPoiSearched(PoiResult poiResult, int i) {
                                    try {
                                        // Nothing is reported when the result or its list is null,
                                        // or when building the JSON throws, so the callback may
                                        // never run for a search.
                                        if(callBack!=null&&poiResult!=null){
                                            ArrayList<PoiItem>pois=poiResult.getPois();
                                            if(pois!=null){
                                                JSONArray result=new JSONArray();
                                                for(PoiItem poiItem:pois){
                                                    JSONObject object=new JSONObject();
                                                    object.put("poiId",poiItem.getPoiId());
                                                    LatLonPoint point=poiItem.getLatLonPoint();
                                                    object.put("longitude",point.getLongitude());
                                                    object.put("latitude",point.getLatitude());
                                                    // Joins province, city, area name and snippet with
                                                    // no separator, so parts "A", "B", "C", "D" give
                                                    // "ABCD".
                                                    String address=poiItem.getProvinceName()+poiItem.getCityName()+poiItem.getAdName()+poiItem.getSnippet();
                                                    object.put("address",address);
                                                    object.put("province",poiItem.getProvinceName());
                                                    object.put("city",poiItem.getCityName());
                                                    object.put("citycode",poiItem.getCityCode());
                                                    object.put("title",poiItem.getTitle());
                                                    result.put(object);

                                                }
                                                callBack.onResult(result.toString());
                                            }
                                        }
                                    } catch (Exception e) {
                                        MLog.e(e);
                                    }
                                }

                                @Override
                                public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {

                                }
                            });
                            poiSearch.searchPOIAsyn();

                        }else{
                            ToastBean.getInstance().showToast(R.string.permission_gps_failed);
                        }
                    }
                });


    }

    /**
     * 更新位置信息
     *
     */
    public void startUpdatingLocation(final long timeInterval) {

        RxPermissionsUtils.request(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if(success){
                            // Each call stops any earlier client before creating a new one
                            // and replacing the field.
                            stopUpdatingLocation();
                            mLocationClient = new AMapLocationClient(context);
                            mLocationOption = createOption(timeInterval);
                            AMapLocationListener locationListener = new AMapLocationListener() {

                                @Override
                                public void onLocationChanged(AMapLocation price) {
                                    try {
                                        JSONObject object = new JSONObject();
                                        // A null location fills errorInfo and then returns without
                                        // posting, so subscribers get no event for that update.
                                        if (price == null) {
                                            object.put("errorInfo", "OnError location is null");
                                            return;
                                        }
                                        // Code 0 posts the address object only when address,
                                        // province, city and city code are all non-empty; a fix
                                        // missing any of them is dropped with no event.
                                        if (price.getErrorCode() == 0) {
                                            object.put("longitude",price.getLongitude());
                                            object.put("latitude",price.getLatitude());
                                            object.put("address",price.getAddress());
                                            object.put("province",price.getProvince());
                                            object.put("city",price.getCity());
                                            object.put("citycode",price.getCityCode());
                                            object.put("district",price.getDistrict());
                                            object.put("street",price.getRoad());
                                            if (TextUtils.isEmpty(price.getAddress()) ||TextUtils.isEmpty(price.getProvince()) ||TextUtils.isEmpty(price.getCity()) ||TextUtils.isEmpty(price.getCityCode())){
                                                return;
                                            }
                                            EventBus.getDefault().post(new UpdatingMapLocationEvent(object.toString()));
                                        } else if (price.getErrorCode() == 4) {
                                            object.put("errorInfo", price.getErrorInfo());
                                            EventBus.getDefault().post(new UpdatingMapLocationEvent(object.toString()));
                                        } else{
                                            Log.e("AMapLocation", "onError errorCode:" + price.getErrorCode());
                                            object.put("errorInfo", price.getErrorInfo());
                                            EventBus.getDefault().post(new UpdatingMapLocationEvent(object.toString()));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            // Listener and option are set before startLocation, which then
                            // delivers a fix every timeInterval milliseconds until stopped.
                            mLocationClient.setLocationListener(locationListener);
                            mLocationClient.setLocationOption(mLocationOption);
                            mLocationClient.startLocation();
                        }else{
                            ToastBean.getInstance().showToast(R.string.permission_gps_failed);
                        }
                    }
                });
    }

    /**
     * 停止更新位置
     */
    public void stopUpdatingLocation() {
        try {
            // Does nothing when no client was ever started; the field keeps the destroyed client
            // until startUpdatingLocation replaces it.
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
            }
            if (mLocationClient != null) {
                mLocationClient.onDestroy();
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    private AMapLocationClientOption createOption(long timeInterval){
        // High accuracy mode with address lookup and repeated fixes; location() depends on its own
        // cleanup to stop after one fix because once-only mode is off here.
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        option.setOnceLocation(false);
        //可选，设置是否主动刷新WiFi扫描
        option.setWifiActiveScan(true);

        //可选，设置是否允许模拟位置
        option.setMockEnable(false);
        //可选，设置定位间隔
        option.setInterval(timeInterval);
        return option;
    }

    /**
     * Receives the JSON array string built in poiSearch, with poiId, coordinates, address parts
     * and title for each hit.
     */
    public interface POICallBack{
        void onResult(String result);
    }

    /**
     * onResult gets a successful fix and onFail covers error codes and null locations; neither is
     * called when permission is refused, since a toast is shown instead.
     */
    public interface LocationOnceCallBack{
        void onResult(AMapLocation location);
        void onFail();
    }
}
