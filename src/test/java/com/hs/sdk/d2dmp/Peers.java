package com.hs.sdk.d2dmp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.widget.ListView;

import com.hs.sdk.d2dmp.protocols.channel.common.JSONMessageConvertor;
import com.hs.sdk.d2dmp.services.CommunicationChannelService;
import com.hs.sdk.gamemanager.data.HDataBundle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the Android host's part of binding the channel service, and the other phone,
 * which speaks to the device under test through plain sockets and the project's JSON convertor.
 */
public final class Peers {
	public static final JSONMessageConvertor<HDataBundle> CODER = new JSONMessageConvertor<>(HDataBundle.class);

	/** Creates the service with the given protocol and lets bindService reach it. */
	public static CommunicationChannelService bindChannelService(int protocol) {
		// Must come before setupService, because the protocol is read only in the service's
		// onCreate.
		CommunicationChannelService.setProtocol(protocol);
		CommunicationChannelService service = Robolectric.setupService(CommunicationChannelService.class);
		// Makes bindService from any activity connect to this instance instead of creating
		// another.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), CommunicationChannelService.class),
				service.onBind(null));
		return service;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// Runs tasks posted to the main thread, such as runOnUiThread work sent from the
			// channel's consumer thread.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Checked again after the loop so a timeout fails with "timed out" instead of returning
		// quietly.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The rows that a list shows. */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The cast assumes the adapter holds strings.
			rows.add((String) list.getAdapter().getItem(i));
		}
		return rows;
	}

	/** Sends one message, waiting up to a second for the device's receiver to listen. */
	public static void send(String host, int port, HDataBundle message) throws Exception {
		// 50 tries 20 ms apart give about one second before the ConnectException is rethrown.
		for (int tries = 1; ; tries++) {
			try (Socket s = new Socket(host, port)) {
				// One connection per message; closing the socket marks the end of the message for
				// the receiver.
				s.getOutputStream().write(CODER.encode(message));
				return;
			} catch (ConnectException e) {
				if (tries == 50) {
					throw e;
				}
				Thread.sleep(20);
			}
		}
	}

	/** Takes the next message that a device sends to this peer. */
	public static HDataBundle receive(ServerSocket peer) throws IOException {
		// accept gives up with a SocketTimeoutException after ten seconds.
		peer.setSoTimeout(10000);
		try (Socket s = peer.accept()) {
			// readAllBytes reads until the device closes its side, so each connection carries
			// exactly one message.
			return CODER.decode(s.getInputStream().readAllBytes());
		}
	}
}
