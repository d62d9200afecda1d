/*
 * Shows one CRM activity read-only and lets a permitted user edit it in place and send it back to
 * the server. Every server exchange is an asynchronous Volley POST with a JSON body carrying the
 * user's company code and user id, and each response writes into the views. onCreate starts the
 * attribute and owner loads, and onCreateView binds the views and then starts the activity load.
 * The form can only be built once both the attribute lists and the activity have arrived, in
 * either order, so whichever response comes second calls populateForm. Saving copies the form into
 * the same activity object, posts it, and on success reloads the activity so the read-only side
 * shows the server's state.
 */
package app.crm;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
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
import com.google.gson.reflect.TypeToken;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.adapters.ProfileAutoCompleteAdapter;
import app.adapters.UnfilteredProfileAutoCompleteAdapter;
import app.adapters.CurrencyWithIconAdapter;

import base.BaseActivity;

import app.util2.AppUtils;

import valvotec.mepsanwflow.R;
import valvotec.model.ActivityAttributeHolder;
import valvotec.model.CrmActivity;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.Profile;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

/**
 * Crm Modulundeki aktivitelerin detaylarını gösteren fragment
 */
public class ActivityDetailFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    private NestedScrollView scrollView;

    /**
     * Read-only labels of detail mode, written by loadActivity. The save check reads date and
     * activityDesc from here, not from the edit inputs, and populateForm takes the starting
     * customer name from customerName.
     */
    private TextView date, activityType, time, activityAllDay, activityTimingType, activityPriority, activityLocType, activityLoc, activitySubject, activityDesc, activityEndDesc, customerName, activityOwner, statu, close_info,activityResponsiblePerson;
    /**
     * Containers whose visibility is switched: the edit menu swaps detailLayout and editLayout,
     * the status code decides the two end-description layouts, and the responsible-person
     * selection decides respPersonLayout.
     */
    private View endDescLayout, editLayout, detailLayout,endDescEditLayout,respPersonLayout;

    /**
     * Customers and customer responsibles are both fetched from url_customerResponsibles; the
     * request body tells them apart by its type, fnmId and filter fields.
     */
    private static final String url_activityAttributes = "https://extranet.example/workflow/eprofil/activityattribute";
    private static final String url_activity = "https://extranet.example/workflow/eprofil/activity";
    private static final String url_activityInup = "https://extranet.example/workflow/eprofil/activityinup";
    private static final String url_personAutoComp = "https://extranet.example/workflow/eprofil/autocomppersons";
    private static final String url_customerResponsibles = "https://extranet.example/workflow/eprofil/opportunitycustresp";

    /**
     * Pattern for both showing and parsing dates; edtDate text is parsed back with it on save and
     * in updateDurationSpinners, so anything written to edtDate must use this format.
     */
    private SimpleDateFormat simpleDateFormat;

    private Gson gson;
    private AutoCompleteTextView edtCustomerName, edtActivityOwner;
    private AppCompatEditText edtActivityLocation, edtActivitySubject, edtDesc, edtEndDesc;
    /**
     * Spinners of edit mode. The hour spinner's position is saved as the hour count, and minute
     * positions 0 to 3 stand for 0, 15, 30 and 45 minutes.
     */
    private AppCompatSpinner edtSpinnerStatu, edtSpinnerType, edtSpinnerTimingType, edtSpinnerPriority, edtSpinnerLocation, edtActivityHour, edtActivityMinute,edtSpinnerCustomerType,edtSpinnerCustomerResp;
    private AppCompatCheckBox edtCheckboxAllDay;
    /**
     * progressLayout is shown and detailContainer hidden while an activity load is in flight; the
     * load's success handler swaps them back.
     */
    private RelativeLayout progressLayout, detailContainer;
    private TextView edtDate;
    /**
     * Assigned in onCreateOptionsMenu and then shown, hidden or given a new icon by the
     * loadActivity and saveActivity responses and by the edit toggle.
     */
    private MenuItem editMenuItem;
    private User currentUser;

    private String activityId;
    /**
     * These two come from separate requests with no fixed order; populateForm needs both to be
     * non-null.
     */
    private ActivityAttributeHolder attributeHolder;
    private CrmActivity activity;

    /**
     * customerId must be non-empty for the save to go through; picking a customer or clearing the
     * field resets it. ownerId comes from the loaded activity, a pick from the owner list replaces
     * it, and it is sent as the owner on save.
     */
    private String customerId="",selectedCustomerName="",ownerId="";
    /**
     * oList holds owner suggestions and cList customer suggestions; both are created in onCreate,
     * and each load method clears its list when the request is built.
     */
    private List<Profile> oList, cList;

    private String customerType="K"; // müşteri tipi spinnerında ilk sıra "K", diğerleri "P"

    /**
     * Aktivite kaydını servise gönderip güncelleyen metot
     */
    private void saveActivity(CrmActivity crmActivity){

        // Posts the edited activity. On success the screen goes back to detail mode and shows the
        // progress view until loadActivity's response fills it again; a server error or a network
        // failure leaves the form open for another try.
        StringRequest request = new StringRequest(Request.Method.POST, url_activityInup,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isError()){
                            detailLayout.setVisibility(View.VISIBLE);
                            editLayout.setVisibility(View.GONE);
                            editMenuItem.setIcon(R.drawable.ic_edit);

                            // Hides the details again so the user does not see stale values while
                            // the reload is running.
                            progressLayout.setVisibility(View.VISIBLE);
                            detailContainer.setVisibility(View.GONE);

                            loadActivity();

                            // When the fragment is no longer attached, a plain toast through the
                            // application context of a retained view replaces the styled message.
                            if (getActivity() != null) {
                                AppUtils.showSuccess(getActivity(), "Aktivite bilgileri "+"güncellendi...");
                            }
                            else {
                                Toast.makeText(detailLayout.getContext().getApplicationContext(), "Aktivite bilgileri "+"güncellendi...", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else{
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), generalResponse.getMessage());
                            }
                            else {
                                Toast.makeText(detailLayout.getContext().getApplicationContext(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showError(getActivity(), getString(R.string.er_service));
                }
                else {
                    Toast.makeText(detailLayout.getContext().getApplicationContext(), detailLayout.getContext().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject body = new JsonObject();
                body.addProperty("userId", currentUser.getUserId());
                body.addProperty("companyCode", currentUser.getCompanyCode());
                // The activity is serialized separately and stored as a string property, so it
                // travels as a JSON string nested inside the outer JSON object and not as a child
                // object.
                body.addProperty("activity",gson.toJson(crmActivity));


                String requestBody = body.toString();
                try {
                    // The body is sent as UTF-8 bytes; if that encoding is reported missing,
                    // Volley logs it and the request goes out with no body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // The shared tag groups this fragment's requests in the app-wide Volley queue, so they can
        // be cancelled together by tag.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Süre spinnerlarına, seçilen tarihteki saatten gün sonuna kadar kalan süreyi otomatik setleyen fonksiyon
     */
    private void updateDurationSpinners(){
        /*zaman formatı*/
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", new Locale("tr", "TR"));
        /*editteki zaman*/
        Date time;
        // If edtDate's text does not parse with simpleDateFormat, the exception is swallowed and
        // both duration spinners keep their current selection.
        try {
            // Formatting and reparsing with HH:mm drops the calendar date and keeps only the time
            // of day, so it can be compared with 23:59 on the same base day.
            time = timeFormat.parse(timeFormat.format(simpleDateFormat.parse(edtDate.getText().toString())));
            // Adding one minute makes the span reach midnight: a start of 14:20 gives 23:59 minus
            // 14:20, which is 9 h 39 min, plus 1 min, for 580 minutes in total.
            long diff = (timeFormat.parse("23:59").getTime() - time.getTime())+60*1000;

            // From 580 minutes: hours are 580 / 60 = 9, so hour position 9. Minutes are 580 % 60 =
            // 40, and the integer steps /15*15 round that down to 30. A start of 00:00 gives 1440
            // minutes, which the % 24 turns into 0 hours and 0 minutes.
            long diffH = ((diff /(60 * 60 * 1000) % 24));
            long diffM = ((diff / (60 * 1000))% 60) / 15 * 15;
            System.out.println("Diff "+diffH+" - "+diffM);

            /*selection*/
            edtActivityHour.setSelection((int) diffH);

            // diffM is always 0, 15, 30 or 45 after the rounding, so exactly one case matches and
            // picks the same minute position that save maps back.
            switch ((int) diffM) {
                case 0:
                    edtActivityMinute.setSelection(0);
                    break;

                case 15:
                    edtActivityMinute.setSelection(1);
                    break;

                case 30:
                    edtActivityMinute.setSelection(2);
                    break;

                case 45:
                    edtActivityMinute.setSelection(3);
                    break;
            }


        } catch (ParseException e) {
        }
    }

    /**
     * @param code verilen parametreyi position bulmak için kullanıyoruz
     * @return indexi bulunan öğeyi position olarak döndürür
     */
    private int indexOfGeneral(List<General> list, String code){
        // Linear search by id. An id that is not found, for example a code missing from the
        // attribute lists, returns 0, so the spinner falls back to its first entry.
        for (int i=0;i<list.size();i++){
            if (list.get(i).getId().equals(code)){
                return i;
            }
        }
        return  0;
    }

    /**
     * Aktivitenin özellikleri için servisten attributeleri çeken metot
     */
    private void loadActivityAttributes() {
        // Fetches the attribute lists (types, timing types, priorities, statuses, location types)
        // once per fragment creation. The result feeds both the spinners in populateForm and the
        // name lookups in loadActivity.
        StringRequest request = new StringRequest(Request.Method.POST, url_activityAttributes,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isError()){
                            // Kept in a field because loadActivity and every later populateForm
                            // call, including cancel, read it.
                            attributeHolder = gson.fromJson(generalResponse.getData(), ActivityAttributeHolder.class);
                            // An activity that came first waits for these to fill its form.
                            if (activity != null && getActivity() != null) {
                                populateForm();
                            }
                        }
                        else{
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), generalResponse.getMessage());
                            }
                            else if (getContext() != null) {
                                Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showError(getActivity(), getString(R.string.er_service));
                }
                else if (getContext() != null) {
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject body = new JsonObject();
                body.addProperty("companyCode", currentUser.getCompanyCode());
                body.addProperty("userId", currentUser.getUserId());

                String requestBody = body.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * @param id burada id den kasıt id ye ait alt değerleri çekmek için kullanıyoruz
     * @return idye ait adı döndürür
     */
    private String findGeneralName(String id, List<General> list){
        // Maps a stored code to its display name for the read-only labels; an unknown code gets
        // the fixed fallback label returned below and no exception.
        for (General g : list){
            if (g.getId().equals(id)){
                return g.getName();
            }
        }
        return "Tanımlı Değil";
    }

    /**
     * Girilen filtreye göre müşterileri çekip müşteri alanının otomatik tamamlama listesine bağlayan metot
     */
    private void loadCustomers(String custType,String selectedPerson) {

        // Cleared when the request is built, not when its response arrives, so a response can be
        // added on top of a list that a later keystroke has already cleared.
        cList.clear();

        StringRequest request = new StringRequest(Request.Method.POST, url_customerResponsibles,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A response that arrives after the fragment has been detached is dropped
                        // before it touches any view.
                        if (!isAdded()) return;
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isError()){
                            Type type = new TypeToken<List<Profile>>() {
                            }.getType();
                            List<Profile> customers = gson.fromJson(generalResponse.getData(), type);
                            cList.addAll(customers);

                            // The adapter is built from this response's own list, so the dropdown
                            // shows only the latest result set.
                            UnfilteredProfileAutoCompleteAdapter customerNameAdapter = new UnfilteredProfileAutoCompleteAdapter(getActivity(), R.layout.customer_complete_textview, customers);
                            edtCustomerName.setAdapter(customerNameAdapter);

                            // A non-empty result opens the dropdown straight away and returns
                            // focus to the field; an empty one closes any dropdown still showing.
                            if (!cList.isEmpty()) {
                                edtCustomerName.showDropDown();
                                edtCustomerName.requestFocus();
                            } else {
                                edtCustomerName.dismissDropDown();
                            }
                        }
                        else{
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), generalResponse.getMessage());
                            }
                            else {
                                Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showError(getActivity(), getString(R.string.er_service));
                }
                else if (getContext() != null) {
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject body = new JsonObject();
                body.addProperty("companyCode", currentUser.getCompanyCode());
                body.addProperty("userId", currentUser.getUserId());
                // type holds the customer group code, K or P, from the type spinner; fnmId stays
                // empty; filter holds the typed text, upper-cased by the caller.
                body.addProperty("type", custType);
                body.addProperty("fnmId", "");
                body.addProperty("filter", selectedPerson);

                String requestBody = body.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Seçilen muhataplara göre sorumlu kişileri listeleyen fonksiyondur
     */
    private void loadCustomerResponsibles(String selectedCustomerId,String selectedPerson){
        // Same endpoint as loadCustomers, but it sends the chosen customer in fnmId with empty
        // type and filter, and the result is a list of General entries for the responsible
        // spinner.
        StringRequest request = new StringRequest(Request.Method.POST, url_customerResponsibles,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isError()){
                            Type type = new TypeToken<List<General>>() {
                            }.getType();
                            List<General> customerRespList= gson.fromJson(generalResponse.getData(), type);

                            // Only a list with more than one entry fills the spinner. Position 0
                            // is treated as no choice both here and on save, so a single-entry
                            // list hides the row.
                            if (customerRespList.size() > 1) {
                                CurrencyWithIconAdapter customerRespAdapter = new CurrencyWithIconAdapter(getActivity(), customerRespList);
                                edtSpinnerCustomerResp.setAdapter(customerRespAdapter);
                                // selectedPerson is matched against each entry's refId; on a match
                                // both the read-only label and the spinner position follow it.
                                // With no match the spinner stays at position 0.
                                if (selectedPerson!=null && !selectedPerson.equals("")) {
                                    for (int i = 0; i < customerRespList.size(); i++) {
                                        if (customerRespList.get(i).getRefId().equals(selectedPerson)) {
                                            activityResponsiblePerson.setText(customerRespList.get(i).getName());
                                            edtSpinnerCustomerResp.setSelection(i);
                                            break;
                                        }
                                    }
                                }
                                // The responsible row is shown only when something other than
                                // position 0 ended up selected.
                                if (edtSpinnerCustomerResp.getSelectedItemPosition() != 0) {
                                    respPersonLayout.setVisibility(View.VISIBLE);
                                }
                                else {
                                    respPersonLayout.setVisibility(View.GONE);
                                }

                            }
                            else {
                                respPersonLayout.setVisibility(View.GONE);
                                // The previous customer's list is dropped, so none of its entries
                                // is saved with this customer.
                                edtSpinnerCustomerResp.setAdapter(null);
                            }

                            // Closes any customer dropdown that a pending suggestion response or a
                            // setText on the customer field may have opened.
                            edtCustomerName.dismissDropDown();

                        }
                        else{
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), generalResponse.getMessage());
                            }
                            else {
                                Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showError(getActivity(), getString(R.string.er_service));
                }
                else if (getContext() != null) {
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject body = new JsonObject();
                body.addProperty("companyCode", currentUser.getCompanyCode());
                body.addProperty("userId", currentUser.getUserId());
                body.addProperty("type", "");
                body.addProperty("fnmId", selectedCustomerId);
                body.addProperty("filter", "");


                String requestBody = body.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Aktivitelerin detaylarını backendden çeken metot
     */
    private void loadActivity() {
        // Loads the activity by activityId and fills every read-only label. It also decides edit
        // permission and whether closing info is shown, and it builds the form when the attribute
        // lists are already in.
        StringRequest request = new StringRequest(Request.Method.POST, url_activity,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isError()){
                            activity = gson.fromJson(generalResponse.getData(), CrmActivity.class);
                            // The customer's name is shown when present; otherwise the
                            // responsible's name is used, and populateForm later copies whichever
                            // one is displayed as the starting customer name.
                            if (activity.getCustomer().getName() != null) {
                                customerName.setText(activity.getCustomer().getName());
                            } else if (activity.getResponsible().getName() != null) {
                                customerName.setText(activity.getResponsible().getName());
                            }
                            activityOwner.setText(activity.getOwner().getName());
                            statu.setText(activity.getStatusName());
                            activityType.setText(activity.getTypeName());

                            if (activity.getDate() != null) {
                                date.setText(simpleDateFormat.format(activity.getDate()));
                            }
                            // Hours and minutes arrive as strings and are joined with their unit
                            // words, for example "2" and "30" give "2 Saat 30 Dakika".
                            time.setText(activity.getHours().concat(" Saat").concat(" ").concat(activity.getMinutes()).concat(" Dakika"));
                            // The all-day flag is the string "1" for yes; any other value is shown
                            // as no.
                            activityAllDay.setText(activity.getAllDay().equals("1") ? "Evet" : "Hayır");

                            // These three labels need the attribute lists for name lookup and are
                            // left as they are when the attributes response has not arrived yet.
                            if (attributeHolder != null) {
                                activityTimingType.setText(findGeneralName(activity.getTimingType(), attributeHolder.getTimingTypes()));
                                activityPriority.setText(findGeneralName(activity.getPriority(), attributeHolder.getPriorities()));
                                activityLocType.setText(findGeneralName(activity.getLocationType(), attributeHolder.getLocationTypes()));
                            }

                            activityLoc.setText(activity.getLocation());
                            activitySubject.setText(activity.getSubject());
                            activityDesc.setText(activity.getDescription());
                            // The end description also goes into the edit field, so opening edit
                            // mode shows the stored text.
                            if (activity.getEndDescription() != null) {
                                activityEndDesc.setText(activity.getEndDescription());
                                edtEndDesc.setText(activity.getEndDescription());
                            }
                            // Seeds the owner id that save sends; a pick from the owner dropdown
                            // replaces it.
                            ownerId = activity.getOwner().getId();

                            /*Durum kodu A veya B içeriyorsa kapanış bilgileri gizlenir*/
                            if (activity.getStatusCode().contains("A") || activity.getStatusCode().contains("B")) {
                                endDescLayout.setVisibility(View.GONE);
                                close_info.setVisibility(View.GONE);

                                /*Yetkisi olan kullanıcı, aktiviteyi ekleyen veya seçili kişi
                                 * kendisiyse editleyebilir */
                                if (currentUser.hasPermission("MWPL-B108020") && (activity.getCreatedBy().equals(currentUser.getUserCode()) || activity.getOwner().getId().equals(currentUser.getUserId()))) {
                                    // Editing is offered only when the user holds the named
                                    // permission and either created the activity (matched on user
                                    // code) or is its owner (matched on user id). editMenuItem
                                    // must already exist, which onCreateOptionsMenu provides.
                                    editMenuItem.setVisible(true);
                                }
                                else {
                                    editMenuItem.setVisible(false);
                                }
                            }
                            else  {
                                // Any status code without A or B shows the closing details, and
                                // the activity can no longer be edited here.
                                close_info.setVisibility(View.VISIBLE);
                                endDescLayout.setVisibility(View.VISIBLE);
                                editMenuItem.setVisible(false);
                            }


                            // populateForm reads attributeHolder without a null check, so it
                            // runs here only when the attributes response is stored; otherwise
                            // that response runs it.
                            if (attributeHolder != null) {
                                populateForm();
                            }
                            // Swaps the progress view for the content only on success; an error
                            // response leaves the progress view showing.
                            progressLayout.setVisibility(View.GONE);
                            detailContainer.setVisibility(View.VISIBLE);
                        }
                        else{
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), generalResponse.getMessage());
                            }
                            else {
                                Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showError(getActivity(), getString(R.string.er_service));
                }
                else if (getContext() != null) {
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject body = new JsonObject();
                body.addProperty("userId", currentUser.getUserId());
                body.addProperty("companyCode", currentUser.getCompanyCode());

                body.addProperty("activityId", activityId);
                String requestBody = body.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Aktivite sahiplerini getiren ProfileAutoCompleteAdapter adapterini başlatır
     */
    private void loadOwners() {

        // Cleared when the request is built so a repeated call does not append a second copy of
        // the owner list.
        oList.clear();

        StringRequest request = new StringRequest(Request.Method.POST, url_personAutoComp,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isError()){
                            Type type = new TypeToken<List<Profile>>() {
                            }.getType();
                            List<Profile> owners = gson.fromJson(generalResponse.getData(), type);
                            oList.addAll(owners);

                            // ownerAdapter is first set here, so the owner click listener in
                            // onCreateView only works once this response has arrived.
                            ownerAdapter = new ProfileAutoCompleteAdapter(getActivity(), R.layout.message_textview, oList);
                            edtActivityOwner.setAdapter(ownerAdapter);
                        }
                        else{
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), generalResponse.getMessage());
                            }
                            else {
                                Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AppUtils.showError(getActivity(), getString(R.string.er_service));
                }
                else if (getContext() != null) {
                    Toast.makeText(getActivity(), getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject body = new JsonObject();
                body.addProperty("companyCode", currentUser.getCompanyCode());
                body.addProperty("userId", currentUser.getUserId());

                String requestBody = body.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * backendden gelen değerleri bağlar ve görsel özelliklerini ayarlayan metot
     */
    private void populateForm() {

        /*hours*/
        ArrayAdapter hourList = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.activityHours)));
        // Hour position is used as the hour count both when reading (parseInt of the stored hours)
        // and when saving, so the array's order must match 0, 1, 2 and so on.
        edtActivityHour.setAdapter(hourList);

        /*minutes*/
        ArrayAdapter minuteList = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.activityMinutes)));
        edtActivityMinute.setAdapter(minuteList);

        /*Customer types*/
        ArrayAdapter customerTypeList = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.accgroup)));
        // Position 0 of this array is treated as group K and every other position as P by the
        // listener below.
        edtSpinnerCustomerType.setAdapter(customerTypeList);

        edtSpinnerCustomerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                customerType = position == 0 ? "K" : "P";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Starts from whatever name the read-only label shows, so a save without a new customer
        // pick sends that name back.
        selectedCustomerName = customerName.getText().toString();
        // customerId starts from the stored customer's code, the field save writes the picked
        // customer's id to. The save check needs it non-empty, so without one the user must pick
        // a customer before saving.
        customerId = activity.getCustomer().getCode();

        /*spinnr type*/
        CurrencyWithIconAdapter adapterType = new CurrencyWithIconAdapter(getActivity(), attributeHolder.getTypes());
        // Each attribute spinner gets a fresh adapter on every populateForm call, so cancel also
        // resets any selection the user made.
        edtSpinnerType.setAdapter(adapterType);
        edtSpinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                TextView text = view.findViewById(R.id.currency_name);
                // Shrinks long labels: a name longer than 10 characters is drawn at size 13,
                // anything shorter at 15, and the padding is removed.
                text.setTextSize(text.getText().toString().length() > 10 ? 13 : 15);
                text.setPadding(0, 0, 0, 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        /*spinnr timing*/
        CurrencyWithIconAdapter adapterTiming = new CurrencyWithIconAdapter(getActivity(), attributeHolder.getTimingTypes());
        edtSpinnerTimingType.setAdapter(adapterTiming);
        edtSpinnerTimingType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                TextView text = view.findViewById(R.id.currency_name);
                text.setTextSize(text.getText().toString().length() > 10 ? 13 : 15);
                text.setPadding(0, 0, 0, 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        /*spinnr priority*/
        CurrencyWithIconAdapter adapterPriority = new CurrencyWithIconAdapter(getActivity(), attributeHolder.getPriorities());
        edtSpinnerPriority.setAdapter(adapterPriority);
        edtSpinnerPriority.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                TextView text = view.findViewById(R.id.currency_name);
                text.setTextSize(text.getText().toString().length() > 10 ? 13 : 15);
                text.setPadding(0, 0, 0, 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        /*spinnr status*/
        CurrencyWithIconAdapter adapterStatu = new CurrencyWithIconAdapter(getActivity(), attributeHolder.getStatuses());
        edtSpinnerStatu.setAdapter(adapterStatu);
        edtSpinnerStatu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                TextView text = view.findViewById(R.id.currency_name);
                text.setTextSize(text.getText().toString().length() > 10 ? 13 : 15);
                text.setPadding(0, 0, 0, 0);

                // Statuses whose id contains A or B hide the end-description editor; any other
                // status shows it and scrolls to the bottom so the user sees the required field.
                General general = (General) edtSpinnerStatu.getSelectedItem();
                if (general.getId().contains("A") || general.getId().contains("B")) {
                    endDescEditLayout.setVisibility(View.GONE);
                } else {
                    endDescEditLayout.setVisibility(View.VISIBLE);
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        /*spinnr location*/
        CurrencyWithIconAdapter adapterLocation = new CurrencyWithIconAdapter(getActivity(), attributeHolder.getLocationTypes());
        edtSpinnerLocation.setAdapter(adapterLocation);
        edtSpinnerLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                TextView text = view.findViewById(R.id.currency_name);
                text.setTextSize(text.getText().toString().length() > 10 ? 13 : 15);
                text.setPadding(0, 0, 0, 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        /*Texts*/
        edtDate.setText(simpleDateFormat.format(activity.getDate()));
        // Subject and description are copied into the edit fields; the read-only labels already
        // hold the same values from loadActivity.
        edtActivitySubject.setText(activity.getSubject());
        edtDesc.setText(activity.getDescription());

        date.setText(simpleDateFormat.format(activity.getDate()));
        /*Time*/
        edtActivityHour.setSelection(Integer.parseInt(activity.getHours()));
        /*Minute*/
        String code=activity.getMinutes();
        // Stored minutes other than 0, 15, 30 or 45 match no case and leave the minute spinner
        // where it was.
        switch (code){
            case "0":
                edtActivityMinute.setSelection(0);
                break;
            case "15":
                edtActivityMinute.setSelection(1);
                break;
            case "30":
                edtActivityMinute.setSelection(2);
                break;
            case "45":
                edtActivityMinute.setSelection(3);
                break;
        }

        if (activity.getEndDescription() != null) {
            activityEndDesc.setText(activity.getEndDescription());
        }

        /*spinnr location*/
        edtSpinnerLocation.setSelection(indexOfGeneral(attributeHolder.getLocationTypes(), activity.getLocationType()));

        /*spinnr timing*/
        edtSpinnerTimingType.setSelection(indexOfGeneral(attributeHolder.getTimingTypes(), activity.getTimingType()));

        /*spinnr priority*/
        edtSpinnerPriority.setSelection(indexOfGeneral(attributeHolder.getPriorities(), activity.getPriority()));

        /*spinnr status*/
        edtSpinnerStatu.setSelection(indexOfGeneral(attributeHolder.getStatuses(), activity.getStatusCode()));

        /*spinnr type*/
        edtSpinnerType.setSelection(indexOfGeneral(attributeHolder.getTypes(), activity.getTypeCode()));

        /*customer & owner*/
        edtCustomerName.setText(activity.getCustomer().getName());
        // Setting the customer field's text passes through its TextWatcher, so a stored name of
        // three or more characters starts a customer suggestion request.
        edtActivityOwner.setText(activity.getOwner().getName());

        /*Texts*/
        edtActivityLocation.setText(activity.getLocation());
        // The checkbox is set after the duration spinners, so if this changes its state, its
        // listener runs and its selections replace the stored duration.
        edtCheckboxAllDay.setChecked(activity.getAllDay().equals("1"));

        edtCustomerName.dismissDropDown();

        // Loads the responsible list for the stored customer and preselects the stored responsible
        // by its refId.
        loadCustomerResponsibles(activity.getCustomer().getCode(),activity.getResponsible().getRefId());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The options menu is declared here, so onCreateOptionsMenu runs and editMenuItem gets
        // assigned.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Matches the server's timestamp text with a literal Z; this instance parses the activity
        // and serializes it on save.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

        if (getArguments() != null){
            // The user arrives as a JSON string in the arguments. currentUser is read by every
            // request body, so the arguments must be present before any load starts.
            currentUser = new Gson().fromJson(getArguments().getString("user"), User.class);
            activityId = getArguments().getString("activityId");
        }

        simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));

        // Started before onCreateView so the attribute lists can arrive while the activity load is
        // still pending.
        loadActivityAttributes();

        // The lists must exist before loadOwners, because it clears oList when it builds its
        // request.
        oList = new ArrayList<>();
        cList = new ArrayList<>();

        loadOwners();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears inherited items so only this fragment's edit and save actions appear.
        menu.clear();
        inflater.inflate(R.menu.menu_edit, menu);
        editMenuItem = menu.findItem(R.id.action_edit);
        // Hidden until loadActivity decides whether this user may edit this activity.
        editMenuItem.setVisible(false);
        final MenuItem save = menu.findItem(R.id.action_save);
        menu.findItem(R.id.action_edit).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The same item toggles. From detail mode it opens the editor and shows save; from
                // edit mode it acts as cancel, rebuilding the form from the activity and returning
                // to the details.
                if (detailLayout.getVisibility() == View.VISIBLE) {
                    /*edit*/
                    editMenuItem.setIcon(R.drawable.ic_close);
                    save.setVisible(true);
                    detailLayout.setVisibility(View.GONE);
                    editLayout.setVisibility(View.VISIBLE);
                } else {
                    /*cancel*/
                    populateForm();
                    editMenuItem.setIcon(R.drawable.ic_edit);
                    save.setVisible(false);
                    detailLayout.setVisibility(View.VISIBLE);
                    editLayout.setVisibility(View.GONE);
                }
                return true;
            }
        });

        save.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // First gate: a status containing A or B needs no end description, and any other
                // status needs a non-blank end description.
                if(  (((General)edtSpinnerStatu.getSelectedItem()).getId().contains("A") || ((General)edtSpinnerStatu.getSelectedItem()).getId().contains("B")) || !TextUtils.isEmpty(edtEndDesc.getText().toString().trim()) ) {
                    // Second gate: it needs a date label, subject, chosen customer, description
                    // and location, plus type and location-type spinners moved off position 0. The
                    // date and description are checked on the read-only labels.
                    if (!TextUtils.isEmpty(date.getText().toString()) && !TextUtils.isEmpty(edtActivitySubject.getText().toString().trim()) && !customerId.equals("") && !TextUtils.isEmpty(edtDesc.getText().toString().trim()) && edtSpinnerType.getSelectedItemPosition() != 0 && edtSpinnerLocation.getSelectedItemPosition() != 0 && !TextUtils.isEmpty(edtActivityLocation.getText().toString().trim()) && !TextUtils.isEmpty(activityDesc.getText().toString().trim())) {

                        /*Subject*/
                        activity.setSubject(edtActivitySubject.getText().toString());
                        /*durations*/
                        activity.setHours(String.valueOf(edtActivityHour.getSelectedItemPosition()));
                        // Turns minute positions 0 to 3 back into the strings populateForm reads,
                        // for example position 2 is saved as "30".
                        switch (edtActivityMinute.getSelectedItemPosition()) {
                            case 0:
                                activity.setMinutes("0");
                                break;
                            case 1:
                                activity.setMinutes("15");
                                break;
                            case 2:
                                activity.setMinutes("30");
                                break;
                            case 3:
                                activity.setMinutes("45");
                                break;
                        }

                        /*type*/
                        activity.setTypeCode(((General) edtSpinnerType.getSelectedItem()).getId());
                        activity.setTypeName(((General) edtSpinnerType.getSelectedItem()).getName());

                        /*customer*/
                        if (customerType.equals("K")) {
                            // Only for customer group K is a new customer entry built from the
                            // picked name and id; for P the activity keeps its existing customer
                            // and only the group code changes.
                            General customer = new General(selectedCustomerName, "0", customerId);
                            activity.setCustomer(customer);
                        }
                        activity.setCustomerType(customerType);

                        /*customer responsible*/
                        if(edtSpinnerCustomerResp.getAdapter()!=null){
                            // A responsible is saved only when the spinner has a list and
                            // something past position 0 is chosen; otherwise an all-empty General
                            // is sent.
                            if(edtSpinnerCustomerResp.getSelectedItemPosition()!=0){
                                activity.setResponsible((General) edtSpinnerCustomerResp.getSelectedItem());
                            }
                            else {
                                activity.setResponsible(new General("","",""));
                            }
                        }
                        else {
                            activity.setResponsible(new General("","",""));
                        }

                        /*timing*/
                        activity.setTimingType(((General) edtSpinnerTimingType.getSelectedItem()).getId());

                        /*allday*/
                        activity.setAllDay(edtCheckboxAllDay.isChecked() ? "1" : "0");

                        /*description*/
                        activity.setDescription(edtDesc.getText().toString());
                        activity.setEndDescription(edtEndDesc.getText().toString());

                        /*priority*/
                        activity.setPriority(((General) edtSpinnerPriority.getSelectedItem()).getId());

                        /*status*/
                        activity.setStatusCode(((General) edtSpinnerStatu.getSelectedItem()).getId());

                        /*location*/
                        activity.setLocationType(((General) edtSpinnerLocation.getSelectedItem()).getId());
                        activity.setLocation(edtActivityLocation.getText().toString());

                        /*owner*/
                        General g = new General("", "", ownerId);
                        // Owner goes out as a new General holding only ownerId.
                        activity.setOwner(g);

                        // An unparseable date text is replaced with the current time and does not
                        // block the save.
                        try {
                            activity.setDate(simpleDateFormat.parse(edtDate.getText().toString()));
                        } catch (ParseException e) {
                            activity.setDate(new Date());
                        }

                        saveActivity(activity);

                    } else {
                        // A missing customer gets its own message; the field-level errors below
                        // are shown only when the customer is set.
                        if (customerId.equals("")) {
                            if (getActivity() != null) {
                                AppUtils.showError(getActivity(), "Lütfen müşteri seçiniz!");
                            }
                            else {
                                Toast.makeText(getActivity(), "Lütfen müşteri seçiniz!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            /*inputErrors*/
                            if (TextUtils.isEmpty(edtActivitySubject.getText())) {
                                edtActivitySubject.setError("Lütfen konuyu giriniz");
                            }
                            if (TextUtils.isEmpty(edtDesc.getText())) {
                                edtDesc.setError("Lütfen açıklamayı giriniz");
                            }

                            if (TextUtils.isEmpty(edtActivityLocation.getText())) {
                                edtActivityLocation.setError("Lütfen lokasyonu giriniz");
                            }


                            if (getActivity() != null) {
                                AppUtils.showWarning(getActivity(), getString(R.string.notDescAlertRefill));
                            }
                            else {
                                Toast.makeText(getActivity(), getString(R.string.notDescAlertRefill), Toast.LENGTH_SHORT).show();
                            }

                        }
                        // The form stays open with its errors, so the save item stays for the retry.
                        return false;
                    }
                }
                else {
                    if (getActivity() != null) {
                        AppUtils.showError(getActivity(), "Lütfen sonuç açıklamasını giriniz!");
                    }
                    else {
                        Toast.makeText(getActivity(), "Lütfen sonuç açıklamasını giriniz!", Toast.LENGTH_SHORT).show();
                    }
                    return false;
                }
                // Save hides itself once a request has been sent; saveActivity's success path
                // returns to detail mode.
                save.setVisible(false);
                return true;
            }
        });
    }

    /**
     * Owner suggestion adapter, created in loadOwners' response and read by the owner click
     * listener.
     */
    private ProfileAutoCompleteAdapter ownerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds all views, wires the input listeners, then shows the progress view and starts
        // loadActivity, whose response needs these views to exist.
        View view = inflater.inflate(R.layout.fragment_activity_detail, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setTitle(getString(R.string.crmActivityDetail));

        // The toolbar becomes the action bar, which is how the options menu from
        // onCreateOptionsMenu shows up on it.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setSupportActionBar(toolbar);
        }

        scrollView = view.findViewById(R.id.nested_content);
        customerName = view.findViewById(R.id.customerName);
        activityOwner = view.findViewById(R.id.activityOwner);
        activityType = view.findViewById(R.id.activityType);
        time = view.findViewById(R.id.activityTime);
        activityAllDay = view.findViewById(R.id.activityAllDay);
        activityTimingType = view.findViewById(R.id.activityTimingType);
        activityPriority = view.findViewById(R.id.activityPriority);
        activityLocType = view.findViewById(R.id.activityLocType);
        activityLoc = view.findViewById(R.id.activityLoc);
        activitySubject = view.findViewById(R.id.activitySubject);
        activityDesc = view.findViewById(R.id.activityDesc);
        activityEndDesc = view.findViewById(R.id.activityEndDesc);
        activityResponsiblePerson = view.findViewById(R.id.activityResponsiblePerson);
        endDescLayout = view.findViewById(R.id.endDescLayout);
        statu = view.findViewById(R.id.statu);
        date = view.findViewById(R.id.date);
        close_info = view.findViewById(R.id.close_info);
        respPersonLayout = view.findViewById(R.id.respPersonLayout);

        edtCustomerName = view.findViewById(R.id.edtCustomerName);
        edtActivityOwner = view.findViewById(R.id.edtActivityOwner);
        edtActivityLocation = view.findViewById(R.id.edtActivityLocation);
        edtActivitySubject = view.findViewById(R.id.edtActivitySubject);
        edtDesc = view.findViewById(R.id.edtDesc);
        edtEndDesc = view.findViewById(R.id.edtEndDesc);
        edtSpinnerStatu = view.findViewById(R.id.edtSpinnerStatu);
        edtSpinnerType = view.findViewById(R.id.edtSpinnerType);
        edtSpinnerTimingType = view.findViewById(R.id.edtSpinnerTimingType);
        edtSpinnerPriority = view.findViewById(R.id.edtSpinnerPriority);
        edtSpinnerLocation = view.findViewById(R.id.edtSpinnerLocation);
        edtCheckboxAllDay = view.findViewById(R.id.edtCheckboxAllDay);
        edtSpinnerCustomerType = view.findViewById(R.id.edtSpinnerCustomerType);
        edtDate = view.findViewById(R.id.edtDate);
        edtActivityHour = view.findViewById(R.id.edtActivityHour);
        edtActivityMinute = view.findViewById(R.id.edtActivityMinute);

        edtSpinnerCustomerResp = view.findViewById(R.id.edtSpinnerCustomerResp);

        endDescEditLayout = view.findViewById(R.id.edtEndDescLayout);

        progressLayout = view.findViewById(R.id.progress);
        detailContainer = view.findViewById(R.id.detail);

        editLayout = view.findViewById(R.id.generalEditLayout);
        detailLayout = view.findViewById(R.id.generalDetailLayout);

        // Usually still null here because the owner response has not arrived yet; loadOwners sets
        // the adapter again when it does.
        edtActivityOwner.setAdapter(ownerAdapter);
        edtActivityOwner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                // Stores the picked profile's user id, which save sends as the owner.
                ownerId = ownerAdapter.getItem(i).getUserId();
                edtActivityOwner.dismissDropDown();
            }
        });

        view.findViewById(R.id.customerClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing empties customerId, so save is refused until a new customer is picked,
                // and drops the responsible list so save sends an empty responsible.
                edtCustomerName.getText().clear();
                customerId="";
                selectedCustomerName = "";
                edtSpinnerCustomerResp.setAdapter(null);
            }
        });

        edtCustomerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Requests suggestions only once the text has three or more characters; each
                // further keystroke sends a new request.
                if (!editable.toString().equals("") && editable.toString().length() >= 3) {
                    edtCustomerName.dismissDropDown();
                    // The filter is sent upper-cased, using the customer group currently selected
                    // in the type spinner.
                    loadCustomers(customerType,editable.toString().toUpperCase());
                }
            }
        });

        edtCustomerName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int arg2, long arg3) {
                // The picked profile's title is used as the customer id and its name as the
                // display name.
                String sCustomerId=((UnfilteredProfileAutoCompleteAdapter)edtCustomerName.getAdapter()).getItem(arg2).getTitle();
                String sCustomerName=((UnfilteredProfileAutoCompleteAdapter)edtCustomerName.getAdapter()).getItem(arg2).getName();

                edtCustomerName.dismissDropDown();

                // Responsibles are fetched only for group K customers; for P the previous
                // responsible list stays on the spinner.
                if(customerType.equals("K")) {
                    loadCustomerResponsibles(sCustomerId,"");
                }
                // The responsible loaded with the activity belongs to the customer it replaces.
                activity.setResponsible(new General("","",""));
                customerId = sCustomerId;
                selectedCustomerName = sCustomerName;
            }
        });


        /*all day*/
        edtCheckboxAllDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking fills the duration with the time left until midnight from edtDate's
                // time; unchecking resets it to hour position 1 and minute position 0.
                if (isChecked) {
                    updateDurationSpinners();
                } else {
                    edtActivityHour.setSelection(1);
                    edtActivityMinute.setSelection(0);
                }
            }
        });

        /*DateListeners*/
        edtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pickers start at the current date and time; the chosen date cannot be
                // earlier than today.
                final Calendar calendar = Calendar.getInstance();
                final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        final Calendar d = Calendar.getInstance();
                        d.set(Calendar.YEAR, year);
                        d.set(Calendar.MONTH, monthOfYear);
                        d.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // A 24-hour time picker follows the date pick; d starts from the current
                        // time, so any fields not yet set keep now's values.
                        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                d.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                d.set(Calendar.MINUTE, minute);
                                edtDate.setText(simpleDateFormat.format(d.getTime()));
                                updateDurationSpinners();
                            }
                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

                        // Not cancelable, so the time dialog can only close through its buttons.
                        timePickerDialog.setCancelable(false);
                        timePickerDialog.show();

                        // Dismissal writes the date again, so a chosen day is applied even when no
                        // time is set, and it recomputes the duration a second time after
                        // onTimeSet.
                        timePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                edtDate.setText(simpleDateFormat.format(d.getTime()));
                                updateDurationSpinners();
                            }
                        });

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setThemeDark(false);
                datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
                datePickerDialog.setMinDate(calendar);
                if (getActivity() != null) {
                    datePickerDialog.show(getActivity().getSupportFragmentManager(), "datepick");

                }
            }
        });


        CardView cardView = view.findViewById(R.id.header);
        // An empty listener makes the header card clickable, so taps on it are consumed there and
        // do not reach the views beneath it.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Shows the progress view before the load, so the details appear only after loadActivity
        // succeeds.
        progressLayout.setVisibility(View.VISIBLE);
        detailContainer.setVisibility(View.GONE);
        loadActivity();

        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Same label sizing as the per-spinner listeners: names longer than 10 characters at size
        // 13, shorter ones at 15, with no padding.
        TextView t = view.findViewById(R.id.currency_name);
        t.setTextSize(t.getText().toString().length() > 10 ? 13 : 15);
        t.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
