/*
 * Gives pages a callback into the host screen, captured when the page attaches. The host must
 * implement OnHeadlineSelectedListener, otherwise the cast in onAttach throws.
 */
package com.ralsavo.findgoods.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 页面基类，把点击事件交给宿主界面处理
 */
public class BaseFragment extends Fragment {

	public interface OnHeadlineSelectedListener {
		void onArticleSelected(Bundle bundle, Fragment fragment);
	}

	protected OnHeadlineSelectedListener mCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallback = (OnHeadlineSelectedListener) activity;
	}
}
