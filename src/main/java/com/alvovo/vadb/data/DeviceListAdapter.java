package com.alvovo.vadb.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvovo.vadb.R;
import com.alvovo.vadb.upnpclient.view.TypeFaceTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the boxes found by a search, one per map with the host under "name". A row whose name
 * is null is a blank line: its device icon is hidden.
 */
public class DeviceListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<HashMap<String, Object>> mData;

    public DeviceListAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.device_item, parent, false);
        }
        String name = (String) mData.get(position).get("name");
        ((TypeFaceTextView) convertView.findViewById(R.id.textView_device_name)).setText(name);
        convertView.findViewById(R.id.ic_device).setVisibility(name == null ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }
}
