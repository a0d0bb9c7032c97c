package com.hs.sdk.gamemanager.controller;

import static com.hs.sdk.d2dmp.Peers.await;
import static com.hs.sdk.d2dmp.Peers.receive;
import static com.hs.sdk.d2dmp.Peers.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.d2dgame.ExampleGameActivity;
import com.hs.sdk.d2dmp.Peers;
import com.hs.sdk.d2dmp.protocols.channel.api.ChannelFactory;
import com.hs.sdk.d2dmp.protocols.channel.common.Device;
import com.hs.sdk.d2dmp.protocols.impl.sockets.HSocketsDevice;
import com.hs.sdk.d2dmp.services.CommunicationChannelService;
import com.hs.sdk.gamemanager.data.HDataBundle;
import com.hs.sdk.gamemanager.entities.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;

/**
 * The example game on this device (Ann, turn order 0), with Bob and Cy on two other phones that
 * the test's sockets stand for.
 */
@RunWith(RobolectricTestRunner.class)
public class HMultiplayerGameActivityTest {
	private CommunicationChannelService service;
	/**
	 * Their local ports become Bob's and Cy's device addresses, so anything the game sends to
	 * those players can be read here.
	 */
	private ServerSocket bob;
	private ServerSocket cy;
	private ActivityController<ExampleGameActivity> controller;
	private ExampleGameActivity game;

	@Before
	public void startGame() throws Exception {
		service = Peers.bindChannelService(ChannelFactory.PROTOCOL_SOCKETS);
		bob = new ServerSocket(0);
		cy = new ServerSocket(0);
		// Array order sets the turn order, so Ann at index 0 holds the first turn.
		controller = Robolectric.buildActivity(ExampleGameActivity.class, gameIntent(
				new String[] {"Ann", "Bob", "Cy"},
				new HSocketsDevice("192.168.49.1", 9090, false),
				new HSocketsDevice("127.0.0.1", bob.getLocalPort(), true),
				new HSocketsDevice("127.0.0.1", cy.getLocalPort(), true))).setup();
		game = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void close() throws Exception {
		service.onDestroy();
		bob.close();
		cy.close();
	}

	/**
	 * Pairs names[i] with devices[i] and gives turn order i, so at least as many devices as names
	 * are needed; with no names and no devices both lists are empty.
	 */
	static Intent gameIntent(String[] names, Device... devices) {
		ArrayList<Player> players = new ArrayList<>();
		for (int i = 0; i < names.length; i++) {
			Player p = new Player(names[i], devices[i].getDeviceUniqueID());
			p.setTurnOrder(i);
			players.add(p);
		}
		return new Intent().putParcelableArrayListExtra(HGameActivity.PLAYERS_LIST, players)
				.putParcelableArrayListExtra(HMultiplayerGameActivity.DEVICE_LIST, new ArrayList<>(java.util.List.of(devices)));
	}

	private String text(int child) {
		return ((TextView) screen().getChildAt(child)).getText().toString();
	}

	private Button moveButton() {
		return (Button) screen().getChildAt(3);
	}

	private LinearLayout screen() {
		// The example game's root layout is the first child of the content view.
		return (LinearLayout) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * A null turnOver leaves IS_TURN_OVER out of the message entirely, rather than setting it to
	 * false.
	 */
	private static HDataBundle move(int count, Boolean turnOver) {
		HDataBundle data = new HDataBundle();
		data.put("COUNT", count);
		HDataBundle m = new HDataBundle("GAME_MOVE");
		m.put("MOVE_DATA", data);
		if (turnOver != null) {
			m.put("IS_TURN_OVER", turnOver);
		}
		return m;
	}

	@Test
	public void aLocalMoveGoesToEveryRemoteDeviceAndEndsTheTurn() throws Exception {
		assertEquals("Turn of Ann", text(0));
		assertTrue(moveButton().isEnabled());
		moveButton().performClick();
		// Each remote device gets the same move, with COUNT 1 and IS_TURN_OVER true.
		for (ServerSocket peer : new ServerSocket[] {bob, cy}) {
			HDataBundle m = receive(peer);
			assertEquals("GAME_MOVE", m.getIdentifier());
			assertEquals(1, m.getHDataBundle("MOVE_DATA").getInt("COUNT"));
			assertTrue(m.getBoolean("IS_TURN_OVER"));
		}
		// The turn display updates only after the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Turn of Bob", text(0));
		assertFalse(moveButton().isEnabled());
		assertEquals("Bob", game.getCurrentPlayer().getName());
		// Cy, at index 2, is a remote player.
		assertFalse(game.isLocalPlayer(game.getPlayerByIndex(2)));
	}

	@Test
	public void comingBackToTheGameScreenKeepsTheTurn() {
		moveButton().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A full pause, stop, restart and resume cycle still shows Bob's turn.
		controller.pause().stop().restart().resume();
		assertEquals("Turn of Bob", text(0));
		assertFalse(moveButton().isEnabled());
	}

	@Test
	public void receivedMovesShowAndTurnsWrapAfterTheLast() throws Exception {
		// Worked sequence: move 1 with true passes Ann to Bob, false and an absent flag keep Bob,
		// move 4 passes to Cy, and move 5 wraps from index 2 back to Ann at 0.
		send("127.0.0.1", 9090, move(1, true));
		await(() -> text(0).equals("Turn of Bob"));
		assertEquals("Count: 1", text(1));
		send("127.0.0.1", 9090, move(2, false));
		await(() -> text(1).equals("Count: 2"));
		send("127.0.0.1", 9090, move(3, null));
		await(() -> text(1).equals("Count: 3"));
		// Asserted without await, so this only checks that the turn is still Bob's right after the
		// JOIN_GAME is sent.
		send("127.0.0.1", 9090, new HDataBundle("JOIN_GAME"));
		assertEquals("Turn of Bob", text(0));
		send("127.0.0.1", 9090, move(4, true));
		await(() -> text(0).equals("Turn of Cy"));
		send("127.0.0.1", 9090, move(5, true));
		await(() -> text(0).equals("Turn of Ann"));
		assertEquals("Ann", game.getCurrentPlayer().getName());
		assertTrue(moveButton().isEnabled());
	}

	@Test
	public void aListenerRegisteredWhileAMessageIsDeliveredLeavesDeliveryRunning() throws Exception {
		// This receiver registers another receiver while a message is being delivered; both later
		// moves must still reach the game.
		service.registerMessageReceiver(m -> service.registerMessageReceiver(n -> { }));
		send("127.0.0.1", 9090, move(1, true));
		await(() -> text(0).equals("Turn of Bob"));
		send("127.0.0.1", 9090, move(2, true));
		await(() -> text(0).equals("Turn of Cy"));
	}

	@Test
	public void pauseAndResumeReachTheOtherDevices() throws Exception {
		// Pausing sends GAME_PAUSED with PAUSED_PLAYER 0, Ann's turn order, to both remote
		// players; Cy's copy is read only to drain it.
		controller.pause();
		HDataBundle paused = receive(bob);
		assertEquals("GAME_PAUSED", paused.getIdentifier());
		assertEquals(0, paused.getInt("PAUSED_PLAYER"));
		receive(cy);
		controller.resume();
		assertEquals("GAME_RESUME", receive(bob).getIdentifier());

		// PAUSED_PLAYER 1 is shown as Bob, the player with turn order 1.
		HDataBundle bobPaused = new HDataBundle("GAME_PAUSED");
		bobPaused.put("PAUSED_PLAYER", 1);
		send("127.0.0.1", 9090, bobPaused);
		await(() -> text(2).equals("Paused by Bob"));
		send("127.0.0.1", 9090, new HDataBundle("GAME_RESUME"));
		await(() -> text(2).equals("Resumed"));
	}

	@Test
	public void withNoPlayersTheFailureIsLoggedAndNoOneHasTheTurn() {
		// Standard error is captured during setup so that the logged failure can be checked; the
		// finally block restores it even if setup throws.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			// An empty names array and no devices give the game empty player and device lists.
			game = Robolectric.buildActivity(ExampleGameActivity.class, gameIntent(new String[0])).setup().get();
		} finally {
			System.setErr(err);
		}
		assertTrue(log.toString().contains("Number of players cannot be 0"));
		assertEquals("No players", text(0));
		assertFalse(moveButton().isEnabled());
	}
}
