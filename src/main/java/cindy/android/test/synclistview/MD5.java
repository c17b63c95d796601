package cindy.android.test.synclistview;

import com.bradano.anycall.security.encrypt.tool.EncryptTool;

/**
 * MD5 摘要
 */
public class MD5 {

	/**
	 * 字符串的 MD5，32 位小写十六进制（EncryptTool.MD5）
	 */
	public static String getMD5(String str) {
		return EncryptTool.MD5(str);
	}
}
