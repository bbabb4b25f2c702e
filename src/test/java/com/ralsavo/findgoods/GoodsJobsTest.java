/*
 * Robolectric tests that drive the owner's goods pages inside CheZhu_FrameActivity: the list with
 * its filters, sort and paging, the detail page, grabbing an order, calling the shipper, the goods
 * picture and the shipper trend. Most tests reach the frame through goodsTab and then wait in
 * goodsList until the first load has given the list an adapter. Loads run on worker threads
 * against the server AppTestBase starts. So a test calls awaitAnswer to check that the screen is
 * unchanged before an answer is run, and waitUntil to see the result after. Some steps run inside
 * offline to take the failed-load path, and some tests read the server's state through
 * RemotingService directly.
 */
package com.ralsavo.findgoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsavo.findgoods.activity.CheZhu_HuoyuanDetailActivity;
import com.ralsavo.findgoods.activity.CheZhu_QushiActivity;
import com.ralsavo.findgoods.activity.GoodsImageActivity;
import com.ralsavo.findgoods.entity.Goods;
import com.ralsavo.findgoods.entity.Qushi;
import com.ralsavo.findgoods.fragment.CheZhu_FaHuoFragment;
import com.ralsavo.findgoods.fragment.CheZhu_HuoyuanDetaillFragment;
import com.ralsavo.findgoods.fragment.CheZhu_OrderFragment;
import com.ralsavo.findgoods.fragment.CheZhu_PersonalFragment;
import com.ralsavo.findgoods.fragment.CheZhu_QuShiFragment;
import com.ralsavo.findgoods.util.RemotingService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class GoodsJobsTest extends AppTestBase {

	/**
	 * Logs in as OWNER and follows the home screen's goods button into the frame, which opens on
	 * the goods page.
	 */
	private CheZhu_FrameActivity goodsTab() {
		loggedIn(OWNER, OWNER_KEY);
		MainActivity home = start(MainActivity.class, new Intent());
		click(home, R.id.home_goods);
		return next(home, CheZhu_FrameActivity.class);
	}

	/**
	 * rows() stays null until the first load sets an adapter, so callers get the list only after
	 * that.
	 */
	private static PullToRefreshListView goodsList(CheZhu_FrameActivity frame) {
		PullToRefreshListView list = (PullToRefreshListView) frame.findViewById(R.id.fahuo_list);
		waitUntil(() -> rows(list) != null);
		return list;
	}

	/**
	 * The current text color of a bottom bar label, which tells whether that tab is highlighted.
	 */
	private static int color(CheZhu_FrameActivity frame, int id) {
		return ((TextView) frame.findViewById(id)).getCurrentTextColor();
	}

	/**
	 * The current tab's label turns white and the one left goes back to bottom_bar_txt. The
	 * personal page hides the title bar, back from a detail returns to the goods page, and the
	 * home tab finishes the frame.
	 */
	@Test
	public void frameTabsSwapPagesAndHighlightTheirTab() {
		CheZhu_FrameActivity frame = goodsTab();
		int white = frame.getResources().getColor(R.color.white);
		int plain = frame.getResources().getColor(R.color.bottom_bar_txt);
		assertTrue(shown(frame) instanceof CheZhu_FaHuoFragment);
		assertEquals(white, color(frame, R.id.main_bottom_fahuo_txt));
		click(frame, R.id.main_bottom_rel_order);
		assertTrue(shown(frame) instanceof CheZhu_OrderFragment);
		assertEquals(white, color(frame, R.id.main_bottom_order_txt));
		assertEquals(plain, color(frame, R.id.main_bottom_fahuo_txt));
		click(frame, R.id.main_bottom_rel_personal);
		assertTrue(shown(frame) instanceof CheZhu_PersonalFragment);
		assertEquals(white, color(frame, R.id.main_bottom_personal_txt));
		assertEquals(View.GONE, frame.findViewById(R.id.title_bar).getVisibility());
		click(frame, R.id.main_bottom_rel_fahuo);
		PullToRefreshListView list = goodsList(frame);
		assertEquals("货源一览", text(frame.getWindow().getDecorView(), R.id.title_tv));
		// Position 1 is the first goods row, because position 0 belongs to the list's header that
		// rows() unwraps.
		list.getRefreshableView().performItemClick(null, 1, 1);
		assertTrue(shown(frame) instanceof CheZhu_HuoyuanDetaillFragment);
		click(frame, R.id.title_back);
		assertTrue(shown(frame) instanceof CheZhu_FaHuoFragment);
		click(frame, R.id.main_bottom_rel_home);
		assertTrue(frame.isFinishing());
	}

	/**
	 * Pages hold 5 goods, so pulls up grow the list from 5 to 10 to 12, and a third pull finds
	 * nothing more and only toasts. A pull down reloads page one, replacing the 12 rows with 5.
	 */
	@Test
	public void goodsListFiltersSortsAndPages() throws Exception {
		CheZhu_FrameActivity frame = goodsTab();
		PullToRefreshListView list = goodsList(frame);
		ListAdapter rows = rows(list);
		assertEquals(5, rows.getCount());
		View row = rows.getView(0, null, list.getRefreshableView());
		assertEquals("安徽省合肥市->江苏省南京市", text(row, R.id.fahuo_where_tv));
		assertTrue(text(row, R.id.fahuo_date_tv).matches("发布日期 \\d{4}-\\d\\d-\\d\\d"));
		assertEquals("运费 1150元", text(row, R.id.fahuo_freight_tv));
		pull(list, true);
		// Right after the answer is queued, the rows are still the old 5; they change only once
		// the main looper runs it.
		awaitAnswer();
		assertEquals(5, rows.getCount());
		waitUntil(() -> rows.getCount() == 10);
		pull(list, true);
		waitUntil(() -> rows.getCount() == 12);
		pull(list, true);
		waitForToast("已显示全部内容");
		assertEquals(12, rows.getCount());
		pull(list, false);
		awaitAnswer();
		assertEquals(12, rows.getCount());
		waitUntil(() -> rows.getCount() == 5);

		// Hands a destination straight back as the picker's result, with code 1 and province and
		// city extras, without starting the picker; only the 3 goods bound for 武汉市 remain.
		click(frame, R.id.fahuo_to);
		Intent asked = shadowOf(frame).getNextStartedActivityForResult().intent;
		shadowOf(frame).receiveResult(asked, 1, new Intent().putExtra("province", "湖北省").putExtra("city", "武汉市"));
		awaitAnswer();
		assertEquals(5, rows.getCount());
		waitUntil(() -> rows.getCount() == 3);
		// With an origin of 安徽省 and the destination still 武汉市, nothing matches, so the list is
		// emptied and a toast says so.
		pickPlace(frame, R.id.fahuo_from, "安徽省", null);
		waitForToast("没找到相应数据");
		assertEquals(0, rows.getCount());
		// 不限 clears only the destination filter: the origin label stays 安徽省 and the 5 rows start
		// again with goods 1.
		pickPlace(frame, R.id.fahuo_to, "不限", null);
		waitUntil(() -> rows.getCount() == 5);
		assertEquals("安徽省", text(frame.getWindow().getDecorView(), R.id.fahuo_from_tv));
		assertEquals(1, ((Goods) rows.getItem(0)).getId());

		click(frame, R.id.fahuo_spinner);
		// The old order, with goods 1 first, stays until the answer runs; then goods 4 leads and
		// shipment times ascend when compared as strings.
		pickAndAwaitAnswer("起运时间");
		assertEquals(1, ((Goods) rows.getItem(0)).getId());
		waitUntil(() -> ((Goods) rows.getItem(0)).getId() == 4);
		for (int i = 1; i < rows.getCount(); i++) {
			assertTrue(((Goods) rows.getItem(i - 1)).getShipmentsTime().compareTo(((Goods) rows.getItem(i)).getShipmentsTime()) <= 0);
		}
	}

	/**
	 * A frame opened while offline shows an empty list, and a later sort choice made online loads
	 * it. Offline pulls toast the same end-of-data text when pulled up and keep the 5 rows when
	 * pulled down.
	 */
	@Test
	public void goodsListRecoversFromFailedLoads() throws Exception {
		loggedIn(OWNER, OWNER_KEY);
		MainActivity home = start(MainActivity.class, new Intent());
		click(home, R.id.home_goods);
		// offline returns the frame once the app has shown its failure toast and the network is
		// back on.
		CheZhu_FrameActivity frame = offline(() -> next(home, CheZhu_FrameActivity.class));
		PullToRefreshListView list = goodsList(frame);
		ListAdapter rows = rows(list);
		assertEquals(0, rows.getCount());
		click(frame, R.id.fahuo_spinner);
		pick("起运时间");
		waitUntil(() -> rows.getCount() == 5);
		pullOffline(list, true);
		waitForToast("已显示全部内容");
		pullOffline(list, false);
		assertEquals(5, rows.getCount());

		// A frame started directly with index "1" while offline; a destination picked afterwards
		// still loads the 3 matching goods.
		CheZhu_FrameActivity failed = offline(() -> start(CheZhu_FrameActivity.class, new Intent().putExtra("index", "1")));
		ListAdapter none = rows(goodsList(failed));
		pickPlace(failed, R.id.fahuo_to, "湖北省", "武汉市");
		waitUntil(() -> none.getCount() == 3);
	}

	/** The device's geocoder, answering every place with 郑州市. */
	@Implements(Geocoder.class)
	public static class ZhengzhouGeocoder {
		/**
		 * Ignores the coordinates and maxResults and always returns one address whose locality is
		 * 郑州市.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setLocality("郑州市");
			return Collections.singletonList(address);
		}
	}

	/**
	 * Location permissions and the network provider are turned on first so the app can locate the
	 * device. The simulated fix is then turned into 郑州市 by the geocoder shadow, which becomes the
	 * origin filter and MyApp.city.
	 */
	@Test
	@Config(shadows = ZhengzhouGeocoder.class)
	public void goodsListStartsFromTheLocatedCity() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLocationEnabled(true);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		CheZhu_FrameActivity frame = goodsTab();
		ListAdapter rows = rows(goodsList(frame));
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(34.75);
		here.setLongitude(113.62);
		shadowOf(manager).simulateLocation(here);
		// The reload after the fix leaves 3 goods, each starting from an address that contains 郑州.
		waitUntil(() -> rows.getCount() == 3);
		assertEquals("郑州市", text(frame.getWindow().getDecorView(), R.id.fahuo_from_tv));
		assertEquals("郑州市", MyApp.city);
		for (int i = 0; i < rows.getCount(); i++) {
			assertTrue(((Goods) rows.getItem(i)).getStartAddress().contains("郑州"));
		}
	}

	/**
	 * Dialing before grabbing is refused. After a grab the frame returns to the goods page, and a
	 * second visit refuses a second grab but lets the owner call the shipper.
	 */
	@Test
	public void grabAGoodsThenCallTheShipper() {
		CheZhu_FrameActivity frame = goodsTab();
		PullToRefreshListView list = goodsList(frame);
		Goods first = (Goods) rows(list).getItem(0);
		list.getRefreshableView().performItemClick(null, 1, 1);
		CheZhu_HuoyuanDetaillFragment detail = (CheZhu_HuoyuanDetaillFragment) shown(frame);
		View page = detail.getView();
		assertEquals("安徽省合肥市", text(page, R.id.hy_detail_startaddress_tv));
		assertEquals(first.getGoodsname(), text(page, R.id.hy_detail_goodsname_tv));
		assertEquals(first.getShipmentsTime().substring(0, 10), text(page, R.id.hy_detail_date2_tv));
		// Clicks until the toast appears, because the page learns the order state from a load that
		// has not yet been answered.
		waitUntil(() -> {
			page.findViewById(R.id.btn_dial).performClick();
			return "请您先抢单".equals(ShadowToast.getTextOfLatestToast());
		});
		page.findViewById(R.id.btn).performClick();
		waitForToast("抢单成功！");
		assertTrue(shown(frame) instanceof CheZhu_FaHuoFragment);
		// Reads the owner's first order page from the server on the test thread, to show the grab
		// was stored.
		List<Goods> current = new RemotingService(frame).getOrderByCarPhone(OWNER, OWNER_KEY, 1);
		assertEquals(first.getId(), current.get(0).getId());

		PullToRefreshListView again = goodsList(frame);
		again.getRefreshableView().performItemClick(null, 1, 1);
		View grabbed = shown(frame).getView();
		waitUntil(() -> {
			grabbed.findViewById(R.id.btn).performClick();
			return "您已经抢过该订单了".equals(ShadowToast.getTextOfLatestToast());
		});
		grabbed.findViewById(R.id.btn_dial).performClick();
		// The call intent is started only once the order state has loaded, so this waits for it
		// instead of reading it at once.
		waitUntil(() -> shadowOf(frame).peekNextStartedActivity() != null);
		Intent call = shadowOf(frame).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + first.getTelephone(), call.getDataString());
	}

	/**
	 * Checks that an order state answered after its detail page has gone does not break the orders
	 * page.
	 */
	@Test
	public void leavingTheDetailBeforeItsOrderStateArrives() throws Exception {
		CheZhu_FrameActivity frame = goodsTab();
		PullToRefreshListView list = goodsList(frame);
		// Holding the server object's lock across both clicks keeps any server work that locks the
		// same object waiting until the order page has replaced the detail.
		synchronized (server) {
			list.getRefreshableView().performItemClick(null, 1, 1);
			assertTrue(shown(frame) instanceof CheZhu_HuoyuanDetaillFragment);
			click(frame, R.id.main_bottom_rel_order);
			assertTrue(shown(frame) instanceof CheZhu_OrderFragment);
		}
		PullToRefreshListView orders = (PullToRefreshListView) frame.findViewById(R.id.orderdetails_listview);
		waitUntil(() -> rows(orders) != null);
		// Lets late answers reach the main queue and run before the order count is checked.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(5, rows(orders).getCount());
	}

	/**
	 * Owner 13800000002 is still under review, so each grab is refused and the server keeps no
	 * order for that owner.
	 */
	@Test
	public void anOwnerUnderReviewCannotGrab() {
		loggedIn("13800000002", "k13800000002");
		// Index "1" opens the frame on its goods page, the same extra the home screen's goods
		// button sends.
		CheZhu_FrameActivity frame = start(CheZhu_FrameActivity.class, new Intent().putExtra("index", "1"));
		goodsList(frame).getRefreshableView().performItemClick(null, 1, 1);
		View page = shown(frame).getView();
		waitUntil(() -> {
			page.findViewById(R.id.btn).performClick();
			return "您的账号等待审核中...".equals(ShadowToast.getTextOfLatestToast());
		});
		assertTrue(new RemotingService(frame).getOrderByCarPhone("13800000002", "k13800000002", 1).isEmpty());
	}

	@Test
	public void goodsPictureOpensAndClosesOnATap() {
		CheZhu_FrameActivity frame = goodsTab();
		goodsList(frame).getRefreshableView().performItemClick(null, 1, 1);
		shown(frame).getView().findViewById(R.id.hy_detail_goods_img).performClick();
		GoodsImageActivity image = next(frame, GoodsImageActivity.class);
		// The detail hands the picture's address to GoodsImageActivity, and a tap on the image's
		// parent closes that screen.
		assertTrue(image.getIntent().getStringExtra("goodsPicture").endsWith("/files/goods.png"));
		((View) image.findViewById(R.id.img_goods).getParent()).performClick();
		assertTrue(image.isFinishing());
	}

	/**
	 * The default range counts 13 goods across cities, led by 江苏省南京市 with 7; 近6个月 widens the total
	 * to 15.
	 */
	@Test
	public void shipperTrendCountsPerCityForEachMonth() {
		CheZhu_FrameActivity frame = goodsTab();
		goodsList(frame).getRefreshableView().performItemClick(null, 1, 1);
		shown(frame).getView().findViewById(R.id.qushi).performClick();
		waitUntil(() -> shown(frame) instanceof CheZhu_QuShiFragment);
		ListView counts = (ListView) frame.findViewById(R.id.qushi_listview);
		waitUntil(() -> counts.getAdapter() != null);
		assertEquals("江苏省南京市", ((Qushi) counts.getAdapter().getItem(0)).getCity());
		// getCount is compared with a delta of 0, so the count must be exactly 7.
		assertEquals(7.0, ((Qushi) counts.getAdapter().getItem(0)).getCount(), 0);
		assertEquals(13, total(counts));
		click(frame, R.id.qushi_spinner);
		pick("近6个月");
		waitUntil(() -> total(counts) == 15);
	}

	/**
	 * Shipper 104 has nothing in the default range, so both trend views start empty and show 1
	 * goods after a longer range is picked.
	 */
	@Test
	public void aTrendEmptyForTheFirstMonthShowsTheOthers() {
		CheZhu_FrameActivity frame = goodsTab();
		goodsList(frame).getRefreshableView().performItemClick(null, 1, 1);
		android.os.Bundle other = new android.os.Bundle();
		other.putInt("position", 2);
		other.putInt("goodsOwnerId", 104);
		// Calls the frame's page switch directly, as the detail page would: position 2 shows the
		// trend page for the shipper in goodsOwnerId.
		frame.onArticleSelected(other, shown(frame));
		assertTrue(shown(frame) instanceof CheZhu_QuShiFragment);
		ListView counts = (ListView) frame.findViewById(R.id.qushi_listview);
		waitUntil(() -> counts.getAdapter() != null);
		assertEquals(0, counts.getAdapter().getCount());
		click(frame, R.id.qushi_spinner);
		pick("近3个月");
		waitUntil(() -> total(counts) == 1);

		loggedIn(OWNER, OWNER_KEY);
		CheZhu_QushiActivity trend = start(CheZhu_QushiActivity.class, new Intent().putExtra("goodsOwnerId", 104));
		ListView screen = (ListView) trend.findViewById(R.id.qushi_listview);
		waitUntil(() -> screen.getAdapter() != null);
		assertEquals(0, screen.getAdapter().getCount());
		click(trend, R.id.qushi_spinner);
		pick("近6个月");
		waitUntil(() -> total(screen) == 1);
		assertEquals("江苏省南京市", ((Qushi) screen.getAdapter().getItem(0)).getCity());
	}

	/**
	 * The order state fails to load while offline, and the grab button still succeeds.
	 */
	@Test
	public void aFailedOrderStateStillLetsTheOwnerGrab() throws Exception {
		loggedIn(OWNER, OWNER_KEY);
		// The first goods on the unfiltered first page, read from the server before any screen is
		// shown.
		Goods goods = new RemotingService(RuntimeEnvironment.getApplication()).getOrderListBySearch(null, null, null, OWNER_KEY, 1).get(0);
		CheZhu_HuoyuanDetailActivity detail = offline(() -> start(CheZhu_HuoyuanDetailActivity.class, new Intent().putExtra("goodsInfo", goods)));
		click(detail, R.id.btn);
		waitForToast("抢单成功！");
	}

	/**
	 * The fourth row belongs to shipper 102, whose trend is not public, so a tap on the trend
	 * button only toasts.
	 */
	@Test
	public void aShipperWithoutPublicDataShowsNoTrend() {
		CheZhu_FrameActivity frame = goodsTab();
		PullToRefreshListView list = goodsList(frame);
		list.getRefreshableView().performItemClick(null, 4, 4);
		assertEquals(102, ((Goods) shown(frame).getArguments().getSerializable("goodsInfo")).getUserId());
		shown(frame).getView().findViewById(R.id.qushi).performClick();
		waitForToast("该货主没有公开发货数据");
	}

	/**
	 * Runs the detail and trend as separate activities. The trend starts for the shipper of the
	 * goods, 101, and a back key finishes it. A grab finishes the detail, and a fresh detail
	 * refuses a second grab and dials the shipper.
	 */
	@Test
	public void detailAndTrendAsScreens() {
		loggedIn(OWNER, OWNER_KEY);
		Goods goods = new RemotingService(org.robolectric.RuntimeEnvironment.getApplication()).getOrderListBySearch(null, null, null, OWNER_KEY, 1).get(0);
		CheZhu_HuoyuanDetailActivity detail = start(CheZhu_HuoyuanDetailActivity.class, new Intent().putExtra("goodsInfo", goods));
		assertEquals("江苏省南京市", text(detail.getWindow().getDecorView(), R.id.hy_detail_endaddress_tv));
		assertEquals(goods.getFreight(), text(detail.getWindow().getDecorView(), R.id.hy_detail_freight_tv));
		click(detail, R.id.qushi);
		waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		CheZhu_QushiActivity trend = next(detail, CheZhu_QushiActivity.class);
		assertEquals(101, trend.getIntent().getIntExtra("goodsOwnerId", 0));
		ListView counts = (ListView) trend.findViewById(R.id.qushi_listview);
		waitUntil(() -> counts.getAdapter() != null && total(counts) == 13);
		click(trend, R.id.qushi_spinner);
		pick("近6个月");
		waitUntil(() -> total(counts) == 15);
		trend.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(trend.isFinishing());

		click(detail, R.id.btn);
		waitForToast("抢单成功！");
		assertTrue(detail.isFinishing());
		CheZhu_HuoyuanDetailActivity grabbed = start(CheZhu_HuoyuanDetailActivity.class, new Intent().putExtra("goodsInfo", goods));
		waitUntil(() -> {
			click(grabbed, R.id.btn);
			return "您已经抢过该订单了".equals(ShadowToast.getTextOfLatestToast());
		});
		click(grabbed, R.id.btn_dial);
		waitUntil(() -> shadowOf(grabbed).peekNextStartedActivity() != null);
		assertEquals("tel:" + goods.getTelephone(), shadowOf(grabbed).getNextStartedActivity().getDataString());
		// Checked after the dial assertion, so that "tel:null" on both sides cannot pass it.
		assertNotNull(goods.getTelephone());
	}
}
