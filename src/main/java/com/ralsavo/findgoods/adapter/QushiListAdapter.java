package com.ralsavo.findgoods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsavo.findgoods.entity.Qushi;

import java.util.List;

/**
 * 描述:城市和数量列表的适配器类
 */
public class QushiListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<Qushi> list;

	public QushiListAdapter(Context context, List<Qushi> list) {
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		Qushi item = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getCity());
		((TextView) convertView.findViewById(android.R.id.text2)).setText((int) item.getCount() + "");
		return convertView;
	}
}
