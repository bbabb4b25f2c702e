package com.ralsavo.findgoods.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsavo.findgoods.MyApp;
import com.ralsavo.findgoods.R;
import com.ralsavo.findgoods.adapter.CheZhu_CurrentOrderAdapter;
import com.ralsavo.findgoods.entity.Goods;
import com.ralsavo.findgoods.util.RemotingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Current orders for the car owner's phone and user id. Page 1 loads once in onCreateView; pull
 * down reloads from page 1 and pull up appends.
 */
public class CheZhu_OrderDetailFragment extends TitleFragment {

	private View view;
	private PullToRefreshListView orderdetails_listview;

	private int pageIndex;
	private Activity activity;

	private Toast toast;
	private List<Goods> list;
	private CheZhu_CurrentOrderAdapter mAdapter;

	/**
	 * Main-thread handler that closes the dialog opened in onCreateView. Both messages bind a new
	 * adapter over list, an empty one when the load failed, so that the refresh tasks have a list
	 * and an adapter to update.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			MyApp.getInstance().stopProgressDialog();
			switch (msg.what) {
			case 0:
			case 1:
				if (list == null) {
					list = new ArrayList<Goods>();
				}
				mAdapter = new CheZhu_CurrentOrderAdapter(activity,
						list);
				orderdetails_listview.setAdapter(mAdapter);
				break;
			}
		};
	};
	private RemotingService mRemotingService;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the kept view after detaching it from its old parent. The first load runs only on
		// the first inflate, and onResume does not refetch.
		if (view!=null) {
			ViewGroup vg = (ViewGroup) view.getParent();
			if (vg!=null) {
				vg.removeView(view);
			}
		} else {

			view = inflater
					.inflate(R.layout.fragment_chezhu_orderdetails, null);
			if (activity==null||activity.isFinishing()) {
				activity=getActivity();
			}
			mRemotingService = new RemotingService(activity);
			pageIndex = 1;
			viewload();
			setListener();
			MyApp.getInstance().startProgressDialog(activity);
			new Thread(new Runnable() {

				@Override
				public void run() {
					// list is replaced with the page-1 result and may be null. The refresh tasks
					// check for null before touching it.
					list = mRemotingService.getOrderByCarPhone(
							MyApp.telephone, MyApp.userId, pageIndex);
					if (list == null || list.size() == 0) {
						// 没数据
						handler.sendEmptyMessage(1);
					} else {
						// 有数据，更新UI
						handler.sendEmptyMessage(0);
					}
				}
			}).start();

		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		super.setText("订单");
	}

	private void viewload() {
		orderdetails_listview = (PullToRefreshListView) view
				.findViewById(R.id.orderdetails_listview);
		orderdetails_listview.setMode(Mode.BOTH);
	}

	private void setListener() {
		orderdetails_listview
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						new PullDownGetDataTask()
								.execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						new PullUpGetDataTask()
								.execute();
					}
				});
	}

	/*
	 * 往前拉的异步刷新
	 */
	private class PullDownGetDataTask extends
			AsyncTask<Void, Void, Integer> {

		private List<Goods> pullList;// 储存拉下来的数据

		@Override
		protected Integer doInBackground(Void... params) {
			// 拿数据
			pageIndex = 1;
			pullList = mRemotingService.getOrderByCarPhone(
					MyApp.telephone, MyApp.userId, pageIndex);
			// This task always returns 0, so pull down never shows the end-of-data toast.
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The page replaces the rows here, on the main thread. While list is null or the
			// request failed, a pull-down only ends the refresh.
			if (list != null && pullList != null) {
				list.clear();
				list.addAll(pullList);
			}
			if (mAdapter == null) {
				mAdapter = new CheZhu_CurrentOrderAdapter(
						activity, list);
			}
			// 数据可以刷新
			mAdapter.notifyDataSetChanged();
			orderdetails_listview.onRefreshComplete();

			super.onPostExecute(result);
		}

	}

	/*
	 * 往后拉的异步刷新
	 */
	private class PullUpGetDataTask extends
			AsyncTask<Void, Void, Integer> {

		private List<Goods> pullList;// 临时储存拉下来的数据

		@Override
		protected Integer doInBackground(Void... params) {
			// On a null or empty page, pageIndex steps back so the next pull-up retries the same
			// page. For example, page 2 returning nothing leaves pageIndex at 1. The page is
			// appended in onPostExecute.
			pageIndex++;
			pullList = mRemotingService.getOrderByCarPhone(
					MyApp.telephone, MyApp.userId, pageIndex);
			if (pullList != null && pullList.size() > 0) {
				return 0;
			} else {
				pageIndex--;
				return 1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 0:
				if (list != null) {
					list.addAll(pullList);
				}
				// 数据可以刷新
				mAdapter.notifyDataSetChanged();
				orderdetails_listview.onRefreshComplete();
				break;

			case 1:
				// 数据不再更新
				toast = Toast.makeText(activity,
						"已显示全部内容", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				orderdetails_listview.onRefreshComplete();
				break;
			default:
				break;
			}
			super.onPostExecute(result);
		}

	}

}
