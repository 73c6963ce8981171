package cn.solletra.app.activity.view;

import android.webkit.WebChromeClient;

/**
 * 应用内网页的WebChromeClient
 */
public class MyWebChromeClient extends WebChromeClient {
}
