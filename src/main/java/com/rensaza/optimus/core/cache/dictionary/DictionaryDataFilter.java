package com.rensaza.optimus.core.cache.dictionary;

import org.apache.commons.lang.StringUtils;

/**
 * A filter on code table data: field name, operator ("=" by default) and value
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
	 * The value as an SQL string literal, its single quotes doubled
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
