/*
 * A WebView that keeps navigation inside itself by installing its own WebViewClient. An
 * indeterminate horizontal bar, 8 pixels high across the top, shows from page start to page
 * finish.
 */
package com.quanevo.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 页面在本控件内打开，加载时顶部显示细进度条
 */
public class ProgressWebView extends WebView {

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(GONE);
		addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, 8));

		// A later setWebViewClient call by a caller replaces this client, and the bar then no
		// longer shows or hides.
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(GONE);
			}
		});
	}
}
