/*
 * Manages servlet sessions backed by a node in the shared session cache client, keyed by the
 * session id. getHttpSession refreshes that node with updateNode and returns a session only when
 * the refresh succeeds; otherwise it deletes the node and returns null. newHttpSession generates
 * an id when none is given, writes it to a cookie and creates the node. Both hand out
 * CatalinaClusterSession objects that read and write attributes through the same cache client.
 * start() must run before newHttpSession, because it creates the id generator used here.
 */
package com.rensaza.optimus.core.web.session.manager;

import com.rensaza.optimus.core.web.session.helper.CookieHelper;
import com.rensaza.optimus.core.web.session.metadata.SessionMetaData;
import com.rensaza.optimus.core.web.session.session.CatalinaClusterSession;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <pre>
 *
 * 功能：Catalina容器层HttpSession集群管理实现类，主要对外提供newHttpSession和getHttpSession方法。
 *		通过缓存客户端（默认Redis实现）获取/操作会话元数据，生成相应Session对象/Cookie对象。
 *
 * 使用场景：Catalina容器层HttpSession集群管理入口。
 *
 * 设计思路：
 *			-通过缓存客户端（默认Redis实现）获取/操作会话元数据；
 *			-通过Cookie机制传递客户端SessionId（Session key）；
 *			-自定义的Session客户端实现，通过缓存客户端（默认Redis实现）实现对会话元素的操作，从而达到集群效果。
 *
 * 注意事项：无
 *
 * <pre>
 */
public class CatalinaSessionManager extends SessionManager {

	public CatalinaSessionManager() {
		super();
	}

	@Override
	public HttpSession getHttpSession(String sessionId, HttpServletRequest request) {
		// ret starts false, so an exception from updateNode is handled the same way as a failed
		// update.
		Boolean ret = Boolean.FALSE; 
		try {
			ret = this.sessionCacheClient.updateNode(sessionId);
		} catch (Exception e1) {
			LOGGER.error("更新session元数据时发生异常，",e1);
		}
		// A failed or missing node ends here with null. ContainerRequestWrapper can then create a
		// new session.
		if(!ret) {
			try {
				// A removal error is only logged, and null is still returned.
				this.sessionCacheClient.removeNode(sessionId);
			} catch (Exception e) {
				LOGGER.error("删除节点元数据时发生异常，",e);
			}
			return null;
		}
		else {
			return new CatalinaClusterSession(this, sessionId, this.sessionCacheClient);
		}
	}

	@Override
	public HttpSession newHttpSession(String sessionId, 
			HttpServletRequest request, 
			HttpServletResponse response) {
		// A null or empty id is replaced by one generated from the request and the current time.
		if(sessionId==null || "".equals(sessionId))
			sessionId = this.sessionIdCreater.newSessionId(request, System.currentTimeMillis());
		CatalinaClusterSession session = new CatalinaClusterSession(this, sessionId, this.sessionCacheClient);
		// writer cookie
		Cookie cookie = CookieHelper.writeSessionIdToCookie(sessionId, request, response, COOKIE_EXPIRY);
		// The cookie may be null. That case is only left out of the debug log and does not stop
		// session creation.
		if (cookie != null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Wrote sessionId to Cookie,name:[" + cookie.getName() + "]");
			}
		}
		// The new metadata carries only the id. The other fields keep the SessionMetaData
		// defaults.
		SessionMetaData data = new SessionMetaData();
		data.setId(sessionId);
		try {
			// If node creation throws, the error is logged and the session object is still
			// returned.
			this.sessionCacheClient.createNode(sessionId, data);
		} catch (Exception e1) {
			LOGGER.error("创建session节点时发生异常，",e1);
		}
		return session;
	}

}
