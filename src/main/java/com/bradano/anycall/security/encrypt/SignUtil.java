/*
 * Signs text with a private key and checks signatures with a public key, both over the UTF-8 bytes
 * of the text. The public methods handle the conversion between strings, bytes and Base64, then
 * delegate to private byte-level methods. Those methods use java.security.Signature named after
 * the key's algorithm, and library exceptions become BusinessException.
 */
package com.bradano.anycall.security.encrypt;

import com.bradano.anycall.security.constant.EncryptConstant;
import com.bradano.anycall.security.exception.BusinessException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

public class SignUtil {
	
	
	/**
	 * A null text throws NullPointerException, which is not wrapped.
	 */
	public static String sign(String text,PrivateKey priKey) throws BusinessException{
		try {
			byte[] bytes = text.getBytes(EncryptConstant.CHAR_ENCODE_DEFAULT);
			byte[] signByte = sign(bytes,priKey);
			String signStr = Base64Util.encode(signByte);
			return signStr;
		} catch (UnsupportedEncodingException e) {
			throw new BusinessException("sign error UnsupportedEncodingException");
		}
	}
	
	
	/**
	 * digestStr is the original signed text, not a hash. It must match the string given to sign
	 * exactly, because the same UTF-8 bytes are verified.
	 */
	public static boolean verifySign(String signStr,String digestStr,PublicKey pubKey) throws BusinessException{
		try {
			byte[] digestByte = digestStr.getBytes(EncryptConstant.CHAR_ENCODE_DEFAULT);
			byte[] signByte = Base64Util.decode(signStr);
			return verifySign(signByte,digestByte,pubKey);
		} catch (UnsupportedEncodingException e) {
			throw new BusinessException("verifySign error UnsupportedEncodingException");
		}
	}

	
	
	private static byte[] sign(byte [] bytes,PrivateKey priKey) throws BusinessException{

		try {
			java.security.Signature signature = Signature.getInstance(priKey.getAlgorithm());
			// initSign must come before update; otherwise Signature throws SignatureException.
			signature.initSign(priKey);
			signature.update(bytes);
			byte [] signed = signature.sign();
			return signed;
		} catch (SignatureException e) {
			throw new BusinessException("SignatureException");
		}catch(NoSuchAlgorithmException e){
			throw new BusinessException("algorithm error");
		} catch (InvalidKeyException e) {
			throw new BusinessException("sign error,because key error");
		}
	}
		
	private static boolean verifySign(byte[] signByte,byte [] digestByte,PublicKey pubKey) throws BusinessException{
 
		try {
			java.security.Signature signetcheck = java.security.Signature.getInstance(pubKey.getAlgorithm());
			signetcheck.initVerify(pubKey);
			signetcheck.update(digestByte);
			// Returns false on a mismatch; a malformed signature can instead throw
			// SignatureException, which is rethrown as BusinessException.
			return signetcheck.verify(signByte);
		} catch (SignatureException e) {
			throw new BusinessException("SignatureException");
		} catch(NoSuchAlgorithmException e){
			throw new BusinessException("algorithm error");
		} catch (InvalidKeyException e) {
			throw new BusinessException("sign error,because key error");
		}
	}
	
}
