/*
 * Serves HTTP endpoints under /session that store and read string attributes in the caller's HTTP
 * session. Each response reports the session id and the port that received the request. A value
 * written by put or by test with type=put is read back by get or by test with type=get within the
 * same session. The zzz and ttt endpoints write and then read a Redis hash named "test" through a
 * Jedis connection borrowed from RedisManager.
 */
package com.rensaza.optimus.core.web.session.test;

import com.rensaza.optimus.core.cache.redis.RedisManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.HtmlUtils;

import redis.clients.jedis.Jedis;

/**
 * 
 * <p>Desc: 测试Session,动态添加，获取session属性</p> 
 *
 */
@Controller
@RequestMapping("/session")
public class SessionController {
	@SuppressWarnings("deprecation")
	@ResponseBody
	@RequestMapping(value = { "put/{key}/{value}" })
	public String put(HttpServletRequest request, @PathVariable String key, @PathVariable String value) throws Exception  {
		// getSession() creates a session when none exists, so a first put from a new client starts
		// one and the reported id is never null.
		HttpSession session = request.getSession();
		session.setAttribute(key, value);
		
		// The port the request arrived on, echoed so responses from different listeners can be
		// told apart.
		Integer localPort = request.getLocalPort();
		return "------- session id:" + session.getId() + ",  put (" + escape(key) + " , "+ escape(value) + ")   localPort: " + localPort;
	}
	
	/**
	 * Returns null for null input; otherwise markup characters come back as HTML entities, so a
	 * key of "<b>" is echoed as "&lt;b&gt;".
	 */
	private static String escape(String text) {
		return text == null ? null : HtmlUtils.htmlEscape(text);
	}
	
	@ResponseBody
	@RequestMapping(value = { "get/{key}" })
	public String get(HttpServletRequest request, @PathVariable String key) throws Exception  {
		HttpSession session = request.getSession();
		// Keeps the output reading "null" when the attribute is absent; a stored non-String
		// attribute makes the cast below throw ClassCastException.
		String value = "null";
		if (session.getAttribute(key) != null)
			value = (String)session.getAttribute(key);
		
		Integer localPort = request.getLocalPort();
		
		return "------- session id:" + session.getId() + ", get " + escape(key) + " : " + escape(value) + " ,  localPort: " + localPort;
	}
	
	@RequestMapping(value = { "zzz" })
	public void zzz(HttpServletRequest request) throws Exception {
		// Creating the session is the only session effect of this method; the rest works on Redis
		// alone.
		request.getSession();
		
		// The borrowed connection has to go back to RedisManager, which the finally block does
		// whether the loop succeeds or throws.
		Jedis jedis = RedisManager.getResource();
		try {
			long s = System.currentTimeMillis();
			// Sends 10000 separate HSET commands, fields key0..key9999 with values
			// data0..data9999, so the measured time covers one round trip each.
			for (int i = 0; i < 10000; i++) {
				jedis.hset("test", "key"+i, "data"+i);
			}
			long e = System.currentTimeMillis();
			System.out.println("耗时：" + (e-s) + " 毫秒");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (jedis != null) {
				RedisManager.returnResource(jedis);
			}
		}
	}
	
	@RequestMapping(value = { "ttt" })
	public void ttt(HttpServletRequest request) throws Exception {
		Jedis jedis = RedisManager.getResource();
		try {
			// HMGET returns values in the requested field order with null for absent fields, so
			// after zzz has run this prints [data5, data3, data6, data4].
			List<String> s = jedis.hmget("test", "key5","key3","key6","key4");
			
			System.out.println(s);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (jedis != null) {
				RedisManager.returnResource(jedis);
			}
		}
	}
	
	@ResponseBody
	@RequestMapping(value = { "test" })
	public String test(HttpServletRequest request, @RequestParam String type,
			@RequestParam(value = "key") String key,
			@RequestParam(value = "value", required = false) String value) throws Exception  {
		HttpSession session = request.getSession();
		
		String res = "";
		int localPort = request.getLocalPort();
		// A type other than "put" or "get" leaves res empty; a missing type or key parameter makes
		// Spring reject the request before this runs.
		if(type.equals("put")){
			// value is optional; passing null to setAttribute removes the attribute, as the
			// servlet API defines.
			session.setAttribute(key, value);
			res = "------- session id:" + session.getId() + ",  put (" + escape(key) + " , "+ escape(value) + ")   localPort: " + localPort;
		}else if(type.equals("get")){
			String value2 = "null";
			if (session.getAttribute(key) != null)
				value2 = (String)session.getAttribute(key);
			
			res = "------- session id:" + session.getId() + ", get " + escape(key) + " : " + escape(value2) + " ,  localPort: " + localPort;
		}
	
		return res;
	}
}
