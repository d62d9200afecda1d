/*
 * Shows one e-invoice awaiting approval and lets the user approve or decline it. onCreateView
 * wires the two buttons and starts loadInvoice, which posts the ids, keeps the parsed EInvoice in
 * a field, and reveals the detail and button panels. A button press opens a reused confirmation
 * dialog whose message names the invoice party. Confirming it calls submitApproval with the status
 * code and the typed description. Both requests share one error listener and the toBytes helper,
 * and a successful answer leaves the screen by popping the back stack.
 */
package app.approval;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

import app.util2.AppUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.EInvoice;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;

/**
 * "GENEL BİLGİLER" page of ApprovalDetailFragment: the e-invoice (appId, refId) with its amounts
 * and workflow state, approved ("1") or declined ("2") with a description. After an answer the
 * detail screen is popped, and the list (EInvoiceApprovalListFragment) reloads when it is shown.
 */
public class EInvoiceApprovalFragment extends Fragment {

    private String userId;
    private String appId;
    private String refId;
    private String desc;
    /**
     * Set only by a successful load; showConfirmDialog reads its party name, and the button row
     * that opens the dialog is made visible only in that same success branch.
     */
    private EInvoice invoice;
    private Gson gson = new Gson();
    private RelativeLayout progressLayout;
    private View detailLayout;
    private LinearLayout buttonLayout;
    /**
     * Built on the first button press and reused on later ones, so its views and cancel handler
     * are created only once.
     */
    private Dialog dialog;

    public static EInvoiceApprovalFragment newInstance(String userId, String userName, String personName, String appId, String refId, String desc) {
        EInvoiceApprovalFragment fragment = new EInvoiceApprovalFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("userName", userName);
        args.putString("personName", personName);
        args.putString("appId", appId);
        args.putString("refId", refId);
        args.putString("desc", desc);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments().getString("userId");
        appId = getArguments().getString("appId");
        refId = getArguments().getString("refId");
        desc = getArguments().getString("desc");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_einvoice_approval, container, false);
        progressLayout = view.findViewById(R.id.progress);
        detailLayout = view.findViewById(R.id.detail);
        buttonLayout = view.findViewById(R.id.btn_layouts);
        ((TextView) view.findViewById(R.id.invoice_desc)).setText(desc);
        // The strings "1" and "2" are the status codes sent to the service for approve and
        // decline; the same strings also choose the dialog text and the result text.
        view.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog("1");
            }
        });
        view.findViewById(R.id.btn_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog("2");
            }
        });
        // Runs on each view creation, so showing this page again reloads the invoice.
        loadInvoice(view);
        return view;
    }

    private void loadInvoice(final View view) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/einvoiceapproval", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stops if the fragment has left its activity while the request was in flight,
                // since the code below needs the activity and its resources.
                if (getActivity() == null) {
                    return;
                }
                GeneralResponse dbResponse = gson.fromJson(response, GeneralResponse.class);
                if (!dbResponse.isHasError()) {
                    invoice = gson.fromJson(dbResponse.getData(), EInvoice.class);
                    // Groups digits and always prints exactly two decimals, using the device
                    // locale's separators; for example 1234.5 prints as 1,234.50 with English
                    // separators, and the currency code then follows after a space.
                    DecimalFormat amountFormat = new DecimalFormat("#,###,###,##0.00");
                    String currency = " " + invoice.getDocCurrCode();
                    ((TextView) view.findViewById(R.id.invoice_party)).setText(invoice.getPartyName());
                    ((TextView) view.findViewById(R.id.invoice_ref)).setText(invoice.getRefNum());
                    ((TextView) view.findViewById(R.id.invoice_issue_date)).setText(invoice.getIssueDate());
                    ((TextView) view.findViewById(R.id.invoice_receive_date)).setText(invoice.getReceiveDate());
                    ((TextView) view.findViewById(R.id.invoice_tax)).setText(invoice.getTaxAmount() == null ? "" : amountFormat.format(invoice.getTaxAmount()) + currency);
                    ((TextView) view.findViewById(R.id.invoice_amount)).setText(invoice.getPayAbleAmount() == null ? "" : amountFormat.format(invoice.getPayAbleAmount()) + currency);
                    ((TextView) view.findViewById(R.id.invoice_status)).setText(invoice.getWfDesc());
                    detailLayout.setVisibility(View.VISIBLE);
                    // The button row appears only now, after invoice has been assigned, so the
                    // dialog can read the party name.
                    buttonLayout.setVisibility(View.VISIBLE);
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), dbResponse.getMessage());
                }
                progressLayout.setVisibility(View.GONE);
            }
        }, errorListener) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject json = new JsonObject();
                json.addProperty("userId", userId);
                json.addProperty("appId", appId);
                json.addProperty("refId", refId);
                return toBytes(json.toString());
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Field initializers run while the fragment is constructed, so this listener already exists
     * when either request is built. It handles network failures of both the load and the submit:
     * it hides the overlay that the dialog's accept button showed and reports a generic service
     * error.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (getActivity() != null) {
                progressLayout.setVisibility(View.GONE);
                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
            }
        }
    };

    private void showConfirmDialog(final String status) {
        // Only the first call builds the dialog and its cancel handler; later calls reuse them and
        // only refresh the message and the accept handler.
        if (dialog == null) {
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_permission_approve);
            dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        ((TextView) dialog.findViewById(R.id.message)).setText(getString(status.equals("1")
                ? R.string.approvalEInvoiceApproveMessage : R.string.approvalEInvoiceDisapproveMessage, invoice.getPartyName()));
        final EditText descEdit = dialog.findViewById(R.id.et_desc);
        // The accept handler is replaced on every call so that it captures the status of the
        // button pressed this time; if it were set once, later presses would keep sending the
        // first status.
        dialog.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the overlay is shown so the overlay stays visible
                // while the submit runs; an empty description is sent as "".
                dialog.dismiss();
                progressLayout.setVisibility(View.VISIBLE);
                submitApproval(status, descEdit.getText().toString());
            }
        });
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    private void submitApproval(final String status, final String approvalDesc) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/einvoiceapproval/approve", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) {
                    return;
                }
                // The overlay is hidden before the result is checked, so it clears on both the
                // success and the service-error outcome.
                progressLayout.setVisibility(View.GONE);
                GeneralResponse dbResponse = gson.fromJson(response, GeneralResponse.class);
                if (!dbResponse.isHasError()) {
                    AppUtils.showSuccessSnackbar(getActivity(), getString(status.equals("1")
                            ? R.string.approvalEInvoiceApproveActionInfo : R.string.approvalEInvoiceDisapproveActionInfo));
                    // On success the last fragment back-stack entry of the activity is popped,
                    // leaving this detail screen.
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), dbResponse.getMessage());
                }
            }
        }, errorListener) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject json = new JsonObject();
                json.addProperty("userId", userId);
                json.addProperty("appId", appId);
                json.addProperty("refId", refId);
                // Only the submit body carries status and desc; the load body sends just the three
                // ids.
                json.addProperty("status", status);
                json.addProperty("desc", approvalDesc);
                return toBytes(json.toString());
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Builds the UTF-8 body for both requests. UTF-8 is always available on Java, so the null
     * return, which makes Volley send no body, is not expected in practice.
     */
    private static byte[] toBytes(String requestBody) {
        try {
            return requestBody.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
            return null;
        }
    }
}
