/*
 * Holds one static CacheManager loaded from the classpath file /ehcache.xml. init must run before
 * getCache, which looks up a cache by the index as a string, so 3 finds cache "3".
 */
package com.rensaza.optimus.core.cache.ehcache;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;

/**
 * ehcache 管理
 */
public class EhcacheManager {
	
	private static CacheManager manager;
	
	/**
	 * 获取缓存
	 * 
	 * @param index
	 * 			缓存库索引
	 * @return
	 * 			缓存对象
	 */
	public static Cache getCache(int index){
		String cacheIndex = index + "";
		Cache cache = manager.getCache(cacheIndex);
		return cache;
	}
	
	/**
	 * 初始化方法
	 * 
	 */
	public static void init(){
		manager = CacheManager.newInstance(EhcacheManager.class.getResourceAsStream("/ehcache.xml"));
	}
}
