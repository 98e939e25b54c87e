/*
 * Builds the chat's links tab. recordList gets a supplier that queries the chat's common (text)
 * messages and keeps only those whose short text contains something matching Patterns.WEB_URL.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.activity.ChatRecordActivity;
import com.branoro.adapter.ChatRecordLinkAdapter;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;

import java.util.ArrayList;
import java.util.List;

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
        // The filtering lives inside the supplier, so it runs whenever recordList invokes it
        // rather than while the view is being created.
        return ChatRecordActivity.recordList(this, new LinearLayoutManager(inflater.getContext()), new ChatRecordLinkAdapter(), () -> {
            List<IMMessage> links = new ArrayList<>();
            for (IMMessage message : ChatRecordActivity.query(sid, MessageType.SubType.MESSAGE_CHAT_COMMON)) {
                // find looks for a match anywhere in the text, so "see example.com today"
                // qualifies although the whole text is not a URL; null texts are skipped.
                if (message.getShortText() != null && Patterns.WEB_URL.matcher(message.getShortText()).find()) {
                    links.add(message);
                }
            }
            return links;
        });
    }
}
