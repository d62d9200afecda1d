/*
 * Shows the signed-in user's digital business card, lets the user edit and save it, and exports it
 * as a QR code, a shared vCard file or a saved image. onCreate reads the user from the fragment
 * arguments. onCreateView binds the views, wires the click handlers, fills the company list and
 * posts a request for the stored card. A stored card that has a company code is bound directly;
 * otherwise a second request for the profile detail builds a card from the user and that profile.
 * bindCard writes the card into both the display and edit views, and stores nothing itself; the
 * loaders keep the bound card in a field, which the share, QR and image actions then read.
 */
package app.selfservice;

import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import app.qrcode.QrCodeEncoder;
import app.util2.AppUtils;
import app.util2.DeviceUtils;
import app.util2.UriPathUtils;
import app.vcard.VCardBuilder;

import valvotec.mepsanwflow.R;
import valvotec.model.BussinessCard;
import valvotec.model.GeneralImage;
import valvotec.model.GeneralResponse;
import valvotec.model.ProfileDetail;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

/**
 * kartvizit ekranı için fragment sınıfı
 */
public class BusinessCardFragment extends Fragment
{
    /**
     * Installed as the host activity's support action bar in onCreateView, but only while an
     * activity is attached.
     */
    private Toolbar toolbar;
    /**
     * Parsed from the "user" argument in onCreate and never reassigned; every request body reads
     * the user's ids from it when Volley builds that body.
     */
    private User user;
    private Context appContext;

    //Gson
    private Gson gson;
    /**
     * Filled once by setupCompanySpinner. Its order is the spinner's order, so an index in this
     * list is also a spinner position.
     */
    private ArrayList<GeneralImage> companies; //sistem içindeki firmaların adı, kodu ve logo adı için kullanılır

    // Main layouts
    private RelativeLayout cardLayout;
    /**
     * Hidden together with the card until bindCard finishes; the progress bar shows in its place.
     */
    private RelativeLayout cardViewLayout;
    /**
     * Switches between display and edit mode; the label that changes with the mode is
     * cardEditText.
     */
    private LinearLayout editButton;
    private CardView shareCard;
    private LinearLayout saveButton;
    private CardView qrCodeShow;
    private CardView cardImageSave;
    /**
     * Exactly one of displayLayout and editLayout is visible at a time, and the editing flag
     * tracks which one.
     */
    private LinearLayout displayLayout;
    private LinearLayout editLayout;

    // Display TextViews
    private TextView cardEditText;
    /**
     * Filled from the card by bindCard; whether each one is empty decides if its icon is shown.
     */
    private TextView nameSurnameText;
    private TextView titleText;
    private TextView phoneOneText;
    private TextView phoneTwoText;
    private TextView emailText;
    private TextView webText;
    private TextView addressText;
    private TextView companyNameText;

    // Images
    private ImageView companyLogo;
    private ImageView qrImage;

    // Edit EditTexts
    private EditText nameSurnameEdit;
    /**
     * The edit fields are prefilled by bindCard and read back by collectAndSaveCard.
     */
    private EditText titleEdit;
    private EditText phoneEdit;
    private EditText phoneTwoEdit;
    private EditText emailEdit;
    private EditText webEdit;
    private EditText addressEdit;
    /**
     * Its selection listener is the only place that writes companyCode.
     */
    private AppCompatSpinner companySpinner;

    // Icons
    private ImageView telOneIcon;
    /**
     * Each icon follows its matching text: hidden when that text is empty, visible otherwise.
     */
    private ImageView telTwoIcon;
    private ImageView mailIcon;
    private ImageView webIcon;
    private ImageView locIcon;
    /**
     * Visible from onCreateView until the first successful bindCard.
     */
    private ProgressBar progressBar;

    /**
     * Company code sent with a save. It comes from the spinner's current selection, not from the
     * user or the loaded card, and stays null until the spinner reports a selection.
     */
    private String companyCode;
    /**
     * True while the edit layout is showing; flipped by toggleEditMode and set back to false after
     * a successful save.
     */
    private boolean editing = false;
    /**
     * Last card that was bound. It stays null until a load succeeds, and share, QR and image
     * saving all read it.
     */
    private BussinessCard card;

    /**
     * Runs before onCreateView, so user and gson are set before the first request is queued there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
        // The application context is kept because it outlives the activity. It is stored here and
        // read where no activity is attached.
        appContext = getActivity().getApplicationContext();

        // Gson'u ISO 8601 tarih formatını desteklemesi için yapılandır
        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .create();

        // The user arrives as JSON under the "user" key. It is parsed with a fresh default Gson,
        // not the date-configured instance kept in the field.
        if (getArguments() != null) {
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
        }
    }

    /**
     * Removes any items already in the menu before the default handling, so this screen's toolbar
     * shows only its navigation icon.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Inflates and binds every view, sets the loading state, wires the handlers, then fills the
     * company list and starts the card request.
     */
    @SuppressLint("WrongThread")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bussiness_card, container, false);

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setTitle(getString(R.string.dijital_kartvizit));

        // The cast needs the host to be an AppCompatActivity for the toolbar to become the action
        // bar.
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }

        // Find layouts
        cardLayout = rootView.findViewById(R.id.card_layout);
        editButton = rootView.findViewById(R.id.bussiness_card_edit_button);
        saveButton = rootView.findViewById(R.id.bussiness_card_save);
        editLayout = rootView.findViewById(R.id.bussiness_card_edit_layout);
        displayLayout = rootView.findViewById(R.id.bussiness_card_layout);
        cardImageSave = rootView.findViewById(R.id.card_image_save);
        qrCodeShow = rootView.findViewById(R.id.qr_code_show);
        shareCard = rootView.findViewById(R.id.share);

        // Find edit fields
        titleEdit = rootView.findViewById(R.id.etUnvan);
        nameSurnameEdit = rootView.findViewById(R.id.etNameSurname);
        phoneEdit = rootView.findViewById(R.id.etPhone);
        phoneTwoEdit = rootView.findViewById(R.id.etPhoneTwo);
        emailEdit = rootView.findViewById(R.id.etEmail);
        webEdit = rootView.findViewById(R.id.etWeb);
        addressEdit = rootView.findViewById(R.id.etAddress);
        companySpinner = rootView.findViewById(R.id.spinnerCompany);

        // Find image views
        companyLogo = rootView.findViewById(R.id.company_logo);
        qrImage = rootView.findViewById(R.id.qr_imageview);

        // Find display texts
        nameSurnameText = rootView.findViewById(R.id.name_surname_textview);
        titleText = rootView.findViewById(R.id.unvan_textview);
        phoneOneText = rootView.findViewById(R.id.one_textview);
        phoneTwoText = rootView.findViewById(R.id.two_textview);
        emailText = rootView.findViewById(R.id.email_textview);
        webText = rootView.findViewById(R.id.web_textview);
        addressText = rootView.findViewById(R.id.address_textview);
        cardEditText = rootView.findViewById(R.id.card_edit_text);
        companyNameText = rootView.findViewById(R.id.company_name_textview);

        // Find icons
        telOneIcon = rootView.findViewById(R.id.icon_tel_one);
        telTwoIcon = rootView.findViewById(R.id.icon_tel_two);
        mailIcon = rootView.findViewById(R.id.icon_mail);
        webIcon = rootView.findViewById(R.id.icon_web);
        locIcon = rootView.findViewById(R.id.icon_loc);
        progressBar = rootView.findViewById(R.id.card_view_progessbar);

        cardViewLayout = rootView.findViewById(R.id.card_view_layout);

        // Starting state: spinner-style progress shown, card hidden, display mode rather than edit
        // mode.
        progressBar.setVisibility(View.VISIBLE);
        displayLayout.setVisibility(View.VISIBLE);
        cardViewLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);

        // Each listener is a method reference to one of the private handlers below, which take the
        // clicked view and ignore it.
        editButton.setOnClickListener(this::toggleEditMode);
        cardImageSave.setOnClickListener(this::requestStoragePermissionAndSave);
        shareCard.setOnClickListener(this::onShareClick);
        qrCodeShow.setOnClickListener(this::onQrClick);
        saveButton.setOnClickListener(this::collectAndSaveCard);

        // Must run before any card response arrives, since bindCard and the vCard builders look up
        // company names and logos in the list filled here.
        setupCompanySpinner();

        loadBusinessCard();

        return rootView;
    }

    /**
     * Servise gidip kullanıcının kayıtlı kartvizit bilgilerini alır
     */
    private void loadBusinessCard()
    {
        // Volley delivers both listeners on the main thread, so they can touch the views directly.
        // The request body carries only the userId.
        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/getbussinesscard", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // The reply is an envelope: isError picks the branch, and the card itself is a
                // JSON value inside its data field.
                GeneralResponse genralResponse = gson.fromJson(response, GeneralResponse.class);
                if (!genralResponse.isError())
                {
                    // Nothing is bound once the fragment has left its activity.
                    if (getActivity() == null) return;
                    BussinessCard card = gson.fromJson(genralResponse.getData(), new TypeToken<BussinessCard>(){}.getType());

                    // Null data and a card with no company code both count as no stored card, so a
                    // card is bound here only when it carries a company code to look up.
                    if (card != null && card.getCompanyCode() != null)
                    {
                        // The local card shadows the field, so the field is written through the
                        // outer instance; share, QR and save read this field later.
                        BusinessCardFragment.this.card = card;
                        bindCard(BusinessCardFragment.this.card);
                    }
                    else
                    {
                        // Falls back to building a card from the profile detail, which is a
                        // second, separate request.
                        loadProfileDetail();
                    }
                } else
                {
                    if (getActivity() != null){
                        AppUtils.showErrorSnackbar(getActivity(),genralResponse.getMessage());
                    } else {
                        // With no activity attached the message is shown as a toast through the
                        // application context, since there is no view to anchor a snackbar.
                        Toast.makeText(appContext, genralResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Volley leaves networkResponse null when no HTTP response arrived at all, for
                // example on a timeout or with no connection.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse == null)
                {
                    if (getActivity() != null)
                    {
                        AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.er_service));
                    } else
                    {
                        Toast.makeText(appContext, appContext.getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                    }

                } else
                {
                    // Only status 400 and 500 produce a message; any other HTTP error status is
                    // handled silently.
                    if (networkResponse.statusCode == 400)
                    {
                        AppUtils.showErrorSnackbar(getActivity(), error.getMessage());
                    } else if (networkResponse.statusCode == 500)
                    {

                        if (getActivity() != null)
                        {
                            AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.er_service));
                        } else
                        {
                            Toast.makeText(appContext, appContext.getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        })
        {

            // Called by Volley when the request is sent, so it reads user at that moment. The
            // result is a body like {"userId": ...}.
            @Override
            public byte[] getBody() throws AuthFailureError
            {
                JsonObject object = new JsonObject();
                object.addProperty("userId", user.getUserId());

                String requestBody = object.toString();
                try
                {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee)
                {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };


        // Tagged with the same value as the profile and save requests.
        request.setTag("MEP_WF");

        // Queued on the app-wide queue held by RequestSingleton; the listeners above fire later,
        // when the response arrives.
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Servisten eğer kayıtlı kartvizit bilgisine erişemezse profil
     * bilgisi ben dön ve kartvizite bunu iliştir
     */
    private void loadProfileDetail() {
        // Method 1 is Volley's Request.Method.POST, the same method loadBusinessCard names by its
        // constant.
        StringRequest request = new StringRequest(
                1,
                "https://extranet.company.example/workflow/eprofil/profiledetail",
                new Response.Listener<String>() {
                    @Override
                    @SuppressLint("InflateParams")
                    public void onResponse(String response) {
                        GeneralResponse genralresponse = gson.fromJson(response, GeneralResponse.class);
                        if (!genralresponse.isError()) {
                            // Only the nested profile object is read. The name and company code
                            // come from the user instead.
                            ProfileDetail profile = gson.fromJson(genralresponse.getData(), ProfileDetail.class);
                            // The website and address are fixed strings, not values from the
                            // profile, so every fallback card shows the same two.
                            BussinessCard temp = new BussinessCard();
                            temp.setNameSurname(user.getNameSurname());
                            temp.setCompanyCode(user.getCompanyCode());
                            temp.setEmail(profile.getProfile().getEmail());
                            temp.setTelOne(profile.getProfile().getTelOne());
                            temp.setTelTwo(profile.getProfile().getTelTwo());
                            temp.setTitle(profile.getProfile().getTitle());
                            temp.setWebSite("www.company.example");
                            temp.setAddress("Örnek Mah. Örnek Cad. No:1 Örnek Şehir");
                            // This card exists only in memory. Nothing reaches the server until
                            // the user presses save in edit mode.
                            BusinessCardFragment.this.card =temp;

                            bindCard(BusinessCardFragment.this.card);
                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.profil_not_fount));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The whole error branch is skipped once the fragment has left its
                        // activity, so a late failure shows nothing.
                        if (getActivity() != null) {
                            NetworkResponse networkResponse = error.networkResponse;
                            if (networkResponse == null) {
                                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            } else {
                                if (networkResponse.statusCode == 400) {
                                    AppUtils.showErrorSnackbar(getActivity(), error.getMessage());
                                } else if (networkResponse.statusCode == 500) {
                                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                                }
                            }
                        }
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject object = new JsonObject();
                // The profile lookup is keyed by personCode, unlike the card requests, which use
                // userId.
                object.addProperty("personCode", user.getPersonCode());
                String requestBody = object.toString();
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
     * Şirket listesini doldurur ve şirket seçim listesine bağlar
     */
    private void setupCompanySpinner() {
        // The adapter needs an activity context, so without one the list and the spinner are left
        // unset.
        if (getActivity() == null) return;

        companies = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        // Each entry has a display name, a code that is matched against card company codes, and a
        // last value that several entries share. Codes and names should stay unique, since both
        // lookups return the first match.
        companies.add(new GeneralImage("Firma A", null, "MEP", "valvotec"));
        companies.add(new GeneralImage("Firma B", null, "MLB", "mlb"));
        companies.add(new GeneralImage("Firma C", null, "MID", "valvotec"));
        companies.add(new GeneralImage("Firma D", null, "MEO", "meotek"));
        companies.add(new GeneralImage("Firma E", null, "MPT", "mpt"));
        companies.add(new GeneralImage("Firma F", null, "MTS", "mites"));
        companies.add(new GeneralImage("Firma G", null, "NOZ", "noztech"));
        companies.add(new GeneralImage("Firma H", null, "TRC", "traco"));
        companies.add(new GeneralImage("Firma I", null, "USP", "mlb"));
        companies.add(new GeneralImage("Firma J", null, "BGB", "mlb"));

        // names is built in the same order as companies, so spinner position i always stands for
        // companies.get(i).
        for (GeneralImage company : companies) {
            names.add(company.getName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names);
        companySpinner.setAdapter(adapter);
        companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The name at this position is looked up again in the list; because the two lists
                // are parallel, this finds the same entry as companies.get(position).
                String selectedName = (String) companySpinner.getAdapter().getItem(position);
                GeneralImage company = findCompanyByName(selectedName);
                // The spinner reports its initial selection once it is laid out, so companyCode is
                // set to the selected entry's code even if the user never touches the
                // spinner.
                companyCode = company.getCode();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    // QR code dialog dismiss listener
    private static void dismissDialog(Dialog dialog, View view) {
        // The clicked view is not used; only the dialog is dismissed.
        dialog.dismiss();
    }

    /**
     * Düzenleme ve görüntüleme modu arasında geçiş yapar
     */
    private void toggleEditMode(View v) {
        // Leaving edit mode does not reset the edit fields, so text typed before a cancel stays
        // there until the next bindCard.
        if (!editing) {
            displayLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            cardEditText.setText(getString(R.string.cancelUp));
            editing = true;
        } else {
            displayLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            cardEditText.setText(getString(R.string.kartviziti_d_zenle));
            editing = false;
        }
    }

    /**
     * izinleri al, izin varsa kartın görüntüsünü kaydet
     */
    private void requestStoragePermissionAndSave(View v) {
        // On API 23 and above, both storage permissions are requested if either one is missing.
        // Older versions grant them at install, so the image is saved at once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                && (ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)) {
            String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
            // The answer arrives later in onRequestPermissionsResult, matched by request code 0,
            // and the save continues there.
            requestPermissions(permissions, 0 );
        } else {
            saveCardImage();
        }
    }

    private void onShareClick(View v) {
        // Shares the last loaded card, not whatever is currently typed in the edit fields.
        shareVcard(this.card);
    }

    private void onQrClick(View v) {
        showQrDialog(this.card);
    }

    /**
     * @param v collect all edit fields and send save request
     */
    private void collectAndSaveCard(View v) {
        // Gathers the edit fields into a new card. The company code set here is the user's, but
        // the save body sends the spinner's companyCode in its place.
        BussinessCard updated = new BussinessCard();
        updated.setUserId(user.getUserId());
        updated.setCompanyCode(user.getCompanyCode());
        updated.setTitle(titleEdit.getText().toString());
        updated.setNameSurname(nameSurnameEdit.getText().toString());
        updated.setTelOne(phoneEdit.getText().toString());
        updated.setTelTwo(phoneTwoEdit.getText().toString());
        updated.setEmail(emailEdit.getText().toString());
        updated.setWebSite(webEdit.getText().toString());
        updated.setAddress(addressEdit.getText().toString());

        sendSaveRequest(updated);
    }

    /**
     * kartvizit kaydetme servisine istek gönder
     * @param newCardData kaydedilecek kartvizit bilgileri
     */
    private void sendSaveRequest(BussinessCard newCardData) {

        // On success the card is loaded again from the server and the screen goes back to display
        // mode; on failure the edit mode stays open.
        StringRequest request = new StringRequest(
                1,
                "https://extranet.company.example/workflow/eprofil/savebussinesscard",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse genralresponse = gson.fromJson(response, GeneralResponse.class);

                        if (!genralresponse.isError()) {
                            // Nothing is shown or reloaded once the fragment has left its activity.
                            if (getActivity() == null) return;
                            AppUtils.showSuccessSnackbar(getActivity(), getString(R.string.saveed));
                            // Reload updated card
                            loadBusinessCard();
                            // The layout switches back right away, before the reloaded card
                            // arrives, so the display shows the old values until bindCard runs
                            // again.
                            displayLayout.setVisibility(View.VISIBLE);
                            editLayout.setVisibility(View.GONE);
                            cardEditText.setText(getString(R.string.kartviziti_d_zenle));
                            editing = false;
                        } else {
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), genralresponse.getMessage());
                            } else {
                                Toast.makeText(appContext, genralresponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse == null) {
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.er_service));
                            } else {
                                Toast.makeText(appContext, appContext.getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            if (networkResponse.statusCode == 400) {
                                AppUtils.showErrorSnackbar(getActivity(), error.getMessage());
                            } else if (networkResponse.statusCode == 500) {
                                if (getActivity() != null) {
                                    AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.er_service));
                                } else {
                                    Toast.makeText(appContext, appContext.getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject object = new JsonObject();
                object.addProperty("userId", user.getUserId());
                // Taken from the spinner selection. It is null if the spinner never reported one,
                // and in that case Gson's addProperty stores a JSON null.
                object.addProperty("companyCode", companyCode);
                object.addProperty("userNameSurname", newCardData.getNameSurname());
                object.addProperty("userTitle", newCardData.getTitle());
                object.addProperty("telOne", newCardData.getTelOne());
                object.addProperty("telTwo", newCardData.getTelTwo());
                object.addProperty("email", newCardData.getEmail());
                object.addProperty("webSite", newCardData.getWebSite());
                object.addProperty("address", newCardData.getAddress());

                String requestBody = object.toString();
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
     * The view must already be laid out, because a width or height of 0 makes createBitmap throw.
     * RGB_565 uses 2 bytes per pixel and has no alpha, so a 600x400 view takes 480,000 bytes, and
     * a background or white fill is painted first.
     */
    private Bitmap viewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);

        Drawable drawable = view.getBackground();
        if (drawable != null) {
            drawable.draw(canvas);
        } else {
            canvas.drawColor(ContextCompat.getColor(getContext(), R.color.white));
        }

        view.draw(canvas);

        return bitmap;
    }

    /**
     * Kartvizit bilgilerini ekrandaki alanlara yazar
     * @param card gösterilecek kartvizit
     */
    private void bindCard(BussinessCard card) {
        // TextView turns a null text into an empty one, so null card fields count as empty in the
        // visibility checks below.
        nameSurnameText.setText(card.getNameSurname());
        titleText.setText(card.getTitle());
        phoneOneText.setText(card.getTelOne());
        phoneTwoText.setText(card.getTelTwo());
        emailText.setText(card.getEmail());
        webText.setText(card.getWebSite());
        addressText.setText(card.getAddress());
        // The card's company code must be one of the codes in the list. For an unknown code the
        // lookup returns null and the getName call throws.
        companyNameText.setText(findCompanyByCode(card.getCompanyCode()).getName());

        nameSurnameEdit.setText(card.getNameSurname());
        titleEdit.setText(card.getTitle());
        phoneEdit.setText(card.getTelOne());
        phoneTwoEdit.setText(card.getTelTwo());
        emailEdit.setText(card.getEmail());
        webEdit.setText(card.getWebSite());
        addressEdit.setText(card.getAddress());



        // The company's image name is resolved to a drawable resource id through DeviceUtils
        // before it is set as the logo.
        companyLogo.setImageResource(DeviceUtils.getResourceId(getContext(), findCompanyByCode(card.getCompanyCode()).getResourceImage(), "drawable"));

        //QR kod oluşturma işlemleri
        Bitmap bitmap = buildQrBitmap(card, 0xFF000E3D, 0x00FFFFFF);

        // The inline QR is built with a different background colour from the one in the QR dialog.
        qrImage.setImageBitmap(bitmap);

        // setPrompt only sets the title of the spinner's popup. The selection is moved separately,
        // so companyCode follows the card's company.
        companySpinner.setPrompt(findCompanyByCode(card.getCompanyCode()).getName());
        // findCompanyByCode returns the very object stored in the list, so indexOf finds it. For a
        // card with code "MLB" that gives index 1, and setSelection then fires the listener, which
        // writes companyCode.
        companySpinner.setSelection(companies.indexOf(findCompanyByCode(card.getCompanyCode())));


        // An empty phone number hides both the icon and the text (GONE, which frees the space),
        // while empty email, web and address fields below only make their icon INVISIBLE, so the
        // layout keeps its place.
        if (phoneOneText.getText().toString().equals("")) {
            telOneIcon.setVisibility(View.GONE);
            phoneOneText.setVisibility(View.GONE);
        } else {
            telOneIcon.setVisibility(View.VISIBLE);
            phoneOneText.setVisibility(View.VISIBLE);
        }

        if (phoneTwoText.getText().toString().equals("")) {
            telTwoIcon.setVisibility(View.GONE);
            phoneTwoText.setVisibility(View.GONE);
        } else {
            telTwoIcon.setVisibility(View.VISIBLE);
            phoneTwoText.setVisibility(View.VISIBLE);
        }

        if (emailText.getText().toString().equals("")) {
            mailIcon.setVisibility(View.INVISIBLE);
        } else {
            mailIcon.setVisibility(View.VISIBLE);
        }

        if (webText.getText().toString().equals("")) {
            webIcon.setVisibility(View.INVISIBLE);
        } else {
            webIcon.setVisibility(View.VISIBLE);
        }

        if (addressText.getText().toString().equals("")) {
            locIcon.setVisibility(View.INVISIBLE);
        } else {
            locIcon.setVisibility(View.VISIBLE);
        }

        // Revealed last, so the card never shows half filled.
        progressBar.setVisibility(View.GONE);
        cardViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * @param code company code
     * @return      return company by code
     */
    private GeneralImage findCompanyByCode(String code) {
        // Exact, case-sensitive match on the code. A null code matches no entry and returns null.
        for (GeneralImage c : companies) {
            if (c.getCode().equals(code)) return c;
        }
        return null;
    }

    /**
     * @param name  return company by name
     * @return      return founded company
     */
    private GeneralImage findCompanyByName(String name) {
        // Same rule as findCompanyByCode, matched on the display name instead; an unknown name
        // returns null.
        for (GeneralImage c : companies) {
            if (c.getName().equals(name)) return c;
        }
        return null;
    }

    /**
     * @param card card to encode
     * @param fg   foreground color
     * @param bg   background color
     * @return  return QR bitmap
     */
    private Bitmap buildQrBitmap(BussinessCard card, int fg, int bg) {
        // build vCard
        VCardBuilder builder = new VCardBuilder();
        // Carries the same fields, in the same order, as the vCard that shareVcard writes. The
        // result is encoded as a 1200x1200 UTF-8 QR bitmap in the given colours.
        builder.setTitle(card.getTitle());
        builder.setName(card.getNameSurname());
        builder.setCompany(findCompanyByCode(card.getCompanyCode()).getName());
        builder.setEmail(card.getEmail());
        builder.setPhone(card.getTelOne());
        builder.setPhoneTwo(card.getTelTwo());
        builder.setWebsite(card.getWebSite());
        builder.setAddress(card.getAddress());
        String vCard = builder.build();
        // encode QR

        return  QrCodeEncoder.from(vCard)
                .withSize(1200, 1200)
                .withCharset("UTF-8")
                .withColor(fg, bg)
                .toBitmap();

    }

    /**
     * Renders the card, writes it as a PNG in the external cache, copies those bytes to
     * Pictures/Workplace, decodes the copy, asks the media scanner to index it and opens it in a
     * viewer. For the name " Jane Doe " the file is named "jane doe_<millis>.jpg", since trim runs
     * after lowercasing and inner spaces stay.
     */
    private void saveCardImage() {
        // 1) Render the card view to bitmap
        Bitmap cardBitmap = viewToBitmap(cardLayout);
        try {
            // 2) Save temporary PNG in app cache
            File tempPng = new File(getActivity().getExternalCacheDir(), "back.png");
            FileOutputStream out = new FileOutputStream(tempPng);
            cardBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            // Made readable by every user, not just the owner, through the second argument false.
            tempPng.setReadable(true, false);

            // 3) Prepare destination JPG path
            String jpgPath = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    .getPath()
                    + File.separator + "Workplace" + File.separator
                    + card.getNameSurname().toLowerCase().trim()
                    + "_" + System.currentTimeMillis() + ".jpg";

            // Ensure folder
            String folderPath = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    .getPath()
                    + File.separator + "Workplace";
            File folder = new File(folderPath);
            // The result of mkdirs is not checked. If the folder is missing, opening the output
            // file fails and the outer catch reports the error.
            if (!folder.exists()) folder.mkdirs();

            // 4) Read PNG bytes
            Uri uriPng = Uri.fromFile(tempPng);
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            try {
                // The PNG is read back in 1 KB chunks into memory before being written to the
                // destination.
                FileInputStream inputStream = new FileInputStream(new File(UriPathUtils.getPath(getActivity(), uriPng)));
                byte[] buf = new byte[1024];
                int len;
                while ((len = inputStream.read(buf)) != -1) {
                    byteOut.write(buf, 0, len);
                }
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrown so that the outer catch shows the message to the user.
                throw e;
            }
            byte[] pngBytes = byteOut.toByteArray();

            // 5) Save JPG
            File outFile = new File(jpgPath);
            try {
                FileOutputStream fos = new FileOutputStream(outFile);
                fos.write(pngBytes);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                Log.e("error", String.valueOf(pngBytes.length));
                e.printStackTrace();
                throw e;
            }

            // 6) Read JPG bytes + decode to ensure valid
            Uri jpgUri = Uri.fromFile(outFile);
            // decodeFile returns null for a file it cannot decode, and the compress call on the
            // next line then throws into the outer catch.
            Bitmap decoded = BitmapFactory.decodeFile(UriPathUtils.getPath(getActivity(), jpgUri));
            ByteArrayOutputStream decodedOut = new ByteArrayOutputStream();
            decoded.compress(Bitmap.CompressFormat.JPEG, 100, decodedOut);
            byte[] decodedJpg = decodedOut.toByteArray();

            // 7) Append the encoded JPEG bytes to the same stream and decode the result
            try {
                decodedOut.write(decodedJpg);
            } catch (IOException e) {
                e.printStackTrace();
            }
            byte[] finalJpg = decodedOut.toByteArray();
            BitmapFactory.decodeByteArray(finalJpg, 0, finalJpg.length);

            // 8) notify user & rescan
            AppUtils.showSuccessToast(getActivity(), getString(R.string.saveed));
            // Asks the media scanner to index the new file so gallery apps can list it; no
            // completion callback is passed.
            MediaScannerConnection.scanFile(
                    getContext(),
                    new String[]{jpgUri.getPath()},
                    new String[]{"image/jpeg"},
                    null
            );

            // 9) Open via FileProvider
            Uri finalUri = FileProvider.getUriForFile(
                    getContext(),
                    "valvotec.mepsanwflow.provider",
                    outFile
            );
            // The URI comes from FileProvider, so it needs the read grant flag for the viewer to
            // open it. The MIME type is the one the content resolver reports for that URI.
            Intent viewIntent = new Intent();
            viewIntent.setAction(Intent.ACTION_VIEW);
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            viewIntent.setDataAndType(finalUri, getContext().getContentResolver().getType(finalUri));
            startActivity(viewIntent);

        } catch (Exception e) {
            // Any failure along the way ends up here, and the message is shown only while an
            // activity is attached.
            if (getActivity() != null) {
                AppUtils.showErrorSnackbar(getActivity(), e.getMessage());
            }
        }
    }

    /**
     * @param card show QR dialog
     */
    @SuppressLint("NotifyDataSetChanged")
    private void showQrDialog(BussinessCard card) {
        // Builds a fresh dialog on each tap, with a larger QR built from the given card.
        if (getActivity() == null) return;

        final Dialog dialog = new Dialog(getActivity());
        // Back and outside taps are ignored, so the close button is the only way out.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_qr_code);
        ImageView imageView = dialog.findViewById(R.id.qr_imageview);
        ImageButton closeButton = dialog.findViewById(R.id.dialogCloseButton);
        closeButton.setOnClickListener(v -> dismissDialog(dialog, v));

        Bitmap bitmap = buildQrBitmap(card, 0xFF000E3D, 0xFFF1F5FF);
        imageView.setImageBitmap(bitmap);

        dialog.show();
        // Replaces the window's default background with a transparent one, so only the layout's
        // own background shows.
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    /**
     * @param card share card as vCard
     */
    private void shareVcard(BussinessCard card) {
        // Writes the card as a .vcf file to the public Downloads folder and offers it through
        // ACTION_SEND as a FileProvider URI.
        try {
            String path = String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
            // Named the same way as the saved image: the lowercased, trimmed name, an underscore
            // and the current time in milliseconds.
            File file = new File(path, card.getNameSurname().toLowerCase().trim() + "_" + System.currentTimeMillis() + ".vcf");
            FileWriter fw = new FileWriter(file);

            VCardBuilder builder = new VCardBuilder();
            builder.setTitle(card.getTitle());
            builder.setName(card.getNameSurname());
            builder.setCompany(findCompanyByCode(card.getCompanyCode()).getName());
            builder.setEmail(card.getEmail());
            builder.setPhone(card.getTelOne());
            builder.setPhoneTwo(card.getTelTwo());
            builder.setWebsite(card.getWebSite());
            builder.setAddress(card.getAddress());
            // Any IOException from creating, writing or closing the file is caught below and
            // reported in a snackbar.
            fw.write(builder.build());
            fw.close();

            Uri uri = FileProvider.getUriForFile(
                    getContext(),
                    "valvotec.mepsanwflow.provider",
                    file
            );

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("text/x-vcard");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            // setFlags replaces any earlier flags on the intent, so only NEW_TASK is set on it.
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(share);
        } catch (IOException e) {
            e.printStackTrace();
            if (getActivity() != null) {
                AppUtils.showErrorSnackbar(getActivity(), e.getMessage());
            }
        }
    }


    /**
     * Handles the answer to the storage request made in requestStoragePermissionAndSave; request
     * code 0 is the one used there.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 0) {
            // Only the first result is checked, which belongs to READ_EXTERNAL_STORAGE as it is
            // listed first in the request.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == 0) {
                    saveCardImage();
                }
            } else {
                // When that permission is refused, no image is written and only an info toast is
                // shown.
                AppUtils.showInfoToast(getActivity(),getString(R.string.per_toast));
            }
        }
    }
}
