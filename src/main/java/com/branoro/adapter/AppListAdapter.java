/*
 * Lists modules in a RecyclerView, with a sticky header row before each run of modules that share
 * a category name. setModules flattens the modules into Wrapper rows through handleData, which
 * subclasses may replace. onBindViewHolder then draws either the header text or a module row with
 * icon, size, progress button and a divider type chosen by the row that follows. Progress events
 * find a module row by identifier, update it in place and rebind it fully.
 */
package com.branoro.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.adapter.holder.AppListHolder;
import com.branoro.adapter.holder.AppListStickyHolder;
import com.branoro.bean.AppBean;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.FileUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.widget.StickyHeaders;
import com.branoro.glide.GlideApp;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.type.AppSortMode;
import com.branoro.widget.GroupDividerItemDecoration;
import com.yonghui.zsyh.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyHeaders, StickyHeaders.ViewSetup {
    protected static final int VIEW_TYPE_HEADER = 1;
    protected static final int VIEW_TYPE_CONTENT = 0;
    /**
     * Rows in display order; each Wrapper holds either a header name or a ModuleInfo.
     */
    protected List<Wrapper> itemList;
    String lastHeader = "";
    int headerCount = 0;
    int sectionFirstPosition = 0;
    /**
     * When true, the running number column is hidden.
     */
    private boolean showByCategory;
    private OnItemClickListener mOnItemClickListener;

    public AppListAdapter(boolean showByCategory) {
        this.showByCategory = showByCategory;
        itemList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return new AppListStickyHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_adapter_app_list_sticky_header, parent, false));
        } else {
            return new AppListHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.view_adapter_app_list, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Wrapper wrapper = itemList.get(position);
        // Header rows show the wrapped category name through toString.
        if (holder instanceof AppListStickyHolder) {
            ((AppListStickyHolder) holder).title.setText(wrapper.obj.toString());
        } else {
            final ModuleInfo info = (ModuleInfo) wrapper.obj;
            final AppListHolder vh = (AppListHolder) holder;
            vh.itemView.setTag(info.getIdentifier());
            // The number is the adapter position plus one, so header rows are counted too.
            vh.number.setText(String.valueOf(position + 1));
            vh.number.setVisibility(showByCategory ? View.GONE : View.VISIBLE);
            vh.appname.setText(info.getName());
            GlideApp.with(holder.itemView.getContext()).load(URL.getDownloadUrl(info
                    .getIcon())).placeholder(com.branoro.wrap.R.drawable.appicon).into(vh.icon);
            // 添加下载进度
            if (AppBean.getInstance().getMode() == AppSortMode.CATEGORY_NONE){
                // The global sort mode picks the renderer: CATEGORY_NONE uses the plain one, and
                // every other mode uses the category one.
                ModuleUIHelper.updateProgressButton(info, vh.button);
            } else {
                ModuleUIHelper.updateProgressButton4Category(info, vh.button);
            }
            // getSize() is multiplied by 1024 before formatting; for example, 3 becomes 3072.
            vh.appsize.setText(FileUtil.convertFileSize(info.getSize() * 1024));
            vh.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(vh.button, info);
                    }
                }
            });
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(((AppListHolder) vh).itemView, info);
                    }
                }
            });
            // 设置分割线
            if ((position + 1) < itemList.size() && itemList.get(position + 1).isHeader || position == itemList.size() - 1) {
                // The test reads as (a next row exists and is a header) or (this is the last row).
                // Such rows end a section and get FULL; all others get BEGIN.
                vh.mType = GroupDividerItemDecoration.Type.FULL;
            } else {
                vh.mType = GroupDividerItemDecoration.Type.BEGIN;
            }
            vh.appname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mOnItemClickListener!=null){
                        mOnItemClickListener.onItemClick(vh.appname,info);
                    }
                }
            });
            Drawable drawable = ContextCompat.getDrawable(vh.appname.getContext(),R.drawable.mc_ic_h5_guide);
            // setCompoundDrawables draws nothing without bounds, so the intrinsic size is set
            // first; the guide icon appears only when the module has an H5 guide URL.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            vh.appname.setCompoundDrawables(null, null, TextUtils.isEmpty(info.getH5GuideUrl()) ? null : drawable, null);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * 设置模块数据源
     */
    public void setModules(List<ModuleInfo> modules) {
        // Null or empty input returns early, leaving the current rows and the view unchanged.
        if (modules == null || modules.isEmpty()) {
            return;
        }
        itemList.clear();
        // Resets the header fields before a fresh build.
        lastHeader = null;
        sectionFirstPosition = 0;
        headerCount = 0;
        handleData(modules);
        notifyDataSetChanged();
    }

    /**
     * 子类可实现重写该方法，实现不同数据处理。
     */
    protected void handleData(List<ModuleInfo> modules){
        // Modules are added first. position counts each module plus each header met so far, so a
        // header's key is its final index. Example: A(X), B(X), C(Y) gives rows A, B, C and
        // headers {0: X, 3: Y}, and inserting these yields X, A, B, Y, C. A new section starts
        // whenever the name differs from the previous module's, so unsorted input repeats headers.
        Iterator<ModuleInfo> itr = modules.iterator();
        int position = 0;
        String header = null;
        SparseArray<String> headers = new SparseArray<String>();
        while (itr.hasNext()) {
            ModuleInfo module = itr.next();
            itemList.add(new Wrapper(position, false, module));
            if (TextUtils.isEmpty(header)) {
                header = module.getCategoryName();
                headers.put(0, module.getCategoryName());
                position ++;
            } else {
                if (!TextUtils.equals(header, module.getCategoryName())) {
                    header = module.getCategoryName();
                    headers.put(position, header);
                    position ++;
                }
            }
            position++;
        }
        // SparseArray keys come in ascending order, so each insert lands before any later header
        // and the earlier indices stay valid.
        for (int i = 0; i < headers.size(); i++) {
            int keyAt = headers.keyAt(i);
            itemList.add(headers.keyAt(i), new Wrapper(keyAt, true, headers.get(keyAt)));
        }
    }

    public void notifyItemProgress(RefreshModuleProgressEvent event) {
        // Linear search by identifier; only the first matching module row is updated, and the raw
        // progress is stored as its tag.
        for(int i = 0; i < itemList.size(); i++) {
            Wrapper item = itemList.get(i);
            if(!item.isHeader && TextUtils.equals(((ModuleInfo) item.obj).getIdentifier(), event.getModuleId())) {
                ModuleInfo module = (ModuleInfo) item.obj;
                module.setState(event.getState());
                module.setTag(event.getProgress());
                // State 3 copies the current build number into the old one.
                if(module.getState() == 3){
                    module.setOldBuildNo(module.getBuildNo());
                }
                MLog.d(String.format(Locale.getDefault(), "%s notify index:%d,state:%d,progress:%d;", module.getName(), i, event.getState(), event.getProgress()));
                // No payload is sent, so the whole row rebinds, including its progress button.
                notifyItemChanged(i);
                break;
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        return itemList.get(position).isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public boolean isStickyHeader(int position) {
        // Only header rows stick; the bound check avoids reading past the end of the list.
        return position < getItemCount() && getItemViewType(position) == VIEW_TYPE_HEADER;
    }

    @Override
    public void setupStickyHeaderView(View stickyHeader) {
        // A pinned header is raised to elevation 5, and teardown lowers it back to 0.
        ViewCompat.setElevation(stickyHeader, 5);
    }

    @Override
    public void teardownStickyHeaderView(View stickyHeader) {
        ViewCompat.setElevation(stickyHeader, 0);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ModuleInfo moduleInfo);
    }

    /**
     * In each row, obj is a category name String when isHeader is true and a ModuleInfo otherwise;
     * sectionFirstPosition keeps the counter value from handleData.
     */
    protected final static class Wrapper {
        public int sectionFirstPosition;
        public boolean isHeader;
        public Object obj;

        public Wrapper(int sectionFirstPosition, boolean isHeader, Object object) {
            this.sectionFirstPosition = sectionFirstPosition;
            this.isHeader = isHeader;
            this.obj = object;
        }
    }
}
