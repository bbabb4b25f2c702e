/*
 * Displays one goods listing, passed in as a serialized Goods in the launching intent, and lets
 * the driver grab the order, call the shipper, or view the shipper's public shipping data. Each
 * RemotingService call runs on a new thread, stores its reply in the shared map field and posts an
 * empty message to one of the Handlers, which then update the UI on the main thread. The listeners
 * from setlistener() are the defaults until the order-state reply arrives and stateHandler
 * replaces the dial and grab listeners. The static MyApp.isOk flag carries the driver-check result
 * from the worker thread to qiangHandler or dialHandler.
 */
package com.ralsavo.findgoods.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
 */
public class CheZhu_HuoyuanDetailActivity extends BaseActivity {

	private ImageView hy_detail_goods_img;
	private TextView hy_detail_goodsname_tv;
	private TextView hy_detail_date2_tv;
	private TextView hy_detail_startaddress_tv;
	private TextView hy_detail_endaddress_tv;
	private TextView hy_detail_date_tv;

	private TextView hy_detail_goodstype_tv;
	private TextView hy_detail_weight_tv;
	private TextView hy_detail_freight_tv;
	private TextView hy_detail_remark_tv;

	private TextView hy_detail_cartype_tv;
	private TextView hy_detail_state_tv;
	private TextView hy_detail_carlong_tv;
	private Button btn_dial;
	private Button btn_qiang;
	private ImageView qushi;

	private RemotingService mRemotingService;
	private Goods goodsInfo;
	private Map<String, Object> map;
	private Toast toast;

	// 判断货源的状态
	private Handler stateHandler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				btn_dial.setBackgroundResource(R.drawable.gray_btn_round);
				btn_dial.setTextColor(getResources().getColor(R.color.white));
				btn_dial.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						toast = Toast.makeText(
								CheZhu_HuoyuanDetailActivity.this, "请您先抢单",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
				btn_qiang.setBackgroundResource(R.drawable.btn_round);
				btn_qiang.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The driver check runs off the main thread, and MyApp.isOk is written
						// before the message is sent because qiangHandler reads the flag as soon
						// as it gets the message.
						new Thread(new Runnable() {

							@Override
							public void run() {
								map = mRemotingService.GetCarState(
										MyApp.telephone, MyApp.userId);
								// A null reply is treated the same as a state of false, so the
								// flag is cleared.
								if (map != null
										&& (Boolean) map.get("state") == true) {
									MyApp.isOk = true;
								} else {
									MyApp.isOk = false;
								}
								qiangHandler.sendEmptyMessage(0);
							}
						}).start();
					}
				});
				break;
			case 1:
				btn_dial.setBackgroundResource(R.drawable.white_btn_round);
				btn_dial.setTextColor(getResources().getColor(R.color.black));
				btn_dial.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								map = mRemotingService.GetCarState(
										MyApp.telephone, MyApp.userId);
								if (map != null
										&& (Boolean) map.get("state") == true) {
									MyApp.isOk = true;
								} else {
									MyApp.isOk = false;
								}
								// dialHandler then either places the call or calls T.hint,
								// depending on the flag just set.
								dialHandler.sendEmptyMessage(0);
							}
						}).start();
					}
				});
				btn_qiang
						.setBackgroundResource(R.drawable.qiang_gray_round);
				btn_qiang.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						toast = Toast.makeText(
								CheZhu_HuoyuanDetailActivity.this, "您已经抢过该订单了",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
				break;
			}

		}
	};

	/**
	 * viewLoad must run before setlistener and iniData, because both use the view fields it fills.
	 * mRemotingService is created before iniData, whose thread uses it at once. Without a bundle
	 * or a Goods under goodsInfo, no data is shown and the order state is never requested.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_chezhu_huoyuandetail);
		viewLoad();
		setlistener();
		mRemotingService = new RemotingService(this);
		// 接受数据
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			goodsInfo = (Goods) bundle.getSerializable("goodsInfo");
			if (goodsInfo != null) {
				iniData();
			}
		} else
			Log.i("yj", "HuoYuanActivity的Bundle为空");
	}

	// 初始化布局xml的控件
	private void viewLoad() {
		hy_detail_startaddress_tv = (TextView) findViewById(R.id.hy_detail_startaddress_tv);
		hy_detail_endaddress_tv = (TextView) findViewById(R.id.hy_detail_endaddress_tv);
		hy_detail_date_tv = (TextView) findViewById(R.id.hy_detail_date_tv);
		hy_detail_goodstype_tv = (TextView) findViewById(R.id.hy_detail_goodstype_tv);
		hy_detail_weight_tv = (TextView) findViewById(R.id.hy_detail_weight_tv);
		hy_detail_remark_tv = (TextView) findViewById(R.id.hy_detail_remark_tv);
		hy_detail_cartype_tv = (TextView) findViewById(R.id.hy_detail_cartype_tv);
		hy_detail_state_tv = (TextView) findViewById(R.id.hy_detail_state_tv);
		hy_detail_carlong_tv = (TextView) findViewById(R.id.hy_detail_carlong_tv);
		hy_detail_freight_tv = (TextView) findViewById(R.id.hy_detail_freight_tv);
		hy_detail_goodsname_tv = (TextView) findViewById(R.id.hy_detail_goodsname_tv);
		hy_detail_date2_tv = (TextView) findViewById(R.id.hy_detail_date2_tv);
		hy_detail_goods_img = (ImageView) findViewById(R.id.hy_detail_goods_img);
		qushi = (ImageView) findViewById(R.id.qushi);
		// The grab button is the view with id btn.
		btn_qiang = (Button) findViewById(R.id.btn);
		btn_dial = (Button) findViewById(R.id.btn_dial);
		btn_qiang.setText("抢");
		
	}
	protected void onResume(){
		super.onResume();
		// Calls the base activity's setText with the screen title each time the screen resumes.
		super.setText("货源详情");
	}

	/**
	 * Starts the order-state request and then fills the views at once on the main thread, without
	 * waiting for the reply. The buttons are rebound later, when stateHandler gets its message.
	 */
	private void iniData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				map = mRemotingService.orderstate(goodsInfo.getId(),
						MyApp.telephone);
				// A failed request sends nothing, so the listeners from setlistener() stay.
				if (map != null && (Boolean) map.get("success") == true) {
					stateHandler.sendEmptyMessage(0);
				} else if (map != null) {
					stateHandler.sendEmptyMessage(1);
				}

			}
		}).start();

		hy_detail_startaddress_tv.setText(goodsInfo.getStartAddress());
		hy_detail_endaddress_tv.setText(goodsInfo.getEndAddress());
		// This label gets fixed text; the release time goes to hy_detail_date2_tv below.
		hy_detail_date_tv.setText("发货日期 ");
		hy_detail_goodstype_tv.setText(goodsInfo.getGoodsType());
		hy_detail_weight_tv.setText(goodsInfo.getWeight());
		hy_detail_remark_tv.setText(goodsInfo.getRemarks());
		hy_detail_cartype_tv.setText(goodsInfo.getCarModel());
		hy_detail_state_tv.setText(goodsInfo.getState());
		hy_detail_carlong_tv.setText(goodsInfo.getCarLong());
		// Concatenating with an empty string turns the freight value into a String for setText.
		hy_detail_freight_tv.setText(goodsInfo.getFreight() + "");
		hy_detail_goodsname_tv.setText(goodsInfo.getGoodsname());
		hy_detail_date2_tv.setText(DateUtil.strToDateStr2(goodsInfo
				.getReleaseTime()));
		// ImageLoader fetches the picture from the given URI and sets it on the image view without
		// blocking this method.
		ImageLoader.getInstance().displayImage(goodsInfo.getGoodsPicture(),
				hy_detail_goods_img);
		
	}

	/**
	 * These listeners stay active until stateHandler replaces the dial and grab listeners; the
	 * qushi listener is never replaced.
	 */
	private void setlistener() {
		qushi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						map = mRemotingService.QueryPulicData(goodsInfo
								.getTelephone());
						// Any reply other than success true, including a null reply, leads to the
						// no-public-data toast.
						if (map != null && (Boolean) map.get("success") == true) {
							qushiHandler.sendEmptyMessage(0);
						} else {
							qushiHandler.sendEmptyMessage(1);
						}

					}
				}).start();

			}
		});

		btn_dial.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The default dial listener uses whatever MyApp.isOk holds right now, with no new
				// driver check, unlike the listener stateHandler sets for what 1.
				if (MyApp.isOk == true) {
					// A null phone number does nothing. With a number, ACTION_CALL dials directly,
					// which needs the call-phone permission.
					if (goodsInfo.getTelephone() != null) {
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + goodsInfo.getTelephone()));
						startActivity(intent);
					}

				} else {
					T.hint(CheZhu_HuoyuanDetailActivity.this);
				}

			}
		});
		btn_qiang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						map = mRemotingService.GetCarState(MyApp.telephone,
								MyApp.userId);
						if (map != null && (Boolean) map.get("state") == true) {
							MyApp.isOk = true;
						} else {
							MyApp.isOk = false;
						}
						qiangHandler.sendEmptyMessage(0);
					}
				}).start();
			}
		});

	}

	// 判断车主是否被认证的
	private Handler qiangHandler = new Handler() {
		// Runs on the main thread after a driver check. If the driver passed, it shows the
		// progress dialog and sends the grab request on another thread, whose result goes to
		// handler; otherwise it calls T.hint.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (MyApp.isOk == true) {
				MyApp.getInstance().startProgressDialog(
						CheZhu_HuoyuanDetailActivity.this);
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The grab request sends the listing id and the driver's own phone number.
						map = mRemotingService.InsertOwnerGrabSingle(
								goodsInfo.getId(), MyApp.telephone);
						if (map != null && (Boolean) map.get("success") == true) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(1);
						}

					}
				}).start();
			} else {
				T.hint(CheZhu_HuoyuanDetailActivity.this);
			}
		}

	};

	/**
	 * Receives the result of the driver check started by the dial listener that stateHandler sets
	 * for what 1, and dials only when MyApp.isOk is true.
	 */
	private Handler dialHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (MyApp.isOk == true) {
				if (goodsInfo.getTelephone() != null) {
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + goodsInfo.getTelephone()));
					startActivity(intent);
				}
			} else {
				T.hint(CheZhu_HuoyuanDetailActivity.this);
			}

		}
	};

	
	/**
	 * Handles the grab result. The progress dialog started in qiangHandler is stopped first, for
	 * either outcome.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyApp.getInstance().stopProgressDialog();
			switch (msg.what) {
			case 0:
				toast = Toast.makeText(CheZhu_HuoyuanDetailActivity.this,
						"抢单成功！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// After a successful grab, the screen is closed through MyApp rather than left
				// open.
				MyApp.getInstance().finishActivity();
				break;
			case 1:
				// map holds the grab reply written by the thread in qiangHandler. The server's
				// message is shown if present, otherwise a generic failure text.
				if (map != null && map.get("message") != null) {
					toast = Toast.makeText(CheZhu_HuoyuanDetailActivity.this,
							(String) map.get("message"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					toast = Toast.makeText(CheZhu_HuoyuanDetailActivity.this,
							"抢单失败！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				break;
			}
		}
	};

	/**
	 * The request was made with the owner's phone number, but the next screen receives the owner's
	 * user id under goodsOwnerId.
	 */
	private Handler qushiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Intent intent = new Intent(CheZhu_HuoyuanDetailActivity.this,
						CheZhu_QushiActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("goodsOwnerId", goodsInfo.getUserId());
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case 1:
				toast = Toast.makeText(CheZhu_HuoyuanDetailActivity.this,
						"该货主没有公开发货数据", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, closes the screen through
		// MyApp.finishActivity and consumes the event. Held-down repeats and other keys fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			MyApp.getInstance().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
