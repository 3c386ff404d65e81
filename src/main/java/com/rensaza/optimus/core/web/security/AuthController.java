/*
 * Serves /auth/checkWidget, which takes a comma-separated codeList parameter and writes back,
 * comma-joined, the codes that the AuthManager grants for the current HTTP request. The
 * AuthManager bean is fetched once in the constructor, only when Constants.SECURITY_AUTHCHECK is
 * set, and construction fails if no bean is found.
 */
package com.rensaza.optimus.core.web.security;

import com.rensaza.optimus.core.common.Constants;
import com.rensaza.optimus.core.context.SpringContextHolder;
import com.rensaza.optimus.core.exception.OptimusException;
import com.rensaza.optimus.core.web.event.OptimusRequest;
import com.rensaza.optimus.core.web.event.OptimusResponse;

import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 权限功能控制器
 */
@Controller
@RequestMapping(value = "/auth")
public class AuthController {
	
	/**
	 * 权限管理类
	 */
	private AuthManager authManager;

	/**
	 * 构造函数
	 */
	public AuthController() {
		if (Constants.SECURITY_AUTHCHECK) { // 进行权限验证
			this.authManager = SpringContextHolder.getBean(AuthManager.class);
			if (authManager == null) {
				throw new RuntimeException("未配置AuthManager实现类");
			}
		}
	}
	
	@RequestMapping(value="/checkWidget")
	public void queryWidgetRight(OptimusRequest request, OptimusResponse response) throws OptimusException {
		String codeListStr = request.getParameter("codeList");
		// If getParameter returns null, split throws; an empty string yields a single empty code.
		String[] codes = codeListStr.split(",");
		List<String> codeList = Arrays.asList(codes);
		
		// with permission checking off no AuthManager is held and every code is granted
		List<String> rightCodeList = authManager == null ? codeList : authManager.hasWidgetRight(request.getHttpRequest(), codeList);
		StringBuffer buffer = new StringBuffer();
		// For example, granted codes [a, c] become "a,c", and a null or empty result sends an
		// empty body.
		if (rightCodeList != null && rightCodeList.size() > 0) {
			for (int i = 0; i < rightCodeList.size(); i++) {
				buffer.append(rightCodeList.get(i));
				if (i != rightCodeList.size() - 1) {
					buffer.append(",");
				}
			}
		}
		response.addResponseBody(buffer.toString());
	}
}
