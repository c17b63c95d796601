/*
 * Builds a signed, encrypted request query string. The payload is RSA-encrypted with the embedded
 * public key into appSecret, and its lowercase hex MD5 digest is signed with a DSA private key.
 * Both values are then URL-encoded into "sign=...&appSecret=...&plat=3". The two encryptParms
 * overloads run the same pipeline, the JSON one on jsonObject.toString(), while getSign and
 * getAppSecret each run one half alone. Keys are parsed from their strings again on every call, so
 * only the constant key texts are shared.
 */
package com.bradano.anycall.security.encrypt.tool;

import com.bradano.anycall.security.encrypt.KeyUtil;
import com.bradano.anycall.security.encrypt.RSAUtil;
import com.bradano.anycall.security.encrypt.SignUtil;
import com.bradano.anycall.security.exception.BusinessException;
import com.bradano.anycall.utils.SLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.Key;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.json.JSONObject;

public class EncryptTool {

	/**
	 * Key text for the DSA signing key, parsed by KeyUtil.str2Key in encryptParms and getSign.
	 */
	private static final String priKeyStr = "YOUR_DSA_PRIVATE_KEY";
	
	public static final String publicKeyStr = 
			"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCppsuvsyz5rJC1GNSM2/HNYrRgt512oN6tJdVY"
			+ "bdnlKP8/Sey9afhFfr36ToKds8bAne7mlJGWB5DGcjodRzE+1CYMwkQ8RHR0+rVn3okGb/d3mnfL"
			+ "GjhtQNPL3/ZCzHNF/er0jVt2npgMQfryU46o/FXHC7r7sZ6UDfLaJicBnQIDAQAB";
	
	/**
	 * RSA private key text, used only to decrypt appSecret back so the result can be logged in
	 * encryptParms.
	 */
	public static String str = "YOUR_RSA_PRIVATE_KEY";
		
	/**
	 * On BusinessException or UnsupportedEncodingException the result is that exception's name as
	 * plain text, not a query string, so callers cannot detect failure by checking for null or
	 * empty.
	 */
	public static String encryptParms(JSONObject jsonObject) {

		String out = "";
		try {
			String param = jsonObject.toString();

			Key pubKey = KeyUtil.str2Key(publicKeyStr, "RSA",
					PublicKey.class);
			PrivateKey priKey = (PrivateKey) KeyUtil.str2Key(priKeyStr, "DSA",
					PrivateKey.class);

			String appSecret = RSAUtil.encrypt(param, pubKey);
			// decrypt again with the matching private key to check the round trip
			String result = RSAUtil.decrypt(appSecret, KeyUtil.str2Key(str,"RSA",
					PrivateKey.class));
			
			SLog.out(appSecret);
			SLog.out(result);
			
			String scretParam = EncryptTool.MD5(param);
			
			String sign = SignUtil.sign(scretParam, priKey);
			
			// Encoding keeps characters such as '+', '&' or '=' in the values from splitting the
			// query string.
			appSecret = URLEncoder.encode(appSecret, "UTF-8");
			sign = URLEncoder.encode(sign, "UTF-8");
			
			out = "sign="+sign+"&appSecret="+appSecret+"&plat=3";
		} catch (BusinessException e) {
			e.printStackTrace();
			out = "BusinessException";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			out = "UnsupportedEncodingException";
		}

		return out;
	}
		

	public static String encryptParms(String param) {

		String out = "";
		try {
			Key pubKey = KeyUtil.str2Key(publicKeyStr, "RSA",
					PublicKey.class);
			PrivateKey priKey = (PrivateKey) KeyUtil.str2Key(priKeyStr, "DSA",
					PrivateKey.class);

			String appSecret = RSAUtil.encrypt(param, pubKey);
			// decrypt again with the matching private key to check the round trip
			String result = RSAUtil.decrypt(appSecret, KeyUtil.str2Key(str,"RSA",
					PrivateKey.class));
			
			SLog.out(appSecret);
			SLog.out(result);
			
			String scretParam = EncryptTool.MD5(param);
			SLog.out("MD5加密后的param : " + scretParam);
			
			String sign = SignUtil.sign(scretParam, priKey);
			
			SLog.out("签名后的param : " +sign);
			
			SLog.out("URL编码前 appSecret = " +appSecret);
			
			appSecret = URLEncoder.encode(appSecret, "UTF-8");
			
			SLog.out("URL编码后 appSecret = " +appSecret);
			
			sign = URLEncoder.encode(sign, "UTF-8");
			
			out = "sign="+sign+"&appSecret="+appSecret+"&plat=3";
		} catch (BusinessException e) {
			e.printStackTrace();
			out = "BusinessException";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			out = "UnsupportedEncodingException";
		}

		return out;
	}

	
	/**
	 * Returns the signature of MD5(param), or an empty string if key parsing or signing throws
	 * BusinessException.
	 */
	public static String getSign(String param) {

		String sign = "";
		try {
			PrivateKey priKey = (PrivateKey) KeyUtil.str2Key(priKeyStr, "DSA",
					PrivateKey.class);
			
			String scretParam = EncryptTool.MD5(param);
			
			sign = SignUtil.sign(scretParam, priKey);
		} catch (BusinessException e) {
			e.printStackTrace();
		} 

		return sign;
	}
	
	/**
	 * Catches any Exception and returns an empty string, so a failure shows only in the printed
	 * stack trace.
	 */
	public static String getAppSecret(String param) {

		String appSecret = "";
		try {
			Key pubKey = KeyUtil.str2Key(publicKeyStr, "RSA",
					PublicKey.class);
			
			appSecret = RSAUtil.encrypt(param, pubKey);
		} catch (Exception e) {
			e.printStackTrace();
		} 

		return appSecret;
	}
	
	
	/**
	 * Returns 32 lowercase hex characters for the 16-byte digest, or null if any step throws; the
	 * input bytes use the platform default charset.
	 */
	public static String MD5(String s) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			byte[] btInput = s.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得摘要
			byte[] md = mdInst.digest();
			// 把摘要转换成十六进制的字符串形式
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte is sign-extended to int, and the mask after the shift keeps only the
				// high nibble: 0xA3 (-93) gives index 10, 'a', then its low nibble 3 gives '3',
				// producing "a3".
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			return null;
		}
	}
	
	
}
