/*
 * Checks Utils.isShouldLoadUrl against fixed examples. Each kept link must return true and each
 * rejected link false, and the link itself is the failure message.
 */
package com.dream.kuyou;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rule that keeps a link in place or hands it on, as Utils writes it today. */
public class UtilsTest {

	@Test
	public void keepsListedSitesAnchorsAndStyledArgsAndRejectsTheRest() {
		for (String kept : new String[] { "http://m.yzz.cn/a", "http://x.example/a?nonew=1",
				"http://t.sina.com/a", "http://weibo.com/a", "http://pay.qq.com/a",
				"http://x.example/a#top", "http://paypai.com/a", "http://x.example/about:blank",
				"http://x.example/a?style=1&arg=3" }) {
			assertTrue(kept, Utils.isShouldLoadUrl(kept));
		}
		for (String rejected : new String[] { "http://www.mallsite.example/cart.php", "#top",
				"http://x.example/user.php",
				"http://x.example/a?style=1=2" }) {
			assertFalse(rejected, Utils.isShouldLoadUrl(rejected));
		}
	}
}
