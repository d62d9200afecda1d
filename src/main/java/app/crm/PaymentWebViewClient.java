/*
 * Watches page loads in the payment web view. When the result page finishes loading, it runs a
 * script that parses that page's embedded JSON and passes the value to a PaymentResultCallback.
 * Its fields are package-visible so that callback can reach the fragment, the fallback response
 * and the dialog.
 */
package app.crm;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import im.delight.android.webview.AdvancedWebView;

import valvotec.model.PaymentResponse;

class PaymentWebViewClient extends WebViewClient {
    final OnlinePaymentFragment fragment;
    final RelativeLayout contentLayout;
    final RelativeLayout loadingLayout;
    final AdvancedWebView webView;
    /**
     * Fallback response shown when the page gives no usable JSON; the callback also writes error
     * details into it.
     */
    final PaymentResponse paymentResponse;
    final Dialog dialog;

    PaymentWebViewClient(OnlinePaymentFragment fragment, RelativeLayout contentLayout, RelativeLayout loadingLayout, AdvancedWebView webView, PaymentResponse paymentResponse, Dialog dialog) {

        this.fragment = fragment;
        this.contentLayout = contentLayout;
        this.loadingLayout = loadingLayout;
        this.webView = webView;
        this.paymentResponse = paymentResponse;
        this.dialog = dialog;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Every finished page swaps the loading view for the content view, not only the result
        // page.
        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        // Drops the query string before comparing, so the result address matches whatever
        // parameters follow the question mark.
        String[] split = url.split("\\?");

        if (split[0].equals("https://extranet.company.example/workflow/result")) {
            // Reads the payment result JSON embedded in the result page
            webView.evaluateJavascript("JSON.parse(document.getElementById('jsonObject').textContent);", new PaymentResultCallback(this));
        }
    }
}
