/*
 * Abstract hook that subclasses extend to receive a finished task's result object.
 */
package com.rensaza.optimus.core.async;

/**
 * 回调请扩展类
 */
public abstract class AsyncCallBack {

    public abstract void afterTaskDone(Object result);
}
