/*
 * Lets the user change their display name and head picture and posts both to the server. onCreate
 * fills the form from the "name" and "head" intent extras. Tapping the avatar opens ImageActivity
 * for a result. onActivityResult saves the chosen picture to external storage and keeps that copy
 * in the head field. The confirm button then builds a multipart POST from the stored telephone,
 * the typed name and that file, and reports the outcome with a centred toast, closing the screen
 * on success.
 */
package com.ralsavo.findgoods.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.ralsavo.findgoods.MyApp;
import com.ralsavo.findgoods.R;
import com.ralsavo.findgoods.util.PictureUtil;
import com.ralsavo.findgoods.view.CircleImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.http.Header;

public class CheZhu_ModifyActivity extends BaseActivity{
	private String name;
	private String headStr;
	/**
	 * Endpoint that receives the multipart modify request.
	 */
	private static final String URL="http://api.example:20000/CarOwner/CarOwnerReg/GetModify";
	private CircleImageView modify_iv;
	private EditText modify_et;
	private Button btn_modify,btn_cancel;
	/**
	 * Set only after a picked image was saved successfully, so null means no picture is uploaded.
	 */
	private File head;
	private Map<String,Object> map;
	private Toast toast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_chezhu_modify);
		// Views must be looked up before setListener and iniData touch them.
		viewLoad();
		setListener();
		Intent i=getIntent();
		Bundle b=i.getExtras();
		// Without extras the form stays empty and no remote avatar is loaded.
		if (b!=null) {
			name=b.getString("name");
			headStr=b.getString("head");
			iniData();
		}
	}

	private void setListener() {
		modify_iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(CheZhu_ModifyActivity.this,ImageActivity.class);
				// Request code 1 is sent, but onActivityResult does not check it and relies on
				// result code 2 alone.
				startActivityForResult(intent, 1);
			}
		});
		btn_modify.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendPostRequest();
			}
		});
		
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyApp.getInstance().finishActivity();
			}
		});
		
	}

	private void iniData() {
		modify_et.setText(name);
		if (headStr!=null) {
			ImageLoader.getInstance().displayImage(headStr, modify_iv);
		}
	}

	private void viewLoad() {
		modify_iv=(CircleImageView)findViewById(R.id.modify_iv);
		modify_et=(EditText)findViewById(R.id.modify_et);
		btn_modify = (Button) findViewById(R.id.btn_modify);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		super.setText("修改信息");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acting only when the repeat count is 0 means holding the back key closes the screen
		// once, not repeatedly.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0) {
			MyApp.getInstance().finishActivity();
			  return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@SuppressLint("SimpleDateFormat") @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("yj", "-------->onActivityResult requestCode="+requestCode);
		Log.i("yj", "-------->onActivityResult resultCode="+resultCode);
		// Result code 2 with data means the picker returned a "path" extra.
		if (resultCode==2&&data!=null) {
			String path=data.getExtras().getString("path");
			Log.i("yj", "路径是："+path);
			Bitmap bmp=PictureUtil.getimage(path);
			
			// save the picked image under a timestamped name on external storage
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");  
	        String date = sDateFormat.format(new Date());  
	        // The leading slash lets the name be appended directly to the external storage
	        // directory path, giving something like /logitics_yyyyMMdd_HHmmss.jpg, which is unique
	        // per second.
	        String name = "/logitics_"+date+".jpg";
			boolean isOk=PictureUtil.saveBitmap2file(bmp, name);
			Log.i("yj", "图片目录："+Environment.getExternalStorageDirectory());
			Log.i("yj", "isOk="+isOk);
			if (isOk) {
				// If saving failed, head keeps its earlier value, which may be null or a
				// previously picked image.
				head= new File(Environment.getExternalStorageDirectory()+name);
			}
			// The preview is loaded from the original path, not the saved copy, so it shows even
			// when saving failed.
			Glide.with(this)  
            .load(path)  
            .centerCrop()  
            .into(modify_iv);
		}
		
		
	}
	
	
	private void sendPostRequest() {
		MyApp.getInstance().startProgressDialog(this);
		RequestParams params=new RequestParams();
		// The name is re-read at send time so edits are included; an empty field sends no name
		// parameter at all.
		name=modify_et.getText().toString();
		
		params.add("telephone", MyApp.telephone);
		if (name!=null&&!"".equals(name)) {
			params.add("name", name);
		}
		
		try {
			if (head!=null) {
				// put with a File throws FileNotFoundException if the file is gone; the catch lets
				// the request continue without the picture.
				params.put("head", head);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		AsyncHttpClient client=new AsyncHttpClient();
		// 120000 ms gives the upload two minutes before onFailure fires.
		client.setTimeout(120000);
		client.post(URL, params,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				MyApp.getInstance().stopProgressDialog();
				String json=new String(responseBody);
				Log.i("yj", "请求成功！json="+json);
				map=(Map<String,Object>)JSON.parse(json);
				// Success needs a parsed map whose "success" value is true; anything else shows
				// the failure toast and keeps the screen open.
				if (map!=null&&(Boolean)map.get("success")) {
					toast=Toast.makeText(CheZhu_ModifyActivity.this, "修改信息成功！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					MyApp.getInstance().finishActivity(CheZhu_ModifyActivity.class);
				}else {
					toast=Toast.makeText(CheZhu_ModifyActivity.this, "修改信息失败！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyApp.getInstance().stopProgressDialog();
				Log.i("yj", "请求失败！");
				MyApp.getInstance().stopProgressDialog();
				toast=Toast.makeText(CheZhu_ModifyActivity.this, "修改信息失败！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
		
		
	}

}
