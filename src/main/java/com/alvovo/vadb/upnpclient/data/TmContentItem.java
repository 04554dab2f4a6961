/*
 * Wraps one browse entry: a type string from Type, an icon, and, when built with the
 * three-argument constructor, the DIDL object it shows. The six-argument constructor keeps only
 * type and icon, so getContent returns null for items built with it.
 */
package com.alvovo.vadb.upnpclient.data;

import android.graphics.drawable.BitmapDrawable;

import org.teleal.cling.support.model.DIDLObject;

public class TmContentItem {

	private String mType;
	private BitmapDrawable mIcon;
	private DIDLObject mContent;
	
	static public class Type {
		static public final String CONTAINER_REGULAR = "container.regular";
		static public final String ITEM_REGULAR = "item.regular";
		static public final String ITEM_AUDIO = "item.audio";
		static public final String ITEM_VIDEO = "item.video";
		static public final String ITEM_IMAGE = "item.image";
	}
	
	public TmContentItem(String id, String type, String title, String uri, String meta, BitmapDrawable icon) {
		mType = type;
		mIcon = icon;
	}
	
	public TmContentItem(String type, DIDLObject object, BitmapDrawable icon){
		mType = type;
		mIcon = icon;
		mContent = object;
	}
	
	public String getType() {
		return mType;
	}
	
	public DIDLObject getContent() {
		return mContent;
	}
	
	public BitmapDrawable getIcon() {
		return mIcon;
	}
}
