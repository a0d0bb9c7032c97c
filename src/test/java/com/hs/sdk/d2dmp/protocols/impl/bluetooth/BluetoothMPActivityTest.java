/*
 * Drives the Bluetooth game room through hosting, joining, starting and failure, with
 * Robolectric's Bluetooth shadows in place of the radio. A message from the other phone is
 * injected by accepting a shadow connection on the channel receiver's server socket and writing
 * encoded bytes into it. Messages to that phone are read from the next outgoing connection the
 * shadow radio records. Each test binds the service with the Bluetooth protocol before building
 * the room, types the local player's name, and destroys the service afterwards.
 */
package com.hs.sdk.d2dmp.protocols.impl.bluetooth;

import static com.hs.sdk.d2dmp.Peers.CODER;
import static com.hs.sdk.d2dmp.Peers.await;
import static com.hs.sdk.d2dmp.Peers.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.example.com.hs.sdk.d2dmp.R;
import com.example.d2dgame.ExampleGameActivity;
import com.hs.sdk.d2dmp.Peers;
import com.hs.sdk.d2dmp.protocols.ProtocolChooserActivity;
import com.hs.sdk.d2dmp.protocols.channel.api.ChannelFactory;
import com.hs.sdk.d2dmp.protocols.channel.common.Device;
import com.hs.sdk.d2dmp.protocols.channel.common.MessageEnvelope;
import com.hs.sdk.d2dmp.protocols.impl.wifidirect.DeviceListFragment;
import com.hs.sdk.d2dmp.services.CommunicationChannelService;
import com.hs.sdk.gamemanager.data.HDataBundle;
import com.hs.sdk.gamemanager.entities.Player;
import com.hs.sdk.stubs.ShadowBluetoothRadioDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The Bluetooth game room on this phone (Ann, 00:11:22:33:44:55), with Robolectric's Bluetooth
 * shadows as the radio and the test as the phone at 02:00:00:00:00:0B.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothMPActivityTest {
	/**
	 * The local adapter's address; the room reports it as this phone's DEVICE_ADDRESS in the
	 * player lists.
	 */
	private static final String MINE = "00:11:22:33:44:55";
	/**
	 * The other phone's address; sentToOther asserts that every outgoing connection it takes goes
	 * here.
	 */
	private static final String OTHER = "02:00:00:00:00:0B";

	private BluetoothAdapter adapter;
	private CommunicationChannelService service;
	private BluetoothMPActivity room;

	@Before
	public void openRoom() {
		// Granted before the room exists, so its connect, scan and advertise calls run with these
		// permissions in place.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE);
		adapter = BluetoothAdapter.getDefaultAdapter();
		// Enabled and given a known address before the service is bound, so the channel and the
		// room both see a working adapter.
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setAddress(MINE);
		service = Peers.bindChannelService(ChannelFactory.PROTOCOL_BLUETOOTH);
		Intent in = new Intent().putExtra(ProtocolChooserActivity.TARGET_ACTIVITY_PACKAGE_NAME, "com.example.d2dgame")
				.putExtra(ProtocolChooserActivity.TARGET_ACTIVITY_CLASS_NAME, "ExampleGameActivity");
		// The target extras name the example game, which starting the game later opens.
		room = Robolectric.buildActivity(BluetoothMPActivity.class, in).setup().get();
		((TextView) room.findViewById(R.id.playerid)).setText("Ann");
	}

	@After
	public void close() {
		// Destroys whichever service is current, either the one from openRoom or the one the
		// no-Bluetooth test binds again.
		service.onDestroy();
	}

	/** The game service's Bluetooth receiver. */
	private BluetoothReceiver<HDataBundle> receiver() {
		// Reached by reflection, first the service's channel field and then that channel's
		// receiver field, so renaming either field breaks these helpers.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(service, "channel"), "receiver");
	}

	/** The other phone connects to this one's game service and sends one message. */
	private void receiveFromOther(HDataBundle message) throws Exception {
		// The receiver's listening socket; deviceConnected makes the shadow hand back a new
		// socket, as if the given device had connected.
		BluetoothServerSocket server = ReflectionHelpers.getField(receiver(), "mmServerSocket");
		BluetoothSocket incoming = shadowOf(server).deviceConnected(adapter.getRemoteDevice(OTHER));
		// Closing the feeder after the write ends the stream, which marks where the message stops
		// for the reader.
		try (OutputStream out = shadowOf(incoming).getInputStreamFeeder()) {
			out.write(CODER.encode(message));
		}
	}

	/** The next message that this phone sent to the other one. */
	private static HDataBundle sentToOther() throws Exception {
		// Takes the next outgoing socket that the shadow radio recorded, so calls must match the
		// order in which this phone sent its messages.
		BluetoothSocket out = ShadowBluetoothRadioDevice.nextConnection();
		assertEquals(OTHER, out.getRemoteDevice().getAddress());
		// Reads everything this phone wrote on that connection and decodes it as one message.
		return CODER.decode(shadowOf(out).getOutputStreamSink().readAllBytes());
	}

	private List<String> participants() {
		return rows((ListView) room.findViewById(R.id.table_participants));
	}

	/**
	 * Hosts, then has the other phone send a join with a player name; the host's two replies stay
	 * queued for the caller to check or drain in order.
	 */
	private void hostWithBobJoined() throws Exception {
		room.findViewById(R.id.hostButton).performClick();
		HDataBundle join = new HDataBundle("JOIN_GAME");
		join.put("PLAYER_ID", "Bob");
		receiveFromOther(join);
	}

	/**
	 * After a join the host is expected to send an acknowledgement and then the full player list,
	 * keyed by turn order, with the host at "0" and the joiner at "1".
	 */
	@Test
	public void hostListsAJoinerAcknowledgesItAndSendsThePlayers() throws Exception {
		hostWithBobJoined();
		assertEquals("JOIN_GAME_ACK", sentToOther().getIdentifier());
		HDataBundle players = sentToOther();
		assertEquals("MSG_ADD_PLAYER", players.getIdentifier());
		assertEquals("Ann", players.getHDataBundle("0").getString("PLAYER_ID"));
		assertEquals(MINE, players.getHDataBundle("0").getString("DEVICE_ADDRESS"));
		assertEquals(1, players.getHDataBundle("1").getInt("PLAYER_ORDER"));
		assertEquals(OTHER, players.getHDataBundle("1").getString("DEVICE_ADDRESS"));
		// The list view is updated through the main looper, so await idles it until both rows
		// appear.
		await(() -> participants().size() == 2);
		assertEquals(List.of("Ann(" + MINE + ")", "Bob(" + OTHER + ")"), participants());
	}

	@Test
	public void joinSendsJoinGameToTheChosenDeviceAndListsThePlayersItIsSent() throws Exception {
		// Join opens the peer discovery dialog, and idling lets it show before a device is found.
		room.findViewById(R.id.joinButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		BluetoothDevice host = adapter.getRemoteDevice(OTHER);
		shadowOf(host).setName("Zed");
		// A found-device broadcast adds the other phone, under the name set on its shadow, to the
		// dialog's list.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, host));
		shadowOf(Looper.getMainLooper()).idle();
		DeviceListFragment dialog = (DeviceListFragment) room.getFragmentManager().findFragmentByTag("Peer Discovery");
		ListView peers = dialog.getView().findViewById(R.id.table_participants);
		assertEquals("Zed (" + OTHER + ")", peers.getAdapter().getItem(0));
		// Clicking row 0 chooses that device, which makes the room send it the join.
		peers.performItemClick(null, 0, 0);

		HDataBundle join = sentToOther();
		assertEquals("JOIN_GAME", join.getIdentifier());
		assertEquals("Ann", join.getString("PLAYER_ID"));

		// The host's replies arrive on new incoming connections in the order a host sends them:
		// acknowledgement, then player list, then start.
		receiveFromOther(new HDataBundle("JOIN_GAME_ACK"));
		await(() -> ((TextView) room.findViewById(R.id.status)).getText().toString().equals("Host has acknowledged"));
		HDataBundle players = new HDataBundle("MSG_ADD_PLAYER");
		// Keys "0" and "1" give the turn order, so the rows follow it with the host first.
		players.put("0", info("Zed", OTHER, 0));
		players.put("1", info("Ann", MINE, 1));
		receiveFromOther(players);
		await(() -> participants().size() == 2);
		assertEquals(List.of("Zed(" + OTHER + ")", "Ann(" + MINE + ")"), participants());

		receiveFromOther(new HDataBundle("START_GAME"));
		// The game opens only after the start message is read, so the test waits for the started
		// intent.
		await(() -> shadowOf(room).peekNextStartedActivity() != null);
		List<Device> devices = shadowOf(room).getNextStartedActivity().getParcelableArrayListExtra("DEVICE_LIST");
		// In the joiner's device list the host comes first and is remote, and this phone is not
		// remote.
		assertTrue(devices.get(0).isRemoteDevice());
		assertFalse(devices.get(1).isRemoteDevice());
	}

	private static HDataBundle info(String name, String address, int order) {
		HDataBundle b = new HDataBundle("PLAYER_INFO");
		b.put("PLAYER_ID", name);
		b.put("DEVICE_ADDRESS", address);
		b.put("PLAYER_ORDER", order);
		return b;
	}

	@Test
	public void startGameTellsTheRemotePlayersAndOpensTheGameHere() throws Exception {
		hostWithBobJoined();
		// The acknowledgement and the player list are drained, so the next outgoing connection
		// holds the start message.
		sentToOther();
		sentToOther();
		await(() -> participants().size() == 2);
		room.findViewById(R.id.startGame).performClick();
		assertEquals("START_GAME", sentToOther().getIdentifier());
		Intent game = shadowOf(room).getNextStartedActivity();
		assertEquals(ExampleGameActivity.class.getName(), game.getComponent().getClassName());
		List<Player> players = game.getParcelableArrayListExtra("PLAYERS_LIST");
		// The joiner has turn order 1, so it is second in the players list.
		assertEquals("Bob", players.get(1).getName());
		List<Device> devices = game.getParcelableArrayListExtra("DEVICE_LIST");
		assertFalse(devices.get(0).isRemoteDevice());
		assertEquals(OTHER, devices.get(1).getDeviceUniqueID());
	}

	@Test
	public void aReadConnectionIsClosedAndALostWriteIsReported() throws Exception {
		// A connection made on a new server socket outside the room tests the receiver's request
		// handler on its own.
		BluetoothSocket incoming = shadowOf(adapter.listenUsingRfcommWithServiceRecord("HSDK_GAME", UUID.randomUUID()))
				.deviceConnected(adapter.getRemoteDevice(OTHER));
		incoming.connect();
		try (OutputStream out = shadowOf(incoming).getInputStreamFeeder()) {
			out.write(CODER.encode(new HDataBundle("JOIN_GAME_ACK")));
		}
		// Running the handler on this thread reads the message; the socket must be closed once it
		// returns.
		receiver().new RequestHandler<HDataBundle>(incoming, new LinkedBlockingQueue<>(), CODER).run();
		assertFalse(incoming.isConnected());

		// Another thread closes the sink of the next outgoing connection, so the sender's write
		// finds the connection gone.
		new Thread(() -> {
			try {
				shadowOf(ShadowBluetoothRadioDevice.nextConnection()).getOutputStreamSink().close();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}).start();
		HDataBundle move = new HDataBundle("GAME_MOVE");
		// A 5000-element int board makes the encoded payload many kilobytes long.
		move.put("board", new int[5000]);
		// The lost write must reach the caller as IOException from send.
		assertThrows(IOException.class, () -> new BluetoothSender<>(CODER, UUID.randomUUID())
				.send(new MessageEnvelope<>(move, new HBluetoothDevice(adapter.getRemoteDevice(OTHER)))));
	}

	@Test
	public void withoutBluetoothTheRoomOpensAndItsButtonsDoNothing() throws Exception {
		// The service from openRoom is destroyed first, so the one bound again is the only channel
		// in use.
		service.onDestroy();
		// Marks Bluetooth as unsupported before the new service and room are built.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		service = Peers.bindChannelService(ChannelFactory.PROTOCOL_BLUETOOTH);
		room = Robolectric.buildActivity(BluetoothMPActivity.class).setup().get();
		assertEquals("Bluetooth not supported", ShadowToast.getTextOfLatestToast());
		room.findViewById(R.id.hostButton).performClick();
		room.findViewById(R.id.joinButton).performClick();
		// Waits up to ten seconds for the receiver thread, which must have stopped because there
		// is no Bluetooth.
		receiver().join(10000);
		assertTrue(receiver().isStopped());
	}
}
