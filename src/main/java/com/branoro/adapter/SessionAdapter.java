/*
 * Shows IM sessions, one row each with name, last-message preview, relative time and an unread
 * badge. setData copies the given list into its own list and redraws everything. A row tap maps
 * the holder's position back to a session by subtracting headerCount, which must equal the rows a
 * wrapping adapter places above these. A session whose sid equals SidManager.WAIT_TO_AID opens
 * WaitDoMessageActivity; any other opens ChatActivity with its uid, name and sid.
 */
package com.branoro.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.content.Intent;

import com.branoro.activity.ChatActivity;
import com.branoro.activity.WaitDoMessageActivity;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.bean.SessionSubtextBean;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.IMSession;
import com.yonghui.zsyh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat list rows: session name, last message, its time and the unread count; a tap opens the
 * chat. headerCount = rows of a wrapping adapter above these (HeaderAdapter).
 */
public class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.Holder> {
    private final List<IMSession> sessions = new ArrayList<>();
    /**
     * Read only by the row click; setting it does not redraw.
     */
    private int headerCount;

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    public void setData(List<IMSession> data) {
        sessions.clear();
        // A null list leaves the adapter empty.
        if (data != null) {
            sessions.addAll(data);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_session_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // position is already the session index, because a wrapping HeaderAdapter subtracts its
        // header before delegating.
        IMSession session = sessions.get(position);
        IMMessage message = session.getMessage();
        holder.name.setText(session.getName());
        holder.text.setText(message == null ? "" : SessionSubtextBean.getSubText(message));
        // Values below 10^10 are taken as seconds and turned into ms, e.g. 1500000000 becomes
        // 1500000000000; larger values are used as ms, and 0 or less shows no time.
        long last = session.getLast() < 10000000000L ? session.getLast() * 1000 : session.getLast();
        holder.time.setText(last > 0 ? DateUtils.getRelativeTimeSpanString(last) : "");
        // Counts above 99 show as 99+, e.g. 150; a count of 0 hides the badge.
        holder.unread.setText(session.getUnread() > 99 ? "99+" : String.valueOf(session.getUnread()));
        holder.unread.setVisibility(session.getUnread() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return sessions.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView text;
        final TextView time;
        final TextView unread;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.session_name);
            text = view.findViewById(R.id.session_text);
            time = view.findViewById(R.id.session_time);
            unread = view.findViewById(R.id.session_unread);
            view.setOnClickListener(v -> {
                // getAdapterPosition counts in the RecyclerView's adapter, header rows included;
                // it is -1 while an update is pending, which the range check rejects.
                int index = getAdapterPosition() - headerCount;
                if (index >= 0 && index < sessions.size()) {
                    IMSession session = sessions.get(index);
                    if (SidManager.WAIT_TO_AID.equals(session.getSid())) {
                        v.getContext().startActivity(new Intent(v.getContext(), WaitDoMessageActivity.class));
                        return;
                    }
                    ChatActivity.intent(v.getContext()).uid(session.getUid()).name(session.getName()).sid(session.getSid()).start();
                }
            });
        }
    }
}
