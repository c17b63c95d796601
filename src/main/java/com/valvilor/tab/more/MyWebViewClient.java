/*
 * Keeps every link a page opens inside the same WebView by loading it there and returning true.
 */
package com.valvilor.tab.more;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class MyWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
	
}
