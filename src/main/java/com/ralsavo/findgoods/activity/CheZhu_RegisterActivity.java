/*
 * Registers a car owner by phone number, verification code and password. The register button
 * checks input in order and shows a centered toast for the first failure. The checks are: phone
 * present and matching isMobileNO, code present, password of 6 to 18 characters, and agreement
 * toggled on. Valid input starts two chained background requests: getCarOwnerRegByPhone reports to
 * handler, which on success starts insertCarOwnerReg, which reports to registerHandler. The code
 * button separately runs a 60-second countdown through timeHandler and sends an SMS request whose
 * failures reach iHandler. telephone, password, content and map are fields shared between the
 * click listeners, worker threads and handlers.
 */
package com.ralsavo.findgoods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavo.findgoods.MyApp;
import com.ralsavo.findgoods.R;
import com.ralsavo.findgoods.util.RemotingService;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheZhu_RegisterActivity extends BaseActivity{

	private Button btn_register;
	private Button btn_login;
	private ImageView btn_agree;
	private EditText et_telephone;
	private EditText et_identify;
	private TextView getId;
	private EditText et_password;
	
	private RemotingService mRemotingService;
	
	/**
	 * Result of SendMessages, read by iHandler for its toast text.
	 */
	private Map<String, Object> identityMap;
	
	private Toast toast;
	private String telephone;
	private String password;
	/**
	 * Holds the latest response from either registration request. handler uses whether it is null
	 * to choose its failure message.
	 */
	private Map<String, Object> map;
	private String content;
	
	/**
	 * Toggled by btn_agree and false at start, so registration is blocked until the user taps it
	 * once.
	 */
	private boolean agree;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_chezhu_register);

		mRemotingService=new RemotingService(this);
		
		viewLoad();
		
		setListener();
	}

	private void setListener() {
		
		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				telephone=et_telephone.getText().toString();
				password=et_password.getText().toString();
				
				content=et_identify.getText().toString();
				
				if(telephone==null || "".equals(telephone))
				{
					toast=Toast.makeText(CheZhu_RegisterActivity.this, "请输入手机号码", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else if(!isMobileNO(telephone)){
					toast=Toast.makeText(CheZhu_RegisterActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else if(content==null || "".equals(content))
				{
					toast=Toast.makeText(CheZhu_RegisterActivity.this, "验证码不能为空", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else if(password==null || "".equals(password)){
					toast=Toast.makeText(CheZhu_RegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else if(password.length()<6 || password.length()>18){
					toast=Toast.makeText(CheZhu_RegisterActivity.this, "请输入6~18位密码", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else if(!agree){
					toast=Toast.makeText(CheZhu_RegisterActivity.this, "请阅读《软件许可及服务协议》", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else{
					// This dialog stays open across both requests until registerHandler or the
					// "already registered" branch closes it.
					MyApp.getInstance().startProgressDialog(CheZhu_RegisterActivity.this);
					new Thread(new Runnable(){
						public void run(){
							// The phone check runs first. A map whose success flag is true sends
							// message 0, which starts the actual registration, and anything else
							// sends 1.
							map=mRemotingService.getCarOwnerRegByPhone(telephone);
							if(map!=null && (Boolean) map.get("success"))
							{
								handler.sendEmptyMessage(0);
							}else
							{
								handler.sendEmptyMessage(1);
							}
						}
					}).start();
				}
			}
			
		});
		
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(CheZhu_RegisterActivity.this, CheZhu_LoginActivity.class);
				startActivity(intent);
			}
		});
		
		btn_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(!agree){
					btn_agree.setImageResource(R.drawable.click_on);
					agree=true;
				}else
				{
					btn_agree.setImageResource(R.drawable.click_off);
					agree=false;
				}
			}
		});
		
		getId.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				telephone=et_telephone.getText().toString();
				if(telephone==null || "".equals(telephone))
				{
					toast=Toast.makeText(CheZhu_RegisterActivity.this, "请输入手机号码", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else if(!isMobileNO(telephone))
				{
					toast=Toast.makeText(CheZhu_RegisterActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else{
					getId.setBackgroundResource(R.drawable.gray_round);
				
					// Stays disabled until timeHandler receives 0, so another code cannot be
					// requested during the countdown.
					getId.setClickable(false);
					getId.setText("重新获取(60)");
					new Thread(new Runnable(){
						public void run(){
							// Posts 59 down to 0, one per second. The label goes from 60 to 59
							// after the first second, and the control is restored after 60
							// seconds.
							for(int i=59;i>=0;i--)
							{
								try {
									Thread.sleep(1000);
									timeHandler.sendEmptyMessage(i);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}).start();
					
					telephone=et_telephone.getText().toString();
					Log.i("yj","telephone="+telephone);
					new Thread(new Runnable(){
						public void run(){
							Log.i("yj","getId Thread");
							identityMap=mRemotingService.SendMessages(telephone);
							// Only failures are posted, so a successful send gives no feedback. A
							// null map posts 1, but iHandler then shows nothing because it
							// requires a map.
							if(identityMap==null || !(Boolean)identityMap.get("success"))
							{
								iHandler.sendEmptyMessage(1);
							}
						}
					}).start();
					
				}
			}
		});
	}
	
	private Handler timeHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// 0 is the last tick: it restores the orange background, clickability and original
			// label.
			if(msg.what==0)
			{
				getId.setBackgroundResource(R.drawable.orange_round);
				
				getId.setClickable(true);
				getId.setText("获取验证码");
				
			}else{
				getId.setText("重新获取"+"("+msg.what+")");
			}
		}
	};
	
	//发送短信Handler
	private Handler iHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==1 && identityMap!=null)
			{
				toast=Toast.makeText(CheZhu_RegisterActivity.this, (String)identityMap.get("message"), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	};
	
	//数据更新显示
	private Handler handler=new Handler(){
		
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what)
			{
			case 0:
				
				// The second request runs on a new thread because this handler executes on the
				// main thread. The progress dialog opened by the click is still showing.
				new Thread(new Runnable(){
					public void run(){
						map=mRemotingService.insertCarOwnerReg(telephone, password, content);
						if(map!=null && (Boolean) map.get("success"))
						{
							registerHandler.sendEmptyMessage(0);
						}else
						{
							registerHandler.sendEmptyMessage(1);
						}
					}
				}).start();
				
				break;
			case 1:
				MyApp.getInstance().stopProgressDialog();
				// A null map means the phone check request itself failed. A map with a false
				// success flag is reported as the number already being registered.
				toast=Toast.makeText(CheZhu_RegisterActivity.this, map==null ? "注册失败！" : "该手机号已经注册", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
		}
	};
	
	//数据更新显示
		private Handler registerHandler=new Handler(){
			
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				MyApp.getInstance().stopProgressDialog();
				switch(msg.what){
				
				case 0:
					
					// Phone and password go into MyApp's static fields, but only the phone is
					// written to shared preferences, together with isRegister true and
					// isInformation false. Each commit writes synchronously.
					MyApp.telephone=telephone;
					MyApp.password=password;
					MyApp.mSharedPreferences.edit().putString("telephone", telephone).commit();
					MyApp.isRegister=true;
					MyApp.mSharedPreferences.edit().putBoolean("isRegister", MyApp.isRegister).commit();
					
					MyApp.isInformation=false;
					MyApp.mSharedPreferences.edit().putBoolean("isInformation", MyApp.isInformation).commit();
					
					toast=Toast.makeText(CheZhu_RegisterActivity.this, "注册成功！请完善信息", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					
					// Finishes this screen through MyApp, then opens CheZhu_InformationActivity so
					// the user can complete their details.
					MyApp.getInstance().finishActivity();
					
					Intent intent=new Intent(CheZhu_RegisterActivity.this, CheZhu_InformationActivity.class);
					startActivity(intent);
					
					break;
				case 1:
					// Covers both a null response and a false success flag from insertCarOwnerReg.
					toast=Toast.makeText(CheZhu_RegisterActivity.this, "注册失败！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					
					break;
				}
			}
		};
	
	private void viewLoad(){
		btn_register=(Button)findViewById(R.id.button1);
		btn_login=(Button)findViewById(R.id.button2);
		btn_agree=(ImageView)findViewById(R.id.btn_agree);
		
		et_telephone=(EditText)findViewById(R.id.et_telephone);
		et_identify=(EditText)findViewById(R.id.et_identify);
		et_password=(EditText)findViewById(R.id.et_password);
		
		getId=(TextView)findViewById(R.id.tv2);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		super.setText("注册");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
    	// Only the first Back event (repeat count 0) is consumed and closes the screen through
    	// MyApp. Repeats and other keys go to the default handling.
    	if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0) {
    		MyApp.getInstance().finishActivity();
    		flag=true;
        }else{
        	flag=super.onKeyDown(keyCode, event);
        }
    	return flag;
	}
	
	/**
	 * 验证手机格式
	 */
	public boolean isMobileNO(String mobiles) {
		// Requires exactly 11 digits: 13 plus any digit, 15 plus a digit other than 4, or 18 plus
		// 0 or 5 to 9, then eight more digits. For example, 13812345678 matches, while 15412345678
		// and 18112345678 do not.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	
}
