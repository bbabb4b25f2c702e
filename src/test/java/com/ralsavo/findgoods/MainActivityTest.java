/*
 * Tests the home screen: which buttons it shows with and without a login, which registration step
 * it resumes from the saved flags, and which frame page each of its tab buttons opens.
 */
package com.ralsavo.findgoods;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ralsavo.findgoods.activity.CheZhu_ConfrimActivity;
import com.ralsavo.findgoods.activity.CheZhu_InformationActivity;
import com.ralsavo.findgoods.activity.CheZhu_LoginActivity;
import com.ralsavo.findgoods.activity.CheZhu_RegisterActivity;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

	/**
	 * When logged out the goods button is hidden, and login and register each start their own
	 * screen.
	 */
	@Test
	public void loggedOutOffersLoginAndRegister() {
		MyApp.isLogin = false;
		MainActivity home = start(MainActivity.class, new Intent());
		assertEquals(View.GONE, home.findViewById(R.id.home_goods).getVisibility());
		click(home, R.id.home_login);
		assertEquals(CheZhu_LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		click(home, R.id.home_register);
		assertEquals(CheZhu_RegisterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theStartResumesAnUnfinishedRegistration() {
		// Each row sets isRegister, isInformation and isConfirm in turn. A registration without
		// information resumes at the information screen, one without confirmation at the confirm
		// screen, and a finished one opens nothing.
		boolean[][] flags = { { true, false, false }, { true, true, false }, { true, true, true } };
		Class<?>[] opens = { CheZhu_InformationActivity.class, CheZhu_ConfrimActivity.class, null };
		for (int i = 0; i < flags.length; i++) {
			MyApp.mSharedPreferences.edit().putBoolean("isRegister", flags[i][0]).putBoolean("isInformation", flags[i][1])
					.putBoolean("isConfirm", flags[i][2]).commit();
			// Runs MyApp's onCreate again so the new flags are in place before the home screen
			// starts.
			MyApp.getInstance().onCreate();
			Intent next = shadowOf(start(MainActivity.class, new Intent())).getNextStartedActivity();
			assertEquals(opens[i] == null ? null : opens[i].getName(), next == null ? null : next.getComponent().getClassName());
		}
	}

	/**
	 * When logged in the login button is hidden, and goods, orders and me open the frame with
	 * index "1", "2" and "3".
	 */
	@Test
	public void loggedInOpensTheFrameOnEachTab() {
		loggedIn(OWNER, OWNER_KEY);
		MainActivity home = start(MainActivity.class, new Intent());
		assertEquals(View.GONE, home.findViewById(R.id.home_login).getVisibility());
		int[] ids = { R.id.home_goods, R.id.home_orders, R.id.home_me };
		for (int i = 0; i < ids.length; i++) {
			click(home, ids[i]);
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals(CheZhu_FrameActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(String.valueOf(i + 1), intent.getStringExtra("index"));
		}
	}
}
