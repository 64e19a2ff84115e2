package cn.ralrato.gosearch.ui;

import android.app.Activity;
import android.webkit.WebView;

/**
 * The result and detail page view: JavaScript on, ResultWebViewClient for the page type, and the
 * WebApi as the "webapi" JavaScript interface.
 */
public class MyWebView extends WebView {

	public MyWebView(Activity aActivity, WebApi aWebApi, int aPageType) {
		super(aActivity);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new ResultWebViewClient(aActivity, this, aPageType));
		addJavascriptInterface(aWebApi, "webapi");
	}
}
