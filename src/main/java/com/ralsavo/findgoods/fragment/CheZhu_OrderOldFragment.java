/*
 * Shows a car owner's past orders in a pull-to-refresh list and, on request, a statistics list in
 * its place, both fetched from RemotingService off the main thread. Results come back to the main
 * thread through Handlers or AsyncTask.onPostExecute. The view is inflated once and reused on
 * later calls. init loads page 1 for Month 1. A pull down reloads page 1, a pull up appends the
 * next page, and a change to the spinner text sets Month and reloads whichever list is showing.
 * Month and pageIndex are shared fields that every order fetch reads.
 */
package com.ralsavo.findgoods.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsavo.findgoods.MyApp;
import com.ralsavo.findgoods.R;
import com.ralsavo.findgoods.adapter.CheZhu_OldOrderAdapter;
import com.ralsavo.findgoods.adapter.QushiListAdapter;
import com.ralsavo.findgoods.entity.Goods;
import com.ralsavo.findgoods.entity.Qushi;
import com.ralsavo.findgoods.util.RemotingService;
import com.ralsavo.findgoods.view.MySpinner;

import java.util.ArrayList;
import java.util.List;

public class CheZhu_OrderOldFragment extends TitleFragment {
    private PullToRefreshListView mlist;
    private View view;
    private Activity activity;
    private List<Goods> list;
    private RemotingService mRemotingService;
    private CheZhu_OldOrderAdapter mAdapter;
    /**
     * 1-based number of the last order page loaded into list. It is reset to 1 by init, by
     * pull-down and by the spinner reload, and raised by pull-up.
     */
    private int pageIndex;
    private Toast toast;


    //统计
    private int Month;
    private MySpinner mySpinner;
    private List<Qushi> qList;
    private QushiListAdapter qAdapter;
    //控件
    private LinearLayout statistic_lay;
    private ListView oldorder_statistics_listview;
    private LinearLayout chezhu_oldorder_spinner;
    private TextView chezhu_spinner_tv;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A cached view is detached from its previous parent so it can be attached again. Setup
        // below runs only on the first inflation, so the lists and listeners survive view
        // re-creation.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else
        {
            view = inflater.inflate(R.layout.fragment_chezhu_oldorder, null);
            // Rebinds to the current activity when none is held yet or the held one is finishing.
            if (activity == null || activity.isFinishing()) {
                activity = getActivity();
            }
            mRemotingService = new RemotingService(activity);
            list = new ArrayList<>();

            viewload();
            setlistener();
            init();
        }
        return view;
    }

    private void setlistener() {
        statistic_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fetch runs only while the statistics list is hidden, so clicks made after
                // the statistics are showing do nothing.
                if (oldorder_statistics_listview.getVisibility() == View.GONE) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The worker thread stores the result in qList before posting.
                            // statisticsHandler then builds its adapter from that field on the
                            // main thread.
                            qList = mRemotingService.getStatisticsByCarOwnerReg(MyApp.telephone, Month, MyApp.userId);
                            if (qList != null) {
                                statisticsHandler.sendEmptyMessage(0);
                            }else{
                                statisticsHandler.sendEmptyMessage(1);
                            }
                        }
                    }).start();
                }
            }
        });

        chezhu_oldorder_spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh MySpinner is built on every click, given the container and
                // chezhu_spinner_tv, and filled with the six sort strings.
                mySpinner = new MySpinner(getActivity(), chezhu_oldorder_spinner, chezhu_spinner_tv);
                String[] strs = {getResources().getString(R.string.sort1),  getResources().getString(R.string.sort2), getResources().getString(R.string.sort3),
                        getResources().getString(R.string.sort4), getResources().getString(R.string.sort5),  getResources().getString(R.string.sort6)};
                mySpinner.setList(getActivity(), strs);
                mySpinner.showPopupWindow(chezhu_oldorder_spinner);
            }
        });
        mlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // The label is the current date and time in abbreviated form, shown as the last
                // update time.
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A new task is created per pull because an AsyncTask instance can be executed
                // only once.
                new PullDownGetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                new PullUpGetDataTask().execute();
            }
        });

        chezhu_spinner_tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Maps the text to Month by matching sort1 to sort5. Any other text, sort6
                // included, gives 6. Example: text equal to sort3 gives Month 3.
                String monthStr = chezhu_spinner_tv.getText().toString();
                if (getResources().getString(R.string.sort1).equals(monthStr)){
                    Month = 1;
                }else if(getResources().getString(R.string.sort2).equals(monthStr)){
                    Month = 2;
                }else if(getResources().getString(R.string.sort3).equals(monthStr)){
                    Month = 3;
                }else if(getResources().getString(R.string.sort4).equals(monthStr)){
                    Month = 4;
                }else if(getResources().getString(R.string.sort5).equals(monthStr)){
                    Month = 5;
                }else{
                    Month = 6;
                }
                // The dialog opened here is closed by sort1Handler or sort2Handler.
                MyApp.getInstance().startProgressDialog(activity);
                // The visible list decides what is reloaded. While statistics are hidden, orders
                // are reloaded from page 1; otherwise the statistics are reloaded for the new
                // Month.
                if (oldorder_statistics_listview.getVisibility() == View.GONE){
                    // Resetting the page makes later pull-ups continue from page 2 of the new
                    // month.
                    pageIndex = 1;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<Goods> aList = mRemotingService.getOrderByCarOwnerReg(MyApp.telephone, false, Month, MyApp.userId, pageIndex);
                            // The rows travel to sort1Handler, which shows them on the main thread.
                            sort1Handler.obtainMessage(0, aList).sendToTarget();
                        }
                    }).start();
                }else{
                    //统计
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<Qushi> aList = mRemotingService.getStatisticsByCarOwnerReg(MyApp.telephone, Month, MyApp.userId);
                            if (aList != null){
                                // The statistics travel to sort2Handler, which changes them on the
                                // main thread. On a null result, message 1 only closes the dialog.
                                sort2Handler.obtainMessage(0, aList).sendToTarget();
                            }else{
                                sort2Handler.sendEmptyMessage(1);
                            }
                        }
                    }).start();
                }
            }
        });

    }

    /**
     * Sets the title and starts at Month 1, page 1, with a progress dialog. The first page is
     * fetched on a worker thread, and handler binds the adapter.
     */
    private void init() {
        super.setText("订单");
        Month = 1;
        pageIndex = 1;
        MyApp.getInstance().startProgressDialog(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Replaces the list field created in onCreateView with the fetched list. handler
                // substitutes an empty list if this is null.
                list = mRemotingService.getOrderByCarOwnerReg(MyApp.telephone, false, Month,MyApp.userId, pageIndex);

                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    private void viewload() {
        mlist = (PullToRefreshListView) view
                .findViewById(R.id.listView1);
        statistic_lay = (LinearLayout) view.findViewById(R.id.statistic_lay);
        oldorder_statistics_listview = (ListView) view.findViewById(R.id.oldorder_statistics_listview);
        chezhu_oldorder_spinner = (LinearLayout) view.findViewById(R.id.chezhu_oldorder_spinner);
        chezhu_spinner_tv = (TextView) view.findViewById(R.id.chezhu_spinner_tv);

        // BOTH enables the pull-down and pull-up callbacks registered in setlistener.
        mlist.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * Closes the dialog and binds a new adapter over the loaded list. If the fetch returned null,
     * the adapter is bound over an empty list, which the later loads refill.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyApp.getInstance().stopProgressDialog();
            if (list == null) {
                list = new ArrayList<Goods>();
            }
            mAdapter = new CheZhu_OldOrderAdapter(activity, list);
            mlist.setAdapter(mAdapter);
        }
    };

    /**
     * Message 0 swaps visibility so the statistics list replaces the order list, then binds a new
     * adapter over qList. No other message has a case.
     */
    private Handler statisticsHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    oldorder_statistics_listview.setVisibility(View.VISIBLE);
                    mlist.setVisibility(View.GONE);
                    qAdapter = new QushiListAdapter(activity, qList);
                    oldorder_statistics_listview.setAdapter(qAdapter);
                    break;
            }
        }
    };

    /**
     * Closes the dialog, replaces the list contents with the rows the message carries and notifies
     * the adapter. An adapter created here is not set on mlist.
     */
    private Handler sort1Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyApp.getInstance().stopProgressDialog();
            // Contents are replaced in place, so an adapter already holding this list sees the new
            // rows on notifyDataSetChanged. A failed request keeps the old rows.
            if (list != null && msg.obj != null) {
                list.clear();
                list.addAll((List<Goods>) msg.obj);
            }
            if (mAdapter == null) {
                mAdapter = new CheZhu_OldOrderAdapter(activity, list);
            }
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Closes the dialog opened by the spinner text change before handling the result.
     */
    private Handler sort2Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyApp.getInstance().stopProgressDialog();
            switch (msg.what){
                case 0:
                    // Statistics are changed in place for qAdapter.
                    qList.clear();
                    // qList and qAdapter exist here because this path runs only while the
                    // statistics list is visible. That list becomes visible only after
                    // statisticsHandler has set both fields.
                    qList.addAll((List<Qushi>) msg.obj);
                    qAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Resets to page 1 and replaces the list contents on the main thread, keeping the same list
     * object the adapter holds.
     */
    private class PullDownGetDataTask extends AsyncTask<Void, Void, Integer> {

        private List<Goods> aList;

        @Override
        protected Integer doInBackground(Void... params) {
            // A pull down always restarts paging, so a later pull-up asks for page 2.
            pageIndex = 1;
            aList = mRemotingService.getOrderByCarOwnerReg(MyApp.telephone, false,
                    Month, MyApp.userId, pageIndex);
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A null result keeps the old rows. The refresh indicator is still ended below.
            if (list != null && aList != null) {
                list.clear();
                list.addAll(aList);
            }
            if (mAdapter == null) {
                mAdapter = new CheZhu_OldOrderAdapter(activity, list);
            }
            mAdapter.notifyDataSetChanged();
            // Ends the pull-to-refresh animation whether or not any data changed.
            mlist.onRefreshComplete();
            super.onPostExecute(result);
        }

    }

    /**
     * pageIndex is raised before the fetch. If the page comes back null or empty, it is lowered
     * again so the next pull asks for the same page. Example: at page 3 a pull requests 4; an
     * empty answer puts it back to 3 and returns 1. The page is appended on the main thread.
     */
    private class PullUpGetDataTask extends AsyncTask<Void, Void, Integer> {

        private List<Goods> aList;

        @Override
        protected Integer doInBackground(Void... params) {
            pageIndex++;
            aList = mRemotingService.getOrderByCarOwnerReg(MyApp.telephone, false, Month, MyApp.userId, pageIndex);
            if (aList != null && aList.size() > 0) {
                return 0;
            } else {
                pageIndex--;
                return 1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // doInBackground returns only 0 or 1, so the default branch is never taken.
            switch (result) {
                case 0:
                    if (list != null) {
                        // Appends the new page after the rows already shown, in place on the list
                        // the adapter holds.
                        list.addAll(aList);
                    }
                    mAdapter.notifyDataSetChanged();
                    mlist.onRefreshComplete();
                    break;
                case 1:
                    // No further page: a centered short toast tells the user everything is shown,
                    // and the indicator is ended.
                    toast = Toast.makeText(activity, "已显示全部内容", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    mlist.onRefreshComplete();
                    break;
                default:
                    break;
            }
            super.onPostExecute(result);
        }

    }

}
