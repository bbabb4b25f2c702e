/*
 * Backs the list of a vehicle owner's current orders, one row per Goods with date, goods type,
 * weight, addresses, remarks and a contact button. Tapping contact runs
 * RemotingService.GetCarState on a new thread with MyApp.telephone and MyApp.userId, stores the
 * outcome in the shared static MyApp.isOk, and posts the row position as the message code to
 * handler. The handler then dials the order's telephone through ACTION_CALL when isOk is true, and
 * otherwise calls T.hint. Rows read the list by position when drawn and again when the handler
 * runs.
 */
package com.ralsavo.findgoods.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralsavo.findgoods.MyApp;
import com.ralsavo.findgoods.R;
import com.ralsavo.findgoods.entity.Goods;
import com.ralsavo.findgoods.util.DateUtil;
import com.ralsavo.findgoods.util.RemotingService;
import com.ralsavo.findgoods.util.T;

import java.util.List;
import java.util.Map;

/**
 * 描述:车主当前订单列表的适配器类
 */
public class CheZhu_CurrentOrderAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Reassigned on every getView call; it only points at the holder of the row being filled at
	 * that moment.
	 */
	private ViewHolder viewHolder = null;
	private List<Goods> list;
	private RemotingService mRemotingService;
	/**
	 * Written by the worker thread started on each contact tap, so a later tap overwrites the
	 * result of an earlier one.
	 */
	private Map<String, Object> map;

	/** 视图持有器 */
	public static class ViewHolder {
		public TextView orderdetail_goods_tv, orderdetail_startaddress_tv,
				orderdetail_endaddress_tv, orderdetail_remark_tv;
		private Button orderdetail_contact_btn;
	}

	public CheZhu_CurrentOrderAdapter(Context context, List<Goods> list) {
		this.context = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
		mRemotingService = new RemotingService(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.orderdetails_title,
					null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.orderdetail_goods_tv = (TextView) convertView
					.findViewById(R.id.orderdetail_goods_tv);
			viewHolder.orderdetail_startaddress_tv = (TextView) convertView
					.findViewById(R.id.orderdetail_startaddress_tv);
			viewHolder.orderdetail_endaddress_tv = (TextView) convertView
					.findViewById(R.id.orderdetail_endaddress_tv);
			viewHolder.orderdetail_remark_tv = (TextView) convertView
					.findViewById(R.id.orderdetail_remark_tv);
			viewHolder.orderdetail_contact_btn = (Button) convertView
					.findViewById(R.id.orderdetail_contact_btn);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The formatted order time is prefixed only when present; otherwise the row shows just
		// type and weight, joined by a space.
		if (list.get(position).getPlaceOrderTime() != null) {
			viewHolder.orderdetail_goods_tv.setText(DateUtil.strToDateStr2(list
					.get(position).getPlaceOrderTime())
					+ " "
					+ list.get(position).getGoodsType()
					+ " "
					+ list.get(position).getWeight());
		} else {
			viewHolder.orderdetail_goods_tv.setText(list.get(position)
					.getGoodsType()
					+ " " + list.get(position).getWeight());
		}
		viewHolder.orderdetail_startaddress_tv.setText(list.get(position)
				.getStartAddress());
		viewHolder.orderdetail_endaddress_tv.setText(list.get(position)
				.getEndAddress());
		viewHolder.orderdetail_remark_tv.setText(list.get(position)
				.getRemarks());
		viewHolder.orderdetail_contact_btn.setTag(position);
		// The listener is replaced on every bind, so a recycled row's button captures the position
		// it now shows.
		viewHolder.orderdetail_contact_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						map = mRemotingService.GetCarState(MyApp.telephone,
								MyApp.userId);
						// isOk becomes true only when a map comes back and its "state" entry is
						// true; a null map gives false.
						if (!(map == null) && (Boolean) (map.get("state"))) {
							MyApp.isOk = true;
						} else {
							MyApp.isOk = false;
						}
						// The row position travels as the message's what code so the handler knows
						// which order to call.
						handler.sendEmptyMessage(position);
					}
				}).start();
			}
		});
		return convertView;
	}

	/**
	 * Handler() binds to the looper of the thread that builds the adapter, so startActivity and
	 * T.hint run there rather than on the worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int pos = msg.what;
			if (MyApp.isOk) {
				// An order without a telephone number does nothing even when the state check
				// passed.
				if (list.get(pos).getTelephone() != null) {
					// 使用隐式intent
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + list.get(pos).getTelephone()));
					context.startActivity(intent);
				}
			} else {
				T.hint(context);
			}
		}
	};
}
