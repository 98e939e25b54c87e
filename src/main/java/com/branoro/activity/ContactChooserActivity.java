package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.branoro.common.sdk.log.MLog;
import com.branoro.fragment.GroupAndDiscussionChooseFragment;
import com.branoro.fragment.McBaseChooserFragment;
import com.branoro.fragment.SessionChooseFragment;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.MessageSentEvent;
import com.branoro.im.sdk.manager.ChatManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.model.SelectAble;
import com.branoro.model.ShareInfo;
import com.branoro.type.OrganizationActionType;
import com.branoro.utils.FragmentUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yonghui.zsyh.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Chooses people, started by action "<package>.ContactChooserActivity" or by class name. Extras:
 * isChoonse (pick several with check boxes, then OK; else a tap returns the person at once),
 * isSingle (at most one checked), cancelAble (people given in jids may be unchecked), from, jids
 * (the people chosen already: UserIdentifierInfo or uid strings), canChooseOwn (the user's own chat is listed too),
 * actionType with share (SHARE: the ShareInfo is sent into each chosen chat). The pages are the recent
 * one-to-one chats (SessionChooseFragment) and the groups (GroupAndDiscussionChooseFragment).
 * The result (RESULT_OK) carries jids, mips and uids (String[] of uids; a share reads mips, the schedule's
 * share list uids), EXTRA_CHOOSE_RESULT
 * (true) and EXTRA_CHOOSE_USER (JSON array of {uid, appkey, name}), or EXTRA_CHOOSE_TEAM ({teamId}) and
 * mips ({teamId}) for a group.
 */
public class ContactChooserActivity extends McBaseActivity {
    private final Set<UserIdentifierInfo> uidList = new LinkedHashSet<>();
    private final Set<UserIdentifierInfo> originalUidList = new LinkedHashSet<>();
    private boolean isChoonse;
    private boolean isSingle;
    private boolean cancelAble;
    private boolean canChooseOwn;
    private ShareInfo share;
    private String from;
    private TextView okButton;
    private McBaseChooserFragment page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_chooser);
        getCustomActionBar().setTitle(R.string.contact_chooser_title);
        Intent intent = getIntent();
        isChoonse = intent.getBooleanExtra("isChoonse", false);
        isSingle = intent.getBooleanExtra("isSingle", false);
        cancelAble = intent.getBooleanExtra("cancelAble", false);
        canChooseOwn = intent.getBooleanExtra("canChooseOwn", false);
        share = intent.getSerializableExtra("actionType") == OrganizationActionType.SHARE ? (ShareInfo) intent.getSerializableExtra("share") : null;
        from = intent.getStringExtra("from") == null ? "" : intent.getStringExtra("from");
        Serializable jids = intent.getSerializableExtra("jids");
        if (jids instanceof List) {
            for (Object jid : (List<?>) jids) {
                originalUidList.add(jid instanceof UserIdentifierInfo ? (UserIdentifierInfo) jid
                        : UserIdentifierInfo.ConstantPool.obtain(String.valueOf(jid), null));
            }
        }
        uidList.addAll(originalUidList);
        okButton = findViewById(R.id.chooser_ok);
        okButton.setOnClickListener(v -> finishWithSelection());
        okButton.setVisibility(isChoonse ? TextView.VISIBLE : TextView.GONE);
        findViewById(R.id.chooser_tab_sessions).setOnClickListener(v -> show(SessionChooseFragment.newInstance()));
        findViewById(R.id.chooser_tab_groups).setOnClickListener(v -> show(GroupAndDiscussionChooseFragment.newInstance()));
        show(SessionChooseFragment.newInstance());
        refreshSelected();
    }

    private void show(McBaseChooserFragment fragment) {
        page = fragment;
        FragmentUtil.replaceFragment(getSupportFragmentManager(), fragment, R.id.chooser_content);
    }

    public Set<UserIdentifierInfo> getUidList() {
        return uidList;
    }

    public Set<UserIdentifierInfo> getOriginalUidList() {
        return originalUidList;
    }

    public boolean getIsChoonse() {
        return isChoonse;
    }

    public boolean getCancelAble() {
        return cancelAble;
    }

    public boolean getCanChooseOwn() {
        return canChooseOwn;
    }

    public String getFrom() {
        return from;
    }

    public void addUid(String uid, String appkey, String name) {
        if (isSingle) {
            uidList.clear();
        }
        uidList.add(UserIdentifierInfo.ConstantPool.obtain(uid, appkey, name));
    }

    public void removeUid(String uid, String appkey) {
        uidList.remove(UserIdentifierInfo.ConstantPool.obtain(uid, appkey));
    }

    /** Shows the number chosen on OK, and the selection again on the page. */
    public void refreshSelected() {
        okButton.setText(getString(R.string.contact_chooser_ok, uidList.size()));
        okButton.setEnabled(!uidList.isEmpty());
        if (page instanceof SelectAble && page.getView() != null) {
            ((SelectAble<?>) page).refresh();
        }
        if (uidList.isEmpty() && page != null) {
            page.onEmptySelection();
        }
    }

    /** Returns one person (or the group uid when team) at once. */
    public void setResult(String uid, String appkey, boolean team) {
        if (team) {
            JsonObject group = new JsonObject();
            group.addProperty("teamId", uid);
            setResult(RESULT_OK, new Intent().putExtra("EXTRA_CHOOSE_RESULT", true).putExtra("EXTRA_CHOOSE_TEAM", group.toString())
                    .putExtra("mips", new String[]{uid}));
            shareAndFinish(Collections.<UserIdentifierInfo>emptyList(), uid);
            return;
        }
        finishWith(Collections.singletonList(UserIdentifierInfo.ConstantPool.obtain(uid, appkey)));
    }

    private void finishWithSelection() {
        finishWith(new ArrayList<>(uidList));
    }

    private void finishWith(List<UserIdentifierInfo> chosen) {
        String[] jids = new String[chosen.size()];
        JsonArray users = new JsonArray();
        for (int i = 0; i < chosen.size(); i++) {
            UserIdentifierInfo info = chosen.get(i);
            jids[i] = info.getAccount();
            JsonObject user = new JsonObject();
            user.addProperty("uid", info.getAccount());
            user.addProperty("appkey", info.getAppKey());
            user.addProperty("name", info.getName());
            users.add(user);
        }
        setResult(RESULT_OK, new Intent().putExtra("jids", jids).putExtra("mips", jids).putExtra("uids", jids)
                .putExtra("EXTRA_CHOOSE_RESULT", true).putExtra("EXTRA_CHOOSE_USER", users.toString()));
        shareAndFinish(chosen, null);
    }

    /** With a share, its ShareInfo goes into the chosen group (teamId) or each chosen person's chat before the chooser closes. */
    private void shareAndFinish(List<UserIdentifierInfo> users, String teamId) {
        if (share == null) {
            finish();
            return;
        }
        String body = new Gson().toJson(share);
        share = null;
        Observable.fromCallable(() -> {
            ChatManager chats = MIMClient.getManager(ChatManager.class);
            SidManager sids = MIMClient.getManager(SidManager.class);
            if (teamId != null) {
                chats.send(teamId, MessageType.SubType.MESSAGE_CHAT_SHARE, body);
            }
            for (UserIdentifierInfo user : users) {
                String sid = sids.createUniqueSid(sids.getChatSid(MIMClient.getUsername(), user.getAccount()), user.getAppKey(), null);
                chats.send(sid, MessageType.SubType.MESSAGE_CHAT_SHARE, body);
            }
            return true;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sent -> finish(), e -> {
                    MLog.e(e);
                    finish();
                });
    }

    /** A search opened from the chooser finished it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SearchActivity.FinishActivityEvent event) {
        finish();
    }

    /** What was chosen for has been sent: the chooser closes. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageSentEvent event) {
        finish();
    }
}
