/*
 * Shows a horizontal upload dialog that the user cannot cancel. setCount sets its maximum and
 * resets progress to 0, and update moves the bar.
 */
package com.ralsavo.findgoods.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 图片上传进度对话框
 */
public class ProgressBars extends ProgressDialog {

	public ProgressBars(Context context) {
		super(context);
		setProgressStyle(STYLE_HORIZONTAL);
		setMessage("正在上传图片...");
		setCancelable(false);
	}

	public void setCount(int count) {
		setMax(count);
		setProgress(0);
	}

	public void update(int progress) {
		setProgress(progress);
	}
}
