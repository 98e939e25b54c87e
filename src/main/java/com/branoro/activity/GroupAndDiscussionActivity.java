/*
 * Lists the teams stored on this device by name and opens a team's chat on tap. load() reads all
 * stored teams on an IO thread. show() then replaces both teams and the adapter on the main
 * thread, in the same order. Team-creation events trigger another full load.
 */
package com.branoro.activity;

import com.branoro.event.ConstantsCreateGroupEvent;
import com.branoro.im.sdk.events.TeamCreatedEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.database.dao.DaoFactory;
import com.branoro.im.sdk.model.TeamInfo;
import com.yonghui.zsyh.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's groups and discussions (the IM teams stored on this device), reached from the
 * contacts tab header; a group opens its chat. A group created meanwhile joins the list.
 */
public class GroupAndDiscussionActivity extends McBaseActivity {
    /**
     * Kept in the same order as the adapter rows, so a tapped position indexes straight into it.
     */
    private final List<TeamInfo> teams = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private View empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_common_choose_listview);
        getCustomActionBar().setTitle(R.string.screen_group_discussion);
        ListView list = findViewById(R.id.listView);
        empty = findViewById(R.id.empty_layout);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Correct only because show() fills teams and the adapter in the same order.
            TeamInfo team = teams.get(position);
            ChatActivity.intent(this).sid(team.getTeam_id()).name(team.getName()).start();
        });
        load();
    }

    private void load() {
        // Each call queries the whole stored table again; nothing is merged incrementally.
        addDisposable(Observable.fromCallable(() -> DaoFactory.getTeamInfoDao().queryForAll())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, MLog::e));
    }

    private void show(List<TeamInfo> stored) {
        // Both teams and the adapter are cleared first, so a reload replaces rather than appends:
        // with 2 stored teams and one created, load shows 3.
        teams.clear();
        teams.addAll(stored);
        adapter.clear();
        for (TeamInfo team : stored) {
            adapter.add(team.getName());
        }
        // The empty view shows only when no team is stored.
        empty.setVisibility(stored.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** A group was created: it joins the list. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamCreatedEvent event) {
        load();
    }

    /** A group was created from the contacts: it joins the list. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConstantsCreateGroupEvent event) {
        load();
    }
}
