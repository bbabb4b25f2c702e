/*
 * A two-tab order screen that hosts either CheZhu_OrderDetailFragment or CheZhu_OrderOldFragment
 * in the order_fl container through the child fragment manager. The detail fragment is shown
 * first. Each tab click swaps the two tab backgrounds and replaces the child with a new instance.
 * viewload must run before setlistener, because the listeners attach to the views it finds.
 */
package com.ralsavo.findgoods.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsavo.findgoods.R;

public class CheZhu_OrderFragment extends TitleFragment {

	private View view;
	private TextView currentTV, oldTV;
	
	private FragmentManager fm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 清理上一次的view
		Log.i("yj", "CheZhu_OrderFragment onCreateView");
		// The first inflated view is kept; on later calls it is detached from its old parent,
		// since a view can have only one, and setup is skipped.
		if (view != null) {
			ViewGroup vg = (ViewGroup) view.getParent();
			  if(vg!=null){
			vg.removeView(view);
			  }
		} else {
		view = inflater.inflate(R.layout.fragment_chezhu_order, null);
		viewload();
		init();
		setlistener();
		
		}
		return view;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		super.setText("订单");
	}

	private void init() {
		fm = getChildFragmentManager();
		fm.beginTransaction().replace(R.id.order_fl, new CheZhu_OrderDetailFragment()).commit();
	}

	private void setlistener() {
		currentTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				currentTV.setBackgroundResource(R.color.white);
				oldTV.setBackgroundResource(R.drawable.square);
				// A fresh detail fragment has no view yet, so it reloads its orders from page 1.
				fm.beginTransaction().replace(R.id.order_fl, new CheZhu_OrderDetailFragment()).commit();
			}
		});
		oldTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				currentTV.setBackgroundResource(R.drawable.square);
				oldTV.setBackgroundResource(R.color.white	);
				fm.beginTransaction().replace(R.id.order_fl, new CheZhu_OrderOldFragment()).commit();
			}
		});
		
	}
	
	private void viewload(){
		currentTV=(TextView) view.findViewById(R.id.currentTV);
		oldTV=(TextView) view.findViewById(R.id.oldTV);
	}

}
