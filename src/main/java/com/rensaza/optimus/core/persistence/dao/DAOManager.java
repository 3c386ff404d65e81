/*
 * Registers one DAO per data source key, once Spring has set this bean's properties. Every
 * DataSource bean in the web application context is registered first, then every configuration
 * returned by the configure manager, each built by JNDI lookup or by reflective instantiation.
 * Each key maps to a DataSourceRef and an OptimusPersistenceDAO in two static maps, so all callers
 * share the same registry. The static accessors hand out DAOs, data sources and Spring-managed
 * connections by key. The add, update and delete methods change the stored configuration and both
 * maps at runtime.
 */
package com.rensaza.optimus.core.persistence.dao;

import com.rensaza.optimus.core.common.Constants;
import com.rensaza.optimus.core.persistence.datasource.DataSourceRef;
import com.rensaza.optimus.core.persistence.datasource.storage.IDynamicSourceConfigureManager;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.stereotype.Service;
import org.springframework.web.context.WebApplicationContext;

/**
 * DAO管理器，根据数据源Key获取具体DAO实例。
 */
@Service
public class DAOManager extends ApplicationObjectSupport implements InitializingBean {
    private static final Logger logger   = LoggerFactory.getLogger(DAOManager.class);

    // 单例模式
    private static DAOManager   instance = null;

    /**
     * This map uses the same keys as dataSourceRefMap; entries are added by the init steps, add
     * and update, and removed by delete. ConcurrentHashMap rejects null keys and values, so a
     * configuration with no key fails at put and is skipped by the per-entry catch.
     */
    private static ConcurrentHashMap<String, IPersistenceDAO> DAOPool = new ConcurrentHashMap<String, IPersistenceDAO>();

    // 数据源引用
    private static ConcurrentHashMap<String, DataSourceRef> dataSourceRefMap = new ConcurrentHashMap<String, DataSourceRef>();
    // 默认数据源DAO引用
    private static IPersistenceDAO defaultDAO;

    /**
     * Overwritten by each DataSource bean that connects during startup, so with several beans this
     * holds the last successful one in the map's iteration order.
     */
    private static String           defaultDataSourceKey;

    private static DataSource       defaultDataSource;

    /**
     * Supplies the stored data source configurations at startup and persists the changes made by
     * add, update and delete.
     */
    @Autowired
    private IDynamicSourceConfigureManager dynamicSourceConfigureManager;

    /**
     * Spring can still instantiate the bean through this private constructor by reflection.
     */
    private DAOManager() {}

    /**
     * Bean data sources are registered before the stored ones, so a stored configuration with the
     * same key replaces that key's DAO and ref. getDataSource keeps returning defaultDataSource
     * for the default key. instance is assigned only after both steps finish.
     */
    public void afterPropertiesSet() throws Exception {
        initDefaultSource();
        initDynamicDataSource();
        instance = this;
    }

    /**
     * 从数据库中读出数据源，并将数据源中ID设置为DAOManager 的map的key
     */
    private void initDynamicDataSource() throws Exception {
        Connection conn = null;
        String dbType = null;
        String key = null;
        // A null list skips dynamic setup entirely; an empty list registers nothing.
        List list = dynamicSourceConfigureManager.queryDataSourceConfigureAll();
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            try {
                Map map = (Map) list.get(i);
                String classImpl = (String) map.get(Constants.DATASOURCECLASS);
                String jndiName = (String) map.get(Constants.JNDINAME);
                key = (String) map.get(Constants.DATASOURCEKEY);
                logger.debug("初始化动态数据源" + key);
                DataSourceRef ref = new DataSourceRef();
                DataSource dataSource = null;
                // With no JNDI name, every column of the configuration row is copied into
                // Properties. A null column value makes Properties.put throw, and that entry is
                // then skipped by the catch.
                if (jndiName == null || "".equals(jndiName)) {
                    Properties pro = new Properties();
                    Set<String> set = map.keySet();
                    Iterator<String> it = set.iterator();
                    while (it.hasNext()) {
                        String proKey = it.next()  ;
                        pro.put(proKey, map.get(proKey));
                    }
                    //根据数据源配置信息进行创建动态数据源
                    dataSource = getDataSourceDBCPAndJDBC(key, classImpl, pro);
                    // A connection is opened only so the database type can be read from its
                    // toString; it is closed again after registration.
                    conn = dataSource.getConnection();
                    dbType = checkDbType(conn.toString());
                } else {
                    dataSource = getDataSourceJNDI(jndiName);
                    conn = dataSource.getConnection();
                    String connectionString = conn.toString().toLowerCase();
                    dbType = checkDbType(connectionString) ;
                }
                ref.setDataSourceKey(key);
                ref.setDataSource(dataSource);
                ref.setDbType(dbType);
                // dbType is null when checkDbType finds no known name in the connection string.
                IPersistenceDAO dao = new OptimusPersistenceDAO(key, dbType);
                DAOPool.put(key, dao);
                dataSourceRefMap.put(key, ref);
                if (!conn.isClosed()) {
                    conn.close();
                }
            } catch (Exception e) {
                // 单个数据源出错不影响其他数据源的初始化
                logger.error("初始化数据源错误，key为" + key + "数据源配置信息有误，请重新检查");
                logger.error(e.getMessage());
            }
        }

    }

    private void initDefaultSource() {
        // The cast requires a web application context; any other context type throws
        // ClassCastException here.
        WebApplicationContext ac = (WebApplicationContext) getApplicationContext();
        Map<String,DataSource> map = ac.getBeansOfType(DataSource.class);
        Set<String> set = map.keySet();
        Iterator<String> it = set.iterator();
        while(it.hasNext()){
            String key = it.next();
            DataSource dataSource = map.get(key);
            Connection conn = null;
            logger.debug("初始化数据缺省数据源" + key);
            try {
                conn = dataSource.getConnection();
                String connectionString = conn.toString();
                String dbType = checkDbType(connectionString);
                DataSourceRef ref = new DataSourceRef();
                ref.setDataSourceKey(key);
                ref.setDataSource(dataSource);
                ref.setDbType(dbType);
                // Key, data source and DAO become the default only after the test connection
                // succeeds, so a bean that fails to connect never becomes the default.
                defaultDataSourceKey = key;
                IPersistenceDAO dao = new OptimusPersistenceDAO(key, dbType);
                DAOPool.put(key, dao);
                dataSourceRefMap.put(key, ref);
                defaultDataSource = dataSource;
                defaultDAO = dao;

                if (!conn.isClosed()) {
                    conn.close();
                }
            } catch (Exception e) {
                // 单个数据源出错不影响其他数据源的初始化
                logger.error("初始化缺省数据源错误，key为" + key + "数据源配置信息有误，请重新检查");
                logger.error(e.getMessage());
            }
        }
    }

    /**
     * 根据数据源连接字符串判断类型
     * @param connectionString
     * @return
     */
    private String checkDbType(String connectionString) {
        String dbType = null ;
        connectionString = connectionString.toLowerCase() ;
        if (connectionString.indexOf("oracle") >= 0) {
            dbType = "oracle" ;
        } else if (connectionString.indexOf("db2") >= 0) {
            dbType = "db2" ;
        }else if (connectionString.indexOf("mysql") >= 0) {
            dbType = "mysql" ;
        }else if (connectionString.indexOf("sqlserver") >= 0) {
            dbType = "sqlserver" ;
        }
        return dbType ;
    }

    /**
     * 返回默认IPersistenceDAO。
     * 
     * @return IPersistenceDAO persistenceDAO
     */
    public static IPersistenceDAO getPersistenceDAO() {
        // Returns null until at least one DataSource bean has connected at startup.
        return defaultDAO;
    }

    /**
     * 取得IPersistenceDAO。
     * 
     * @param dataSourceKey String 数据源Key。
     * @return IPersistenceDAO persistenceDAO。
     */
    public static IPersistenceDAO getPersistenceDAO(String dataSourceKey) {
        // Returns null for an unknown key; a null key throws NullPointerException from
        // ConcurrentHashMap.
        return DAOPool.get(dataSourceKey);
    }

    /**
     * Returns the shared static map itself, so changes through it affect every caller.
     */
    public ConcurrentHashMap<String, IPersistenceDAO> getDAOPool() {
        return DAOPool;
    }

    /**
     * 取得DataSourceRefMap
     * 
     * @return
     */
    public static ConcurrentHashMap<String, DataSourceRef> getDataSourceRefMap() {
        return dataSourceRefMap;
    }

    public static void setDataSourceRefMap(
            ConcurrentHashMap<String, DataSourceRef> dataSourceRefMap) {
        // Replaces the ref map for all callers while DAOPool stays as it is, so the two maps can
        // then hold different keys.
        DAOManager.dataSourceRefMap = dataSourceRefMap;
    }

    /**
     * 取得JdbcConnection，
     * 在取完Connection后，需在不被使用时通过releaseConnection释放此连接。
     * 
     * @param dataSourceKey String
     * @return Connection
     */
    public static Connection getConnection(String dataSourceKey) {
        // Spring's DataSourceUtils returns the connection already bound to the current transaction
        // for this DataSource when there is one, and otherwise a new connection.
        DataSource dataSource = getDataSource(dataSourceKey);
        Connection conn = DataSourceUtils.getConnection(dataSource);

        return conn;
    }

    public String getDefaultDataSourceKey() {
        return defaultDataSourceKey;
    }

    /**
     * Changing the key also changes which key getDataSource answers with defaultDataSource.
     */
    public void setDefaultDataSourceKey(String defaultDataSourceKey) {
        DAOManager.defaultDataSourceKey = defaultDataSourceKey;
    }

    /**
     * A null key throws NullPointerException at the equals call.
     */
    public static DataSource getDataSource(String dataSourceKey) {
        // The default key is checked first; it stays null when no DataSource bean connected.
        if(dataSourceKey.equals(defaultDataSourceKey)){
            return defaultDataSource ;
        }
        DataSourceRef dataSourceRef = dataSourceRefMap.get(dataSourceKey) ;
        if (dataSourceRef == null) {
            return null;
        }
        return dataSourceRef.getDataSource();
    }

    /**
     * Pass the same key used in getConnection, so that Spring matches the DataSource and leaves a
     * transaction-bound connection open instead of closing it.
     */
    public static void releaseConnection(Connection conn, String dataSourceKey) {
        DataSource dataSource = getDataSource(dataSourceKey);
        DataSourceUtils.releaseConnection(conn, dataSource);
    }

    /**
     * clazzName must name a DataSource with a public no-argument constructor. Public setters are
     * matched by name, ignoring case. driverClassName, username, password and url each receive the
     * property of that name. A setter whose name contains "properties" after its first character,
     * such as setConnectionProperties, receives the whole Properties object when it takes one.
     */
    private DataSource getDataSourceDBCPAndJDBC(String id, String clazzName,
                                                Properties properties) throws Exception {
        // Validation runs before the class is loaded, so missing url, username, driverClassName or
        // password fails without instantiating anything.
        checkNull(id, clazzName, properties);

        Class driverClass = Class.forName(clazzName);
        DataSource dataSource = (DataSource) driverClass.newInstance();
        // getMethods includes inherited public methods, so each overload whose name matches is
        // invoked, and each must accept the value passed to it.
        Method[] methods = driverClass.getMethods();
        for (Method m : methods) {
            // Names of length 3 or less cannot carry a property name after "set".
            if (m.getName().length() > 3) {
                if (m.getName().substring(0, 3).equals("set")) {
                    String name = m.getName().substring(3);
                    if (name.equalsIgnoreCase("driverclassname")) {
                        m.invoke(dataSource, properties.getProperty("driverClassName"));
                    }
                    if (name.equalsIgnoreCase("username")) {
                        m.invoke(dataSource, properties.getProperty("username"));
                    }
                    if (name.equalsIgnoreCase("password")) {
                        m.invoke(dataSource, properties.getProperty("password"));
                    }
                    if (name.equalsIgnoreCase("url")) {
                        m.invoke(dataSource, properties.getProperty("url"));
                    }
                    // For example, "setProperties" gives "Properties", whose match index is 0, so
                    // it is skipped, while "setConnectionProperties" matches at index 10 and
                    // receives the whole Properties object.
                    if (name.toLowerCase().indexOf("properties") > 0 && m.getParameterTypes()[0].isInstance(properties)) {
                        m.invoke(dataSource, properties);
                    }
                }
            }
        }
        return dataSource;
    }

    /**
     * 校验数据源配置信息，缺少必要项时抛出RuntimeException。
     * @param id
     * @param clazzName
     * @param properties
     */
    private void checkNull(String id, String clazzName, Properties properties) {
        // An empty id passes this check; only null is rejected. Passing null properties throws
        // NullPointerException at isEmpty rather than this method's own message.
        if (id == null) {
            throw new RuntimeException("String id is null");
        }
        if (clazzName == null || "".equals(clazzName)) {
            throw new RuntimeException("String clazzName is null");
        }
        if (properties.isEmpty()) {
            throw new RuntimeException("Properties properties is null");
        } else {
            if (properties.getProperty("url") == null
                    || "".equals(properties.getProperty("url"))) {
                throw new RuntimeException("String url is null");
            }
            if (properties.getProperty("username") == null
                    || "".equals(properties.getProperty("username"))) {
                throw new RuntimeException("String username is null");
            }
            if (properties.getProperty("driverClassName") == null
                    || "".equals(properties.getProperty("driverClassName"))) {
                throw new RuntimeException("String driverClassName is null");
            }
            if (properties.getProperty("password") == null
                    || "".equals(properties.getProperty("password"))) {
                throw new RuntimeException("String password is null");
            }
        }

    }

    private DataSource getDataSourceJNDI(String jndiName) throws Exception {
        Context ic = new InitialContext();
        // The name is resolved under the component environment, for example "jdbc/orders" becomes
        // "java:comp/env/jdbc/orders".
        DataSource source = (DataSource) ic.lookup("java:comp/env/" + jndiName);
        ic.close();
        return source;
    }

    /**
     * The stored configuration is deleted first, so if that throws, both maps are left unchanged.
     */
    public void deleteDataSource(String dataSourceKey) throws Exception {
        dynamicSourceConfigureManager.deleteDataSourceConfigure(dataSourceKey);
        dataSourceRefMap.remove(dataSourceKey);
        DAOPool.remove(dataSourceKey);
    }

    /**
     * 新增数据源，保存其配置并注册对应的DAO。
     * @param id
     * @param clazzName
     * @param dbType
     * @param properties
     */
    public void addDataSource(String id, String clazzName, String dbType,
                              Properties properties) throws Exception {
        // dbType is taken from the caller here, not detected from a connection.
        if (dbType == null || "".equals(dbType)) {
            throw new RuntimeException("String dbType is null");
        }
        DataSource dataSource = null;
        // The JNDI path is chosen when ".jndi." appears after the first character of the class
        // name, for example "a.jndi.B" at index 1. A null clazzName throws NullPointerException.
        if (clazzName.toLowerCase().indexOf(".jndi.") > 0) {
            if (properties.isEmpty()) {
                throw new RuntimeException("Properties properties is null");
            } else {
                if (dbType == null || "".equals(dbType)) {
                    throw new RuntimeException("String dbType is null");
                }
                String jndiName = properties.getProperty(Constants.JNDINAME);
                // The data source is obtained before the configuration is saved, so a failed
                // lookup or construction stores nothing.
                dataSource = getDataSourceJNDI(jndiName);
                dynamicSourceConfigureManager.addDataSourceConfigure(id, dbType, clazzName, properties);
            }
        } else {
            dataSource = getDataSourceDBCPAndJDBC(id, clazzName, properties);
            dynamicSourceConfigureManager.addDataSourceConfigure(id, dbType, clazzName, properties);
        }

        // An existing entry with the same id is replaced.
        dataSourceRefMap.put(id, new DataSourceRef(id, dbType, dataSource));

        IPersistenceDAO dao = new OptimusPersistenceDAO(id, dbType);
        DAOPool.put(id, dao);
    }

    /**
     * 更新数据源，保存其配置并重新注册对应的DAO。
     * @param id
     * @param clazzName
     * @param dbType
     * @param properties
     */
    public void updateDataSource(String id, String clazzName, String dbType,
                                 Properties properties) throws Exception {
        // Follows the same steps as addDataSource but updates the stored configuration. Callers
        // that already hold the old DAO keep it after the map entry is replaced.
        DataSource dataSource = null;
        if (dbType == null || "".equals(dbType)) {
            throw new RuntimeException("String dbType is null");
        }
        if (clazzName.toLowerCase().indexOf(".jndi.") > 0) {
            if (properties.isEmpty()) {
                throw new RuntimeException("Properties properties is null");
            } else {
                String jndiName = properties.getProperty(Constants.JNDINAME);
                dataSource = getDataSourceJNDI(jndiName);
                dynamicSourceConfigureManager.updateDataSourceConfigure(id, dbType, clazzName, properties);
            }
        } else {
            dataSource = getDataSourceDBCPAndJDBC(id, clazzName, properties);
            dynamicSourceConfigureManager.updateDataSourceConfigure(id, dbType, clazzName, properties);
        }

        // When id is the default key, getDataSource still returns defaultDataSource rather than
        // this new one.
        dataSourceRefMap.put(id, new DataSourceRef(id, dbType, dataSource));

        IPersistenceDAO dao = new OptimusPersistenceDAO(id, dbType);
        DAOPool.put(id, dao);
    }
}
