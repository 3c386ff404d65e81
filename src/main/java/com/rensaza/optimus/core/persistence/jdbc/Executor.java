/*
 * Runs SQL over a connection that DAOManager supplies for the data source key given to the
 * constructor. Each public call gets a connection, prepares a statement, binds parameters in list
 * order through prepareSqlParams or prepareStoreProcessParams, and executes. In its finally block
 * it closes the result set and then the statement before it releases the connection. Queries pass
 * their ResultSet to a ResultSetHandler. execute(SQLBuilder) chooses between a single update and a
 * batch, and callStoreProcess gathers the output parameters.
 */
package com.rensaza.optimus.core.persistence.jdbc;

import com.rensaza.optimus.core.exception.OptimusException;
import com.rensaza.optimus.core.persistence.dao.DAOManager;
import com.rensaza.optimus.core.persistence.result.ListMapHandler;
import com.rensaza.optimus.core.persistence.result.ResultSetHandler;
import com.rensaza.optimus.util.JSON;

import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * <pre>
 * 		SQL语句执行者，主要功能为：SQL执行，分页查询。
 *  <pre>
 */
public class Executor {

	private String dataSourceKey;

	private static final Logger logger = LoggerFactory.getLogger(Executor.class);
	/**
	 * The debug level is read once, when the class loads. Later changes to the logger level do not
	 * affect debugLog.
	 */
	private static boolean isDebugEnabled = logger.isDebugEnabled();

	private void debugLog(String log) {
		if (isDebugEnabled) {
			logger.debug(log);
		}
	}

	public Executor(String dataSourceKey) {
		this.dataSourceKey = dataSourceKey;
	}

	/**
	 * 分页查询的SQL
	 * @param sqlBuilder
	 * @param handler
	 * @return
	 * @throws OptimusException
	 */
	public Object queryPageBySQL(SQLBuilder sqlBuilder,
			ResultSetHandler handler) throws OptimusException {
		// The builder's SQL and values go to query unchanged, so any paging clause must already be
		// part of getSql().
		String pageQuerySql = sqlBuilder.getSql();
		List list = sqlBuilder.getValues();
		return this.query(pageQuerySql, list, handler);
	}


	/**
	 * 通用查询功能
	 * 
	 * @param sql
	 *            sql 语句
	 * @param paramList
	 *            sql 参数
	 * @param handler
	 *            处理结果
	 * @return
	 * @throws OptimusException
	 */
	public Object query(String sql, List paramList, ResultSetHandler handler)
			throws OptimusException {
		if (paramList != null) {
			debugLog("查询SQL:" + sql + ", 参数：" + JSON.toJSON(paramList));
		} else {
			debugLog("查询SQL:" + sql);
		}

		ResultSet result = null;
		Connection conn = null;
		PreparedStatement prep = null;
		Object returnObj = null;

		try {
			conn = getConnection();
			prep = conn.prepareStatement(sql);
			prepareSqlParams(prep, paramList);
			result = prep.executeQuery();
			// With a null handler the query still runs, but the method returns null.
			if (handler != null) {
				returnObj = handler.handle(result);
			}
		} catch (SQLException e) {
			StringBuffer sb = new StringBuffer("查询SQL:" + sql + ", 参数："
					+ JSON.toJSON(paramList));
			logger.error(sb.toString());
			throw new OptimusException("sql查询异常", e);
		} finally {
			// Resources are released in order: result set, then statement, then connection. A
			// failed close is rethrown as OptimusException.
			try {
				if (result != null) {
					result.close();
				}
			} catch (SQLException e) {
				logger.error("", e);
				throw new OptimusException("", e);
			}

			try {
				if (prep != null) {
					prep.close();
				}
			} catch (SQLException e) {
				logger.error("", e);
				throw new OptimusException("", e);
			}
			releaseConnection(conn);
		}

		return returnObj;
	}

	/**
	 * 通用执行功能
	 * 
	 * @param sql
	 *            update,insert,delete 语句
	 * @param paramList
	 *            sql 参数
	 * @return
	 * @throws OptimusException
	 */
	public int execute(String sql, List paramList) throws OptimusException {
		if (paramList != null) {
			debugLog("执行SQL:" + sql + ", 参数：" + JSON.toJSON(paramList));
		} else {
			debugLog("执行SQL:" + sql);
		}

		Connection conn = null;
		PreparedStatement prep = null;
		int count = 0;

		try {
			conn = this.getConnection();
			prep = conn.prepareStatement(sql);
			this.prepareSqlParams(prep, paramList);
			// Returns the update count that the driver reports. The count stays 0 only if
			// executeUpdate is not reached.
			count = prep.executeUpdate();
		} catch (SQLException e) {
			logger.error("执行SQL异常:" + sql + ", 参数：" + JSON.toJSON(paramList));
			throw new OptimusException("执行SQL异常", e);
		} finally {
			try {
				if (prep != null) {
					prep.close();
				}
			} catch (SQLException e) {
				logger.error("", e);
				throw new OptimusException("关闭PreparedStatement异常", e);
			}
			releaseConnection(conn);
		}

		return count;
	}

	/**
	 * 通用批量执行功能
	 * 
	 * @param sql
	 *            update,insert,delete 语句
	 * @param paramListList
	 *            sql 参数列表，每一组list是一批执行
	 * @return
	 * @throws OptimusException
	 */
	public int executeBatch(String sql, List<List<Object>> paramListList)
			throws OptimusException {

		debugLog("批量执行SQL:" + sql + ", 参数：" + JSON.toJSON(paramListList));

		Connection conn = null;
		PreparedStatement prep = null;
		try {
			conn = this.getConnection();
			prep = conn.prepareStatement(sql);

			// One prepared statement serves every entry: each inner list rebinds the parameters
			// and is then queued with addBatch before a single executeBatch.
			for (List paramList : paramListList) {
				this.prepareSqlParams(prep, paramList);
				prep.addBatch();
			}

			prep.executeBatch();

		} catch (SQLException e) {
			logger.error("批量执行SQL:" + sql + "异常, 参数：" + JSON.toJSON(paramListList));
			throw new OptimusException("批量执行SQL异常", e);
		} finally {
			try {
				if (prep != null) {
					prep.close();
				}
			} catch (SQLException e) {
				logger.error("", e);
				throw new OptimusException("关闭PreparedStatement异常", e);
			}
			releaseConnection(conn);
		}
		// The counts from executeBatch are not read, so the result is 0 for every batch, including
		// through execute(SQLBuilder).
		return 0;
	}

	public int execute(SQLBuilder sqlBuilder) throws OptimusException {
		String sql = sqlBuilder.getSql();
		int count = 0;
		// isBatch decides whether the values come from getValuesList (a list per batch entry) or
		// from getValues (one parameter list).
		if (sqlBuilder.isBatch()) {
			count = executeBatch(sql, sqlBuilder.getValuesList());
		} else {
			count = this.execute(sql, sqlBuilder.getValues());
		}

		return count;
	}

	private Connection getConnection() {
		return DAOManager.getConnection(dataSourceKey);
	}

	private void releaseConnection(Connection conn) {
		DAOManager.releaseConnection(conn, dataSourceKey);
	}

	private PreparedStatement prepareSqlParams(PreparedStatement prep,
			List paramList) throws SQLException {
		// A null or empty list binds nothing. Otherwise each element fills the next 1-based
		// placeholder, in iteration order.
		if ((paramList != null) && (!paramList.isEmpty())) {
			int index = 1;
			for (Iterator it = paramList.iterator(); it.hasNext();) {
				Object obj = it.next();
				if (obj == null) {
					// A null element is bound as SQL NULL typed CHAR, and the index still
					// advances.
					prep.setNull(index++, Types.CHAR);
					continue;
				} 
				// Types are matched by exact class (java.sql.Date and not java.util.Date), so
				// subclasses fall through to setObject. Only Calendar is tested with instanceof.
				Class clazz = obj.getClass();
				if (clazz == null) {
					prep.setNull(index++, Types.CHAR);
				} else if (clazz == String.class) {
					prep.setString(index++, (String) obj);
				} else if (clazz == Long.class) {
					prep.setLong(index++, (Long) obj);
				} else if (clazz == Integer.class) {
					prep.setInt(index++, (Integer) obj);
				}else if (clazz == Double.class) {
					double dbl = (Double) obj;
					// Only 0.0 and -0.0 have a magnitude below Double.MIN_VALUE, so this turns
					// -0.0 into 0.0.
					if (Math.abs(dbl) < Double.MIN_VALUE) {
						dbl = 0.0d;
					}
					prep.setDouble(index++, dbl);
				} else if (clazz == Date.class) {
					prep.setDate(index++, (Date) obj);
				} else if (clazz == Boolean.class) {
					prep.setBoolean(index++, (Boolean) obj);
				} else if (clazz == Short.class) {
					prep.setShort(index++, (Short) obj);
				} else if (clazz == Time.class) {
					prep.setTime(index++, (Time) obj);
				} else if (clazz == Timestamp.class) {
					prep.setTimestamp(index++, (Timestamp) obj);
				} else if (clazz == Float.class) {
					prep.setFloat(index++, (Float) obj);
				} else if (clazz == Blob.class) {
					prep.setBlob(index++, (Blob) obj);
				} else if (clazz == Clob.class) {
					prep.setClob(index++, (Clob) obj);
				} else if (obj instanceof Calendar) {
					Calendar cal = (Calendar) obj;
					// The Calendar's instant becomes a Timestamp, and the calendar itself is
					// passed for time-zone handling.
					prep.setTimestamp(index++, new Timestamp(cal.getTime()
							.getTime()), cal);
				} else {
					prep.setObject(index++, obj);
				}
			}
		}
		return prep;
	}
	/**
	 * 
	 * @param sql
	 * 
	 * @param paramList
	 *            存储过程中参数
	 * 
	 *  @param handler
				结果集的处理方式
	 *            
	 * @return 返回结果集或 另外的参数值
	 * @throws OptimusException
	 */
	public List callStoreProcess(String sql, List<StoredProcParam> paramList, ResultSetHandler handler)
			throws OptimusException {

		Connection conn = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			cstmt = conn.prepareCall(sql);
			prepareStoreProcessParams(cstmt, paramList);
			cstmt.execute();

			List returnList = new ArrayList();

			// Results follow the order of paramList, with one entry per "Out" or "InAndOut"
			// parameter. Input-only parameters add nothing.
			for (StoredProcParam param : paramList) {
				if (!param.getParamType().equals("Out")
						&& !param.getParamType().equals("InAndOut")) {
					continue;
				}

				Object obj = cstmt.getObject(param.getIndex());
				// Plain output values are added as they are, null included. A ResultSet output is
				// converted by the handler, which defaults to ListMapHandler when none is given.
				if (obj == null || (!(obj instanceof ResultSet))) {
					returnList.add(obj);
				} else {
					// The ResultSet is kept in rs so the finally block can close it.
					rs = (ResultSet) obj;
					Object list = null;
					if (handler == null) {
						handler = new ListMapHandler(); 
					}
					list = handler.handle(rs);
					returnList.add(list);
				}

			}
			return returnList;
		} catch (SQLException e) {
			logger.error("调用存储过程异常, 调用语句：" + sql + ", 参数："
					+ JSON.toJSON(paramList), e);
			throw new OptimusException("调用存储过程异常:", e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				logger.error("", e);
				throw new OptimusException("关闭ResultSet异常", e);
			}
			try {
				if (cstmt != null) {
					cstmt.close();
				}
			} catch (SQLException e) {
				logger.error("", e);
				throw new OptimusException("关闭CallableStatement异常", e);
			}
			releaseConnection(conn);
		}

	}

	private static CallableStatement prepareStoreProcessParams(
			CallableStatement cstmt, List<StoredProcParam> paramList) throws SQLException {

		// Type names compare case-sensitively. Every parameter except "Out" gets its value bound
		// with its data type, and "Out" or "InAndOut" ones are registered as outputs, so
		// "InAndOut" gets both.
		for (StoredProcParam param : paramList) {
			if (!param.getParamType().equals("Out")) {
				cstmt.setObject(param.getIndex(), param.getValue(),
						param.getDataType());
			}
			if (param.getParamType().equals("Out")
					|| param.getParamType().equals("InAndOut")) {
				cstmt.registerOutParameter(param.getIndex(), param.getDataType());
			}

		}
		return cstmt;
	}

}
