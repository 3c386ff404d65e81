/*
 * Collects the first column of every row into a list, converted to elementType by the base class
 * helper.
 */
package com.rensaza.optimus.core.persistence.result;

import com.rensaza.optimus.core.exception.OptimusException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Returns one column which type is elementType in the <code>ResultSet</code>
 */
public class OneColumnHandler extends ResultSetHandler {
	private Class<?> elementType;

	public OneColumnHandler(Class<?> elementType) {
		this.elementType = elementType;
	}

	public List<?> handle(ResultSet rs) throws OptimusException {
		List<Object> result = new ArrayList<Object>();
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			while (rs.next()) {
				Object obj = transResultSetColumn2Object(rs, rsmd, 1, elementType);
				// Null conversions are dropped, so the list can be shorter than the row count.
				// Primitive-wrapper types read NULL as 0 or false and are kept.
				if (obj != null)
					result.add(obj);
			}
		} catch (SQLException e) {
			throw new OptimusException("", e);
		}
		return result;
	}
}
