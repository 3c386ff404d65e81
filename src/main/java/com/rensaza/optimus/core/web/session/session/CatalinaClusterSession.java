/*
 * An HttpSession whose attributes live in the session cache client under the session id, not in
 * memory, so every server sharing the cache sees the same values. Each attribute read, write,
 * removal and invalidate makes one cache call keyed by getId(). A blank id skips the call, and
 * exceptions are logged and swallowed, so reads then return null. Binding listeners are told after
 * a successful put, on removal and on invalidate. Creation time, last access time and max inactive
 * interval are kept only in local fields.
 */
package com.rensaza.optimus.core.web.session.session;

import com.rensaza.optimus.core.web.session.client.SessionCacheClient;
import com.rensaza.optimus.core.web.session.manager.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * <pre>
 *
 * 功能：从本质上实现自定义HttpSession类。内部属性直接全委托类做实现。
 *		Container层主要实现自定义的HttpSession集群管理的对象。
 *
 * 使用场景：Servlet Session集群实现
 *
 * 设计思路：
 *			-通过两种构造方法，支持会话新增和按SessionId构造会话
 *			-setter方法一般不是真正设置会话属性，而是通知缓存客户端更新属性
 *			-getter方法一般是从缓存客户端中获取相应属性数据
 *
 * 注意事项：过期时间属性目前未完全使用。
 *
 * <pre>
 */
@SuppressWarnings({ "deprecation" })
public class CatalinaClusterSession implements HttpSession {


	private static final Logger LOGGER = Logger.getLogger(CatalinaClusterSession.class);
	private ServletContext servletContext;
	private String id;
	private long creationTime;
	private long lastAccessedTime;
	// Stored only in this object; no cache call reads or writes it.
	private int maxInactiveInterval;
	private boolean newSession;

	private SessionCacheClient sessionCacheClient;

	/**
	 * <pre>
	 * 构造方法，用于新建会话
	 * <pre>
	 * @param sessionCacheClient 缓存客户端
	 */
	public CatalinaClusterSession(SessionCacheClient sessionCacheClient) {
		this.creationTime = System.currentTimeMillis();
		this.lastAccessedTime = this.creationTime;
		this.newSession = true;
		// The id comes from DefaultSessionIdCreater with a null request and the creation time.
		// This constructor creates no cache node.
		this.id = new DefaultSessionIdCreater().newSessionId(null, this.creationTime);
		this.sessionCacheClient = sessionCacheClient;
	}

	/**
	 * <pre>
	 * 构造方法，按SessionId构造会话对象
	 * <pre>
	 * @param manager 会话管理
	 * @param id SessionId
	 * @param sessionCacheClient 缓存客户端
	 */
	public CatalinaClusterSession(SessionManager manager, String id, SessionCacheClient sessionCacheClient) {
		// This constructor sets no timestamps, so getCreationTime and getLastAccessedTime return 0
		// and isNew returns false.
		this.id = id;
		this.sessionCacheClient = sessionCacheClient;
	}

	@Override
	public long getCreationTime() {
		return this.creationTime;
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public long getLastAccessedTime() {
		return this.lastAccessedTime;
	}

	@Override
	public ServletContext getServletContext() {
		return this.servletContext;
	}

	@Override
	public void setMaxInactiveInterval(int intervalSeconds) {
		this.maxInactiveInterval = intervalSeconds;
	}

	@Override
	public int getMaxInactiveInterval() {
		return this.maxInactiveInterval;
	}

	@Deprecated
	@Override
	public HttpSessionContext getSessionContext() {
		return null;
	}

	@Override
	public Object getAttribute(String name) {
		Object object = null;
		String id = getId();
		if (StringUtils.isNotBlank(id)) {
			try {
				// Whatever the cache returns is passed on, including null for a missing name.
				object = this.sessionCacheClient.getData(id, name);
			} catch (Exception e) {
				LOGGER.error("调用getAttribute方法时发生异常，",e);
			}
		}
		return object;
	}

	@Override
	public Object getValue(String name) {
		return getAttribute(name);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Enumeration getAttributeNames() {
		// en stays null for a blank id, a null key set or an exception. Callers must handle null,
		// as getValueNames does.
		Enumeration en = null;
		String id = getId();
		if (StringUtils.isNotBlank(id)) {
			try {
				Set<String> keys = this.sessionCacheClient.getDataKeys(id);
				if (keys != null) {
					en = Collections.enumeration(keys);
				}
			} catch (Exception e) {
				LOGGER.error("调用getAttributeNames方法时发生异常，",e);
			}
		}
		return en;
	}

	@Override
	public String[] getValueNames() {
		List<String> list = new ArrayList<String>();
		Enumeration en = getAttributeNames();
		// A missing enumeration becomes an empty array instead of null.
		if (en == null)
			return new String[0];
		while (en.hasMoreElements())
			list.add((String) en.nextElement());
		return list.toArray(new String[0]);
	}

	@Override
	public void setAttribute(String name, Object value) {
		boolean isSuccess = false;
		String id = getId();
		if (StringUtils.isNotBlank(id)) {
			try {
				isSuccess = this.sessionCacheClient.putData(id, name, value);
			} catch (Exception e) {
				LOGGER.error("调用setAttribute方法时发生异常，",e);
			}
		}
		// valueBound fires only when putData reports true. A false result or an exception skips
		// the listener.
		if (isSuccess) {
			fireHttpSessionBindEvent(name, value);
		}
	}

	@Override
	public void putValue(String name, Object value) {
		setAttribute(name, value);
	}

	@Override
	public void removeAttribute(String name) {
		Object value = null;
		String id = getId();
		if (StringUtils.isNotBlank(id)) {
			try {
				value = this.sessionCacheClient.removeData(id, name);
			} catch (Exception e) {
				LOGGER.error("调用removeAttribute方法时发生异常，",e);
			}
		}
		// When removal fails or the name was absent, value stays null, so no listener is called.
		fireHttpSessionUnbindEvent(name, value);
	}

	@Override
	public void removeValue(String name) {
		removeAttribute(name);
	}

	@Override
	public void invalidate() {
		String id = getId();
		if (StringUtils.isNotBlank(id)) {
			try {
				// removeNode returns the removed attributes, and each one that implements
				// HttpSessionBindingListener gets valueUnbound. An exception from a listener lands
				// in the catch below and stops the remaining notifications.
				Map<String, Object> map = this.sessionCacheClient.removeNode(id);
				if (map != null) {
					Set<String> keys = map.keySet();
					Iterator<String> it = keys.iterator();
					String name = null;
					Object value = null;
					while (it.hasNext()) {
						name = it.next();
						value = map.get(name);
						fireHttpSessionUnbindEvent(name, value);
					}
				}
			} catch (Exception e) {
				LOGGER.error("调用invalidate方法时发生异常，",e);
			}
		}
	}

	@Override
	public boolean isNew() {
		return this.newSession;
	}

	protected void fireHttpSessionBindEvent(String name, Object value) {
		// Only values that implement HttpSessionBindingListener are notified. The event's source
		// is this session.
		if ((value != null) && (value instanceof HttpSessionBindingListener)) {
			HttpSessionBindingEvent hsbe = new HttpSessionBindingEvent(this, name, value);
			((HttpSessionBindingListener) value).valueBound(hsbe);
		}
	}

	protected void fireHttpSessionUnbindEvent(String name, Object value) {
		if ((value != null) && (value instanceof HttpSessionBindingListener)) {
			HttpSessionBindingEvent hsbe = new HttpSessionBindingEvent(this, name, value);
			((HttpSessionBindingListener) value).valueUnbound(hsbe);
		}
	}
}
