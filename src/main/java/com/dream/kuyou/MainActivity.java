/*
 * Loads the "url" extra into a WebView that keeps allowed links in place and sends the others to
 * Main9Activity. The isHome flag governs when the back and home buttons replace tv_index after a
 * page finishes. The loading dialog is shared with the timer, onPageFinished and onPause, and each
 * of them nulls it once dismissed. The back key walks WebView history, then needs two presses
 * within 2 seconds to end the process. The home button restarts this activity with the original
 * url.
 */
package com.dream.kuyou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * Entry WebView screen for the "url" extra. Only tv_index shows at first, and URLs not kept in
 * place open Main9Activity. Unlike Main9Activity, it does not register with MyApplication.
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity implements View.OnClickListener {

	WebView webview;
	TextView tv_back, tv_home, tv_index;
	String url;
	private ProgressDialog mProDialog;

	// 为true时页面加载完成后不显示回退按钮
	boolean isHome = true;
	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_main);

		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_home = (TextView) findViewById(R.id.tv_home);
		tv_index = (TextView) findViewById(R.id.tv_index);
		tv_back.setOnClickListener(this);
		tv_home.setOnClickListener(this);
		// Assigned before initWebview starts the load, so it is set before any client callback
		// hides it.
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// 获取上一个activity传递过来的值
		Intent intent = getIntent();
		url = intent.getStringExtra("url");

		initWebview(url);
		// The starting state shows only tv_index; onPageFinished may later swap in the back and
		// home buttons.
		tv_back.setVisibility(View.GONE);
		tv_home.setVisibility(View.GONE);
		tv_index.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		// 设置等待的dialog
		mProDialog = ProgressDialog.show(this, null, getResources().getString(
				R.string.loading), true, false);
		// 5秒后关闭等待框
		Timer timer = new Timer();
		// 用一个线程关闭等待框
		TimerTask task = new TimerTask() {
			public void run() {
				// On the main thread, like onPageFinished and onPause, so none nulls it midway.
				runOnUiThread(new Runnable() {
					public void run() {
						if (mProDialog != null) {
							mProDialog.dismiss();
							mProDialog = null;
						}
					}
				});
			}

		};
		// The dialog above is not cancelable, so this 5000 ms task is its fallback dismissal when
		// no page finishes.
		timer.schedule(task, 5 * 1000);

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebview(String url) {

		webview = (WebView) findViewById(R.id.webview);

		webview.setTag(null);

		// 开启javascript
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		webview.requestFocus();

		// 去掉缩放的控制
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			settings.setBuiltInZoomControls(false);
			settings.setDisplayZoomControls(false);
		} else {
			// 旧版本通过反射隐藏缩放按钮
			try {
				// Pre-Honeycomb path: the zoom controller is reached by reflection, and any
				// exception is printed without stopping setup.
				Class<?> webViewClass = Class.forName("android.webkit.WebView");
				Method m = webViewClass.getMethod("getZoomButtonsController");
				ZoomButtonsController zoomButtonsController = (ZoomButtonsController) m
						.invoke(webview);
				zoomButtonsController.setVisible(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		webview.setInitialScale(100);
		// 滚动条覆盖在内容上
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.setHorizontalScrollbarOverlay(true);

		// 使用宽视口
		webview.getSettings().setUseWideViewPort(true);
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Hidden again at every link click, before the load or the hand-off to
				// Main9Activity.
				progressBar.setVisibility(View.GONE);
				// Utils decides which URLs stay in this WebView. Any other URL opens Main9Activity
				// with the same "url" extra. Returning true keeps the WebView from loading it
				// itself.
				if (Utils.isShouldLoadUrl(url)) {
					view.loadUrl(url);
				} else {

					Intent intent = new Intent(MainActivity.this,
							Main9Activity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
				return true;
			}

			@SuppressWarnings("unused")
			private boolean isShouldLoadUrl(String url) {
				// A token must appear after index 0. Also, "style=1" counts only together with
				// "arg", so "p?style=1" alone returns false.
				if (url.indexOf("yzz.cn") > 0 || url.indexOf("nonew=1") > 0
						|| url.indexOf("sina.com") > 0
						|| url.indexOf("weibo.com") > 0
						|| url.indexOf("qq.com") > 0 || url.indexOf("#") > 0
						|| url.indexOf("paypai.com") > 0
						|| url.indexOf("blank") > 0
						|| url.indexOf("user.php") > 0
						|| (url.indexOf("style=1") > 0 && url.indexOf("arg") > 0)) {
					return true;
				}
				return false;

			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				// 请求该web特定页面的时候
				return super.shouldInterceptRequest(view, url);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				if (mProDialog != null) {
					mProDialog.dismiss();
					mProDialog = null;
				}
				// 判断是否添加回退按钮
				if (!isHome && webview.canGoBack()
						&& !url.equals("http://www.shop.example/mobile/")) {
					tv_back.setVisibility(View.VISIBLE);
					tv_home.setVisibility(View.VISIBLE);
					tv_index.setVisibility(View.GONE);
				}
				// Cleared after the check, so the first finished page never shows the back
				// buttons.
				isHome = false;

				super.onPageFinished(view, url);
			}

		});
		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});

		webview.loadUrl(url);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back steps through WebView history while there is any, then falls to exit(). Every other
		// key goes on to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {

			if (webview.canGoBack()) {

				webview.goBack();// 返回前一个

			} else {
				// Returning false here skips the default back handling, so the activity is not
				// finished on the first press.
				exit();
				return false;
			}
		}
		// The short-circuit means back is always reported as handled without calling super, so
		// only exit() can leave this screen through the back key.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		if(mProDialog!=null){
			mProDialog.dismiss();
			mProDialog = null;
		}
		super.onPause();
	}
	/**
	 * Set by the first exit() call and cleared by mHandler after 2000 ms.
	 */
	boolean isExit;
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * For example, a press at 0 s shows the toast and a press at 1 s exits. A press at 3 s only
	 * shows the toast again, because the handler has already reset isExit.
	 */
	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(
					R.string.retry_btn), Toast.LENGTH_SHORT);
			toast.show();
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

		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_home:
			isHome = true;
			// CLEAR_TOP removes any activities above an existing MainActivity. The finish() call
			// that follows also drops this instance, so the screen restarts at the original url.
			Intent intent = new Intent(MainActivity.this,MainActivity.class);
			intent.putExtra("url", url);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

}
