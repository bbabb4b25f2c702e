/*
 * Backs a list of Score entries, one row each showing order id, score and date text. Rows are
 * recycled by keeping a ViewHolder in each inflated view's tag, so child views are looked up once
 * per inflated row.
 */
package com.ralsavo.findgoods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsavo.findgoods.R;
import com.ralsavo.findgoods.entity.Score;

import java.util.List;

/**
 * 描述:得分列表的适配器类
 */
public class HZ_PersonalListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private ViewHolder viewHolder = null;
	private List<Score> list;

	/** 视图持有器 */
	public static class ViewHolder {
		public TextView personal_list_orderno, personal_list_score,
				personal_list_date;
	}

	public HZ_PersonalListAdapter(Context context, List<Score> list) {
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
		// Only a fresh row is inflated and its three text views cached; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.hz_personal_list_title, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.personal_list_orderno = (TextView) convertView
					.findViewById(R.id.personal_list_orderno);
			viewHolder.personal_list_score = (TextView) convertView
					.findViewById(R.id.personal_list_score);
			viewHolder.personal_list_date = (TextView) convertView
					.findViewById(R.id.personal_list_date);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Prefixing "" turns the value into a String so setText shows it as text;
		// TextView.setText(int) would instead treat a bare int as a string resource id.
		viewHolder.personal_list_orderno.setText("" + list.get(position).getOrderid());
		viewHolder.personal_list_score.setText("" + list.get(position).getScore());
		// The date text is shown as stored, with no formatting.
		viewHolder.personal_list_date.setText(list.get(position).getDatetime());
		return convertView;
	}
}
