/*
 * Holds one backup entry as a pair set once in the constructor: a file name and its last-modified
 * time in epoch milliseconds, with getters and no setters.
 */
package com.cyravan;

/**
 * A backup file's name and last-modified time in milliseconds.
 */
public class BackupModal {

    private String fileName;

    private long lastModified;

    public BackupModal(String fileName, long lastModified) {
        this.fileName = fileName;
        this.lastModified = lastModified;
    }

    public String getFileName() {
        return fileName;
    }

    public long getLastModified() {
        return lastModified;
    }
}
