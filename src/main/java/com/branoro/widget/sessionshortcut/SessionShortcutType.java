/*
 * Defines the popup's shortcut entries, each pairing a string resource id for its label with a
 * drawable resource id for its icon; SessionShortcutAdapter reads both when binding a row. Display
 * order is set by the list getActionList builds, not by the order declared here.
 */
package com.branoro.widget.sessionshortcut;

import com.yonghui.zsyh.R;

public enum SessionShortcutType {

    GROUP_CHAT(R.string.session_shortcut_new_groupchat, R.drawable.mc_ic_session_shortcut_new_groupchat),
    PRIVATE_GROUP(R.string.session_shortcut_new_private_group,R.drawable.mc_ic_session_shortcut_new_private_group),
    SCAN(R.string.session_shortcut_new_scan, R.drawable.mc_ic_session_shortcut_new_scan),
    VIDEO_AUDIO(R.string.session_shortcut_new_video_audio, R.drawable.mc_ic_session_shortcut_new_video_audio),
    FILE_TRAN(R.string.session_shortcut_new_file_tran, R.drawable.mc_ic_session_shortcut_new_file_tran);

    SessionShortcutType(int text, int icon) {
        this.text = text;
        this.icon = icon;
    }

    private int text;
    private int icon;

    public int getText() {
        return text;
    }

    public int getIcon() {
        return icon;
    }

}
