/*
 * Runs a TCP lobby over CommunicationChannelService: the service is bound in onCreate, and each
 * received HDataBundle is routed by its identifier to the join, acknowledge, add-player or start
 * handler. A joining device sends JOIN_GAME carrying its own listen port. The host acknowledges
 * it, gives it the next turn number, broadcasts it to the existing remote peers and sends it the
 * full roster. Each device keeps the roster in participantDevices, whose insertion order later
 * lines up the player and device lists handed to the game activity.
 */
package com.hs.sdk.d2dmp.protocols.impl.sockets;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.hs.sdk.d2dmp.protocols.channel.api.ChannelFactory;
import com.hs.sdk.d2dmp.protocols.channel.common.Device;
import com.hs.sdk.d2dmp.protocols.channel.common.MessageEnvelope;
import com.hs.sdk.d2dmp.services.CommunicationChannelService;
import com.hs.sdk.d2dmp.services.IMessageListener;
import com.hs.sdk.gamemanager.controller.HGameActivity;
import com.hs.sdk.gamemanager.controller.HMultiplayerGameActivity;
import com.hs.sdk.gamemanager.data.HDataBundle;
import com.hs.sdk.gamemanager.entities.Player;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseSocketsGameRoomActivity extends Activity implements
		IMessageListener 
{
	/**
	 * Assigned only in onServiceConnected and cleared on disconnect, so every post call needs the
	 * binding to be up.
	 */
	private CommunicationChannelService mService;
	private boolean mIsBound;
	private CustomServiceConnection mServiceConnection;

	private String mClass;
	private String mPackage;
	public static final String TARGET_ACTIVITY_PACKAGE_NAME = "TARGET_ACTIVITY_PACKAGE_NAME";
	public static final String TARGET_ACTIVITY_CLASS_NAME = "TARGET_ACTIVITY_CLASS_NAME";

	//map of all peers in this game
	protected Map<Player, Device> participantDevices;
	
	/**
	 * Keys used inside PLAYER_INFO bundles and the JOIN_GAME bundle.
	 */
	static final String DEVICE_IP = "DEVICE_IP";
	static final String PORT_NUMBER = "PORT_NUMBER";
	static final String PLAYER_ID = "PLAYER_ID";
	private static final String PLAYER_INFO = "PLAYER_INFO";
	static final String PLAYER_ORDER = "PLAYER_ORDER";
	public abstract void onPeerInfoReceived(Player aPlayer, Device aDevice);
	
	//message identifiers
	static final String MSG_ADD_PLAYER = "MSG_ADD_PLAYER";
	static final String MSG_JOIN_GAME = "JOIN_GAME";
	static final String MSG_JOIN_GAME_ACK = "JOIN_GAME_ACK";
	static final String MSG_START_GAME = "START_GAME";
	
	public abstract void onHostAcknowledged(Device hostDevice);

	public abstract void onPlayerJoined(Player aPlayer, Device aDevice);
	
	
	
	/**
	 * Registers the given listener with the service once it binds, and nulls mService when the
	 * connection drops.
	 */
	class CustomServiceConnection implements ServiceConnection 
	{
		private IMessageListener messageListener;

		public CustomServiceConnection(IMessageListener aMessageListener) 
		{
			messageListener = aMessageListener;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) 
		{
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) 
		{
			mService = ((CommunicationChannelService.LocalBinder) service).getService();
			mService.registerMessageReceiver(messageListener);
		}
	}

	void doBindService() 
	{
		CommunicationChannelService.setProtocol(ChannelFactory.PROTOCOL_SOCKETS);
		bindService(new Intent(this, CommunicationChannelService.class),
				mServiceConnection, Context.BIND_AUTO_CREATE);
		// doUnbindService unbinds only while this flag is true, so a second call does nothing.
		mIsBound = true;
	}

	void doUnbindService() {
		if (mIsBound) {
			// Detach our existing connection.
			unbindService(mServiceConnection);
			mIsBound = false;
		}
	}

	/**
	 * Collects the IPv4 addresses that are not loopback and are site-local (10/8, 172.16/12,
	 * 192.168/16), in interface enumeration order; a failure to list interfaces surfaces as a
	 * RuntimeException.
	 */
	public static List<String> getIPAddressList() 
	{		
		String ipAddress = null;
		List<String> ips = new ArrayList<String>();
	    Enumeration<NetworkInterface> net = null;
	    
	    try 
	    {
	      net = NetworkInterface.getNetworkInterfaces();
	    }
	    catch (SocketException e) 
	    {
	      throw new RuntimeException(e);
	    }
        while(net.hasMoreElements())
        {
        	NetworkInterface element = net.nextElement();
        	Enumeration<InetAddress> addresses = element.getInetAddresses();
        	
        	while (addresses.hasMoreElements()){
                InetAddress ip = addresses.nextElement();
                if (ip instanceof Inet4Address){
                    if (ip.isLoopbackAddress()) continue;
                    if (ip.isSiteLocalAddress()) 
                    {
                    	ipAddress = ip.getHostAddress();
                    	ips.add(ipAddress);
                    }
                }
            }
          }
		return ips;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Turn numbering starts at 0 for each new activity instance.
		playerIndex = 0;
		mPackage = getIntent().getStringExtra(TARGET_ACTIVITY_PACKAGE_NAME);
		mClass = getIntent().getStringExtra(TARGET_ACTIVITY_CLASS_NAME);
		
		// LinkedHashMap keeps insertion order, which startGame relies on to keep players and
		// devices aligned by index.
		participantDevices = new LinkedHashMap<Player, Device>(); 
		mServiceConnection = new CustomServiceConnection(this);
		
		doBindService();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		doUnbindService();
	}

	private int playerIndex;
	protected int getTurnOrder()
	{
		// Post-increment: the first call returns 0 and the next returns 1. The host's own entry
		// from getLocalDevice therefore takes 0 and the first joiner takes 1.
		return playerIndex++;
	}
	
	protected void sendJoinGameMsg(String ipAddress, int portnumber, String playerid)
	{
		//generate the device - simply take stuff from UI and set the device details
		Device device = new HSocketsDevice(ipAddress, portnumber, true);

        // The port sent is this device's own listen port, which the host needs because the
        // connection's source port is not the one this device listens on.
        HDataBundle b = new HDataBundle(MSG_JOIN_GAME);
		b.put(PLAYER_ID, playerid);
		b.put(PORT_NUMBER, SocketsReceiver.getCurrentListenPort());
		
		//create the envelope
		MessageEnvelope<HDataBundle> message = new MessageEnvelope<HDataBundle>(b, device);
		mService.post(message);
	}
	
	@Override
	public void onMessageReceived(MessageEnvelope<HDataBundle> message) 
	{
		HDataBundle m = message.getMessage();
		String identifier = m.getIdentifier();
		// Identifiers not matched below are ignored.
		if (identifier.equals(MSG_JOIN_GAME))
			msgJoinGame(message);
		else if (identifier.equals(MSG_JOIN_GAME_ACK))
			msgJoinGameAck(message);
		else if (identifier.equals(MSG_ADD_PLAYER))
			msgAddPlayer(message);
		else if (identifier.equals(MSG_START_GAME))
			startGame();
	}

	private void msgAddPlayer(MessageEnvelope<HDataBundle> message) 
	{
		HDataBundle bundle = message.getMessage();
		for (String key: bundle.getBundleKeySet())
		{
			// Every value of an ADD_PLAYER bundle is expected to be a nested bundle; those
			// labelled PLAYER_INFO are read, one per player.
			if (bundle.getHDataBundle(key).getIdentifier().equals(PLAYER_INFO))
			{
				HDataBundle playerInfoBundle = bundle.getHDataBundle(key);
				
				String playerID = playerInfoBundle.getString(PLAYER_ID);
				String deviceIP = playerInfoBundle.getString(DEVICE_IP);
				int port = playerInfoBundle.getInt(PORT_NUMBER);
				int turnSequence = playerInfoBundle.getInt(PLAYER_ORDER);
				//check if this device is the local - if so set accordingly
				boolean isRemoteDevice = true;
				
				// An entry whose IP matches one of this device's site-local addresses describes
				// this device, so it is marked local; all other entries stay remote.
				List<String> addrs = getIPAddressList();
				for (String ip: addrs)
				{
					if (ip.equals(deviceIP))
					{
						isRemoteDevice = false;
						break;
					}
				}
				
				HSocketsDevice d = new HSocketsDevice(deviceIP, port, isRemoteDevice);
				Player p = new Player(playerID, d.getDeviceUniqueID());
				p.setTurnOrder(turnSequence);
				participantDevices.put(p, d);
				onPeerInfoReceived(p, d);
			}
		}
	}
	
	private void msgJoinGameAck(MessageEnvelope<HDataBundle> message) 
	{
		//this device connected to the host, so only the UI is informed here.
		//The connected users table will be received from the host.
		
		onHostAcknowledged(message.getDevice());
	}

	private void msgJoinGame(MessageEnvelope<HDataBundle> message) 
	{
		HDataBundle m = message.getMessage();
		String player = m.getString(PLAYER_ID);
		// The envelope's device holds the connection's source port as set by RequestHandler. It is
		// overwritten with the joiner's listen port before the device serves as a reply address or
		// is stored.
		int port = m.getInt(PORT_NUMBER);
		((HSocketsDevice) message.getDevice()).setPort(port);
		
		Device d = message.getDevice();
		Player playerObj = new Player(player, d.getDeviceUniqueID());
		// Turn order comes from the host's counter, so joiners are numbered in arrival order.
		playerObj.setTurnOrder(getTurnOrder());
		onPlayerJoined(playerObj, d);
				
		HDataBundle ack = new HDataBundle(MSG_JOIN_GAME_ACK); 
		MessageEnvelope<HDataBundle> ackMessage = new MessageEnvelope<HDataBundle>(ack, d);
		// The acknowledgement goes to the joiner's listen port set above.
		mService.post(ackMessage);
		
		//send the details of the new connected peer to all the remote devices
		sendConnectedPeerToAllPeers((HSocketsDevice)d, playerObj);
		//and add it to the local peerlist
		participantDevices.put(playerObj, message.getDevice());
				
		//send the details of all known peers to the new device
		sendAllPeersToConnectedPeer(d); 
	}
		
	/**
	 * msgJoinGame calls this before putting the joiner into participantDevices, so existing remote
	 * peers learn of the new player while the joiner is not messaged here. Local entries are
	 * skipped so this device sends nothing to itself.
	 */
	private void sendConnectedPeerToAllPeers(HSocketsDevice d, Player p) 
	{
		for (Device remoteDevice: participantDevices.values())
		{
			if (remoteDevice.isRemoteDevice() == false)
				continue;
		
			HDataBundle bundle = new HDataBundle(MSG_ADD_PLAYER);
			HDataBundle b = new HDataBundle(PLAYER_INFO); 
			b.put(PLAYER_ID, p.getName());
			b.put(DEVICE_IP, d.getIpAddress());
			b.put(PORT_NUMBER, d.getPort());
			b.put(PLAYER_ORDER, p.getTurnOrder());
			// The key is the turn order as a string, e.g. "2"; receivers use keys only to reach
			// the nested bundles.
			bundle.put(p.getTurnOrder()+"", b);
				
			MessageEnvelope<HDataBundle> message = new MessageEnvelope<HDataBundle>(bundle, remoteDevice);
			mService.post(message);
		}
	}
	
	protected void resetPlayerIndices()
	{
		// Lets a new hosting session give the host's own entry turn 0 again.
		playerIndex = 0;
	}

	/**
	 * Sends one ADD_PLAYER message holding every known entry, including the recipient's own, which
	 * the recipient recognises as local by its IP.
	 */
	private void sendAllPeersToConnectedPeer(Device recipient) 
	{
		HDataBundle bundle = new HDataBundle(MSG_ADD_PLAYER);
		for (Player p: participantDevices.keySet())
		{
			HDataBundle b = new HDataBundle(PLAYER_INFO); 
			// Only HSocketsDevice instances are put into the map by this class, so the cast holds
			// for entries added here.
			HSocketsDevice d = (HSocketsDevice)participantDevices.get(p);
			b.put(PLAYER_ID, p.getName());
			b.put(DEVICE_IP, d.getIpAddress());
			b.put(PORT_NUMBER, d.getPort());
			b.put(PLAYER_ORDER, p.getTurnOrder());
			bundle.put(p.getTurnOrder()+"", b);
		}
		
		//send the bundle along with the player
		MessageEnvelope<HDataBundle> message = new MessageEnvelope<HDataBundle>(bundle,recipient);
		mService.post(message);
	}	
	
	public void onStartGame(View v)
	{
		
		//call send on all the peers in your current list
		HDataBundle b = new HDataBundle(MSG_START_GAME); 
		// The loop does not skip the local entry added by getLocalDevice, so the host also sends
		// START_GAME to its own listen port.
		for (Device device: participantDevices.values())
		{
			MessageEnvelope<HDataBundle> message = new MessageEnvelope<HDataBundle>(b, device);
			mService.post(message);
		}
	}

	protected void startGame() {
		ArrayList<Player> players = new ArrayList<Player>(); 
		// Both lists come from the same LinkedHashMap, so index i of players matches index i of
		// devices.
		players.addAll(participantDevices.keySet());
		
		ArrayList<Device> devices = new ArrayList<Device>();
		devices.addAll(participantDevices.values());
		
		Class<?> c = null;
		// Fully qualified class name built from the intent extras read in onCreate.
		String className = mPackage + "." + mClass;
		if(className != null){
        	try{
				c = Class.forName(className);
			}catch (ClassNotFoundException e){
				e.printStackTrace();
			}
		}
		
		Intent intent = new Intent(this, c);
		intent.putParcelableArrayListExtra(HGameActivity.PLAYERS_LIST, players);
		intent.putParcelableArrayListExtra(HMultiplayerGameActivity.DEVICE_LIST, devices);
		startActivity(intent);
	}
	
	/**
	 * Creates this device's local entry with its listen port and the next turn number, and adds it
	 * to the roster so later broadcasts include it.
	 */
	protected HSocketsDevice getLocalDevice(String ipAddress, String localPlayerName)
	{
		//we have to get this device up 'somehow'. The participants table must have this players details added to it as well
		HSocketsDevice d = new HSocketsDevice(ipAddress, SocketsReceiver.getCurrentListenPort(), false);
		
		//add yourself to the participant table.
		Player p = new Player(localPlayerName, d.getDeviceUniqueID()); 
		p.setTurnOrder(getTurnOrder());
		participantDevices.put(p, d);
		return d;
	}
}
