/*
 * WebViewClient whose helper loads the given URL into the same view and returns true.
 */
package com.dorrolin.game;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LedoWebViewClient extends WebViewClient {
	public boolean shouldOverViewUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

}
