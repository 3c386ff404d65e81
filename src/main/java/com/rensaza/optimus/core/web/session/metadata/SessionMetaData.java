/*
 * A new record starts valid, with its creation and last access times both equal to the
 * construction instant, and has no id until setId.
 */
package com.rensaza.optimus.core.web.session.metadata;

/**
 * Session metadata: id, creation and last access time (milliseconds) and validity
 */
public class SessionMetaData {

	private String id;

	private Long creationTime;

	private Long lastAccessTime;

	/**
	 * Boxed like the times, so the setters can store null.
	 */
	private Boolean valid = Boolean.TRUE;

	public SessionMetaData() {
		this.creationTime = System.currentTimeMillis();
		this.lastAccessTime = this.creationTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Long creationTime) {
		this.creationTime = creationTime;
	}

	public Long getLastAccessTime() {
		return lastAccessTime;
	}

	public void setLastAccessTime(Long lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}

	public Boolean getValid() {
		return valid;
	}

	public void setValid(Boolean valid) {
		this.valid = valid;
	}
}
