/*
 * Manages a data source from code: it registers an Oracle source under the name "three" through
 * DAOManager, rebinds that name to a JNDI lookup, then removes it, running a query after each add
 * or rebind. The other methods send the same kind of statement to the default DAO and to the one
 * named "dataSource3", the default one first, either directly or split across two helper methods.
 * DAOs are fetched on each call through the BaseService getters, so none are kept between methods.
 */
package com.rensaza.optimus.core.test;

import com.rensaza.optimus.core.exception.OptimusException;
import com.rensaza.optimus.core.persistence.dao.DAOManager;
import com.rensaza.optimus.core.persistence.dao.IPersistenceDAO;
import com.rensaza.optimus.core.service.BaseService;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TestServiceDataSource extends BaseService {
	 private static final Logger logger = LoggerFactory.getLogger(TestServiceDataSource.class);
	 
	 /**
	  * Used only for adding, updating and deleting data sources; the DAOs themselves come from the
	  * inherited getters.
	  */
	 @Autowired
	 private DAOManager daoManager;
	
	public void addDataSource() throws Exception{
		Properties props = new Properties();
		props.setProperty("username", "db_pt");
		props.setProperty("password", "<password>");
		props.setProperty("driverClassName", "oracle.jdbc.driver.OracleDriver");
		props.setProperty("url", "jdbc:oracle:thin:@203.0.113.10:1521:orcl");
		// The lookup below uses the same name, so registration must come first; arguments are the
		// name, the class to build the source from, the "oracle" tag and the properties.
		daoManager.addDataSource("three", "org.springframework.jdbc.datasource.DriverManagerDataSource", "oracle", props);
		int num = getPersistenceDAO("three").execute("select * from dual" ,null);
		logger.info("执行查询数据条数==========================" + num);
	}
	
	public void updateDataSource() throws Exception{
		Properties props = new Properties();
		props.setProperty("jndiName", "jdbc/base");
		// Same name "three" with only a jndiName property, so the query below runs against the
		// source now looked up from "jdbc/base".
		daoManager.updateDataSource("three","org.springframework.jndi.JndiObjectFactoryBean", "oracle", props);
		int num = getPersistenceDAO("three").execute("select * from dual" ,null);
		logger.info("执行查询数据条数==========================" + num);
	}
	
	public void deleteDataSource() throws Exception{
		daoManager.deleteDataSource("three");
	}
	
	public void doTransactionsInsert() throws OptimusException {
		IPersistenceDAO dao1 = getPersistenceDAO();
		IPersistenceDAO dao2 = getPersistenceDAO("dataSource3");
		// The default source is written before dataSource3, so if the second statement throws, the
		// first has already been sent.
		dao1.execute("insert into textxx values('xx','xx')", null);
		dao2.execute("insert into textxx values('xxx','xxx')", null);
	}
	
	public void doTransactionsUpdate() throws OptimusException {
		IPersistenceDAO dao1 = getPersistenceDAO();
		IPersistenceDAO dao2 = getPersistenceDAO("dataSource3");
		// Neither update has a WHERE clause, so every row of textxx in each source gets uuid '3'.
		dao1.execute("update textxx set uuid ='3'", null);
		dao2.execute("update textxx set uuid ='3'", null);
	}
	
	public void doTransactionsDelete() throws OptimusException {
		IPersistenceDAO dao1 = getPersistenceDAO();
		IPersistenceDAO dao2 = getPersistenceDAO("dataSource3");
		// Removes all rows of textxx in both sources.
		dao1.execute("delete from textxx", null);
		dao2.execute("delete from textxx", null);
	}
	
	public void doTransactionsQuery() throws OptimusException {
		IPersistenceDAO dao1 = getPersistenceDAO();
		IPersistenceDAO dao2 = getPersistenceDAO("dataSource3");
		// The returned values are discarded.
		dao1.execute("select * from textxx", null);
		dao2.execute("select * from textxx", null);
	}
	
	public void doTestNestTransaction() throws OptimusException {
		// Calls the two helpers in order on this object, each fetching its own DAO, so the
		// default-source insert precedes the dataSource3 insert.
		testNestTransaction1();
		testNestTransaction2();
	}
	
	public void testNestTransaction1() throws OptimusException {
		IPersistenceDAO dao1 = getPersistenceDAO();
		dao1.execute("insert into textxx values('xx','xx')", null);
		
	}
	
	public void testNestTransaction2() throws OptimusException {
		IPersistenceDAO dao2 = getPersistenceDAO("dataSource3");
		dao2.execute("insert into textxx values('xx','xx')", null);
	}
	
	public void doTestNestTransaction2() throws OptimusException {
		// Same layout as doTestNestTransaction, with separately named helpers inserting the same
		// row.
		doNestTransaction1();
		doNestTransaction2();
	}
	
	public void doNestTransaction1() throws OptimusException {
		IPersistenceDAO dao1 = getPersistenceDAO();
		dao1.execute("insert into textxx values('xx','xx')", null);
		
	}
	
	public void doNestTransaction2() throws OptimusException {
		IPersistenceDAO dao2 = getPersistenceDAO("dataSource3");
		dao2.execute("insert into textxx values('xx','xx')", null);
	}
	
	public void testDB() throws Exception{
		// Only fills a local Properties object; the method registers and queries nothing.
		Properties props = new Properties();
		props.setProperty("username", "db_pt");
		props.setProperty("password", "<password>");
		props.setProperty("driverClassName", "oracle.jdbc.driver.OracleDriver");
		props.setProperty("url", "jdbc:oracle:thin:@203.0.113.10:1521:orcl");
	}
	
	public void testDB1() throws Exception{
		// Same as testDB: the properties are built and dropped when the method returns.
		Properties props = new Properties();
		props.setProperty("username", "db_pt");
		props.setProperty("password", "<password>");
		props.setProperty("driverClassName", "oracle.jdbc.driver.OracleDriver");
		props.setProperty("url", "jdbc:oracle:thin:@203.0.113.10:1521:orcl");
	}
	
	
	public void testJrebel() throws Exception{
		// Logs one marker line and does nothing else.
		logger.info("testJrebel==========================================");
	
	}
}
