/*
 * Shows a fixed web page inside the fragment. initView inflates the detail layout, and initMyView
 * sets up the header and then configures and loads the WebView. The inner Chrome client drives the
 * loading bar from page progress, and the inner WebViewClient passes each callback straight to the
 * default behavior.
 */
package com.dorvozo.freight.logistics.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseFragment;

public class FindFragment extends BaseFragment{

    private TextView tvTittle;
    private ImageView left_btn;
    private WebView wvContent;
    private String url;
    private String title;
    private ProgressBar pb_progress;
    private View view;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in the view field because initMyView looks up every child
        // through it, so it must be assigned before that call.
        view=View.inflate(mActivity, R.layout.activity_new_detail, null);
        initMyView();
        return view;
    }

    private void initMyView() {
        tvTittle= (TextView) view.findViewById(R.id.title);
        tvTittle.setText("发现");
        // The left button is hidden with INVISIBLE rather than GONE, so it still takes its space
        // in the header.
        view.findViewById(R.id.left_btn).setVisibility(View.INVISIBLE);
        pb_progress= (ProgressBar) view.findViewById(R.id.pb_loading);
        wvContent= (WebView) view.findViewById(R.id.wv_content);
        //对webtview进行设置
        WebSettings webSettings = wvContent.getSettings();
        // JavaScript is on and caching is off, so each load fetches the page fresh; the wide
        // viewport with overview mode scales the page to fit the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        //设置webviewClient和WebChromeClient
        wvContent.setWebViewClient(new MyWebViewClient());
        wvContent.setWebChromeClient(new MyWebChromeClient());
        wvContent.loadUrl("http://www.cargo-app.example/html/h5/app/find.html");
    }



    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is shown on every progress update and hidden once progress reaches 100, so a
            // later reload brings it back.
            pb_progress.setVisibility(View.VISIBLE);
            pb_progress.setMax(100);
            pb_progress.setProgress(newProgress);
            if (newProgress == 100) {// 加载完毕，就是隐藏进度条
                pb_progress.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }
          public  class  MyWebViewClient extends WebViewClient{

              @Override
              public boolean shouldOverrideUrlLoading(WebView view, String url) {
                  // Returning the default result leaves URL handling to the WebView itself.
                  return super.shouldOverrideUrlLoading(view, url);
              }

              @Override
              public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                  return super.shouldInterceptRequest(view, url);
              }
          } 

}
