/*
 * Unit tests cover the util helpers: name and value conversion in StringUtil, bean and map copying
 * in BeanUtil, JSON and serialization round trips, id ordering from UuidGenerator, Conversion's
 * handling of setter-only properties, and TreeUtil's tree building and check marking. Each test
 * builds its own inputs, and the row helper makes the plain maps that TreeUtil reads.
 */
package com.rensaza.optimus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rensaza.optimus.core.cache.CacheElement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class UtilTest {

	/** A plain bean (no @Table) for BeanUtil. */
	public static class Person {
		private String name;
		private Integer age;
		private Calendar born;
		private BigDecimal pay;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public Integer getAge() { return age; }
		public void setAge(Integer age) { this.age = age; }
		public Calendar getBorn() { return born; }
		public void setBorn(Calendar born) { this.born = born; }
		public BigDecimal getPay() { return pay; }
		public void setPay(BigDecimal pay) { this.pay = pay; }
	}

	@Test
	public void stringUtilConvertsNamesAndValuesWithDateUtil() {
		assertEquals("user_name", StringUtil.camelToUnderline("userName"));
		assertEquals("userName", StringUtil.underlineToCamel("USER_NAME"));
		Calendar c = (Calendar) StringUtil.String2Object(Calendar.class, "2024-01-02 03:04:05");
		assertEquals("2024-01-02 03:04:05", StringUtil.object2String(c, 0, -1));
		assertEquals("2024-01-02", StringUtil.object2String(c, 1, -1));
		assertEquals("2024-01-02", StringUtil.String2Object(java.sql.Date.class, "2024-01-02").toString());
		// A date-only string read as a Timestamp is expected at midnight, printed as 00:00:00.0.
		assertEquals("2024-01-02 00:00:00.0", StringUtil.String2Object(java.sql.Timestamp.class, "2024-01-02").toString());
		assertEquals("1.50", StringUtil.object2String(new BigDecimal("1.5"), 0, 2));
		// A blank string is expected to give null rather than a parse failure.
		assertNull(StringUtil.String2Object(Integer.class, " "));
	}

	@Test
	public void beanUtilMovesBeansToMapsAndBack() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", "ann");
		map.put("age", "31");
		map.put("born", "1990-05-06");
		map.put("pay", "12.5");
		// All map values are strings, and each is converted by the property's type, so "31"
		// becomes Integer 31 and "1990-05-06" a Calendar.
		Person p = (Person) BeanUtil.mapToBean(map, BeanUtil.newInstance(Person.class));
		assertEquals("ann", p.getName());
		assertEquals(Integer.valueOf(31), p.getAge());
		assertEquals(1990, p.getBorn().get(Calendar.YEAR));
		// The trailing 1 and -1 match the object2String arguments above, so born comes back as the
		// date alone.
		Map<String, String> back = BeanUtil.beanToMap(p, false, 1, -1);
		assertEquals("1990-05-06", back.get("born"));
		assertEquals("31", back.get("age"));
		p.setPay(null);
		// By default a null property is left out of the map; passing true keeps it as an empty
		// string.
		assertTrue(!BeanUtil.beanToMap(p).containsKey("pay"));
		assertEquals("", BeanUtil.beanToMap(p, true).get("pay"));
	}

	@Test
	public void jsonAndSerializeRoundTrip() {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("a", Arrays.asList(1, 2));
		assertEquals("{\"a\":[1,2]}", JSON.toJSON(m));
		assertEquals(Arrays.asList(1, 2), JSON.parse("{\"a\":[1,2]}").get("a"));

		CacheElement e = new CacheElement("k", new ArrayList<Object>(Arrays.asList("x", 2)));
		e.setTimeToIdleSeconds(7);
		// The round trip must keep the creation time equal to the original's, not reset it on
		// reading.
		CacheElement back = SerializeUtil.unserialize(SerializeUtil.serialize(e), CacheElement.class);
		assertEquals("k", back.getKey());
		assertEquals(Arrays.asList("x", 2), back.getValue());
		assertEquals(7, back.getTimeToIdleSeconds());
		assertEquals(e.getCreatedTimeMillis(), back.getCreatedTimeMillis());
	}

	@Test
	public void longIdsDifferWithinOneMillisecond() {
		long last = 0;
		// A thousand calls in quick succession must give strictly rising ids, so ids made within
		// one millisecond still differ.
		for (int i = 0; i < 1000; i++) {
			long id = UuidGenerator.getLongId();
			assertTrue(id > last);
			last = id;
		}
	}

	/** A setter without a getter. */
	public static class WriteOnly {
		public String getName() { return "ann"; }
		public void setSecret(String secret) { }
	}

	@Test
	public void conversionLeavesOutWriteOnlyProperties() throws Exception {
		// Only name has a getter; secret, having just a setter, must not appear as a key.
		assertEquals(Collections.singleton("name"), Conversion.convertBean(new WriteOnly()).keySet());
	}

	@Test
	public void treeUtilBuildsAndChecksTheTree() {
		List<Map> rows = new ArrayList<Map>();
		rows.add(row("code", "1", "pcode", "0"));
		rows.add(row("code", "2", "pcode", "1"));
		rows.add(row("code", "3", "pcode", null));
		// Rows link to parents through pcode. Only two nodes are expected, the row with a null
		// pcode being dropped, with keys renamed to id and pId.
		List<Map> tree = TreeUtil.makeTree(rows, "pcode", "code");
		assertEquals(2, tree.size());
		assertEquals(row("id", "2", "pId", "1"), tree.get(1));
		// A node is marked checked=true when its id matches a fid value; others get no checked key
		// at all.
		TreeUtil.makeCheckedTree(tree, Arrays.<Map>asList(row("fid", "2")), "fid");
		assertNull(tree.get(0).get("checked"));
		assertEquals(true, tree.get(1).get("checked"));
	}

	/**
	 * Arguments are read as key, value pairs; an odd count would throw
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	private static Map row(String... kv) {
		Map m = new HashMap();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}
}
