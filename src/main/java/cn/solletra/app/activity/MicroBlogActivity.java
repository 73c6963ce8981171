/*
 * Shows a web page in a WebView with JavaScript and zoom enabled. The title and URL come from the
 * intent extras "titleId" and "urlString", with a default title resource. A progress dialog shown
 * when loading starts is hidden when a page finishes, and the Back key steps through the page
 * history.
 */
package cn.solletra.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.solletra.app.activity.view.MyWebChromeClient;

public class MicroBlogActivity extends BaseActivity {
    private WebView mWebView;
    private String mUrlString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentViewId(R.layout.wumart_blog);
        Intent intent = getIntent();
        // Read before super.onCreate so titleId is set when it runs.
        titleId = intent.getIntExtra("titleId", R.string.wumart_sina_blog);

        mUrlString = intent.getStringExtra("urlString");

        super.onCreate(savedInstanceState);

        btnRight.setVisibility(View.INVISIBLE);

        mWebView = (WebView) findViewById(R.id.load_html);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);

        mWebView.setWebChromeClient(new MyWebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts are passed unchanged to MyWebChromeClient.
                return super.onJsAlert(view, url, message, result);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load, including later links and back steps, not only the
                // first load.
                hideWaitBufferCircle(mProgressDialog);
            }
        });

        mWebView.loadUrl(mUrlString);
        mProgressDialog = showWaitBufferCircle(getParent(), "请稍等",
                "正在加载物美微博首页...", true);
        // The page is loaded and then reloaded right away; the dialog is shown between the two
        // calls.
        mWebView.reload();

    }

    // Back key walks the web history; all other keys are consumed as not handled
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // With no history left, Back also returns false, so this method handles no key in that
        // case.
        if (mWebView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            mWebView.goBack();
            ret = true;
        }
        return ret;
    }

    @Override
    protected void onClickHandler(View v) {
    }

}
