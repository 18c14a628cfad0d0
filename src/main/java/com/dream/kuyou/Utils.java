/*
 * Decides whether a URL stays in the current WebView: true if any listed token occurs past index
 * 0, or "style=1" and "arg" both do.
 */
package com.dream.kuyou;

public class Utils {

	public static boolean isShouldLoadUrl(String url) {
		if (url.indexOf("yzz.cn") > 0 || url.indexOf("nonew=1") > 0
				|| url.indexOf("sina.com") > 0 || url.indexOf("weibo.com") > 0
				|| url.indexOf("qq.com") > 0 || url.indexOf("#") > 0
				|| url.indexOf("paypai.com") > 0 || url.indexOf("blank") > 0
				|| (url.indexOf("style=1") > 0 && url.indexOf("arg") > 0)
				) {

			return true;
		}
		return false;

	}
	
}
