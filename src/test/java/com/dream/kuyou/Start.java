/*
 * Launches IndexActivity under Robolectric and prints the app name with the URL its WebView was
 * asked to load, as a quick check that the start screen builds.
 */
package com.dream.kuyou;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here: the launcher, IndexActivity, opens, and this
 * prints the page that its WebView is asked for. Run it with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void launch() {
		IndexActivity index = Robolectric.setupActivity(IndexActivity.class);
		System.out.println(index.getString(R.string.app_name) + ": IndexActivity opens "
				+ shadowOf(index.webview).getLastLoadedUrl());
	}
}
