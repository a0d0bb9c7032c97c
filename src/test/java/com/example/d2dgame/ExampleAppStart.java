/*
 * Runs the example's start-up chain under Robolectric, one activity at a time. Each step builds
 * the next activity from the intent the previous one started and checks its class. The channel
 * service is bound with the sockets protocol before anything is built, and it is destroyed after
 * the test.
 */
package com.example.d2dgame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.example.com.hs.sdk.d2dmp.R;
import com.hs.sdk.d2dmp.Peers;
import com.hs.sdk.d2dmp.protocols.ProtocolChooserActivity;
import com.hs.sdk.d2dmp.protocols.channel.api.ChannelFactory;
import com.hs.sdk.d2dmp.protocols.impl.sockets.SocketsGameRoomActivity;
import com.hs.sdk.d2dmp.services.CommunicationChannelService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example app's start, with Robolectric as the Android host: the launcher opens the protocol
 * chooser, Next opens the sockets game room, and Host opens the room on this device's address.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleAppStart {
	/**
	 * Kept so the After method can destroy the service that the test bound.
	 */
	private CommunicationChannelService service;

	@After
	public void stopService() {
		service.onDestroy();
	}

	@Test
	public void launcherOpensTheChooserAndAGameRoom() {
		// Bound before the activities are built, so a bindService call from the game room reaches
		// this instance.
		service = Peers.bindChannelService(ChannelFactory.PROTOCOL_SOCKETS);
		ExampleLauncherActivity launcher = Robolectric.buildActivity(ExampleLauncherActivity.class).setup().get();
		// The launcher finishes right after starting the chooser, so the test reads the started
		// intent from its shadow instead of any screen.
		Intent chooserIntent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(ProtocolChooserActivity.class.getName(), chooserIntent.getComponent().getClassName());

		ProtocolChooserActivity chooser = Robolectric.buildActivity(ProtocolChooserActivity.class, chooserIntent).setup().get();
		chooser.findViewById(R.id.btnNext).performClick();
		Intent roomIntent = shadowOf(chooser).getNextStartedActivity();
		assertEquals(SocketsGameRoomActivity.class.getName(), roomIntent.getComponent().getClassName());

		SocketsGameRoomActivity room = Robolectric.buildActivity(SocketsGameRoomActivity.class, roomIntent).setup().get();
		room.findViewById(R.id.hostButton).performClick();
		String status = ((TextView) room.findViewById(R.id.status)).getText().toString();
		System.out.println("Game room: " + status);
		// Hosting reports the address and the default port 9090 that clients must type in.
		assertEquals("Hosted. Clients can use IP:192.168.49.1 and port:9090", status);
	}
}
