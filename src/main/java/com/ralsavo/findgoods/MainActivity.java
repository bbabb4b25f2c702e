/*
 * Shows the home screen, whose buttons follow the login flag in MyApp: login and register while
 * logged out, and goods, orders and me while logged in. onCreate routes all five buttons to one
 * click handler. It may also forward an unfinished sign-up straight to its next step. onResume
 * sets the visibility each time the screen returns, so a login or logout made elsewhere shows up
 * without recreating the screen. The three logged-in buttons all open CheZhu_FrameActivity and
 * differ only by the "index" extra.
 */
package com.ralsavo.findgoods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralsavo.findgoods.activity.BaseActivity;
import com.ralsavo.findgoods.activity.CheZhu_ConfrimActivity;
import com.ralsavo.findgoods.activity.CheZhu_InformationActivity;
import com.ralsavo.findgoods.activity.CheZhu_LoginActivity;
import com.ralsavo.findgoods.activity.CheZhu_RegisterActivity;

/**
 * 首页：未登录时登录、注册，登录后进入货源、订单、我的
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private View login, register, goods, orders, me;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		login = findViewById(R.id.home_login);
		register = findViewById(R.id.home_register);
		goods = findViewById(R.id.home_goods);
		orders = findViewById(R.id.home_orders);
		me = findViewById(R.id.home_me);
		for (View v : new View[] { login, register, goods, orders, me }) {
			v.setOnClickListener(this);
		}
		// A user who registered but has not filled in the details goes to the information screen.
		// One who filled them in but is not yet confirmed goes to the confirm screen. This check
		// runs only when the screen is created.
		if (MyApp.isRegister && !MyApp.isInformation) {
			startActivity(new Intent(this, CheZhu_InformationActivity.class));
		} else if (MyApp.isInformation && !MyApp.isConfirm) {
			startActivity(new Intent(this, CheZhu_ConfrimActivity.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		super.setText("首页");
		// Logged in gives out = GONE and in = VISIBLE, so only goods, orders and me show; logged
		// out is the reverse.
		int out = MyApp.isLogin ? View.GONE : View.VISIBLE;
		int in = MyApp.isLogin ? View.VISIBLE : View.GONE;
		login.setVisibility(out);
		register.setVisibility(out);
		goods.setVisibility(in);
		orders.setVisibility(in);
		me.setVisibility(in);
	}

	@Override
	public void onClick(View v) {
		if (v == login) {
			startActivity(new Intent(this, CheZhu_LoginActivity.class));
		} else if (v == register) {
			startActivity(new Intent(this, CheZhu_RegisterActivity.class));
		} else {
			Intent intent = new Intent(this, CheZhu_FrameActivity.class);
			// The index is a string: goods gives "1", orders "2", and any other view, which here
			// can only be me, gives "3".
			intent.putExtra("index", v == goods ? "1" : v == orders ? "2" : "3");
			startActivity(intent);
		}
	}
}
