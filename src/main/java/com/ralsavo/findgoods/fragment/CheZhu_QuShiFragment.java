/*
 * Shows a goods owner's shipment trends in a list and reloads them when the user picks a period
 * from a dropdown. On its first onCreateView it inflates and binds the views, reads the owner ID
 * from the arguments, and fetches rows for period 1 on a background thread. handler then binds
 * those rows to a new adapter on the main thread. Picking an entry in MySpinner changes
 * qushi_spinner_tv, whose TextWatcher maps the text to Month 1 to 6 and fetches again. sortHandle
 * then copies the new rows into the adapter's list. Later onCreateView calls reuse the cached view
 * without fetching.
 */
package com.ralsavo.findgoods.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class CheZhu_QuShiFragment extends TitleFragment {
	private View view;
	private RemotingService mRemotingService;// 网络服务
	private List<Qushi> list;// list数据
	private QushiListAdapter mAdapter;// BaseAdapter

	private Activity activity;

	private int goodsOwnerId;// 货主ID
	/**
	 * Period from 1 to 6 sent as the third argument of getShipmentTrendsWeb; it is shared by the
	 * first load and every reload.
	 */
	private int Month;

	private LinearLayout qushi_spinner;
	private TextView qushi_spinner_tv;
	private ListView qushi_listview;
	private MySpinner mySpinner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so the cached view is detached from the old one before
		// it is returned again. This branch starts no new load.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.fragment_chezhu_qushi, null);
			// The stored activity is replaced only when it is unset or already finishing.
			if (activity == null) {
				activity = getActivity();
			} else {
				if (activity.isFinishing()) {
					activity = getActivity();
				}
			}

			viewLoad();// 控件加载
			setListener();

			// Bundle.getInt yields 0 when "goodsOwnerId" is absent.
			goodsOwnerId = getArguments().getInt("goodsOwnerId");
			Month = 1;
			mRemotingService = new RemotingService(activity);
			MyApp.getInstance().startProgressDialog(activity);
			// The request runs off the main thread and writes the list field directly. Message 0
			// makes handler bind that list; message 1 only closes the progress dialog.
			new Thread(new Runnable() {

				@Override
				public void run() {
					list = mRemotingService.getShipmentTrendsWeb(MyApp.userId,
							goodsOwnerId, Month);
					if (list != null) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
				}
			}).start();
		}

		return view;
	}

	private void setListener() {
		// 下拉框点击事件
		qushi_spinner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A new MySpinner is built on every click. The order of the six strings matches
				// Month 1 to 6 in afterTextChanged.
				mySpinner = new MySpinner(getActivity(), qushi_spinner,
						qushi_spinner_tv);
				// 获取排序数组
				String[] strs = new String[] {
						getResources().getString(R.string.sort1),
						getResources().getString(R.string.sort2),
						getResources().getString(R.string.sort3),
						getResources().getString(R.string.sort4),
						getResources().getString(R.string.sort5),
						getResources().getString(R.string.sort6) };
				mySpinner.setList(getActivity(), strs);
				mySpinner.showPopupWindow(qushi_spinner);
			}
		});
		qushi_spinner_tv.addTextChangedListener(new TextWatcher() {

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
				// Text matching none of the six strings leaves Month unchanged, but the reload
				// below still runs with the previous value. For example, picking the sort3 entry
				// sets Month to 3 and fetches three's data.
				String str = qushi_spinner_tv.getText().toString();
				if (getResources().getString(R.string.sort1).equals(str)) {
					Month = 1;
				} else if (getResources().getString(R.string.sort2).equals(str)) {
					Month = 2;
				} else if (getResources().getString(R.string.sort3).equals(str)) {
					Month = 3;
				} else if (getResources().getString(R.string.sort4).equals(str)) {
					Month = 4;
				} else if (getResources().getString(R.string.sort5).equals(str)) {
					Month = 5;
				} else if (getResources().getString(R.string.sort6).equals(str)) {
					Month = 6;
				}
				Log.i("yj", "Month=" + Month);
				MyApp.getInstance().startProgressDialog(activity);
				new Thread(new Runnable() {

					@Override
					public void run() {
						List<Qushi> aList = mRemotingService.getShipmentTrendsWeb(
								MyApp.userId, goodsOwnerId, Month);
						// The new rows go to sortHandle, which shows them on the main thread. On a
						// failed request sortHandle gets 1 and only closes the progress dialog.
						if (aList != null) {
							sortHandle.obtainMessage(0, aList).sendToTarget();
						} else {
							sortHandle.sendEmptyMessage(1);
						}
					}
				}).start();
			}
		});

	}

	private void viewLoad() {
		qushi_spinner = (LinearLayout) view.findViewById(R.id.qushi_spinner);
		qushi_spinner_tv = (TextView) view.findViewById(R.id.qushi_spinner_tv);
		qushi_listview = (ListView) view.findViewById(R.id.qushi_listview);

	}

	@Override
	public void onResume() {
		super.onResume();
		init();
	}

	/**
	 * Runs on every resume, so the title is set again each time the fragment returns.
	 */
	private void init() {
		super.setText("货主发货趋势");
	}

	/**
	 * If the first load failed, mAdapter is still null, so this handler makes an empty list and
	 * adapter before filling it. It always closes the progress dialog, whatever the message.
	 */
	private Handler sortHandle = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			MyApp.getInstance().stopProgressDialog();
			switch (msg.what) {
			case 0:
				if (mAdapter == null) {
					list = new ArrayList<Qushi>();
					mAdapter = new QushiListAdapter(activity, list);
					qushi_listview.setAdapter(mAdapter);
				}
				// The list is changed in place because the adapter holds this same list instance,
				// so the adapter must be told to redraw.
				list.clear();
				list.addAll((List<Qushi>) msg.obj);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Binds the list field filled by the first load's thread; msg.obj is not used here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			MyApp.getInstance().stopProgressDialog();
			switch (msg.what) {
			case 0:
				mAdapter = new QushiListAdapter(activity, list);
				qushi_listview.setAdapter(mAdapter);
				break;

			default:
				break;
			}
		};
	};

}
