/*
 * Checks the SQL text and bind values that SQLBuilder makes from a TestUserBO for insert, update,
 * delete and key lookups. It also checks the paging SQL the builder wraps around a query for each
 * database dialect. Bad input is expected to fail in the constructor with OptimusException, before
 * any SQL exists.
 */
package com.rensaza.optimus.core.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rensaza.optimus.core.exception.OptimusException;
import com.rensaza.optimus.core.persistence.jdbc.SQLBuilder;
import com.rensaza.optimus.core.persistence.jdbc.SQLBuilder.SqlType;
import com.rensaza.optimus.support.TestUserBO;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

public class SQLBuilderTest {

	@Test
	public void insertGeneratesTheIdAndBindsEveryColumn() throws Exception {
		TestUserBO bo = new TestUserBO("ann", 30);
		Calendar birthday = Calendar.getInstance();
		bo.setBirthday(birthday);
		SQLBuilder sb = new SQLBuilder(SqlType.INSERT, bo);
		// Columns come out in alphabetical order with the values lined up to match, and the
		// birthday Calendar is bound as a Timestamp.
		assertEquals("insert into t_test_user (AGE,BIRTHDAY,ID,NAME,PHOTO) values (?,?,?,?,?)", sb.getSql());
		// Insert fills in a 32-character id when the bean has none.
		assertEquals(32, bo.getId().length());
		assertEquals(Arrays.asList(30, new Timestamp(birthday.getTimeInMillis()), bo.getId(), "ann", null), sb.getValues());
	}

	@Test
	public void updateSetsChangedAndNullMarkedFieldsOnly() throws Exception {
		TestUserBO bo = new TestUserBO();
		bo.setId("k1");
		bo.setName("bob");
		bo.setAge(null);
		SQLBuilder sb = new SQLBuilder(SqlType.UPDATE, bo);
		// Only the fields set on the bean appear, including AGE because it was set to null
		// explicitly. The id goes into the where clause and comes last among the values.
		assertEquals("update t_test_user set AGE=?,NAME=? where ID=?", sb.getSql());
		assertEquals(Arrays.asList(null, "bob", "k1"), sb.getValues());
	}

	@Test
	public void deleteAndQueryByIdUseTheIdColumn() throws Exception {
		TestUserBO bo = new TestUserBO();
		bo.setId("k1");
		SQLBuilder sb = new SQLBuilder(SqlType.DELETE, bo);
		assertEquals("delete from t_test_user where ID=?", sb.getSql());
		assertEquals(Arrays.asList("k1"), sb.getValues());
		assertEquals("select * from t_test_user where ID=?", SQLBuilder.buildQueryByIdSQL(TestUserBO.class));
		// The blob field name photo maps to the PHOTO column.
		assertEquals("select PHOTO from t_test_user where ID=?", SQLBuilder.buildFetchBlobSql(TestUserBO.class, "photo"));
	}

	@Test
	public void aMissingIdIsRefusedOutsideInsert() throws Exception {
		for (SqlType type : new SqlType[] { SqlType.UPDATE, SqlType.DELETE }) {
			try {
				new SQLBuilder(type, new TestUserBO("x", 1));
				fail(type + " without id");
			} catch (OptimusException e) {
				// Both the update and the delete builder must refuse the bean, and the message
				// must carry the expected text.
				assertTrue(e.getMessage().contains("主键"));
			}
		}
	}

	@Test
	public void sortedPageQueryWrapsTheSqlUnderAnAlias() throws Exception {
		// After the SQL and its parameters come rows per page (10) and the page (3), so the limit
		// skips (3 − 1) × 10 = 20 rows.
		SQLBuilder sb = new SQLBuilder("mysql", "select * from t", null, 10, 3, "name", "desc");
		assertEquals("SELECT * FROM (select * from t) T_ALIAS order by name desc limit 20 , 10", sb.getSql());
	}

	@Test
	public void badSortAndUnknownDialectAreRefused() {
		// Three bad inputs: a sort flag outside the accepted ones, a sort name carrying extra SQL,
		// and a dialect the builder does not know.
		String[][] bad = { { "mysql", "name", "drop" }, { "mysql", "name;drop table t", "asc" }, { "informix", null, null } };
		for (String[] b : bad) {
			try {
				new SQLBuilder(b[0], "select * from t", null, 10, 1, b[1], b[2]);
				fail(Arrays.toString(b));
			} catch (OptimusException expected) {
				// refused
			}
		}
	}

	@Test
	public void eachDialectPagesTheQuery() throws Exception {
		// Page 3 of 10 rows means rows 21 to 30 in every dialect. Oracle and DB2 keep row numbers
		// up to 30 and above 20, SQL Server uses between 21 and 30, and Sybase passes the page
		// number to a procedure.
		List<String[]> cases = Arrays.asList(
				new String[] { "oracle", "select * from (  select t_.*, rownum as rownum_ from (select * from t ) t_ where rownum <= 30 ) where rownum_ > 20" },
				new String[] { "db2", " select * from (  select t_.*, rownumber() over() as RN from (select * from t ) t_ )  where RN <= 30 and RN > 20" },
				new String[] { "sqlserver", "select t__.* from (SELECT t_.*, row_number() over(order by id) as rn_ FROM ( select * from t  ) t_) t__ WHERE t__.rn_ between 21 and 30" },
				new String[] { "sybase", "exec splitpage_sybase @qry='select * from t order by id',@ipage=3,@num=10,@maxpages=100000000 " });
		for (String[] c : cases) {
			// Oracle and DB2 get a trailing semicolon, which the expected text shows replaced. SQL
			// Server and Sybase get an order by, which SQL Server moves into its row numbering and
			// Sybase passes to the procedure inside the query.
			String sql = c[0].equals("oracle") || c[0].equals("db2") ? "select * from t;" : "select * from t order by id";
			assertEquals(c[0], c[1], new SQLBuilder(c[0], sql, null, 10, 3, null, null).getSql());
		}
	}
}
