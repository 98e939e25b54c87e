/*
 * A plain holder of the sender details used when composing mail. Every field starts null and
 * changes only through its setter, with no checks on format.
 */
package com.drarezo.mail;

/** Who a mail is sent as: name, address, reply-to, signature. */
public class Identity {
    private String mDescription;
    private String mName;
    private String mEmail;
    private String mReplyTo;
    private String mSignature;

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getReplyTo() {
        return mReplyTo;
    }

    public void setReplyTo(String replyTo) {
        mReplyTo = replyTo;
    }

    public String getSignature() {
        return mSignature;
    }

    /**
     * The signature is stored as given, so an empty string and null stay distinct.
     */
    public void setSignature(String signature) {
        mSignature = signature;
    }
}
