/*
 * Searches a chat's stored records as the user types. Each edit of the box cancels the running
 * search. For a non-empty trimmed keyword, it scans every record of the chat on an io thread and
 * keeps those whose file name (for file messages) or short text contains the keyword, ignoring
 * case. The matches reach the adapter on the main thread, and the work is tied to the view so it
 * stops when the view is destroyed. The sid and name come from the arguments that newInstance
 * sets.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.branoro.activity.ChatRecordActivity;
import com.branoro.adapter.RemoteChatRecordSearchAdapter;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.yonghui.zsyh.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The history's first tab: a search of the chat's records (text, or a file's name) holding the typed keyword, any
 * case, the latest first; a record tapped goes back to the chat.
 */
public class ChatRecordAllFragment extends McBaseFragment {
    private static final String ARG_SID = "sid";
    private static final String ARG_NAME = "name";

    /**
     * Read in onCreateView and captured by each search's callable; null until the view is first
     * created.
     */
    private String sid;
    private final RemoteChatRecordSearchAdapter adapter = new RemoteChatRecordSearchAdapter();
    /**
     * The search in flight, kept so the next edit can dispose it before its result lands.
     */
    private Disposable searching;

    public static ChatRecordAllFragment newInstance(String sid, String name) {
        ChatRecordAllFragment fragment = new ChatRecordAllFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SID, sid);
        args.putString(ARG_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments is non-null only when the fragment was built through newInstance.
        sid = getArguments().getString(ARG_SID);
        View view = inflater.inflate(R.layout.fragment_chat_record_all, container, false);
        EditText search = view.findViewById(R.id.chat_record_search);
        // The hint is formatted with the chat's name taken from the arguments.
        search.setHint(getString(R.string.chat_record_search_hint, getArguments().getString(ARG_NAME)));
        RecyclerView list = view.findViewById(R.id.chat_record_list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        adapter.setOnItemClickListener(message -> getActivity().finish());
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so typing "abc" starts three searches, each cancelling the
                // one before.
                search(s.toString().trim());
            }
        });
        return view;
    }

    private void search(String keyword) {
        if (searching != null) {
            // Disposing first means an older, slower search cannot overwrite the list for a newer
            // keyword, nor refill it after the box is cleared.
            searching.dispose();
        }
        if (TextUtils.isEmpty(keyword)) {
            adapter.clear();
            return;
        }
        // Locale.ROOT keeps the lower-casing the same under every device locale, so "Photo" and
        // "PHOTO" both contain the key "photo".
        String key = keyword.toLowerCase(Locale.ROOT);
        searching = Observable.fromCallable(() -> {
            List<IMMessage> found = new ArrayList<>();
            // The subtype argument is null here, where the other tabs pass a message subtype.
            for (IMMessage message : ChatRecordActivity.query(sid, null)) {
                String text = message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_FILE
                        ? message.getElementFile().fName : message.getShortText();
                // Records whose text is null are skipped rather than matched.
                if (text != null && text.toLowerCase(Locale.ROOT).contains(key)) {
                    found.add(message);
                }
            }
            return found;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<IMMessage>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(found -> adapter.setData(found.size(), keyword, found), MLog::e);
    }
}
