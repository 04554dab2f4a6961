/*
 * Backs a list of shareable media entries, each a map with "type", "title", "check", "id" and
 * "parentId" keys, and mirrors each row's checked state into DLNAinfo under its id. getView builds
 * or reuses a row through ViewHolder, fills icon, title and checkbox from the map, and tags the
 * checkbox with the row position so the click listener can find the right map. A click writes the
 * new state back into the map and into DLNAinfo, marks the parent when checked, and clears the
 * parent's "select all sub id" flag. The adapter reads the caller's list directly rather than a
 * copy.
 */
package com.alvovo.vadb.upnpclient.data;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.alvovo.vadb.R;
import com.alvovo.vadb.upnpclient.DLNAinfo;
import com.alvovo.vadb.upnpclient.view.TypeFaceTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaShareAdapter extends BaseAdapter {
	private static final String TAG = "@@@@@@@@@ MediaShareAdapter";
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> mData;

	/**
	 * Caches the three child views of a row so a reused row skips the findViewById lookups.
	 */
	private class ViewHolder {
		public ImageView icon;
		public TypeFaceTextView title;
		public CheckBox check;
	}

	public MediaShareAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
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

	/**
	 * Binding also writes each shown row's "check" value into DLNAinfo under its id, and marks its
	 * parent id when checked, so just displaying rows updates that shared state. The "check" entry
	 * must hold a Boolean, since a missing one fails with a NullPointerException on unboxing.
	 */
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final HashMap<String, Object> data = mData.get(pos);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.media_share_item, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.share_icon);
			viewHolder.title = (TypeFaceTextView) convertView
					.findViewById(R.id.share_title);
			viewHolder.check = (CheckBox) convertView
					.findViewById(R.id.checkBox_share);

			// The listeners are attached only when a view is first inflated. A recycled view shows
			// other rows, so the click reads the row it shows now from the checkbox's tag.
			viewHolder.check
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean arg1) {
						}
					});
			viewHolder.check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e(TAG, "onClick,,,");
					int pos = (Integer) v.getTag();
					HashMap<String, Object> data = mData.get(pos);
					// v is the checkbox itself, and findViewById on a view whose own id matches
					// returns that same view.
					CheckBox cb = (CheckBox) v
							.findViewById(R.id.checkBox_share);
					boolean checked = cb.isChecked();
					Log.e(TAG, "checked:" + checked);
					data.put("check", checked);

					DLNAinfo.putParaBoolean(
							(String) mData.get(pos).get("id"), checked);
					// For a container, the key made of the id plus " select all sub id" gets the
					// same state as the id; for example id "5" also sets "5 select all sub id".
					String type = (String) data.get("type");
					if (type.contains("object.container")) {
						DLNAinfo.putParaBoolean(
								(String) mData.get(pos).get("id"), checked);
						DLNAinfo.putParaBoolean(
								(String) mData.get(pos).get("id")
										+ " select all sub id", checked);
						Log.e(TAG,
								(String) mData.get(pos).get("id") + " "
										+ checked);
						Log.e(TAG,
								(String) mData.get(pos).get("id")
										+ " select all sub id " + checked);
					}
					// Checking a child marks its parent id true, while unchecking leaves the
					// parent's entry as it was.
					if (checked) {
						DLNAinfo.putParaBoolean(
								(String) mData.get(pos).get("parentId"),
								checked);
						Log.e(TAG,
								(String) mData.get(pos).get("parentId") + " "
										+ checked);
					}
					// After any click the parent's "select all sub id" flag is false, so the
					// parent no longer counts as fully selected.
					DLNAinfo.putParaBoolean(
							(String) mData.get(pos).get("parentId")
									+ " select all sub id", false);
					Log.e(TAG,
							(String) mData.get(pos).get("parentId")
									+ " select all sub id false");
				}
			});
			// Stores the holder on the row so the else branch can take it back when the row is
			// reused.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Types are matched by substring in this order, so "object.container.storageFolder" gets
		// the folder icon; a null type or one matching none of them leaves a recycled row's
		// previous icon in place.
		String type = (String) data.get("type");
		if (type != null) {
			if (type.contains("object.container")) {
				viewHolder.icon.setBackgroundResource(R.drawable.folder);
			} else if (type.contains("object.item.audioItem")) {
				viewHolder.icon.setBackgroundResource(R.drawable.music);
			} else if (type.contains("object.item.videoItem")) {
				viewHolder.icon.setBackgroundResource(R.drawable.video);
			} else if (type.contains("object.item.imageItem")) {
				viewHolder.icon.setBackgroundResource(R.drawable.photo);
			}
		}
		viewHolder.title.setText((String) data.get("title"));
		boolean check = (Boolean) data.get("check");
		viewHolder.check.setChecked(check);
		// The position tag is reset on every bind because the click listener, attached only once,
		// reads it to find the row.
		viewHolder.check.setTag(pos);
		DLNAinfo.putParaBoolean((String) mData.get(pos).get("id"), check);

		if (check) {
			DLNAinfo.putParaBoolean((String) mData.get(pos).get("parentId"),
					check);
		}

		return convertView;
	}
}
