/*
 * Prepares pictures for upload: getimage decodes a file at reduced size, and saveBitmap2file
 * writes a bitmap as a JPEG at quality 80.
 */
package com.ralsavo.findgoods.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.FileOutputStream;

/**
 * 上传前的图片压缩和保存
 */
public class PictureUtil {

	private static final int MAX_SIDE = 800;

	/** 按比例缩小解码图片，长边不超过800像素 */
	public static Bitmap getimage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass reads only the dimensions, not the pixels.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The factor doubles until the long side divided by it is at most 800. For 3000 by 2000:
		// 3000, then 1500, then 750, giving a factor of 4 and about 750 by 500. An unreadable file
		// leaves the sizes at -1, so the factor stays 1 and the second decode returns null.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 以JPEG保存到外部存储根目录下的name，返回是否保存成功 */
	public static boolean saveBitmap2file(Bitmap bmp, String name) {
		try {
			// name is appended directly to the storage root path, so it must begin with a
			// separator.
			FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + name);
			boolean ok = bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			return ok;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
