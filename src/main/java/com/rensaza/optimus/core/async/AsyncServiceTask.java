/*
 * Runs one public method, chosen by name, on a target object by reflection and passes its return
 * value to an optional AsyncCallBack. The target is either given directly or looked up by name in
 * the Spring context when the task runs. AsyncTaskManager.callAsync queues the task on the shared
 * pool. Exceptions from finding or invoking the method, or from the callback, are logged and not
 * rethrown.
 */
package com.rensaza.optimus.core.async;

import com.rensaza.optimus.core.context.SpringContextHolder;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class AsyncServiceTask implements Runnable {
	private static final Logger logger = Logger.getLogger(AsyncServiceTask.class);
	
	private String serviceName;

	private String methodName;

	private Object bean;

	private Object[] params;

	private AsyncCallBack callBack;

	public AsyncServiceTask(String serviceName, String methodName, AsyncCallBack callBack, Object... params) {
		this(serviceName, null, methodName, callBack, params);
	}

	public AsyncServiceTask(Object bean, String methodName, AsyncCallBack callBack, Object... params) {
		this(null, bean, methodName, callBack, params);
	}

	/**
	 * The public constructors fill exactly one of serviceName and bean and leave the other null.
	 * With no trailing arguments, params is an empty array.
	 */
	private AsyncServiceTask(String serviceName, Object bean, String methodName, AsyncCallBack callBack, Object... params) {
		this.serviceName = serviceName;
		this.bean = bean;
		this.methodName = methodName;
		this.callBack = callBack;
		this.params = params;
	}

	/**
	 * 任务执行
	 */
	@Override
	public void run() {
		// A set serviceName wins: the looked-up bean replaces any bean already in the field. The
		// lookup runs on the worker thread, not at construction.
		if (StringUtils.isNotEmpty(serviceName)) {
			bean = SpringContextHolder.getBean(serviceName);
		}
		// With no target the task returns silently: nothing is logged and the callback is skipped.
		if (bean == null) {
			return;
		}

		try {
			Object result = null;
			if (params != null && params.length > 0) {
				// Parameter types are the arguments' runtime classes, so getMethod needs an exact
				// public signature. An Integer argument does not match an int or Number parameter,
				// and a null argument throws NullPointerException here; both cases end up in the
				// log.
				Class[] paramClazz = new Class[params.length];
				for (int i = 0; i < params.length; i++) {
					paramClazz[i] = params[i].getClass();
				}
				result = bean.getClass().getMethod(methodName, paramClazz).invoke(bean, params);
			} else {
				result = bean.getClass().getMethod(methodName).invoke(bean);
			}
			// A void method yields null as the result.
			if (callBack != null) {
				callBack.afterTaskDone(result);
			}
		} catch (Exception e) {
			logger.error("",e);
		}
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public Object getBean() {
		return bean;
	}

	public void setBean(Object bean) {
		this.bean = bean;
	}

	public Object[] getParams() {
		return params;
	}

	public void setParams(Object[] params) {
		this.params = params;
	}

	public AsyncCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(AsyncCallBack callBack) {
		this.callBack = callBack;
	}

}
