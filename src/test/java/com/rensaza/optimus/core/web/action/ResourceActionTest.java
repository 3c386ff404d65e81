/*
 * Checks that ResourceAction throws its not-found message for paths with a parent segment,
 * including one after a space and one written with a backslash.
 */
package com.rensaza.optimus.core.web.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.rensaza.optimus.support.Requests;

import org.junit.Test;

public class ResourceActionTest {

	@Test
	public void aParentSegmentIsRefused() {
		for (String path : new String[] { "/res/../WEB-INF/web.xml", "/res/a/ ../../x", "/res/..\\x" }) {
			try {
				new ResourceAction().doAction(Requests.of(path), Requests.response());
				fail(path);
			} catch (Exception e) {
				assertEquals("请求的资源不存在", e.getMessage());
			}
		}
	}
}
