/*
 * Checks that the protocol chooser sends each transport's radio button to its own game room and
 * passes the target game through unchanged. The choose helper builds a chooser with a target
 * package and class, selects one radio button and presses Next. It then checks both target extras
 * on the started intent and returns that intent, so the caller can check its class.
 */
package com.hs.sdk.d2dmp.protocols;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;

import com.example.com.hs.sdk.d2dmp.R;
import com.hs.sdk.d2dmp.protocols.impl.bluetooth.BluetoothMPActivity;
import com.hs.sdk.d2dmp.protocols.impl.sockets.SocketsGameRoomActivity;
import com.hs.sdk.d2dmp.protocols.impl.wifidirect.WifiDirectGameRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolChooserActivityTest {

	/**
	 * A fresh chooser for each call, so every check reads the started intent from its own
	 * activity's shadow.
	 */
	private Intent choose(int radio) {
		Intent in = new Intent().putExtra(ProtocolChooserActivity.TARGET_ACTIVITY_PACKAGE_NAME, "com.example.d2dgame")
				.putExtra(ProtocolChooserActivity.TARGET_ACTIVITY_CLASS_NAME, "ExampleGameActivity");
		// The target extras are set on the incoming intent, so the assertions below show they are
		// copied on to the room intent.
		ProtocolChooserActivity chooser = Robolectric.buildActivity(ProtocolChooserActivity.class, in).setup().get();
		((RadioGroup) chooser.findViewById(R.id.radioProtocol)).check(radio);
		chooser.findViewById(R.id.btnNext).performClick();
		Intent room = shadowOf(chooser).getNextStartedActivity();
		assertEquals("com.example.d2dgame", room.getStringExtra(ProtocolChooserActivity.TARGET_ACTIVITY_PACKAGE_NAME));
		assertEquals("ExampleGameActivity", room.getStringExtra(ProtocolChooserActivity.TARGET_ACTIVITY_CLASS_NAME));
		return room;
	}

	@Test
	public void eachTransportOpensItsGameRoomWithTheTarget() {
		assertEquals(SocketsGameRoomActivity.class.getName(), choose(R.id.radioIpAndPort).getComponent().getClassName());
		assertEquals(WifiDirectGameRoomActivity.class.getName(), choose(R.id.radioWifiDirect).getComponent().getClassName());
		assertEquals(BluetoothMPActivity.class.getName(), choose(R.id.radioBluetooth).getComponent().getClassName());
	}
}
