package com.rensaza.optimus.core.persistence.jdbc;

/**
 * 存储过程参数：paramType为"In"、"Out"或"InAndOut"，dataType为java.sql.Types中的类型
 */
public class StoredProcParam {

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
