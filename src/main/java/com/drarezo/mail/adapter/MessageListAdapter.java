/*
 * Binds rows of a message cursor to list items that show sender or recipient, subject, preview,
 * date and read, flag and attachment state, with keyword coloring chosen by setKeyword. Edit mode
 * adds checkboxes whose state lives in a set of message UIDs. Under select-all that set holds the
 * rows left unchecked rather than the checked ones, and the selection helpers walk the shared
 * cursor with the same inverted rule. Each row carries read, flag and delete actions revealed by
 * swiping, with ItemTouchHelperCallback sliding the row's content left by at most the action
 * area's width. Clicks go to listeners registered through the setters.
 */
package com.drarezo.mail.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melletix.k9.mail.Address;
import com.drarezo.mail.Account;
import com.drarezo.mail.Preferences;
import com.drarezo.mail.R;
import com.drarezo.mail.activity.MessageReference;
import com.drarezo.mail.helper.MessageHelper;
import com.drarezo.mail.mailstore.DatabasePreviewType;
import com.drarezo.mail.view.AlphabetImageView;
import com.drarezo.mail.view.OptionLayout;
import com.branoro.commonui.util.StringUtil;
import com.branoro.commonui.widget.itemtouch.Extension;
import com.branoro.commonui.widget.itemtouch.ItemTouchHelperExtension;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Every column is read by fixed index (0 id, 1 UID, 3 subject, 8 read, 9 flag, 17 account, 18
 * folder and others), so the cursor's projection order must match these indices.
 */
public class MessageListAdapter extends CursorRecyclerViewAdapter<MessageListAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Keys are UIDs from column 1; reset by setEditMode and selectAll.
     */
    private HashSet<String> mSelectList;
    private boolean mEditMode = false, mSelectAll = false;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnOptionListener mOnOptionListener;
    private OnClickCheckListener mOnClickCheckListener;
    private MessageHelper mMessageHelper;
    private Account mAccount;
    private Preferences mPreferences;
    private String mFolderName;
    private String mKeyword;
    /**
     * A tab view ID from setKeyword that decides which of title, sender and body get the keyword
     * colored; tab_all colors all three.
     */
    private int mHighlightType;

    public MessageListAdapter(@NonNull Context context, Cursor cursor, String folderName) {
        super(cursor);
        mContext = context;
        mPreferences = Preferences.getPreferences(context);
        mMessageHelper = MessageHelper.getInstance(context);
        mSelectList = new HashSet<>();
        mFolderName = folderName;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, Cursor cursor) {
        // The account is resolved once, from the UUID in column 17 of the first row bound, and
        // then kept for all later rows.
        String accountUuid = cursor.getString(17);
        if (mAccount == null) {
            mAccount = mPreferences.getAccount(accountUuid);
        }
        CharSequence from;
        String fromList = cursor.getString(5);
        String toList = cursor.getString(6);
        Address[] fromAddrs = Address.unpack(fromList);
        Address[] toAddrs = Address.unpack(toList);
        // The no-sender text is used when there is no address, or when the first address has no
        // display name and its address is empty or the literal string "null". Otherwise the
        // display name is preferred over the bare address.
        if (fromAddrs.length == 0 || ((TextUtils.isEmpty(fromAddrs[0].getPersonal())) && (TextUtils.isEmpty(fromAddrs[0].getAddress())
                || TextUtils.equals(fromAddrs[0].getAddress(), "null")))) {
            from = mContext.getResources().getString(R.string.general_no_sender);
        } else {
            if (!TextUtils.isEmpty(fromAddrs[0].getPersonal())) {
                from = fromAddrs[0].getPersonal();
            } else {
                from = fromAddrs[0].getAddress();
            }
        }

        // Column 4 is read as a millisecond timestamp.
        CharSequence date = DateUtils.getRelativeTimeSpanString(mContext, cursor.getLong(4));
        String subject = cursor.getString(3);
        if (TextUtils.isEmpty(subject)) {
            subject = mContext.getString(R.string.general_no_subject);
        }
        boolean read = cursor.getInt(8) == 1;
        boolean flagged = cursor.getInt(9) == 1;
        boolean attachment = cursor.getInt(12) > 0;
        CharSequence address = from.toString();
        // Only the first 30 characters are kept. A 45-character subject shows characters 0 to 29,
        // so a keyword past that point is not displayed or colored.
        CharSequence title = subject.substring(0, Math.min(30, subject.length()));

        String preview = getPreview(cursor);
        // Every occurrence of "? ? ? " is removed before the preview is cut to 30 characters like
        // the subject.
        if (preview.contains("? ? ? ")) {
            preview = preview.replace("? ? ? ", "");
        }
        CharSequence body = preview.substring(0, Math.min(30, preview.length()));

        if (mHighlightType == R.id.tab_subject || mHighlightType == R.id.tab_all) {
            title = StringUtil.setKeywordColor(viewHolder.itemView.getContext(), title, mKeyword, R.color.mail_button_color);
        }
        if (mHighlightType == R.id.tab_sent || mHighlightType == R.id.tab_all) {
            address = StringUtil.setKeywordColor(viewHolder.itemView.getContext(), address, mKeyword, R.color.mail_button_color);
        }
        if (mHighlightType == R.id.tab_all) {
            body = StringUtil.setKeywordColor(viewHolder.itemView.getContext(), body, mKeyword, R.color.mail_button_color);
        }


        // In folders whose name starts with "Sent Items" the sender slot shows the first
        // recipient, chosen with the same fallbacks as the sender. The avatar below is still built
        // from the uncolored sender.
        if (mFolderName != null && mFolderName.startsWith("Sent Items")) {
            CharSequence to;
            if (toAddrs.length == 0 || ((TextUtils.isEmpty(toAddrs[0].getPersonal())) && (TextUtils.isEmpty(toAddrs[0].getAddress())
                    || TextUtils.equals(toAddrs[0].getAddress(), "null")))) {
                to = mContext.getResources().getString(R.string.general_no_sender);
            } else {
                if (!TextUtils.isEmpty(toAddrs[0].getPersonal())) {
                    to = toAddrs[0].getPersonal();
                } else {
                    to = toAddrs[0].getAddress();
                }
            }
            if (mHighlightType == R.id.tab_sent || mHighlightType == R.id.tab_all) {
                to = StringUtil.setKeywordColor(viewHolder.itemView.getContext(), to, mKeyword, R.color.mail_button_color);
            }
            viewHolder.sender.setText(to);
        } else {
            viewHolder.sender.setText(address);
        }

        viewHolder.headImg.setText(from, ContextCompat.getColor(mContext, R.color.mail_button_color));
        viewHolder.title.setText(title);

        viewHolder.attachment.setVisibility(attachment ? View.VISIBLE : View.GONE);
        viewHolder.date.setText(date);
        viewHolder.flag.setVisibility(flagged ? View.VISIBLE : View.GONE);
        viewHolder.body.setText(body);
        viewHolder.unread.setVisibility(read ? View.GONE : View.VISIBLE);
        // The swipe action buttons mirror the row's current read and flag state.
        viewHolder.readButton.setCheck(read);
        viewHolder.flagButton.setCheck(flagged);

        //是否编辑状态
        if (mEditMode) {
            viewHolder.checkbox.setVisibility(View.VISIBLE);
            // Outside select-all a row is checked only when its UID is in the set.
            boolean checked = mSelectList.contains(cursor.getString(1));//选中
            // Under select-all every row is drawn checked except rows whose UID is in mSelectList.
            viewHolder.checkbox.setChecked(mSelectAll != checked);
        } else {
            viewHolder.checkbox.setVisibility(View.GONE);
        }
        // Toggles this row's UID and reports how many rows are now checked. That is the set size
        // normally, or item count minus set size under select-all: with 10 rows and 2 unchecked it
        // reports 8. The row is found by the holder's adapter position at click time, because the
        // holder may have been rebound to another row since this listener was attached.
        viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = getItem(viewHolder.getAdapterPosition()).getString(1);
                if (mSelectList.contains(uid)) {
                    mSelectList.remove(uid);
                } else {
                    mSelectList.add(uid);
                }
                if (mOnClickCheckListener != null) {
                    mOnClickCheckListener.onClickCheck(mSelectAll ? (getItemCount() - mSelectList.size()) : mSelectList.size());
                }
            }
        });
        // The read, flag and delete handlers read the id from column 0 and the current state from
        // the cursor returned for the click-time position, not from values captured at bind time.
        viewHolder.readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnOptionListener != null) {
                    int position = viewHolder.getAdapterPosition();
                    Cursor c = getItem(position);
                    long id = c.getLong(0);
                    boolean isRead = c.getInt(8) == 1;
                    mOnOptionListener.onRead(position, c, id, isRead);
                }
            }
        });
        viewHolder.flagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnOptionListener != null) {
                    int position = viewHolder.getAdapterPosition();
                    Cursor c = getItem(position);
                    long id = c.getLong(0);
                    boolean isFlagged = c.getInt(9) == 1;
                    mOnOptionListener.onFlag(position, c, id, isFlagged);
                }
            }
        });
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnOptionListener != null) {
                    int position = viewHolder.getAdapterPosition();
                    Cursor c = getItem(position);
                    long id = c.getLong(0);
                    mOnOptionListener.onDelete(position, c, id);
                }
            }
        });
        // In edit mode a tap on the row goes through the checkbox's performClick, so the selection
        // and count logic above runs unchanged.
        viewHolder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditMode) {
                    viewHolder.checkbox.performClick();
                } else if (mOnItemClickListener != null) {
                    int position = viewHolder.getAdapterPosition();
                    Cursor c = getItem(position);
                    mOnItemClickListener.onItemClick(position, c);
                }
            }
        });
        // The long press is consumed only outside edit mode and only when a listener is set.
        // Otherwise it returns false and leaves the event unconsumed.
        viewHolder.containerView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!mEditMode && mOnItemLongClickListener != null) {
                    int position = viewHolder.getAdapterPosition();
                    Cursor c = getItem(position);
                    mOnItemLongClickListener.onItemLongClick(position, c);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Column 14 holds the stored preview type and column 15 the preview text. NONE yields an empty
     * string and ENCRYPTED a fixed resource string. The AssertionError is reached only for a type
     * with no case in the switch.
     */
    private String getPreview(Cursor cursor) {
        DatabasePreviewType previewType = DatabasePreviewType.fromDatabaseValue(cursor.getString(14));
        switch (previewType) {
            case NONE:
                return "";
            case ENCRYPTED:
                return mContext.getString(R.string.preview_encrypted);
            case TEXT:

                return cursor.getString(15);
        }

        throw new AssertionError("Unknown preview type: " + previewType);
    }


    public void setOnOptionListener(OnOptionListener onOptionListener) {
        mOnOptionListener = onOptionListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }

    public void setOnClickCheckListener(OnClickCheckListener onClickCheckListener) {
        this.mOnClickCheckListener = onClickCheckListener;
    }

    /**
     * Any selection is discarded on both entry and exit. Leaving edit mode also turns select-all
     * off. The full rebind shows or hides every checkbox.
     */
    public void setEditMode(boolean b) {
        mSelectList.clear();
        this.mEditMode = b;
        if (!b) {
            mSelectAll = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Clearing the set makes select-all start with no exclusions. The listener gets the full item
     * count or 0 to match.
     */
    public void selectAll(boolean b) {
        mSelectAll = b;
        mSelectList.clear();
        notifyDataSetChanged();
        if (mOnClickCheckListener != null) {
            mOnClickCheckListener.onClickCheck(b ? getItemCount() : 0);
        }
    }

    public boolean getEditMode() {
        return this.mEditMode;
    }

    /**
     * Walks the shared cursor from the first row. result[0] becomes true once any selected row is
     * unread (column 8 not 1), and result[1] once any selected row is unflagged (column 9 not 1).
     * The scan stops as soon as both are true, so the cursor is left at an arbitrary row.
     */
    public boolean[] hasUnreadOrUnflagged() {
        boolean hasRead = false, hasFlag = false;
        boolean[] result = {hasRead, hasFlag};
        mCursor.moveToFirst();
        do {
            String uid = mCursor.getString(1);
            if (mSelectAll ? !mSelectList.contains(uid) : mSelectList.contains(uid)) {
                if (!hasRead) {
                    hasRead = mCursor.getInt(8) != 1;
                    result[0] = hasRead;
                }
                if (!hasFlag) {
                    hasFlag = mCursor.getInt(9) != 1;
                    result[1] = hasFlag;
                }
            }
        } while (mCursor.moveToNext() && (!hasRead || !hasFlag));

        return result;
    }

    /**
     * Collects the column-0 ids of the selected rows in cursor order, using the same select-all
     * inversion as the checkboxes. The shared cursor is left moved past its last row.
     */
    public List<Long> getSelectMessageIdList() {
        List<Long> messageIdList = new ArrayList<>();
        mCursor.moveToFirst();
        do {
            String uid = mCursor.getString(1);
            if (mSelectAll ? !mSelectList.contains(uid) : mSelectList.contains(uid)) {
                long id = mCursor.getLong(0);
                messageIdList.add(id);
            }
        } while (mCursor.moveToNext());
        return messageIdList;
    }

    /**
     * Builds an account, folder and UID reference for each selected row from columns 17, 18 and 1,
     * and counts the unread ones among them. The cursor is moved the same way as in
     * getSelectMessageIdList.
     */
    public SelectMessageList getSelectMessageList() {
        SelectMessageList messageList = new SelectMessageList();
        List<MessageReference> messageReferences = new ArrayList<>();
        mCursor.moveToFirst();
        do {
            String uid = mCursor.getString(1);
            if (mSelectAll ? !mSelectList.contains(uid) : mSelectList.contains(uid)) {
                String accountId = mCursor.getString(17);
                String folderName = mCursor.getString(18);
                String messageUid = mCursor.getString(1);
                boolean isRead = mCursor.getInt(8) == 1;
                if (!isRead) {
                    messageList.unreadCount++;
                }
                MessageReference reference = new MessageReference(accountId, folderName, messageUid, null);
                messageReferences.add(reference);
            }
        } while (mCursor.moveToNext());
        messageList.messageReferences = messageReferences;
        return messageList;
    }

    /**
     * Applies only to rows bound afterwards, since nothing here triggers a rebind.
     */
    public void setKeyword(String keyword, int highlightType) {
        this.mKeyword = keyword;
        this.mHighlightType = highlightType;
    }

    public interface OnOptionListener {
        void onRead(int position, Cursor cursor, long id, boolean hasRead);

        void onFlag(int position, Cursor cursor, long id, boolean hasFlagged);

        void onDelete(int position, Cursor cursor, long id);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Cursor cursor);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position, Cursor cursor);
    }

    public interface OnClickCheckListener {
        void onClickCheck(int count);
    }


    /**
     * Result of getSelectMessageList; unreadCount counts only the rows in messageReferences.
     */
    public static class SelectMessageList {
        public List<MessageReference> messageReferences;
        public int unreadCount = 0;
    }

    /**
     * containerView is the layer that slides during a swipe. actionContainer holds the read, flag
     * and delete buttons uncovered behind it.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements Extension {
        @BindView(R.id.lay_root) View containerView;
        @BindView(R.id.checkbox) CheckBox checkbox;
        @BindView(R.id.head_img) AlphabetImageView headImg;
        @BindView(R.id.unread) View unread;
        @BindView(R.id.sender) TextView sender;
        @BindView(R.id.title) TextView title;
        @BindView(R.id.attachment) ImageView attachment;
        @BindView(R.id.flag) ImageView flag;
        @BindView(R.id.date) TextView date;
        @BindView(R.id.body) TextView body;

        @BindView(R.id.action_container) View actionContainer;
        @BindView(R.id.action_read) OptionLayout readButton;
        @BindView(R.id.action_flag) OptionLayout flagButton;
        @BindView(R.id.action_delete) OptionLayout deleteButton;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public float getActionWidth() {
            // The width of the action area, which also caps how far onChildDraw lets the row
            // slide.
            return actionContainer.getWidth();
        }

        public void close() {
            // Animates the row back to its resting position over 300 ms, covering the actions
            // again.
            containerView.animate().translationX(0).setDuration(300).start();
        }
    }


    /**
     * Drag is disabled, and a swipe only translates the row's content. onSwiped does nothing, so
     * swiping does not remove items.
     */
    public static class ItemTouchHelperCallback extends ItemTouchHelperExtension.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = 0;
            // swipe towards the start edge only
            int swipeFlags = 16;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

            // Returning false means items are never reordered.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
            // Fraction of the item's width a swipe must pass.
            return 0.2f;
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Leftward movement is clamped to the action area's width. With actions 240 px wide, a
            // dX of -400 draws the content at -240. Only containerView moves, so the actions stay
            // in place underneath.
            if (viewHolder instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) viewHolder;
                float x = dX;
                if (x < -holder.actionContainer.getWidth()) {
                    x = -holder.actionContainer.getWidth();
                }
                holder.containerView.setTranslationX(x);
            }
        }

    }

    /**
     * Colors each non-overlapping occurrence of keyword, searching again just past each match. For
     * content "abab ab" and keyword "ab", spans start at 0, 2 and 5. The loop ends once indexOf
     * returns -1. An empty content or keyword returns an empty string, not the content.
     */
    @NonNull
    public static CharSequence setKeywordColor(@NonNull Context context, @NonNull String content, @NonNull String keyword, @ColorRes int color) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        if (TextUtils.isEmpty(keyword)) {
            return "";
        }
        SpannableStringBuilder ss = new SpannableStringBuilder(content);
        int index = 0;
        while (index > -1) {
            index = content.indexOf(keyword, index);
            if (index != -1) {
                ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, color)), index, Math.min(content.length(), keyword.length() + index), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                index = index + keyword.length();
            }
        }
        return ss;
    }

}
