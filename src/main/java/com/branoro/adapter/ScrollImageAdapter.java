/*
 * Shows images from a MediaStore cursor as thumbnails and lets the user pick up to LIMIT of them.
 * The cursor comes in through swapCursor. Every per-row lookup goes through getItem, which moves
 * that one shared cursor to the row before getPath or getPathUri reads a column. Selection lives
 * in two structures kept in step: the selected map answers whether a path is ticked while binding,
 * and selectImageList keeps the picked paths in the order chosen and supplies the count checked
 * against LIMIT. A click toggles both and then reports the change to OnItemCheckChangeListener.
 */
package com.branoro.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.branoro.bean.PreferencesBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.yonghui.zsyh.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScrollImageAdapter extends RecyclerView.Adapter<ScrollImageAdapter.ViewHolder> {
    /**
     * Most paths a click can add to selectImageList; a click on a further unticked image only
     * shows a toast.
     */
    private static final int LIMIT = 9;
    private static final int MAX = 200;//最多显示200张图片
    private Context mContext;
    private Cursor cursor;
    /**
     * Thumbnail edge length in pixels. The constructor replaces 400 with the stored keyboard
     * height, so each image is decoded at a square height×height size.
     */
    private int height = 400;
    /**
     * Maps a file path to whether it is ticked; a missing key counts as unticked.
     */
    private ArrayMap<String, Boolean> selected;
    private OnItemCheckChangeListener mOnItemCheckChangeListener;
    private List<String> selectImageList;

    public ScrollImageAdapter(Context context) {
        height = PreferencesBean.getInstance().getDefaultPreferences().getInt("sys_keyboard_height", 400);
        this.mContext = context;
        selected = new ArrayMap<>();
        selectImageList = new ArrayList<>();
    }

    /**
     * The old cursor is closed only after the adapter points at the new one and has asked for a
     * redraw. Passing the cursor already held does nothing and leaves it open. Passing null
     * empties the list.
     */
    public void swapCursor(Cursor cursor) {
        MLog.i("update scroll photo");
        if (this.cursor == cursor) {
            return;
        }
        Cursor oldCursor = this.cursor;
        this.cursor = cursor;
        notifyDataSetChanged();
        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Returns the shared cursor moved to the row, not a copy. A later call for another row moves
     * it again, so read the columns before the next call. A null or closed cursor is returned
     * unmoved.
     */
    public Cursor getItem(int position) {
        if (this.cursor != null && !cursor.isClosed()) {
            cursor.moveToPosition(position);
        }
        return this.cursor;
    }

    public String getPath(int position) {
        Cursor cursor = getItem(position);
        int column = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        return cursor.getString(column);
    }

    /**
     * Builds a content Uri from the row's _ID; for example, id 42 gives the external images Uri
     * with /42 appended.
     */
    public Uri getPathUri(int position) {
        Cursor cursor = getItem(position);
        int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
        long id = cursor.getLong(idIndex);
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri uri = ContentUris.withAppendedId(contentUri, id);
        return uri;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_scroll_photo_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final String path = getPath(position);
        Uri uri = getPathUri(position);
        File f = new File(path);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // A row whose file is gone from disk gets width 0, which hides its slot. The else branch
        // sets WRAP_CONTENT back because this holder may have been collapsed for an earlier row.
        if (!f.exists()) {
            //删除失效的空间
            params.width = 0;
            holder.itemView.setLayoutParams(params);
        } else {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.itemView.setLayoutParams(params);
            loadImage(mContext, height, height, holder.imageView, path);
            // Ticked state is looked up by path, not by position, so it survives cursor swaps that
            // shift positions.
            Boolean f_s = selected.get(path);
            boolean isS = f_s != null && f_s.booleanValue();
            holder.selected.setImageResource(isS ? R.drawable.ic_chat_select : R.drawable.ic_chat_unselect);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling happens only when a listener is set; without one, clicks change
                    // nothing.
                    if (mOnItemCheckChangeListener != null) {
                        // The holder may have been rebound since this listener was made, so the
                        // position and path are read again at click time. NO_POSITION means the
                        // row is on its way out.
                        int position = holder.getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        String path = getPath(position);


                        Boolean f_s_c = selected.get(path);
                        boolean isChecked = f_s_c != null && f_s_c;
                        if (isChecked) {
                            holder.selected.setImageResource(R.drawable.ic_chat_unselect);
                            selectImageList.remove(path);
                        } else {
                            // Checked before adding so the list never grows past LIMIT. With 9
                            // paths picked, a click on a tenth shows the toast and leaves both
                            // structures unchanged.
                            if (selectImageList.size() >= LIMIT) {
                                ToastBean.getInstance().showToast(mContext.getString(R.string.nine_photo_select, LIMIT));
                                return;
                            }
                            selectImageList.add(path);
                            holder.selected.setImageResource(R.drawable.ic_chat_select);
                        }
                        // The map is updated last, after the icon and list. The listener then gets
                        // the new state.
                        selected.put(path, !isChecked);
                        mOnItemCheckChangeListener.onCheckChange(v, position, !isChecked);


                    }
                }
            });
        }
    }


    /**
     * Loads path into imageView with Glide, decoded to width×height and queued at high priority.
     */
    public void loadImage(Context context, int width, int height, ImageView imageView, String path) {
        RequestBuilder<Drawable> builder = Glide.with(context).load(path);
        RequestOptions options = new RequestOptions()
                .override(width, height)
                .priority(Priority.HIGH);//优先级
        builder.apply(options)
                .load(path)
                .into(imageView);
    }


    @Override
    public int getItemCount() {
        // Caps the rows at MAX: a cursor of 350 images shows 200, and a null cursor shows none.
        return Math.min(MAX, cursor != null ? cursor.getCount() : 0);
    }


    public void setOnItemCheckChangeListener(OnItemCheckChangeListener listener) {
        mOnItemCheckChangeListener = listener;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView selected;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_item);
            selected = (ImageView) itemView.findViewById(R.id.select_item);
        }
    }


    public int getSelectCount() {
        return selectImageList.size();
    }

    public List<String> getSelectImageList() {
        return selectImageList;
    }

    /**
     * Empties both selection structures and redraws so every tick icon is reset.
     */
    public void clearSelect() {
        selected.clear();
        selectImageList.clear();
        notifyDataSetChanged();
    }

    /**
     * Marks path as ticked in both structures without checking LIMIT or redrawing. Rows already on
     * screen show the tick at their next bind.
     */
    public  void addSelect(String path){
        selectImageList.add(path);
        selected.put(path,true);
    }


    public interface OnItemCheckChangeListener {
        void onCheckChange(View view, int position, boolean isChecked);
    }
}
