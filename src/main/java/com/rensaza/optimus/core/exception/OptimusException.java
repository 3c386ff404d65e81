package com.rensaza.optimus.core.exception;

/**
 * 框架统一的受检异常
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
