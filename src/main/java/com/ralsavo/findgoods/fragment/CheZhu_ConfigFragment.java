/*
 * Settings screen whose exit button logs the user out. It clears the in-memory login flag and
 * userId on MyApp, writes the same cleared values to shared preferences so they stay cleared after
 * a restart, calls MyApp's finishActivity and then opens MainActivity.
 */
package com.ralsavo.findgoods.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralsavo.findgoods.MainActivity;
import com.ralsavo.findgoods.MyApp;
import com.ralsavo.findgoods.R;

public class CheZhu_ConfigFragment extends TitleFragment {

	private View view;
	private Button btn_exit;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view != null) {
			// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，
			// 要不然会发生这个rootview已经有parent的错误。
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.fragment_chezhu_config, null);
			viewLoad();			
			setListener();
		}
		
		return view;
	}
	
	private void viewLoad() {
		btn_exit = (Button) view.findViewById(R.id.btn_exit);
	}
	
	private void setListener() {
		btn_exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyApp.isLogin = false;
				MyApp.userId = "";
				// Each preference is written in its own edit and commit, and commit writes
				// synchronously on the main thread, so both are stored before the new screen
				// starts.
				MyApp.getInstance().mSharedPreferences.edit().putString("userId", "").commit();
				MyApp.getInstance().mSharedPreferences.edit().putBoolean("isLogin", false).commit();
				MyApp.getInstance().finishActivity();
				// 退出登录，返回首页
				Intent intent = new Intent(getActivity(), MainActivity.class);
				getActivity().startActivity(intent);
			}
		});
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		init();
	}
	
	private void init() {
		super.setText("设置");
	}
}
