/*
 * Shows the bundled licenses.html asset in a WebView inside the sliding base activity, after
 * clearing the action bar home title, then starts the action bar once the base post-create step
 * has run.
 */
package com.mirorix.vipre.ui.legalnotice;

import android.os.Bundle;
import android.webkit.WebView;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.ui.SlidingBaseFragmentActivity;

public class LegalNoticeActivity extends SlidingBaseFragmentActivity {
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.legal_notice_detail_webview);
        getActionBarCompat().setHomeTitle(null, 0);

        webView = (WebView)findViewById(R.id.detail_web_view);
        webView.loadUrl("file:///android_asset/licenses.html");
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getActionBarCompat().onStart();
    }
}
