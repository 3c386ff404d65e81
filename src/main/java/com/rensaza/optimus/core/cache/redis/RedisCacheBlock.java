/*
 * Stores cache entries in one Redis database picked by index, wrapping each value in a
 * CacheElement and serializing it to bytes. Every public method borrows a connection from
 * RedisManager, which selects this database, and returns it in a finally block, so
 * RedisManager.init must have run first. Reads go through the private get or the two-argument mget
 * on the borrowed connection, and each hit resets the key's expiry to the element's idle seconds,
 * giving a sliding idle timeout.
 */
package com.rensaza.optimus.core.cache.redis;

import com.rensaza.optimus.core.cache.CacheBlock;
import com.rensaza.optimus.core.cache.CacheElement;
import com.rensaza.optimus.util.SerializeUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;

/**
 * 基于redis的缓存块，每个缓存块对应一个redis数据库
 */
public class RedisCacheBlock implements CacheBlock{
	private static final Logger logger = Logger.getLogger(RedisCacheBlock.class);
	/**
	 * Passed to RedisManager.getResource on every call, because a pooled connection must be
	 * switched to this database each time it is borrowed.
	 */
	private int redisDBIndex;
	public RedisCacheBlock(int redisDBIndex) {
		this.redisDBIndex = redisDBIndex;
	}
	@Override
	public Object put(String key, Object obj) {
		Object oldObj=null;
		Jedis jedis=null;
		try {
			jedis = RedisManager.getResource(redisDBIndex);
			//注意，调用set方法如果缓存已有值，会覆盖掉原来值，必须在set之前取出原来的值
			oldObj=get(key,jedis);
			byte[] data = null;
			CacheElement cacheElement = new CacheElement(key,obj);
			cacheElement.setCreatedTimeMillis(System.currentTimeMillis());
			data = SerializeUtil.serialize(cacheElement);
			jedis.set(key.getBytes(), data);
			//设置空闲过期时间
			int timeToIdleSeconds = cacheElement.getTimeToIdleSeconds();
			// Zero idle seconds means no expiry is set; a plain SET also drops any TTL the key had
			// before.
			if(timeToIdleSeconds!=0){
				jedis.expire(key, timeToIdleSeconds);
			}
		} finally {
			RedisManager.returnResource(jedis);
		}
		return oldObj;
	}
	@Override
	public Object get(String key) {
		Object obj=null;
		Jedis jedis=null;
		try {
			jedis = RedisManager.getResource(redisDBIndex);
			obj=get(key,jedis);
		} finally {
			RedisManager.returnResource(jedis);
		}
		return obj;
	}
	
	/**
	 * Shared by put, get and remove so the read reuses the caller's connection. A missing or empty
	 * value yields null, and a hit restarts the idle timer.
	 */
	private Object get(String key,Jedis jedis) {
		byte[] data = jedis.get(key.getBytes());
		if (data == null || data.length == 0) {
			return null;
		}
		CacheElement cacheElement = SerializeUtil.unserialize(data, CacheElement.class);
		int timeToIdleSeconds = cacheElement.getTimeToIdleSeconds();
		if(timeToIdleSeconds!=0){
			jedis.expire(key, timeToIdleSeconds);
		}
		return cacheElement.getValue();
	}
	
	@Override
	public List<Object> mget(String... keys){
		List<Object> list = null;
		Jedis jedis=null;
		try {
			jedis = RedisManager.getResource(redisDBIndex);
			list = mget(jedis,keys);
		} finally {
			RedisManager.returnResource(jedis);
		}
		return list;
	}
	
	/**
	 * Results follow key order, one entry per key, with null where Redis has no value. Each hit
	 * has its idle expiry renewed, and the method is public so callers can reuse a connection they
	 * already hold.
	 */
	public List<Object> mget(Jedis jedis,String... keys) {
		List<Object> list = new ArrayList<>();
		byte[][] dataKeySet = new byte[keys.length][];
		for(int i=0;i<keys.length;i++){
			dataKeySet[i]=keys[i].getBytes();
		}
		List<byte[]> dataList = jedis.mget(dataKeySet);
		for(int i=0;i<keys.length;i++){
			byte[] data = dataList.get(i);
			Object obj=null;
			if(data!=null){
				CacheElement cacheElement = SerializeUtil.unserialize(data, CacheElement.class);
				obj = cacheElement.getValue();
				int timeToIdleSeconds = cacheElement.getTimeToIdleSeconds();
				if(timeToIdleSeconds!=0){
					jedis.expire(keys[i], timeToIdleSeconds);
				}
			}
			list.add(obj);
		}
		return list;
	}

	@Override
	public Object remove(String key) {
		Jedis jedis=null;
		Object oldObj=null;
		try {
			jedis = RedisManager.getResource(redisDBIndex);
			// The value is read before the delete so it can be returned.
			oldObj = get(key, jedis);
			jedis.del(key);
		} finally {
			RedisManager.returnResource(jedis);
		}
		return oldObj;
	}
	
	@Override
	public List<Object> remove(String... keys){
		List<Object> list = null;
		Jedis jedis=null;
		try {
			jedis = RedisManager.getResource(redisDBIndex);
			//先取出，再删除
			list = mget(jedis, keys);
			jedis.del(keys);
		} finally {
			RedisManager.returnResource(jedis);
		}
		return list;
	}

	@Override
	public void clear() {
		Jedis jedis=null;
		try {
			jedis = RedisManager.getResource(redisDBIndex);
			// Empties the whole selected database, not only keys written through this block.
			jedis.flushDB();
		} finally {
			RedisManager.returnResource(jedis);
		}
	}
	
	@Override
	public void put(CacheElement cacheElement) {
		Jedis jedis=null;
		try {
			byte[] data = SerializeUtil.serialize(cacheElement);
			jedis = RedisManager.getResource(redisDBIndex);
			byte[] keyBytes = cacheElement.getKey().getBytes();
			//取空闲时间与存活时间中较小的非零值作为过期时间
			int expireTime = 0;
			int timeToLiveSeconds = cacheElement.getTimeToLiveSeconds();
			int timeToIdleSeconds = cacheElement.getTimeToIdleSeconds();
			if(timeToIdleSeconds != 0){
				expireTime = timeToIdleSeconds;
			}
			if(timeToLiveSeconds != 0 
					&& (expireTime == 0 || timeToLiveSeconds < timeToIdleSeconds)){
				expireTime = timeToLiveSeconds;
			}
			if(expireTime > 0){
				// SETEX writes the value and its TTL in one command; with no expiry, a plain SET
				// stores it without a TTL.
				jedis.setex(keyBytes, expireTime, data);
			}else{
				jedis.set(keyBytes, data);
			}
		} finally {
			RedisManager.returnResource(jedis);
		}
	}
	
	@Override
	public Set<String> keys() {
		Jedis jedis=null;
		Set<String> keySet=new HashSet<String>();
		try {
			jedis = RedisManager.getResource(redisDBIndex);
			// KEYS * walks the whole database, and its result replaces the empty set made above.
			keySet = jedis.keys("*");
		} finally {
			RedisManager.returnResource(jedis);
		}
		return keySet;
	}
	
	@Override
	public int getKeysCount() {
		// Counts by fetching every key name, so the cost grows with the database size.
		return keys().size();
	}
	
}
