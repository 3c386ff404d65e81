/*
 * Spring MVC calls preHandle before the controller, postHandle after it and afterCompletion at the
 * end. The first binds the servlet request and response in ThreadLocalManager, the second renders
 * the bound OptimusResponse, and the last drops the thread's map.
 */
package com.rensaza.optimus.core.web.interceptor;

import com.rensaza.optimus.core.common.ThreadLocalManager;
import com.rensaza.optimus.core.web.event.OptimusResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * Binds the request and response to the thread and writes the OptimusResponse after the handler:
 * the download, else a forward to its page, else its body, else allData2JSON(); clears the thread when the request ends
 */
public class OptimusResponseInterceptor implements HandlerInterceptor {

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
		ThreadLocalManager.add("http_request", request);
		ThreadLocalManager.add("http_response", response);
		return true;
	}

	@Override
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
			ModelAndView modelAndView) throws Exception {
		// no view lookup for void handlers
		if (modelAndView != null && handler instanceof HandlerMethod && ((HandlerMethod) handler).isVoid()) {
			modelAndView.clear();
		}
		OptimusResponse optimusResponse = (OptimusResponse) ThreadLocalManager.get("optimus_response");
		if (optimusResponse == null) {
			// When nothing is bound under optimus_response, the handler's own output stands.
			return;
		}
		String encoding = response.getCharacterEncoding();
		Map download = optimusResponse.getDownloadFile();
		if (download != null) {
			File file = (File) download.get("file");
			// URLEncoder turns spaces into +, which browsers read literally in this header, so +
			// is replaced: a b.txt is sent as a%20b.txt.
			String fileName = URLEncoder.encode((String) download.get("fileName"), encoding).replace("+", "%20");
			response.setContentType("application/octet-stream");
			// filename* names the charset, for example UTF-8''name, while filename serves clients
			// that ignore it.
			response.setHeader("Content-Disposition", "attachment;filename=" + fileName + ";filename*=" + encoding + "''" + fileName);
			response.setContentLengthLong(file.length());
			InputStream in = new FileInputStream(file);
			try {
				IOUtils.copy(in, response.getOutputStream());
			} finally {
				in.close();
			}
			// Only an explicit Boolean.TRUE deletes; a missing or false flag keeps the file.
			if (Boolean.TRUE.equals(download.get("deleteAfterDone"))) {
				file.delete();
			}
		} else if (optimusResponse.getPage() != null) {
			request.getRequestDispatcher(optimusResponse.getPage()).forward(request, response);
		} else if (optimusResponse.getResponseBody() != null) {
			response.setContentType("text/html;charset=" + encoding);
			response.getWriter().write(optimusResponse.getResponseBody());
		} else {
			response.setContentType("application/json;charset=" + encoding);
			response.getWriter().write(optimusResponse.allData2JSON());
		}
	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler,
			Exception ex) {
		// Servlet threads are reused, so without this the next request on the thread would see
		// this one's objects.
		ThreadLocalManager.clear();
	}
}
