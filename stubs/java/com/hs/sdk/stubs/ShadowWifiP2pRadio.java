package com.hs.sdk.stubs;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the Wi-Fi Direct radio's peer discovery, which Robolectric's WifiP2pManager shadow
 * lacks: discoverPeers succeeds and requestPeers answers the peers that the radio was handed
 * with setPeers, each on the main looper as the platform calls back.
 */
@Implements(WifiP2pManager.class)
public class ShadowWifiP2pRadio extends ShadowWifiP2pManager {

	private static WifiP2pDevice[] peersInRange = new WifiP2pDevice[0];

	public static void setPeers(WifiP2pDevice... peers) {
		peersInRange = peers;
	}

	@Implementation
	protected void discoverPeers(WifiP2pManager.Channel channel,
			final WifiP2pManager.ActionListener listener) {
		if (listener != null) {
			// This always succeeds, unlike Android, which may call onFailure with ERROR, BUSY or
			// P2P_UNSUPPORTED.
			new Handler(Looper.getMainLooper()).post(listener::onSuccess);
		}
	}

	@Implementation
	protected void requestPeers(WifiP2pManager.Channel channel,
			final WifiP2pManager.PeerListListener listener) {
		final WifiP2pDeviceList list = new WifiP2pDeviceList(new ArrayList<>(Arrays.asList(peersInRange)));
		new Handler(Looper.getMainLooper()).post(() -> listener.onPeersAvailable(list));
	}

	@Resetter
	public static void reset() {
		ShadowWifiP2pManager.reset();
		peersInRange = new WifiP2pDevice[0];
	}
}
