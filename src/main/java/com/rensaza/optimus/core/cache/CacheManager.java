/*
 * Chooses the cache backend, Redis or Ehcache, from config and returns a CacheBlock wrapper for a
 * numbered block. getBlock runs init() lazily on first use under a double-checked lock. It builds
 * a new wrapper on every call.
 */
package com.rensaza.optimus.core.cache;

import com.rensaza.optimus.core.cache.ehcache.EhcacheCacheBlock;
import com.rensaza.optimus.core.cache.ehcache.EhcacheManager;
import com.rensaza.optimus.core.cache.redis.RedisCacheBlock;
import com.rensaza.optimus.core.cache.redis.RedisManager;
import com.rensaza.optimus.core.common.ConfigManager;
import com.rensaza.optimus.core.common.Constants;

import net.sf.ehcache.Cache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 缓存管理器
 */
public class CacheManager {

	private static final Logger logger = LoggerFactory.getLogger(CacheManager.class);
	
	/**
	 * volatile lets the double-checked lock in getBlock skip synchronization once another thread
	 * has finished init.
	 */
	private static volatile boolean initFlag = false;
	
	public static void init() {
		// Any value of cache.target other than redis, or none, selects ehcache.
		if ("redis".equals(ConfigManager.getProperty("cache.target"))) {
			Constants.CACHE_TARGET = Constants.CACHE_TARGET_REDIS;
			// A Redis init failure is only logged. initFlag still becomes true, the target stays
			// Redis, and init is not retried.
			try {
				RedisManager.init();
			} catch (Exception e) {
				logger.error("redis客户端初始化异常", e);
			}
		} else {//ehcache
			Constants.CACHE_TARGET = Constants.CACHE_TARGET_JVM;
			EhcacheManager.init();
		}
		
		initFlag = true;
	}
	
	/**
	 * 获取默认缓存块
	 * 
	 * @return CacheBlock
	 */
	public static CacheBlock getBlock() {
		return getBlock(Constants.CACHE_PUBLIC_INDEX);
	}
	
	/**
	 * 获取缓存块
	 * 
	 * @param index 缓存块索引
	 * @return CacheBlock
	 */
	public static CacheBlock getBlock(int index) {
		if (!initFlag) {
			synchronized (CacheManager.class) {
				if (!initFlag) {
					init();
				}
			}
		}
		
		CacheBlock block = null;
		
		// Redis blocks are built from the index without checking that it exists; an Ehcache index
		// with no configured cache throws instead.
		if (Constants.CACHE_TARGET == Constants.CACHE_TARGET_REDIS) {// redis			
			block = new RedisCacheBlock(index);
		} else {// ehcache
			Cache cache = EhcacheManager.getCache(index);
			if (cache == null) {
				throw new RuntimeException("获取ehcache块为null，index：" + index);
			}
			block = new EhcacheCacheBlock(cache);
		}
		
		return block;
	}
	
}
