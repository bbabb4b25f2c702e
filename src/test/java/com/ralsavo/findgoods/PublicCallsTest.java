/*
 * Calls RemotingService and Http_util directly, without any screen, and checks their answers:
 * login key checks, taking goods out of the open search, stored positions, the map box search,
 * home pictures per state, and raw replies handed to an AsyncHttpResponseHandler.
 */
package com.ralsavo.findgoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralsavo.findgoods.entity.Goods;
import com.ralsavo.findgoods.util.Http_util;
import com.ralsavo.findgoods.util.RemotingService;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PublicCallsTest extends AppTestBase {

	private final RemotingService service = new RemotingService(RuntimeEnvironment.getApplication());

	/**
	 * Keeps the ids in list order, so results can be checked with contains or compared whole with
	 * equals.
	 */
	private static List<Integer> ids(List<Goods> goods) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Goods g : goods) {
			ids.add(g.getId());
		}
		return ids;
	}

	@Test
	public void getLogCarOwnerAcceptsOnlyTheOwnersKey() {
		assertTrue((Boolean) service.getLogCarOwner(OWNER, OWNER_KEY).get("success"));
		assertFalse((Boolean) service.getLogCarOwner(OWNER, "k13800000002").get("success"));
	}

	@Test
	public void modifyStateTakesTheGoodsOutOfTheOpenSearch() {
		// Goods 1 appears in the open search before modifyState and is gone after it; the second
		// account's key paired with OWNER's phone must be refused.
		assertTrue(ids(service.getOrderListBySearch(null, null, null, OWNER_KEY, 1)).contains(1));
		assertTrue((Boolean) service.modifyState(1, OWNER_KEY, OWNER).get("success"));
		assertFalse(ids(service.getOrderListBySearch(null, null, null, OWNER_KEY, 1)).contains(1));
		assertFalse((Boolean) service.modifyState(2, "k13800000002", OWNER).get("success"));
	}

	@Test
	public void modifyPositionStoresThePosition() {
		assertTrue((Boolean) service.modifyPosition(OWNER, 117.25, 31.86, "合肥市").get("success"));
		assertEquals("合肥市", server.ownerValue(OWNER, "position"));
		assertEquals(31.86, (Double) server.ownerValue(OWNER, "latitude"), 0);
	}

	@Test
	public void mapFindcarReturnsOnlyGoodsInsideTheBox() {
		// The box is given by the corners 32.15/117.55 and 31.85/117.25, and exactly ids 1, 2 and
		// 3 are expected, in that order.
		assertEquals(java.util.Arrays.asList(1, 2, 3), ids(service.MapFindcar(OWNER_KEY, 32.15, 117.55, 31.85, 117.25)));
	}

	@Test
	public void getAppGivesTheHomePicturesOfTheState() {
		List<String> pictures = service.GetApp(1);
		assertEquals(2, pictures.size());
		assertTrue(pictures.get(0).endsWith("/files/home1.png"));
		assertTrue(service.GetApp(3).isEmpty());
	}

	@Test
	public void httpPostHandsTheReplyToItsHandler() {
		List<String> replies = new ArrayList<String>();
		// Both callbacks add to one list, so replies.size() counts finished requests whether they
		// succeeded or failed.
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				replies.add(new String(body, StandardCharsets.UTF_8));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				replies.add("failure " + statusCode);
			}
		};
		RequestParams params = new RequestParams();
		params.add("telePhone", OWNER);
		params.add("password", "123456");
		new Http_util().httpPost(RemotingService.IP + "/CarOwner/CarOwnerReg/CarOwenrLogin", handler, params);
		waitUntil(() -> replies.size() == 1);
		// The login reply carries the owner's key as its message.
		assertEquals("{\"success\":true,\"message\":\"" + OWNER_KEY + "\"}", replies.get(0));
		// The second post passes null params and puts the state in the URL's query instead.
		new Http_util().httpPost(RemotingService.IP + "/AppPicture/GetApp?state=2", handler, null);
		waitUntil(() -> replies.size() == 2);
		assertTrue(replies.get(1).matches("\\[\".*home2\\.png\"\\]"));
	}
}
