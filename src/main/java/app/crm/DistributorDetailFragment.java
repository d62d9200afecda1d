/*
 * Shows one customer's AKR, LPG and CNG distributor choices with their serial codes, plus a list
 * of visit forms, and lets users with the MWPL-B10101010 authorization edit them inline.
 * loadDistributors posts the user and customer ids, parses the reply into distributorHolder, then
 * showDistributorDetails fills the read-only labels and the form list, and setupEditors seeds the
 * spinners and code fields from those labels. The options menu toggles between detail and edit
 * mode and, in edit mode, attaches swipe actions that edit or delete forms. saveDistributor copies
 * the editor values into the Distributor taken from distributorHolder, and updateDistributor posts
 * it. hasChanges, set by the spinner listeners and text watchers, decides whether hiding the
 * fragment prompts the user to save.
 */
package app.crm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.Distributor;
import valvotec.model.DistributorHolder;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.User;
import valvotec.model.VisitForm;

import app.adapters.CurrencyWithIconAdapter;
import app.adapters.VisitFormAdapter;
import app.ui.SwipeActionCallback;
import app.util2.AppUtils;

import adapter.ItemClickListener;
import adapter.SwipeActionListener;

// DistributorDetailFragment — shows a customer's AKR/LPG/CNG distributors
// and visit forms, and lets the user edit the distributor selections and
// codes inline.
public class DistributorDetailFragment extends Fragment
{
    /**
     * Only a successful loadDistributors reply swaps these two layouts, hiding the progress layout
     * and showing the content layout; a failed load leaves them untouched.
     */
    private RelativeLayout progressLayout, contentLayout;
    /**
     * Built in onCreate with a fixed date pattern and used by every request, both to parse
     * GeneralResponse replies and to serialize the Distributor sent by updateDistributor.
     */
    private Gson gson;
    /**
     * user is rebuilt from the JSON argument in onCreate, and userId is copied from it;
     * user.hasAuth gates the menu, the swipe actions and the add-form button.
     */
    private String userId, customerId;
    private User user;

    private LinearLayout distEditLayout, distDetailLayout;
    private RecyclerView formList;
    private boolean loaded = false;
    private ImageButton addFormButton;
    private TextView akrName, akrCode, lpgName, lpgCode, cngName, cngCode;
    private AppCompatEditText akrCodeEdit, lpgCodeEdit, cngCodeEdit;
    private AppCompatSpinner akrSpinner, lpgSpinner, cngSpinner;
    private LinearLayout formLayout;
    private SwipeActionCallback swipeCallback;
    private ItemTouchHelper touchHelper;
    /**
     * Stays null until the first successful load, so showDistributorDetails, setupEditors and
     * saveDistributor can only run after a reply has been parsed.
     */
    private DistributorHolder distributorHolder;
    /**
     * The same list instance is handed to formAdapter in onCreate, so it is only changed in place
     * with clear, addAll and remove, never reassigned.
     */
    private List<VisitForm> forms;
    private VisitFormAdapter formAdapter;
    /**
     * True means the read-only layout is showing; only showDetailMode and showEditMode change it,
     * and the edit menu item reads it to decide which way to toggle.
     */
    private boolean detailMode = true;
    /**
     * Set by the spinner listeners after their first callback and by every code-field text change,
     * and cleared after a successful save or when the prompt in setUserVisibleHint is answered.
     */
    private boolean hasChanges = false;
    /**
     * Kept as fields so setupEditors can detach the previous watchers before it rewrites the
     * fields' text.
     */
    private TextWatcher akrWatcher, lpgWatcher, cngWatcher;

    // Guard flags so the distributor spinners' auto-fired first selection
    // doesn't immediately count as a user edit.
    private boolean akrSpinnerReady = false;
    private boolean lpgSpinnerReady = false;
    private boolean cngSpinnerReady = false;

    public DistributorDetailFragment()
    {
    }

    /**
     * Creates the fragment for the given user and customer, passing the
     * values to it as arguments.
     */
    public static DistributorDetailFragment newInstance(User user, String customerId, boolean isPotential)
    {
        // The User is stored as JSON text under "user", and onCreate parses it back; the customer
        // id and the potential flag are stored under their own keys.
        Gson gson = new Gson();
        DistributorDetailFragment fragment = new DistributorDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putString("user", gson.toJson(user));
        bundle.putString("customerId", customerId);
        bundle.putBoolean("isPotential", isPotential);
        fragment.setArguments(bundle);
        return fragment;
    }

    /** Swipe (slide) actions on the visit-form list: right edits, any other direction deletes. */
    private SwipeActionListener swipeListener = new SwipeActionListener()
    {
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, final int direction, final int position)
        {
            // The form is looked up by the holder's current adapter position, while the position
            // argument is what later refreshes or removes the row.
            final VisitForm vform = forms.get(viewHolder.getAdapterPosition());

            // The callback is built with only LEFT and RIGHT swipe directions, so a right swipe
            // opens the edit dialog and a left swipe leads to the delete branch.
            if (direction == ItemTouchHelper.RIGHT)
            {
                // Editing an existing form uses the same authorization as adding one; the dialog
                // receives this form's id in place of the -1 that the add button sends.
                if (user.hasAuth("MWPL-B10101010"))
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", userId);
                    bundle.putString("customerId", customerId);
                    bundle.putInt("formId", vform.getId());
                    VisitFormDialog dialog = new VisitFormDialog();
                    dialog.setArguments(bundle);
                    dialog.show(getChildFragmentManager(), "test");
                    // Notifying the row makes the adapter redraw it in its normal place after the
                    // swipe moved it away; every branch does this except a confirmed delete, which
                    // waits for deleteForm to remove the row.
                    formAdapter.notifyItemChanged(position);
                }
                else
                {
                    formAdapter.notifyItemChanged(position);
                    AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.notAuthMessage));
                }
            }
            else
            {
                // Deleting needs its own authorization, MWPL-B10101020, and goes through a
                // confirmation dialog first.
                if (user.hasAuth("MWPL-B10101020"))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Formu Silmek İstediğinize Emin Misiniz?");
                    // setCancelable(false) stops the dialog from being dismissed by touching
                    // outside or pressing back, so one of the two buttons has to run.
                    builder.setCancelable(false).setPositiveButton("Evet", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    // Sends the form id as text together with the fixed status
                                    // value "F" to the delete endpoint; position is passed along
                                    // so the success handler can drop that row.
                                    deleteForm(String.valueOf(vform.getId()), "F", position);
                                }
                            })
                            .setNegativeButton("Hayır", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.cancel();
                                    formAdapter.notifyItemChanged(position);
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else
                {
                    formAdapter.notifyItemChanged(position);
                    AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.notAuthMessage));
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
            {
                if (grantResults.length > 0)
                {
                    int grantResult = grantResults[0];
                }
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The pattern, year through milliseconds with a literal Z, applies to Date fields both
        // when replies are parsed and when the Distributor is serialized for updateDistributor.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        if (getArguments() != null)
        {
            // The arguments come from newInstance, and the User JSON is parsed with a plain Gson,
            // not the dated one above.
            user = new Gson().fromJson(getArguments().getString("user"), User.class);
            userId = user.getUserId();
            customerId = getArguments().getString("customerId");
        }
        // The list and adapter are created here rather than in onCreateView, so a recreated view
        // reattaches the same adapter and list.
        forms = new ArrayList<>();

        // Tapping a row opens the read-only detail dialog for that form's id; viewing has no
        // authorization check.
        formAdapter = new VisitFormAdapter(forms, new ItemClickListener()
        {
            @Override
            public void onItemClick(View v, Object o, int position)
            {
                VisitForm form = (VisitForm) o;
                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                bundle.putString("customerId", customerId);
                bundle.putInt("formId", form.getId());
                VisitFormDetailDialog detailDialog = new VisitFormDetailDialog();
                detailDialog.setArguments(bundle);
                detailDialog.show(getChildFragmentManager(), "test");
            }

            @Override
            public void onItemLongClick(View v, Object o, int position)
            {

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clearing first removes any items already in the menu, so this fragment shows only its
        // edit and save items, and users without the authorization end up with an empty menu.
        menu.clear();

        if (user.hasAuth("MWPL-B10101010")) {

            inflater.inflate(R.menu.menu_edit, menu);
            final MenuItem item = menu.findItem(R.id.action_edit);

            final MenuItem saveItem = menu.findItem(R.id.action_save);

            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {

                    // saveItem's visibility is read before the branch flips detailMode, so save
                    // becomes visible on entering edit mode and is hidden on leaving it.
                    saveItem.setVisible(detailMode);
                    if (detailMode) {
                        // Edit mode: show the editable spinners/code inputs and the
                        // add-form button, and attach the swipe actions to the list.
                        showEditMode();
                        menuItem.setIcon(R.drawable.ic_close);

                        // A new callback and ItemTouchHelper are built on every entry to edit
                        // mode; ACTION_STATE_IDLE as the drag flags means rows can be swiped but
                        // not dragged.
                        swipeCallback = new SwipeActionCallback(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, swipeListener);
                        swipeCallback.setLeftColor(ContextCompat.getColor(getActivity(), R.color.teal_700));
                        swipeCallback.setRightColor(ContextCompat.getColor(getActivity(), R.color.red_400));
                        swipeCallback.setRightText("Sil");
                        swipeCallback.setLeftText("Düzenle");
                        swipeCallback.setLeftIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_edit));
                        swipeCallback.setRightIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_garbage));
                        swipeCallback.setIconPadding((int) getResources().getDimension(R.dimen.spacing_large));
                        // Converts 18 sp to pixels; on a device whose scaledDensity is 2.0 the
                        // swipe label is drawn at 36 px.
                        swipeCallback.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
                        touchHelper = new ItemTouchHelper(swipeCallback);
                        touchHelper.attachToRecyclerView(formList);
                    } else {
                        // Detail mode: fall back to the read-only view, detaching
                        // the swipe helper from the list.
                        showDetailMode();
                        menuItem.setIcon(R.drawable.ic_edit);
                        // touchHelper is set here because detailMode only becomes false through
                        // the branch above, which creates the helper in the same click.
                        touchHelper.attachToRecyclerView(new RecyclerView(getActivity()));
                    }

                    return true;
                }
            });

            saveItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Save Mode Actions
                    saveDistributor();
                    // Only the icon and the save item are reset here; the layouts and detailMode
                    // switch in updateDistributor's success handler, so until then a tap on the
                    // edit item takes the leaving branch.
                    item.setIcon(R.drawable.ic_edit);
                    menuItem.setVisible(false);
                    // Detach the swipe helper from the list when leaving edit mode.
                    touchHelper.attachToRecyclerView(new RecyclerView(getActivity()));
                    return true;
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_customer_distributordet, container, false);

        progressLayout = view.findViewById(R.id.progress);
        contentLayout = view.findViewById(R.id.detail);

        distDetailLayout = view.findViewById(R.id.distDetailLayout);
        distEditLayout = view.findViewById(R.id.distEditLayout);

        // Reset for every new view, so the spinners' first automatic selection after the next load
        // is again ignored and a fresh view starts with no unsaved changes.
        akrSpinnerReady = false;
        lpgSpinnerReady = false;
        cngSpinnerReady = false;
        hasChanges = false;

        akrName = view.findViewById(R.id.akrName);
        akrCode = view.findViewById(R.id.akrCode);
        lpgName = view.findViewById(R.id.lpgName);
        lpgCode = view.findViewById(R.id.lpgCode);
        cngName = view.findViewById(R.id.cngName);
        cngCode = view.findViewById(R.id.cngCode);

        formLayout = view.findViewById(R.id.formLayout);
        addFormButton = view.findViewById(R.id.ibAddForm);
        // The add button is hidden in detail mode and only showEditMode makes it visible.
        addFormButton.setVisibility(View.GONE);
        addFormButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Adding a form requires the MWPL-B10101010 authorization.
                if (user.hasAuth("MWPL-B10101010")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", userId);
                    bundle.putString("customerId", customerId);
                    bundle.putInt("formId", -1);
                    VisitFormDialog dialog = new VisitFormDialog();
                    dialog.setArguments(bundle);
                    dialog.show(getChildFragmentManager(), "visitformdialog");

                    // On a saved form the whole distributor payload is reloaded, which also
                    // refreshes the forms list; the form object handed to the listener is not used
                    // for the update.
                    dialog.setListener(new VisitFormDialog.VisitFormListener() {
                        @Override
                        public void onFormSaved(int position, Object o) {
                            VisitForm newForm = (VisitForm) o;
                            // Reload the distributor data, including the forms list.
                            loadDistributors();
                        }
                    });
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.notAuthMessage));
                }
            }
        });

        akrSpinner = view.findViewById(R.id.spinnerAkr);
        lpgSpinner = view.findViewById(R.id.spinnerLpg);
        cngSpinner = view.findViewById(R.id.spinnerCng);

        akrCodeEdit = view.findViewById(R.id.editAkrCode);
        lpgCodeEdit = view.findViewById(R.id.editLpgCode);
        cngCodeEdit = view.findViewById(R.id.editCngCode);

        formList = view.findViewById(R.id.forms);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        formList.setLayoutManager(layoutManager);
        formList.setHasFixedSize(true);
        formList.setAdapter(formAdapter);

        // Every view creation starts a fresh load; the content stays hidden until the reply
        // arrives.
        loadDistributors();

        return view;
    }

    /**
     * Switches only the layouts, the add button and the mode flag; refreshing the labels and
     * detaching the swipe helper are left to the callers.
     */
    private void showDetailMode()
    {
        distEditLayout.setVisibility(View.GONE);
        distDetailLayout.setVisibility(View.VISIBLE);
        addFormButton.setVisibility(View.GONE);
        detailMode = true;
    }

    private void showEditMode()
    {
        distEditLayout.setVisibility(View.VISIBLE);
        distDetailLayout.setVisibility(View.GONE);
        addFormButton.setVisibility(View.VISIBLE);
        detailMode = false;
    }

    /**
     * Null, blank after trimming, or the "-Seçiniz-" placeholder all map to "Tanımlı Değil"; for
     * example "  " becomes "Tanımlı Değil", while " ABC" is returned as is, untrimmed.
     */
    private String valueOrUndefined(String value) {
        if (value != null && !TextUtils.isEmpty(value.trim()) && !value.equals("-Seçiniz-")) {
            return value;
        } else {
            return "Tanımlı Değil";
        }
    }

    private void showDistributorDetails()
    {
        // Every label goes through valueOrUndefined, so missing names and codes all show the same
        // fallback text.
        Distributor distributor = distributorHolder.getDistributor();

        // AKR (fuel)
        akrName.setText(valueOrUndefined(distributor.getDistFuel()));
        akrCode.setText(valueOrUndefined(distributor.getDistFuelSeri()));

        // LPG
        lpgName.setText(valueOrUndefined(distributor.getDistLPG()));
        lpgCode.setText(valueOrUndefined(distributor.getDistLPGSeri()));

        // CNG
        cngName.setText(valueOrUndefined(distributor.getDistCNG()));
        cngCode.setText(valueOrUndefined(distributor.getDistCNGSeri()));

        // An empty list only hides the section and leaves forms as it is, relying on
        // loadDistributors to have cleared it before the request.
        if (distributor.getForms().size() == 0) {
            formLayout.setVisibility(View.GONE);
        } else {

            formLayout.setVisibility(View.VISIBLE);
            forms.clear();
            forms.addAll(distributor.getForms());
            formAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Must run after showDistributorDetails, because it preselects each spinner by matching the
     * name labels' current text.
     */
    private void setupEditors()
    {
        // Spinners
        CurrencyWithIconAdapter akrAdapter = new CurrencyWithIconAdapter(getActivity(), distributorHolder.getAkr());
        akrAdapter.setShowIcon(true);
        akrSpinner.setAdapter(akrAdapter);

        CurrencyWithIconAdapter lpgAdapter = new CurrencyWithIconAdapter(getActivity(), distributorHolder.getLpg());
        lpgAdapter.setShowIcon(true);
        lpgSpinner.setAdapter(lpgAdapter);

        CurrencyWithIconAdapter cngAdapter = new CurrencyWithIconAdapter(getActivity(), distributorHolder.getCng());
        cngAdapter.setShowIcon(true);
        cngSpinner.setAdapter(cngAdapter);

        // Preselect the current distributor names
        akrSpinner.setSelection(findSpinnerPosition(distributorHolder.getAkr(), akrName.getText().toString()));
        lpgSpinner.setSelection(findSpinnerPosition(distributorHolder.getLpg(), lpgName.getText().toString()));
        cngSpinner.setSelection(findSpinnerPosition(distributorHolder.getCng(), cngName.getText().toString()));

        // Edit Texts
        akrCodeEdit.removeTextChangedListener(akrWatcher);
        lpgCodeEdit.removeTextChangedListener(lpgWatcher);
        cngCodeEdit.removeTextChangedListener(cngWatcher);
        akrCodeEdit.setText(distributorHolder.getDistributor().getDistFuelSeri());
        lpgCodeEdit.setText(distributorHolder.getDistributor().getDistLPGSeri());
        cngCodeEdit.setText(distributorHolder.getDistributor().getDistCNGSeri());

        // Typing in the code fields flags an unsaved change.
        akrWatcher = createChangeWatcher();
        lpgWatcher = createChangeWatcher();
        cngWatcher = createChangeWatcher();
        akrCodeEdit.addTextChangedListener(akrWatcher);
        lpgCodeEdit.addTextChangedListener(lpgWatcher);
        cngCodeEdit.addTextChangedListener(cngWatcher);

    }

    /** Simple TextWatcher that flags any text change as an unsaved edit. */
    private TextWatcher createChangeWatcher()
    {
        return new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                hasChanges = true;
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
            }
        };
    }

    /**
     * Linear search by exact, case-sensitive equality on getName; with duplicate names the first
     * index wins, and no match or an empty list gives 0.
     */
    private int findSpinnerPosition(List<General> data, String name) {

        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getName().equals(name)) {
                return i;
            }
        }
        return 0;
    }

    private void updateDistributor(final Distributor distributor)
    {
        // Posts the edited Distributor; the reply is a GeneralResponse whose hasError flag decides
        // between updating the read-only view and showing the server's message.
        Request<String> insertInfo = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/distupdate",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        GeneralResponse answer = gson.fromJson(response, GeneralResponse.class);
                        if (!answer.isHasError())
                        {
                            AppUtils.showSuccessSnackbar(getActivity(), "İstasyon Bilgileri Güncellendi!");
                            hasChanges = false;
                            distributorHolder.setDistributor(distributor);

                            // Code labels come from the trimmed values that saveDistributor set,
                            // and name labels from the spinners' selected items, so the read-only
                            // view shows the edit without another load.
                            akrCode.setText(valueOrUndefined(distributor.getDistFuelSeri()));
                            lpgCode.setText(valueOrUndefined(distributor.getDistLPGSeri()));
                            cngCode.setText(valueOrUndefined(distributor.getDistCNGSeri()));

                            akrName.setText(valueOrUndefined(((General) akrSpinner.getSelectedItem()).getName()));
                            lpgName.setText(valueOrUndefined(((General) lpgSpinner.getSelectedItem()).getName()));
                            cngName.setText(valueOrUndefined(((General) cngSpinner.getSelectedItem()).getName()));

                            distributorHolder.setDistributor(distributor);

                            // Edit mode is left only on success, so the editors stay open with the
                            // user's values when the server reports an error.
                            showDetailMode();

                        }
                        else
                        {
                            AppUtils.showErrorSnackbar(getActivity(), answer.getMessage());
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Returns when the fragment is detached, because getString and the
                        // snackbar need a host activity.
                        if (getActivity() == null) {
                            return;
                        }
                        NetworkResponse networkResponse = error.networkResponse;

                        // No network response means no HTTP answer arrived at all, for example on
                        // a timeout or with no connection.
                        if (networkResponse == null)
                        {
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            return;
                        }

                        // Only 400 and 500 produce a message and a log line; any other status code
                        // ends without feedback.
                        switch (networkResponse.statusCode)
                        {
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
                })
        {
            @Override
            public byte[] getBody() throws AuthFailureError
            {
                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", user.getUserId());
                jsonBody.addProperty("customerId", customerId);
                // The distributor goes in as a JSON string property, not a nested object, so the
                // body looks like {"userId":"…","customerId":"…","distributor":"{…}"} with the
                // inner quotes escaped.
                jsonBody.addProperty("distributor", gson.toJson(distributor));

                final String mRequestBody = jsonBody.toString();
                try
                {
                    // The JSON is encoded as UTF-8, a charset every Java runtime must support, so
                    // the catch branch returning a null body is not expected to run.
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                }
                catch (UnsupportedEncodingException uee)
                {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };
        // All three requests share the "MEP_WF" tag, which lets the shared queue cancel them as a
        // group.
        insertInfo.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(insertInfo);
    }

    /**
     * recId is the form id as text, and statu is passed through unchanged; position identifies the
     * row to drop once the server confirms.
     */
    private void deleteForm(String recId, String statu, final int position)
    {
        Request<String> insertInfo = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/vfdelete",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        GeneralResponse answer = gson.fromJson(response, GeneralResponse.class);
                        if (!answer.isHasError())
                        {
                            // Removes the row at the position captured when it was swiped and
                            // redraws the whole list.
                            forms.remove(position);
                            formAdapter.notifyDataSetChanged();
                            AppUtils.showSuccessSnackbar(getActivity(), "Silme İşlemi Tamamlanmıştır...");
                        }
                        else
                        {
                            AppUtils.showErrorSnackbar(getActivity(), answer.getMessage());
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (getActivity() == null) {
                            return;
                        }
                        NetworkResponse networkResponse = error.networkResponse;

                        if (networkResponse == null)
                        {
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            return;
                        }

                        switch (networkResponse.statusCode)
                        {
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
                })
        {
            @Override
            public byte[] getBody() throws AuthFailureError
            {
                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", userId);
                jsonBody.addProperty("recId", recId);
                jsonBody.addProperty("statu", statu);

                final String mRequestBody = jsonBody.toString();
                try
                {
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                }
                catch (UnsupportedEncodingException uee)
                {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };
        insertInfo.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(insertInfo);
    }

    /**
     * The spinner positions index the same lists the adapters were built from in setupEditors; for
     * example, LPG item 2 selected sets distLPG to getLpg().get(2).getCode(), so the code is
     * stored, not the displayed name.
     */
    private void saveDistributor()
    {
        Distributor distributor = distributorHolder.getDistributor();

        distributor.setDistCNG(distributorHolder.getCng().get(cngSpinner.getSelectedItemPosition()).getCode());
        distributor.setDistFuel(distributorHolder.getAkr().get(akrSpinner.getSelectedItemPosition()).getCode());
        distributor.setDistLPG(distributorHolder.getLpg().get(lpgSpinner.getSelectedItemPosition()).getCode());

        // The codes are trimmed; an empty field is sent as an empty string and later shows as the
        // fallback text.
        distributor.setDistFuelSeri(akrCodeEdit.getText().toString().trim());
        distributor.setDistLPGSeri(lpgCodeEdit.getText().toString().trim());
        distributor.setDistCNGSeri(cngCodeEdit.getText().toString().trim());

        updateDistributor(distributor);
    }

    /**
     * Clearing before the request removes stale rows while loading, and because
     * showDistributorDetails does not clear an empty result, this is what leaves the list empty.
     */
    private void loadDistributors()
    {
        forms.clear();
        formAdapter.notifyDataSetChanged();

        Request<String> insertInfo = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/customerdist",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        GeneralResponse answer = gson.fromJson(response, GeneralResponse.class);
                        if (!answer.isHasError())
                        {
                            // The reply's data is parsed with the dated Gson into the holder that
                            // supplies the distributor and the three choice lists.
                            distributorHolder = gson.fromJson(answer.getData(), DistributorHolder.class);

                            // The listeners are installed on each successful load;
                            // setOnItemSelectedListener replaces any earlier listener rather than
                            // adding another.
                            akrSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                            {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
                                {
                                    // The view can be null when no item view exists; otherwise the
                                    // selected-item view drops its icon and padding so the closed
                                    // spinner shows only the name.
                                    if (view != null)
                                    {
                                        view.findViewById(R.id.image).setVisibility(View.GONE);
                                        ((TextView)view.findViewById(R.id.currency_name)).setPadding(0, 0, 0,0);
                                    }

                                    // Only flag as a change after the very first (auto-fired)
                                    // selection; otherwise re-rendering the spinners would
                                    // mark the tab dirty before the user edits anything.
                                    if (!akrSpinnerReady)
                                    {
                                        akrSpinnerReady = true;
                                    }
                                    else
                                    {
                                        hasChanges = true;
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView)
                                {

                                }
                            });
                            lpgSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                            {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
                                {
                                    if (view != null)
                                    {
                                        view.findViewById(R.id.image).setVisibility(View.GONE);
                                        ((TextView)view.findViewById(R.id.currency_name)).setPadding(0, 0,0, 0);
                                    }
                                    if (!lpgSpinnerReady)
                                    {
                                        lpgSpinnerReady = true;
                                    }
                                    else
                                    {
                                        hasChanges = true;
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView)
                                {

                                }
                            });
                            cngSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                            {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
                                {
                                    if (view != null)
                                    {
                                        view.findViewById(R.id.image).setVisibility(View.GONE);
                                        ((TextView)view.findViewById(R.id.currency_name)).setPadding(0, 0, 0,0);
                                    }

                                    if (!cngSpinnerReady)
                                    {
                                        cngSpinnerReady = true;
                                    }
                                    else
                                    {
                                        hasChanges = true;
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView)
                                {

                                }
                            });

                            // The order matters: the labels must be filled before setupEditors
                            // reads them to preselect the spinners.
                            showDistributorDetails();
                            setupEditors();

                            progressLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);

                        }
                        else
                        {
                            AppUtils.showErrorSnackbar(getActivity(), answer.getMessage());
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (getActivity() == null) {
                            return;
                        }
                        NetworkResponse networkResponse = error.networkResponse;

                        if (networkResponse == null)
                        {
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            return;
                        }

                        switch (networkResponse.statusCode)
                        {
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
                })
        {
            @Override
            public byte[] getBody() throws AuthFailureError
            {
                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userId", userId);
                jsonBody.addProperty("customerId", customerId);

                final String mRequestBody = jsonBody.toString();
                try
                {
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                }
                catch (UnsupportedEncodingException uee)
                {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };
        insertInfo.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(insertInfo);
    }

    /**
     * Hosts that page between fragments call this when the tab's visibility changes, possibly
     * before onCreateView, which is why distDetailLayout is checked for null.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser)
        {
            if (distDetailLayout != null)
            {
                // A hidden detail layout means edit mode; the prompt appears only with unsaved
                // changes, and otherwise the fragment just returns to detail mode.
                if ((distDetailLayout.getVisibility() == View.GONE) && hasChanges) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Değişiklikler kaydedilsin mi?");
                    builder.setCancelable(false).setPositiveButton("Evet", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    // Send Infos
                                    saveDistributor();
                                    // The layouts switch and the labels are redrawn at once,
                                    // without waiting for the save reply that updateDistributor
                                    // handles.
                                    showDetailMode();
                                    showDistributorDetails();
                                    hasChanges = false;
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton("Hayır", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    // Discarding redraws the labels from distributorHolder and
                                    // reseeds the editors from it, so entering edit mode again
                                    // starts from the stored values.
                                    showDetailMode();
                                    showDistributorDetails();
                                    setupEditors();
                                    hasChanges = false;
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                }
                else
                {
                    showDetailMode();
                }
            }
        }
        // Records that the fragment has been shown to the user once.
        if (isVisible() && isVisibleToUser && !loaded)
        {
            loaded = true;
        }
    }
}
