/*
 * Bundles a javax.sql.DataSource with the key it is known by and a database type string. The
 * no-argument constructor leaves all three null for the setters to fill, while the other
 * constructor sets them at once.
 */
package com.rensaza.optimus.core.persistence.datasource;

import javax.sql.DataSource;

/**
 * A data source with its key and database type
 */
public class DataSourceRef {

	private String dataSourceKey;

	private String dbType;

	private DataSource dataSource;

	public DataSourceRef() {
	}

	public DataSourceRef(String dataSourceKey, String dbType, DataSource dataSource) {
		this.dataSourceKey = dataSourceKey;
		this.dbType = dbType;
		this.dataSource = dataSource;
	}

	public String getDataSourceKey() {
		return dataSourceKey;
	}

	public void setDataSourceKey(String dataSourceKey) {
		this.dataSourceKey = dataSourceKey;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
}
