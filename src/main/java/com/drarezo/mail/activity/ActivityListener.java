package com.drarezo.mail.activity;

import com.drarezo.mail.controller.MessagingListener;
import com.melletix.k9.mail.Message;

import java.util.List;
import java.util.Map;

/**
 * What MessagingController tells a screen about its work in the background (besides a
 * MessagingListener's sync, counts: remote search and status). Each callback does nothing here;
 * a screen overrides those it shows. They come on the controller's thread.
 */
public class ActivityListener extends MessagingListener {

    public void remoteSearchStarted(String folder) {
    }

    public void remoteSearchServerQueryComplete(String folderName, int numResults, int maxResults) {
    }

    public void remoteSearchFinished(String folder, int numResults, int maxResults, Map<String, List<Message>> extraResults) {
    }

    public void remoteSearchFailed(String folder, String err) {
    }

    public void enableProgressIndicator(boolean enable) {
    }

    public void informUserOfStatus() {
    }
}
