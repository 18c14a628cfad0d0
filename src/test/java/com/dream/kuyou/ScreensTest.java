/*
 * Walks the chain of screens and checks three things. A rejected link starts the next screen
 * class, with that link as its url extra. Each url screen shows a loading dialog until its page
 * finishes, it pauses or five seconds pass. Back or home closes the registered screens through
 * MyApplication. The open helper builds each screen through a controller, with PAGE as the url
 * extra.
 */
package com.dream.kuyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3, 5 and 6: the chain of screens, their loading dialog, and back and home on Main9 to Main12. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	static final String PAGE = "http://www.mallsite.example/goods.php?id=7";
	static final String KEPT = "http://www.mallsite.example/goods.php?id=7#buy";
	static final String REJECTED = "http://www.mallsite.example/cart.php";

	@Test
	public void rejectedLinkOpensTheNextScreenWithItsUrl() {
		// Main12Activity is listed twice because a rejected link on Main12 opens another Main12.
		// The loop stops one entry early so that each screen is checked against its successor.
		List<Class<? extends Activity>> chain = Arrays.asList(IndexActivity.class, MainActivity.class,
				Main9Activity.class, Main10Activity.class, Main11Activity.class, Main12Activity.class,
				Main12Activity.class);
		// Each started intent feeds the next screen, so every screen receives the previous
		// rejected link; the first screen gets an empty intent.
		Intent intent = new Intent();
		for (int i = 0; i < chain.size() - 1; i++) {
			Activity screen = Robolectric.buildActivity(chain.get(i), intent).setup().get();
			WebView webview = screen.findViewById(R.id.webview);
			WebViewClient client = shadowOf(webview).getWebViewClient();
			assertTrue(client.shouldOverrideUrlLoading(webview, KEPT));
			assertEquals(KEPT, shadowOf(webview).getLastLoadedUrl());
			assertNull(shadowOf(screen).getNextStartedActivity());

			assertTrue(client.shouldOverrideUrlLoading(webview, REJECTED));
			intent = shadowOf(screen).getNextStartedActivity();
			assertEquals(chain.get(i + 1).getName(), intent.getComponent().getClassName());
			// A null here would mean the manifest does not declare the target screen.
			assertNotNull(screen.getPackageManager().resolveActivity(intent, 0));
			assertEquals(REJECTED, intent.getStringExtra("url"));
			// Only IndexActivity finishes itself when it hands a link on; later screens stay
			// beneath the new one.
			assertEquals(i == 0, screen.isFinishing());
		}
	}

	@Test
	public void urlScreensLoadTheirPageUnderALoadingDialogThatClosesOnFinishPauseOrAfterFiveSeconds()
			throws InterruptedException {
		List<Dialog> waiting = new ArrayList<Dialog>();
		for (Class<? extends Activity> type : Arrays.asList(MainActivity.class, Main9Activity.class,
				Main10Activity.class, Main11Activity.class, Main12Activity.class)) {
			Activity screen = open(type).get();
			WebView webview = screen.findViewById(R.id.webview);
			assertEquals(PAGE, shadowOf(webview).getLastLoadedUrl());
			ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(screen.getString(R.string.loading), shadowOf(dialog).getMessage());
			shadowOf(webview).getWebViewClient().onPageFinished(webview, PAGE);
			assertFalse(dialog.isShowing());

			// A second screen is opened and paused only to check that pausing closes its dialog.
			open(type).pause();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());

			// A third screen is left waiting, so that the five-second timeout is what must close
			// its dialog.
			open(type);
			waiting.add(ShadowDialog.getLatestDialog());
		}
		// Real time passes here, so this test takes over five seconds. Idling the main looper
		// afterwards runs whatever has become due.
		Thread.sleep(5500);
		shadowOf(Looper.getMainLooper()).idle();
		for (Dialog dialog : waiting) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void backClosesOneScreenAndHomeClosesEveryRegisteredOne() {
		MainActivity main = open(MainActivity.class).get();
		ActivityController<Main9Activity> main9 = open(Main9Activity.class);
		ActivityController<Main10Activity> main10 = open(Main10Activity.class);
		ActivityController<Main11Activity> main11 = open(Main11Activity.class);
		ActivityController<Main12Activity> main12 = open(Main12Activity.class);
		MyApplication app = MyApplication.getInstance();
		// Robolectric creates MyApplication as the application object, so the static instance and
		// getApplication are the same object.
		assertSame(app, main.getApplication());
		// MainActivity is absent because it does not register, and the list keeps registration
		// order.
		assertEquals(Arrays.asList(main9.get(), main10.get(), main11.get(), main12.get()),
				app.activityList);

		main12.get().findViewById(R.id.tv_back).performClick();
		assertTrue(main12.get().isFinishing());
		assertFalse(main11.get().isFinishing());
		// destroy runs onDestroy, which removes the screen from the list; finishing alone leaves
		// it listed.
		main12.destroy();
		// A full down and up press is dispatched, as the system would send it, to reach the
		// screen's back handling.
		main11.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main11.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main11.get().isFinishing());
		main11.destroy();
		assertEquals(Arrays.asList(main9.get(), main10.get()), app.activityList);
		assertFalse(main10.get().isFinishing());

		// Home on one screen finishes every registered screen, here Main9 and Main10, but not the
		// unregistered MainActivity.
		main10.get().findViewById(R.id.tv_home).performClick();
		assertTrue(main9.get().isFinishing());
		assertTrue(main10.get().isFinishing());
		assertFalse(main.isFinishing());
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> type) {
		return Robolectric.buildActivity(type, new Intent().putExtra("url", PAGE)).setup();
	}
}
