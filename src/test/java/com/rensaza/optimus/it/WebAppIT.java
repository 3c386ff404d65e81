/*
 * Starts a copy of the built application with its shipped configuration in an embedded Tomcat and
 * drives it over HTTP. It covers dictionary queries, a Redis session shared with a second
 * instance, attachment upload, preview and download, page, resource and template handling, widget
 * checks, and dynamic data sources that survive a restart. start loads the schema and dictionary
 * rows and creates the database user that the data source test connects as. It also writes one CSS
 * file and two templates into the copy before deploying. The static app is shared by all tests,
 * and the data source test replaces it with a restarted server.
 */
package com.rensaza.optimus.it;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rensaza.optimus.support.AppServer;
import com.rensaza.optimus.support.AppServer.Response;
import com.rensaza.optimus.support.DictionaryRows;
import com.rensaza.optimus.support.TestDb;
import com.rensaza.optimus.util.JSON;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/** The application as shipped (Redis cache and sessions), started in an embedded Tomcat 9. */
public class WebAppIT {

	/**
	 * Reassigned by dynamicDataSourcesAreStoredAndComeBackAfterARestart, so any test that runs
	 * after it uses the restarted server.
	 */
	private static AppServer app;

	@BeforeClass
	public static void start() throws Exception {
		TestDb.loadSchema();
		// TestDb.exec splits this text on ';', so the dictionary rows, CREATE USER and GRANT each
		// run as one statement; optimus_dyn is the account the dynxml source logs in with.
		TestDb.exec(DictionaryRows.SQL + ";CREATE USER IF NOT EXISTS 'optimus_dyn'@'%' IDENTIFIED BY 'optimus_dyn';"
				+ "GRANT ALL PRIVILEGES ON test.* TO 'optimus_dyn'@'%'");
		File docBase = AppServer.copyWebapp("webapp");
		FileUtils.write(new File(docBase, "css/site.css"), "body{color:red}", StandardCharsets.UTF_8);
		FileUtils.write(new File(docBase, "WEB-INF/classes/hello.oftl"), "Hello ${request.getParameter('name')}", StandardCharsets.UTF_8);
		// The template refers to an undefined name, so handlerPageResourceAndTemplate can check
		// the 500 response and that the name is not echoed.
		FileUtils.write(new File(docBase, "WEB-INF/classes/broken.oftl"), "Hello ${nosuch.name}", StandardCharsets.UTF_8);
		app = new AppServer(docBase);
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	/**
	 * Pairs each entry's name with the value of its first data item, e.g.
	 * {"name":"T_LIST","data":[{"value":"1"},...]} gives "T_LIST:1".
	 */
	private static List<Object> names(String json) {
		List<Object> names = new ArrayList<Object>();
		for (Object d : (List) JSON.parse(json).get("data")) {
			names.add(((Map) d).get("name") + ":" + ((Map) ((List) ((Map) d).get("data")).get(0)).get("value"));
		}
		return names;
	}

	@Test
	public void dictionaryApiAnswersFromTheRowsTheTestInserted() throws Exception {
		Response r = app.get("/dictionary/queryData.ajax?dicId=T_LIST,T_SPEC");
		assertEquals(200, r.status);
		assertEquals("[T_LIST:1, T_SPEC:3]", names(r.body()).toString());
		// unknown dicIds write nothing, not even a separator (fastjson would read "[,{..},]" leniently)
		assertEquals(r.body(), app.get("/dictionary/queryData.ajax?dicId=NOSUCH,T_LIST,T_SPEC,NOSUCH").body());
		// pvalue=10 narrows T_PARENT to the rows whose FDM is 10, so the first value is 11, not
		// 10.
		assertEquals("[T_PARENT:11]", names(app.get("/dictionary/queryData.ajax?dicId=T_PARENT&pvalue=10").body()).toString());
		r = app.get("/dictionary/queryData.ajax?dicId=");
		assertEquals(200, r.status);
		// An empty dicId still answers 200 with an empty data array.
		assertEquals("{\"data\":[]}", r.body());
	}

	private static String sessionId(String body) {
		// Takes the text from just past "session id:" (11 characters) up to the first comma in the
		// body, so it assumes that comma comes after the marker.
		return body.substring(body.indexOf("session id:") + 11, body.indexOf(','));
	}

	@Test
	public void aSessionLivesInRedisAcrossTwoInstances() throws Exception {
		// the second instance has no sessionManager bean: the filter falls back to its own
		File noBean = AppServer.copyWebapp("webapp-nobean");
		// The regex drops only the opening tag of the sessionManager bean.
		File context = new File(noBean, "WEB-INF/classes/applicationContext.xml");
		FileUtils.write(context, FileUtils.readFileToString(context, StandardCharsets.UTF_8)
				.replaceAll("<bean id=\"sessionManager\"[^>]*>", ""), StandardCharsets.UTF_8);
		// Naming is off because the first server already holds the JVM's single naming context.
		AppServer second = new AppServer(noBean, false);
		try {
			// Starting from an empty jar means the session cookie set by app is the one that
			// second sends, and that shared cookie is how both servers reach one session.
			AppServer.cookies.clear();
			String put = app.get("/session/put/color/blue.ajax").body();
			String get = second.get("/session/get/color.ajax").body();
			assertTrue(get, get.contains("get color : blue"));
			assertEquals(sessionId(put), sessionId(get));
			assertNotEquals(put.substring(put.lastIndexOf(':')), get.substring(get.lastIndexOf(':')));
			second.get("/session/test.ajax?type=put&key=size&value=XL");
			assertTrue(app.get("/session/test.ajax?type=get&key=size").body().contains("get size : XL"));

			// unused for longer than web.xml's session-timeout (30 minutes)
			try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
				jedis.select(1);
				// Database 1 holds the session metadata; the value set is 31 × 60000 = 1,860,000
				// ms before now, past the 30-minute timeout.
				jedis.hset("META/" + sessionId(put), "lastAccessTime", Long.toString(System.currentTimeMillis() - 31 * 60000L));
			}
			String after = second.get("/session/get/color.ajax").body();
			assertTrue(after, after.contains("get color : null"));
			// The expired session is not reused: the color is gone and a new id is issued.
			assertNotEquals(sessionId(put), sessionId(after));
		} finally {
			second.stop();
		}
		assertEquals(200, app.get("/session/zzz.ajax").status);
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			// After /session/zzz.ajax, the test expects data5 under field key5 of the Redis hash
			// test.
			assertEquals("data5", jedis.hget("test", "key5"));
		}
		assertEquals(200, app.get("/session/ttt.ajax").status);
	}

	@Test
	public void attachmentsUploadPreviewAndDownload() throws Exception {
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		// A black 400×300 JPEG, so the preview width can be checked against it.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		Map pic = JSON.parse(app.upload("/attach/upload.ajax", "photo.jpg", jpg.toByteArray()).body());
		assertEquals("photo.jpg", pic.get("name"));
		String picId = (String) pic.get("fileId");
		BufferedImage preview = ImageIO.read(new ByteArrayInputStream(app.get("/attach/preview.ajax?fileId=" + picId).bytes));
		// The preview comes back 200 pixels wide from a 400-pixel original.
		assertEquals(200, preview.getWidth());
		Response download = app.get("/attach/download.ajax?fileId=" + picId + "&name=photo.jpg");
		assertTrue(download.header("Content-Disposition").startsWith("attachment;filename=photo.jpg"));
		assertArrayEquals(jpg.toByteArray(), download.bytes);

		byte[] text = "hello attachments".getBytes(StandardCharsets.UTF_8);
		Map txt = JSON.parse(app.upload("/attach/upload.ajax", "notes.txt", text).body());
		// The text is 17 bytes, reported as "17.00B".
		assertEquals("17.00B", txt.get("size"));
		String txtId = (String) txt.get("fileId");
		assertArrayEquals(text, app.get("/attach/preview.ajax?fileId=" + txtId).bytes);
		// a non-ASCII name, sent as a browser sends it
		download = app.get("/attach/download.ajax?fileId=" + txtId + "&name=%E6%8A%A5%E5%91%8A.txt");
		assertTrue(download.header("Content-Disposition").startsWith("attachment;filename=%E6%8A%A5%E5%91%8A.txt;"));
		assertArrayEquals(text, download.bytes);

		Response unknown = app.get("/attach/preview.ajax?fileId=nosuchfile");
		// An unknown id gives an empty preview body, while download answers 500.
		assertEquals(0, unknown.bytes.length);
		assertEquals(500, app.get("/attach/download.ajax?fileId=nosuchfile&name=x").status);
	}

	@Test
	public void handlerPageResourceAndTemplate() throws Exception {
		assertTrue(app.get("/test/testRediect.ajax").body().contains("test page"));
		Response css = app.get("/res/css/site.css");
		assertEquals("text/css", css.header("Content-Type"));
		assertEquals("body{color:red}", css.body());
		assertEquals("Hello ann", app.get("/hello.oftl?name=ann").body());
		Response broken = app.get("/broken.oftl");
		assertEquals(500, broken.status);
		assertFalse(broken.body(), broken.body().contains("nosuch"));
	}

	@Test
	public void checkWidgetGrantsEveryCodeWithTheRightsCheckOff() throws Exception {
		// In the shipped configuration the rights check is off, so "b" is granted too.
		assertEquals("a,b", app.get("/auth/checkWidget.ajax?codeList=a,b").body());
	}

	private static Properties props(String... kv) {
		Properties p = new Properties();
		// Reads name/value pairs; an odd count throws on the missing value.
		for (int i = 0; i < kv.length; i += 2) {
			p.setProperty(kv[i], kv[i + 1]);
		}
		return p;
	}

	private static Object dao(Object manager, String key) throws Exception {
		// Calls getPersistenceDAO on the manager's class, statically, as call does when given a
		// Class.
		return AppServer.call(manager.getClass(), "getPersistenceDAO", key);
	}

	@Test
	public void dynamicDataSourcesAreStoredAndComeBackAfterARestart() throws Exception {
		String jdbc = "org.springframework.jdbc.datasource.DriverManagerDataSource";
		Properties user = props("url", TestDb.URL, "username", "optimus_dyn", "password", "optimus_dyn",
				"driverClassName", "com.mysql.cj.jdbc.Driver");
		Object manager = app.rootBean("DAOManager");
		AppServer.call(manager, "addDataSource", "dynxml", jdbc, "mysql", user);
		// jdbc/dyn is the JNDI resource AppServer defines for each naming-enabled server.
		AppServer.call(manager, "addDataSource", "dynjndi", "org.springframework.jndi.JndiObjectFactoryBean", "mysql", props("jndiName", "jdbc/dyn"));
		AppServer.call(manager, "addDataSource", "dyngone", jdbc, "mysql", user);
		AppServer.call(manager, "updateDataSource", "dynxml", jdbc, "mysql", user);
		// dyngone is added and then deleted, so it must be missing both in memory and in the
		// stored XML.
		AppServer.call(manager, "deleteDataSource", "dyngone");
		for (String key : new String[] { "dynxml", "dynjndi" }) {
			assertEquals(1, AppServer.call(dao(manager, key), "queryForInt", "select 1", null));
		}
		assertNull(dao(manager, "dyngone"));

		File stored = new File(app.docBase, "WEB-INF/classes/datasourceConfigure.xml");
		// The stored file is read and written as GBK.
		String xml = FileUtils.readFileToString(stored, "GBK");
		assertTrue(xml, xml.contains("id=\"dynxml\"") && xml.contains("id=\"dynjndi\"") && !xml.contains("dyngone"));
		// A bean with a class that does not exist is added, so the restart must skip it and still
		// load the others.
		FileUtils.write(stored, xml.replace("</beans>", "<bean id=\"bad\" class=\"no.such.DataSource\"/></beans>"), "GBK");

		app.stop();
		// Restarting on the same docBase makes the application read the edited
		// datasourceConfigure.xml again.
		app = new AppServer(app.docBase);
		manager = app.rootBean("DAOManager");
		for (String key : new String[] { "dynxml", "dynjndi" }) {
			assertEquals(1, AppServer.call(dao(manager, key), "queryForInt", "select 1", null));
		}
		assertNull(dao(manager, "dyngone"));
		assertNull(dao(manager, "bad"));
		// The default data source still serves dictionary queries after the bad bean.
		assertFalse(app.get("/dictionary/queryData.ajax?dicId=T_LIST").body().isEmpty());
	}
}
