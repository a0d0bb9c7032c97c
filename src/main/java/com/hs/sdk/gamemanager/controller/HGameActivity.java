package com.hs.sdk.gamemanager.controller;

import android.app.Activity;
import android.os.Bundle;

import com.hs.sdk.gamemanager.entities.Player;
import com.hs.sdk.gamemanager.exceptions.HGameManagementException;

import java.util.ArrayList;
import java.util.List;

/**
 * A game may extend this class which takes turn sequence cares of this.
 */
public abstract class HGameActivity extends Activity implements HGameEventsListener {
    public static final String PLAYERS_LIST = "PLAYERS_LIST";
    /**
     * list of players of the current game
     */
    private List<Player> players;
    /**
     * Turn order of the player whose turn it is.
     */
    private int currentPlayerIndex;

    /**
     * Prepares players list for the game
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list comes from the launching intent under PLAYERS_LIST; if the extra is absent,
        // the list is empty and initGame later reports zero players.
        players = getIntent().getParcelableArrayListExtra(PLAYERS_LIST);
        if (players == null) {
            players = new ArrayList<Player>();
        }

    }

    /**
     * Requires a non-empty players list, and starts the turn index at zero.
     */
    private void initGame() throws HGameManagementException {

        if(players == null || players.size() == 0){
            throw new HGameManagementException("Number of players cannot be 0");
        }
        currentPlayerIndex = 0;


    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // A failed check is only logged, so the game still starts, and with no players the
        // game is told that it is no one's turn.
        try {
            initGame();
        } catch (HGameManagementException e) {
            e.printStackTrace();
        }
        // Set after initGame so the first getNextPlayer call wraps to index 0 instead of skipping
        // to 1.
        currentPlayerIndex = -1;//to invite first player, we user -1 as current player index. Refer getNextPlayer() method.
        runGame();
    }

    /**
     * give the player who's turn is next.
     */
    private Player getNextPlayer() {


        // Wraps to 0 after the last index, so turns cycle; with three players, 0, 1, 2, 0 and so
        // on.
        if (currentPlayerIndex == -1 || currentPlayerIndex == (players.size() - 1)) {
            currentPlayerIndex = 0;
        }else{
            currentPlayerIndex++;
        }

        // The player is found by matching turn order against the index, not by list position, so
        // turn orders should run 0 to size-1 with no gaps.
        for (Player p: players) {
            if (p.getTurnOrder() == currentPlayerIndex) {
                return p;
            }
        }

        // Null when no player holds that turn order; onTurnOf then receives null.
        return null;
    }

    /**
     * runs the process of game. BY taking care of sequence.
     */
    private void runGame() {
        // Each call moves the turn forward by one before telling the listener.
        Player currentPlayer = getNextPlayer();
        onTurnOf(currentPlayer);
    }

    /**
     * When a player is done with his turn, he can call this method
     */
    protected void notifyTurnOver(){

        // Advances to the next player, so calling this twice skips a turn.
        runGame();
    }

    /**
     * @return Player object who has current turn
     */
    protected Player getCurrentPlayer(){

        // Matches turn order, as getNextPlayer does.
        return getPlayerByIndex(currentPlayerIndex);
    }

    /**
     * returns a player object for a given turnIndex
     */
    protected Player getPlayerByIndex(int turnIndex){
        // Returns the first player with the given turn order, or null if none has it.
        for (Player p: players) {
            if (p.getTurnOrder() == turnIndex) {
                return p;
            }
        }

        return null;
    }
}
