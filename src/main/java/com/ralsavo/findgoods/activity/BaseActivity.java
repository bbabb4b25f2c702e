/*
 * Gives every screen a setText that writes the text into the window title.
 */
package com.ralsavo.findgoods.activity;

import android.app.Activity;

/**
 * 界面基类
 */
public class BaseActivity extends Activity {

	/** 显示界面标题 */
	public void setText(String text) {
		setTitle(text);
	}
}
