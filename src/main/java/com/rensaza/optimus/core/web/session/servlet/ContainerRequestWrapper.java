/*
 * Wraps a request so that getSession is answered by a SessionManager instead of the container. The
 * session id is looked up in the request's cookies. The constructor resolves the session at once
 * with create set to true, so each wrapped request finds or creates a session and cookie straight
 * away. The result is cached in a field and returned on later calls. The response passed in is
 * kept so that newHttpSession can write the id cookie.
 */
package com.rensaza.optimus.core.web.session.servlet;

import com.rensaza.optimus.core.web.session.helper.CookieHelper;
import com.rensaza.optimus.core.web.session.manager.SessionManager;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * <pre>
 *
 * 功能：这个类用于替代原生Request.getSession()方法调用，改由SessionManager获取会话。
 *		通过构造参数传入SessionManager，实现具体的会话集群方式。
 *		Container层主要实现自定义的HttpSession集群管理的Request方法
 *
 * 使用场景：Servlet Session集群Request扩展
 *
 * 设计思路：
 *			-重写HttpServletRequestWrapper对象的getSession()等方法，使用自实现SessionManager获取Session；
 *
 * 注意事项：无
 *
 * <pre>
 */
public class ContainerRequestWrapper extends HttpServletRequestWrapper {

	/** 日志 */
	protected Logger log = Logger.getLogger(this.getClass());

	private SessionManager sessionManager;

	private HttpSession session;

	private HttpServletResponse response;

	/**
	 * <pre>
	 * 构造函数
	 * <pre>
	 */
	public ContainerRequestWrapper(HttpServletRequest request, 
			HttpServletResponse response, 
			SessionManager sessionManager) {
		super(request);
		this.sessionManager = sessionManager;
		this.response = response;
		// Eager resolution: with a null manager this throws IllegalStateException from the
		// constructor.
		getSession();
	}


	private HttpServletRequest getHttpServletRequest() {
		return (HttpServletRequest) super.getRequest();
	}

	/**
	 * Returns the response given to the constructor.
	 */
	public ServletResponse getResponse() {
		return this.response;
	}

	/**
	 * <pre>
	 * 获取会话
	 * <pre>
	 */
	public HttpSession getSession() {
		return getSession(true);
	}

	/**
	 * <pre>
	 * 获取会话
	 * <pre>
	 * @param create 在找不到会话时是否创建
	 */
	public HttpSession getSession(boolean create) { // 是否创建新会话
		HttpServletRequest request = (HttpServletRequest) getRequest(); // 用户请求
		// With no manager, create=true throws. create=false falls through, and the method returns
		// null.
		if (sessionManager == null) {
			if (create) { // 创建新会话
				throw new IllegalStateException("No SessionHandler or SessionManager");
			}
		}
		// 当会话存在，直接返回
		if (session != null && sessionManager != null) {
			return session;
		}
		session = null;
		// 从Cookie中查找客户端sessionId
		String sessionId = CookieHelper.findSessionId(request);
		// The id is masked, so only whether one was found reaches the log.
		log.debug("获取客户端的Session ID:[" + (sessionId != null ? "******" : null) + "]");
		if (sessionId != null) { // 存在客户端
			if (sessionManager != null) { // 服务端会话管理对象存在
				// 判断会话的有效性，有效则返回会话，无效时为null
				session = sessionManager.getHttpSession(sessionId, request);
				// A cookie id whose node is gone, with create=false, gives null and no new
				// session.
				if (session == null && !create) {
					return null;
				}
			}
		}
		// 服务端会话对象不存在，且需要创建
		if (session == null && sessionManager != null && create) {
			session = sessionManager.newHttpSession(null, request, response);
		}
		return session;
	}

}
