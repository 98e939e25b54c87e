/*
 * Collects the fields of an add_team_sharefile request through Builder and turns them into the
 * JSON object sent to the server. The nested file is encoded with its own toJson.
 */
package com.branoro.im.sdk.model.request;

import com.branoro.im.sdk.model.ShareFileInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request data of add_team_sharefile: the sender (from, fApp), the team (id) and the shared file.
 */
public class AddTeamShareFileReq {
    private String from;
    private String fApp;
    private String id;
    private ShareFileInfo teamShareFile;

    public JSONObject toJson() {
        try {
            // With org.json, putting a null value removes the key, so any unset field or a missing
            // file is left out of the object rather than sent as null.
            return new JSONObject().put("from", from).put("fApp", fApp).put("id", id)
                    .put("teamShareFile", teamShareFile == null ? null : teamShareFile.toJson());
        } catch (JSONException e) {
            // The keys here are fixed non-null strings, so a JSONException is not expected; it is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        /**
         * The builder fills a single instance, and build returns that same object, so setters
         * called after build still change it.
         */
        private final AddTeamShareFileReq request = new AddTeamShareFileReq();

        public Builder from(String from) {
            request.from = from;
            return this;
        }

        public Builder fApp(String fApp) {
            request.fApp = fApp;
            return this;
        }

        public Builder id(String id) {
            request.id = id;
            return this;
        }

        public Builder teamShareFile(ShareFileInfo teamShareFile) {
            request.teamShareFile = teamShareFile;
            return this;
        }

        public AddTeamShareFileReq build() {
            return request;
        }
    }
}
