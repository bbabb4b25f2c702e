/*
 * Acts as a drop-down. setList fills a ListView and sets what a tap does. showPopupWindow wraps
 * that list in a focusable popup as wide as the anchor, placed below the given view. Tapping a row
 * writes its text into the TextView and dismisses the popup, so showPopupWindow must have run
 * before any row is tapped.
 */
package com.ralsavo.findgoods.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 下拉选择框：在锚点控件下弹出列表，选中的文字写入TextView
 */
public class MySpinner {
	private View anchor;
	private TextView textView;
	private ListView listView;
	private PopupWindow popupWindow;
	/**
	 * WRAP_CONTENT until setSpinnerHeight is called; only popups shown afterwards use the new
	 * value.
	 */
	private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

	public MySpinner(Context context, View anchor, TextView textView) {
		this.anchor = anchor;
		this.textView = textView;
		listView = new ListView(context);
	}

	public void setList(Context context, String[] list) {
		setList(context, list, 0);
	}

	public void setList(Context context, final String[] list, final int textSize) {
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				// Only positive sizes are applied, in scaled pixels, on every bind; 0 keeps the
				// row style's own size.
				if (textSize > 0) {
					view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				}
				return view;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				textView.setText(list[position]);
				popupWindow.dismiss();
			}
		});
	}

	public void setSpinnerHeight(int height) {
		this.height = height;
	}

	public void showPopupWindow(View view) {
		// A new popup is made on each show and reads the anchor's width at that moment, which is 0
		// before layout.
		popupWindow = new PopupWindow(listView, anchor.getWidth(), height, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.showAsDropDown(view);
	}
}
