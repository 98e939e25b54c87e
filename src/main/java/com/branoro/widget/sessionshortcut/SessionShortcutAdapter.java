/*
 * Binds the ordered SessionShortcutType list to text rows in a RecyclerView, taking each row's
 * label and left icon from the enum's resource ids. Row backgrounds depend on position so the
 * first and last rows get their own top and bottom drawables. A tap forwards the row's enum value
 * to the single listener set through setOnItemClickListener.
 */
package com.branoro.widget.sessionshortcut;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yonghui.zsyh.R;

import java.util.List;

public class SessionShortcutAdapter extends RecyclerView.Adapter<SessionShortcutAdapter.ViewHolder> {

    /**
     * Held by reference; a null list is treated as empty by getItemCount.
     */
    private List<SessionShortcutType> mDatas;
    public SessionShortcutAdapter(List<SessionShortcutType> mDatas) {
        this.mDatas = mDatas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_session_shortcut_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        // The TextView is looked up once here and cached in the holder for every later bind.
        vh.tv = (TextView) v.findViewById(R.id.textview);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SessionShortcutType type = mDatas.get(position);
        // A null entry returns before any view is touched, so a recycled holder keeps what it
        // showed before.
        if (type == null)return;
        // With three rows, position 0 gets the top background, 1 the middle one and 2 the bottom
        // one. A single row is position 0 and gets only the top background.
        if (position == 0) {
            holder.tv.setBackgroundResource(R.drawable.selector_session_shortcut_item_bg_top);
        }else if (position == getItemCount()-1) {
            holder.tv.setBackgroundResource(R.drawable.selector_session_shortcut_item_bg_bottom);
        }else {
            holder.tv.setBackgroundResource(R.drawable.selector_session_shortcut_item_bg);
        }
        holder.tv.setText(type.getText());
        holder.tv.setCompoundDrawablesWithIntrinsicBounds(type.getIcon(),0,0,0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still receives
                // clicks; with none set, taps are ignored.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(type);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    static public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv;

        public ViewHolder(View v) {
            super(v);
        }
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(SessionShortcutType type);
    }
}
