/*
 * Binds each row of the search result maps to a device_item view. Inflated views are recycled
 * through convertView, and each bind only sets the name and the icon's visibility.
 */
package com.alvovo.vadb.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alvovo.vadb.R;
import com.alvovo.vadb.upnpclient.data.MapListAdapter;
import com.alvovo.vadb.upnpclient.view.TypeFaceTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the boxes found by a search, one per map with the host under "name". A row whose name
 * is null is a blank line: its device icon is hidden.
 */
public class DeviceListAdapter extends MapListAdapter {
    public DeviceListAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        super(context, data);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing false lets the list add the view itself, while parent still provides the
            // layout parameters.
            convertView = mInflater.inflate(R.layout.device_item, parent, false);
        }
        String name = (String) mData.get(position).get("name");
        ((TypeFaceTextView) convertView.findViewById(R.id.textView_device_name)).setText(name);
        // INVISIBLE rather than GONE keeps the icon's space, so a blank row stays as tall as the
        // others.
        convertView.findViewById(R.id.ic_device).setVisibility(name == null ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }
}
