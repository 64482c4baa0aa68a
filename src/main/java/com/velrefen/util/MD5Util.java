/*
 * Computes MD5 digests as 32-character lowercase hex strings, from a byte array, a file read in
 * chunks, or a string. One lazily created instance, built under a lock with a volatile field,
 * holds the shared hexDigits table.
 */
package com.velrefen.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	private static volatile MD5Util instance;
	private char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7','8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	private MD5Util() {
	}

	public static MD5Util getInstance() {
		if (instance == null) {
			synchronized(MD5Util.class) {
				if (instance == null) {
					instance = new MD5Util();
				}
			}
		}
		return instance;
	}
      
    public String getMD5(byte[] data){
        try {
    		int len;
        	// null input gives null, as does any exception.
        	if(data != null){
    			MessageDigest mlocalMessageDigest = MessageDigest.getInstance("MD5");
    			mlocalMessageDigest.update(data);
    			byte[] arrayOfByte = mlocalMessageDigest.digest();
    			len = arrayOfByte.length;
    			char strchar[] = new char[len*2];
    			int k = 0;
    			for (int i=0;i<len;i++){
    				// The byte widens to an int with sign extension, so >>>4 then &0xf picks the
    				// high nibble: byte 0xAB becomes 0xFFFFFFAB, shifts to 0x0FFFFFFA and masks to
    				// a.
    				strchar[k++] = hexDigits[arrayOfByte[i]>>>4&0xf];
    				strchar[k++] = hexDigits[arrayOfByte[i]&0xf];
    			}
    			return new String(strchar);
    		}
            return null;
        } catch (Exception e) {
        	return null;
        }
    } 

	public String getBigFileMd5(File file) {
		if (file != null) {
			FileInputStream fis = null;
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				fis = new FileInputStream(file);
				// Reads 8 KB at a time, so large files are never held in memory whole.
				byte[] buffer = new byte[8192];
				int len;
				while ((len = fis.read(buffer)) != -1) {
					digest.update(buffer, 0, len);
				}
				return toHexString(digest.digest());
			} catch (Exception e) {
				// A missing file, read error or missing algorithm all return null; the stream is
				// still closed in finally.
				return null;
			} finally {
				if (fis != null){
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	public String getBigFileMd5(String strFile) {
		return getBigFileMd5(new File(strFile));
	}

	private String toHexString(byte[] bytes) {
		return hexEncodeRange(bytes, 0, bytes.length);
	}

	private String hexEncodeRange(byte[] data, int pos, int len) {
		StringBuffer buff = new StringBuffer(len * 2);
		int end = pos + len;
		while (pos < end) {
			appendHexByte(data[pos++], buff);
		}
		return buff.toString();
	}

	private void appendHexByte(byte b, StringBuffer buff) {
		// Masking with 0xf0 first clears the sign bits, so the shift yields 0 to 15.
		char c0 = hexDigits[(b & 0xf0) >> 4];
		char c1 = hexDigits[b & 0x0f];
		buff.append(c0);
		buff.append(c1);
	}


	public String getMd5String(String content) {
		// null or empty content gives an empty string, not a digest.
		if (TextUtils.isEmpty(content)) {
			return "";
		}
		String result = "";
		try {
			//获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			//使用指定的字节更新摘要
			byte[] md = mdInst.digest(content.getBytes());
			for (byte aMd : md) {
				String temp = Integer.toHexString(aMd & 0xff);
				if (temp.length() == 1) {
					// Pads single-digit bytes such as 0x0a to 0a, so every byte contributes two
					// characters.
					temp = "0" + temp;
				}
				result += temp;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}
}
