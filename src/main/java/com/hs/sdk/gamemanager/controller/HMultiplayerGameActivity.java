package com.hs.sdk.gamemanager.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.hs.sdk.d2dmp.protocols.channel.common.Device;
import com.hs.sdk.d2dmp.protocols.channel.common.MessageEnvelope;
import com.hs.sdk.d2dmp.services.CommunicationChannelService;
import com.hs.sdk.d2dmp.services.IMessageListener;
import com.hs.sdk.gamemanager.data.HDataBundle;
import com.hs.sdk.gamemanager.entities.Player;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class HMultiplayerGameActivity
		extends HGameActivity implements IMessageListener,
		HD2DGameEventsListener {

	/**
	 * constants for identifying all intents and messages user by the activity.
	 */
	public static final String DEVICE_LIST = "DEVICE_LIST";
	/**
	 * Key holding the turn-over flag inside a GAME_MOVE bundle; receivers treat a missing key as
	 * false.
	 */
	private static final String IS_TURN_OVER = "IS_TURN_OVER";
	private static final String MOVE_DATA = "MOVE_DATA";
	/**
	 * Identifier that marks a bundle as a move; onMessageReceived ignores any other identifier.
	 */
	private final static String GAME_MOVE = "GAME_MOVE";
	/**
	 * Identifiers of the messages that tell the other devices that this device's game screen
	 * paused, with the turn order of its local player, and that it came back.
	 */
	private final static String GAME_PAUSED = "GAME_PAUSED";
	private final static String GAME_RESUME = "GAME_RESUME";
	private static final String PAUSED_PLAYER = "PAUSED_PLAYER";
	private boolean isPaused;

	/**
	 * This list mapping between players and devices they are playing on.
	 */
	private Map<Player, Device> allDevices;

	/**
	 * The service that handles all the communication.
	 */
	private CommunicationChannelService mService;
	private boolean mIsBound;
	private CustomServiceConnection mServiceConnection;
	
	/**
	 * handler to run UI related data
	 */
	private Handler mHandler;

	class CustomServiceConnection implements ServiceConnection {

		private IMessageListener messageListener;

		public CustomServiceConnection(IMessageListener messageListener) {
			this.messageListener = messageListener;
		}

		public void onServiceDisconnected(ComponentName name) {
			mService = null;

		}

		/**
		 * Registers the listener on every connection, so a reconnect to the same service adds it
		 * again and messages are delivered twice.
		 */
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((CommunicationChannelService.LocalBinder) service)
					.getService();
			// set current instance of MultiPlayer Activity as a listener to
			// messages
			mService.registerMessageReceiver(messageListener);
		}
	};

	void doBindService() {

		bindService(new Intent(HMultiplayerGameActivity.this,
				CommunicationChannelService.class), mServiceConnection,
				Context.BIND_AUTO_CREATE);
		// Set right after the bind request, before onServiceConnected runs, so mService may still
		// be null while mIsBound is true.
		mIsBound = true;
	}

	void doUnbindService() {
		if (mIsBound) {
			// Detach our existing connection.
			unbindService(mServiceConnection);
			mIsBound = false;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mHandler= new Handler();
		// create service connection, important to be done first
		mServiceConnection = new CustomServiceConnection(this);
		// retrieve the devices from the calling intent.
		List<Device> devices = getIntent().getParcelableArrayListExtra(
				DEVICE_LIST);
		
		// retrieve all the players from the calling intent.
		List<Player> players = getIntent().getParcelableArrayListExtra(
				PLAYERS_LIST);
		
		// map each player to a device 
		allDevices = new LinkedHashMap<Player, Device>();
		// Players and devices are paired by position; the device list must be at least as long as
		// the player list, and a null list from the intent throws here.
		for (int i = 0; i < players.size(); i++) {
			allDevices.put(players.get(i), devices.get(i));
		}
		// connect to the communication service and register this activity to receive messages.
		doBindService();
	}

	/**
	 * Broadcast the data to all other devices in the network.
	 * 
	 * @param moveWrapper
	 *            , the data bundle to be transmitted to every remote device.
	 */
	private void publishToAllDevices(HDataBundle moveWrapper) {

		// send the data to all devices.
		for (Device d : allDevices.values()) {
			// Local devices are skipped so a move is never echoed back to this device.
			if (d.isRemoteDevice()) {
				MessageEnvelope<HDataBundle> message = new MessageEnvelope<HDataBundle>(
						moveWrapper, d);
				// Throws if called before the service connects, because mService is still null
				// then.
				mService.post(message);
			}
		}
	}

	/**
	 * @param p
	 * @return <code>true</code> if the given player is playing on this device,
	 *         otherwise return <code>false</code>.
	 */
	protected boolean isLocalPlayer(Player p) {
		// Throws if the player is not one of the players taken from the intent.
		return !allDevices.get(p).isRemoteDevice();
	}

	/**
	 * This method should be called to publish a move when ever a player
	 * perform a move on the game.
	 * 
	 * @param move
	 *            , an HDataBundle containing the move data.
	 */
	protected void publishMove(HDataBundle move, boolean turnOver) {

		// Wraps the move so receivers can tell moves apart from other messages and read the
		// turn-over flag.
		HDataBundle moveWrapper = new HDataBundle(GAME_MOVE);
		moveWrapper.put(MOVE_DATA, move);
		moveWrapper.put(IS_TURN_OVER, turnOver);

		publishToAllDevices(moveWrapper);
		// The sender notifies locally because its own device is excluded from the broadcast.
		if (turnOver) {
			notifyTurnOver();
		}
	}

	@Override
	public void onMessageReceived(final MessageEnvelope<HDataBundle> message) {

		final String id = message.getMessage().getIdentifier();
		System.out.println(id);
		// Arrives on the service's consumer thread; the work is moved to the UI thread so game
		// callbacks may touch views.
		runOnUiThread(new Runnable() {

			public void run() {
				
				if (id.equals(GAME_MOVE)) {

					// retrieve the data from the converted message.
					HDataBundle data = message.getMessage()
							.getHDataBundle(MOVE_DATA);
					onReceiveMove(data);

					Boolean isTurnOver = !message.getMessage().containsKey(
							IS_TURN_OVER) ? false : message.getMessage()
							.getBoolean(IS_TURN_OVER);

					if (isTurnOver) {
						notifyTurnOver();
					}
				} else if (id.equals(GAME_PAUSED)) {
					onGamePaused(getPlayerByIndex(message.getMessage().getInt(PAUSED_PLAYER)));
				} else if (id.equals(GAME_RESUME)) {
					onGameResume();
				}
			}
		});
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		HDataBundle pause = new HDataBundle(GAME_PAUSED);
		for (Player p : allDevices.keySet()) {
			if (isLocalPlayer(p)) {
				pause.put(PAUSED_PLAYER, p.getTurnOrder());
				break;
			}
		}
		publishToAllDevices(pause);
		isPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a screen that was paused tells the others that the game goes on.
		if (isPaused) {
			isPaused = false;
			publishToAllDevices(new HDataBundle(GAME_RESUME));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds without checking mIsBound, unlike doUnbindService, so calling doUnbindService
		// earlier makes this second unbind fail.
		unbindService(mServiceConnection);
	}
}
