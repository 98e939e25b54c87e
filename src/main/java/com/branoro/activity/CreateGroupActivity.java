/*
 * Lets the user pick people from the organisation directory and creates a group with them.
 * onCreate loads every directory user except the current one into people, in the same order as the
 * names shown in a multiple-choice list. create() maps the checked positions back to people and
 * calls GroupBean.createGroup. The pending request held in request blocks a second create while
 * one runs. It is cleared on failure so the user can retry, and it is cancelled in onDestroy.
 */
package com.branoro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.branoro.bean.GroupBean;
import com.branoro.bean.SyncImBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.model.UserInfo;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.model.OrganizationUser;
import com.yonghui.zsyh.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Creating a group chat (from the message tab's "+" menu, extra from = MESSAGE): the people of the
 * organisation directory to choose from; GroupBean creates the group of the chosen (the server adds
 * the user as its owner), and its chat opens (RESULT_OK).
 */
public class CreateGroupActivity extends McBaseActivity {
    /**
     * Index-aligned with the list rows: row i is people.get(i).
     */
    private final List<OrganizationUser> people = new ArrayList<>();
    private ListView list;
    /**
     * Non-null while a create call is outstanding and after it has succeeded.
     */
    private SyncImBean.Cancelable request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainScreen(R.string.screen_create_group);
        FrameLayout content = findViewById(R.id.screen_content);
        getLayoutInflater().inflate(R.layout.view_create_group, content);
        list = findViewById(R.id.create_group_people);
        List<String> names = new ArrayList<>();
        try {
            for (OrganizationUser user : OrganizationUserDao.getInstance().getDao().queryForAll()) {
                // The current user is left out of both people and names together; skipping them in
                // only one would shift every index after theirs.
                if (!user.getUid().equals(MIMClient.getUsername())) {
                    people.add(user);
                    // A user without a cn is shown by uid.
                    names.add(user.getCn() == null ? user.getUid() : user.getCn());
                }
            }
        } catch (SQLException e) {
            // queryForAll throws before anything is added, so a failed query is only logged and
            // leaves the list empty.
            MLog.e(e);
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        findViewById(R.id.create_group_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create();
            }
        });
    }

    private void create() {
        List<UserIdentifierInfo> items = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < people.size(); i++) {
            // With rows A, B and C and A and C checked, items holds A then C.
            if (checked.get(i)) {
                OrganizationUser user = people.get(i);
                items.add(UserIdentifierInfo.ConstantPool.obtain(user.getUid(), user.getAppkey()));
            }
        }
        // An empty choice shows a hint; a tap while a request is already under way does nothing.
        if (items.isEmpty() || request != null) {
            if (items.isEmpty()) {
                Toast.makeText(this, R.string.create_group_choose, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        String uid = MIMClient.getUsername();
        UserInfo me = CommonApplication.getAppContext().getMcUser();
        // Falls back to the uid when the user's cn is missing or empty.
        String ownName = me != null && !TextUtils.isEmpty(me.getCn()) ? me.getCn() : uid;
        request = GroupBean.getInstance(getApplicationContext()).createGroup(items, uid, ownName, new SyncImBean.Callback<TeamInfo>() {
            @Override
            public void onSuccess(TeamInfo team) {
                ChatActivity.intent(CreateGroupActivity.this).uid(team.getTeam_id()).name(team.getName())
                        .sid(team.getTeam_id()).start();
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(String msg) {
                // Cleared so another tap on OK can try again.
                request = null;
                Toast.makeText(CreateGroupActivity.this, R.string.create_group_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (request != null) {
            // Cancels whatever request is still held when the screen goes away.
            request.cancel();
        }
        super.onDestroy();
    }
}
