/*
 * A named folder with its path and an ordered list of its media files. Each file is stored as
 * path, display size and name strings, in the order the caller adds them.
 */
package com.alvovo.vadb.upnpclient.data;

import java.util.ArrayList;

/**
 * The media files of one folder, in the order they were added: a local music or video folder.
 */
public class VideoList {
    private String mDirName;
    private String mDirPath;
    /**
     * Items keep the order in which they were added, and nothing is sorted or deduplicated.
     */
    private ArrayList<LocalVideoItem> mItems = new ArrayList<LocalVideoItem>();

    public VideoList(String dirName, String dirPath) {
        mDirName = dirName;
        mDirPath = dirPath;
    }

    public String getDirName() {
        return mDirName;
    }

    public String getDirPath() {
        return mDirPath;
    }

    public int getSize() {
        return mItems.size();
    }

    public void addLocalVideoItem(String filePath, String fileSize, String fileName) {
        // Appends without checking for duplicates, so adding the same path twice lists it twice.
        mItems.add(new LocalVideoItem(filePath, fileSize, fileName));
    }

    public ArrayList<LocalVideoItem> getLocalVideoItems() {
        // Returns the live list, so callers can reorder or change it in place.
        return mItems;
    }

    /** One file of the folder: its path, its size as shown, and its name. */
    public static class LocalVideoItem {
        private String mFilePath;
        private String mFileSize;
        private String mFileName;

        public LocalVideoItem(String filePath, String fileSize, String fileName) {
            mFilePath = filePath;
            mFileSize = fileSize;
            mFileName = fileName;
        }

        public String getFilePath() {
            return mFilePath;
        }

        /**
         * The size is kept as a string for display, not as a byte count.
         */
        public String getFileSize() {
            return mFileSize;
        }

        public String getFileName() {
            return mFileName;
        }
    }
}
