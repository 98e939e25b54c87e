package com.branoro.connect;

/**
 * Each constant holds a custom permission name prefixed with this build's application id. Use
 * these constants rather than literals so that permission checks stay in step with the build.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Allows the receiving of messages sent by the user
     */
    public static final String MESSAGE = "com.yonghui.zsyh.permission.MESSAGE";

    public static final String MIPUSH_RECEIVE = "com.yonghui.zsyh.permission.MIPUSH_RECEIVE";
    /**
     * Allows the deleting of messages sent by the user
     */
    public static final String DELETE_MESSAGES = "com.yonghui.zsyh.permission.DELETE_MESSAGES";
    /**
     * Allows fetching all messages
     */
    public static final String READ_MESSAGES = "com.yonghui.zsyh.permission.READ_MESSAGES";
    /**
     * Allows fetching all attachment
     */
    public static final String READ_ATTACHMENT = "com.yonghui.zsyh.permission.READ_ATTACHMENT";

    public static final String REMOTE_CONTROL = "com.yonghui.zsyh.permission.REMOTE_CONTROL";
  }
}
