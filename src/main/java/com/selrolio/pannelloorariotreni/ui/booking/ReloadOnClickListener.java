/*
 * Snackbar action that reloads the WebView it was built with; BookingFragment passes in the view
 * whose page failed to load.
 */
package com.selrolio.pannelloorariotreni.ui.booking;

import android.view.View;
import android.webkit.WebView;

final class ReloadOnClickListener implements View.OnClickListener {
    final WebView webView;

    @Override
    public final void onClick(View it) {
        webView.reload();
    }

    ReloadOnClickListener(WebView webView) {
        this.webView = webView;
    }
}
