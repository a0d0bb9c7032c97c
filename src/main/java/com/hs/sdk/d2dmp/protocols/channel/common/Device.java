/*
 * A parcelable peer, so device lists can travel in intent extras.
 */
package com.hs.sdk.d2dmp.protocols.channel.common;

import android.os.Parcelable;

public interface Device extends Parcelable {
	
	public abstract String getDeviceUniqueID();
	
	public abstract boolean isRemoteDevice();
}
