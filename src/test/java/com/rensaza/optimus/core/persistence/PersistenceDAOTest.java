/*
 * Exercises the default IPersistenceDAO against a t_test_user table recreated before each test. It
 * covers entity insert, update, delete and key lookups, SQL queries to maps and beans, batches,
 * paging, a stored procedure and BLOB access. Paging with no explicit page reads its settings from
 * the OptimusRequest bound in ThreadLocalManager and writes the totals to the bound
 * OptimusResponse. For that reason each test clears the thread locals first, and bindRequest sets
 * both under the keys the DAO reads.
 */
package com.rensaza.optimus.core.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.rensaza.optimus.core.common.ThreadLocalManager;
import com.rensaza.optimus.core.exception.OptimusException;
import com.rensaza.optimus.core.persistence.dao.DAOManager;
import com.rensaza.optimus.core.persistence.dao.IPersistenceDAO;
import com.rensaza.optimus.core.persistence.dialect.MySQLDialect;
import com.rensaza.optimus.core.persistence.jdbc.StoredProcParam;
import com.rensaza.optimus.core.persistence.result.BlobHandler;
import com.rensaza.optimus.core.web.event.OptimusRequest;
import com.rensaza.optimus.core.web.event.OptimusResponse;
import com.rensaza.optimus.support.Requests;
import com.rensaza.optimus.support.TestDb;
import com.rensaza.optimus.support.TestUserBO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.SequenceInputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The default DAO as DAOManager registers it in a root context, on the local MariaDB. */
public class PersistenceDAOTest {

	/**
	 * Shared by every test and looked up once, after the context has started.
	 */
	private static IPersistenceDAO dao;

	@BeforeClass
	public static void startContext() throws Exception {
		TestDb.startContext();
		dao = DAOManager.getPersistenceDAO();
	}

	@Before
	public void freshTable() throws Exception {
		TestDb.exec(TestUserBO.DDL);
		// Drops request and response bindings left by a paging test so they cannot steer the
		// queries of the next test.
		ThreadLocalManager.clear();
	}

	/**
	 * Inserts c, a, e, b, d with ages 2, 0, 4, 1, 3 (each letter's distance from a), so name order
	 * differs from insert order. The list is returned so tests can use the generated ids.
	 */
	private List<TestUserBO> insertFive() throws OptimusException {
		List<TestUserBO> list = new ArrayList<TestUserBO>();
		for (String name : new String[] { "c", "a", "e", "b", "d" }) {
			list.add(new TestUserBO(name, name.charAt(0) - 'a'));
		}
		dao.insert(list);
		return list;
	}

	@Test
	public void registeredForTheDefaultSourceWithItsDbType() {
		assertEquals("mysql", dao.getDbType());
	}

	@Test
	public void insertUpdateDeleteAnEntity() throws Exception {
		TestUserBO bo = new TestUserBO("ann", 30);
		Calendar birthday = Calendar.getInstance();
		birthday.set(1990, Calendar.MAY, 6, 7, 8, 9);
		bo.setBirthday(birthday);
		dao.insert(bo);
		TestUserBO read = dao.queryByKey(TestUserBO.class, bo.getId());
		assertEquals("ann", read.getName());
		// Compared in whole seconds so the sub-second precision of the stored column does not
		// matter.
		assertEquals(birthday.getTimeInMillis() / 1000, read.getBirthday().getTimeInMillis() / 1000);

		// A fresh bean with only the id, a name and an explicit null age. The update writes the
		// name and sets AGE to NULL but leaves BIRTHDAY alone, which the count query below
		// confirms.
		TestUserBO change = new TestUserBO();
		change.setId(bo.getId());
		change.setName("bea");
		change.setAge(null);
		assertEquals(1, dao.update(change));
		// The list form of queryByKey returns one entity per key given.
		read = dao.queryByKey(TestUserBO.class, Arrays.<Object>asList(bo.getId())).get(0);
		assertEquals("bea", read.getName());
		assertEquals(Integer.valueOf(0), read.getAge()); // SQL NULL read through getInt
		assertEquals(1, dao.queryForInt("select count(*) from t_test_user where AGE is null and BIRTHDAY is not null", null));

		dao.delete(read);
		// A key with no row gives null rather than an exception.
		assertNull(dao.queryByKey(TestUserBO.class, bo.getId()));
	}

	@Test
	public void batchInsertAndDeleteAndDeleteByKey() throws Exception {
		List<TestUserBO> list = insertFive();
		assertEquals(5, dao.queryForInt("select count(*) from t_test_user", null));
		// Deleting the first two entities leaves three. deleteByKey then takes a single key,
		// returning the row count, and then a list of keys.
		dao.delete(list.subList(0, 2));
		assertEquals(3, dao.queryForInt("select count(*) from t_test_user", null));
		assertEquals(1, dao.deleteByKey(TestUserBO.class, list.get(2).getId()));
		dao.deleteByKey(TestUserBO.class, Arrays.asList(list.get(3).getId(), list.get(4).getId()));
		assertEquals(0, dao.queryForInt("select count(*) from t_test_user", null));
	}

	@Test
	public void queriesToMapsEntitiesAndStatements() throws Exception {
		insertFive();
		String sql = "select NAME as USER_NAME, AGE from t_test_user where NAME=?";
		// By default column labels come back in camel case, so USER_NAME becomes userName. Passing
		// false keeps the labels as the database gives them.
		assertEquals("a", dao.queryForList(sql, Arrays.asList("a")).get(0).get("userName"));
		assertEquals("a", dao.queryForList(sql, Arrays.asList("a"), false).get(0).get("USER_NAME"));
		List<TestUserBO> bos = dao.queryForList(TestUserBO.class, "select * from t_test_user order by NAME", null);
		assertEquals("e", bos.get(4).getName());
		// e sorts last by name and was inserted with age 4.
		assertEquals(Integer.valueOf(4), bos.get(4).getAge());

		// execute returns the affected row count; a and b both match.
		assertEquals(2, dao.execute("update t_test_user set AGE=? where NAME in (?,?)", Arrays.asList(9, "a", "b")));
		List<List<Object>> batch = new ArrayList<List<Object>>();
		batch.add(Arrays.<Object>asList(7, "c"));
		batch.add(Arrays.<Object>asList(7, "d"));
		dao.executeBatch("update t_test_user set AGE=? where NAME=?", batch);
		assertEquals(2, dao.queryForInt("select count(*) from t_test_user where AGE=?", Arrays.asList(7)));

		// After the updates the ages are a 9, b 9, c 7, d 7 and e 4, which sum to 36, and 36 × 1.5
		// = 54. The count comes back as a Long and the sums as BigDecimal, compared by value
		// because their scale can differ. The labels N, S and D come back in lower case.
		Map<String, Object> figures = dao.queryForList("select count(*) as N, sum(AGE) as S, sum(AGE) * 1.5e0 as D from t_test_user", null).get(0);
		assertEquals(5L, figures.get("n"));
		assertEquals(0, new BigDecimal(36).compareTo((BigDecimal) figures.get("s")));
		assertEquals(0, new BigDecimal(54).compareTo((BigDecimal) figures.get("d")));
	}

	@Test
	public void explicitPagingTakesPageThenRows() throws Exception {
		insertFive();
		// Arguments are the page and then the rows per page. Page 2 of 2 rows over a..e holds c
		// and d; page 3 holds only e.
		List<Map> page2 = dao.pageQueryForList("select NAME from t_test_user order by NAME", null, 2, 2);
		assertEquals(Arrays.asList("c", "d"), Arrays.asList(page2.get(0).get("name"), page2.get(1).get("name")));
		List<TestUserBO> page3 = dao.pageQueryForList(TestUserBO.class, "select * from t_test_user order by NAME", null, 3, 2);
		assertEquals(1, page3.size());
		assertEquals("e", page3.get(0).getName());
		// The count wrapper accepts a statement ending in a semicolon and counts all five rows.
		assertEquals(5, dao.queryForInt(new MySQLDialect().getCountSQL("select * from t_test_user;"), null));
	}

	/**
	 * Binds a request whose postData is the given JSON, plus a fresh response, under the keys the
	 * DAO reads. A null postData stands for a plain request.
	 */
	private OptimusResponse bindRequest(String postData) {
		ThreadLocalManager.add("optimus_request", new OptimusRequest(Requests.of("/x.ajax", "postData", postData)));
		OptimusResponse response = new OptimusResponse();
		ThreadLocalManager.add("optimus_response", response);
		return response;
	}

	@Test
	public void paginationWidgetDrivesSortedPaging() throws Exception {
		insertFive();
		// Page 2 of 2 rows, sorted by userName descending over e, d, c, b, a, is c then b. The
		// sort name is the camel-case label of the user_name alias.
		OptimusResponse response = bindRequest("[{\"vtype\":\"pagination\",\"name\":\"grid\",\"data\":"
				+ "{\"page\":2,\"pagerows\":2,\"totalrows\":5,\"sortName\":\"userName\",\"sortFlag\":\"desc\"}}]");
		List<Map> rows = dao.pageQueryForList("select NAME as user_name from t_test_user", null);
		assertEquals(Arrays.asList("c", "b"), Arrays.asList(rows.get(0).get("userName"), rows.get(1).get("userName")));
		// The DAO writes the totals back into the bound response; totalrows keeps the 5 the widget
		// sent.
		assertEquals(5, response.getPaginationParams().get("totalrows"));
		assertEquals(2, response.getPaginationParams().get("page"));

		// An unknown sort flag makes the paged query throw OptimusException.
		bindRequest("[{\"vtype\":\"pagination\",\"name\":\"grid\",\"data\":{\"page\":1,\"pagerows\":2,\"sortName\":\"userName\",\"sortFlag\":\"sideways\"}}]");
		try {
			dao.pageQueryForList("select NAME as user_name from t_test_user", null);
			fail("bad sort flag");
		} catch (OptimusException expected) {
			// refused
		}
	}

	@Test
	public void aPlainRequestCountsTheRowsForPaging() throws Exception {
		insertFive();
		OptimusResponse response = bindRequest(null);
		// With no pagination widget the query returns all five rows, and the response reports 5
		// total rows and 10 rows per page.
		assertEquals(5, dao.pageQueryForList(TestUserBO.class, "select * from t_test_user", null).size());
		assertEquals(5, response.getPaginationParams().get("totalrows"));
		assertEquals(10, response.getPaginationParams().get("pagerows"));
	}

	@Test
	public void storedProcedureWithInAndOutParameters() throws Exception {
		TestDb.exec("DROP PROCEDURE IF EXISTS p_test_add$$CREATE PROCEDURE p_test_add(IN a INT, IN b INT, OUT c INT) BEGIN SET c = a + b; END");
		// Parameters are given by position with a direction of "In" or "Out". The result holds the
		// out values in order, here 2 + 40 = 42.
		List result = dao.callStoreProcess("{call p_test_add(?,?,?)}", Arrays.asList(
				new StoredProcParam(1, "In", 2, Types.INTEGER), new StoredProcParam(2, "In", 40, Types.INTEGER),
				new StoredProcParam(3, "Out", null, Types.INTEGER)));
		assertEquals(Arrays.asList(42), result);
	}

	@Test
	public void blobsFetchToBytesAndStreamsAndFill() throws Exception {
		byte[] photo = { 1, 2, 3, 4, 5 };
		TestUserBO bo = new TestUserBO("pic", 1);
		bo.setPhoto(photo);
		dao.insert(bo);
		// An entity query leaves the photo column unread, so the BLOB is fetched on its own,
		// either to bytes or into a stream.
		assertNull(dao.queryByKey(TestUserBO.class, bo.getId()).getPhoto());
		assertArrayEquals(photo, dao.fetchBlob(TestUserBO.class, "photo", bo.getId()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		dao.fetchBlob(TestUserBO.class, "photo", bo.getId(), out);
		assertArrayEquals(photo, out.toByteArray());

		TestUserBO read = dao.queryByKey(TestUserBO.class, bo.getId());
		// fillBlob sets the named field from the fetched bytes, or below from a stream.
		read.fillBlob("photo", dao.fetchBlob(TestUserBO.class, "photo", bo.getId()));
		assertArrayEquals(photo, read.getPhoto());
		// a stream that has not all its bytes available at once
		read.fillBlob("photo", new SequenceInputStream(new ByteArrayInputStream(photo, 0, 2), new ByteArrayInputStream(photo, 2, 3)));
		assertArrayEquals(photo, read.getPhoto());

		// one handler used again, then turned to a file stream
		String sql = "select PHOTO from t_test_user where ID='" + bo.getId() + "'";
		// The handler reads PHOTO from the first row and can be used for several result sets in
		// turn. Once it has an output stream, it writes there and returns null, and the file then
		// holds the bytes.
		BlobHandler handler = new BlobHandler(TestUserBO.class, "photo");
		File file = File.createTempFile("blob", ".bin");
		try (Connection conn = TestDb.dataSource().getConnection(); Statement st = conn.createStatement()) {
			assertArrayEquals(photo, handler.handle(st.executeQuery(sql)));
			assertArrayEquals(photo, handler.handle(st.executeQuery(sql)));
			handler.setOutputStream(new FileOutputStream(file));
			assertNull(handler.handle(st.executeQuery(sql)));
		}
		assertArrayEquals(photo, FileUtils.readFileToByteArray(file));
	}
}
