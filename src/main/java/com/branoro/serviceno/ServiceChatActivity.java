package com.branoro.serviceno;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.MessageReceivedEvent;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.serviceno.dao.ServiceDao;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.web.WebAidlManger;
import com.branoro.web.cb.IGetServiceInfoCallBack;
import com.trello.rxlifecycle2.android.ActivityEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Activity 服务号会话页: the conversation with one service account, started with the int extra
 * "sid"; titled with the account's name. The account's messages come through the IM connection
 * (type MESSAGE_OTHER, session id the account's sid) and are stored by the SDK; the page shows
 * them, oldest first, and reloads when a batch brings one of its own.
 */
public class ServiceChatActivity extends BaseActivity {
    private String sid;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_chat);
        getCustomActionBar().setTitle(R.string.service_chat_title);
        int serviceId = getIntent().getIntExtra("sid", 0);
        sid = String.valueOf(serviceId);
        ServiceInfo info = null;
        try {
            info = new ServiceDao(this).query(serviceId);
        } catch (Exception e) {
            MLog.e(e);
        }
        if (info != null) {
            getCustomActionBar().setTitle(info.getTitle());
        } else {
            fetchAccount(serviceId);
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.service_chat_list);
        list.setEmptyView(findViewById(R.id.service_chat_empty));
        list.setAdapter(adapter);
        EventBus.getDefault().register(this);
        reload();
    }

    /**
     * An account the user does not follow (a page's openServiceNo) is asked of the service-account
     * server through the web side's IServiceNo; without one the page is closed with the error
     * "msg" for its caller.
     */
    private void fetchAccount(int serviceId) {
        try {
            WebAidlManger.getInterface().getIServiceNo().fetchSubscribe(serviceId, new IGetServiceInfoCallBack.Stub() {
                @Override
                public void callBack(final ServiceInfo serviceInfo) {
                    runOnUiThread(() -> {
                        if (serviceInfo != null) {
                            getCustomActionBar().setTitle(serviceInfo.getTitle());
                        } else {
                            setResult(RESULT_CANCELED, new Intent().putExtra("msg", getString(R.string.service_chat_not_found)));
                            finish();
                        }
                    });
                }
            });
        } catch (RemoteException e) {
            MLog.e(e);
            setResult(RESULT_CANCELED, new Intent().putExtra("msg", getString(R.string.service_chat_not_found)));
            finish();
        }
    }

    private void reload() {
        Observable.fromCallable(() -> {
            List<String> texts = new ArrayList<>();
            for (IMMessage message : MIMClient.getManager(MessageManager.class).queryBySid(sid)) {
                texts.add(message.getShortText());
            }
            MIMClient.getManager(MessageManager.class).hasReadBySids(new String[]{sid});
            return texts;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<String>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(texts -> {
                    adapter.clear();
                    adapter.addAll(texts);
                }, MLog::e);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageReceivedEvent event) {
        for (IMMessage message : event.getMessages()) {
            if (sid.equals(message.getSId())) {
                reload();
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
