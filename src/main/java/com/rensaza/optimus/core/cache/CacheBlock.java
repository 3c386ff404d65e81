package com.rensaza.optimus.core.cache;

import java.util.List;
import java.util.Set;

/**
 * 缓存区块，每个缓存区是app下的一个分区
 * 
 */
public interface CacheBlock {

    /**
     * 放入一个对象进块
     * 
     * @param key
     * @param value
     * @return
     */
    Object put(String key, Object value);

    /**
     * 获取一个对象从块中
     * 
     * @param key
     * @return
     */
    Object get(String key);

    /**
     * 批量获取键值对
     * 
     * @param keys
     * @return
     */
    List<Object> mget(String... keys);

    /**
     * 放一个对象到缓存块中
     * 
     * @param cacheElement
     */
    void put(CacheElement cacheElement);

    /**
     * 获取当前块所有keyset
     * 
     * @return
     */
    Set<String> keys();

    /**
     * 获取当前块中对象数量
     * 
     * @return
     */
    int getKeysCount();

    /**
     * 移除一个对象，缓存容量减一
     * 
     * @param key
     * @return
     */
    Object remove(String key);

    /**
     * 批量移除key，
     * 
     * @param keys
     */
    List<Object> remove(String... keys);

    /**
     * 清空当前缓存区(当前缓存容量清空)
     */
    void clear();

}
