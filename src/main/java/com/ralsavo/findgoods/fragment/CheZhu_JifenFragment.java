package com.ralsavo.findgoods.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsavo.findgoods.MyApp;
import com.ralsavo.findgoods.R;
import com.ralsavo.findgoods.adapter.HZ_PersonalListAdapter;
import com.ralsavo.findgoods.entity.Score;
import com.ralsavo.findgoods.entity.ScoreInfo;
import com.ralsavo.findgoods.util.RemotingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Car owner's score screen. It shows the total and a paged score list. Pull down reloads page 1;
 * pull up appends the next page to the same list.
 */
public class CheZhu_JifenFragment extends TitleFragment{

	private View view;
	
	private Activity activity;

	private RemotingService mRemotingService;

	private HZ_PersonalListAdapter mAdapter;

	private PullToRefreshListView personal_list;

	private TextView personal_totalscore;

	private Button btn_exchange;

	private Toast toast;

	private int pageIndex;

	private ScoreInfo scoreInfo;

	private List<Score> list;
	
	
	
	/**
	 * Runs on the main thread and always closes the progress dialog that iniData opened. Message 0
	 * fills the total and binds a new adapter over the page it carries. Message 1 only closes the
	 * dialog, so the previous total and rows stay on screen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyApp.getInstance().stopProgressDialog();
			switch (msg.what) {
			case 0:
				// 设置
				personal_totalscore.setText(""
						+ scoreInfo.getScoreTotal());
				list = (List<Score>) msg.obj;
				mAdapter = new HZ_PersonalListAdapter(activity,
						list);
				personal_list.setAdapter(mAdapter);
				break;

			}
		};
	};

	/** Without a first page there is no adapter yet; one is bound over an empty list. */
	private void bindAdapterIfNone() {
		if (mAdapter == null) {
			list = new ArrayList<Score>();
			mAdapter = new HZ_PersonalListAdapter(activity, list);
			personal_list.setAdapter(mAdapter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and reused when the view is recreated. A view can have only
		// one parent, so it is detached from the old one first. The setup in the else branch runs
		// only on the first inflate; onResume starts pageIndex at 1 again.
		if(view!=null){
			ViewGroup vg = (ViewGroup) view.getParent();
			if(vg!=null){
			vg.removeView(view);
			}
		}else{
		view = inflater.inflate(R.layout.fragment_chezhu_jifen, null);
		// The stored activity is replaced only when it is absent or finishing.
		if(activity==null||activity.isFinishing()){
		activity = getActivity();
		}
		pageIndex = 1;
		mRemotingService = new RemotingService(activity);
		viewLoad();
		setListener();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		super.setText("我的积分");
		// Reloads on every resume from page 1, so the list starts at its first page again and
		// later pull-ups continue from page 2.
		pageIndex = 1;
		iniData();
	}

	private void setListener() {
		personal_list
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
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

		btn_exchange.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toast = Toast.makeText(activity,
						"积分兑换即将上线，尽请期待", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});

	}

	private void iniData() {
		MyApp.getInstance().startProgressDialog(activity);
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				// The request runs off the main thread. Results reach the views only through
				// handler, because views may be touched only on the main thread.
				scoreInfo = mRemotingService.getCarScore(
						MyApp.userId, MyApp.telephone, pageIndex);
				if (scoreInfo!=null) {
					List<Score> page = scoreInfo.getScoresList();
					// A null or empty page sends 1, which leaves the shown data unchanged.
					if (page != null && page.size() > 0) {
						handler.obtainMessage(0, page).sendToTarget();
					} else {
						// 数据不再更新
						handler.sendEmptyMessage(1);
					}
				} else {
					handler.sendEmptyMessage(1);

				}

			}
		}).start();

	}

	private void viewLoad() {
		personal_totalscore = (TextView) view
				.findViewById(R.id.personal_totalscore);
		personal_list = (PullToRefreshListView) view
				.findViewById(R.id.personal_list);
		btn_exchange = (Button) view.findViewById(R.id.btn_exchange);
		// BOTH turns on pull down and pull up; both gestures are handled in setListener.
		personal_list.setMode(Mode.BOTH);
	}

	private class PullDownGetDataTask extends
			AsyncTask<Void, Void, Integer> {

		private List<Score> pullList;// 储存拉下来的数据

		@Override
		protected Integer doInBackground(Void... params) {
			// 拿数据
			pageIndex = 1;
			// pageIndex goes back to 1 so that later pull-ups continue from page 2. The page is
			// shown in onPostExecute, on the main thread.
			scoreInfo = mRemotingService.getCarScore(
					MyApp.userId, MyApp.telephone, pageIndex);
			if (scoreInfo == null) {
				return 1;
			} else {
				pullList = scoreInfo.getScoresList();
				if (pullList != null && pullList.size() > 0) {

					return 0;
				} else {
					return 1;
				}
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 0:
				bindAdapterIfNone();
				// list is cleared and refilled in place because the adapter holds this same list
				// object.
				list.clear();
				list.addAll(pullList);
				// 数据可以刷新
				mAdapter.notifyDataSetChanged();
				// Every outcome must end the refresh, or the pull header stays visible.
				personal_list.onRefreshComplete();
				break;

			case 1:
				// 数据不再更新
				personal_list.onRefreshComplete();
				break;
			default:
				break;
			}
			super.onPostExecute(result);
		}

	}

	private class PullUpGetDataTask extends
			AsyncTask<Void, Void, Integer> {

		private List<Score> pullList;// 临时储存拉下来的数据

		@Override
		protected Integer doInBackground(Void... params) {
			// 拿数据
			pageIndex++;
			// pageIndex moves forward before the fetch. A failed or empty page moves it back so
			// the next pull-up asks for the same page again. For example, at page 3, an empty
			// page 4 leaves pageIndex at 3. The page is appended in onPostExecute.
			scoreInfo = mRemotingService.getCarScore(
					MyApp.userId, MyApp.telephone, pageIndex);
			if (scoreInfo == null) {
				pageIndex--;
				return 1;
			} else {
				pullList = scoreInfo.getScoresList();
				if (pullList != null && pullList.size() > 0) {
					return 0;
				} else {
					pageIndex--;
					return 1;
				}
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 0:
				bindAdapterIfNone();
				list.addAll(pullList);
				// 数据可以刷新
				mAdapter.notifyDataSetChanged();
				personal_list.onRefreshComplete();
				break;

			case 1:
				// 数据不再更新
				toast = Toast.makeText(activity,
						"已显示全部内容", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				personal_list.onRefreshComplete();
				break;

			default:
				break;
			}
			super.onPostExecute(result);
		}

	}

	

}
