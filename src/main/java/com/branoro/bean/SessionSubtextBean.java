/*
 * Builds the one-line preview text shown for an IM message, such as the last-message line of a
 * conversation. init copies localized labels from app resources into static fields, and getSubText
 * then picks or composes text from the message's type, subtype and body. The labels are shared
 * static state: init must run before getSubText, or the label fields are still null and get
 * appended as the text "null". getSubText can also write into the message it is given: it caches a
 * parsed file name in elementFilename and a parsed sticker in a view tag, so later calls for the
 * same message skip that parsing.
 */
package com.branoro.bean;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.drarezo.sticker.model.Sticker;
import com.branoro.ConnectApplication;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.utils.GroupUtil;
import com.yonghui.zsyh.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionSubtextBean {
    /**
     * Each label field stays null until init assigns it, and init assigns them all from resources
     * in one pass.
     */
    private static String mc_system_notice;

    private static String message_session_type_location;
    private static String message_session_type_image;
    private static String message_session_type_file;
    private static String message_session_type_netdisk;
    private static String message_session_type_audio;
    private static String message_session_type_telephone;
    private static String my_pc;
    private static String message_session_type_redpack;
    private static String message_session_type_split_redpack;
    private static String message_session_type_vibrate;
    private static String message_session_type_daily;
    private static String message_session_type_weekly;
    private static String message_session_type_say;
    private static String message_session_type_task;
    private static String message_session_type_bulletin;

    private static String message_session_type_video_conference;
    private static String message_session_type_share_comment;
    private static String message_session_type_task_comment;
    private static String message_session_type_task_update;
    private static String message_session_type_small_video;
    private static String message_session_invite_notice;
    private static String message_sending;
    private static String message_session_type_downloaded_file;
    private static String message_session_type_downloaded_file_mine;

    /**
     * Resolves each label through the given context's Resources, taking most from the app R class
     * and some from com.branoro.wrap.R. Calling it again overwrites every field with strings
     * resolved against the new context, which is how labels can be refreshed.
     */
    public static void init(Context context) {
        Resources resources = context.getResources();
        mc_system_notice = resources.getString(R.string.mc_system_notice);
        message_session_type_location = resources.getString(R.string.message_session_type_location);
        message_session_type_image = resources.getString(R.string.message_session_type_image);
        message_session_type_file = resources.getString(R.string.message_session_type_file);
        message_session_type_netdisk = resources.getString(com.branoro.wrap.R.string.message_session_type_netdisk);
        message_session_type_audio = resources.getString(R.string.message_session_type_audio);
        message_session_type_vibrate = resources.getString(R.string.message_session_type_vibrate);
        message_session_type_daily = resources.getString(R.string.message_session_type_daily);
        message_session_type_weekly = resources.getString(R.string.message_session_type_weekly);
        message_session_type_say = resources.getString(R.string.message_session_type_say);
        message_session_type_share_comment = resources.getString(R.string.message_session_type_share_comment);
        message_session_type_task_comment = resources.getString(R.string.message_session_type_task_comment);
        message_session_type_task_update = resources.getString(R.string.message_session_type_task_update);
        message_session_type_task = resources.getString(R.string.message_session_type_task);
        message_session_type_telephone = resources.getString(R.string.message_session_type_telephone);
        message_session_type_redpack = resources.getString(R.string.message_session_type_red_pack);
        message_session_type_split_redpack = resources.getString(R.string.message_session_type_split_redpack);
        message_session_type_bulletin = resources.getString(R.string.message_session_type_bulletin);
        message_session_type_video_conference = resources.getString(R.string.message_session_type_video_conference);
        message_session_type_small_video = resources.getString(R.string.message_session_type_small_video);
        my_pc = resources.getString(R.string.my_pc);
        message_session_invite_notice = resources.getString(R.string.message_session_invite_notice);
        message_sending = resources.getString(R.string.sending_msg);
        message_session_type_downloaded_file = resources.getString(com.branoro.wrap.R.string.message_session_type_downloaded_file);
        message_session_type_downloaded_file_mine = resources.getString(com.branoro.wrap.R.string.message_session_type_downloaded_file_mine);
    }


    /**
     * Returns an empty string when the message type is neither a chat, a normal notification nor a
     * group notification, and also when a group notification's session type matches neither group
     * case below. Some branches clear any sender prefix already written and replace it with a
     * whole sentence that names the sender.
     */
    public static String getSubText(IMMessage imMessage) {
        final StringBuilder stringBuilder = new StringBuilder();


        MessageType messageType = imMessage.getMessageType();

        // The session type comes from the SidManager lookup of the message's session id. It
        // decides both the sender prefix and which group-notice branch runs.
        final SidManager sidManager = MIMClient.getManager(SidManager.class);
        final SidType type = sidManager.getType(imMessage.getSId());

        if (messageType == MessageType.MESSAGE_CHAT || messageType == MessageType.MESSAGE_NOTIFICATION_NORMAL) {
            // The prefix is added only in group chats that have a non-empty sender name. For
            // example, sender "Alice" with an image subtype gives "Alice: " followed by the image
            // label.
            if (type == SidType.GROUPCHAT && !TextUtils.isEmpty(imMessage.getFName())) {
                stringBuilder.append(imMessage.getFName());
                stringBuilder.append(": ");
            }
            switch (imMessage.getMessageSubType()) {
                case MESSAGE_CHAT_LOCATION:
                    stringBuilder.append(message_session_type_location);
                    break;
                case MESSAGE_CHAT_IMAGE:
                    stringBuilder.append(message_session_type_image);
                    break;
                case MESSAGE_CHAT_FILE:
                    stringBuilder.append(message_session_type_file);
                    break;
                case MESSAGE_CHAT_CLOUD_DISK:
                    stringBuilder.append(message_session_type_netdisk);
                    break;
                case MESSAGE_CHAT_AUDIO:
                    stringBuilder.append(message_session_type_audio);
                    break;
                case MESSAGE_CHAT_VIBRATE:
                    stringBuilder.append(message_session_type_vibrate);
                    break;
                case MESSAGE_CHAT_TASK_NOTICE:
                case MESSAGE_CHAT_TASKMNG:
                    // Task and task-notice messages both read the same taskmng element. If it is
                    // null, nothing beyond any sender prefix is appended.
                    IMMessage.ElementTaskmng taskmng = imMessage.getElementTaskmng();
                    if (taskmng != null) {
                        // The bus_type string is first mapped to a small code, and the code picks
                        // the text. An unrecognized bus_type leaves -1, which reaches the default
                        // branch and shows the generic task label.
                        int t = -1;
                        switch (taskmng.bus_type) {
                            case "SHARE_DAILY":
                                t = 0;
                                break;
                            case "SHARE_WEEKLY":
                                t = 1;
                                break;
                            case "SHARE_SAY":
                                t = 2;
                                break;
                            case "SHARE_COMMENT":
                                t = 3;
                                break;
                            case "TASK_COMMENT":
                                t = 4;
                                break;
                            case "TASK_UPDATE":
                                t = 5;
                                break;
                        }

                        switch (t) {
                            case 2:
                                stringBuilder.append(message_session_type_say);
                                break;
                            case 1:
                                stringBuilder.append(message_session_type_weekly);
                                break;
                            case 0:
                                stringBuilder.append(message_session_type_daily);
                                break;
                            case 3:
                                // The prefix is removed because these templates already include
                                // the sender name, passed in as the format argument. A group
                                // comment would otherwise read "Alice: " followed by a sentence
                                // that names Alice again.
                                stringBuilder.delete(0, stringBuilder.length());
                                stringBuilder.append(ConnectApplication.getInstance().getString(R.string.team_share_comment_at_you, imMessage.getFName()));
                                break;
                            case 4:
                                stringBuilder.delete(0, stringBuilder.length());
                                stringBuilder.append(ConnectApplication.getInstance().getString(R.string.team_task_comment_at_you, imMessage.getFName()));

                                break;

                            case 5:
                                stringBuilder.delete(0, stringBuilder.length());
                                stringBuilder.append(ConnectApplication.getInstance().getString(R.string.team_update_task_progress, imMessage.getFName()));
                                break;
                            default:
                                stringBuilder.append(message_session_type_task);
                                break;
                        }
                    }
                    break;

                case MESSAGE_CHAT_AV_CHAT:
                    try {
                        // The body is parsed as JSON. A missing chatType makes optInt return 0, so
                        // the video label is used. Only 2 selects the voice label. If parsing
                        // fails, the exception is printed and only any prefix remains.
                        JSONObject jsonObject = new JSONObject(imMessage.getBody());
                        int chatType = jsonObject.optInt("chatType");
                        if (chatType == 2) {
                            stringBuilder.append("[");
                            stringBuilder.append("语音聊天");
                            stringBuilder.append("]");
                        } else {
                            stringBuilder.append("[");
                            stringBuilder.append("视频聊天");
                            stringBuilder.append("]");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_TIP:
                    try {
                        // The file name is taken from the body only when none is cached. The body
                        // is split on the literal separator "|,|", and its first segment is the
                        // name. For example, "report.pdf|,|x" gives "report.pdf"; a body with no
                        // separator is used whole.
                        if (TextUtils.isEmpty(imMessage.elementFilename)) {
                            String[] str = imMessage.getBody().split("\\|,\\|");
                            imMessage.elementFilename = str[0];
                        }
                        // The "mine" template is used when the message came from the user's PC or
                        // was sent by this user. Otherwise the other-party template is used, with
                        // the file name filled in either way.
                        if (imMessage.isPcMessage() || imMessage.isSender()) {
                            stringBuilder.append(String.format(message_session_type_downloaded_file_mine, imMessage.elementFilename));
                        } else {
                            stringBuilder.append(String.format(message_session_type_downloaded_file, imMessage.elementFilename));
                        }
                    } catch (Exception e) {
                        MLog.e(e);
                    }
                    break;
                case MESSAGE_CHAT_TELEPHONE:
                    stringBuilder.append(message_session_type_telephone);
                    break;
                case MESSAGE_CHAT_RED_PACKET:
                    stringBuilder.append(message_session_type_redpack);
                    break;
                case MESSAGE_CHAT_RED_PACKET_TIP:
                case MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP:
                    // Red-packet tips discard any sender prefix and build a full sentence from a
                    // template that gets two arguments: who split and whose packet it was. With a
                    // null element the result is empty.
                    IMMessage.ElementSplitLucyMoney elementSplitLucyMoney = imMessage.getElementSplitLucyMoney();
                    if (elementSplitLucyMoney != null) {
                        stringBuilder.delete(0, stringBuilder.length());
                        if (imMessage.isSender()) {
                            // The recipient id is compared with the current user id from MapSDK.
                            // When they match, the sentence pairs "you" with "yourself"; otherwise
                            // it pairs "you" with the recipient's name.
                            if (TextUtils.equals(elementSplitLucyMoney.sendToId, MapSDK.getUid())) {
                                stringBuilder.append(String.format(message_session_type_split_redpack, ConnectApplication.getInstance().getString(R.string.you), ConnectApplication.getInstance().getString(R.string.yourself)));
                            } else {
                                stringBuilder.append(String.format(message_session_type_split_redpack, ConnectApplication.getInstance().getString(R.string.you), elementSplitLucyMoney.sendToName));
                            }
                        } else {
                            // For received tips, the splitter's name comes first and "you" second.
                            stringBuilder.append(String.format(message_session_type_split_redpack, elementSplitLucyMoney.splitName, ConnectApplication.getInstance().getString(R.string.you)));
                        }
                    }
                    break;
                case MESSAGE_CHAT_BULLETIN:
                    // The bulletin label is followed directly by the bulletin body, with no
                    // separator added here.
                    stringBuilder.append(message_session_type_bulletin);
                    stringBuilder.append(imMessage.getBody());
                    break;
                case MESSAGE_CHAT_TOMAN:
                case MESSAGE_CHAT_COMMON:
                    // Plain and mention messages show their raw body after any prefix.
                    stringBuilder.append(imMessage.getBody());
                    break;
                case MESSAGE_CHAT_VIDEO_CONFERENCE:
                    stringBuilder.append(message_session_type_video_conference);
                    break;
                case MESSAGE_CHAT_VIDEO:
                    stringBuilder.append(message_session_type_small_video);
                    break;
                case MESSAGE_CHAT_SHARE:
                    IMMessage.ElementShareInfo shareInfo = imMessage.getElementShareInfo();
                    if (shareInfo != null) {
                        // Only the share title is put into the share template. A null share
                        // element leaves just the prefix.
                        stringBuilder.append(String.format(ConnectApplication.getInstance().getString(R.string.session_item_share), shareInfo.title));
                    }
                    break;
                case MESSAGE_CHAT_RICHTEXT:
                    final List<IMMessage.ElementRichText> elementContents = imMessage.getElementContents();
                    if (elementContents != null && !elementContents.isEmpty()) {
                        // Rich-text parts are joined in order with no separator. Image parts
                        // become the image label, text and remind parts add their raw text, and
                        // any other part type adds nothing. A null or empty list gives the generic
                        // rich-text label instead.
                        for (IMMessage.ElementRichText elementRichText : elementContents) {
                            switch (elementRichText.type) {
                                case "image":
                                    stringBuilder.append(message_session_type_image);
                                    break;
                                case "text":
                                case "remind":
                                    stringBuilder.append(elementRichText.text);
                                default:
                                    break;
                            }
                        }
                    } else {
                        stringBuilder.append(ConnectApplication.getInstance().getString(R.string.session_item_rich_text));
                    }
                    break;
                case MESSAGE_CHAT_STICKER:
                    // The parsed sticker is cached as a tag on the message under the sticker_image
                    // id. Only the first call parses the JSON body, and later previews of the same
                    // message reuse that object.
                    Sticker sticker = (Sticker) imMessage.getTag(com.branoro.wrap.R.id.sticker_image);
                    if (sticker == null) {
                        sticker = Sticker.parseFromJson(imMessage.getBody());
                        imMessage.setTag(com.branoro.wrap.R.id.sticker_image, sticker);
                    }
                    // The sticker's short form is built from the application context, so any text
                    // it needs comes from app resources.
                    stringBuilder.append(sticker.toShortString(ConnectApplication.getInstance()));
                    break;

                case MESSAGE_CHAT_H5_APP:
                    try {
                        JSONObject jsonObject = new JSONObject(imMessage.getBody());
                        // optString returns an empty string for a missing key, and the null check
                        // guards the append as well. A parse failure is printed and appends
                        // nothing.
                        String content = jsonObject.optString("content");
                        if (content == null) {
                            content = "";
                        }
                        stringBuilder.append(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_CHAT_COCO_TASK:
                    try {
                        JSONObject jsonObject = new JSONObject(imMessage.getBody());
                        // Task-card messages show the JSON title, which is empty when the key is
                        // absent. Invalid JSON is printed and leaves only any prefix.
                        String title = jsonObject.optString("title");
                        stringBuilder.append(title);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    // Any subtype not listed above appears as the localized unknown-type label in
                    // square brackets.
                    stringBuilder.append("[");
                    stringBuilder.append(ConnectApplication.getInstance().getString(R.string.mc_chat_unknown_type));
                    stringBuilder.append("]");
                    break;
            }


        } else if (messageType == MessageType.MESSAGE_NOTIFICATION_GROUP) {
            // Group notifications get no sender prefix. For group chats and group-notice sessions
            // the text comes entirely from GroupUtil.getNotice for this message, and other session
            // types append nothing.
            switch (type) {
                case GROUPCHAT:
                    ConnectApplication application = ConnectApplication.getInstance();
                    String description = GroupUtil.getNotice(application, imMessage);
                    stringBuilder.append(description);
                    break;
                case GROUP_NOTICE:
                    stringBuilder.append(GroupUtil.getNotice(ConnectApplication.getInstance(), imMessage));
                    break;
            }

        }
        // The builder holds whatever the branches above wrote, which can be just a sender prefix
        // if a branch found no data to add.
        return stringBuilder.toString();
    }

}
