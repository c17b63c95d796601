package com.bradano.anycall.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件读写
 */
public class FileUtil {

	/**
	 * 把输入流全部写入文件 path（已有文件被覆盖），写完后关闭两个流
	 */
	public static void readAndWriteFile(InputStream is, String path)
			throws IOException {
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(path);
		} catch (IOException e) {
			try {
				is.close();
			} catch (IOException ignored) {
			}
			throw e;
		}
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
		} finally {
			fos.close();
			is.close();
		}
	}
}
