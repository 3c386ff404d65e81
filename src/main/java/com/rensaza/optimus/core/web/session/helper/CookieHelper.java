/*
 * Both methods use SESSION_COOKIE_NAME, so the cookie written here is the one findSessionId reads
 * back on the next request.
 */
package com.rensaza.optimus.core.web.session.helper;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * The session id cookie: read from the request, written to the response
 */
public class CookieHelper {

	/** name of the session cookie */
	public static final String SESSION_COOKIE_NAME = "OPTIMUS_SESSIONID";

	public static String findSessionId(HttpServletRequest request) {
		Cookie[] cookies = request.getCookies();
		if (cookies == null) {
			return null;
		}
		for (Cookie cookie : cookies) {
			// A cookie of that name with an empty value is passed over, so a later one that has a
			// value can still match.
			if (SESSION_COOKIE_NAME.equals(cookie.getName()) && StringUtils.isNotEmpty(cookie.getValue())) {
				return cookie.getValue();
			}
		}
		return null;
	}

	public static Cookie writeSessionIdToCookie(String id, HttpServletRequest request,
			HttpServletResponse response, int maxAge) {
		Cookie cookie = new Cookie(SESSION_COOKIE_NAME, id);
		String contextPath = request.getContextPath();
		// An application at the root has an empty context path, so / is used to cover every path.
		cookie.setPath(StringUtils.isEmpty(contextPath) ? "/" : contextPath);
		cookie.setMaxAge(maxAge);
		response.addCookie(cookie);
		return cookie;
	}
}
