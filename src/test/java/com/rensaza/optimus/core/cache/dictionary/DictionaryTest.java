/*
 * Checks DictionaryManager answers for list, SQL, uncached, parent-linked and level-coded code
 * tables in three modes: straight from the database, from ehcache and from Redis. Every test
 * reloads the rows from DictionaryRows.SQL. The cache tests fill the cache through
 * DictionaryManager.init and then disable or delete the database rows, so a right answer can only
 * have come from the cache. Answers are compared as the list of codes parsed from the JSON that a
 * DicData gives out.
 */
package com.rensaza.optimus.core.cache.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rensaza.optimus.core.cache.CacheManager;
import com.rensaza.optimus.core.cache.ehcache.EhcacheManager;
import com.rensaza.optimus.core.common.Constants;
import com.rensaza.optimus.support.DictionaryRows;
import com.rensaza.optimus.support.TestDb;
import com.rensaza.optimus.util.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Every kind of code table through DictionaryManager: from the database, ehcache and Redis. */
public class DictionaryTest {

	@BeforeClass
	public static void startContext() throws Exception {
		TestDb.startContext();
		CacheManager.init();
		EhcacheManager.init();
	}

	@Before
	public void rows() throws Exception {
		TestDb.exec(DictionaryRows.SQL);
	}

	/** The codes of the answer, as the API writes it; also checks that it names its dictionary. */
	private static List<Object> codes(String dmbId, DicData data) {
		// An empty JSON string means no data and gives an empty list. Otherwise the "value" of
		// each row under "data" is collected in order.
		List<Object> codes = new ArrayList<Object>();
		String json = data.getJSONData();
		if (json.isEmpty()) {
			return codes;
		}
		Map map = JSON.parse(json);
		assertEquals(dmbId, map.get("name"));
		for (Object row : (List) map.get("data")) {
			codes.add(((Map) row).get("value"));
		}
		return codes;
	}

	private static List<Object> data(String dmbId) throws Exception {
		return codes(dmbId, DictionaryManager.getData(dmbId));
	}

	private static List<Object> tree(String dmbId, String pvalue) throws Exception {
		return codes(dmbId, DictionaryManager.getTreeData(dmbId, pvalue));
	}

	/**
	 * Expected orders follow the test rows. T_SPEC lists its codes in reverse. Under T_PARENT a
	 * pvalue of "10" gives its children, and the string "null" gives the roots. For a level table
	 * a null pvalue gives the top level, and each code gives the level just below it.
	 */
	private static void assertEveryKind() throws Exception {
		assertEquals(Arrays.asList("1", "2"), data("T_LIST"));
		assertEquals(Arrays.asList("3", "2", "1"), data("T_SPEC"));
		assertEquals(Arrays.asList("1", "2"), data("T_SQL"));
		assertEquals(Arrays.asList("9"), data("T_NOCACHE"));
		assertEquals(Arrays.asList("11", "12"), tree("T_PARENT", "10"));
		assertEquals(Arrays.asList("10", "20"), tree("T_PARENT", "null"));
		assertEquals(Arrays.asList("110000", "120000"), tree("T_LEVEL1", null));
		assertEquals(Arrays.asList("110100"), tree("T_LEVEL1", "110000"));
		assertEquals(Arrays.asList("110101", "110102"), tree("T_LEVEL1", "110100"));
		assertEquals(Arrays.asList("11", "12"), tree("T_LEVEL0", null));
		assertEquals(Arrays.asList("1101", "1102"), tree("T_LEVEL0", "11"));
	}

	@Test
	public void fromTheDatabase() throws Exception {
		Constants.DICTIONARY_USE_CACHE = false;
		assertEveryKind();
		assertEquals("female", DicDBManager.getText("T_LIST", "2"));
		// A code containing quotes is matched as one literal value, finds no row and gives an
		// empty text.
		assertEquals("", DicDBManager.getText("T_LIST", "2' or '1'='1"));
	}

	/**
	 * The cache flag, target and Redis loading flag are global and are set before init, which
	 * fills the cache from the database.
	 */
	private static void loadCacheThenChangeTheDatabase(int target) throws Exception {
		Constants.DICTIONARY_USE_CACHE = true;
		Constants.CACHE_TARGET = target;
		Constants.CACHE_LOAD_REDIS = true;
		DictionaryManager.init();
		// answers now come from the cache, except T_NOCACHE (hcLx 0) and the level trees below their
		// top level (the cache holds what getTreeData(dmbId, null) gives: the top level)
		TestDb.exec("UPDATE t_pt_dmsjb SET QY_BJ='0' WHERE DMB_ID NOT IN ('T_NOCACHE','T_LEVEL1','T_LEVEL0'); DELETE FROM t_test_code");
	}

	@Test
	public void fromEhcache() throws Exception {
		loadCacheThenChangeTheDatabase(Constants.CACHE_TARGET_JVM);
		assertEveryKind();
		// a tree's rows gone from the cache while its definition stays: the database answers
		CacheManager.getBlock(Constants.CACHE_DICTIONARY_INDEX).remove("T_PARENT");
		// The rows are restored because the update in loadCacheThenChangeTheDatabase disabled
		// T_PARENT in the database, and the lookup now has to be answered there.
		TestDb.exec(DictionaryRows.SQL);
		assertEquals(Arrays.asList("11", "12"), tree("T_PARENT", "10"));
	}

	@Test
	public void fromRedis() throws Exception {
		loadCacheThenChangeTheDatabase(Constants.CACHE_TARGET_REDIS);
		assertEveryKind();
	}

	@Test
	public void dicDataTextFromListAndFromJson() throws Exception {
		Constants.DICTIONARY_USE_CACHE = false;
		// A DicData from the database and one rebuilt by setData from its JSON must give the same
		// texts. An unknown code gives "" and an empty code gives null.
		DicData data = DictionaryManager.getData("T_LIST");
		DicData json = new DicData();
		json.setData(data.getJSONData());
		for (DicData d : new DicData[] { data, json }) {
			assertEquals("male", d.getText("1"));
			assertEquals("", d.getText("7"));
			assertNull(d.getText(""));
		}
	}
}
