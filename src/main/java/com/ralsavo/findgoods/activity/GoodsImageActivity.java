/*
 * Shows one goods image enlarged. The "goodsPicture" extra is loaded into img_goods by Universal
 * Image Loader, and a tap on the enclosing layout closes the screen.
 */
package com.ralsavo.findgoods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsavo.findgoods.MyApp;
import com.ralsavo.findgoods.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 车主端 货物图片放大展示
 */

public class GoodsImageActivity extends BaseActivity{

	private ImageView img_goods;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_goodsimage);
		
		img_goods = (ImageView)findViewById(R.id.img_goods);
		
		Intent intent=getIntent();
		// Requires the launching intent to carry extras, since getExtras() returns null otherwise.
		String path = intent.getExtras().getString("goodsPicture");
		ImageLoader.getInstance().displayImage(path, img_goods);
		
		// Relies on the layout placing img_goods directly inside a LinearLayout, so that the whole
		// area acts as the close target.
		LinearLayout lin = (LinearLayout) img_goods.getParent();
		
		lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApp.getInstance().finishActivity();
			}
		});
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		super.setText("货物图片");
	}
	
}
