/*
 * Adapts an Ehcache Cache to the CacheBlock interface by wrapping values in Element objects on
 * write and unwrapping them on read. A key that is missing yields null. The single-key and
 * multi-key put and remove methods read the old element before changing the cache so they can
 * return the previous value.
 */
package com.rensaza.optimus.core.cache.ehcache;

import com.rensaza.optimus.core.cache.CacheBlock;
import com.rensaza.optimus.core.cache.CacheElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

/**
 * CacheBlock实现类
 */
public class EhcacheCacheBlock implements CacheBlock {
	
	private Cache cache;
	
	public EhcacheCacheBlock(Cache cache){
		this.cache = cache;
	}

	@Override
	public Object put(String key, Object obj) {
		// The lookup must come before the put, or it would return the new value instead of the one
		// it replaces.
		Element oldElement = this.cache.get(key);
		Element newElement = new Element(key,obj);
		this.cache.put(newElement);
		if(oldElement!=null)
			return oldElement.getObjectValue();
		else
			return null;
	}

	@Override
	public Object get(String key) {
		Element element = this.cache.get(key);
		if(element!=null)
			return element.getObjectValue();
		else
			return null;
	}

	@Override
	public List<Object> mget(String... keys) {
		List<Object> list = new ArrayList<Object>();
		for(String key : keys){
			Object value = null;
			Element element = this.cache.get(key);
			if(element != null)
				value = element.getObjectValue();
			// A null is still added for a missing key so results line up with keys: keys a,b with
			// only b cached give [null, value of b].
			list.add(value);
		}
		return list;
	}

	@Override
	public Object remove(String key) {
		Element element = this.cache.get(key);
		this.cache.remove(key);
		if(element!=null)
			return element.getObjectValue();
		else 
			return null;
	}

	@Override
	public List<Object> remove(String... keys) {
		List<Object> list = new ArrayList<Object>();
		for(String key : keys){
			Object value = null;
			Element element = this.cache.get(key);
			this.cache.remove(key);
			if(element != null)
				value = element.getObjectValue();
			list.add(value);
		}
		return list;
	}

	@Override
	public void clear() {
		this.cache.removeAll();
	}

	@Override
	public void put(CacheElement cacheElement) {
		Element element = new Element(cacheElement.getKey(),cacheElement.getValue());
		
		int timeToIdleSeconds = cacheElement.getTimeToIdleSeconds();
		int timeToLiveSeconds = cacheElement.getTimeToLiveSeconds();
		
		// A value of zero or below leaves that expiry unset on the element.
		if(timeToIdleSeconds>0)
			element.setTimeToIdle(timeToIdleSeconds);
		if(timeToLiveSeconds>0)
			element.setTimeToLive(timeToLiveSeconds);
		
		this.cache.put(element);
	}

	@Override
	public Set<String> keys() {
		// Entries that have expired are left out of this key list.
		List keys = cache.getKeysWithExpiryCheck();
		Set<String> keySet = new HashSet<String>();
		keySet.addAll(keys);
		return keySet;
	}

	@Override
	public int getKeysCount() {
		// The same expiry check as keys() keeps this count equal to that set's size.
		List keys = cache.getKeysWithExpiryCheck();
		return keys.size();
	}

}
