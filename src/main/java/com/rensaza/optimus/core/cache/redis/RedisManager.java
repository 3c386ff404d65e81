/*
 * Holds one static Jedis pool shared by the whole process, built by init from the "redis"
 * properties as either a single-instance pool or a sentinel pool. Callers borrow with getResource
 * and give back with returnResource; init must come before both, and destroy closes the pool.
 */
package com.rensaza.optimus.core.cache.redis;

import com.rensaza.optimus.core.common.ConfigManager;
import com.rensaza.optimus.core.exception.OptimusException;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisSentinelPool;
import redis.clients.util.Pool;

/**
 * 根据配置文件使用jedis单实例或者sentinel
 * @ClassName: RedisManager.java
 *
 */
public class RedisManager {

	/**
	 * Null until init succeeds with a connectMode of "single" or "sentinel".
	 */
	private static Pool<Jedis> pool;
	private static final Logger logger = Logger.getLogger(RedisManager.class);

	public static void init() throws Exception{
		Properties props = ConfigManager.getProperties("redis");
		if(props == null){
			throw new RuntimeException("\u6ca1\u6709\u627e\u5230redis\u914d\u7f6e\u6587\u4ef6");
		}
		JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();
		//连接池最大连接数，应大于应用服务器的工作线程数
		jedisPoolConfig.setMaxTotal(Integer.valueOf(props.getProperty("redis.pool.maxTotal").trim()));
		//连接池最大空闲连接数
		jedisPoolConfig.setMaxIdle(Integer.valueOf(props.getProperty("redis.pool.maxIdle").trim()));
		//当池无可用连接抛异常之前最长的等待时间
		jedisPoolConfig.setMaxWaitMillis(Long.valueOf(props.getProperty("redis.pool.maxWaitMillis").trim()));//毫秒为单位
		
		//redis.hostPort格式为host:port，多个以逗号分隔；单实例模式只取第一个
		String connectMode = props.getProperty("redis.connectMode");
		String hostPortStr = props.getProperty("redis.hostPort");
		if(StringUtils.isEmpty(hostPortStr)){
			throw new OptimusException("redis\u914d\u7f6e\u6587\u4ef6\u672a\u914d\u7f6e\u4e3b\u673a-\u7aef\u53e3\u96c6");
		}
		String[] hostPortSet = hostPortStr.split(",");
		if("single".equals(connectMode)){
			// With "a:6379,b:6380", single mode connects only to host a on port 6379; an entry
			// without a colon fails on hostPort[1].
			String[] hostPort = hostPortSet[0].split(":");
			pool = new JedisPool(jedisPoolConfig,hostPort[0],Integer.valueOf(hostPort[1].trim()));
		}else if("sentinel".equals(connectMode)){
			// Entries are passed as host:port strings, and duplicates collapse in the set.
			Set<String> sentinels = new HashSet<>();  
			for(String hostPort : hostPortSet){
				sentinels.add(hostPort);
			}
			//每个master均名为mymaster
			pool = new JedisSentinelPool("mymaster",sentinels,jedisPoolConfig);
		}
	}

	public static Jedis getResource(){
		return pool.getResource();
	}
	
	public static Jedis getResource(int db){
		Jedis jedis = pool.getResource();
		//每次获取后指定数据库
		jedis.select(db);
		return jedis;
	}

	public static void returnResource(Jedis jedis){
		// The null check lets finally blocks call this even when borrowing failed before jedis was
		// set.
		if(jedis!=null){
			pool.returnResource(jedis);
		}
	}
  
	public static void destroy() throws Exception{
		pool.destroy();
	}
}
