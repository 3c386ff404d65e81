/*
 * Serves files for request paths under "/res/" from the classpath or the web content folder, per a
 * Constants flag. It rejects ".." segments, picks a content type from the path text, marks the
 * response cacheable, then streams the bytes in 1 KB chunks.
 */
package com.rensaza.optimus.core.web.action;

import com.rensaza.optimus.core.common.Constants;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * 资源服务
 *<pre>
 *
 *</pre>
 */
public class ResourceAction implements IAction {
	protected static final Logger logger = LoggerFactory.getLogger(ResourceAction.class);
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.rensaza.optimus.core.web.action.IAction#doAction(javax.servlet.http.
	 * HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void doAction(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Clears earlier headers and buffered output; the servlet API throws IllegalStateException
		// if the response is already committed.
		response.reset();
		response.setHeader("Cache-Control", "max-age=604800"); // 7天过期
		String resource = request.getServletPath();
		if (resource == null || !resource.startsWith("/res/")) {
			throw new Exception("请求的资源不存在");
		}

		// Keeps the leading slash: "/res/img/a.png" becomes "/img/a.png", which
		// getResourceAsStream resolves from the classpath root.
		String resPath = resource.substring(4);
		if (hasParentSegment(resPath)) {
			throw new Exception("请求的资源不存在");
		}
		// 获取mime type
		String type = resPath.toLowerCase();
		// Matching uses indexOf in this order, so "a.gif.css" gets image/gif and "x.json" matches
		// ".js".
		if (type.indexOf(".gif") >= 0) {
			response.setContentType("image/gif");
		} else if (type.indexOf(".jpg") >= 0) {
			response.setContentType("image/jpeg");
		} else if (type.indexOf(".png") >= 0) {
			response.setContentType("image/png");
		} else if (type.indexOf(".css") >= 0) {
			response.setContentType("text/css");
		} else if (type.indexOf(".js") >= 0) {
			response.setContentType("text/javascript;charset=UTF-8");
		} else {
			response.setContentType("text/html;charset=utf-8");
		}

		InputStream fis = null;
		ServletOutputStream write = null;
		try {
			if (Constants.RESOURCE_FROM_JAR) {
				fis = getClass().getResourceAsStream(resPath);
			} else {
				fis = new FileInputStream(Constants.WEBCONTENT_PATH + resPath);
			}
			// Only the classpath lookup yields null, ending the response with headers only; a
			// missing file makes FileInputStream throw instead.
			if (fis == null) {
				return;
			}
			write = response.getOutputStream();
			byte buf[] = new byte[1024];
			for (int num = fis.read(buf); num > 0; num = fis.read(buf)) {
				write.write(buf, 0, num);
			}
		} catch (IOException e) {
			throw new Exception("输出文件错误:" + e.getMessage());
		} finally {
			if (write != null) {
				write.close();
			}
			if (fis != null) {
				fis.close();
			}
		}
	}

	/**
	 * Splits on both / and \ and trims each piece, so "a/ ../b" also counts as a parent segment.
	 */
	private static boolean hasParentSegment(String path) {
		for (String segment : path.split("[/\\\\]")) {
			if ("..".equals(segment.trim())) {
				return true;
			}
		}
		return false;
	}
}
