package com.branoro.commonui.event;

/**
 * Asks the home screen to open an archive file (zip, rar ...) that was downloaded or received.
 */
public class ArchiveEvent {
    private final String filePath;
    private final String displayName;

    public ArchiveEvent(String filePath, String displayName) {
        this.filePath = filePath;
        this.displayName = displayName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getDisplayName() {
        return displayName;
    }
}
