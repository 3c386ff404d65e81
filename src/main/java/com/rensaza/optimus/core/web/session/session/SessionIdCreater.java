/*
 * Strategy that builds a new session id string from an HTTP request and a long value.
 */
package com.rensaza.optimus.core.web.session.session;

import javax.servlet.http.HttpServletRequest;

/**
 * sessionid创建接口
 */
public interface SessionIdCreater {
	public String newSessionId(HttpServletRequest request,long created);
}
