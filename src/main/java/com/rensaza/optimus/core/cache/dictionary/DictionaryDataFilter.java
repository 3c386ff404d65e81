package com.rensaza.optimus.core.cache.dictionary;

import org.apache.commons.lang.StringUtils;

/**
 * 代码表数据过滤条件：字段名、操作符（默认"="）及值
 */
public class DictionaryDataFilter {

	private String fieldName;

	private String fieldValue;

	private String filterOperator = "=";

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * 以sql字符串常量返回过滤值（单引号转义）
	 */
	public String getFieldValue() {
		return "'" + StringUtils.replace(fieldValue, "'", "''") + "'";
	}

	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}

	public String getFilterOperator() {
		return filterOperator;
	}

	public void setFilterOperator(String filterOperator) {
		this.filterOperator = filterOperator;
	}
}
