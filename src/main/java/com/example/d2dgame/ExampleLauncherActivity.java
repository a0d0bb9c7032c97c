package com.example.d2dgame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hs.sdk.d2dmp.protocols.ProtocolChooserActivity;

/**
 * The example app's start: opens the SDK's protocol chooser, naming ExampleGameActivity as the
 * game that the chosen game room starts.
 */
public class ExampleLauncherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = new Intent(this, ProtocolChooserActivity.class);
		// The package and the simple class name travel separately; the game rooms join them with a
		// dot to build the activity's class name.
		in.putExtra(ProtocolChooserActivity.TARGET_ACTIVITY_PACKAGE_NAME,
				ExampleGameActivity.class.getPackage().getName());
		in.putExtra(ProtocolChooserActivity.TARGET_ACTIVITY_CLASS_NAME,
				ExampleGameActivity.class.getSimpleName());
		startActivity(in);
		// Finishing here means Back from the chooser does not return to this screen.
		finish();
	}
}
