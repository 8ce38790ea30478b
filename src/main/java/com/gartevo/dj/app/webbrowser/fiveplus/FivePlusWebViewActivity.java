package com.gartevo.dj.app.webbrowser.fiveplus;

import com.gartevo.dj.app.webbrowser.ScreenBaseWebBrowser;

/**
 * 打开本地（git同步下来的）轻应用页面。extras与ScreenWebBrowser相同：url、lappID、title，
 * 页面通过ScreenBaseWebBrowser的JavaScriptInterface调用本应用的功能
 */
public class FivePlusWebViewActivity extends ScreenBaseWebBrowser {

}
