package com.rensaza.optimus.core.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 线程变量管理器，保存当前请求线程的对象
 */
public class ThreadLocalManager {

	private static final ThreadLocal<Map<String, Object>> LOCAL = new ThreadLocal<Map<String, Object>>() {
		@Override
		protected Map<String, Object> initialValue() {
			return new HashMap<String, Object>();
		}
	};

	public static void add(String key, Object value) {
		LOCAL.get().put(key, value);
	}

	public static Object get(String key) {
		return LOCAL.get().get(key);
	}

	/**
	 * 请求结束时清除当前线程的全部变量
	 */
	public static void clear() {
		LOCAL.remove();
	}
}
