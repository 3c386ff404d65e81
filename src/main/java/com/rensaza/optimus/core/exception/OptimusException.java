/*
 * Checked exception with a message and an optional cause; UploadFileTool wraps any upload failure
 * in it.
 */
package com.rensaza.optimus.core.exception;

/**
 * The framework's checked exception
 */
public class OptimusException extends Exception {

	private static final long serialVersionUID = 1L;

	public OptimusException(String message) {
		super(message);
	}

	public OptimusException(String message, Throwable cause) {
		super(message, cause);
	}
}
