/*
 * Exercises the sockets channel directly, without any activity. The first test holds port 9090, so
 * the receiver must move to the next port. It then sends a 5000-int board to itself over loopback
 * and checks that the board arrives whole with the sender's address. It also checks that the
 * factory gives no channel for Wi-Fi Direct. The second test feeds one message through a request
 * handler on an accepted socket and checks that the handler closes that socket.
 */
package com.hs.sdk.d2dmp.protocols.impl.sockets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hs.sdk.d2dmp.Peers;
import com.hs.sdk.d2dmp.protocols.channel.api.Channel;
import com.hs.sdk.d2dmp.protocols.channel.api.ChannelFactory;
import com.hs.sdk.d2dmp.protocols.channel.common.MessageEnvelope;
import com.hs.sdk.gamemanager.data.HDataBundle;

import org.junit.Test;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

public class SocketsChannelTest {

	@Test
	public void aLargeMessageArrivesWholeOnTheNextFreePortWhen9090IsTaken() throws Exception {
		Channel<HDataBundle> channel = new ChannelFactory().createChannel(ChannelFactory.PROTOCOL_SOCKETS, Peers.CODER);
		// Before start, get hands back the POISON marker instead of waiting for a message.
		assertSame(channel.POISON, channel.get());
		try (ServerSocket taken = new ServerSocket(9090)) {
			channel.start();
			HDataBundle big = new HDataBundle("GAME_MOVE");
			big.put("board", new int[5000]);
			// Polls up to 50 times at 10 ms, about half a second, for the receiver to name a
			// different port.
			for (int i = 0; i < 50 && SocketsReceiver.getCurrentListenPort() == 9090; i++) {
				Thread.sleep(10);
			}
			// With 9090 held by the test, the receiver settles on the next port, 9091.
			assertEquals(9091, SocketsReceiver.getCurrentListenPort());
			Thread.sleep(300); // the receiver binds right after it names the port
			channel.send(new MessageEnvelope<>(big, new HSocketsDevice("127.0.0.1", 9091, true)));
			MessageEnvelope<HDataBundle> got = channel.get();
			assertArrayEquals(new int[5000], got.getMessage().getIntArray("board"));
			assertEquals("127.0.0.1", ((HSocketsDevice) got.getDevice()).getIpAddress());
		} finally {
			channel.stop();
		}
		assertNull(new ChannelFactory().createChannel(ChannelFactory.PROTOCOL_WIFIDIRECT, Peers.CODER));
	}

	@Test
	public void theReceiverClosesEachConnectionItHasRead() throws Exception {
		try (ServerSocket server = new ServerSocket(0); Socket other = new Socket("127.0.0.1", server.getLocalPort());
				Socket accepted = server.accept()) {
			other.getOutputStream().write(Peers.CODER.encode(new HDataBundle("GAME_MOVE")));
			// Shutting down output ends the stream, so the handler's read can complete.
			other.shutdownOutput();
			SocketsReceiver<HDataBundle> receiver = new SocketsReceiver<>(Peers.CODER, 9090);
			// The handler runs on this thread, so its effect on the socket can be checked as soon
			// as it returns.
			receiver.new RequestHandler<HDataBundle>(accepted, new LinkedBlockingQueue<>(), Peers.CODER).run();
			assertTrue(accepted.isClosed());
		}
	}
}
