/*
 * Adds to the bean metadata what ReflectUtil.parseBeanMeta derives from a class's @Table and
 * @Column getters: the table name, the @Id field and three SQL strings with ? placeholders.
 */
package com.rensaza.optimus.core.persistence.cache;

import com.rensaza.optimus.core.reflect.BeanMeta;

/**
 * Cached BO metadata: table name, id field and the SQL built in advance
 */
public class CachedBOMeta extends BeanMeta {

	private String tableName;

	private BOFieldMeta idFieldMeta;

	private String insertSql;

	private String deleteSql;

	private String queryByIdSql;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public BOFieldMeta getIdFieldMeta() {
		return idFieldMeta;
	}

	public void setIdFieldMeta(BOFieldMeta idFieldMeta) {
		this.idFieldMeta = idFieldMeta;
	}

	public String getInsertSql() {
		return insertSql;
	}

	public void setInsertSql(String insertSql) {
		this.insertSql = insertSql;
	}

	public String getDeleteSql() {
		return deleteSql;
	}

	public void setDeleteSql(String deleteSql) {
		this.deleteSql = deleteSql;
	}

	public String getQueryByIdSql() {
		return queryByIdSql;
	}

	public void setQueryByIdSql(String queryByIdSql) {
		this.queryByIdSql = queryByIdSql;
	}
}
