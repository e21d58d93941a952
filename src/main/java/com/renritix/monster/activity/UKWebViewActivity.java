/*
 * Turns the about-detail screen into a small browser. After the parent has built its views, the
 * title bar text is cleared, each page title the web view reports replaces it, and the address in
 * the intent's "url" extra is loaded.
 */
package com.renritix.monster.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.renritix.monster.view.TitleBar;

/**
 * The web page screen of AboutDetailActivity, showing the "url" extra, titled by the page.
 */
public class UKWebViewActivity extends AboutDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final TextView title = (TextView) findViewById(TitleBar.ID_TITLE);
		// The title stays blank until onReceivedTitle supplies the page's own title.
		title.setText("");
		// The chrome client is attached before loadUrl so that the title of the first page is
		// caught too.
		storeWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				title.setText(pageTitle);
			}
		});
		storeWebView.loadUrl(getIntent().getStringExtra("url"));
	}
}
