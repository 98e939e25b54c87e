package com.melletix.k9.mail.store.exchange.model;

/** An attachment as the server describes it (link: where its content is), or as the app sends it (content). */
public class ExAttachment {
    private String name;
    private long size;
    private String link;
    private String contentId;
    private boolean inline;
    private String content;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getContentId() {
        return contentId;
    }

    public boolean isInline() {
        return inline;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
