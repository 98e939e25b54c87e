/*
 * Assembles a team shared-file record through Builder and turns it into a JSONObject with
 * toJson(). teamId is written under the key "team_id"; the other fields keep their own names.
 */
package com.branoro.im.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file shared in a team: who sent it (account, accountApp), the file, its upload task, the team, the message
 * that carried it and the days it is kept.
 */
public class ShareFileInfo {
    private String account;
    private String accountApp;
    private String fileName;
    private long fileSize;
    private String taskId;
    private String teamId;
    private String mid;
    /**
     * Left unset it is 0, and toJson() writes that 0 out.
     */
    private int expireTime;

    public JSONObject toJson() {
        try {
            // Android's JSONObject drops a key whose value is null, so a string field that was
            // never set is omitted instead of written as null.
            return new JSONObject().put("account", account).put("accountApp", accountApp).put("fileName", fileName)
                    .put("fileSize", fileSize).put("taskId", taskId).put("team_id", teamId).put("mid", mid)
                    .put("expireTime", expireTime);
        } catch (JSONException e) {
            // With literal keys and no double values put cannot throw here, so the checked
            // exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        /**
         * Every setter writes into this one instance and build() returns it, so later setter calls
         * also change an info that was already built.
         */
        private final ShareFileInfo info = new ShareFileInfo();

        public Builder account(String account) {
            info.account = account;
            return this;
        }

        public Builder accountApp(String accountApp) {
            info.accountApp = accountApp;
            return this;
        }

        public Builder fileName(String fileName) {
            info.fileName = fileName;
            return this;
        }

        public Builder fileSize(long fileSize) {
            info.fileSize = fileSize;
            return this;
        }

        public Builder taskId(String taskId) {
            info.taskId = taskId;
            return this;
        }

        public Builder teamId(String teamId) {
            info.teamId = teamId;
            return this;
        }

        public Builder mid(String mid) {
            info.mid = mid;
            return this;
        }

        public Builder expireTime(int expireTime) {
            info.expireTime = expireTime;
            return this;
        }

        public ShareFileInfo build() {
            return info;
        }
    }
}
