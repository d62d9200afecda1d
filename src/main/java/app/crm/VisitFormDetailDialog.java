/*
 * Shows one visit form's details in a borderless dialog, fetching them from a web service rather
 * than taking them from the arguments. onCreate builds the Gson parser, the pump and equipment
 * lists, and their adapters. onCreateDialog binds the views, reads formId and userId from the
 * arguments, attaches the adapters to two RecyclerViews and starts the POST request. On success
 * the response listener parses a wrapper and then its nested form data, appends rows to the shared
 * lists, notifies the adapters, fills the text views and swaps the progress layout for the detail
 * layout. A failed request dismisses the dialog and reports the error.
 */
package app.crm;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.VisitFormEquipmentAdapter;
import app.adapters.VisitFormPumpAdapter;

import app.util2.AppUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import com.android.volley.toolbox.StringRequest;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import valvotec.mepsanwflow.R;

import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.VisitFormDetailHolder;
import valvotec.model.VisitFormEquipment;
import valvotec.model.VisitFormPump;

public class VisitFormDetailDialog  extends DialogFragment {

    private TextView stationName;
    private TextView stationCode;
    private TextView stationAddress;
    private TextView respName;
    private TextView respGsm;
    private TextView respMail;
    private TextView engineer;
    private TextView akrName;
    private TextView lpgName;
    private TextView cngName;
    private TextView akrDate;
    private TextView lpgDate;
    private TextView cngDate;
    private TextView emptyPumpText;
    private TextView emptyEquipmentText;


    private String userId;
    private String formId;
    private String customerId;

    /**
     * Formats parsed dates as two-digit day, two-digit month and four-digit year, separated by
     * dashes, using a Turkish locale.
     */
    private SimpleDateFormat dateFormat;

    private Gson gson;

    /**
     * Created once in onCreate and handed to the adapters. The response handler appends to these
     * same list instances, so the adapters show new rows only after notifyDataSetChanged.
     */
    private List<VisitFormPump> pumps;
    private VisitFormPumpAdapter pumpAdapter;
    private List<VisitFormEquipment> equipments;
    private VisitFormEquipmentAdapter equipmentAdapter;

    private RelativeLayout progressLayout;
    private RelativeLayout detailLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Server dates are parsed with this fixed pattern. The trailing Z is matched as a literal,
        // so the time is read in the device's default time zone.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        pumps = new ArrayList<>();
        equipments = new ArrayList<>();

        pumpAdapter = new VisitFormPumpAdapter(pumps, null);
        pumpAdapter.setSlideEnabled(false);

        equipmentAdapter = new VisitFormEquipmentAdapter(equipments, null);
        equipmentAdapter.setAnimationEnabled(false);

        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
    }

    /**
     * Sends a POST with userId and formId as a JSON body and handles the reply in Volley's
     * callbacks on the main thread. It must run after the views and adapters exist, because the
     * listeners write to them directly.
     */
    private void loadVisitForm() {
        // 1 = POST
        Request<String> postRequest = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/visitformdetail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is a wrapper whose hasError flag picks the branch; on success
                        // its data field is parsed a second time into the detail holder.
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            VisitFormDetailHolder visitFormModel = gson.fromJson(generalResponse.getData(), VisitFormDetailHolder.class);
                            // Rows are appended to what the lists already hold. Each empty-list
                            // label is shown only when its own list came back empty.
                            if (visitFormModel.getPumps().size() > 0) {
                                pumps.addAll(visitFormModel.getPumps());
                                emptyPumpText.setVisibility(View.GONE);
                            } else {
                                emptyPumpText.setVisibility(View.VISIBLE);
                            }
                            if (visitFormModel.getEquipment().size() > 0) {
                                equipments.addAll(visitFormModel.getEquipment());
                                emptyEquipmentText.setVisibility(View.GONE);
                            } else {
                                emptyEquipmentText.setVisibility(View.VISIBLE);
                            }
                            pumpAdapter.notifyDataSetChanged();
                            equipmentAdapter.notifyDataSetChanged();
                            engineer.setText(textOrUndefined(visitFormModel.getVisitForm().getEngineer()));
                            akrName.setText(textOrUndefined(visitFormModel.getVisitForm().getAkrPerson().getName()));
                            lpgName.setText(textOrUndefined(visitFormModel.getVisitForm().getLpgPerson().getName()));
                            cngName.setText(textOrUndefined(visitFormModel.getVisitForm().getCngPerson().getName()));
                            // Dates may be null; a null date gets the same placeholder that
                            // textOrUndefined uses for blank strings.
                            if (visitFormModel.getVisitForm().getAkrDate() != null)
                                akrDate.setText(dateFormat.format(visitFormModel.getVisitForm().getAkrDate()));
                            else
                                akrDate.setText("Tanımlı Değil");
                            if (visitFormModel.getVisitForm().getCngDate() != null)
                                cngDate.setText(dateFormat.format(visitFormModel.getVisitForm().getCngDate()));
                            else
                                cngDate.setText("Tanımlı Değil");
                            if (visitFormModel.getVisitForm().getLpgDate() != null)
                                lpgDate.setText(dateFormat.format(visitFormModel.getVisitForm().getLpgDate()));
                            else
                                lpgDate.setText("Tanımlı Değil");
                            stationName.setText(textOrUndefined(visitFormModel.getVisitForm().getStationName()));
                            stationAddress.setText(textOrUndefined(visitFormModel.getVisitForm().getStationAddress()));
                            stationCode.setText(textOrUndefined(visitFormModel.getVisitForm().getStationCode()));
                            respName.setText(textOrUndefined(visitFormModel.getVisitForm().getResponsibleName()));
                            respMail.setText(textOrUndefined(visitFormModel.getVisitForm().getResponsibleMail()));
                            respGsm.setText(textOrUndefined(visitFormModel.getVisitForm().getResponsibleGsm()));

                            // The progress view is swapped for the details only after every view
                            // has been filled.
                            progressLayout.setVisibility(View.GONE);

                            detailLayout.setVisibility(View.VISIBLE);
                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any transport or HTTP failure closes the dialog first. The getActivity()
                        // check guards the snackbar in case the fragment has already been
                        // detached.
                        dismiss();
                        if (getActivity() != null) {

                            // A null networkResponse means no HTTP reply arrived, for example on a
                            // timeout or with no connection. Status codes other than 400 and 500
                            // show no message.
                            if (error.networkResponse == null) {
                                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                                return;
                            }

                            switch (error.networkResponse.statusCode) {
                                case 400:
                                    AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                    Log.i("Splash", "Hatalı İstek");
                                    break;
                                case 500:
                                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                                    Log.i("Splash", "Sunucu Erişim Hatası");
                                    break;
                            }
                        }
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {


                JsonObject requestParams = new JsonObject();

                requestParams.addProperty("userId", userId);
                requestParams.addProperty("formId", formId);

                String requestBody = requestParams.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };

        // The tag groups this request in the shared queue, so it can be cancelled together with
        // other requests that carry the same tag.
        postRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * Returns the same placeholder as the person dialog for null, empty or whitespace-only text,
     * and otherwise returns the text untrimmed.
     */
    private String textOrUndefined(String text){
        if (text ==null || TextUtils.isEmpty(text.trim())){
            return "Tanımlı Değil";
        }
        else{
            return text;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_customer_visitformdet, new LinearLayout(getActivity()), false);

        progressLayout = contentView.findViewById(R.id.progress);
        detailLayout = contentView.findViewById(R.id.detail);
        emptyEquipmentText = contentView.findViewById(R.id.tvEmptyEquipment);
        emptyPumpText = contentView.findViewById(R.id.tvEmptyPump);

        if (getArguments() != null) {
            // formId comes from an int argument; getInt returns 0 when the key is missing, which
            // gives "0". Without any arguments, all three values stay null.
            formId = String.valueOf(getArguments().getInt("formId"));
            userId = getArguments().getString("userId");
            customerId = getArguments().getString("customerId");
        }

        stationName = contentView.findViewById(R.id.stationName);
        stationCode = contentView.findViewById(R.id.stationCode);
        stationAddress = contentView.findViewById(R.id.stationAdress);
        respName = contentView.findViewById(R.id.respName);
        respGsm = contentView.findViewById(R.id.respGSM);
        respMail = contentView.findViewById(R.id.respMail);
        engineer = contentView.findViewById(R.id.engineer);
        akrName = contentView.findViewById(R.id.akrName);
        lpgName = contentView.findViewById(R.id.lpgName);
        cngName = contentView.findViewById(R.id.cngName);

        contentView.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        akrDate = contentView.findViewById(R.id.akrDate);
        lpgDate = contentView.findViewById(R.id.lpgDate);
        cngDate = contentView.findViewById(R.id.cngDate);

        RecyclerView rvPump = contentView.findViewById(R.id.recylerPumps);
        rvPump.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Declares that changes to the adapter's content do not change the RecyclerView's own
        // size, which lets it skip a full relayout on updates.
        rvPump.setHasFixedSize(true);
        rvPump.setAdapter(pumpAdapter);

        RecyclerView rvEquipment = contentView.findViewById(R.id.recylerEquipments);
        rvEquipment.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvEquipment.setHasFixedSize(true);
        rvEquipment.setAdapter(equipmentAdapter);

        // Started only after the views are bound and the adapters attached, since the response
        // writes into both.
        loadVisitForm();

        Dialog dialog = new Dialog(getActivity());

        // As in the person dialog, the title feature is requested before setContentView, and the
        // transparent background removes the default dialog frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(contentView);

        return dialog;
    }
}
