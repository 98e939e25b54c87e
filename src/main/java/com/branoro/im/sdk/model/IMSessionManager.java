/*
 * Lazily creates a process-wide singleton. Its getImSession returns one shared placeholder session
 * for pending items, built on first use and reused afterwards.
 */
package com.branoro.im.sdk.model;

import com.branoro.im.sdk.manager.SidManager;

public class IMSessionManager {

    private static IMSessionManager instance = null;
    private static IMSession imSession = null;
    private IMSessionManager() {};

    public static IMSessionManager getInstance() {
        if (instance == null) {
            synchronized (IMSessionManager.class) {
                if (instance == null) {
                    instance = new IMSessionManager();
                }
            }
        }
        return instance;
    }

    public IMSession getImSession() {
        if (imSession == null) {
            imSession = new IMSession();
            imSession.setName("待办消息");
            // Topped with a last of -1, it sorts ahead of every unpinned session under
            // IMSession.compareTo.
            imSession.setLast(-1);
            imSession.setSid(SidManager.WAIT_TO_AID);
            imSession.setTop(true);
        }
        return imSession;
    }
}
