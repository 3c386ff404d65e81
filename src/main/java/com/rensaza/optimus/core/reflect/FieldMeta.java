/*
 * ReflectUtil.fill fills one of these for each property that has both a getter and a setter.
 * BOFieldMeta extends it for mapped BO columns, which is why the fields are protected.
 */
package com.rensaza.optimus.core.reflect;

/**
 * Field metadata: property name, type and the MethodAccess indexes of its getter and setter
 */
public class FieldMeta {

	protected String fieldName;

	protected Class<?> type;

	/**
	 * Only meaningful with the MethodAccess that fill stores in the same BeanMeta, because the
	 * indexes belong to one class.
	 */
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
