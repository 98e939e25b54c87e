package com.branoro.serviceno;

import android.os.Bundle;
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
        try {
            ServiceInfo info = new ServiceDao(this).query(serviceId);
            if (info != null) {
                getCustomActionBar().setTitle(info.getTitle());
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.service_chat_list);
        list.setEmptyView(findViewById(R.id.service_chat_empty));
        list.setAdapter(adapter);
        EventBus.getDefault().register(this);
        reload();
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
