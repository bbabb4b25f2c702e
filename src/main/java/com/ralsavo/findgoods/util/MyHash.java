/*
 * Turns a file's full contents into a signed 32-bit int, which getHash prefixes with a category
 * letter. getBytesFromFile loads the file into memory first, and FNVHash mixes its bytes.
 */
package com.ralsavo.findgoods.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 计算hash
 * 调用getHash(File f,int catalog)
 * 注意catalog取值为1、2、3、4、5，分别对应车、司机、车主、货主、线路
 * 返回字符串，车前补A，司机为B,车主为C，货主为D，线路为E
 */
public class MyHash {
	static int M_MASK = -2023358767;
	static int M_SHIFT = 0;

	public static int FNVHash(File f) {

		final int p = 16777619;
		int hash = 216613626;
		byte[] bytes = getBytesFromFile(f);
		// Bytes are signed, so a byte above 0x7F sign-extends before the XOR and flips the upper
		// 24 bits too. Multiplication overflow wraps silently within int.
		for (byte byteData : bytes){
			hash = (hash ^ byteData) * p;
		}
		// Final shift, add and XOR steps spread the low and high bits across the result.
		hash += hash << 13;
		hash ^= hash >> 7;
		hash += hash << 3;
		hash ^= hash >> 17;
		hash += hash << 5;

		return hash;
	}
	public static String getHash(File f,int catalog){
		// int catalog 1、2、3、4、5,分别对应车、司机、车主、货主、线路
		String code = null;
		// A catalog outside 1 to 5 matches no case and returns null.
		switch(catalog){
		case 1:
			code = "A" + FNVHash(f);
			break;
		case 2:
			code = "B" + FNVHash(f);
			break;
		case 3:
			code = "C" + FNVHash(f);
			break;
		case 4:
			code = "D" + FNVHash(f);
			break;
		case 5:
			code = "E" + FNVHash(f);
			break;
		}
		return code;
	}

	/**
	 * Returns null when file is null or reading throws IOException. Otherwise it copies the file
	 * in 1000-byte chunks until read returns -1.
	 */
	public static byte[] getBytesFromFile(File file) {
		byte[] bytes = null;
		if (file != null) {
			try {
				FileInputStream in = new FileInputStream(file);
				ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
				byte[] b = new byte[1000];

				int n;
				while ((n = in.read(b)) != -1) {
					bos.write(b, 0, n);
				}

				in.close();
				bos.close();
				bytes = bos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bytes;
	}

}
