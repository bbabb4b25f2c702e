/*
 * Shows one goods listing, passed in the arguments under "goodsInfo", and lets a driver grab the
 * order or phone its owner. The inflated view is kept and reused, and widgets are bound once. The
 * fields are filled, then a background query asks for the order's state, and stateHandler uses the
 * reply to decide what each button does. Every network call runs on a plain thread and posts its
 * outcome to a Handler. All of those calls write the shared map field. Grabbing and dialling both
 * first check the driver's car state into MyApp.isOk, then qiangHandler or dialHandler acts on it.
 */
package com.ralsavo.findgoods.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavo.findgoods.MyApp;
import com.ralsavo.findgoods.R;
import com.ralsavo.findgoods.entity.Goods;
import com.ralsavo.findgoods.util.DateUtil;
import com.ralsavo.findgoods.util.RemotingService;
import com.ralsavo.findgoods.util.T;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

/**
 * 货源详情
 * 
 */
public class CheZhu_HuoyuanDetaillFragment extends TitleFragment{
	/**
	 * Cached host activity, refreshed in onCreateView only when it is null or finishing; toasts
	 * and the progress dialog use it.
	 */
	private Activity activity;
	private View view;
	private Goods goodsInfo;
	private RemotingService mRemotingService;//数据接口类
	/**
	 * Each background call overwrites this single field, so it holds whichever reply arrived last;
	 * handler reads "message" from it after a grab attempt.
	 */
	private Map<String, Object> map;//接口返回map
	private TextView hy_detail_startaddress_tv;
	private TextView hy_detail_endaddress_tv;
	private TextView hy_detail_date_tv;
	private TextView hy_detail_goodstype_tv;
	private TextView hy_detail_weight_tv;
	private TextView hy_detail_remark_tv;
	private TextView hy_detail_cartype_tv;
	private TextView hy_detail_state_tv;
	private TextView hy_detail_carlong_tv;
	private TextView hy_detail_freight_tv;
	private TextView hy_detail_goodsname_tv;
	private TextView hy_detail_date2_tv;
	private ImageView hy_detail_goods_img;
	private Button btn_qiang;
	private Button btn_dial;
	private ImageView qushi;
	private Toast toast;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On recreation the same view is returned, but a View may have only one parent, so it is
		// detached from the old one first or adding it again would throw IllegalStateException.
		if(view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
        	view = inflater.inflate(R.layout.fragment_chezhu_huoyuandetails, null);
			if(activity == null || activity.isFinishing()){
				activity = getActivity();
			}
        	viewload();
        	// Without "goodsInfo" the text stays as laid out and stateHandler is never triggered,
        	// so neither button gets a click listener.
        	goodsInfo = (Goods) getArguments().getSerializable("goodsInfo");
        	mRemotingService = new RemotingService(activity);
        	if(goodsInfo != null) {
        		iniData();
        	}
        }
		return view;
	}
	
	/**
	 * Fills the widgets synchronously on the calling thread while the order-state request runs in
	 * the background, so the text appears before the buttons are wired.
	 */
	private void iniData() {
		new Thread(new Runnable() {
			public void run() {
				map = mRemotingService.orderstate(goodsInfo.getId(), MyApp.telephone);
				// A failed call sends nothing, so the buttons wait for a known state; a reply whose
				// "success" is false means the order was already grabbed.
				if (map != null && (Boolean) map.get("success")) {
					stateHandler.sendEmptyMessage(0);
				} else if (map != null) {
					stateHandler.sendEmptyMessage(1);
				}
			}
		}).start();
		hy_detail_startaddress_tv.setText(goodsInfo.getStartAddress());
		hy_detail_endaddress_tv.setText(goodsInfo.getEndAddress());
		hy_detail_date_tv.setText("必达日期  " + DateUtil.strToDateStr2(goodsInfo.getArriveTime()));
		hy_detail_goodstype_tv.setText(goodsInfo.getGoodsType());
		hy_detail_weight_tv.setText(goodsInfo.getWeight());
		hy_detail_remark_tv.setText(goodsInfo.getRemarks());
		hy_detail_cartype_tv.setText(goodsInfo.getCarModel());
		hy_detail_state_tv.setText(goodsInfo.getState());
		hy_detail_carlong_tv.setText(goodsInfo.getCarLong());
		// Concatenating with "" turns the freight into a String, so setText shows it as text.
		hy_detail_freight_tv.setText(goodsInfo.getFreight() + "");
		hy_detail_goodsname_tv.setText(goodsInfo.getGoodsname());
		hy_detail_date2_tv.setText(DateUtil.strToDateStr2(goodsInfo.getShipmentsTime()));
		// The picture is loaded asynchronously by ImageLoader; the URL is also passed on when the
		// image is tapped.
		ImageLoader.getInstance().displayImage(goodsInfo.getGoodsPicture(), hy_detail_goods_img);
	}
	
	private void viewload() {
		hy_detail_startaddress_tv = (TextView) view.findViewById(R.id.hy_detail_startaddress_tv);
		hy_detail_endaddress_tv = (TextView) view.findViewById(R.id.hy_detail_endaddress_tv);
    	hy_detail_date_tv = (TextView) view.findViewById(R.id.hy_detail_date_tv);
    	hy_detail_goodstype_tv = (TextView) view.findViewById(R.id.hy_detail_goodstype_tv);
    	hy_detail_weight_tv = (TextView) view.findViewById(R.id.hy_detail_weight_tv);
    	hy_detail_remark_tv = (TextView) view.findViewById(R.id.hy_detail_remark_tv);
    	hy_detail_cartype_tv = (TextView) view.findViewById(R.id.hy_detail_cartype_tv);
    	hy_detail_state_tv = (TextView) view.findViewById(R.id.hy_detail_state_tv);
    	hy_detail_carlong_tv = (TextView) view.findViewById(R.id.hy_detail_carlong_tv);
    	hy_detail_freight_tv = (TextView) view.findViewById(R.id.hy_detail_freight_tv);
    	hy_detail_goodsname_tv = (TextView) view.findViewById(R.id.hy_detail_goodsname_tv);
    	hy_detail_date2_tv = (TextView) view.findViewById(R.id.hy_detail_date2_tv);
    	hy_detail_goods_img = (ImageView) view.findViewById(R.id.hy_detail_goods_img);
    	qushi = (ImageView) view.findViewById(R.id.qushi);
		// The grab button uses the generic id btn; its label is fixed here rather than in the
		// layout.
		btn_qiang = (Button)view.findViewById(R.id.btn);
		btn_dial= (Button)view.findViewById(R.id.btn_dial);
		btn_qiang.setText("抢");
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the title is reset and both listeners below are replaced each
		// time.
		init();
		setlistener();
	}
	
	private void setlistener() {
		qushi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					public void run() {
						// Looks up the owner's public shipping data by the owner's telephone; a
						// null reply or a false "success" both lead to the "no public data" toast.
						map = mRemotingService.QueryPulicData(goodsInfo.getTelephone());
						if (map != null && (Boolean) map.get("success")) {
							qushiHandler.sendEmptyMessage(0);
						} else {
							qushiHandler.sendEmptyMessage(1);
						}
					}
				}).start();
			}
		});
		hy_detail_goods_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// The position value tells the callback which screen to open: 3 here for the
				// picture, 2 for the owner's data, 1 after a successful grab.
				b.putInt("position", 3);
				b.putString("goodsPicture", goodsInfo.getGoodsPicture());
				mCallback.onArticleSelected(b, CheZhu_HuoyuanDetaillFragment.this);
			}
		});
	}
	/**
	 * Runs the public-data result on the thread that created the fragment: 0 opens the owner's
	 * data, 1 shows a toast.
	 */
	private Handler qushiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Bundle b = new Bundle();
				b.putInt("position", 2);
				b.putInt("goodsOwnerId", goodsInfo.getUserId());
				mCallback.onArticleSelected(b, CheZhu_HuoyuanDetaillFragment.this);
				break;
			case 1:
				toast = Toast.makeText(activity, "该货主没有公开发货数据", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Receives the grab result; the progress dialog started in qiangHandler is stopped before
	 * either branch runs.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			MyApp.getInstance().stopProgressDialog();
			switch (msg.what) {
			case 0:
				toast = Toast.makeText(activity, "抢单成功！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Bundle b = new Bundle();
				b.putInt("position", 1);
				b.putInt("goodsOwnerId", goodsInfo.getUserId());
				mCallback.onArticleSelected(b, CheZhu_HuoyuanDetaillFragment.this);
				break;
			case 1:
				// Shows the server's "message" when the reply carried one, otherwise a generic
				// failure text.
				if (map != null && map.get("message") != null){
					toast = Toast.makeText(activity, (String) map.get("message"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					toast = Toast.makeText(activity, "抢单失败！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Case 0 means not yet grabbed: dial is greyed and only prompts to grab first, while grab is
	 * active. Case 1 is the reverse: grab only reports it was already taken, and dial is active.
	 */
	private Handler stateHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				btn_dial.setBackgroundResource(R.drawable.gray_btn_round);
				btn_dial.setTextColor(activity.getResources().getColor(R.color.white));
				btn_dial.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						toast = Toast.makeText(activity, "请您先抢单", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
				btn_qiang.setBackgroundResource(R.drawable.btn_round);
				btn_qiang.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new Thread(new Runnable() {
							public void run() {
								// Car state is re-checked on every tap; "state" true sets the
								// global MyApp.isOk, which qiangHandler reads after the empty
								// message arrives.
								map = mRemotingService.GetCarState(MyApp.telephone, MyApp.userId);
								if (map != null && (Boolean) map.get("state")) {
									MyApp.isOk = true;
								} else {
									MyApp.isOk = false;
								}
								Log.i("test", "Thread isOk=" + MyApp.isOk);
								qiangHandler.sendEmptyMessage(0);
							}
						}).start();
					}
				});
				break;
			case 1:
				btn_dial.setBackgroundResource(R.drawable.white_btn_round);
				btn_dial.setTextColor(activity.getResources().getColor(R.color.black));
				btn_dial.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new Thread(new Runnable() {
							public void run() {
								// Same car-state check as for grabbing, but the outcome goes to
								// dialHandler so a passing check places a call instead of
								// grabbing.
								map = mRemotingService.GetCarState(MyApp.telephone, MyApp.userId);
								if (map != null && (Boolean) map.get("state")) {
									MyApp.isOk = true;
								} else {
									MyApp.isOk = false;
								}
								Log.i("test", "Thread isOk=" + MyApp.isOk);
								dialHandler.sendEmptyMessage(0);
							}
						}).start();
					}
				});
				btn_qiang.setBackgroundResource(R.drawable.qiang_gray_round);
				btn_qiang.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						toast = Toast.makeText(activity, "您已经抢过该订单了", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Acts on MyApp.isOk as set by the thread that posted here: true shows a progress dialog and
	 * sends the grab request, whose outcome goes to handler; false lets T.hint inform the user.
	 */
	private Handler qiangHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Log.i("test", "Handler isOk=" + MyApp.isOk);
			if (MyApp.isOk) {
				MyApp.getInstance().startProgressDialog(activity);
				new Thread(new Runnable() {
					public void run() {
						map = mRemotingService.InsertOwnerGrabSingle(goodsInfo.getId(), MyApp.telephone);
						if (map != null && (Boolean) map.get("success")) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(1);
						}
					}
				}).start();
			} else {
				T.hint(activity);
			}
		}
	};
	/**
	 * ACTION_CALL starts the call directly rather than opening the dialer; when the owner's
	 * telephone is null nothing happens.
	 */
	private Handler dialHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Log.i("test", "Handler isOk=" + MyApp.isOk);
			if (MyApp.isOk) {
				if (goodsInfo.getTelephone() != null) {
					Intent i = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + goodsInfo.getTelephone()));
					activity.startActivity(i);
				}
			} else {
				T.hint(activity);
			}
		}
	};

	/**
	 * Sets the title shown by the TitleFragment parent.
	 */
	private void init() {
		super.setText("货源详情");
	}

}
