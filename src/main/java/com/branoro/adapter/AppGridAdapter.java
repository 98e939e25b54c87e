/*
 * Feeds a RecyclerView with a mixed, editable list of category rows, module tiles and margin rows.
 * It keeps a deep-copied snapshot of the last loaded order so that a drag reorder can be undone.
 * setData loads both the list and the snapshot, onItemMove and removeModule change the list in
 * place, and restoreOldSort reloads the snapshot. Progress, task-count and edit-mode changes each
 * send a Bundle payload key, and the three-argument onBindViewHolder uses it to refresh only the
 * matching views; a full bind goes through renderModuleView. Category rows act as sticky headers
 * and span every column in a staggered grid.
 */
package com.branoro.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.adapter.holder.AppCategoryHolder;
import com.branoro.adapter.holder.AppCategoryMarginHolder;
import com.branoro.adapter.holder.AppModuleHolder;
import com.branoro.bean.AppBean;
import com.branoro.common.sdk.util.McParcelableUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.widget.StickyHeaders;
import com.branoro.events.RefreshModuleTaskCountEvent;
import com.branoro.glide.GlideApp;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.type.AppSortMode;
import com.branoro.widget.itemtouch.ItemTouchHelperAdapter;
import com.yonghui.zsyh.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AppGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemTouchHelperAdapter, StickyHeaders, StickyHeaders.ViewSetup {
    /**
     * Payload Bundle keys: each one names one part of a module tile for the partial bind to
     * refresh, and the partial bind checks each key on its own.
     */
    private static final String KEY_COUNT = "count";
    private static final String KEY_EDIT = "edit";
    private static final String KEY_PROGRESS = "progress";
    /**
     * Rows in display order: ModuleInfo, CategoryInfo, or any other object, which is shown as a
     * margin row.
     */
    private List data = new ArrayList<>();
    /**
     * Snapshot taken by setData (as deep copies) or by resetOldModules, and reloaded by
     * restoreOldSort.
     */
    private List oldData = new ArrayList<>();
    private OnItemClickListener onItemClick;
     protected boolean mIsEdit;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnItemTouchListener mOnItemTouchListener;
    public static final int VIEW_TYPE_CATEGORY = 1;
    public static final int VIEW_TYPE_MODULE = 2;
    public static final int VIEW_TYPE_CATEGORY_MARGIN = 3;
    /**
     * A single probe object that every searchByIdentifier call reuses by resetting its identifier.
     */
    private ModuleInfo searchTemp = new ModuleInfo();
    private Context context;
    private OnDataChangeListener mOnDataChangeListener;

    public AppGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * The input is copied first, so clearing oldData below does not affect a caller passing
     * oldData itself; null loads an empty list.
     */
    public void setData(List data) {
        List result;
        if (data == null) {
            result = new ArrayList();
        } else {
            result = new ArrayList<>(data);
        }
        result = sortList(result);
        this.data.clear();
        this.data.addAll(result);
        oldData.clear();
        try {
            // Deep copies are limited to the classes from getDeepCopyClass, so later edits to
            // shown items do not reach the snapshot; if copying throws, the trace is printed and
            // the snapshot stays empty.
            oldData.addAll(McParcelableUtil.deepCopy(this.data, getDeepCopyClass()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mOnDataChangeListener != null) {
            // Here data is the parameter, so the count is the size of the passed list, and 0 for
            // null.
            mOnDataChangeListener.onChange(data == null ? 0 : data.size());
        }
        notifyDataSetChanged();
    }

    // 模块排序
    private List sortList(List result) {
        // Returns the list unchanged, so setData keeps the caller's order.
        return result;
    }

    /**
     * Subclasses can override this to add further classes the deep copy must handle.
     */
    protected Class[] getDeepCopyClass() {
        return new Class[]{ModuleInfo.class, CategoryInfo.class};
    }

    public void setOnItemClick(OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The item leaves data first, and only a module is put back, at toPosition. For example,
        // moving from 4 to 2 inserts the item at 2 and shifts the old rows 2 and 3 down by one.
        Object prev = data.remove(fromPosition);
        if (isModule(prev)) {
            data.add(toPosition, prev);
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Reloads the snapshot; the reload takes a fresh deep-copy snapshot of the same order, so
     * restoring twice gives the same result.
     */
    public void restoreOldSort() {
        setData(oldData);
    }

    @Override
    public void onItemDismiss(int position) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any unknown type, including the 0 that getItemViewType returns for a position out of
        // range, gets a category holder.
        switch (viewType) {
            case VIEW_TYPE_CATEGORY:
                return new AppCategoryHolder(LayoutInflater.from(context).inflate(R.layout.view_favorite_list_category, parent, false));
            case VIEW_TYPE_MODULE:
                return new AppModuleHolder(LayoutInflater.from(context).inflate(R.layout.view_favorite_list_item, parent, false));
            case VIEW_TYPE_CATEGORY_MARGIN:
                return new AppCategoryMarginHolder(LayoutInflater.from(context).inflate(R.layout.view_favorite_list_margin, parent, false));
             default:
                return new AppCategoryHolder(LayoutInflater.from(context).inflate(R.layout.view_favorite_list_category, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < data.size()) {
            // Anything that is neither a module nor a category becomes a margin row.
            return isModule(data.get(position)) ? VIEW_TYPE_MODULE : isCategory(data.get(position)) ? VIEW_TYPE_CATEGORY : VIEW_TYPE_CATEGORY_MARGIN;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Empty payloads mean a full rebind. For a module tile, only the first Bundle is read.
        // Other row types that receive payloads also get a full rebind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else if (holder.getItemViewType() == VIEW_TYPE_MODULE) {
            Bundle bundle = (Bundle) payloads.get(0);
            ModuleInfo moduleInfo = (ModuleInfo) getItem(position);
            AppModuleHolder moduleHolder = (AppModuleHolder) holder;
            if (bundle.getBoolean(KEY_PROGRESS)) {
                // A null tag shows 0 percent; otherwise the tag is cast to int.
                updateProgress(moduleHolder, moduleInfo.getState(), moduleInfo.getTag() == null ? 0 : (int) moduleInfo.getTag());
                // Hidden in edit mode. Otherwise shown for an updatable module that is not busy,
                // for state 1, or for state 0 when the sort mode is CATEGORY_YES.
                if (!mIsEdit && ((moduleInfo.isUpdatable() && !moduleInfo.isBusy()) || ((moduleInfo.getState() == 0 && AppBean.getInstance().getMode() == AppSortMode.CATEGORY_YES) || moduleInfo.getState() == 1))) {
                    moduleHolder.update_iv.setVisibility(View.VISIBLE);
                } else {
                    moduleHolder.update_iv.setVisibility(View.GONE);
                }
            }
            if (bundle.getBoolean(KEY_COUNT)) {
                // The badge reads the module's own stored task count, so notifyItemTaskCount
                // depends on that value already being set on the item.
                if (moduleInfo.getTaskCount() > 0) {
                    moduleHolder.num_tv.setVisibility(View.VISIBLE);
                    moduleHolder.num_tv.setText(String.valueOf(moduleInfo.getTaskCount()));
                } else {
                    moduleHolder.num_tv.setVisibility(View.GONE);
                }
            }
            if (bundle.getBoolean(KEY_EDIT)) {
                if (moduleInfo.isDeletable() && mIsEdit) {
                    moduleHolder.del_iv.setVisibility(View.VISIBLE);
                } else {
                    moduleHolder.del_iv.setVisibility(View.GONE);
                }
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Null items or holders return early, leaving the recycled view as it was.
        Object data = getItem(position);
        if (data == null || holder == null) {
            return;
        }
        switch (getItemViewType(position)) {
            case VIEW_TYPE_CATEGORY:
                renderCategoryView((AppCategoryHolder) holder, position, (CategoryInfo) data);
                break;
            case VIEW_TYPE_MODULE:
                renderModuleView((AppModuleHolder) holder, position, (ModuleInfo) getItem(position));
                break;
            case VIEW_TYPE_CATEGORY_MARGIN:
                renderCategoryMarginView((AppCategoryMarginHolder) holder);
                break;

        }
    }

    private void renderCategoryMarginView(AppCategoryMarginHolder holder) {

    }

    private void renderCategoryView(AppCategoryHolder holder, int position, CategoryInfo info) {
        holder.title.setText(info.getName());
    }

    /**
     * Full bind of a module tile: name, progress, icon, delete and update icons, and task badge.
     * The click handlers read getAdapterPosition at event time, so they stay correct after moves
     * and removals without a rebind.
     */
    protected void renderModuleView(final AppModuleHolder holder, final int position, final ModuleInfo module) {
        // The identifier tag lets callers find this tile's view by module.
        holder.itemView.setTag(module.getIdentifier());
        holder.name_tv.setText(module.getName());
        Object tag = module.getTag();
        if (tag == null) {
            updateProgress(holder, module.getState(), 0);
        } else {
            // Only an Integer tag is taken as the progress percent.
            if (tag.getClass().isAssignableFrom(Integer.class)) {
                updateProgress(holder, module.getState(), (Integer) module.getTag());
            }
        }
        // An empty icon falls back to the bundled app icon. A value starting with drawable: goes
        // to Glide as is, and anything else is resolved through URL.getDownloadUrl first.
        if (TextUtils.isEmpty(module.getIcon())) {
            holder.icon_iv.setImageResource(com.branoro.wrap.R.drawable.appicon);
        } else if (module.getIcon().startsWith("drawable:")) {
            GlideApp.with(context).load(module.getIcon()).placeholder(com.branoro.wrap.R.drawable.appicon).into(holder.icon_iv);
        } else {
            GlideApp.with(context).load(URL.getDownloadUrl(module.getIcon())).placeholder(com.branoro.wrap.R.drawable.appicon).into(holder.icon_iv);
        }
        if (module.isDeletable() && mIsEdit) {
            holder.del_iv.setVisibility(View.VISIBLE);
        } else {
            holder.del_iv.setVisibility(View.GONE);
        }
        // Edit mode and mod type 3 hide the update icon. Because && binds tighter than ||, it
        // shows when the module is updatable or not found by isExits and is not busy, or has state
        // 1, or state 0 under CATEGORY_YES. Mod type 1 then hides it again.
        if (!mIsEdit && module.getModType() != 3) {
            if ((module.isUpdatable() || !ModuleBean.getInstance(holder.update_iv.getContext()).isExits(module)) && !module.isBusy() || module.getState() == 1 || (module.getState() == 0 && AppBean.getInstance().getMode() == AppSortMode.CATEGORY_YES)) {
                holder.update_iv.setVisibility(View.VISIBLE);
                if (module.getModType() == 1) {
                    holder.update_iv.setVisibility(View.GONE);
                }
            } else {
                holder.update_iv.setVisibility(View.GONE);
            }
        } else {
            holder.update_iv.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tile taps are ignored while editing, but the delete icon below forwards taps in
                // any mode; the listener tells the two apart by the view passed.
                if (onItemClick != null && !mIsEdit) {
                    onItemClick.onItemClick(view, holder.getAdapterPosition(), module);
                }
            }
        });
        holder.del_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClick != null) {
                    onItemClick.onItemClick(view, holder.getAdapterPosition(), module);
                }
            }
        });

        // The long click is consumed only when a listener is set; otherwise default handling
        // continues.
        holder.itemView.setOnLongClickListener(v -> {
            if (mOnItemLongClickListener != null) {
                mOnItemLongClickListener.onItemLongClick(holder);
                return true;
            }
            return false;
        });

        if (module.getTaskCount() > 0) {
            holder.num_tv.setVisibility(View.VISIBLE);
            holder.num_tv.setText(String.valueOf(module.getTaskCount()));
        } else {
            holder.num_tv.setVisibility(View.GONE);
        }

        // Only ACTION_DOWN is reported, and returning false leaves the event to the click and
        // long-click handlers.
        holder.itemView.setOnTouchListener((v, event)->{
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                if (mOnItemTouchListener != null) {
                    mOnItemTouchListener.onItemTouch(holder);
                }
            }
            return false;
        });
        // Each bind schedules its own event 200 ms later, and only for modules that have a
        // task-count URL.
        holder.itemView.postDelayed(()->{
            // 配置了任务角标地址的模块，延时请求刷新角标
            if (module != null && !TextUtils.isEmpty(module.getTaskCountUrl())) {
                EventBus.getDefault().post(new RefreshModuleTaskCountEvent(module.getIdentifier()));
            }
        }, 200);
    }

    /**
     * States 5, 6 and 2 show the bar at the given percent. Any other state hides it and resets it
     * to 0, so a recycled view does not keep an old value.
     */
    private void updateProgress(AppModuleHolder moduleHolder, int status, int progress) {
        if (status == 5 || status == 6 || status == 2) {
            moduleHolder.progress_bar.setVisibility(View.VISIBLE);
            moduleHolder.progress_bar.setPercent(progress);
        } else {
            moduleHolder.progress_bar.setVisibility(View.GONE);
            moduleHolder.progress_bar.setPercent(0);
        }
    }

    /**
     * Sends a KEY_EDIT payload to every row: module tiles only toggle their delete icon, while
     * other rows get a full rebind. The data-change listener is told the current size first.
     */
    public void setIsEdit(boolean isEdit) {
        mIsEdit = isEdit;
        Bundle arg = new Bundle();
        arg.putBoolean(KEY_EDIT, true);
        if (mOnDataChangeListener != null) {
            mOnDataChangeListener.onChange(data == null ? 0 : data.size());
        }
        notifyItemRangeChanged(0, getItemCount(), arg);
    }

    public boolean getIsEdit() {
        return mIsEdit;
    }

    @Override
    public int getItemCount() {
        return (data == null || data.isEmpty()) ? 0 : data.size();
    }

    /**
     * The position must lie between 0 and getItemCount() - 1; the list throws otherwise.
     */
    public Object getItem(int position) {
        return data.get(position);
    }


    @Override
    public boolean isStickyHeader(int position) {
        // Only category rows stick; the bound check keeps positions past the end away from
        // getItemViewType.
        return position < getItemCount() && getItemViewType(position) == VIEW_TYPE_CATEGORY;
    }

    @Override
    public void setupStickyHeaderView(View stickyHeader) {
        // A pinned header is raised to elevation 10 so it draws over the rows scrolling beneath
        // it, and teardown lowers it back to 0.
        ViewCompat.setElevation(stickyHeader, 10);
    }

    @Override
    public void teardownStickyHeaderView(View stickyHeader) {
        ViewCompat.setElevation(stickyHeader, 0);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // In a staggered grid, a category header is made to span all columns; other layout
        // managers are left as they are.
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            if (isStickyHeader(holder.getLayoutPosition())) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }
    }

    /**
     * Collects the module items in display order. When data is empty, the live list itself is
     * returned instead of a new one.
     */
    public List<ModuleInfo> getModules() {
        if (data.isEmpty()) {
            return data;
        }
        List<ModuleInfo> result = new ArrayList<>();
        for (Object item : data) {
            if (isModule(item)) {
                result.add((ModuleInfo) item);
            }
        }
        return result;
    }

    public void notifyItemProgress(RefreshModuleProgressEvent event) {
        // The item found is the object stored in data, so its fields are changed in place before
        // the payload rebind.
        ModuleInfo item = searchByIdentifier(event.getModuleId());
        if (item != null) {
            item.setState(event.getState());
            // Progress is capped at 95; for example, an event with 100 stores 95. State 2 also
            // pins it to 95, and state 3 saves the current version and build number as the old
            // ones.
            item.setTag(Math.min(95, event.getProgress()));
            if (event.getState() == 3) {
                item.setOldVersion(item.getVersion());
                item.setOldBuildNo(item.getBuildNo());
            }
            if(event.getState() == 2) {
                item.setTag(95);
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean(KEY_PROGRESS, true);
            // indexOf uses the same equals match as the lookup, which gives the row to rebind with
            // a KEY_PROGRESS payload.
            notifyItemChanged(data.indexOf(item), bundle);
        }
    }

    private ModuleInfo searchByIdentifier(String moduleId) {
        // indexOf compares the probe with equals, so a module is found only if ModuleInfo.equals
        // matches by identifier. The first match wins, and null means none matched.
        searchTemp.setIdentifier(moduleId);
        int index = data.indexOf(searchTemp);
        return index > -1 ? (ModuleInfo) data.get(index) : null;
    }

    public void notifyItemTaskCount(@NonNull String moduleIdentifier, int taskCount) {
        // Compares identifiers directly and rebinds only the first match with a KEY_COUNT payload;
        // the badge then shows the module's stored count.
        for (int i = 0; i < data.size(); i++) {
            Object item = data.get(i);
            if (isModule(item) && TextUtils.equals(((ModuleInfo) item).getIdentifier(), moduleIdentifier)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(KEY_COUNT, true);
                notifyItemChanged(i, bundle);
                break;
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ModuleInfo module);
    }

    /**
     * 单独删除一个模块，只刷新被删除的位置。
     */
    public void removeModule(int position) {
        // Removes the row without touching oldData or calling the data-change listener; the
        // position must be valid for data.
        data.remove(position);
        notifyItemRemoved(position);
    }

    public void resetOldModules() {
        // The snapshot takes the same item objects as data, not deep copies, so a later
        // restoreOldSort brings back this order with the items' current field values.
        ArrayList<Object> copy = new ArrayList<>(data);
        oldData.clear();
        oldData.addAll(copy);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(AppModuleHolder holder);
    }

    /**
     * 图标数据改变事件
     */
    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListener = onDataChangeListener;
    }

    /**
     * 图标数据改变监听
     */
    public interface OnDataChangeListener {
        /**
         * @param count 当前数据条目数
         */
        void onChange(int count);
    }

    /**
     * Lists module identifiers in current display order, skipping category and margin rows; empty
     * data gives an empty array.
     */
    public String[] getSort() {
        List<String> sort = new ArrayList<>();
        for(Object item : data) {
            if(isModule(item)) {
                sort.add(((ModuleInfo) item).getIdentifier());
            }
        }
        return sort.toArray(new String[sort.size()]);
    }
    private boolean isModule(Object item) {
        // Matches an item whose runtime class is ModuleInfo itself; an instance of a ModuleInfo
        // subclass fails this test, and isCategory works the same way.
        return item != null && item.getClass().isAssignableFrom(ModuleInfo.class);
    }
    private boolean isCategory(Object item) {
        return item != null && item.getClass().isAssignableFrom(CategoryInfo.class);
    }

    /**
     * Returns the live list, so a caller's changes alter what the adapter holds without any notify
     * call.
     */
    public List<Object> getData() {
        return data;
    }

    public void setOnItemTouchListener(OnItemTouchListener onItemTouchListener) {
        mOnItemTouchListener = onItemTouchListener;
    }

    public interface OnItemTouchListener {
        void onItemTouch(AppModuleHolder holder);
    }
}
