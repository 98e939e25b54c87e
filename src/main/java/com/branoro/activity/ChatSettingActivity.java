/*
 * Shows one group chat's settings for the team id passed as extra sid. The title comes from the
 * locally stored team, and the member list from the local group store. A get_team_members request
 * asks the server for a fresh list. reload() reads the members on an IO thread and replaces the
 * adapter contents on the main thread, and the read is bound to the activity's destroy. Team
 * events re-run reload() or showTitle() when they concern this sid, and dismissal or quitting
 * closes the screen.
 */
package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.bean.GroupBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.events.RecModeChangeEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.AddTeamManagerEvent;
import com.branoro.im.sdk.events.GetTeamInfoEvent;
import com.branoro.im.sdk.events.GetTeamMembersEvent;
import com.branoro.im.sdk.events.GroupBulletAddEvent;
import com.branoro.im.sdk.events.GroupCreatorChangedEvent;
import com.branoro.im.sdk.events.GroupDismissEvent;
import com.branoro.im.sdk.events.RemoveTeamManagerEvent;
import com.branoro.im.sdk.events.TeamCreatedEvent;
import com.branoro.im.sdk.events.TeamInfoChangeEvent;
import com.branoro.im.sdk.events.TeamMemberAddEvent;
import com.branoro.im.sdk.events.TeamQuitEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.network.IMRequest;
import com.branoro.model.GroupMemberSortModel;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.yonghui.zsyh.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A group chat's settings, opened from its chat (ToChatSettingEvent): the group's name and its members, the stored
 * ones at once and the server's list (get_team_members) when it answers; the screen follows the team's events.
 */
public class ChatSettingActivity extends McBaseActivity {
    /**
     * Intent extra key shared by start() and onCreate(); its value becomes the team id that each
     * filtered event is matched against.
     */
    private static final String EXTRA_SID = "sid";

    private String sid;
    /**
     * Backs the member ListView; reload() replaces its whole contents, so entries never pile up
     * across reloads.
     */
    private ArrayAdapter<String> members;

    public static void start(Context context, String sid) {
        context.startActivity(new Intent(context, ChatSettingActivity.class).putExtra(EXTRA_SID, sid));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_setting);
        // May be null when started without the extra; mine() then matches only events whose team
        // id is also null, because TextUtils.equals treats two nulls as equal.
        sid = getIntent().getStringExtra(EXTRA_SID);
        members = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.chat_setting_members)).setAdapter(members);
        // The stored team gives a title at once; a later GetTeamInfoEvent or TeamInfoChangeEvent
        // can replace it.
        showTitle(MIMClient.getManager(GroupChatManager.class).getTeamInfoLocal(sid));
        reload();
        // The request goes out after reload() has started, so stored members can show before the
        // server answers.
        try {
            MIMClient.send(IMRequest.prepare("get_team_members", new JSONObject().put("team_id", sid)));
        } catch (Exception e) {
            // Any exception here is only logged, and the screen keeps showing the stored list.
            MLog.e(e);
        }
    }

    private void showTitle(TeamInfo team) {
        // Team-info events arrive for any team, so only a team with this sid and a non-empty name
        // sets the title; an event for another team's id leaves the title as it was.
        if (team != null && TextUtils.equals(team.getTeam_id(), sid) && !TextUtils.isEmpty(team.getName())) {
            getCustomActionBar().setTitle(team.getName());
        } else if (team == null) {
            getCustomActionBar().setTitle(R.string.chat_setting);
        }
    }

    /** Reads the stored members with their names off the main thread and lists them. */
    private void reload() {
        // The callable runs on an IO thread because GroupBean reads the local store; it uses only
        // the application context and string resources.
        Observable.fromCallable(() -> {
            List<String> names = new ArrayList<>();
            GroupBean groups = GroupBean.getInstance(getApplicationContext());
            // Member rows are looked up by this team's id, then turned into display models; the
            // list keeps the order listGroupMember returns.
            for (GroupMemberSortModel model : groups.listGroupMember(groups.getMembersByTeamId(sid))) {
                String name = model.getSortModel().getName();
                // the owner is role "1" (the IM server's create_team and teams)
                names.add("1".equals(model.getMember().getRole()) ? getString(R.string.chat_setting_owner, name) : name);
            }
            return names;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<String>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(names -> {
                    // Clearing before adding makes each reload a full replacement: with 3 stored
                    // members, one added and a reload, the list shows 4, not 7.
                    members.clear();
                    members.addAll(names);
                    ((TextView) findViewById(R.id.chat_setting_count)).setText(getString(R.string.chat_setting_members, names.size()));
                }, MLog::e);
    }

    /**
     * Matches an event's team id against this screen's sid; null on either side compares without
     * throwing.
     */
    private boolean mine(String teamId) {
        return TextUtils.equals(teamId, sid);
    }

    /** The server's member list was stored. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetTeamMembersEvent event) {
        // This event is not filtered by team id, so a member fetch for any team reloads this list.
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamMemberAddEvent event) {
        if (mine(event.getTeamId())) {
            reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AddTeamManagerEvent event) {
        if (mine(event.getTeamId())) {
            reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoveTeamManagerEvent event) {
        if (mine(event.getTeamId())) {
            reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetTeamInfoEvent event) {
        showTitle(event.getTeamInfo());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamInfoChangeEvent event) {
        showTitle(event.getTeamInfo());
    }

    /** The group is gone: its settings close. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupDismissEvent event) {
        if (mine(event.getTeamId())) {
            finish();
        }
    }

    /** The user left the group or was removed: its settings close. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamQuitEvent event) {
        if (mine(event.getTeamId())) {
            finish();
        }
    }

    /** The owner changed: the owner mark moves. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(GroupCreatorChangedEvent event) {
        // Runs on a background thread, but reload() still delivers on the main thread through its
        // observeOn, so the adapter is updated there.
        if (mine(event.getTeamId())) {
            reload();
        }
    }

    /** A group was created while the settings show: its chat opens in their place. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamCreatedEvent event) {
        // Ignored when the created team is this same group; otherwise the new group's chat
        // replaces this screen.
        TeamInfo team = event.getData();
        if (team != null && !mine(team.getTeam_id())) {
            ChatActivity.intent(this).sid(team.getTeam_id()).name(team.getName()).start();
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecModeChangeEvent event) {
        // Rebuilds the list on every such event, whatever its team.
        reload();
    }

    /** A bulletin was added (the settings list no bulletins). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupBulletAddEvent event) {
    }
}
