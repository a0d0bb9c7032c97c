/*
 * Wraps a WifiP2pDevice as a Device whose unique ID is the peer's MAC address, so it can sit
 * beside other device types in shared lists. It is Parcelable: the remote flag and the wrapped
 * device are written and read back in matching order through CREATOR.
 */
package com.hs.sdk.d2dmp.protocols.impl.wifidirect;

import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.hs.sdk.d2dmp.protocols.channel.common.Device;

public class HWifiDirectDevice implements Device {

	private WifiP2pDevice device;
	/**
	 * Only the Parcel constructor sets this, so a device built from a WifiP2pDevice reports false.
	 */
	private boolean isRemoteDevice;
	
	public HWifiDirectDevice(WifiP2pDevice device) {
		this.device = device;
	}
	
	public WifiP2pDevice getWrappedDevice() {
		return this.device;
	}
	
	@Override
	public String getDeviceUniqueID() {
		return device.deviceAddress;
	}

	@Override
	public boolean isRemoteDevice() {
		return isRemoteDevice;
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// Same order as read back in HWifiDirectDevice(Parcel)
		dest.writeBooleanArray(new boolean[]{isRemoteDevice});
		dest.writeParcelable(this.device, flags);
	}
	
	/**
	 * Reads the fields in the order writeToParcel wrote them; a one-element array is used because
	 * that is how the flag was written.
	 */
	public HWifiDirectDevice(Parcel source) {
		boolean val[] = new boolean[1];
		source.readBooleanArray(val);
		this.isRemoteDevice = val[0];
		this.device = source.readParcelable(WifiP2pDevice.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<HWifiDirectDevice> CREATOR
	= new Parcelable.Creator<HWifiDirectDevice>() {
		
		@Override
		public HWifiDirectDevice[] newArray(int size) {
			return new HWifiDirectDevice[size];
		}
		
		@Override
		public HWifiDirectDevice createFromParcel(Parcel source) {
			return new HWifiDirectDevice(source);
		}
	};
}
