/*
 * Wraps an Android BluetoothDevice as a Device and records whether it is remote. The channel layer
 * can then address a peer by its hardware address and pass it between components in a Parcel.
 */
package com.hs.sdk.d2dmp.protocols.impl.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.hs.sdk.d2dmp.protocols.channel.common.Device;

public class HBluetoothDevice implements Device {

	private BluetoothDevice device;
	private boolean isRemote;

	/**
	 * A device that came from the radio, so another phone's.
	 */
	public HBluetoothDevice(BluetoothDevice btDevice) {
		this(btDevice, true);
	}

	public HBluetoothDevice(BluetoothDevice btDevice, boolean isRemote) {
		this.device = btDevice;
		this.isRemote = isRemote;
	}
	
	public BluetoothDevice getWrappedDevice()
	{
		return this.device;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here (flag, then device) must match the order the Parcel constructor reads
		// them.
		dest.writeBooleanArray(new boolean[]{this.isRemote});
		dest.writeParcelable(this.device, flags);
	}

	@Override
	public String getDeviceUniqueID() {
		// The Bluetooth hardware address serves as the unique ID.
		return device.getAddress();
	}

	@Override
	public boolean isRemoteDevice() {
		return this.isRemote;
	}

	public HBluetoothDevice(Parcel source)
	{
		boolean[] val = new boolean[1];
		// Reads the flag into a one-element array, mirroring the array written in writeToParcel,
		// and only then the device.
		source.readBooleanArray(val); 
		this.isRemote = val[0]; 
		this.device = source.readParcelable(BluetoothDevice.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<HBluetoothDevice> CREATOR = new Parcelable.Creator<HBluetoothDevice>() {
		public HBluetoothDevice[] newArray(int size) {
			return new HBluetoothDevice[size];
		}

		public HBluetoothDevice createFromParcel(Parcel source) {
			return new HBluetoothDevice(source);
		}
	};
	
	@Override
	public boolean equals(Object o)
	{
		// Two wrappers are equal when their hardware addresses match; an object of any other type
		// gives false.
		if (o instanceof HBluetoothDevice)
		{
			return ((this.device.getAddress()).equals(((HBluetoothDevice) o).getWrappedDevice().getAddress()));
		}
		return false;
	}
	
	@Override
	public int hashCode() 
	{
		return this.device.hashCode();
	}
}
