/*
 * Encrypts and decrypts strings with an RSA key in fixed-size blocks. encrypt turns UTF-8 text
 * into bytes, runs divideEnKey over 117-byte slices and Base64-encodes the joined ciphertext.
 * decrypt Base64-decodes the input, runs divideDeKey over 128-byte slices and rebuilds the UTF-8
 * string. The cipher transformation is the key's own algorithm name, and errors become
 * BusinessException.
 */
package com.bradano.anycall.security.encrypt;

import com.bradano.anycall.security.constant.EncryptConstant;
import com.bradano.anycall.security.exception.BusinessException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.Cipher;


public class RSAUtil {

    /**
     * With a 1024-bit key each encrypted block is 128 bytes, so each decrypt slice is exactly one
     * block. The 117-byte encrypt slice keeps each plaintext piece small enough to fit in one
     * block.
     */
    private static final int MAX_DECRYPT_BLOCK = 128;
    private static final int MAX_ENCRYPT_BLOCK = 117;

    public static String encrypt(String text, Key key)
        throws BusinessException {
        String result = null;
        // Null or empty text skips encryption and returns null.
        if (text != null && (!text.equals(""))) {
            try {
                byte[] texts = text.getBytes(EncryptConstant.CHAR_ENCODE_DEFAULT);

                final Cipher cipher = Cipher.getInstance(key.getAlgorithm());
                cipher.init(Cipher.ENCRYPT_MODE, key);
                byte[] encryptByte = divideEnKey(texts, cipher);
                result = Base64Util.encode(encryptByte);
            } catch (InvalidKeyException e) {
                throw new BusinessException("invalid key");
            } catch (BusinessException e){
            	throw e;
            } catch (Exception e) {
            	throw new BusinessException("encrypt error");
            }
        }

        return result;
    }

    public static String decrypt(String text, Key key)
        throws BusinessException {
        String result = null;
        if (text != null && (!text.equals(""))) {
            try {
                byte[] texts = Base64Util.decode(text);

                final Cipher cipher = Cipher.getInstance(key.getAlgorithm());
                cipher.init(Cipher.DECRYPT_MODE, key);
                byte[] decryptedData = divideDeKey(texts, cipher);
                result = new String(decryptedData, EncryptConstant.CHAR_ENCODE_DEFAULT);
            } catch (InvalidKeyException e) {
                throw new BusinessException("invalid key");
            } catch (BusinessException e){
            	throw e;
            } catch (Exception e) {
            	throw new BusinessException("encrypt error");
            }
        }

        return result;
    }

    private static byte[] divideEnKey(byte[] text, Cipher cipher)
        throws BusinessException {
        int inputLen = text.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache = null;
        int i = 0;
        try {
			// Each slice gets its own doFinal, which also resets the cipher for the next slice.
			// For example, 300 bytes are encrypted as 117, 117 and 66 bytes, giving three 128-byte
			// blocks (384 bytes) with a 1024-bit key.
			while ((inputLen - offSet) > 0) {
			    if ((inputLen - offSet) > MAX_ENCRYPT_BLOCK) {
			        cache = cipher.doFinal(text, offSet, MAX_ENCRYPT_BLOCK);
			    } else {
			        cache = cipher.doFinal(text, offSet, inputLen - offSet);
			    }

			    out.write(cache, 0, cache.length);
			    i++;
			    // Equivalent to adding MAX_ENCRYPT_BLOCK each pass; the loop stops once offSet
			    // reaches or passes inputLen.
			    offSet = i * MAX_ENCRYPT_BLOCK;
			}
			byte[] encryptByte = out.toByteArray();
			return encryptByte;
        } catch(Exception e){
        	throw new BusinessException("devide encrypt error");
        } finally {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
    }

    private static byte[] divideDeKey(byte[] text, Cipher cipher)
        throws BusinessException {
        int inputLen = text.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache = null;
        int i = 0;
        try {
			while ((inputLen - offSet) > 0) {
			    // Slices must line up with the encrypted blocks: 384 bytes split into three
			    // 128-byte slices, and each slice decrypts back to one plaintext slice.
			    if ((inputLen - offSet) > MAX_DECRYPT_BLOCK) {
			        cache = cipher.doFinal(text, offSet, MAX_DECRYPT_BLOCK);
			    } else {
			        cache = cipher.doFinal(text, offSet, inputLen - offSet);
			    }

			    out.write(cache, 0, cache.length);
			    i++;
			    offSet = i * MAX_DECRYPT_BLOCK;
			}
			byte[] decryptedData = out.toByteArray();
			return decryptedData;
		} catch(Exception e2){
        	throw new BusinessException("devide decrypt error",e2);
        } finally {
			// Closing a ByteArrayOutputStream has no effect, so its IOException is ignored.
			try {
				out.close();
			} catch (IOException e) {
			}
		}
    }

}
