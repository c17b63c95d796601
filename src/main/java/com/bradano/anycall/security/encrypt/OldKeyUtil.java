/*
 * Provides the same key-file and key-string conversions as KeyUtil. It serializes 1024-bit RSA or
 * DSA pairs to <algorithm>Prikey.dat and <algorithm>Pubkey.dat and passes keys around as Base64 of
 * their encoded bytes. It differs in getKey, which nests both streams in one resource, and in
 * str2Key, which builds the X.509 spec before checking which key type is wanted.
 */
package com.bradano.anycall.security.encrypt;

import com.bradano.anycall.security.exception.BusinessException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class OldKeyUtil {

	public static final String KEY_ALGORITHM_RSA = "RSA";
	public static final String KEY_ALGORITHM_DSA = "DSA";
	public static final int KEY_LENGTH_FEFAULT = 1024;

	public static void createRSAKey2File(String filePath)
			throws BusinessException {

		createKey2File(filePath, KEY_ALGORITHM_RSA);
	}

	public static void createDSAKey2File(String filePath)
			throws BusinessException {

		createKey2File(filePath, KEY_ALGORITHM_DSA);
	}

	/**
	 * Creates filePath with mkdirs if it is absent, then overwrites both key files; an IOException
	 * or an unknown algorithm becomes BusinessException.
	 */
	private static void createKey2File(String filePath, String algorithm)
			throws BusinessException {

		try {
			KeyPairGenerator keygen = KeyPairGenerator.getInstance(algorithm);
			keygen.initialize(KEY_LENGTH_FEFAULT);
			KeyPair keys = keygen.genKeyPair();
			PublicKey pubKey = keys.getPublic();
			PrivateKey priKey = keys.getPrivate();
			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			ObjectOutputStream out = new ObjectOutputStream(
					new FileOutputStream(new File(file, algorithm + "Prikey.dat")));
			out.writeObject(priKey);
			out.close();

			out = new ObjectOutputStream(new FileOutputStream(new File(file,
					algorithm + "Pubkey.dat")));
			out.writeObject(pubKey);
			out.close();
		} catch (IOException e) {
			throw new BusinessException("filePath format error");
		} catch (NoSuchAlgorithmException e) {
			throw new BusinessException("algorithm is error");
		}

	}

	public static Key getKey(String filePath) throws BusinessException {
		
		// Only the ObjectInputStream is a declared resource; closing it also closes the
		// FileInputStream it wraps.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(
					new File(filePath)))) {
			Key key = (Key)in.readObject();
			return key;
		} catch (Exception e) {
			throw new BusinessException("get privatekey from filePath error,path="
					+ filePath, e);
		}
	}
	
	public static String getKeyStr(String filePath) throws BusinessException {
		
		Key key = getKey(filePath);
		// For RSA and DSA keys this gives Base64 of X.509 (public) or PKCS#8 (private) bytes,
		// which is the input str2Key expects.
		return Base64Util.encode(key.getEncoded());
	}

	public static Key str2Key(String key, String algorithm,
			Class<?> clazz) throws BusinessException {
		Key retKey = null;

		try {
			byte[] keyBytes = Base64Util.decode(key);
			// Built on every call but used only on the public-key path; the private-key path wraps
			// the same bytes in a PKCS#8 spec instead.
			X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
			// Identity comparison: any class other than PublicKey.class or PrivateKey.class makes
			// the method return null.
			if (clazz == PublicKey.class) {
				retKey = keyFactory.generatePublic(x509KeySpec);
			} else if (clazz == PrivateKey.class) {
				retKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
			}
		}catch (BusinessException e){
			throw e;
		} catch (NoSuchAlgorithmException e) {
			throw new BusinessException("algorithm is error");
		} catch (InvalidKeySpecException e) {
			throw new BusinessException("InvalidKeySpecException this method is pubkey");
		} 
		
		return retKey;
	}
	
}
