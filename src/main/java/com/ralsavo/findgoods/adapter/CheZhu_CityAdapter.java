/*
 * Shows city names as single-line rows using the platform's simple list item.
 */
package com.ralsavo.findgoods.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 描述:城市名称列表的适配器类
 */
public class CheZhu_CityAdapter extends ArrayAdapter<String> {

	public CheZhu_CityAdapter(Context context, List<String> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}
}
