/*
 * Checks, under Robolectric, that MoreGames shows its page in a dialog. The loading text and a
 * WebView are the last two children of the dialog's content, and the WebView loads the page and
 * carries a JavaScript interface named MoreGamesInterface. The interface is reached by reflection,
 * so only its public method names are needed. The test checks that both methods are annotated for
 * JavaScript and that isAppInstalled tells this app apart from an unknown package. It also checks
 * that showBuyIntent starts the shop action with the product id.
 */
package com.beldedex.moregames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest
{
	@Test
	public void thePageShowsLoadingTextAndTheWebViewWhoseInterfaceChecksAppsAndOpensTheShop() throws Exception
	{
		Activity activity = Robolectric.setupActivity(Activity.class);
		new MoreGames(activity).showMoreGamesPage();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The text and the web view follow the dialog's own layout
		ViewGroup content = dialog.findViewById(android.R.id.content);
		int count = content.getChildCount();
		assertEquals("Loading More Games: please make sure you are connected to WiFi.",
				((TextView) content.getChildAt(count - 2)).getText().toString());
		WebView webView = (WebView) content.getChildAt(count - 1);
		assertEquals("https://assets.mobile.gamemaker.example/index.html", shadowOf(webView).getLastLoadedUrl());

		// What the page's JavaScript may call
		Object pageInterface = shadowOf(webView).getJavascriptInterface("MoreGamesInterface");
		// getMethod finds only public methods, so a method that is private or renamed fails here.
		Method isAppInstalled = pageInterface.getClass().getMethod("isAppInstalled", String.class);
		Method showBuyIntent = pageInterface.getClass().getMethod("showBuyIntent", String.class);
		assertTrue(isAppInstalled.isAnnotationPresent(JavascriptInterface.class));
		assertTrue(showBuyIntent.isAnnotationPresent(JavascriptInterface.class));
		// Robolectric's package manager lists the test's own package as installed, which makes it
		// the positive case.
		assertTrue((Boolean) isAppInstalled.invoke(pageInterface, activity.getPackageName()));
		assertFalse((Boolean) isAppInstalled.invoke(pageInterface, "com.example.not.installed"));
		showBuyIntent.invoke(pageInterface, "2940000000001");
		// Takes the intent that showBuyIntent started; no real activity is launched.
		Intent shop = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.bn.sdk.shop.details", shop.getAction());
		assertEquals("2940000000001", shop.getStringExtra("product_details_ean"));
	}
}
