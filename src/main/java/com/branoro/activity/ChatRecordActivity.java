/*
 * Opens a chat's history from the sid and name passed to start, and gives the history tabs two
 * static helpers. onCreate hands the sid and name to ChatRecordPagerAdapter and ties the tab strip
 * to the pager. query filters a session's stored messages by subtype and reverses their order.
 * recordList builds a tab's list and fills its adapter off the main thread, for as long as the
 * tab's view lives.
 */
package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.branoro.adapter.ChatRecordPagerAdapter;
import com.branoro.adapter.ChatRecordStickyAdapter;
import com.branoro.common.sdk.log.MLog;
import com.branoro.fragment.McBaseFragment;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.yonghui.zsyh.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A chat's history (from the chat screen's History button): the tabs of R.array.chat_record_tabs, all (a search of
 * the chat's records), images, files and links, each a page of ChatRecordPagerAdapter.
 */
public class ChatRecordActivity extends McBaseActivity {
    private static final String EXTRA_SID = "sid";
    private static final String EXTRA_NAME = "name";

    /**
     * Unlike ChatActivity's builder, this adds no FLAG_ACTIVITY_NEW_TASK, so pass an activity as
     * the context.
     */
    public static void start(Context context, String sid, String name) {
        context.startActivity(new Intent(context, ChatRecordActivity.class).putExtra(EXTRA_SID, sid).putExtra(EXTRA_NAME, name));
    }

    /** The stored messages of the session of one subtype (all when null), the latest first. */
    public static ArrayList<IMMessage> query(String sid, MessageType.SubType subType) throws SQLException {
        ArrayList<IMMessage> found = new ArrayList<>();
        // An SQLException from queryBySid reaches the caller; inside recordList's callable it ends
        // in MLog::e.
        for (IMMessage message : MIMClient.getManager(MessageManager.class).queryBySid(sid)) {
            // A null subtype keeps every message; otherwise the enum constants must match.
            if (subType == null || message.getMessageSubType() == subType) {
                found.add(message);
            }
        }
        // This reverses the order queryBySid returned: stored A, B, C comes back as C, B, A.
        Collections.reverse(found);
        return found;
    }

    /** A tab's list (chat_record_list): the adapter shows the messages given, loaded off the main thread. */
    public static RecyclerView recordList(McBaseFragment tab, RecyclerView.LayoutManager layout,
                                          ChatRecordStickyAdapter adapter, Callable<List<IMMessage>> messages) {
        // The list takes the tab's context, so call this while the tab is attached.
        RecyclerView list = new RecyclerView(tab.getContext());
        list.setId(R.id.chat_record_list);
        list.setLayoutManager(layout);
        list.setAdapter(adapter);
        // Loading runs on the io scheduler and results come back on the main thread. Binding to
        // DESTROY_VIEW drops a late result, so handleData never reaches a list whose view has
        // gone.
        Observable.fromCallable(messages)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(tab.<List<IMMessage>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(adapter::handleData, MLog::e);
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_record);
        getCustomActionBar().setTitle(R.string.chat_record);
        ChatRecordPagerAdapter adapter = new ChatRecordPagerAdapter(this, getIntent().getStringExtra(EXTRA_SID));
        // The name is set before the adapter goes to the pager, when pages may start being built.
        adapter.setName(getIntent().getStringExtra(EXTRA_NAME));
        ViewPager pager = findViewById(R.id.chat_record_pager);
        pager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.chat_record_tabs)).setupWithViewPager(pager);
    }
}
