/*
 * Drives IndexActivity and MainActivity under Robolectric through page loads and link clicks, then
 * checks which bars show, what the WebView loads and how the back key behaves. The open and load
 * helpers play the browser's part: open asks the installed WebViewClient whether to keep a link,
 * and load pushes the page into the shadow history and fires onPageFinished. Both screens share
 * backKey, which advances the main looper's clock to pass the two-second window.
 */
package com.dream.kuyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 1, 2 and 4: the start screen, browsing in place, and the back key with double-press exit. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

	static final String START = "http://www.mallsite.example/mobile";
	/**
	 * The # anchor is what makes the client keep this link in place, as UtilsTest shows for
	 * anchors.
	 */
	static final String KEPT = "http://www.mallsite.example/goods.php?id=1#top";

	@Test
	public void startOpensTheMobileSiteAndShowsTheIndexBarWhenItFinishes() {
		IndexActivity index = Robolectric.setupActivity(IndexActivity.class);
		ShadowWebView web = shadowOf(index.webview);
		assertEquals(START, web.getLastLoadedUrl());
		assertTrue(index.webview.getSettings().getJavaScriptEnabled());
		assertFalse(index.webview.getSettings().getBuiltInZoomControls());
		assertTrue(index.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals(View.GONE, index.tv_index.getVisibility());
		assertEquals(View.GONE, index.tv_back.getVisibility());
		assertEquals(View.GONE, index.tv_home.getVisibility());

		// Finishing the start page clears the history and shows the index bar, and back stays
		// hidden because there is nothing to go back to.
		load(index.webview, START);
		assertTrue(web.wasClearHistoryCalled());
		assertEquals(View.VISIBLE, index.tv_index.getVisibility());
		assertEquals(View.GONE, index.tv_back.getVisibility());
	}

	@Test
	public void keptLinkLoadsInPlaceAndBackAndHomeStepTheWebView() {
		IndexActivity index = Robolectric.setupActivity(IndexActivity.class);
		ShadowWebView web = shadowOf(index.webview);
		load(index.webview, START);
		open(index.webview, KEPT);
		assertEquals(KEPT, web.getLastLoadedUrl());
		assertFalse(index.isFinishing());
		assertNull(shadowOf(index).getNextStartedActivity());
		assertEquals(View.VISIBLE, index.tv_back.getVisibility());
		assertEquals(View.VISIBLE, index.tv_home.getVisibility());
		assertEquals(View.GONE, index.tv_index.getVisibility());

		// Back steps the WebView to the previous history entry, so getUrl returns the start page.
		index.tv_back.performClick();
		assertEquals(START, index.webview.getUrl());

		open(index.webview, KEPT);
		// Home reloads START instead of stepping back. After that load the cleared history leaves
		// canGoBack false, and the bars return to the start layout.
		index.tv_home.performClick();
		assertEquals(START, web.getLastLoadedUrl());
		load(index.webview, START);
		assertFalse(index.webview.canGoBack());
		assertEquals(View.VISIBLE, index.tv_index.getVisibility());
		assertEquals(View.GONE, index.tv_back.getVisibility());
		assertEquals(View.GONE, index.tv_home.getVisibility());

		// MainActivity shows its back and home bars once a later page finishes; home reopens its page.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("url", START)).setup().get();
		load(main.webview, START);
		// On its first finished page MainActivity keeps home hidden.
		assertEquals(View.GONE, main.tv_home.getVisibility());
		open(main.webview, KEPT);
		assertEquals(View.VISIBLE, main.tv_back.getVisibility());
		assertEquals(View.VISIBLE, main.tv_home.getVisibility());
		assertEquals(View.GONE, main.tv_index.getVisibility());
		main.tv_home.performClick();
		// Here home starts a new screen that carries the page as its url extra, instead of
		// reloading in place.
		assertEquals(START, shadowOf(main).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void backStepsHistoryThenAsksForASecondPressWithinTwoSeconds() {
		IndexActivity index = Robolectric.setupActivity(IndexActivity.class);
		backKey(index, index.webview);
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("url", KEPT)).setup().get();
		backKey(main, main.webview);
	}

	private void backKey(Activity screen, WebView webview) {
		ShadowToast.reset();
		ShadowWebView web = shadowOf(webview);
		web.pushEntryToHistory(START);
		web.pushEntryToHistory(KEPT);
		// With two history entries, the first press goes back once and is consumed, with no toast.
		assertTrue(press(screen));
		assertEquals(1, web.getGoBackInvocations());
		assertEquals(0, ShadowToast.shownToastCount());
		// Keys other than back are not consumed.
		assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		// This press is not consumed and shows the retry_btn toast, which starts the two-second
		// window.
		assertFalse(press(screen));
		assertEquals(screen.getString(R.string.retry_btn), ShadowToast.getTextOfLatestToast());
		// A second press now would end the process; after 2 s the next press starts over.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// Once the window has passed, a press shows the toast again instead of exiting, so the
		// count reaches 2 and the screen keeps running.
		assertFalse(press(screen));
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(screen.isFinishing());
	}

	private static boolean press(Activity screen) {
		return screen.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The browser follows a link: the client keeps it in place, and the page finishes. */
	private static void open(WebView webview, String url) {
		// true means the client loaded the link in the same WebView rather than handing it on.
		assertTrue(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, url));
		load(webview, url);
	}

	/** The page enters the history and finishes; a real WebView keeps it when the history is cleared. */
	private static void load(WebView webview, String url) {
		ShadowWebView web = shadowOf(webview);
		web.pushEntryToHistory(url);
		web.getWebViewClient().onPageFinished(webview, url);
		// If onPageFinished cleared the history, the page is pushed again so that getUrl and
		// canGoBack still see the current page.
		if (webview.copyBackForwardList().getSize() == 0) {
			web.pushEntryToHistory(url);
		}
	}
}
