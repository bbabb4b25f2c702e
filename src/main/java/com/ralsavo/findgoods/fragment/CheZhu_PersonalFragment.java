/*
 * Shows the car owner's profile header and a menu of buttons. Each time the fragment resumes, it
 * opens a progress dialog and fetches the profile by phone and user id on a worker thread. handler
 * then closes the dialog, fills in the name, the verification label and the avatar, and keeps the
 * map. The car, city, config and jif buttons pass a "position" from 1 to 4 to mCallback. The
 * avatar opens CheZhu_ModifyActivity with the stored name and head. The dial button asks for
 * confirmation before calling the number in its title.
 */
package com.ralsavo.findgoods.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsavo.findgoods.MyApp;
import com.ralsavo.findgoods.R;
import com.ralsavo.findgoods.activity.CheZhu_ModifyActivity;
import com.ralsavo.findgoods.util.RemotingService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class CheZhu_PersonalFragment extends NoTitleFragment implements View.OnClickListener{
	private View view;
	/**
	 * The activity this fragment was created in. It is reassigned only when null or finishing.
	 */
	private Activity activity;
	private Button car,city,config,jifen,personal_btn_dial;
	private RemotingService mRemotingService;
	/**
	 * Last profile map received in message 0. It is read by onClick for the avatar; it stays null
	 * until the first successful load.
	 */
	private Map<String, Object> map;
	private ImageView personal_iv;
	private TextView personal_tv,personal_isidentify;

	/**
	 * True hides the personal_isidentify label; false shows it.
	 */
	private boolean ExamineState;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyApp.getInstance().stopProgressDialog();
			switch (msg.what) {
				case 0:
					map = (Map<String, Object>) msg.obj;
					Log.i("yj", "head=" + (String)map.get("Head"));
					personal_tv.setText((String)map.get("name"));
					ExamineState = (boolean)map.get("ExamineState");

					if(ExamineState == true){
						personal_isidentify.setVisibility(View.GONE);
					}else{
						personal_isidentify.setVisibility(View.VISIBLE);
					}
					ImageLoader.getInstance().displayImage((String)map.get("Head"), personal_iv);
					break;
			}
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Same reuse pattern as the order fragment: a cached view is detached from its old parent,
		// and setup runs only on first inflation.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.fragment_chezhu_personal, null);
			if (activity == null || activity.isFinishing()) {
				activity = getActivity();
			}
			mRemotingService = new RemotingService(activity);
			viewload();
			setlistener();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the edit screen reloads the name and avatar.
		MyApp.getInstance().startProgressDialog(activity);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> map = mRemotingService.GetCarOwnerByPhone(MyApp.telephone,MyApp.userId);
				// Message 0 is sent only when the map exists and its "success" value is true, and
				// carries this map; otherwise 1.
				if (map != null && (boolean) map.get("success") ) {
					handler.obtainMessage(0, map).sendToTarget();
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	private void setlistener() {
		car.setOnClickListener(this);
		city.setOnClickListener(this);
		config.setOnClickListener(this);
		jifen.setOnClickListener(this);
		personal_iv.setOnClickListener(this);
		personal_btn_dial.setOnClickListener(this);
	}

	private void viewload() {
		car = (Button) view.findViewById(R.id.car);
		city = (Button) view.findViewById(R.id.city);
		config = (Button) view.findViewById(R.id.config);
		jifen = (Button) view.findViewById(R.id.jif);
		
		personal_iv = (ImageView) view.findViewById(R.id.personal_iv);
		personal_tv = (TextView) view.findViewById(R.id.personal_tv);
		personal_isidentify = (TextView) view.findViewById(R.id.personal_isidentify);
		personal_btn_dial = (Button) view.findViewById(R.id.personal_btn_dial);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A fresh Bundle is built per click. For the four menu buttons it carries only "position".
		Bundle bundle = new Bundle();
		switch (id) {
		case R.id.car:
			bundle.putInt("position", 1);
			mCallback.onArticleSelected(bundle, this);
			System.out.println(1);
			break;

		case R.id.city:
			bundle.putInt("position", 2);
			mCallback.onArticleSelected(bundle, this);
			System.out.println(2);
			break;
		case R.id.config:
			bundle.putInt("position", 3);
			mCallback.onArticleSelected(bundle, this);
			System.out.println(3);
			break;
		case R.id.jif:
			bundle.putInt("position", 4);
			mCallback.onArticleSelected(bundle, this);
			System.out.println(4);
			break;
		case R.id.personal_iv:
			// The map's "Head" value is sent under the key "head". Missing values are left out,
			// and before the first load the bundle is empty.
			Intent intent = new Intent(activity,CheZhu_ModifyActivity.class);
			if (map != null){
				if (map.get("name") != null) {
					bundle.putString("name", (String) map.get("name"));
				}
				if (map.get("Head") != null) {
					bundle.putString("head", (String) map.get("Head"));
				}
			}
			intent.putExtras(bundle);
			activity.startActivity(intent);
			break;
			
		case R.id.personal_btn_dial:
			// The positive button places the call; the negative button has no listener and only
			// dismisses the dialog.
			new AlertDialog.Builder(activity).setTitle("确定拨打客服电话："+"05550100000"+"吗？")
			.setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ACTION_CALL dials straight away without the dialer screen and needs the
					// CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
							+"05550100000"));
					activity.startActivity(intent);
				}
			}).setNegativeButton("否",null).create().show();
			break;
		}

	}

}
