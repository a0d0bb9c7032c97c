/*
 * Runs a Bluetooth game room: binds CommunicationChannelService with the Bluetooth protocol, lets
 * one device host while others discover and join it, and launches the target game activity with
 * the player and device lists. A joiner posts JOIN_GAME to the selected host; the host adds the
 * player, replies JOIN_GAME_ACK and sends the whole roster as ADD_PLAYER to every remote player,
 * each of whom merges the entries it lacks. When the host presses start, START_GAME goes to the
 * remote players and each device opens the game. The roster in participantDevices is written both
 * by button handlers and by onMessageReceived.
 */
package com.hs.sdk.d2dmp.protocols.impl.bluetooth;

import android.app.Activity;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.com.hs.sdk.d2dmp.R;
import com.hs.sdk.d2dmp.protocols.ProtocolChooserActivity;
import com.hs.sdk.d2dmp.protocols.channel.api.ChannelFactory;
import com.hs.sdk.d2dmp.protocols.channel.common.Device;
import com.hs.sdk.d2dmp.protocols.channel.common.MessageEnvelope;
import com.hs.sdk.d2dmp.protocols.impl.wifidirect.DeviceListFragment;
import com.hs.sdk.d2dmp.services.CommunicationChannelService;
import com.hs.sdk.d2dmp.services.IMessageListener;
import com.hs.sdk.gamemanager.controller.HGameActivity;
import com.hs.sdk.gamemanager.controller.HMultiplayerGameActivity;
import com.hs.sdk.gamemanager.data.HDataBundle;
import com.hs.sdk.gamemanager.entities.Player;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BluetoothMPActivity extends Activity implements IMessageListener,
		DeviceListFragment.IDeviceSelectedListener {

	/**
	 * Registered only in onJoinGame, so discovery results are collected only after the user
	 * chooses to join.
	 */
	private IntentFilter filter = new IntentFilter(
			BluetoothDevice.ACTION_FOUND);

	private TextView mStatusText;
	private ListView mParticipantsTable;
	
	private ArrayAdapter<String> mParticipantsTableAdapter;

	private static final int REQUEST_ENABLE_BT = 1;
	private DeviceListFragment dFragment;
	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * The contains check keeps each found device once, so the dialog is refreshed only for new
	 * finds.
	 */
	private Set<HBluetoothDevice> discoveredDevices;

	private CommunicationChannelService mService;
	/**
	 * Lets onDestroy unbind only when a bind was made, and only once.
	 */
	private boolean mIsBound;

	private CustomServiceConnection mServiceConnection;

	/**
	 * The players of this game room, each on its device, in turn order.
	 */
	private Map<Player, Device> participantDevices;
	/**
	 * Target game activity, forwarded from the chooser; startGame joins the two as package + "." +
	 * class.
	 */
	private String mPackage;
	private String mClass;

	/**
	 * Stores the bound service in mService and registers the listener, so messages reach
	 * onMessageReceived only once connected; until then mService is null.
	 */
	class CustomServiceConnection implements ServiceConnection {
		private IMessageListener messageListener;
		
		public CustomServiceConnection(IMessageListener messageListener) {
			this.messageListener = messageListener;
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((CommunicationChannelService.LocalBinder) service)
					.getService();
			mService.registerMessageReceiver(messageListener);			
		}
	};

	void doBindService() {
		// Set before binding so the protocol is already chosen when the service is created.
		CommunicationChannelService.setProtocol(ChannelFactory.PROTOCOL_BLUETOOTH);
		bindService(new Intent(this, CommunicationChannelService.class),
				mServiceConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	void doUnbindService() {
		if (mIsBound) {
			unbindService(mServiceConnection);
			mIsBound = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gameroom_bluetooth);
		
		mStatusText  = (TextView)findViewById(R.id.status);
		mParticipantsTable = (ListView)findViewById(R.id.table_participants);
		mParticipantsTableAdapter = new ArrayAdapter<String>(this,R.layout.list_item);
		mParticipantsTable.setAdapter(mParticipantsTableAdapter);
		mPlayerId = (EditText)findViewById(R.id.playerid);
		mStartGameBtn = (Button)findViewById(R.id.startGame);
		
		dFragment = new DeviceListFragment();
		dFragment.setDeviceSelectionListener(this);

		discoveredDevices = new HashSet<HBluetoothDevice>();
		mServiceConnection = new CustomServiceConnection(this);
		// Insertion order is kept, so the player and device lists handed to the game line up index
		// by index.
		participantDevices = new LinkedHashMap<Player, Device>();
		mPackage = getIntent().getStringExtra(ProtocolChooserActivity.TARGET_ACTIVITY_PACKAGE_NAME);
		mClass = getIntent().getStringExtra(ProtocolChooserActivity.TARGET_ACTIVITY_CLASS_NAME);
		
		doBindService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on each resume; null means no Bluetooth, and the host and join handlers then
		// return at once.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth not supported", Toast.LENGTH_SHORT).show();
			return;
		}
		// If Bluetooth is off, the system asks to enable it, and the answer arrives in
		// onActivityResult under REQUEST_ENABLE_BT.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The receiver is registered only in onJoinGame, so unregistering one that never was
			// throws IllegalArgumentException, caught here.
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		doUnbindService();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ENABLE_BT) {
			if (resultCode == Activity.RESULT_OK) {
				Toast.makeText(this, "Bluetooth turned on", Toast.LENGTH_SHORT).show();	
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(this, "Bluetooth was not turned on", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onHostGame(View v) {
		// Without Bluetooth there is nothing to host on; onResume has told the user.
		if (mBluetoothAdapter == null) {
			return;
		}
		isJoinClicked = false;
		Intent discoverableIntent = new Intent(
				BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		// Asks for 300 seconds of discoverability so joiners can find this host.
		discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
		startActivity(discoverableIntent);
		// The host is listed first, on this device's own address, with turn order 0.
		participantDevices.clear();
		// With the line above, this resets the room, so pressing host again starts from an empty
		// roster.
		mParticipantsTableAdapter.clear();
		// getRemoteDevice on the adapter's own address yields a BluetoothDevice for this phone;
		// the false flag keeps it out of postToRemotePlayers.
		addPlayer(getPlayerName(), new HBluetoothDevice(
				mBluetoothAdapter.getRemoteDevice(mBluetoothAdapter.getAddress()), false), 0);
	}

	public void onJoinGame(View v) {
		if (mBluetoothAdapter == null) {
			return;
		}
		isJoinClicked = true;
		mStartGameBtn.setVisibility(View.GONE);
		FragmentManager fm = getFragmentManager();
		dFragment.show(fm, "Peer Discovery");
		// Registered before discovery starts so that no ACTION_FOUND broadcast is missed.
		registerReceiver(mReceiver, filter);
		mBluetoothAdapter.startDiscovery();
		
	}

	/**
	 * Records each new device and, in join mode only, refreshes the dialog with a fresh copy of
	 * the set; finds made after switching to host are kept but not shown.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				HBluetoothDevice hBluetoothDevice = new HBluetoothDevice(device);
				if (!discoveredDevices.contains(hBluetoothDevice)) {
					discoveredDevices.add(hBluetoothDevice);
					if(isJoinClicked)
						dFragment.setPeers(new ArrayList<HBluetoothDevice>(discoveredDevices));
				}
			}
		}
	};

	private EditText mPlayerId;

	private Button mStartGameBtn;

	private boolean isJoinClicked;

	/**
	 * Keys inside HDataBundle payloads; the MSG_ constants are bundle identifiers that
	 * onMessageReceived dispatches on.
	 */
	private static final String PLAYER_ID = "PLAYER_ID";
	private static final String DEVICE_ADDRESS = "DEVICE_ADDRESS";
	private static final String PLAYER_ORDER = "PLAYER_ORDER";
	private static final String PLAYER_INFO = "PLAYER_INFO";

	private static final String MSG_ADD_PLAYER = "MSG_ADD_PLAYER";
	private static final String MSG_JOIN_GAME = "JOIN_GAME";
	private static final String MSG_JOIN_GAME_ACK = "JOIN_GAME_ACK";
	private static final String MSG_START_GAME = "START_GAME";

	private static final String DEFAULT_PLAYER_NAME = "Player";
	
	@Override
	public void onMessageReceived(MessageEnvelope<HDataBundle> message) {
		HDataBundle m = message.getMessage();
		String identifier = m.getIdentifier();
		
		if(identifier.equals(MSG_JOIN_GAME)) {
			msgJoinGame(message);
		} else if(identifier.equals(MSG_JOIN_GAME_ACK)) {
			msgJoinGameAck(message);
		} else if(identifier.equals(MSG_ADD_PLAYER)) {
			msgAddPlayer(message);
		} else if(identifier.equals(MSG_START_GAME)) {
			startGame();
		}
		
	}
	
	/**
	 * Host only: tells the other players to start, then starts the game here too.
	 */
	public void onStartGame(View v) {
		postToRemotePlayers(new HDataBundle(MSG_START_GAME));
		startGame();
	}

	private void startGame() {
		Intent intent = new Intent();
		// setClassName(Context, String) takes this app's package and a fully qualified class name,
		// built here from the two forwarded extras.
		intent.setClassName(this, mPackage + "." + mClass);
		// Both lists come from the same LinkedHashMap, so the player at index i plays on the
		// device at index i.
		intent.putParcelableArrayListExtra(HGameActivity.PLAYERS_LIST, new ArrayList<Player>(participantDevices.keySet()));
		intent.putParcelableArrayListExtra(HMultiplayerGameActivity.DEVICE_LIST, new ArrayList<Device>(participantDevices.values()));
		startActivity(intent);
	}

	/**
	 * Merges the host's roster: each sub-bundle describes one player, and an address already
	 * listed is skipped, so repeated ADD_PLAYER messages add nobody twice.
	 */
	private void msgAddPlayer(MessageEnvelope<HDataBundle> message) {
		HDataBundle bundle = message.getMessage();
		for (String key : bundle.getBundleKeySet()) {
			HDataBundle info = bundle.getHDataBundle(key);
			String address = info.getString(DEVICE_ADDRESS);
			if (!hasDevice(address)) {
				// An entry with this device's own address is stored as local. Example: a roster
				// keyed "0" (host) and "1" (this joiner) adds the host as remote and this device
				// as local, so postToRemotePlayers reaches only the host.
				boolean isRemote = !address.equals(mBluetoothAdapter.getAddress());
				addPlayer(info.getString(PLAYER_ID), new HBluetoothDevice(
						mBluetoothAdapter.getRemoteDevice(address), isRemote), info.getInt(PLAYER_ORDER));
			}
		}
	}

	private void msgJoinGameAck(MessageEnvelope<HDataBundle> message) {
		// Widgets must be touched on the main thread, so the update is posted there from whichever
		// thread delivered the message.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mStatusText.setText("Host has acknowledged");
			}
		});
	}

	/**
	 * Host only: lists the joining player, acknowledges the join, and sends every player to the
	 * remote players.
	 */
	private void msgJoinGame(MessageEnvelope<HDataBundle> message) {
		Log.d("TAG", message.getMessage().toString());		
		Device d = message.getDevice();
		// The cast holds for envelopes from BluetoothReceiver, which wraps the sender as an
		// HBluetoothDevice. The turn order is the roster size before adding: host 0, first joiner
		// 1, second 2.
		addPlayer(message.getMessage().getString(PLAYER_ID), (HBluetoothDevice) d, participantDevices.size());
		mService.post(new MessageEnvelope<HDataBundle>(new HDataBundle(MSG_JOIN_GAME_ACK), d));

		HDataBundle players = new HDataBundle(MSG_ADD_PLAYER);
		for (Player p : participantDevices.keySet()) {
			HDataBundle b = new HDataBundle(PLAYER_INFO);
			b.put(PLAYER_ID, p.getName());
			b.put(DEVICE_ADDRESS, participantDevices.get(p).getDeviceUniqueID());
			b.put(PLAYER_ORDER, p.getTurnOrder());
			// Sub-bundles are keyed by turn order as text, e.g. "0" for the host and "1" for the
			// first joiner, one key per player.
			players.put(p.getTurnOrder() + "", b);
		}
		// Every remote player, earlier joiners included, gets the whole roster and merges what it
		// lacks.
		postToRemotePlayers(players);
	}

	private void postToRemotePlayers(HDataBundle b) {
		for (Device d : participantDevices.values()) {
			// The host's own entry is flagged local, so nothing is posted to this device.
			if (d.isRemoteDevice()) {
				mService.post(new MessageEnvelope<HDataBundle>(b, d));
			}
		}
	}

	/**
	 * Compares each device's unique ID with a Bluetooth address; a match means that player is
	 * already listed.
	 */
	private boolean hasDevice(String address) {
		for (Device d : participantDevices.values()) {
			if (d.getDeviceUniqueID().equals(address)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The map is updated on the calling thread, while the visible row is added on the UI thread.
	 */
	private void addPlayer(final String name, final HBluetoothDevice d, int turnOrder) {
		Player p = new Player(name, d.getDeviceUniqueID());
		p.setTurnOrder(turnOrder);
		participantDevices.put(p, d);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mParticipantsTableAdapter.add(name + "(" + d.getDeviceUniqueID() + ")");
			}
		});
	}

	@Override
	public void onDeviceSelected(Device d) {
		// Discovery is cancelled before the join request goes through the service to the chosen
		// host.
		mBluetoothAdapter.cancelDiscovery();
		HBluetoothDevice wrapper = (HBluetoothDevice)d;
		mStatusText.setText("Initiating JOIN Game request");
		HDataBundle b = new HDataBundle(MSG_JOIN_GAME);
		b.put(PLAYER_ID, getPlayerName());
		// Here this is the host's address; the host identifies the joiner by the envelope's
		// device, not by this field.
		b.put(DEVICE_ADDRESS, wrapper.getWrappedDevice().getAddress());
		MessageEnvelope<HDataBundle> message = new MessageEnvelope<HDataBundle>(b, wrapper);
		mService.post(message);
	}

	private String getPlayerName() {
		String player = mPlayerId.getText().toString();
		// An empty name field falls back to "Player", so several players can share that name.
		if(player == null || player.isEmpty()) {
			player = DEFAULT_PLAYER_NAME;
		}
		return player;
	}
}
