/*
 * Returns the HTTP session of the request bound to the current thread, creating one if needed, or
 * null when no request is bound.
 */
package com.rensaza.optimus.core.web.event;

import com.rensaza.optimus.core.common.ThreadLocalManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class WebContext {
	
	public static HttpSession getHttpSession() {
		HttpServletRequest httpRequest = ((HttpServletRequest)
				ThreadLocalManager.get("http_request"));
		if (httpRequest != null) {
			return httpRequest.getSession();
		}
		return null;
	}

}
