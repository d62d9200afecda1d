/*
 * Runs a four-step visit-form wizard inside a DialogFragment: customer details, pumps and
 * dispensers, other equipment, and location. onCreate reads userId and customerId and builds the
 * lists, the adapters and the two reusable edit dialogs. onCreateDialog inflates the view and
 * wires the spinners, swipe helpers and date pickers, then loadCustomerInfo fetches the lookup
 * lists into customerHolder; for an existing form, loadVisitFormDetail then fills the fields. The
 * step field drives updateStepView, goToNextStep, showStepLayout and drawStepDots. At step 4 the
 * next button assembles a VisitForm, and submitVisitForm posts it with the pump and equipment
 * lists and reports the result through VisitFormListener.
 */
package app.crm;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import valvotec.model.CustomerContact;
import valvotec.model.CustomerVFAttributeHolder;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.VisitForm;
import valvotec.model.VisitFormDetailHolder;
import valvotec.model.VisitFormEquipment;
import valvotec.model.VisitFormPump;
import valvotec.mepsanwflow.R;

import app.adapters.CurrencyWithIconAdapter;
import app.adapters.VisitFormEquipmentAdapter;
import app.adapters.VisitFormPumpAdapter;
import app.ui.PatternPrefixWatcher;
import app.ui.SwipeActionCallback;
import app.util2.AppUtils;
import app.util2.ViewAnimations;
import adapter.ItemClickListener;
import adapter.SwipeActionListener;

/**
 * Hosts the wizard and also implements OnItemSelectedListener, but each spinner wired in this
 * class gets its own anonymous listener. The class-level onItemSelected only restyles the selected
 * row.
 */
public class VisitFormDialog extends DialogFragment implements AdapterView.OnItemSelectedListener {

    /**
     * Callback to the hosting screen. onFormSaved receives the mode computed in submitVisitForm (0
     * or 1) and the VisitForm that Gson parsed from the server reply's data field.
     */
    public interface VisitFormListener {

        /**
         * Ziyaret Formu kaydedildiğinde Tetiklenir.
         * @param mode Mod
         * @param object Kaydedilen Ziyaret Formu Nesnesi
         */
        void onFormSaved(int mode, Object object);
    }

    /**
     * Container for all step panels; it pulses together with the step label whenever the step
     * changes.
     */
    private LinearLayout mainLayout;
    /**
     * The four step panels. showStepLayout hides all of them and then shows at most one, chosen by
     * step number.
     */
    private LinearLayout customerInfoLayout, pumpInfoLayout, equipmentLayout, locationLayout;
    /**
     * Term-date labels hold text in sdfr's dd-MM-yyyy pattern. The date pickers and
     * loadVisitFormDetail write them, and goToNextStep parses them back into dates.
     */
    private TextView stepLabel, cngTermDate, lpgTermDate, akrTermDate, nextText;
    /**
     * Each spinner's adapter wraps a customerHolder list in the same order, so a selected position
     * doubles as an index into that list when the form is saved.
     */
    private AppCompatSpinner akaryakitMarkasi, lpgMarka, cngMarka, sorumluKisi;
    /**
     * Licence codes are sent to the server as raw text, without validation.
     */
    private AppCompatEditText yakitlisansKodu, lpgLisansKodu, cngLisansKodu;
    /**
     * latitudeField and longitudeField hold decimal text. loadCustomerInfo and map clicks write
     * them, and initMap parses them to place the marker.
     */
    private AppCompatEditText locationAddress, engineerName, personPhone, personMail,latitudeField, longitudeField;
    /**
     * Set each time the map-ready callback runs; it stays null until step 4 has been shown.
     */
    private GoogleMap googleMap;
    /**
     * Must receive the fragment's lifecycle calls, which are forwarded in onCreateDialog and in
     * the lifecycle overrides at the end of the class.
     */
    private MapView mapView;
    /**
     * Row that drawStepDots clears and refills with one dot per step.
     */
    private LinearLayout dotsLayout;
    /**
     * Request code compared in onRequestPermissionsResult.
     */
    private static final int GPS_PERMISSION_REQUEST_ID = 1;
    /**
     * Current camera target: either the parsed stored coordinates or the fallback point used when
     * none are stored.
     */
    private LatLng location;
    /**
     * The single draggable marker. It is null until a point is known, and map clicks then move it
     * rather than create another.
     */
    private Marker marker;
    // Değişken Listeleri
    private List<VisitFormEquipment> equipments;
    /**
     * Shared with pumpAdapter as its backing list, so every add, set or remove must be followed by
     * a notify call on the adapter.
     */
    private List<VisitFormPump> pumps;
    /**
     * Built once in initializeData and attached to the pump RecyclerView in onCreateDialog.
     */
    private VisitFormPumpAdapter pumpAdapter;
    /**
     * Built once in initializeData over the equipments list and attached to the equipment
     * RecyclerView.
     */
    private VisitFormEquipmentAdapter equipmentAdapter;
    // Widgetlar
    private Dialog pumpDialog, equipmentDialog;
    /**
     * akrLayout, lpgLayout and cngLayout hold each product's licence fields. They are visible only
     * while their brand spinner is past position 0.
     */
    private LinearLayout backLayout, nextLayout, akrLayout, lpgLayout, cngLayout;
    /**
     * progressLayout covers the content until the customer lookup reply arrives; loadCustomerInfo
     * then swaps it for contentLayout.
     */
    private RelativeLayout progressLayout, contentLayout;
    /**
     * Indexed by step - 1, so step 1 shows the first title and step 4 the last.
     */
    private final String[] stepTitles = new String[]{"MÜŞTERİ DETAYLARI", "POMPA - DİSPENSER", "DİĞER EKİPMANLAR", "KONUM BİLGİLERİ"};
    /**
     * Decides the edit rules: with -1, swipes can edit and deletions stay local; otherwise
     * deletions go to the server and right-swipe edits are refused.
     */
    private int formId = -1;   // -1 ise kayıtlı bir form yok
    /**
     * Current wizard step, 1-based from 1 to 4. It changes only in updateStepView and
     * goToNextStep.
     */
    private int step = 1;
    /**
     * Lookup data from the server. It is null until loadCustomerInfo succeeds, and every find
     * method and the save path read it, so they must not run before that reply.
     */
    private CustomerVFAttributeHolder customerHolder;
    /**
     * Used both to parse every server reply and to serialise the request bodies in
     * submitVisitForm.
     */
    private Gson gson;
    // kullanıcı id'si
    private String userId, customerId;
    /**
     * Single formatter for all user-visible dates: term dates, the mounting date and their parsing
     * on save.
     */
    private SimpleDateFormat sdfr;
    /**
     * Shared by the equipment and pump dialogs. Each type or brand selection clears and rebuilds
     * these lists, so a spinner adapter built earlier sees the new contents.
     */
    private List<General> filteredBrands, filteredModels;
    // Listener
    public VisitFormListener listener;
    // Ekipman için swipe
    private SwipeActionCallback pompSwipe;
    // Pompa dispenser için swipe
    private SwipeActionCallback equipmentSwipe;

    // Bir önceki adıma dönülür.
    private void updateStepView(int step) {
        // Called by the back button with the step before it is decremented. For example, step 2
        // gives step - 1 == 1, which hides the back button; step then becomes 1 and the customer
        // panel is shown. The next label is reset because goToNextStep renames it on the way to
        // step 4.
        if (step - 1 == 1) {
            nextText.setText("İLERİ");
            backLayout.setVisibility(View.INVISIBLE);
        } else {
            nextText.setText("İLERİ");
            backLayout.setVisibility(View.VISIBLE);
        }
        nextLayout.setVisibility(View.VISIBLE);
        // On step 1 nothing is decremented, so pressing back there only redraws the first panel.
        if (step > 1) {
            step--;
            this.step = step;
            ViewAnimations.pulseAlpha(stepLabel);
            ViewAnimations.pulseAlpha(mainLayout);
        }
        // The title comes from the field, which equals the local copy after the decrement.
        String title = stepTitles[this.step - 1];
        stepLabel.setText(title);
        // Going back never lands on step 4, so this call never re-runs initMap.
        showStepLayout(step);
    }

    /**
     * Adımlar Arası Geçiş animasyonu için Nokta şeklinde imleyiciler eklenir.
     * @param position Geçerli Pozisyon
     */
    private void drawStepDots(int position) {
        // position is the 1-based step, so step 3 highlights dots[2]. A value outside 1 to 4 would
        // index outside the array.
        int current = position - 1;
        // Four dots, one per entry in stepTitles.
        ImageView[] dots = new ImageView[4];
        // Earlier dots are removed first, so each call rebuilds the row instead of appending to
        // it.
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(getActivity());
            // 25x25 and the 10 margins are raw pixel values, not density-scaled.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(25,25));
            params.setMargins(10, 10, 10, 10);
            dots[i].setLayoutParams(params);
            dots[i].setContentDescription("Content");
            dots[i].setImageResource(R.drawable.shape_circle);
            // Every dot starts grey; only the current one is recoloured afterwards.
            dots[i].setColorFilter(getResources().getColor(R.color.grey_20), PorterDuff.Mode.SRC_IN);
            dotsLayout.addView(dots[i]);
        }
        dots[current].setContentDescription("Content");
        dots[current].setImageResource(R.drawable.shape_circle);
        dots[current].setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
    }

    // MüŞteri sorumluları için Index bulma
    private int findRespIndex(String name) {
        // Returns the position of the contact whose id equals the argument. This equals the
        // responsible spinner's position, because that spinner's list is built from the contacts
        // in the same order. With no match it falls back to 0, the first entry.
        for (int i = 0; i < customerHolder.getContacts().size(); i++) {
            if (customerHolder.getContacts().get(i).getId().equals(name)) {
                return i;
            }
        }
        return 0;
    }

    // Akaryakıt index bulma.
    private int findFuelIndex(String id) {
        // Matches by brand code, not id, and falls back to position 0 when the code is absent. The
        // fuel spinner's adapter wraps this same list, so the result is a valid spinner position.
        for (int i = 0; i < customerHolder.getFuelBrands().size(); i++) {
            if (customerHolder.getFuelBrands().get(i).getCode().equals(id)) {
                return i;
            }
        }
        return 0;
    }

    // LPG index bulma.
    private int findLpgIndex(String id) {
        // Same code-matching lookup over the LPG brand list, with position 0 when nothing matches.
        for (int i = 0; i < customerHolder.getLpgBrands().size(); i++) {
            if (customerHolder.getLpgBrands().get(i).getCode().equals(id)) {
                return i;
            }
        }
        return 0;
    }

    // CNG index bulma.
    private int findCngIndex(String id) {
        // Same code-matching lookup over the CNG brand list, with position 0 when nothing matches.
        for (int i = 0; i < customerHolder.getCngBrands().size(); i++) {
            if (customerHolder.getCngBrands().get(i).getCode().equals(id)) {
                return i;
            }
        }
        return 0;
    }

    // Marka bul
    private String findSubtypeName(String id, String name) {
        // Returns the id of the first brand whose name equals the first argument and whose code
        // equals the second, or an empty string if none does. The pump brand listener passes the
        // displayed brand text and the recorded type code. The returned id then selects models
        // whose id field equals it.
        for (General g : customerHolder.getBrands()) {
            if (g.getName().equals(id) && g.getCode().equals(name)) {
                return g.getId();
            }
        }
        return "";
    }

    // Pompa - Dispenser marka index bulma (Dialog içerisinde)
    private int findPumpBrandIndex(String id, String name) {
        // Searches the full brand list, not filteredBrands, with the same name-and-code test, and
        // returns -1 when nothing matches. The pump accept handler uses the result as an index
        // into getBrands().
        for (int i = 0; i < customerHolder.getBrands().size(); i++) {
            if (customerHolder.getBrands().get(i).getName().equals(id) && customerHolder.getBrands().get(i).getCode().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    // Pompa - Dispenser model index bulma
    private int findPumpModelIndex(String id, String name) {
        // Matches a model by name and by its id field, which the brand listener treats as the
        // owning brand's id. Returns an index into the full model list, or -1.
        for (int i = 0; i < customerHolder.getModels().size(); i++) {
            if (customerHolder.getModels().get(i).getName().equals(id) && customerHolder.getModels().get(i).getId().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    // Pompa - Dispenser marka index bulma ( Düzenleme Modunda )
    private int findPumpBrandIndexInList(String id, String name) {
        // Edit-mode variant over filteredBrands, whose positions equal the brand spinner's
        // positions. It returns 0 rather than -1 when nothing matches, which selects the list's
        // first entry.
        for (int i = 0; i < filteredBrands.size(); i++) {
            if (filteredBrands.get(i).getName().equals(id) && filteredBrands.get(i).getCode().equals(name)) {
                return i;
            }
        }
        return 0;
    }

    // Pompa - Dispenser model index bulma ( Düzenleme Modunda )
    private int findPumpModelIndexInList(String id, String name) {
        // Searches filteredModels, so the result is a model spinner position; returns -1 when the
        // stored model is not in the current filtered list.
        for (int i = 0; i < filteredModels.size(); i++) {
            if (filteredModels.get(i).getName().equals(id) && filteredModels.get(i).getId().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    // Ekipman tipi index bulma
    private int findEquipmentTypeIndex(String code, String name) {
        // The arguments come as (code, name) while the test checks name and then code. Falls back
        // to position 0.
        for (int i = 0; i < customerHolder.getEquipmentTypes().size(); i++) {
            if (customerHolder.getEquipmentTypes().get(i).getName().equals(name) && customerHolder.getEquipmentTypes().get(i).getCode().equals(code)) {
                return i;
            }
        }
        return 0;
    }

    // Ekipman için marka seçimi
    private int findEquipmentBrandIndex(String typeId, String name) {
        // Index into filteredBrands by name and code, used to preselect an edited equipment's
        // brand; -1 if absent.
        for (int i = 0; i < filteredBrands.size(); i++) {
            if (filteredBrands.get(i).getName().equals(typeId) && filteredBrands.get(i).getCode().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Verilen adıma ait arayüzü gösterir.
     */
    private void showStepLayout(int step) {
        // All four panels are hidden first, so at most one is visible afterwards; a step outside 1
        // to 4 leaves none visible.
        customerInfoLayout.setVisibility(View.GONE);
        pumpInfoLayout.setVisibility(View.GONE);
        equipmentLayout.setVisibility(View.GONE);
        locationLayout.setVisibility(View.GONE);

        View layoutToShow = null;
        if (step == 1) {
            layoutToShow = customerInfoLayout;
        } else if (step == 2) {
            layoutToShow = pumpInfoLayout;
        } else if (step == 3) {
            layoutToShow = equipmentLayout;
        } else if (step == 4) {
            layoutToShow = locationLayout;
            // The map is prepared each time step 4 is shown, including when goToNextStep stays on
            // step 4 after a save.
            initMap();
        }
        if (layoutToShow != null) {
            layoutToShow.setVisibility(View.VISIBLE);
        }
    }

    // Değişkenlerin İlklenmesi
    private void initializeData() {
        // The pattern writes day, month and four-digit year with dashes. For example, day 5 of the
        // third month becomes 05-03 followed by the year.
        sdfr = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
        // These lists are created once and then only cleared and refilled, so the adapters built
        // over them keep seeing the same objects.
        filteredBrands = new ArrayList<>();
        filteredModels = new ArrayList<>();
        pumps = new ArrayList<>();
        equipments = new ArrayList<>();
        // The adapters wrap the very lists this class mutates. Their click handlers do nothing;
        // items are added only with the add buttons and edited or deleted only by swiping.
        pumpAdapter = new VisitFormPumpAdapter(pumps, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object object, int position) {
            }

            @Override
            public void onItemLongClick(View v, Object object, int position) {
            }
        });
        equipmentAdapter = new VisitFormEquipmentAdapter(equipments, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object object, int position) {
            }

            @Override
            public void onItemLongClick(View v, Object object, int position) {
            }
        });
        // Dates are written as text with milliseconds and a literal Z. The same pattern is used
        // for reading server replies and for the JSON strings in submitVisitForm.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        // setupDialogs needs getActivity(), which is available because initializeData runs from
        // onCreate.
        setupDialogs();
    }
    // Ekipman Swipe İşlemi Takibi
    private SwipeActionListener pumpSwipeCallback = new SwipeActionListener() {
        // Despite its name, this handler acts on equipments and equipmentAdapter, and
        // onCreateDialog attaches it to the equipment RecyclerView.
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
            // Sola ya da sağa yapma durumunda uygun işlemlerin yapılması için
            if(direction == ItemTouchHelper.RIGHT) {
                // A right swipe edits only on an unsaved form. On a saved form, notifyItemChanged
                // redraws the row so it returns to place instead of staying swiped out.
                if (formId == -1) {
                    // The item is read at getAdapterPosition, while the separately passed position
                    // is where the dialog later writes the edited item back.
                    showEquipmentDialog(equipments.get(viewHolder.getAdapterPosition()), direction, position);
                } else {
                    equipmentAdapter.notifyItemChanged(position);
                }
            }else {
                // Any other direction asks for confirmation. The dialog is not cancelable, so one
                // of its two buttons always handles the swiped row.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Ekipmanı Silmek İstediğinize Emin Misiniz?");
                builder.setCancelable(false).setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Kayıtlı formda sunucudan, yeni formda yalnızca listeden silinir.
                        if(formId != -1) {
                            // On a saved form the item is deleted on the server first, with status
                            // E; the row is removed only in deleteRecord's success path.
                            deleteRecord(equipments.get(viewHolder.getAdapterPosition()).getId(), "E", position);
                        }else{
                            // Items of an unsaved form exist only in this list, so removal is
                            // immediate.
                            equipments.remove(position);
                            equipmentAdapter.notifyDataSetChanged();
                        }
                    }})
                        .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Görsel bütünlük açısından panele göre
                                equipmentAdapter.notifyItemChanged(position);
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };
    // Pompa Dispenser Swipe İşlemi Takibi
    private SwipeActionListener equipmentSwipeCallback =new SwipeActionListener() {
        // Counterpart handler that acts on pumps and pumpAdapter and is attached to the pump
        // RecyclerView. It mirrors the equipment handler, using status P and converting the
        // numeric pump id to text.
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
            // Sola ya da sağa yapma durumunda uygun işlemlerin yapılması için
            if(direction == ItemTouchHelper.RIGHT) {
                // Same rule as for equipment: right-swipe edits only while the form is unsaved;
                // otherwise the row is redrawn in place.
                if (formId == -1) {
                    showPumpDialog(pumps.get(viewHolder.getAdapterPosition()), direction, position);
                } else {
                    pumpAdapter.notifyItemChanged(position);
                }
            }else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Pompa / Dispenseri Silmek İstediğinize Emin Misiniz?");
                builder.setCancelable(false).setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Kayıtlı formda sunucudan, yeni formda yalnızca listeden silinir.
                        if(formId != -1) {
                            deleteRecord(String.valueOf(pumps.get(viewHolder.getAdapterPosition()).getId()), "P", position);
                        }else{
                            // An unsaved pump is dropped from the local list at the swiped
                            // position.
                            pumps.remove(position);
                            pumpAdapter.notifyDataSetChanged();
                        }
                    }})
                        .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Görsel bütünlük açısından panele göre
                                pumpAdapter.notifyItemChanged(position);
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };
    // Kayıt Silme İşlemi
    private void deleteRecord(final String  recId, final String status, final int position) {
        // Posts userId, recId and statu. On success, statu E removes the row from equipments and P
        // removes it from pumps. position is captured when the swipe is confirmed, so the list
        // must not shift between the request and the reply.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/vfdelete", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply is a GeneralResponse wrapper. With hasError false the row is removed;
                // otherwise only the server's message is shown and the list is left unchanged.
                GeneralResponse gr = gson.fromJson(response, GeneralResponse.class);
                if (!gr.isHasError()) {
                    String mesjaj="";
                    if(status.equals("E")) {
                        equipments.remove(position);
                        equipmentAdapter.notifyDataSetChanged();
                        mesjaj = "Ekipman";
                    }else if(status.equals("P")){
                        pumps.remove(position);
                        pumpAdapter.notifyDataSetChanged();
                        mesjaj = "Pompa/Dispenser";
                    }
                    // mesjaj stays empty for statuses other than E and P; only those two are
                    // passed within this class.
                    AppUtils.showSuccessSnackbar(getActivity(), mesjaj + " Silme İşlemi Tamamlandı...");
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), gr.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network failure closes the whole wizard before the error is reported. The
                // snackbar appears only while an activity is still attached.
                dismiss();
                if (getActivity() != null) {
                    NetworkResponse errorResponse = error.networkResponse;
                    // Volley leaves networkResponse null when no HTTP response arrived at all, for
                    // example on a timeout or a missing connection.
                    if (errorResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        return;
                    } else {
                        // Only 400 and 500 produce a message; other status codes close the dialog
                        // without one.
                        switch (errorResponse.statusCode) {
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
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {

                // The body is a small JSON object, encoded as UTF-8 bytes.
                JsonObject obj = new JsonObject();
                obj.addProperty("userId", userId);
                obj.addProperty("recId", recId);
                obj.addProperty("statu", status);
                String json = obj.toString();
                try {
                    return json == null ? null : json.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                    return null;
                }
            }
        };
        // The shared tag groups every request from this screen, so Volley's tag-based cancellation
        // can stop them together.
        request.setTag("MEP_WF");
        // Requests run asynchronously on the queue obtained from RequestSingleton; the listeners
        // above fire later.
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }
    // haritanın ilklenmesi
    private void initMap() {
        // A failure to initialise Maps is only printed, and getMapAsync is still attempted.
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The map arrives asynchronously, and everything below runs on each ready callback, which
        // means once per initMap call.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The field keeps the latest map instance.
                VisitFormDialog.this.googleMap = googleMap;
                // If neither fine nor coarse location is granted, the map gets no my-location
                // layer, camera move, marker or click handling. No permission is requested here.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                } else {
                    MarkerOptions markerOptions = new MarkerOptions();
                    googleMap.setMyLocationEnabled(true);
                    googleMap.getUiSettings().setZoomControlsEnabled(true);
                    CameraPosition cameraPosition;
                    // A stored latitude means a known point: both fields are parsed as doubles,
                    // and a draggable marker replaces any earlier one, so revisiting step 4 does
                    // not stack markers.
                    if (latitudeField.getText() != null && !TextUtils.isEmpty(latitudeField.getText().toString())) {
                        location = new LatLng(Double.parseDouble(latitudeField.getText().toString()), Double.parseDouble(longitudeField.getText().toString()));
                        markerOptions.position(location);
                        if (marker != null) {
                            marker.remove();
                        }
                        marker = googleMap.addMarker(markerOptions.draggable(true));
                        cameraPosition = new CameraPosition.Builder().target(location).zoom(12).build();
                    } else {
                        // Without coordinates, the camera goes to fixed fallback coordinates at
                        // zoom 4, a wider view than the zoom 12 used for a known point, and no
                        // marker is placed.
                        location = new LatLng(37.9774316, 32.6286248);
                        cameraPosition = new CameraPosition.Builder().target(location).zoom(4).build();
                    }
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    // Map clicks choose the point. A new listener is installed on every ready
                    // callback, replacing the previous one.
                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng mylocation) {
                            // The first click only places the marker and zooms in to 12. Later
                            // clicks move the existing marker and also look up an address.
                            if (marker == null) {
                                marker = googleMap.addMarker(markerOptions.position(mylocation).draggable(true));
                                CameraPosition cameraPosition = new CameraPosition.Builder().target(mylocation).zoom(12).build();
                                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            } else {
                                marker.setPosition(mylocation);
                                googleMap.animateCamera(CameraUpdateFactory.newLatLng(mylocation));
                                try {
                                    // Geocoder blocks while it queries, and here it runs on the
                                    // main thread inside the click handler. Any exception, such as
                                    // a missing geocoding service, is printed and the address
                                    // field is left as it was.
                                    Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                                    List<Address> addresses = geocoder.getFromLocation(mylocation.latitude, mylocation.longitude, 1);
                                    // An empty result writes a placeholder sentence into the
                                    // address field instead of clearing it.
                                    if (addresses.isEmpty()) {
                                        locationAddress.setText("Waiting for Location");
                                    }
                                    else {
                                        if (addresses.size() > 0) {
                                            // Joins the feature name, postal code, sub-admin area,
                                            // admin area and country of the first result into one
                                            // line.
                                            locationAddress.setText(addresses.get(0).getFeatureName() + ", " + addresses.get(0).getPostalCode() + ", " + addresses.get(0).getSubAdminArea() + "/ " + addresses.get(0).getAdminArea() +"/ "+ addresses.get(0).getCountryName());
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Both click paths end here, so after any click the fields hold the
                            // clicked point as decimal text, which goToNextStep sends on save.
                            latitudeField.setText(String.valueOf(mylocation.latitude));
                            longitudeField.setText(String.valueOf(mylocation.longitude));
                        }
                    });
                }
            }
        });
    }
    // Müşteri biligi yükleme
    private void loadCustomerInfo() {

        // Fetches the lookup lists and the customer's address for customerId, with the fixed statu
        // value CS.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/customervfattribute",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The reply's data field is parsed a second time, into the holder type,
                        // only when hasError is false.
                        GeneralResponse gr = gson.fromJson(response, GeneralResponse.class);
                        if (!gr.isHasError()) {
                            customerHolder = gson.fromJson(gr.getData(), CustomerVFAttributeHolder.class);
                            // Contacts are re-wrapped as General(name, mail, phone) for display.
                            // The result has one entry per contact in the same order, which
                            // findRespIndex and the save path rely on.
                            List<General> responsibles = new ArrayList<>();
                            for (CustomerContact cc : customerHolder.getContacts()) {
                                responsibles.add(new General(cc.getName(), cc.getMail(), cc.getPhone()));
                            }
                            // İlgilileri Setleme
                            CurrencyWithIconAdapter adapter = new CurrencyWithIconAdapter(getActivity(), responsibles);
                            adapter.setShowIcon(false);
                            // After the adapter is set, the spinner reports a selection. Its
                            // listener from onCreateDialog then fills phone and mail from the
                            // matching contact.
                            sorumluKisi.setAdapter(adapter);
                            // Akaryakıt Markası Listesi Ayarlama
                            CurrencyWithIconAdapter fuel = new CurrencyWithIconAdapter(getActivity(), customerHolder.getFuelBrands());
                            fuel.setShowIcon(false);
                            akaryakitMarkasi.setAdapter(fuel);
                            // LPG
                            CurrencyWithIconAdapter lpgAdapter = new CurrencyWithIconAdapter(getActivity(), customerHolder.getLpgBrands());
                            lpgAdapter.setShowIcon(false);
                            lpgMarka.setAdapter(lpgAdapter);
                            // CNG
                            CurrencyWithIconAdapter cngAdapter = new CurrencyWithIconAdapter(getActivity(), customerHolder.getCngBrands());
                            cngAdapter.setShowIcon(false);
                            cngMarka.setAdapter(cngAdapter);
                            // Konum bilgisini yükle
                            locationAddress.setText(customerHolder.getAddress());
                            // Coordinates arrive as one lat,lng string and are used only if
                            // something besides commas remains, so "," or blank text leaves the
                            // fields empty. For "1.5,2.5" the fields get "1.5" and "2.5".
                            if(customerHolder.getCoordinates().replace(",","") != null && !TextUtils.isEmpty(customerHolder.getCoordinates().replace(",","").trim())) {
                                latitudeField.setText(customerHolder.getCoordinates().split(",")[0]);
                                longitudeField.setText(customerHolder.getCoordinates().split(",")[1]);
                            }
                            // An existing form's details load only after the lookup lists and
                            // spinner adapters exist, because restoring its selections indexes
                            // into them.
                            if (formId != -1) {
                                loadVisitFormDetail();
                            }
                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), gr.getMessage());
                        }
                        // Progress is hidden in both branches, so an error reply still reveals the
                        // content area.
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismiss();
                if (getActivity() != null) {
                    NetworkResponse errorResponse = error.networkResponse;
                    if (errorResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        return;
                    } else {
                        switch (errorResponse.statusCode) {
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
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject obj = new JsonObject();
                obj.addProperty("customerId", customerId);
                obj.addProperty("userId", userId);
                obj.addProperty("statu", "CS");
                String json = obj.toString();
                try {
                    return json == null ? null : json.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }
    // İşlem yapılmış olan bir kaydın yüklenmesi
    private void loadVisitFormDetail() {

        // Loads an existing form by formId. It is reached only from loadCustomerInfo's success
        // path, so customerHolder and the spinner adapters already exist.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/visitformdetail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Same wrapper handling as the other requests: hasError decides between
                        // filling the fields and showing the message.
                        GeneralResponse gr = gson.fromJson(response, GeneralResponse.class);
                        if (!gr.isHasError()) {
                            // veriyi ayrıştır
                            VisitFormDetailHolder detailHolder = gson.fromJson(gr.getData(), VisitFormDetailHolder.class);
                            // Listelerin dolgulanması ve ekrana yüklenmesi
                            pumps.addAll(detailHolder.getPumps());
                            // Items are appended to the shared lists, so running this twice would
                            // duplicate them. Both adapters are then refreshed.
                            equipments.addAll(detailHolder.getEquipments());
                            equipmentAdapter.notifyDataSetChanged();
                            pumpAdapter.notifyDataSetChanged();
                            // Kısımların setlenmesi
                            if(detailHolder.getVisitForm().getEngineer() != null && !TextUtils.isEmpty(detailHolder.getVisitForm().getEngineer())) {
                                engineerName.setText(detailHolder.getVisitForm().getEngineer());
                            }
                            // Sorumlu kişi
                            sorumluKisi.setSelection(findRespIndex(detailHolder.getVisitForm().getResponsible().getId()));
                            akaryakitMarkasi.setSelection(findFuelIndex(detailHolder.getVisitForm().getFuelBrand().getId()));
                            cngMarka.setSelection(findCngIndex(detailHolder.getVisitForm().getCngBrand().getId()));
                            lpgMarka.setSelection(findLpgIndex(detailHolder.getVisitForm().getLpgBrand().getId()));
                            // Term dates are optional; a null date leaves its label untouched.
                            if(detailHolder.getVisitForm().getFuelTermDate() != null) {
                                akrTermDate.setText(sdfr.format(detailHolder.getVisitForm().getFuelTermDate()));
                            }
                            if(detailHolder.getVisitForm().getLpgTermDate() != null) {
                                lpgTermDate.setText(sdfr.format(detailHolder.getVisitForm().getLpgTermDate()));
                            }
                            if(detailHolder.getVisitForm().getCngTermDate() != null) {
                                cngTermDate.setText(sdfr.format(detailHolder.getVisitForm().getCngTermDate()));
                            }
                        } else {
                            AppUtils.showErrorSnackbar(getActivity(), gr.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same failure handling as deleteRecord: close the wizard, then show a message for
                // 400 or 500 if an activity is attached.
                dismiss();
                if (getActivity() != null) {
                    NetworkResponse errorResponse = error.networkResponse;
                    if (errorResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        return;
                    } else {
                        switch (errorResponse.statusCode) {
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
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject obj = new JsonObject();
                obj.addProperty("userId", userId);
                // formId is sent as a JSON number, unlike the string ids in the other request
                // bodies.
                obj.addProperty("formId", formId);
                String json = obj.toString();
                try {
                    return json == null ? null : json.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }
    // Bir Sonraki Adıma Geçiş
    private void goToNextStep(int currentStep) {
        // Eğer kaydetme aşamasındaysa kaydetme işlemini gerçekleştir
        if (currentStep == 4) {

            // Step 4 is the save step. A VisitForm is filled from the widgets and posted, and the
            // step counter never moves past 4.
            VisitForm form = new VisitForm();
            // Only a saved form carries its id; a new form keeps whatever id VisitForm starts
            // with.
            if (formId != -1) {
                form.setId(formId);
            }

            // The engineer text is sent as typed, empty if nothing was entered.
            form.setEngineer(engineerName.getText().toString());
            form.setUserId(userId);
            // Position 0 of the responsible spinner is sent with id "-1" and without mail or
            // phone. Any other position sends the contact's name, its id in two slots, and the
            // mail and phone currently in the edit fields, which may have been changed by hand.
            if (sorumluKisi.getSelectedItemPosition() == 0) {
                form.setResponsible(new General( customerHolder.getContacts().get(sorumluKisi.getSelectedItemPosition()).getName(), "-1",""));
            } else {
                form.setResponsible(new General( customerHolder.getContacts().get(sorumluKisi.getSelectedItemPosition()).getName(), customerHolder.getContacts().get(sorumluKisi.getSelectedItemPosition()).getId(),  customerHolder.getContacts().get(sorumluKisi.getSelectedItemPosition()).getId()));
                form.setResponsibleMail(personMail.getText().toString());
                form.setResponsiblePhone(personPhone.getText().toString());
            }
            // Each brand spinner position indexes directly into the holder list its adapter was
            // built from. The chosen brand is copied as a new General of name, id and code.
            form.setCngBrand(new General(customerHolder.getCngBrands().get(cngMarka.getSelectedItemPosition()).getName(), customerHolder.getCngBrands().get(cngMarka.getSelectedItemPosition()).getId(), customerHolder.getCngBrands().get(cngMarka.getSelectedItemPosition()).getCode()));
            form.setCngLicenceCode(cngLisansKodu.getText().toString());
            form.setLpgBrand( new General(customerHolder.getLpgBrands().get(lpgMarka.getSelectedItemPosition()).getName(), customerHolder.getLpgBrands().get(lpgMarka.getSelectedItemPosition()).getId(), customerHolder.getLpgBrands().get(lpgMarka.getSelectedItemPosition()).getCode()));
            form.setLpgLicenceCode(lpgLisansKodu.getText().toString());
            form.setFuelBrand(new General( customerHolder.getFuelBrands().get(akaryakitMarkasi.getSelectedItemPosition()).getName(), customerHolder.getFuelBrands().get(akaryakitMarkasi.getSelectedItemPosition()).getId(), customerHolder.getFuelBrands().get(akaryakitMarkasi.getSelectedItemPosition()).getCode()));
            form.setFuelLicenceCode(yakitlisansKodu.getText().toString());
            form.setCustomerId(customerId);
            // Each term date is parsed on its own, so an empty or unparseable label leaves only
            // that date unset.
            try {
                form.setCngTermDate(sdfr.parse(cngTermDate.getText().toString()));
            }catch (ParseException psp){psp.printStackTrace();}
            try {
                form.setLpgTermDate(sdfr.parse(lpgTermDate.getText().toString()));
            }catch (ParseException psp){psp.printStackTrace();}
            try {
                form.setFuelTermDate(sdfr.parse(akrTermDate.getText().toString()));
            }catch (ParseException psp){psp.printStackTrace();}
            // Location values are sent as the raw field text, empty if neither the customer data
            // nor a map click filled them.
            form.setLatitude(latitudeField.getText().toString());
            form.setLongitude(longitudeField.getText().toString());
            form.setAddress(locationAddress.getText().toString());
            form.setCustomerId(customerId);
            // The request is asynchronous, so the code below still runs and redraws step 4 while
            // the save is pending.
            submitVisitForm(form);
        }
        // Adımlar muhasebesi
        if (currentStep == 3) {
            // Arriving at step 4 from step 3 relabels the next button as the save button.
            nextText.setText("KAYDET");
        } else {
            nextText.setText("İLERİ");
            nextLayout.setVisibility(View.VISIBLE);
        }
        backLayout.setVisibility(View.VISIBLE);
        // Steps 1 to 3 advance by one; for example, currentStep 2 becomes 3. Step 4 stays 4, which
        // is why the location panel remains visible after saving.
        if (currentStep < 4) {
            this.step = (currentStep + 1);
            ViewAnimations.pulseAlpha(stepLabel);
            ViewAnimations.pulseAlpha(mainLayout);
        }

        String title = stepTitles[this.step - 1];
        stepLabel.setText(title);
        // Showing step 4 calls initMap, so the map is prepared again every time the user arrives
        // there or presses save.
        showStepLayout(step);
    }
    // Ekipmana Ekleme veya düzenleme için
    private void showEquipmentDialog(final VisitFormEquipment equipment, final int direction, final int position) {

        // A one-element array lets the anonymous listeners update the chosen brand position
        // captured from this method; it starts at 0.
        final int[] selectedBrandIndex = new int[1];
        // Views come from the reused equipmentDialog, so each call replaces the previous call's
        // listeners, and the fields are reset further down.
        AppCompatSpinner spinnerType = equipmentDialog.findViewById(R.id.spinnerType);
        AppCompatSpinner spinnerBrand = equipmentDialog.findViewById(R.id.spinnerBrand);
        AppCompatEditText pieceCountEe = equipmentDialog.findViewById(R.id.piece);
        EditText descriptionEe = equipmentDialog.findViewById(R.id.desc);
        // Adapterlarin yüklenmesi
        CurrencyWithIconAdapter typeAdapter = new CurrencyWithIconAdapter(getActivity(), customerHolder.getEquipmentTypes());
        typeAdapter.setShowIcon(false);
        spinnerType.setAdapter(typeAdapter);
        // Ekipman tipi
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 of the type spinner is ignored, leaving the brand list as it was. A
                // real type rebuilds filteredBrands from scratch.
                if (position != 0 && view != null) {
                    view.findViewById(R.id.image).setVisibility(View.GONE);
                    TextView textView = view.findViewById(R.id.currency_name);
                    textView.setPadding(0, 0, 0, 0);
                    filteredBrands.clear();
                    String subtypeName = customerHolder.getEquipmentTypes().get(position).getCode();
                    // With a non-empty type code, a "-Seçiniz-" entry goes first, so real brands
                    // start at position 1 and the accept check rejects position 0.
                    if (!subtypeName.equals("")) {
                        filteredBrands.add(new General("-Seçiniz-", "-1", ""));
                    }
                    // A brand belongs to a type when the brand's code equals the type's code.
                    for (General general : customerHolder.getBrands()) {
                        if (subtypeName.equals(general.getCode())) {
                            filteredBrands.add(general);
                        }
                    }
                    // Markayı Yükle
                    CurrencyWithIconAdapter brandAdapter = new CurrencyWithIconAdapter(getActivity(), filteredBrands);
                    brandAdapter.setShowIcon(false);
                    spinnerBrand.setAdapter(brandAdapter);
                    // When editing, the stored brand is preselected; findEquipmentBrandIndex
                    // returns -1 if it is not in the rebuilt list.
                    if (equipment != null) {
                        spinnerBrand.setSelection(findEquipmentBrandIndex(equipment.getBrand().getName(), equipment.getBrand().getCode()));
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Brand
        spinnerBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // selectedBrandIndex changes only for positions above 0 that come with a view, so
                // it keeps the last real brand reported.
                if (i != 0) {
                    if (view != null) {
                        view.findViewById(R.id.image).setVisibility(View.GONE);
                        TextView textView = view.findViewById(R.id.currency_name);
                        textView.setPadding(0, 0, 0, 0);
                        selectedBrandIndex[0] = i;
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Dialog İptal Butonu
        equipmentDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                equipmentDialog.dismiss();
                // Position -1 marks an add rather than a swiped row, so there is no row to redraw.
                if (position != -1) {
                    equipmentAdapter.notifyItemChanged(position);
                }
            }
        });

        // Dialog Tamam butonu
        equipmentDialog.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type and brand must be past position 0 and the quantity must not be blank; only
                // the quantity field gets an inline error.
                if (spinnerType.getSelectedItemPosition() == 0 || spinnerBrand.getSelectedItemPosition() == 0 || pieceCountEe.getText() == null || TextUtils.isEmpty(pieceCountEe.getText().toString().trim())) {
                    if (TextUtils.isEmpty(pieceCountEe.getText())) {
                        pieceCountEe.setError(getString(R.string.requireField));
                    }
                    AppUtils.showInfoToast(getActivity(), "Gerekli Bilgileri Giriniz...");
                    return;
                }
                VisitFormEquipment editedEquipment;
                // A saved form edits its existing list object in place; otherwise a fresh object
                // is built. Either way the result is written back at position or appended below.
                if (formId != -1 && equipment != null) {
                    editedEquipment = equipments.get(position);
                } else {
                    editedEquipment = new VisitFormEquipment();
                }
                // The brand comes from filteredBrands at selectedBrandIndex, the last non-zero
                // brand position the brand listener recorded.
                editedEquipment.setBrand(new General(filteredBrands.get(selectedBrandIndex[0]).getName(),filteredBrands.get(selectedBrandIndex[0]).getId(), filteredBrands.get(selectedBrandIndex[0]).getCode()));
                // The type is read by spinner position from the full equipment-type list the type
                // adapter wraps.
                editedEquipment.setType(new General(customerHolder.getEquipmentTypes().get(spinnerType.getSelectedItemPosition()).getName(), customerHolder.getEquipmentTypes().get(spinnerType.getSelectedItemPosition()).getId(), customerHolder.getEquipmentTypes().get(spinnerType.getSelectedItemPosition()).getCode()));
                editedEquipment.setDescription(descriptionEe.getText().toString());
                editedEquipment.setQuantity(pieceCountEe.getText().toString());

                // A null equipment means the add button, so the item is appended; otherwise the
                // swiped row's position is overwritten.
                if (equipment == null) {
                    equipments.add(editedEquipment);
                } else {
                    equipments.set(position, editedEquipment);
                }
                equipmentAdapter.notifyDataSetChanged();
                equipmentDialog.dismiss();
            }
        });

        // resetliyoruz
        spinnerType.setSelection(0);
        // The reset runs before any edit values are applied, so an add never inherits the previous
        // call's input. Quantity defaults to "1".
        spinnerBrand.setSelection(0);
        pieceCountEe.setText("1");
        descriptionEe.getText().clear();

        // Edit values are applied after the reset. Selecting the stored type also drives the type
        // listener, which rebuilds the brands and preselects the stored brand.
        if (equipment != null) {
            spinnerType.setSelection(findEquipmentTypeIndex(equipment.getType().getCode(), equipment.getType().getName()));
            pieceCountEe.setText(equipment.getQuantity());
            descriptionEe.setText(equipment.getDescription());
        }
        equipmentDialog.show();

    }
    // Pompa ya da dispenseri kayıdı ya da düzenlemesi için
    private void showPumpDialog(final VisitFormPump pump, final int direction, final int position) {

        final String[] selectedTypeCode = new String[1]; // -> Marka ile filtrelemek için gereken tip adı
        final String[] selectedModelName = new String[1]; // -> Seçilen model adı
        // Like the equipment dialog, the pump dialog is reused, so each call replaces its
        // listeners and resets its fields below.
        AppCompatSpinner spinnerType = pumpDialog.findViewById(R.id.spinnerType);
        AppCompatSpinner spinnerBrand = pumpDialog.findViewById(R.id.spinnerBrand);
        AppCompatSpinner spinnerModel = pumpDialog.findViewById(R.id.spinnerModel);
        AppCompatEditText productionYearEe = pumpDialog.findViewById(R.id.imalDate);
        AppCompatEditText serialNoEe = pumpDialog.findViewById(R.id.seriNo);
        TextView montajTarehEe = pumpDialog.findViewById(R.id.montajDate);
        EditText descriptionEe = pumpDialog.findViewById(R.id.desc);
        AppCompatEditText ute = pumpDialog.findViewById(R.id.ute);
        // Pump types come from the holder list, so a type position is also an index into
        // getPumpTypes().
        CurrencyWithIconAdapter typeAdapter = new CurrencyWithIconAdapter(getActivity(), customerHolder.getPumpTypes());
        typeAdapter.setShowIcon(false);
        spinnerType.setAdapter(typeAdapter);
        // Dispenser tipi
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A real type rebuilds filteredBrands with "Seçiniz" first and records the type
                // code for the brand and accept steps. Position 0 instead clears both filtered
                // lists and removes both adapters.
                if (position != 0 && view != null) {
                    view.findViewById(R.id.image).setVisibility(View.GONE);
                    TextView textView = view.findViewById(R.id.currency_name);
                    textView.setPadding(0, 0, 0, 0);
                    filteredBrands.clear();
                    String subtypeName = customerHolder.getPumpTypes().get(position).getCode();
                    selectedTypeCode[0] = customerHolder.getPumpTypes().get(position).getCode();
                    if (!subtypeName.equals("")) {
                        filteredBrands.add(new General("Seçiniz", "-1", ""));
                    }
                    for (General general : customerHolder.getBrands()) {
                        if (subtypeName.equals(general.getCode())) {
                            filteredBrands.add(general);
                        }
                    }
                    // Markayı Yükle
                    CurrencyWithIconAdapter brandAdapter = new CurrencyWithIconAdapter(getActivity(), filteredBrands);
                    brandAdapter.setShowIcon(false);
                    spinnerBrand.setAdapter(brandAdapter);
                    if (pump != null) {
                        // Edit mode preselects the stored brand; this lookup falls back to
                        // position 0.
                        spinnerBrand.setSelection(findPumpBrandIndexInList(pump.getBrand().getName(), pump.getBrand().getCode()));
                    }
                } else {
                    filteredModels.clear();
                    filteredBrands.clear();
                    spinnerModel.setAdapter(null);
                    spinnerBrand.setAdapter(null);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Marka seçimi
        spinnerBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A brand change rebuilds filteredModels: the displayed brand name and the
                // recorded type code give the brand's id through findSubtypeName, and only models
                // whose id field equals that id are kept. If no brand matches, the id is empty and
                // no placeholder is added.
                if (i != 0 && view != null) {
                    view.findViewById(R.id.image).setVisibility(View.GONE);
                    TextView textView = view.findViewById(R.id.currency_name);
                    textView.setPadding(0, 0, 0, 0);
                    filteredModels.clear();
                    String subtypeName = findSubtypeName(((TextView) view.findViewById(R.id.currency_name)).getText().toString(), selectedTypeCode[0]);
                    if (!subtypeName.equals("")) {
                        filteredModels.add(new General("Seçiniz", "-1", ""));
                    }
                    for (General general : customerHolder.getModels()) {
                        if (subtypeName.equals(general.getId())) {
                            filteredModels.add(general);
                        }
                    }
                    // Modeli yükle
                    CurrencyWithIconAdapter modelAdapter = new CurrencyWithIconAdapter(getActivity(), filteredModels);
                    modelAdapter.setShowIcon(false);
                    spinnerModel.setAdapter(modelAdapter);
                    // Edit mode preselects the stored model by its name and id, within the list
                    // just rebuilt.
                    if (pump != null) {
                        spinnerModel.setSelection(findPumpModelIndexInList(pump.getModel().getName(), pump.getModel().getId()));
                    }
                } else {
                    // Position 0 of the brand spinner empties the model list and its adapter.
                    filteredModels.clear();
                    spinnerModel.setAdapter(null);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Seçilen modelin adı saklanır.
        spinnerModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (view != null) {
                    view.findViewById(R.id.image).setVisibility(View.GONE);
                    TextView textView = view.findViewById(R.id.currency_name);
                    textView.setPadding(0, 0, 0, 0);
                    selectedModelName[0] = ((TextView) view.findViewById(R.id.currency_name)).getText().toString();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Dialog İptal Butonu
        pumpDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pumpDialog.dismiss();
                if (position != -1) {
                    pumpAdapter.notifyItemChanged(position);
                }
            }
        });

        // Dialog Tamam butonu
        pumpDialog.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type, brand and model must be past position 0. The UTE must be exactly 5
                // characters after trimming, the length of the #-#-# mask set in setupDialogs, and
                // the production year exactly 4. For example, "1-2-3" passes and "1-2" fails.
                if (spinnerType.getSelectedItemPosition() == 0 || spinnerBrand.getSelectedItemPosition() == 0 || spinnerModel.getSelectedItemPosition() == 0 || ute.getText() == null || TextUtils.isEmpty(ute.getText().toString().trim()) || ute.getText().toString().trim().length() != 5 || productionYearEe.getText() == null || TextUtils.isEmpty(productionYearEe.getText().toString().trim()) || productionYearEe.getText().toString().trim().length() != 4) {
                    if (TextUtils.isEmpty(ute.getText()) || ute.getText().toString().trim().length() != 5) {
                        ute.setError(getString(R.string.requireField));
                    }
                    if (TextUtils.isEmpty(productionYearEe.getText()) || productionYearEe.getText().toString().trim().length() != 4) {
                        productionYearEe.setError(getString(R.string.requireField));
                    }
                    AppUtils.showInfoToast(getActivity(), "Gerekli Bilgileri Giriniz...");
                    return;
                }
                // A new pump object is built on every accept, unlike the equipment path, so an
                // edit replaces the list entry entirely.
                VisitFormPump newPump= new VisitFormPump();
                View selectedView = spinnerBrand.getSelectedView();
                TextView textView = selectedView.findViewById(R.id.currency_name);
                // The brand is resolved from the brand spinner's displayed text and the recorded
                // type code against the full brand list, giving an index into getBrands().
                int brandIndex = findPumpBrandIndex(textView.getText().toString(),selectedTypeCode[0]);
                newPump.setBrand(new General(customerHolder.getBrands().get(brandIndex).getName(),customerHolder.getBrands().get(brandIndex).getId(), customerHolder.getBrands().get(brandIndex).getCode()));

                newPump.setType(new General(customerHolder.getPumpTypes().get(spinnerType.getSelectedItemPosition()).getName(),customerHolder.getPumpTypes().get(spinnerType.getSelectedItemPosition()).getId(), customerHolder.getPumpTypes().get(spinnerType.getSelectedItemPosition()).getCode()));
                selectedView = spinnerModel.getSelectedView();
                textView = selectedView.findViewById(R.id.currency_name);
                // The model is looked up by its displayed text together with the chosen brand's
                // id, matching how the brand listener filtered the models.
                int modelIndex = findPumpModelIndex(textView.getText().toString(), customerHolder.getBrands().get(brandIndex).getId());
                newPump.setModel(new General(customerHolder.getModels().get(modelIndex).getName(),customerHolder.getModels().get(modelIndex).getId(), customerHolder.getModels().get(modelIndex).getCode()));
                newPump.setDescription(descriptionEe.getText().toString());
                newPump.setProductionYear(productionYearEe.getText().toString());
                // An empty or unparseable mounting date leaves that date unset; only the parse
                // exception is caught.
                try {
                    newPump.setMountingDate(sdfr.parse(montajTarehEe.getText().toString()));
                }
                catch (ParseException ept){ept.printStackTrace();}
                newPump.setSerialNo(serialNoEe.getText().toString());
                newPump.setUte(ute.getText().toString());
                // An add appends the pump; an edit overwrites the swiped position.
                if (pump == null) {
                    pumps.add(newPump);
                } else {
                    pumps.set(position, newPump);
                }
                pumpAdapter.notifyDataSetChanged();
                pumpDialog.dismiss();
            }
        });

        // resetliyoruz
        spinnerType.setSelection(0);
        // All inputs are reset before any edit values are copied in, so an add starts blank.
        spinnerBrand.setSelection(0);
        spinnerModel.setSelection(0);
        productionYearEe.getText().clear();
        serialNoEe.getText().clear();
        montajTarehEe.setText("");
        descriptionEe.getText().clear();
        ute.getText().clear();

        if (pump != null) {
            // The stored type id is turned into a spinner position by adding one; a type id of "2"
            // selects position 3. That selection then drives the type listener, which rebuilds the
            // brands.
            spinnerType.setSelection(Integer.parseInt(pump.getType().getId()) + 1);
            // Description and serial number are copied only when non-empty; the production year
            // and UTE are copied as they are.
            if (!pump.getDescription().equals("") && !TextUtils.isEmpty(pump.getDescription())) {
                descriptionEe.setText(pump.getDescription());
            }
            if (!pump.getSerialNo().equals("") && !TextUtils.isEmpty(pump.getSerialNo())) {
                serialNoEe.setText(pump.getSerialNo());
            }
            // The mounting date is shown in sdfr's pattern only when one is stored.
            if (pump.getMountingDate() != null && !TextUtils.isEmpty(sdfr.format(pump.getMountingDate()))) {
                montajTarehEe.setText(sdfr.format(pump.getMountingDate()));
            }
            productionYearEe.setText(pump.getProductionYear());
            ute.setText(pump.getUte());
        }
        pumpDialog.show();
    }
    // Formun Veritabanına Kaydedilmesi
    private void submitVisitForm(final VisitForm visitForm) {
        // Saves the form by posting userId plus three JSON strings. The visit form, pumps and
        // equipments are each serialised by Gson and then embedded as string values, so the body
        // looks like {"userId":..., "visitform":"{...}", "pumps":"[...]", ...}.
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/customervfinup", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse gr = gson.fromJson(response, GeneralResponse.class);
                if (!gr.isHasError()) {
                    VisitForm vf = gson.fromJson(gr.getData(), VisitForm.class);
                    // Mode is 0 when the submitted form's id is 0 and 1 otherwise. The listener
                    // receives the form parsed from the reply's data, not the one that was sent.
                    notifyFormSaved(vf, (visitForm.getId() == 0) ? 0 : 1);
                    dismiss();
                    AppUtils.showSuccessSnackbar(getActivity(), "Kaydetme İşlemi Tamamlandı...");
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), gr.getMessage());
                }
                // dismiss runs on both outcomes, so an error reply also closes the wizard after
                // showing its message.
                dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures follow the same pattern as the other requests: close first,
                // then show a message for 400 or 500.
                dismiss();
                if (getActivity() != null) {
                    NetworkResponse errorResponse = error.networkResponse;
                    if (errorResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        return;
                    } else {
                        switch (errorResponse.statusCode) {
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
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject obj = new JsonObject();
                obj.addProperty("userId", userId);
                // The lists are serialised when Volley asks for the body, so they reflect their
                // contents at send time.
                obj.addProperty("visitform", gson.toJson(visitForm));
                obj.addProperty("pumps", gson.toJson(pumps));
                obj.addProperty("equipments", gson.toJson(equipments));

                String json = obj.toString();
                try {
                    return json == null ? null : json.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", json, "utf-8");
                    return null;
                }
            }
        };
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    /**
     * The callback is skipped when no listener has been set.
     */
    private void notifyFormSaved(VisitForm visitForm, int operationType) {
        if (listener != null) {
            listener.onFormSaved(operationType, visitForm);
        }
    }

    /**
     * Stores the host callback in the public field that notifyFormSaved reads.
     */
    public void setListener(VisitFormListener listener) {
        this.listener = listener;
    }

    /**
     * ** YAŞAM DÖNGÜSÜ YÖNTEMLERİ VE ÜSTEKİLER **
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments supply userId and customerId; without arguments both stay null and go into
        // every request body that way.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            customerId = getArguments().getString("customerId");
        }
        // The lists, adapters and both edit dialogs must exist before onCreateDialog, which
        // attaches the adapters to the RecyclerViews.
        initializeData();
    }

    /**
     * Builds the two reusable dialogs once, from initializeData: the pump dialog with its UTE mask
     * and mounting-date picker, and the equipment dialog with a provisional cancel handler. It
     * then gives both windows full width, centred placement and resizing soft input.
     */
    private void setupDialogs() {
        // Pomp Dispenser Detay Penceresi
        pumpDialog = new Dialog(getActivity());
        pumpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pumpDialog.setContentView(R.layout.dialog_visitform_pomp);
        // Pompa Deatayı için UTE Maskesi #-#-#
        AppCompatEditText ute = pumpDialog.findViewById(R.id.ute);
        // The mask pattern has five characters, matching the exact-length check in the pump accept
        // handler.
        ute.addTextChangedListener(new PatternPrefixWatcher("#-#-#"));
        // Pompa Dialog İçin Montaj Tarihi
        pumpDialog.findViewById(R.id.montajDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the term-date pickers, this one sets no minimum date, so past mounting
                // dates are allowed; it opens on today.
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based like Calendar.MONTH, so it is set unchanged,
                        // and a month index of 2 prints as 03. The time of day stays at now, but
                        // sdfr keeps only the date.
                        Calendar cc = Calendar.getInstance();
                        cc.set(Calendar.YEAR, year);
                        cc.set(Calendar.MONTH, monthOfYear);
                        cc.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        TextView montajDate = pumpDialog.findViewById(R.id.montajDate);
                        montajDate.setText(sdfr.format(cc.getTime()));
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                dpd.setThemeDark(false);
                dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
                dpd.show(getActivity().getSupportFragmentManager(), "datepick");
            }
        });
        // Ekipman Dialog
        equipmentDialog = new Dialog(getActivity());
        equipmentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        equipmentDialog.setContentView(R.layout.dialog_visitform_equipment);
        // This cancel handler is replaced by the one set in showEquipmentDialog, which always runs
        // before this dialog is shown.
        equipmentDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                equipmentDialog.dismiss();
            }
        });
        // Tasarım Ayarları
        Window winPomp = pumpDialog.getWindow();
        // Width fills the screen and height wraps the content; soft input resizes the window and
        // starts hidden.
        WindowManager.LayoutParams paraPomp = winPomp.getAttributes();
        paraPomp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        paraPomp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        paraPomp.gravity = Gravity.CENTER;
        winPomp.setAttributes(paraPomp);
        winPomp.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Tasarım Ayarları
        Window winEquipment = equipmentDialog.getWindow();
        // The equipment dialog window gets the same size, gravity and soft-input settings as the
        // pump dialog.
        WindowManager.LayoutParams paraEquipment = winEquipment.getAttributes();
        paraEquipment.width = LinearLayout.LayoutParams.MATCH_PARENT;
        paraEquipment.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        paraEquipment.gravity = Gravity.CENTER;
        winEquipment.setAttributes(paraEquipment);
        winEquipment.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflating against a throwaway LinearLayout with attachToRoot false resolves the root's
        // layout params without attaching the view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.visit_form_dialog, new LinearLayout(getActivity()), false);
        if (getArguments() != null) {
            // formId comes from the same arguments bundle as userId; with no arguments it is -1, a
            // new form.
            formId = getArguments().getInt("formId");
        }else{
            formId = -1;
        }
        // Widgetları Yükle
        dotsLayout = view.findViewById(R.id.layoutDots);
        stepLabel = view.findViewById(R.id.tv_steps);
        mainLayout = view.findViewById(R.id.mainLayout);
        customerInfoLayout = view.findViewById(R.id.customerInfoLayout);
        pumpInfoLayout = view.findViewById(R.id.pompAndDispenserLayout);
        equipmentLayout = view.findViewById(R.id.equipmentLayout);
        locationLayout = view.findViewById(R.id.locationLayout);
        backLayout = view.findViewById(R.id.lyt_back);
        nextLayout = view.findViewById(R.id.lyt_next);
        progressLayout = view.findViewById(R.id.progress);
        contentLayout = view.findViewById(R.id.content);
        // Back is hidden on the first step; updateStepView and goToNextStep toggle it afterwards.
        backLayout.setVisibility(View.INVISIBLE);
        nextText = view.findViewById(R.id.nextText);
        // Customer Info Layout
        akrLayout = view.findViewById(R.id.akrInfoLayout);
        lpgLayout = view.findViewById(R.id.lpgInfoLayout);
        cngLayout = view.findViewById(R.id.cngInfoLayout);
        personPhone = view.findViewById(R.id.personPhone);
        personMail = view.findViewById(R.id.personMail);
        engineerName = view.findViewById(R.id.engineer);
        sorumluKisi = view.findViewById(R.id.spinnerResp);
        akaryakitMarkasi = view.findViewById(R.id.spinnerAkaryakit);
        lpgMarka = view.findViewById(R.id.spinnerLPG);
        cngMarka = view.findViewById(R.id.spinnerCNG);
        akrTermDate = view.findViewById(R.id.akrTermDate);
        yakitlisansKodu = view.findViewById(R.id.akrLicenceCode);
        lpgTermDate = view.findViewById(R.id.lpgTermDate);
        lpgLisansKodu = view.findViewById(R.id.lpgLicenceCode);
        cngTermDate = view.findViewById(R.id.cngTermDate);
        cngLisansKodu = view.findViewById(R.id.cngLicenceCode);
        // Pompa - Dispenser - Ekipman burada birer recycler var.
        // ***********************  Konum Bilgileri Layout ***********************
        locationAddress = view.findViewById(R.id.locationAdress);
        latitudeField = view.findViewById(R.id.locationLatitude);
        longitudeField = view.findViewById(R.id.locationLongtitude);
        // Pompa Dispenser Recyclerı Görünürlk ayarları
        RecyclerView rvPomps = view.findViewById(R.id.pompsAndDispensers);
        // Both lists use a vertical LinearLayoutManager over the adapters created in
        // initializeData.
        rvPomps.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvPomps.setHasFixedSize(true);
        rvPomps.setAdapter(pumpAdapter);
        // Ekipman Görünürlük Ayarları
        RecyclerView rvEquipments = view.findViewById(R.id.equipments);
        rvEquipments.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvEquipments.setHasFixedSize(true);
        rvEquipments.setAdapter(equipmentAdapter);
        // Ekipman Swipe
        if (pompSwipe == null) {
            // pompSwipe is built once per fragment instance with pumpSwipeCallback, which edits
            // equipments, and is attached to the equipment list below. Unsaved forms pass LEFT |
            // RIGHT and get an edit side; saved forms pass LEFT only.
            pompSwipe = (formId == -1)?new SwipeActionCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, pumpSwipeCallback):new SwipeActionCallback(0, ItemTouchHelper.LEFT, pumpSwipeCallback);
            pompSwipe.setRightColor(ContextCompat.getColor(getActivity(), R.color.red_400));
            pompSwipe.setRightText("Sil");
            if(formId == -1) {
                pompSwipe.setLeftColor(ContextCompat.getColor(getActivity(), R.color.teal_700));
                pompSwipe.setLeftText("Düzenle");
                pompSwipe.setLeftIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_edit));
            }
            pompSwipe.setRightIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_garbage));
            pompSwipe.setIconPadding((int) getResources().getDimension(R.dimen.spacing_large));
            // 18 multiplied by scaledDensity converts the sp size to pixels; at a scaledDensity of
            // 2.0 the text size is 36.
            pompSwipe.setTextSize(18* getResources().getDisplayMetrics().scaledDensity);
        }
        ItemTouchHelper itpo =  new ItemTouchHelper(pompSwipe);
        // Attaches pompSwipe to the equipment list, so swipes on equipment rows reach
        // pumpSwipeCallback.
        itpo.attachToRecyclerView(rvEquipments);
        // Pompa Dispenser Swipe
        if(equipmentSwipe == null) {
            // equipmentSwipe is built from equipmentSwipeCallback, which edits pumps. Its
            // direction flags and edit side follow the same saved/unsaved rule.
            if(formId == -1) {
            equipmentSwipe = new SwipeActionCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, equipmentSwipeCallback);
            }else{
                equipmentSwipe = new SwipeActionCallback(0, ItemTouchHelper.LEFT, equipmentSwipeCallback);
            }
            equipmentSwipe.setRightColor(ContextCompat.getColor(getActivity(), R.color.red_400));
            equipmentSwipe.setRightText("Sil");
            if(formId == -1 ) {
                equipmentSwipe.setLeftColor(ContextCompat.getColor(getActivity(), R.color.teal_700));
                equipmentSwipe.setLeftText("Düzenle");
                equipmentSwipe.setLeftIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_edit));
            }
            equipmentSwipe.setRightIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_garbage));
            equipmentSwipe.setIconPadding((int) getResources().getDimension(R.dimen.spacing_large));
            equipmentSwipe.setTextSize(18* getResources().getDisplayMetrics().scaledDensity);
        }
        ItemTouchHelper itequipment =  new ItemTouchHelper(equipmentSwipe);
        // Attaches equipmentSwipe to the pump list, so swipes on pump rows reach
        // equipmentSwipeCallback.
        itequipment.attachToRecyclerView(rvPomps);
        ImageButton ibAddPompDispenser = view.findViewById(R.id.ibAddPompDispenser);
        ibAddPompDispenser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 for both direction and position marks an add, which the dialog's cancel
                // handler checks.
                showPumpDialog(null, -1,-1);
            }
        });
        ImageButton ibAddEquipment = view.findViewById(R.id.ibAddEquipment);
        ibAddEquipment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the equipment dialog in add mode, with no item and position -1.
                showEquipmentDialog(null, -1, -1);
            }
        });
        // Akaryakıt Tarih Seç
        akrTermDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today, and setMinDate(now) blocks earlier term dates; the
                // choice is written in sdfr's pattern.
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar cc = Calendar.getInstance();
                        cc.set(Calendar.YEAR, year);
                        cc.set(Calendar.MONTH, monthOfYear);
                        cc.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        akrTermDate.setText(sdfr.format(cc.getTime()));
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                dpd.setThemeDark(false);
                dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
                // Term dates cannot lie before today.
                dpd.setMinDate(now);
                dpd.show(getActivity().getSupportFragmentManager(), "datepick");
            }
        });
        // LPG  Tarih Seç
        lpgTermDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar cc = Calendar.getInstance();
                        cc.set(Calendar.YEAR, year);
                        cc.set(Calendar.MONTH, monthOfYear);
                        cc.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        lpgTermDate.setText(sdfr.format(cc.getTime()));
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                dpd.setThemeDark(false);
                dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
                dpd.setMinDate(now);
                dpd.show(getActivity().getSupportFragmentManager(), "datepick");
            }
        });
        // CNG  Tarih Seç
        cngTermDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar cc = Calendar.getInstance();
                        cc.set(Calendar.YEAR, year);
                        cc.set(Calendar.MONTH, monthOfYear);
                        cc.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        cngTermDate.setText(sdfr.format(cc.getTime()));
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                dpd.setThemeDark(false);
                dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
                dpd.setMinDate(now);
                dpd.show(getActivity().getSupportFragmentManager(), "datepick");
            }
        });
        // Akaaryakıt Marka Seçimi
        akaryakitMarkasi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Styling is skipped when no view is passed; the visibility rule below still runs.
                if (view != null) {
                    view.findViewById(R.id.image).setVisibility(View.GONE);
                    TextView textView = view.findViewById(R.id.currency_name);
                    // Names longer than 8 characters drop to size 11: a 9-character name gets 11,
                    // an 8-character one 17.
                    textView.setTextSize((customerHolder.getFuelBrands().get(i).getName().length() > 8) ? 11f : 17f);
                    textView.setPadding(0, 0, 0, 0);
                }
                // Position 0 hides the fuel licence block, and any other brand shows it.
                if (i != 0) {
                    akrLayout.setVisibility(View.VISIBLE);
                } else {
                    akrLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // LPG Marka Seçimi
        lpgMarka.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (view != null) {
                    view.findViewById(R.id.image).setVisibility(View.GONE);
                    TextView textView = view.findViewById(R.id.currency_name);
                    // LPG uses size 10 for names longer than 8 characters; position 0 hides the
                    // LPG licence block.
                    textView.setTextSize((customerHolder.getLpgBrands().get(i).getName().length() > 8) ? 10f : 17f);
                    textView.setPadding(0, 0, 0, 0);
                }
                if (i != 0) {
                    lpgLayout.setVisibility(View.VISIBLE);
                } else {
                    lpgLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // CNG Marka Seçimi
        cngMarka.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (view != null) {
                    view.findViewById(R.id.image).setVisibility(View.GONE);
                    TextView textView = view.findViewById(R.id.currency_name);
                    // CNG uses size 12 for long names; position 0 hides the CNG licence block.
                    textView.setTextSize((customerHolder.getCngBrands().get(i).getName().length() > 8) ? 12f : 17f);
                    textView.setPadding(0, 0, 0, 0);
                }
                if (i != 0) {
                    cngLayout.setVisibility(View.VISIBLE);
                } else {
                    cngLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Sorumlu Spinneri listener
        sorumluKisi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (view != null) {
                    view.findViewById(R.id.image).setVisibility(View.GONE);
                    TextView textView = view.findViewById(R.id.currency_name);
                    textView.setPadding(0, 0, 0, 0);
                    // Position i indexes customerHolder.getContacts() directly, which holds
                    // because the spinner's list was built from the contacts in order.
                    personPhone.setText(customerHolder.getContacts().get(i).getPhone());
                    personMail.setText(customerHolder.getContacts().get(i).getMail());
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView)  {
            }
        });
        // harita için initiazlize
        mapView = view.findViewById(R.id.mapView);
        // A MapView needs its host's lifecycle calls: onCreate and onResume are forwarded here,
        // and onPause, onResume, onLowMemory and onDestroy in the overrides below.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        // ÖZEL EKRANIN KAPATILMASI
        view.findViewById(R.id.tvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Geri gitmek için
        LinearLayout l_back = view.findViewById(R.id.lyt_back);
        l_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both navigation buttons update step first and then redraw the dots from the new
                // value.
                updateStepView(step);
                drawStepDots(step);
            }
        });
        // Next Button
        LinearLayout l_next = view.findViewById(R.id.lyt_next);
        l_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goToNextStep both advances and, on step 4, saves, so this button also submits
                // the form.
                goToNextStep(step);
                drawStepDots(step);
            }
        });
        // Adım bilgisini yükle
        String title = stepTitles[step - 1];
        stepLabel.setText(title);
        drawStepDots(step);

        // Bilgiler henüz yüklenmediyse burası çalışsın
        if (customerHolder == null) {
            loadCustomerInfo();
        }
        // A plain Dialog without a title hosts the view, on a transparent window background.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the MapView created in onCreateDialog after the fragment itself is destroyed.
        mapView.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Restyles the selected row by hiding its icon and removing the label's padding.
        if (view != null) {
            view.findViewById(R.id.image).setVisibility(View.GONE);
            TextView textView = view.findViewById(R.id.currency_name);
            textView.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passes low-memory signals on to the MapView.
        mapView.onLowMemory();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the MapView together with the fragment.
        mapView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //Checking the request code of our request
        switch (requestCode) {
            case GPS_PERMISSION_REQUEST_ID:
                if (grantResults.length > 0) {
                    int result = grantResults[0];

                }
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the MapView together with the fragment, in addition to the onResume call made in
        // onCreateDialog.
        mapView.onResume();
    }
}
