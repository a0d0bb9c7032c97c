/*
 * Routes three Wi-Fi Direct system broadcasts to the game room activity and the P2P manager. A
 * state change sets the room's enabled flag, and a peers change asks the manager for the list,
 * which goes to the given listener. A connection change asks for connection info, delivered to the
 * activity, but only once the network reports connected. Any other action is ignored.
 */
package com.hs.sdk.d2dmp.protocols.impl.wifidirect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;

/**
 * Hands the Wi-Fi Direct broadcasts on to the game room: the radio's state, new peer lists and
 * connections.
 */
public class WifiDirectBroadcastReceiver extends BroadcastReceiver {

	private WifiP2pManager manager;
	private WifiP2pManager.Channel channel;
	private WifiDirectGameRoomActivity activity;
	private WifiP2pManager.PeerListListener peerListListener;

	public WifiDirectBroadcastReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel,
			WifiDirectGameRoomActivity activity, WifiP2pManager.PeerListListener peerListListener) {
		this.manager = manager;
		this.channel = channel;
		this.activity = activity;
		this.peerListListener = peerListListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
			// -1 when the extra is missing; it never equals the enabled state, so the room is then
			// told P2P is off.
			int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
			activity.setIsWifiP2pEnabled(state == WifiP2pManager.WIFI_P2P_STATE_ENABLED);
		} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
			manager.requestPeers(channel, peerListListener);
		} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
			NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
			if (networkInfo != null && networkInfo.isConnected()) {
				manager.requestConnectionInfo(channel, activity);
			}
		}
	}
}
