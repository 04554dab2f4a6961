/*
 * Pairs a Cling device with a drawable made from its icon bitmap, and caches the device type
 * string read once in the constructor, so a null device fails there.
 */
package com.alvovo.vadb.upnpclient.data;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.teleal.cling.model.meta.Device;

public class TmDevice {

	private Device mDevice;
	private BitmapDrawable mDrawable;
	private String mType;
	
	public TmDevice(Device device, Bitmap icon) {
		mDevice = device;
		mDrawable = new BitmapDrawable(icon);
		mType = mDevice.getType().getType();
	}
	
	public Device getDevice() {
		return mDevice;
	}
	
	public BitmapDrawable getDrawable() {
		return mDrawable;
	}

	public String getType() {
		return mType;
	}
}
