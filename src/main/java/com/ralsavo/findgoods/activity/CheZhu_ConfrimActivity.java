/*
 * Collects a vehicle owner's vehicle details (type, length, load and an on-board phone number)
 * plus up to three cities, then submits them to the server on a worker thread. Each pick field
 * opens an RBDialog filled from TypeUtil, and the dialog's callback writes the choice back into
 * that TextView. The submit button checks every field against its placeholder resource text before
 * calling RemotingService.vehicleInsert. Results return to the UI thread through handler, which on
 * success marks the vehicle as confirmed and then either opens MainActivity or first logs in again
 * through loginHandler. Cities come back from ZuoBiaoActivity through onActivityResult and collect
 * in cityList, which onResume creates.
 */
package com.ralsavo.findgoods.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavo.findgoods.MainActivity;
import com.ralsavo.findgoods.MyApp;
import com.ralsavo.findgoods.R;
import com.ralsavo.findgoods.adapter.CheZhu_CityAdapter;
import com.ralsavo.findgoods.util.MyListener;
import com.ralsavo.findgoods.util.RemotingService;
import com.ralsavo.findgoods.util.TypeUtil;
import com.ralsavo.findgoods.view.RBDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 车主中确认信息Activity
 */
public class CheZhu_ConfrimActivity extends BaseActivity {

    private Button btn;
    private LinearLayout confirm_addcity_lin;
    private GridView confirm_gv;
    /**
     * Cities picked through ZuoBiaoActivity and sent with vehicleInsert; addCity keeps out
     * duplicates and the add button stops new picks once three are listed.
     */
    private List<String> cityList;
    private LinearLayout addcity_btn;
    private Toast toast;
    private EditText et_withcarphone;
    private TextView tv_carmobiles;
    private TextView tv_carlong;
    private TextView tv_load;
    /**
     * These four values are read from the views on each submit click, and the worker thread sends
     * them rather than reading the views itself.
     */
    private String carLong;
    private String carMobiles;
    private String withCarPhone;
    private String load;
    private TextView cs_textview;
    /**
     * Copied once from MyApp in onCreate and sent to vehicleInsert as the owner's account.
     */
    private String telephone;
    /**
     * Last server response, written by whichever worker thread ran last; loginHandler reads the
     * user id from it.
     */
    private Map<String, Object> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.getInstance().addActivity(this);
        setContentView(R.layout.activity_chezhu_confrim);
        telephone = MyApp.telephone;
        // viewLoad must run before setListener, because the listeners are attached to the views it
        // looks up.
        viewLoad();
        setListener();
    }

    private void setListener() {
        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                carMobiles = tv_carmobiles.getText().toString();
                carLong = tv_carlong.getText().toString();
                withCarPhone = et_withcarphone.getText().toString();
                load = tv_load.getText().toString();

                // Each pick field keeps its placeholder string resource until a dialog choice
                // replaces it, so matching R.string.cartype, carlong or weight means nothing was
                // chosen. The checks run in the order type, phone, length, load, and the first one
                // that fails shows its own centred toast. The phone is only checked for being
                // non-empty.
                if (carMobiles != null && !getResources().getString(R.string.cartype).equals(carMobiles)) {
                    if (withCarPhone != null && !"".equals(withCarPhone)) {
                        if (carLong != null && !getResources().getString(R.string.carlong).equals(carLong)) {
                            if (load != null && !getResources().getString(R.string.weight).equals(load)) {
                                // The progress dialog opened here is closed by handler on both
                                // outcomes.
                                MyApp.getInstance().startProgressDialog(CheZhu_ConfrimActivity.this);
                                new Thread(new Runnable() {
                                    public void run() {
                                        RemotingService mRemotingService = new RemotingService(
                                                CheZhu_ConfrimActivity.this);
                                        // The remote call runs off the UI thread. Its outcome
                                        // reaches the UI only as handler message 0 (success) or 1
                                        // (a null map, or success false).
                                        map = mRemotingService.vehicleInsert(telephone, carLong, withCarPhone, carMobiles, load, cityList);
                                        if (map != null && (Boolean) map.get("success")) {
                                            handler.sendEmptyMessage(0);
                                        } else {
                                            handler.sendEmptyMessage(1);
                                        }
                                    }
                                }).start();

                            } else {
                                toast = Toast.makeText(CheZhu_ConfrimActivity.this, "请输入载重！",

                                        Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        } else {
                            toast = Toast.makeText(CheZhu_ConfrimActivity.this, "请输入车长！",

                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }

                    } else {
                        toast = Toast.makeText(CheZhu_ConfrimActivity.this, "请输入随车电话！",

                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                } else {
                    toast = Toast.makeText(CheZhu_ConfrimActivity.this, "请输入车型！",

                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        addcity_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // With two cities already listed the picker still opens, so the third one can be
                // added. With three listed, a toast is shown instead.
                if (cityList.size() < 3) {
                    Intent intent = new Intent(CheZhu_ConfrimActivity.this, ZuoBiaoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("choice", 3);
                    intent.putExtras(bundle);
                    // onActivityResult does not check this request code 1; it only looks at the
                    // result code.
                    startActivityForResult(intent, 1);
                } else {
                    toast = Toast.makeText(CheZhu_ConfrimActivity.this, "已经添加了3条",

                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        tv_carmobiles.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // The callback replaces the placeholder text and turns it black. Once the
                // placeholder text is gone, the submit check counts the field as filled.
                RBDialog dialog = new RBDialog(CheZhu_ConfrimActivity.this, new MyListener() {
                    @Override
                    public void refreshActivity(String txt) {
                        tv_carmobiles.setText(txt);
                        tv_carmobiles.setTextColor(getResources().getColor(R.color.black));
                    }
                });

                dialog.setTitle("请选择您的车型");
                // The options are added after show(), one radio button for each string from
                // TypeUtil.getCartypes.
                dialog.show();
                String[] cartypes = TypeUtil.getCartypes();
                for (int i = 0; i < cartypes.length; i++) {
                    dialog.addRadioButton(cartypes[i]);
                }
            }
        });

        tv_carlong.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Same pattern as the vehicle type picker, filled from TypeUtil.getCarlongs.
                RBDialog dialog = new RBDialog(CheZhu_ConfrimActivity.this, new MyListener() {
                    @Override
                    public void refreshActivity(String txt) {
                        tv_carlong.setText(txt);
                        tv_carlong.setTextColor(getResources().getColor(R.color.black));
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

        tv_load.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Same pattern again for load, filled from TypeUtil.getWeights.
                RBDialog dialog = new RBDialog(CheZhu_ConfrimActivity.this, new MyListener() {
                    @Override
                    public void refreshActivity(String txt) {
                        tv_load.setText(txt);
                        tv_load.setTextColor(getResources().getColor(R.color.black));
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

    }

    private void viewLoad() {
        btn = (Button) findViewById(R.id.button1);
        confirm_addcity_lin = (LinearLayout) findViewById(R.id.confirm_addcity_lin);
        confirm_gv = (GridView) findViewById(R.id.confirm_gv);
        addcity_btn = (LinearLayout) findViewById(R.id.addcity_btn);
        et_withcarphone = (EditText) findViewById(R.id.et_withcarphone);
        tv_carmobiles = (TextView) findViewById(R.id.tv_carmobiles);
        tv_carlong = (TextView) findViewById(R.id.tv_carlong);
        tv_load = (TextView) findViewById(R.id.tv_load);
        cs_textview = (TextView) findViewById(R.id.cs_textview);
    }

    /**
     * Created during construction on the UI thread, so its messages are handled there, and view
     * and toast calls are allowed. It stops the progress dialog first for either message.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyApp.getInstance().stopProgressDialog();
            switch (msg.what) {
                case 0:
                    // The flag is kept both in memory and in shared preferences, so it outlives
                    // the process.
                    MyApp.isConfirm = true;
                    MyApp.mSharedPreferences.edit().putBoolean("isConfirm", true).commit();
                    toast = Toast.makeText(CheZhu_ConfrimActivity.this, "完善车辆信息成功", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // Without a stored password there is nothing to log in with, so it goes
                    // straight to MainActivity. Otherwise it runs carOwenrLogin on a worker thread
                    // and hands the result to loginHandler.
                    if (MyApp.password == null) {
                        MyApp.getInstance().finishActivity();
                        Intent intent = new Intent(CheZhu_ConfrimActivity.this, MainActivity.class);
                        startActivity(intent);
                    } else {
                        // log in again with the stored credentials before opening the main screen
                        new Thread(new Runnable() {
                            public void run() {
                                RemotingService mRemotingService = new RemotingService(CheZhu_ConfrimActivity.this);
                                map = mRemotingService.carOwenrLogin(MyApp.telephone, MyApp.password);
                                if (map != null && (Boolean) map.get("success")) {
                                    loginHandler.sendEmptyMessage(0);
                                } else {
                                    loginHandler.sendEmptyMessage(1);
                                }
                            }
                        }).start();
                    }
                    break;
                case 1:
                    toast = Toast.makeText(CheZhu_ConfrimActivity.this, "完善车辆信息失败", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Handles the result of the login attempt made after a successful vehicle submission.
     */
    private Handler loginHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                MyApp.isLogin = true;
                // map now holds the login response, because the login thread overwrote the
                // vehicleInsert result. Its "message" entry is taken as the user id.
                MyApp.userId = (String) map.get("message");
                // The user id and login flag are saved with two separate committed edits.
                MyApp.mSharedPreferences.edit().putString("userId", (String) map.get("message")).commit();
                MyApp.mSharedPreferences.edit().putBoolean("isLogin", true).commit();
                MyApp.getInstance().finishActivity();
                Intent intent = new Intent(CheZhu_ConfrimActivity.this, MainActivity.class);
                startActivity(intent);
            } else {
                // On failure the screen stays open, and the vehicle data already submitted is not
                // sent again.
                toast = Toast.makeText(CheZhu_ConfrimActivity.this, "登陆失败", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        super.setText("完善信息");
        cs_textview.setText("上传三证后请拨打电话 01234567890，请客服MM进行认证。");
        // The list is created only when null, so cities already picked are kept when the screen
        // resumes after ZuoBiaoActivity returns.
        if (cityList == null) {
            cityList = new ArrayList<String>();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press event is handled: MyApp.finishActivity runs and the event is
        // consumed. Repeats from a held key and all other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            MyApp.getInstance().finishActivity();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("yj", "Confirm onActivityResult");
        // Only result code 1 adds a city. Any other code, including a cancel (0), leaves the list
        // and grid unchanged.
        if (resultCode == 1) {
            String city = data.getExtras().getString("city");
            Log.i("yj", "city=" + city);
            // Returning the placeholder R.string.city text means no city was chosen, so it is
            // ignored.
            if (!getResources().getString(R.string.city).equals(city)) {
                confirm_addcity_lin.setVisibility(View.VISIBLE);
                addCity(city);
                // A new adapter is built over the same list each time, so the grid shows the
                // updated contents.
                confirm_gv.setAdapter(new CheZhu_CityAdapter(this, cityList));
            }
        }
    }

    /**
     * Adds the city only if it is not already listed, using a full linear scan with equals. For
     * example, with [A, B], adding B leaves size 2 and adding C gives [A, B, C].
     */
    private void addCity(String city) {
        boolean flag = false;
        for (int i = 0; i < cityList.size(); i++) {
            if (city.equals(cityList.get(i))) {
                flag = true;
            }
        }

        if (!flag) {
            cityList.add(city);
        }
    }
}
