package com.rensaza.optimus.core.service;

import com.rensaza.optimus.core.async.AsyncCallBack;
import com.rensaza.optimus.core.async.AsyncServiceTask;
import com.rensaza.optimus.core.async.AsyncTaskManager;
import com.rensaza.optimus.core.exception.OptimusException;
import com.rensaza.optimus.core.persistence.dao.DAOManager;
import com.rensaza.optimus.core.persistence.dao.IPersistenceDAO;

/**
 * 服务层基类
 *<pre>
 *
 *</pre>
 */
public class BaseService {
	// DAO
	// ==================================================================================
	/**
	 * <pre>
	 * 获取IPersistenceDAO
	 * </pre>
	 * 
	 * @return IPersistenceDAO
	 */
	public IPersistenceDAO getPersistenceDAO() {
		return DAOManager.getPersistenceDAO();
	}
	
	/**
	 * 
	 *<pre>
	 * 获取IPersistenceDAO
	 *</pre>
	 *
	 * @param dataSourceName
	 * @return
	 */
	public IPersistenceDAO getPersistenceDAO(String dataSourceName) {
		return DAOManager.getPersistenceDAO(dataSourceName);
	}

	// AsyncTask
	// ===============================================================================
	/**
	 * <pre>
	 * 异步服务调用
	 * </pre>
	 * 
	 * @param serviceName
	 * @param methodName
	 * @param callBack
	 * @param params
	 * @throws OptimusException
	 */
	public void callAsync(String serviceName, String methodName, AsyncCallBack callBack, Object... params) throws OptimusException {
		AsyncServiceTask task = new AsyncServiceTask(serviceName, methodName, callBack, params);
		AsyncTaskManager.callAsync(task);
	}
}
