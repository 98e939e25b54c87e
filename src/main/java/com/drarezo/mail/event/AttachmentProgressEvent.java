package com.drarezo.mail.event;

/** Progress of an attachment's download: bytes so far under the download's tag (Integer.MIN_VALUE: it failed). */
public class AttachmentProgressEvent {
    private final String tag;
    private final long current;

    public AttachmentProgressEvent(String tag, long current) {
        this.tag = tag;
        this.current = current;
    }

    public String getTag() {
        return tag;
    }

    public long getCurrent() {
        return current;
    }
}
