/*
 * Builds outgoing chat messages and sends them over the client's channel. send() fills a new
 * IMMessage for the session and stores it as sending through MessageManager. It then serialises
 * the message with IMRequest and hands the bytes to MIMClient.send. On a false return it marks the
 * message failed, stores it again and posts MessageSentErrorEvent; otherwise it posts
 * MessageSentEvent. sendText is send with the common chat subtype.
 */
package com.branoro.im.sdk.impl;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.ChatManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.network.IMRequest;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.SidType;

import java.sql.SQLException;

import org.greenrobot.eventbus.EventBus;
import com.branoro.im.sdk.events.MessageSentErrorEvent;
import com.branoro.im.sdk.events.MessageSentEvent;
import java.util.UUID;

/**
 * Sends on the client's current main channel.
 */
public class ChatManagerImpl implements ChatManager {
    @Override
    public boolean sendBytes(byte[] bytes) {
        return MIMClient.send(bytes);
    }

    @Override
    public IMMessage sendText(String sid, String text) throws SQLException {
        return send(sid, MessageType.SubType.MESSAGE_CHAT_COMMON, text);
    }

    @Override
    public IMMessage send(String sid, MessageType.SubType subType, String body) throws SQLException {
        SidManager sidManager = MIMClient.getManager(SidManager.class);
        String me = MIMClient.getUsername();
        // Only a contact session counts as one-to-one; any other sid type is sent as a team
        // message.
        boolean p2p = sidManager.getType(sid) == SidType.CONTACT;
        IMMessage message = new IMMessage();
        // A fresh random UUID, so every call makes a new message even for the same text.
        message.setMid(UUID.randomUUID().toString());
        message.setSId(sid);
        message.setFId(me);
        message.setFName(me);
        // A one-to-one message goes to the peer that SidManager derives from the sid and the
        // user's own name. A team message goes to the original id behind the local sid.
        message.setToId(p2p ? sidManager.getToId(sid, me) : sidManager.getOriginalSid(sid));
        message.setScene(p2p ? "p2p" : "team");
        message.setType(MessageType.MESSAGE_CHAT.getValue());
        // A null subtype leaves the message's default subtype in place.
        if (subType != null) {
            message.setSubType(subType.getValue());
        }
        message.setfApp(MIMClient.getAppKey());
        message.setBody(body);
        message.setAtIds("");
        message.setTimestamp(System.currentTimeMillis());
        // The user's own message counts as read locally.
        message.setIsLocalRead(1);
        message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
        // stored before it is sent, so the server's copy (same mid) cannot be overwritten by it
        MessageManager messages = MIMClient.getManager(MessageManager.class);
        // An SQLException thrown here propagates before anything is sent, so nothing reaches the
        // channel for a message that was not stored.
        messages.createOrUpdate(message);
        // Only a false return from the channel counts as failure. True means the bytes were handed
        // on, and MessageSentEvent is then posted without waiting for any server reply.
        if (!sendBytes(IMRequest.prepareSendMsg(message))) {
            message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SEND_FAILED.getState());
            messages.createOrUpdate(message);
            EventBus.getDefault().post(new MessageSentErrorEvent(message));
        } else {
            EventBus.getDefault().post(new MessageSentEvent(message));
        }
        // Returned in both cases, so callers read its delivery state to tell sent from failed.
        return message;
    }
}
