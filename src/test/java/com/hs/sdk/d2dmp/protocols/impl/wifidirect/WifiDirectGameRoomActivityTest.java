/*
 * Drives WifiDirectGameRoomActivity through hosting and joining by clicking its buttons and
 * sending the radio's Wi-Fi Direct broadcasts to the application. After each broadcast the test
 * drains the main looper so the room's receivers and posted callbacks run before it asserts. A
 * socket-protocol channel service is bound before each test and destroyed after it. The join test
 * gets its one discovered peer from ShadowWifiP2pRadio. It uses a real ServerSocket on a free port
 * as the group owner and reads the room's JOIN message off it.
 */
package com.hs.sdk.d2dmp.protocols.impl.wifidirect;

import static com.hs.sdk.d2dmp.Peers.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.com.hs.sdk.d2dmp.R;
import com.hs.sdk.d2dmp.Peers;
import com.hs.sdk.d2dmp.protocols.channel.api.ChannelFactory;
import com.hs.sdk.d2dmp.services.CommunicationChannelService;
import com.hs.sdk.gamemanager.data.HDataBundle;
import com.hs.sdk.stubs.ShadowWifiP2pRadio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

/**
 * The Wi-Fi Direct game room, with the radio's broadcasts sent as the platform sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiDirectGameRoomActivityTest {

	private CommunicationChannelService service;
	private WifiDirectGameRoomActivity room;

	@Before
	public void openRoom() {
		// Bound before the activity is built so the room has a channel service to use; close()
		// destroys it after each test.
		service = Peers.bindChannelService(ChannelFactory.PROTOCOL_SOCKETS);
		// setup() runs create, start and resume; the name "Ann" typed here later shows in the
		// participant list and in the JOIN message.
		room = Robolectric.buildActivity(WifiDirectGameRoomActivity.class).setup().get();
		((TextView) room.findViewById(R.id.playerid)).setText("Ann");
	}

	@After
	public void close() {
		service.onDestroy();
	}

	/** The radio forms a group at the given owner address and says so. */
	private void groupFormed(boolean isOwner, String ownerAddress) throws Exception {
		connectionChanged(isOwner, ownerAddress, NetworkInfo.State.CONNECTED);
	}

	/**
	 * Sets connection info with groupFormed always true, then broadcasts a NetworkInfo whose
	 * detailed state is always CONNECTED and whose state is the one passed in.
	 */
	private void connectionChanged(boolean isOwner, String ownerAddress, NetworkInfo.State state) throws Exception {
		WifiP2pInfo info = new WifiP2pInfo();
		info.groupFormed = true;
		info.isGroupOwner = isOwner;
		info.groupOwnerAddress = InetAddress.getByName(ownerAddress);
		WifiP2pManager manager = (WifiP2pManager) room.getSystemService(Context.WIFI_P2P_SERVICE);
		ShadowWifiP2pManager radio = (ShadowWifiP2pManager) shadowOf(manager);
		// The info is stored for the channel object held in the room's mChannel field, so a
		// connection-info request the room makes on that channel receives it.
		radio.setConnectionInfo(ReflectionHelpers.getField(room, "mChannel"), info);
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI_P2P, 0, true, state);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
				.putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, connected));
		// Broadcast receivers run on the main looper, so nothing reacts until it is idled here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void hostCreatesAGroupAndListsTheLocalPlayerAtTheOwnerAddress() throws Exception {
		room.findViewById(R.id.hostButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView participants = room.findViewById(R.id.table_participants);
		// A DISCONNECTED broadcast, sent before any CONNECTED one, leaves the participant list
		// empty.
		connectionChanged(true, "192.168.49.1", NetworkInfo.State.DISCONNECTED);
		assertEquals(0, participants.getAdapter().getCount());
		groupFormed(true, "192.168.49.1");
		// The host lists itself as name(owner address:9090), and the status line reports the same
		// port.
		assertEquals("Ann(192.168.49.1:9090)", participants.getAdapter().getItem(0));
		assertEquals("Game hosted on port:9090", ((TextView) room.findViewById(R.id.status)).getText().toString());
		assertEquals(View.VISIBLE, room.findViewById(R.id.startGame).getVisibility());
	}

	@Test
	public void joinDiscoversPeersConnectsAndSendsJoinToTheOwner() throws Exception {
		WifiP2pDevice host = new WifiP2pDevice();
		host.deviceName = "Zed";
		host.deviceAddress = "02:00:00:00:00:01";
		// Zed becomes the only peer that requestPeers will answer with.
		ShadowWifiP2pRadio.setPeers(host);
		room.findViewById(R.id.joinButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, room.findViewById(R.id.startGame).getVisibility());

		// A peers-changed broadcast makes the room request peers; the shadow posts the answer,
		// which fills the "Peer Discovery" fragment once the looper is idled.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		DeviceListFragment dialog = (DeviceListFragment) room.getFragmentManager().findFragmentByTag("Peer Discovery");
		ListView peers = dialog.getView().findViewById(R.id.table_participants);
		assertEquals("Zed (02:00:00:00:00:01)", peers.getAdapter().getItem(0));
		// Clicking row 0 picks Zed to connect to.
		peers.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();

		// Port 0 binds a free port; try-with-resources closes the owner socket even if an
		// assertion fails.
		try (ServerSocket owner = new ServerSocket(0)) {
			// The owner address is loopback, so the join connects to the socket opened just above.
			groupFormed(false, "127.0.0.1");
			AlertDialog portDialog = ShadowAlertDialog.getLatestAlertDialog();
			// A positive click with no port entered still leaves the latest alert dialog showing,
			// as checked below.
			portDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			portDialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(portDialog.isShowing());
			((EditText) shadowOf(portDialog).getView()).setText(owner.getLocalPort() + "");
			portDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The JOIN carries this room's own port 9090, not the owner's port.
			HDataBundle join = receive(owner);
			assertEquals("JOIN_GAME", join.getIdentifier());
			assertEquals("Ann", join.getString("PLAYER_ID"));
			assertEquals(9090, join.getInt("PORT_NUMBER"));
		}
		assertEquals("Attempting to join game", ((TextView) room.findViewById(R.id.status)).getText().toString());
	}
}
