/*
 * Backs the list of goods a vehicle owner sees as published for shipping, one row per Goods
 * showing release date, route, goods type with weight and car model, freight and a star rating
 * taken from getLevels. Rows are recycled by storing a ViewHolder as each inflated view's tag, so
 * the child views are looked up once per inflated row.
 */
package com.ralsavo.findgoods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralsavo.findgoods.R;
import com.ralsavo.findgoods.entity.Goods;
import com.ralsavo.findgoods.util.DateUtil;

import java.util.List;

/**
 * 描述:车主查看发货中的发布货物的适配器类
 */
public class CheZhu_FahuoAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private ViewHolder viewHolder = null;
	private List<Goods> list;
	private View parentView;

	/** 视图持有器 */
	public static class ViewHolder {
		public TextView fahuo_date_tv, fahuo_where_tv, fahuo_goodstype_tv,
				fahuo_freight_tv;
		public ImageView fahuo_isnice_iv;
		public RatingBar fahuo_ratingbar;
	}

	public CheZhu_FahuoAdapter(Context context, List<Goods> list) {
		this.context = context;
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
		// A null convertView means no row to recycle, so a new one is inflated and its child views
		// are cached in a holder.
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.chezhu_fahuo_title, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.fahuo_date_tv = (TextView) convertView
					.findViewById(R.id.fahuo_date_tv);
			viewHolder.fahuo_where_tv = (TextView) convertView
					.findViewById(R.id.fahuo_where_tv);
			viewHolder.fahuo_goodstype_tv = (TextView) convertView
					.findViewById(R.id.fahuo_goodstype_tv);
			viewHolder.fahuo_freight_tv = (TextView) convertView
					.findViewById(R.id.fahuo_freight_tv);
			viewHolder.fahuo_isnice_iv = (ImageView) convertView
					.findViewById(R.id.fahuo_isnice_iv);
			viewHolder.fahuo_ratingbar = (RatingBar) convertView.findViewById(R.id.fahuo_ratingbar);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Goods item = list.get(position);
		// Text is set in both branches, so a recycled row never keeps a date from the item it
		// showed before.
		if(item.getReleaseTime()!=null){
			viewHolder.fahuo_date_tv.setText("发布日期 "+DateUtil.strToDateStr2(item.getReleaseTime()));
		}else{
			viewHolder.fahuo_date_tv.setText("发布日期 ");
		}
		// Start and end are joined by an arrow, so start "A" and end "B" read "A->B".
		viewHolder.fahuo_where_tv.setText(item.getStartAddress()+"->"+item.getEndAddress());
		viewHolder.fahuo_goodstype_tv.setText(item.getGoodsType()+" "+item.getWeight()+" "+item.getCarModel());
		viewHolder.fahuo_freight_tv.setText("运费 "+item.getFreight());
		// The level value drives the rating bar's filled stars.
		viewHolder.fahuo_ratingbar.setRating(item.getLevels());
		return convertView;
	}
}
