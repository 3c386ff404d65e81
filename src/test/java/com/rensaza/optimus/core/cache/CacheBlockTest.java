/*
 * Runs one sequence of put, get, mget, keys, remove and clear against a CacheBlock from
 * CacheManager under each cache target, Redis and the JVM ehcache, then checks when CacheElement
 * entries with idle and live times expire. The static Constants.CACHE_TARGET read by getBlock
 * decides which store the block uses, so it is set on every call to block(). Both managers are
 * initialized once before any test.
 */
package com.rensaza.optimus.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rensaza.optimus.core.cache.ehcache.EhcacheManager;
import com.rensaza.optimus.core.common.Constants;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

/** CacheManager blocks on both targets: Redis (as shipped) and ehcache. */
public class CacheBlockTest {

	@BeforeClass
	public static void init() {
		CacheManager.init();
		EhcacheManager.init();
	}

	/**
	 * Sets the global target before asking for the block, and clears the block so entries left by
	 * earlier runs cannot change the key counts.
	 */
	private static CacheBlock block(int target, int index) {
		Constants.CACHE_TARGET = target;
		CacheBlock block = CacheManager.getBlock(index);
		block.clear();
		return block;
	}

	/**
	 * put returns the value it replaced, so the first put of a gives null and the second gives
	 * back "1". mget keeps the order of its keys and puts null for a missing key. remove with
	 * several keys returns their values in that order.
	 */
	private static void exercise(CacheBlock block) {
		assertNull(block.put("a", "1"));
		assertEquals("1", block.put("a", "2"));
		block.put("b", 3);
		block.put("c", "x");
		assertEquals("2", block.get("a"));
		assertEquals(Arrays.asList("2", null, 3), block.mget("a", "none", "b"));
		assertEquals(new HashSet<String>(Arrays.asList("a", "b", "c")), block.keys());
		assertEquals(3, block.getKeysCount());
		assertEquals("x", block.remove("c"));
		assertEquals(Arrays.asList("2", 3), block.remove("a", "b"));
		assertEquals(0, block.getKeysCount());
		block.put("d", "y");
		block.clear();
		assertNull(block.get("d"));
	}

	/**
	 * The value is the key plus "-value". A time of 0 sets no limit, as the "keep" entries show.
	 */
	private static CacheElement element(String key, int idle, int live) {
		CacheElement e = new CacheElement(key, key + "-value");
		e.setTimeToIdleSeconds(idle);
		e.setTimeToLiveSeconds(live);
		return e;
	}

	@Test
	public void redisBlockOperationsAndExpiry() throws Exception {
		CacheBlock block = block(Constants.CACHE_TARGET_REDIS, 5);
		exercise(block);
		Calendar when = Calendar.getInstance();
		block.put("when", when);
		assertEquals(when.getTimeInMillis(), ((Calendar) block.get("when")).getTimeInMillis());
		block.put(element("idle", 2, 0));
		block.put(element("live", 30, 1));
		block.put(element("keep", 0, 0));
		// Trace: at 1.3s "live" is gone after its 1s live time despite its 30s idle time. "idle"
		// (2s) is read at 1.3s and again at 2.6s, which restarts its clock. It expires only after
		// a further 2.3s with no read.
		Thread.sleep(1300);
		assertNull("the smaller non-zero time wins", block.get("live"));
		assertEquals("idle-value", block.get("idle"));
		Thread.sleep(1300);
		assertEquals("a read renews the idle time", "idle-value", block.get("idle"));
		Thread.sleep(2300);
		assertNull(block.get("idle"));
		assertEquals("keep-value", block.get("keep"));
	}

	@Test
	public void ehcacheBlockOperationsAndExpiry() throws Exception {
		CacheBlock block = block(Constants.CACHE_TARGET_JVM, Constants.CACHE_PUBLIC_INDEX);
		exercise(block);
		block.put(element("idle", 1, 0));
		block.put(element("live", 0, 1));
		block.put(element("keep", 0, 0));
		// At 1.5s both the 1s idle entry and the 1s live entry have expired, while the entry with
		// both times at 0 remains.
		Thread.sleep(1500);
		assertNull(block.get("idle"));
		assertNull(block.get("live"));
		assertEquals("keep-value", block.get("keep"));
	}
}
