/*
 * Holds one static thread pool for background work. init() reads optional pool settings from
 * config and builds the OptimusExecutor. It must run before submit, execute, callAsync or destroy,
 * because they use the executor field directly. submit and execute also refuse work with an
 * OptimusException when Constants.ASYNC_TASK is off.
 */
package com.rensaza.optimus.core.async;

import com.rensaza.optimus.core.common.ConfigManager;
import com.rensaza.optimus.core.common.Constants;
import com.rensaza.optimus.core.exception.OptimusException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

public class AsyncTaskManager {

	private static LinkedBlockingQueue<Runnable> taskQueue;

	private static ExecutorService executor;

	/**
	 * These defaults apply when the config value is absent or empty; keepAliveTime is in minutes.
	 */
	private static int corePoolSize = 10;

	private static int maxPoolSize = 20;
	
	private static int keepAliveTime = 5;

	public static void init() {
		String corePoolSizeProp = ConfigManager.getProperty("asyncTask.corePoolSize");
		if (StringUtils.isNotEmpty(corePoolSizeProp)) {
			// A non-numeric value throws NumberFormatException, and init stops before the pool is
			// built.
			corePoolSize = Integer.parseInt(corePoolSizeProp);
		}
		String maxPoolSizeProp = ConfigManager.getProperty("asyncTask.maxPoolSize");
		if (StringUtils.isNotEmpty(maxPoolSizeProp)) {
			maxPoolSize = Integer.parseInt(maxPoolSizeProp);
		}
		String keepAliveTimeProp = ConfigManager.getProperty("asyncTask.keepAliveTime");
		if (StringUtils.isNotEmpty(keepAliveTimeProp)) {
			keepAliveTime = Integer.parseInt(keepAliveTimeProp);
		}
		// The queue is unbounded, so ThreadPoolExecutor never grows past corePoolSize threads and
		// extra tasks wait in the queue. A maxPoolSize below corePoolSize makes the constructor
		// throw IllegalArgumentException.
		taskQueue = new LinkedBlockingQueue<Runnable>();
		executor = new OptimusExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.MINUTES, taskQueue);
	}
	
	public static <T> Future<T> submit(Callable<T> callable) throws OptimusException {
		if (!Constants.ASYNC_TASK) {
			throw new OptimusException("未开启异步任务线程池");
		}
		return executor.submit(callable);
	}

	public static void execute(Runnable runnable) throws OptimusException {
		if (!Constants.ASYNC_TASK) {
			throw new OptimusException("未开启异步任务线程池");
		}
		executor.execute(runnable);
	}
	
	public static void callAsync(AsyncServiceTask task) throws OptimusException {
		execute(task);
	}
	
	public static void destroy() {
		// Queued tasks still run, but new ones are rejected; this call does not wait for them to
		// finish.
		executor.shutdown();
	}

}
