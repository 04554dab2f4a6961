/*
 * Common base of the map-row adapters. It holds the caller's list and an inflater, and answers the
 * count, item and id queries from that list; subclasses provide getView.
 */
package com.alvovo.vadb.upnpclient.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A list adapter over the caller's list of row maps, used by reference: rows the caller adds
 * show after notifyDataSetChanged. Subclasses bind a row's views.
 */
public abstract class MapListAdapter extends BaseAdapter {
    protected LayoutInflater mInflater;
    protected ArrayList<HashMap<String, Object>> mData;

    protected MapListAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        // Returns the row's map itself, not a copy.
        return mData.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions, so they change when rows are inserted or removed above a row.
        return position;
    }
}
