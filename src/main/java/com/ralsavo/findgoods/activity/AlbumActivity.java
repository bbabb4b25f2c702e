/*
 * Lets the user pick up to size local pictures from a grid and hands the chosen paths back to the
 * caller. onCreate reads the limit and any earlier selection from the extras. It then scans DCIM
 * and Pictures recursively into pictures and shows them through GridImageAdapter, tinting chosen
 * cells. Taps toggle entries in dataList, which is both the live selection and the result returned
 * by the OK button.
 */
package com.ralsavo.findgoods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.ralsavo.findgoods.R;
import com.ralsavo.findgoods.adapter.GridImageAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * 相册：列出DCIM和Pictures中的图片，最多勾选size张，以结果码1和"dataList"返回所选路径
 */
public class AlbumActivity extends BaseActivity {

	private ArrayList<String> pictures = new ArrayList<String>();
	private ArrayList<String> dataList;
	private int size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		Bundle extras = getIntent().getExtras();
		// The extras bundle must be present. With no "size" extra the limit is 0, so every new tap
		// is refused.
		size = extras.getInt("size");
		dataList = extras.getStringArrayList("dataList");
		if (dataList == null) {
			dataList = new ArrayList<String>();
		}
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		GridView grid = (GridView) findViewById(R.id.album_grid);
		grid.setAdapter(new GridImageAdapter(this, pictures) {
			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Cells are recycled, so the tint is set on every bind from whether the path is in
				// dataList, not only on tap.
				mark(view, dataList.contains(pictures.get(position)));
				return view;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = pictures.get(position);
				// remove returns true when the path was already chosen, so a second tap deselects
				// it; otherwise the path is added only while below the limit. With size 3 and two
				// chosen, a third path is added and a fourth tap shows the limit toast.
				if (dataList.remove(path)) {
					mark(view, false);
				} else if (dataList.size() < size) {
					dataList.add(path);
					mark(view, true);
				} else {
					Toast.makeText(AlbumActivity.this, "最多选择" + size + "张图片", Toast.LENGTH_SHORT).show();
				}
				setText("已选" + dataList.size() + "/" + size);
			}
		});
		findViewById(R.id.album_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("dataList", dataList);
				// The result code is 1, not RESULT_OK, so the caller has to check for 1.
				setResult(1, intent);
				finish();
			}
		});
		setText("已选" + dataList.size() + "/" + size);
	}

	private void mark(View view, boolean ticked) {
		view.setBackgroundColor(getResources().getColor(ticked ? R.color.hz_green : R.color.white));
	}

	private void collect(File dir) {
		// listFiles gives null for a missing or unreadable directory, which is then skipped.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Lower-casing first lets .JPG and .PNG match too.
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				collect(f);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				pictures.add(f.getPath());
			}
		}
	}
}
