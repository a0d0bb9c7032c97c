/*
 * Drives the sockets game room through hosting, joining and starting, with server sockets on free
 * loopback ports acting as the other phones. Messages to the room are sent with Peers.send to port
 * 9090, and the room's replies are read by accepting on a peer's own server socket with
 * Peers.receive. Each test binds the sockets service, builds the room with the example game as its
 * target, types the local player's name and idles the main looper. The After method destroys the
 * service and closes every peer socket.
 */
package com.hs.sdk.d2dmp.protocols.impl.sockets;

import static com.hs.sdk.d2dmp.Peers.await;
import static com.hs.sdk.d2dmp.Peers.receive;
import static com.hs.sdk.d2dmp.Peers.send;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.com.hs.sdk.d2dmp.R;
import com.example.d2dgame.ExampleGameActivity;
import com.hs.sdk.d2dmp.Peers;
import com.hs.sdk.d2dmp.protocols.channel.api.ChannelFactory;
import com.hs.sdk.d2dmp.services.CommunicationChannelService;
import com.hs.sdk.gamemanager.data.HDataBundle;
import com.hs.sdk.gamemanager.entities.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * The sockets game room on this device (192.168.49.1, port 9090), with the test's sockets on
 * 127.0.0.1 as the other phones.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketsGameRoomActivityTest {
	/**
	 * The address the room reports for this device, both in its status text and in the player
	 * lists it sends.
	 */
	static final String LAN_IP = "192.168.49.1";

	private CommunicationChannelService service;
	private SocketsGameRoomActivity room;
	/**
	 * Every server socket that peer creates, kept so close can release them after each test.
	 */
	private final List<ServerSocket> peers = new ArrayList<>();

	@Before
	public void openRoom() {
		service = Peers.bindChannelService(ChannelFactory.PROTOCOL_SOCKETS);
		Intent in = new Intent().putExtra(BaseSocketsGameRoomActivity.TARGET_ACTIVITY_PACKAGE_NAME, "com.example.d2dgame")
				.putExtra(BaseSocketsGameRoomActivity.TARGET_ACTIVITY_CLASS_NAME, "ExampleGameActivity");
		room = Robolectric.buildActivity(SocketsGameRoomActivity.class, in).setup().get();
		((TextView) room.findViewById(R.id.playerid)).setText("Ann");
		// Idled so that work posted during setup finishes before the test clicks anything.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@After
	public void close() throws Exception {
		service.onDestroy();
		for (ServerSocket p : peers) {
			p.close();
		}
	}

	ServerSocket peer() throws Exception {
		// Port 0 asks the system for a free port, which the peer then names in its join.
		ServerSocket p = new ServerSocket(0);
		peers.add(p);
		return p;
	}

	private List<String> participants() {
		return Peers.rows((ListView) room.findViewById(R.id.table_participants));
	}

	private String status() {
		return ((TextView) room.findViewById(R.id.status)).getText().toString();
	}

	/**
	 * A join carries the joiner's name and its listening port, and the host's replies go to that
	 * port.
	 */
	static HDataBundle join(String name, int port) {
		HDataBundle join = new HDataBundle("JOIN_GAME");
		join.put("PLAYER_ID", name);
		join.put("PORT_NUMBER", port);
		return join;
	}

	/**
	 * Player entries in MSG_ADD_PLAYER are keyed by turn order as a string: order 2 is read from
	 * key "2".
	 */
	static HDataBundle playerInfo(HDataBundle addPlayer, int turnOrder) {
		return addPlayer.getHDataBundle(turnOrder + "");
	}

	@Test
	public void hostListsTheLocalPlayerOnTheLanAddress() {
		room.findViewById(R.id.hostButton).performClick();
		// The local player's row reads name(ip:port), here with the LAN address and 9090.
		assertEquals(List.of("Ann(" + LAN_IP + ":9090)"), participants());
		assertEquals("Hosted. Clients can use IP:" + LAN_IP + " and port:9090", status());
		assertEquals(View.VISIBLE, room.findViewById(R.id.startGame).getVisibility());
	}

	@Test
	public void hostAcknowledgesJoinsAndSharesThePlayers() throws Exception {
		room.findViewById(R.id.hostButton).performClick();
		// Hosting twice must still leave a single host entry, as the two-player list and the three
		// rows later show.
		room.findViewById(R.id.hostButton).performClick();
		ServerSocket bob = peer();
		send("127.0.0.1", 9090, join("Bob", bob.getLocalPort()));
		// The host answers a join with an acknowledgement and then the whole player list, each on
		// its own connection to the joiner's port.
		assertEquals("JOIN_GAME_ACK", receive(bob).getIdentifier());
		HDataBundle all = receive(bob);
		assertEquals("MSG_ADD_PLAYER", all.getIdentifier());
		assertEquals("Ann", playerInfo(all, 0).getString("PLAYER_ID"));
		assertEquals(LAN_IP, playerInfo(all, 0).getString("DEVICE_IP"));
		assertEquals(9090, playerInfo(all, 0).getInt("PORT_NUMBER"));
		assertEquals("Bob", playerInfo(all, 1).getString("PLAYER_ID"));
		assertEquals(bob.getLocalPort(), playerInfo(all, 1).getInt("PORT_NUMBER"));

		ServerSocket cy = peer();
		send("127.0.0.1", 9090, join("Cy", cy.getLocalPort()));
		// An existing player gets only the newcomer, as one key at turn order 2.
		HDataBundle newcomer = receive(bob);
		assertEquals("Cy", playerInfo(newcomer, 2).getString("PLAYER_ID"));
		assertEquals(1, newcomer.getBundleKeySet().size());
		assertEquals("JOIN_GAME_ACK", receive(cy).getIdentifier());
		// The newcomer gets all three players.
		assertEquals(3, receive(cy).getBundleKeySet().size());
		await(() -> participants().size() == 3);
		// A joiner is listed under the loopback address its connection came from and the port it
		// announced.
		assertEquals("Bob(127.0.0.1:" + bob.getLocalPort() + ")", participants().get(1));
	}

	@Test
	public void joinSendsNameAndPortThenListsWhatTheHostSends() throws Exception {
		ServerSocket host = peer();
		((TextView) room.findViewById(R.id.ipaddress)).setText("127.0.0.1");
		// With an address but no port, Join only asks for the port in the status.
		room.findViewById(R.id.joinButton).performClick();
		assertEquals("Enter the host's port number", status());
		((TextView) room.findViewById(R.id.portnumber)).setText(host.getLocalPort() + "");
		room.findViewById(R.id.joinButton).performClick();
		// A joiner cannot start the game, so the start button is hidden.
		assertEquals(View.GONE, room.findViewById(R.id.startGame).getVisibility());

		HDataBundle join = receive(host);
		assertEquals("JOIN_GAME", join.getIdentifier());
		assertEquals("Ann", join.getString("PLAYER_ID"));
		// The join names this room's own listening port, 9090, for the host's replies.
		assertEquals(9090, join.getInt("PORT_NUMBER"));

		// The host's replies go to the room's listener on port 9090 at the LAN address.
		send(LAN_IP, 9090, new HDataBundle("JOIN_GAME_ACK"));
		await(() -> status().equals("Host has acknowledged"));

		HDataBundle all = new HDataBundle("MSG_ADD_PLAYER");
		all.put("0", info("Zed", "127.0.0.1", host.getLocalPort(), 0));
		all.put("1", info("Ann", LAN_IP, 9090, 1));
		send(LAN_IP, 9090, all);
		await(() -> participants().size() == 2);
		assertEquals(List.of("Zed(127.0.0.1:" + host.getLocalPort() + ")", "Ann(" + LAN_IP + ":9090)"), participants());

		send(LAN_IP, 9090, new HDataBundle("START_GAME"));
		// The game opens only after the start message is read, so the test waits for the started
		// intent.
		await(() -> shadowOf(room).peekNextStartedActivity() != null);
		List<Player> players = shadowOf(room).getNextStartedActivity().getParcelableArrayListExtra("PLAYERS_LIST");
		assertEquals("Zed", players.get(0).getName());
		// Turn order comes from PLAYER_ORDER, so the local player, sent with order 1, ends up
		// second.
		assertEquals(1, players.get(1).getTurnOrder());
	}

	static HDataBundle info(String name, String ip, int port, int order) {
		HDataBundle b = new HDataBundle("PLAYER_INFO");
		b.put("PLAYER_ID", name);
		b.put("DEVICE_IP", ip);
		b.put("PORT_NUMBER", port);
		b.put("PLAYER_ORDER", order);
		return b;
	}

	@Test
	public void startGameReachesEveryParticipantAndOpensTheTargetGame() throws Exception {
		room.findViewById(R.id.hostButton).performClick();
		ServerSocket bob = peer();
		send("127.0.0.1", 9090, join("Bob", bob.getLocalPort()));
		// Drains the acknowledgement and the player list, so Bob's next accepted connection holds
		// START_GAME.
		receive(bob);
		receive(bob);
		await(() -> participants().size() == 2);

		room.findViewById(R.id.startGame).performClick();
		assertEquals("START_GAME", receive(bob).getIdentifier());
		await(() -> shadowOf(room).peekNextStartedActivity() != null);
		Intent game = shadowOf(room).getNextStartedActivity();
		assertEquals(ExampleGameActivity.class.getName(), game.getComponent().getClassName());
		List<Player> players = game.getParcelableArrayListExtra("PLAYERS_LIST");
		assertEquals("Ann", players.get(0).getName());
		assertEquals("Bob", players.get(1).getName());
		List<HSocketsDevice> devices = game.getParcelableArrayListExtra("DEVICE_LIST");
		// The first device is this one, so it is not remote; the second is the joiner, which is
		// reached on its own port.
		assertEquals(false, devices.get(0).isRemoteDevice());
		assertEquals(bob.getLocalPort(), devices.get(1).getPort());
	}
}
