package com.drarezo.mail.search;

/** The parts of a local search: conditions on the message list's columns. */
public interface SearchSpecification {

    enum Attribute {
        CONTAINS,
        EQUALS,
        NOT_EQUALS
    }

    /** A searchable field and the message list column it reads. */
    enum SearchField {
        FOLDER("folder_name"),
        FLAGGED("flagged"),
        READ("read"),
        SUBJECT("subject"),
        SENDER("sender_list"),
        TO("to_list"),
        MESSAGE_CONTENTS("preview"),
        ATTACHMENT_COUNT("attachment_count");

        public final String column;

        SearchField(String column) {
            this.column = column;
        }
    }

    /** A condition; the alternatives of a search (or) need only one of them to hold. */
    class SearchCondition {
        public final SearchField field;
        public final Attribute attribute;
        public final String value;
        public final boolean alternative;

        public SearchCondition(SearchField field, Attribute attribute, String value) {
            this(field, attribute, value, false);
        }

        SearchCondition(SearchField field, Attribute attribute, String value, boolean alternative) {
            this.field = field;
            this.attribute = attribute;
            this.value = value;
            this.alternative = alternative;
        }
    }
}
