/*
 * Orders players randomly by shuffling the given list in place and returning that same list, not a
 * copy.
 */
package com.hs.sdk.gamemanager.turnalgos;

import com.hs.sdk.gamemanager.entities.Player;

import java.util.Collections;
import java.util.List;

public class RandomTurnSequenceAlgorithm implements HTurnSequenceAlgorithm {
    @Override
    public List<Player> getPlayersByTurnSequence(List<Player> players) {

        // The caller's list is changed; an unmodifiable list makes this throw.
        Collections.shuffle(players);

        return players;
    }
}
