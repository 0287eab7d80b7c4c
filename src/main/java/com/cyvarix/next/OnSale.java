/*
 * Opens the market's on-sale web page under a fixed banner after first checking connectivity. The
 * page address comes from the market that the app-wide properties singleton returns.
 */
package com.cyvarix.next;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;
import com.cyvarix.next.util.DialogUtil;
import com.cyvarix.next.util.NetworkUtilities;
import com.comscore.instrumentation.InstrumentedActivity;

/**
 * The "on sale" screen of the grid: the market's on-sale page, http://<market domain>/onsale,
 * under a banner. Links followed on the page stay in this view. Offline, it shows the offline
 * alert and loads nothing.
 */
public class OnSale extends InstrumentedActivity {

	private AppProperties appProperties = AppProperties.getSingleInstance();

	/**
	 * Read when the activity is constructed, so this instance keeps the market object it got then.
	 */
	private BaseMarket market = appProperties.getMarket();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onsale);

		((TextView) findViewById(R.id.onsale_banner)).setText("ON SALE");

		WebView webView = (WebView) findViewById(R.id.onsale_webview);
		// Set before the offline check, so when offline the empty view still stands behind the
		// alert.
		webView.setWebViewClient(new WebViewClient());

		if (!NetworkUtilities.isOnline(this)) {
			DialogUtil.showOfflineAlert(this);
			return;
		}

		webView.loadUrl("http://" + market.getDomainName() + "/onsale");
	}
}
