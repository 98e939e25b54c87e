package com.branoro.im.sdk.type;

/**
 * Codes of the IM server's kicked push: IM_1001 same account logged in elsewhere, IM_1002 an
 * administrator's operation, IM_1000 any other reason.
 */
public enum StatusCode {
    IM_1000("IM_1000"),
    IM_1001("IM_1001"),
    IM_1002("IM_1002");

    private final String code;

    StatusCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
