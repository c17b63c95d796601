/*
 * Wraps Android's Base64 with DEFAULT flags, turns decode failures into BusinessException and
 * decodes to a UTF-8 string.
 */
package com.bradano.anycall.security.encrypt;

import android.util.Base64;

import com.bradano.anycall.security.constant.EncryptConstant;
import com.bradano.anycall.security.exception.BusinessException;

import java.io.UnsupportedEncodingException;

public class Base64Util {
	
	
	/**
	 * Android's decoder throws IllegalArgumentException on bad input such as wrong padding; it is
	 * rethrown as a checked BusinessException so callers handle a single exception type.
	 */
	public static byte[] decode(String str) throws BusinessException{
		try {
			return Base64.decode(str,Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new BusinessException("base64 decode error,IllegalArgumentException");
		}
	}
	
	/**
	 * DEFAULT output is broken into lines with newlines, and decoding with DEFAULT accepts them.
	 */
	public static String encode(byte[] value){
		
		return Base64.encodeToString(value,Base64.DEFAULT);
	}
	

	public static String decode2Str(String str) throws BusinessException{
		String value = null;
		try {
			byte [] buf = decode(str); 
			value = new String(buf,EncryptConstant.CHAR_ENCODE_DEFAULT);
		} catch (UnsupportedEncodingException e) {
			throw new BusinessException("base64 decode error,UnsupportedEncodingException");
		}catch(BusinessException e){
			throw e;
		}
		
		return value;
	}

	
}
