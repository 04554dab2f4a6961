/*
 * Keeps discovered media servers, renderers and local devices in separate lists, plus the
 * currently chosen server and renderer. Devices are matched by UDN identifier string, so adding a
 * device already present does not duplicate it in the server or render list. A server becomes
 * current when none is; a renderer becomes current only when its friendly name and model name
 * equal the values saved in DLNAinfo. Removing the current server or renderer clears that choice.
 */
package com.alvovo.vadb.upnpclient.data;

import com.alvovo.vadb.upnpclient.DLNAinfo;

import java.util.ArrayList;

import org.teleal.cling.model.meta.Device;

public class TmDevicesContainer {
	
	private ArrayList<TmDevice> mServerDevices = new ArrayList<TmDevice>();
	private ArrayList<TmDevice> mRenderDevices = new ArrayList<TmDevice>();
	private ArrayList<TmDevice> mLocalDevices = new ArrayList<TmDevice>();
	private TmDevice mCurServerDevice = null;
	private TmDevice mCurRenderDevice = null;

	/**
	 * When no server is current, the added one becomes current even if it is already in the list.
	 */
	public void addServerDevice(TmDevice device){
		if(mCurServerDevice == null){
			mCurServerDevice = device;
		}
		int index = findDevice(mServerDevices, device.getDevice());
		if(index == -1){
			mServerDevices.add(device);
		}
	}
	
	/**
	 * For example, with "current render device" saved as "Living Room" and its type as "X1", only
	 * a renderer with that friendly name and model name becomes current; any other leaves the
	 * current renderer unchanged.
	 */
	public void addRenderDevice(TmDevice device){
		String sname = DLNAinfo.getParaStr("current render device");
		String stype = DLNAinfo.getParaStr("current render device type");
		if (sname != null && !"".equals(sname) && sname.equals(device.getDevice().getDetails().getFriendlyName())) {
			if (stype != null && !"".equals(stype) && stype.equals(device.getDevice().getDetails().getModelDetails().getModelName())) {
				mCurRenderDevice = device;
			}
		}
		int index = findDevice(mRenderDevices, device.getDevice());
		if(index == -1){
			mRenderDevices.add(device);
		}
	}
	
	/**
	 * Unlike the other lists, local devices are added without a duplicate check.
	 */
	public void addLocalDevice(TmDevice device){
		mLocalDevices.add(device);
	}
	
	public void removeLocalDevice(Device device){
		int index = findDevice(mLocalDevices, device);
		if(index != -1){
			mLocalDevices.remove(index);
		}
	}
	
	public ArrayList<TmDevice> getLocalDevices(){
		return mLocalDevices;
	}
	
	public ArrayList<TmDevice> getServerDevices(){
		return mServerDevices;
	}
	
	public ArrayList<TmDevice> getRenderDevices(){
		return mRenderDevices;
	}
	
	/**
	 * Searches the server list first and the render list only if the device is not found there, so
	 * a device in both lists is removed from the servers only.
	 */
	public void remove(Device device){
		int index = findDevice(mServerDevices, device);
		if(index != -1){
			if(index == getCurServerIndex()){
				mCurServerDevice = null;
			}
			mServerDevices.remove(index);
		}else{
			index = findDevice(mRenderDevices, device);
			if(index != -1){
				if(index == getCurRenderIndex()){
					mCurRenderDevice = null;
				}
				mRenderDevices.remove(index);
			}
		}
	}
	
	/**
	 * Returns the first index whose UDN string equals the device's, or -1 when none does; neither
	 * the list entries nor the device may be null.
	 */
	public int findDevice(ArrayList<TmDevice> devicelist, Device device){
		for(int i = 0; i< devicelist.size(); i++){
			String tmp = devicelist.get(i).getDevice().getIdentity().getUdn().getIdentifierString();
			if(device.getIdentity().getUdn().getIdentifierString().equals(tmp)){
				return i;
			}
		}
		return -1;
	}
	
	public TmDevice getCurServerDevice(){
		return mCurServerDevice;
	}
	
	public void setCurServerDevice(TmDevice device){
		mCurServerDevice = device;
	}
	
	public TmDevice getCurRenderDevice(){
		return mCurRenderDevice;
	}
	
	public void setCurRenderDevice(TmDevice device){
		mCurRenderDevice = device;
	}
	
	public int getCurServerIndex() {
		return mCurServerDevice == null ? -1: findDevice(mServerDevices, mCurServerDevice.getDevice());
	}
	
	/**
	 * An index out of range, such as -1 or the list size, leaves the current server unchanged.
	 */
	public void setCurServerIndex(int index) {
		if((index >= 0) && (index <= mServerDevices.size() - 1)){
			mCurServerDevice = mServerDevices.get(index);
		}
	}
	
	public void setCurRenderIndex(int index) {
		if((index >= 0) && (index <= mRenderDevices.size() - 1)){
			mCurRenderDevice = mRenderDevices.get(index);
		}
	}
	
	public int getCurRenderIndex() {
		return mCurRenderDevice == null ? -1: findDevice(mRenderDevices, mCurRenderDevice.getDevice());
	}
	
	/**
	 * Clears only the renderers; the current renderer reference stays set.
	 */
	public void clearDevices(){
		mRenderDevices.clear();
	}
}
