/*
 * Base class for the handlers that turn a JDBC result set into a result. Subclasses implement
 * handle and share a column-label translator and a converter that reads one column as a requested
 * Java class. Any failure inside the converter is rethrown as an OptimusException with the
 * original cause.
 */
package com.rensaza.optimus.core.persistence.result;

import com.rensaza.optimus.core.exception.OptimusException;
import com.rensaza.optimus.util.StringUtil;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.io.IOUtils;

/**
 * ResultSetHandler<br/>
 * <p/>
 * Convert the result set to the wanted result list<br>
 */
public abstract class ResultSetHandler {

	/**
	 * On by default, so labels go through underlineToCamel unless a caller turns it off.
	 */
	private boolean tranlateColumnName = true;

	public abstract Object handle(ResultSet rs) throws OptimusException;

	public boolean isTranlateColumnName() {
		return tranlateColumnName;
	}

	public void setTranlateColumnName(boolean tranlateColumnName) {
		this.tranlateColumnName = tranlateColumnName;
	}

	public String transColumnName(String columnName) {
		return tranlateColumnName ? StringUtil.underlineToCamel(columnName) : columnName;
	}

	@SuppressWarnings("unchecked")
	public Object transResultSetColumn2Object(ResultSet rs, ResultSetMetaData rsmd, int index, Class type) throws OptimusException {
		Object resultObj = null;
		try {
			if (type == String.class) {
				resultObj = rs.getString(index);
			} else if (type == Integer.class) {
				// The numeric and Boolean getters return 0 or false for SQL NULL, and no wasNull
				// check follows, so these types never yield null.
				resultObj = rs.getInt(index);
			} else if (type == Short.class) {
				resultObj = rs.getShort(index);
			} else if (type == Long.class) {
				resultObj = rs.getLong(index);
			} else if (type == Double.class) {
				resultObj = rs.getDouble(index);
			} else if (type == BigDecimal.class) {
				resultObj = rs.getBigDecimal(index);
			} else if (type == Float.class) {
				resultObj = rs.getFloat(index);
			} else if (type == Boolean.class) {
				resultObj = rs.getBoolean(index);
			} else if (type == Calendar.class) {
				int datatype = rsmd.getColumnType(index);
				Date dateValue = null;
				// DATE columns are read as timestamps too. A column of any other SQL type leaves
				// the result null.
				if (datatype == Types.DATE) {
					dateValue = rs.getTimestamp(index);
				} else if (datatype == Types.TIMESTAMP) {
					dateValue = rs.getTimestamp(index);
				} else if (datatype == Types.TIME) {
					dateValue = rs.getTime(index);
				}
				if (dateValue != null) {
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(dateValue.getTime());
					resultObj = c;
				}
			} else if (type == byte[].class) {
				// The whole BLOB is read into memory; a NULL BLOB gives null.
				Blob blob = rs.getBlob(index);
				if (blob != null) {
					InputStream blobin = blob.getBinaryStream();
					resultObj = IOUtils.toByteArray(blobin);
					blobin.close();
				}
			} else if (type == Clob.class) {
				resultObj = rs.getClob(index);
			}
			// Any class not matched above yields null.
			return resultObj;
		} catch (Exception e) {
			throw new OptimusException("", e);
		}
	}

}
