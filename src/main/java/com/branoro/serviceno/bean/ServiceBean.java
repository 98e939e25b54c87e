package com.branoro.serviceno.bean;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.serviceno.dao.ServiceDao;
import com.branoro.serviceno.event.ServiceSubscribeChangeEvent;
import com.branoro.serviceno.event.SubscribeRefreshFailEvent;
import com.branoro.serviceno.info.ServiceInfo;

import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * 服务号 bridge: the user's subscriptions to service accounts. Results are posted on EventBus
 * (ServiceSubscribeChangeEvent, SubscribeRefreshFailEvent); the list itself lives in ServiceDao.
 */
public class ServiceBean {
    private static ServiceBean instance;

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

    /**
     * Fetches the subscription list. No service-account server interface is part of this build,
     * so the fetch fails at once: SubscribeRefreshFailEvent is posted, screens stop their
     * spinners and keep showing the stored list.
     */
    public void loadService() {
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                MLog.d("ServiceBean.loadService: no service account server");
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
                    new ServiceDao(CommonApplication.getAppContext()).unsubscribe(info.getSid());
                    EventBus.getDefault().post(new ServiceSubscribeChangeEvent(ServiceSubscribeChangeEvent.Action.DELETE));
                } catch (Exception e) {
                    MLog.e(e);
                }
            }
        });
    }
}
