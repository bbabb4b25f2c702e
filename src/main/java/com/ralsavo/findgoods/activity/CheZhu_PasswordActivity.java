/*
 * Password-recovery screen. The user enters a phone number, requests an SMS verification code, and
 * then submits a new password typed twice. The code request and the password update run on
 * background threads through RemotingService. Their results come back as messages to three
 * main-thread Handlers: handler reports the update outcome, timeHandler drives the 60-second
 * resend countdown on the code button, and iHandler reports a failed code request. The fields
 * telephone, password, content, map and identityMap are written by the click listeners or workers
 * and read by the handlers.
 */
package com.ralsavo.findgoods.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavo.findgoods.MyApp;
import com.ralsavo.findgoods.R;
import com.ralsavo.findgoods.util.RemotingService;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheZhu_PasswordActivity extends BaseActivity {
	private TextView getId;
	private Button btn;
	private RemotingService mRemotingService;
	private Map<String,Object> map;
	private String telephone,password,content,newpassword;
	private EditText et_telephone,et_password,et_identify,et_newpassword;
	private Map<String,Object> identityMap;
	private Toast toast;
	
	/**
	 * The progress dialog is stopped for any message; what 0 shows success and closes the screen,
	 * what 1 shows an input error and stays open.
	 */
	@SuppressLint("HandlerLeak") private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyApp.getInstance().stopProgressDialog();
			switch (msg.what) {
			case 0:
				toast=Toast.makeText(CheZhu_PasswordActivity.this, "找回密码成功！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				MyApp.getInstance().finishActivity();
				break;
			case 1:
				toast=Toast.makeText(CheZhu_PasswordActivity.this, "输入信息有误！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			default:
				break;
			}
		}
	};
	
	// msg.what carries the remaining seconds of the verification-code countdown
	private Handler timeHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// At zero the button gets its orange background back and becomes clickable again,
			// ending the lockout begun in the getId click.
			if (msg.what!=0) {
				getId.setText("重新获取("+msg.what+")");
			}else {
				getId.setBackgroundResource(R.drawable.orange_round);
				getId.setClickable(true);
				getId.setText("获取验证码");
			}
		}
		
	};
	private Handler iHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only failures arrive here; the server's own message is shown when a map came back,
			// otherwise a generic failure text.
			if (msg.what==1) {
				if (identityMap!=null) {
					toast=Toast.makeText(CheZhu_PasswordActivity.this, (String)identityMap.get("message"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else {
					toast=Toast.makeText(CheZhu_PasswordActivity.this, "获取验证码失败！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_chezhu_password);
		// Created before listeners are attached because both worker threads call it.
		mRemotingService=new RemotingService(this);
		viewLoad();
		setListener();
	}


	private void setListener() {
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				telephone=et_telephone.getText().toString();
				password=et_password.getText().toString();
				newpassword=et_newpassword.getText().toString();
				content=et_identify.getText().toString();
				// Checks run in a fixed order: phone present, phone format, code present, password
				// present, length, confirmation present, match. The first failure shows its toast
				// and stops, so "12345" is rejected for format before the code is looked at.
				if (telephone!=null&&!"".equals(telephone)) {
					if (isMobileNO(telephone)) {
						if (content!=null&&!"".equals(content)) {
							if (password!=null&&!"".equals(password)) {
								// Bounds are inclusive: 5 characters are rejected, and both 6 and
								// 18 are accepted.
								if (password.length()>=6&&password.length()<=18) {
									if (newpassword!=null&&!"".equals(newpassword)) {
										if (password.equals(newpassword)) {
											MyApp.getInstance().startProgressDialog(CheZhu_PasswordActivity.this);
											// The network call must not run on the main thread, so
											// the result is handed to handler, which can safely
											// show toasts and finish.
											new Thread(new Runnable() {
												
												@Override
												public void run() {
													// password is sent because it already equals
													// newpassword, together with the typed code.
													map=mRemotingService.UpadateUserPwd(telephone, password, content);
													if (map!=null&&(Boolean)map.get("success")) {
														handler.sendEmptyMessage(0);
													}else {
														handler.sendEmptyMessage(1);
													}
												}
											}).start();
										}else {
											toast=Toast.makeText(CheZhu_PasswordActivity.this, "两次输入的密码不匹配", Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.CENTER, 0, 0);
											toast.show();
										}
										
									}else {
										toast=Toast.makeText(CheZhu_PasswordActivity.this, "请再输入一次密码", Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
									}
								}else {
									toast=Toast.makeText(CheZhu_PasswordActivity.this, "请输入6~18位密码", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							}else {
								toast=Toast.makeText(CheZhu_PasswordActivity.this, "请输入密码", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}else {
							toast=Toast.makeText(CheZhu_PasswordActivity.this, "验证码不能为空", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}else {
						toast=Toast.makeText(CheZhu_PasswordActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}else {
					toast=Toast.makeText(CheZhu_PasswordActivity.this, "请输入手机号码", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
		getId.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				telephone=et_telephone.getText().toString();
				if (telephone!=null&&!"".equals(telephone)) {
					if (isMobileNO(telephone)) {
						// Greying and disabling the button before the countdown starts stops a
						// second request until timeHandler receives 0.
						getId.setBackgroundResource(R.drawable.gray_round);
						getId.setClickable(false);
						getId.setText("重新获取(60)");
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// The text starts at 60 here; each loop sleeps one second and then
								// posts 59, 58 … 0, so the lockout lasts 60 seconds. An interrupt
								// skips one sleep, but the loop carries on.
								for (int i = 59; i >=0; i--) {
									try {
										Thread.sleep(1000);
										timeHandler.sendEmptyMessage(i);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();
						
						// Reads the same field again; the value matches the read just above.
						telephone=et_telephone.getText().toString();
						Log.i("yj", "telephone="+telephone);
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								Log.i("yj", "getId Thread");
								identityMap=mRemotingService.SendUserMessages(telephone);
								// A successful request posts nothing, and the countdown runs
								// whether or not the code was sent.
								if (identityMap==null||!(Boolean)identityMap.get("success")) {
									iHandler.sendEmptyMessage(1);
								}
							}
						}).start();
					}else {
						toast=Toast.makeText(CheZhu_PasswordActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}else {
					toast=Toast.makeText(CheZhu_PasswordActivity.this, "请输入手机号码", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				
			}
		});
	}

	private void viewLoad() {
		et_telephone=(EditText)findViewById(R.id.et_telephone);
		et_password=(EditText)findViewById(R.id.et_password);
		et_identify=(EditText)findViewById(R.id.et_identify);
		et_newpassword=(EditText)findViewById(R.id.et_newpassword);
		getId=(TextView)findViewById(R.id.tv2);
		btn=(Button)findViewById(R.id.button1);
	}
	@Override
	protected void onResume() {
		super.onResume();
		super.setText("找回密码");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled the same way as a finished reset: the activity is closed through MyApp
		// on the first press.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0) {
			MyApp.getInstance().finishActivity();
			  return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 函数名: isMobileNO 函数功能描述: 验证手机号码是否合法
	 */
	public boolean isMobileNO(String mobiles) {
		// The number must be exactly 11 digits with a leading 1, so a 10-digit string or one
		// starting with 2 fails.
		Pattern p = Pattern.compile("^1\\d{10}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

}
