/*
 * Dispatches each decoded server response by its cid. Login, team and cache replies update client
 * state, settings and the database, then report results through EventManager, while msg and offMsg
 * batches go to handleReceiveMsg. Received messages are parsed into IMMessage objects, run through
 * the MsgFilter chain and sorted by timestamp. They are then routed by type: chat and service
 * messages are stored together in one batch, and private and group notifications go to
 * handlerP2pNormal and handlerNotice, which may store, rewrite or suppress them and update other
 * stored messages. The applyId field links setRejectApplyId to a later reject_team_apply response,
 * and any Exception inside handleResult is caught and logged rather than passed back to the
 * network caller.
 */
package com.branoro.im.sdk.network;

import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.database.IMSQLiteOpenHelper;
import com.branoro.im.sdk.database.dao.DaoFactory;
import com.branoro.im.sdk.events.CacheInfoEvent;
import com.branoro.im.sdk.events.DiffCacheEvent;
import com.branoro.im.sdk.events.MessageRecallEvent;
import com.branoro.im.sdk.events.PrivateGroupEvent;
import com.branoro.im.sdk.events.TeamApplyEvent;
import com.branoro.im.sdk.filter.DownloadedMsgFilter;
import com.branoro.im.sdk.filter.IMTimeFixHandler;
import com.branoro.im.sdk.filter.MsgFilter;
import com.branoro.im.sdk.filter.NotAtMeMsgFilter;
import com.branoro.im.sdk.filter.OnLineFileSenderFilter;
import com.branoro.im.sdk.interceptor.GroupNoticeInterceptor;
import com.branoro.im.sdk.interceptor.ImInterceptor;
import com.branoro.im.sdk.interceptor.ServiceNoInterceptor;
import com.branoro.im.sdk.manager.ChatManager;
import com.branoro.im.sdk.manager.EventManager;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SessionManager;
import com.branoro.im.sdk.manager.SettingManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.manager.TidManager;
import com.branoro.im.sdk.model.BulletinInfo;
import com.branoro.im.sdk.model.CacheInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.IMUserInfo;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.MemberList;
import com.branoro.im.sdk.model.ServerInfo;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.TidInfo;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.ResultType;
import com.branoro.im.sdk.type.StatusCode;
import com.branoro.im.sdk.utils.ArrayUtils;
import com.tencent.wcdb.database.SQLiteDatabase;

import io.netty.channel.ChannelHandlerContext;
import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收到回复消息后处理类 其它sdk内部使用
 */
public class ResponseHandler {

    /**
     * Ordered chain applied to each parsed incoming message. It stays null until addFilter first
     * runs, which is why handleReceiveMsg checks for null before iterating.
     */
    private ArrayList<MsgFilter> filters = null;

    /**
     * Installs the four built-in filters in a fixed order. The chain stops at the first filter
     * that returns true, so a message dropped by an earlier filter is never seen by the later
     * ones.
     */
    public ResponseHandler() {
        addFilter(new IMTimeFixHandler());//消息时间处理
        addFilter(new NotAtMeMsgFilter());//消息AtMe处理
        addFilter(new OnLineFileSenderFilter());//消息在线文件发送处理
        addFilter(new DownloadedMsgFilter());//消息下载状态处理
    }

    /**
     * Appends to the end of the chain and creates the list on first use. Filters added later run
     * after the built-in ones, and nothing stops the same instance from being added twice.
     */
    public void addFilter(MsgFilter filter) {
        if (filters == null) {
            filters = new ArrayList<>();
        }
        filters.add(filter);
    }

    /**
     * 处理结果
     *
     * @param response
     * @param ctx
     */
    public void handleResult(IMResponse response, ChannelHandlerContext ctx) {
        // Every response is cached by its sq before dispatch, so cids that reach a bare break or
        // the default branch are still recorded.
        try {
            // 缓存每一条返回的消息
            RequestWrapper.addResponse(response.getSq(), response);
            // cid 命令类型
            String cid = response.getCid();
            // A null cid makes this String switch throw NullPointerException, which lands in the
            // outer catch and is only logged.
            switch (cid) {
                case "msg"://接收消息
                    // The data object carries the message array under msgs and the tid list under
                    // tids, and both are passed on with the offline flag false. A response without
                    // a data object is ignored.
                    if (response.getDataObject() != null) {
                        handleReceiveMsg(response.getDataObject().optJSONArray("msgs"), response.getDataObject().optJSONArray("tids"), false);
                    }
                    break;
                case "login"://登陆
                    // A failed login only posts the auth-failed event with the server's error code
                    // and message, and no local state is changed.
                    if (!response.isSuccess()) {
                        MIMClient.getManager(EventManager.class).postAuthFailedEvent(response.getErrorCode(), response.getErrorMsg());
                    } else {
                        // syncDone is written straight to the channel before the login payload is
                        // parsed and before auth success is posted, so it goes out even if the
                        // parsing below throws. With no context, nothing is sent from here.
                        if (ctx != null) {//登录成功后，发送syncDone
                            byte[] buff = IMRequest.prepareSyncDone();
                            ctx.writeAndFlush(buff);
                            MLog.d("IM send byte size(syncDone):" + buff.length);
                        }
                        JSONObject object = response.getDataObject();
                        if (object != null) {
                            Gson gson = new Gson();
                            JSONObject imuserObject = object.optJSONObject("loginRes");
                            // The login payload is kept only when loginRes has both the privileges
                            // and userInfo keys. The whole object is stored as a string on the
                            // client and under the imuser setting, then parsed into IMUserInfo to
                            // refresh the current user.
                            if (imuserObject != null && imuserObject.has("privileges") && imuserObject.get("privileges") != null && imuserObject.has("userInfo") && imuserObject.get("userInfo") != null) {
                                String loginRes = imuserObject.toString();
                                if (!TextUtils.isEmpty(loginRes)) {
                                    MIMClient.setLoginRes(loginRes);
                                    MIMClient.getManager(SettingManager.class).saveLocal("imuser", loginRes);
                                    IMUserInfo userInfo = gson.fromJson(loginRes, IMUserInfo.class);
                                    if (userInfo != null) {
                                        MIMClient.set(userInfo);
                                        // The username is replaced only by a non-empty value, so a
                                        // payload without a user keeps the previous username.
                                        if (userInfo.getUser() != null && !TextUtils.isEmpty(userInfo.getUser().getUsername())) {
                                            MIMClient.updateUsername(userInfo.getUser().getUsername());
                                        }
                                    }
                                }
                            }

                            // The servers value is saved as raw JSON under the servers setting and
                            // is also parsed into ServerInfo for the client.
                            if (object.has("servers") && object.get("servers") != null) {
                                String serversJson = object.optString("servers");
                                if (!TextUtils.isEmpty(serversJson)) {
                                    MIMClient.getManager(SettingManager.class).saveLocal("servers", serversJson);
                                    ServerInfo serverInfo = gson.fromJson(serversJson, ServerInfo.class);
                                    if (serverInfo != null) {
                                        MIMClient.set(serverInfo);
                                    }
                                }
                            }
                        }
                        // Auth success is posted after any user and server info has been stored,
                        // and it is also posted when the login response has no data object.
                        MIMClient.getManager(EventManager.class).postAuthSuccessEvent();
                    }
                    break;
                case "sendMsg"://发送消息
                    break;
                // These cids need no work here; their responses are only cached by sq at the top
                // of this method.
                case "get_teams":
                case "session":
                case "updatememberinfo":
                case "add_team_members":
                    break;
                case "create_team"://创建群
                    // The team field is parsed, saved and then announced. A response without a
                    // data object throws into the outer catch, so neither the save nor the created
                    // event happens.
                    JSONObject teamJsonObject = response.getDataObject();
                    Gson gson = new Gson();
                    TeamInfo teamInfo = gson.fromJson(teamJsonObject.optString("team"), TeamInfo.class);
                    MIMClient.getManager(GroupChatManager.class).saveTeamInfo(teamInfo);
                    MIMClient.getManager(EventManager.class).postTeamCreatedEvent(teamInfo);
                    break;
                case "get_team":
                    // On success the whole data object is deserialized as TeamInfo. On failure,
                    // FAIL is posted with no team and with the server's error code and message.
                    if (!response.isSuccess()) {
                        MIMClient.getManager(EventManager.class).postGetTeamInfoEvent(ResultType.FAIL, null, response.getErrorCode(), response.getErrorMsg());
                    } else {
                        MIMClient.getManager(EventManager.class).postGetTeamInfoEvent(ResultType.SUCCESS, new Gson().fromJson(response.getDataObject().toString(), TeamInfo.class), null, null);
                    }
                    break;
                case "kicked":// 踢出
                    // The reason text picks the status code: same account login maps to IM_1001,
                    // admin operate maps to IM_1002, and any other or missing reason maps to
                    // IM_1000. The raw reason is passed along with it.
                    JSONObject data = response.getDataObject();
                    String reason = data.optString("reason");
                    String statusCode;
                    if(TextUtils.equals(reason,"same account login")){
                        statusCode=StatusCode.IM_1001.getCode();
                    }else if(TextUtils.equals(reason,"admin operate")){
                        statusCode=StatusCode.IM_1002.getCode();
                    }else{
                        statusCode=StatusCode.IM_1000.getCode();
                    }
                    // The from value is passed unchanged to the kicked event as fooer.
                    String fooer=data.optString("from");
                    MIMClient.getManager(EventManager.class).postAuthKickedEvent(fooer, reason, statusCode);
                    break;
                case "get_team_members":
                    if (!response.isSuccess()) {
                        MIMClient.getManager(EventManager.class).postGetTeamMembersEvent(ResultType.FAIL, null, response.getErrorCode(), response.getErrorMsg());
                    } else {
                        // Members are stored before the success event is posted, so listeners that
                        // read the database find them. Without a data object, the MemberList stays
                        // unfilled but is still posted as SUCCESS.
                        JSONObject memberObject = response.getDataObject();
                        MemberList memberList = new MemberList();
                        if (memberObject != null) {
                            memberList.setTeam_id(memberObject.optString("team_id"));
                            memberList.setTimetag(memberObject.optString("timetag"));
                            memberList.setMemberList(memberObject.optString("memberlist"));
                        }
                        saveTeamMembers(memberList);
                        MIMClient.getManager(EventManager.class).postGetTeamMembersEvent(ResultType.SUCCESS, memberList, null, null);
                    }
                    break;
                case "offMsg"://离线消息
                    if (response.getDataObject() != null) {
                        // Same as msg but with the offline flag true. handleReceiveMsg writes this
                        // flag into each message, and handleAVChatNotice uses it to skip the live
                        // call event.
                        handleReceiveMsg(response.getDataObject().optJSONArray("msgs"), response.getDataObject().optJSONArray("tids"), true);
                    }
                    break;
                case "check_team_sharefile_exist":
                    // An unsuccessful response, or an error while reading result, reports false.
                    boolean hasShareFile = false;
                    if (!response.isSuccess()) {
                        hasShareFile = false;
                    } else {
                        try {
                            hasShareFile = response.getDataObject().optBoolean("result");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The result goes to the callback returned for this sq. Only when no callback
                    // comes back is it posted as an event instead.
                    IMCallBack<Boolean> callBack = IMCallBackMap.pop(response.getSq());
                    if (callBack != null) {
                        callBack.callback(hasShareFile);
                    } else {
                        MIMClient.getManager(EventManager.class).postCheckFileExistEvent(hasShareFile);
                    }
                    break;
                case "get_team_bulletin_list":
                    if (!response.isSuccess()) {
                        MIMClient.getManager(EventManager.class).postGetTeamBulletinEvent(ResultType.FAIL, null, null, 0, response.getErrorCode(), response.getErrorMsg());
                    } else {
                        JSONObject bulletinData = response.getDataObject();
                        if (bulletinData != null) {
                            JSONArray bulletinList = bulletinData.optJSONArray("bulletinlist");
                            // Only the first entry of bulletinlist is parsed into BulletinInfo,
                            // and it is null when the list is missing or empty. team_id and
                            // totalcounts come from the data object, with totalcounts defaulting
                            // to 0. A successful response without data posts nothing.
                            MIMClient.getManager(EventManager.class).postGetTeamBulletinEvent(ResultType.SUCCESS, bulletinList != null && bulletinList.length() > 0 ? new Gson().fromJson(bulletinList.getString(0), BulletinInfo.class) : null, bulletinData.optString("team_id"), bulletinData.optInt("totalcounts"), null, null);
                        }
                    }
                    break;
                case "get_team_memberinfo":
                    break;
                case "refreshOnlineStatus":
                    break;
                case "add_team_managers":
                    // Only failure is posted from here. The SUCCESS form of this event is posted
                    // from the manager-add group notice in handlerNotice.
                    if (!response.isSuccess()) {
                        MIMClient.getManager(EventManager.class).postAddTeamManagerEvent(ResultType.FAIL, null, null, null, response.getErrorCode(),
                                response.getErrorMsg());
                    }
                    break;
                case "apply_team"://申请加入群
                    // Success reports only the team_id taken from the data object. Failure reports
                    // the server's error code and message.
                    if (response.isSuccess()) {
                        MIMClient.getManager(EventManager.class).postApplyTeamEvent(ResultType.SUCCESS, response.getDataObject().optString("team_id"), null, null);
                    } else {
                        MIMClient.getManager(EventManager.class).postApplyTeamEvent(ResultType.FAIL, null, response.getErrorCode(), response.getErrorMsg());
                    }
                    break;
                case "reject_team_apply":
                    // This relies on applyId having been set through setRejectApplyId before the
                    // response arrives. The matching stored application is marked as rejected by
                    // the current user, and the field is then cleared so a later response cannot
                    // reuse it. If team_id is missing, getString throws before the clear and
                    // applyId keeps its value.
                    if (response.isSuccess() && !TextUtils.isEmpty(applyId)) {
                        rejectTeamApply(applyId, response.getDataObject().getString("team_id"), MIMClient.getUsername());
                        applyId = "";
                    }
                    break;
                case "pass_team_apply":
                    break;
                case "update_team_taskmng"://更新代办
                    // getString makes id, taskmng_id and from required: a missing key throws into
                    // the outer catch and no event is posted. Failure posts one string, the error
                    // code followed by the error message.
                    if (response.isSuccess()) {
                        JSONObject taskObject = response.getDataObject();
                        MIMClient.getManager(EventManager.class).postUpdateTeamTaskmngEvent(taskObject.getString("id"), taskObject.getString("taskmng_id"), taskObject.getString("from"), null);
                    } else {
                        MIMClient.getManager(EventManager.class).postUpdateTeamTaskmngEvent(null, null, null, TextUtils.concat(response.getErrorCode(), response.getErrorMsg()).toString());
                    }
                    break;
                case "add_team_bulletin"://添加群公告
                    if (response.isSuccess()) {
                        // account and team_id are read as separate fields, and the whole data
                        // object is also deserialized as BulletinInfo for the same event.
                        JSONObject bulletinObject = response.getDataObject();
                        String account = bulletinObject.optString("account");
                        String teamId = bulletinObject.optString("team_id");
                        BulletinInfo bulletinInfo = new Gson().fromJson(bulletinObject.toString(), BulletinInfo.class);
                        MIMClient.getManager(EventManager.class).postGroupBulletAddEvent(ResultType.SUCCESS, account, teamId, bulletinInfo, null, null);
                    } else {
                        MIMClient.getManager(EventManager.class).postGroupBulletAddEvent(ResultType.FAIL, null, null, null, response.getErrorCode(),
                                response.getErrorMsg());
                    }
                    break;
                case "setCache":
                    // A failed setCache posts nothing; the event object is only filled and posted
                    // on success.
                    CacheInfoEvent cacheEvent = new CacheInfoEvent();
                    if (response.isSuccess()) {
                        gson = new Gson();
                        // The cache is parsed from the raw data string rather than from the data
                        // object.
                        CacheInfo cacheInfo = gson.fromJson(response.getData(), CacheInfo.class);
                        CacheInfo oldCache = MIMClient.getManager(SettingManager.class).getCacheInfo();
                        //如果当前配置不是最新，直接无视
                        if(oldCache !=null && oldCache.getTimestamp()!=null && cacheInfo.getTimestamp()!=null && cacheInfo.getTimestamp() < oldCache.getTimestamp()){
                            // This return leaves handleResult at once, so no cache event is
                            // posted, though the finally block still runs. Example: a stored
                            // timestamp of 7 and an incoming one of 5 return here, while equal
                            // timestamps, or a missing timestamp on either side, go on to the
                            // diff.
                            return;
                        }
                        DiffCacheEvent event;
                        long begin = System.currentTimeMillis();
                        // The diff compares the cache read before saveCacheInfo with the new one,
                        // and both the new cache and its diff go out in one CacheInfoEvent.
                        event = MIMClient.getManager(SettingManager.class).diffCache(oldCache, cacheInfo);
                        MLog.d("diffcache cost:" + (System.currentTimeMillis() - begin) + "ms" + event);
                        MIMClient.getManager(SettingManager.class).saveCacheInfo(cacheInfo);
                        cacheEvent.setCacheInfo(cacheInfo);
                        cacheEvent.setDiffCacheEvent(event);
                        MIMClient.getManager(EventManager.class).postCacheInfoEvent(cacheEvent);
                    }
                    break;
                case "syncDone":
                    // A rejected syncDone is sent again through ChatManager instead of the channel
                    // context. A successful one needs no action.
                    if (!response.isSuccess()) {
                        MIMClient.getManager(ChatManager.class).sendBytes(IMRequest.prepareSyncDone());
                    }
                    break;
                default:
                    // Unknown cids are logged only in debug builds; otherwise they are just cached
                    // by sq.
                    if (MIMClient.isDebug()) {
                        MLog.e("no handler ..." + response.getCid());
                    }
                    break;
            }
        } catch (Exception e) {
            // An Exception from any branch ends handling of this response with only a log entry,
            // and events that branch had not yet posted are never posted.
            MLog.e(e);
        } finally {
            // Runs for every response, including the early return from the setCache branch.
            if (MIMClient.isDebug()) {
                  MLog.d("handleResult finally cid =" + response.getCid());
            }
        }
    }

    /**
     * Turns one batch into IMMessage objects, then stores and announces them. The steps run in
     * order: parse and filter each entry, sort the kept ones by timestamp, route each by message
     * type, store chat and service messages in one createOrUpdate call, post one received event or
     * store the tids, and last post the queued events. This order lets notice handlers change
     * flags on batch messages before the batch is stored.
     */
    private void handleReceiveMsg(JSONArray msgsOjb, JSONArray tidObj, boolean isOffMsg) throws SQLException {
        // tidInfo is always created, so the event or the TidManager call below always receives an
        // object; when tids is absent, no list is set on it.
        TidInfo tidInfo = new TidInfo();
        if (tidObj != null) {
            int size = tidObj.length();
            List<String> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                list.add(tidObj.optString(i));
            }
            tidInfo.setTids(list);
        }
        // messagesSet collects what goes into the received event, realAddList collects what this
        // method stores itself, and afterMsgEvents holds events that must wait until the batch is
        // stored.
        List<IMMessage> messagesSet = new ArrayList<>();
        List<IMMessage> realAddList = new ArrayList<>();//保存到数据库的消息列表
        List<Object> afterMsgEvents = new ArrayList<>();
        if (msgsOjb != null) {
            JSONObject jsonObject;
            IMMessage message;
            int size = msgsOjb.length();
            List<IMMessage> messageList = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                jsonObject = msgsOjb.optJSONObject(i);
                // Each message starts as locally unread and carries the batch's offline flag; the
                // sender and at-me checks below may then change these flags.
                message = new IMMessage();
                //设置默认本地没读
                message.setIsLocalRead(0);
                //消息本地转换存入离线、在线状态
                message.setOffline(isOffMsg);
                message.setBody(jsonObject.optString("body"));
                message.setFId(jsonObject.optString("fId"));
                message.setFName(jsonObject.optString("fName"));
                message.setMid(jsonObject.optString("mid"));
                message.setScene(jsonObject.optString("scene"));
                message.setSetting(jsonObject.optString("setting"));
                message.setSubType(jsonObject.optInt("subType"));
                //消息时间戳处理
                try {
                    // The millisecond time is the seconds string followed by the first three
                    // characters of timestamp_u. For example, timestamp 42 with timestamp_u 987654
                    // gives 42987. When timestamp_u is absent or shorter than three characters, or
                    // the joined text is not a number, the fallback multiplies the seconds by
                    // 1000, giving 42000.
                    message.setTimestamp(Long.parseLong(jsonObject.optString("timestamp") + jsonObject.optString("timestamp_u").substring(0, 3)));
                } catch (Exception e) {
                    MLog.e(e.getLocalizedMessage());
                    message.setTimestamp(jsonObject.optLong("timestamp") * 1000);
                }

                message.setToId(jsonObject.optString("toId"));
                message.setType(jsonObject.optInt("type"));
                message.setPush(jsonObject.optString("push"));
                message.setReadIds(jsonObject.optString("readIds"));
                message.setReadAppkeys(jsonObject.optString("readAppkeys"));
                message.setAtIds(jsonObject.optString("atIds"));
                message.setAtAppkeys(jsonObject.optString("atAppkeys"));
                message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SEND_SUCCESS.getState());
                message.setSId(jsonObject.optString("sId"));
                //设置来源appkey
                String fApp = jsonObject.optString("fApp");
                String wxKey = jsonObject.optString("app_key");
                // The raw sId set above is replaced by SidManager's sid built from sId, fApp and
                // app_key, so the stored sId depends on all three values.
                String sid = MIMClient.getManager(SidManager.class).createUniqueSid(jsonObject.optString("sId"), fApp, wxKey);
                message.setSId(sid);
                message.setfApp(fApp);
                message.setApp_key(wxKey);
                // 处理自己的消息未读为已读
                if (message.isSender()) {
                    // Messages the current user sent start out read locally.
                    message.setIsLocalRead(1);
                }
                // 是否AtMe处理
                if (message.getAtIds().contains(MIMClient.getUsername())) {
                    // This is a substring test on the raw atIds string against the current
                    // username.
                    message.setIsAtMe(1);
                }
                //消息过滤
                boolean filted = false;//是否被过滤的标识 默认为false 未被过滤
                // Filters run in chain order, and the first one that returns true drops the
                // message.
                if (filters!=null) {
                    for (MsgFilter filter : filters) {
                        filted = filter.filter(message);
                        if (filted) {
                            break;
                        }
                    }
                }
                // Only messages that no filter claimed are kept; dropped ones are neither stored
                // nor posted.
                if(!filted){
                    //消息过滤完毕 确定是否主动回调给app
                    messageList.add(message);
                }
            }
            if (messageList != null && !messageList.isEmpty()) {
                //同一批的消息排序后再处理
                Collections.sort(messageList, new Comparator<IMMessage>() {
                    @Override
                    public int compare(IMMessage lhs, IMMessage rhs) {
                        // Orders by ascending timestamp, using the sign of the difference.
                        // Collections.sort is stable, so messages with equal timestamps keep their
                        // arrival order. The order matters to the own-read notice, which walks the
                        // batch only up to the notice itself.
                        if (lhs.getTimestamp() - rhs.getTimestamp() > 0) {
                            return 1;
                        }
                        if (lhs.getTimestamp() - rhs.getTimestamp() < 0) {
                            return -1;
                        }
                        return 0;
                    }
                });
                //消息分发处理
                for (IMMessage imMessage : messageList) {
                    // The offline flag is written again after filtering, so each routed message
                    // carries the batch's value.
                    imMessage.setOffline(isOffMsg);
                    // Messages without a mid are skipped only here, after filtering and sorting.
                    // They stay in messageList, so notice handlers that scan the batch can still
                    // change them.
                    if (TextUtils.isEmpty(imMessage.getMid())) {//没有mid的消息丢弃
                        continue;
                    }
                    message = imMessage;
                    // Types other than the four cases below are neither stored nor posted.
                    switch (message.getMessageType()) {
                        case MESSAGE_CHAT:
                            //聊天消息处理 入库
                            message = filter(message);
                            // filter returns the same instance after adjusting its local read and
                            // hidden flags, and that object is both stored and posted.
                            realAddList.add(message);
                            messagesSet.add(message);
                            break;
                        case MESSAGE_NOTIFICATION_NORMAL:
                            //私信通知消息
                            if(handlerP2pNormal(message,messageList,afterMsgEvents)){
                                messagesSet.add(message);
                            }
                            break;
                        case MESSAGE_NOTIFICATION_GROUP://群组信息处理
                            //拦截处理相关
                            if (handlerNotice(message)) {
                                messagesSet.add(message);
                                for (ImInterceptor interceptor : MIMClient.getInstance().getInterceptors()) {
                                    if (interceptor instanceof GroupNoticeInterceptor) {
                                        if (interceptor.intercept(message)) {
                                            break;
                                        }
                                    }
                                }
                            }
                            break;
                        case MESSAGE_OTHER://服务号通知
                            // Service messages reach the ServiceNoInterceptors before filtering.
                            // An interceptor that returns true only stops the remaining
                            // interceptors; the message is still filtered, stored and posted.
                            for (ImInterceptor interceptor : MIMClient.getInstance().getInterceptors()) {
                                if (interceptor instanceof ServiceNoInterceptor) {
                                    if (interceptor.intercept(message)) {
                                        break;
                                    }
                                }
                            }
                            //消息处理 入库
                            message = filter(message);
                            realAddList.add(message);
                            messagesSet.add(message);
                            break;
                        // Other message types are dropped without any log.
                        default:
                    }
                }
            }
        }
        //数据保存
        MIMClient.getManager(MessageManager.class).createOrUpdate(realAddList);//消息入库
        // tidInfo travels with the received event when there is one; otherwise it goes to
        // TidManager.add here.
        if (!messagesSet.isEmpty()) {
            //表示有消息待处理，往上抛事件
            MIMClient.getManager(EventManager.class).postMessageReceivedEvent(messagesSet, tidInfo);
        } else {
            //没有消息待处理，直接把tid更新到本地数据库
            MIMClient.getManager(TidManager.class).add(tidInfo);
        }
        // The only events queued in afterMsgEvents are MessageRecallEvents. They are posted to
        // EventBus last, after the batch has been stored and the received event posted.
        for(Object event : afterMsgEvents){
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 按子类型处理消息的本地状态
     *
     * @param message
     */
    private IMMessage filter(IMMessage message) {
        //消息级别处理
        if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_TELEPHONE) {
            //呼叫消息特殊处理
            message.serial();
            // A call message is hidden, with deleted state 2, and marked read in two cases: when
            // there is no groupCall and messageType is 0 or 3, or when groupCall is present and
            // messageType is 0 or 2. For example, a group call with type 3 stays visible and
            // unread, while a one-to-one call with type 3 is hidden.
            if (message.getElementMideaCall() != null) {
                //满足以下条件 则消息不显示并不计算未读数
                if (TextUtils.isEmpty(message.getElementMideaCall().groupCall) && (TextUtils.equals(message.getElementMideaCall().messageType, "0") || TextUtils.equals(message.getElementMideaCall().messageType, "3")) ||
                        (!TextUtils.isEmpty(message.getElementMideaCall().groupCall) && (TextUtils.equals(message.getElementMideaCall().messageType, "0") || TextUtils.equals(message.getElementMideaCall().messageType, "2")))) {
                    message.setMsgIsDeleted(2);
                    message.setIsLocalRead(1);
                }
            }
        } else if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_TASKMNG
                || message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_TASK_NOTICE) {
            //待办消息，全部默认为已读
            message.setIsLocalRead(1);
        }
        // Returns the same instance it was given. Task subtypes are only marked read, and other
        // subtypes pass through unchanged.
        return message;
    }

    /**
     * 处理私信通知消息，返回是否需要抛出消息事件
     *
     * @param message
     */
    private boolean handlerP2pNormal(IMMessage message,List<IMMessage> messageList,List<Object> afterMsgEvents) {
        // postMsg stays false unless a branch stores the notice. So read and recall notices are
        // never posted or stored by this path, and subtypes without a case are dropped.
        boolean postMsg = false;
        switch (message.getMessageSubType()) {
            case MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP://红包tip
                //红包tip特殊处理
                try {
                    // The tip's session comes from the sid in its body, made unique with the
                    // notice's own fApp and app_key. If the body is not JSON, the notice keeps its
                    // sId and unread flag but is still stored and posted.
                    String sId = new JSONObject(message.getBody()).getString("sid");
                    message.setSId(MIMClient.getManager(SidManager.class).createUniqueSid(sId, message.getfApp(), message.getApp_key()));
                    message.setIsLocalRead(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Stored here because notices never enter realAddList. A SQLException leaves
                    // postMsg false, so the tip is not posted either.
                    MIMClient.getManager(MessageManager.class).createOrUpdate(message);
                    postMsg = true;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_MINE_READ:
                try {
                    JSONObject object = new JSONObject(message.getBody());
                    JSONArray jsonSids = object.optJSONArray("sids");
                    // A sids list takes priority and marks whole sessions read in both messages
                    // and sessions. Only when sids is absent or empty is the per-message mids list
                    // used.
                    if(jsonSids!=null && jsonSids.length()>0){
                        String [] sids = new String[jsonSids.length()];
                        for (int i = 0; i < jsonSids.length(); i++) {
                            sids[i] = jsonSids.getString(i);
                        }
                        MIMClient.getManager(MessageManager.class).hasReadBySids(sids);
                        MIMClient.getManager(SessionManager.class).hasReadBySids(sids);
                        MLog.i("其他端已读sids: "+ Arrays.toString(sids));
                        MIMClient.getManager(EventManager.class).postMessageMineReadEvent(sids);
                        // Batch messages are not stored yet, so they are flagged here as well; the
                        // batch's own createOrUpdate then keeps the flag. The walk starts at the
                        // oldest message and stops at this notice, so only messages sorted before
                        // it are touched. A batch of one holds only the notice itself.
                        if(messageList!=null && messageList.size()>1){
                            for(IMMessage item : messageList){
                                if(ArrayUtils.contain(sids,item.getSId())){
                                    item.setIsLocalRead(1);
                                }
                                if(item==message){
                                    break;
                                }
                            }
                        }
                    }else{
                        JSONArray jsonMids = object.optJSONArray("mids");
                        if(jsonMids!=null && jsonMids.length()>0){
                            int len = jsonMids.length();
                            String [] mids = new String[len];
                            for (int i = 0; i < len; i++) {
                                mids[i] = jsonMids.getString(i);
                            }
                            // Stored messages matching the mids are marked read one at a time,
                            // each with its own event. Their sids are collected without duplicates
                            // so the sessions' unread counts are refreshed in one call.
                            List<IMMessage> messages = MIMClient.getManager(MessageManager.class).queryByMids(mids);
                            int messageLen = messages!=null?messages.size():0;
                            MLog.i("其他端已读mids: "+ Arrays.toString(mids)+" || messages.len() = "+messageLen+"|| mids.len()="+mids.length);
                            Set<String> sids = new HashSet<>();
                            for(int i=0;i<messageLen;i++){
                                IMMessage item = messages.get(i);
                                item.setIsLocalRead(1);
                                MIMClient.getManager(MessageManager.class).createOrUpdate(item);//改一条
                                MIMClient.getManager(EventManager.class).postMessageMineReadEvent(item.getMid(),item.getSId());
                                sids.add(item.getSId());
                            }
                            MIMClient.getManager(SessionManager.class).updateUnreadBySids(sids.toArray(new String[0]));
                            if(messageList!=null && messageList.size()>1){
                                for(IMMessage item : messageList){
                                    if(ArrayUtils.contain(mids,item.getMid())){
                                        item.setIsLocalRead(1);
                                    }
                                    if(item==message){
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ:
                // readid is the notice sender. It is added, with the notice's fApp, to the read
                // ids of each stored message whose mid is listed, and that message also loses its
                // at-me flag and becomes locally read.
                String readid = message.getFId();
                try {
                    JSONObject object = new JSONObject(message.getBody());
                    JSONArray jsonArray = object.optJSONArray("mids");
                    if(jsonArray!=null && jsonArray.length()>0){
                        String [] mids = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mids[i] = jsonArray.getString(i);
                        }
                        List<IMMessage> messages = MIMClient.getManager(MessageManager.class).queryByMids(mids);
                        for(int i=0;i<messages.size();i++){
                            IMMessage item = messages.get(i);
                            item.addReadids(readid,message.getfApp());
                            item.setIsAtMe(0);//取消提醒
                            item.setIsLocalRead(1);//其他设备或者客户端已读
                            MIMClient.getManager(MessageManager.class).createOrUpdate(item);//改一条
                            MIMClient.getManager(EventManager.class).postMessageReadStatusChangeEvent(item);
                        }
                        // Unlike the own-read case, every batch message with a listed mid is
                        // updated here, including ones sorted after this notice.
                        if(messageList!=null && messageList.size()>1){
                            for(IMMessage item : messageList){
                                if(ArrayUtils.contain(mids,item.getMid())){
                                    item.addReadids(readid,message.getfApp());
                                    item.setIsAtMe(0);//取消提醒
                                    item.setIsLocalRead(1);
                                }
                            }
                        }
                    }
                } catch (JSONException | SQLException e) {
                    e.printStackTrace();
                }
                break;
            case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL:
                try {
                    JSONObject object = new JSONObject(message.getBody());
                    // mids is a JSON array held as a string and parsed with Gson. Matching batch
                    // messages get delivery state 3, lose at-me, become read and add the current
                    // user to their read ids; stored copies are not changed here.
                    String mids = object.optString("mids");
                    Gson gson = new Gson();
                    String []midArray = gson.fromJson(mids,String[].class);
                    if(messageList!=null && messageList.size()>1){
                        for(IMMessage item : messageList){
                            if(item!=null && ArrayUtils.contain(midArray,item.getMid())){
                                item.setIsAtMe(0);//取消提醒
                                item.setIsLocalRead(1);
                                item.addReadids(MIMClient.getUsername(),null);//把自己加入已读
                                item.setMsgDeliveryState(3);//撤回成功
                            }
                        }
                    }
                    //消息入库后再抛出撤回事件
                    message.setIsLocalRead(1);
                    // The recall event carries the raw body and timestamp. It waits in
                    // afterMsgEvents, which handleReceiveMsg drains only after its batch
                    // createOrUpdate.
                    afterMsgEvents.add(new MessageRecallEvent(message.getBody(),message.getTimestamp()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_TIP://文件发送通知tip
                try {
                    // Stored here directly, as with the red-packet tip. It is posted only if
                    // storing succeeds.
                    MIMClient.getManager(MessageManager.class).createOrUpdate(message);
                    postMsg = true;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
        }
        return postMsg;
    }

    /**
     * 处理群通知消息，按需入库，返回是否需要抛出消息事件
     *
     * @param noticeMessage
     */
    private synchronized boolean handlerNotice(IMMessage noticeMessage) {
        // Each case may clear postMsg, which controls sending in the received event, and
        // insertMsg, which controls storing the notice. Both start true, so subtypes without a
        // case are stored and posted. The method is synchronized, so only one thread at a time
        // runs notice handling on this handler.
        boolean postMsg = true;
        boolean insertMsg = true;
        try {
            JSONObject noticeObject;
            String team_id;
            String from;
            switch (noticeMessage.getMessageSubType()) {
                case MESSAGE_NOTIFICATION_GROUP_CREATE_BEPASSIVE://被动创建群，表示被邀请拉入群
                {
                    // The body is the team record. It is inserted or updated by team_id and read
                    // again for the join event. The team id is cached even when the database step
                    // fails, and the notice itself is neither stored nor posted.
                    TeamInfo teamInfo = new Gson().fromJson(noticeMessage.getBody(), TeamInfo.class);
                    try {
                        TeamInfo oldTeamInfo = DaoFactory.getTeamInfoDao().queryForTeamId(teamInfo.getTeam_id());
                        if (oldTeamInfo != null) {
                            DaoFactory.getTeamInfoDao().update(teamInfo);
                        } else {
                            DaoFactory.getTeamInfoDao().create(teamInfo);
                        }
                        MIMClient.getManager(EventManager.class).postTeamJoinEvent(DaoFactory.getTeamInfoDao().queryForTeamId(teamInfo.getTeam_id()), noticeMessage);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        //不管什么情况，都要刷新缓存
                        MIMClient.getManager(GroupChatManager.class).addCacheTeamid(teamInfo.getTeam_id());
                        postMsg = false;
                    }
                    insertMsg = false;
                }
                break;
                case MESSAGE_NOTIFICATION_GROUP_KICK://踢人
                {
                    try {
                        JSONObject content = new JSONObject(noticeMessage.getBody());
                        from=content.optString("from");
                        team_id = content.optString("team_id");
                        String teamname = content.optString("teamname");
                        String nick_in_team = content.optString("nick_in_team");
                        String fApp=content.optString("fApp");
                        // The notice is ignored unless the team is known locally. EXIST passes.
                        // UNKNOWN calls exists again and passes only if the second answer is not
                        // null. Any other state, or a null state, is ignored. Example: UNKNOWN
                        // followed by EXIST on the second call passes.
                        GroupChatManager.State state = MIMClient.getManager(GroupChatManager.class).exists(team_id);
                        if (state != GroupChatManager.State.EXIST
                                && (state != GroupChatManager.State.UNKNOWN
                                    || MIMClient.getManager(GroupChatManager.class).exists(team_id) == null)) {
                            //本地没有该群，不理会这条通知
                            postMsg=false;
                            insertMsg=false;
                        }else{
                            TeamInfo teamInfo = MIMClient.getManager(GroupChatManager.class).getTeamInfoLocal(team_id);
                            if (teamInfo != null) {
                                refreshGroupTopAccount(team_id, content.optString("topAccount"), content.optString("topAppkey"));
                                //解析被踢的成员
                                List<String> targetList = null;
                                JSONArray targetArray = null;
                                // A JSON null targets value prints as the text null and is treated
                                // as absent. Empty entries are skipped.
                                Object targetObj = content.opt("targets");
                                if (targetObj != null && !TextUtils.equals(String.valueOf(targetObj), "null")) {
                                    targetArray = (JSONArray) content.opt("targets");
                                }
                                if (targetArray != null && targetArray.length() > 0) {
                                    targetList = new ArrayList<>();
                                    for (int i = 0; i < targetArray.length(); i++) {
                                        String target = (String) ((JSONArray) targetArray).get(i);
                                        if (!TextUtils.isEmpty(target)) {
                                            targetList.add(target);
                                        }
                                    }
                                }
                                //删除群成员数据
                                DaoFactory.getGroupMemberDao().delete(team_id, from,fApp);
                                // There are three outcomes. If the current user is among the
                                // targets, a quit event is posted and the notice is stored and
                                // posted. If the current user did the kick, the team is removed
                                // locally and a quit event is posted, but the notice is dropped.
                                // Otherwise the notice is dropped.
                                if(targetList!=null && targetList.contains(MIMClient.getUsername())){
                                    //删除自己通知
                                    MIMClient.getManager(EventManager.class).postTeamQuitEvent(team_id, from, teamname, nick_in_team);
                                }else if(TextUtils.equals(from, MIMClient.getUsername())){
                                    //如果是自己操作的话，清除本地缓存，通知其他端退群
                                    MIMClient.getManager(GroupChatManager.class).removeTeamLocal(team_id);
                                    MIMClient.getManager(EventManager.class).postTeamQuitEvent(team_id, from, teamname, nick_in_team);
                                    postMsg = false;
                                    insertMsg = false;
                                }else{
                                    postMsg = false;
                                    insertMsg = false;
                                }
                            }else{
                                postMsg = false;
                                insertMsg = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case MESSAGE_NOTIFICATION_GROUP_QUIT:// 退出
                {
                    noticeObject = new JSONObject(noticeMessage.getBody());
                    team_id = noticeObject.optString("team_id");
                    from = noticeObject.optString("from");
                    String teamname = noticeObject.optString("teamname");
                    String nick_in_team = noticeObject.optString("nick_in_team");
                    // The team is removed locally whoever left, but the quit event is posted only
                    // when the leaver is the current user, and the notice is stored and posted
                    // either way. A body that is not JSON throws to the outer catch, which returns
                    // true without storing.
                    MIMClient.getManager(GroupChatManager.class).removeTeamLocal(team_id);
                    // 是否自己
                    if (TextUtils.equals(from, MIMClient.getUsername())) {
                        MIMClient.getManager(EventManager.class).postTeamQuitEvent(team_id, from, teamname, nick_in_team);
                    }
                }
                break;
                case MESSAGE_NOTIFICATION_GROUP_JOIN://加入群通知
                    try {
                        noticeObject = new JSONObject(noticeMessage.getBody());
                        from = noticeObject.optString("from");
                        team_id = noticeObject.optString("team_id");
                        String teamname = noticeObject.optString("teamname");
                        String fApp =noticeObject.optString("fApp");
                        String nick_in_team = noticeObject.optString("nick_in_team");
                        JSONArray fromArray = noticeObject.optJSONArray("fromArr");
                        JSONArray nickInTeamArray = noticeObject.optJSONArray("nick_in_teamArr");
                        refreshGroupTopAccount(team_id, noticeObject.optString("topAccount"), noticeObject.optString("topAppkey"));
                        // When fromArr and nick_in_teamArr are both non-empty, one member-add
                        // event is posted per fromArr entry, using the nickname at the same index.
                        // For example, [a,b] with [x,y] gives two events: a with x and b with y. A
                        // shorter nickname array throws JSONException, which stops the loop and
                        // skips the updates below.
                        if (fromArray != null && fromArray.length() > 0 && nickInTeamArray != null && nickInTeamArray.length() > 0) {
                            for (int i = 0; i < fromArray.length(); i++) {
                                MIMClient.getManager(EventManager.class).postTeamMemberAddEvent(fromArray.getString(i), team_id, teamname,fApp, TextUtils.isEmpty(nickInTeamArray.getString(i)) ? "" : nickInTeamArray.getString(i));
                            }
                        } else {
                            MIMClient.getManager(EventManager.class).postTeamMemberAddEvent(from, team_id, teamname, fApp, nick_in_team);
                        }
                        // Stored applications from the joiner whose body contains the team id get
                        // applyTeamResult 1 when the notice's fId is the current user, and 2
                        // otherwise. passTeamApply then applies the same rule to rows found by a
                        // direct subType query.
                        List<IMMessage> list = MIMClient.getManager(MessageManager.class).query(from,MessageType.MESSAGE_NOTIFICATION_GROUP,MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE);
                        if(list!=null && !list.isEmpty()){
                            for(IMMessage item : list){
                                if(item!=null && !TextUtils.isEmpty(item.getBody()) && item.getBody().contains(team_id)){
                                    //修改
                                    HashMap<String, String> localMessageExtMap = new HashMap<String, String>();
                                    if (TextUtils.isEmpty(noticeMessage.getFId()) || !TextUtils.equals(noticeMessage.getFId(), MIMClient.getUsername())) {
                                        localMessageExtMap.put("applyTeamResult", "2");
                                    } else {
                                        localMessageExtMap.put("applyTeamResult", "1");
                                    }

                                    item.setMsgLocalExt(new Gson().toJson(localMessageExtMap));
                                    MIMClient.getManager(MessageManager.class).createOrUpdate(item);
                                }
                            }
                        }
                        passTeamApply(from,team_id,noticeMessage.getFId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_NOTIFICATION_GROUP_DISMISS://解散
                    try {
                        noticeObject = new JSONObject(noticeMessage.getBody());
                        from = noticeObject.optString("from");
                        team_id = noticeObject.optString("team_id");
                        String teamname = noticeObject.optString("teamname");
                        // The notice is moved into a p2p conversation with the current user, with
                        // a sId of team, the delimiter and the username. The team is then removed
                        // locally, and the rewritten notice is stored and posted.
                        noticeMessage.setSId("team" + MIMClient.getSidDelimiter() + MIMClient.getUsername());
                        noticeMessage.setToId(MIMClient.getUsername());
                        noticeMessage.setScene("p2p");
                        MIMClient.getManager(GroupChatManager.class).removeTeamLocal(team_id);
                        postMsg = true;
                        insertMsg = true;
                        MIMClient.getManager(EventManager.class).postGroupDismissEvent(from, team_id, teamname);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_NOTIFICATION_GROUP_MODIFY://群设置
                    try {
                        // The teaminfo field is written over the stored team and read again for
                        // the change event. A SQLException from the update goes to the outer
                        // catch, which returns true without storing the notice.
                        JSONObject object = new JSONObject(noticeMessage.getBody());
                        String teamStr = object.optString("teaminfo");
                        TeamInfo teaminfo = new Gson().fromJson(teamStr, TeamInfo.class);
                        if (teaminfo != null) {
                            DaoFactory.getTeamInfoDao().update(teaminfo);
                            MIMClient.getManager(EventManager.class).postTeamInfoChangeEvent(DaoFactory.getTeamInfoDao().queryForTeamId(teaminfo.getTeam_id()));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_NOTIFICATION_GROUP_CREATOR_CHANGE://群主变更
                    try {
                        JSONObject changeOwnerObject = new JSONObject(noticeMessage.getBody());
                        String appKey = changeOwnerObject.optString("fApp");
                        String fromAccount = changeOwnerObject.optString("from");
                        String toAccount = changeOwnerObject.optString("to");
                        String teamId = changeOwnerObject.optString("team_id");
                        // For the given team and fApp, the old owner's role becomes 3 and the new
                        // owner's becomes 1. Top accounts are refreshed before the event is
                        // posted, and the notice is stored and posted.
                        DaoFactory.getGroupMemberDao().updateRole(teamId, appKey, fromAccount, String.valueOf(3));
                        DaoFactory.getGroupMemberDao().updateRole(teamId, appKey, toAccount, String.valueOf(1));
                        refreshGroupTopAccount(teamId, changeOwnerObject.optString("topAccount"), changeOwnerObject.optString("topAppkey"));
                        MIMClient.getManager(EventManager.class).postGroupCreatorChangeEvent(fromAccount, toAccount, teamId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_NOTIFICATION_GROUP_MANAGER_ADD:// 增加管理员
                    try {
                        JSONObject jsonObject = new JSONObject(noticeMessage.getBody());
                        // Each accounts entry is copied as a string and posted in a SUCCESS
                        // manager-add event, along with the team and the operator. The notice is
                        // stored and posted.
                        String accounts[] = null;
                        JSONArray arraies = jsonObject.optJSONArray("accounts");
                        accounts = new String[arraies.length()];
                        for (int i = 0; i < arraies.length(); i++) {
                            accounts[i] = arraies.get(i).toString();
                        }

                        String fromGroupManager = jsonObject.optString("from");
                        String team_idGroupManager = jsonObject.optString("team_id");
                        refreshGroupTopAccount(team_idGroupManager, jsonObject.optString("topAccount"), jsonObject.optString("topAppkey"));
                        MIMClient.getManager(EventManager.class).postAddTeamManagerEvent(ResultType.SUCCESS, team_idGroupManager, fromGroupManager, accounts, null, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_NOTIFICATION_GROUP_MANAGER_REMOVE://删除管理员
                    try {
                        JSONObject jsonObject = new JSONObject(noticeMessage.getBody());
                        String accounts[] = null;
                        // Mirrors the add case but posts the remove event; the notice is still
                        // stored and posted.
                        JSONArray arraies = jsonObject.optJSONArray("accounts");
                        accounts = new String[arraies.length()];
                        for (int i = 0; i < arraies.length(); i++) {
                            accounts[i] = arraies.get(i).toString();
                        }
                        String fromGroupManager = jsonObject.optString("from");
                        String team_idGroupManager = jsonObject.optString("team_id");
                        refreshGroupTopAccount(team_idGroupManager, jsonObject.optString("topAccount"), jsonObject.optString("topAppkey"));
                        MIMClient.getManager(EventManager.class).postRemoveTeamManagerEvent(team_idGroupManager, fromGroupManager, accounts);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE://入群申请
                {
                    //先删除本地相同的申请消息，再重新入库
                    SQLiteDatabase db = IMSQLiteOpenHelper.getHelper().getWritableDatabase();
                    // Message rows with the same body, fId and sId are deleted first. insertMsg
                    // stays true, so the new notice is stored after the earlier identical rows are
                    // gone.
                    db.delete("Message", "body = ? and fId = ? and sId= ?", new String[]{noticeMessage.getBody(), noticeMessage.getFId(), noticeMessage.getSId()});
                }
                break;
                case MESSAGE_NOTIFICATION_GROUP_UPDATE_MEMBER_INFO://群成员信息变更
                {
                    postMsg = true;
                    // The body is a Member record. It is inserted or updated, and its team
                    // nickname is written into fName of that member's messages in the team.
                    Member member = new Gson().fromJson(noticeMessage.getBody(), Member.class);
                    DaoFactory.getGroupMemberDao().createOrUpdate(member);
                    MIMClient.getManager(MessageManager.class).updateFname(member.getAccount(), member.getTeam_id(), member.getNick_in_team());
                }
                break;
                case MESSAGE_NOTIFICATION_GROUP_REJECT:
                    try {
                        JSONObject rejectjsonObject = new JSONObject(noticeMessage.getBody());
                        // This local applyId hides the field of the same name and holds the body's
                        // from. The notice is kept only when that value is the current user, but
                        // the stored application is updated either way, with the notice's fId as
                        // the rejecting account.
                        String account = noticeMessage.getFId();
                        String team_idReject = rejectjsonObject.optString("team_id");
                        String applyId = rejectjsonObject.optString("from");
                        if (TextUtils.isEmpty(applyId) || !TextUtils.equals(applyId, MIMClient.getUsername())) {
                            postMsg = false;
                            insertMsg = false;
                        } else {
                            postMsg = true;
                            insertMsg = true;
                        }
                        rejectTeamApply(applyId, team_idReject, account);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_NOTIFICATION_GROUP_AGREE:
                    try {
                        JSONObject agreejsonObject = new JSONObject(noticeMessage.getBody());
                        String account = agreejsonObject.optString("from");
                        String account_to = noticeMessage.getFId();
                        String team_id_agree = agreejsonObject.optString("team_id");
                        // Uses the same applyTeamResult rule as the join notice, with the notice's
                        // fId choosing between 1 and 2. The agree notice itself is never stored or
                        // posted, even when parsing fails.
                        List<IMMessage> list = MIMClient.getManager(MessageManager.class).query(account,MessageType.MESSAGE_NOTIFICATION_GROUP,MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE);
                        if(list!=null && !list.isEmpty()){
                            for(IMMessage item : list){
                                if(item!=null && !TextUtils.isEmpty(item.getBody()) && item.getBody().contains(team_id_agree)){
                                    //修改
                                    HashMap<String, String> localMessageExtMap = new HashMap<String, String>();
                                    if (TextUtils.isEmpty(account_to) || !TextUtils.equals(account_to, MIMClient.getUsername())) {
                                        localMessageExtMap.put("applyTeamResult", "2");
                                    } else {
                                        localMessageExtMap.put("applyTeamResult", "1");
                                    }

                                    item.setMsgLocalExt(new Gson().toJson(localMessageExtMap));
                                    MIMClient.getManager(MessageManager.class).createOrUpdate(item);
                                }
                            }
                        }
                        passTeamApply(account,team_id_agree,account_to);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    insertMsg = false;
                    postMsg = false;
                    break;
                case MESSAGE_NOTIFICATION_GROUP_CALL_AVCHAT:
                    // Both flags follow handleAVChatNotice, so a call notice is stored exactly
                    // when it is posted.
                    insertMsg = postMsg = handleAVChatNotice(noticeMessage);
                    break;
                case MESSAGE_NOTIFICATION_GROUP_TIPS_ADD_PRIVATE_GROUP:
                    // A sticky post keeps the latest PrivateGroupEvent in EventBus for subscribers
                    // that register later. The tip itself is not stored or posted.
                    JSONObject jsonObject = new JSONObject(noticeMessage.getBody());
                    // 提醒有新私群
                    PrivateGroupEvent privateGroupEvent = new PrivateGroupEvent();
                    privateGroupEvent.setId(jsonObject.optString("id"));
                    privateGroupEvent.setAccount(jsonObject.optString("account"));
                    privateGroupEvent.setApp_key(jsonObject.optString("app_key"));
                    EventBus.getDefault().postSticky(privateGroupEvent);
                    postMsg = false;
                    insertMsg = false;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // An exception escaping a case returns the flag as set so far, without storing the
            // notice, even when insertMsg was still true.
            e.printStackTrace();
            return postMsg;
        }
        // Storage failures below are only logged and do not change the returned flag.
        if (!insertMsg) {
            return postMsg;
        }
        try {
            MIMClient.getManager(MessageManager.class).createOrUpdate(noticeMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return postMsg;
    }

    /**
     * 刷新群内置置顶联系人
     *
     * @param teamId
     * @param topAccountStr
     * @param topAppkeyStr
     */
    private void refreshGroupTopAccount(String teamId, String topAccountStr, String topAppkeyStr) {
        // No scheduler is set, so the callable and consumers run on the calling thread before this
        // method returns. The local team's topAccount and topAppkey lists are replaced only by
        // non-empty JSON strings and then written back. Errors, such as a missing local team, go
        // to the error consumer and are only logged.
        Flowable.fromCallable(new Callable<TeamInfo>() {
            @Override
            public TeamInfo call() throws Exception {
                TeamInfo teamInfo = MIMClient.getManager(GroupChatManager.class).getTeamInfoLocal(teamId);
                if (!TextUtils.isEmpty(topAccountStr)) {
                    ArrayList<String> topAccount = new Gson().fromJson(topAccountStr, new TypeToken<ArrayList<String>>() {
                    }.getType());
                    teamInfo.setTopAccount(topAccount);
                }
                if (!TextUtils.isEmpty(topAppkeyStr)) {
                    ArrayList<String> topAppkey = new Gson().fromJson(topAppkeyStr, new TypeToken<ArrayList<String>>() {
                    }.getType());
                    teamInfo.setTopAppkey(topAppkey);
                }
                return teamInfo;
            }
        }).subscribe(new Consumer<TeamInfo>() {
            @Override
            public void accept(TeamInfo teamInfo) throws Exception {
                if (teamInfo != null) {
                    DaoFactory.getTeamInfoDao().update(teamInfo);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        });
    }

    /**
     * 处理音视频通知
     *
     * @param noticeMessage
     * @return
     */
    private boolean handleAVChatNotice(IMMessage noticeMessage) {
        // Decides whether a group call notice is stored and posted. CREATE and END always are.
        // INVITE, REDIAL and KICK_OUT are only when the current user is in targetUserIds, and
        // other operations are not. Example: INVITE with targets a, b, a and current user b gives
        // the list a, b and returns true.
        boolean postEvent = false;//默认不抛事件
        try {
            JSONObject object = new JSONObject(noticeMessage.getBody());
            String operation = object.optString("operation");
            String roomId = object.optString("roomId");//房间号
            JSONArray targetIds = object.optJSONArray("targetUserIds"); //用户列表
            ArrayList<String> list = new ArrayList<>();

            // Duplicates are removed while first-seen order is kept. A missing targetUserIds array
            // throws, and the catch turns that into false.
            for (int i = 0; i < targetIds.length(); i++) {
                String us = (String) (targetIds.get(i));
                if (!list.contains(us)) {
                    list.add((String) (targetIds.get(i))); //用户列表
                }
            }
            MLog.d("sender:" + noticeMessage.getFId() + "\r\nroomId:"
                    + roomId + "\r\noperation:"
                    + operation + "\ntargetIds:" + targetIds.toString());

            if (TextUtils.equals(operation, "CREATE") || TextUtils.equals(operation, "END")) {
                postEvent = true;
            } else if (TextUtils.equals(operation, "INVITE") || TextUtils.equals(operation, "REDIAL") || TextUtils.equals(operation, "KICK_OUT")) {
                if (list.contains(MIMClient.getUsername())) {
                    postEvent = true;
                }
            }

            // Offline notices return before the live call event, which only notices received
            // online reach. The returned flag is the same either way.
            if (noticeMessage.isOffline()) {
                return postEvent;
            }
            MIMClient.getManager(EventManager.class).postAVChatGroupNoticeEvent(noticeMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return postEvent;
    }

    /**
     * Each member is inserted or updated on its own, so a SQLException on one is logged and the
     * rest are still saved. Nothing happens when the list or its members are null.
     */
    private void saveTeamMembers(MemberList memberList) {
        if (memberList != null && memberList.getMemberList() != null) {
            //保存群员信息
            for (Member member : memberList.getMemberList()) {
                try {
                    DaoFactory.getGroupMemberDao().createOrUpdate(member);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Scans stored messages from the applicant with subType 2 and keeps rows whose body team_id
     * equals passTeamId. Each match gets applyTeamResult 1 when fId is the current user and 2
     * otherwise, is saved, and posts a TeamApplyEvent, so several matching rows give several
     * events. A row whose body is not JSON is skipped.
     */
    private void passTeamApply(String from, String passTeamId, String fId) {
        SQLiteDatabase mSQLiteDatabase = IMSQLiteOpenHelper.getHelper().getWritableDatabase();
        //查询该用户的入群申请消息
        Cursor cursor = mSQLiteDatabase.query("Message", null, "fId = ? and subType = ?", new String[]{from, "2"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                JSONObject noticeObject;
                String body = cursor.getString(cursor.getColumnIndex("body"));
                if (!TextUtils.isEmpty(body)) {
                    try {
                        noticeObject = new JSONObject(body);
                        String applyTeamId = noticeObject.optString("team_id");
                        if (applyTeamId.equals(passTeamId)) {
                            IMMessage message = new IMMessage();
                            message = MIMClient.getManager(MessageManager.class).parseCursor(cursor, message);
                            HashMap<String, String> localMessageExtMap = new HashMap<String, String>();
                            if (TextUtils.isEmpty(fId) || !TextUtils.equals(fId, MIMClient.getUsername())) {
                                localMessageExtMap.put("applyTeamResult", "2");
                            } else {
                                localMessageExtMap.put("applyTeamResult", "1");
                            }
                            message.setMsgLocalExt(new Gson().toJson(localMessageExtMap));
                            MIMClient.getManager(MessageManager.class).createOrUpdate(message);
                            EventBus.getDefault().post(new TeamApplyEvent());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Errors on a row are caught inside the loop, so they never skip this close.
            cursor.close();
        }
    }

    /**
     * Same scan as passTeamApply, but only the first matching row is changed. It gets
     * applyTeamResult 3 when the rejecting account is the current user and 4 otherwise.
     */
    private void rejectTeamApply(String applyId, String rejectTeamId, String rejectTeamFrom) {
        SQLiteDatabase mSQLiteDatabase = IMSQLiteOpenHelper.getHelper().getWritableDatabase();
        //查询该用户的入群申请消息
        Cursor cursor = mSQLiteDatabase.query("Message", null, "fId = ? and subType = ?", new String[]{applyId, "2"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                JSONObject noticeObject;
                String body = cursor.getString(cursor.getColumnIndex("body"));
                if (!TextUtils.isEmpty(body)) {
                    try {
                        noticeObject = new JSONObject(body);
                        String applyTeamId = noticeObject.optString("team_id");
                        if (applyTeamId.equals(rejectTeamId)) {
                            IMMessage message = new IMMessage();
                            message = MIMClient.getManager(MessageManager.class).parseCursor(cursor, message);
                            HashMap<String, String> map = new HashMap<String, String>();
                            if (TextUtils.equals(rejectTeamFrom, MIMClient.getUsername())) {
                                map.put("applyTeamResult", "3");
                            } else {
                                map.put("applyTeamResult", "4");
                            }
                            message.setMsgLocalExt(new Gson().toJson(map));
                            MIMClient.getManager(MessageManager.class).createOrUpdate(message);
                            EventBus.getDefault().post(new TeamApplyEvent());
                            // Stops the scan so only the first matching application is updated and
                            // only one TeamApplyEvent is posted.
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            cursor.close();
        }
    }

    /**
     * Pending application id for the next reject_team_apply response. setRejectApplyId writes it,
     * and handleResult reads and clears it. It holds one value, so a second call before the
     * response replaces the first.
     */
    private String applyId;

    /**
     * Must run before the matching reject_team_apply response is handled; if the id is empty then,
     * that response updates nothing.
     */
    public void setRejectApplyId(String applyId) {
        this.applyId = applyId;
    }
}
