/*
 * Runs the Redis session client and CatalinaClusterSession against a live Redis, covering three
 * things: how updateNode judges a node fresh or stale, how attributes are shared by session
 * objects built on one id, and how binding listeners fire on set and invalidate. init runs once
 * before any test and builds the one client that every test uses. node() writes a metadata node
 * with a chosen last access time, and each test builds on it. The static events list is state
 * shared with Listener, so the attribute test clears it before recording.
 */
package com.rensaza.optimus.core.web.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rensaza.optimus.core.cache.redis.RedisManager;
import com.rensaza.optimus.core.common.Constants;
import com.rensaza.optimus.core.web.session.client.redis.RedisSessionCacheClient;
import com.rensaza.optimus.core.web.session.metadata.SessionMetaData;
import com.rensaza.optimus.core.web.session.session.CatalinaClusterSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.junit.BeforeClass;
import org.junit.Test;

/** Session data and meta in Redis through RedisSessionCacheClient and CatalinaClusterSession. */
public class RedisSessionTest {

	/**
	 * Every Listener instance appends here, and the list outlives each test, so a test that reads
	 * it must clear it first.
	 */
	static final List<String> events = new ArrayList<String>();

	public static class Listener implements HttpSessionBindingListener {
		private String name = "listener";

		@Override
		public void valueBound(HttpSessionBindingEvent event) {
			events.add("bound " + event.getName());
		}

		@Override
		public void valueUnbound(HttpSessionBindingEvent event) {
			// The field value is appended after the attribute name, so the later assertion
			// "unbound listener listener" shows both the binding name and that this instance was
			// the one unbound.
			events.add("unbound " + event.getName() + " " + name);
		}
	}

	private static RedisSessionCacheClient client;

	@BeforeClass
	public static void init() throws Exception {
		RedisManager.init();
		// Set before the client is built. The updateNode test relies on this value: a node last
		// accessed 50000 ms ago is kept, and one accessed 61000 ms ago is refused.
		Constants.SESSION_TIMEOUT = 1;
		client = new RedisSessionCacheClient();
		client.init();
	}

	private static String node(long lastAccess) throws Exception {
		// The nanoTime suffix keeps ids apart between tests and between runs against the same
		// Redis.
		String id = "test-" + System.nanoTime();
		SessionMetaData meta = new SessionMetaData();
		meta.setId(id);
		meta.setLastAccessTime(lastAccess);
		client.createNode(id, meta);
		return id;
	}

	@Test
	public void updateNodeKeepsASessionInUseAndRefusesAStaleOne() throws Exception {
		long now = System.currentTimeMillis();
		String used = node(now - 50000);
		assertTrue(client.updateNode(used));
		// The meta is read back from Redis instead of being trusted from the local object, so this
		// shows what updateNode actually stored.
		long written = ((SessionMetaData) client.getMeta(used)).getLastAccessTime();
		assertTrue("lastAccessTime is the time of this access", written >= now);

		String stale = node(now - 61000);
		assertFalse(client.updateNode(stale));
	}

	@Test
	public void aNewSessionGetsAnIdForItsAttributes() {
		CatalinaClusterSession fresh = new CatalinaClusterSession(client);
		fresh.setAttribute("user", "bob");
		// A second session built on the same id reads the attribute back through the client, so
		// setAttribute on a brand-new session must already have stored it under a generated id.
		assertEquals("bob", new CatalinaClusterSession(null, fresh.getId(), client).getAttribute("user"));
	}

	@Test
	public void attributesRemovalAndInvalidate() throws Exception {
		String id = node(System.currentTimeMillis());
		CatalinaClusterSession session = new CatalinaClusterSession(null, id, client);
		events.clear();
		session.setAttribute("user", "ann");
		session.setAttribute("listener", new Listener());
		session.setAttribute("gone", "x");
		// Only the Listener value records events; plain string values add nothing, so the list
		// holds exactly one entry here.
		assertEquals(Arrays.asList("bound listener"), events);
		session.removeAttribute("gone");
		assertNull(session.getAttribute("gone"));
		// The names are compared as sets, so the check does not depend on the order getValueNames
		// returns.
		assertEquals(new HashSet<String>(Arrays.asList("user", "listener")), new HashSet<String>(Arrays.asList(session.getValueNames())));
		// A fresh session object on the same id proves the value came from Redis and not from the
		// first object's memory.
		assertEquals("ann", new CatalinaClusterSession(null, id, client).getAttribute("user"));

		session.invalidate();
		// invalidate unbinds the listener, which appends the second event after the bound one.
		assertEquals(Arrays.asList("bound listener", "unbound listener listener"), events);
		// After invalidate, both the node's meta and the attributes are gone, so the object
		// reports null and an empty name array.
		assertNull(client.getMeta(id));
		assertNull(session.getAttribute("user"));
		assertEquals(0, session.getValueNames().length);
	}
}
