/*
 * Reads one BLOB column from the first row of a result set. Its bytes go either into a
 * caller-supplied OutputStream or into an internal ByteArrayOutputStream whose contents are
 * returned. The entity class and field name are looked up in cached bean metadata to find the
 * column name. The shouldReturn flag is set by the constructors and cleared by setOutputStream. It
 * decides both whether handle returns bytes and whether handle closes the stream afterwards.
 */
package com.rensaza.optimus.core.persistence.result;

import com.rensaza.optimus.core.exception.OptimusException;
import com.rensaza.optimus.core.persistence.cache.BOFieldMeta;
import com.rensaza.optimus.core.persistence.cache.CachedBOMeta;
import com.rensaza.optimus.core.reflect.ReflectUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.ResultSet;

import org.apache.commons.io.IOUtils;

/**
 * BlobHandler 思路：从ResultSet 中拿到InputStream，然后读取到OutputStream 中 <br/>
 * 用于处理Blob字段
 */
public class BlobHandler extends ResultSetHandler {

	private Class entityType;

	private String blobFieldName;

	private OutputStream outputStream;

	/**
	 * True only while the internal buffer is in use. When false, handle returns null and closes
	 * the caller's stream.
	 */
	private boolean shouldReturn;

	public BlobHandler(Class entityType, String blobFieldName) {
		this(entityType, blobFieldName, null);
	}

	public BlobHandler(Class entityType, String blobFieldName, OutputStream outputStream) {
		this.entityType = entityType;
		this.blobFieldName = blobFieldName;
		if (outputStream != null) {
			this.shouldReturn = false;
			this.outputStream = outputStream;
		} else {
			this.shouldReturn = true;
			this.outputStream = new ByteArrayOutputStream();
		}
	}

	public byte[] handle(ResultSet rs) throws OptimusException {
		// The cast assumes the entity's metadata is a CachedBOMeta, which carries the
		// field-to-column mapping.
		CachedBOMeta beanMeta = (CachedBOMeta) ReflectUtil.getBeanMeta(entityType);
		BOFieldMeta fm = (BOFieldMeta) beanMeta.getFieldMeta(blobFieldName);
		InputStream in = null;
		byte[] result = null;
		try {
			// Only the first row is read; with no row the result stays null.
			boolean nextRs = rs.next();
			if (nextRs) {
				in = rs.getBlob(fm.getColumnName()).getBinaryStream();
				byte[] buff = new byte[1024];
				int rc = 0;
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				while ((rc = in.read(buff)) > 0) {
					outputStream.write(buff, 0, rc);
				}
				outputStream.flush();
				if (shouldReturn) {
					// setOutputStream clears shouldReturn, so the internal ByteArrayOutputStream is
					// in place here; it is emptied for the next use of this handler.
					result = ((ByteArrayOutputStream) outputStream).toByteArray();
					((ByteArrayOutputStream) outputStream).reset();
				}
			}
		} catch (Exception e) {
			throw new OptimusException("", e);
		} finally {
			IOUtils.closeQuietly(in);
			// A caller's stream is closed here whether or not a row was found.
			if (!shouldReturn)
				IOUtils.closeQuietly(outputStream);
		}
		return result;
	}

	public Class getEntityType() {
		return entityType;
	}

	public void setEntityType(Class entityType) {
		this.entityType = entityType;
	}

	public String getBlobFieldName() {
		return blobFieldName;
	}

	public void setBlobFieldName(String blobFieldName) {
		this.blobFieldName = blobFieldName;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
		this.shouldReturn = false;
	}

}
