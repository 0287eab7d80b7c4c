/*
 * Shows a banner and a web view, both filled from the launching intent's extras. onCreate reads
 * the extras once, sets the banner, and then loads either a bundled asset page or a web address
 * into the same view.
 */
package com.cyvarix.next;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.comscore.instrumentation.InstrumentedActivity;

/**
 * An information page under a banner. Extras: "appinfo.bannerText", the banner; "appinfo.type",
 * 0 for a page bundled in the assets ("appinfo.uri" names it, features.html when absent) or 1 for
 * a link ("appinfo.uri" is the URL). Links followed on the page stay in this view.
 */
public class AppInfo extends InstrumentedActivity {

	private static final int TYPE_ASSET = 0;
	private static final int TYPE_LINK = 1;

	private static final String ASSET_BASE = "file:///android_asset/";
	private static final String DEFAULT_ASSET = "features.html";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appinfo);

		Intent intent = getIntent();
		String bannerText = intent.getStringExtra("appinfo.bannerText");
		// Any type other than TYPE_LINK, including a missing extra, is treated as an asset page.
		int type = intent.getIntExtra("appinfo.type", TYPE_ASSET);
		String uri = intent.getStringExtra("appinfo.uri");

		((TextView) findViewById(R.id.appinfo_banner)).setText(bannerText != null ? bannerText : "");

		WebView webView = (WebView) findViewById(R.id.appinfo_webview);
		webView.setWebViewClient(new WebViewClient());

		if (type == TYPE_LINK) {
			// Without a link the page stays blank.
			if (uri != null)
				webView.loadUrl(uri);
		} else {
			webView.loadUrl(ASSET_BASE + (uri != null ? uri : DEFAULT_ASSET));
		}
	}
}
