package com.branoro.archive.bean;

/**
 * An archive file and the folder it is unpacked into.
 */
public class FileInfo {
    private final String filePath;
    private final String archivePath;

    public FileInfo(String filePath, String archivePath) {
        this.filePath = filePath;
        this.archivePath = archivePath;
    }

    public String getFilePath() {
        return filePath;
    }

    /** The folder the archive's entries are unpacked into. */
    public String getArchivePath() {
        return archivePath;
    }
}
