/*
 * Stores web sessions in Redis, in the database chosen by Constants.CACHE_SESSION_INDEX, as two
 * hashes per session. META/<id> holds the metadata fields, including lastAccessTime, and DATA/<id>
 * maps attribute names to serialized CacheElement wrappers. createNode writes the metadata,
 * putData and getData handle attributes, updateNode refreshes the access time and TTLs, and
 * removeNode deletes both hashes and returns the attributes. init must run first, because it sets
 * the TTL used by every expire call. Each public Redis method takes a pooled connection, returns
 * it in finally, and logs any exception instead of throwing, returning null or false.
 */
package com.rensaza.optimus.core.web.session.client.redis;

import com.rensaza.optimus.core.cache.CacheElement;
import com.rensaza.optimus.core.cache.redis.RedisManager;
import com.rensaza.optimus.core.common.Constants;
import com.rensaza.optimus.core.web.session.client.SessionCacheClient;
import com.rensaza.optimus.core.web.session.helper.ParamHelper;
import com.rensaza.optimus.core.web.session.metadata.SessionMetaData;
import com.rensaza.optimus.util.SerializeUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;

/**
 * <p>Title : 基于redis的session缓存客户端</p>
 * <p>Description : 负责和缓存系统交互，如缓存session节点的创建和删除</p>
 *
 */
public class RedisSessionCacheClient implements SessionCacheClient {
	
	/** session超时时间(秒) */
	private int sessionTimeOut;

	/** 分隔符 */
	private final String SEP = "/";
	
	/** 元数据前缀 */
	private final String META = "META/";
	
	/** 数据前缀 */
	private final String DATA = "DATA/";
	
	/** 日志实例 */
	private final Logger logger = Logger.getLogger(RedisSessionCacheClient.class);
	
	@Override
	public void init() throws Exception{
		// Constants.SESSION_TIMEOUT is in minutes, so 30 gives an 1800-second TTL; until this runs
		// the field is 0.
		sessionTimeOut = Constants.SESSION_TIMEOUT * 60;
	}

	@Override
	public void destroy() throws Exception {
	}
	
	@Override
	public void createNode(String sessionId, SessionMetaData sessionMetaData) throws Exception {
		Jedis jedis = null;
		try {
			jedis = RedisManager.getResource(Constants.CACHE_SESSION_INDEX);
			String metaKey =getMetaKey(sessionId);
			// An existing session with this id is cleared first, dropping its old metadata and
			// attributes, so a reused id starts empty.
			if(jedis.exists(metaKey)) {
				removeNode(sessionId);
			}
			jedis.hmset(metaKey, ParamHelper.sessionMeta2Map(sessionMetaData));
			// Only the metadata hash is created here; the data hash appears on the first putData.
			jedis.expire(metaKey, sessionTimeOut);
			
		} catch(Exception e){
			logger.error("", e);
		} finally {
			if (jedis != null)
				RedisManager.returnResource(jedis);
		}
	}

	@Override
	public Map<String, Object> removeNode(String sessionId) throws Exception {
		Jedis jedis = null;
		 Map<String, Object> dataMap = null;
		try {
			jedis = RedisManager.getResource(Constants.CACHE_SESSION_INDEX);
			String metaKey =getMetaKey(sessionId);
			String dataKey = getDataKey(sessionId);
			// Without metadata nothing is deleted and null is returned, even if a data hash still
			// exists.
			if(!jedis.exists(metaKey)){
				return null;
			}
			jedis.del(metaKey);
			// 如果数据不存在
			if(!jedis.exists(dataKey)){
				return null;
			}
            // 一次性取出当前节点下的所有data_key和data_value
			Map<byte[], byte[]> map = jedis.hgetAll(dataKey.getBytes());
			jedis.del(dataKey);
			if(map==null){
				return null;
			}
            dataMap= new HashMap<String, Object>();
            // 遍历map，取出key和value
            Iterator<Entry<byte[], byte[]>> iter= map.entrySet().iterator();
            Entry<byte[], byte[]> entry ;
            while (iter.hasNext()) {
                entry = iter.next();
                String key = new String(entry.getKey());
                byte[] value = entry.getValue();
                if (value == null) {
                    continue;
                }
                // Each value was stored by putData as a CacheElement; entries with null bytes or a
                // null wrapped value are left out of the result.
                Object val = SerializeUtil.unserialize(value, CacheElement.class).getValue();
                if(val == null){
                	continue;
                }
                dataMap.put(key, val);
            }
		} catch(Exception e){
			logger.error("", e);
		} finally {
			if (jedis != null)
				RedisManager.returnResource(jedis);
		}
		// If an exception hits mid-loop, the partly filled map is returned.
		return dataMap;
	}

	@Override
	public SessionMetaData getMeta(String sessionId) throws Exception {
		Jedis jedis = null;
		SessionMetaData meta = null;
		try {
			jedis = RedisManager.getResource(Constants.CACHE_SESSION_INDEX);
			meta = getMeta(sessionId, jedis);
		} catch(Exception e){
			logger.error("", e);
		} finally {
			if (jedis != null)
				RedisManager.returnResource(jedis);
		}
		return meta;
	}
	
	private SessionMetaData getMeta(String sessionId, Jedis jedis) throws Exception{
		String metaKey = getMetaKey(sessionId);
		if(!jedis.exists(metaKey)){
			return null;
		}
		Map<String, String> map = jedis.hgetAll(metaKey);
		if(map==null){
			return null;
		}
		// ParamHelper rebuilds the metadata from the string fields written by createNode.
		return ParamHelper.map2SessionMeta(map);
	}

	@Override
	public boolean updateNode(String sessionId) throws Exception {
		Jedis jedis = null;
		boolean state = true;
		try {
			jedis = RedisManager.getResource(Constants.CACHE_SESSION_INDEX);
			String metaKey =getMetaKey(sessionId);
			String strTime = jedis.hget(metaKey, "lastAccessTime");
			// A missing session, or one without lastAccessTime, reports false without touching any
			// TTL.
			if(strTime==null||"".equals(strTime)){
				return false;
			}
			long lastAccessedTime = Long.parseLong(strTime);
			Long nowTime = System.currentTimeMillis();
	        // Times are in milliseconds, so the TTL is scaled by 1000. With 1800 s, a session last
	        // touched 1,800,001 ms ago counts as expired. An expired node is only reported here,
	        // not deleted.
	        if (lastAccessedTime+sessionTimeOut*1000 < nowTime) {
	        	state = false;
	        	if (logger.isInfoEnabled()) {
		            logger.info("Session节点已超时[" + sessionId + "]");
		        }
	        } else {
	        	// 更新lastAccessTime的时间，释放后处理
				jedis.hset(metaKey, "lastAccessTime", Long.toString(nowTime));
				// 重置过期时间
				jedis.expire(metaKey, sessionTimeOut);
				// Both hashes get a fresh TTL together so attributes do not expire before the
				// metadata.
				jedis.expire(getDataKey(sessionId), sessionTimeOut);
	        }
		} catch(Exception e){
			logger.error("", e);
			state = false;
		} finally {
			if (jedis != null)
				RedisManager.returnResource(jedis);
		}
		return state;
	}
	
	@Override
	public boolean putData(String sessionId, String key, Object data) throws Exception {
		// Null data is accepted but nothing is written, so a null never clears an existing
		// attribute; removeData does that.
		if(data == null){
			return true;
		}
		Jedis jedis = null;
		try {
			jedis = RedisManager.getResource(Constants.CACHE_SESSION_INDEX);
			String dataKey = getDataKey(sessionId);
			byte[] bytes = SerializeUtil.serialize(new CacheElement(key, data));
			jedis.hset(dataKey.getBytes(),key.getBytes(),bytes);
			// 重置过期时间
			jedis.expire(dataKey, sessionTimeOut);
			return true;
		} catch(Exception e){
			logger.error("", e);
		} finally {
			if (jedis != null)
				RedisManager.returnResource(jedis);
		}
		return false;
	}
	
	@Override
	public Object getData(String sessionId, String key) throws Exception {
		Jedis jedis = null;
		Object output = null;
		try {
			jedis = RedisManager.getResource(Constants.CACHE_SESSION_INDEX);
			String path = getDataKey(sessionId);
			output = getData(path, key, jedis);
		} catch(Exception e){
			logger.error("", e);
		} finally {
			if (jedis != null)
				RedisManager.returnResource(jedis);
		}
		return output;
	}
	
	private Object getData(String path, String key, Jedis jedis) throws Exception {
		Object obj = null;
		// path is the full DATA/ key, not a session id.
		byte[] bytes = jedis.hget(path.getBytes(), key.getBytes());
		// session节点存在但key对应的值不存在
		if(bytes == null){
			return null;
		}
		obj = SerializeUtil.unserialize(bytes, CacheElement.class).getValue();
		return obj;
	}
	
	@Override
	public Object removeData(String sessionId, String key) throws Exception {
		Jedis jedis = null;
		Object output = null;
		try {
			jedis = RedisManager.getResource(Constants.CACHE_SESSION_INDEX);
			String dataKey = getDataKey(sessionId);
			// 如果数据存在
			if(jedis.exists(dataKey)){
				output = getData(dataKey, key, jedis);
				jedis.hdel(dataKey, key);
			}
		} catch(Exception e){
			logger.error("", e);
		} finally {
			if (jedis != null)
				RedisManager.returnResource(jedis);
		}
		return output;
	}
	
	@Override
	public Set<String> getDataKeys(String sessionId) throws Exception {
		Jedis jedis = null;
		Set<String> list = null;
		try {
			jedis = RedisManager.getResource(Constants.CACHE_SESSION_INDEX);
			String dataKey = getDataKey(sessionId);
			// 判断当前节点是否存在
			if(jedis.exists(dataKey)){
				list = jedis.hkeys(dataKey);
			}
		} catch(Exception e){
			logger.error("", e);
		} finally {
			if (jedis != null)
				RedisManager.returnResource(jedis);
		}
		return list;
	}
	
	private String getMetaKey(String sessionId){
		// The prefixes keep one session's metadata and data under separate keys, so id abc gives
		// META/abc and DATA/abc.
		return META + sessionId;
	}
	
	private String getDataKey(String sessionId){
		return DATA + sessionId;
	}

}
