/*
 * Contract for storing named data source configurations: each has a key, a database type, a class
 * name and properties, and can be added, updated, listed, looked up by key or deleted.
 */
package com.rensaza.optimus.core.persistence.datasource.storage;

import java.util.List;
import java.util.Map;
import java.util.Properties;

public interface IDynamicSourceConfigureManager
{
  public void addDataSourceConfigure(String dataSourceKey, String dbType, String className, Properties properties)
    throws Exception;

  public void updateDataSourceConfigure(String dataSourceKey, String dbType, String className, Properties properties)
    throws Exception;

  public List queryDataSourceConfigureAll()
    throws Exception;

  public Map queryDataSourceConfigureByKey(String dataSourceKey)
    throws Exception;

  public void deleteDataSourceConfigure(String dataSourceKey)
    throws Exception;
}
