/*
 * Base for session managers. It holds the cache client, the session id generator and
 * started/stopped flags, and subclasses supply getHttpSession and newHttpSession. The constructor
 * installs a RedisSessionCacheClient, which an injected or set client can replace. start() creates
 * the id generator and calls init() on the client, and stop() calls destroy() on it. The flags
 * make repeated calls to either method do nothing until the other one has run.
 */
package com.rensaza.optimus.core.web.session.manager;

import com.rensaza.optimus.core.web.session.client.SessionCacheClient;
import com.rensaza.optimus.core.web.session.client.redis.RedisSessionCacheClient;
import com.rensaza.optimus.core.web.session.session.DefaultSessionIdCreater;
import com.rensaza.optimus.core.web.session.session.SessionIdCreater;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * <pre>
 *
 * 功能：会话管理抽象类。
 *
 * 使用场景：会话管理基础抽象，不同应用层面分别实现本类
 * 
 * 设计思路：抽象类，默认SessionId生成类为DefaultSessionIdCreater、默认Session客户端实现类为RedisSessionCacheClient。
 * 
 * 注意事项：无
 * 
 * </pre>
 */
public abstract class SessionManager {

	/**
	 * Cookie默认有效时间：365天。单位秒。
	 */
	public static final int COOKIE_EXPIRY = 60 * 60 * 24 * 365;

	/** 日志 */
	protected static final Logger	LOGGER = Logger.getLogger(SessionManager.class);

	/**
	 * Both flags start false, so the first start() and the first stop() each run their bodies.
	 */
	protected boolean started = false;
	protected boolean stopped = false;

	protected SessionIdCreater sessionIdCreater;

	/** 会话缓存客户端（默认Redis实现） */
	@Resource
	protected SessionCacheClient sessionCacheClient;

	/**
	 * 构造方法
	 */
	public SessionManager() {
		// Field injection through @Resource happens after construction. The field is therefore
		// always null here, so the Redis client is always created first and is replaced later by
		// injection or the setter.
		if (sessionCacheClient == null) {
			this.sessionCacheClient = new RedisSessionCacheClient();
		}
	}

	public void start() throws Exception {
		if (!isStarted()) {
			// The id generator exists only after start(), which newHttpSession relies on.
			this.sessionIdCreater = new DefaultSessionIdCreater();
			// started is set after init(), so a start() whose init() threw is tried again.
			this.sessionCacheClient.init();
			this.started = true;
			// Clearing stopped lets a later stop() destroy the client again.
			this.stopped = false;
		}
	}

	public void stop() throws Exception {
		if (!isStopped()) {
			this.sessionCacheClient.destroy();
			this.stopped = true;
			// Clearing started lets a later start() initialize the client again.
			this.started = false;
		}
	}

	public boolean isStarted() {
		return this.started;
	}

	public boolean isStopped() {
		return this.stopped;
	}

	public abstract HttpSession getHttpSession(String sessionId, HttpServletRequest request);

	public abstract HttpSession newHttpSession(String sessionId, HttpServletRequest request, HttpServletResponse response);

	public SessionCacheClient getSessionCacheClient() {
		return sessionCacheClient;
	}

	/**
	 * @param sessionCacheClient the sessionCacheClient to set
	 */
	public void setSessionCacheClient(SessionCacheClient sessionCacheClient) {
		// start() calls init() on whichever client is set at that moment. A client set after
		// start() is not initialized by this class.
		this.sessionCacheClient = sessionCacheClient;
	}

}
