/*
 * Ties the payment screen's progress menu item to web page loading: the item is made visible when
 * a page starts and hidden when one finishes, and both steps are skipped while the item is null.
 */
package com.alsavo.airpaz;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PaymentWebViewClient
    extends WebViewClient {
    final WebPaymentActivity activity;

    public void onPageFinished(WebView webview, String s) {
        if (activity.progressMenuItem != null) {
            activity.progressMenuItem.setVisible(false);
        }
    }

    public void onPageStarted(WebView webview, String s, Bitmap bitmap) {
        if (activity.progressMenuItem != null) {
            activity.progressMenuItem.setVisible(true);
        }
    }

    PaymentWebViewClient(WebPaymentActivity webpaymentactivity) {
        super();
        activity = webpaymentactivity;
    }
}
