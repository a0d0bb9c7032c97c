/*
 * Checks that each of 20 calls on a copy of six players returns those same players, and that the
 * orders collected are not all equal.
 */
package com.hs.sdk.gamemanager.turnalgos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hs.sdk.gamemanager.entities.Player;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class RandomTurnSequenceAlgorithmTest {

	@Test
	public void returnsThePlayersInShuffledOrders() {
		List<Player> players = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			players.add(new Player("P" + i, "device" + i));
		}
		HashSet<List<Player>> orders = new HashSet<>();
		for (int i = 0; i < 20; i++) {
			List<Player> order = new RandomTurnSequenceAlgorithm().getPlayersByTurnSequence(new ArrayList<>(players));
			assertEquals(new HashSet<>(players), new HashSet<>(order));
			orders.add(order);
		}
		// With six players there are 720 possible orders, so twenty identical results should not
		// occur if the order is really shuffled.
		assertTrue(orders.size() > 1);
	}
}
