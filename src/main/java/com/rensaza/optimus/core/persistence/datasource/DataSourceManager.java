/*
 * Keeps named data sources for lookup by key and hands out JDBC connections through Spring's
 * DataSourceUtils. Spring sets the reference list and default key, then calls afterPropertiesSet,
 * which indexes the references by key, picks the default source and publishes this object to a
 * static field. The static lookups all read that static instance, so they work only after
 * initialization. Connections should be released with the same key they were obtained with.
 */
package com.rensaza.optimus.core.persistence.datasource;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * <p>
 * 数据源管理器,用于缓存数据源的获取
 * </p>
 * 
 */
public class DataSourceManager implements InitializingBean {
	
	private static DataSourceManager instance;
	
	private String defaultDataSourceKey;
	
	private DataSource defaultDataSource;
	
	private List<DataSourceRef> dataSourceRefs;

	private Map<String, DataSourceRef> dataSourceRefMap = new ConcurrentHashMap<>();
	
	public void afterPropertiesSet() throws Exception {
		// Both dataSourceRefs and defaultDataSourceKey must be set before this runs. With
		// duplicate keys, the later reference replaces the earlier one in the map, and the default
		// also ends up as the last match.
		for (DataSourceRef dataSourceRef : dataSourceRefs) {
			this.dataSourceRefMap.put(dataSourceRef.getDataSourceKey(), dataSourceRef);
			if(this.defaultDataSourceKey.equals(dataSourceRef.getDataSourceKey())){
				this.defaultDataSource = dataSourceRef.getDataSource();
			}
		}
		// Assigned only after the map and default are filled, so static callers never see a partly
		// built index.
		instance = this;
	}
	public static DataSourceManager getInstance(){
		return instance;
	}

	public static Connection getConnection(String dataSourceKey) {
		return DataSourceUtils.getConnection(getDataSource(dataSourceKey));
	}

	/**
	 * 释放连接
	 * @param connection
	 * @param dataSourceKey
	 */
	public static void releaseConnection(Connection connection, String dataSourceKey){
		 DataSourceUtils.releaseConnection(connection,getDataSource(dataSourceKey));
	}
	
	public static DataSource getDataSource(String dataSourceKey){
		// The default key is answered from the defaultDataSource field, so a value given to
		// setDefaultDataSource after startup takes effect here.
		if(instance.defaultDataSourceKey.equals(dataSourceKey)){
			return instance.defaultDataSource;
		}
		DataSourceRef dataSourceRef = instance.dataSourceRefMap.get(dataSourceKey);
		// An unknown key yields null instead of throwing.
		if(dataSourceRef==null){
			return null;
		}
		return dataSourceRef.getDataSource();
	}
	
	public static String getDbType(String dataSourceKey){
		// Unlike getDataSource, this reads only the map and has no separate path for the default
		// key.
		DataSourceRef dataSourceRef = instance.dataSourceRefMap.get(dataSourceKey);
		if(dataSourceRef == null){
			return null;
		}
		return dataSourceRef.getDbType();
	}
	
	public  String getDefaultDataSourceKey() {
		return instance.defaultDataSourceKey;
	}

	/**
	 * Returns the live map itself, so changes made through it affect later lookups.
	 */
	public Map<String, DataSourceRef> getDataSourcesDefsMap() {
		return this.dataSourceRefMap;
	}

	public void setDefaultDataSourceKey(String defaultDataSourceKey) {
		this.defaultDataSourceKey = defaultDataSourceKey;
	}
	
	public List<DataSourceRef> getDataSourceRefs() {
		return dataSourceRefs;
	}

	public void setDataSourceRefs(List<DataSourceRef> dataSourceRefs) {
		this.dataSourceRefs = dataSourceRefs;
	}
	
	public DataSource getDefaultDataSource() {
		return defaultDataSource;
	}
	
	public void setDefaultDataSource(DataSource defaultDataSource) {
		this.defaultDataSource = defaultDataSource;
	}
	
}
