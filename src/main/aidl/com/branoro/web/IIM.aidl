// The main process's IM services, as the web process's plugins see them.
package com.branoro.web;

import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.web.cb.ITeamCreateCallback;

interface IIM {
    TeamInfo getTeamInfo(String teamId);
    void createGroup(in String[] uids, String name, String manager, ITeamCreateCallback cb);
}
