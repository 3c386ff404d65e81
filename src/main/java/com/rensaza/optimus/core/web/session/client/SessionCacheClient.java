package com.rensaza.optimus.core.web.session.client;

import com.rensaza.optimus.core.web.session.metadata.SessionMetaData;

import java.util.Map;
import java.util.Set;

/**
 * Session数据存储接口
 */
public interface SessionCacheClient {

	/**
	 * Must run before any node or data call. The Redis implementation computes its expiry period
	 * here.
	 */
	public void init() throws Exception;

	/**
	 * Releases whatever init acquired. An implementation may do nothing here.
	 */
	public void destroy() throws Exception;

	/**
	 * 创建Session节点及元数据
	 * @param id
	 * @param meta Session元数据信息
	 */
	public void createNode(String id, SessionMetaData meta) throws Exception;

	/**
	 * 删除Session节点及元数据及Session数据
	 * @param id
	 */
	public Map<String, Object> removeNode(String id) throws Exception;

	/**
	 * 根据id获取Session元数据
	 * @param id
	 * @return
	 */
	public <T> T getMeta(String id) throws Exception;

	/**
	 * session有效性检查
	 * @param id
	 * @return true节点有效；false节点失效
	 */
	public boolean updateNode(String id) throws Exception;

	/**
	 * 添加Session数据或更新已有Session数据
	 * @param id
	 * @param key
	 * @param val 传入值为null时不操作
	 * @return
	 */
	public boolean putData(String id, String key, Object val) throws Exception;

	/**
	 * 根据具体key获取Session数据
	 * @param id
	 * @param key
	 * @return
	 */
	public Object getData(String id, String key) throws Exception;

	/**
	 * 根据具体key删除Session数据值
	 * @param id
	 * @param key
	 * @return 
	 */
	public Object removeData(String id, String key) throws Exception;

	/**
	 * 获取当前Session下所有key
	 * @param id
	 * @return
	 */
	public Set<String> getDataKeys(String id) throws Exception;

}
