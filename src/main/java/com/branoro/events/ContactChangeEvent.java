package com.branoro.events;

/**
 * Events about the user's own contacts, grouped by kind.
 */
public class ContactChangeEvent {

    /** The contact list was loaded again. */
    public static class ChangeEvent {
    }

    public static class AddContactEvent {
    }

    public static class RemoveContactEvent {
    }

    /** Access rights changed, so the contact screen must redraw its entries. */
    public static class ChangeUIEvent {
    }

    public static class EditRemarksEvent {
        private final String remarks;

        public EditRemarksEvent(String remarks) {
            this.remarks = remarks;
        }

        public String getRemarks() {
            return remarks;
        }
    }

    /** The current user's signature changed. */
    public static class SignatureEvent {
        private final String signature;

        public SignatureEvent(String signature) {
            this.signature = signature;
        }

        public String getSignature() {
            return signature;
        }
    }
}
