/*
 * Lists each Qushi as a two-line row, with the city on top and its count below.
 */
package com.ralsavo.findgoods.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralsavo.findgoods.entity.Qushi;

import java.util.List;

/**
 * 描述:城市和数量列表的适配器类
 */
public class QushiListAdapter extends ArrayAdapter<Qushi> {

	public QushiListAdapter(Context context, List<Qushi> list) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Qushi item = getItem(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(item.getCity());
		((TextView) view.findViewById(android.R.id.text2)).setText((int) item.getCount() + "");
		return view;
	}
}
