/*
 * Runs a full-screen dialog in which the user picks recipients, a PDF template and a language for
 * an offer, can preview the generated document, and can mail it. The fragment arguments supply the
 * offer id, the customer id and a JSON-encoded user. View creation fetches the customer's contacts
 * into a list that also backs the adapter. The contact dialog copies the selected emails into the
 * chip input. Preview and send each POST a JSON body built from the user, the offer id, the
 * template and the language code. Both buttons stay disabled until that request's callback
 * re-enables them, and destroying the fragment deletes the app cache directory, where previews are
 * written.
 */
package app.crm;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.hootsuite.nachos.NachoTextView;

import app.adapters.ContactOfferAdapter;
import app.util2.AppUtils;

import adapter.ItemClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.reflect.TypeToken;

import valvotec.mepsanwflow.R;
import valvotec.model.Contact;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

import com.android.volley.toolbox.StringRequest;

import network.DocumentRequest;
import network.DocumentResponse;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.hootsuite.nachos.chip.Chip;

public class OfferSendMailFragment extends DialogFragment {

    /**
     * Parsed from the "user" argument in onCreate. Its id and company code go into the body of
     * every request this fragment sends.
     */
    private  User user;
    /**
     * Built in onCreate with a fixed timestamp pattern. It parses every response envelope and
     * serializes the mail list in sendMail.
     */
    private  Gson gson;

    private String offerId;
    private String customerId;
    /**
     * Static, so every instance shares it, and each onCreate rebuilds it from string resources.
     * Array order sets the choice list order, and index 0 is the fallback preselection.
     */
    private static String[] templateNames;
    private static String[] languageNames;

    private TextView templateText;
    private TextView languageText;
    /**
     * The current chooser values, read lazily inside getBody, so a request carries whatever was
     * selected when it was queued. language must contain a "-" followed by the code, because the
     * request bodies split on it and take element 1.
     */
    private String template;
    private String language;

    private Button reviewButton;
    private Button submitButton;

    private List<Contact> contacts;
    private NachoTextView chipInput;
    private Dialog contactDialog;
    /**
     * Separates "never fetched" from "fetched but empty" for the contacts icon. It is set only on
     * a successful response, so a failed or error response leaves it false and the next tap
     * fetches again.
     */
    private boolean contactsLoaded = false;
    private ContactOfferAdapter contactAdapter;

    /**
     * Deletes depth first, because File.delete only removes a directory once it is empty. It
     * returns false at the first child that cannot be deleted, leaving the remaining siblings and
     * the parent in place. On success the passed directory itself is removed as well.
     */
    private static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(fileOrDirectory, children[i]));

                if (!success) {
                    return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // The pattern lets the parsed models read timestamps written in UTC ISO form with
        // milliseconds, for example 2020-01-31T08:15:00.000Z.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

        contacts = new ArrayList<>();
        // A tap and a long press both toggle the same contact, so either gesture selects or
        // deselects a row.
        contactAdapter = new ContactOfferAdapter(contacts, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object o, int position) {
                onContactSelected(position);
            }

            @Override
            public void onItemLongClick(View v, Object o, int position) {
                onContactSelected(position);
            }
        });

        // Without arguments, offerId, customerId and user all stay null, and so do the values
        // later placed in the request bodies.
        if (getArguments() != null) {
            offerId = getArguments().getString("offerId");
            customerId = getArguments().getString("customerId");
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
        }

        // Rebuilt on every onCreate so the static arrays follow the current locale's resources.
        templateNames = new String[]{getString(R.string.offerProforma), getString(R.string.offerForm), getString(R.string.offerFormOne)};

        languageNames = new String[]{getString(R.string.offerPdfEnglish), getString(R.string.offerPdfTurkish)};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflates against a throwaway LinearLayout with attachToRoot false, so root layout params
        // resolve without attaching the view; the container argument is not used.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_fullscreen_offer_sendmail, new LinearLayout(getActivity()), false);

        TextView header = view.findViewById(R.id.headerText);
        header.setText(getString(R.string.offerSendMailTitle));

        chipInput = view.findViewById(R.id.et_tag);
        // Newline and space each end the current chip text, and each terminator gets its own
        // behavior code from the chip library.
        chipInput.addChipTerminator('\n', 0);
        chipInput.addChipTerminator(' ', 2);
        chipInput.enableEditChipOnTouch(false, true);

        final EditText description = view.findViewById(R.id.desc);
        // Starts with an empty description every time the view is created.
        description.getText().clear();

        languageText = view.findViewById(R.id.tvLanguageChoose);
        templateText = view.findViewById(R.id.tvTemplateChoose);

        submitButton = view.findViewById(R.id.bt_submit);
        submitButton.setEnabled(true);

        reviewButton = view.findViewById(R.id.bt_review);
        reviewButton.setEnabled(true);

        // These are the defaults sent if the user never opens a chooser. The chooser finds the
        // preselected item by exact string match, so if "Proforma" is not among templateNames it
        // preselects index 0, and the shown language default yields "EN" after the split.
        template = "Proforma";
        language = "İngilizce - EN";

        View contactsIcon = view.findViewById(R.id.ivContacts);
        contactsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases. If contacts are present, the dialog opens, and the adapter
                // selection is cleared first when no chips remain, so stale checks don't outlive
                // removed chips. If nothing has been fetched yet, a fetch starts, and the user
                // must tap again once it finishes. If the fetch succeeded but returned nothing, an
                // info toast is shown.
                if (contacts.size() > 0) {
                    if (chipInput.getAllChips().size() == 0) {
                        contactAdapter.clearSelection();
                    }

                    showContactDialog();
                } else if (!contactsLoaded) {
                    loadContacts();
                } else {
                    AppUtils.showInfoToast(getActivity(), "Kayıtlı yetkili bulunmamakta!");
                }
            }
        });

        View templateChooser = view.findViewById(R.id.choosePdfTemplate);
        templateChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // indexOf returns -1 when the current value is not in the array, and that is
                // mapped to 0 so the radio list always has a checked row.
                int index = Arrays.asList(templateNames).indexOf(template);
                showChoiceDialog(templateNames, "Şablon Seç", index == -1 ? 0 : index, "template");
            }
        });

        View languageChooser = view.findViewById(R.id.choosePdfLanguage);
        languageChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = Arrays.asList(languageNames).indexOf(language);
                showChoiceDialog(languageNames, "Şablon Dili Seç", index == -1 ? 0 : index, "lang");
            }
        });

        View closeButton = view.findViewById(R.id.bt_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending requires at least one chip, otherwise only the error toast appears.
                if (chipInput.getAllChips().size() > 0) {
                    boolean invalidContact = false;

                    final List<String> list = new ArrayList<>();

                    for (final Chip chip : chipInput.getAllChips()) {
                        if (AppUtils.isValidEmail(chip.getText())) {
                            list.add(chip.getText().toString().trim());
                        } else {
                            invalidContact = true;
                        }
                    }

                    if (invalidContact) {
                        AppUtils.showInfoToast(getActivity(), "Mail Listenizde Geçersiz Mailler Mevcut!");
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Mail Gönderme Onayı");
                    builder.setMessage("Seçilen kişilere mail göndermek istediğinize emin misiniz?");
                    builder.setCancelable(false).setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Both buttons are disabled before the request so a second send or
                            // preview cannot overlap it. sendMail's error callback and its
                            // error-envelope branch re-enable them.
                            submitButton.setEnabled(false);
                            reviewButton.setEnabled(false);
                            dialog.dismiss();
                            // The description is read at confirmation time, so edits made while
                            // the dialog was open are included.
                            final String desc = description.getText().toString();
                            AppUtils.showInfoToast(getActivity(), "Mail Gönderiliyor...");
                                sendMail(list, desc);
                        }
                    }).setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog dialogue = builder.create();
                    dialogue.show();
                } else {
                    AppUtils.showErrorToast(getActivity(), "Lütfen mail gönderilecek kullanıcıları ekleyiniz!!!");
                }
            }
        });

        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled here; previewDocument re-enables them in its permission branch and in
                // both of its callbacks.
                submitButton.setEnabled(false);
                reviewButton.setEnabled(false);
                previewDocument();
            }
        });

        // Fetches on every view creation. loadContacts empties the shared list first, so contacts
        // from an earlier load never mix with new ones.
        loadContacts();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes the whole cache directory, including every preview written by previewDocument,
        // once the fragment is destroyed.
        clearCache();
    }

    private void showContactDialog() {
        // A new Dialog is built on every open, but the adapter is the fragment's own, so checked
        // rows carry over between openings.
        contactDialog = new Dialog(getActivity());

        contactDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contactDialog.setContentView(R.layout.dialog_contacts);

        contactDialog.setCancelable(true);
        // The width and height are copied onto the window's current attributes here and applied
        // only after show() at the end of the method.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(contactDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        RecyclerView recyclerV = contactDialog.findViewById(R.id.recyclerView);
        recyclerV.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerV.setAdapter(contactAdapter);

        // Checking the box selects every row and shows the count, for example (4) with four
        // contacts. Unchecking resets the selection and hides the count.
        contactDialog.findViewById(R.id.allContactCheck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((CheckBox) view).isChecked()) {
                    contactAdapter.selectAll();
                    int selectedIndexes = contactAdapter.getSelectedCount();

                    contactDialog.findViewById(R.id.count).setVisibility(View.VISIBLE);
                    ((TextView) contactDialog.findViewById(R.id.count)).setText("(" + String.valueOf(selectedIndexes) + ")");
                } else {
                    contactAdapter.resetSelection();
                    contactDialog.findViewById(R.id.count).setVisibility(View.GONE);
                }
            }
        });

        // Restores the count label and the select-all box from the selection that survived the
        // previous opening. The box is ticked only when every row is selected.
        if (contactAdapter.getSelectedCount() > 0) {
            int selectedIndexes = contactAdapter.getSelectedCount();

            contactDialog.findViewById(R.id.count).setVisibility(View.VISIBLE);
            ((TextView) contactDialog.findViewById(R.id.count)).setText("(" + String.valueOf(selectedIndexes) + ")");

            if (contactAdapter.getSelectedCount() == contactAdapter.getItemCount()) {
                ((AppCompatCheckBox) contactDialog.findViewById(R.id.allContactCheck)).setChecked(true);
            }
        }

        contactDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactDialog.dismiss();
            }
        });

        contactDialog.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Merges rather than replaces. Existing chip values are kept, and a selected email
                // is appended only if no chip already has exactly that text. For example, chips
                // [a@x] plus selection {a@x, b@y} gives [a@x, b@y].
                List<Contact> selected = contactAdapter.getSelectedContacts();

                if (selected.size() > 0) {
                    List<String> chipValues = chipInput.getChipValues();

                    for (Contact contact : selected) {
                        if (isNotInChips(contact.getEmail())) {
                            chipValues.add(contact.getEmail());
                        }
                    }

                    chipInput.setText(chipValues);
                    contactDialog.dismiss();
                } else {
                    AppUtils.showErrorToast(getActivity(), "Lütfen alıcı yetkili/yetkilileri seçiniz!!!");
                }
            }
        });

        contactDialog.show();
        contactDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * The only entry point from adapter clicks, and it delegates to updateSelection.
     */
    private void onContactSelected(int position) {
        updateSelection(position);
    }

    private void loadContacts() {
        // Empties the shared list at once. Until the response arrives, contacts.size() is 0, so
        // the icon click falls through to the loaded or not-loaded branches.
        contacts.clear();

        StringRequest contactRequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/offerresp",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Every response is a GeneralResponse envelope, whose data field holds the
                        // JSON payload for the success case.
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                        if (!generalResponse.isHasError()) {
                            // A TypeToken keeps the List<Contact> element type, which erasure
                            // would otherwise lose, so Gson builds Contact objects instead of
                            // maps.
                            Type contactType = new TypeToken<List<Contact>>() {
                            }.getType();
                            final List<Contact> resultList = gson.fromJson(generalResponse.getData(), contactType);

                            contacts.clear();
                            contacts.addAll(resultList);

                            contactAdapter.notifyDataSetChanged();
                            contactsLoaded = true;
                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Skips all UI work once the fragment is detached. Only status 400 and
                        // status 500 produce a message, other status codes show nothing, and a
                        // missing networkResponse (for example a timeout) shows the service error.
                        if (getActivity() != null) {
                            if (error.networkResponse != null) {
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
                            } else {
                                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            }
                        }
                    }
                }
        ) {

            // Sends the user id, the company code and customerId as fnmId, as UTF-8 JSON.
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();

                params.addProperty("userId", user.getUserId());
                params.addProperty("companyCode", user.getCompanyCode());
                params.addProperty("fnmId", customerId);

                String parameters = params.toString();

                try {
                    return parameters == null ? null : parameters.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", parameters, "utf-8");

                    return null;
                }
            }
        };

        // Groups the request under the shared tag in the app-wide queue from RequestSingleton.
        contactRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(contactRequest);
    }

    /**
     * Scans every chip and compares its text with the email exactly, so a difference in case
     * counts as a different address.
     */
    private boolean isNotInChips(String newEmail) {
        for (Chip chip : chipInput.getAllChips()) {
            if (chip.getText().equals(newEmail)) {
                return false;
            }
        }

        return true;
    }

    private void previewDocument() {
        // Both storage permissions must already be granted. Otherwise they are requested and the
        // buttons are restored at once, and the preview runs only on a later tap.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            AppUtils.showInfoToast(getActivity(), "Döküman Yükleniyor. Lütfen Bekleyiniz!");

            DocumentRequest documentRequest = new DocumentRequest(Request.Method.POST, "https://extranet.company.example/workflow/docs",
                    new Response.Listener<DocumentResponse>() {
                        @Override
                        public void onResponse(DocumentResponse response) {
                            // A detached fragment or an empty payload both lead to the generic
                            // error toast. The inner length test repeats the outer one.
                            if (getActivity() != null && response.getData().length > 0) {
                                if (response.getData().length > 0) {
                                    // The elapsedRealtime prefix keeps repeat downloads of the
                                    // same file apart, and removing "/" keeps the server name from
                                    // pointing into a subdirectory. For example, 98765_offer.pdf.
                                    File file = new File(getActivity().getCacheDir(), SystemClock.elapsedRealtime() + "_" + response.getFileName().replace("/", ""));
                                    FileOutputStream out;

                                    // A write failure is only logged. The code then still tries to
                                    // open the possibly empty file.
                                    if (!file.exists()) {
                                        try {
                                            out = new FileOutputStream(file);
                                            out.write(response.getData());

                                            out.flush();
                                            out.close();
                                        } catch (IOException e) {
                                            Log.e("error", String.valueOf(response.getData().length));
                                            e.printStackTrace();
                                        }
                                    }

                                    try {
                                        // The authority is the package name plus ".provider", and
                                        // it has to match a FileProvider declared for the cache
                                        // directory. The MIME type comes from the resolver. If no
                                        // viewer can open the file, or anything here throws, only
                                        // a short toast appears.
                                        Uri path = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", file);
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        intent.setDataAndType(path, getContext().getContentResolver().getType(path));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        Toast.makeText(getContext(), "Döküman İndirildi", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    AppUtils.showErrorToast(getActivity(), "Döküman İçeriğine Ulaşılamadı!");
                                }
                            } else {
                                AppUtils.showErrorToast(getActivity(), "Döküman Yüklenirken Hata Oluştu!");
                            }

                            // Runs after every success-path branch, so the buttons come back
                            // whether or not the document opened.
                            reviewButton.setEnabled(true);
                            submitButton.setEnabled(true);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            // The buttons are re-enabled before the attachment check, because they
                            // must return even if the fragment is detached.
                            reviewButton.setEnabled(true);
                            submitButton.setEnabled(true);
                            if (getActivity() != null) {
                               AppUtils.showErrorToast(getActivity(), "Döküman Yüklenirken Hata Oluştu!");
                            }
                        }
                    }
            ) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    JsonObject params = new JsonObject();

                    params.addProperty("userId", user.getUserId());
                    params.addProperty("companyCode", user.getCompanyCode());
                    params.addProperty("offerId", offerId);
                    // The type value pdfreview marks a preview request, as opposed to the send
                    // request.
                    params.addProperty("type", "pdfreview");
                    params.addProperty("template", template);
                    // Takes the text after the first "-" and trims it. For example, "İngilizce -
                    // EN" gives "EN". A language without "-" would throw here.
                    params.addProperty("lang", language.split("-")[1].trim());

                    String parameters = params.toString();

                    try {
                        return parameters == null ? null : parameters.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", parameters, "utf-8");

                        return null;
                    }
                }
            };

            // The timeout is 30,000 ms with zero retries and a 1.0 backoff, so a POST that times
            // out is not sent again.
            documentRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    1.0F));

            documentRequest.setTag("MEP_WF");

            RequestSingleton.getInstance(getActivity()).addToRequestQueue(documentRequest);
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            reviewButton.setEnabled(true);
            submitButton.setEnabled(true);
        }
    }

    private void sendMail(final List<String> mailList, final String description) {
        StringRequest resellerCustomerRequest = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/offersendmail",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // On success the dialog is dismissed and the buttons are left disabled.
                        // Only the error-envelope branch and the network-error branch re-enable
                        // them.
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                        if (!generalResponse.isHasError()) {
                            if (getActivity() != null) {
                                dismiss();
                                AppUtils.showSuccessToast(getActivity(), "E-Mail gönderim işlemi tamamlandı...");
                            }
                        } else {
                            if (getActivity() != null) {
                                AppUtils.showErrorToast(getActivity(), generalResponse.getMessage());
                            }
                            submitButton.setEnabled(true);
                            reviewButton.setEnabled(true);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Re-enabled before the attachment check, so the buttons return even when
                        // no message can be shown.
                        submitButton.setEnabled(true);
                        reviewButton.setEnabled(true);
                        if (getActivity() != null) {
                            if (error.networkResponse != null) {
                                switch (error.networkResponse.statusCode) {
                                    case 400:
                                        AppUtils.showErrorToast(getActivity(), "Beklenmeyen hata!");
                                        Log.i("Splash", "Hatalı İstek");
                                        break;
                                    case 500:
                                        AppUtils.showErrorToast(getActivity(), getString(R.string.er_service));
                                        Log.i("Splash", "Sunucu Erişim Hatası");
                                        break;
                                }
                            } else {
                                AppUtils.showErrorToast(getActivity(), getString(R.string.er_service));
                            }
                        }
                    }
                }
        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject params = new JsonObject();

                params.addProperty("userId", user.getUserId());
                params.addProperty("companyCode", user.getCompanyCode());
                params.addProperty("offerId", offerId);
                params.addProperty("template", template);
                params.addProperty("lang", language.split("-")[1].trim());
                // The address list is serialized separately, so mailList is a string field holding
                // JSON array text. For example, ["a@x","b@y"] arrives as one quoted string.
                params.addProperty("mailList", gson.toJson(mailList));
                // Sends the description exactly as typed, and an empty string when nothing was
                // entered.
                params.addProperty("desc", description);

                String parameters = params.toString();

                try {
                    return parameters == null ? null : parameters.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", parameters, "utf-8");

                    return null;
                }
            }
        };

        resellerCustomerRequest.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(resellerCustomerRequest);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the untitled dialog that hosts the fragment's view. It has a black background and
        // no dimming behind it. The window resizes for the keyboard, and the keyboard starts
        // hidden.
        Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.black)));

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.dimAmount = 0f;

        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    private void showChoiceDialog(final String[] items, String title, int selectedInit, final String type) {
        // A one-element array, because the anonymous listeners can only capture effectively final
        // locals but still need to change the pick.
        final String[] selected = new String[1];
        // start from the preselected item so confirming without a new choice keeps it
        if (selectedInit >= 0 && selectedInit < items.length) {
            selected[0] = items[selectedInit];
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.Dialog_RadioButton_Blue);

        builder.setTitle(title);
        // Each radio tap only records the pick, which is applied on OK. Cancel passes a null
        // listener, so it just closes the dialog and keeps the previous value.
        builder.setSingleChoiceItems(items, selectedInit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface indialog, int which) {
                selected[0] = items[which];
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The value "template" updates the template. Any other type string updates the
                // language field and its label.
                if (type.equals("template")) {
                    template = selected[0];
                    templateText.setText(template);
                } else {
                    language = selected[0];
                    languageText.setText(language);
                }
            }
        });
        builder.setNegativeButton(R.string.discard, null);
        builder.show();
    }

    /**
     * Toggles one row, then keeps the select-all box and the counter in line with it. For example,
     * 3 of 3 selected ticks the box and shows (3). This relies on contactDialog having been built,
     * which is true because the clicks come from the adapter inside it.
     */
    private void updateSelection(int index) {
        contactAdapter.toggleSelection(index);

        int selectedIndexes = contactAdapter.getSelectedCount();

        if (selectedIndexes == contactAdapter.getItemCount()) {
            ((AppCompatCheckBox) contactDialog.findViewById(R.id.allContactCheck)).setChecked(true);
        } else {
            ((AppCompatCheckBox) contactDialog.findViewById(R.id.allContactCheck)).setChecked(false);
        }

        // Once the last row is unchecked, the counter is hidden and the adapter selection is
        // cleared.
        if (selectedIndexes == 0) {
            contactDialog.findViewById(R.id.count).setVisibility(View.GONE);
            ((AppCompatCheckBox) contactDialog.findViewById(R.id.allContactCheck)).setChecked(false);
            contactAdapter.clearSelection();
        } else {
            contactDialog.findViewById(R.id.count).setVisibility(View.VISIBLE);
            ((TextView) contactDialog.findViewById(R.id.count)).setText("(" + selectedIndexes + ")");
        }
    }

    /**
     * Any exception, for example from a detached fragment with no activity, is swallowed, so a
     * failed cleanup never interrupts destruction.
     */
    private void clearCache() {
        try {
            File dir = getActivity().getCacheDir();

            if (dir != null && dir.isDirectory()) {
                deleteRecursive(dir);
            }
        } catch (Exception ignore) {

        }
    }
}
