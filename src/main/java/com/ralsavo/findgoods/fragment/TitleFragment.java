/*
 * setText shows the host's title bar with the given text. It also makes the bar's back button send
 * a bundle with position -1, together with this page, to the host's callback. Call it only while
 * attached, since every view is looked up through getActivity.
 */
package com.ralsavo.findgoods.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralsavo.findgoods.R;

/**
 * 带标题栏的页面，标题栏的返回键发送 position -1
 */
public class TitleFragment extends BaseFragment {

	public void setText(String text) {
		Activity activity = getActivity();
		activity.findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
		((TextView) activity.findViewById(R.id.title_tv)).setText(text);
		activity.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("position", -1);
				mCallback.onArticleSelected(bundle, TitleFragment.this);
			}
		});
	}
}
