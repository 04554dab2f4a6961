/*
 * Binds each row map of a picture grid to a media_grid_item cell. MapListAdapter supplies the
 * inflater and the row list, and getView reads three keys from the row at the given position.
 */
package com.alvovo.vadb.upnpclient.localpicture;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvovo.vadb.R;
import com.alvovo.vadb.upnpclient.data.MapListAdapter;
import com.alvovo.vadb.upnpclient.view.TypeFaceTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid cells of local pictures and picture folders: "ItemName" under the "ItemImage" thumbnail;
 * a cell without a thumbnail shows a folder or a photo mark by its "ItemType".
 */
public class LocalPictureItemAdapter extends MapListAdapter {
    public LocalPictureItemAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        super(context, data);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated only when the grid has none to reuse, so every field below is set
        // on each call; otherwise a reused cell would keep the previous row's picture.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.media_grid_item, parent, false);
        }
        HashMap<String, Object> data = mData.get(position);
        ImageView picture = (ImageView) convertView.findViewById(R.id.imageView_pic);
        Object image = data.get("ItemImage");
        // Any ItemImage that is not a Bitmap, null included, gets a placeholder: the folder icon
        // only for ItemType "directory", the photo icon for every other type or none.
        if (image instanceof Bitmap) {
            picture.setImageBitmap((Bitmap) image);
        } else {
            picture.setImageResource("directory".equals(data.get("ItemType")) ? R.drawable.folder : R.drawable.photo);
        }
        ((TypeFaceTextView) convertView.findViewById(R.id.title)).setText((String) data.get("ItemName"));
        return convertView;
    }
}
