/*
 * The three temporal kinds: date, time and timestamp.
 */
package com.rensaza.optimus.core.persistence.annotation;

/**
 * 时间、日期类型
 * 
 */
public enum TemporalType {

	DATE, TIME, TIMESTAMP
}
