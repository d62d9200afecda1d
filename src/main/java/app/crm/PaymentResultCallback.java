/*
 * Handles the value returned by the script that reads the payment result page, and decides between
 * showing a result and creating a receipt. It reads the fragment, the fallback response and the
 * dialog from the PaymentWebViewClient that created it, and closes that dialog once handling ends.
 */
package app.crm;

import android.webkit.ValueCallback;

import app.util2.AppUtils;
import valvotec.model.PaymentResponse;

class PaymentResultCallback implements ValueCallback<String> {

    final PaymentWebViewClient client;

    PaymentResultCallback(PaymentWebViewClient client) {
        this.client = client;
    }

    @Override
    public void onReceiveValue(String result) {

        try {
            PaymentResponse paymentResponse;

            // A null result or a result that is not valid JSON shows the client's prepared
            // response unchanged.
            if (result != null) {
                if (AppUtils.isValidJson(result)) {
                    paymentResponse = client.fragment.gson.fromJson(result, PaymentResponse.class);

                    if (paymentResponse != null) {
                        // A response with no status, with its error flag set, or with any status
                        // other than the one value checked here is shown as a result; only that
                        // value leads to a receipt, stamped with the fragment's company id.
                        if (paymentResponse.getPaymentStatus() == null || paymentResponse.hasError() || !paymentResponse.getPaymentStatus().equals("ODEME_BASARILI")) {
                            client.fragment.showPaymentResult(paymentResponse);
                        } else {
                            paymentResponse.setCustomerId(client.fragment.companyId);
                            client.fragment.createReceipt(paymentResponse);
                        }
                    } else {
                        // Valid JSON that Gson maps to null, such as the literal null, becomes a
                        // new failed response with a system error message.
                        paymentResponse = new PaymentResponse();
                        paymentResponse.setPaymentStatus("ODEME_BASARISIZ");
                        paymentResponse.setResponseMsg("Sistem Hatası");

                        client.fragment.showPaymentResult(paymentResponse);
                    }

                } else {
                    client.fragment.showPaymentResult(client.paymentResponse);
                }
            } else {
                client.fragment.showPaymentResult(client.paymentResponse);
            }
        } catch (Exception e) {

            String errorMsg = e.getMessage() != null ? e.getMessage() : e.toString();
            int count = errorMsg.length();
            // Caps the message at 250 characters: a 300-character message keeps its first 250, and
            // one of exactly 250 is unchanged.
            if (count >= 250) {
                errorMsg = errorMsg.substring(0, 250);
            }
            client.paymentResponse.setErrorMsg("Error: " + errorMsg);
            client.paymentResponse.setPaymentStatus("ODEME_BASARISIZ");
            client.fragment.showPaymentResult(client.paymentResponse);
        }

        // Sits after the try and catch, so the dialog is cancelled after the normal path or a
        // handled exception.
        client.dialog.cancel();
    }
}
