/*
 * Keeps two lists: all, every account passed to setData, and shown, the subset that matches the
 * lowercase key. Rows and headers read only shown, so every position is an index into it.
 * applyFilter rebuilds shown from all on each setData and filter call. openPosition marks the one
 * row whose delete button is visible; any change of data or filter resets it. While a row is open,
 * a tap on any row only closes it. Rows keep the order given to setData, since nothing here sorts
 * them.
 */
package com.branoro.serviceno.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.branoro.commonui.util.StringUtil;
import com.branoro.serviceno.R;
import com.branoro.serviceno.info.ServiceInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Subscribed service accounts under sticky A-Z headers. A long press swipes a row open to show its
 * unsubscribe button; closeSwipe() closes it again. filter(key) narrows the rows shown.
 */
public class ServiceGroupAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    public interface ServiceAction {
        /** The unsubscribe button of an open row was tapped. */
        void onDel(ServiceInfo info);

        /** A row was tapped. */
        void onClick(ServiceInfo info);
    }

    /**
     * A separate list from the caller's collection, so later changes to that collection do not
     * show here.
     */
    private final List<ServiceInfo> all = new ArrayList<>();
    private final List<ServiceInfo> shown = new ArrayList<>();
    /**
     * Stored trimmed and lowercased by filter; an empty key means no narrowing.
     */
    private String key = "";
    /**
     * May be null; every call site checks it, so without an action, taps and deletes do nothing.
     */
    private ServiceAction action;
    /** Row whose unsubscribe button shows, or -1. */
    private int openPosition = -1;

    public void setAction(ServiceAction action) {
        this.action = action;
    }

    /** Replaces the accounts; the current filter stays. Call notifyDataSetChanged afterwards. */
    public void setData(Collection<ServiceInfo> data) {
        // A null collection just empties the adapter.
        all.clear();
        if (data != null) {
            all.addAll(data);
        }
        // Reset because positions may now point at different accounts.
        openPosition = -1;
        applyFilter();
    }

    /** The rows shown, in order. */
    public List<ServiceInfo> getDatas() {
        // Returns the live list, not a copy; changing it goes around both all and the filter.
        return shown;
    }

    /** Shows only accounts whose title or letter text contains key (any case); empty shows all. */
    public void filter(String key) {
        // For example, " Ab " becomes "ab", which matches a title such as "LAB News".
        this.key = key == null ? "" : key.trim().toLowerCase(Locale.getDefault());
        openPosition = -1;
        applyFilter();
        notifyDataSetChanged();
    }

    /** Removes the shown row at index; an index outside the rows (such as -1) is ignored. */
    public void removeData(int index) {
        // This also covers -1 from an unset openPosition.
        if (index < 0 || index >= shown.size()) {
            return;
        }
        // shown.remove returns the account, which is then removed from all by equals; with
        // duplicates, only the first equal one in all goes. No redraw is triggered here.
        all.remove(shown.remove(index));
        openPosition = -1;
    }

    public void closeSwipe() {
        // Redraws only when a row was open, which avoids needless notifications.
        if (openPosition != -1) {
            openPosition = -1;
            notifyDataSetChanged();
        }
    }

    private void applyFilter() {
        shown.clear();
        for (ServiceInfo info : all) {
            // Every account passes when the key is empty; otherwise it passes if its title or its
            // letter text matches.
            if (key.isEmpty() || contains(info.getTitle()) || contains(info.getLetter())) {
                shown.add(info);
            }
        }
    }

    private boolean contains(String text) {
        // The key is already lowercase, so lowering the text makes the match case-insensitive;
        // null text never matches.
        return text != null && text.toLowerCase(Locale.getDefault()).contains(key);
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public ServiceInfo getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The account's sid serves as the stable row id.
        return shown.get(position).getSid();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_group, parent, false);
        }
        final ServiceInfo info = shown.get(position);
        ((TextView) view.findViewById(R.id.service_title)).setText(info.getTitle());
        TextView summary = (TextView) view.findViewById(R.id.service_summary);
        summary.setText(info.getSummary());
        // Both visibility states are set each time, because a recycled view may still carry the
        // previous row's state.
        summary.setVisibility(TextUtils.isEmpty(info.getSummary()) ? View.GONE : View.VISIBLE);
        ImageView icon = (ImageView) view.findViewById(R.id.service_icon);
        // Loads the icon cropped to a circle into a view that may be recycled.
        Glide.with(icon.getContext()).load(info.getIcon()).apply(RequestOptions.circleCropTransform()).into(icon);

        View del = view.findViewById(R.id.service_del);
        // Only the open row shows its delete button; redrawing after openPosition changes updates
        // every row.
        del.setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
        // Listeners are set again on each bind, so a recycled view acts on its current account.
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.onDel(info);
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on an open row only closes it.
                if (openPosition != -1) {
                    // The tapped row's action does not run in this case.
                    closeSwipe();
                } else if (action != null) {
                    action.onClick(info);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Replaces any open row, then redraws every row so the old delete button hides.
                openPosition = position;
                notifyDataSetChanged();
                // Returns true to consume the press, so a click does not follow the long press.
                return true;
            }
        });
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_group_header, parent, false);
        }
        ((TextView) view.findViewById(R.id.service_header_letter)).setText(StringUtil.getLetter(shown.get(position).getLetter()));
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the code of the first character of the letter text, for example 'A'
        // gives 65; rows with equal ids share a header.
        return StringUtil.getLetter(shown.get(position).getLetter()).charAt(0);
    }
}
