/*
 * Static helpers for hashing, encoding and encryption. The SHA-1 and MD5 overloads pass strings
 * and byte ranges down to stream versions that read 1024-byte chunks. The non-throwing hash, file,
 * Base64 and URL wrappers catch errors, report them to ErrorReporter and return null. The AES
 * methods get AES/ECB with PKCS7 padding from the provider named BC through getCipher, and they
 * cut or zero-pad keys to 16 bytes, except aesEncrypt(byte[], byte[]). The RSA methods split input
 * into key-sized blocks and join the results, and the rest are hex, base62, CRC32 and URL
 * encoders.
 */
package com.mob.tools.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

import com.mob.tools.ErrorReporter;

public class CryptoUtils {

	/**
	 * A character's index is its digit value: 0-9, then lowercase, then uppercase, so 61 maps to
	 * 'Z'.
	 */
	private static final String base62Chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"; 
	
	public static byte[] sha1(String source) throws Throwable {
		// Null and empty strings both give null rather than the digest of zero bytes.
		if (TextUtils.isEmpty(source)) {
			return null;
		}

		return sha1(source.getBytes("utf-8"));
	}

	public static byte[] sha1(byte[] source) throws Throwable {
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		sha1.update(source);
		return sha1.digest();
	}

	/**
	 *  计算指定输入流的SHA1散列值，如果输入参数为null或其他异常情况返回null
	 */
	public static byte[] sha1(InputStream is) {   
		// The stream is read to its end but not closed; sha1File closes the file stream it opens.
		if (is == null) {
			return null;
		}
		
		try {  			
			byte[] buff = new byte[1024];  
			MessageDigest digest = MessageDigest.getInstance("SHA-1"); 
			int readed = is.read(buff);   
			while(readed != -1) {
				digest.update(buff, 0, readed);
				readed = is.read(buff);
			}

			return digest.digest();
		} catch (Throwable e) {
			ErrorReporter.getInstance().report(e);
		}
		return null;
	}
	
	/**
	 * 根据指定文件计算sha1散列值，为null说明出错
	 */
	public static byte[] sha1File(File file) {
		byte[] bs = null;
		// A null or missing file yields null without reporting anything.
		if(file != null && file.exists()) {
			try {
				FileInputStream fis = new FileInputStream(file);
				bs = sha1(fis);
				fis.close();
			} catch (Throwable e) {
				ErrorReporter.getInstance().report(e);
			}
		}
		return bs;
	}
	
	/**
	 * 使用AES加密 返回加密后二进制,用于序列化
	 */
	public static byte[] aesEncrypt(String key, String plain) throws Throwable {
		if (key == null || plain == null) {
			return null;
		}

		final String ALG = "AES";
		final String transform = ALG + "/EC" + "B/PKCS7P" + "adding";
		final String provider = "BC";
		byte[] keyArray = key.getBytes("UTF-8");
		byte[] k16 = new byte[16];
		// UTF-8 key bytes beyond 16 are cut off, and shorter keys leave the rest of k16 zero, so
		// "abc" becomes 3 key bytes followed by 13 zero bytes.
		System.arraycopy(keyArray, 0, k16, 0, Math.min(keyArray.length, 16));
		byte[] plainArray = plain.getBytes("UTF-8");
		SecretKeySpec sks = new SecretKeySpec(k16, ALG);

		Cipher cipher = getCipher(transform, provider);
		cipher.init(Cipher.ENCRYPT_MODE, sks);
		// getOutputSize sizes the buffer; update writes from offset 0 and returns its byte count,
		// and doFinal appends the final padded block at that offset.
		byte[] ciphertextArray = new byte[cipher.getOutputSize(plainArray.length)];
		cipher.doFinal(ciphertextArray,
				cipher.update(plainArray, 0, plainArray.length, ciphertextArray, 0));
		return ciphertextArray;
	}

	private static Cipher getCipher(String transform, String provider) throws Throwable {
		Cipher cipher = null;
		if (!TextUtils.isEmpty(provider)) {
			try {
				// Looking up the provider object first lets a missing BC provider be skipped
				// without an exception.
				Provider p = Security.getProvider(provider);
				if (p != null) {
					cipher = Cipher.getInstance(transform, p);
				}
			} catch (Throwable ignored) {
			}
		}
		if (cipher == null) {
			// This by-name lookup throws if BC is not installed.
			cipher = Cipher.getInstance(transform, provider);
		}
		return cipher;
	}

	/**
	 * 使用AES加密 返回加密后二进制,用于序列化
	 */
	public static byte[] aesEncrypt(byte[] key, String plain) throws Throwable {
		if (key == null || plain == null) {
			return null;
		}
		byte[] plainArray = plain.getBytes("UTF-8");
		// The key bytes are passed on unchanged, so they must already form a valid AES key length
		// (16, 24 or 32 bytes).
		return aesEncrypt(key, plainArray);
	}

	/**
	 * 使用AES加密 返回加密后二进制,用于序列化
	 */
	public static byte[] aesEncrypt(byte[] key, byte[] plainArray) throws Throwable {
		final String ALG = "AES";
		final String transform = ALG + "/EC" + "B/PKCS7P" + "adding";
		final String provider = "BC";
		// Unlike the String-key overload, this key is not cut or padded to 16 bytes.
		SecretKeySpec sks = new SecretKeySpec(key, ALG);

		Cipher cipher = getCipher(transform, provider);
		cipher.init(Cipher.ENCRYPT_MODE, sks);
		byte[] ciphertextArray = new byte[cipher.getOutputSize(plainArray.length)];
		cipher.doFinal(ciphertextArray,
				cipher.update(plainArray, 0, plainArray.length, ciphertextArray, 0));
		return ciphertextArray;
	}
	
	/**
	 * AES解密成字符串,utf-8
	 */
	public static String aesDecryptToString(String key, byte[] ciphertextArray) throws Throwable {
		if (key == null || ciphertextArray == null) {
			return null;
		}
		
		byte[] keyArray = key.getBytes("UTF-8");
		// aesDecrypt cuts or pads the UTF-8 key to 16 bytes, matching aesEncrypt(String, String).
		ciphertextArray = aesDecrypt(keyArray, ciphertextArray);

		return new String(ciphertextArray, "UTF-8");
	}
	
	public static byte[] aesDecrypt(byte[] key, byte[] ciphertextArray) throws Throwable {
		if (key == null || ciphertextArray == null) {
			return null;
		}

		final String ALG = "AES";
		final String transform = ALG + "/EC" + "B/PKCS7P" + "adding";
		final String provider = "BC";
		byte[] k16 = new byte[16];
		System.arraycopy(key, 0, k16, 0, Math.min(key.length, 16));
		SecretKeySpec sks = new SecretKeySpec(k16, ALG);

		Cipher cipher = getCipher(transform, provider);
		cipher.init(Cipher.DECRYPT_MODE, sks);
		// Removing the padding can leave fewer bytes than getOutputSize, so update's count plus
		// doFinal's count gives the real length and the buffer is trimmed to it.
		byte[] plainArray = new byte[cipher.getOutputSize(ciphertextArray.length)];
		int length = cipher.update(ciphertextArray, 0, ciphertextArray.length, plainArray, 0);
		length += cipher.doFinal(plainArray, length);

		return Arrays.copyOf(plainArray, length);
	}

	/**
	 * 解密流数据
	 * @param key 字符串秘钥
	 * @param is 待解密的输入流
	 * @param os 解密后的输出流
	 * @throws Throwable 出现异常抛出
	 */
	public static void decryptStream(String key, InputStream is, OutputStream os) throws Throwable {
		if (key == null) {
			return;
		}

		byte[] keyArray = key.getBytes("UTF-8");
		decryptStream(keyArray, is, os);
	}

	/**
	 * 解密流数据
	 * @param key byte数组秘钥
	 * @param is 待解密的输入流
	 * @param os 解密后的输出流
	 * @throws Throwable 出现异常抛出
	 */
	public static void decryptStream(byte[] key, InputStream is, OutputStream os)
			throws Throwable {
		// Any null argument returns silently and writes nothing to os.
		if (key == null || is == null || os == null) {
			return;
		}

		final String ALG = "AES";
		final String transform = ALG + "/EC" + "B/PKCS7P" + "adding";
		final String provider = "BC";
		byte[] k16 = new byte[16];
		System.arraycopy(key, 0, k16, 0, Math.min(key.length, 16));
		SecretKeySpec sks = new SecretKeySpec(k16, ALG);

		Cipher cipher = getCipher(transform, provider);
		cipher.init(Cipher.DECRYPT_MODE, sks);
		// Decrypted data is copied in 1024-byte chunks; neither is nor os is closed here, so the
		// caller owns both.
		CipherInputStream cis = new CipherInputStream(is, cipher);
		byte[] buff = new byte[1024];
		int len = cis.read(buff);
		while (len != -1) {
			os.write(buff, 0, len);
			len = cis.read(buff);
		}
		os.flush();
	}
	
	/**
	 * 比特数组转为16进制字符串
	 */
	public static String toHex(byte[] bytes) {
		return toHex(bytes, 0, bytes.length);
	}
	
	/**
	 * 比特数组转为16进制字符串
	 */
	public static String toHex(byte[] bytes, int start, int end) {
		StringBuffer sb = new StringBuffer();

		// A null array yields an empty string; bytes are taken from start (inclusive) to end
		// (exclusive).
		if(bytes == null) {
			return sb.toString();
		}

		for (int i = start; i < end; i++) {
			byte t = bytes[i];
			// %02x on a byte prints its unsigned value, so -1 becomes "ff".
			sb.append(String.format("%02x", t));
		}
		return sb.toString();
	}
	
	public static String encodeBase62(long value) {
		String result = "";
		if (value == 0) {
			result = "0";
		}
		
		// Negative values skip the loop and return an empty string. For example, 125 gives 125 %
		// 62 = 1 and then 2, so the result is "21".
		while (value > 0) {  
			int intMod = (int) (value % 62);  
			result = base62Chars.charAt(intMod) + result;  
		    value /= 62;
		}  
		
		return result;
	}
	
	/**
	 * MD5加密，并进行16进制编码
	 */
	public static String md5Hex(String source) {
		if (source == null) {
			return null;
		}
		
		// Null input and hashing errors both give null; the hash bytes are then written as
		// lowercase hex.
		byte[] bytes = md5(source);
		if (bytes == null) {
			return null;
		}
		
		return toHex2(bytes);
	}
	
	/**
	 * MD5加密，并进行16进制编码
	 */
	public static String md5Hex(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		
		return md5Hex(bytes, 0, bytes.length);
	}
	
	/**
	 * MD5加密，并进行16进制编码
	 */
	public static String md5Hex(byte[] bytes, int start, int end) {
		if (bytes == null) {
			return null;
		}
		
		byte[] m = md5(bytes, start, end);
		if (m == null) {
			return null;
		}
		return toHex2(m);
	}
	
	/**
	 * 根据指定文件计算MD5散列值，并进行16进制编码，如果出错返回null
	 */
	public static String md5HexFile(File file) {
		if (file != null && file.exists()) {
			try {
				FileInputStream fis = new FileInputStream(file);
				byte[] bs = md5(fis);
				fis.close();
				if (bs == null) {
					return null;
				}
				
				return toHex2(bs);
			} catch (Throwable e) {
				ErrorReporter.getInstance().report(e);
			}
		}
		
		return null;
	}
	
	/**
	 * 计算指定字符串md5散列值
	 */
	public static byte[] md5(String source) {
		if (source == null) {
			return null;
		}
		
		try {
			return md5(source.getBytes("utf-8"));
		} catch (Throwable e) {
			ErrorReporter.getInstance().report(e);
		}
			
		return null;
	}

	public static byte[] md5(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		
		return md5(bytes, 0, bytes.length);
	}

	/**
	 * 计算指定字符串md5散列值, 如果输入参数为null或其他异常情况返回null
	 */
	public static byte[] md5(byte[] bytes, int start, int end) {
		if (bytes == null) {
			return null;
		}
		
		byte[] out = null;
		try {
			// end is exclusive, so the stream covers end - start bytes beginning at start.
			ByteArrayInputStream is = new ByteArrayInputStream(bytes, start, end - start);
			out = md5(is);
			is.close();
		} catch (Throwable e) {
			ErrorReporter.getInstance().report(e);
			out = null;
		}
		
		return out;
	}
	
	/**
	 * 计算指定输入流的散列值，如果输入参数为null或其他异常情况返回null
	 */
	public static byte[] md5(InputStream is) {   
		if (is == null) {
			return null;
		}
		
		try {  
			byte[] buff = new byte[1024];  
			MessageDigest md5 = MessageDigest.getInstance("MD5");  
			 
			// The stream is read to its end but not closed; md5(byte[], int, int) and md5HexFile
			// close their own streams.
			int len = is.read(buff);
			while(len != -1) {
				md5.update(buff, 0, len); 
				len = is.read(buff);
			}
			
			return md5.digest();  
		} catch (Throwable e) {
			ErrorReporter.getInstance().report(e);
		}
		return null;
	}
	
	/**
	 * aes加密并进行Base64编码
	 *  param: string源
	 *  aeskey
	 */
	public static String aesEncryptBase64(String source, String key) {
		if (source == null || key == null) {
			return null;
		}

		String outStr = null;
		
		try {

			// If aesEncrypt throws, the error is reported and null is returned.
			outStr = Base64.encodeToString(aesEncrypt(key, source),
					Base64.DEFAULT);
			
			if (TextUtils.isEmpty(outStr)) {
				return outStr;
			}

			// Base64.DEFAULT wraps lines and adds a trailing newline; removing every newline gives
			// a single-line result.
			if (outStr.contains("\n")) {
				outStr = outStr.replace("\n", "");
			}
			
		} catch (Throwable e) {
			ErrorReporter.getInstance().report(e);
		}
		
		return outStr;
	}
	
	/**
	 * url字符串的URLEncoding编码
	 */
	public static String urlEncode(String source, String enc) throws Throwable {
		String code = "";
		if (TextUtils.isEmpty(source)) {
			return code;
		}
		// URLEncoder turns spaces into "+" and a literal plus into "%2B", so the replace below
		// only affects spaces: "a b+c" becomes "a%20b%2Bc".
		code = URLEncoder.encode(source, enc);
		if (TextUtils.isEmpty(code)) {
			return code;
		}
		return code.replace("+", "%20");
	}

	/**
	 * url字符串的URLEncoding编码
	 */
	public static String urlEncode(String source) {
		try {
			return urlEncode(source, "utf-8");
		} catch (Throwable t) {
			ErrorReporter.getInstance().report(t);
		}

		return null;
	}

	/**
	 * 计算字节数组的crc32值
	 */
	public static String crc32Hex(byte[] bytes) throws Throwable {
		CRC32 crc = new CRC32();
		crc.update(bytes);
		long val = crc.getValue();
		StringBuilder sb = new StringBuilder();
		// The cast happens before & 0xff, giving 0-255 per byte. A CRC32 value fits in 32 bits, so
		// the first four bytes are always "00".
		sb.append(String.format("%02x", (byte) (val >>> 56) & 0xff));
		sb.append(String.format("%02x", (byte) (val >>> 48) & 0xff));
		sb.append(String.format("%02x", (byte) (val >>> 40) & 0xff));
		sb.append(String.format("%02x", (byte) (val >>> 32) & 0xff));
		sb.append(String.format("%02x", (byte) (val >>> 24) & 0xff));
		sb.append(String.format("%02x", (byte) (val >>> 16) & 0xff));
		sb.append(String.format("%02x", (byte) (val >>> 8) & 0xff));
		sb.append(String.format("%02x", (byte) val & 0xff));
		// Leading zeros are stripped but one digit is kept, so 0x00001a2b gives "1a2b" and 0 gives
		// "0".
		while (sb.length() > 1 && sb.charAt(0) == '0') {
			sb = sb.deleteCharAt(0);
		}
		return sb.toString().toLowerCase();
	}

	/**
	 * 公钥加密
	 * @param input 待加密的二进制原文
	 * @param pubKey 公钥
	 * @param keysize 密钥长度
	 * @return 返回密文
	 * @throws Throwable 抛出了异常表示出错
	 */
	public static byte[] rsaEncrypt(byte[] input, byte[] pubKey, int keysize) throws Throwable {
		// PKCS#1 v1.5 padding takes 11 bytes per block. With a 1024-bit key, 250 bytes of input
		// are split into 117, 117 and 16 bytes, and each block encrypts to 128 bytes.
		int blockLength = keysize / 8 - 11;
		X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(pubKey);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(publicKeySpec);
		Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int offset = 0;
		while (input.length - offset > 0) {
			byte[] buff = cipher.doFinal(input, offset, Math.min(input.length - offset, blockLength));
			bos.write(buff, 0, buff.length);
			offset += blockLength;
		}
		bos.close();

		return bos.toByteArray();
	}

	public static byte[] rsaDecrypt(byte[] input, byte[] keyBytes, int keySize) throws Throwable {
		PKCS8EncodedKeySpec pkeySpec = new PKCS8EncodedKeySpec(keyBytes);
		KeyFactory factory = KeyFactory.getInstance("RSA");
		RSAPrivateKey privateKey
				= (RSAPrivateKey) factory.generatePrivate(pkeySpec);
		final Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		// Each ciphertext block is the full key size, 128 bytes for 1024 bits, so the input length
		// must be a multiple of it for every block to decrypt.
		final int blockLength = keySize / 8;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int offset = 0;
		while (input.length - offset > 0) {
			byte[] buff = cipher.doFinal(input, offset, Math.min(input.length - offset, blockLength));
			bos.write(buff, 0, buff.length);
			offset += blockLength;
		}
		bos.close();
		return bos.toByteArray();
	}
	
	/**
	 * Same output as toHex over the whole array, but without the null check.
	 */
	private static String toHex2(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			byte a = bytes[i];
			sb.append(String.format("%02x", a));
		}
		return sb.toString();
	}

	private static byte[] fromHex(String hexString) {
		byte[] retData = new byte[hexString.length() / 2];
		for(int i = 0; i < retData.length; i++) {
			// Each pair of hex digits becomes one byte, so "0aff" gives 0x0a and -1; a trailing
			// odd digit is ignored.
			retData[i] = (byte)Integer.parseInt(hexString.substring(i*2, i*2+2), 16);
		}
		return retData;
	}
}
