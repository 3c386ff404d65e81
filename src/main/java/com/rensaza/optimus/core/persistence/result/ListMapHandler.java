/*
 * Turns each row of a result set into a HashMap from translated column label to a value chosen by
 * the column's SQL type. The maps are collected in row order. Its three-argument
 * transResultSetColumn2Object overloads the base class helper: here the SQL type, rather than a
 * target class, decides the getter.
 */
package com.rensaza.optimus.core.persistence.result;

import com.rensaza.optimus.core.exception.OptimusException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListMapHandler extends ResultSetHandler {
    public ListMapHandler() {
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> handle(ResultSet rs) throws OptimusException {
        List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
        try {

            ResultSetMetaData rsmd = rs.getMetaData();
            int colCount = rsmd.getColumnCount();
            // An empty result set yields an empty list, never null.
            while (rs.next()) {
                Map<String, Object> wrapper = new HashMap<String, Object>();
                for (int i = 1; i <= colCount; i++) {
                    String columnLabel = rsmd.getColumnLabel(i);
                    Object columnValue = transResultSetColumn2Object(rs, rsmd, i);
                    // If two labels translate to the same key, only the later column's value stays
                    // in the map.
                    wrapper.put(transColumnName(columnLabel), columnValue);
                }
                resultList.add(wrapper);
            }
        } catch (SQLException e) {
            throw new OptimusException("",e);
        }
        return resultList;
    }

    /**
     * Picks the getter from the SQL column type. Any type not listed here, such as BLOB, yields
     * null.
     */
    public Object transResultSetColumn2Object(ResultSet rs, ResultSetMetaData rsmd, int index) throws OptimusException {
        Object columnValue = null;
        try {
            int datatype = rsmd.getColumnType(index);
            if (datatype == Types.VARCHAR || datatype == Types.CHAR || datatype == Types.CLOB || datatype == Types.NCHAR
                    || datatype == Types.NVARCHAR || datatype == Types.LONGVARCHAR) {
                columnValue = rs.getString(index);
            } else if (datatype == Types.INTEGER || datatype == Types.SMALLINT || datatype == Types.BIGINT) {
                // whole numbers become Long; SQL NULL stays null
                columnValue = rs.getLong(index);
                // getLong returns 0 for SQL NULL, so wasNull is needed to tell a real zero from a
                // missing value.
                if (rs.wasNull()) {
                    columnValue = null;
                }
            } else if (datatype == Types.FLOAT || datatype == Types.NUMERIC || datatype == Types.DECIMAL || datatype == Types.DOUBLE) {
                columnValue = rs.getBigDecimal(index);
            } else if (datatype == Types.DATE || datatype == Types.TIMESTAMP || datatype == Types.TIME) {
                Date dateValue = null;
                if (datatype == Types.DATE) {
                    dateValue = rs.getDate(index);
                } else if (datatype == Types.TIMESTAMP) {
                    dateValue = rs.getTimestamp(index);
                } else if (datatype == Types.TIME) {
                    dateValue = rs.getTime(index);
                }
                // Each date type becomes a Calendar in the default time zone holding the same
                // epoch milliseconds. SQL NULL stays null.
                if (dateValue != null) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(dateValue.getTime());
                    columnValue = c;
                }
            }
            return columnValue;
        } catch (Exception e) {
            throw new OptimusException("",e);
        }
    }

}
