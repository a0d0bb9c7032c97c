/*
 * Addresses a peer by IPv4 address and TCP listen port, and can be passed between components in a
 * Parcel.
 */
package com.hs.sdk.d2dmp.protocols.impl.sockets;

import android.os.Parcel;
import android.os.Parcelable;

import com.hs.sdk.d2dmp.protocols.channel.common.Device;

public class HSocketsDevice implements Device 
{
	private String ipAddress;
	private int port;
	private boolean isRemote;
	
	public HSocketsDevice(String aIPAddress, int aPort, boolean aIsRemote)
	{
		this.ipAddress = aIPAddress;
		this.port = aPort; 
		this.isRemote = aIsRemote;
	}
	
	@Override
	public String getDeviceUniqueID() 
	{
		return (this.ipAddress + ":" + this.port); 
	}
	
	
	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getPort() {
		return port;
	}

	/**
	 * msgJoinGame uses this to replace a connection's source port with the sender's listen port.
	 */
	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public boolean isRemoteDevice() 
	{
		return this.isRemote;
	}
	
	@Override
	public int describeContents() 
	{
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		// Write order (IP, port, flag) must match the Parcel constructor's read order.
		dest.writeString(this.ipAddress);
		dest.writeInt(this.port);
		dest.writeBooleanArray(new boolean[]{this.isRemote});
	}
	
	public HSocketsDevice(Parcel source)
	{
		this.ipAddress = source.readString();
		this.port = source.readInt();
		
		boolean[] val = new boolean[1];
		// The flag is read through a one-element array to mirror the array written in
		// writeToParcel.
		source.readBooleanArray(val); 
		this.isRemote = val[0];
	}
	
	public static final Parcelable.Creator<HSocketsDevice> CREATOR = new Parcelable.Creator<HSocketsDevice>() {
		public HSocketsDevice[] newArray(int size) {
			return new HSocketsDevice[size];
		}

		public HSocketsDevice createFromParcel(Parcel source) {
			return new HSocketsDevice(source);
		}
	};


}
