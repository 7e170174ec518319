/*
 * Shows a bundled local HTML page in a transparent WebView, with a back handler that closes the
 * screen.
 */
package com.torbelor.home.message;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.torbelor.home.R;

public class JFActivity extends Activity{
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jf_main);
		webView = (WebView) findViewById(R.id.jf_webview);
		// Color 0 is fully transparent, so the layout's background shows through.
		webView.setBackgroundColor(0);
		webView.loadUrl("file:///android_asset/html/des.html");
	}
	
	public void back(View view){
		finish();
	}
	
}
