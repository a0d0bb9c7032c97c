package com.hs.sdk.stubs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Bluetooth radio's outgoing RFCOMM connections. Robolectric's device shadow hands
 * every caller one shared socket, which the first message closes; here each connection gets a
 * socket of its own to the device it was made for, and the other phone (a test) takes them in
 * the order they were opened and reads what was written.
 */
@Implements(BluetoothDevice.class)
public class ShadowBluetoothRadioDevice extends ShadowBluetoothDevice {

	private static final LinkedBlockingQueue<BluetoothSocket> opened = new LinkedBlockingQueue<>();

	@RealObject
	private BluetoothDevice realDevice;

	@Implementation
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
		// The uuid is ignored here, unlike Android, which uses it to find the service channel on
		// connect.
		BluetoothSocket socket = ReflectionHelpers.callStaticMethod(ShadowBluetoothSocket.class, "create",
				ClassParameter.from(BluetoothDevice.class, realDevice));
		opened.add(socket);
		return socket;
	}

	/** The next connection that this phone opened, or null after ten seconds. */
	public static BluetoothSocket nextConnection() throws InterruptedException {
		return opened.poll(10, TimeUnit.SECONDS);
	}

	@Resetter
	public static void reset() {
		ShadowBluetoothDevice.reset();
		opened.clear();
	}
}
