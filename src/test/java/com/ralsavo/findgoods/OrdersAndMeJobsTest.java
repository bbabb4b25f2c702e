/*
 * Drives CheZhu_FrameActivity under Robolectric through its order lists (started with index "2")
 * and its personal page (index "3"), logged in either as OWNER or as a second account. Each test
 * opens a tab, waits until lists and grids have adapters, and then pulls, clicks and picks. Row
 * counts are asserted at fixed points: once straight after an answer and again after a wait, so a
 * list that changes too early or loses rows after an offline attempt shows up as a wrong count.
 * Call intents, dialogs and toasts are checked through Robolectric shadows, and saved data is read
 * back through RemotingService.
 */
package com.ralsavo.findgoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsavo.findgoods.activity.AlbumActivity;
import com.ralsavo.findgoods.activity.CheZhu_ModifyActivity;
import com.ralsavo.findgoods.activity.ImageActivity;
import com.ralsavo.findgoods.entity.Car;
import com.ralsavo.findgoods.fragment.CheZhu_CarDetailsFragment;
import com.ralsavo.findgoods.fragment.CheZhu_CitySelectFragment;
import com.ralsavo.findgoods.fragment.CheZhu_ConfigFragment;
import com.ralsavo.findgoods.fragment.CheZhu_JifenFragment;
import com.ralsavo.findgoods.util.RemotingService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

public class OrdersAndMeJobsTest extends AppTestBase {

	/**
	 * Calls loggedIn before start, so the account is already set when the activity is created; the
	 * "index" extra chooses the opening tab.
	 */
	private CheZhu_FrameActivity tab(String index, String phone, String key) {
		loggedIn(phone, key);
		return start(CheZhu_FrameActivity.class, new Intent().putExtra("index", index));
	}

	/**
	 * Returns only once rows(list) gives an adapter, so callers can read counts without racing the
	 * adapter's creation.
	 */
	private static PullToRefreshListView list(CheZhu_FrameActivity frame, int id) {
		PullToRefreshListView list = (PullToRefreshListView) frame.findViewById(id);
		waitUntil(() -> rows(list) != null);
		return list;
	}

	/**
	 * Presses the positive button of the most recent dialog, then idles the main looper so that
	 * work the click posted there runs before the caller asserts; without the idle, a started
	 * intent or toast might not exist yet.
	 */
	private static void answerYes() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void currentOrdersPageAndCallTheShipper() throws Exception {
		CheZhu_FrameActivity frame = tab("2", OWNER, OWNER_KEY);
		PullToRefreshListView list = list(frame, R.id.orderdetails_listview);
		ListAdapter rows = rows(list);
		// The first page holds 5 rows, and the first row's address is read from a view built with
		// a null convertView.
		assertEquals(5, rows.getCount());
		View row = rows.getView(0, null, list.getRefreshableView());
		assertEquals("安徽省合肥市", text(row, R.id.orderdetail_startaddress_tv));
		pull(list, true);
		// After a pull with true, the count must still read 5 straight after awaitAnswer and reach
		// 7 only afterwards, so rows that are added before the answer is handled fail the test.
		awaitAnswer();
		assertEquals(5, rows.getCount());
		waitUntil(() -> rows.getCount() == 7);
		// A second pull with true finds no more rows and is expected to raise the toast instead.
		pull(list, true);
		waitForToast("已显示全部内容");
		// The call intent is started with a delay, hence the wait on peekNextStartedActivity,
		// which leaves the intent queued, before getNextStartedActivity takes it.
		row.findViewById(R.id.orderdetail_contact_btn).performClick();
		waitUntil(() -> shadowOf(frame).peekNextStartedActivity() != null);
		Intent call = shadowOf(frame).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());
	}

	@Test
	public void currentOrdersRecoverFromFailedLoads() throws Exception {
		loggedIn(OWNER, OWNER_KEY);
		// Only the start runs inside offline(...), so the pulls that follow are what fill the
		// list: 2 rows after a pull with true, then 5 after a pull with false.
		CheZhu_FrameActivity frame = offline(() -> start(CheZhu_FrameActivity.class, new Intent().putExtra("index", "2")));
		PullToRefreshListView list = list(frame, R.id.orderdetails_listview);
		ListAdapter rows = rows(list);
		pull(list, true);
		waitUntil(() -> rows.getCount() == 2);
		pull(list, false);
		awaitAnswer();
		// The count is checked at 2 right after the answer, so replacing the rows before the reply
		// is handled would fail; only afterwards must it become 5.
		assertEquals(2, rows.getCount());
		waitUntil(() -> rows.getCount() == 5);
		// A pull with false made offline must leave the 5 rows in place rather than clearing them.
		pullOffline(list, false);
		assertEquals(5, rows.getCount());
	}

	@Test
	public void pastOrdersRecoverFromFailedLoads() throws Exception {
		CheZhu_FrameActivity frame = tab("2", OWNER, OWNER_KEY);
		// Only the switch to the past-orders view runs offline, so picking a period from the
		// spinner afterwards is what loads the 5 rows.
		offline(() -> {
			click(frame, R.id.oldTV);
			return null;
		});
		PullToRefreshListView list = list(frame, R.id.listView1);
		ListAdapter rows = rows(list);
		click(frame, R.id.chezhu_oldorder_spinner);
		pick("近6个月");
		waitUntil(() -> rows.getCount() == 5);
		// Offline pulls with true still end in the toast, and offline pulls with false keep the 5
		// rows.
		pullOffline(list, true);
		waitForToast("已显示全部内容");
		pullOffline(list, false);
		assertEquals(5, rows.getCount());
	}

	@Test
	public void anOwnerUnderReviewCannotCallFromAnOrder() {
		// Grabs order 1 for the second account first, so that account's current-orders list has
		// exactly one row to click.
		new RemotingService(org.robolectric.RuntimeEnvironment.getApplication()).InsertOwnerGrabSingle(1, "13800000002");
		CheZhu_FrameActivity frame = tab("2", "13800000002", "k13800000002");
		PullToRefreshListView list = list(frame, R.id.orderdetails_listview);
		assertEquals(1, rows(list).getCount());
		rows(list).getView(0, null, list.getRefreshableView()).findViewById(R.id.orderdetail_contact_btn).performClick();
		waitForToast("您的账号等待审核中...");
	}

	@Test
	public void pastOrdersByMonthWithStatistics() throws Exception {
		CheZhu_FrameActivity frame = tab("2", OWNER, OWNER_KEY);
		click(frame, R.id.oldTV);
		PullToRefreshListView list = list(frame, R.id.listView1);
		ListAdapter rows = rows(list);
		// The default period shows a first page of 5 rows, and a pull with true adds 1 more,
		// making 6.
		assertEquals(5, rows.getCount());
		pull(list, true);
		awaitAnswer();
		assertEquals(5, rows.getCount());
		waitUntil(() -> rows.getCount() == 6);
		click(frame, R.id.chezhu_oldorder_spinner);
		// Picking another period keeps the old 6 rows until the answer is in, then replaces them
		// with a first page of 5 rather than appending.
		pickAndAwaitAnswer("近6个月");
		assertEquals(6, rows.getCount());
		waitUntil(() -> rows.getCount() == 5);
		pull(list, true);
		waitUntil(() -> rows.getCount() == 9);
		// A pull with false reloads from the first page, so the 9 rows drop back to 5, again only
		// after the answer.
		pull(list, false);
		awaitAnswer();
		assertEquals(9, rows.getCount());
		waitUntil(() -> rows.getCount() == 5);
		// Opening the statistics hides the order list, and total(statistics) must equal 9, the
		// count the list reached for the 6-month period.
		click(frame, R.id.statistic_lay);
		ListView statistics = (ListView) frame.findViewById(R.id.oldorder_statistics_listview);
		waitUntil(() -> statistics.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(9, total(statistics));
		// Changing the period while the statistics are shown updates them, again only after the
		// answer: first 9, then 6.
		click(frame, R.id.chezhu_oldorder_spinner);
		pickAndAwaitAnswer("近1个月");
		assertEquals(9, total(statistics));
		waitUntil(() -> total(statistics) == 6);
	}

	@Test
	public void meShowsTheOwnerAndOpensTheMenu() {
		CheZhu_FrameActivity frame = tab("3", OWNER, OWNER_KEY);
		waitUntil(() -> "张师傅".equals(text(frame.getWindow().getDecorView(), R.id.personal_tv)));
		// personal_isidentify stays hidden for OWNER and is visible for the second account, as
		// checked at the end.
		assertEquals(View.GONE, frame.findViewById(R.id.personal_isidentify).getVisibility());
		click(frame, R.id.personal_btn_dial);
		// The dial button asks for confirmation first, and only answerYes leads to the started
		// call intent.
		answerYes();
		assertEquals("tel:05550100000", shadowOf(frame).getNextStartedActivity().getDataString());
		// menu, pages and loaded are parallel arrays: entry i holds the menu item, the fragment it
		// must show and the condition for its content having arrived; the config page has nothing
		// to wait for, hence the constant true.
		int[] menu = { R.id.car, R.id.city, R.id.config, R.id.jif };
		Class<?>[] pages = { CheZhu_CarDetailsFragment.class, CheZhu_CitySelectFragment.class, CheZhu_ConfigFragment.class, CheZhu_JifenFragment.class };
		View root = frame.getWindow().getDecorView();
		java.util.function.BooleanSupplier[] loaded = { () -> !text(root, R.id.cardetail_carnum_et).isEmpty(),
				() -> ((GridView) frame.findViewById(R.id.gridView1)).getAdapter() != null, () -> true,
				() -> rows((PullToRefreshListView) frame.findViewById(R.id.personal_list)) != null };
		for (int i = 0; i < menu.length; i++) {
			// Each pass goes back to the personal tab first, because the previous pass left
			// another fragment shown.
			click(frame, R.id.main_bottom_rel_personal);
			shown(frame);
			click(frame, menu[i]);
			assertEquals(pages[i], shown(frame).getClass());
			waitUntil(loaded[i]);
		}

		CheZhu_FrameActivity review = tab("3", "13800000002", "k13800000002");
		waitUntil(() -> "李师傅".equals(text(review.getWindow().getDecorView(), R.id.personal_tv)));
		assertEquals(View.VISIBLE, review.findViewById(R.id.personal_isidentify).getVisibility());
	}

	@Test
	public void theMenuUsesTheNewScreenAfterARotation() {
		loggedIn(OWNER, OWNER_KEY);
		org.robolectric.android.controller.ActivityController<CheZhu_FrameActivity> controller = org.robolectric.Robolectric
				.buildActivity(CheZhu_FrameActivity.class, new Intent().putExtra("index", "3")).setup();
		waitUntil(() -> "张师傅".equals(text(controller.get().getWindow().getDecorView(), R.id.personal_tv)));
		// recreate() destroys and rebuilds the activity as a configuration change does, so the
		// personal page must load again on the new instance.
		CheZhu_FrameActivity rotated = controller.recreate().get();
		waitUntil(() -> "张师傅".equals(text(rotated.getWindow().getDecorView(), R.id.personal_tv)));
		click(rotated, R.id.personal_btn_dial);
		// The dialog's base context must be the recreated activity; a dialog built on the
		// destroyed instance fails this check.
		assertEquals(rotated, ((android.content.ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
		answerYes();
		assertEquals("tel:05550100000", shadowOf(rotated).getNextStartedActivity().getDataString());
	}

	@Test
	public void editTheNameAndHeadPicture() {
		CheZhu_FrameActivity frame = tab("3", OWNER, OWNER_KEY);
		waitUntil(() -> "张师傅".equals(text(frame.getWindow().getDecorView(), R.id.personal_tv)));
		click(frame, R.id.personal_iv);
		CheZhu_ModifyActivity modify = next(frame, CheZhu_ModifyActivity.class);
		assertEquals("张师傅", text(modify.getWindow().getDecorView(), R.id.modify_et));
		click(modify, R.id.modify_iv);
		// The camera result sets the new head picture; the name is edited afterwards, and
		// btn_modify saves both, as checked at the end.
		forResult(modify, ImageActivity.class, camera -> takePicture(camera));
		type(modify, R.id.modify_et, "张大师傅");
		click(modify, R.id.btn_modify);
		waitForToast("修改信息成功！");
		assertTrue(modify.isFinishing());
		// The frame is paused and resumed before the new name is awaited on the personal page.
		pauseAndResume(frame);
		waitUntil(() -> "张大师傅".equals(text(frame.getWindow().getDecorView(), R.id.personal_tv)));
		Map<String, Object> owner = new RemotingService(frame).GetCarOwnerByPhone(OWNER, OWNER_KEY);
		// The head URL read back from the server must point at an uploaded file, not at the
		// earlier picture.
		assertTrue(((String) owner.get("Head")).contains("/files/upload"));
	}

	@Test
	public void vehicleDetailsSwitchAndEdit() throws Exception {
		// An image is put into DCIM before the activity starts, so the album screen has a first
		// picture to pick.
		File dcim = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
		Files.copy(Paths.get("stubs/pictures/home1.png"), new File(dcim, "new.png").toPath());
		CheZhu_FrameActivity frame = tab("3", OWNER, OWNER_KEY);
		click(frame, R.id.car);
		View root = frame.getWindow().getDecorView();
		waitUntil(() -> "A12345".equals(text(root, R.id.cardetail_carnum_et)));
		assertEquals("高栏车", text(root, R.id.cardetail_carmodel_tv));
		GridView grid = (GridView) frame.findViewById(R.id.cardetail_appearance);
		// Item 1 of the appearance grid is a stored photo URL and item 2 is the literal entry
		// "camera_default".
		assertTrue(((String) grid.getAdapter().getItem(1)).endsWith("/files/car2.png"));
		assertEquals("camera_default", grid.getAdapter().getItem(2));

		click(frame, R.id.personal_sb);
		// The switch is checked through RemotingService rather than the UI, by waiting until the
		// vehicle state reads true.
		waitUntil(() -> new RemotingService(frame).queryVehicleByCarPhone(OWNER, OWNER_KEY).isVehiclestate());

		// An emptied plate number is refused after confirmation, and the toast is read at once,
		// without a wait.
		type(frame, R.id.cardetail_carnum_et, "");
		click(frame, R.id.btn_modify);
		answerYes();
		assertEquals("车牌号不能为空!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		click(frame, R.id.cardetail_drive_rel);
		forResult(frame, ImageActivity.class, camera -> takePicture(camera));
		click(frame, R.id.cardetail_car_rel);
		forResult(frame, AlbumActivity.class, album -> {
			GridView pictures = (GridView) album.findViewById(R.id.album_grid);
			pictures.performItemClick(pictures.getChildAt(0), 0, 0);
			click(album, R.id.album_ok);
		});
		type(frame, R.id.cardetail_carnum_et, "B54321");
		click(frame, R.id.cardetails_cartype_rel);
		choose("冷藏车");
		click(frame, R.id.btn_modify);
		answerYes();
		waitForToast("修改成功");
		// After the save, the grid shows 9 items with an uploaded photo first and camera_default
		// second, while the server keeps exactly one appearance photo.
		waitUntil(() -> grid.getAdapter().getCount() == 9 && grid.getAdapter().getItem(0).toString().contains("/files/upload"));
		assertEquals("camera_default", grid.getAdapter().getItem(1));
		Car car = new RemotingService(frame).queryVehicleByCarPhone(OWNER, OWNER_KEY);
		assertEquals("B54321", car.getPlateNumber());
		assertEquals("冷藏车", car.getCarModel());
		assertTrue(car.getDrivingCard().contains("/files/upload"));
		assertEquals(1, car.getAppearance().size());
	}

	@Test
	public void commonCitiesAddWithoutDuplicatesUpToFiveAndDelete() {
		CheZhu_FrameActivity frame = tab("3", OWNER, OWNER_KEY);
		click(frame, R.id.city);
		GridView grid = (GridView) frame.findViewById(R.id.gridView1);
		waitUntil(() -> grid.getAdapter() != null);
		// Two cities are stored at the start; adding one already present only raises a toast, and
		// three more fill the list to 5.
		assertEquals(2, grid.getAdapter().getCount());
		pickPlace(frame, R.id.btn_addcity, "安徽省", "合肥市");
		waitForToast("合肥市已经添加了");
		pickPlace(frame, R.id.btn_addcity, "上海市", "上海市");
		pickPlace(frame, R.id.btn_addcity, "北京市", "北京市");
		pickPlace(frame, R.id.btn_addcity, "天津市", "天津市");
		waitUntil(() -> grid.getAdapter().getCount() == 5);
		// At 5 cities the add button gives the toast at once, so it is read without a wait.
		click(frame, R.id.btn_addcity);
		assertEquals("已经添加了5条！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// Clicking item 0 with a null view deletes the first city after confirmation, and the
		// server's list must keep the other four in their order.
		grid.performItemClick(null, 0, 0);
		answerYes();
		waitForToast("删除成功！");
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals(java.util.Arrays.asList("南京市", "上海市", "北京市", "天津市"),
				new RemotingService(frame).getCommCityByCarOwnerRegID(OWNER, OWNER_KEY).get("cityList"));
	}

	@Test
	public void citiesAddAfterAFailedLoad() throws Exception {
		CheZhu_FrameActivity frame = tab("3", OWNER, OWNER_KEY);
		offline(() -> {
			click(frame, R.id.city);
			return null;
		});
		GridView grid = (GridView) frame.findViewById(R.id.gridView1);
		pickPlace(frame, R.id.btn_addcity, "上海市", "上海市");
		// The grid may still have no adapter after the offline load, so the wait checks for null
		// before the count; the single added city must be the only item.
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		assertEquals("上海市", grid.getAdapter().getItem(0));
	}

	@Test
	public void scoreRecoversFromAFailedLoad() throws Exception {
		CheZhu_FrameActivity frame = tab("3", OWNER, OWNER_KEY);
		offline(() -> {
			click(frame, R.id.jif);
			return null;
		});
		PullToRefreshListView list = (PullToRefreshListView) frame.findViewById(R.id.personal_list);
		pull(list, true);
		// As with the orders, pulls after an offline first load fill the list: 2 rows after a pull
		// with true, then 10 after a pull with false.
		waitUntil(() -> rows(list) != null && rows(list).getCount() == 2);
		pull(list, false);
		waitUntil(() -> rows(list).getCount() == 10);
	}

	@Test
	public void scoreTotalAndPages() throws Exception {
		CheZhu_FrameActivity frame = tab("3", OWNER, OWNER_KEY);
		click(frame, R.id.jif);
		PullToRefreshListView list = list(frame, R.id.personal_list);
		ListAdapter rows = rows(list);
		// Total and first page: 10 rows, with the first showing order 30 and score 5.
		assertEquals("126", text(frame.getWindow().getDecorView(), R.id.personal_totalscore));
		assertEquals(10, rows.getCount());
		View row = rows.getView(0, null, list.getRefreshableView());
		assertEquals("30", text(row, R.id.personal_list_orderno));
		assertEquals("5", text(row, R.id.personal_list_score));
		// One pull with true adds 2 rows, making 12, and the next finds no more.
		pull(list, true);
		waitUntil(() -> rows.getCount() == 12);
		pull(list, true);
		waitForToast("已显示全部内容");
		// rows(list) is read again rather than the saved adapter, because the reload on resume may
		// set a new one; the count returns to 10 with the same first row.
		pauseAndResume(frame);
		waitUntil(() -> rows(list).getCount() == 10);
		assertEquals("30", text(rows(list).getView(0, null, list.getRefreshableView()), R.id.personal_list_orderno));
		click(frame, R.id.btn_exchange);
		assertEquals("积分兑换即将上线，尽请期待", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
