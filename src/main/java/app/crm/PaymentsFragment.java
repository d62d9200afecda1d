/*
 * Shows online payment records fetched by POST and filtered by customer, date type and status; an
 * approved record can be swiped to email it or to download its receipt. onCreate builds the
 * adapters and the filter dialog, and onCreateView wires the list and swipe callback and starts
 * the first load. The filter dialog stores its choices in fields that loadPayments' request body
 * reads when Volley sends it. The mail path goes showMailDialog → loadContacts → contacts dialog →
 * chips → MailSubmitListener → ConfirmListener → sendMail. Receipts are written to a folder under
 * public Documents and opened through a FileProvider URI.
 */
package app.crm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hootsuite.nachos.NachoTextView;
import com.hootsuite.nachos.chip.Chip;

import network.DocumentRequest;
import network.DocumentResponse;

import adapter.ItemClickListener;
import adapter.SwipeActionListener;

import app.adapters.ContactOfferAdapter;
import app.adapters.PaymentLogAdapter;
import app.adapters.UnfilteredProfileAutoCompleteAdapter;

import app.ui.SwipeActionCallback;
import app.util2.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.Contact;
import valvotec.model.GeneralResponse;
import valvotec.model.PaymentLog;
import valvotec.model.Profile;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

public class PaymentsFragment extends Fragment {
    /**
     * Customer filter sent as fnmId by loadPayments. It is set only by picking an autocomplete
     * item, not by typing, and the clear button resets it to empty.
     */
    private String customerId = "";
    /**
     * Parsed from the "user" argument in onCreate; every request body reads its company code and
     * user id.
     */
    private User user;
    /**
     * Shared parser for all responses, configured with the date pattern the responses are parsed
     * with.
     */
    private Gson gson;

    /**
     * The same list instance backs paymentAdapter, so it is refilled with clear/addAll and never
     * replaced.
     */
    private List<PaymentLog> payments;
    /**
     * Created in showFilterDialog and handed to contactAdapter by reference; loadContacts refills
     * it for the customer of the latest mail dialog.
     */
    private List<Contact> contacts;
    /**
     * Matches from the latest customer query, cleared when each new query starts.
     */
    private List<Profile> profiles;

    private PaymentLogAdapter paymentAdapter;
    private ContactOfferAdapter contactAdapter;
    /**
     * Spinner labels loaded from resources; the selected position, not the label, is sent as the
     * filter value.
     */
    private String[] dateTypes;
    private String[] approveTypes;


    /**
     * Built once in onCreate and reshown by the menu item, so earlier filter selections survive
     * between openings.
     */
    private Dialog filterDialog;
    /**
     * Rebuilt on each showContactsDialog call; updateContactSelection looks up its views, so
     * contact taps rely on it having been created.
     */
    private Dialog contactsDialog;

    private View emptyView;
    private RelativeLayout progressView;
    private RecyclerView paymentList;
    private SwipeRefreshLayout refreshLayout;



    /**
     * Autocomplete field inside the filter dialog, assigned in showFilterDialog.
     */
    private AutoCompleteTextView customerInput;
    /**
     * Package-visible because MailSubmitListener reads its chips; showMailDialog points it at the
     * chip view of the newest mail dialog.
     */
    NachoTextView mailTags;


    /**
     * Time of the last accepted item click, in elapsedRealtime milliseconds, used for the
     * one-second debounce in onCreate.
     */
    private long lastClickTime = 0;
    /**
     * Initial filter codes sent until a spinner selection callback overwrites them with its
     * position.
     */
    private int dateFilter = 4;
    private int statusFilter = 1;


    /**
     * Swipe handler for the payment list. Only rows whose response message equals "Approved"
     * trigger an action: a left swipe opens the mail dialog for that customer and order, and any
     * other direction downloads the receipt.
     */
    private SwipeActionListener itemListener = new SwipeActionListener() {
        @Override
        public void onSwipeAction(RecyclerView.ViewHolder viewHolder, int direction, int position) {
            int swipedPosition = viewHolder.getAdapterPosition();
            PaymentLog log = payments.get(swipedPosition);


                // The null check runs before equals; a row that is not approved does nothing but
                // is still redrawn below.
                if (log.getResponseMsg() != null && log.getResponseMsg().equals("Approved")) {
                    if (direction == ItemTouchHelper.LEFT) {
                        showMailDialog(log.getCustomerId(), log.getOrderId());
                    } else {
                        downloadReceipt(log.getOrderId());
                    }
                }


            // Rebinding the row makes it draw back in place instead of staying swiped away, for
            // approved and other rows alike.
            paymentAdapter.notifyItemChanged(position);
        }
    };


    /**
     * Shows the contacts fetched for the current mail dialog as a selectable list with a
     * select-all box and a "(n)" counter. Accept merges the selected addresses into the chips. It
     * returns early when the fragment is detached.
     */
    private void showContactsDialog(){
        if (getActivity() == null) {
            return;
        }

        contactsDialog = new Dialog(getActivity());
        contactsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contactsDialog.setContentView(R.layout.dialog_contacts);
        contactsDialog.setCancelable(true);

        // The size is copied from the window's current attributes here but applied only after
        // show() at the end.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(contactsDialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        RecyclerView contactRecyclerView = contactsDialog.findViewById(R.id.recyclerView);
        contactRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        contactRecyclerView.setAdapter(contactAdapter);

        // Ticking select-all selects every contact and shows the count, e.g. "(3)" for three
        // contacts; unticking clears the selection and hides the counter.
        contactsDialog.findViewById(R.id.allContactCheck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((CheckBox)  view).isChecked()) {
                    contactAdapter.selectAll();
                    int count = contactAdapter.getSelectedCount();
                    ((TextView) contactsDialog.findViewById(R.id.count)).setVisibility(View.VISIBLE);
                    ((TextView) contactsDialog.findViewById(R.id.count)).setText("("+String.valueOf(count) + ")");
                } else {
                    contactAdapter.resetSelection();
                    ((TextView) contactsDialog.findViewById(R.id.count)).setVisibility(View.GONE);
                }
            }
        });

        // Restores the counter, and the select-all tick when every item is selected, for a
        // selection kept from an earlier opening. showMailDialog clears that selection when no
        // chips exist yet.
        if (contactAdapter.getSelectedCount() > 0) {
            int count  = contactAdapter.getSelectedCount();
            ((TextView) contactsDialog.findViewById(R.id.count)).setVisibility(View.VISIBLE);
            ((TextView) contactsDialog.findViewById(R.id.count)).setText("("+String.valueOf(count) + ")");

            if (contactAdapter.getSelectedCount() == contactAdapter.getItemCount()) {
                ((AppCompatCheckBox) contactsDialog.findViewById(R.id.allContactCheck)).setChecked(true);
            }
        }

        contactsDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactsDialog.dismiss();
            }
        });

        // Existing chip values come first and the selected contacts' emails are appended, skipping
        // any already present as a chip. For example, chips [a] plus selected a and b become [a,
        // b].
        contactsDialog.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                List<Contact> addedContacts = contactAdapter.getSelectedContacts();

                    if (addedContacts.size() > 0) {
                        List<String> mails = mailTags.getChipValues();

                        for (Contact contact : addedContacts) {
                            if (isNotTagged(contact.getEmail())) {
                                mails.add(contact.getEmail());
                            }
                        }
                        // Replaces the chip content with the merged list.
                        mailTags.setText(mails);

                        contactsDialog.dismiss();
                    } else {
                        AppUtils.showErrorToast(getActivity(), "Lütfen alıcı yetkili/yetkilileri seçiniz!!!");
                    }

            }
        });

        // Show first, then apply the wrap-content size to the window.
        contactsDialog.show();
        contactsDialog.getWindow().setAttributes(params);
    }

    /**
     * Click and long click on a contact both toggle that contact through this method.
     */
    private void onContactSelected(int pos) {
        updateContactSelection(pos);
    }

    /**
     * Queries customers matching the typed text and feeds the result to the autocomplete field. A
     * non-empty result becomes a new adapter holding only this batch. The dropdown opens only when
     * more than one profile matched: one match closes it, and an empty result leaves the field as
     * it was.
     */
    private void loadCustomers(String query) {
        // Cleared when the request is queued, not when the answer arrives, so profiles from an
        // earlier query are gone before this one answers.
        profiles.clear();

        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/opportunitycustresp",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            Type resultType = new TypeToken<List<Profile>>() {
                            }.getType();
                            List<Profile> data = gson.fromJson(generalResponse.getData(), resultType);

                            if (data.size() > 0) {
                                profiles.addAll(data);

                                // The detach check comes after the profiles are stored, so a
                                // detached fragment still keeps the list but builds no adapter.
                                if (getActivity() == null) {
                                    return;
                                }
                                UnfilteredProfileAutoCompleteAdapter adapter = new UnfilteredProfileAutoCompleteAdapter(getActivity(), R.layout.customer_complete_textview, data);
                                customerInput.setAdapter(adapter);

                                if (profiles.size() > 1) {
                                    customerInput.showDropDown();
                                } else {
                                    customerInput.dismissDropDown();
                                }
                            }
                        } else {
                            AppUtils.showErrorToast(getActivity(), generalResponse.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    } else if (error.networkResponse.statusCode == 400) {
                        AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                        Log.i("Splash", "Hatalı İstek");
                    } else if (error.networkResponse.statusCode == 500) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        Log.i("Splash", "Sunucu Erişim Hatası");
                    }
                }


            }
        }) {

            // Volley calls this when it sends the request. The body sends the typed query as
            // "filter" with empty type and fnmId, encoded as UTF-8; if the encoding fails, it
            // returns null.
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject body = new JsonObject();
                body.addProperty("companyCode", user.getCompanyCode());
                body.addProperty("userId", user.getUserId());
                body.addProperty("type", "");
                body.addProperty("fnmId",  "");
                body.addProperty("filter", query);

                String requestBody = body.toString();
                byte[] bytes = null;

                if (requestBody != null) {
                    try {
                        bytes = requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        bytes = null;
                    }
                }

                return bytes;

            }
        };

        // One tag is shared by every request in this fragment, so the queue can treat them as a
        // single group.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Reloads the payment list with the current filter fields. The old rows are removed and the
     * spinner starts at once; on success the list, progress and empty views are switched to match
     * the result.
     */
    private void loadPayments() {
        payments.clear();
        paymentAdapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(true);

        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/payments",
                new Response.Listener<String>() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            Type resultType = new TypeToken<List<PaymentLog>>() {
                            }.getType();
                            List<PaymentLog> data = gson.fromJson(generalResponse.getData(), resultType);
                            // Cleared again on arrival, so the list holds only this response even
                            // if two loads overlapped.
                            payments.clear();
                            payments.addAll(data);

                            paymentAdapter.notifyDataSetChanged();
                            progressView.setVisibility(View.GONE);
                            paymentList.setVisibility(View.VISIBLE);

                            // The empty placeholder shows only when the server returned zero rows.
                            if (payments.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }

                            // Opened from a notification: run the requested action once
                            if (getArguments() != null && getArguments().containsKey("orderId")) {
                                String orderId = getArguments().getString("orderId");
                                // This local name shadows the customerId filter field; it belongs
                                // only to the notification action.
                                String customerId = getArguments().getString("customerId");
                                getArguments().remove("orderId");
                                getArguments().remove("customerId");

                                // A type of "mail" opens the mail dialog, and any other value
                                // downloads the receipt.
                                if (getArguments().getString("type").equals("mail")) {
                                    showMailDialog(customerId, orderId);
                                } else {
                                    downloadReceipt(orderId);
                                }
                                getArguments().remove("type");

                            }
                        } else {
                            // In this branch a detached fragment returns before the spinner is
                            // stopped.
                            if (getActivity() == null) {
                                return;
                            }
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }
                        // Reached after a success, and after a server-reported error while still
                        // attached.
                        refreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a transport failure the spinner stops and the list is shown again before any
                // message, even when detached.
                refreshLayout.setRefreshing(false);
                progressView.setVisibility(View.GONE);
                paymentList.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    } else if (error.networkResponse.statusCode == 400) {
                        AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                        Log.i("Splash", "Hatalı İstek");
                    } else if (error.networkResponse.statusCode == 500) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        Log.i("Splash", "Sunucu Erişim Hatası");
                    }
                }
            }
        }) {

            // listType and dateType carry the raw spinner positions, and fnmId carries the chosen
            // customer, or empty after a clear.
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonBody = new JsonObject();

                jsonBody.addProperty("companyCode", user.getCompanyCode());
                jsonBody.addProperty("fnmId", customerId);
                jsonBody.addProperty("userId", user.getUserId());
                jsonBody.addProperty("listType", statusFilter);
                jsonBody.addProperty("dateType", dateFilter);

                String requestBody = jsonBody.toString();
                byte[] bytes = null;

                if (requestBody != null) {
                    try {
                        bytes = requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        bytes = null;
                    }
                }

                return bytes;

            }
        };

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Fetches the contact people for one customer into the shared contacts list. It uses the same
     * endpoint as loadCustomers, but with fnmId set and an empty filter.
     */
    private void loadContacts(String id) {

        // Emptied right away, but the adapter is told only when a successful response arrives.
        contacts.clear();

        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/opportunitycustresp",
                new Response.Listener<String>() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onResponse(String response) {
                        GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        if (!generalResponse.isHasError()) {
                            Type resultType = new TypeToken<List<Contact>>() {
                            }.getType();
                            List<Contact> data = gson.fromJson(generalResponse.getData(), resultType);
                            if (data.size() > 0) {
                                contacts.addAll(data);
                            }

                            // Notified even for an empty result, so rows from the previous
                            // customer disappear.
                            contactAdapter.notifyDataSetChanged();
                        } else {
                            if (getActivity() == null) {
                                return;
                            }
                            AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    } else if (error.networkResponse.statusCode == 400) {
                        AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                        Log.i("Splash", "Hatalı İstek");
                    } else if (error.networkResponse.statusCode == 500) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        Log.i("Splash", "Sunucu Erişim Hatası");
                    }
                }
            }
        }) {


            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject body = new JsonObject();
                body.addProperty("userId", user.getUserId());
                body.addProperty("companyCode", user.getCompanyCode());
                body.addProperty("fnmId", id);
                body.addProperty("type", "");
                body.addProperty("filter", "");

                String requestBody = body.toString();
                byte[] bytes = null;

                if (requestBody != null) {
                    try {
                        bytes = requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        bytes = null;
                    }
                }

                return bytes;

            }
        };

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    /**
     * Builds the filter dialog without showing it; the toolbar's filter item shows it. It also
     * creates contacts and contactAdapter, so the mail path depends on this having run in
     * onCreate.
     */
    private void showFilterDialog() {
        if (getActivity() == null) {
            return;
        }
        filterDialog = new Dialog(getActivity());
        filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filterDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        filterDialog.setContentView(R.layout.dialog_payment_filter);
        // Not cancelable, so only cancel or accept closes it.
        filterDialog.setCancelable(false);

        filterDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterDialog.dismiss();
            }
        });

        customerInput = filterDialog.findViewById(R.id.customerComplete);
        customerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // A query is sent for each edit once the text has at least 3 characters, uppercased:
            // typing "abc" calls loadCustomers("ABC"). The open dropdown is closed first and
            // reopened by the response.
            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().equals("") && editable.toString().length() >= 3) {
                    customerInput.dismissDropDown();
                    loadCustomers(editable.toString().toUpperCase());
                }
            }
        });
        // Picking a suggestion stores the profile's title as the customer filter; the text alone
        // is never used as a filter.
        customerInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UnfilteredProfileAutoCompleteAdapter adapter = (UnfilteredProfileAutoCompleteAdapter) customerInput.getAdapter();
                String customerId = adapter.getItem(position).getTitle();
                PaymentsFragment.this.customerId = customerId;
                customerInput.dismissDropDown();
            }
        });

        // Shows progress in place of the list, starts the reload with the stored filters and
        // closes the dialog.
        filterDialog.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressView.setVisibility(View.VISIBLE);
                paymentList.setVisibility(View.GONE);

                loadPayments();
                filterDialog.dismiss();
            }
        });


        AppCompatSpinner dateSpinner = filterDialog.findViewById(R.id.spinnerdate);
        AppCompatSpinner statusSpinner = filterDialog.findViewById(R.id.spinnerstatu);
        // Clears the text and the customer filter and puts both spinners back on the positions
        // chosen when the dialog was built.
        filterDialog.findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customerInput.getText().clear();
                dateSpinner.setSelection(2);
                statusSpinner.setSelection(1);

                customerId = "";
            }
        });

        contacts = new ArrayList<>();
        // The adapter holds the same list object that loadContacts refills; the cast holds because
        // the list was created as an ArrayList just above.
        contactAdapter = new ContactOfferAdapter((ArrayList<Contact>) contacts, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object item, int pos) {
                onContactSelected(pos);
            }

            @Override
            public void onItemLongClick(View v, Object item, int pos) {
                onContactSelected(pos);
            }
        });

        // Date types are shown in the spinner, starting at position 2; each selection stores its
        // position in dateFilter.
        ArrayAdapter<String> dateAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, dateTypes);
        dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dateSpinner.setAdapter(dateAdapter);
        dateSpinner.setSelection(2);

        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PaymentsFragment.this.dateFilter = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Status types work the same way, starting at position 1; each selection stores its
        // position in statusFilter.
        ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, approveTypes);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(statusAdapter);
        statusSpinner.setSelection(1);

        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PaymentsFragment.this.statusFilter = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Centered and wrap-content, with the keyboard hidden at first and the window resized when
        // the keyboard appears.
        Window window = filterDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Linear scan over the current chips; returns false as soon as one chip's text equals the
     * address, otherwise true.
     */
    private boolean isNotTagged(String mail) {
        List<Chip> chips = mailTags.getAllChips();
        for (Chip chip : chips) {
            if (chip.getText().equals(mail)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens a fresh mail dialog for one order. It starts loading that customer's contacts, resets
     * the chip and description fields, and wires the cancel, contacts and submit buttons. mailTags
     * is repointed to this dialog's chip view.
     */
    private void showMailDialog(String customerId, String orderId) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_offer_send_mail);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        // Asynchronous; the contacts button shows a toast until the contacts have arrived.
        loadContacts(customerId);


        mailTags = dialog.findViewById(R.id.et_tag);
        mailTags.getText().clear();

        final EditText descInput = dialog.findViewById(R.id.desc);
        descInput.getText().clear();

        // Enter and space each end a chip, each with its own terminator behavior code.
        mailTags.addChipTerminator('\n', 0);
        mailTags.addChipTerminator(' ', 2);
        mailTags.enableEditChipOnTouch(false, true);

        dialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.ivContacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker only if contacts were loaded. With no chips yet, the old
                // selection is cleared so the picker starts empty.
                if (contacts.size() > 0) {

                    List<Chip> selectedMails = mailTags.getAllChips();

                    if (selectedMails.size() == 0) {
                        contactAdapter.clearSelection();
                    }

                    showContactsDialog();
                } else {
                    AppUtils.showInfoToast(getActivity(), "Kayıtlı yetkili bulunmamakta!");
                }
            }
        });

        // Submit goes through MailSubmitListener, which validates the chips and asks for
        // confirmation before sendMail.
        dialog.findViewById(R.id.bt_submit).setOnClickListener(new MailSubmitListener(this, dialog, descInput, orderId));



        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        // The background is set again after show, replacing the transparent one set during setup.
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    /**
     * Downloads the receipt PDF for an order and opens it. Both storage permissions must already
     * be granted; otherwise they are requested with code 0 and this call downloads nothing.
     */
    private void downloadReceipt(String orderId) {
        if (getActivity() == null) {
            return;
        }

        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            // Shown before the request is queued, since generating the document can take up to the
            // timeout below.
            AppUtils.showInfoToast(getActivity(), "Dekont Yükleniyor. Lütfen Bekleyiniz!");
            Request<DocumentResponse> request = new DocumentRequest(Request.Method.POST, "https://extranet.company.example/workflow/docs",
                    new Response.Listener<DocumentResponse>() {
                        @Override
                        public void onResponse(DocumentResponse response) {
                            // An empty or missing body, or a detached fragment, ends in the error
                            // snackbar without writing a file.
                            if (getActivity() != null && response.getContent().length > 0) {
                                if (response.getContent().length > 0) {
                                    // Target folder is a subfolder of the public Documents
                                    // directory, created if it is missing; the file name comes
                                    // from the response.
                                    String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath() + File.separator + "Workplace";
                                    File folder = new File(filePath);
                                    String pdfPath = filePath + File.separator + response.getFileName();

                                    if (!folder.exists()) {
                                        folder.mkdirs();
                                    }

                                    File pdfFile = new File(pdfPath);
                                    // Refuses a server file name that resolves outside the folder,
                                    // such as one containing "..".
                                    if (!isInsideFolder(folder, pdfFile)) {
                                        AppUtils.showErrorSnackbar(getActivity(), "Dekont Yüklenirken Hata Oluştu!");
                                        return;
                                    }
                                    // An existing file with the same name is not overwritten; the
                                    // copy already on disk is the one opened. On a write error the
                                    // partial file is removed and nothing is opened.
                                    if (!pdfFile.exists()) {
                                        try (FileOutputStream fos = new FileOutputStream(pdfFile)) {
                                            fos.write(response.getContent());
                                            fos.flush();
                                        } catch (IOException e) {
                                            Log.e("error", String.valueOf(response.getContent().length));
                                            e.printStackTrace();
                                            pdfFile.delete();
                                            AppUtils.showErrorSnackbar(getActivity(), "Dekont Yüklenirken Hata Oluştu!");
                                            return;
                                        }
                                    }

                                    try {
                                        // The URI uses the authority package name plus
                                        // ".provider", and its MIME type comes from the content
                                        // resolver.
                                        Uri uri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", pdfFile);
                                        Intent target = new Intent(Intent.ACTION_VIEW);
                                        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        target.setDataAndType(uri, getContext().getContentResolver().getType(uri));
                                        startActivity(target);
                                    } catch (Exception e) {
                                        // the receipt stays saved even if no viewer can open it
                                    } finally {
                                        // The saved-path toast appears whether or not a viewer
                                        // started.
                                        AppUtils.showInfoToast(getActivity(), "Dekont İndirildi. " + pdfPath);
                                    }
                                } else {
                                    AppUtils.showErrorSnackbar(getActivity(), "Dekont İçeriğine Ulaşılamadı!");
                                }
                            } else {
                                AppUtils.showErrorSnackbar(getActivity(), "Dekont Yüklenirken Hata Oluştu!");
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();

                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(), "Dekont Yüklenirken Hata Oluştu!");
                    }

                }
            }) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    // Asks for the "Payment" template in Turkish, with the order id sent as
                    // offerId.
                    JsonObject body = new JsonObject();
                    body.addProperty("userId", user.getUserId());
                    body.addProperty("companyCode", user.getCompanyCode());
                    body.addProperty("offerId", orderId);
                    body.addProperty("type", "pdfreview");
                    body.addProperty("template", "Payment");
                    body.addProperty("lang", "tr");

                    String requestBody = body.toString();
                    byte[] bytes = null;

                    if (requestBody != null) {
                        try {
                            bytes = requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                            bytes = null;
                        }
                    }

                    return bytes;

                }
            };

            // 30 second timeout, no retries and a backoff multiplier of 1.0, so a slow document
            // fails after a single attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
            request.setTag("MEP_WF");
            RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }

    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
     * keeps a sibling such as "Workplace2" from matching "Workplace". Example: folder /d/Workplace
     * and file /d/Workplace/../a.pdf give /d/a.pdf, so false. An IOException also gives false.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Called by ConfirmListener with the validated addresses. Sends them with the description and
     * order id, then reports success or the server's message in a snackbar if the fragment is
     * still attached.
     */
    final void sendMail(List<String> mails, String desc, String orderId) {

        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/paymentsendmail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {
                    if (getActivity() != null) {
                        AppUtils.showSuccessSnackbar(getActivity(), "E-Mail gönderim işlemi tamamlandı...");
                    }

                } else {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    if (error.networkResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    } else if (error.networkResponse.statusCode == 400) {
                        AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                        Log.i("Splash", "Hatalı İstek");
                    } else if (error.networkResponse.statusCode == 500) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        Log.i("Splash", "Sunucu Erişim Hatası");
                    }
                }
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject body = new JsonObject();
                body.addProperty("userId", user.getUserId());
                body.addProperty("companyCode", user.getCompanyCode());
                body.addProperty("orderId", orderId);
                body.addProperty("mailList", gson.toJson(mails));
                body.addProperty("desc", desc);

                String requestBody = body.toString();
                byte[] bytes = null;

                if (requestBody != null) {
                    try {
                        bytes = requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        bytes = null;
                    }
                }

                return bytes;

            }
        };

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    /**
     * Toggles one contact, then syncs the select-all box and the counter. For example, 2 of 3
     * selected unticks select-all and shows "(2)", and 3 of 3 ticks it.
     */
    private void updateContactSelection(int pos) {
        contactAdapter.toggleSelection(pos);
        int count = contactAdapter.getSelectedCount();

        if (count == contactAdapter.getItemCount()) {
            ((AppCompatCheckBox) contactsDialog.findViewById(R.id.allContactCheck)).setChecked(true);
        } else {
            ((AppCompatCheckBox) contactsDialog.findViewById(R.id.allContactCheck)).setChecked(false);
        }


        // At zero the counter is hidden, select-all is unticked and the adapter's selection is
        // cleared.
        if (count == 0) {
            contactsDialog.findViewById(R.id.count).setVisibility(View.GONE);
            ((AppCompatCheckBox) contactsDialog.findViewById(R.id.allContactCheck)).setChecked(false);
            contactAdapter.clearSelection();
        } else {

            contactsDialog.findViewById(R.id.count).setVisibility(View.VISIBLE);
            ((TextView) contactsDialog.findViewById(R.id.count)).setText("(" + count + ")");
        }
    }

    /**
     * Sets up state before any view exists: the parser, the lists, paymentAdapter that
     * onCreateView attaches, the spinner labels, the user and the filter dialog. The early return
     * on a missing activity leaves all of these unset.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getActivity() == null) {
            return;
        }

        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

        payments = new ArrayList<>();
        profiles = new ArrayList<>();


        paymentAdapter = new PaymentLogAdapter(payments, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object item, int pos) {
                // A second click within 1000 ms is ignored; an accepted click only records its
                // time.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
            }

            @Override
            public void onItemLongClick(View v, Object item, int pos) {

            }
        });
        dateTypes = getResources().getStringArray(R.array.paymentdatetype);
        approveTypes = getResources().getStringArray(R.array.paymentapprovetype);
        if (getArguments() != null) {
            // The user arrives as JSON in the "user" argument.
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
        }

        showFilterDialog();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clears items added by the host before inflating the filter menu, so only that menu
        // shows.
        menu.clear();
        inflater.inflate(R.menu.menu_filter, menu);

        menu.findItem(R.id.filter).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Reshows the dialog built in onCreate, with its earlier selections.
                filterDialog.show();
                return true;
            }
        });
    }

    /**
     * Inflates the list screen, sets the toolbar as action bar and wires pull-to-refresh and swipe
     * actions. The views are assigned before loadPayments, whose callbacks use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crm_payments, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("Online Tahsilat Listesi");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }


        progressView = view.findViewById(R.id.progress);
        emptyView = view.findViewById(R.id.llEmptyBox);

        paymentList = view.findViewById(R.id.recyclerOnlinePayments);
        paymentList.setLayoutManager(new LinearLayoutManager(getContext()));
        paymentList.setAdapter(paymentAdapter);

        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPayments();
            }
        });


        // No drag directions; left and right swipes are both routed to itemListener.
        SwipeActionCallback callback = new SwipeActionCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, itemListener);
        callback.setRightText("Mail Gönder");
        callback.setRightIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_mail));
        callback.setRightColor(ContextCompat.getColor(getActivity(), R.color.blue_400));
        callback.setLeftColor(ContextCompat.getColor(getActivity(), R.color.green_400));
        callback.setLeftIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_file_download));
        callback.setLeftText("Dekont İndir");
        callback.setIconPadding((int) getResources().getDimension(R.dimen.spacing_xlarge));
        // Converts 18 sp to pixels: with a scaledDensity of 2 the text is 36 px.
        callback.setTextSize(18f * getResources().getDisplayMetrics().scaledDensity);

        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(paymentList);

        // The first load uses the default filters, before the filter dialog has ever been shown.
        loadPayments();

        return view;
    }
}
