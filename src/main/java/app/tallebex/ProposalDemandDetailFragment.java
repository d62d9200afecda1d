/*
 * Shows one proposal demand fetched from the server and lets an owner or an authorized user edit,
 * close or delete it. onCreate reads the proposal id and a JSON-encoded user from the arguments.
 * onCreateView binds every view, wires the listeners and then calls loadProposal, whose response
 * fills a read-only detail view and an edit form from one shared Proposal object. A floating
 * action button opens a small menu whose delete, edit and cancel entries depend on the isOwner,
 * canEdit and viewMode flags that the load and the menu clicks set. Saving copies the form into
 * that proposal and posts it, then reloads on success; a successful delete asks the target
 * fragment to reload and pops the back stack.
 */
package app.tallebex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import base.BaseActivity;

import adapter.ReloadListener;
import app.adapters.CurrencyWithIconAdapter;
import app.util2.AppUtils;
import app.util2.ViewAnimations;

import network.DocumentRequest;
import network.DocumentResponse;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import valvotec.mepsanwflow.R;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.Proposal;
import valvotec.model.ProposalHolder;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

/**
 * Also acts as the item-selected listener for the four currency spinners, where its only job is to
 * strip padding from the selected item's name view.
 */
public class ProposalDemandDetailFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * On save, statusSpinner's position is turned into a status code. Each currency spinner holds
     * General items, and the selected item's code is what gets stored on the proposal.
     */
    private AppCompatSpinner statusSpinner, totalCurrencySpinner, spendingCurrencySpinner,
            workmanCurrencySpinner, yearlyCurrencySpinner;
    /**
     * Read-only views for detail mode, except dateInput, which is the clickable date field of the
     * edit form and is filled with today's date when the view is created.
     */
    private TextView subjectText, benefitText, personNameText, departmentText, dateText, totalAmountText, spendingAmountText,
            statusText, workmanAmountText, yearlyAmountText, closeInfoText, dateInput;
    /**
     * The four result amounts. Save reads them only when the chosen status position is past 0 and
     * the proposal's authorization is "1".
     */
    private AppCompatEditText totalAmountEdit, spendingEdit, workmanEdit, yearlyAmountEdit;
    private EditText subjectEdit, benefitEdit;
    private Button saveButton;
    private CircularImageView profileImage;
    private FlexboxLayout flexboxDetail;
    /**
     * resultLayout wraps the result section; resultDetailLayout and resultEditLayout are its
     * read-only and editable halves, and the visibility code always switches them as a pair.
     */
    private View flexboxEditLayout, resultLayout, resultEditLayout, resultDetailLayout;
    /**
     * Comes from the "proposalDemandId" argument. It is sent in the load and delete bodies and
     * stamped onto each parsed proposal.
     */
    private String proposalId;
    /**
     * Day-month-year with a Turkish locale. It is used both to show the result date and to parse
     * the date typed or picked on save, so the displayed text and the parse pattern always agree.
     */
    private SimpleDateFormat dateFormat;
    private User user;
    /**
     * Configured in onCreate with a fixed date pattern. It parses every response envelope and
     * payload and serializes the proposal for saveProposal.
     */
    private Gson gson;
    /**
     * Stays null until the first successful load. The status spinner listener (once past position
     * 0), showEditView, showDetailView and the save button all read it, so they depend on a load
     * having succeeded first.
     */
    private Proposal proposal;
    private RelativeLayout progressLayout, detailLayout;
    /**
     * Grouped thousands with exactly two decimals, using the default locale's symbols. Under an
     * English locale, 1500 becomes "1,500.00".
     */
    private DecimalFormat amountFormat;
    /**
     * The target fragment, cast to ReloadListener in onCreate. A successful delete calls reload on
     * it.
     */
    private ReloadListener callback;
    /**
     * addFab opens and closes the menu. editFab and deleteFab are looked up, but the click
     * listeners sit on the surrounding layouts.
     */
    private FloatingActionButton addFab, editFab, deleteFab;
    /**
     * backDrop is visible only while the menu is expanded, and tapping it collapses the menu. The
     * other three are the menu entries for delete, edit and cancel-edit.
     */
    private View backDrop, deleteLayout, editLayout, editCancelLayout;
    /**
     * One checkbox for each of the eight boolean waste flags on Proposal. loadProposal checks them
     * and the save button reads them back.
     */
    private AppCompatCheckBox irregularityCheckBox, overproductionCheckBox, overTaskCheckBox, overMovingCheckBox,
            waitCheckBox, unnecessaryMovementCheckBox, overstockCheckBox, otherCheckBox;
    /**
     * expanded tracks the menu state. isOwner and canEdit are only ever set to true, by
     * loadProposal. viewMode is true while the detail view shows. fabEnabled gates the scroll
     * listener's hiding and showing of addFab.
     */
    private boolean expanded = false, isOwner = false, canEdit = false, viewMode = true, fabEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Nothing here touches views; they are bound later in onCreateView.
        super.onCreate(savedInstanceState);
        // Makes the host call onCreateOptionsMenu, which this fragment uses to clear the menu.
        setHasOptionsMenu(true);
        // Dates in responses and in the saved proposal use this pattern. The trailing Z is a
        // quoted literal rather than a zone, so SimpleDateFormat reads and writes the time in the
        // device's default time zone.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));

        // With no arguments, proposalId and user stay null, and the request bodies later read
        // user.
        if (getArguments() != null) {
            proposalId = getArguments().getString("proposalDemandId");
            // The user is parsed with a plain Gson, not the date-configured one.
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
        }
        callback = (ReloadListener) getTargetFragment();
        // Used only to render the four result amounts in loadProposal.
        amountFormat = new DecimalFormat("#,###,###,###,##0.00");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing before the super call removes any items already added to the shared menu, so
        // this screen shows none.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_proposal_dem_detail, container, false);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("Bireysel Öneri Form Detayı");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        // Installs this screen's toolbar as the action bar. The cast requires the host activity to
        // be a BaseActivity.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setSupportActionBar(toolbar);
        }
        profileImage = rootView.findViewById(R.id.prof_image);
        progressLayout = rootView.findViewById(R.id.progress);
        detailLayout = rootView.findViewById(R.id.detail);
        closeInfoText = rootView.findViewById(R.id.close_info);

        // Placeholder avatar, replaced only if loadProfileImage returns non-empty image bytes.
        profileImage.setImageResource(R.mipmap.ic_user_4);
        personNameText = rootView.findViewById(R.id.person_name);
        departmentText = rootView.findViewById(R.id.department);
        subjectText = rootView.findViewById(R.id.tvSubject);
        benefitText = rootView.findViewById(R.id.tvBenefit);
        statusText = rootView.findViewById(R.id.tvStatus);
        saveButton = rootView.findViewById(R.id.btn_save);

        NestedScrollView nestedContentLayout = rootView.findViewById(R.id.nested_content);
        // Scrolling down hides addFab and scrolling up shows it; for example, scrollY 120 with
        // oldScrollY 80 hides it. When fabEnabled is false the listener does nothing, so a hidden
        // FAB does not come back on scroll.
        nestedContentLayout.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (!fabEnabled) {
                    return;
                }
                if (scrollY > oldScrollY) {
                    addFab.hide();
                } else {
                    addFab.show();
                }
            }
        });

        dateText = rootView.findViewById(R.id.tvDate);
        spendingAmountText = rootView.findViewById(R.id.tvSpendingAmount);
        workmanAmountText = rootView.findViewById(R.id.tvWorkmanAmount);
        totalAmountText = rootView.findViewById(R.id.tvTotalAmount);
        yearlyAmountText = rootView.findViewById(R.id.tvYearlyAmount);
        statusSpinner = rootView.findViewById(R.id.edtSpinnerStatus);
        subjectEdit = rootView.findViewById(R.id.edtSubject);
        benefitEdit = rootView.findViewById(R.id.edtBenefit);
        resultLayout = rootView.findViewById(R.id.resultLayout);
        resultDetailLayout = rootView.findViewById(R.id.resultDetailLayout);
        resultEditLayout = rootView.findViewById(R.id.resultEditLayout);
        dateInput = rootView.findViewById(R.id.edtDate);
        spendingEdit = rootView.findViewById(R.id.edtSpending);
        workmanEdit = rootView.findViewById(R.id.edtWorkman);
        totalAmountEdit = rootView.findViewById(R.id.edtTotalAmount);
        yearlyAmountEdit = rootView.findViewById(R.id.edtYearlyAmount);
        spendingCurrencySpinner = rootView.findViewById(R.id.edtSpendingCurrency);
        workmanCurrencySpinner = rootView.findViewById(R.id.edtWorkmanCurrency);
        totalCurrencySpinner = rootView.findViewById(R.id.edtTotalAmountCurrency);
        yearlyCurrencySpinner = rootView.findViewById(R.id.edtYearlyAmountCurrency);
        // All four currency spinners share this fragment's onItemSelected.
        totalCurrencySpinner.setOnItemSelectedListener(this);
        spendingCurrencySpinner.setOnItemSelectedListener(this);
        workmanCurrencySpinner.setOnItemSelectedListener(this);
        yearlyCurrencySpinner.setOnItemSelectedListener(this);

        // The status choices come from a string array resource. Save maps position 0 to A, 1 to B
        // and any later position to C.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.proposalDemandStatus)));
        statusSpinner.setAdapter(arrayAdapter);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position > 0 is checked first, so the spinner's initial selection at 0 never
                // reads proposal, which is still null before the load returns. Choosing a later
                // status with authorization "1" swaps the result section to its editable half.
                if (position > 0 && proposal.getAuthorization().equals("1")) {
                    resultLayout.setVisibility(View.VISIBLE);
                    resultDetailLayout.setVisibility(View.GONE);
                    resultEditLayout.setVisibility(View.VISIBLE);
                } else {
                    resultLayout.setVisibility(View.GONE);
                    resultDetailLayout.setVisibility(View.VISIBLE);
                    resultEditLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Only the outer result layout is hidden here; its two halves keep their current
                // visibility.
                resultLayout.setVisibility(View.GONE);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subject and benefit are checked first. Each failed check puts the error on its
                // field and returns without sending anything.
                if (TextUtils.isEmpty(subjectEdit.getText())) {
                    subjectEdit.setError(getString(R.string.requireField));
                    return;
                }
                if (TextUtils.isEmpty(benefitEdit.getText())) {
                    benefitEdit.setError(getString(R.string.requireField));
                    return;
                }
                // From here on the fields of the shared proposal are overwritten in place. If a
                // later required check returns, those in-memory changes stay without being posted.
                proposal.setSubject(subjectEdit.getText().toString());
                proposal.setBenefit(benefitEdit.getText().toString());
                // Each checkbox maps back to the same flag loadProposal used to check it. For
                // example, overMovingCheckBox maps to overload, overTaskCheckBox to
                // extremeOperation, and unnecessaryMovementCheckBox to unneccessary.
                proposal.setIrregularity(irregularityCheckBox.isChecked());
                proposal.setOverproduction(overproductionCheckBox.isChecked());
                proposal.setOverload(overMovingCheckBox.isChecked());
                proposal.setUnneccessary(unnecessaryMovementCheckBox.isChecked());
                proposal.setWaiting(waitCheckBox.isChecked());
                proposal.setOverstock(overstockCheckBox.isChecked());
                proposal.setExtremeOperation(overTaskCheckBox.isChecked());
                proposal.setOther(otherCheckBox.isChecked());

                // Spinner position maps to status: 0 → "A", 1 → "B", any other position → "C". The
                // four result amounts are required only when the status is not "A". Without
                // authorization "1" the result inputs stay hidden, so the status stays "A".
                if (statusSpinner.getSelectedItemPosition() > 0 && proposal.getAuthorization().equals("1")) {
                    if (statusSpinner.getSelectedItemPosition() == 1)
                        proposal.setStatus("B");
                    else
                        proposal.setStatus("C");
                    // Checked in order: spending, workmanship, total, yearly. Text that is only
                    // whitespace counts as empty, and only the first empty field gets an error.
                    if (spendingEdit.getText() == null || TextUtils.isEmpty(spendingEdit.getText().toString().trim())) {
                        spendingEdit.setError(getString(R.string.requireField));
                        return;
                    }
                    if (workmanEdit.getText() == null || TextUtils.isEmpty(workmanEdit.getText().toString().trim())) {
                        workmanEdit.setError(getString(R.string.requireField));
                        return;
                    }
                    if (totalAmountEdit.getText() == null || TextUtils.isEmpty(totalAmountEdit.getText().toString().trim())) {
                        totalAmountEdit.setError(getString(R.string.requireField));
                        return;
                    }
                    if (yearlyAmountEdit.getText() == null || TextUtils.isEmpty(yearlyAmountEdit.getText().toString().trim())) {
                        yearlyAmountEdit.setError(getString(R.string.requireField));
                        return;
                    }
                    try {
                        // Text that does not match the day-month-year pattern falls back to the
                        // current date and time instead of blocking the save.
                        proposal.setDateResult(dateFormat.parse(dateInput.getText().toString()));
                    } catch (ParseException e) {
                        proposal.setDateResult(new Date());
                    }

                    // Each amount is stored as an int, paired with the code of its own currency
                    // spinner's selected General item.
                    proposal.setSpending(Integer.parseInt(spendingEdit.getText().toString()));
                    proposal.setSpendingCurr(((General) spendingCurrencySpinner.getSelectedItem()).getCode());
                    proposal.setWorkmanship(Integer.parseInt(workmanEdit.getText().toString()));
                    proposal.setWorkmanshipCurr(((General) workmanCurrencySpinner.getSelectedItem()).getCode());
                    proposal.setAmount(Integer.parseInt(totalAmountEdit.getText().toString()));
                    proposal.setAmountCurr(((General) totalCurrencySpinner.getSelectedItem()).getCode());
                    proposal.setYearlyamount(Integer.parseInt(yearlyAmountEdit.getText().toString()));
                    proposal.setYearlyCurr(((General) yearlyCurrencySpinner.getSelectedItem()).getCode());
                } else
                    proposal.setStatus("A");

                // Reached once every check has passed. The whole proposal, including fields this
                // form does not show, is posted as loaded and modified.
                saveProposal();
            }
        });

        flexboxDetail = rootView.findViewById(R.id.flexboxDetail);
        flexboxEditLayout = rootView.findViewById(R.id.edtFlexboxLayout);
        // Defaults to today. The picker below cannot go earlier than that.
        dateInput.setText(dateFormat.format(Calendar.getInstance().getTime()));
        dateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // The picker opens on today's date. monthOfYear is zero-based like Calendar.MONTH,
                // so it is passed straight through. The time of day left in cal is dropped when
                // the text is formatted.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, monthOfYear);
                        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        dateInput.setText(dateFormat.format(cal.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setThemeDark(false);
                datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
                // Days before today cannot be picked.
                datePickerDialog.setMinDate(calendar);
                // Uses the activity's fragment manager under a fixed tag, so it needs an attached
                // activity.
                datePickerDialog.show(getActivity().getSupportFragmentManager(), "datepick");
            }
        });

        backDrop = rootView.findViewById(R.id.back_drop);
        deleteFab = rootView.findViewById(R.id.fab_del);
        editFab = rootView.findViewById(R.id.fab_edit);
        addFab = rootView.findViewById(R.id.fab_add);
        deleteLayout = rootView.findViewById(R.id.lyt_delete);
        editLayout = rootView.findViewById(R.id.lyt_edit);
        editCancelLayout = rootView.findViewById(R.id.lyt_editcancel);
        // The menu starts collapsed: both entries hidden and reset for their slide-up animation,
        // and the backdrop gone.
        ViewAnimations.hideAndReset(deleteLayout);
        ViewAnimations.hideAndReset(editLayout);
        backDrop.setVisibility(View.GONE);

        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both addFab and the backdrop toggle the menu. The backdrop passes addFab so the
                // rotation animation always runs on the FAB.
                toggleFabMenu(v);
            }
        });

        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMenu(addFab);
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation cannot be dismissed by tapping outside. Only the positive
                // button calls deleteProposal, and the negative one just cancels the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Bireysel Öneri Formunu silmek istediğinize emin misiniz?");
                builder.setCancelable(false)
                        .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deleteProposal();
                            }
                        })
                        .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
                // The menu collapses as soon as the dialog shows, whatever the user then chooses.
                toggleFabMenu(addFab);
            }
        });

        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditView();
                // viewMode is set before the toggle, so this collapse hides the cancel entry and
                // removes the edit entry. The next expand then offers cancel-edit instead of edit.
                viewMode = false;
                toggleFabMenu(addFab);
            }
        });

        editCancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailView();
                // The reverse of the edit entry: restoring viewMode before collapsing makes the
                // next expand offer edit again. Form contents are left as they were, not reloaded.
                viewMode = true;
                toggleFabMenu(addFab);
            }
        });

        // Bound before loadProposal runs, because its response sets these checkboxes.
        irregularityCheckBox = rootView.findViewById(R.id.proposalIrregularity);
        overproductionCheckBox = rootView.findViewById(R.id.proposalOverproduction);
        overMovingCheckBox = rootView.findViewById(R.id.proposalOverMoving);
        unnecessaryMovementCheckBox = rootView.findViewById(R.id.proposalUnnecessaryMovement);
        waitCheckBox = rootView.findViewById(R.id.proposalWait);
        overstockCheckBox = rootView.findViewById(R.id.proposalOverstock);
        overTaskCheckBox = rootView.findViewById(R.id.proposalOverTask);
        otherCheckBox = rootView.findViewById(R.id.proposalOther);

        // Called last, after every view field that the response touches is bound.
        loadProposal();
        return rootView;
    }

    /**
     * POSTs user, company and proposal id. On success it fills both the detail and edit views,
     * sets ownership and edit rights, loads the currency lists and applies the closed-status
     * banner. It is also called after every successful save to re-render. Progress is hidden for
     * any response, whether or not it carries an error, and for a failed request.
     */
    private void loadProposal() {
        // The three request methods below share this pattern: a POST with a JSON body built in
        // getBody, a shared tag, and the singleton queue.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/proposal", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The views below are filled with the activity's inflater and context, which a
                // screen already left no longer has.
                if (!isAdded()) return;

                // The envelope carries an error flag, a message and a data payload. The payload is
                // parsed a second time into a ProposalHolder, which holds the proposal and its
                // four currency lists.
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                if (!generalResponse.isHasError()) {
                    ProposalHolder holder = gson.fromJson(generalResponse.getData(), ProposalHolder.class);
                    proposal = holder.getProposal();
                    // Stamps the id this screen was opened with onto the parsed proposal, so the
                    // object later serialized by saveProposal carries that id.
                    proposal.setId(proposalId);

                    // The avatar is fetched as a separate request keyed by the personnel code, so
                    // it can arrive after the rest of the screen.
                    loadProfileImage(proposal.getPersonel().getCode());
                    personNameText.setText(proposal.getPersonel().getName());
                    departmentText.setText(proposal.getDeptName());

                    subjectText.setText(proposal.getSubject());
                    benefitText.setText(proposal.getBenefit());
                    statusText.setText(proposal.getStatusDesc());

                    subjectEdit.setText(proposal.getSubject());
                    benefitEdit.setText(proposal.getBenefit());
                    // Cleared first so a reload after saving does not add the flag chips a second
                    // time.
                    flexboxDetail.removeAllViews();
                    // For each of the eight flags, a chip is added to the detail view and the
                    // matching checkbox is set. Both branches set the checkbox explicitly, so a
                    // reload also unchecks boxes the server cleared.
                    if (proposal.isIrregularity()) {
                        addFlag(flexboxDetail, "Düzensizlik");
                        irregularityCheckBox.setChecked(true);
                    } else {
                        irregularityCheckBox.setChecked(false);
                    }
                    if (proposal.isOverproduction()) {
                        addFlag(flexboxDetail, "Aşırı Üretim");
                        overproductionCheckBox.setChecked(true);
                    } else {
                        overproductionCheckBox.setChecked(false);
                    }
                    if (proposal.isExtremeOperation()) {
                        addFlag(flexboxDetail, "Fazla İşlem");
                        overTaskCheckBox.setChecked(true);
                    } else {
                        overTaskCheckBox.setChecked(false);
                    }
                    if (proposal.isOverload()) {
                        addFlag(flexboxDetail, "Fazla Taşıma");
                        overMovingCheckBox.setChecked(true);
                    } else {
                        overMovingCheckBox.setChecked(false);
                    }
                    if (proposal.isOverstock()) {
                        addFlag(flexboxDetail, "Fazla Stok");
                        overstockCheckBox.setChecked(true);
                    } else {
                        overstockCheckBox.setChecked(false);
                    }
                    if (proposal.isUnneccessary()) {
                        addFlag(flexboxDetail, "Gereksiz Hareket");
                        unnecessaryMovementCheckBox.setChecked(true);
                    } else {
                        unnecessaryMovementCheckBox.setChecked(false);
                    }
                    if (proposal.isWaiting()) {
                        addFlag(flexboxDetail, "Bekleme");
                        waitCheckBox.setChecked(true);
                    } else {
                        waitCheckBox.setChecked(false);
                    }
                    if (proposal.isOther()) {
                        addFlag(flexboxDetail, "Diğer");
                        otherCheckBox.setChecked(true);
                    } else {
                        otherCheckBox.setChecked(false);
                    }

                    // The owner is the personnel record whose id equals the signed-in user's id.
                    // Ownership grants both delete and edit.
                    if (proposal.getPersonel().getId().equals(user.getUserId())) {
                        canEdit = true;
                        isOwner = true;
                    }
                    // Authorization "1" grants editing without ownership, so such a user gets the
                    // edit entry but not the delete entry.
                    if (proposal.getAuthorization().equals("1")) {
                        canEdit = true;
                    }

                    // isOwner is only set together with canEdit, so this test amounts to no edit
                    // rights at all.
                    if (!canEdit && !isOwner) {
                        addFab.setVisibility(View.GONE);
                        fabEnabled = false;
                    }
                    // Each currency spinner gets its own list from the holder and is preselected
                    // with selectTryCurrency.
                    CurrencyWithIconAdapter totalCurrensyAdapter = new CurrencyWithIconAdapter(getActivity(), holder.getAmountCurr());
                    totalCurrencySpinner.setAdapter(totalCurrensyAdapter);
                    selectTryCurrency(totalCurrencySpinner, holder.getAmountCurr());
                    CurrencyWithIconAdapter spendingCurrencyAdapter = new CurrencyWithIconAdapter(getActivity(), holder.getSpendingCurr());
                    spendingCurrencySpinner.setAdapter(spendingCurrencyAdapter);
                    selectTryCurrency(spendingCurrencySpinner, holder.getSpendingCurr());
                    CurrencyWithIconAdapter workmanCurrencyAdapter = new CurrencyWithIconAdapter(getActivity(), holder.getWorkmanshipCurr());
                    workmanCurrencySpinner.setAdapter(workmanCurrencyAdapter);
                    selectTryCurrency(workmanCurrencySpinner, holder.getWorkmanshipCurr());
                    CurrencyWithIconAdapter yearlyCurrencyAdapter = new CurrencyWithIconAdapter(getActivity(), holder.getYearlyCurr());
                    yearlyCurrencySpinner.setAdapter(yearlyCurrencyAdapter);
                    selectTryCurrency(yearlyCurrencySpinner, holder.getYearlyCurr());

                    // With no result date, dateText keeps whatever text it already had.
                    if (proposal.getDateResult() != null) {
                        dateText.setText(dateFormat.format(proposal.getDateResult()));
                    }

                    // Each amount is formatted and followed by its currency code. For example,
                    // spending 1500 with code "TRY" shows as "1,500.00 TRY" under an English
                    // locale.
                    spendingAmountText.setText(amountFormat.format(proposal.getSpending()) + " " + proposal.getSpendingCurr());
                    workmanAmountText.setText(amountFormat.format(proposal.getWorkmanship()) + " " + proposal.getWorkmanshipCurr());
                    totalAmountText.setText(amountFormat.format(proposal.getAmount()) + " " + proposal.getAmountCurr());
                    yearlyAmountText.setText(amountFormat.format(proposal.getYearlyamount()) + " " + proposal.getYearlyCurr());

                    // Statuses B and C are closed states: a banner shows, the FAB is hidden and
                    // scroll-driven showing is turned off. Any other status hides the banner.
                    if (proposal.getStatus().equals("B")) {
                        closeInfoText.setText("Öneri Kabul Edilmiştir...");
                        closeInfoText.setVisibility(View.VISIBLE);
                        addFab.setVisibility(View.GONE);
                        fabEnabled = false;
                    } else if (proposal.getStatus().equals("C")) {
                        closeInfoText.setText("Öneri Kabul Reddedilmiştir...");
                        closeInfoText.setVisibility(View.VISIBLE);
                        addFab.setVisibility(View.GONE);
                        fabEnabled = false;
                    } else {
                        closeInfoText.setVisibility(View.GONE);
                        addFab.setVisibility(View.VISIBLE);
                        fabEnabled = true;
                    }
                    // Every successful load, including the one after a save, returns the screen to
                    // detail mode.
                    showDetailView();
                } else {
                    // The server's own message is shown when the envelope reports an error.
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                    } else {
                        Toast.makeText(getActivity(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs for both envelope outcomes, so the spinner never stays up after a response.
                progressLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request only the progress view is hidden; the detail layout's
                // visibility is left unchanged.
                progressLayout.setVisibility(View.GONE);
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                } else {
                    Toast.makeText(detailLayout.getContext().getApplicationContext(), detailLayout.getContext().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }
            }
        }
        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body carries the user id, company code and proposal id. It is sent as UTF-8
                // JSON bytes.
                JsonObject body = new JsonObject();
                body.addProperty("userId", user.getUserId());
                body.addProperty("companyCode", user.getCompanyCode());
                body.addProperty("proposalId", proposalId);
                String requestBody = body.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // A common tag lets the queue cancel all of this screen's requests together by tag.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Removes all padding from the currency name inside the selected item's view.
        TextView tv = view.findViewById(R.id.currency_name);
        tv.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Hides the read-only texts and chips and shows the edit fields, the status spinner, the
     * checkbox area and the save button.
     */
    private void showEditView() {
        subjectText.setVisibility(View.GONE);
        benefitText.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        flexboxDetail.setVisibility(View.GONE);
        saveButton.setVisibility(View.VISIBLE);
        subjectEdit.setVisibility(View.VISIBLE);
        benefitEdit.setVisibility(View.VISIBLE);
        statusSpinner.setVisibility(View.VISIBLE);
        flexboxEditLayout.setVisibility(View.VISIBLE);
        // The editable result half appears only with authorization "1" on a proposal that is not
        // in status A. Otherwise the result layouts keep the state showDetailView left them in.
        if (proposal.getAuthorization().equals("1") && !proposal.getStatus().equals("A")) {
            resultLayout.setVisibility(View.VISIBLE);
            resultDetailLayout.setVisibility(View.GONE);
            resultEditLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The mirror of showEditView. loadProposal calls it after each successful load, and the
     * cancel-edit entry calls it too.
     */
    private void showDetailView() {
        subjectText.setVisibility(View.VISIBLE);
        benefitText.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        flexboxDetail.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.GONE);
        subjectEdit.setVisibility(View.GONE);
        benefitEdit.setVisibility(View.GONE);
        statusSpinner.setVisibility(View.GONE);
        flexboxEditLayout.setVisibility(View.GONE);
        // The result section appears only once the proposal has left status A, and always in its
        // read-only half.
        if (!proposal.getStatus().equals("A")) {
            resultLayout.setVisibility(View.VISIBLE);
        } else {
            resultLayout.setVisibility(View.GONE);
        }
        resultEditLayout.setVisibility(View.GONE);
        resultDetailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Selects the first entry whose name, not code, is "TRY"; otherwise it falls back to position
     * 0. For example, a list named USD, TRY, EUR selects position 1.
     */
    private void selectTryCurrency(AppCompatSpinner spinner, List<General> listCurrency) {
        for (int i = 0; i < listCurrency.size(); i++) {
            if (listCurrency.get(i).getName().equals("TRY")) {
                spinner.setSelection(i, true);
                return;
            }
        }
        spinner.setSelection(0);
    }

    private void toggleFabMenu(View v) {
        // rotateToggle returns the resulting state, which becomes the new value of expanded. The
        // following branches show or hide the entries to match.
        expanded = ViewAnimations.rotateToggle(v, !expanded);

        if (expanded) {
            // The delete entry takes part only for the owner. Edit appears only in view mode for
            // users who can edit, and cancel-edit appears only in edit mode. A viewer without
            // rights gets neither edit entry.
            if (isOwner) {
                ViewAnimations.showSlideUp(deleteLayout);
            }
            if (canEdit && viewMode) {
                editLayout.setVisibility(View.VISIBLE);
                ViewAnimations.showSlideUp(editLayout);
                editCancelLayout.setVisibility(View.GONE);
            } else if (!viewMode) {
                editCancelLayout.setVisibility(View.VISIBLE);
                ViewAnimations.showSlideUp(editCancelLayout);
                editLayout.setVisibility(View.GONE);
            }
            // The backdrop follows the menu state so a tap outside the entries can collapse it.
            backDrop.setVisibility(View.VISIBLE);
        } else {
            if (isOwner) {
                ViewAnimations.hideSlideDown(deleteLayout);
            }
            if (canEdit && viewMode) {
                editLayout.setVisibility(View.VISIBLE);
                ViewAnimations.hideSlideDown(editLayout);
                editCancelLayout.setVisibility(View.GONE);
            } else if (!viewMode) {
                editCancelLayout.setVisibility(View.VISIBLE);
                ViewAnimations.hideSlideDown(editCancelLayout);
                editLayout.setVisibility(View.GONE);
            }
            backDrop.setVisibility(View.GONE);
        }
    }

    private void addFlag(FlexboxLayout flexbox, String title) {
        // Inflated with a null root, so any layout parameters on the item's root are not applied.
        // The flexbox's defaults are used instead.
        TextView tv = (TextView) getLayoutInflater().inflate(R.layout.item_proposal_demand, null, false);
        // Sets only the left padding, converted from 7 dp; the other three paddings keep their
        // inflated values.
        tv.setPadding(AppUtils.dpToPx(getActivity(), 7), tv.getPaddingTop(), tv.getPaddingRight(), tv.getPaddingBottom());
        // A leading space separates the title from whatever the item layout draws before it.
        tv.setText(" " + title);
        flexbox.addView(tv);
    }

    /**
     * Uses the same body as loadProposal: user id, company code and proposal id.
     */
    private void deleteProposal() {
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/proposaldelete", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                if (!generalResponse.isHasError()) {
                    // The target fragment reloads before this screen leaves. The back stack is
                    // popped only when an activity is attached.
                    callback.reload();
                    if (getActivity() != null) {
                        AppUtils.showSuccessSnackbar(getActivity(), getString(R.string.approvalProposalDeleteActionInfo));
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        Toast.makeText(detailLayout.getContext().getApplicationContext(), detailLayout.getContext().getString(R.string.approvalProposalDeleteActionInfo), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (getActivity() != null) {
                        AppUtils.showSuccessSnackbar(getActivity(), generalResponse.getMessage());
                    } else {
                        Toast.makeText(detailLayout.getContext().getApplicationContext(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                // Progress is hidden and details shown for both envelope outcomes.
                progressLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                } else {
                    Toast.makeText(detailLayout.getContext().getApplicationContext(), detailLayout.getContext().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                }
            }
        }
        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject body = new JsonObject();
                // The delete request identifies the proposal only by the id from the arguments.
                body.addProperty("userId", user.getUserId());
                body.addProperty("companyCode", user.getCompanyCode());
                body.addProperty("proposalId", proposalId);
                String requestBody = body.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Tagged like the other requests so they can be cancelled together.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Posts the in-memory proposal built by the save button. Success sets viewMode back to true,
     * shows the FAB and calls loadProposal, whose response re-renders the screen and switches to
     * detail mode.
     */
    private void saveProposal() {
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/demand/saveproposal", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);

                if (!generalResponse.isHasError()) {
                    viewMode = true;
                    // Shows the FAB even if it was hidden by scrolling while editing.
                    addFab.show();
                    // The reload starts before the success message is shown. The screen updates
                    // when the reload response arrives.
                    loadProposal();
                    if (getActivity() != null) {
                        AppUtils.showSuccessSnackbar(getActivity(), getString(R.string.approvalProposalUpdateActionInfo));
                    } else {
                        Toast.makeText(detailLayout.getContext().getApplicationContext(), detailLayout.getContext().getString(R.string.approvalProposalUpdateActionInfo), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                    } else {
                        Toast.makeText(detailLayout.getContext().getApplicationContext(), generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    // Only statuses 400 and 500 show a message. Any other HTTP status falls
                    // through the switch silently.
                    switch (response.statusCode) {
                        case 400:
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                            } else {
                                Toast.makeText(detailLayout.getContext().getApplicationContext(), "Beklenmeyen hata!", Toast.LENGTH_SHORT).show();
                            }
                            Log.i("Splash", "Hatalı İstek");
                            break;
                        case 500:
                            if (getActivity() != null) {
                                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            } else {
                                Toast.makeText(detailLayout.getContext().getApplicationContext(), detailLayout.getContext().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                            }
                            Log.i("Splash", "Sunucu Erişim Hatası");
                            break;
                    }
                } else {
                    if (getActivity() != null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    } else {
                        Toast.makeText(detailLayout.getContext().getApplicationContext(), detailLayout.getContext().getString(R.string.er_service), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject body = new JsonObject();
                body.addProperty("userId", user.getUserId());
                body.addProperty("companyCode", user.getCompanyCode());
                // addProperty with a string nests the proposal as a JSON-encoded string inside the
                // body, not as an object. Its dates use the gson pattern set in onCreate.
                body.addProperty("proposal", gson.toJson(proposal));
                String requestBody = body.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Sent through the same queue and tag as the load and delete requests.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    private void loadProfileImage(final String personCode){
        // The response carries raw document bytes. Only a non-empty array with an attached
        // activity is decoded and put into the avatar.
        Request<DocumentResponse> request=new DocumentRequest(Request.Method.POST, "https://extranet.example/workflow/docs", new Response.Listener<DocumentResponse>() {
            @Override
            public void onResponse(DocumentResponse response) {
                if(getActivity() != null && response.getData().length>0){
                    Bitmap bitmap= BitmapFactory.decodeByteArray(response.getData(),0,response.getData().length);
                    profileImage.setImageBitmap(bitmap);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed image request only shows a message. The placeholder avatar stays.
                error.printStackTrace();
                if (getActivity() != null) {
                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.loadingImageError));
                } else {
                    Toast.makeText(detailLayout.getContext().getApplicationContext(), detailLayout.getContext().getString(R.string.loadingImageError), Toast.LENGTH_SHORT).show();
                }
            }
        }){

            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject body = new JsonObject();
                // The body holds just the personnel code passed in by loadProposal.
                body.addProperty("personCode", personCode);
                String requestBody = body.toString();
                try {
                    return  requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Tagged like the other requests so it can be cancelled along with them.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }


}
