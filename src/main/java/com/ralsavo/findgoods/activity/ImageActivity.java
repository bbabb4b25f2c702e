/*
 * Takes one photo with the system camera and returns it as a saved file. onCreate fires the
 * capture intent. onActivityResult writes the returned "data" bitmap as a JPEG under the app's
 * external files directory, then finishes whether or not that worked.
 */
package com.ralsavo.findgoods.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 调用相机拍一张照片，以结果码2和extra "path"返回照片的路径；取消时不返回结果
 */
public class ImageActivity extends Activity {

	private static final int REQUEST_CAMERA = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipping the launch on recreation keeps a rotated screen from opening a second camera.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			// The millisecond timestamp keeps successive photos from overwriting each other.
			File file = new File(getExternalFilesDir(null), "camera_" + System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				Intent result = new Intent();
				result.putExtra("path", file.getPath());
				setResult(2, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
