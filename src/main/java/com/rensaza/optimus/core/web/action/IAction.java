package com.rensaza.optimus.core.web.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One request handler; an implementation writes the whole response itself.
 */
public interface IAction {
    /**
     * 执行业务处理
     * @param req        request请求对象
     * @param resp        response输出对象
     * @throws Exception 
     */
    public void doAction(HttpServletRequest req,HttpServletResponse resp) throws Exception;

}
