/*
 * Keeps data source configurations in two tables through the DAO from BaseService. T_PT_DATASOURCE
 * holds one row per source with id, database type and class; T_PT_DATASOURCE_PROPERTIES holds one
 * row per property, keyed by the same id. Adding replaces any existing rows for the key, so update
 * simply reuses add. Reads return one flat map per source that mixes the base columns, the key
 * under Constants.DATASOURCEKEY, and every property name and value.
 */
package com.rensaza.optimus.core.persistence.datasource.storage.impl;

import com.rensaza.optimus.core.common.Constants;
import com.rensaza.optimus.core.persistence.dao.IPersistenceDAO;
import com.rensaza.optimus.core.persistence.datasource.storage.IDynamicSourceConfigureManager;
import com.rensaza.optimus.core.service.BaseService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  动态数据源从数据库加载的实现
 *  <br>IDynamicSourceConfigureManager接口的实现类
 * 
 * @see IDynamicSourceConfigureManager
 *  
 */
public class DynamicSourceToDB extends BaseService implements IDynamicSourceConfigureManager
{
	private static final Logger logger = LoggerFactory.getLogger(DynamicSourceToDB.class);

  public void addDataSourceConfigure(String key, String dbType, String clz, Properties props)
    throws Exception
  {
    IPersistenceDAO dao = getPersistenceDAO();
    List pms = new ArrayList();
    pms.add(key);
    // Only the presence of a row matters: when the key exists, its property and base rows are
    // removed first, so the add acts as a replace.
    int count = dao.queryForList("select 1 from T_PT_DATASOURCE where ID=?", pms).size();

    if (count > 0) {
      deleteDataSourceConfigure(key);
    }

    List values = new ArrayList();
    values.add(key);
    values.add(dbType);
    values.add(clz);
    // The insert names no columns, so the three values fill the table's columns in their declared
    // order.
    dao.execute("insert into T_PT_DATASOURCE values(?,?,?)", values);

    // Each property becomes one [id, name, value] parameter row, and all rows go in one batch; no
    // properties means an empty batch.
    pms = new ArrayList();
    Iterator iterator = props.keySet().iterator();
    while (iterator.hasNext()) {
      List p = new ArrayList();

      String propertyKey = (String)iterator.next();

      String propertyValue = props.getProperty(propertyKey);

      p.add(key);
      p.add(propertyKey);
      p.add(propertyValue);
      pms.add(p);
    }

    dao.executeBatch("insert into T_PT_DATASOURCE_PROPERTIES(id,PROPERTY,value) values (?,?,?)", pms);
  }

  public void updateDataSourceConfigure(String key, String dbType, String clz, Properties props)
    throws Exception
  {
    addDataSourceConfigure(key, dbType, clz, props);
  }

  public List queryDataSourceConfigureAll()
    throws Exception
  {
    String sql = "select  id ,dbtype,class from T_PT_DATASOURCE ";

    List list = null;

    IPersistenceDAO dao = getPersistenceDAO();
    List result = dao.queryForList(sql, null);
    // No configured sources gives null rather than an empty list.
    if ((result != null) && (result.size() > 0)) {
      list = new ArrayList();

      for (int i = 0; i < result.size(); i++) {
        Map map = (Map)result.get(i);

        String key = (String)map.get("id");

         // The id column is moved under Constants.DATASOURCEKEY, then each property is put into
         // the same map, so a property named like a base column replaces that value.
         map.put(Constants.DATASOURCEKEY, key);
        map.remove("id");

        List idParams = new ArrayList();
        idParams.add(key);
        List pResult = dao.queryForList("select property,value from  T_PT_DATASOURCE_PROPERTIES where id=?", idParams);

        for (int j = 0; j < pResult.size(); j++) {
          Map pMap = (Map)pResult.get(j);
          map.put((String)pMap.get("property"), (String)pMap.get("value"));
        }

        list.add(map);
      }
      return list;
    }

    return null;
  }

  public Map queryDataSourceConfigureByKey(String key)
    throws Exception
  {
    String sql = "select dbtype,class from T_PT_DATASOURCE where id=?";
    IPersistenceDAO dao = getPersistenceDAO();
    List pms = new ArrayList();
    pms.add(key);

    List result = dao.queryForList(sql, pms);

    if ((result != null) && (result.size() > 0)) {
      Map map = (Map)result.get(0);

       map.put(Constants.DATASOURCEKEY, key);

      // The property lookup reuses the same one-key parameter list; the map is returned whether or
      // not any property rows exist.
      List pResult = dao.queryForList("select property,value from  T_PT_DATASOURCE_PROPERTIES where id=?", pms);

      if ((pResult != null) && (pResult.size() > 0)) {
        for (int j = 0; j < pResult.size(); j++) {
          Map pMap = (Map)pResult.get(j);
          map.put((String)pMap.get("property"), (String)pMap.get("value"));
        }

        return map;
      }
      return map;
    }

    return null;
  }

  public void deleteDataSourceConfigure(String key) throws Exception
  {
    IPersistenceDAO dao = getPersistenceDAO();
    List pValues = new ArrayList();
    pValues.add(key);

    // Properties are removed before the base row, both with the same single id parameter.
    dao.execute("delete from  T_PT_DATASOURCE_PROPERTIES where ID=?", pValues);
    dao.execute("delete  from T_PT_DATASOURCE where ID=?", pValues);
  }
}
