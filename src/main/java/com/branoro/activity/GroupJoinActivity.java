package com.branoro.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.ApplyTeamEvent;
import com.branoro.im.sdk.events.GetTeamInfoEvent;
import com.branoro.im.sdk.events.TeamJoinEvent;
import com.branoro.im.sdk.manager.ChatManager;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.network.IMRequest;
import com.branoro.im.sdk.type.ResultType;
import com.yonghui.zsyh.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joining a group from its card code (MideaScanCallback, extra "sid": the team's id). A group the user is in opens
 * its chat at once; else the IM server is asked for the team (get_team) and its name shown, and the button applies
 * to join (apply_team). Once the owner lets the user in (TeamJoinEvent), the group's chat opens.
 */
public class GroupJoinActivity extends McBaseActivity {
    private String teamId;
    private TextView name;
    private TextView state;
    private Button join;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainScreen(R.string.screen_group_join);
        FrameLayout content = findViewById(R.id.screen_content);
        getLayoutInflater().inflate(R.layout.view_group_join, content);
        name = findViewById(R.id.group_join_name);
        state = findViewById(R.id.group_join_state);
        join = findViewById(R.id.group_join_apply);
        teamId = getIntent().getStringExtra("sid");
        TeamInfo mine = MIMClient.getManager(GroupChatManager.class).getTeamInfoLocal(teamId);
        if (mine != null) {
            openChat(mine);
            return;
        }
        join.setEnabled(false);
        join.setOnClickListener(v -> {
            join.setEnabled(false);
            if (!request("apply_team")) {
                join.setEnabled(true);
            }
        });
        request("get_team");
    }

    /** Sends a team request for this group; false (and said on screen) when the IM channel is down. */
    private boolean request(String cid) {
        try {
            if (MIMClient.getManager(ChatManager.class).sendBytes(IMRequest.prepare(cid, new JSONObject().put("team_id", teamId)))) {
                return true;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        state.setText(R.string.group_join_offline);
        return false;
    }

    private void openChat(TeamInfo team) {
        ChatActivity.intent(this).sid(teamId).name(team.getName()).start();
        finish();
    }

    /** The group asked for: its name, and the button to apply; or why it can't be shown. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetTeamInfoEvent event) {
        if (event.getResult() == ResultType.SUCCESS && event.getTeamInfo() != null
                && TextUtils.equals(event.getTeamInfo().getTeam_id(), teamId)) {
            name.setText(event.getTeamInfo().getName());
            join.setEnabled(true);
        } else if (event.getResult() == ResultType.FAIL) {
            state.setText(event.getMsg());
        }
    }

    /** The user was let into a group: this one's chat opens. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamJoinEvent event) {
        if (event.getTeamInfo() != null && TextUtils.equals(event.getTeamInfo().getTeam_id(), teamId)) {
            openChat(event.getTeamInfo());
        }
    }

    /** The application was sent (it waits for the owner), or refused with the server's reason. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ApplyTeamEvent event) {
        if (event.getResult() == ResultType.SUCCESS) {
            state.setText(R.string.group_join_applied);
        } else {
            state.setText(event.getMsg());
            join.setEnabled(true);
        }
    }
}
