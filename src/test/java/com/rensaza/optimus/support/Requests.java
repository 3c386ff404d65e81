package com.rensaza.optimus.support;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Test support: a plain HttpServletRequest answering getParameter and getServletPath, for the
 * code that reads only those outside a container.
 */
public class Requests {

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
