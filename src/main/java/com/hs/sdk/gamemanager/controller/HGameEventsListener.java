package com.hs.sdk.gamemanager.controller;

import com.hs.sdk.gamemanager.entities.Player;

/**
 * Receives the turn changes that HGameActivity drives through runGame.
 */
public interface HGameEventsListener {
    /**
     * This method is called when turn is of $player. Player spects to make moves etc.
     * when a player's turn is over, player must call notifyTurnOver() method from
     * update controller
     */
    void onTurnOf(Player player);
}
