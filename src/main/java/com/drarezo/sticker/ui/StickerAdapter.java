/*
 * Feeds a RecyclerView grid of emoji or sticker cells from a list of StickerImageRender items,
 * loading each image with Glide using the item itself as the model. Emoji-like items get a 32dp
 * cell with no caption, and others a 50dp cell captioned with their value. When the first item is
 * an Emoticon the grid reports 21 cells. Positions past the list are blank, and position 20, if
 * past the list, is a delete button that reports a null item to the click listener.
 */
package com.drarezo.sticker.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.drarezo.sticker.R;
import com.drarezo.sticker.R2;
import com.drarezo.sticker.emojicon.EmojiconHandler;
import com.drarezo.sticker.emojicon.Emoticon;
import com.drarezo.sticker.emojicon.emoji.Emojicon;
import com.drarezo.sticker.model.StickerImageRender;
import com.branoro.common.sdk.util.ScreenUtil;

import java.util.List;

public class StickerAdapter<T extends StickerImageRender> extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {
    private List<T> data;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public StickerAdapter(@Nullable List<T> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Holders are recycled, so each branch sets its own image and listeners to wipe what a
        // previous item left.
        if (position >= data.size()) {
            // Cancels any image load still aimed at this view so it cannot overwrite the icon set
            // below.
            Glide.with(holder.itemView.getContext()).clear(holder.stickerImage);
            if (position == 20) {
                holder.stickerImage.setImageResource(R.drawable.selector_ic_sticker_delete);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            // null stands for the delete action rather than a sticker.
                            mOnItemClickListener.onItemClick(null);
                        }
                    }
                });
                holder.itemView.setOnLongClickListener(null);
            } else {
                holder.stickerImage.setImageDrawable(null);
                holder.itemView.setOnClickListener(null);
                holder.itemView.setOnLongClickListener(null);
            }
        } else {
            final T item = data.get(position);
            if (item instanceof Emojicon || item instanceof EmojiconHandler.QQFace) {
                resizeLayoutParams(holder.stickerImage, 32);
                holder.stickerName.setVisibility(View.GONE);

            } else {
                resizeLayoutParams(holder.stickerImage, 50);
                holder.stickerName.setText(item.value());
                holder.stickerName.setVisibility(View.VISIBLE);
            }

            Glide.with(holder.itemView.getContext())
                    .load(item)
                    .apply(new RequestOptions().
                            placeholder(R.drawable.sticker_ic_loading)
                            .error(R.drawable.sticker_ic_loading_failed))
                    .into(holder.stickerImage);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(item);
                    }
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns false without a listener, so the long press is not consumed.
                    return mOnItemLongClickListener != null &&
                            mOnItemLongClickListener.onItemLongClick(item);
                }
            });
        }
    }

    /**
     * Converts dp to pixels and makes the view a square of that size. setLayoutParams is called
     * only when the size differs, so an already sized recycled view is not laid out again.
     */
    private void resizeLayoutParams(View view, int dp) {
        int size = ScreenUtil.dip2px(view.getContext(), dp);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams.width != size || layoutParams.height != size) {
            layoutParams.width = size;
            layoutParams.height = size;
            view.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list reports no cells, which also keeps data.get(0) from running.
        if (data == null || data.isEmpty()) {
            return 0;
        }
        // Only the first item is checked, so the whole list is treated as one kind.
        T item = data.get(0);
        if (item instanceof Emoticon) {
            // 显示一个删除按钮
            return 20 + 1;
        }
        // Other lists get exactly one cell per item.
        return data.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Receives the tapped item, or null for the delete cell.
     */
    public interface OnItemClickListener {
        <T> void onItemClick(T sticker);
    }

    /**
     * Returning true consumes the long press.
     */
    public interface OnItemLongClickListener {
        <T> boolean onItemLongClick(T sticker);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R2.id.sticker_image)
        ImageView stickerImage;
        @BindView(R2.id.sticker_name)
        TextView stickerName;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills stickerImage and stickerName through the binding class, which throws if either
            // view is missing from the item layout.
            ButterKnife.bind(this, itemView);
        }
    }
}
