/*
 * Shows a chat's file messages as a list split by year-month headers, each file row carrying its
 * name, icon, size, date, sender and a button whose text follows the transfer state. handleData
 * looks up each message's transfer state on an io thread, then on the main thread appends header
 * rows and FileWrapper rows to the inherited itemList and refreshes. notifyItemProgress later
 * feeds transfer updates into the matching row. setEdit, setSelectAll and the row checkboxes share
 * checkList, keyed by layout position, for multi-selection. onDestroy cancels the pending lookups.
 */
package com.branoro.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.branoro.ConnectApplication;
import com.branoro.adapter.holder.ChatRecordFileHolder;
import com.branoro.adapter.holder.ChatRecordStickyHolder;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.util.TimeUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.utils.FileUtil;
import com.yonghui.zsyh.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ChatRecordFileAdapter extends ChatRecordStickyAdapter {

    private OnProgressButtonClickListener mOnProgressButtonClickListener;
    /**
     * Receives row clicks outside edit mode, along with the clicked FileWrapper.
     */
    private OnItemClickListener mOnItemClickListener;
    /**
     * Holds only the list from the latest handleData or addData call, while itemList keeps every
     * row added so far.
     */
    private ArrayList<IMMessage> messages;

    /**
     * Points at the latest lookup only; compositeDisposable collects every lookup so that
     * onDestroy can cancel all of them.
     */
    private Disposable disposable;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Checked state per row, keyed by layout position; a row with no entry falls back to
     * selectAll.
     */
    private SparseBooleanArray checkList = new SparseBooleanArray();
    /**
     * In edit mode a row click toggles its checkbox, and every row's bottom wrapper is shown.
     */
    private boolean isEdit = false;
    private boolean selectAll;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 gets the sticky month header; every other type gets a file row.
        if (viewType == 1) {
            return new ChatRecordStickyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_chat_record_sticky_header, parent, false));
        }
        return new ChatRecordFileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_chat_record_file, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows added by handleData are all FileWrapper, which this cast relies on.
        final FileWrapper item = (FileWrapper) itemList.get(position);

        // Header rows carry their year-month label as obj and show its string form.
        if (holder instanceof ChatRecordStickyHolder) {
            ((ChatRecordStickyHolder) holder).title.setText(item.obj.toString());
        } else {
            final IMMessage message = (IMMessage) item.obj;
            final ChatRecordFileHolder viewHolder = (ChatRecordFileHolder) holder;
            IMMessage.ElementFile elementFile = message.getElementFile();
            // Rows whose message has no file element are cleared and left without a click listener.
            if (elementFile == null) {
                viewHolder.name.setText(null);
                viewHolder.size.setText(null);
                viewHolder.description.setText(null);
                viewHolder.itemView.setOnClickListener(null);
                return;
            }
            // The extension taken from the file name chooses the row icon.
            String ext = FileUtil.getExtensionName(elementFile.fName);
            viewHolder.name.setText(elementFile.fName);
            viewHolder.icon.setImageResource(FileUtil.getFileIcon(ext));
            viewHolder.size.setText(FileUtil.formatFileSize(elementFile.fSize));
            viewHolder.description.setText(TimeUtil.formatDate(message.getTimestamp()));
            viewHolder.description.append(" ");
            // When the message has no sender name, the text so far plus the unfilled from-format
            // string and the sender ids are handed, with the view, to the application's
            // loadProfile. Otherwise the format string is filled with the name right here.
            if (TextUtils.isEmpty(message.getFName())) {
                ConnectApplication.getInstance().loadProfile(viewHolder.description, viewHolder.description.getText() + viewHolder.itemView.getContext().getString(R.string.chat_record_form_format),
                        message.getFId(), message.getfApp());
            } else {
                viewHolder.description.append(viewHolder.itemView.getContext().getString(R.string.chat_record_form_format, message.getFName()));
            }
            // No state shows download, and a finished state shows see. Downloading shows only
            // while progress is 0 to 99 and the transfer is running. Rows built by handleData
            // start with progress Integer.MIN_VALUE, so a running transfer still shows download
            // until notifyItemProgress sets progress, for example to 25.
            if (item.fileStateInfo == null) {
                viewHolder.button.setState(0);
                viewHolder.button.setCurrentText(com.branoro.wrap.R.string.download);
            } else if (item.fileStateInfo.isOk()) {
                viewHolder.button.setState(0);
                viewHolder.button.setCurrentText(R.string.see);
            } else if (item.progress >= 0 && item.progress < 100 && item.fileStateInfo.getTransState() == FileStateInfo.TRANS_STATE.TRANSING) {
                viewHolder.button.setState(0);
                viewHolder.button.setCurrentText(com.branoro.wrap.R.string.downloading);
            } else {
                viewHolder.button.setState(0);
                viewHolder.button.setCurrentText(com.branoro.wrap.R.string.download);
            }

            // Outside edit mode the whole FileWrapper goes to mOnItemClickListener. In edit mode
            // the click only flips the checkbox, whose listener then records the change.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEdit) {
                        viewHolder.checkbox.setChecked(!viewHolder.checkbox.isChecked());
                    } else {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onClick(v, item);
                        }
                    }

                }
            });

            viewHolder.bottomWrapper.setVisibility(isEdit ? View.VISIBLE : View.GONE);

            // The old listener is removed first, so restoring a recycled checkbox's state doesn't
            // write into checkList through a listener bound for another row.
            viewHolder.checkbox.setOnCheckedChangeListener(null);
            // Selection is keyed by layout position. While select-all is on, a row shows checked
            // unless it was unchecked since.
            viewHolder.checkbox.setChecked(checkList.get(viewHolder.getLayoutPosition(), selectAll));
            viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkList.put(viewHolder.getLayoutPosition(), isChecked);
                }
            });
        }
    }

    @Override
    public void addData(List<IMMessage> msgList) {
        handleData(msgList);
    }

    @Override
    public void handleData(List<IMMessage> msgList) {
        // The list passed in must be an ArrayList, or this cast throws ClassCastException.
        this.messages = (ArrayList<IMMessage>) msgList;
        // File-state lookup runs on the io scheduler. Wrapping and the refresh run on the main
        // thread.
        final List<FileStateInfo> states = new ArrayList<FileStateInfo>();
        disposable = Flowable
                .just(messages)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Consumer<List<IMMessage>>() {
                    @Override
                    public void accept(List<IMMessage> messages) throws Exception {
                        for (int i = 0; i < messages.size(); i++) {
                            IMMessage msg = messages.get(i);
                            // A null entry keeps states aligned with the message list, so
                            // states.get(i) below pairs with message i even when a message has no
                            // file element.
                            states.add(msg.getElementFile() == null ? null : MIMClient.getManager(FileManager.class).fetchFileInfoByTaskId(msg.getElementFile().taskId));
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<IMMessage>>() {
                    @Override
                    public void accept(List<IMMessage> pairs) throws Exception {
                        for (int i = 0; i < pairs.size(); i++) {
                            IMMessage msg = pairs.get(i);
                            String header = TimeUtil.formatDateToYM(msg.getTimestamp());
                            // A header is inserted whenever the year-month label changes, so one
                            // header per month needs messages grouped by month. Example: a header
                            // lands at 0 for i=0, then i=3 starts a new month after four rows,
                            // giving sectionFirstPosition 4. lastHeader and headerCount are not
                            // reset here, so a later call continues the current section.
                            if (!TextUtils.equals(lastHeader, header)) {
                                sectionFirstPosition = itemList.size();
                                lastHeader = header;
                                headerCount++;
                                itemList.add(new FileWrapper(sectionFirstPosition, true, header));
                            }

                            FileWrapper item = new FileWrapper(sectionFirstPosition, false, msg);
                            item.fileStateInfo = states.get(i);
                            itemList.add(item);
                        }
                        notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // If the lookup fails, the row-building consumer never runs, so no rows
                        // are added for this batch and the error is only logged.
                        MLog.e(throwable);
                    }
                });
        // Each call adds its own disposable, so several lookups can be pending at once and
        // onDestroy cancels them all.
        compositeDisposable.add(disposable);
    }

    /**
     * Once compositeDisposable is disposed, any subscription a later handleData adds to it is
     * disposed at once.
     */
    public void onDestroy() {
        if (disposable != null) {
            disposable.dispose();
        }
        compositeDisposable.dispose();
    }

    /**
     * Stores the new state and progress on the first non-header row whose file taskId matches the
     * update, then rebinds only that row.
     */
    public void notifyItemProgress(FileStateInfo fileStateInfo) {
        for (int i = 0; i < itemList.size(); i++) {
            if (!itemList.get(i).isHeader) {
                FileWrapper item = (FileWrapper) itemList.get(i);
                IMMessage msg = (IMMessage) item.obj;
                if (msg.getElementFile() != null && TextUtils.equals(msg.getElementFile().taskId, fileStateInfo.getTaskId())) {
                    // Progress is the offset as a truncated percentage of the file size: offset
                    // 512 of 2048 gives 25. A file size of 0 makes the float division infinite or
                    // NaN, which the int cast turns into Integer.MAX_VALUE or 0.
                    item.progress = (int) (fileStateInfo.getOffset() * 1.0f / fileStateInfo.getFileSize() * 100);
                    item.fileStateInfo = fileStateInfo;
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Leaving edit mode always clears selections, even when edit mode was already off, but rows
     * are rebound only when the mode actually changes.
     */
    public void setEdit(boolean edit) {
        if (!edit) {
            checkList.clear();
        }
        if (isEdit == edit) {
            return;
        } else {
            isEdit = edit;
            notifyItemRangeChanged(0, itemList.size());
        }
    }

    /**
     * Rebinds even when the value is unchanged. Turning select-all on or off drops individual
     * picks.
     */
    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
        checkList.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public void setOnProgressButtonClickListener(OnProgressButtonClickListener listener) {
        mOnProgressButtonClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public ArrayList<IMMessage> getMessages() {
        return messages;
    }

    /**
     * Returns the live map itself; entries can be false, and rows left untouched while selectAll
     * is on have no entry, so callers must count true values and not rely on size().
     */
    public SparseBooleanArray getSelectSize() {
        return checkList;
    }

    /**
     * selectAll is kept, so with it on, every row shows checked again after this.
     */
    public void clearCheckList() {
        checkList.clear();
        notifyDataSetChanged();
    }

    public interface OnProgressButtonClickListener {
        void onClick(View view, FileWrapper item);
    }

    public interface OnItemClickListener {
        void onClick(View view, FileWrapper item);
    }

    /**
     * Wraps a header label or an IMMessage, together with the file state last seen for it.
     * progress stays Integer.MIN_VALUE until notifyItemProgress sets it.
     */
    public final static class FileWrapper extends Wrapper {
        public FileStateInfo fileStateInfo;
        public int progress = Integer.MIN_VALUE;

        public FileWrapper(int sectionFirstPosition, boolean isHeader, Object obj) {
            super(sectionFirstPosition, isHeader, obj);
        }
    }
}
