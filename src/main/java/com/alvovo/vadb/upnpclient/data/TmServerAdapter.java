/*
 * Binds server_list_item views from media server row maps: icon, friendly name and model name.
 */
package com.alvovo.vadb.upnpclient.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvovo.vadb.R;
import com.alvovo.vadb.upnpclient.view.TypeFaceTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the media servers found on the network: "icon", "name" and "model".
 */
public class TmServerAdapter extends MapListAdapter {
    public TmServerAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        super(context, data);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.server_list_item, parent, false);
        }
        HashMap<String, Object> data = mData.get(position);
        // Uses the same fallback rule as the renderer list, but with the media server mark.
        TmRenderAdapter.showIcon((ImageView) convertView.findViewById(R.id.icon), (Drawable) data.get("icon"), R.drawable.mediaserver);
        ((TypeFaceTextView) convertView.findViewById(R.id.name)).setText((String) data.get("name"));
        ((TypeFaceTextView) convertView.findViewById(R.id.model_name)).setText((String) data.get("model"));
        return convertView;
    }
}
