package com.melletix.k9.midea;

/**
 * Events the mail screens post to the app.
 */
public class MideaEvent {
    /** The contact picker is being opened for a mail of the folder. */
    public static class StartContactView {
        public final String folderName;

        public StartContactView(String folderName) {
            this.folderName = folderName;
        }
    }
}
