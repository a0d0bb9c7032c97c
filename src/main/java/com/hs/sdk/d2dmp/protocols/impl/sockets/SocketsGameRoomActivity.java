/*
 * Provides the lobby screen. The host button resets the roster, registers this device as turn 0
 * and shows its address and listen port. The join button sends a join request to the typed address
 * and port. Roster and status callbacks from the base class go through handler, so the list and
 * status views change on the thread that created it.
 */
package com.hs.sdk.d2dmp.protocols.impl.sockets;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.com.hs.sdk.d2dmp.R;
import com.hs.sdk.d2dmp.protocols.channel.common.Device;
import com.hs.sdk.gamemanager.entities.Player;

import java.util.List;

public class SocketsGameRoomActivity extends BaseSocketsGameRoomActivity 
{
	private static final String DEFAULT_PLAYER_NAME = "Player";

	private TextView mStatusText;
	private ListView mParticipantsTable; 
	private EditText mPortNumber, mIPAddress, mPlayerId;
	
	private ArrayAdapter<String> mParticipantsTableAdapter;
	
	private Button mStartGameBtn;
	
	Handler handler; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gameroom_sockets);

		mStatusText = (TextView)findViewById(R.id.status);
		mParticipantsTable = (ListView)findViewById(R.id.table_participants);
		mPortNumber = (EditText)findViewById(R.id.portnumber);
		mIPAddress = (EditText)findViewById(R.id.ipaddress);
		mPlayerId = (EditText)findViewById(R.id.playerid);
		mStartGameBtn = (Button)findViewById(R.id.startGame); 
		
		// The manufacturer name fills the player field as a default.
		mPlayerId.setText(Build.MANUFACTURER);
		mParticipantsTableAdapter = new ArrayAdapter<String>(this, R.layout.list_item);
		mParticipantsTable.setAdapter(mParticipantsTableAdapter);
		
		// Created in onCreate on the main thread, so posted runnables run on that thread's looper.
		handler = new Handler();
	}
	
	public void onHostGame(View v)
	{
		reset();
		mStartGameBtn.setVisibility(View.VISIBLE);
		mStatusText.setText("Starting hosting service");

		// The last site-local IPv4 address in the list is the one shown to clients as the host
		// address.
		List<String> ips = getIPAddressList();
		//use the last site-local address found
		String ipAddress = ips.get(ips.size()-1);
		
		mStatusText.setText("Hosted. Clients can use IP:" + ipAddress + " and port:" + SocketsReceiver.getCurrentListenPort());
		
		//we have to get this device up 'somehow'. The participants table must have this players details added to it as well
		HSocketsDevice d = getLocalDevice(ipAddress, getPlayerName());
		
		// Entries read "name(ip:port)", the same form the peer callbacks use.
		mParticipantsTableAdapter.add(getPlayerName() + "("+d.getDeviceUniqueID()+")");
	}

	private void reset() 
	{
		// Clearing the list, map and turn counter together lets hosting restart with the host
		// again taking turn 0.
		mParticipantsTableAdapter.clear();
		participantDevices.clear();
		resetPlayerIndices();
	}

	public void onJoinGame(View v)
	{
		//if I am joining the game, I dont want to show the start game thing
		mStartGameBtn.setVisibility(View.GONE);
		
		String ip = mIPAddress.getText().toString();
		int port;
		try
		{
			// A non-numeric or empty port ends the join with a status message, and nothing is
			// sent.
			port = Integer.parseInt(mPortNumber.getText().toString());
		}
		catch (NumberFormatException e)
		{
			mStatusText.setText("Enter the host's port number");
			return;
		}
		
		sendJoinGameMsg(ip, port, getPlayerName());
		mStatusText.setText("Attempting to join game"); 
	}	
	
	private String getPlayerName() 
	{
		String player = mPlayerId.getText().toString();
		// An empty field falls back to "Player".
		if (player == null || player.isEmpty())
			player = DEFAULT_PLAYER_NAME; 
		return player;
	}
	
	
	@Override
	public void onPeerInfoReceived(final Player aPlayer, final Device aDevice) 
	{
		// Posted to the handler so the adapter is changed on the UI thread, whichever thread
		// delivers the callback.
		handler.post(new Runnable()
		{
			@Override
			public void run() 
			{
				mParticipantsTableAdapter.add(aPlayer.getName() + "("+aDevice.getDeviceUniqueID()+")");
			}
		});
	}

	@Override
	public void onHostAcknowledged(final Device hostDevice) 
	{
		handler.post(new Runnable()
		{
			@Override
			public void run() 
			{
				mStatusText.setText("Host has acknowledged");
			}
		});
	}

	@Override
	public void onPlayerJoined(final Player p, final Device d) 
	{
		handler.post(new Runnable()
		{
			@Override
			public void run() 
			{
				mParticipantsTableAdapter.add(p.getName() + "("+d.getDeviceUniqueID()+")");
			}
		});
	}
}
