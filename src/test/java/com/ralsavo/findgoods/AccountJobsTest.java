/*
 * Drives the account screens end to end under Robolectric against the test server from
 * AppTestBase. It covers registering, logging in and out, resetting the password, filling in
 * driver and vehicle details with pictures, confirming the vehicle, and choosing a province and
 * city. Each test types into fields and clicks buttons, then checks the toasts, MyApp's static
 * state, the stored preferences, the next screen started and what the server now holds. Steps that
 * reach the network are awaited with waitForToast or waitUntil. Checks made on the device are
 * asserted on the latest toast right after the click.
 */
package com.ralsavo.findgoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralsavo.findgoods.activity.AlbumActivity;
import com.ralsavo.findgoods.activity.CheZhu_ConfrimActivity;
import com.ralsavo.findgoods.activity.CheZhu_InformationActivity;
import com.ralsavo.findgoods.activity.CheZhu_LoginActivity;
import com.ralsavo.findgoods.activity.CheZhu_PasswordActivity;
import com.ralsavo.findgoods.activity.CheZhu_RegisterActivity;
import com.ralsavo.findgoods.activity.ImageActivity;
import com.ralsavo.findgoods.activity.ZuoBiaoActivity;
import com.ralsavo.findgoods.entity.Car;
import com.ralsavo.findgoods.util.CountryUtil;
import com.ralsavo.findgoods.util.RemotingService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

public class AccountJobsTest extends AppTestBase {

	/**
	 * A number the server is expected not to know, used for new registrations and for the
	 * unregistered-phone case.
	 */
	private static final String NEW_PHONE = "13700000000";

	@Test
	public void registerChecksTheFieldsThenMakesTheAccount() {
		MyApp.isLogin = false;
		MainActivity home = start(MainActivity.class, new Intent());
		click(home, R.id.home_register);
		CheZhu_RegisterActivity register = next(home, CheZhu_RegisterActivity.class);
		// Each row holds a field id as text, the value typed into it and the toast the submit
		// button must then show. Fields keep their text between rows, so the order walks the
		// checks one at a time. It starts with an empty phone, then one the format rejects, then a
		// good phone with no code, then a code with no password. Next come a 5-character and a
		// 19-character password against the 6 to 18 rule. Last is a valid 7-character password
		// with the agreement still unticked.
		String[][] steps = { { R.id.et_telephone + "", "", "请输入手机号码" }, { R.id.et_telephone + "", "15412345678", "请输入正确的手机号码" },
				{ R.id.et_telephone + "", NEW_PHONE, "验证码不能为空" }, { R.id.et_identify + "", "000000", "请输入密码" },
				{ R.id.et_password + "", "12345", "请输入6~18位密码" }, { R.id.et_password + "", "1234567890123456789", "请输入6~18位密码" },
				{ R.id.et_password + "", "a&b+c=d", "请阅读《软件许可及服务协议》" } };
		for (String[] step : steps) {
			type(register, Integer.parseInt(step[0]), step[1]);
			click(register, R.id.button1);
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}
		click(register, R.id.tv2);
		// Asking for a code starts a 60-second countdown on the same label and disables it, so a
		// second request cannot start meanwhile.
		assertEquals("重新获取(60)", text(register.getWindow().getDecorView(), R.id.tv2));
		assertFalse(register.findViewById(R.id.tv2).isClickable());
		// The code is sent in the background; waiting until the server records it keeps the next
		// line from typing null.
		waitUntil(() -> server.lastCode(NEW_PHONE) != null);
		type(register, R.id.et_identify, server.lastCode(NEW_PHONE));
		click(register, R.id.btn_agree);
		click(register, R.id.button1);
		waitForToast("注册成功！请完善信息");
		assertTrue(MyApp.isRegister);
		assertEquals(NEW_PHONE, MyApp.telephone);
		assertEquals(CheZhu_InformationActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		// The stored password must match exactly, showing that &, + and = reach the server
		// unaltered. A direct login with it must then succeed.
		assertEquals("a&b+c=d", server.ownerValue(NEW_PHONE, "password"));
		assertTrue((Boolean) new RemotingService(register).carOwenrLogin(NEW_PHONE, "a&b+c=d").get("success"));
	}

	@Test
	public void withoutNetworkTheCallsReturnAndSayTheyFailed() throws Exception {
		CheZhu_LoginActivity login = start(CheZhu_LoginActivity.class, new Intent());
		type(login, R.id.et_login_telephone, OWNER);
		type(login, R.id.et_login_password, "123456");
		// offline runs the block with no network; the call still returns, reports failure, and
		// must also have shown the network warning toast.
		offline(() -> {
			click(login, R.id.button1);
			waitForToast("登录失败");
			return null;
		});
		assertTrue(ShadowToast.showedToast("网络未连接，请检查网络"));
		assertFalse(MyApp.isLogin);
		CheZhu_RegisterActivity register = start(CheZhu_RegisterActivity.class, new Intent());
		type(register, R.id.et_telephone, NEW_PHONE);
		type(register, R.id.et_identify, "123456");
		type(register, R.id.et_password, "abcdef");
		click(register, R.id.btn_agree);
		offline(() -> {
			click(register, R.id.button1);
			waitForToast("注册失败！");
			return null;
		});
	}

	@Test
	public void registerRefusesARegisteredPhoneAndAWrongCode() {
		CheZhu_RegisterActivity register = start(CheZhu_RegisterActivity.class, new Intent());
		type(register, R.id.et_telephone, OWNER);
		type(register, R.id.et_identify, "123456");
		type(register, R.id.et_password, "abcdef");
		click(register, R.id.btn_agree);
		// OWNER already has an account, so the server refuses it. The next attempt uses the new
		// number with a code the server never sent, which fails too.
		click(register, R.id.button1);
		waitForToast("该手机号已经注册");
		type(register, R.id.et_telephone, NEW_PHONE);
		click(register, R.id.button1);
		waitForToast("注册失败！");
	}

	@Test
	public void loginStoresTheKeyOrRefusesAWrongPassword() {
		CheZhu_LoginActivity login = start(CheZhu_LoginActivity.class, new Intent());
		type(login, R.id.et_login_telephone, OWNER);
		type(login, R.id.et_login_password, "wrong1");
		click(login, R.id.button1);
		waitForToast("密码输入错误，请重新输入");
		// A wrong password must leave the login flag unset.
		assertFalse(MyApp.isLogin);
		type(login, R.id.et_login_password, "123456");
		click(login, R.id.button1);
		waitForToast("登录成功！");
		// The key from login goes into MyApp.userId and, with isLogin, into preferences, so it
		// survives a restart.
		assertEquals(OWNER_KEY, MyApp.userId);
		assertEquals(OWNER_KEY, MyApp.mSharedPreferences.getString("userId", null));
		assertTrue(MyApp.mSharedPreferences.getBoolean("isLogin", false));
		MainActivity home = next(login, MainActivity.class);
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_goods).getVisibility());
		click(login, R.id.resetpwd);
		assertEquals(CheZhu_PasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resetThePasswordWithTheSmsCode() {
		CheZhu_PasswordActivity reset = start(CheZhu_PasswordActivity.class, new Intent());
		type(reset, R.id.et_telephone, OWNER);
		type(reset, R.id.et_identify, "1");
		type(reset, R.id.et_password, "new&pa+ss");
		type(reset, R.id.et_newpassword, "newpas2");
		// Mismatched passwords are caught on the device before any code is requested, so the toast
		// is checked straight away.
		click(reset, R.id.button1);
		assertEquals("两次输入的密码不匹配", ShadowToast.getTextOfLatestToast());
		click(reset, R.id.tv2);
		waitUntil(() -> server.lastCode(OWNER) != null);
		type(reset, R.id.et_newpassword, "new&pa+ss");
		click(reset, R.id.button1);
		// With matching passwords but the made-up code "1", the server answers with the
		// wrong-information toast.
		waitForToast("输入信息有误！");
		type(reset, R.id.et_identify, server.lastCode(OWNER));
		click(reset, R.id.button1);
		waitForToast("找回密码成功！");
		assertEquals("new&pa+ss", server.ownerValue(OWNER, "password"));
		// Logging in with the new password proves the change reached the account.
		CheZhu_LoginActivity login = start(CheZhu_LoginActivity.class, new Intent());
		type(login, R.id.et_login_telephone, OWNER);
		type(login, R.id.et_login_password, "new&pa+ss");
		click(login, R.id.button1);
		waitForToast("登录成功！");
	}

	@Test
	public void resetRefusesAnUnregisteredPhone() {
		CheZhu_PasswordActivity reset = start(CheZhu_PasswordActivity.class, new Intent());
		type(reset, R.id.et_telephone, NEW_PHONE);
		click(reset, R.id.tv2);
		waitForToast("该手机号未注册");
	}

	@Test
	public void perfectInformationSendsTheHashesAndUploadsThePictures() throws Exception {
		MyApp.telephone = "13800000002";
		// Two pictures are placed in DCIM so the album lists exactly two.
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
		Files.copy(Paths.get("stubs/pictures/car1.png"), new File(dcim, "car1.png").toPath());
		Files.copy(Paths.get("stubs/pictures/car2.png"), new File(dcim, "car2.png").toPath());
		CheZhu_InformationActivity info = start(CheZhu_InformationActivity.class, new Intent());
		type(info, R.id.et_name, "李四");
		type(info, R.id.et_drive_num, "340100199202021234");
		click(info, R.id.information_lin1);
		// The first frame gets its picture from the camera screen, and the appearance frame gets
		// its pictures from the album.
		forResult(info, ImageActivity.class, camera -> takePicture(camera));
		click(info, R.id.information_lin5);
		forResult(info, AlbumActivity.class, album -> {
			GridView grid = (GridView) album.findViewById(R.id.album_grid);
			assertEquals(2, grid.getAdapter().getCount());
			// Tapping both tiles selects them, and OK returns their paths to the information
			// screen.
			grid.performItemClick(grid.getChildAt(0), 0, 0);
			grid.performItemClick(grid.getChildAt(1), 1, 1);
			click(album, R.id.album_ok);
		});
		GridView grid = (GridView) info.findViewById(R.id.lin5_head);
		// The appearance grid has 9 slots, with a chosen picture in slot 0 and the camera
		// placeholder in slot 2.
		assertEquals(9, grid.getAdapter().getCount());
		assertTrue(((String) grid.getAdapter().getItem(0)).endsWith(".png"));
		assertEquals("camera_default", grid.getAdapter().getItem(2));
		click(info, R.id.button1);
		waitForToast("上传成功");
		assertEquals(CheZhu_ConfrimActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertTrue(MyApp.isInformation);
		// The vehicle record is converted to JSON so its fields can be read by name: two
		// appearance pictures, and a head picture stored under the upload path.
		JSONObject car = JSON.parseObject(JSON.toJSONString(new RemotingService(info).queryVehicleByCarPhone("13800000002", "k13800000002")));
		assertEquals(2, car.getJSONArray("appearance").size());
		assertTrue(car.getString("head").contains("/files/upload"));
	}

	@Test
	public void perfectInformationFailsWhenAPictureIsGone() {
		MyApp.telephone = "13800000002";
		CheZhu_InformationActivity info = start(CheZhu_InformationActivity.class, new Intent());
		type(info, R.id.et_name, "李四");
		type(info, R.id.et_drive_num, "340100199202021234");
		click(info, R.id.information_lin1);
		forResult(info, ImageActivity.class, camera -> takePicture(camera));
		// Files at the storage root whose names start with logitics_ are deleted before
		// submitting, after which the upload must fail.
		for (File saved : Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("logitics_"))) {
			assertTrue(saved.delete());
		}
		click(info, R.id.button1);
		waitForToast("上传失败");
		// A failed upload must not mark the details as done.
		assertFalse(MyApp.isInformation);
	}

	@Test
	public void confirmTheVehicleWithUpToThreeCities() {
		MyApp.telephone = "13800000002";
		MyApp.password = "123456";
		CheZhu_ConfrimActivity confirm = start(CheZhu_ConfrimActivity.class, new Intent());
		// Submitting with no car model is refused on the device at once.
		click(confirm, R.id.button1);
		assertEquals("请输入车型！", ShadowToast.getTextOfLatestToast());
		click(confirm, R.id.tv_carmobiles);
		choose("厢式车");
		click(confirm, R.id.tv_carlong);
		choose("9.6米");
		click(confirm, R.id.tv_load);
		choose("5吨到10吨");
		type(confirm, R.id.et_withcarphone, "13800000002");
		// A province without a city adds nothing, and confirm_addcity_lin stays hidden.
		pickPlace(confirm, R.id.addcity_btn, "安徽省", null);
		assertEquals(View.GONE, confirm.findViewById(R.id.confirm_addcity_lin).getVisibility());
		pickPlace(confirm, R.id.addcity_btn, "安徽省", "合肥市");
		pickPlace(confirm, R.id.addcity_btn, "江苏省", "南京市");
		// The second Nanjing pick is a duplicate and is dropped, so four picks leave three cities.
		// A further add is then refused with the 3-entry toast.
		pickPlace(confirm, R.id.addcity_btn, "江苏省", "南京市");
		pickPlace(confirm, R.id.addcity_btn, "上海市", "上海市");
		assertEquals(3, ((GridView) confirm.findViewById(R.id.confirm_gv)).getAdapter().getCount());
		click(confirm, R.id.addcity_btn);
		assertEquals("已经添加了3条", ShadowToast.getTextOfLatestToast());
		click(confirm, R.id.button1);
		// Confirming logs in in the background, so the test waits for the flag before checking the
		// key, the home screen and the saved car and cities.
		waitUntil(() -> MyApp.isLogin);
		assertEquals("k13800000002", MyApp.userId);
		assertEquals(MainActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
		Car car = new RemotingService(confirm).queryVehicleByCarPhone("13800000002", "k13800000002");
		assertEquals("厢式车", car.getCarModel());
		assertEquals("9.6米", car.getCarLong());
		Map<String, Object> cities = new RemotingService(confirm).getCommCityByCarOwnerRegID("13800000002", "k13800000002");
		assertEquals(java.util.Arrays.asList("合肥市", "南京市", "上海市"), cities.get("cityList"));
	}

	@Test
	public void pickAProvinceThenOneOfItsCities() {
		// choice 1 gives the picker the departure title checked below.
		Intent intent = new Intent().putExtra("choice", 1);
		ZuoBiaoActivity picker = start(ZuoBiaoActivity.class, intent);
		assertEquals("从出发地", picker.getTitle().toString());
		// Picking a city before a province is refused.
		click(picker, R.id.citys);
		assertEquals("请选择省份！", ShadowToast.getTextOfLatestToast());
		click(picker, R.id.provinces);
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(CountryUtil.getProvinces().length, list.getAdapter().getCount());
		pick("安徽省");
		click(picker, R.id.citys);
		list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Each city list starts with an any-city entry before the real cities.
		assertEquals("不限", list.getAdapter().getItem(0));
		assertEquals("合肥市", list.getAdapter().getItem(1));
		pick("芜湖市");
		click(picker, R.id.provinces);
		pick("江苏省");
		// Changing the province resets the city label, so a city from the old province cannot be
		// returned with the new one.
		assertEquals("--选择市--", text(picker.getWindow().getDecorView(), R.id.citys_tv));
		click(picker, R.id.citys);
		pick("苏州市");
		click(picker, R.id.btn_confirm);
		// Confirm returns result code 1 with the city and the province as extras.
		assertEquals(1, shadowOf(picker).getResultCode());
		assertEquals("苏州市", shadowOf(picker).getResultIntent().getStringExtra("city"));
		assertEquals("江苏省", shadowOf(picker).getResultIntent().getStringExtra("province"));

		ZuoBiaoActivity cancelled = start(ZuoBiaoActivity.class, intent);
		// Cancel finishes with RESULT_CANCELED and no result intent.
		click(cancelled, R.id.btn_cancel);
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertNull(shadowOf(cancelled).getResultIntent());
	}

	@Test
	public void logOutFromTheSettings() {
		loggedIn(OWNER, OWNER_KEY);
		// Index "3" is the one MainActivity sends for the me button.
		CheZhu_FrameActivity frame = start(CheZhu_FrameActivity.class, new Intent().putExtra("index", "3"));
		click(frame, R.id.config);
		click(frame, R.id.btn_exit);
		// Logging out clears the flag in memory and in preferences, blanks the stored key, closes
		// the frame and returns to a home screen showing the logged-out buttons.
		assertFalse(MyApp.isLogin);
		assertFalse(MyApp.mSharedPreferences.getBoolean("isLogin", true));
		assertEquals("", MyApp.mSharedPreferences.getString("userId", null));
		assertTrue(frame.isFinishing());
		MainActivity home = next(frame, MainActivity.class);
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_login).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.home_me).getVisibility());
	}
}
