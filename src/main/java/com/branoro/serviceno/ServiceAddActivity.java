/*
 * Lists the service accounts the user has not subscribed to yet. On create it fetches every
 * account from ServiceBean's REST client on the IO scheduler, keeps those whose isSubscribed is
 * false, and adds them to the list on the main thread. The fetch is bound to the activity so that
 * it ends at DESTROY. A tap shows loading and asks ServiceBean to subscribe; the page then waits
 * on the EventBus for a ServiceSubscribeChangeEvent with action ADD to hide loading and finish.
 * The bus registration made in onCreate is undone in onDestroy.
 */
package com.branoro.serviceno;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.event.ServiceSubscribeChangeEvent;
import com.branoro.serviceno.info.ServiceInfo;
import com.drarezo.http.result.Result;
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
 * Activity 添加服务号: the service accounts the user has not subscribed to, from the service-account
 * server; a tap subscribes (ServiceBean.addSubscribe) and, once the server took it, the page closes
 * and the subscribed list reloads.
 */
public class ServiceAddActivity extends BaseActivity {
    /**
     * Filled once, when the fetch completes; taps read their account from it by position.
     */
    private ArrayAdapter<ServiceInfo> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_add);
        getCustomActionBar().setTitle(R.string.service_add_title);
        // Uses the two-line system row; super.getView first puts the item's toString into text1,
        // which is then replaced by the title, and text2 gets the summary.
        adapter = new ArrayAdapter<ServiceInfo>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ServiceInfo info = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(info.getTitle());
                ((TextView) view.findViewById(android.R.id.text2)).setText(info.getSummary());
                return view;
            }
        };
        ListView list = (ListView) findViewById(R.id.service_add_list);
        // The empty view also shows while the fetch is still running, since the adapter starts
        // with no rows.
        list.setEmptyView(findViewById(R.id.service_add_empty));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // hideLoading is called only from the ADD event handler, so the loading state
                // lasts until that event arrives.
                showLoading();
                ServiceBean.getInstance().addSubscribe(adapter.getItem(position));
            }
        });
        // Paired with unregister in onDestroy; the ADD event handler needs this registration.
        EventBus.getDefault().register(this);
        // fromCallable defers the request until subscription, and an exception thrown inside goes
        // to MLog::e instead of reaching the main thread.
        Observable.fromCallable(() -> {
            // This runs on the IO scheduler chosen below, off the main thread.
            Result<List<ServiceInfo>> result = ServiceBean.getInstance().getRestClient().getAll().execute().body();
            List<ServiceInfo> offered = new ArrayList<>();
            // A null body, a failed result or missing data all leave the list empty instead of
            // raising an error.
            if (result != null && result.isSuccess() && result.getData() != null) {
                for (ServiceInfo info : result.getData()) {
                    // Accounts already subscribed are left out, so only new ones can be tapped.
                    if (!info.isSubscribed()) {
                        offered.add(info);
                    }
                }
            }
            // An empty list still reaches the subscriber, and the empty view stays shown.
            return offered;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<ServiceInfo>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(offered -> adapter.addAll(offered), MLog::e);
    }

    /** The account was subscribed: back to the subscribed list, which reloads on the same event. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceSubscribeChangeEvent event) {
        // Other actions leave the page open and the loading state untouched.
        if (event.getAction() == ServiceSubscribeChangeEvent.Action.ADD) {
            hideLoading();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so no event is delivered to a destroyed page.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
