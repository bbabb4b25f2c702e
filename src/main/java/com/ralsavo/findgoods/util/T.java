/*
 * Shows a short centered toast saying the account is waiting for review.
 */
package com.ralsavo.findgoods.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class T {
	/****
	 * 
	 * @param context 上下文
	 */
	public static void hint(Context context) {
		Toast toast = Toast.makeText(context, "您的账号等待审核中...", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		return;
	}
}
