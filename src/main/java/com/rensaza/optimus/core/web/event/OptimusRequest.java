/*
 * Wraps the servlet request and reads the postData JSON once, at construction, to learn whether
 * the call is paged. Ordinary parameters are still read straight from the servlet request.
 */
package com.rensaza.optimus.core.web.event;

import com.rensaza.optimus.util.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * The request seen by controllers. The postData parameter holds a JSON list of widgets
 * [{vtype, name, data}, ...]; a pagination widget makes a paged request and its data the paging parameters.
 */
public class OptimusRequest {

	private HttpServletRequest httpRequest;

	private int requestType = BaseDataSet.REQUEST_TYPE_NORMAL;

	private Map<String, Object> paginationParams;

	public OptimusRequest(HttpServletRequest request) {
		this.httpRequest = request;
		String postData = request.getParameter(BaseDataSet.POST_DATA_FLAG);
		// Without postData the request stays normal, and getPaginationParams answers null.
		if (StringUtils.isEmpty(postData)) {
			return;
		}
		List widgets = JSON.parseArray(postData);
		for (Object o : widgets) {
			Map widget = (Map) o;
			// When several widgets are of pagination type, the last one's data wins.
			if (BaseDataSet.WIDGET_TYPE_PAGINATION.equals(widget.get("vtype"))) {
				requestType = BaseDataSet.REQUEST_TYPE_PAGINATION;
				// The data is copied into a new map, so the conversion below leaves the parsed
				// JSON unchanged.
				paginationParams = new HashMap<String, Object>((Map) widget.get("data"));
				for (String key : new String[] { PaginationManager.PAGE, PaginationManager.PAGE_ROWS,
						PaginationManager.TOTAL_ROWS }) {
					Object value = paginationParams.get(key);
					if (value != null) {
						// Going through toString turns both 3 and "3" into Integer 3. Text such as
						// 2.5 makes Integer.valueOf throw NumberFormatException.
						paginationParams.put(key, Integer.valueOf(value.toString()));
					}
				}
			}
		}
	}

	public String getParameter(String name) {
		return httpRequest.getParameter(name);
	}

	public HttpServletRequest getHttpRequest() {
		return httpRequest;
	}

	public int getRequestType() {
		return requestType;
	}

	public Map<String, Object> getPaginationParams() {
		return paginationParams;
	}
}
