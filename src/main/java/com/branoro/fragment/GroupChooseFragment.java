/*
 * Lists the names of every TeamInfo stored on this device and, on a tap, passes the chosen team's
 * id to the hosting ContactChooserActivity. The query runs on an io thread once the view is
 * created. Its result reaches show on the main thread, and the subscription ends when the view is
 * destroyed.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.branoro.activity.ContactChooserActivity;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.database.dao.DaoFactory;
import com.branoro.im.sdk.model.TeamInfo;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.yonghui.zsyh.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * The user's groups (the IM teams stored on this device) to choose one from; a group is returned
 * to ContactChooserActivity at once.
 */
public class GroupChooseFragment extends McBaseChooserFragment {
    private ListView listView;
    private View emptyLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_common_choose_listview, container, false);
        listView = view.findViewById(R.id.listView);
        emptyLayout = view.findViewById(R.id.empty_layout);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Binding to DESTROY_VIEW keeps a late result from touching listView or emptyLayout after
        // the view is gone.
        Observable.fromCallable(() -> DaoFactory.getTeamInfoDao().queryForAll())
                .subscribeOn(Schedulers.io())
                .compose(this.<List<TeamInfo>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, MLog::e);
    }

    private void show(List<TeamInfo> teams) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        // Names are added in list order, so a row's position indexes the same team in teams.
        for (TeamInfo team : teams) {
            adapter.add(team.getName());
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, row, position, id) -> {
            // With any other host activity, a tap does nothing.
            if (getActivity() instanceof ContactChooserActivity) {
                ((ContactChooserActivity) getActivity()).setResult(teams.get(position).getTeam_id(), null, true);
            }
        });
        // An empty result still installs an empty adapter; only the empty view's visibility
        // changes.
        emptyLayout.setVisibility(teams.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
