/*
 * Deploys a copy of the web application with the rights check turned on, resources read from the
 * classpath and an ehcache target, together with the compiled ExampleAuthManager. It then checks
 * how request parameters steer that manager into a pass or a redirect. start edits
 * optimus.properties by plain text replacement. Before the server starts, it also copies the
 * example class into WEB-INF/classes and writes a CSS file and a jar holding one template. All
 * tests share the single server, which is stopped once at the end.
 */
package com.rensaza.optimus.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rensaza.optimus.example.ExampleAuthManager;
import com.rensaza.optimus.support.AppServer;
import com.rensaza.optimus.support.AppServer.Response;
import com.rensaza.optimus.support.DictionaryRows;
import com.rensaza.optimus.support.TestDb;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The application with security.authCheck=true and the example AuthManager, resources from the
 * classpath and the ehcache target.
 */
public class RightsIT {

	/**
	 * One server serves every test in the class.
	 */
	private static AppServer app;

	@BeforeClass
	public static void start() throws Exception {
		TestDb.loadSchema();
		TestDb.exec(DictionaryRows.SQL);
		File docBase = AppServer.copyWebapp("rights");
		File props = new File(docBase, "WEB-INF/classes/optimus.properties");
		// String.replace changes nothing when a text is absent, so if a property line differs from
		// these exact strings the setting silently stays as shipped.
		FileUtils.write(props, FileUtils.readFileToString(props, StandardCharsets.UTF_8)
				.replace("security.authCheck=false", "security.authCheck=true")
				.replace("resourceFromJar=false", "resourceFromJar=true")
				.replace("cache.target=redis", "cache.target=ehcache"), StandardCharsets.UTF_8);
		// The binary name becomes a class file path, e.g.
		// com/rensaza/optimus/example/ExampleAuthManager.class, which is copied from the test
		// build output so the application's own class loader can load it.
		String example = ExampleAuthManager.class.getName().replace('.', '/') + ".class";
		FileUtils.copyFile(new File("target/test-classes/" + example), new File(docBase, "WEB-INF/classes/" + example));
		FileUtils.write(new File(docBase, "WEB-INF/classes/jar.css"), "p{margin:0}", StandardCharsets.UTF_8);
		// The jar holds a single entry, jar.oftl, which resourcesComeFromTheClasspath requests as
		// /jar.oftl.
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(docBase, "WEB-INF/lib/templates.jar")))) {
			jar.putNextEntry(new JarEntry("jar.oftl"));
			jar.write("From ${request.getParameter('n')}".getBytes(StandardCharsets.UTF_8));
		}
		app = new AppServer(docBase);
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	private static String redirect(String path, String... headers) throws Exception {
		Response r = app.get(path, headers);
		assertEquals(path, 302, r.status);
		return r.header("Location").replaceFirst("^https?://[^/]+", "");
	}

	@Test
	public void theFilterPassesOrRedirectsByTheUrlRight() throws Exception {
		String url = "/dictionary/queryData.ajax?dicId=T_LIST";
		assertTrue(app.get(url + "&right=1").body().contains("\"name\":\"T_LIST\""));
		assertEquals("/optimus/page/login.html", redirect(url + "&right=2"));
		assertEquals("/optimus/page/noRight.html", redirect(url + "&right=3"));
		// With the X-Requested-With header, the same right=3 goes to the ajax page instead of
		// noRight.html.
		assertEquals("/optimus/page/ajaxNoRight.html", redirect(url + "&right=3&session=1", "X-Requested-With", "XMLHttpRequest"));
		// right=2 together with session=2 sends an ajax request to the no-session page.
		assertEquals("/optimus/page/ajaxNoSession.html", redirect(url + "&right=2&session=2", "X-Requested-With", "XMLHttpRequest"));
		// login.html is reached with status 200 even though right=3 is given.
		assertEquals("an uncheckUrlTail tail", 200, app.get("/page/login.html?right=3").status);
	}

	@Test
	public void checkWidgetAnswersTheGrantedCodes() throws Exception {
		// ExampleAuthManager removes "b" and keeps the order of the rest.
		assertEquals("a,c", app.get("/auth/checkWidget.ajax?codeList=a,b,c").body());
	}

	@Test
	public void resourcesComeFromTheClasspath() throws Exception {
		Response css = app.get("/res/jar.css");
		assertEquals("text/css", css.header("Content-Type"));
		assertEquals("p{margin:0}", css.body());
		// The %20 arrives as a space, and the template is found inside templates.jar.
		assertEquals("From a jar", app.get("/jar.oftl?n=a%20jar").body());
	}
}
