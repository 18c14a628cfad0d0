/*
 * Shows the app's start page in a full-screen WebView and decides, link by link, whether a page
 * stays in it or moves to MainActivity. onCreate wires the back and home text buttons and passes
 * the fixed start address to initWebview, which sets up the view and installs a WebViewClient.
 * That client's onPageFinished shows or hides the buttons, using the shared isHome flag and the
 * view's history. onKeyDown, exit and mHandler share isExit: a first back press at the root only
 * shows a toast and arms a two-second reset, and a second press inside that window ends the
 * process.
 */
package com.dream.kuyou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Method;

public class IndexActivity extends Activity implements View.OnClickListener {

	/**
	 * True until the first page finishes, when onPageFinished clears it and wipes the history. The
	 * home button sets it again, so the reload of the start page counts as a fresh root.
	 */
	boolean isHome = true;
	WebView webview;
	String url;
	ProgressBar progressBar;
	boolean isExit;
	TextView tv_back, tv_home;
	TextView tv_index;

	/**
	 * Receives the delayed message queued by exit and closes the two-second window by clearing
	 * isExit; msg.what is not checked, so any message here does this.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_main);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_home = (TextView) findViewById(R.id.tv_home);
		tv_index = (TextView) findViewById(R.id.tv_index);
		tv_back.setOnClickListener(this);
		tv_home.setOnClickListener(this);
		url = "http://www.mallsite.example/mobile";
		// Runs before progressBar is looked up, but the client reads progressBar only when a page
		// finishes, and that callback arrives on the main thread after onCreate returns.
		initWebview(url);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		tv_back.setVisibility(View.GONE);
		tv_home.setVisibility(View.GONE);
		tv_index.setVisibility(View.GONE);
	}

	@SuppressLint("NewApi")
	@SuppressWarnings({ "unused", "unchecked" })
	private void initWebview(String url) {
		this.webview = (WebView) findViewById(R.id.webview);
		this.webview.setTag(null);
		WebSettings settings = this.webview.getSettings();
		settings.setJavaScriptEnabled(true);
		this.webview.requestFocus();

		// 设置Web视图
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			settings.setBuiltInZoomControls(false);
			settings.setDisplayZoomControls(false);
		} else {
			try {
				Class webViewClass = Class.forName("android.webkit.WebView");
				Method method = webViewClass
						.getMethod("getZoomButtonsController");
				ZoomButtonsController zoomButtonsController = (ZoomButtonsController) method
						.invoke(this.webview);
				zoomButtonsController.setVisible(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.webview.setInitialScale(100);
		this.webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		this.webview.setHorizontalScrollbarOverlay(true);
		this.webview.getSettings().setUseWideViewPort(true);
		this.webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					final String url) {
				// Returning true below means the WebView never handles the link itself. The link
				// is either loaded here in the same view or sent to MainActivity as the "url"
				// extra, and this activity then finishes so the back key cannot return to it.
				if (Utils.isShouldLoadUrl(url)) {
					view.loadUrl(url);
				} else {
					Intent intent = new Intent(IndexActivity.this, MainActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
					finish();
				}
				return true;
			}

			private boolean isShouldLoadUrl(String url) {
				return url.indexOf("yzz.cn") > 0 || url.indexOf("nonew=1") > 0
						|| url.indexOf("sina.com") > 0
						|| url.indexOf("weibo.com") > 0
						|| url.indexOf("qq.com") > 0 || url.indexOf("#") > 0
						|| url.indexOf("paypai.com") > 0
						|| url.indexOf("blank") > 0
						|| url.indexOf("user.php") > 0
						|| url.indexOf("style=1") > 0 && url.indexOf("arg") > 0;
			}

			@SuppressLint("NewApi")
			public WebResourceResponse shouldInterceptRequest(final WebView view,
					String url) {
				return super.shouldInterceptRequest(view,
						url);
			}
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			};

			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				// Buttons appear only when this is not the root load, there is history and the
				// page is not the mobile home address with a trailing slash. Otherwise the history
				// is cleared so this page becomes the root. For example, the start page finishes
				// with isHome true, so the else branch runs and isHome becomes false; the next
				// link then finishes with history, and back and home show.
				if (!isHome && webview.canGoBack() && !(url.equals("http://www.mallsite.example/mobile/"))) {
					tv_back.setVisibility(View.VISIBLE);
					tv_home.setVisibility(View.VISIBLE);
					tv_index.setVisibility(View.GONE);
				} else {
					webview.clearHistory();
					isHome = false;
					tv_back.setVisibility(View.GONE);
					tv_home.setVisibility(View.GONE);
					tv_index.setVisibility(View.VISIBLE);
				}
				super.onPageFinished(view, url);
			};
		});

		this.webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		this.webview.loadUrl(url);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// At the root, the back key goes to the double-press exit. Every other key goes on to
			// the default handling.
			if (this.webview.canGoBack()) {
				this.webview.goBack();
			} else {
				exit();
				return false;
			}
		}
		// Every back-key event that gets this far returns true, including one where the WebView
		// just stepped back. Other keys get whatever Activity's default handling returns.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Two presses within 2000 ms leave the app: the first sets isExit, shows the toast and queues
	 * the reset, and the second opens the home screen and calls System.exit(0). With presses at 0
	 * and 1500 ms the app exits; with presses at 0 and 2500 ms the second press only shows the
	 * toast again.
	 */
	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.retry_btn),
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			System.exit(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Steps one page back in the WebView history and does nothing when there is none.
		case R.id.tv_back:
			if (webview.canGoBack()) {
				webview.goBack();
			}
			break;
		// Setting isHome before reloading url sends the next onPageFinished into the root branch,
		// which clears the history and hides the buttons again.
		case R.id.tv_home:
			isHome = true;
			webview.loadUrl(url);
			break;
		default:
			break;
		}
	}

}
