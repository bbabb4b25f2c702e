/*
 * Backs the list of a vehicle owner's past orders, one row per Goods showing arrival date with
 * goods type and weight, the route and the remarks. Rows are recycled by keeping a ViewHolder in
 * each inflated view's tag, so child views are looked up once per inflated row.
 */
package com.ralsavo.findgoods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsavo.findgoods.R;
import com.ralsavo.findgoods.entity.Goods;
import com.ralsavo.findgoods.util.DateUtil;

import java.util.List;

/**
 * 描述:车主查看历史订单列表的适配器类
 */
public class CheZhu_OldOrderAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * Reassigned on every getView call to the holder of the row currently being bound.
	 */
	private ViewHolder viewHolder = null;
	private List<Goods> list;

	/** 视图持有器 */
	public static class ViewHolder {
		public TextView oldorderlist_goods_tv,oldorderlist_where_tv,oldorderlist_remark_tv;
	}

	public CheZhu_OldOrderAdapter(Context context, List<Goods> list) {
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
		// Only a fresh row needs inflating and its three text views cached; a recycled one gets
		// its holder back from the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.chezhu_oldorderlist_title, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.oldorderlist_goods_tv = (TextView) convertView.findViewById(R.id.oldorderlist_goods_tv);
			viewHolder.oldorderlist_where_tv = (TextView) convertView.findViewById(R.id.oldorderlist_where_tv);
			viewHolder.oldorderlist_remark_tv = (TextView) convertView.findViewById(R.id.oldorderlist_remark_tv);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The actual arrival time is formatted through DateUtil.strToDateStr2 and followed by
		// goods type and weight, each separated by a single space.
		viewHolder.oldorderlist_goods_tv.setText(DateUtil.strToDateStr2(list.get(position).getActualArriveTime())+" "+list.get(position).getGoodsType()+" "+list.get(position).getWeight());
		// Route text joins start and end with an arrow, as in "A->B".
		viewHolder.oldorderlist_where_tv.setText(list.get(position).getStartAddress()+"->"+list.get(position).getEndAddress());
		viewHolder.oldorderlist_remark_tv.setText(list.get(position).getRemarks());
		return convertView;
	}
}
