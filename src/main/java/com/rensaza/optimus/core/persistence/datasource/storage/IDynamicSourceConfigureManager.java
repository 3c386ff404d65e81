package com.rensaza.optimus.core.persistence.datasource.storage;

import java.util.List;
import java.util.Map;
import java.util.Properties;

public abstract interface IDynamicSourceConfigureManager
{
  /**
   * The three strings are the data source key, database type and class name, in that order,
   * followed by the data source's properties.
   */
  public abstract void addDataSourceConfigure(String paramString1, String paramString2, String paramString3, Properties paramProperties)
    throws Exception;

  public abstract void updateDataSourceConfigure(String paramString1, String paramString2, String paramString3, Properties paramProperties)
    throws Exception;

  public abstract List queryDataSourceConigurefALL()
    throws Exception;

  public abstract Map queryDataSourceConigureByKey(String paramString)
    throws Exception;

  public abstract void deleteDataSourceConfigure(String paramString)
    throws Exception;
}
