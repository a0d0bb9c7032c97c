/*
 * Round-trips bundles through the JSON convertor. One bundle holds a value of every scalar and
 * array type it can put, plus a nested bundle, and each must come back through its typed getter
 * along with the identifiers. A payload that is not JSON must surface from decode as
 * IllegalArgumentException.
 */
package com.hs.sdk.d2dmp.protocols.channel.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hs.sdk.gamemanager.data.HDataBundle;

import org.junit.Test;

public class JSONMessageConvertorTest {

	private final JSONMessageConvertor<HDataBundle> coder = new JSONMessageConvertor<>(HDataBundle.class);

	@Test
	public void everyPutTypeAndSubBundleComeBackThroughTheirGetters() {
		HDataBundle b = new HDataBundle("GAME_MOVE");
		// Each scalar is boxed as its own type, so 5 and 5L go in as an Integer and a Long; the
		// typed getters below check that each keeps its Java type after decoding.
		b.put("i", 5); b.put("l", 5L); b.put("f", 1.5f); b.put("c", 'x'); b.put("b", (byte) 7);
		b.put("s", (short) 3); b.put("z", true); b.put("str", "text");
		b.put("ia", new int[] {1, 2}); b.put("la", new long[] {3L}); b.put("fa", new float[] {0.5f});
		b.put("da", new double[] {2.5}); b.put("ca", new char[] {'a', 'b'}); b.put("ba", new byte[] {1, -1});
		b.put("sa", new short[] {4}); b.put("za", new boolean[] {true, false}); b.put("stra", new String[] {"p", "q"});
		HDataBundle sub = new HDataBundle("PLAYER_INFO");
		sub.put("PLAYER_ORDER", 2);
		// A nested bundle under key "0", the way player lists are keyed in the game rooms, checks
		// that an inner bundle keeps its identifier and contents.
		b.put("0", sub);

		HDataBundle r = coder.decode(coder.encode(b));

		assertEquals("GAME_MOVE", r.getIdentifier());
		// A delta of 0 compares floats exactly, which holds because 1.5 and 0.5 are exact in
		// binary.
		assertEquals(5, r.getInt("i")); assertEquals(5L, r.getLong("l")); assertEquals(1.5f, r.getFloat("f"), 0);
		assertEquals('x', r.getChar("c")); assertEquals(7, r.getByte("b")); assertEquals(3, r.getShort("s"));
		assertTrue(r.getBoolean("z")); assertEquals("text", r.getString("str"));
		assertArrayEquals(new int[] {1, 2}, r.getIntArray("ia")); assertArrayEquals(new long[] {3L}, r.getLongArray("la"));
		assertArrayEquals(new float[] {0.5f}, r.getFloatArray("fa"), 0); assertArrayEquals(new double[] {2.5}, r.getDoubleArray("da"), 0);
		assertArrayEquals(new char[] {'a', 'b'}, r.getCharArray("ca")); assertArrayEquals(new byte[] {1, -1}, r.getByteArray("ba"));
		assertArrayEquals(new short[] {4}, r.getShortArray("sa")); assertArrayEquals(new boolean[] {true, false}, r.getBooleanArray("za"));
		assertArrayEquals(new String[] {"p", "q"}, r.getStringArray("stra"));
		assertEquals("PLAYER_INFO", r.getHDataBundle("0").getIdentifier());
		assertEquals(2, r.getHDataBundle("0").getInt("PLAYER_ORDER"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void aMessageThatIsNotJsonIsRefused() {
		coder.decode("not json".getBytes());
	}
}
