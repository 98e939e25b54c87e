package com.branoro.web.impl;

import android.os.RemoteException;
import android.text.TextUtils;

import com.branoro.bean.SyncImBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.utils.GroupUtil;
import com.branoro.web.IIM;
import com.branoro.web.cb.ITeamCreateCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Binder stub for the IM side of the web modules: the teams the IM client keeps, and a team (discussion) created
 * on the IM server with the given members, name and owner (the manager, else the logged-in user).
 */
public class IIMImpl extends IIM.Stub {
    @Override
    public TeamInfo getTeamInfo(String teamId) {
        return MIMClient.getManager(GroupChatManager.class).getTeamInfoLocal(teamId);
    }

    @Override
    public void createGroup(String[] uids, String name, String manager, final ITeamCreateCallback cb) {
        String appKey = MIMClient.getAppKey();
        List<UserIdentifierInfo> members = new ArrayList<>();
        for (String uid : uids) {
            members.add(UserIdentifierInfo.ConstantPool.obtain(uid, appKey));
        }
        String owner = TextUtils.isEmpty(manager) ? MIMClient.getUsername() : manager;
        SyncImBean.createGroup(members, GroupUtil.randomHeadPic(), owner, name, new SyncImBean.Callback<TeamInfo>() {
            @Override
            public void onSuccess(TeamInfo result) {
                answer(cb, result);
            }

            @Override
            public void onFailed(String msg) {
                answer(cb, null);
            }
        });
    }

    private static void answer(ITeamCreateCallback cb, TeamInfo team) {
        try {
            cb.call(team);
        } catch (RemoteException e) {
            MLog.e(e);
        }
    }
}
