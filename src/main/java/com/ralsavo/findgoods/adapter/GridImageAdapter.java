/*
 * Shows a list of image sources as square tiles in a grid, loading each one through the shared
 * ImageLoader. The list is kept by reference, so changes the caller makes to it appear on the next
 * redraw.
 */
package com.ralsavo.findgoods.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralsavo.findgoods.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 描述:图片网格的适配器类，项为本地路径或网址，"camera_default"显示相机占位图
 */
public class GridImageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> dataList;

	public GridImageAdapter(Context context, ArrayList<String> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			// Tiles are 100 density-independent pixels square; at density 2.0 that is 200 pixels.
			int size = (int) (100 * context.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(6, 6, 6, 6);
		}
		String path = dataList.get(position);
		if ("camera_default".equals(path)) {
			// Cancelling first stops an earlier load on this recycled view from replacing the
			// placeholder later.
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setImageResource(R.drawable.photo_gray);
		} else {
			ImageLoader.getInstance().displayImage(path.startsWith("http") ? path : "file://" + path, imageView);
		}
		return imageView;
	}
}
