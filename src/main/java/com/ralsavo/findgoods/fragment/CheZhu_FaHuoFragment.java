/*
 * Shows a truck owner's list of goods offers, filtered by start and end place and ordered by the
 * sort choice, loaded page by page from RemotingService.getOrderListBySearch. Each load runs off
 * the main thread, in a plain Thread or an AsyncTask, and hands its rows back to the main thread
 * through one of three Handlers or onPostExecute. The first load is started from onCreateView.
 * Later loads come from place picks returned by ZuoBiaoActivity, the sort spinner, pull-down and
 * pull-up gestures, and a location fix. The fields StartAddress, EndAddress, Screening and
 * pageIndex are shared by all loads, and each load rewrites them before its request.
 */
package com.ralsavo.findgoods.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsavo.findgoods.MyApp;
import com.ralsavo.findgoods.R;
import com.ralsavo.findgoods.activity.ZuoBiaoActivity;
import com.ralsavo.findgoods.adapter.CheZhu_FahuoAdapter;
import com.ralsavo.findgoods.entity.Goods;
import com.ralsavo.findgoods.util.LocationUtils;
import com.ralsavo.findgoods.util.RemotingService;
import com.ralsavo.findgoods.view.MySpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 车主界面货源一览（发货信息一览）
 **/
public class CheZhu_FaHuoFragment extends TitleFragment {
	/**
	 * Inflated once and kept, so a later onCreateView returns the same tree with its listeners and
	 * loaded rows instead of rebuilding it.
	 */
	private View view;
	private PullToRefreshListView mlist;
	private MySpinner mySpinner;
	private LinearLayout fahuo_spinner, fahuo_from, fahuo_to;
	private TextView fahuo_spinner_tv, fahuo_from_tv, fahuo_to_tv;
	private Activity activity;

	/**
	 * One-based page number sent with every request. Each load sets it back to 1, except pull-up,
	 * which steps it forward and steps it back when the page comes back empty.
	 */
	private int pageIndex;
	private Toast toast;
	private LocationUtils mLocationUtils;
	/**
	 * Null means no filter on that end. Values come from the two place text views, and the
	 * R.string.buxian text is turned into null before a request.
	 */
	private String StartAddress, EndAddress;
	private String Screening;// 记录发送到服务器的排序参数，“1”起运时间，否则“0”

	private CheZhu_FahuoAdapter mAdapter;
	/**
	 * The adapter is built on this instance, so loads clear and refill it in place rather than
	 * swapping in a new list, and notifyDataSetChanged then shows the new rows.
	 */
	private List<Goods> list;
	private RemotingService mRemotingService;

	/**
	 * Receives the results of updateFromTextView and updateToTextView, whose rows arrive in
	 * msg.obj.
	 */
	private Handler toHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyApp.getInstance().stopProgressDialog();
			bindAdapterIfNone();
			// The list is emptied and refilled here, on the main thread, where the adapter reads it.
			list.clear();
			switch (msg.what) {
			// what 0 carries the rows that were found. what 1 means nothing was found.
			case 0:
				list.addAll((List<Goods>) msg.obj);
				mAdapter.notifyDataSetChanged();
				break;
			case 1:
				toast = Toast.makeText(activity, "没找到相应数据", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				mAdapter.notifyDataSetChanged();

				break;
			default:
				break;
			}
		};
	};

	/**
	 * Receives the result of iniData. The worker thread has already stored the rows in list, so
	 * these messages carry no object.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyApp.getInstance().stopProgressDialog();
			switch (msg.what) {
			// what 0 means the first load returned rows, what 1 that it found none or failed.
			// Both bind an adapter, over an empty list after a failure, so that the later loads
			// have a list and an adapter to refill.
			case 0:
			case 1:
				if (list == null) {
					list = new ArrayList<Goods>();
				}
				if (mAdapter == null) {
					mAdapter = new CheZhu_FahuoAdapter(activity, list);
				}
				mAdapter = new CheZhu_FahuoAdapter(activity, list);
				mlist.setAdapter(mAdapter);
				break;
			}
		}
	};

	/**
	 * Receives the loads started by a change of the sort text in the TextWatcher below.
	 */
	private Handler sortHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyApp.getInstance().stopProgressDialog();
			bindAdapterIfNone();
			switch (msg.what) {
			// what 0 carries the rows, which replace the shown ones here on the main thread. what 1
			// (a failed request) keeps the old rows. Both redraw.
			case 0:
				list.clear();
				list.addAll((List<Goods>) msg.obj);
			// Case 0 falls through into case 1, so both outcomes end with a redraw.
			case 1:
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/** Without a first load there is no adapter yet; one is bound over an empty list. */
	private void bindAdapterIfNone() {
		if (mAdapter == null) {
			list = new ArrayList<Goods>();
			mAdapter = new CheZhu_FahuoAdapter(activity, list);
			mlist.setAdapter(mAdapter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A View can have only one parent, so the kept view is detached from its old container
		// before it is returned for reattachment.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.fragment_chezhu_fahuo, null);
			if (activity == null || activity.isFinishing()) {
				activity = getActivity();
			}
			pageIndex = 1;
			viewload();
			setListener();
			// MyApp.city pre-fills the start place. If it is empty, StartAddress becomes null, the
			// first load runs without a start filter, and a location lookup is started below.
			fahuo_from_tv.setText(MyApp.city);
			mRemotingService = new RemotingService(activity);
			StartAddress = fahuo_from_tv.getText().toString();
			EndAddress = fahuo_to_tv.getText().toString();
			if ("".equals(StartAddress)) {
				StartAddress = null;
			}
			if (getResources().getString(R.string.buxian).equals(EndAddress)) {
				EndAddress = null;
			}
			// iniData runs before the location lookup. When onCity later fires, updateFromTextView
			// reloads page 1 filtered by the found city.
			iniData();
			if (StartAddress == null) {
				startLocation(new LocationUtils.LocationListener() {
					@Override
					public void onCity(String city) {
						MyApp.city = city;
						updateFromTextView(city);
					}
				});
			}
		}
		return view;
	}

	private void setListener() {
		mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int id,
					long arg3) {
				Bundle bundle = new Bundle();
				// The detail bundle carries a fixed "position" of 1 and the tapped Goods, and is
				// handed to mCallback.
				bundle.putInt("position", 1);
				// Click positions count the pull-to-refresh header before the first row, so
				// tapping the first goods row gives id 1 and reads list.get(0).
				bundle.putSerializable("goodsInfo", list.get(id - 1));
				mCallback.onArticleSelected(bundle, CheZhu_FaHuoFragment.this);

			}
		});

		fahuo_spinner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new popup is built on each click, offering the single start-time sort item. It
				// is given fahuo_spinner_tv, whose text changes are watched below.
				mySpinner = new MySpinner(getActivity(), fahuo_spinner,
						fahuo_spinner_tv);
				String[] sortItems = new String[] { getResources().getString(
						R.string.starsort) };
				// The popup is 1.5 times the bar height, so an 80 px bar gives a 120 px popup.
				mySpinner.setSpinnerHeight((int) (fahuo_spinner.getHeight() * 1.5));
				mySpinner.setList(getActivity(), sortItems);
				mySpinner.showPopupWindow(fahuo_spinner);
			}
		});

		fahuo_from.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ZuoBiaoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("choice", 1);
				intent.putExtras(bundle);
				// Request codes 1 and 2 match the "choice" value, and onActivityResult uses them
				// to update the start place or the end place.
				startActivityForResult(intent, 1);
			}
		});

		fahuo_to.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ZuoBiaoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("choice", 2);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2);
			}
		});

		fahuo_spinner_tv.addTextChangedListener(new TextWatcher() {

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
				// Only the start-time sort text maps to "1". Any other text, such as the one
				// pull-down sets, maps to "0".
				if (getResources().getString(R.string.starsort).equals(
						fahuo_spinner_tv.getText().toString())) {
					Screening = "1";// 起运时间
				} else {
					Screening = "0";
				}
				MyApp.getInstance().startProgressDialog(activity);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// A new ordering restarts from the first page. Rows already appended by
						// pull-up are replaced.
						pageIndex = 1;
						// 后台数据库server
						List<Goods> aList = mRemotingService.getOrderListBySearch(
								StartAddress, EndAddress, Screening,
								MyApp.userId, pageIndex);
						// The rows go to sortHandler, which refills the list in place on the main
						// thread, so an adapter built on this same list instance sees the new rows
						// after notify.
						if (aList != null) {
							sortHandler.obtainMessage(0, aList).sendToTarget();

						} else {
							sortHandler.sendEmptyMessage(1);
						}

					}
				}).start();

			}
		});

		// Both callbacks are reachable because viewload sets Mode.BOTH. Each stamps the time of
		// the pull on the loading header before starting its task.
		mlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 更新最后刷新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 下拉刷新
				new PullDownGetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 更新最后刷新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 上拉加载更多
				new PullUpGetDataTask().execute();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		super.setText("货源一览");
	}

	/**
	 * The worker assigns the fetched list straight to the field. The adapter is then bound to that
	 * instance by handler on the main thread.
	 */
	private void iniData() {
		MyApp.getInstance().startProgressDialog(activity);
		new Thread(new Runnable() {
			@Override
			public void run() {
				list = mRemotingService.getOrderListBySearch(StartAddress,
						EndAddress, Screening, MyApp.userId, pageIndex);
				// A null result and an empty page both send message 1, which binds an adapter over
				// an empty list.
				if (list != null && list.size() != 0) {
					handler.sendEmptyMessage(0);

				} else {
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	// 加载视图控件
	public void viewload() {
		mlist = (PullToRefreshListView) view.findViewById(R.id.fahuo_list);
		fahuo_spinner = (LinearLayout) view.findViewById(R.id.fahuo_spinner);
		fahuo_spinner_tv = (TextView) view.findViewById(R.id.fahuo_spinner_tv);
		fahuo_from = (LinearLayout) view.findViewById(R.id.fahuo_from);
		fahuo_to = (LinearLayout) view.findViewById(R.id.fahuo_to);
		fahuo_from_tv = (TextView) view.findViewById(R.id.fahuo_from_tv);
		fahuo_to_tv = (TextView) view.findViewById(R.id.fahuo_to_tv);
		mlist.setMode(PullToRefreshBase.Mode.BOTH);
	}

	/**
	 * A pick equal to the generic province string is ignored: neither the text nor the data
	 * changes.
	 */
	public void updateFromTextView(String str) {

		if (!getResources().getString(R.string.province).equals(str)) {
			Log.i("city", "updateFromTextView");
			Log.i("city", "str=" + str);
			fahuo_from_tv.setText(str);
			MyApp.getInstance().startProgressDialog(activity);
			new Thread(new Runnable() {
				@Override
				public void run() {
					pageIndex = 1;
					Log.i("city", "fahuo_from_tv.getText().toString()="
							+ fahuo_from_tv.getText().toString());
					// Runs on the worker thread and reads the start text that was set above. The
					// R.string.buxian text clears the start filter.
					if (getResources().getString(R.string.buxian).equals(
							fahuo_from_tv.getText().toString())) {
						StartAddress = null;
					} else {
						StartAddress = fahuo_from_tv.getText().toString();
					}
					// The end filter keeps its current value unless it holds the R.string.buxian
					// text, in which case it is cleared to null.
					if (getResources().getString(R.string.buxian).equals(
							EndAddress)) {
						EndAddress = null;
					}
					String sortStr = fahuo_spinner_tv.getText().toString();
					if (getResources().getString(R.string.starsort).equals(
							sortStr)) {
						Screening = "1";// 起运时间
					} else {
						Screening = "0";
					}
					// 后台数据库server
					List<Goods> aList = mRemotingService.getOrderListBySearch(StartAddress,
							EndAddress, Screening, MyApp.userId, pageIndex);
					// An empty page counts as not found, so toHandler empties the shown list and
					// shows a toast.
					if (aList != null && aList.size() != 0) {
						toHandler.obtainMessage(0, aList).sendToTarget();

					} else {
						toHandler.sendEmptyMessage(1);
					}

				}
			}).start();
		}

	}

	/**
	 * Unlike the start place, choosing the generic province string still changes the text and
	 * reloads, but without an end filter.
	 */
	public void updateToTextView(final String str) {
		Log.i("city", "updateToTextView");
		fahuo_to_tv.setText(str);
		MyApp.getInstance().startProgressDialog(activity);
		new Thread(new Runnable() {
			@Override
			public void run() {
				pageIndex = 1;
				// Clears the end filter when the shown text is the R.string.buxian one or the pick
				// was the generic province string. Otherwise the shown place becomes the filter.
				if (getResources().getString(R.string.buxian).equals(
						fahuo_to_tv.getText().toString())
						|| getResources().getString(R.string.province)
								.equals(str)) {
					EndAddress = null;
				} else {
					EndAddress = fahuo_to_tv.getText().toString();
				}
				if (getResources().getString(R.string.buxian).equals(
						StartAddress)) {
					StartAddress = null;
				}
				String sortStr = fahuo_spinner_tv.getText().toString();
				if (getResources().getString(R.string.starsort).equals(sortStr)) {
					Screening = "1";// 起运时间
				} else {
					Screening = "0";
				}
				// 后台数据库server
				List<Goods> aList = mRemotingService.getOrderListBySearch(StartAddress,
						EndAddress, Screening, MyApp.userId, pageIndex);

				if (aList != null && aList.size() != 0) {
					toHandler.obtainMessage(0, aList).sendToTarget();

				} else {
					toHandler.sendEmptyMessage(1);
				}

			}
		}).start();

	}

	// 下拉刷新
	private class PullDownGetDataTask extends
			AsyncTask<Void, Void, Integer> {

		private List<Goods> aList;

		@Override
		protected Integer doInBackground(Void... params) {

			// 取第一页的数据
			pageIndex = 1;
			// Both places are read fresh from the text views, so the refresh repeats the filters
			// on screen.
			StartAddress = fahuo_from_tv.getText().toString();
			EndAddress = fahuo_to_tv.getText().toString();
			if (getResources().getString(R.string.buxian).equals(StartAddress)) {
				StartAddress = null;
			}
			if (getResources().getString(R.string.buxian).equals(EndAddress)) {
				EndAddress = null;
			}
			// Pull-down always requests the default order. onPostExecute then sets the sort text
			// to match.
			Screening = "0";
			// 后台数据库server
			aList = mRemotingService.getOrderListBySearch(StartAddress,
					EndAddress, Screening, MyApp.userId, pageIndex);
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The page replaces the rows here, on the main thread.
			if (list != null && aList != null) {
				list.clear();
				list.addAll(aList);
			}
			// Changing this text also fires the sort TextWatcher, which starts one more page-1
			// load through sortHandler using the order this text maps to.
			fahuo_spinner_tv.setText(getResources().getString(
					R.string.huoyuansort));
			if (mAdapter == null) {
				mAdapter = new CheZhu_FahuoAdapter(activity, list);
			}
			mAdapter.notifyDataSetChanged();
			mlist.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	// 上拉加载更多
	private class PullUpGetDataTask extends AsyncTask<Void, Void, Integer> {

		private List<Goods> aList;

		@Override
		protected Integer doInBackground(Void... params) {
			// 取下一页的数据
			Integer code;
			// Pull-up asks for the next page. On page 2 it requests page 3. If that page is empty
			// or null, the index drops back to 2, so the next pull asks for page 3 again.
			pageIndex++;
			StartAddress = fahuo_from_tv.getText().toString();
			EndAddress = fahuo_to_tv.getText().toString();
			if (getResources().getString(R.string.buxian).equals(StartAddress)) {
				StartAddress = null;
			}
			if (getResources().getString(R.string.buxian).equals(EndAddress)) {
				EndAddress = null;
			}
			// The sort choice is read from the spinner text, so appended pages keep the order of
			// the rows already shown.
			String sortStr = fahuo_spinner_tv.getText().toString();
			if (getResources().getString(R.string.starsort).equals(sortStr)) {
				Screening = "1";// 起运时间
			} else {
				Screening = "0";
			}
			// 后台数据库server
			aList = mRemotingService.getOrderListBySearch(StartAddress,
					EndAddress, Screening, MyApp.userId, pageIndex);
			if (aList != null && aList.size() > 0) {
				code = 0;
			} else {
				pageIndex--;
				code = 1;
			}
			return code;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Code 0 appends the new page below the shown rows. Code 1 means no further rows and
			// shows a toast instead.
			switch (result) {
			case 0:
				if (list != null) {
					list.addAll(aList);
				}
				mAdapter.notifyDataSetChanged();
				mlist.onRefreshComplete();
				break;
			case 1:
				toast = Toast.makeText(activity, "已显示全部内容",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				mlist.onRefreshComplete();
				break;
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 根据上面发送过去的请求码来区别
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled. Any other result leaves the filters and the list
		// unchanged.
		if (resultCode == 1) {
			Bundle bundle = data.getExtras();
			// The "city" extra is read into county and the "province" extra into city. When county
			// is the generic city text or the R.string.buxian text, the larger area's name is used
			// instead.
			String county = bundle.getString("city");
			String city = bundle.getString("province");
			Log.i("city", "province=" + city);
			Log.i("city", "county=" + county);
			if (getResources().getString(R.string.city).equals(county)
					|| getResources().getString(R.string.buxian).equals(county)) {
				county = city;
			}
			// The request code picks which side the place applies to: 1 updates the start place
			// and 2 updates the end place.
			if (requestCode == 1) {
				updateFromTextView(county);
			} else if (requestCode == 2) {
				updateToTextView(county);
			}
		}
	}

	/**
	 * The LocationUtils is created once, so a later call keeps the first listener. Location is
	 * started only when it is not already running.
	 */
	protected void startLocation(LocationUtils.LocationListener cityNameStatus) {
		if (mLocationUtils == null) {
			mLocationUtils = new LocationUtils(getActivity(), cityNameStatus);
		}

		if (!mLocationUtils.isStarted()) {
			mLocationUtils.startLocation();
		}
	}
}
