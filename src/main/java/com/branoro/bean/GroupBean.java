/*
 * Creates group chats, looks up and caches group avatar URLs, and turns group members into
 * sortable display models. createGroup builds the group name from the members' names, sorted by
 * the pinyin of their first character. Avatar URLs are read from a 200-entry in-memory LRU cache,
 * then the TeamHeaderInfo table, and refreshTeamHeader writes server results to both. Two
 * event-bus handlers share mFileStateCache: FileTransDoneEvent stores each upload's state by task
 * id, and MessageSentEvent later reads it to set the expiry of a group share-file request. The
 * constructor registers with the event bus, so both handlers are active from the first getInstance
 * call.
 */
package com.branoro.bean;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.WorkerThread;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.util.LruCache;

import com.j256.ormlite.dao.Dao;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.util.StringUtil;
import com.branoro.database.McDatabaseHelper;
import com.branoro.database.OrgDatabaseHelper;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.events.MessageSentEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.MemberList;
import com.branoro.im.sdk.model.ShareFileInfo;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.model.request.AddTeamShareFileReq;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.BaseBean;
import com.branoro.model.GroupMemberSortModel;
import com.branoro.model.SortModel;
import com.branoro.model.TeamHeaderInfo;
import com.branoro.rest.result.GroupExtInfo;
import com.branoro.utils.ArrayUtil;
import com.branoro.utils.GroupUtil;
import com.tencent.wcdb.database.SQLiteDatabase;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * im group chat logic
 */
public class GroupBean extends BaseBean{
    /**
     * Single instance, created on the first getInstance call.
     */
    private static GroupBean groupBean;
    private Context context;
    /**
     * Static, so it is shared by every caller; it holds at most 200 sid-to-URL entries and evicts
     * the least recently used.
     */
    private static LruCache<String, String> teamHeaderCache = new LruCache<String , String>(200);
    ContactBean contactBean;
    private CompositeDisposable compositeDisposable;
    /**
     * Written and read on event-bus background threads, so every access synchronizes on the map
     * itself.
     */
    private HashMap<String, IMFile.IMFileState> mFileStateCache = new HashMap<>();

    /**
     * Registering here means the instance receives events from the moment it is created, for as
     * long as the process lives.
     */
    private GroupBean(Context context){
        this.context=context;
        this.contactBean = ContactBean.getInstance(context);
        compositeDisposable = new CompositeDisposable();
        EventBus.getDefault().register(this);
    }

    /**
     * Lazy creation; the context from the first call is kept and later contexts are ignored.
     */
    public static GroupBean getInstance(Context context){
        if (groupBean==null){
            groupBean=new GroupBean(context);
        }
        return groupBean;
    }


    /**
     * Passes a null callback, so the group is created through GroupChatManager and no Cancelable
     * is returned.
     */
    @WorkerThread
    public void createGroup(List<UserIdentifierInfo> items, String uid, String ownName){
        createGroup(items,uid,ownName,null);
    }

    /**
     * 创建群聊
     *
     * @param items 群聊成员ID列表
     * @param uid   当前用户ID
     * @param ownName 当前用户姓名
     */
    public SyncImBean.Cancelable createGroup(List<UserIdentifierInfo> items, String uid, String ownName,
                                             final SyncImBean.Callback<TeamInfo> callback){
        // Stays empty if the name lookup throws; the length check below then skips creation and
        // the method returns null.
        StringBuilder nameSB = new StringBuilder();

        try {
            final String[] uids = UserIdentifierInfo.list2Uids(items);
            String[] names = OrganizationUserDao.getInstance().queryNamesForIds(uids);

            int oldLength = names.length;

            // If the creator is not among the selected ids, their own name is appended. For
            // example, names [A, B] become [A, B, ownName].
            if (!ArrayUtil.contain(uids,uid)){
                String temp[] = new String[oldLength+1];
                System.arraycopy(names, 0, temp, 0, oldLength);
                temp[oldLength] = ownName;
                names = temp;
            }

            // Orders names by the pinyin of their first character only. An empty name compares by
            // length, so it sorts before a non-empty one. pinyin4j returns null for a non-Chinese
            // character, which gives an empty key, so such names sort ahead of Chinese names.
            Comparator cmp = new Comparator() {
                public int compare(Object o1, Object o2) {
                    if (((String) o1).isEmpty() || ((String) o2).isEmpty()) {
                        return ((String) o1).length() - ((String) o2).length();
                    }
                    char c1 = ((String) o1).charAt(0);
                    char c2 = ((String) o2).charAt(0);

                    // A character with several readings has all of them concatenated into one key,
                    // tone numbers included, for example "zhong1zhong4".
                    String  param1 = concatPinyinStringArray(PinyinHelper.toHanyuPinyinStringArray(c1));
                    String  param2 = concatPinyinStringArray(PinyinHelper.toHanyuPinyinStringArray(c2));
                    return param1.compareTo(param2);
                }
                private  String concatPinyinStringArray(String[] pinyinArray)
                {
                    StringBuffer pinyinSbf = new StringBuffer();
                    if((null != pinyinArray) && (pinyinArray.length > 0))
                    {
                        for (int i = 0;i < pinyinArray.length;i++)
                        {
                            pinyinSbf.append(pinyinArray[i]);
                        }
                    }

                    return pinyinSbf.toString();
                }
            };
            // Arrays.sort on objects is stable, so names with equal keys keep the order in which
            // the query returned them.
            Arrays.sort(names, cmp);

            // Joins with the Chinese enumeration comma, with no trailing separator, giving for
            // example "A、B、C".
            for (int i = 0; i < names.length; i++) {
                nameSB.append(names[i]);
                if (i!=names.length-1){
                    nameSB.append("、");
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (nameSB.length()>0){
            // Each new group gets a random avatar from GroupUtil.
            String headInfo=GroupUtil.randomHeadPic();
            if(callback != null){
                // The callback path returns SyncImBean's Cancelable. In both paths, the joined
                // name is passed through StringUtil.sub with a limit of 15.
                return SyncImBean.createGroup(items, headInfo, uid,
                        StringUtil.sub(nameSB.toString(),15), callback);
            }else {
                MIMClient.getManager(GroupChatManager.class).createGroup(items, headInfo, uid,
                        StringUtil.sub(nameSB.toString(), 15));
            }
        }
        // Reached on the no-callback path and whenever no name was built.
        return null;
    }

    /**
     * 查询群聊头像
     *
     * @param sid 群组ID
     * @return
     */
    public String getTeamHeaderUrl(String sid){
        // An empty cached value counts as a miss and falls through to the database.
        String result= teamHeaderCache.get(sid);

        if (!TextUtils.isEmpty(result)){
            return result;
        }

        try {
            Dao<TeamHeaderInfo, String> dao = McDatabaseHelper.getHelper().getDao(TeamHeaderInfo.class);
            TeamHeaderInfo teamHeaderInfo= dao.queryBuilder()
                    .where()
                    .eq("sid", sid)
                    .queryForFirst();

            // Only a found row is cached, so an unknown sid returns null and queries the database
            // again on the next call.
            if (teamHeaderInfo!=null){
                teamHeaderCache.put(sid, teamHeaderInfo.getHeaderUrl());
                return teamHeaderInfo.getHeaderUrl();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 刷新群头像
     *
     * @param sid  群组ID
     */
    public void refreshTeamHeader(final String sid){
        // The request and the onSuccess database work both run on the io scheduler, off the main
        // thread.
        contactBean.getRxRestClient()
                .getTeamExtInfo(MapSDK.getBaseAppKey(),sid)
                .subscribeOn(Schedulers.io())
                .subscribe(new McObserver<Result<GroupExtInfo>>(context) {
                    @Override
                    public void onSuccess(Result<GroupExtInfo> result) throws Exception {
                        String headUrl = result.getData().getHeadPhoto();

                        // When the cached URL already equals the server's, both the cache and the
                        // table write are skipped.
                        String temp= teamHeaderCache.get(sid);

                        if (TextUtils.equals(temp,headUrl)){
                            return;
                        }
                        teamHeaderCache.put(sid, headUrl);
                        Dao<TeamHeaderInfo, String> dao = McDatabaseHelper.getHelper().getDao(TeamHeaderInfo.class);
                        TeamHeaderInfo teamHeaderInfo= dao.queryBuilder()
                                .where()
                                .eq("sid",sid)
                                .queryForFirst();
                        // A missing row is created with the sid, and createOrUpdate then inserts
                        // it or updates the existing one.
                        if(teamHeaderInfo == null){
                            teamHeaderInfo = new TeamHeaderInfo();
                            teamHeaderInfo.setSid(sid);
                        }

                        teamHeaderInfo.setHeaderUrl(headUrl);
                        dao.createOrUpdate(teamHeaderInfo);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                    }

                    @Override
                    public void report(Context context, Throwable e) {
                    }
                });
    }

    /**
     * 获取群聊人员列表
     *
     * @param teamId 群聊Sid
     * @return
     */
    public List<Member> getMembersByTeamId(String teamId) throws SQLException {
        return MemberList.getMemberList(teamId);
    }

    /**
     * Columns are read below by name through getColumnIndex, so their order here does not matter.
     */
    static final String[] MEMBER_MODEL_FIELDS = {
            "uid",
            "appkey",
            "cn",
            "positionname",
    };

    static final String fields = ArrayUtil.toString(MEMBER_MODEL_FIELDS);

    /**
     * Looks up at most size members, starting at index start, in one IN query with one bound
     * argument per account. Results go into orgMap keyed by uid plus appkey. start must be below
     * members.size(), which listGroupMember guarantees. For example, 1000 members with start 800
     * and size 400 give len 200 and 200 placeholders.
     */
    private void fillSortModelMap(final List<Member> members, int start, int size, final SimpleArrayMap<String, SortModel> orgMap) {
        int len = Math.min(members.size() - start, size);
        StringBuilder insql = new StringBuilder();
        // accounts are bound as query arguments
        String[] args = new String[len];
        insql.append("?");
        args[0] = String.valueOf(members.get(start).getAccount());
        // The first placeholder is added above, so the loop writes the remaining arguments at
        // offsets 1 to len-1.
        for (int i = start + 1; i < start + len; i++) {
            insql.append(",");
            insql.append("?");
            args[i - start] = String.valueOf(members.get(i).getAccount());
        }
        String sql = "SELECT " + fields + " FROM OrganizationUserTable where uid in (" + insql.toString() + ");";
        SQLiteDatabase db = OrgDatabaseHelper.getHelper(context).getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            if (cursor.moveToFirst()) {
                int index_uid_id = cursor.getColumnIndex("uid");
                int index_appKey = cursor.getColumnIndex("appkey");
                int index_cn = cursor.getColumnIndex("cn");
                int index_position_name = cursor.getColumnIndex("positionname");
                do {
                    String uid = cursor.getString(index_uid_id);
                    String appkey = cursor.getString(index_appKey);
                    // An empty appkey gets the client's app key, the same default listGroupMember
                    // uses when it builds the lookup key, so both sides produce matching keys.
                    if (TextUtils.isEmpty(appkey)) {
                        appkey = MIMClient.getAppKey();
                    }
                    String cn = cursor.getString(index_cn);
                    String positionName = cursor.getString(index_position_name);
                    SortModel sortModel = new SortModel();
                    // Falls back to the uid when the organization record has no name.
                    sortModel.setName(TextUtils.isEmpty(cn) ? uid : cn);
                    sortModel.setPositionName(positionName);
                    orgMap.put(uid + appkey, sortModel);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    MLog.e(e);
                }
            }
        }
    }

    /**
     * 获取群成员信息，并转化为满足SortModel的数据
     * 用于生成一个有组织架构中人员的群聊
     *
     * @param members 群聊成员
     * @return
     */
    public List<GroupMemberSortModel> listGroupMember(List<Member> members) {
        List<GroupMemberSortModel> groupMemberSortModels = new ArrayList<>();
        // A null or empty list returns an empty list.
        if (members != null && members.size() != 0) {
            int len = members.size();
            final SimpleArrayMap<String, SortModel> map = new SimpleArrayMap<>(len);
            final int MAX_SIZE_PER_TIME = 400;
            // Ceiling division into batches of 400, which keeps each query at 400 bound arguments
            // or fewer. For example, 1000 members give 2 + 1 = 3 batches of 400, 400 and 200, and
            // 800 members give 2.
            int times = len / MAX_SIZE_PER_TIME + (len % MAX_SIZE_PER_TIME == 0 ? 0 : 1);
            for (int i = 0; i < times; i++) {
                fillSortModelMap(members, MAX_SIZE_PER_TIME * i, MAX_SIZE_PER_TIME, map);
            }
            for (int i = 0; i < len; i++) {
                Member member = members.get(i);
                GroupMemberSortModel model = new GroupMemberSortModel();
                model.setMember(member);
                String appKey = null;
                // Applies the same app-key default as fillSortModelMap, so the concatenated key
                // matches the stored one.
                if (TextUtils.isEmpty(member.getAccountApp())) {
                    appKey = MIMClient.getAppKey();
                } else {
                    appKey = member.getAccountApp();
                }
                SortModel info = map.get(member.getAccount() + appKey);
                // A member missing from the organization table is shown by account id.
                if (info == null) {
                    info = new SortModel();
                    info.setName(member.getAccount());
                }
                model.setSortModel(info);
                groupMemberSortModels.add(model);
            }
        }
        return groupMemberSortModels;
    }


    /**
     * Priority 3 ranks this handler among the event's subscribers in the same thread mode. It
     * records the upload's state so that MessageSentEvent can read its expiry later.
     */
    @Subscribe(priority = 3, threadMode = ThreadMode.BACKGROUND)
    public void onEvent(FileTransDoneEvent event){
        if (!TextUtils.isEmpty(event.getTaskId())
                && event.getImFileState()!=null){
                synchronized (mFileStateCache) {
                    mFileStateCache.put(event.getTaskId(), event.getImFileState());
                }
        }
    }


    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageSentEvent event){
        // Returns without action when group file sharing is not supported.
        if(!DifferentBean.getInstance().supportGroupShareFile()){
            return;
        }

        IMMessage message = event.getMessage();

        // Only file messages sent to group chats are registered as shared files.
        if (MIMClient.getManager(SidManager.class).getType(message.getSId()) != SidType.GROUPCHAT
                || message.getMessageSubType() != MessageType.SubType.MESSAGE_CHAT_FILE) {
            return;
        }

        message.serial();

        // The expiry stays 0 when the message has no task id or when no transfer state was
        // recorded for it.
        int expireTime=0;
        //检测taskId 表示是否是新上传文件
        if (!TextUtils.isEmpty(message.getTaskId())){
            IMFile.IMFileState state;
            synchronized (mFileStateCache) {
                state=mFileStateCache.get(message.getTaskId());
            }
            if (state != null) {
                expireTime=state.getExpiredDay();
            }
        }

        ShareFileInfo shareFileInfo = new ShareFileInfo.Builder()
                .account(message.getFId())
                .accountApp(message.getfApp())
                .fileName(message.getElementFile().fName)
                .fileSize(message.getElementFile().fSize)
                .taskId(message.getTaskId())
                .teamId(message.getSId())
                .mid(message.getMid())
                .expireTime(expireTime)
                .build();

        AddTeamShareFileReq request = new AddTeamShareFileReq.Builder()
                .from(message.getFId())
                .fApp(TextUtils.isEmpty(message.getfApp()) ? MapSDK.getBaseAppKey() : message.getfApp())
                .id(message.getSId())
                .teamShareFile(shareFileInfo)
                .build();

        MIMClient.getManager(GroupChatManager.class).addTeamShareFile(request);
    }
}
