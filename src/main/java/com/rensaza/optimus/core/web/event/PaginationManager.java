/*
 * Static helpers that read paging and sorting input from the OptimusRequest bound to the current
 * thread and write paging results to that thread's OptimusResponse. The getters fall back to
 * defaults when the request has no pagination map or the key is missing: 10 rows per page, page 1,
 * total 0, and null for sort name and flag. Numeric values are cast to Integer, so they must be
 * stored as Integer objects.
 */
package com.rensaza.optimus.core.web.event;

import com.rensaza.optimus.core.common.ThreadLocalManager;
import com.rensaza.optimus.util.JSON;

import java.util.Map;

/**
 * 分页信息管理器
 *
 */
public class PaginationManager {


	/**
	 * 分页参数 - 每页最多行数
	 */
	public static final String PAGE_ROWS = "pagerows";

	/**
	 * 分页参数 - 当前页
	 */
	public static final String PAGE = "page";

	/**
	 * 分页参数 - 总行数
	 */
	public static final String TOTAL_ROWS = "totalrows";

	/**
	 * 分页参数 - 业务查询参数
	 */
	public static final String BIZ_PARAMS = "bizParams";

	/**
	 * 分页参数 - 是否排序，如果不为空，表示需要排序
	 */
	public static final String SORT_FLAG = "sortFlag";

	/**
	 * 分页参数 - 排序字段名
	 */
	public static final String SORT_NAME = "sortName";

	/**
	 * 分页参数 - 所属组件名
	 */
	public static final String WIDGET_NAME = "widgetName";

	/**
	 * 默认页大小
	 */
	public static final int DEFAULT_PAGE_ROWS = 10;

	/**
	 * 是否是分页查询
	 * @return true：是分页查询
	 */
	public static boolean isPageQuery() {
		// True only when the current request's type equals REQUEST_TYPE_PAGINATION.
		boolean flag = true;
		int requestType = ((OptimusRequest) ThreadLocalManager
				.get("optimus_request")).getRequestType();
		if (requestType != BaseDataSet.REQUEST_TYPE_PAGINATION) {
			flag = false;
		}
		return flag;
	}

	/**
	 * 返回每页可以显示的最大行数
	 */
	public static int getPageRows() {
		Map<String, Object> paginationParams = getPaginationParams();
		if (paginationParams != null) {
			Object obj = paginationParams.get(PAGE_ROWS);
			if (obj != null)
				return (Integer) obj;
		}
		return DEFAULT_PAGE_ROWS;
	}

	/**
	 * 当前页
	 */
	public static int getPage() {
		Map<String, Object> paginationParams = getPaginationParams();
		if (paginationParams != null) {
			Object obj = paginationParams.get(PAGE);
			if (obj != null)
				return (Integer) obj;
		}
		return 1;
	}

	/**
	 * 返回总行数
	 */
	public static int getTotalRows() {
		Map<String, Object> paginationParams = getPaginationParams();
		if (paginationParams != null) {
			Object obj = paginationParams.get(TOTAL_ROWS);
			if (obj != null) {
				return (Integer) obj;
			}
		}
		return 0;
	}

	/**
	 * 获取排序字段
	 */
	public static String getSortName() {
		Map<String, Object> paginationParams = getPaginationParams();
		if (paginationParams != null) {
			Object obj = paginationParams.get(SORT_NAME);
			if (obj != null) {
				return (String) obj;
			}
		}
		return null;
	}

	/**
	 * 是否按某个字段进行排序
	 * @return 不为空即按该字段排序
	 */
	public static String getSortFlag() {
		Map<String, Object> paginationParams = getPaginationParams();
		if (paginationParams != null) {
			Object obj = paginationParams.get(SORT_FLAG);
			if (obj != null) {
				return (String) obj;
			}
		}
		return null;
	}

	/**
	 * 添加分页参数
	 * @param page 页码
	 * @param pageRows 每页行数
	 * @param totalRows 总行数
	 */
	public static void addPaginationParams(int page, int pageRows, int totalRows) {
		// Writes into the response's map, not the request's, so the getters here do not see these
		// values; e.g. addPaginationParams(2, 20, 45) makes a grid added afterwards carry page 2,
		// pagerows 20, totalrows 45.
		Map<String, Object> paginationParams = ((OptimusResponse) ThreadLocalManager
				.get("optimus_response"))
				.getPaginationParams();
		paginationParams.put(PAGE, page);
		paginationParams.put(PAGE_ROWS, pageRows);
		paginationParams.put(TOTAL_ROWS, totalRows);
	}

	/**
	 * Needs an OptimusRequest bound under optimus_request on this thread.
	 */
	private static Map<String, Object> getPaginationParams() {
		return ((OptimusRequest) ThreadLocalManager
				.get("optimus_request"))
				.getPaginationParams();
	}

	public static void main(String[] args) {
		String json = "{\"ss\":1, \"aa\":\"fdsfs\"}";
		JSON.parse(json);
		System.out.println();
	}
}
