/*
 * The two large-object kinds that Lob can name.
 */
package com.rensaza.optimus.core.persistence.annotation;

/**
 * lob类型
 * 
 */
public enum LobType {

	BLOB, CLOB
}
