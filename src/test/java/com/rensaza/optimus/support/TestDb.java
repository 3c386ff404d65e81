package com.rensaza.optimus.support;

import com.rensaza.optimus.core.persistence.dao.DAOManager;
import com.rensaza.optimus.core.persistence.datasource.storage.impl.DynamicSourceToDB;

import java.sql.Connection;
import java.sql.Statement;

import org.springframework.context.annotation.AnnotationConfigUtils;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.web.context.support.GenericWebApplicationContext;

/**
 * Test support: the local MariaDB with the shipped schema, and a root context holding the default
 * DataSource, DynamicSourceToDB and DAOManager, as the application's root context does.
 */
public class TestDb {

	public static final String URL = "jdbc:mysql://127.0.0.1:3306/test?useUnicode=true&characterEncoding=utf8&serverTimezone=UTC";

	public static DriverManagerDataSource dataSource() {
		return dataSource("root", "");
	}

	public static DriverManagerDataSource dataSource(String user, String password) {
		DriverManagerDataSource ds = new DriverManagerDataSource(URL, user, password);
		ds.setDriverClassName("com.mysql.cj.jdbc.Driver");
		return ds;
	}

	/** Runs statements as root, separated by ';' (or '$$' when the text holds a procedure). */
	public static void exec(String sql) throws Exception {
		try (Connection conn = dataSource().getConnection(); Statement st = conn.createStatement()) {
			for (String one : sql.split(sql.contains("$$") ? "\\$\\$" : ";")) {
				if (!one.trim().isEmpty()) {
					st.execute(one);
				}
			}
		}
	}

	public static void loadSchema() throws Exception {
		try (Connection conn = dataSource().getConnection()) {
			ScriptUtils.executeSqlScript(conn, new ClassPathResource("schema.sql"));
		}
	}

	/** A started root context; a second call starts another one, as a restart would. */
	public static GenericWebApplicationContext startContext() throws Exception {
		loadSchema();
		GenericWebApplicationContext ctx = new GenericWebApplicationContext();
		AnnotationConfigUtils.registerAnnotationConfigProcessors(ctx);
		ctx.registerBean("dataSource", DriverManagerDataSource.class, TestDb::dataSource);
		ctx.registerBean(DynamicSourceToDB.class);
		ctx.registerBean(DAOManager.class);
		ctx.refresh();
		return ctx;
	}
}
