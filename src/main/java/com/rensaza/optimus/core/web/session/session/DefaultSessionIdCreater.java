package com.rensaza.optimus.core.web.session.session;

import com.rensaza.optimus.util.UuidGenerator;

import javax.servlet.http.HttpServletRequest;

/**
 * 默认sessionId生成器：随机UUID
 */
public class DefaultSessionIdCreater implements SessionIdCreater {

	@Override
	public String newSessionId(HttpServletRequest request, long created) {
		return UuidGenerator.getUUID();
	}
}
