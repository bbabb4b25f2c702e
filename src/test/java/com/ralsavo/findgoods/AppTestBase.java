package com.ralsavo.findgoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsavo.findgoods.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Starts (or reloads) the stand-in server and gives the tests a few ways to drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final String OWNER = "13800000001";
	protected static final String OWNER_KEY = "k13800000001";
	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start("stubs/seed.json");
		MyApp.password = null;
		MyApp.isOk = false;
		MyApp.city = null;
	}

	@After
	public void closeScreens() {
		controllers.clear();
		for (int i = 0; i < 20; i++) {
			MyApp.getInstance().finishActivity();
		}
	}

	/** The state a login leaves, for the jobs that start logged in. */
	protected static void loggedIn(String phone, String key) {
		MyApp.isLogin = true;
		MyApp.userId = key;
		MyApp.telephone = phone;
	}

	/** Runs the main looper until the condition holds, while worker threads and the server answer. */
	protected static void waitUntil(BooleanSupplier condition) {
		poll(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return condition.getAsBoolean();
		});
	}

	/**
	 * Waits until a worker thread has handed its answer to the main thread, as a message for an
	 * AsyncTask or for one of the app's handlers, and runs none of it.
	 */
	protected static void awaitAnswer() {
		poll(() -> {
			MessageQueue queue = Looper.getMainLooper().getQueue();
			try {
				Field head = MessageQueue.class.getDeclaredField("mMessages");
				Field next = Message.class.getDeclaredField("next");
				head.setAccessible(true);
				next.setAccessible(true);
				synchronized (queue) {
					for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
						String target = m.getTarget() == null ? "" : m.getTarget().getClass().getName();
						if (target.startsWith("android.os.AsyncTask") || target.startsWith("com.ralsavo.findgoods")) {
							return true;
						}
					}
				}
				return false;
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
	}

	private static void poll(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/**
	 * Does this with the device's network off, as MyApp.isNetworkConnected sees it, waits until
	 * the app has found it off and what it started has ended, then turns the network back on.
	 */
	protected static <T> T offline(java.util.concurrent.Callable<T> action) throws Exception {
		android.net.ConnectivityManager manager = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo connected = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(null);
		int toasts = ShadowToast.shownToastCount();
		T result = action.call();
		waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(manager).setActiveNetworkInfo(connected);
		return result;
	}

	protected static void waitForToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** Starts the activity that the caller started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity caller, Class<T> cls) {
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** The screen goes to the background and comes back, as when another screen was shown over it. */
	protected static void pauseAndResume(Activity activity) {
		controllers.get(activity).pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the camera that ImageActivity asked for with a photo. */
	protected static void takePicture(Activity camera) {
		Intent asked = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
		Intent photo = new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888));
		shadowOf(camera).receiveResult(asked, Activity.RESULT_OK, photo);
	}

	/** Starts the screen the caller asked a result of, lets the test use it, and hands its result back. */
	protected static <T extends Activity> void forResult(Activity caller, Class<T> cls, Consumer<T> use) {
		ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(cls.getName(), asked.intent.getComponent().getClassName());
		ActivityController<?> callerController = controllers.get(caller);
		callerController.pause();
		T screen = start(cls, asked.intent);
		use.accept(screen);
		shadowOf(caller).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		callerController.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the province and city picker from this view and confirms a province, and a city when given. */
	protected static void pickPlace(Activity caller, int opener, String province, String city) {
		click(caller, opener);
		forResult(caller, com.ralsavo.findgoods.activity.ZuoBiaoActivity.class, picker -> {
			click(picker, R.id.provinces);
			pick(province);
			if (city != null) {
				click(picker, R.id.citys);
				pick(city);
			}
			click(picker, R.id.btn_confirm);
		});
	}

	/** All that a list of per-city counts adds up to. */
	protected static int total(ListView counts) {
		int total = 0;
		for (int i = 0; i < counts.getAdapter().getCount(); i++) {
			total += ((com.ralsavo.findgoods.entity.Qushi) counts.getAdapter().getItem(i)).getCount();
		}
		return total;
	}

	/** Picks an entry of the MySpinner popup shown last. */
	protected static void pick(String entry) {
		tap(entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an entry, then waits until the load it started has handed its answer to the main thread. */
	protected static void pickAndAwaitAnswer(String entry) {
		tap(entry);
		awaitAnswer();
	}

	private static void tap(String entry) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (entry.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		fail("no entry " + entry);
	}

	/** Clicks the view showing this text inside the dialog shown last (an RBDialog choice). */
	protected static void choose(String entry) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = find(dialog.getWindow().getDecorView(), entry);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** What a pull down (or up) on a pull-to-refresh list hands its listener. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static void pull(PullToRefreshListView view, boolean up) throws Exception {
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) field.get(view);
		if (up) {
			listener.onPullUpToRefresh(view);
		} else {
			listener.onPullDownToRefresh(view);
		}
	}

	/** A pull down (or up) while the network is off. */
	protected static void pullOffline(PullToRefreshListView view, boolean up) throws Exception {
		offline(() -> {
			pull(view, up);
			return null;
		});
	}

	/** The rows a pull-to-refresh list shows, without its loading header and footer. */
	protected static ListAdapter rows(PullToRefreshListView view) {
		ListAdapter adapter = view.getRefreshableView().getAdapter();
		return adapter == null ? null : ((HeaderViewListAdapter) adapter).getWrappedAdapter();
	}

	protected static Fragment shown(FragmentActivity frame) {
		shadowOf(Looper.getMainLooper()).idle();
		return frame.getSupportFragmentManager().findFragmentById(R.id.main_fl_content);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
