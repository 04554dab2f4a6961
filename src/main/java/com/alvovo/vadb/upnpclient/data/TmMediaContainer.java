/*
 * Holds the item list of the container being browsed and that container's id. The list is handed
 * out directly, and callers fill and clear it, checking results against the id.
 */
package com.alvovo.vadb.upnpclient.data;

import java.util.ArrayList;

/**
 * The items of the remote container being browsed, and that container's id: browse results are
 * kept only while they answer the current id.
 */
public class TmMediaContainer {
    private ArrayList<TmContentItem> mContentItems = new ArrayList<TmContentItem>();
    private String mCurMediaId;

    public ArrayList<TmContentItem> getContentItems() {
        // Returns the live list, so changes made by callers are seen by every holder.
        return mContentItems;
    }

    public String getCurMediaId() {
        return mCurMediaId;
    }

    /**
     * A browse result is kept only while its container id equals this, so setting a new id before
     * a browse makes late answers for the old one stale.
     */
    public void setCurMediaId(String id) {
        mCurMediaId = id;
    }
}
