/*
 * Shows the single page passed in the "url" extra in a WebView and opens each link it does not
 * load in place in a new Main11Activity, so pages stack up as activities. onCreate registers the
 * activity with MyApplication, and onDestroy removes it. onCreate also shows a centred loading
 * dialog and schedules a timer to dismiss it after five seconds. onPageFinished and onPause
 * dismiss it too, and all three set the field to null so only one of them acts. The back button
 * finishes only this activity, while the home button calls MyApplication's exit.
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

public class Main10Activity extends Activity implements View.OnClickListener {

	boolean isHome = true;
	WebView webview;
	String url;
	ProgressBar progressBar;
	boolean isExit;
	TextView tv_back, tv_home;
	TextView tv_index;
	/**
	 * Non-null only while the loading dialog is on screen; whichever of the timer, onPageFinished
	 * or onPause runs first dismisses it and clears the field, and the others see null and skip.
	 */
	private ProgressDialog mProDialog;//转圈圈用到的对话框

	/**
	 * Clears isExit when the message that exit queues 2000 ms later arrives, reopening the
	 * first-press state.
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
		//将当前活动添加到MyApplication里
		MyApplication.getInstance().addActivity(this);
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
		Intent intent = getIntent();
		// The address is whatever the launching activity put in the "url" extra, as Main10's own
		// link handler does when it starts Main11Activity.
		url= intent.getStringExtra("url");
		initWebview(url);
		// Back and home are shown from the start because this page is always reached from another
		// one; nothing in this class hides them again.
		tv_back.setVisibility(View.VISIBLE);
		tv_home.setVisibility(View.VISIBLE);
		tv_index.setVisibility(View.GONE);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		//屏幕中间转圈圈用到的对话框
		mProDialog = ProgressDialog.show(this, null,getResources().getString(R.string.loading), true, false);  
        Timer timer = new Timer();//设置定时器，5秒后取消对话框
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // On the main thread, like onPageFinished and onPause, so none nulls it midway.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (mProDialog != null) {
                            //取消对话框  
                            mProDialog.dismiss();
                            mProDialog = null;//是mProDialog为null，防止重复取消
                        } 
                    }
                });
            }
        };
        // The delay is 1000*5 = 5000 ms, counted from onCreate, so a page that takes longer loses
        // its dialog before it finishes loading.
        timer.schedule(timerTask,1000*5);//5秒后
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
				// Returning true keeps the WebView from loading the link on its own. The link
				// loads in place, or opens in a new Main11Activity with the "url" extra; this
				// activity does not finish, so closing the new one returns here.
				if (Utils.isShouldLoadUrl(url)) {
					view.loadUrl(url);
				} else {
					Intent intent = new Intent(Main10Activity.this, Main11Activity.class);
					intent.putExtra("url", url);
					startActivity(intent);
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
				// Hides the bar on every finished page; the first finished page also removes the
				// loading dialog if the timer has not already done so.
				progressBar.setVisibility(View.GONE);
				if (mProDialog != null) {
                    //取消对话框  
                    mProDialog.dismiss();
                    mProDialog = null;//是mProDialog为null，防止重复取消
                }
				if (!isHome && webview.canGoBack() && !(url.equals("http://www.mallsite.example/mobile/"))) {
					tv_back.setVisibility(View.VISIBLE);
					tv_home.setVisibility(View.VISIBLE);
					tv_index.setVisibility(View.GONE);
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

	/**
	 * Every key goes to Activity's default handling, so back follows the platform behaviour for an
	 * activity instead of stepping through WebView history.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
		
	}

	/**
	 * First call sets isExit, shows the toast and has mHandler clear the flag after 2000 ms; a
	 * second call within that time opens the home screen and ends the process.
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
		// Closes only this activity, revealing the one that launched it.
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_home:
			// Control passes to MyApplication's exit; isHome is set first, but this class reads it
			// only in onPageFinished.
			isHome = true;
			MyApplication.getInstance().exit();
			break;
		default:
			break;
		}
	}

	/**
 * 当页面失去焦点时，取消转圈圈对话框
 */
	@Override
	protected void onPause() {
		// Dismissing here stops the dialog from outliving the activity when, for example, a new
		// Main11Activity covers it before the page finishes or five seconds pass.
		if (mProDialog != null) {
            //取消对话框  
            mProDialog.dismiss();
            mProDialog = null;//是mProDialog为null，防止重复取消
        } 
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		//在Activity关闭时，把当前Activity从MyApplication中删除
		MyApplication.getInstance().remove(this);
		super.onDestroy();
	}
}
