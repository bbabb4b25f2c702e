/*
 * Shows the common cities of the user identified by MyApp.telephone and MyApp.userId in a grid,
 * and lets the user add or delete them through a remote service. The list is loaded once, on the
 * first onResume. Adding goes through ZuoBiaoActivity and comes back via onActivityResult, while
 * deleting starts from a grid tap and a confirm dialog. Each remote call runs on a fresh worker
 * thread, stores its response in the shared map field, then messages one of three main-thread
 * Handlers, which stop the progress dialog and update list and the grid's adapter.
 */
package com.ralsavo.findgoods.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.ralsavo.findgoods.MyApp;
import com.ralsavo.findgoods.R;
import com.ralsavo.findgoods.activity.ZuoBiaoActivity;
import com.ralsavo.findgoods.adapter.CheZhu_CityAdapter;
import com.ralsavo.findgoods.util.RemotingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class CheZhu_CitySelectFragment extends TitleFragment {

	/**
	 * Root view cached across onCreateView calls, so the layout is inflated and the listeners are
	 * attached only once per fragment instance.
	 */
	private View view;
	private GridView mGridView;
	private Button btn_addcity;
	private RemotingService mRemotingService;
	private List<String> list;
	private CheZhu_CityAdapter adapter;
	/**
	 * Latest remote response, written by a worker thread and read by a Handler after the message
	 * arrives; the handler relies on no other request replacing it in between.
	 */
	private Map<String, Object> map;
	private Toast toast;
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
			view = inflater.inflate(R.layout.fragment_chezhu_cityselect, null);
			viewLoad();
			setListener();
			// Created only on first inflation; onResume runs after onCreateView, so init() finds
			// it ready.
			mRemotingService = new RemotingService(getActivity());
		}
		
		return view;
	}

	private void viewLoad() {
		mGridView = (GridView) view.findViewById(R.id.gridView1);
		btn_addcity = (Button) view.findViewById(R.id.btn_addcity);
	}

	private void setListener() {
		btn_addcity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Caps the grid at five cities: with 5 entries the button only shows a toast, with
				// 4 it opens the city picker.
				if(list.size()>=5){
					toast = Toast.makeText(getActivity(), "已经添加了5条！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else{
					// 选择城市
					Intent intent = new Intent(getActivity(), ZuoBiaoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("choice", 3);
					intent.putExtras(bundle);
					// Request code 3 must match case 3 in onActivityResult, which is the only code
					// handled there.
					startActivityForResult(intent, 3);
				}
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				
				// 对话框
				new AlertDialog.Builder(getActivity())
				.setMessage("是否删除?").setPositiveButton("是", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyApp.getInstance().startProgressDialog(getActivity());
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// position was captured when the item was tapped. The local entry
								// is removed only after the server reports success, by deleteCityHandler
								// on the main thread, which then refreshes the grid.
								map = mRemotingService.delCommCity(MyApp.telephone, list.get(position), MyApp.userId);
								// A null response or a false success value both lead to the
								// failure toast; the response must carry a Boolean under "success"
								// for the cast to work.
								if(map!=null&&(Boolean)map.get("success")){
									// 删除
									deleteCityHandler.obtainMessage(0, position, 0).sendToTarget();
								}else{
									deleteCityHandler.sendEmptyMessage(1);
								}
							}
						}).start();
						
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
			}
		});
	}
	

	@Override
	public void onResume() {
		super.onResume();
		Log.i("yj", "CitySelect onResume");
		init();
	}

	private void init() {
		super.setText("常用城市");
		// list doubles as a loaded-once flag: it is set to an empty list before the request
		// starts, so later resumes only reset the title and never reload.
		if(list==null){
			list = new ArrayList<String>();
			// 获取车主城市
			MyApp.getInstance().startProgressDialog(getActivity());
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					map = mRemotingService.getCommCityByCarOwnerRegID(MyApp.telephone, MyApp.userId);
					if(map!=null&&(Boolean)map.get("success")){
						handler.sendEmptyMessage(0);
					}else{
						handler.sendEmptyMessage(1);
					}
				}
			}).start();
		}
		
	}
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyApp.getInstance().stopProgressDialog();
			// Only a successful load (what 0) fills the grid; a failure just dismisses the
			// progress dialog and leaves list empty with no adapter set.
			switch (msg.what) {
			case 0:
				list = (List<String>)map.get("cityList");
				adapter = new CheZhu_CityAdapter(getActivity(), list);
				mGridView.setAdapter(adapter);
				break;
			}
		}
		
	};
	
	private Handler addCityHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyApp.getInstance().stopProgressDialog();
			switch (msg.what) {
			case 0:
				list.add((String) msg.obj);
				// Without a first load there is no adapter yet.
				if (adapter == null) {
					adapter = new CheZhu_CityAdapter(getActivity(), list);
					mGridView.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
		
	};
	
	private Handler deleteCityHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyApp.getInstance().stopProgressDialog();
			switch (msg.what) {
			case 0:
				// arg1 is an int, so this calls remove(int) and drops the entry at that index
				// rather than searching for a matching object.
				list.remove(msg.arg1);
				toast = Toast.makeText(getActivity(), "删除成功！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				adapter.notifyDataSetChanged();
				break;
			case 1:
				toast = Toast.makeText(getActivity(), "删除失败！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
		}
		
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("yj", "CitySelect onActivityResult");
		// Only a result code of 1 is acted on; any other result leaves the list unchanged.
		if (resultCode == 1) {
			switch (requestCode) {
			case 3:
				MyApp.getInstance().startProgressDialog(getActivity());
				String city = data.getExtras().getString("city");
				Log.i("yj", "city=" + city);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						boolean flag = false;
						// Exact, case-sensitive string comparison: the server is asked to insert
						// the city only if no existing entry equals it.
						for (int i = 0; i < list.size(); i++) {
							if(city.equals(list.get(i))){
								flag = true;
							}
						}
						if(!flag){
							// 添加常用城市
							map = mRemotingService.insertCommCity(MyApp.telephone, city, MyApp.userId);
							if(map!=null&&(Boolean)map.get("success")){
								addCityHandler.obtainMessage(0, city).sendToTarget();
							}else{
								addCityHandler.sendEmptyMessage(1);
							}
						}else{
							MyApp.getInstance().stopProgressDialog();
							// The toast is shown on the main thread, so this worker ends.
							new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
							toast = Toast.makeText(getActivity(), city+"已经添加了", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							}});
						}
					}
				}).start();
				
				break;
			}
		}
	}
}
