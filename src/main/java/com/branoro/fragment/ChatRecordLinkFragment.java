package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.activity.ChatRecordActivity;
import com.branoro.adapter.ChatRecordLinkAdapter;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.yonghui.zsyh.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The history's links tab: the chat's text messages holding a web link, under month headers (ChatRecordLinkAdapter).
 */
public class ChatRecordLinkFragment extends McBaseFragment {
    private static final String ARG_SID = "sid";

    public static ChatRecordLinkFragment newInstance(String sid) {
        ChatRecordLinkFragment fragment = new ChatRecordLinkFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SID, sid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String sid = getArguments().getString(ARG_SID);
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setId(R.id.chat_record_list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        ChatRecordLinkAdapter adapter = new ChatRecordLinkAdapter();
        list.setAdapter(adapter);
        Observable.fromCallable(() -> {
            List<IMMessage> links = new ArrayList<>();
            for (IMMessage message : ChatRecordActivity.query(sid, MessageType.SubType.MESSAGE_CHAT_COMMON)) {
                if (message.getShortText() != null && Patterns.WEB_URL.matcher(message.getShortText()).find()) {
                    links.add(message);
                }
            }
            return links;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<IMMessage>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(adapter::handleData, MLog::e);
        return list;
    }
}
