package com.hs.sdk.gamemanager.controller;

import com.hs.sdk.gamemanager.data.HDataBundle;
import com.hs.sdk.gamemanager.entities.Player;

/**
 * An interface to be implemented by class expecting to receive events on data
 * arrival.
 */
public interface HD2DGameEventsListener {

	/**
	 * Called on data arrival.
	 * 
	 */
	public void onReceiveMove(HDataBundle data);
	
	/**
	 * Called with the player whose device paused the game.
	 */
	public void onGamePaused(Player pausedPlayer);
	
	/**
	 * Called when a paused game continues.
	 */
	public void onGameResume();
}
