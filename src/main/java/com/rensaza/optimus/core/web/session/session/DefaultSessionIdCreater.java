/*
 * Ignores the request and the creation time; each call answers a fresh UuidGenerator.getUUID()
 * value.
 */
package com.rensaza.optimus.core.web.session.session;

import com.rensaza.optimus.util.UuidGenerator;

import javax.servlet.http.HttpServletRequest;

/**
 * Default session id: a random UUID
 */
public class DefaultSessionIdCreater implements SessionIdCreater {

	@Override
	public String newSessionId(HttpServletRequest request, long created) {
		return UuidGenerator.getUUID();
	}
}
