package com.rensaza.optimus.core.persistence.dao;

import com.rensaza.optimus.core.exception.OptimusException;
import com.rensaza.optimus.core.persistence.jdbc.StoredProcParam;
import com.rensaza.optimus.core.persistence.result.ResultSetHandler;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * 持久对象DAO操作接口。<br>
 * 无论是任何ORM工具，其DAO类均需实现IPersistenceDAO接口，为Service层
 * 提供统一的访问服务。
 *
 */
public interface IPersistenceDAO {

    /**
     * 根据类型及主键取得持久对象
     * 
     * <b>用法</b>：
     * <pre>
     * String key = "key_accounting" ;
     * Billing billing = persistenceDAO.<Billing>queryByKey(Billing.class ,key);
     * </pre>
     *
     * @param <T>
     * @param clazz 类型
     * @param key 主键
     * @return 持久对象
     * @throws OptimusException 数据库访问异常
     */
    public <T> T queryByKey(Class<T> clazz, Object key) throws OptimusException;

    /**
     * 根据类型及主键（多个主键值）取得持久对象
     *
     * <b>用法</b>：
     * <pre>
     * List&lt;Object&gt; keys = new ArrayList&lt;Object&gt;() ;
     * keys.add("key_accounting") ;
     * keys.add("key_accounting_line") ;
     * 
     * // 返回List，实体类的id字段设定多个id列
     * List&lt;Billing&gt; billingList = persistenceDAO.<Billing>queryByKey(Billing.class , keys);
     * </pre>
     *
     * @param <T>
     * @param clazz Class 类型
     * @param keys -- id字段有几个主键，参数就必须是几个的String字符串集合
     * @return List
     * @throws OptimusException 数据库访问异常
     */
    public <T> List<T> queryByKey(Class<T> clazz, List<Object> keys) throws OptimusException;

    /**
     * 根据类型及SQL进行数据项查询
     * 
     * 适用于<font color="red"><b>非按照BO实体对象</b></font>属性创建的数据库表;
     * 
     * <b>用法</b>：
     * <pre>
     * String hql = "SELECT BILLINGID,BILLINGYEAR,BILLNAME FROM BILLING WHERE BILLNAME=? ORDER BY BILLINGYEAR" ;
     * List&lt;Object&gt; argumentList = new ArrayList&lt;Object&gt;() ;
     * argumentList.add("value_name") ;
     * List&lt;Billing&gt; bls = billingManager.queryForList(Billing.class , hql, argumentList) ; 
     * </pre>
     *
     * @param clazz 持久对象类型
     * @param sql 查询的sql语句<pre>
     * 如:<b>select name,password from user where id=? </b></pre>
     * @param argumentList 根据sql语句，指定表达式的参数值，如上述"?"
     * @return List  查询到的对象集合
     * @throws OptimusException 数据库访问异常
     */
    public <T> List<T> queryForList(Class<T> clazz, String sql, List argumentList) throws OptimusException;

    /**
     * 根据指定的查询sql语句、以及值列别，进行数据查询。默认不是分页查询。
     * 
     * @param sql 需要执行的SQL语句
     * @param argumentList 查询中所需值列别
     * @return 查询结果，以List<Map<String,Object>>为数据载体
     * @throws OptimusException 数据库访问异常
     *
     */
    public List<Map> queryForList(String sql, List argumentList) throws OptimusException;

    /**
     * 根据指定的查询sql语句、以及值列别，进行数据查询。
     * 
     * @param sql 需要执行的SQL语句
     * @param argumentList 查询中所需值列别
     * @param isPageQury 表明是否在当前查询中加入的了分页功能。
     * @return 查询结果，以List<Map<String,Object>>为数据载体
     *
     * @throws OptimusException 数据库访问异常
     */
    public List<Map> queryForList(String sql, List argumentList, boolean isPageQury) throws OptimusException;

    /**
     * 根据指定的查询sql语句、以及值列别，进行数据查询。
     * 
     * @param sql
     * @param argumentList
     * @param handler
     * @return
     * @throws OptimusException 数据库访问异常
     */
    public Object queryForResultSet(String sql, List argumentList, ResultSetHandler handler) throws OptimusException;

    /**
     * 类属性及SQL进行分页数据查询<p>
     * 
     * 适用于<font color="red">按照BO实体对象</font>属性创建的数据库表;<br>
     * <b><i>非数据库表对应的实体类，请参见另一个重载接口pageQueryForList()。</i></b>
     * 
     * @param clazz 持久对象
     * @param sql 查询sql语句
     * @param argumentList 对象的参数的应，如有多个参数
     * @return 查询到的对象集合
     * @throws OptimusException 数据库访问异常 
     */
    public <T> List<T> pageQueryForList(Class<T> clazz, String sql, List argumentList)
                                                                                               throws OptimusException;

    /**
     * 类属性及SQL进行分页数据查询<p>
     * 
     * 适用于<font color="red">按照BO实体对象</font>属性创建的数据库表;<br>
     * <b><i>非数据库表对应的实体类，请参见另一个重载接口pageQueryForList()。</i></b>
     * 
     * @param clazz 持久对象
     * @param sql 查询sql语句
     * @param argumentList 对象的参数的应，如有多个参数
     * @param pageNum 当前页
     * @param pageSize 每页记录数
     * @return 查询到的对象集合
     * @throws OptimusException 数据库访问异常 
     */
    public <T> List<T> pageQueryForList(Class<T> clazz, String sql, List argumentList,
                                        int pageNum, int pageSize) throws OptimusException;

    /**
     * 根据指定的查询sql语句、以及值列别，进行分页数据查询。
     * 
     * @param sql 数据查询sql语句
     * @param argumentList sql语句中对应的参数值列表
     * @return 查询结果，以List<Map>为数据载体
     * @throws OptimusException 数据库访问异常
     *
     */
    public List<Map> pageQueryForList(String sql, List argumentList) throws OptimusException;

    /**
     * 根据指定的查询sql语句、以及值列别，进行分页数据查询。
     * 
     * @param sql 数据查询sql语句
     * @param argumentList sql语句中对应的参数值列表
     * @param isLookFor
     * @return 查询结果，以List<Map>为数据载体
     * @throws OptimusException 数据库访问异常
     * @see #pageQueryForList(String sql, List argumentList)
     *
     */
    public List<Map> pageQueryForList(String sql, List argumentList, boolean isLookFor) throws OptimusException;

    /**
     * 根据指定的查询sql语句、以及值列别，进行分页数据查询。
     * 
     * @param spl 数据查询sql语句
     * @param argValue sql语句中对应的参数值列表
     * @param pageNum 当前页
     * @param pageSize 每页记录数
     * @return 查询结果，以List<Map>为数据载体
     * @throws OptimusException 数据库访问异常
     *
     */
    public List<Map> pageQueryForList(String spl, List argValue, int pageNum,
                                      int pageSize) throws OptimusException;

    /**
     * 根据指定的查询sql语句、以及值列别，进行分页数据查询。
     * 
     * @param spl 数据查询sql语句
     * @param argValue sql语句中对应的参数值列表
     * @param pageNum 当前页
     * @param pageSize 每页记录数
     * @param isLookFor
     * @return 查询结果，以List<Map>为数据载体
     * @throws OptimusException 数据库访问异常
     *
     */
    public List<Map> pageQueryForList(String spl, List argValue, int pageNum,
                                      int pageSize, boolean isLookFor) throws OptimusException;

    /**
     * 针对返回整型值的统计类查询sql，进行快速查询，并返回总条数,结果集不大时用
     * 
     * <b>Samples :</b><pre>
     * String countSql = "SELECT COUNT(o.COL) FROM TABLE o WHERE COL=? " ; 
     * List&lt;Object&gt; argValue.add(0);
     * Integer count = persistenceDAO.queryForInt(countSql,argValue);
     * </pre>
     * @param sql 数据查询sql语句
     * @param argValue sql语句中查询条件的参数值类表
     * @return Integer 查询到的总条数
     * @throws OptimusException 数据库访问异常
     *
     *
     */
    public int queryForInt(String sql, List argValue) throws OptimusException;

    /**
     * 保存数据到数据库中。
     * 
     * @param bo
     * @throws OptimusException
     *
     */
    public void insert(AbsDaoBussinessObject bo) throws OptimusException;

    /**
     * 按List传入对象集批量保存到多个表中
     * @param bos AbsDaoBussinessObject对象集合
     * @throws OptimusException
     */
    public void insert(List bos) throws OptimusException;

    /**
     * 更新业务对象的数据变化。
     * 
     * <b>Samples :</b><pre>
     * if(null != bo) {
     * &nbsp;&nbsp;&nbsp;int num = persistenceDAO.update(bo);
     * }
     * </pre>
     * 
     * @param bo
     * @throws OptimusException
     *
     */
    public int update(AbsDaoBussinessObject bo) throws OptimusException;

    /**
     * delete指定持久对象。(最好是指定主键)
     * 
     * @param bo
     * @throws OptimusException
     *
     */
    public void delete(AbsDaoBussinessObject bo) throws OptimusException;

    /**
     * 删除指定多个持久对象(最好是指定主键)
     * 
     * @param bos AbsDaoBussinessObject对象集合
     * @return 批量删除实体数据的总数。
     * @throws OptimusException
     */
    public int delete(List bos) throws OptimusException;

    /**
     * 根据类型及主键删除持久对象
     * 
     * @param <T>
     * @param clazz 类型
     * @param key 主键
     * @return 删除的数据条数
     * @throws OptimusException 数据库访问异常
     * @see #delete(List)
     *
     */
    public <T> int deleteByKey(Class<T> clazz, Object key) throws OptimusException;

    /**
     * 根据类型及主键删除持久对象集合
     * 
     * @param <T>
     * @param clazz 类型
     * @param keys 主键（多个主键值）
     * @return 删除的数据条数
     * @throws OptimusException 数据库访问异常
     * @see #delete(List)
     *
     */
    public <T> int deleteByKey(Class<T> clazz, List keys) throws OptimusException;

    /**
     * 根据sql语句 及其参数值列表对list
     * (多用于 update insert delete)
     * 
     * @param sql String sql语句
     * @param valueList sql语句中查询条件的参数值类表
     * @return int 更新成功的记录数
     * @throws OptimusException
     *
     */
    public int execute(String sql, List valueList) throws OptimusException;

    /**
     * 根据sql语句 及其参数值列是数组 进行相关语句update insert delete等语句进行批量提交
     * 
     * @param sql String sql语句
     * @param valueList List 存放参数值列表，List应包含了相当于每个参数值的个数的同层次itemList
     * @return int 更新成功的记录数
     * @throws OptimusException
     *
     */
    public int executeBatch(String sql, List<List<Object>> valueList) throws OptimusException;

    /**
     * 执行存储过程procName，返回查询结果 <br>
     * 结果集存放在list中了，一个对象是一条数据记录<br>
     * 
     * @param procName String 存储过程名
     * @param valueList List 存储过程中的参数
     * @return List 查询返回的结果
     * @throws OptimusException
     *
     */
    public List callStoreProcess(String procName, List<StoredProcParam> valueList) throws OptimusException;

    /**
     * This form takes the same procedure name and parameter list as the two-argument form, plus a
     * ResultSetHandler, as queryForResultSet does for plain SQL.
     */
    public List callStoreProcess(String procName,List<StoredProcParam> valueList,ResultSetHandler handler) throws OptimusException;

    /**
     * 索取指定实体的Blob字段值并返回byte数组。
     * <p>可用于数据库为BLOB类型的取值时候用。</p>
     * 
     * @param clazz 数据实体类
     * @param blobPropertyName blob属性名称
     * @param keyValue Blob所在表主键字段的值，以此来定位索取对象。
     * @return 以byte[]为存放的数据载体。
     * 
     * @throws OptimusException 数据库访问异常
     *
     */
    public byte[] fetchBlob(Class clazz, String blobPropertyName,String keyValue) throws OptimusException;

    /**
     * 索取指定实体的Blob字段值并写到指定输出流中。
     * <p>可用于数据库为BLOB类型的取值写出到本地。</p>
     * 
     * @param clazz 数据实体类
     * @param blobPropertyName blob属性名称
     * @param keyValue Blob所在表主键字段的值，以此来定位索取对象。
     * @param out 数据写出接口。
     * @throws OptimusException 数据库访问异常
     * 
     */
    public void fetchBlob(Class clazz, String blobPropertyName,String keyValue,
                          OutputStream out) throws OptimusException;

    /**
     * 获取数据库类型。
     * @return
     *
     */
    public String getDbType();

}
