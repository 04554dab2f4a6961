/*
 * A last-in-first-out stack of folder names: push and pop both work at the front of the list, so
 * getFirst returns the folder pushed most recently and not yet popped.
 */
package com.alvovo.vadb;

import java.util.LinkedList;

/**
 * The folders opened on the manual install page, the one shown now first.
 */
public class FolderStack {
    private LinkedList<String> mFolders = new LinkedList<String>();

    public void push(String folder) {
        mFolders.addFirst(folder);
    }

    public String pop() {
        // On an empty stack removeFirst throws NoSuchElementException, so callers check getSize
        // first.
        return mFolders.removeFirst();
    }

    public String getFirst() {
        // Like pop, this throws NoSuchElementException when the stack is empty.
        return mFolders.getFirst();
    }

    public int getSize() {
        return mFolders.size();
    }
}
