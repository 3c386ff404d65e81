package com.rensaza.optimus.core.reflect;

/**
 * 字段元数据：属性名、类型及其getter、setter在MethodAccess中的索引
 */
public class FieldMeta {

	protected String fieldName;

	protected Class<?> type;

	protected int getMethodIndex;

	protected int setMethodIndex;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public Class<?> getType() {
		return type;
	}

	public void setType(Class<?> type) {
		this.type = type;
	}

	public int getGetMethodIndex() {
		return getMethodIndex;
	}

	public void setGetMethodIndex(int getMethodIndex) {
		this.getMethodIndex = getMethodIndex;
	}

	public int getSetMethodIndex() {
		return setMethodIndex;
	}

	public void setSetMethodIndex(int setMethodIndex) {
		this.setMethodIndex = setMethodIndex;
	}
}
