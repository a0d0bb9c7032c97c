/*
 * Runs a Wi-Fi Direct game room in which one device hosts and others join over sockets. Hosting
 * creates a P2P group. Joining starts peer discovery and shows DeviceListFragment, and connecting
 * to the chosen peer with the lowest owner intent makes the host the group owner. When connection
 * info arrives, the group owner adds itself to the participant table, while a client asks for the
 * host's port and sends a join message through the sockets base class. Player and host callbacks
 * post their UI updates through a Handler created in onCreate.
 */
package com.hs.sdk.d2dmp.protocols.impl.wifidirect;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.com.hs.sdk.d2dmp.R;
import com.hs.sdk.d2dmp.protocols.channel.common.Device;
import com.hs.sdk.d2dmp.protocols.impl.sockets.BaseSocketsGameRoomActivity;
import com.hs.sdk.d2dmp.protocols.impl.sockets.HSocketsDevice;
import com.hs.sdk.d2dmp.protocols.impl.sockets.SocketsReceiver;
import com.hs.sdk.gamemanager.entities.Player;

import java.util.ArrayList;
import java.util.List;

public class WifiDirectGameRoomActivity extends BaseSocketsGameRoomActivity implements DeviceListFragment.IDeviceSelectedListener,WifiP2pManager.ConnectionInfoListener {

	/**
	 * Filled once in initWifiDirect and used each time the receiver is registered in onResume.
	 */
	private final IntentFilter intentFilter = new IntentFilter();
	private WifiP2pManager.Channel mChannel;
	private WifiP2pManager mManager;
	private boolean isWifiP2pEnabled;
	private WifiDirectBroadcastReceiver receiver;
	private DeviceListFragment dFragment;
	/**
	 * isGameHosted and isGameJoined stop repeated connection-info events from adding the host
	 * twice or asking for the port again.
	 */
	private boolean isGameHosted;
	private boolean isGameJoined;
	private Handler handler;
	
	//UI related objects
	private TextView mStatusText;
	private ListView mParticipantsTable;
	private ArrayAdapter<String> mParticipantsTableAdapter;
	private EditText mPlayerId;
	private Button mStartGameBtn;
	
	private static final String DEFAULT_PLAYER_NAME = "Player";
	
	/**
	 * Wraps each reported peer as an HWifiDirectDevice and passes the list to the dialog only
	 * while it is shown; an empty result just updates the dialog and logs.
	 */
	private WifiP2pManager.PeerListListener peerListListener = new WifiP2pManager.PeerListListener() {
		
		@Override
		public void onPeersAvailable(WifiP2pDeviceList peerList) {
			
			List<Device> deviceList=new ArrayList<Device>();
			for(WifiP2pDevice d:peerList.getDeviceList()) {
				deviceList.add(new HWifiDirectDevice(d));
			}
			
			
			if (dFragment.isVisible()) {
				dFragment.setPeers(deviceList);
			}
			
			if (peerList.getDeviceList().size() == 0) {
				Log.d("TAG", "No devices found");
				return;			
			}
			
		}
	};

	
	public WifiP2pManager.PeerListListener getPeerListListener() {
		return peerListListener;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_gameroom_wifidirect);
        
        //Initialize UI fields
        initUIFields();
        
        //Initialize Wifi Direct specific configurations
        initWifiDirect();
        
        // One fragment is made here and reused by every onJoinGame call; this activity is its
        // selection listener.
        dFragment=new DeviceListFragment();
		dFragment.setDeviceSelectionListener(this);
        
		// Created on the thread running onCreate, so runnables posted to it run on the UI thread.
		this.handler=new Handler();
		
        this.isGameJoined = false;
        this.isGameHosted = false;
    }

	private void initUIFields() {
		mStatusText =(TextView) findViewById(R.id.status);
        mParticipantsTable = (ListView) findViewById(R.id.table_participants);
        mParticipantsTableAdapter = new ArrayAdapter<String>(this, R.layout.list_item);
        mPlayerId =(EditText) findViewById(R.id.playerid);
        mStartGameBtn = (Button) findViewById(R.id.startGame);
        mParticipantsTable.setAdapter(mParticipantsTableAdapter);
        // Prefills the player name with the device maker; getPlayerName falls back to "Player"
        // only if the field is cleared.
        mPlayerId.setText(android.os.Build.MANUFACTURER);
	}
	
	private void initWifiDirect() {	
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        
        mManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        // Callbacks run on the main looper. Removing any existing group with a null listener
        // starts each session without a group, and the result is ignored.
        mChannel = mManager.initialize(this, getMainLooper(), null);   
        mManager.removeGroup(mChannel, null);
	}

	public void setIsWifiP2pEnabled(boolean isWifiP2pEnabled) {
        this.isWifiP2pEnabled = isWifiP2pEnabled;
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new receiver is made and registered on each resume and unregistered in onPause, so it
		// only listens while the activity is in the foreground.
		receiver = new WifiDirectBroadcastReceiver(mManager, mChannel, this, peerListListener);
        registerReceiver(receiver, intentFilter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mManager.removeGroup(mChannel, null);
	}	
		
	//Support methods
	private String getPlayerName(){
		String player=this.mPlayerId.getText().toString();
		if (player ==null || player.isEmpty()) {
			player=DEFAULT_PLAYER_NAME ;
		}
		
		return player;
	}
	
	/*UI view callback methods*/	
	public void onHostGame(View v) {
		// Clearing the flag lets the next group-owner connection info add the host row and show
		// the start button.
		this.isGameHosted = false;
		this.createWifiDirectGroup();
	}
	
	public void onJoinGame(View v) {
		this.isGameJoined = false;
		/* Scan for other participating game platforms*/
		mManager.discoverPeers(mChannel, new WifiP2pManager.ActionListener() {
		        @Override
		        public void onSuccess() {
		           Toast.makeText(WifiDirectGameRoomActivity.this,
		        		   "Peer discovery initiation successful", Toast.LENGTH_SHORT).show();
		          // A joining device never starts the game, so the button is hidden once discovery
		          // begins.
		          mStartGameBtn.setVisibility(View.GONE); //Hide start game button
		        }
		
		        @Override
		        public void onFailure(int reasonCode) {
		        	Toast.makeText(WifiDirectGameRoomActivity.this,
		        			"Error. Please restart this screen",Toast.LENGTH_SHORT).show();
		        }
		    });
		
		FragmentManager fm=getFragmentManager();
		dFragment.show(fm, "Peer Discovery");
		
	}
	
/*End: UI view callback methods*/	

/*Methods from IDeviceSelected interface*/
	
	public void onDeviceSelected(Device d){
		// The peer's MAC address is the connect target.
		WifiP2pDevice device=((HWifiDirectDevice)d).getWrappedDevice();
		//Connect to the selected peer using WifiP2P
		final WifiP2pConfig config = new WifiP2pConfig();
		config.deviceAddress = device.deviceAddress;
		// 0 is the lowest group-owner intent, so the device that joins does not become group
		// owner; the host is.
		config.groupOwnerIntent=0;
		// Push-button WPS setup, so no PIN has to be entered.
		config.wps.setup = WpsInfo.PBC;
		
		//Start request to connect to device
		mManager.connect(mChannel, config, null);	
	}

/* End: methods from IDeviceSelected interface*/	
	
	private void createWifiDirectGroup(){
		   mManager.createGroup(mChannel, new WifiP2pManager.ActionListener() {
		        @Override
		        public void onSuccess() {
		            // Clears the table, participant list and player indices before the host adds
		            // itself again in onConnectionInfoAvailable.
		            reset();
		        	Toast.makeText(WifiDirectGameRoomActivity.this, "Hosting service started successfully", Toast.LENGTH_SHORT).show();
		            
		        }

		        @Override
		        public void onFailure(int reason) {
		            Toast.makeText(WifiDirectGameRoomActivity.this,
		                "Error occurred. Please retry",
		                Toast.LENGTH_SHORT).show();
		        }
		    });
	}
	
	
	
	//Callbacks for Wifi-direct related events
	@Override
	public void onConnectionInfoAvailable(WifiP2pInfo info) {
		//if info have null values then return
		if(info==null) {
			return;
		}
		final String groupOwnerAddress = info.groupOwnerAddress.getHostAddress();
		 
		// Owner branch: the host builds its local socket device from the group owner's IP and
		// lists itself.
		if (info.groupFormed && info.isGroupOwner && info.groupOwnerAddress!=null ) {
			if (!isGameHosted) {
				HSocketsDevice d=getLocalDevice(info.groupOwnerAddress.getHostAddress(),getPlayerName());
				this.mParticipantsTableAdapter.add(getPlayerName() +"(" + d.getDeviceUniqueID()+")");
				mStatusText.setText("Game hosted on port:" + SocketsReceiver.getCurrentListenPort());
				this.mStartGameBtn.setVisibility(View.VISIBLE);
				this.isGameHosted = true;
			}
		} else if (info.groupFormed){
			if (!isGameJoined) {
				//Group has been formed and now join the group
				getHostPortAndJoinGame(groupOwnerAddress);
			}
		}
	}

    
    private void getHostPortAndJoinGame(final String hostIPAddress){
    	final EditText input;
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Enter Host's Port Number");

    	// Set up the input
    	input = new EditText(this);
    	// Specify the type of input expected; 
    	input.setInputType(InputType.TYPE_CLASS_NUMBER);
    	builder.setView(input);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The input is limited to digits, but an empty field or a value too large for
					// an int makes parseInt throw; then the port is asked for again.
					int serverPort;
					try {
						// For example, typing 8080 sends the join to the owner's IP on port 8080,
						// and an empty field reopens this dialog.
						serverPort= Integer.parseInt(input.getText().toString());
					} catch (NumberFormatException e) {
						getHostPortAndJoinGame(hostIPAddress);
						return;
					}
					sendJoinGameMsg(hostIPAddress, serverPort, getPlayerName());
					mStatusText.setText("Attempting to join game");
					// Set only after the join message goes out, so cancelling leaves the device
					// able to be prompted again.
					WifiDirectGameRoomActivity.this.isGameJoined = true;
			    }
		});
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
		        dialog.cancel();
		    }
		});

		builder.show();
	}
    
    
	/*
	 *Game-room related events Related methods
	 */
	private void reset(){
		mParticipantsTableAdapter.clear();
    	participantDevices.clear();
    	resetPlayerIndices();
	}
	
	/**
	 * Callback method invoked when player information is received and
	 * is associated with a specific device
	 * @param aPlayer
	 * @param aDevice
	 */
	public void onPeerInfoReceived(final Player aPlayer,final Device aDevice) {
		//Update UI with player information
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				// Posted because the adapter must be changed on the UI thread and this method may
				// be called from elsewhere; rows look like "name(id)".
				mParticipantsTableAdapter.add(aPlayer.getName() + "(" + aDevice.getDeviceUniqueID() + ")");
			}
		});
	}
	
	/**
	 * Callback method invoked when player has successfully joined
	 * game hosted by a specific peer
	 * @param hostDevice
	 */
	public void onHostAcknowledged(final Device hostDevice){
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				mStatusText.setText("Host has acknowledged");
			}
		});
	}
	
	
	@Override
	public void onPlayerJoined(final Player p, final Device d) {
		//Update UI with player information
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				mParticipantsTableAdapter.add(p.getName() + "(" + d.getDeviceUniqueID() + ")");
			}
		});
		
	}
	
}
