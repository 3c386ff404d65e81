/*
 * Resolves controller method parameters declared exactly as OptimusRequest or OptimusResponse, so
 * handler methods can take them as arguments. supportsParameter admits only those two types.
 * resolveArgument then looks each one up in ThreadLocalManager under a fixed key, creating and
 * storing it on first use so that later resolutions get the same instance. The request wrapper is
 * built from the native HttpServletRequest, while the response is created empty.
 */
package com.rensaza.optimus.core.web.method;

import com.rensaza.optimus.core.common.ThreadLocalManager;
import com.rensaza.optimus.core.web.event.OptimusRequest;
import com.rensaza.optimus.core.web.event.OptimusResponse;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * <p>Function : 自定义参数解析器  </p>
 * <p>Description :解析和注入OptimusRequest和OptimusResponse到application的各个接口中</p>
 */
public class OptimusHandlerMethodArgumentResolver implements HandlerMethodArgumentResolver {

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        Class parameterType = parameter.getParameterType();

        // Types are compared by exact class identity, so subclasses of these types are not
        // matched.
        if (parameterType == OptimusRequest.class || parameterType == OptimusResponse.class) {
            return true;
        }
        return false;
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
                                  NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
        Class parameterType = parameter.getParameterType();
        Object result = null;

        if (parameterType == OptimusRequest.class) {
            OptimusRequest optimusRequest = (OptimusRequest) ThreadLocalManager.get("optimus_request");
            // The object is stored only when absent, so a handler with two OptimusRequest
            // parameters gets the same object twice.
            if (optimusRequest == null) {
                HttpServletRequest request = (HttpServletRequest) webRequest.getNativeRequest();
                optimusRequest = new OptimusRequest(request);
                ThreadLocalManager.add("optimus_request", optimusRequest);
            }
            result = optimusRequest;
        } else if (parameterType == OptimusResponse.class) {
            OptimusResponse optimusResponse = (OptimusResponse) ThreadLocalManager.get("optimus_response");
            if (optimusResponse == null) {
                optimusResponse = new OptimusResponse();
                ThreadLocalManager.add("optimus_response", optimusResponse);
            }
            result = optimusResponse;
        }
        // result stays null for any other type, but supportsParameter keeps other types from
        // reaching here.
        return result;
    }
}
