package com.branoro.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.branoro.commonui.util.TimeUtil;
import com.branoro.im.sdk.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the chat history lists (file, image, link tabs): the messages under a year-month header row each
 * (view type 1), in the order given.
 */
public abstract class ChatRecordStickyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<Wrapper> itemList = new ArrayList<>();
    protected String lastHeader;
    protected int headerCount;
    protected int sectionFirstPosition;

    /** Adds the messages' rows, a header before each new month, and shows them. */
    public void handleData(List<IMMessage> msgList) {
        for (IMMessage msg : msgList) {
            String header = TimeUtil.formatDateToYM(msg.getTimestamp());
            if (!TextUtils.equals(lastHeader, header)) {
                sectionFirstPosition = itemList.size();
                lastHeader = header;
                headerCount++;
                itemList.add(new Wrapper(sectionFirstPosition, true, header));
            }
            itemList.add(new Wrapper(sectionFirstPosition, false, msg));
        }
        notifyDataSetChanged();
    }

    public void addData(List<IMMessage> msgList) {
        handleData(msgList);
    }

    @Override
    public int getItemViewType(int position) {
        return itemList.get(position).isHeader ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /** A row: a header (obj its label) or a message (obj the IMMessage), with the position of its section's header. */
    public static class Wrapper {
        public int sectionFirstPosition;
        public boolean isHeader;
        public Object obj;

        public Wrapper(int sectionFirstPosition, boolean isHeader, Object obj) {
            this.sectionFirstPosition = sectionFirstPosition;
            this.isHeader = isHeader;
            this.obj = obj;
        }
    }
}
