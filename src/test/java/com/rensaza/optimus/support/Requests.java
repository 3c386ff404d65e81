package com.rensaza.optimus.support;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Test support: a plain HttpServletRequest answering getParameter and getServletPath, for the
 * code that reads only those outside a container.
 */
public class Requests {

	/** A response that takes its headers and type and drops them. */
	public static HttpServletResponse response() {
		return (HttpServletResponse) Proxy.newProxyInstance(Requests.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> null);
	}

	public static HttpServletRequest of(String servletPath, String... nameValues) {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < nameValues.length; i += 2) {
			params.put(nameValues[i], nameValues[i + 1]);
		}
		return (HttpServletRequest) Proxy.newProxyInstance(Requests.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getParameter":
						return params.get(args[0]);
					case "getServletPath":
						return servletPath;
					default:
						return null;
					}
				});
	}
}
