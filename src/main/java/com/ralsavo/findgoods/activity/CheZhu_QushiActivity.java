/*
 * Shows a goods owner's shipment trend rows for a Month value from 1 to 6. onCreate reads
 * goodsOwnerId from the extras and fetches rows on a worker thread, and handler then sets a fresh
 * adapter on the main thread. Picking an entry in MySpinner changes qushi_spinner_tv's text. The
 * text watcher maps that text to Month and fetches again, and sortHandle swaps the new rows into
 * the existing adapter. list and mAdapter are shared by both handlers, and Month is written on the
 * main thread and read by the worker threads.
 */
package com.ralsavo.findgoods.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsavo.findgoods.MyApp;
import com.ralsavo.findgoods.R;
import com.ralsavo.findgoods.adapter.QushiListAdapter;
import com.ralsavo.findgoods.entity.Qushi;
import com.ralsavo.findgoods.util.RemotingService;
import com.ralsavo.findgoods.view.MySpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * 车主端 货主发货趋势
 */

@SuppressLint("HandlerLeak")
public class CheZhu_QushiActivity extends BaseActivity{
	

	/**
	 * Built anew on each click of qushi_spinner, so every popup starts from a fresh instance.
	 */
	private MySpinner mySpinner;
	
	//列表容器
	private LinearLayout qushi_spinner;
	private TextView qushi_spinner_tv;
	private ListView qushi_listview;
	
	private QushiListAdapter mAdapter;
	/**
	 * Rows shown by mAdapter. The initial load assigns this field from the worker thread, and
	 * sortHandle later refills the same object in place.
	 */
	private List<Qushi> list;

	//后台接口
	private RemotingService mRemotingService;

	//货主ID
	private int goodsOwnerId;
	//月份
	private int Month;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_chezhu_qushi);
		
		viewLoad();

		setListener();
		
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		// Without extras no request is made and the list stays empty.
		if(bundle!=null)
		{
			goodsOwnerId=bundle.getInt("goodsOwnerId");
			// The initial load always uses Month 1, the value the watcher assigns for the sort1
			// string.
			Month=1;
			
			mRemotingService=new RemotingService(this);
			
			MyApp.getInstance().startProgressDialog(this);
			new Thread(new Runnable(){
				public void run(){
					
					list=mRemotingService.getShipmentTrendsWeb(MyApp.userId, goodsOwnerId, Month);
					
					// A null result sends message 1, which handler answers only by closing the
					// progress dialog.
					if(list!=null)
					{
						handler.sendEmptyMessage(0);
					}
					else
					{
						handler.sendEmptyMessage(1);
					}
				}
			}).start();
		}
	}
	
	private void setListener(){
		qushi_spinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mySpinner=new MySpinner(CheZhu_QushiActivity.this, qushi_spinner, qushi_spinner_tv);
				
				// Six entries in the same order the watcher maps to Month 1 through 6; reordering
				// one side without the other shifts the mapping.
				String[] strs=new String[6];
				strs[0] = getResources().getString(R.string.sort1);
				strs[1] = getResources().getString(R.string.sort2);
				strs[2] = getResources().getString(R.string.sort3);
				strs[3] = getResources().getString(R.string.sort4);
				strs[4] = getResources().getString(R.string.sort5);
				strs[5] = getResources().getString(R.string.sort6);
				mySpinner.setList(CheZhu_QushiActivity.this, strs);
				
				mySpinner.showPopupWindow(qushi_spinner);
			}
		});
		
		qushi_spinner_tv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Reads the view's text rather than s. Text matching none of the six strings
				// leaves Month unchanged but still triggers a reload. Example: selecting the sort4
				// string sets Month to 4 before the request starts.
				String text=qushi_spinner_tv.getText().toString();
				
				if (getResources().getString(R.string.sort1).equals(text)) {
					Month = 1;
				} else if (getResources().getString(R.string.sort2).equals(text)) {
					Month = 2;
				} else if (getResources().getString(R.string.sort3).equals(text)) {
					Month = 3;
				} else if (getResources().getString(R.string.sort4).equals(text)) {
					Month = 4;
				} else if (getResources().getString(R.string.sort5).equals(text)) {
					Month = 5;
				} else if (getResources().getString(R.string.sort6).equals(text)) {
					Month = 6;
				}
				
				Log.i("yj","Month="+Month);
				MyApp.getInstance().startProgressDialog(CheZhu_QushiActivity.this);
				new Thread(new Runnable(){
					public void run(){
						List<Qushi> aList = mRemotingService.getShipmentTrendsWeb(MyApp.userId, goodsOwnerId, Month);
						// A failed request keeps the old rows. The new rows go to sortHandle,
						// which shows them on the main thread.
						if(aList==null)
							sortHandle.sendEmptyMessage(1);
						else
						{
							sortHandle.obtainMessage(0, aList).sendToTarget();
						}
					}
				}).start();
			}
		});
	}

	private Handler sortHandle=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			MyApp.getInstance().stopProgressDialog();
			switch(msg.what){
			
			case 0:
				// If the first load failed, mAdapter is still null, so a new empty list and
				// adapter are created here before filling.
				if(mAdapter==null){
					list=new ArrayList<Qushi>();
					mAdapter=new QushiListAdapter(CheZhu_QushiActivity.this,list);
					qushi_listview.setAdapter(mAdapter);
				}
				// The adapter was constructed with this list object. Clearing and refilling it in
				// place, then calling notifyDataSetChanged, redraws the rows without replacing the
				// adapter.
				list.clear();
				list.addAll((List<Qushi>) msg.obj);
				mAdapter.notifyDataSetChanged();
				break;
				
			}
		}
	};

	private void viewLoad() {
		qushi_spinner=(LinearLayout)findViewById(R.id.qushi_spinner);
		qushi_spinner_tv=(TextView)findViewById(R.id.qushi_spinner_tv);
		qushi_listview=(ListView)findViewById(R.id.qushi_listview);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Passes the heading text to BaseActivity on every resume.
		super.setText("货主发货趋势");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
    	// Only the first Back event (repeat count 0) is consumed and closes the screen through
    	// MyApp. Held-key repeats and other keys fall through to the default handling.
    	if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0) {
    		MyApp.getInstance().finishActivity();
    		flag=true;
        }else{
        	flag=super.onKeyDown(keyCode, event);
        }
    	return flag;
	}
	
	//数据更新显示
	private Handler handler=new Handler(){
		
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			MyApp.getInstance().stopProgressDialog();
			switch(msg.what){
			
			case 0:
				// Wraps the list the worker thread filled. Later selections reuse this adapter
				// through sortHandle.
				mAdapter=new QushiListAdapter(CheZhu_QushiActivity.this, list);
				qushi_listview.setAdapter(mAdapter);
				break;
			
			}
		}
	};
}
