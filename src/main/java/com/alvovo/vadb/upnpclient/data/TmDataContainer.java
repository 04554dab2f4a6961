/*
 * Holds one device container and one media container, each created with this object and kept for
 * its lifetime.
 */
package com.alvovo.vadb.upnpclient.data;

public class TmDataContainer {

	private TmDevicesContainer mDevicesContainer = new TmDevicesContainer();
	private TmMediaContainer mMediaContainer = new TmMediaContainer();
	
	
	public TmDevicesContainer getDevicesContainer() {
		return mDevicesContainer;
	}
	
	public TmMediaContainer getMediaContainer() {
		return mMediaContainer;
	}
}
