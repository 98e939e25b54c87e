/*
 * Shows a RecyclerView list of users, each row with a head image, name, position name and a delete
 * action revealed by swiping. Taps on the row content and on the delete button go to the listeners
 * set with setOnItemClickListener and setOnDeleteListener. The adapter removes nothing until
 * doDelete is called with a position. ItemTouchHelperCallback lets a row be dragged toward the
 * start edge, moving only its content container and clamping the offset to the width of the action
 * container, which the ViewHolder reports through Extension. The type given at construction
 * decides whether the right arrow shows.
 */
package com.branoro.schedule.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.CommonApplication;
import com.branoro.schedule.R;
import com.branoro.schedule.model.User;
import com.branoro.schedule.widget.itemtouch.Extension;
import com.branoro.schedule.widget.itemtouch.ItemTouchHelperExtension;

import java.util.ArrayList;
import java.util.List;

/**
 * @FileName: com.branoro.schedule.adapter.UserAdapter
 */

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.ViewHolder> {

    /**
     * Used to load head images. The constructor casts the application context, so the application
     * must be a CommonApplication or construction throws ClassCastException.
     */
    private CommonApplication appContext;

    private Context context;
    private List<User> userList;
    private OnItemClickListener mOnItemClickListener;
    private OnDeleteListener mOnDeleteListener;

    private int type;

    public UserAdapter(Context context, int type) {
        this.context = context;
        appContext = (CommonApplication) context.getApplicationContext();
        userList = new ArrayList<>();
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.view_adapter_user_with_delete, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Click listeners are set again on every bind, replacing those of the recycled views. The
        // final user is captured so each callback reports the item bound at that time.
        final User user = userList.get(position);
        holder.name.setText(user.getCn());
        // the right arrow is shown only for type 1
        holder.rightArrow.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        holder.description.setText(user.getPositionname());

        appContext.loadHeadImage(holder.userHead, user.getUserId(), null);

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDeleteListener != null) {
                    // getAdapterPosition is read at click time instead of the bind-time position,
                    // so the index stays current after earlier rows were removed with
                    // notifyItemRemoved.
                    mOnDeleteListener.onDelete(holder.getAdapterPosition(), user);
                }
            }
        });
        holder.viewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(user);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return userList == null ? 0 : userList.size();
    }

    public void setUserList(List<User> userList) {
        // A null list is ignored and the current rows stay. A non-null list is kept by reference,
        // so doDelete also removes entries from the caller's list.
        if (userList != null) {
            this.userList = userList;
            notifyDataSetChanged();
        }
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        mOnDeleteListener = onDeleteListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Removes the entry from the backing list and animates its row out. The position must be a
     * valid index, or List.remove throws IndexOutOfBoundsException.
     */
    public void doDelete(int position) {
        userList.remove(position);
        notifyItemRemoved(position);
    }

    public static class ItemTouchHelperCallback extends ItemTouchHelperExtension.Callback {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // No drag directions, and swipe only toward START, which is leftward in left-to-right
            // layouts.
            return makeMovementFlags(0, ItemTouchHelper.START);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Reordering is refused.
            return false;
        }

        /**
         * A completed swipe changes nothing in the data or the list.
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            ViewHolder holder = (ViewHolder) viewHolder;
            // Example: with a 200px-wide action container and a finger moved 300px toward start,
            // dX is -300 and is clamped to -200. The content then slides exactly far enough to
            // uncover the actions. Positive dX passes through unchanged. Only viewContainer is
            // translated, so the action container stays in place underneath.
            if (dX < 0 && dX < -holder.actionContainer.getWidth()) {
                dX = -holder.actionContainer.getWidth();
            }
            holder.viewContainer.setTranslationX(dX);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements Extension {
        public ImageView userHead;
        public TextView name;
        public TextView description;
        public View delete;

        public View viewContainer;
        public View actionContainer;
        public View rightArrow;

        public ViewHolder(View itemView) {
            super(itemView);
            userHead = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
            description = (TextView) itemView.findViewById(R.id.remark_tv);
            delete = itemView.findViewById(R.id.delete);
            actionContainer = itemView.findViewById(R.id.action_container);
            viewContainer = itemView.findViewById(R.id.view_container);
            rightArrow = itemView.findViewById(R.id.img_right_arrow);//右箭头图片
        }


        /**
         * Tells ItemTouchHelperExtension how far a row may open. It reads the measured width, so
         * it is 0 before the row has been laid out.
         */
        @Override
        public float getActionWidth() {
            return actionContainer.getWidth();
        }
    }

    /**
     * Gets the row's position at click time and its bound user. Removing the row is left to the
     * listener, for example by passing the position to doDelete.
     */
    public interface OnDeleteListener {
        void onDelete(int position, User user);
    }

    /**
     * item点击事件接口
     */
    public interface OnItemClickListener {
        void onItemClick(User user);
    }
}
