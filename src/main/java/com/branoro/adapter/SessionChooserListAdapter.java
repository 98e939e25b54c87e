/*
 * Binds IMSession entries to rows of a chooser list, each with avatar, name, extra text and an
 * optional checkbox. Rows reuse their views through a ViewHolder stored as the view's tag. Two
 * settings shape every row: isShowCheckBox shows or hides the checkbox, and the uids set decides
 * which checkboxes are ticked. Neither setter redraws rows itself, so a change shows when rows are
 * next drawn.
 */
package com.branoro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMSession;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.yonghui.zsyh.R;

import java.util.Set;

public class SessionChooserListAdapter extends McBaseAdapter<IMSession> {
    private boolean isShowCheckBox;
    private Set<UserIdentifierInfo> uids;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh view is inflated and its children are looked up once. A recycled view gives back
        // the holder saved in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_contact_chooser_list_item, parent, false);
            holder.icon_iv = (ImageView) convertView.findViewById(com.branoro.wrap.R.id.icon_iv);
            holder.name_tv = (TextView) convertView.findViewById(com.branoro.wrap.R.id.name_tv);
            holder.subtitle_tv = (TextView) convertView.findViewById(R.id.subtitle_tv);
            holder.checkbox = (CheckBox) convertView.findViewById(com.branoro.R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        IMSession entity = getItem(position);
        if (entity != null) {
            holder.name_tv.setText(entity.getName());
            holder.subtitle_tv.setText(entity.getExtra());
            GlideUtil.createContactHead(holder.icon_iv, entity.getUid());

            holder.checkbox.setVisibility(isShowCheckBox ? View.VISIBLE : View.GONE);
            // Ticked state is tested by set membership. A UserIdentifierInfo is built from the
            // session's uid, the cross-domain appkey found for its sid and its name, then set to
            // mode 1 and looked up in uids. Entries in uids must be built the same way to match.
            // When uids is null, the checked state is left as it is.
            if (uids != null) {
                String appkey = MIMClient.getManager(SidManager.class).getCrossDomainAppkey(entity.getSid());
                UserIdentifierInfo appJid = UserIdentifierInfo.ConstantPool.obtain(entity.getUid(), appkey, entity.getName());
                appJid.setMode(1);
                holder.checkbox.setChecked(uids.contains(appJid));
            }
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView icon_iv;
        TextView name_tv;
        TextView subtitle_tv;
        CheckBox checkbox;
    }

    public boolean isShowCheckBox() {
        return isShowCheckBox;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        isShowCheckBox = showCheckBox;
    }

    // 部分会话为选中状态
    public Set<UserIdentifierInfo> getJids() {
        return uids;
    }

    /**
     * The set is held as given, so later changes to it by the caller affect which rows show ticked
     * at the next redraw.
     */
    public void setJids(Set<UserIdentifierInfo> uids) {
        this.uids = uids;
    }
}
