/*
 * One stored procedure argument, fixed at construction because there are no setters.
 */
package com.rensaza.optimus.core.persistence.jdbc;

/**
 * A stored procedure parameter: paramType "In", "Out" or "InAndOut", dataType from java.sql.Types
 */
public class StoredProcParam {

	/**
	 * The position given by the caller; its range is not checked here.
	 */
	private int index;

	private String paramType;

	private Object value;

	private int dataType;

	public StoredProcParam(int index, String paramType, Object value, int dataType) {
		this.index = index;
		this.paramType = paramType;
		this.value = value;
		this.dataType = dataType;
	}

	public int getIndex() {
		return index;
	}

	public String getParamType() {
		return paramType;
	}

	public Object getValue() {
		return value;
	}

	public int getDataType() {
		return dataType;
	}
}
