package com.bradano.anycall.security.exception;

/**
 * 加解密、签名等业务处理失败时抛出的异常
 */
public class BusinessException extends Exception {

	private static final long serialVersionUID = 1L;

	public BusinessException(String message) {
		super(message);
	}

	public BusinessException(String message, Throwable cause) {
		super(message, cause);
	}
}
