/*
 * Base for controllers that gives them the current HTTP session through WebContext.
 */
package com.rensaza.optimus.core.web.controller;

import com.rensaza.optimus.core.web.event.WebContext;

import javax.servlet.http.HttpSession;

public class BaseController {
	public HttpSession getHttpSession(){
		return WebContext.getHttpSession();
	}
}
