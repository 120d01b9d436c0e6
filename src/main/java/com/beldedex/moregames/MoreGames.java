/*
 * Shows a remote games page in a full-screen dialog over the given activity and lets that page's
 * JavaScript call back into the app. showMoreGamesPage passes a fixed URL to showWebView.
 * showWebView builds the dialog, web view and loading text inside a Runnable posted with
 * runOnUiThread. The page reaches isAppInstalled and showIntent through an object registered as
 * MoreGamesInterface, so those methods run on the web view's JavaScript bridge thread, not the UI
 * thread.
 */
package com.beldedex.moregames;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

public class MoreGames {
    /**
     * Set once in the constructor; it supplies the context, UI thread, package manager and
     * startActivity for every method.
     */
    private Activity mainActivity;

    public MoreGames(Activity a)
    {
        mainActivity = a;
    }

    public void showMoreGamesPage() {
        showWebView("https://assets.mobile.gamemaker.example/index.html");
    }

    private void showWebView(String url) {

        // Copied into finals so the anonymous Runnable below can capture them.
        final String urlToLoad = url;
        final Activity ctx = mainActivity;

        // All view work is wrapped here because views must be built on the UI thread, while
        // showWebView may be called from any thread.
        Runnable r = new Runnable() {
            @Override
            public void run() {

                // Full-screen, untitled dialog hosting the web view
                final AlertDialog dialog = new AlertDialog(ctx) {

                    @Override
                    public void onCreate(Bundle savedInstanceState){
                        super.onCreate(savedInstanceState);
                        // Dropping the window background and forcing full screen works with the
                        // transparent web view so the loading text behind it stays visible until
                        // the page paints.
                        this.getWindow().setBackgroundDrawable(null);
                        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        this.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                    }
                };
                // Must come before show(), since a window feature cannot be requested once content
                // has been added.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                WebView wv = new WebView(ctx);

                WebSettings webSettings = wv.getSettings();
                webSettings.setLoadsImagesAutomatically(true);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDatabaseEnabled(true);
                webSettings.setDatabasePath("data/data/com.beldedex.moregames/databases");
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(RenderPriority.HIGH);
                webSettings.setSupportZoom(false);
                // Appends a marker to the default agent so the server can tell these requests
                // apart from an ordinary browser.
                webSettings.setUserAgentString(webSettings.getUserAgentString() + " (TS More Games)");
                webSettings.setAllowFileAccess(true);
                webSettings.setSavePassword(false);
                webSettings.setSupportMultipleWindows(false);
                webSettings.setAppCacheEnabled(true);
                webSettings.setAppCachePath("data/data/com.beldedex.moregames/webcache");
                // 1024 * 1024 * 5 = 5,242,880 bytes, a 5 MiB cap on the application cache.
                webSettings.setAppCacheMaxSize(1024 * 1024 * 5);

                wv.setBackgroundColor(Color.TRANSPARENT);

                wv.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // Load errors are only logged; the dialog stays open with the loading text
                        // showing.
                        Log.d("MoreGames.wv", description);
                    }
                });

                wv.setWebChromeClient(new WebChromeClient() {
                    public void addMessageToConsole(String message, int lineNumber,
                                                    String sourceID) {
                        // Page console output goes to logcat as "source: Line N : message".
                        Log.d("MoreGames.log", sourceID + ": Line "
                                + Integer.toString(lineNumber) + " : " + message);
                    }
                });

                // Exposed to the page's JavaScript as MoreGamesInterface
                wv.addJavascriptInterface(new Object() {

                    @JavascriptInterface
                    public Boolean isAppInstalled(String URI) {
                        // Returns a boxed Boolean to the page, true only when the package lookup
                        // succeeds.
                        return MoreGames.this.isAppInstalled(URI);
                    }

                    @JavascriptInterface
                    public void showBuyIntent(String gameID) {
                        MoreGames.this.showIntent(gameID);
                    }
                }, "MoreGamesInterface");

                wv.loadUrl(urlToLoad);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);

                // Showing first runs the onCreate window setup above before any content is
                // attached.
                dialog.show();

                TextView text = new TextView(ctx);

                text.setText("Loading More Games: please make sure you are connected to WiFi.", BufferType.SPANNABLE);
                text.setTextColor(Color.WHITE);
                text.setTextSize(45);

                LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                text.setGravity(Gravity.CENTER);
                tparams.gravity = Gravity.CENTER;

                // The text is added before the web view, so the web view draws over it and hides
                // it once opaque page content appears.
                dialog.addContentView(text, tparams);

                dialog.addContentView(wv, params);
            }
        };

        ctx.runOnUiThread(r);
    }

    public void showIntent(final String productID)
    {
        Intent i = new Intent();
        // Asks an external shop activity to open the details screen for productID. No resolve
        // check is made, so startActivity throws ActivityNotFoundException when nothing handles
        // this action.
        i.setAction("com.bn.sdk.shop.details");
        i.putExtra("product_details_ean", productID);

        mainActivity.startActivity(i);
    }

    public Boolean isAppInstalled(final String appNS)
    {
        PackageManager pm = mainActivity.getPackageManager();
        boolean installed = false;
        try {
            // Used only as an existence test: the call returns for an installed package name and
            // throws NameNotFoundException otherwise, which maps to false. For example, the app's
            // own package name yields true.
            pm.getPackageInfo(appNS, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }


}
