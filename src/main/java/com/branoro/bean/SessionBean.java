package com.branoro.bean;

/**
 * Local chat sessions.
 */
public class SessionBean {
    private static final SessionBean instance = new SessionBean();

    private SessionBean() {
    }

    public static SessionBean getInstance() {
        return instance;
    }

    /**
     * Moves sessions kept by older app versions into the IM SDK's store before the IM login. This
     * build has no such older store, so there is nothing to move.
     */
    public void migrateSessionDataToIM() {
    }
}
