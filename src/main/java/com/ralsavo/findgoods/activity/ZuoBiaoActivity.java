/*
 * Lets the user pick a province and then a city from popup lists, and hands both labels back to
 * the activity that started this screen. Tapping the province row opens a MySpinner filled from
 * CountryUtil.getProvinces(), which is given provinces_tv. A text watcher on that label resets the
 * city label and rebinds the city row, either to list that province's cities or, while the
 * placeholder is shown, to show a toast. Confirm returns result code 1 with "city" and "province"
 * extras, the hardware back key returns code 0, and the title is set on each resume from the
 * launching intent's "choice" extra.
 */
package com.ralsavo.findgoods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavo.findgoods.MyApp;
import com.ralsavo.findgoods.R;
import com.ralsavo.findgoods.util.CountryUtil;
import com.ralsavo.findgoods.view.MySpinner;

public class ZuoBiaoActivity extends BaseActivity {
	private RelativeLayout provinces, citys;
	private TextView provinces_tv, citys_tv;
	/**
	 * Placeholder texts shown before a choice is made; the listeners compare the labels against
	 * these to decide whether a province has been picked.
	 */
	private static final String PROVINCE = "--选择省份--";
	private static final String CITY = "--选择市--";
	private MySpinner mySpinner;
	private Button btn_confirm, btn_cancel;
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_zuobiao);
		viewLoad();
		setListener();
	}

	private void setListener() {
		provinces.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new spinner is built on every tap, so the list always reflects the current
				// provinces from CountryUtil.
				mySpinner = new MySpinner(ZuoBiaoActivity.this, provinces,
						provinces_tv);
				String[] strs = CountryUtil.getProvinces();
				mySpinner.setList(ZuoBiaoActivity.this, strs, 16);
				mySpinner.showPopupWindow(provinces);
			}
		});
		// 判断省份是否已选值来更改城市的监听事件
		provinces_tv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// A real province is now shown, so any city picked for the previous province is
				// cleared back to the placeholder before the city row is rebound.
				if (!provinces_tv.getText().equals(PROVINCE)) {
					if (!citys_tv.getText().equals(CITY)) {
						citys_tv.setText(CITY);
					}
					citys.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							mySpinner = new MySpinner(ZuoBiaoActivity.this,
									citys, citys_tv);
							// The province text is read when the city row is tapped, not when the
							// listener is bound, so the list follows the latest province.
							String[] strs = CountryUtil
									.getCitys(provinces_tv.getText().toString());
							mySpinner.setList(ZuoBiaoActivity.this, strs, 16);
							mySpinner.showPopupWindow(citys);
						}
					});
				} else {
					// The province label went back to its placeholder, so the city row is bound
					// again to only warn instead of listing cities.
					citys.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (provinces_tv.getText().equals(PROVINCE)) {
								toast = Toast.makeText(ZuoBiaoActivity.this,
										"请选择省份！", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}
					});
				}
			}
		});
		// Initial binding for the city row, needed because the watcher only runs after the
		// province label first changes.
		citys.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (provinces_tv.getText().equals(PROVINCE)) {
					toast = Toast.makeText(ZuoBiaoActivity.this, "请选择省份！",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});

		btn_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle extras = new Bundle();
				// Both labels are sent exactly as shown, so a placeholder text is returned if
				// nothing was picked.
				extras.putString("city", citys_tv.getText().toString());
				extras.putString("province", provinces_tv.getText().toString());
				intent.putExtras(extras);
				setResult(1, intent);
				finish();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running iniData here rather than in onCreate refreshes the title every time the screen
		// comes back to the front.
		iniData();
	}

	// 加载数据
	private void iniData() {
		Intent intent = getIntent();
		// The launching intent must carry extras; a missing "choice" reads as 0 and falls to the
		// default case, leaving the title unchanged.
		int choice = intent.getExtras().getInt("choice");
		switch (choice) {
		case 1:
			super.setText("从出发地");
			break;
		case 2:
			super.setText("到目的地");
			break;
		case 3:
			super.setText("添加常用城市");
			break;
		default:
			break;
		}
	}

	// 获取控件
	private void viewLoad() {
		provinces = (RelativeLayout) findViewById(R.id.provinces);
		citys = (RelativeLayout) findViewById(R.id.citys);
		provinces_tv = (TextView) findViewById(R.id.provinces_tv);
		citys_tv = (TextView) findViewById(R.id.citys_tv);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
	}
	/**
	 * 点击系统物理返回键的调用监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled here; held-key repeats go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			setResult(0);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
