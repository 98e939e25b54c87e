package com.melletix.k9.mail.store.exchange;

import android.text.TextUtils;
import android.util.Log;

import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.FetchProfile;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.Folder;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessageRetrievalListener;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.Part;
import com.melletix.k9.mail.filter.EOLConvertingOutputStream;
import com.melletix.k9.mail.internet.MessageExtractor;
import com.melletix.k9.mail.internet.MimeHeader;
import com.melletix.k9.mail.internet.MimeUtility;
import com.melletix.k9.mail.store.exchange.model.ExAttachment;
import com.melletix.k9.mail.store.exchange.model.ExMessage;
import com.melletix.k9.mail.store.exchange.request.SearchMessageRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class ExchangeFolder extends Folder<ExchangeMessage> {

    private static final String MIN_DATE = "1946-04-12 00:00:00";

    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private String mName;
    private String mFolderId;
    private boolean mIsOpen = false;
    private int mMessageCount = 0;
    private int mUnreadMessageCount = 0;
    private ExchangeStore store;
    /**
     * The mailbox url for this folder.
     */
    private String mFolderUrl;
    private String parentId;

    public ExchangeFolder() {
    }

    public ExchangeFolder(ExchangeStore store, String name) {
        this.store = store;
        this.mName = name;
        // The folder id follows the "\u0005@" separator in the name
        if (!TextUtils.isEmpty(name) && name.contains("\u0005@")) {
            this.mFolderId = name.split("\u0005@")[1];
        }
    }

    public ExchangeStore getStore() {
        return store;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setFolderUrl(String url) {
        this.mFolderUrl = url;
    }

    public void setFolderId(String folderId) {
        mFolderId = folderId;
    }

    public String getFolderId() {
        return mFolderId;
    }

    @Override
    public void open(int mode) throws MessagingException {
        store.getHttpClient();
        mIsOpen = true;
    }

    @Override
    public void close() {
        mMessageCount = 0;
        mUnreadMessageCount = 0;
        mIsOpen = false;
    }

    @Override
    public boolean isOpen() {
        return mIsOpen;
    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public boolean create(FolderType type) throws MessagingException {
        return true;
    }

    @Override
    public boolean exists() throws MessagingException {
        return true;
    }


    @Override
    public int getMessageCount() throws MessagingException {
        open(0);//validate httpclient
        try {
            RequestBody requestBody = store.getFolderBody(mFolderId);
            String respStr = store.sendRequest(mFolderUrl + "API/Email/getFolder", "POST",
                    requestBody, null, true);
            JSONObject respJson = new JSONObject(respStr);
            mMessageCount = respJson.getInt("totalCount");
            mUnreadMessageCount = respJson.getInt("unreadCount");
        } catch (Exception e) {
            throw new MessagingException("getMessageCount error", e);
        }
        return mMessageCount;
    }

    @Override
    public int getUnreadMessageCount() throws MessagingException {
        getMessageCount();// init mUnreadMessageCount at the same time
        return mUnreadMessageCount;
    }

    @Override
    public int getFlaggedMessageCount() throws MessagingException {
        return -1;
    }

    @Override
    public int getUnreadFlaggedMessageCount() throws MessagingException {
        return -1;
    }

    @Override
    public ExchangeMessage getMessage(String uid) throws MessagingException {
        return new ExchangeMessage(uid, this);
    }

    @Override
    public List<ExchangeMessage> getMessages(int startStamp, int endStamp, Date earliestDate,
                                             MessageRetrievalListener<ExchangeMessage> listener)
            throws MessagingException {
        List<ExchangeMessage> messages = new ArrayList<>();
        int startIndex, endIndex;
        startIndex = startStamp;
        endIndex = endStamp;
        int daiStart = mMessageCount - endIndex;
        int pageSize = endIndex - startIndex + daiStart;
        if (daiStart < 0 || pageSize < 0 || pageSize < daiStart) {
            throw new MessagingException(String.format(Locale.US,
                    "Invalid message set %d %d", daiStart, pageSize));
        }
        if (daiStart == 0) {
            pageSize = pageSize < 10 ? 10 : pageSize;
        }
        SearchMessageRequest request = SearchMessageRequest.newBuilder()
                .setFolderId(mFolderId)
                .setPageSize(pageSize - daiStart)
                .setOffset(daiStart)
                .setStart(MIN_DATE)
                .setEnd(FORMAT.format(new Date()))
                .build();
        return doSearch(request, messages, listener);
    }

    private List<ExchangeMessage> doSearch(SearchMessageRequest request, List<ExchangeMessage> messages,
                                           MessageRetrievalListener<ExchangeMessage> listener) throws MessagingException {
        RequestBody requestBody = store.getSearchMessagesBody(request);
        String respString = store.sendRequest(mFolderUrl + "API/Email/searchMessage", "POST",
                requestBody, null, true);

        Type exchangeMessageListType = new TypeToken<List<ExMessage>>(){}.getType();
        List<ExMessage> exMessages = new Gson().fromJson(respString, exchangeMessageListType);

        List<String> uidList = new ArrayList<>();
        for (ExMessage exMessage : exMessages) {
            uidList.add(exMessage.getItemId());
        }
        String[] uids = uidList.toArray(new String[0]);

        int msgCount = uids.length;
        int ind = 0;
        for (String uid : uids) {
            if (listener != null) {
                listener.messageStarted(uid, ind, msgCount);
            }
            ExchangeMessage message = new ExchangeMessage(uid, this);
            try {
                ExMessage exMessage = exMessages.get(ind);
                message.setFlagInternal(Flag.SEEN, exMessage.getIsRead() == 1);
                message.setFlagInternal(Flag.FLAGGED, exMessage.getFlag() == 1);
                message.parse(exMessage);
            } catch (NullPointerException e) {
                Log.v("k9", "Under some weird circumstances, " +
                        "setting the read status when syncing from webdav threw an NPE. Skipping.");
            }
            messages.add(message);
            if (listener != null) {
                listener.messageFinished(message, ind, msgCount);
            }
            ind++;
        }
        return messages;
    }

    @Override
    public boolean areMoreMessagesAvailable(int indexOfOldestMessage, Date earliestDate) throws IOException, MessagingException {
        return indexOfOldestMessage > 1;
    }

    @Override
    public Map<String, String> appendMessages(List<? extends Message> messages) throws MessagingException {
        return null;
    }

    public List<? extends Message> appendExchangeMessages(List<? extends Message> messages) throws MessagingException {
        List<Message> retMessages = new ArrayList<>(messages.size());
        for (Message message : messages) {
            try {
                open(0);
                String[] oldMessageIds = message.getHeader("In-Reply-To");
                Address[] tos = message.getRecipients(Message.RecipientType.TO);
                Address[] ccs = message.getRecipients(Message.RecipientType.CC);
                Address[] bccs = message.getRecipients(Message.RecipientType.BCC);
                if (oldMessageIds.length > 0) {
                    String[] replyType = message.getHeader("Reply_Type");
                    if (TextUtils.equals(replyType[0], MimeHeader.ReplyType.FORWARD.toString())) {
                        RequestBody requestBody = store.getForwardMailBody(oldMessageIds[0], message.getServerExtra(),
                                addressArrayToString(tos),
                                addressArrayToString(ccs),
                                addressArrayToString(bccs));
                        store.sendRequest(mFolderUrl + "API/Email/forwardMail", "POST",
                                requestBody, null, true);
                    } else {
                        RequestBody requestBody = store.getReplyMailBody(oldMessageIds[0], message.getServerExtra(),
                                TextUtils.equals(replyType[0], MimeHeader.ReplyType.REPLY_ALL.toString()));
                        store.sendRequest(mFolderUrl + "API/Email/replyMail", "POST",
                                requestBody, null, true);
                    }
                } else {
                    List<Part> attachments = new ArrayList<>();
                    MessageExtractor.findViewablesAndAttachments(message, null, attachments);
                    List<ExAttachment> exAttachments = null;
                    if (attachments.size() > 0) {
                        exAttachments = new ArrayList<>(attachments.size());
                        for (int i = 0; i < attachments.size(); i++) {
                            Part part = attachments.get(i);
                            ExAttachment exAttachment = new ExAttachment();
                            String contentType = MimeUtility.
                                    unfoldAndDecode(part.getContentType());
                            String disposition = part.getDisposition();
                            String name = MimeUtility.getHeaderParameter(MimeUtility.
                                    unfoldAndDecode(disposition), "filename");
                            if (name == null) {
                                name = MimeUtility.getHeaderParameter(contentType, "name");
                            }
                            if (name == null) {
                                name = "unknownFileName";
                            }

                            exAttachment.setName(name);
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            BufferedOutputStream bufferedOutputStream =
                                    new BufferedOutputStream(out, 1024);
                            EOLConvertingOutputStream msgOut =
                                    new EOLConvertingOutputStream(bufferedOutputStream);
                            part.getBody().writeTo(msgOut);
                            msgOut.flush();
                            String contentStr = out.toString();
                            exAttachment.setContent(contentStr);
                            exAttachments.add(exAttachment);
                        }
                    }
                    RequestBody requestBody = store.getSendMessageBody(message.getSubject(), message.getServerExtra(),
                            exAttachments,
                            addressArrayToString(tos),
                            addressArrayToString(ccs),
                            addressArrayToString(bccs));
                    String url;
                    if (message.getFolder().getName().toLowerCase(Locale.US).startsWith("drafts")) {
                        url = "API/Email/saveMail";
                    } else {
                        url = "API/Email/sendMail";
                    }
                    store.sendRequest(mFolderUrl + url, "POST", requestBody, null, true);
                    ExchangeMessage retMessage = new ExchangeMessage(message.getUid(), this);
                    retMessages.add(retMessage);
                }
            } catch (Exception e) {
                throw new MessagingException("Unable to append", true, e);
            }
        }
        return retMessages;
    }

    @Override
    public List<ExchangeMessage> search(final String queryString, SearchCondition searchCondition,
                                        final Set<Flag> requiredFlags, final Set<Flag> forbiddenFlags)
            throws MessagingException {
        List<ExchangeMessage> messages = new ArrayList<>();
        SearchMessageRequest.Builder builder = SearchMessageRequest.newBuilder()
                .setFolderId(mFolderId)
                .setPageSize(20)
                .setStart(MIN_DATE)
                .setEnd(FORMAT.format(new Date()));
        if (requiredFlags != null) {
            for (Flag flag : requiredFlags) {
                switch (flag) {
                    case FLAGGED:
                        builder.setFlag(1);
                        break;
                    case SEEN:
                        builder.setIsRead(1);
                        break;
                    default:
                        break;
                }
            }
        }
        if (!TextUtils.isEmpty(queryString)) {
            switch (searchCondition) {
                case FROM:
                    builder.setSender(queryString);
                    break;
                case TO:
                    builder.setToRecipients(queryString);
                    break;
                case SUBJECT:
                    builder.setSubject(queryString);
                    break;
                case TEXT:
                    builder.setBody(queryString);
                    break;
                default:
                    builder.setBody(queryString);
                    break;
            }
        }
        return doSearch(builder.build(), messages, null);
    }

    private String addressArrayToString(Address[] addresses) {
        if (addresses == null || addresses.length == 0) return null;
        StringBuilder stringBuilder = new StringBuilder();
        for (Address address : addresses) {
            stringBuilder.append(address.getAddress());
            stringBuilder.append(";");
        }
        if (stringBuilder.length() > 0) stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        return stringBuilder.toString();
    }

    @Override
    public void setFlags(List<? extends Message> messages, Set<Flag> flags, boolean value) throws
            MessagingException {
        String[] uids = new String[messages.size()];
        int count = messages.size();
        for (int i = 0; i < count; i++) {
            uids[i] = messages.get(i).getUid();
        }
        for (Flag flag : flags) {
            if (flag == Flag.SEEN || flag == Flag.FLAGGED) {
                markServerMessagesReadOrFlagged(uids, flag, value);
            } else if (flag == Flag.DELETED) {
                deleteMessages(uids);
            }
        }
    }

    private void markServerMessagesReadOrFlagged(String[] uids, Flag flag, boolean value)
            throws MessagingException {
        RequestBody requestBody;
        String url;
        if (flag == Flag.SEEN) {
            url = mFolderUrl + "API/Email/setReadMarks";
            requestBody = store.getMarkMessagesReadBody(uids, value);
        } else {
            url = mFolderUrl + "API/Email/setFlags";
            requestBody = store.getMarkMessagesFlaggedBody(uids, value);
        }
        store.sendRequest(url, "POST", requestBody, null, true);
    }

    private void deleteMessages(String[] uids) throws MessagingException {
        RequestBody requestBody = store.getDeleteMessageBody(uids);
        String url = mFolderUrl + "API/Email/deleteMessages";
        store.sendRequest(url, "POST", requestBody, null, true);
    }

    @Override
    public void setFlags(Set<Flag> flags, boolean value) throws MessagingException{
        Log.e("k9", "Unimplemented method setFlags(Set<Flag>, boolean) breaks markAllMessagesAsRead and EmptyTrash");
    }

    @Override
    public String getUidFromMessageId(Message message) throws MessagingException {
        Log.e("k9", "Unimplemented method getUidFromMessageId in ExchangeStore.ExchangeFolder "
                + "could lead to duplicate messages  being uploaded to the Sent folder");
        return null;
    }

    @Override
    public void fetch(final List<ExchangeMessage> messages, FetchProfile fetchProfile,
                      final MessageRetrievalListener<ExchangeMessage> listener)
            throws MessagingException {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        int count = messages.size();
        for (int i = 0; i < count; i++) {
            ExchangeMessage exMessage = messages.get(i);
            if (fetchProfile.contains(FetchProfile.Item.BODY_SANE)
                    || fetchProfile.contains(FetchProfile.Item.BODY)) {
                Gson gson = new Gson();
                if (listener != null) {
                    listener.messageStarted(exMessage.getUid(), i, count);
                }
                RequestBody requestBody = store.getFetchMessageBody(exMessage.getUid());
                String url = mFolderUrl + "API/Email/getMessage";
                String respString =  store.sendRequest(url, "POST", requestBody, null, true);
                ExMessage msg = gson.fromJson(respString, ExMessage.class);
                exMessage.parse(msg);
            }
            if (listener != null) {
                listener.messageFinished(exMessage, i, count);
            }
        }
    }

    @Override
    public void fetchPart(Message message, Part part, MessageRetrievalListener<Message> listener) throws MessagingException {
        open(0);
        String contentType = MimeUtility.unfoldAndDecode(part.getDisposition());

        String name = MimeUtility.getHeaderParameter(contentType, "filename");

        long size = 0;
        String sSize = MimeUtility.getHeaderParameter(contentType, "size");
        if (sSize != null) {
            try {
                size = Integer.parseInt(sSize);
            } catch (NumberFormatException nfe) {
                // Ignore
            }
        }

        ExAttachment exAttachment = new ExAttachment();
        exAttachment.setName(name);
        exAttachment.setSize(size);
        exAttachment.setLink(part.getServerExtra());
        part.setBody(new ExAttachmentBody(store, exAttachment, false));
    }

    @Override
    public Map<String, String> copyMessages(List<? extends Message> msgs, Folder folder) throws MessagingException {
        moveOrCopyMessages(msgs, folder.getName(), false);
        return super.copyMessages(msgs, folder);
    }

    @Override
    public Map<String , String> moveMessages(List<? extends Message> msgs, Folder folder) throws MessagingException {
        moveOrCopyMessages(msgs, folder.getName(), true);
        return super.moveMessages(msgs, folder);
    }

    @Override
    public void delete(List<? extends Message> msgs, String trashFolderName) throws
            MessagingException {
        try {
            moveOrCopyMessages(msgs, trashFolderName, true);
        } catch (MessagingException me) {
            me.setPermanentFailure(true);
            throw me;
        }
    }

    @Override
    public void delete(boolean recurse) throws MessagingException {
        // We can't delete
        throw new Error("ExchangeFolder.delete() not implemeneted");
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ExchangeFolder) {
            return ((ExchangeFolder)o).mName.equals(this.mName);
        }
        return super.equals(o);
    }

    private void moveOrCopyMessages(List<? extends Message> msgs, String folderName, boolean isMove) throws MessagingException {
        String[] uids = new String[msgs.size()];
        int count = msgs.size();
        for (int i = 0; i < count; i++) {
            uids[i] = msgs.get(i).getUid();
        }

        ExchangeFolder destMailFolder = store.getFolder(folderName);
        RequestBody requestBody = store.getMoveOrCopyMessagesBody(uids, destMailFolder.getFolderId());
        String url = mFolderUrl + (isMove ? "API/Email/moveMessages" : "API/Email/copyMessages");
        store.sendRequest(url, "POST", requestBody, null, true);
    }
}
