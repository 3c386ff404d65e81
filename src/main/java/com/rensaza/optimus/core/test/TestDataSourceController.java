/*
 * Maps URLs under "test" to handlers that each call one method of TestServiceDataSource. Together
 * they cover adding, replacing and removing a data source at runtime, running statements against
 * two data sources, and nested service calls; one handler instead queues a JSP page on the
 * framework response.
 */
package com.rensaza.optimus.core.test;

import com.rensaza.optimus.core.exception.OptimusException;
import com.rensaza.optimus.core.web.event.OptimusRequest;
import com.rensaza.optimus.core.web.event.OptimusResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping(value = "test")
public class TestDataSourceController {
	 private static final Logger logger = LoggerFactory.getLogger(TestDataSourceController.class);
	 
	/**
	 * Injected by Spring; every handler except testRedirect delegates to this one service
	 * instance.
	 */
	@Autowired
	private TestServiceDataSource testServiceDataSource;

	@RequestMapping(value = "addDataSource")
	public void addJDBCDataSource() throws Exception {
		testServiceDataSource.addDataSource();
	}
	
	
	
	@RequestMapping(value = "updateDataSource")
	public void updateDataSource() throws Exception {
		testServiceDataSource.updateDataSource();
	}
	
	@RequestMapping(value = "deleteDataSource")
	public void deleteDataSource() throws Exception {
		testServiceDataSource.deleteDataSource();
	}
	
	@RequestMapping(value = "testTransactionsInsert")
	public void testTransactionsInsert() throws OptimusException {
		testServiceDataSource.doTransactionsInsert();
	}
	@RequestMapping(value = "testTransactionsUpdate")
	public void testTransactionsUpdate() throws OptimusException {
		testServiceDataSource.doTransactionsUpdate();
	}
	@RequestMapping(value = "testTransactionsDelete")
	public void testTransactionsDelete() throws OptimusException {
		testServiceDataSource.doTransactionsDelete();
	}
	@RequestMapping(value = "testTransactionsQuery")
	public void testTransactionsQuery() throws OptimusException {
		testServiceDataSource.doTransactionsQuery();
	}
	
	/**
	 * The mapped path is spelled "testRediect", so requests must use that spelling, not the method
	 * name.
	 */
	@RequestMapping(value = "testRediect")
	public void testRedirect(OptimusRequest request,OptimusResponse response) throws Exception {
		// Only registers the page to render; the request object is not read.
		response.addPage("/page/test.jsp");
	}
	
	
	@RequestMapping(value = "testNestTransaction1")
	public void testNestTransaction1() throws OptimusException {
		testServiceDataSource.doTestNestTransaction();
	}
	
	@RequestMapping(value = "testNestTransaction2")
	public void testNestTransaction2() throws OptimusException {
		testServiceDataSource.doTestNestTransaction2();
	}
	
	/**
	 * The class loader is logged after the service call, so the line is written only when testDB
	 * returns without throwing.
	 */
	@RequestMapping(value = "testDB")
	public void testDB() throws Exception {
		testServiceDataSource.testDB();
		logger.info("this.getClass().getClassLoader();-========================="+this.getClass().getClassLoader());
	}
}
