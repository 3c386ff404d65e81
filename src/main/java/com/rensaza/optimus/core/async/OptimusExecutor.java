/*
 * Thread pool that calls a list of ExecutorInterceptor hooks around every task, in list order, on
 * the worker thread. The constructor adds the interceptor bean from the Spring context when one is
 * found, and addInterceptor appends more.
 */
package com.rensaza.optimus.core.async;

import com.rensaza.optimus.core.context.SpringContextHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OptimusExecutor extends ThreadPoolExecutor {
	
	private List<ExecutorInterceptor> interceptorList = new ArrayList<ExecutorInterceptor>();
	
	/**
	 * 构造函数
	 * 
	 * @param corePoolSize corePoolSize
	 * @param maxPoolSize maxPoolSize
	 * @param keepAliveTime 线程存活时长
	 * @param unit 时间单位
	 * @param workQueue 等待队列
	 */
	public OptimusExecutor(int corePoolSize, int maxPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maxPoolSize, keepAliveTime, unit, workQueue);
		
		// The bean is looked up once, when the pool is built, so a bean registered afterwards is
		// not used.
		ExecutorInterceptor interceptor = SpringContextHolder.getBean(ExecutorInterceptor.class);
		if (interceptor != null) {
			interceptorList.add(interceptor);
		}
	}

	/**
	 * 任务执行前置调用
	 */
	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		for (ExecutorInterceptor interceptor : interceptorList) {
			interceptor.beforeExecute(t, r);
		}
	}
	
	/**
	 * 任务执行后置调用
	 */
	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		// Tasks from submit are wrapped in a FutureTask that keeps their exception inside the
		// Future, so t is null for them. t is non-null only when a task passed to execute throws.
		for (ExecutorInterceptor interceptor : interceptorList) {
			interceptor.afterExecute(r, t);
		}
	}
	
	/**
	 * 自定义拦截器
	 * 
	 * @param interceptor ExecutorInterceptor
	 */
	public void addInterceptor(ExecutorInterceptor interceptor) {
		interceptorList.add(interceptor);
	}
	
}
