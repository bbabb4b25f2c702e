/*
 * Logs a vehicle owner in. The click handler reads the telephone number and password, shows a
 * progress dialog and calls RemotingService.carOwenrLogin on a worker thread, which stores the
 * result map in a field and posts message 0 or 1. The main-thread handler then either saves the
 * login state and opens MainActivity, or shows a toast whose text depends on whether any response
 * map was obtained.
 */
package com.ralsavo.findgoods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavo.findgoods.MainActivity;
import com.ralsavo.findgoods.MyApp;
import com.ralsavo.findgoods.R;
import com.ralsavo.findgoods.util.RemotingService;

import java.util.Map;

/**
 * 车主登录
 * 
 */
public class CheZhu_LoginActivity extends BaseActivity {

	private Button btn;
	private EditText et_login_telephone;
	private EditText et_login_password;
	private RemotingService mRemotingService;
	/**
	 * Written by the worker thread and read by the handler after the message arrives. On success
	 * its "message" entry holds the user id.
	 */
	private Map<String, Object> map;
	private Toast toast;
	private String telephone;
	private String password;
	private TextView resetpwd;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Hides the dialog started by the click, whatever the outcome.
			MyApp.getInstance().stopProgressDialog();
			switch (msg.what) {
			case 0:
				toast = Toast.makeText(CheZhu_LoginActivity.this, "登录成功！",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// The login state is kept both in MyApp fields for this session and in
				// SharedPreferences, so it survives a restart.
				MyApp.isLogin = true;
				MyApp.userId = (String) map.get("message");
				MyApp.telephone = telephone;
				MyApp.mSharedPreferences
						.edit()
						.putString("userId", (String) map.get("message"))
						.commit();
				MyApp.mSharedPreferences.edit().putBoolean("isLogin", true)
						.commit();
				MyApp.mSharedPreferences.edit()
						.putString("telephone", telephone).commit();
				// Closes this screen and any open registration screen before MainActivity starts,
				// so back navigation does not return to them.
				MyApp.getInstance().finishActivity();
				MyApp.getInstance().finishActivity(CheZhu_RegisterActivity.class);
				Intent intent = new Intent(CheZhu_LoginActivity.this,
						MainActivity.class);
				startActivity(intent);
				break;
			case 1:
				// A null map means no usable response was obtained, so a general failure is shown.
				// A non-null map with a false "success" value is reported as a wrong password.
				toast = Toast.makeText(CheZhu_LoginActivity.this, map == null ? "登录失败" : "密码输入错误，请重新输入",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_chezhu_login);
		mRemotingService = new RemotingService(this);
		btn = (Button) findViewById(R.id.button1);
		et_login_telephone = (EditText) findViewById(R.id.et_login_telephone);
		et_login_password = (EditText) findViewById(R.id.et_login_password);
		resetpwd = (TextView) findViewById(R.id.resetpwd);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				/***********************************
				 * 开始登录时显示等待动画
				 * 
				 ***********************************/
				MyApp.getInstance().startProgressDialog(
						CheZhu_LoginActivity.this);

				// Read on the UI thread; the worker only uses these copies.
				telephone = et_login_telephone.getText().toString();
				password = et_login_password.getText().toString();

				new Thread(new Runnable() {

					@Override
					public void run() {
						Log.i("yj", "doLogin");

						// The call blocks, so it runs off the main thread and reports back only
						// through mHandler.
						map = mRemotingService.carOwenrLogin(telephone,
								password);
						if (map != null && (Boolean) map.get("success")) {
							mHandler.sendEmptyMessage(0);
						} else {
							mHandler.sendEmptyMessage(1);
						}
					}
				}).start();
			}
		});

		resetpwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CheZhu_LoginActivity.this,
						CheZhu_PasswordActivity.class);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		super.setText("登录");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first back press event is handled, and it closes this activity through MyApp.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			flag = true;
			MyApp.getInstance().finishActivity();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
