/*
 * Builds the SQL text and the placeholder values for one JDBC operation, and the constructor used
 * picks the kind of operation: a caller's query with optional sorting and paging, or an insert,
 * update or delete of one entity or a list of entities. Each constructor stores its inputs in
 * fields and then calls build, which dispatches on sqlType and isBatch to a builder that fills sql
 * and either values (single entity or query) or valuesList (batch). Entity builders take field
 * order, getter and setter indexes and the prepared insert and delete statements from the cached
 * bean metadata from ReflectUtil, and they read every field through handleGetValue. Static helpers
 * return per-class SQL without creating a builder.
 */
package com.rensaza.optimus.core.persistence.jdbc;

import com.esotericsoftware.reflectasm.MethodAccess;
import com.rensaza.optimus.core.exception.OptimusException;
import com.rensaza.optimus.core.persistence.annotation.Column;
import com.rensaza.optimus.core.persistence.annotation.Id;
import com.rensaza.optimus.core.persistence.annotation.Table;
import com.rensaza.optimus.core.persistence.annotation.TemporalType;
import com.rensaza.optimus.core.persistence.cache.BOFieldMeta;
import com.rensaza.optimus.core.persistence.cache.CachedBOMeta;
import com.rensaza.optimus.core.persistence.dao.AbsDaoBussinessObject;
import com.rensaza.optimus.core.persistence.dialect.DB2Dialect;
import com.rensaza.optimus.core.persistence.dialect.Dialect;
import com.rensaza.optimus.core.persistence.dialect.MySQLDialect;
import com.rensaza.optimus.core.persistence.dialect.OracleDialect;
import com.rensaza.optimus.core.persistence.dialect.SQLServer2005Dialect;
import com.rensaza.optimus.core.persistence.dialect.SybaseDialect;
import com.rensaza.optimus.core.reflect.ReflectUtil;
import com.rensaza.optimus.util.UuidGenerator;

import java.lang.reflect.Method;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQLBuilder {
	private static final Logger logger = LoggerFactory.getLogger(SQLBuilder.class);
	
    // 数据库方言
    private static Map<String, Dialect> dialectMap = new HashMap<String, Dialect>();
    static {
    	// Keys are matched exactly by the query constructor, so dbType must use this lower-case
    	// spelling; "db2" is accepted as well as the four types the constructor docs list.
    	dialectMap.put("oracle", new OracleDialect());
    	dialectMap.put("mysql", new MySQLDialect());
    	dialectMap.put("sqlserver", new SQLServer2005Dialect());
    	dialectMap.put("sybase", new SybaseDialect());
    	dialectMap.put("db2", new DB2Dialect());
    }
    
    // 构造出sql的类型：query、insert、update、delete
    private SqlType sqlType;
    // 是否按照批量的方式。
    private boolean isBatch;
    // 数据库实体对象，从中获取构造sql所需要的数据。
    private AbsDaoBussinessObject entity;
    
    // SQL查询语句
    private String sql;
    // 待设置sql的占位符的数据列表。
    private List<Object> values;
    // 批量操作时传入的数据实体对象集合。
    private List<AbsDaoBussinessObject> entityList;
    // 批量操作时传入的数据实体对值集合。
    private List<List<Object>> valuesList;
    
    // 分页查询页的大小。
    private int pageNum;
    // 分页查询页的索引序号，从1开始。
    private int pageIndex;
    // 排序的属性名称
    private String sortName;
    // 排序的标志：asc/desc
    private String sortFlag;
    
    // 数据库方言类
    private Dialect dialect;
    
    /**
     * 不带分页和排序参数的查询语句sql生成方式。
     * @param dbType        数据库类型，必须为：“oracle”、“mysql”、“sqlserver”或“sybase”之一
     * @param sql             查询语句
     * @param values         查询语句占位符的数据列表
     * @throws OptimusException
     */
    public SQLBuilder(String dbType, String sql, List values) throws OptimusException {
        // Passing -1 for both paging values and null for the sort parameters makes buildQuery
        // leave the sql untouched, because it needs a non-empty sortName and positive page values.
        this(dbType, sql, values, -1, -1, null, null);
    }
    
    /**
     * 带分页和排序参数的查询语句sql生成方式。
     * @param dbType        数据库类型，必须为：“oracle”、“mysql”、“sqlserver”或“sybase”之一
     * @param sql             查询语句
     * @param values         查询语句占位符的数据列表
     * @param pageNum     分页查询，每页的大小
     * @param pageIndex  分页查询，查询某一页的序号，从1开始。
     * @param sortName    排序的属性名称
     * @param sortFlag     排序的标志：asc/desc
     * @throws OptimusException
     */
    public SQLBuilder(String dbType, String sql, List values, int pageNum, int pageIndex,
            String sortName, String sortFlag) throws OptimusException {
        this.sql = sql;
        this.sqlType = SqlType.QUERY;
        this.values = values;
        this.pageNum = pageNum;
        this.pageIndex = pageIndex;
        // An unregistered or null dbType gives null here, and the check below throws before build
        // runs.
        this.dialect = dialectMap.get(dbType);
        this.sortName = sortName;
        this.sortFlag = sortFlag;
        if (this.dialect == null) {
            throw new OptimusException("没有对应的数据dialect， 数据库类型dbType：" + dbType);
        }
        // The statement is built inside the constructor, so getSql and getValues are ready on
        // return; build rewrites this.sql in place, so calling it again on a query builder wraps
        // or pages the already-built text a second time.
        build();
    }
    
    /**
     * 批量操作时构造sql语句的构造方法。
     * @param sqlType
     * @param entityList
     * @throws OptimusException
     */
    public SQLBuilder(SqlType sqlType, List<AbsDaoBussinessObject> entityList) throws OptimusException {
        this.sqlType = sqlType;
        if (entityList == null) {
        	throw new OptimusException("传入的实体对象为null");
        } else {
            this.entityList = entityList;
            // Batch mode binds through valuesList only; values stays null, so callers must choose
            // the list by isBatch.
            this.isBatch = true;
            this.valuesList = new ArrayList<>();
        }
        build();
    }
    
    /**
     * 单个实体操作时构造sql语句的构造方法。
     * @param sqlType
     * @param entity
     * @throws OptimusException
     */
    public SQLBuilder(SqlType sqlType, AbsDaoBussinessObject entity) throws OptimusException {
        this.sqlType = sqlType;
        if (entity == null) {
        	throw new OptimusException("传入的实体对象为null");
        } else {
            this.entity = entity;
            this.isBatch = false;
            // Single-entity mode fills values and leaves valuesList null.
            this.values = new ArrayList<Object>();
        }
        build();
    }
    
    /**
     * 生成sql的方法。
     * @throws OptimusException
     */
    public void build() throws OptimusException {
        // Only INSERT and DELETE look at isBatch; every branch stores its result in this.sql and
        // the value lists rather than returning it.
        switch(this.sqlType) {
            case QUERY:
                this.buildQuery();
                break;
            case INSERT:
                if (this.isBatch) {
                    this.buildInsertBatch();
                } else {
                    this.buildInsert();
                }
                break;
            case UPDATE:
                this.buildUpdate();
                break;
            case DELETE:
                if (this.isBatch) {
                    this.buildDeleteBatch();
                } else {
                    this.buildDelete();
                }
                break;
            default:
                break;
                
        }
    }
    
    /**
     * 构造查询类sql语句的方法。
     * @throws OptimusException
     */
    public void buildQuery() throws OptimusException {
        if (StringUtils.isNotEmpty(this.sortName)) {
            // 排序参数直接拼入sql，只允许属性名称和asc/desc
            if (!this.sortName.matches("[\\w.,\\s]+")) {
                throw new OptimusException("非法的排序属性名称：" + this.sortName);
            }
            StringBuffer sb = new StringBuffer();
            // The caller's query is wrapped as a derived table (aliased, as MySQL requires) so the
            // ORDER BY applies to its whole result regardless of what the inner SQL contains.
            sb.append("SELECT * FROM (").append(this.sql).append(") T_ALIAS order by ").append(this.sortName);
            if (StringUtils.isNotEmpty(this.sortFlag)) {
                String flag = this.sortFlag.trim();
                // Validation uses the trimmed flag but the untrimmed sortFlag is appended, so "
                // DESC " is accepted and written with its spaces.
                if (!"asc".equalsIgnoreCase(flag) && !"desc".equalsIgnoreCase(flag)) {
                    throw new OptimusException("非法的排序标志：" + this.sortFlag);
                }
                sb.append(" ").append(this.sortFlag);
            }
            this.sql = sb.toString();
        }
        // Paging runs after sorting so the dialect pages the already ordered result; for example
        // pageNum 20 and pageIndex 3 hand the sorted text to the dialect for the third page of
        // twenty rows, while either value at zero or below skips paging.
        if (this.pageIndex > 0 && this.pageNum > 0) {
            this.sql = this.dialect.getPageQuerySQL(this.sql, this.pageNum, this.pageIndex);
        }
    }
    
    /**
     * 构造添加数据sql语句的方法。
     * @throws OptimusException
     */
    public void buildInsert() throws OptimusException {
        // Values are added in fieldMetaList order, and positional binding against getInsertSql
        // depends on both following the same field order.
        CachedBOMeta beanMeta = (CachedBOMeta) ReflectUtil.getBeanMeta(this.entity.getClass());
        // 根据entity属性和对应的get和set方法集合，处理id
        MethodAccess methodAccess = beanMeta.getMethodAccess();
        List<?> fieldMetaList = beanMeta.getFieldMetaList();
        Object value = null;
        BOFieldMeta fieldMeta = null;
        for (int i = 0, size = fieldMetaList.size(); i < size; i++) {
            fieldMeta = (BOFieldMeta) fieldMetaList.get(i);
            // For a blank id this call also writes a generated UUID back into the entity, so the
            // caller can read the new id after construction.
            value = handleGetValue(this.entity, methodAccess, fieldMeta);
            this.values.add(value);
        }
        this.sql = beanMeta.getInsertSql();
    }
    
    /**
     * 构造更新数据sql语句的方法。
     * @throws OptimusException
     */
    public void buildUpdate() throws OptimusException {
        StringBuffer setSb = new StringBuffer();
        StringBuffer whereSb = new StringBuffer();
        Class<?> cls = this.entity.getClass();
        // The table name comes from the Table annotation via getTableName, not from the cached
        // metadata used by the other builders.
        setSb.append("update ").append(getTableName(cls)).append(" set ");
        // ID值必须放在最后。
        Object idValue = null;
        CachedBOMeta beanMeta = (CachedBOMeta) ReflectUtil.getBeanMeta(cls);
        // 根据entity属性和对应的get和set方法集合，处理id
        MethodAccess methodAccess = beanMeta.getMethodAccess();
        List<?> fieldMetaList = beanMeta.getFieldMetaList();
        int index = 0;
        Object value = null;
        BOFieldMeta fieldMeta = null;
        for (int i = 0, size = fieldMetaList.size(); i < size; i++) {
            fieldMeta = (BOFieldMeta) fieldMetaList.get(i);
            value = handleGetValue(this.entity, methodAccess, fieldMeta);
            // The id never goes into the set clause; it only produces the where clause, and its
            // value is held back until every set value has been added.
            if (fieldMeta.isId()) {
                idValue = value;
                whereSb.append(" where ").append(fieldMeta.getColumnName()).append("=?");
            } else if (value != null || this.entity.getNullProps().contains(fieldMeta.getFieldName())) {
                // 值不为空或被显式设置为null的属性，才放入sql的占位符中。
                if (index++ != 0) {
                    // index counts columns already written, not fields visited, so skipped fields
                    // never leave a leading or doubled comma.
                    setSb.append(",");
                }
                setSb.append(fieldMeta.getColumnName()).append("=?");
                this.values.add(value);
            }
        }
        // Added after the loop because the where placeholder follows every set placeholder in the
        // finished text.
        this.values.add(idValue);
        this.sql = setSb.append(whereSb).toString();
    }
    
    /**
     * 读取实体属性的值：添加操作时为空的主键生成UUID，时间类型转换为对应的sql类型。
     * @param bean
     * @param methodAccess
     * @param fieldMeta
     * @return
     * @throws OptimusException
     */
    private Object handleGetValue(Object bean, MethodAccess methodAccess, BOFieldMeta fieldMeta) throws OptimusException {
        Object value = null;
        try {
            // The getter is called by its cached MethodAccess index; any reflective failure is
            // logged and rethrown wrapped in OptimusException with an empty message.
            value = methodAccess.invoke(bean, fieldMeta.getGetMethodIndex());
        } catch (Exception e) {
            logger.error("", e);
            throw new OptimusException("", e);
        }
        // An id counts as missing when it is null or a whitespace-only string; the decision below
        // uses this builder's sqlType, not a parameter.
        if (fieldMeta.isId() && (value == null || StringUtils.isBlank((String)value))) {
            // 如果是id且值为空，则需要做特殊处理。
            if (sqlType == SqlType.INSERT) {
                // add操作。
                value = UuidGenerator.getUUID();
                // The generated UUID is written back through the setter so the entity and the
                // bound value hold the same id.
                try {
                    methodAccess.invoke(bean, fieldMeta.getSetMethodIndex(), value);
                } catch (Exception e) {
                    logger.error("", e);
                    throw new OptimusException("", e);
                }
            } else {
                // 非添加操作时必须要传入id的值。
                throw new OptimusException(sqlType + "操作异常，" + bean.getClass().getName() + " 主键属性值为空；");
            }
        }
        // Temporal fields are expected to hold a Calendar; null values skip conversion and are
        // bound as null.
        if (value != null && fieldMeta.isTemporal()) {
            TemporalType temporalType = fieldMeta.getTemporalType();
            value = transferTemporal((Calendar)value, temporalType);
        }
        return value;
    }
    
    /**
     * 构造删除数据sql语句的方法。
     * @throws OptimusException
     */
    public void buildDelete() throws OptimusException {
        CachedBOMeta beanMeta = (CachedBOMeta) ReflectUtil.getBeanMeta(this.entity.getClass());
        // 根据entity属性和对应的get和set方法集合，处理id
        MethodAccess methodAccess = beanMeta.getMethodAccess();
        // Only the id is read and bound, matching the single placeholder of the cached delete
        // statement.
        Object idValue = handleGetValue(this.entity, methodAccess, beanMeta.getIdFieldMeta());
        this.values.add(idValue);
        this.sql = beanMeta.getDeleteSql();
    }
    
    /**
     * 构造批量插入数据sql语句的方法。
     * @throws OptimusException
     */
    public void buildInsertBatch() throws OptimusException {
        // Metadata comes from the first element only, so every entity in the list is handled with
        // that class's field order; an empty list fails at get(0) with IndexOutOfBoundsException
        // before sql is set.
        CachedBOMeta beanMeta = (CachedBOMeta) ReflectUtil.getBeanMeta(this.entityList.get(0).getClass());
        MethodAccess methodAccess = beanMeta.getMethodAccess();
        List<?> fieldMetaList = beanMeta.getFieldMetaList();
        this.sql = beanMeta.getInsertSql();
        // Each entity gets its own row list in field order, and handleGetValue gives each blank id
        // its own UUID.
        for (Object entity : this.entityList) {
            List<Object> values = new ArrayList<Object>();
            for (int i = 0, size = fieldMetaList.size(); i < size; i++) {
                values.add(handleGetValue(entity, methodAccess, (BOFieldMeta) fieldMetaList.get(i)));
            }
            this.valuesList.add(values);
        }
    }
    
    /**
     * 构造批量删除数据sql语句的方法。
     * @throws OptimusException
     */
    public void buildDeleteBatch() throws OptimusException {
        CachedBOMeta beanMeta = (CachedBOMeta) ReflectUtil.getBeanMeta(this.entityList.get(0).getClass());
        // 根据entity属性和对应的get和set方法集合，处理id
        MethodAccess methodAccess = beanMeta.getMethodAccess();
        this.sql = beanMeta.getDeleteSql();
        for (Object entity : this.entityList) {
            List<Object> values = new ArrayList<Object>();
            Object idValue;
            try {
                // A blank id makes handleGetValue throw, which is rewrapped below, so one such
                // entity stops the whole batch and no partial valuesList is usable.
                idValue = handleGetValue(entity, methodAccess, beanMeta.getIdFieldMeta());
                if (idValue != null) {
                    values.add(idValue);
                    this.valuesList.add(values);
                }
            } catch (Exception e) {
                logger.error("", e);
                throw new OptimusException("", e);
            }
            
        }
    }
    
    /**
     * 生成根据id查询单个实体对象sql语句的方法。
     * @param cls   待生成sql的实体对象。
     * @return sql   查询sql语句
     * @throws OptimusException
     */
    public static String buildQueryByIdSQL(Class<?> cls) throws OptimusException {
        // Both static helpers return statements prepared in the cached metadata and add nothing of
        // their own.
        CachedBOMeta beanMeta = (CachedBOMeta) ReflectUtil.getBeanMeta(cls);
        if (beanMeta == null) {
            throw new OptimusException("没有找到实体类：" + cls.getName() + " 的缓存信息");
        }
        return beanMeta.getQueryByIdSql();
    }
    
    /**
     * 生成根据id删除单个实体对象sql语句的方法。
     * @param cls   待生成sql的实体对象。
     * @return sql   删除sql语句
     * @throws OptimusException
     */
    public static String buildDeleteByIdSQL(Class<?> cls) throws OptimusException {
        CachedBOMeta beanMeta = (CachedBOMeta) ReflectUtil.getBeanMeta(cls);
        if (beanMeta == null) {
            throw new OptimusException("没有找到实体类：" + cls.getName()
                    + " 的缓存信息");
        }
        return beanMeta.getDeleteSql();
    }
    
    /**
     * 构造统计结果集总数sql语句的方法。
     * @param sql  
     * @return
     */
    public static String buildCountSQL(String sql, String dbType) {
        StringBuffer sb = new StringBuffer();
        // The caller's query becomes a derived table, so "select id from t" yields "SELECT
        // COUNT(*) AS cnt FROM (select id from t) T_ALIAS".
        return sb.append("SELECT COUNT(*) AS cnt FROM (").append(sql).append(") T_ALIAS").toString();
    }
    
    /**
     * 构造根据id读取某个属性对应列的sql语句的方法。
     * @param cls
     * @param property
     * @return
     */
    public static String buildFetchBlobSql(Class<?> cls, String property) {
        // Produces a one-column select keyed by the id, such as "select PHOTO from T where ID=?",
        // with the id as its only placeholder.
        CachedBOMeta beanMeta = (CachedBOMeta) ReflectUtil.getBeanMeta(cls);
        BOFieldMeta fieldMeta = (BOFieldMeta) beanMeta.getFieldMeta(property);
        StringBuffer sb = new StringBuffer("");
        sb.append("select ").append(fieldMeta.getColumnName()).append(" from ").append(beanMeta.getTableName()).append(" where ")
        .append(beanMeta.getIdFieldMeta().getColumnName()).append("=?");
        return sb.toString();
    }
    
    /**
     * 根据实体类对象以及其注解信息，查询实体对应的表名称。
     * @param cls
     * @return
     */
    public static String getTableName(Class<?> cls) {
        Table table = cls.getAnnotation(Table.class);
        // A class without the Table annotation gets null from getAnnotation, so this line throws
        // NullPointerException.
        return table.name();
    }
    
    /**
     * Scans declared methods for the Id annotation and returns that method's Column name; if
     * several carry Id the last one seen wins, and "" is returned when none does.
     */
    private static String getIDColumnName(Class<?> cls) {
        String columnName = "";
        for (Method method : cls.getDeclaredMethods()) {
            if (method.isAnnotationPresent(Id.class)) {
                columnName = method.getAnnotation(Column.class).name();
            }
        }
        return columnName;
    }
    
    /**
     * 转换时间类型，将java.util.Calendar转换为sql时间类型：
     * DATE和TIMESTAMP类型转换为java.sql.Timestamp，TIME类型转换为java.sql.Time。
     * @param date
     * @param type
     * @return
     */
    private Object transferTemporal(Calendar date, TemporalType type) {
        Date value = null;
        // DATE is mapped to Timestamp like TIMESTAMP, so its time of day is kept; any other
        // TemporalType returns null.
        if (type == TemporalType.DATE) {
            value = new Timestamp(date.getTimeInMillis());
        } else if (type == TemporalType.TIMESTAMP) {
            value = new Timestamp(date.getTimeInMillis());
        } else if (type == TemporalType.TIME) {
            value = new Time(date.getTimeInMillis());
        }
        return value;
    }
    
    
    public SqlType getSqlType() {
        return sqlType;
    }

    /**
     * Setters change fields only; sql and the value lists are not rebuilt until build is called
     * again.
     */
    public void setSqlType(SqlType sqlType) {
        this.sqlType = sqlType;
    }

    public boolean isBatch() {
        return isBatch;
    }

    public void setBatch(boolean isBatch) {
        this.isBatch = isBatch;
    }

    public Object getEntity() {
        return entity;
    }

    public void setEntity(AbsDaoBussinessObject entity) {
        this.entity = entity;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    /**
     * Null for builders made with an entity list.
     */
    public List getValues() {
        return values;
    }

    public void setValues(List values) {
        this.values = values;
    }

    public List getEntityList() {
        return entityList;
    }

    public void setEntityList(List entityList) {
        this.entityList = entityList;
    }

    /**
     * Null for query and single-entity builders; in batch mode each inner list binds one execution
     * of the same sql.
     */
    public List<List<Object>> getValuesList() {
        return valuesList;
    }

    public void setValuesList(List<List<Object>> valuesList) {
        this.valuesList = valuesList;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public String getSortFlag() {
        return sortFlag;
    }

    public void setSortFlag(String sortFlag) {
        this.sortFlag = sortFlag;
    }

    /**
     * Selects the branch build takes; QUERY is set only by the query constructors, the others come
     * from the entity constructors.
     */
    public enum SqlType {
        QUERY, INSERT, UPDATE, DELETE;
    }
    
    
}
