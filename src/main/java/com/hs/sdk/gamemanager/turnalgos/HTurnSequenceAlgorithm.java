package com.hs.sdk.gamemanager.turnalgos;

import com.hs.sdk.gamemanager.entities.Player;

import java.util.List;

/**
 * Implementations set the turn order as the order of the returned list, with the first element
 * moving first.
 */
public interface HTurnSequenceAlgorithm {
    /**
     * Returns order of turns of players.
     *
     * @param players list of players
     * @return list of players in a sequence. Their order represents their order of turns.
     * For ex: The first player in the list will have first turn. second player in the list will have second turn and so on.
     */
    List<Player> getPlayersByTurnSequence(List<Player> players);
}
