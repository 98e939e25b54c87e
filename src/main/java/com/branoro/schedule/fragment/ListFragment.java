/*
 * Lists the schedules created by the user whose uid is passed in the arguments. It fetches them
 * once when the view is created, off the main thread, and fills a MyAdapter on the main thread.
 * The list's empty view stays visible while the adapter has no rows, including after a failed
 * request.
 */
package com.branoro.schedule.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.fragment.BaseFragment;
import com.branoro.schedule.R;
import com.branoro.schedule.adapter.MyAdapter;
import com.branoro.schedule.bean.ScheduleBeanNew;
import com.branoro.schedule.rest.result.ScheduleResult;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The schedules the user "uid" (argument) created, grouped by start day.
 */
public class ListFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule_list, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        final MyAdapter adapter = new MyAdapter();
        final ListView list = view.findViewById(R.id.listView);
        list.setAdapter(adapter);
        list.setEmptyView(view.findViewById(R.id.empty_tv));
        showLoading();
        // Requires arguments with a "uid" entry. The subscription is dropped at DESTROY_VIEW, so
        // no callback touches this view's list or adapter after the view is gone.
        ScheduleBeanNew.getInstance().getRestClient().getCreatedCalendarList(getArguments().getString("uid"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ScheduleResult>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Consumer<ScheduleResult>() {
                    @Override
                    public void accept(ScheduleResult result) throws Exception {
                        hideLoading();
                        // With no data the adapter keeps its empty list and the empty view
                        // remains; the loading indicator is hidden either way.
                        if (result.getData() != null) {
                            adapter.setData(result.getData().getCalendars());
                            // setData does not notify, so the list is redrawn explicitly.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are only logged; the user sees the empty view.
                        hideLoading();
                        MLog.e(throwable);
                    }
                });
    }
}
