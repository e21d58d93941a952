/*
 * Shows the user agreement page, bundled with the app, in a WebView with JavaScript enabled. Links
 * tapped inside the page stay in the same WebView, and any SSL certificate error cancels that
 * load. The title bar's left button finishes the screen and pops it from the shared GlobalVariable
 * record.
 */
package com.renritix.monster.activity;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renritix.monster.R;
import com.renritix.monster.avsdk.activity.MyBaseActivity;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.view.TitleBar;

public class AboutDetailActivity extends MyBaseActivity {

	private Activity ctx = null;
	WebView storeWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_detail);
		ctx = this;
		initView();
		initTitleBar();
	}
	private void initTitleBar() 
	{
		TitleBar titlebar = new TitleBar(this);		
		titlebar.mTitle.setText("用户协议");
		titlebar.mLeft.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				AboutDetailActivity.this.finish();
				GlobalVariable.getInstance().pop(AboutDetailActivity.this);
			}
		});
	}
	private void initView() {
		TitleBar titlebar = new TitleBar(this);		
		titlebar.mTitle.setText("用户协议");

		//显示使用页面
		storeWebView = (WebView) findViewById(R.id.storeWebView);
		storeWebView.getSettings().setJavaScriptEnabled(true);
		storeWebView.requestFocus();
		storeWebView.loadUrl("file:///android_asset/about/Lisence.html");
		storeWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {

			}
		});

		storeWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation inside this WebView
				// instead of handing the link to another app.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// cancel() stops the load instead of proceeding past the certificate error.
				handler.cancel(); 
			}
		});
	}
}
