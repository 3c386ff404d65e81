/*
 * Stores uploaded or copied files in one folder, each named by a generated id, and finds them
 * again by that id. upload parses the multipart body and writes each file part; for a picture it
 * also writes a scaled copy beside it. The folder is set up by init, which getUploadDir runs on
 * first use.
 */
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
 * Uploaded files, each stored under its fileId in the upload folder (setting upload.path); a picture also gets a reduced copy fileId_compress
 */
public class UploadFileTool {

	/** width of the reduced copy at most, in pixels */
	private static final int COMPRESS_WIDTH = 200;

	private static final String COMPRESS_SUFFIX = "_compress";

	private static File uploadDir;

	/**
	 * Makes the upload folder
	 */
	public static synchronized void init() {
		String path = ConfigManager.getProperty("upload.path");
		if (StringUtils.isEmpty(path)) {
			// Without an upload.path setting, files go to optimus-upload under the JVM temp
			// folder.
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
	 * Stores each file of a multipart request; answers their fileId, name and size
	 */
	public static List<Map<String, Object>> upload(HttpServletRequest request) throws OptimusException {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
		// Decoding part headers with the request's encoding keeps non-ASCII file names intact.
		upload.setHeaderEncoding(request.getCharacterEncoding());
		try {
			for (FileItem item : upload.parseRequest(request)) {
				if (item.isFormField()) {
					continue;
				}
				String fileId = UuidGenerator.getUUID();
				// getName strips any client path, so a name sent as a full path keeps only its
				// last part.
				String name = FilenameUtils.getName(item.getName());
				File file = getFile(fileId);
				item.write(file);
				if (new OptimusFileItem(name, fileId).isPic()) {
					compressPic(file, new File(getUploadDir(), fileId + COMPRESS_SUFFIX), name);
				}
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("fileId", fileId);
				info.put("name", name);
				// The size is measured after writing, so it is the stored length.
				info.put("size", getFileFormatSize(file.length(), 2));
				result.add(info);
			}
		} catch (OptimusException e) {
			throw e;
		} catch (Exception e) {
			throw new OptimusException("Upload failed", e);
		}
		return result;
	}

	/**
	 * Scales a picture down to COMPRESS_WIDTH at most; a picture that cannot be decoded gets no copy
	 */
	private static void compressPic(File source, File target, String name) throws IOException {
		BufferedImage image = ImageIO.read(source);
		// ImageIO answers null when no reader knows the format.
		if (image == null) {
			return;
		}
		int width = Math.min(COMPRESS_WIDTH, image.getWidth());
		// Keeps the aspect ratio and never enlarges: 800x600 gives 200x150, and 100x50 stays
		// 100x50. A 1000x2 picture would round to 0 high, so the height is at least 1.
		int height = Math.max(1, image.getHeight() * width / image.getWidth());
		// The copy is drawn on an RGB image, so any alpha channel is dropped.
		BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = small.createGraphics();
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		// The writer is chosen by the lower-case extension of the original name; ImageIO.write
		// writes nothing when no writer matches it.
		ImageIO.write(small, FilenameUtils.getExtension(name).toLowerCase(), target);
	}

	public static File getFile(String fileId) {
		// An empty id gives null rather than the folder itself.
		if (StringUtils.isEmpty(fileId)) {
			return null;
		}
		return new File(getUploadDir(), fileId);
	}

	/**
	 * The reduced copy, else the file itself
	 */
	public static File getCompressPic(String fileId) {
		File compress = getFile(fileId + COMPRESS_SUFFIX);
		// Falls back to the original when no scaled copy exists, for instance a picture that
		// ImageIO could not read.
		if (compress != null && compress.exists()) {
			return compress;
		}
		return getFile(fileId);
	}

	public static InputStream load(String fileId) throws IOException {
		return new FileInputStream(getFile(fileId));
	}

	/**
	 * Copies a file into the upload folder under its fileId
	 */
	public static void copyFile2TempDir(String fileId, File file) {
		File target = getFile(fileId);
		// An empty id, or a file that already sits at its place in the folder, is left alone.
		if (target == null || target.getAbsoluteFile().equals(file.getAbsoluteFile())) {
			return;
		}
		try {
			FileUtils.copyFile(file, target);
		} catch (IOException e) {
			throw new RuntimeException("Cannot copy the attachment to the upload folder: " + fileId, e);
		}
	}

	/**
	 * A file size for people, such as 1.50KB
	 */
	public static String getFileFormatSize(long bytes, int scale) {
		String[] units = { "B", "KB", "MB", "GB" };
		BigDecimal size = new BigDecimal(bytes);
		int unit = 0;
		// Divides by 1024 while the size reaches 1024, stopping at GB. For example, 1536 bytes
		// becomes 1.5KB, while 2^40 bytes stops at 1024GB.
		while (size.compareTo(new BigDecimal(1024)) >= 0 && unit < units.length - 1) {
			// Each divisor is 1024, a power of two, so the quotient is an exact decimal and divide
			// needs no scale.
			size = size.divide(new BigDecimal(1024));
			unit++;
		}
		// The scale sets the number of decimals, rounded half up: 0 bytes with scale 2 gives
		// 0.00B.
		return size.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
	}
}
