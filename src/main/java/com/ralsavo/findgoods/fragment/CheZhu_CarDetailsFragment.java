/*
 * Shows and edits a vehicle owner's car record. On the first view creation, init fetches the
 * record on a worker thread, and a main-thread Handler fills the form, the verification icons and
 * a nine-slot photo grid. Picker dialogs, a popup spinner and photo activities edit the fields,
 * and each photo that comes back is saved to external storage and hashed. After confirmation the
 * text fields and collected hashes are sent first. Only if the server reports success does
 * hashHandler post each collected file asynchronously, counting completions against a progress bar
 * and reloading the record after the last one. The monitoring toggle syncs separately through
 * stateHandler.
 */
package com.ralsavo.findgoods.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralsavo.findgoods.MyApp;
import com.ralsavo.findgoods.R;
import com.ralsavo.findgoods.activity.AlbumActivity;
import com.ralsavo.findgoods.activity.ImageActivity;
import com.ralsavo.findgoods.adapter.GridImageAdapter;
import com.ralsavo.findgoods.entity.Car;
import com.ralsavo.findgoods.util.CountryUtil;
import com.ralsavo.findgoods.util.MyListener;
import com.ralsavo.findgoods.util.MyHash;
import com.ralsavo.findgoods.util.PictureUtil;
import com.ralsavo.findgoods.util.RemotingService;
import com.ralsavo.findgoods.util.TypeUtil;
import com.ralsavo.findgoods.view.MySpinner;
import com.ralsavo.findgoods.view.ProgressBars;
import com.ralsavo.findgoods.view.RBDialog;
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

/**
 * The anonymous Handler fields below keep a reference to this fragment, and this annotation
 * silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class CheZhu_CarDetailsFragment extends TitleFragment {
    /**
     * These request codes are matched in onActivityResult when the camera activity returns
     * resultCode 2. The driving-licence photo is launched with the literal request code 1 instead.
     */
    private static final int RESULT_IDENTITY_IMAGE = 2;// 拍摄身份证
    private static final int RESULT_JIASHI_IMAGE = 3;// 拍摄驾驶
    private static final int RESULT_XINGSHI_IMAGE = 4;// 拍摄行驶证
    private View view;
    private ImageView personal_sb;
    /**
     * When true, the toggle shows the sb_off drawable. Both the load handler and the click
     * listener keep this same pairing, so the icon and the value sent to the server agree.
     */
    private boolean sb_on;// 车辆状态监控
    private EditText cardetail_telephone_et;// 与车联系电话
    private EditText cardetail_carnum_et;// 车牌号
    private TextView cardetail_province_tv;// 省份
    private TextView cardetail_carmodel_tv;// 车型
    private TextView cardetail_carlong_tv;// 车长
    private TextView cardetail_load_tv;// 载重
    private ImageView cardetail_drivingcard;// 行驶证
    private GridView cardetail_grid;// 车辆外观
    private Car carInfo;
    /**
     * Holds the reply from updVehicle, read on the worker thread. It is expected to carry a
     * Boolean under "success".
     */
    private Map<String, Object> map;
    private RemotingService mRemotingService;
    private Activity activity;
    private Toast toast;
    /**
     * These fields are a snapshot of the form, taken in the confirm callback and then read by the
     * worker thread that calls updVehicle.
     */
    private String WithCarPhone;
    private String PlateNumber;
    private String Province;
    private String CarModiles;
    private String CarLong;
    private String Load;
    private RelativeLayout cardetails_province_rel;
    private RelativeLayout cardetails_carnum_rel;
    private RelativeLayout cardetails_cartype_rel;
    private RelativeLayout cardetails_carlong_rel;
    private RelativeLayout cardetails_weight_rel;
    private RelativeLayout cardetails_telephone_rel;
    private RelativeLayout cardetail_drive_rel;
    private RelativeLayout cardetail_car_rel;
    private MySpinner mySpinner;
    /**
     * Holds the real photo paths, padded with "camera_default" placeholders up to nine entries.
     * The grid adapter is built over this same list object, so clearing or refilling it changes
     * what the grid shows after notifyDataSetChanged.
     */
    private ArrayList<String> dataList = new ArrayList<String>();// 车辆外观集合
    private Button btn_modify;
    private GridImageAdapter gridImageAdapter;
    /**
     * Each photo file and its hash are set only in onActivityResult after a successful camera or
     * album return. Until then they stay null, and getFiles and getHashs skip them.
     */
    private File xingshiPicture;
    private File identityPicture;
    private File jiashiPicture;
    private String xingshiHash;
    private String identityHash;
    private String jiashiHash;
    /**
     * These lists are recreated on every album return, so they hold only the most recent exterior
     * selection.
     */
    private ArrayList<String> chepaiHash;
    private ArrayList<File> chepaiPicture;
    private ProgressBars progressBars;// 进度条
    /**
     * Rebuilt by getFiles just before uploading. Its size becomes totalProgress.
     */
    private List<File> files;// 保存要上传的文件
    /**
     * Rebuilt by getHashs on each call from the modify thread.
     */
    private List<String> hashs;
    private static final String URL = "http://api.example:20000/CarOwner/CarOwnerReg/UploadCarPhoto";
    /**
     * Counts successful upload callbacks. The upload is treated as finished when this value equals
     * totalProgress.
     */
    private int currentProgress;// 当前进度
    private int totalProgress;// 总进度
    private Object lock;// 锁

    private ImageView cheliang_id_iv;// 车辆外观认证
    private ImageView xingshizheng_id_iv;// 行驶证认证
    private ImageView shenfen_id_iv;// 身份证认证
    private ImageView jiashi_id_iv;// 驾照认证

    /**
     * Inflates and wires the view only once. On later calls the cached view is detached from its
     * old parent so it can be returned again, since a view can have only one parent. init runs
     * last because its callback writes into views found by viewLoad and it needs mRemotingService.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view != null) {
            // 如果view已经存在则删除原来的View
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        } else {// 第一次初始化view
            view = inflater.inflate(R.layout.fragment_chezhu_cardetails, null);
            if (activity == null || activity.isFinishing()) {
                // Keeps a host reference for dialogs, toasts and adapters, replacing it only when
                // it is missing or finishing.
                activity = getActivity();
            }
            viewLoad();
            setListener();
            mRemotingService = new RemotingService(getActivity());
            // The lock and the progress bar must exist before hashHandler can start an upload.
            lock = new Object();
            progressBars = new ProgressBars(activity);
            init();
        }
        return view;
    }

    // ---------------------------重写handler------------------------
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // init sends what 0 when the record loaded with success. Its failure code, 1, falls to
            // default and leaves the form as it was.
            switch (msg.what) {
                case 0:// 接收车辆信息成功
                    // A true vehicle state is drawn with the sb_off image while sb_on becomes
                    // true, matching the pairing in the toggle's click listener.
                    if (carInfo.isVehiclestate()) {
                        personal_sb.setImageResource(R.drawable.sb_off);
                        sb_on = true;
                    } else {
                        personal_sb.setImageResource(R.drawable.sb_on);
                        sb_on = false;
                    }
                    if (carInfo.isAppearanceState()) {
                        cheliang_id_iv.setImageResource(R.drawable.identify);
                    } else {
                        cheliang_id_iv.setImageResource(R.drawable.not_identify);
                    }
                    if (carInfo.isDrivingState()) {
                        xingshizheng_id_iv.setImageResource(R.drawable.identify);
                    } else {
                        xingshizheng_id_iv.setImageResource(R.drawable.not_identify);
                    }
                    cardetail_telephone_et.setText(carInfo.getWithcarPhone());
                    cardetail_carnum_et.setText(carInfo.getPlateNumber());
                    cardetail_province_tv.setText(carInfo.getProvince());
                    cardetail_carmodel_tv.setText(carInfo.getCarModel());
                    cardetail_carlong_tv.setText(carInfo.getCarLong());
                    cardetail_load_tv.setText(carInfo.getLoad());
                    // The cast requires getAppearance to return an ArrayList or null; any other
                    // List type would throw ClassCastException here.
                    dataList = (ArrayList<String>) carInfo.getAppearance();
                    Glide.with(getActivity())
                            .load(carInfo.getDrivingCard())
                            .error(R.drawable.photo_gray).centerCrop()
                            .into(cardetail_drivingcard);
                    int size = 0;
                    if (dataList != null) {
                        size = dataList.size();
                    } else {
                        dataList = new ArrayList<String>();
                    }
                    Log.i("yj", "size=" + size);
                    // Pads the grid to nine cells. For example, 3 server photos give 9 - 3 = 6
                    // placeholders. With nine or more photos the loop adds nothing.
                    for (int i = 0; i < 9 - size; i++) {
                        dataList.add("camera_default");
                    }
                    // A fresh adapter is built on each load, over the same dataList object that
                    // onActivityResult later refills.
                    gridImageAdapter = new GridImageAdapter(activity, dataList);
                    cardetail_grid.setAdapter(gridImageAdapter);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the outcome of updVehicle from the modify thread. The progress dialog started
     * before that thread is closed for either outcome.
     */
    private Handler hashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyApp.getInstance().stopProgressDialog();
            switch (msg.what) {
                case 0:
                    // 开始传输照片
                    getFiles();
                    // With no new photos there is nothing to upload, so the record is reloaded at
                    // once.
                    if (files.size() != 0) {
                        // For example, a licence photo plus 3 exterior photos gives totalProgress
                        // 4, and the bar closes on the fourth successful reply.
                        totalProgress = files.size();
                        currentProgress = 0;
                        progressBars.setCount(files.size());
                        progressBars.show();
                        for (int i = 0; i < files.size(); i++) {
                            // The lock spans only the issuing of each request. The POSTs
                            // themselves run asynchronously and may finish in any order, which is
                            // why completion is judged by a count rather than by position.
                            synchronized (lock) {
                                sendPostRequest(activity, URL, MyApp.telephone,
                                        files.get(i));
                            }
                        }
                    } else {
                        init();
                    }
                    break;
                // Sent when updVehicle returned null or reported no success. No photos are
                // uploaded in that case.
                case 1:
                    toast = Toast.makeText(activity, "修改信息失败", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Only closes the progress dialog opened by the toggle; the result of updVehicleState is not
     * read.
     */
    private Handler stateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyApp.getInstance().stopProgressDialog();
        }
    };

    // ---------------------------------------------------------------

    private void setListener() {
        // Flips the flag and icon immediately, then sends the new value on a worker thread,
        // because the remote call blocks.
        personal_sb.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (sb_on) {
                    personal_sb.setImageResource(R.drawable.sb_on);
                    sb_on = false;
                } else {
                    personal_sb.setImageResource(R.drawable.sb_off);
                    sb_on = true;
                }
                // 同步改变车辆状态监控
                MyApp.getInstance().startProgressDialog(activity);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Reads sb_on after the flip above, so the server receives the state the
                        // icon now shows.
                        mRemotingService.updVehicleState(MyApp.telephone, sb_on);
                        stateHandler.sendEmptyMessage(0);
                    }
                }).start();
            }
        });
        // 联系电话点击效果
        cardetails_telephone_rel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                cardetail_telephone_et.requestFocus();
                // Puts the cursor at the end of the existing text, then toggles the soft keyboard
                // so the whole row acts as a tap on the field.
                cardetail_telephone_et.setSelection(cardetail_telephone_et
                        .getText().length());
                ((InputMethodManager) cardetails_telephone_rel.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE))
                        .toggleSoftInput(0,
                                InputMethodManager.HIDE_IMPLICIT_ONLY);

            }
        });
        cardetails_carnum_rel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                cardetail_carnum_et.requestFocus();
                cardetail_carnum_et.setSelection(cardetail_carnum_et.getText()
                        .length());
                ((InputMethodManager) cardetail_carnum_et.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE))
                        .toggleSoftInput(0,
                                InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });
        cardetails_province_rel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Builds a new spinner on each tap, tied to the province row and the text view it
                // writes the chosen province into.
                mySpinner = new MySpinner(activity, cardetails_province_rel, cardetail_province_tv);
                String[] strs = CountryUtil.getProvinces();
                mySpinner.setList(activity, strs, 14);
                mySpinner.showPopupWindow(cardetails_province_rel);
            }
        });
        cardetails_cartype_rel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The callback writes the chosen car model into the form. The choices are added as
                // radio buttons after the dialog is shown.
                RBDialog dialog = new RBDialog(activity, new MyListener() {

                    @Override
                    public void refreshActivity(String txt) {
                        cardetail_carmodel_tv.setText(txt);
                    }
                });
                dialog.setTitle("请选择您的车型");
                dialog.show();
                String[] cartypes = TypeUtil.getCartypes();
                for (int i = 0; i < cartypes.length; i++) {
                    dialog.addRadioButton(cartypes[i]);
                }
            }
        });
        //车长——点击事件
        cardetails_carlong_rel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same pattern as the car-model picker, but filled from TypeUtil.getCarlongs and
                // writing into the length field.
                RBDialog dialog = new RBDialog(activity, new MyListener() {
                    @Override
                    public void refreshActivity(String txt) {
                        cardetail_carlong_tv.setText(txt);
                    }
                });
                dialog.setTitle("请选择您的车长");
                dialog.show();
                String[] carlongs = TypeUtil.getCarlongs();
                for (int i = 0; i < carlongs.length; i++) {
                    dialog.addRadioButton(carlongs[i]);
                }
            }
        });
        cardetails_weight_rel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same pattern again, with load options that write into the load field.
                RBDialog dialog = new RBDialog(activity, new MyListener() {
                    @Override
                    public void refreshActivity(String txt) {
                        cardetail_load_tv.setText(txt);
                    }
                });
                dialog.setTitle("请选择载重");
                dialog.show();
                String[] weights = TypeUtil.getWeights();
                for (int i = 0; i < weights.length; i++) {
                    dialog.addRadioButton(weights[i]);
                }
            }
        });
        cardetail_drive_rel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(activity, ImageActivity.class);//拍摄照片
                // Request code 1 is handled in onActivityResult, under resultCode 2, as the
                // driving-licence photo.
                startActivityForResult(intent, 1);
            }
        });
        cardetail_car_rel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dataList.clear();
                Intent intent = new Intent(activity, AlbumActivity.class);
                // A limit of 9 matches the nine grid cells padded in the load handler.
                intent.putExtra("size", 9);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("dataList", getIntentArrayList(dataList));
                intent.putExtras(bundle);
                // The album's reply is handled in onActivityResult only when requestCode is 0 and
                // resultCode is 1.
                startActivityForResult(intent, 0);
            }
        });
        btn_modify.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Asks for confirmation first. The fields are read and checked only after the
                // positive button is pressed.
                new AlertDialog.Builder(activity)
                        .setTitle("确定修改个人信息吗？").setMessage("(修改信息后需要重新审核)")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                WithCarPhone = cardetail_telephone_et.getText()
                                        .toString();
                                PlateNumber = cardetail_carnum_et.getText()
                                        .toString();
                                Province = cardetail_province_tv.getText().toString();
                                CarModiles = cardetail_carmodel_tv.getText()
                                        .toString();
                                CarLong = cardetail_carlong_tv.getText()
                                        .toString();
                                Load = cardetail_load_tv.getText()
                                        .toString();
                                // Checks run in this order: phone, plate (which also rejects the
                                // "未填写" text), model, then length. The first empty one shows its
                                // toast and stops. Province and load are sent unchecked.
                                if (WithCarPhone != null
                                        && !"".equals(WithCarPhone)) {
                                    if (PlateNumber != null
                                            && !"".equals(PlateNumber)
                                            && !"未填写".equals(PlateNumber)) {
                                        if (CarModiles != null
                                                && !"".equals(CarModiles)) {
                                            if (CarLong != null && !"".equals(CarLong)) {
                                                MyApp.getInstance().startProgressDialog(activity);
                                                // The update is a blocking remote call, so it runs
                                                // off the main thread, and its outcome returns
                                                // through hashHandler.
                                                new Thread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        // 先上传信息
                                                        map = mRemotingService.updVehicle(
                                                                MyApp.telephone, sb_on, WithCarPhone, PlateNumber,
                                                                Province, CarModiles, CarLong, Load, MyApp.userId, getHashs(),
                                                                identityHash, jiashiHash);
                                                        // 完了再上传图片，进度条走起来
                                                        if (map != null && (boolean) map.get("success")) {
                                                            hashHandler.sendEmptyMessage(0);
                                                        } else {
                                                            hashHandler.sendEmptyMessage(1);
                                                        }
                                                    }
                                                }).start();
                                            } else {
                                                toast = Toast
                                                        .makeText(activity,
                                                                "车长不能为空!", 0);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                            }
                                        } else {
                                            toast = Toast.makeText(activity,
                                                    "车型不能为空!", 0);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        }
                                    } else {
                                        toast = Toast
                                                .makeText(activity, "车牌号不能为空!", Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                } else {
                                    toast = Toast.makeText(activity, "联系电话不能为空!", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }
                        }).setNegativeButton("否", null).create().show();
            }
        });
    }

    /**
     * Must run after inflation, because setListener and the handlers use every view found here.
     */
    private void viewLoad() {
        personal_sb = (ImageView) view.findViewById(R.id.personal_sb);
        cardetail_telephone_et = (EditText) view.findViewById(R.id.cardetail_telephone_et);
        cardetail_carnum_et = (EditText) view.findViewById(R.id.cardetail_carnum_et);
        cardetail_province_tv = (TextView) view.findViewById(R.id.cardetail_province_tv);
        cardetail_carmodel_tv = (TextView) view.findViewById(R.id.cardetail_carmodel_tv);
        cardetail_carlong_tv = (TextView) view.findViewById(R.id.cardetail_carlong_tv);
        cardetail_load_tv = (TextView) view.findViewById(R.id.cardetail_load_tv);
        cardetail_drivingcard = (ImageView) view.findViewById(R.id.cardetail_drivingcard);
        cardetail_grid = (GridView) view.findViewById(R.id.cardetail_appearance);
        cardetails_telephone_rel = (RelativeLayout) view.findViewById(R.id.cardetails_telephone_rel);
        cardetails_cartype_rel = (RelativeLayout) view.findViewById(R.id.cardetails_cartype_rel);
        cardetails_carlong_rel = (RelativeLayout) view.findViewById(R.id.cardetails_carlong_rel);
        cardetails_weight_rel = (RelativeLayout) view.findViewById(R.id.cardetails_weight_rel);
        cardetails_carnum_rel = (RelativeLayout) view.findViewById(R.id.cardetails_carnum_rel);
        cardetails_province_rel = (RelativeLayout) view.findViewById(R.id.cardetails_province_rel);
        cardetail_drive_rel = (RelativeLayout) view.findViewById(R.id.cardetail_drive_rel);
        cardetail_car_rel = (RelativeLayout) view.findViewById(R.id.cardetail_car_rel);
        btn_modify = (Button) view.findViewById(R.id.btn_modify);
        xingshizheng_id_iv = (ImageView) view.findViewById(R.id.xingshizheng_id_iv);
        cheliang_id_iv = (ImageView) view.findViewById(R.id.cheliang_id_iv);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the title through TitleFragment each time the fragment resumes.
        super.setText("车辆信息");
    }

    /**
     * Resets totalProgress and empties the grid list before reloading. It is called on first
     * creation, after an upload with no files, and after the last successful upload.
     */
    private void init() {
        totalProgress = 0;
        dataList.clear();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The remote query blocks, so it runs on a worker thread and hands the outcome to
                // handler as what 0 or 1.
                carInfo = mRemotingService.queryVehicleByCarPhone(MyApp.telephone, MyApp.userId);
                if (carInfo != null && carInfo.isSuccess()) {
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String filename;
        boolean isOk;
        // requestCode 0 with resultCode 1 is the album's reply carrying the selected paths.
        if (requestCode == 0 && resultCode == 1) {
            ArrayList<String> tDataList = (ArrayList<String>) data.getExtras().getSerializable("dataList");
            if (tDataList != null) {
                //先初始化集合
                chepaiHash = new ArrayList<String>();
                chepaiPicture = new ArrayList<File>();
                for (String path : tDataList) {
                    Log.i("yj", "path=" + path);
                    // Each selected image is decoded through PictureUtil and saved under a name
                    // taken from the current time in milliseconds. The saved copy is what gets
                    // hashed and uploaded.
                    Bitmap bitmap = PictureUtil.getimage(path);
                    filename = "/" + System.currentTimeMillis() + ".jpg";// 定义照片名字
                    Log.i("yj", "------------>filename=" + filename);
                    isOk = PictureUtil.saveBitmap2file(bitmap, filename);
                    File f = null;
                    if (isOk) {
                        f = new File(Environment
                                .getExternalStorageDirectory() + filename);
                    }
                    Log.i("yj", "MD5=" + MyHash.getHash(f, 5));
                    chepaiHash.add(MyHash.getHash(f, 5));
                    chepaiPicture.add(f);
                }
                // 回调结束
                dataList.clear();
                dataList.addAll(tDataList);

                // Works because the adapter holds this same dataList object.
                gridImageAdapter.notifyDataSetChanged();
            }
        }
        // resultCode 2 comes from the camera activity, and requestCode decides which document the
        // photo belongs to.
        if (resultCode == 2) {// 从相机返回
            String picturePath = data.getExtras().getString("path");
            Bitmap bitmap = PictureUtil.getimage(picturePath);
            // Names the saved copy "/logitics_" plus a date and time to the second, stored at the
            // root of external storage.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String timeStamp = format.format(new Date());
            filename = "/logitics_" + timeStamp + ".jpg";// 定义照片名字
            isOk = PictureUtil.saveBitmap2file(bitmap, filename);
            switch (requestCode) {
                case 1:// 拍摄行驶证照片
                    if (isOk) {
                        xingshiPicture = new File(Environment
                                .getExternalStorageDirectory() + filename);
                    }
                    Log.i("yj", "MD5=" + MyHash.getHash(xingshiPicture, 4));
                    xingshiHash = MyHash.getHash(xingshiPicture, 4);
                    // The preview loads the original picture path, not the saved copy.
                    Glide.with(activity).load(picturePath)
                            .error(R.drawable.photo_gray).centerCrop()
                            .into(cardetail_drivingcard);
                    break;
                // Identity photo: the saved copy is kept for upload, and its hash is sent as
                // identityHash with the text update.
                case RESULT_IDENTITY_IMAGE:// 拍摄身份证
                    if (isOk) {
                        identityPicture = new File(Environment
                                .getExternalStorageDirectory() + filename);
                    }
                    Log.i("yj", "MD5=" + MyHash.getHash(identityPicture, 2));
                    identityHash = MyHash.getHash(identityPicture, 2);
                    break;
                // Driving-permit photo: kept and hashed in the same way, then sent as jiashiHash.
                case RESULT_JIASHI_IMAGE:// 拍摄驾驶证上传
                    if (isOk) {
                        jiashiPicture = new File(Environment
                                .getExternalStorageDirectory() + filename);
                    }
                    Log.i("yj", "MD5=" + MyHash.getHash(jiashiPicture, 3));
                    jiashiHash = MyHash.getHash(jiashiPicture, 3);
                    break;
            }
        }
    }

    /**
     * 将包含default的图片路径去掉
     */
    private ArrayList<String> getIntentArrayList(ArrayList<String> dataList2) {
        // Drops every entry containing "default", which removes the "camera_default" placeholders.
        // For example, ["a.jpg", "camera_default", "camera_default"] becomes ["a.jpg"]. A real
        // path containing "default" would be dropped too.
        ArrayList<String> tDataList = new ArrayList<String>();
        for (String string : dataList2) {
            if (!string.contains("default")) {
                tDataList.add(string);
            }
        }
        return tDataList;
    }

    /**
     * 获得所有的hash集合
     */
    private List<String> getHashs() {
        // Builds the list in order: licence hash if present, then all exterior hashes. For
        // example, one licence photo and two exterior photos give a size of 3.
        hashs = new ArrayList<String>();
        if (xingshiHash != null) {
            hashs.add(xingshiHash);
        }
        if (chepaiHash != null) {
            hashs.addAll(chepaiHash);
        }
        Log.i("yj", "hashs.size()=" + hashs.size());
        Log.i("yj", "xingshiHash=" + xingshiHash);
        return hashs;
    }

    /**
     * 获取所有图片
     */
    private void getFiles() {
        // Collects the files in order: identity, jiashi, licence, then exterior photos, skipping
        // any that were never taken.
        files = new ArrayList<File>();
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
            files.addAll(chepaiPicture);
        }
    }

    /**
     * Sends one multipart POST with the phone number and the file under "p". Each call creates its
     * own client with a 2 * 60 * 1000 = 120000 ms timeout.
     */
    public void sendPostRequest(Activity context, String url, String telephone,
                                File f) {
        RequestParams params = new RequestParams();
        params.add("telephone", telephone);
        try {
            params.put("p", f);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            // Without its picture the upload fails; it is not sent.
            progressBars.dismiss();
            toast = Toast.makeText(activity, "上传失败", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        AsyncHttpClient sy = new AsyncHttpClient();
        sy.setTimeout(2 * 60 * 1000);
        sy.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                // The response body is only logged. Success is decided by the HTTP callback alone.
                String json = new String(arg2);
                Log.i("yj", "请求成功！json=" + json);
                // The handler is created on the main thread from hashHandler, so its callbacks
                // update the count and the bar on that thread.
                currentProgress = currentProgress + 1;
                progressBars.update(currentProgress);
                Log.i("yj", "currentProgress=" + currentProgress);
                // After the final expected reply the bar closes, success is shown, and the record
                // is reloaded so the form reflects the server.
                if (currentProgress == totalProgress) {
                    progressBars.dismiss();
                    toast = Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    init();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                // Any single failed file closes the bar and reports failure. The record is not
                // reloaded on this path.
                Log.i("yj", "请求失败！");
                progressBars.dismiss();
                toast = Toast.makeText(activity, "上传失败", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
