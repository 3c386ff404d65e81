/*
 * Hooks that run around an asynchronous task, one before it executes and one after.
 */
package com.rensaza.optimus.core.async;

/**
 * 异步任务拦截器，可在beforeExecute及afterExecute时执行特定操作
 * <p>
 * 用户可直接实现bean：ExecutorInterceptor，在spring容器中注册，框架会查找并执行拦截逻辑
 * 
 */
public interface ExecutorInterceptor {

    void beforeExecute(Thread t, Runnable r);

    /**
     * The Runnable comes first here, unlike in beforeExecute.
     */
    void afterExecute(Runnable r, Throwable t);

}
