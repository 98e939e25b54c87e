/*
 * Adapts a contact-search cursor for a RecyclerView. Position 0 is a header row, and after it come
 * at most limitCount user rows parsed from the cursor. Binding for content rows goes to the cursor
 * base class with the position shifted down by one to skip the header. setList replaces the
 * keyword and cursor, and addCursor appends further results by wrapping the current cursor and the
 * new one in a MergeCursor. The keyword is highlighted in each shown name.
 */
package com.branoro.adapter;

import android.database.Cursor;
import android.database.MergeCursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.adapter.holder.SearchResultHolder;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.commonui.adapter.MergeAdapter;
import com.branoro.commonui.util.StringUtil;
import com.branoro.database.CursorUtils;
import com.branoro.glide.GlideUtil;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.OrgUtils;
import com.branoro.widget.GroupDividerItemDecoration;
import com.yonghui.zsyh.R;

public class OrganizationSearchAdapter extends CursorRecyclerViewAdapter<RecyclerView.ViewHolder> implements MergeAdapter.Call {
    protected static final int VIEW_TYPE_HEADER = 0;
    protected static final int VIEW_TYPE_CONTENT = 1;
    private String mKeyword = "";
    /**
     * Defaults to 0, so while results exist getItemCount returns 1 (the header only) until
     * setLimitCount is called.
     */
    private int limitCount;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Kept separately because getCursor returns this field and addCursor builds its merge from it.
     */
    private Cursor cursor;

    public OrganizationSearchAdapter(Cursor cursor) {
        super(cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return new SearchResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_search_result_header, parent, false));
        } else {
            return new OrgSearchHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_user_search, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchResultHolder) {
            SearchResultHolder head = (SearchResultHolder) holder;
            head.label.setText(R.string.search_contact_label);
        } else {
            // Shifts past the header, so adapter position 1 binds result 0 and position 5 binds
            // result 4.
            super.onBindViewHolder(holder, position - 1);
        }
    }


    @Override
    public int getItemCount() {
        // With 25 results and a limit of 10 the count is min(25, 10) + 1 = 11; with no results it
        // is 0, so the header is hidden too.
        int count = super.getItemCount();
        if (count == 0) {
            return 0;
        }
        count = Math.min(count, limitCount);
        return count + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        OrgSearchHolder vh = (OrgSearchHolder) holder;
        final OrganizationUser user = CursorUtils.parseAsUser(cursor);
        GlideUtil.createContactHead(vh.image, user.getUid());
        vh.name.setText(StringUtil.setKeywordColor(holder.itemView.getContext(), OrgUtils.getShowName(vh.name.getContext().getApplicationContext(), user.getCn(), user.getEn()), mKeyword, R.color.chat_record_tab_indicator));
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(user);
                }
            }
        });
        // Adapter positions include the header, so the row at the last adapter position is the
        // last visible result, and only it gets a full-width divider.
        if (holder.getAdapterPosition() == getItemCount() - 1) {
            vh.dividerType = GroupDividerItemDecoration.Type.FULL;
        } else {
            vh.dividerType = GroupDividerItemDecoration.Type.BEGIN;
        }

        // Both showDepartment and showStarContacts return false, so rows always take the else
        // branches: the position view is hidden, the subtitle goes into the department view, and
        // the star is hidden.
        if (showDepartment()) {
            vh.position.setVisibility(View.VISIBLE);
            OrgUtils.setShowSubtitle(vh.position, user, OrgUtils.DisplayField.PositionName);
            // Uses the Chinese department name when the device language is Chinese or no English
            // name exists, and the English name otherwise.
            vh.department.setText((SystemUtil.isCnLanguage(vh.department.getContext()) || TextUtils.isEmpty(user.getDepartmentnameEn())) ? user.getDepartmentname() : user.getDepartmentnameEn());
        } else {
            vh.position.setVisibility(View.GONE);
            OrgUtils.setShowSubtitle(vh.department, user, OrgUtils.DisplayField.PositionName);
        }
        if (showStarContacts()) {
            // Star contacts are matched on the app key concatenated with the uid.
            if (ConnectApplication.getInstance().getStarContacts().contains(user.getAppkey() + user.getUid())) {
                vh.starIcon.setVisibility(View.VISIBLE);
            } else {
                vh.starIcon.setVisibility(View.GONE);
            }
        } else {
            vh.starIcon.setVisibility(View.GONE);
        }
    }

    private boolean showStarContacts() {
        return false;
    }

    private boolean showDepartment() {
        return false;
    }


    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }


    /**
     * Reports every cursor row, ignoring both the limit and the header.
     */
    public int getCount() {
        return super.getItemCount();
    }

    public void setList(String keyword, Cursor cursor) {
        this.mKeyword = keyword;
        this.cursor = cursor;
        changeCursor(cursor);
    }

    public void setLimitCount(int limit) {
        this.limitCount = limit;
    }

    @Override
    public void clear() {
        // Dropping the cursor makes the base count zero, so getItemCount returns 0 and the header
        // disappears as well.
        changeCursor(null);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(OrganizationUser user);
    }

    public static class OrgSearchHolder extends RecyclerView.ViewHolder implements GroupDividerItemDecoration.GroupDivider {
        public ImageView image;
        public TextView name;
        public TextView position;
        public TextView department;
        public ImageView starIcon;
        public GroupDividerItemDecoration.Type dividerType = GroupDividerItemDecoration.Type.BEGIN;

        private OrgSearchHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(com.branoro.R.id.image);
            name = (TextView) itemView.findViewById(com.branoro.wrap.R.id.name);
            position = (TextView) itemView.findViewById(R.id.position);
            department = (TextView) itemView.findViewById(R.id.department);
            starIcon = (ImageView) itemView.findViewById(R.id.star);
        }

        @Override
        public GroupDividerItemDecoration.Type getType() {
            return dividerType;
        }

        @Override
        public int getPadding() {
            // Indents the divider by 70dp, converted to pixels for the current screen.
            return ScreenUtil.dip2px(itemView.getContext(), 70);
        }
    }

    @Override
    public Cursor getCursor() {
        return this.cursor;
    }

    /**
     * 将新的查询结果合并到当前游标之后
     */
    public void addCursor(String keyword, Cursor addCursor) {
        // Needs setList to have been called first, because the current cursor field must be
        // non-null to be rewound and merged.
        this.mKeyword = keyword;
        this.cursor.moveToFirst();
        // The merged cursor gives the existing rows first and the new rows after them, and it then
        // becomes the cursor that later calls extend.
        Cursor cu = new MergeCursor(new Cursor[]{cursor, addCursor});
        this.changeCursor(cu, false);
        this.cursor = cu;
    }
}
