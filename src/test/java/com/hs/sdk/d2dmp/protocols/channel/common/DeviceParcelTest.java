/*
 * Round-trips an intent carrying device and player lists through a raw Parcel, the way Android
 * moves extras between activities. It checks that each field survives. The two Bluetooth devices
 * differ only in the remote flag: one is set to false explicitly, and the other comes from the
 * one-argument constructor. The sockets device's unique id is built from its address and port.
 */
package com.hs.sdk.d2dmp.protocols.channel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Parcel;

import com.hs.sdk.d2dmp.protocols.impl.bluetooth.HBluetoothDevice;
import com.hs.sdk.d2dmp.protocols.impl.sockets.HSocketsDevice;
import com.hs.sdk.gamemanager.entities.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The game rooms hand players and devices to the game in an intent, which Android parcels.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceParcelTest {

	@Test
	public void playersAndDevicesSurviveTheIntentParcel() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Bluetooth and sockets devices in one list check that each element comes back with its
		// own kind of unique id.
		ArrayList<Device> devices = new ArrayList<>(List.of(
				new HBluetoothDevice(adapter.getRemoteDevice("00:11:22:33:44:55"), false),
				new HBluetoothDevice(adapter.getRemoteDevice("02:00:00:00:00:0B")),
				new HSocketsDevice("192.168.49.1", 9091, true)));
		Player bob = new Player("Bob", "02:00:00:00:00:0B");
		bob.setTurnOrder(1);
		Intent sent = new Intent().putParcelableArrayListExtra("DEVICE_LIST", devices)
				.putParcelableArrayListExtra("PLAYERS_LIST", new ArrayList<>(List.of(bob)));

		Parcel parcel = Parcel.obtain();
		sent.writeToParcel(parcel, 0);
		// Rewinds to the start; without it, createFromParcel would read from the end of the data
		// just written.
		parcel.setDataPosition(0);
		Intent got = Intent.CREATOR.createFromParcel(parcel);
		// The unparcelled extras need a class loader that can find the project's Parcelable
		// classes before the lists are read.
		got.setExtrasClassLoader(getClass().getClassLoader());

		List<Device> d = got.getParcelableArrayListExtra("DEVICE_LIST");
		assertFalse(d.get(0).isRemoteDevice());
		assertEquals("00:11:22:33:44:55", d.get(0).getDeviceUniqueID());
		assertTrue(d.get(1).isRemoteDevice());
		assertEquals("02:00:00:00:00:0B", d.get(1).getDeviceUniqueID());
		assertEquals("192.168.49.1:9091", d.get(2).getDeviceUniqueID());
		assertTrue(d.get(2).isRemoteDevice());
		Player p = got.<Player>getParcelableArrayListExtra("PLAYERS_LIST").get(0);
		assertEquals("Bob", p.getName());
		assertEquals(1, p.getTurnOrder());
	}
}
