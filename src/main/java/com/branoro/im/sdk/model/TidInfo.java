package com.branoro.im.sdk.model;

import java.util.List;

/**
 * The tids a msg/offMsg batch carries (ids the server hands out with messages).
 */
public class TidInfo {
    private List<String> tids;

    public List<String> getTids() {
        return tids;
    }

    public void setTids(List<String> tids) {
        this.tids = tids;
    }
}
