package com.rensaza.optimus.support;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.ContextResource;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Test harness: the exploded WAR (target/optimus), copied to a folder of its own, deployed at
 * /optimus in an embedded Tomcat 9 on a free port, with the JNDI resource jdbc/dyn (the local
 * MariaDB) as a container would define it. Requests share one cookie jar across servers.
 */
public class AppServer {

	public static final Map<String, String> cookies = new ConcurrentHashMap<String, String>();

	public final Tomcat tomcat;
	public final Context context;
	public final File docBase;

	/** A fresh copy of target/optimus under target/it/name. */
	public static File copyWebapp(String name) throws Exception {
		File docBase = new File("target/it/" + name).getAbsoluteFile();
		FileUtils.deleteDirectory(docBase);
		FileUtils.copyDirectory(new File("target/optimus"), docBase);
		return docBase;
	}

	public AppServer(File docBase) throws Exception {
		this(docBase, true);
	}

	/** Without naming for a second instance beside a running one (Tomcat keeps one global naming context per JVM). */
	public AppServer(File docBase, boolean naming) throws Exception {
		this.docBase = docBase;
		tomcat = new Tomcat();
		tomcat.setBaseDir(new File(docBase.getParentFile(), docBase.getName() + "-tomcat-" + System.nanoTime()).getPath());
		tomcat.setPort(0);
		// as the connector UploadController.download is written for
		tomcat.getConnector().setURIEncoding("ISO-8859-1");
		if (naming) {
			tomcat.enableNaming();
		}
		context = tomcat.addWebapp("/optimus", docBase.getPath());
		((StandardJarScanner) context.getJarScanner()).setScanClassPath(false);
		ContextResource dyn = new ContextResource();
		dyn.setName("jdbc/dyn");
		dyn.setType("org.springframework.jdbc.datasource.DriverManagerDataSource");
		dyn.setProperty("factory", "org.apache.naming.factory.BeanFactory");
		dyn.setProperty("driverClassName", "com.mysql.cj.jdbc.Driver");
		dyn.setProperty("url", TestDb.URL);
		dyn.setProperty("username", "root");
		dyn.setProperty("password", "");
		context.getNamingResources().addResource(dyn);
		tomcat.start();
	}

	public void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/optimus" + path;
	}

	/** A bean of the application's root Spring context. */
	public Object rootBean(String name) throws Exception {
		Object ctx = context.getServletContext().getAttribute("org.springframework.web.context.WebApplicationContext.ROOT");
		return ctx.getClass().getMethod("getBean", String.class).invoke(ctx, name);
	}

	/** Calls the public method of that name (static when target is a Class) in the application. */
	public static Object call(Object target, String method, Object... args) throws Exception {
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		// as on a request thread: the application's class loader, which its JNDI context is bound to
		ClassLoader caller = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(type.getClassLoader());
		try {
			for (Method m : type.getMethods()) {
				if (m.getName().equals(method) && m.getParameterCount() == args.length) {
					return m.invoke(target, args);
				}
			}
		} finally {
			Thread.currentThread().setContextClassLoader(caller);
		}
		throw new NoSuchMethodException(method);
	}

	public Response get(String path, String... headers) throws Exception {
		return send("GET", path, null, null, headers);
	}

	/** A multipart POST of one file. */
	public Response upload(String path, String fileName, byte[] content) throws Exception {
		String boundary = "----optimus" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(content);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return send("POST", path, "multipart/form-data; boundary=" + boundary, body.toByteArray());
	}

	private Response send(String method, String path, String contentType, byte[] body, String... headers) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url(path)).openConnection();
		conn.setRequestMethod(method);
		conn.setInstanceFollowRedirects(false);
		StringBuilder cookie = new StringBuilder();
		for (Map.Entry<String, String> c : cookies.entrySet()) {
			cookie.append(cookie.length() > 0 ? "; " : "").append(c.getKey()).append('=').append(c.getValue());
		}
		if (cookie.length() > 0) {
			conn.setRequestProperty("Cookie", cookie.toString());
		}
		for (int i = 0; i < headers.length; i += 2) {
			conn.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body);
			}
		}
		Response r = new Response();
		r.status = conn.getResponseCode();
		r.headers = conn.getHeaderFields();
		List<String> setCookies = r.headers.get("Set-Cookie");
		if (setCookies != null) {
			for (String c : setCookies) {
				String pair = c.split(";")[0];
				cookies.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
		}
		InputStream in = r.status >= 400 ? conn.getErrorStream() : conn.getInputStream();
		r.bytes = in == null ? new byte[0] : IOUtils.toByteArray(in);
		return r;
	}

	public static class Response {
		public int status;
		public Map<String, List<String>> headers;
		public byte[] bytes;

		public String body() {
			return new String(bytes, StandardCharsets.UTF_8);
		}

		public String header(String name) {
			List<String> values = headers.get(name);
			return values == null ? null : values.get(0);
		}
	}
}
