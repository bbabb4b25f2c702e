/*
 * Collects a vehicle owner's name, the drive number field and a set of pictures, then submits them
 * in two stages. Tapping a picture row opens ImageActivity (request codes 1 to 4) or AlbumActivity
 * (request code 0). onActivityResult recompresses each returned image through PictureUtil into
 * external storage and keeps a File and a MyHash value for each slot. On submit, a worker thread
 * sends the name, number and hash list through RemotingService.perfectInfo. If that succeeds, the
 * handler uploads every stored file by multipart POST, and when the success count reaches the file
 * count it updates the flags and opens CheZhu_ConfrimActivity.
 */
package com.ralsavo.findgoods.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralsavo.findgoods.MyApp;
import com.ralsavo.findgoods.R;
import com.ralsavo.findgoods.adapter.GridImageAdapter;
import com.ralsavo.findgoods.util.MyHash;
import com.ralsavo.findgoods.util.PictureUtil;
import com.ralsavo.findgoods.util.RemotingService;
import com.ralsavo.findgoods.view.ProgressBars;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class CheZhu_InformationActivity extends BaseActivity {

	private EditText et_name;
	private EditText et_drive_num;
	private Button btn;
	private RemotingService mRemotingService;
	private Map<String, Object> map;
	private String name;
	private String driveNum;
	private String telephone;
	private Toast toast;
	private LinearLayout lin1, lin2, lin3, lin4, lin5;
	private ImageView lin1_head, lin2_head, lin3_head, lin4_head;
	private GridView lin5_head;
	/**
	 * Request codes for the four single-picture slots; the vehicle album grid uses request code 0
	 * and is told apart by its result code 1, while these slots come back with result code 2.
	 */
	private static final int RESULT_PERSONAL_IMAGE = 1;
	private static final int RESULT_IDENTITY_IMAGE = 2;
	private static final int RESULT_JIASHI_IMAGE = 3;
	private static final int RESULT_XINGSHI_IMAGE = 4;
	/**
	 * Paths shown in the grid, padded with "camera_default" placeholders up to nine entries by
	 * init().
	 */
	private ArrayList<String> dataList = new ArrayList<String>();
	private GridImageAdapter gridImageAdapter;

	/**
	 * Compressed copies written to external storage; each stays null until a picture is saved for
	 * its slot.
	 */
	private File head, identityPicture, jiashiPicture, xingshiPicture;
	private List<File> files;
	private ArrayList<File> chepaiPicture;
	/**
	 * totalProgress is the number of files queued by the handler, and currentProgress counts
	 * successful uploads; the two are compared in onSuccess to detect the end of the batch.
	 */
	private int totalProgress;
	private int currentProgress;
	private ProgressBars progressBars;
	private Object lock;
	private static final String URL = "http://wlserver.example:20000/CarOwner/CarOwnerReg/UploadCarPhoto";
	private List<String> hashs;

	/**
	 * Created on the main thread, so the worker thread's result is handled here on the UI thread.
	 * It hides the progress dialog before acting on either outcome.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyApp.getInstance().stopProgressDialog();
			switch (msg.what) {
			case 0:

				// Uploads start only after perfectInfo has succeeded. If no picture was chosen the
				// list is empty, so neither the progress bar nor the navigation to the confirm
				// screen happens.
				List<File> files = getFiles();
				if (files.size() != 0) {
					totalProgress = files.size();
					currentProgress = 0;
					progressBars.setCount(files.size());
					progressBars.show();
					for (int i = 0; i < files.size(); i++) {
						synchronized (lock) {
							// Each call only queues an asynchronous POST, so the loop returns at
							// once and the results arrive later, in any order, through the
							// handlers in sendPostRequest.
							sendPostRequest(CheZhu_InformationActivity.this,
									URL, telephone, files.get(i));
						}

					}
				}

				break;
			case 1:
				toast = Toast.makeText(CheZhu_InformationActivity.this,
						"完善信息失败", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			default:
				break;
			}

		}

	};

	/**
	 * Hashes for the album pictures, kept index-aligned with chepaiPicture and rebuilt from
	 * scratch on every album result.
	 */
	private ArrayList<String> chepaiHash;

	/**
	 * Each single-slot hash is computed from the saved copy with its own second argument (1 to 4)
	 * to MyHash.getHash, and it stays null until that slot is filled.
	 */
	private String headHash;

	private String identityHash;

	private String jiashiHash;

	private String xingshiHash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_chezhu_information);
		mRemotingService = new RemotingService(this);
		// Read once here, so this screen uses the number stored in MyApp when it is created.
		telephone = MyApp.telephone;
		lock = new Object();
		progressBars = new ProgressBars(this);
		totalProgress = 0;
		viewLoad();
		setListener();
	}

	private void setListener() {
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The fields are read on the UI thread before the worker starts, because the
				// worker must not touch the views.
				name = et_name.getText().toString();
				driveNum = et_drive_num.getText().toString();
				MyApp.getInstance().startProgressDialog(
						CheZhu_InformationActivity.this);
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The network call blocks, which is why it runs on a new thread.
						// getHashs() is evaluated on that thread from fields set earlier by
						// onActivityResult.
						map = mRemotingService.perfectInfo(telephone, name,
								driveNum, getHashs());
						// A null map or a false "success" value both lead to the failure toast.
						if (map != null && (Boolean) map.get("success")) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(1);
						}
					}
				}).start();
			}
		});

		lin1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CheZhu_InformationActivity.this,
						ImageActivity.class);
				startActivityForResult(intent, RESULT_PERSONAL_IMAGE);
			}
		});
		lin2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CheZhu_InformationActivity.this,
						ImageActivity.class);
				startActivityForResult(intent, RESULT_IDENTITY_IMAGE);
			}
		});
		lin3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CheZhu_InformationActivity.this,
						ImageActivity.class);
				startActivityForResult(intent, RESULT_JIASHI_IMAGE);
			}
		});
		lin4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CheZhu_InformationActivity.this,
						ImageActivity.class);
				startActivityForResult(intent, RESULT_XINGSHI_IMAGE);
			}
		});
		lin5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CheZhu_InformationActivity.this,
						AlbumActivity.class);
				// Tells the album the most pictures it may return, matching the nine grid cells.
				intent.putExtra("size", 9);
				Bundle bundle = new Bundle();
				// Placeholders are stripped first, so the album only receives paths of real
				// pictures already chosen.
				bundle.putStringArrayList("dataList",
						getIntentArrayList(dataList));
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}

		});
	}

	/*
	 * 加载布局
	 */
	private void viewLoad() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_drive_num = (EditText) findViewById(R.id.et_drive_num);
		btn = (Button) findViewById(R.id.button1);
		lin1 = (LinearLayout) findViewById(R.id.information_lin1);
		lin2 = (LinearLayout) findViewById(R.id.information_lin2);
		lin3 = (LinearLayout) findViewById(R.id.information_lin3);
		lin4 = (LinearLayout) findViewById(R.id.information_lin4);
		lin5 = (LinearLayout) findViewById(R.id.information_lin5);
		lin1_head = (ImageView) findViewById(R.id.lin1_head);
		lin2_head = (ImageView) findViewById(R.id.lin2_head);
		lin3_head = (ImageView) findViewById(R.id.lin3_head);
		lin4_head = (ImageView) findViewById(R.id.lin4_head);
		lin5_head = (GridView) findViewById(R.id.lin5_head);
	}

	@Override
	protected void onResume() {
		super.onResume();
		super.setText("完善信息");
		init();
	}

	/**
	 * Runs on every onResume, and therefore after each result from the album. Example: with 3 real
	 * paths in dataList, 6 placeholders are appended to make 9 cells; a full list of 9 gets none.
	 */
	private void init() {
		int size = dataList.size();
		Log.i("yj", "size=" + size);
		for (int i = 0; i < 9 - size; i++) {
			dataList.add("camera_default");
		}
		gridImageAdapter = new GridImageAdapter(this, dataList);
		lin5_head.setAdapter(gridImageAdapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first back press event is handled, and it closes this activity through MyApp
		// instead of the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			flag = true;
			MyApp.getInstance().finishActivity();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/******************************** 选择图片 ************************/
		if (requestCode == 0 && resultCode == 1) {
			// Album branch: each returned path is recompressed into a new millisecond-named file,
			// then hashed with argument 5.
			ArrayList<String> tDataList = (ArrayList<String>) data.getExtras()
					.getSerializable("dataList");
			if (tDataList != null) {
				chepaiHash = new ArrayList<String>();
				chepaiPicture = new ArrayList<File>();
				for (String path : tDataList) {
					Log.i("yj", "path=" + path);
					Bitmap bitmap = PictureUtil.getimage(path);
					String filename = "/" + System.currentTimeMillis() + ".jpg";
					boolean isOk = PictureUtil.saveBitmap2file(bitmap, filename);
					File f = null;
					// If saving fails, f stays null and that null is still added to both lists,
					// which keeps them aligned with tDataList.
					if (isOk) {
						f = new File(Environment.getExternalStorageDirectory()
								+ "" + filename);
					}
					chepaiHash.add(MyHash.getHash(f, 5));
					chepaiPicture.add(f);
				}
				for (String s : chepaiHash) {
					Log.i("yj", "chepaiHash=" + s);
				}
				// The grid now shows exactly the returned paths; the following onResume pads it
				// back up to nine cells.
				dataList.clear();
				dataList.addAll(tDataList);
				gridImageAdapter.notifyDataSetChanged();
			}
		}

		/********************* 照相 **************************************/
		if (resultCode == 2 && data != null) {
			// Camera branch: requestCode tells which of the four slots the picture belongs to, and
			// the file name is stamped to the second.
			String picturePath = data.getExtras().getString("path");
			Bitmap bitmap = PictureUtil.getimage(picturePath);
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String timeStamp = format.format(new Date());
			String filename = "/logitics_" + timeStamp + ".jpg";
			boolean isOk = PictureUtil.saveBitmap2file(bitmap, filename);
			Log.i("yj",
					"图片目录：" + Environment.getExternalStorageDirectory() + "");
			Log.i("yj", "isOk=" + isOk);

			switch (requestCode) {
			case RESULT_PERSONAL_IMAGE:
				// If the save fails, the slot keeps its earlier file, or null, and the hash below
				// is taken from that.
				if (isOk) {
					head = new File(Environment.getExternalStorageDirectory()
							+ "" + filename);
				}
				Log.i("yj", "MD5=" + MyHash.getHash(head, 1));
				headHash = MyHash.getHash(head, 1);
				// The preview loads the original picture path, not the compressed copy that will
				// be uploaded.
				Glide.with(CheZhu_InformationActivity.this).load(picturePath)
						.centerCrop().into(lin1_head);
				break;

			case RESULT_IDENTITY_IMAGE:
				if (isOk) {
					identityPicture = new File(
							Environment.getExternalStorageDirectory() + ""
									+ filename);

				}
				Log.i("yj", "MD5=" + MyHash.getHash(identityPicture, 2));
				identityHash = MyHash.getHash(identityPicture, 2);
				Glide.with(CheZhu_InformationActivity.this).load(picturePath)
						.centerCrop().into(lin2_head);
				break;
			case RESULT_JIASHI_IMAGE:
				if (isOk) {
					jiashiPicture = new File(
							Environment.getExternalStorageDirectory() + ""
									+ filename);

				}
				Log.i("yj", "MD5=" + MyHash.getHash(jiashiPicture, 3));
				jiashiHash = MyHash.getHash(jiashiPicture, 3);
				Glide.with(CheZhu_InformationActivity.this).load(picturePath)
						.centerCrop().into(lin3_head);
				break;
			case RESULT_XINGSHI_IMAGE:
				if (isOk) {
					xingshiPicture = new File(
							Environment.getExternalStorageDirectory() + ""
									+ filename);

				}
				Log.i("yj", "MD5=" + MyHash.getHash(xingshiPicture, 4));
				xingshiHash = MyHash.getHash(xingshiPicture, 4);
				Glide.with(CheZhu_InformationActivity.this).load(picturePath)
						.centerCrop().into(lin4_head);
				break;

			default:
				break;
			}

		}
	}

	/**
	 * Returns a new list holding only the entries that do not contain "default", leaving the
	 * grid's own list untouched.
	 */
	private ArrayList<String> getIntentArrayList(ArrayList<String> dataList) {
		ArrayList<String> tDataList = new ArrayList<String>();
		for (String s : dataList) {
			if (!s.contains("default")) {
				tDataList.add(s);
			}
		}
		return tDataList;

	}

	/**
	 * Builds the hash list in the order head, identity, jiashi, xingshi, then album pictures,
	 * skipping empty slots. This is the same order getFiles uses for the uploads.
	 */
	private List<String> getHashs() {
		hashs = new ArrayList<String>();
		if (headHash != null) {
			hashs.add(headHash);
		}
		if (identityHash != null) {
			hashs.add(identityHash);
		}
		if (jiashiHash != null) {
			hashs.add(jiashiHash);
		}
		if (xingshiHash != null) {
			hashs.add(xingshiHash);
		}
		if (chepaiHash != null) {
			for (int i = 0; i < chepaiHash.size(); i++) {
				hashs.add(chepaiHash.get(i));
			}
		}
		return hashs;
	}

	/**
	 * Collects the saved files for upload in the same slot order as getHashs, skipping any slot
	 * that was never filled.
	 */
	@SuppressLint("HandlerLeak")
	private List<File> getFiles() {
		files = new ArrayList<File>();
		if (head != null) {
			files.add(head);
		}
		if (identityPicture != null) {
			files.add(identityPicture);
		}
		if (jiashiPicture != null) {
			files.add(jiashiPicture);
		}
		if (xingshiPicture != null) {
			files.add(xingshiPicture);
		}
		if (chepaiPicture != null && chepaiPicture.size() != 0) {
			for (File f : chepaiPicture) {
				files.add(f);
			}
		}
		return files;
	}

	/**
	 * post异步请求上传图片，并更新上传进度
	 * */
	public void sendPostRequest(Activity context, String url, String telephone,
			File file) {
		RequestParams params = new RequestParams();
		// Each request carries the telephone number and a single file under the part name "p".
		params.add("telephone", telephone);
		try {
			params.put("p", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Without its picture the upload fails; it is not sent.
			progressBars.dismiss();
			toast = Toast.makeText(CheZhu_InformationActivity.this, "上传失败",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		// A timeout of 120000 ms, which is two minutes per request.
		client.setTimeout(120000);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String json = new String(responseBody);
				Log.i("yj", "请求成功！json=" + json);

				// Runs on the main thread, which created the client. Example: with 3 files the
				// third success makes currentProgress equal 3, and only that call finishes the
				// flow.
				currentProgress = currentProgress + 1;
				progressBars.update(currentProgress);
				Log.i("yj", "currentProgress=" + currentProgress);
				if (currentProgress == totalProgress) {
					progressBars.dismiss();
					// Both flags are written to the MyApp fields and persisted in
					// SharedPreferences, so other screens can read them after a restart.
					MyApp.isConfirm = false;
					MyApp.mSharedPreferences.edit()
							.putBoolean("isConfirm", false).commit();
					MyApp.isInformation = true;
					MyApp.mSharedPreferences.edit()
							.putBoolean("isInformation", true).commit();
					toast = Toast.makeText(CheZhu_InformationActivity.this,
							"上传成功", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// This activity is closed before the confirm screen is started.
					MyApp.getInstance().finishActivity();
					
					Intent intent = new Intent(CheZhu_InformationActivity.this, CheZhu_ConfrimActivity.class);
					startActivity(intent);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Any single failed upload dismisses the progress bar; the uploads already sent
				// are not cancelled, and no navigation follows.
				Log.i("yj", "请求失败！");
				progressBars.dismiss();
				toast = Toast.makeText(CheZhu_InformationActivity.this, "上传失败",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

}
