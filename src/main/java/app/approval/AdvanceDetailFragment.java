/*
 * Shows one advance request and, in approval mode, sends an approve or decline decision for it.
 * onCreate reads the ids and builds a Gson that uses the server date pattern. onCreateView binds
 * the views and wires the buttons, then calls loadAdvance, which fills the views and stores the
 * parsed Advance in a field. showConfirmDialog and submitApproval read that field, so they rely on
 * a load that has finished. Both requests share the "MEP_WF" tag, the singleton queue and toBytes
 * for their UTF-8 JSON bodies.
 */
package app.approval;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import adapter.ReloadListener;
import app.util2.AppUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.Advance;
import valvotec.model.AdvanceHolder;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;

/**
 * One advance request waiting for approval, opened from AdvanceApprovalFragment (args userId,
 * personName, advanceApprovalId). Approve ("B") and decline ("C") send the same call as the
 * list's swipe dialog; on success the list is told to reload and this screen is popped.
 */
public class AdvanceDetailFragment extends Fragment {

    private String userId;
    private String approvalId;
    // set when opened from the demand list (AdvanceListFragment): the requester's own view, without approval
    private String demandId;
    /**
     * Set only by a successful load. The dialog message and the approval body read the person,
     * amount and currency from it.
     */
    private Advance advance;
    private Gson gson;
    private RelativeLayout progressLayout;
    private View detailLayout;
    private TextView personNameText, deptText, dateText, amountText, descText, statusText;
    private LinearLayout buttonLayout;
    /**
     * Built on the first confirm and reused after that. Each later call only replaces the message
     * text and the accept listener.
     */
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The quoted 'Z' is matched as literal text and not as a zone, so server times are read in
        // the device's default time zone.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        // Without arguments every id stays null, so loadAdvance takes the approval branch and
        // sends null ids.
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            approvalId = getArguments().getString("advanceApprovalId");
            demandId = getArguments().getString("advanceDemandId");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing removes items added by the activity or by other fragments, so this toolbar
        // shows no menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advance_approval_detail, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.approvalAdvanceDetailTitle));
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        progressLayout = view.findViewById(R.id.progress);
        detailLayout = view.findViewById(R.id.detail);
        personNameText = view.findViewById(R.id.person_name);
        deptText = view.findViewById(R.id.advance_dept);
        dateText = view.findViewById(R.id.advance_date);
        amountText = view.findViewById(R.id.advance_amount);
        descText = view.findViewById(R.id.advance_desc);
        statusText = view.findViewById(R.id.advance_status);
        buttonLayout = view.findViewById(R.id.btn_layouts);

        view.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog("B");
            }
        });
        view.findViewById(R.id.btn_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog("C");
            }
        });

        // Called only after every view is bound, because the response handler writes into them.
        loadAdvance();
        return view;
    }

    private void loadAdvance() {
        // A non-null demandId selects the demand endpoint and the AdvanceHolder response shape.
        // Otherwise the approval endpoint returns the Advance directly.
        StringRequest request = new StringRequest(Request.Method.POST, demandId != null ? "https://extranet.company.example/workflow/eprofil/demand/advance"
                : "https://extranet.vendor.example/workflow/eprofil/advanceapproval", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A response that arrives after the fragment has detached is dropped before any
                // view is touched.
                if (getActivity() == null) {
                    return;
                }
                GeneralResponse dbResponse = gson.fromJson(response, GeneralResponse.class);
                if (!dbResponse.isHasError()) {
                    advance = demandId != null ? gson.fromJson(dbResponse.getData(), AdvanceHolder.class).getAdvance()
                            : gson.fromJson(dbResponse.getData(), Advance.class);
                    personNameText.setText(advance.getPersonel() != null ? advance.getPersonel().getName() : "");
                    deptText.setText(advance.getDeptName());
                    // A missing date leaves the field empty. Otherwise it is shown as
                    // day.month.year with dots.
                    dateText.setText(advance.getDate() != null ? new SimpleDateFormat("dd.MM.yyyy", new Locale("tr")).format(advance.getDate()) : "");
                    // Two decimals with grouping, then the currency. For example, 1500.5 with
                    // "TRY" becomes "1,500.50 TRY" with English symbols.
                    amountText.setText(new DecimalFormat("#,###,###,##0.00").format(advance.getAmount()) + " " + advance.getCurrency());
                    descText.setText(advance.getDescription());
                    statusText.setText(advance.getStatus());
                    // The requester's own view hides the approve and decline buttons, so a
                    // decision can only be sent in approval mode.
                    buttonLayout.setVisibility(demandId != null ? View.GONE : View.VISIBLE);
                    detailLayout.setVisibility(View.VISIBLE);
                } else {
                    // On a server-reported error the detail layout stays hidden and only the
                    // message is shown.
                    AppUtils.showErrorSnackbar(getActivity(), dbResponse.getMessage());
                }
                // The progress view is hidden in both branches once the body has been parsed.
                progressLayout.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors that arrive after detaching are ignored, and the progress view is
                // left as it was.
                if (getActivity() != null) {
                    progressLayout.setVisibility(View.GONE);
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject json = new JsonObject();
                json.addProperty("userId", userId);
                if (demandId != null) {
                    json.addProperty("demandId", demandId);
                } else {
                    json.addProperty("approvalId", approvalId);
                }
                return toBytes(json.toString());
            }
        };
        // The shared tag lets all workflow requests be cancelled together through Volley's
        // cancelAll.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    // status "B" approves, "C" declines, as in AdvanceApprovalFragment.submitApproval
    private void showConfirmDialog(final String status) {
        if (dialog == null) {
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_permission_approve);
            dialog.setCancelable(true);
            dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        // The name falls back to an empty string when the advance has no personnel.
        String name = advance.getPersonel() != null ? advance.getPersonel().getName() : "";
        // The raw double goes into the message unformatted, so 1500.5 appears as "1500.5" and not
        // in the grouped display format.
        String amount = String.valueOf(advance.getAmount());
        ((TextView) dialog.findViewById(R.id.message)).setText(status.equals("B")
                ? getString(R.string.approvalAdvanceApproveMessage, name, amount, advance.getCurrency())
                : getString(R.string.approvalAdvanceDisapproveMessage, name, amount, advance.getCurrency()));
        final EditText descEdit = dialog.findViewById(R.id.et_desc);
        ((Button) dialog.findViewById(R.id.btn_accept)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String desc = descEdit.getText().toString();
                // Blank or whitespace-only text is replaced with the notDesc string, so the
                // request never carries an empty description.
                desc = TextUtils.isEmpty(desc.trim()) ? getString(R.string.notDesc) : desc;
                dialog.dismiss();
                // The progress view stays up until submitApproval's success or error listener
                // hides it.
                progressLayout.setVisibility(View.VISIBLE);
                submitApproval(status, desc);
            }
        });
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    private void submitApproval(final String status, final String desc) {
        // The decision always goes to the approval endpoint with approvalId, whatever demandId
        // holds.
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.vendor.example/workflow/eprofil/advanceapproval/approve", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) {
                    return;
                }
                // The progress view is hidden before branching, so the screen is usable again
                // after an error message.
                progressLayout.setVisibility(View.GONE);
                GeneralResponse dbResponse = gson.fromJson(response, GeneralResponse.class);
                if (!dbResponse.isHasError()) {
                    AppUtils.showSuccessSnackbar(getActivity(), getString(status.equals("B")
                            ? R.string.approvalAdvanceApproveActionInfo : R.string.approvalAdvanceDisapproveActionInfo));
                    // The list reloads only if the target fragment implements ReloadListener.
                    // Otherwise the screen is only popped.
                    if (getTargetFragment() instanceof ReloadListener) {
                        ((ReloadListener) getTargetFragment()).reload();
                    }
                    // Popping comes after the reload call, so the list is already refreshing when
                    // it shows again.
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), dbResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    progressLayout.setVisibility(View.GONE);
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject json = new JsonObject();
                json.addProperty("userId", userId);
                json.addProperty("approvalId", approvalId);
                json.addProperty("desc", desc);
                json.addProperty("status", status);
                // With no personnel the value is null, and JsonObject stores it as a JSON null.
                json.addProperty("personelId", advance.getPersonel() != null ? advance.getPersonel().getId() : null);
                return toBytes(json.toString());
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Encodes a JSON body as UTF-8. If the encoding is unsupported, it logs through VolleyLog.wtf
     * and returns null.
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
