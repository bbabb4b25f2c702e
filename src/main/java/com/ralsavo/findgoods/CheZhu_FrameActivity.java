/*
 * Hosts the screens behind a four-button bottom bar: a back button and three tabs, each showing
 * one fragment in main_fl_content. The index field ties it together. onCreate reads index from the
 * launching Intent and shows that tab, onClick changes it, and onResume redraws the bar from it.
 * Fragments report taps through onArticleSelected. It picks the next screen from the fragment's
 * type and the bundle's "position", then either pushes a fragment onto the back stack or starts
 * GoodsImageActivity. viewLoad must run before setListeners and init, because both use the views
 * it looks up.
 */
package com.ralsavo.findgoods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsavo.findgoods.activity.GoodsImageActivity;
import com.ralsavo.findgoods.fragment.BaseFragment;
import com.ralsavo.findgoods.fragment.CheZhu_CarDetailsFragment;
import com.ralsavo.findgoods.fragment.CheZhu_CitySelectFragment;
import com.ralsavo.findgoods.fragment.CheZhu_ConfigFragment;
import com.ralsavo.findgoods.fragment.CheZhu_FaHuoFragment;
import com.ralsavo.findgoods.fragment.CheZhu_HuoyuanDetaillFragment;
import com.ralsavo.findgoods.fragment.CheZhu_JifenFragment;
import com.ralsavo.findgoods.fragment.CheZhu_OrderFragment;
import com.ralsavo.findgoods.fragment.CheZhu_PersonalFragment;
import com.ralsavo.findgoods.fragment.CheZhu_QuShiFragment;

/***
 * 
   
   * @Description: 车主界面 主activity
 */
public class CheZhu_FrameActivity extends FragmentActivity implements View.OnClickListener,BaseFragment.OnHeadlineSelectedListener
{
	
	/*** 底部控件 */
	private RelativeLayout rel_home,rel_fahuo,rel_order,rel_personal;
	/**
	 * Background containers for the three tabs: rel2 goes with the fahuo tab, rel3 with order and
	 * rel4 with personal. The selected tab's container turns hz_green.
	 */
	private RelativeLayout main_bottom_rel2;
	private RelativeLayout main_bottom_rel3;
	private RelativeLayout main_bottom_rel4;
	private ImageView img_fahuo,img_order,img_personal;
	private TextView txt_fahuo,txt_order,txt_personal;
	/**
	 * Indicator strips under each tab. init gives them a plain colour, and the selected tab's
	 * strip gets the bg_bottom_gn_bar_view drawable.
	 */
	private View view_fahuo,view_order,view_personal;
	
	/**管理Fragment*/
	private FragmentManager fm;
	
	/**用于判断底部的选择位置，由启动时传入的 index 决定*/
	private int index;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		MyApp.getInstance().addActivity( this );
		setContentView( R.layout.activity_main );
		
		Intent intent = super.getIntent();
		// The launching Intent must carry "index" as a String, such as "2". Missing extras or a
		// non-numeric value throws here. Any number other than 1 to 3 leaves the container empty
		// and no tab highlighted.
		index=Integer.parseInt(intent.getExtras().getString("index"));
		
		viewLoad();
		setListeners();
		// fm is set after the listeners are attached, but onClick can only run after onCreate
		// returns, so fm is ready by then.
		fm=getSupportFragmentManager();
		
		/**用于判断Fragment 是上个activity进来的  而不是跳转*/
		switch ( index )
		{
			// Each case both shows the tab's fragment and highlights it. onResume then clears the
			// highlight and initdata sets it again, so the styling here is soon redrawn.
			case 1:
				fm.beginTransaction().replace( R.id.main_fl_content, new CheZhu_FaHuoFragment() ).commit();
				main_bottom_rel2.setBackgroundColor( getResources().getColor(R.color.hz_green) );
				view_fahuo.setBackgroundResource( R.drawable.bg_bottom_gn_bar_view );
				img_fahuo.setImageResource( R.drawable.bottom_goods_select );
				txt_fahuo.setTextColor( getResources().getColor(R.color.white) );
				break;

			case 2:
				fm.beginTransaction().replace( R.id.main_fl_content, new CheZhu_OrderFragment() ).commit();
				main_bottom_rel3.setBackgroundColor( getResources().getColor(R.color.hz_green) );
				view_order.setBackgroundResource( R.drawable.bg_bottom_gn_bar_view );
				img_order.setImageResource( R.drawable.bottom_order_select );
				txt_order.setTextColor( getResources().getColor(R.color.white) );
				break;

			case 3:
				img_personal.setImageResource( R.drawable.bottom_personal_select );
				txt_personal.setTextColor( getResources().getColor(R.color.white) );
				main_bottom_rel4.setBackgroundColor( getResources().getColor(R.color.hz_green) );
				view_personal.setBackgroundResource( R.drawable.bg_bottom_gn_bar_view );
				fm.beginTransaction().replace( R.id.main_fl_content, new CheZhu_PersonalFragment() ).commit();
				break;

			default:
				break;
		}
	}
	@Override
	protected void onResume()
	{
		// The bar is reset and then redrawn from index. Because onClick updates index, coming back
		// to this activity highlights the tab last chosen, not the one from the Intent.
		super.onResume();
		Log.i("yj", "CheZhu_FrameActivity onResume");
		init();
		initdata();
	}
	/**
	 * @Description:用于判断底部选择
	 * 
	 * @return void
	 */
	private void initdata()
	{
		// Same styling as in onCreate but with no fragment change, so whatever fragment is on
		// screen stays.
		switch ( index )
		{
			case 1:
				main_bottom_rel2.setBackgroundColor( getResources().getColor(R.color.hz_green) );
				view_fahuo.setBackgroundResource( R.drawable.bg_bottom_gn_bar_view );
				img_fahuo.setImageResource( R.drawable.bottom_goods_select );
				txt_fahuo.setTextColor( getResources().getColor(R.color.white) );
				break;

			case 2:
				main_bottom_rel3.setBackgroundColor( getResources().getColor(R.color.hz_green) );
				view_order.setBackgroundResource( R.drawable.bg_bottom_gn_bar_view );
				img_order.setImageResource( R.drawable.bottom_order_select );
				txt_order.setTextColor( getResources().getColor(R.color.white) );
				break;

			case 3:
				img_personal.setImageResource( R.drawable.bottom_personal_select );
				txt_personal.setTextColor( getResources().getColor(R.color.white) );
				main_bottom_rel4.setBackgroundColor( getResources().getColor(R.color.hz_green) );
				view_personal.setBackgroundResource( R.drawable.bg_bottom_gn_bar_view );
				break;

			default:
				break;
		}
	}
	private void setListeners()
	{
		// Only these four containers listen for clicks. The main_bottom_rel2 to rel4 backgrounds
		// take no clicks of their own.
		rel_home.setOnClickListener( this );
		rel_fahuo.setOnClickListener( this );
		rel_order.setOnClickListener( this );
		rel_personal.setOnClickListener( this );
	}
	/**
	 * @Description:加载布局
	 * 
	 * @return void
	 */
	private void viewLoad()
	{
		rel_home = (RelativeLayout) findViewById(R.id.main_bottom_rel_home);
		rel_fahuo = (RelativeLayout) findViewById(R.id.main_bottom_rel_fahuo);
		rel_order = (RelativeLayout) findViewById(R.id.main_bottom_rel_order);
		rel_personal = (RelativeLayout) findViewById(R.id.main_bottom_rel_personal);
		main_bottom_rel2 = (RelativeLayout) findViewById( R.id.main_bottom_rel2 );
		main_bottom_rel3 = (RelativeLayout) findViewById( R.id.main_bottom_rel3 );
		main_bottom_rel4 = (RelativeLayout) findViewById( R.id.main_bottom_rel4 );
		img_fahuo = (ImageView) findViewById( R.id.main_bottom_fahuo_img );
		img_order = (ImageView) findViewById( R.id.main_bottom_order_img );
		img_personal = (ImageView) findViewById( R.id.main_bottom_personal_img );
		txt_fahuo = (TextView) findViewById( R.id.main_bottom_fahuo_txt );
		txt_order= (TextView) findViewById( R.id.main_bottom_order_txt );
		txt_personal = (TextView) findViewById( R.id.main_bottom_personal_txt );
		view_fahuo = findViewById( R.id.main_bottom_view_fahuo );
		view_order = findViewById( R.id.main_bottom_view_order );
		view_personal = findViewById( R.id.main_bottom_view_personal );
		// 车主界面的底部固定显示货源
		txt_fahuo.setText("货源");
		// The tabs start unselected; onCreate and onResume then highlight the one given by index.
		init();
	}
	/**
	 * @Description:设置底部样式 选择浅色状态
	 * 
	 * @return void
	 */
	public void init()
	{
		// Puts all three tabs in the unselected style. Every caller highlights at most one tab
		// afterwards, so exactly one or none looks selected.
		img_fahuo.setImageResource( R.drawable.bottom_goods );
		img_order.setImageResource( R.drawable.bottom_order );
		img_personal.setImageResource( R.drawable.bottom_personal );
		txt_fahuo.setTextColor( getResources().getColor(R.color.bottom_bar_txt) );
		txt_order.setTextColor( getResources().getColor(R.color.bottom_bar_txt) );
		txt_personal.setTextColor( getResources().getColor(R.color.bottom_bar_txt) );
		main_bottom_rel2.setBackgroundColor( getResources().getColor(R.color.white) );
		main_bottom_rel3.setBackgroundColor( getResources().getColor(R.color.white) );
		main_bottom_rel4.setBackgroundColor( getResources().getColor(R.color.white) );
		view_fahuo.setBackgroundColor( getResources().getColor(R.color.bottom_bar_view) );
		view_order.setBackgroundColor( getResources().getColor(R.color.bottom_bar_view) );
		view_personal.setBackgroundColor( getResources().getColor(R.color.bottom_bar_view) );
	}
	@Override
	public void onClick( View arg0 )
	{
		/**用于把下面Fragment之前上面的Fragment  以达到不保留现场 */
		for ( int j = 0; j < fm.getBackStackEntryCount(); j++ )
		{
			
			// popBackStack is asynchronous, so the count does not drop while this loop runs. One
			// pop is queued per entry; with two detail screens stacked, two pops are queued.
			fm.popBackStack();
		}
		switch ( arg0.getId() )
		{
			/*** 返回 */
			case R.id.main_bottom_rel_home:
				// Calls onBackPressed directly, so the onKeyDown override below is not involved.
				onBackPressed();
				break;
				
			/**  货源 */
			case R.id.main_bottom_rel_fahuo:
				init();
				// Stored so that onResume keeps this tab highlighted.
				index=1;
				img_fahuo.setImageResource( R.drawable.bottom_goods_select );
				txt_fahuo.setTextColor( getResources().getColor(R.color.white) );
				main_bottom_rel2.setBackgroundColor( getResources().getColor(R.color.hz_green) );
				view_fahuo.setBackgroundResource( R.drawable.bg_bottom_gn_bar_view );
				// No addToBackStack here, so each tab's fragment sits at the base of the back
				// stack that the loop above clears.
				fm.beginTransaction().replace( R.id.main_fl_content, new CheZhu_FaHuoFragment() ).commit();
				break;
				
			/**  订单 */
			case R.id.main_bottom_rel_order:
				init();
				index=2;
				img_order.setImageResource( R.drawable.bottom_order_select );
				txt_order.setTextColor( getResources().getColor(R.color.white) );
				main_bottom_rel3.setBackgroundColor( getResources().getColor(R.color.hz_green) );
				view_order.setBackgroundResource( R.drawable.bg_bottom_gn_bar_view );
				fm.beginTransaction().replace( R.id.main_fl_content, new CheZhu_OrderFragment() ).commit();
				break;
				
			/** 我 的 */
			case R.id.main_bottom_rel_personal:
				init();
				index=3;
				img_personal.setImageResource( R.drawable.bottom_personal_select );
				txt_personal.setTextColor( getResources().getColor(R.color.white) );
				main_bottom_rel4.setBackgroundColor( getResources().getColor(R.color.hz_green) );
				view_personal.setBackgroundResource( R.drawable.bg_bottom_gn_bar_view );
				fm.beginTransaction().replace( R.id.main_fl_content, new CheZhu_PersonalFragment() ).commit();
				break;
			default:
				break;
		}
	}
	/**
	 * @Description: 处理接口传过来的事件
	 * 
	 * @return void
	 */
	@Override
	public void onArticleSelected( Bundle bundle,Fragment fragment )
	{
		// getInt gives 0 when "position" is missing, and 0 matches no branch below, so nothing
		// happens.
		int position = bundle.getInt("position");
		
		// 处理点击货源界面的某条的跳转
		if (fragment instanceof CheZhu_FaHuoFragment && position == 1)
		{
			// The detail screen gets the whole incoming bundle as its arguments.
			CheZhu_HuoyuanDetaillFragment chezhu_HuoyuanDetaillFragment = new CheZhu_HuoyuanDetaillFragment();
			chezhu_HuoyuanDetaillFragment.setArguments( bundle );
			// Put on the back stack so that going back returns to the list fragment.
			fm.beginTransaction().replace( R.id.main_fl_content, chezhu_HuoyuanDetaillFragment ).addToBackStack( null ).commit();
			return;
		}
		// 处理点击个人 传递过来的数据
		else if (fragment instanceof CheZhu_PersonalFragment)
		{
			switch ( position )
			{
				case 1:
					fm.beginTransaction().replace( R.id.main_fl_content, new CheZhu_CarDetailsFragment() ).addToBackStack( null ).commit();
					break;
					
				case 2:
					fm.beginTransaction().replace( R.id.main_fl_content, new CheZhu_CitySelectFragment() ).addToBackStack( null ).commit();
					break;
					
				case 3:
					fm.beginTransaction().replace( R.id.main_fl_content, new CheZhu_ConfigFragment() ).addToBackStack( null ).commit();
					break;
					
				case 4:
					fm.beginTransaction().replace( R.id.main_fl_content, new CheZhu_JifenFragment() ).addToBackStack( null ).commit();
					break;
				default:
					break;
			}
			return;
		}
		// 处理点击货源某条详细数据的跳转
		else if (fragment instanceof CheZhu_HuoyuanDetaillFragment && position == 2
				|| (fragment instanceof CheZhu_HuoyuanDetaillFragment && position == 1|| fragment instanceof CheZhu_HuoyuanDetaillFragment && position == 3))
		{
		switch ( position )
			{
				case 1:
					// Case 1 pushes a new list fragment on top of the detail screen instead of
					// popping back to the old one.
					fm.beginTransaction().replace( R.id.main_fl_content, new CheZhu_FaHuoFragment() ).addToBackStack( null ).commit();
					break;
					
				case 2:
					CheZhu_QuShiFragment chezhu_QuShiFragment = new CheZhu_QuShiFragment();
					chezhu_QuShiFragment.setArguments( bundle );
					fm.beginTransaction().replace( R.id.main_fl_content, chezhu_QuShiFragment ).addToBackStack( null ).commit();
					break;

				case 3:
					// Case 3 opens a separate activity and passes the whole bundle as extras; the
					// back stack stays as it is.
					Intent intent = new Intent(this, GoodsImageActivity.class);
					intent.putExtras( bundle );
					startActivity( intent );
					break;
			default:
				break;
			}
		}
		// position = -1返回
		else if (fragment instanceof BaseFragment && position == -1)
		{
			onBackPressed();
			return;
		}
	
	}
	/**
	 * 重写返回键  finish activity
	 */
	@Override
	public boolean onKeyDown( int keyCode,KeyEvent event )
	{
		// Only the first event of a held back key counts. Returning true consumes it, so the
		// default back handling, and with it any fragment back-stack pop, is skipped in favour of
		// MyApp's finishActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			MyApp.getInstance().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		Log.i("yj", "onPause");
	}
	/**
	 * Only logs the request and result codes; the returned data is not used.
	 */
	@Override
	protected void onActivityResult( int requestCode,int resultCode,Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		Log.i("yj", "onActivityResult");
		Log.i("yj", "requestCode="+requestCode);
		Log.i("yj", "resultCode="+resultCode);
		
	}
	
}
