/*
 * Builds a one-screen counter game in code and answers the turn, move and pause callbacks of its
 * multiplayer base activity. onCreate stacks turn, count and state labels above a Move button. The
 * button's listener raises the count, shows it and publishes it as a move. onTurnOf decides
 * whether this device may press Move, and onReceiveMove overwrites count with a peer's value, so
 * the field always holds the latest count from either side.
 */
package com.example.d2dgame;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs.sdk.gamemanager.controller.HMultiplayerGameActivity;
import com.hs.sdk.gamemanager.data.HDataBundle;
import com.hs.sdk.gamemanager.entities.Player;

/**
 * Example game: the players take turns adding one to a shared count. The local player whose turn
 * it is presses Move, which sends the new count to the other devices and ends the turn.
 */
public class ExampleGameActivity extends HMultiplayerGameActivity {

	/**
	 * Key of the count in every move bundle; the Move listener writes it and onReceiveMove reads
	 * it back.
	 */
	static final String COUNT = "COUNT";

	private TextView mTurnText;
	private TextView mCountText;
	private TextView mGameStateText;
	private Button mMoveBtn;
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mTurnText = new TextView(this);
		mCountText = new TextView(this);
		mGameStateText = new TextView(this);
		mMoveBtn = new Button(this);
		mMoveBtn.setText("Move");
		mMoveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HDataBundle move = new HDataBundle();
				// Pre-increment, so the bundle carries the new value: a count of 3 becomes 4, and
				// 4 is sent and shown.
				move.put(COUNT, ++count);
				mCountText.setText("Count: " + count);
				publishMove(move, true);
			}
		});
		layout.addView(mTurnText);
		layout.addView(mCountText);
		layout.addView(mGameStateText);
		layout.addView(mMoveBtn);
		setContentView(layout);
	}

	@Override
	public void onTurnOf(Player player) {
		// A null player leaves no one to move, so the button is disabled before any name is read.
		if (player == null) {
			mTurnText.setText("No players");
			mMoveBtn.setEnabled(false);
			return;
		}
		mTurnText.setText("Turn of " + player.getName());
		// Move is enabled only on the device whose player holds the turn; the others wait for
		// onReceiveMove.
		mMoveBtn.setEnabled(isLocalPlayer(player));
	}

	@Override
	public void onReceiveMove(HDataBundle data) {
		count = data.getInt(COUNT);
		mCountText.setText("Count: " + count);
	}

	@Override
	public void onGamePaused(Player pausedPlayer) {
		mGameStateText.setText("Paused by " + pausedPlayer.getName());
	}

	@Override
	public void onGameResume() {
		mGameStateText.setText("Resumed");
	}
}
