/*
 * Covers data source settings stored in the database, adding, updating and deleting sources
 * through DAOManager at runtime, and rebuilding them in a new context. It also covers the XML
 * storage and DataSourceManager lookups. Each test reloads the schema, empties both data source
 * tables and ensures that the database user the added sources connect as exists.
 */
package com.rensaza.optimus.core.persistence.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.rensaza.optimus.core.persistence.dao.DAOManager;
import com.rensaza.optimus.core.persistence.datasource.storage.impl.DynamicSourceToDB;
import com.rensaza.optimus.core.persistence.datasource.storage.impl.DynamicSourceToXML;
import com.rensaza.optimus.support.TestDb;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.springframework.web.context.support.GenericWebApplicationContext;

/** Dynamic data sources stored in the T_PT_DATASOURCE tables, and DataSourceManager. */
public class DynamicDataSourceTest {

	/**
	 * The DataSource class used for every added source; it takes plain JDBC properties.
	 */
	private static final String CLASS = "org.springframework.jdbc.datasource.DriverManagerDataSource";

	@Before
	public void cleanStorage() throws Exception {
		TestDb.loadSchema();
		TestDb.exec("DELETE FROM T_PT_DATASOURCE_PROPERTIES; DELETE FROM T_PT_DATASOURCE;"
				+ "CREATE USER IF NOT EXISTS 'optimus_dyn'@'%' IDENTIFIED BY 'optimus_dyn';"
				+ "GRANT ALL PRIVILEGES ON test.* TO 'optimus_dyn'@'%'");
	}

	/**
	 * Settings for the added sources, which all connect as the same user.
	 */
	private static Properties props(String url) {
		Properties p = new Properties();
		p.setProperty("url", url);
		p.setProperty("username", "optimus_dyn");
		p.setProperty("password", "optimus_dyn");
		p.setProperty("driverClassName", "com.mysql.cj.jdbc.Driver");
		return p;
	}

	@Test
	public void dynamicSourceToDBStoresUpdatesAndDeletes() throws Exception {
		TestDb.startContext();
		DynamicSourceToDB storage = new DynamicSourceToDB();
		storage.addDataSourceConfigure("k1", "mysql", CLASS, props("jdbc:a"));
		storage.addDataSourceConfigure("k2", "oracle", "x.Y", new Properties());
		// The update replaces the stored properties, so k1 keeps only one url row.
		storage.updateDataSourceConfigure("k1", "mysql", CLASS, props("jdbc:b"));

		// The key lookup returns one map holding the properties plus dbtype, class and the key
		// itself. After a delete the lookup gives null.
		Map k1 = storage.queryDataSourceConfigureByKey("k1");
		assertEquals("jdbc:b", k1.get("url"));
		assertEquals("mysql", k1.get("dbtype"));
		assertEquals(CLASS, k1.get("class"));
		assertEquals("k1", k1.get("dataSourceKey"));
		assertEquals(1, DAOManager.getPersistenceDAO().queryForInt("select count(*) from T_PT_DATASOURCE_PROPERTIES where ID='k1' and PROPERTY='url'", null));

		List all = storage.queryDataSourceConfigureAll();
		assertEquals(2, all.size());
		storage.deleteDataSourceConfigure("k1");
		assertNull(storage.queryDataSourceConfigureByKey("k1"));
		assertEquals(1, storage.queryDataSourceConfigureAll().size());
		storage.deleteDataSourceConfigure("k2");
	}

	@Test
	public void addedSourcesWorkAtOnceAndComeBackAfterARestart() throws Exception {
		GenericWebApplicationContext first = TestDb.startContext();
		DAOManager manager = first.getBean(DAOManager.class);
		// A source added at runtime can be used at once through its own DAO.
		manager.addDataSource("dyn1", CLASS, "mysql", props(TestDb.URL));
		assertEquals(1, DAOManager.getPersistenceDAO("dyn1").queryForInt("select 1", null));
		// a pool whose setConnectionProperties takes a String
		manager.addDataSource("pool", "org.apache.commons.dbcp2.BasicDataSource", "mysql", props(TestDb.URL));
		assertEquals(1, DAOManager.getPersistenceDAO("pool").queryForInt("select 1", null));
		manager.addDataSource("dyn2", CLASS, "mysql", props(TestDb.URL));
		// After the update the DAO still reports its type; after the delete it is gone.
		manager.updateDataSource("dyn2", CLASS, "mysql", props(TestDb.URL + "&connectTimeout=5000"));
		assertEquals("mysql", DAOManager.getPersistenceDAO("dyn2").getDbType());
		manager.deleteDataSource("dyn2");
		assertNull(DAOManager.getPersistenceDAO("dyn2"));
		// a stored row that cannot be built
		TestDb.exec("INSERT INTO T_PT_DATASOURCE VALUES ('bad','mysql','no.such.DataSource')");

		// a restart starts from empty registries
		manager.getDAOPool().clear();
		// Clearing both registries leaves the new context only the stored rows to rebuild from.
		// dyn1 comes back, dyn2 stays deleted, and the unbuildable row is skipped without stopping
		// the default source.
		DAOManager.getDataSourceRefMap().clear();
		TestDb.startContext();
		assertEquals(1, DAOManager.getPersistenceDAO("dyn1").queryForInt("select 1", null));
		assertEquals("mysql", DAOManager.getDataSourceRefMap().get("dyn1").getDbType());
		assertNull(DAOManager.getPersistenceDAO("dyn2"));
		assertNull(DAOManager.getPersistenceDAO("bad"));
		assertEquals(1, DAOManager.getPersistenceDAO().queryForInt("select 1", null));
	}

	@Test
	public void xmlStorageFindsItsFileOnAPlainClassPath() throws Exception {
		// The XML storage finds its file on a plain class path and lists no sources.
		assertEquals(0, new DynamicSourceToXML().queryDataSourceConfigureAll().size());
	}

	@Test
	public void dataSourceManagerAnswersForItsSources() throws Exception {
		DataSource main = TestDb.dataSource();
		DataSource other = TestDb.dataSource("optimus_dyn", "optimus_dyn");
		DataSourceManager manager = new DataSourceManager();
		manager.setDefaultDataSourceKey("main");
		manager.setDataSourceRefs(Arrays.asList(new DataSourceRef("main", "mysql", main), new DataSourceRef("other", "oracle", other)));
		// afterPropertiesSet loads the refs into the static lookups used below; an unknown key
		// gives null.
		manager.afterPropertiesSet();

		assertSame(main, DataSourceManager.getDataSource("main"));
		assertSame(other, DataSourceManager.getDataSource("other"));
		assertNull(DataSourceManager.getDataSource("none"));
		assertEquals("oracle", DataSourceManager.getDbType("other"));
		Connection conn = DataSourceManager.getConnection("other");
		// The user name from the metadata can carry @host, so only the part before @ is compared.
		assertEquals("optimus_dyn", conn.getMetaData().getUserName().split("@")[0]);
		DataSourceManager.releaseConnection(conn, "other");
	}
}
