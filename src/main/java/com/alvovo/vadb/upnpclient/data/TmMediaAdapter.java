/*
 * Binds a media_list_item view for each row map. The icon is resolved by precedence, the title is
 * always set, and the artist and duration lines collapse when absent. It serves remote browse
 * results, local folders and APK lists alike.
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
 * Rows of media, folders and APKs from maps: "title", with "artist" and "duration" beneath it
 * when given; the icon is the row's "icon" Drawable, else its "ItemImage" resource, else one
 * chosen by its "type" (a container is a folder). The caller's list is used by reference.
 */
public class TmMediaAdapter extends MapListAdapter {
    public TmMediaAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        super(context, data);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.media_list_item, parent, false);
        }
        HashMap<String, Object> data = mData.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        Object drawable = data.get("icon");
        Object image = data.get("ItemImage");
        // The precedence is a Drawable under "icon", then an Integer resource under "ItemImage",
        // and only then the "type". A row with both a Drawable and a resource shows the Drawable.
        if (drawable instanceof Drawable) {
            icon.setImageDrawable((Drawable) drawable);
        } else if (image instanceof Integer) {
            icon.setImageResource((Integer) image);
        } else {
            // "type" must be a String or null; any other type throws ClassCastException.
            icon.setImageResource(iconOf((String) data.get("type")));
        }
        ((TypeFaceTextView) convertView.findViewById(R.id.title)).setText(text(data.get("title")));
        setLine((TypeFaceTextView) convertView.findViewById(R.id.textView_artist), data.get("artist"));
        setLine((TypeFaceTextView) convertView.findViewById(R.id.textView_duration), data.get("duration"));
        return convertView;
    }

    private static int iconOf(String type) {
        // The order matters. A null type gives a folder, as does "object.container.storageFolder",
        // or exactly "Directory".
        if (type == null || type.contains("container") || type.equals("Directory")) {
            return R.drawable.folder;
        } else if (type.contains("audio")) {
            // For example "object.item.audioItem.musicTrack" contains "audio".
            return R.drawable.music;
        } else if (type.contains("video")) {
            return R.drawable.video;
        } else if (type.contains("image")) {
            return R.drawable.photo;
        }
        // Any type matching none of these, such as one for an APK, gets the install icon.
        return R.drawable.icon_install;
    }

    private static void setLine(TypeFaceTextView view, Object value) {
        view.setText(text(value));
        // Only null hides the line; an empty string still shows as an empty visible line.
        view.setVisibility(value == null ? View.GONE : View.VISIBLE);
    }

    private static String text(Object value) {
        // Converts any non-null value with toString, so a number such as a duration can be stored
        // directly.
        return value == null ? "" : value.toString();
    }
}
