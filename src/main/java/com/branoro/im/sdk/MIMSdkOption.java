package com.branoro.im.sdk;

/**
 * What MIMClient.connect needs for one login, filled by LoginBean.prepareMIMSdkOption.
 */
public class MIMSdkOption {
    public String username;
    public String password;
    /**
     * Access token from an earlier login, sent when set.
     */
    public String accessToken;
    /**
     * 0 for a password login, 2 for a face login.
     */
    public int passwordType;
    /**
     * True when the app logs in again with stored credentials (not from the login screen).
     */
    public boolean isRestart;
    /**
     * The folder downloaded files go to; set by MIMClient.connect (the app's files folder, "im_file").
     */
    public static String defRecFileDir;
}
