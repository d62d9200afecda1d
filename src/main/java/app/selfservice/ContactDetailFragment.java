/*
 * Shows one person's contact card. onCreate takes the person's code from the arguments.
 * onCreateView binds the views and starts loadContact, which posts the code as JSON and, on
 * success, fills the fields through show. The call and mail buttons read their targets back from
 * the filled text views, so they do nothing until the load has filled them. A progress view stays
 * visible while the request runs.
 */
package app.selfservice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import app.util2.AppUtils;
import app.util2.DeviceUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;
import valvotec.model.Profile;
import valvotec.model.ProfileDetail;
import valvotec.model.RequestSingleton;

/**
 * A colleague's contact card, opened with the argument "personCode" from the Hub, the phone book
 * and the profile's hierarchy. It reads the person through profiledetail and offers a call and an
 * e-mail.
 */
public class ContactDetailFragment extends Fragment {

    /**
     * Null when the fragment has no arguments; getBody then sends a JSON null.
     */
    private String personCode;
    private final Gson gson = new Gson();

    private TextView nameText;
    private TextView titleText;
    private TextView deptText;
    private TextView companyText;
    private TextView emailText;
    private TextView mobileText;
    private TextView phoneText;
    private TextView addressText;
    private TextView managerText;
    private View progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            personCode = getArguments().getString("personCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_detail, container, false);
        nameText = view.findViewById(R.id.contactDetailName);
        titleText = view.findViewById(R.id.contactDetailTitle);
        deptText = view.findViewById(R.id.contactDetailDept);
        companyText = view.findViewById(R.id.contactDetailCompany);
        emailText = view.findViewById(R.id.contactDetailEmail);
        mobileText = view.findViewById(R.id.contactDetailMobile);
        phoneText = view.findViewById(R.id.contactDetailPhone);
        addressText = view.findViewById(R.id.contactDetailAddress);
        managerText = view.findViewById(R.id.contactDetailManager);
        progress = view.findViewById(R.id.contactDetailProgress);

        view.findViewById(R.id.contactDetailCall).setOnClickListener(v -> {
            // Prefers the mobile number and falls back to the desk phone. For example, an empty
            // mobile field with phone "123" dials "tel:123". ACTION_DIAL only opens the dialer
            // with the number and does not place the call.
            String number = mobileText.getText().length() > 0 ? mobileText.getText().toString() : phoneText.getText().toString();
            if (number.length() > 0) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
            }
        });
        view.findViewById(R.id.contactDetailMail).setOnClickListener(v -> {
            // With no e-mail shown the button does nothing; otherwise the user picks a mail app
            // from a chooser.
            if (emailText.getText().length() > 0) {
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailText.getText()));
                startActivity(Intent.createChooser(mail, getString(R.string.mail_select)));
            }
        });

        // Runs each time the view is created, so coming back to this screen from the back stack
        // loads the contact again.
        loadContact();
        return view;
    }

    private void loadContact() {
        progress.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/profiledetail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment has left its activity. It is
                        // then dropped before any view or snackbar is touched.
                        if (getActivity() == null) return;
                        progress.setVisibility(View.GONE);
                        GeneralResponse result = gson.fromJson(response, GeneralResponse.class);
                        // The data payload is parsed a second time, as a ProfileDetail. A response
                        // flagged with an error skips that parse and ends in the info message
                        // below, the same as a reply without a current user.
                        ProfileDetail detail = result.isHasError() ? null : gson.fromJson(result.getData(), ProfileDetail.class);
                        if (detail == null || detail.getCurrentUser() == null) {
                            AppUtils.showInfoSnackbar(getActivity(), "Profil Bilgilerine Ulaşılamadı...");
                            return;
                        }
                        show(detail.getCurrentUser());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                progress.setVisibility(View.GONE);
                // A network or server failure only hides the spinner and shows the generic service
                // error; the fields stay empty.
                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject body = new JsonObject();
                body.addProperty("personCode", personCode);
                String requestBody = body.toString();
                try {
                    return requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // The request carries the same tag as the app's other workflow requests, so cancelling
        // that tag on the queue also stops this one.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Name, e-mail, phones and address are shown as received. Title, department, company and
     * manager go through orUndefined first.
     */
    private void show(Profile profile) {
        nameText.setText(profile.getName());
        titleText.setText(DeviceUtils.orUndefined(profile.getTitle()));
        deptText.setText(DeviceUtils.orUndefined(profile.getDept()));
        companyText.setText(DeviceUtils.orUndefined(profile.getCompany()));
        emailText.setText(profile.getEmail());
        mobileText.setText(profile.getMobilePhone());
        phoneText.setText(profile.getPhone());
        addressText.setText(profile.getAddress());
        managerText.setText(DeviceUtils.orUndefined(profile.getManager()));
    }
}
