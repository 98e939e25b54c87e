/*
 * Builds the one-line text shown for group notification messages and fills in display names those
 * messages lack. prepareForNotice runs on a worker thread and blocks on organization-service
 * lookups. It writes a looked-up name into the message's serialized element, or into the message's
 * sender name, when the name is empty. getNotice parses the message body as JSON and turns its
 * subtype and fields into localized text. It falls back to a generic unknown-type string when the
 * body cannot be parsed or the subtype has no case. getCn resolves a user id to a name: a given
 * name first, then the local user table, then the id itself.
 */
package com.branoro.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.branoro.bean.SessionBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.core.impl.Organization;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.events.ShareFileDeleteEvent;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.result.OrgObserver;
import com.branoro.wrap.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers only; no instance state beyond the constant head list.
 */
public class GroupUtil {
    /**
     * Resource names of the six default group avatars that randomHeadPic picks from.
     */
    private static final String[] HEADS = new String[]{"group_head_01", "group_head_02", "group_head_03", "group_head_04", "group_head_05", "group_head_06"};

    /**
     * Marked for worker threads because both lookups below use blockingSubscribe, which holds the
     * caller until the organization request finishes or fails.
     */
    @WorkerThread
    public static void prepareForNotice(Context context, @NonNull IMMessage imMessage) {
        imMessage.serial();
        if (imMessage.getMessageType() == MessageType.MESSAGE_NOTIFICATION_GROUP
                && (imMessage.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MEMBER_REMOVED
                || imMessage.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MEMBER_ADDED
                || imMessage.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_CREATOR_CHANGED
                || imMessage.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MANAGER_ADDED
                || imMessage.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MANAGER_REMOVED
                || imMessage.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_AV_CHAT
        )) {
            // Reads from the message's serialized element rather than parsing the raw body; with
            // no element there is nothing to fill, so it returns.
            JSONObject jsonObject = imMessage.getDefaultSerialElement();
            if (jsonObject == null) {
                return;
            }
            // optString returns an empty string for a missing key, so TextUtils.isEmpty below
            // covers both absent and blank names.
            String nickInTeam = jsonObject.optString("nick_in_team");
            String from = jsonObject.optString("from");
            String fApp = jsonObject.optString("fApp");
            boolean managerChange = false;
            JSONArray accountNicknames = jsonObject.optJSONArray("account_nicknames");
            JSONArray accountAppkeys = jsonObject.optJSONArray("account_appkeys");
            JSONArray accounts = jsonObject.optJSONArray("accounts");
            // For manager changes the affected person is the first entry of the account arrays,
            // not the top-level sender fields.
            if (imMessage.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MANAGER_ADDED
                    || imMessage.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MANAGER_REMOVED) {
                managerChange = true;
            }
            if (managerChange) {
                // Replaces the top-level values with index 0 of each array. A missing nickname
                // array leaves nickInTeam null, which still counts as empty and triggers the
                // lookup.
                nickInTeam = accountNicknames == null ? null : accountNicknames.optString(0);
                from = accounts.optString(0);
                fApp = accountAppkeys.optString(0);
            }

            if (TextUtils.isEmpty(nickInTeam)) {
                // Copied into a final local so the anonymous observer can read it.
                final boolean finalManagerChange = managerChange;
                Organization.getInstance(context).getUser(OrgRequestHeaderBuilder.min(), from, fApp)
                        .blockingSubscribe(new OrgObserver<OrganizationUser>(context) {
                            @Override
                            public void onSuccess(OrganizationUser organizationUser) throws Exception {
                                // Ordinary notices get the name in nick_in_team. Manager changes
                                // get it in account_nicknames[0], creating a one-element array
                                // when the key was missing.
                                if (!finalManagerChange) {
                                    jsonObject.put("nick_in_team", organizationUser.getCn());
                                } else {
                                    if (accountNicknames == null) {
                                        JSONArray jsonArray = new JSONArray();
                                        jsonArray.put(0, organizationUser.getCn());
                                        jsonObject.put("account_nicknames", jsonArray);
                                    } else {
                                        accountNicknames.put(0, organizationUser.getCn());
                                        jsonObject.put("account_nicknames", accountNicknames);
                                    }
                                }
                            }

                            @Override
                            public void onFailed(Throwable e) {
                                // On failure the element is left as it was and the error is only
                                // logged, so getNotice later falls back to its own name
                                // resolution.
                                MLog.e(e);
                            }
                        });


            }

        } else if (imMessage.getMessageType() == MessageType.MESSAGE_NOTIFICATION_GROUP && (imMessage.getMessageSubType()
                == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_INFO_CHANGED || imMessage.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_VIDEO_CONFERENCE
                || imMessage.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_FILE_REMOVED)) {
            // The delete event is posted before the name lookup, so listeners are told even if the
            // lookup fails.
            if (imMessage.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_FILE_REMOVED) {
                EventBus.getDefault().post(new ShareFileDeleteEvent(imMessage.getBody()));
            }
            // Only looks up the sender when the message has no sender name yet. The id and app key
            // come from the message itself.
            if (TextUtils.isEmpty(imMessage.getFName())) {
                Organization.getInstance(context).getUser(OrgRequestHeaderBuilder.min(), imMessage.getFId(), imMessage.getfApp())
                        .blockingSubscribe(new OrgObserver<OrganizationUser>(context) {
                            @Override
                            public void onSuccess(OrganizationUser organizationUser) throws Exception {
                                imMessage.setFName(organizationUser.getCn());
                            }


                            @Override
                            public void onFailed(Throwable e) {
                                MLog.e(e);
                            }
                        });

            }
        }
    }

    /**
     * Parses the body into a JSONObject. It returns null when the body is null or is not valid
     * JSON, and every getNotice case that parses treats null as the cue to fall back to the
     * unknown-type text.
     */
    private static JSONObject getBodyObject(IMMessage imMessage) {
        try {
            if (imMessage.getBody() != null) {
                return new JSONObject(imMessage.getBody());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Chooses the notice text by subtype. Cases that return directly never read the body. Cases
     * that break fall through to the unknown-type string at the end. Pairs of subtypes share one
     * branch because they produce the same text.
     */
    public static String getNotice(Context context, IMMessage imMessage) {
        String notice;
        switch (imMessage.getMessageSubType()) {
            // the notices as the IM server names them (ResponseHandler) share the texts of their names here
            case MESSAGE_NOTIFICATION_GROUP_P2P_JOINED:
            case MESSAGE_NOTIFICATION_GROUP_CREATE_BEPASSIVE:
                JSONObject jsonObject = getBodyObject(imMessage);
                if (jsonObject != null) {
                    String owner = jsonObject.optString("owner");
                    // The owner is compared with the last logged-in uid. Match gives "you created
                    // the group"; any other owner, including a missing one, gives "you joined the
                    // group".
                    if (owner != null && owner.equals(CommonApplication.getAppContext().getLastUid())) {
                        notice = context.getString(R.string.message_you_have_create_group);
                    } else {
                        notice = context.getString(R.string.message_you_have_join_in_group);
                    }
                    return notice;
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_CREATE:
                return context.getString(R.string.message_you_have_create_group_chat);
            case MESSAGE_NOTIFICATION_GROUP_P2P_LEAVED:
            case MESSAGE_NOTIFICATION_GROUP_QUIT:
            case MESSAGE_NOTIFICATION_GROUP_MEMBER_REMOVED:
            case MESSAGE_NOTIFICATION_GROUP_KICK:
                jsonObject = getBodyObject(imMessage);
                if (jsonObject != null) {
                    String from = jsonObject.optString("from");
                    String nickInTeam = jsonObject.optString("nick_in_team");
                    // optInt yields 0 when "reason" is absent. Only 1 selects the removed wording;
                    // 0 or any other value selects the left wording.
                    int reason = jsonObject.optInt("reason");
                    // When the sender is the current user, the localized "you" replaces the name;
                    // otherwise getCn uses nick_in_team if set, else a local lookup.
                    if (!from.equals(MapSDK.getUid())) {
                        if (reason == 1) {
                            return String.format(CommonApplication.getApp().getStringByName("group_member_removed"), getCn(context, from, nickInTeam));
                        } else {
                            return String.format(CommonApplication.getApp().getStringByName("group_p2p_leaved"), getCn(context, from, nickInTeam));
                        }
                    } else {
                        if (reason == 1) {
                            return String.format(CommonApplication.getApp().getStringByName("group_member_removed"), CommonApplication.getApp().getStringByName("you"));
                        } else {
                            return String.format(CommonApplication.getApp().getStringByName("group_p2p_leaved"), CommonApplication.getApp().getStringByName("you"));
                        }
                    }
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_INFO_CHANGED:
            case MESSAGE_NOTIFICATION_GROUP_MODIFY:
                jsonObject = getBodyObject(imMessage);
                if (jsonObject != null) {
                    // The actor comes from the message's sender id and name, not from the body.
                    // The body only has to parse for this text to be produced.
                    String fId = imMessage.getFId();
                    if (fId.equals(MapSDK.getUid())) {
                        return String.format(CommonApplication.getApp().getStringByName("group_info_change"), CommonApplication.getApp().getStringByName("you"));
                    } else {
                        return String.format(CommonApplication.getApp().getStringByName("group_info_change"), getCn(context, imMessage.getFId(), imMessage.getFName()));
                    }
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_MEMBER_ADDED:
            case MESSAGE_NOTIFICATION_GROUP_JOIN:
                jsonObject = getBodyObject(imMessage);
                if (jsonObject != null) {
                    String from = jsonObject.optString("from");
                    String nickInTeam = jsonObject.optString("nick_in_team");
                    JSONArray fromArr = jsonObject.optJSONArray("fromArr");
                    JSONArray nickInTeamArr = jsonObject.optJSONArray("nick_in_teamArr");
                    // The multi-member path applies only when fromArr has at least two entries. A
                    // single entry or no array uses the single-sender branch below.
                    if (fromArr != null && fromArr.length() > 1) {
                        StringBuilder stringBuilder = new StringBuilder();
                        boolean allNickName = true;
                        // The nickname list is used only when it has at least two entries and none
                        // is empty. One blank nickname sends every member through getCn instead.
                        // Example: fromArr ["a","b"] with nick_in_teamArr ["Ann",""] resolves both
                        // ids locally, giving "NameA、NameB".
                        if (nickInTeamArr != null && nickInTeamArr.length() > 1)
                            for (int i = 0; i < nickInTeamArr.length(); i++) {
                                try {
                                    String nick = nickInTeamArr.getString(i);
                                    if (TextUtils.isEmpty(nick)) {
                                        allNickName = false;
                                        break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        if (nickInTeamArr != null && nickInTeamArr.length() > 1 && allNickName) {
                            for (int i = 0; i < nickInTeamArr.length(); i++) {
                                try {
                                    stringBuilder.append(nickInTeamArr.getString(i));
                                    if (i != nickInTeamArr.length() - 1) {
                                        stringBuilder.append("、");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            for (int i = 0; i < fromArr.length(); i++) {
                                try {
                                    // An empty cn makes getCn skip straight to the local user
                                    // table, then to the raw id.
                                    stringBuilder.append(getCn(context, fromArr.getString(i), ""));
                                    if (i != fromArr.length() - 1) {
                                        stringBuilder.append("、");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        return String.format(CommonApplication.getApp().getStringByName("group_member_added"), stringBuilder.toString());
                    } else {
                        if (from.equals(MapSDK.getUid())) {
                            return String.format(CommonApplication.getApp().getStringByName("group_member_added"), CommonApplication.getApp().getStringByName("you"));
                        } else {
                            return String.format(CommonApplication.getApp().getStringByName("group_member_added"), getCn(context, from, nickInTeam));
                        }
                    }

                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_DISMISSED:
            case MESSAGE_NOTIFICATION_GROUP_DISMISS:
                jsonObject = getBodyObject(imMessage);
                if (jsonObject != null) {
                    // optString gives an empty string when "teamname" is missing, so the dismiss
                    // text is still formatted.
                    String teamName = jsonObject.optString("teamname");
                    return String.format(CommonApplication.getApp().getStringByName("group_dismiss"), teamName);
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_CREATOR_CHANGED:
            case MESSAGE_NOTIFICATION_GROUP_CREATOR_CHANGE:
                jsonObject = getBodyObject(imMessage);
                if (jsonObject != null) {
                    String from = jsonObject.optString("from");
                    String to = jsonObject.optString("to");
                    String nickInTeam = jsonObject.optString("nick_in_team");
                    // The notice names the new creator, taken from "to". Passing null to getCn
                    // forces the local lookup.
                    if (to.equals(MapSDK.getUid())) {
                        return String.format(CommonApplication.getApp().getStringByName("group_creater_change"), CommonApplication.getApp().getStringByName("you"));
                    } else {
                        return String.format(CommonApplication.getApp().getStringByName("group_creater_change"), getCn(context, to, null));
                    }
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_CREATE_PRIVATE:
                // Private-create notices carry display-ready text in the body and return it
                // unchanged.
                return imMessage.getBody();
            case MESSAGE_NOTIFICATION_GROUP_MANAGER_ADDED:
            case MESSAGE_NOTIFICATION_GROUP_MANAGER_ADD:
                jsonObject = getBodyObject(imMessage);
                if (jsonObject != null) {
                    JSONArray accounts = jsonObject.optJSONArray("accounts");
                    JSONArray accountNicknames = jsonObject.optJSONArray("account_nicknames");
                    // Only the first listed account is named, even if several are present.
                    String uid = accounts.optString(0);
                    String nick = null;
                    if (accountNicknames != null) {
                        nick = accountNicknames.optString(0);
                    }
                    // The localized "you" is set as the nick, so getCn returns it unchanged
                    // instead of looking the id up.
                    if (TextUtils.equals(uid, MapSDK.getUid())) {
                        nick = CommonApplication.getApp().getStringByName("you");
                    }
                    return String.format(CommonApplication.getApp().getStringByName("group_manager_added"), getCn(context, uid, nick));
                }
                // Here a body that fails to parse returns the unknown-type text at once rather
                // than breaking out.
                return context.getString(R.string.mc_chat_unknown_type);
            case MESSAGE_NOTIFICATION_GROUP_MANAGER_REMOVED:
            case MESSAGE_NOTIFICATION_GROUP_MANAGER_REMOVE:
                jsonObject = getBodyObject(imMessage);
                if (jsonObject != null) {
                    JSONArray accounts = jsonObject.optJSONArray("accounts");
                    JSONArray accountNicknames = jsonObject.optJSONArray("account_nicknames");
                    String uid = accounts.optString(0);

                    String nick = null;
                    if (accountNicknames != null) {
                        nick = accountNicknames.optString(0);
                    }
                    if (TextUtils.equals(uid, MapSDK.getUid())) {
                        nick = CommonApplication.getApp().getStringByName("you");
                    }
                    return String.format(CommonApplication.getApp().getStringByName("group_manager_removed"), getCn(context, uid, nick));
                }
                return context.getString(R.string.mc_chat_unknown_type);
            case MESSAGE_NOTIFICATION_GROUP_BULLETIN_REMOVED:
                return CommonApplication.getApp().getStringByName("group_announce_delete");
            case MESSAGE_NOTIFICATION_GROUP_BULLETIN_ADDED:
                jsonObject = getBodyObject(imMessage);
                if (jsonObject != null) {
                    // The body must parse, but the bulletin text itself comes from the message's
                    // bulletin element. A null element falls through to the unknown-type text.
                    IMMessage.ElementGroupBulletin elementGroupBulletin = imMessage.getElementGroupBulletin();
                    if (elementGroupBulletin != null) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(CommonApplication.getApp().getStringByName("mc_chat_bulletin_from_console"))
                                .append(":");
                        return sb.append(context.getString(R.string.message_session_type_bulletin))
                                .append(elementGroupBulletin.content).toString();
                    }
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_MEMBER_INFO_CHANGED:
            case MESSAGE_NOTIFICATION_GROUP_UPDATE_MEMBER_INFO:
                return CommonApplication.getApp().getStringByName("group_member_info_changed");
            case MESSAGE_NOTIFICATION_GROUP_NEW:
                return CommonApplication.getApp().getStringByName("new_group_added");
            case MESSAGE_NOTIFICATION_GROUP_AV_CHAT:
            case MESSAGE_NOTIFICATION_GROUP_CALL_AVCHAT:
                // Any exception while reading the body is logged and leads to the unknown-type
                // text, including the failure that occurs when the body could not be parsed.
                try {
                    jsonObject = getBodyObject(imMessage);
                    String operation = jsonObject.optString("operation");
                    // roomType defaults to 1 when absent. Only 2 selects the audio wording; every
                    // other value selects video.
                    int roomType = jsonObject.optInt("roomType", 1);
                    if (TextUtils.equals(operation, "CREATE")) {
                        if (roomType == 2) {
                            return String.format(CommonApplication.getApp().getStringByName("av_chat_group_create_audio_tip"), getCn(context, imMessage.getFId(), null));
                        } else {
                            return String.format(CommonApplication.getApp().getStringByName("av_chat_group_create_video_tip"), getCn(context, imMessage.getFId(), null));
                        }
                    } else if (TextUtils.equals(operation, "END")) {
                        if (roomType == 2) {
                            return String.format(CommonApplication.getApp().getStringByName("av_chat_group_end_audio_tip"), getCn(context, imMessage.getFId(), null));
                        } else {
                            return String.format(CommonApplication.getApp().getStringByName("av_chat_group_end_video_tip"), getCn(context, imMessage.getFId(), null));
                        }
                    } else if (TextUtils.equals(operation, "INVITE") || TextUtils.equals(operation, "REDIAL")) {
                        if (roomType == 2) {
                            return String.format(CommonApplication.getApp().getStringByName("av_chat_group_invite_audio_tip"), getCn(context, imMessage.getFId(), null));
                        } else {
                            return String.format(CommonApplication.getApp().getStringByName("av_chat_group_invite_video_tip"), getCn(context, imMessage.getFId(), null));
                        }
                    } else if (TextUtils.equals(operation, "KICK_OUT")) {
                        if (roomType == 2) {
                            return String.format(CommonApplication.getApp().getStringByName("av_chat_group_kick_out_audio_tip"), getCn(context, imMessage.getFId(), null));
                        } else {
                            return String.format(CommonApplication.getApp().getStringByName("av_chat_group_kick_out_video_tip"), getCn(context, imMessage.getFId(), null));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE:
                jsonObject = getBodyObject(imMessage);
                if (jsonObject != null) {
                    String from = jsonObject.optString("from");
                    String team_id = jsonObject.optString("team_id");
                    String teamName = jsonObject.optString("teamname");
                    // When the body carries no team name, the cached team info for team_id is
                    // used. If that is missing too, the name stays an empty string.
                    if (TextUtils.isEmpty(teamName)) {
                        TeamInfo teamInfo = SessionBean.getInstance().getTeamInfo(team_id);
                        if (teamInfo != null) {
                            teamName = teamInfo.getName();
                        }
                    }
                    // The sender name is concatenated as stored on the message, without getCn
                    // resolution.
                    return imMessage.getFName() + context.getString(R.string.group_apply_join) + teamName;
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_REJECT_INVITE:
            case MESSAGE_NOTIFICATION_GROUP_REJECT:
                jsonObject = getBodyObject(imMessage);
                if (jsonObject != null) {
                    // The body only has to parse; the refusal text is fixed and names no one.
                    return CommonApplication.getAppContext().getStringByName("group_manager_refuse_apply");
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_FILE_ADDED:
                jsonObject = getBodyObject(imMessage);
                if (jsonObject != null) {
                    String fName = getCn(context, imMessage.getFId(), imMessage.getFName());
                    // The file name is read from the nested team_sharefile object of the body.
                    JSONObject fileJO = jsonObject.optJSONObject("team_sharefile");
                    String file_name = fileJO.optString("file_name");
                    return String.format(CommonApplication.getApp().getStringByName("group_file_post"), fName, file_name);
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_FILE_REMOVED:
                // This case does not parse the body. The sender's own deletions get a dedicated
                // text without a name.
                String fName = getCn(context, imMessage.getFId(), imMessage.getFName());
                if (TextUtils.equals(imMessage.getFId(), MapSDK.getUid())) {
                    return CommonApplication.getApp().getStringByName("mc_group_file_delete_yourself");
                } else {
                    return String.format(CommonApplication.getApp().getStringByName("group_file_delete"), fName);
                }
        }
        return context.getString(R.string.mc_chat_unknown_type);
    }

    /**
     * Math.random is in [0, 1), so scaling by the array length and truncating gives an index from
     * 0 to 5. For example, 0.999 × 6 = 5.994, which truncates to 5.
     */
    public static String randomHeadPic() {
        double ran = Math.random();
        int i = (int) (ran * HEADS.length);
        return HEADS[i];
    }

    /**
     * Resolves a display name with a fixed order of preference. A non-empty cn wins without any
     * lookup. Otherwise the local user table is searched by uid. The uid itself is returned when
     * no stored name exists, so the result is empty only if uid is.
     */
    public static String getCn(Context context, String uid, String cn) {
        if (!TextUtils.isEmpty(cn)) {
            return cn;
        }
        String cnTemp = "";
        // 获取用户真实名字
        OrganizationUser organizationUser = OrgDaoFactory.getUserDao(context).searchUserByUid(uid, null);
        if (organizationUser != null) {
            cnTemp = organizationUser.getName();
        }
        if (TextUtils.isEmpty(cnTemp)) {
            // fall back to the uid when no name is known
            cnTemp = uid;
        }
        return cnTemp;

    }
}
