package com.rensaza.optimus.core.web.fileupload;

import com.rensaza.optimus.core.common.ConfigManager;
import com.rensaza.optimus.core.exception.OptimusException;
import com.rensaza.optimus.util.UuidGenerator;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 上传文件工具：文件以fileId为名保存在上传目录（配置项upload.path）中，图片另存缩略图fileId_compress
 */
public class UploadFileTool {

	/** 缩略图最大宽度（像素） */
	private static final int COMPRESS_WIDTH = 200;

	private static final String COMPRESS_SUFFIX = "_compress";

	private static File uploadDir;

	/**
	 * 初始化上传目录
	 */
	public static synchronized void init() {
		String path = ConfigManager.getProperty("upload.path");
		if (StringUtils.isEmpty(path)) {
			path = System.getProperty("java.io.tmpdir") + File.separator + "optimus-upload";
		}
		uploadDir = new File(path);
		uploadDir.mkdirs();
	}

	private static File getUploadDir() {
		if (uploadDir == null) {
			init();
		}
		return uploadDir;
	}

	/**
	 * 保存multipart请求中的每个文件，返回文件信息（fileId、name、size）列表
	 */
	public static List<Map<String, Object>> upload(HttpServletRequest request) throws OptimusException {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		if (!ServletFileUpload.isMultipartContent(request)) {
			return result;
		}
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
		upload.setHeaderEncoding(request.getCharacterEncoding());
		try {
			for (FileItem item : upload.parseRequest(request)) {
				if (item.isFormField()) {
					continue;
				}
				String fileId = UuidGenerator.getUUID();
				String name = FilenameUtils.getName(item.getName());
				File file = getFile(fileId);
				item.write(file);
				if (new OptimusFileItem(name, fileId).isPic()) {
					compressPic(file, new File(getUploadDir(), fileId + COMPRESS_SUFFIX), name);
				}
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("fileId", fileId);
				info.put("name", name);
				info.put("size", getFileFormatSize(file.length(), 2));
				result.add(info);
			}
		} catch (OptimusException e) {
			throw e;
		} catch (Exception e) {
			throw new OptimusException("文件上传异常", e);
		}
		return result;
	}

	/**
	 * 按比例缩小图片，宽度不超过COMPRESS_WIDTH；无法解码的图片不生成缩略图
	 */
	private static void compressPic(File source, File target, String name) throws IOException {
		BufferedImage image = ImageIO.read(source);
		if (image == null) {
			return;
		}
		int width = Math.min(COMPRESS_WIDTH, image.getWidth());
		int height = Math.max(1, image.getHeight() * width / image.getWidth());
		BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = small.createGraphics();
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		ImageIO.write(small, FilenameUtils.getExtension(name).toLowerCase(), target);
	}

	public static File getFile(String fileId) {
		if (StringUtils.isEmpty(fileId) || !fileId.matches("\\w+")) {
			return null;
		}
		return new File(getUploadDir(), fileId);
	}

	/**
	 * 缩略图，不存在时为原文件
	 */
	public static File getCompressPic(String fileId) {
		File compress = getFile(fileId + COMPRESS_SUFFIX);
		if (compress != null && compress.exists()) {
			return compress;
		}
		return getFile(fileId);
	}

	public static InputStream load(String fileId) throws IOException {
		return new FileInputStream(getFile(fileId));
	}

	/**
	 * 将文件复制到上传目录，以fileId命名
	 */
	public static void copyFile2TempDir(String fileId, File file) {
		File target = getFile(fileId);
		if (target == null || target.getAbsoluteFile().equals(file.getAbsoluteFile())) {
			return;
		}
		try {
			FileUtils.copyFile(file, target);
		} catch (IOException e) {
			throw new RuntimeException("复制附件到上传目录失败：" + fileId, e);
		}
	}

	/**
	 * 文件大小的可读格式，如1.50KB
	 */
	public static String getFileFormatSize(long bytes, int scale) {
		String[] units = { "B", "KB", "MB", "GB" };
		BigDecimal size = new BigDecimal(bytes);
		int unit = 0;
		while (size.compareTo(new BigDecimal(1024)) >= 0 && unit < units.length - 1) {
			size = size.divide(new BigDecimal(1024));
			unit++;
		}
		return size.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
	}
}
