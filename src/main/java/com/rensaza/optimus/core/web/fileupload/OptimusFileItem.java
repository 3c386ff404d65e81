/*
 * Wraps one stored upload, identified by a fileId and carrying a display name, and checks at
 * construction that UploadFileTool resolves the id to an existing file. Size comes from the File
 * cached then, while streams, copies and thumbnail copies resolve the id again through
 * UploadFileTool on each call. Name-based helpers classify the file by the text after its last
 * dot.
 */
package com.rensaza.optimus.core.web.fileupload;

import com.rensaza.optimus.core.exception.OptimusException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * 上传文件业务对象.
 */
public class OptimusFileItem {

	private String fileId = null;

	private String name = null;

	private File file;

	/**
	 * 初始化.
	 * 
	 * @param name 文件名称
	 * @param fileId 文件ID
	 * @throws OptimusException 异常
	 */
	public OptimusFileItem(String name, String fileId) throws OptimusException {
		this.fileId = fileId;
		this.name = name;
		// Resolved once here; getSize reads this cached File, so a later setFileId does not change
		// the reported size.
		file = UploadFileTool.getFile(fileId);
		if (file == null || !file.exists()) {
			throw new OptimusException("文件不存在, 路径或fileId :" + (file == null ? fileId : file.getAbsolutePath()));
		}
	}

	/**
	 * 获取文件流.
	 * 
	 * @return 文件流.
	 * @throws IOException 流异常
	 */
	public InputStream getInputStream() throws IOException {
		// Delegates to UploadFileTool rather than opening the cached file, so the stream follows
		// the current fileId; the caller is responsible for closing it.
		return UploadFileTool.load(fileId);
	}

	/**
	 * 获取文件名称.
	 * 
	 * @return 文件名称.
	 */
	public String getName() {
		return name;
	}

	/**
	 * 获取文件大小.
	 * 
	 * @return 文件大小.
	 */
	public long getSize() {
		return file.length();
	}

	/**
	 * 将文件写入指定位置.
	 * 
	 * @param file 写入文件的路径对象
	 * @throws Exception 异常
	 */
	public void write(File file) throws Exception {
		// Looked up again instead of using the cached field, so a file removed after construction
		// is reported as an OptimusException rather than as a FileNotFoundException from the
		// stream constructor.
		File sourceFile = UploadFileTool.getFile(fileId);
		if (sourceFile == null || !sourceFile.exists()) {
			throw new OptimusException("文件不存在, 路径或fileId :" + (sourceFile == null ? fileId : sourceFile.getAbsolutePath()));
		}

		BufferedInputStream input = null;
		BufferedOutputStream output = null;
		FileInputStream fileInput = null;
		FileOutputStream fileOutput = null;
		try {
			fileInput = new FileInputStream(sourceFile);
			input = new BufferedInputStream(fileInput);
			fileOutput = new FileOutputStream(file);
			output = new BufferedOutputStream(fileOutput);
			IOUtils.copy(input, output);
			// flushed here so that a failed write is thrown, not dropped by closeQuietly
			output.flush();
		} finally {
			// Wrappers are closed first, then the raw streams, which still releases a file handle
			// when an exception came before its wrapper was built; closeQuietly swallows any error
			// from closing a stream twice.
			IOUtils.closeQuietly(input);
			IOUtils.closeQuietly(output);
			IOUtils.closeQuietly(fileInput);
			IOUtils.closeQuietly(fileOutput);

		}
	}

	/**
	 * 将压缩后图片写入指定位置.
	 * 
	 * @param file 写入文件的路径对象
	 * @throws Exception 异常
	 */
	public void writeCompressedPic(File file) throws Exception {
		// Copies whatever file UploadFileTool resolves as the compressed picture for this id, with
		// the same existence check and stream handling as write.
		File compressPic = UploadFileTool.getCompressPic(fileId);
		if (compressPic == null || !compressPic.exists()) {
			throw new OptimusException("缩略图和原图文件均不存在, 路径或fileId :" + (compressPic == null ? fileId : compressPic.getAbsolutePath()));
		}

		BufferedInputStream input = null;
		BufferedOutputStream output = null;
		FileInputStream fileInput = null;
		FileOutputStream fileOutput = null;
		try {
			fileInput = new FileInputStream(compressPic);
			input = new BufferedInputStream(fileInput);
			fileOutput = new FileOutputStream(file);
			output = new BufferedOutputStream(fileOutput);
			IOUtils.copy(input, output);
			// flushed here so that a failed write is thrown, not dropped by closeQuietly
			output.flush();
		} finally {
			IOUtils.closeQuietly(input);
			IOUtils.closeQuietly(output);
			IOUtils.closeQuietly(fileInput);
			IOUtils.closeQuietly(fileOutput);

		}
	}

	/**
	 * 是否是图片.
	 * 
	 * @return 是图片返回true, 不是图片返回false
	 */
	public boolean isPic() {
		boolean result = false;
		// Only the text from the last dot on counts, compared in lower case: "photo.JPG" gives
		// ".jpg" and true, "a.tar.gz" gives ".gz" and false, and a name with no dot returns false.
		int lastIndexOf = name.lastIndexOf(".");
		if (lastIndexOf < 0) {
			return result;
		}
		String ext = name.substring(lastIndexOf).toLowerCase();
		if (ext.equals(".jpg") || ext.equals(".jpeg") || ext.equals(".bmp") || ext.equals(".gif")) {
			result = true;
		}
		return result;
	}

	public String getFileId() {
		return fileId;
	}

	/**
	 * Changes only the id used by later lookups; the File resolved in the constructor is kept.
	 */
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取扩展名(无小数点).
	 * 
	 * @return 文件扩展名
	 */
	public String getExtName() {
		int lastIndexOf = name.lastIndexOf(".");

		String ext = "";
		if (lastIndexOf >= 0) {
			// Skips the dot itself: "Report.PDF" gives "pdf", "notes." gives an empty string, and
			// "README" with no dot also gives an empty string.
			ext = name.substring(lastIndexOf + 1).toLowerCase();
		}
		return ext;

	}
}
