package com.branoro.push.events;

/**
 * Posted on EventBus when Huawei push issued a token to this app.
 */
public class HuaweiTokenEvent {
    private final String belongId;
    private final String token;

    /**
     * @param belongId the id of the push account the token belongs to
     */
    public HuaweiTokenEvent(String belongId, String token) {
        this.belongId = belongId;
        this.token = token;
    }

    public String getBelongId() {
        return belongId;
    }

    public String getToken() {
        return token;
    }
}
