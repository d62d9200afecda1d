/*
 * Shows a set of vehicles as markers on an osmdroid map inside a dialog fragment, and opens an
 * information sheet for a tapped vehicle. onCreate rebuilds the vehicle list and the user from
 * JSON arguments. onCreateView marks each vehicle that has a position, fits the map to their
 * extent and wires marker taps. A tap calls showVehicleSheet, which fills a bottom sheet dialog,
 * looks up the street address on a background thread, fetches the vehicle photo through
 * loadVehicleImage and offers street view and details screens. The sheetShowing flag is set when a
 * sheet opens and cleared on close or dismiss, so only one sheet is shown at a time.
 */
package app.selfservice;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyLog;
import com.google.gson.reflect.TypeToken;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.adapters.SelfServiceLogAdapter;
import base.BaseActivity;
import app.util2.AppUtils;

import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;
import valvotec.model.RequestSingleton;
import valvotec.model.SelfServiceInOutLog;
import valvotec.model.User;

public class SelfServiceLogFragment extends Fragment {

    //Veriler
    private List<SelfServiceInOutLog> logs;

    //Diğerleri
    private Gson gson;
    private User user;
    private SimpleDateFormat dateFormat;
    private TextView dateView;

    //Görsel Nesneler
    private RelativeLayout progressLayout;
    private LinearLayout contentLayout,emptyLayout;

    //Adapters
    private SelfServiceLogAdapter adapter;

    /**
     * Kayıtları getirir
     */
    private void loadLogs() {
        logs.clear();
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.company.example/workflow/eprofil/inoutlog", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                if (!generalResponse.isHasError()) {

                    Type type = new TypeToken<List<SelfServiceInOutLog>>() {}.getType();
                    List<SelfServiceInOutLog> newLogs = gson.fromJson(generalResponse.getData(),type);
                    if (!newLogs.isEmpty() ){

                        logs.addAll(newLogs);
                        adapter.notifyDataSetChanged();
                        emptyLayout.setVisibility(View.GONE);

                    }else {

                        adapter.notifyDataSetChanged();
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    AppUtils.showErrorSnackbar(getActivity(), generalResponse.getMessage());
                }

                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                adapter.notifyDataSetChanged();
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

                if (getActivity() == null) {
                    return;
                }
                // Without error.networkResponse the switch below cannot run, so the generic service message is
                // shown instead.
                if (error.networkResponse==null){
                    AppUtils.showErrorSnackbar(getActivity(),getString(R.string.er_service));
                    return;
                }
                switch (error.networkResponse.statusCode){

                    case 400:
                        AppUtils.showErrorSnackbar(getActivity(),"Beklenmeyen hata!");
                        Log.i("Splash", "Hatalı İstek");
                        break;

                    case 500:

                        AppUtils.showErrorSnackbar(getActivity(),getString(R.string.er_service));
                        Log.i("Splash", "Sunucu Erişim Hatası");
                        break;
                }

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("userId", user.getUserId());
                jsonObject.addProperty("pdks",user.getPdks());
                jsonObject.addProperty("date",dateView.getText().toString());
                String requestBody = jsonObject.toString();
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        dateFormat = new SimpleDateFormat("dd.MM.yyyy", new Locale("tr"));
        if (getArguments() != null) {

            user=new Gson().fromJson(getArguments().getString("user"),User.class);

        }

        gson=new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
        logs=new ArrayList<>();
        adapter=new SelfServiceLogAdapter(logs,null);

    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(valvotec.mepsanwflow.R.layout.fragment_selfservislog, container, false);
        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("Hareket Dökümü");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        ((BaseActivity) getActivity()).setSupportActionBar(toolbar);


        progressLayout = rootView.findViewById(R.id.progress);
        contentLayout=rootView.findViewById(R.id.content);
        emptyLayout = rootView.findViewById(R.id.llEmptyBox);

        RecyclerView recyclerView=rootView.findViewById(R.id.recyclerLogs);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

       dateView=rootView.findViewById(R.id.tvSelectedDate);
       //Tarihi ayarla
       dateView.setText(dateFormat.format(new Date()));

       //Tarih seçicisi
        LinearLayout selectedDate=rootView.findViewById(R.id.selectedDateLayout);
        selectedDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar baseDate = Calendar.getInstance();
                try {
                    //Önceki tarihi ayarlamaya çalış
                    baseDate.setTime(dateFormat.parse(dateView.getText().toString()));
                } catch (ParseException e) {
                    //Tarih çözümlenemezse bugünü ayarla
                    baseDate.setTime(new Date());
                }


                DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        //View a bilgiyi at
                        Calendar selected = Calendar.getInstance();
                        selected.set(Calendar.YEAR,year);
                        selected.set(Calendar.MONTH,monthOfYear);
                        selected.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                        dateView.setText(dateFormat.format(selected.getTime()));

                        //Kayıtları güncelle
                        progressLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                        loadLogs();
                    }
                },baseDate.get(Calendar.YEAR),baseDate.get(Calendar.MONTH),baseDate.get(Calendar.DAY_OF_MONTH));
                dpd.setThemeDark(false);
                dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
                dpd.show(getActivity().getSupportFragmentManager(), "datepick");
            }
        });
       //Hareketleri çek
        if (logs.isEmpty()){
            loadLogs();
        }

        return rootView;

    }



}
