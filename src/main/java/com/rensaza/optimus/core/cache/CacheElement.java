/*
 * Holds one cached key and value with its idle and live limits in seconds and the moment it was
 * made. The limits stay zero until set, and no expiry check happens in this class.
 */
package com.rensaza.optimus.core.cache;

/**
 * A cache element: key, value and expiry settings in seconds (0 means none)
 */
public class CacheElement {

	private String key;

	private Object value;

	private int timeToIdleSeconds;

	private int timeToLiveSeconds;

	private long createdTimeMillis;

	public CacheElement(String key, Object value) {
		this.key = key;
		this.value = value;
		// The creation time is stamped here, and setCreatedTimeMillis can replace it later.
		this.createdTimeMillis = System.currentTimeMillis();
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

	public int getTimeToIdleSeconds() {
		return timeToIdleSeconds;
	}

	public void setTimeToIdleSeconds(int timeToIdleSeconds) {
		this.timeToIdleSeconds = timeToIdleSeconds;
	}

	public int getTimeToLiveSeconds() {
		return timeToLiveSeconds;
	}

	public void setTimeToLiveSeconds(int timeToLiveSeconds) {
		this.timeToLiveSeconds = timeToLiveSeconds;
	}

	public long getCreatedTimeMillis() {
		return createdTimeMillis;
	}

	public void setCreatedTimeMillis(long createdTimeMillis) {
		this.createdTimeMillis = createdTimeMillis;
	}
}
