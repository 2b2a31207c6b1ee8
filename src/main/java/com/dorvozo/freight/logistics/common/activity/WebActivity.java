/*
 * Shows a web page in a WebView: initData sets the title from the title extra, enables JavaScript,
 * turns off caching and fits wide pages to the screen, then loads the url extra while a progress
 * bar tracks loading. The left button acts as back.
 */
package com.dorvozo.freight.logistics.common.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;

/**
 * 网页：显示extra "url"，标题为extra "title"
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvTittle;
	private ProgressBar pb_progress;
	private WebView wvContent;

	@Override
	public void initView() {
		setContentView(R.layout.activity_new_detail);
		tvTittle = (TextView) findViewById(R.id.title);
		pb_progress = (ProgressBar) findViewById(R.id.pb_loading);
		wvContent = (WebView) findViewById(R.id.wv_content);
		findViewById(R.id.left_btn).setOnClickListener(this);
	}

	@Override
	public void initData() {
		tvTittle.setText(getIntent().getStringExtra("title"));
		//对webview进行设置
		WebSettings webSettings = wvContent.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// LOAD_NO_CACHE fetches every load from the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Wide viewport together with overview mode scales a page laid out for a desktop width
		// down to the screen width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		//页面内的链接仍在本页打开
		wvContent.setWebViewClient(new WebViewClient());
		wvContent.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Shown on every update, so a later load, such as a followed link, brings the bar
				// back after it was hidden at 100.
				pb_progress.setVisibility(View.VISIBLE);
				pb_progress.setMax(100);
				pb_progress.setProgress(newProgress);
				if (newProgress == 100) {// 加载完毕，隐藏进度条
					pb_progress.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		wvContent.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_btn:
				onBackPressed();
				break;
		}
	}
}
