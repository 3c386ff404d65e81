package com.rensaza.optimus.core.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-thread objects of the current request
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
	 * Clears the thread's objects when its request ends
	 */
	public static void clear() {
		LOCAL.remove();
	}
}
