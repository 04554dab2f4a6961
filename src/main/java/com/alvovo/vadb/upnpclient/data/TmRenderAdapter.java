/*
 * Binds render_list_item views from renderer row maps. It shows the device icon or a renderer
 * mark, the name, and a tick for the selected row. The icon fallback in showIcon is shared with
 * TmServerAdapter.
 */
package com.alvovo.vadb.upnpclient.data;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvovo.vadb.R;
import com.alvovo.vadb.upnpclient.view.TypeFaceTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the renderers found on the network: "icon", "name", and "select" ("selected" marks
 * the current renderer).
 */
public class TmRenderAdapter extends MapListAdapter {
    public TmRenderAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        super(context, data);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.render_list_item, parent, false);
        }
        HashMap<String, Object> data = mData.get(position);
        // A null "icon" falls back to the mark; a value that is not a Drawable throws
        // ClassCastException.
        showIcon((ImageView) convertView.findViewById(R.id.icon), (Drawable) data.get("icon"), R.drawable.mediarenderer);
        ((TypeFaceTextView) convertView.findViewById(R.id.name)).setText((String) data.get("name"));
        // Called on the constant, equals is false for a null "select". INVISIBLE keeps the tick's
        // space, so names of all rows stay aligned.
        convertView.findViewById(R.id.select).setVisibility("selected".equals(data.get("select")) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    /** A device's own icon, or the given mark when it has none (TmDevice wraps a missing icon as an empty drawable). */
    static void showIcon(ImageView view, Drawable icon, int mark) {
        // Only a BitmapDrawable that actually holds a bitmap counts as an icon; every other
        // Drawable, or null, shows the mark.
        if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
            view.setImageDrawable(icon);
        } else {
            view.setImageResource(mark);
        }
    }
}
