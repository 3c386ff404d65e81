/*
 * Holds the column-mapping details of one persisted field on top of FieldMeta: column name,
 * temporal flag and precision, primary-key and auto-generation flags, and LOB flag and kind. Each
 * flag and its paired type are set by separate setters, and no code here keeps them consistent.
 */
package com.rensaza.optimus.core.persistence.cache;

import com.rensaza.optimus.core.persistence.annotation.LobType;
import com.rensaza.optimus.core.persistence.annotation.TemporalType;
import com.rensaza.optimus.core.reflect.FieldMeta;

/**
 * 缓存的字段元数据（对{@link FieldMeta}的封装）
 * 
 */
public class BOFieldMeta extends FieldMeta {

	/**
	 * 字段对应的表列名称
	 */
	private String columnName;

	/**
	 * 是否为时间字段（表中对应字段）
	 */
	private boolean isTemporal;

	/**
	 * 时间字段对应的时间精度{@link TemporalType}
	 */
	private TemporalType temporalType;

	/**
	 * 是否为主键
	 */
	private boolean isId = false;

	/**
	 * 是否为自增
	 */
	private boolean isAutogeneration;

	/**
	 * 是否为Lob类型(Clob or Blob)
	 */
	private boolean isLob;

	/**
	 * Lob类型{@link LobType}
	 */
	private LobType lobType;

	/**
	 * Both flags are set to false, which matches Java's default for boolean fields; columnName,
	 * temporalType and lobType stay null until their setters run.
	 */
	public BOFieldMeta() {
		this.isTemporal = false;
		this.isLob = false;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	/**
	 * Boolean accessors follow the JavaBean isX/setX pattern, so bean introspection sees the
	 * properties "temporal", "id", "autogeneration" and "lob".
	 */
	public boolean isTemporal() {
		return isTemporal;
	}

	public void setTemporal(boolean isTemporal) {
		this.isTemporal = isTemporal;
	}

	public TemporalType getTemporalType() {
		return temporalType;
	}

	public void setTemporalType(TemporalType temporalType) {
		this.temporalType = temporalType;
	}

	public boolean isId() {
		return isId;
	}

	public void setId(boolean isId) {
		this.isId = isId;
	}

	public boolean isAutogeneration() {
		return isAutogeneration;
	}

	public void setAutogeneration(boolean isAutogeneration) {
		this.isAutogeneration = isAutogeneration;
	}

	/**
	 * This can be null even when isLob() is true, if setLobType was never called.
	 */
	public LobType getLobType() {
		return lobType;
	}

	public void setLobType(LobType lobType) {
		this.lobType = lobType;
	}

	public boolean isLob() {
		return isLob;
	}

	public void setLob(boolean isLob) {
		this.isLob = isLob;
	}

}
