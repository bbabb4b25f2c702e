/*
 * Hides the host's title bar each time this page resumes, so the page shows without it.
 */
package com.ralsavo.findgoods.fragment;

import android.view.View;

import com.ralsavo.findgoods.R;

/**
 * 不带标题栏的页面
 */
public class NoTitleFragment extends BaseFragment {

	@Override
	public void onResume() {
		super.onResume();
		getActivity().findViewById(R.id.title_bar).setVisibility(View.GONE);
	}
}
