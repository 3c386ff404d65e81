package com.rensaza.optimus.core.web.security;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 权限验证接口 该接口由业务处理系统实现，系统将调用实现该接口的bean进行权限的验证
 */
public interface AuthManager {

	/** 访问放行 */
	public final static int URL_AUTH_PASS = 1;
	
	/** 未登录 */
	public final static int URL_AUTH_NOT_LOGIN = 2;
	
	/** 无权访问 */
	public final static int URL_AUTH_NO_RIGHT = 3;
	
	/**
	 * 初始化，由门户系统初始化时调用
	 */
	public void init();
	
	/**
	 * URL访问权限验证
	 * <p>
	 * 主要通过request中的session信息中的用户主键，来判断当前用户是否对传入的业务类型有操作权限。<br>
	 * 该接口不需要返回验证失败的具体原因，因为可能会被别有用心的人利用。
	 * {@link AuthManager}
	 * @param request
	 *            请求信息
	 * @param businessCode
	 *            映射的业务功能点编码。
	 * @return integer 返回权限判断结果。access_pass为通过。
	 */
	public int hasUrlRight(HttpServletRequest request, String businessCode);

	/**
	 * Widget访问权限验证
	 * <p>
	 * 主要通过request中的session信息中的用户主键，来判断当前用户是否对传入的多个业务类型有操作权限。<br>
	 * 对每个业务类型权限判断的功能同{@link #hasUrlRight(HttpServletRequest, String)}。
	 * 
	 * @param request
	 *            请求信息
	 * @param businessCodes
	 *            映射的业务功能点编码列表
	 * @return 权限控制的结果，列表类型，里面是授权了的业务功能点
	 * 
	 */
	public List<String> hasWidgetRight(HttpServletRequest request, List<String> businessCodes);

	
	/**
	 * 检查session对象
	 * @param request 请求对象
	 * @return 返回session检核的结果，如果为URL_AUTH_PASS则通过，URL_AUTH_NOT_LOGIN为未登录，URL_AUTH_NO_RIGHT为无权访问
	 */
	public int checkSession(HttpServletRequest request);
}
