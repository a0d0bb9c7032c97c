/*
 * Lets the user pick a transport (sockets, Wi-Fi Direct or Bluetooth) from a radio group and opens
 * the matching game-room activity. The target game activity's package and class names arrive as
 * extras on this activity's intent and are passed on unchanged, so the chosen game room can later
 * launch the game.
 */
package com.hs.sdk.d2dmp.protocols;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.com.hs.sdk.d2dmp.R;
import com.hs.sdk.d2dmp.protocols.impl.bluetooth.BluetoothMPActivity;
import com.hs.sdk.d2dmp.protocols.impl.sockets.SocketsGameRoomActivity;
import com.hs.sdk.d2dmp.protocols.impl.wifidirect.WifiDirectGameRoomActivity;

public class ProtocolChooserActivity extends Activity implements
		View.OnClickListener {
	
	/**
	 * Extra key for the package of the game activity to launch; the game rooms read it back with
	 * this same constant, as they do the class-name key below.
	 */
	public static final String TARGET_ACTIVITY_PACKAGE_NAME
	= "TARGET_ACTIVITY_PACKAGE_NAME";
	
	public static final String TARGET_ACTIVITY_CLASS_NAME
	= "TARGET_ACTIVITY_CLASS_NAME";

	private RadioGroup radioProtocol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_protocol);

		Button nextButton = (Button) findViewById(R.id.btnNext);
		radioProtocol = (RadioGroup) findViewById(R.id.radioProtocol);
		
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int selectedId = radioProtocol.getCheckedRadioButtonId();

		RadioButton rb = (RadioButton) findViewById(selectedId);
		// The protocol is chosen by the selected button's tag, not its visible label, compared
		// against the protocol string resources.
		String tag = (String) rb.getTag();
		
		Intent in = null;
		
		if(tag.equals(getString(R.string.protocol_sockets))) {
			in = new Intent(this, SocketsGameRoomActivity.class);
		}  else if(tag.equals(getString(R.string.protocol_wifi_direct))) {
			in = new Intent(this, WifiDirectGameRoomActivity.class);
		} else if(tag.equals(getString(R.string.protocol_bluetooth))) {
			in = new Intent(this, BluetoothMPActivity.class);
		}
		
		// Forward the target activity to the chosen game room
		in.putExtra(TARGET_ACTIVITY_PACKAGE_NAME, getIntent().getStringExtra(TARGET_ACTIVITY_PACKAGE_NAME));
		in.putExtra(TARGET_ACTIVITY_CLASS_NAME, getIntent().getStringExtra(TARGET_ACTIVITY_CLASS_NAME));
		
		startActivity(in);
	}

}
