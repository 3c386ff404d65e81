/*
 * Serves the /attach endpoints: upload stores the request's files through UploadFileTool and
 * echoes the stored item as JSON, preview streams a file's compressed picture or else the
 * original, and download hands the original to OptimusResponse under a caller-supplied name. All
 * three rely on UploadFileTool, which the constructor initialises before any handler can run.
 */
package com.rensaza.optimus.core.web.fileupload;

import com.rensaza.optimus.core.exception.OptimusException;
import com.rensaza.optimus.core.web.controller.BaseController;
import com.rensaza.optimus.core.web.event.OptimusRequest;
import com.rensaza.optimus.core.web.event.OptimusResponse;
import com.rensaza.optimus.util.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 上传控制器.
 */
@Controller
@RequestMapping("/attach")
public class UploadController extends BaseController {

	private static final Logger logger = LoggerFactory.getLogger(UploadController.class);

	public static String DEFAULT_ENCODING = "UTF-8";

	public UploadController() {
		UploadFileTool.init();
	}

	/**
	 * 文件上传，上传单个文件时以JSON返回文件信息.
	 * 
	 * @param request 页面请求
	 * @param response 页面响应
	 * @throws OptimusException 异常
	 */
	@RequestMapping(value = "/upload")
	public void upload(HttpServletRequest request, HttpServletResponse response) throws OptimusException {
		List list = UploadFileTool.upload(request);
		// Only a single stored item is answered; with zero or several items the handler returns
		// without writing a body.
		if (list.size() == 1) {
			String json = JSON.toJSON(list.get(0));

			// The reply charset follows the request's declared encoding, falling back to utf-8
			// when the request declares none.
			String characterEncoding = request.getCharacterEncoding();
			if (StringUtils.isEmpty(characterEncoding)) {
				characterEncoding = "utf-8";
			}
			response.addHeader("Content-Type", "text/html;charset=" + characterEncoding);

			PrintWriter writer = null;
			try {
				writer = response.getWriter();

				writer.write(json);
			} catch (Exception e) {
				logger.error("返回http信息异常", e);
			} finally {
				writer.flush();
				writer.close();
			}
		}
	}

	/**
	 * 文件预览，优先输出缩略图，缩略图不存在时输出原文件.
	 * 
	 * @param request 页面请求
	 * @param response 页面响应
	 * @throws OptimusException 异常
	 */
	@RequestMapping(value = "/preview")
	public void preview(HttpServletRequest request, HttpServletResponse response) throws OptimusException {
		// A missing or empty fileId ends the request with an empty response and no error.
		String fileId = request.getParameter("fileId");
		if (StringUtils.isEmpty(fileId)) {
			return;
		}
		// The compressed picture takes priority; the original is used only when no compressed file
		// exists, and when neither exists nothing is written.
		File target = UploadFileTool.getCompressPic(fileId);
		if (target == null || !target.exists()) {
			target = UploadFileTool.getFile(fileId);
			if (target == null || !target.exists()) {
				return;
			}
		}
		FileInputStream input = null;
		OutputStream output = null;
		try {
			output = response.getOutputStream();
			input = new FileInputStream(target);
			byte[] b = new byte[1024];
			int i = 0;
			// Copies in 1024-byte chunks until read signals end of file with -1.
			while ((i = input.read(b)) > 0) {
				output.write(b, 0, i);
			}
			output.flush();
		} catch (Exception e) {
			logger.error("", e);
		} finally {
			IOUtils.closeQuietly(input);
			IOUtils.closeQuietly(output);
		}

	}

	/**
	 * 文件下载.
	 * 
	 * @param request 请求
	 * @param response 响应
	 * @throws OptimusException 异常
	 */
	@RequestMapping(value = "/download")
	public void download(OptimusRequest request, OptimusResponse response) throws OptimusException {
		String fileId = request.getParameter("fileId");
		String fileName = request.getParameter("name");
		try {
			// Treats the parameter as UTF-8 bytes that were read as ISO-8859-1 characters; turning
			// them back into those bytes and decoding as UTF-8 restores the intended name, such as
			// Chinese text.
			fileName = new String(fileName.getBytes("iso8859-1"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		File file = UploadFileTool.getFile(fileId);
		// Unlike preview, a missing file here raises OptimusException instead of returning
		// quietly.
		if (file == null || !file.exists()) {
			throw new OptimusException("下载文件异常，文件不存在，路径或fileId:" + (file == null ? fileId : file.getAbsolutePath()));
		}
		response.download(file, fileName, false);
	}

}
