/*
 * Built with the nested Builder, which sets fields on a single request and hands it back from
 * build. The filters are boxed Integers or Strings that stay null unless their setter is called,
 * so only the chosen filters are sent. pageSize is a plain int, so it always has a value, 0 if
 * never set.
 */
package com.melletix.k9.mail.store.exchange.request;

/**
 * Body of API/Email/searchMessage: a page (offset, pageSize; 0 = the newest) of a folder's
 * messages sent between start and end ("yyyy-MM-dd HH:mm:ss"); the filters left unset are not sent.
 */
public class SearchMessageRequest {
    private String folderId;
    private int pageSize;
    /**
     * Boxed, so a request built without setOffset carries no offset at all rather than 0.
     */
    private Integer offset;
    private String start;
    private String end;
    private Integer flag;
    private Integer isRead;
    private String sender;
    private String toRecipients;
    private String subject;
    private String body;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The builder fills in one instance, and build returns that same object. Setters called
         * after build still change it, and a second build returns it again.
         */
        private final SearchMessageRequest request = new SearchMessageRequest();

        public Builder setFolderId(String folderId) {
            request.folderId = folderId;
            return this;
        }

        public Builder setPageSize(int pageSize) {
            request.pageSize = pageSize;
            return this;
        }

        public Builder setOffset(int offset) {
            request.offset = offset;
            return this;
        }

        /**
         * Expected as text in the "yyyy-MM-dd HH:mm:ss" form; nothing here parses or checks it,
         * and setEnd behaves the same way.
         */
        public Builder setStart(String start) {
            request.start = start;
            return this;
        }

        public Builder setEnd(String end) {
            request.end = end;
            return this;
        }

        /**
         * The int is boxed on assignment, so once set, even 0 is sent as a filter.
         */
        public Builder setFlag(int flag) {
            request.flag = flag;
            return this;
        }

        public Builder setIsRead(int isRead) {
            request.isRead = isRead;
            return this;
        }

        public Builder setSender(String sender) {
            request.sender = sender;
            return this;
        }

        public Builder setToRecipients(String toRecipients) {
            request.toRecipients = toRecipients;
            return this;
        }

        public Builder setSubject(String subject) {
            request.subject = subject;
            return this;
        }

        public Builder setBody(String body) {
            request.body = body;
            return this;
        }

        public SearchMessageRequest build() {
            return request;
        }
    }
}
