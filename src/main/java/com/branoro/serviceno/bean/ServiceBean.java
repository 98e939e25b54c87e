package com.branoro.serviceno.bean;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.map.sdk.MapSDK;
import com.branoro.serviceno.dao.ServiceDao;
import com.branoro.serviceno.event.ServiceSubscribeChangeEvent;
import com.branoro.serviceno.event.SubscribeRefreshFailEvent;
import com.branoro.serviceno.info.ServiceInfo;
import com.drarezo.http.result.Result;

import java.util.List;

import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import org.greenrobot.eventbus.EventBus;

/**
 * 服务号 bridge: the user's subscriptions to service accounts, kept on the service-account server
 * (CommonApplication.getHost() + "/serviceno-api/") and stored in ServiceDao. Results are posted on
 * EventBus (ServiceSubscribeChangeEvent, SubscribeRefreshFailEvent).
 */
public class ServiceBean {
    private static ServiceBean instance;

    private ServiceRestClient restClient;
    private String baseUrl;

    private ServiceBean() {
    }

    public static synchronized ServiceBean getInstance() {
        if (instance == null) {
            instance = new ServiceBean();
        }
        return instance;
    }

    /**
     * Forgets the bean at logout, so the next user starts with a new one. The stored accounts go
     * with the user's database, which the callers close before calling this.
     */
    public static synchronized void doLogout() {
        instance = null;
    }

    public synchronized ServiceRestClient getRestClient() {
        String url = CommonApplication.getAppContext().getHost() + "/serviceno-api/";
        if (restClient == null || !url.equals(baseUrl)) {
            baseUrl = url;
            restClient = MapSDK.createRestClient(url, ServiceRestClient.class);
        }
        return restClient;
    }

    /**
     * Fetches the subscription list in the background and stores it; then
     * ServiceSubscribeChangeEvent(REFRESH) is posted, or SubscribeRefreshFailEvent when the fetch
     * fails (screens keep showing the stored list).
     */
    public void loadService() {
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    Result<List<ServiceInfo>> result = getRestClient().getSubscribed().execute().body();
                    if (result != null && result.isSuccess() && result.getData() != null) {
                        new ServiceDao(CommonApplication.getAppContext()).replaceSubed(result.getData());
                        EventBus.getDefault().post(new ServiceSubscribeChangeEvent(ServiceSubscribeChangeEvent.Action.REFRESH));
                        return;
                    }
                } catch (Exception e) {
                    MLog.e(e);
                }
                EventBus.getDefault().post(new SubscribeRefreshFailEvent());
            }
        });
    }

    /**
     * Unsubscribes from info in the background; on success ServiceSubscribeChangeEvent(DELETE) is
     * posted. A null info is ignored.
     */
    public void delSubscribe(final ServiceInfo info) {
        if (info == null) {
            return;
        }
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    Result<Object> result = getRestClient().unsubscribe(info.getSid()).execute().body();
                    if (result != null && result.isSuccess()) {
                        new ServiceDao(CommonApplication.getAppContext()).unsubscribe(info.getSid());
                        EventBus.getDefault().post(new ServiceSubscribeChangeEvent(ServiceSubscribeChangeEvent.Action.DELETE));
                    }
                } catch (Exception e) {
                    MLog.e(e);
                }
            }
        });
    }

    /**
     * Subscribes to info in the background; on success the account is stored as subscribed and
     * ServiceSubscribeChangeEvent(ADD) is posted. A null info is ignored.
     */
    public void addSubscribe(final ServiceInfo info) {
        if (info == null) {
            return;
        }
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    Result<Object> result = getRestClient().subscribe(info.getSid()).execute().body();
                    if (result != null && result.isSuccess()) {
                        info.setSubscribed(true);
                        new ServiceDao(CommonApplication.getAppContext()).save(info);
                        EventBus.getDefault().post(new ServiceSubscribeChangeEvent(ServiceSubscribeChangeEvent.Action.ADD));
                    }
                } catch (Exception e) {
                    MLog.e(e);
                }
            }
        });
    }

    /**
     * Looks up the service account aid in the background and hands it to cb with the server's
     * Result: the stored account when useStored and one is stored, else the account of the
     * server's service/list. The account is null when the call fails or no account has that id.
     */
    public void fetchSubscribe(final int aid, final GetServiceInfoCallBack cb, final boolean useStored) {
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                ServiceInfo found = null;
                Result<List<ServiceInfo>> result = null;
                try {
                    if (useStored) {
                        found = new ServiceDao(CommonApplication.getAppContext()).query(aid);
                    }
                    if (found == null) {
                        result = getRestClient().getAll().execute().body();
                        if (result != null && result.isSuccess() && result.getData() != null) {
                            for (ServiceInfo info : result.getData()) {
                                if (info.getSid() == aid) {
                                    found = info;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    MLog.e(e);
                }
                cb.callBack(found, result);
            }
        });
    }

    /** The answer of fetchSubscribe. */
    public interface GetServiceInfoCallBack {
        void callBack(ServiceInfo serviceInfo, Result result);
    }

    /** The service-account server's calls. */
    public interface ServiceRestClient {
        /** The accounts the signed-in user subscribed to. */
        @GET("subscribe/list")
        Call<Result<List<ServiceInfo>>> getSubscribed();

        @FormUrlEncoded
        @POST("subscribe/cancel")
        Call<Result<Object>> unsubscribe(@Field("sid") int sid);

        /** Every account on offer, each marked subscribed or not. */
        @GET("service/list")
        Call<Result<List<ServiceInfo>>> getAll();

        @FormUrlEncoded
        @POST("subscribe/add")
        Call<Result<Object>> subscribe(@Field("sid") int sid);
    }
}
