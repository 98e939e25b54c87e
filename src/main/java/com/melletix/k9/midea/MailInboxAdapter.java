/*
 * Binds a list of Mail objects to swipeable inbox rows and turns each row's swipe buttons into
 * delete, read/unread and flag actions. generateView inflates a row and stores a ViewHolder in its
 * tag, and fillValues reads that holder back, so fillValues only works on views produced by
 * generateView. Each action sends the change through the shared MessagingController and then
 * updates the same Mail instance held in mList, which getList hands to callers. Delete also
 * removes the item and refreshes the list. setEditMode decides whether rows can be swiped the next
 * time they are bound.
 */
package com.melletix.k9.midea;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.b;
import com.melletix.k9.Account;
import com.melletix.k9.R;
import com.melletix.k9.controller.MessagingController;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mailstore.LocalFolder;
import com.melletix.k9.mailstore.LocalMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

public class MailInboxAdapter extends b {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * When true, swiping is switched off for each row bound afterwards; rows keep their previous
     * setting until fillValues runs for them again.
     */
    private boolean isEidtMode = false;
    /**
     * Held by reference rather than copied, so removals in the delete handler also change the list
     * the caller passed in.
     */
    ArrayList<Mail> mList ;
    private MailEvent.FolderType mFolderType;

    private SimpleDateFormat mDateFormat;
    
    private SimpleDateFormat mDateFormat1;
    private SimpleDateFormat mDateFormat2;

    /**
     * Single controller used by every row's click handlers to delete messages and change flags.
     */
    final MessagingController mController;
    private String mFolderName;
    
    public MailInboxAdapter(Context context, ArrayList<Mail> mails) {
        mController = MessagingController.getInstance(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = mails;
        mDateFormat = new SimpleDateFormat("MM月dd日");
        mDateFormat1 = new SimpleDateFormat("yyyyMMdd");

        mDateFormat2 = new SimpleDateFormat("HH:mm");
    }

    public void setFolderType(MailEvent.FolderType folderType){
        mFolderType = folderType;
    }
    
    public void setFolderName(String folderName){
        mFolderName = folderName;
    }
    
    public void setEditMode(boolean isMark){
        isEidtMode = isMark;
    }

    public ArrayList<Mail> getList(){
        return mList;
    }
    
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so the ids of later items shift down by one when an item
        // is deleted.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id, which is also the id ViewHolder looks up for
        // mSwipeLayout.
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // The row is inflated without attaching it to parent, and its child views are looked up
        // once here rather than on each bind.
        View v = mInflater.inflate(R.layout.mail_item_inbox_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        v.setTag(viewHolder);
        return v;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();

        final Mail mail = (Mail) getItem(position);

        // Edit mode and swiping exclude each other: a row cannot be swiped while isEidtMode is
        // true.
        viewHolder.mSwipeLayout.setSwipeEnabled(!isEidtMode);
        // 附件、未读、红旗
        viewHolder.mAnnex.setVisibility(mail.isHaveAnnex() ? View.VISIBLE : View.GONE);
        viewHolder.mUnreadDot.setVisibility(mail.isHaveRead() ? View.GONE : View.VISIBLE);
        viewHolder.mRedMail.setVisibility(mail.isRedMail() ? View.VISIBLE : View.GONE);

        if(!android.text.TextUtils.isEmpty(mail.getSenderDisplayName())){
            viewHolder.mSender.setText(mail.getSenderDisplayName());
        } else if(!android.text.TextUtils.isEmpty(mail.getFromDisplayName())){
            viewHolder.mSender.setText(mail.getFromDisplayName());
        } else if(!android.text.TextUtils.isEmpty(mail.getSenderMailBox())){
            viewHolder.mSender.setText(mail.getSenderMailBox());
        } else if(!android.text.TextUtils.isEmpty(mail.getFromMailBox())){
            viewHolder.mSender.setText(mail.getFromMailBox());
        } else {
            viewHolder.mSender.setText("");
        }

        // The avatar is chosen from the sender text just set, and the first matching check wins.
        // Otherwise the first character is shown, e.g. "Mail Team" gives "M", and an empty sender
        // leaves a blank oval.
        if(viewHolder.mSender.getText().toString().contains("公文")){
            viewHolder.mFirstChar.setBackgroundResource(R.drawable.mail_icon_gongwen);
            viewHolder.mFirstChar.setText("");
        } else if(viewHolder.mSender.getText().toString().contains("hradmin")){
            viewHolder.mFirstChar.setBackgroundResource(R.drawable.mail_icon_ehr);
            viewHolder.mFirstChar.setText("");
        } else{
            viewHolder.mFirstChar.setBackgroundResource(R.drawable.mail_oval_bg);
            if(viewHolder.mSender.getText().toString().length() > 0){
                viewHolder.mFirstChar.setText(viewHolder.mSender.getText().toString().substring(0, 1));
            } else {
                viewHolder.mFirstChar.setText("");
            }
        }
        viewHolder.mMailTheme.setText(mail.getTitle());
        viewHolder.mMailContent.setText(mail.getPreview());

        viewHolder.mSendDate.setText(mail.getSendDate());
        
        // Both branches set a color, so the row never keeps the background from an earlier bind.
        if (mail.isSelected()) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.mail_list_item_selected));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        }

        // Copied into finals so the click handlers, which run later, act on this item; position is
        // likewise the value captured at bind time.
        final String uid = mail.getUid();
        final Account account = mail.getAccount();
        final long folderId = mail.getFolderId();
        final long mailId = mail.getId();

        // 删除
        viewHolder.mMarkDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Only MessagingException is caught here; failures inside getFolderById arrive
                    // as RuntimeException and are not handled. The entry is removed from mList
                    // only after deleteMessages returns, so a caught exception leaves the row in
                    // place.
                    LocalMessage message = getFolderById(account, folderId).getMessage(uid);
                    mController.deleteMessages(Collections.singletonList(message), null);

                    // The swipe is closed before the item leaves the list, while position still
                    // refers to it.
                    if(isOpen(position)){
                        closeItem(position);
                    }
                    mList.remove(mail);
                    notifyDataSetChanged();
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
            }
        });

        // 已读未读
        viewHolder.mMarkRead.setText(!mail.isHaveRead()?"标为\r\n已读":"标为\r\n未读");
        viewHolder.mMarkRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new flag value is computed from the current state before the local flip
                // below, so the controller and the Mail agree; e.g. an unread mail sends SEEN=true
                // and then becomes read. No refresh is requested, so the label and dot change on
                // the next bind.
                mController.setFlag(account, Collections.singletonList(mailId), Flag.SEEN, !mail.isHaveRead());
                if(isOpen(position)){
                    closeItem(position);
                }
                mail.setHaveRead(!mail.isHaveRead());
            }
        });

        // 红旗
        viewHolder.mMarkRed.setText(mail.isRedMail()?"取消\r\n红旗":"标为\r\n红旗");
        viewHolder.mMarkRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as read/unread, with FLAGGED: send the negated state, then flip the
                // local copy.
                mController.setFlag(account, Collections.singletonList(mailId), Flag.FLAGGED, !mail.isRedMail());
                if(isOpen(position)){
                    closeItem(position);
                }
                mail.setRedMail(!mail.isRedMail());
            }
        });

    }

    /**
     * Lookup a folder by its ID.
     * @param id The folder's local database ID.
     * @return The localFolder.
     */
    final LocalFolder getFolderById(Account account, long id) {
        try {
            // The folder is opened before it is returned, and the delete handler calls getMessage
            // on it straight away. A MessagingException is rethrown unchecked.
            LocalFolder localFolder = account.getLocalStore().getFolderById(id);
            localFolder.open(1);
            return localFolder;
        } catch (MessagingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Holds each row's child views, found once per inflated row, so fillValues reuses them instead
     * of searching the view tree on every bind.
     */
    static class ViewHolder {
        SwipeLayout mSwipeLayout;
        TextView mFirstChar;
        View mUnreadDot;
        TextView mSender;
        ImageView mAnnex;
        TextView mSendDate;
        TextView mMailTheme;
        TextView mMailContent;
        TextView mMarkRead;
        TextView mMarkRed;
        TextView mMarkDelete;
        ImageView mRedMail;
        
        
        public ViewHolder(View convertView) {
            mSwipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
            mFirstChar = (TextView) convertView.findViewById(R.id.text_sender_first_char);
            mUnreadDot = convertView.findViewById(R.id.view_unread_dot);
            mSender = (TextView) convertView.findViewById(R.id.text_sender);
            mAnnex = (ImageView) convertView.findViewById(R.id.img_annex);
            mSendDate = (TextView) convertView.findViewById(R.id.text_send_date);
            mMailTheme = (TextView) convertView.findViewById(R.id.text_mail_theme);
            mMailContent = (TextView) convertView.findViewById(R.id.text_mail_content);
            mMarkRead = (TextView) convertView.findViewById(R.id.text_mark_read);
            mMarkRed = (TextView) convertView.findViewById(R.id.text_mark_red);

            mMarkDelete = (TextView) convertView.findViewById(R.id.text_delete);
            mRedMail = (ImageView) convertView.findViewById(R.id.img_red_mail);

        }
    }
}
