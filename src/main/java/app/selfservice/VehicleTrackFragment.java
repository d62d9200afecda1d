package app.selfservice;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.google.gson.reflect.TypeToken;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import app.util2.AppUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.osmdroid.util.GeoPoint;

import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.OverlayItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.mepsanwflow.SelfServiceStreetView;
import valvotec.mepsanwflow.SelfServiceVehicleTrack;
import valvotec.model.RequestSingleton;
import valvotec.model.User;
import valvotec.model.VehTrackVehicle;

import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;

import network.DocumentRequest;
import network.DocumentResponse;

/**
 * Araçları harita üzerinde gösteren fragmenttir
 */
public class VehicleTrackFragment extends DialogFragment {

    //Veriler
    private List<VehTrackVehicle> vehicles;
    private User user;

    //Görsel nesneler
    private MapController mapController;
    private BottomSheetBehavior bottomSheet;
    private  BottomSheetDialog bottomSheetDialog;

    //Diğerleri
    private boolean sheetShowing = false;
    /**
     * Geocoder.getFromLocation blocks the calling thread, so showVehicleSheet calls this on a
     * thread of its own. The result is an empty string when there is no address or on an IOException.
     */
    private String getAddress(Context ctx, double lat, double lng) {
        StringBuilder result = new StringBuilder();
        Geocoder geocoder = new Geocoder(ctx);
        List<Address> addresses = null;
        try {

            addresses = geocoder.getFromLocation(lat, lng, 1);

        } catch (IOException e) {
            e.printStackTrace();
        }

        if (addresses != null && addresses.size() > 0) {

            Address address = addresses.get(0);

            // The bound is inclusive because getMaxAddressLineIndex is the last valid index. It is
            // -1 when there are no lines, and then nothing is appended.
            for(int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                result.append((i==0)?"":", ").append(address.getAddressLine(i));
            }
        }
        return result.toString();
    }

    private void loadVehicleImage(View view, String docId) {

        Request<DocumentResponse> request = new DocumentRequest(Request.Method.POST, "https://extranet.company.example/workflow/docs", new Response.Listener<DocumentResponse>() {
            @Override
            public void onResponse(DocumentResponse response) {
                // The activity check covers a response that arrives after detach. Empty data
                // leaves the image view as it was inflated.
                if (response.getData().length > 0&&getActivity()!=null) {
                    //Verileri bir bitmape çevir ve view a ata
                    Bitmap bitmap = BitmapFactory.decodeByteArray(response.getData(), 0, response.getData().length);
                    (com.bumptech.glide.Glide.with(getActivity()).load(bitmap)).into((ImageView) view.findViewById(R.id.carprofileimg));

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (!isAdded()) return;
                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.loadingImageError));
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                //İstek gövdesini oluştur
                JsonObject docReq = new JsonObject();
                docReq.addProperty("docId", docId);
                docReq.addProperty("statu", "soc");
                docReq.addProperty("companyCode", "MEP");

                String requestBody = docReq.toString();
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
     * Araç bilgisini gösterir
     */
    private void showVehicleSheet(final VehTrackVehicle vehicle) {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            //Eğer kabartılmışsa önce küçült
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        //Sheet görünümünü ayarla
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_vehtrack_map,null);

        ((TextView)sheetView.findViewById(R.id.name)).setText(vehicle.getName());
        ((TextView)sheetView.findViewById(R.id.plate)).setText(vehicle.getPlate());
        ((TextView)sheetView.findViewById(R.id.person)).setText(vehicle.getPerson());
        ((TextView)sheetView.findViewById(R.id.vcolor)).setText(vehicle.getColor());

        ((TextView)sheetView.findViewById(R.id.dailyroute)).setText(String.valueOf(vehicle.getDailyRoute()).concat(" KM"));
        ((TextView)sheetView.findViewById(R.id.odometer)).setText(String.valueOf(vehicle.getOdometer()).concat(" KM"));
        ((TextView)sheetView.findViewById(R.id.type)).setText(vehicle.getType());
        ((TextView)sheetView.findViewById(R.id.speed)).setText(String.valueOf(vehicle.getSpeed()).concat(" KM/SA"));
        ((TextView)sheetView.findViewById(R.id.altitude)).setText(vehicle.getAltitude());
        // The blocking lookup runs on a thread of its own; the address is set on the UI thread.
        TextView addressView = sheetView.findViewById(R.id.address);
        Context context = getContext();
        new Thread(() -> {
            String address = getAddress(context,Double.parseDouble(vehicle.getLocation().getLatitude()),Double.parseDouble(vehicle.getLocation().getLongitude()));
            addressView.post(() -> addressView.setText(address));
        }).start();

        //Kapat buton listener
        sheetView.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss listener may already have cleared the reference.
                if (bottomSheetDialog!=null){
                    bottomSheetDialog.dismiss();
                }
                sheetShowing=false;
            }
        });
        //Sokak görünümü buton listener
        sheetView.findViewById(R.id.ivStreetView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putDouble("latitude",Double.parseDouble(vehicle.getLocation().getLatitude()));
                bundle.putDouble("longitude",Double.parseDouble(vehicle.getLocation().getLongitude()));
                bundle.putString("title", vehicle.getPlate());
                Intent intent = new Intent(getActivity(), SelfServiceStreetView.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //Detaylar buton listener
        sheetView.findViewById(R.id.bt_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // User and vehicle travel as JSON strings, in the same form that this fragment
                // receives "user".
                bundle.putString("user",new Gson().toJson(user));
                bundle.putString("vehicle",new Gson().toJson(vehicle));
                Intent intent = new Intent(getActivity(), SelfServiceVehicleTrack.class);
                intent.putExtras(bundle);
                startActivity(intent);
                if (bottomSheetDialog!=null){
                    bottomSheetDialog.dismiss();
                }
                sheetShowing=false;
            }
        });

        //Aracın fotoğraf doc id sini varsa yükle yoksa default aracı göster
        if (vehicle.getPhotoDocId()!=0){
            // A photo id of 0 means there is no photo. The image request is asynchronous and
            // writes into sheetView later, possibly after the sheet has closed.
            loadVehicleImage(sheetView,String.valueOf(vehicle.getPhotoDocId()));
        } else {
            com.bumptech.glide.Glide.with(getActivity()).load(R.mipmap.car).into((ImageView) sheetView.findViewById(R.id.carprofileimg));
        }


        // A new dialog is built for every sheet; the earlier one has already been dismissed and
        // nulled before a marker tap can reach here.
        bottomSheetDialog = new BottomSheetDialog(getActivity());
        bottomSheetDialog.setContentView(sheetView);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            bottomSheetDialog.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dropping the reference keeps the close and details buttons from dismissing a
                // stale dialog. Resetting the flag also covers dismissal by back or swipe, which
                // never passes through the buttons.
                bottomSheetDialog=null;
                sheetShowing=false;

            }

        });

        bottomSheetDialog.show();
        // This is set only after show, and the marker tap handler checks it before opening another
        // sheet.
        sheetShowing=true;
    }

    /**
     * Haritayı odaklar
     * @param latitude hedef lat
     * @param longitude hedef lng
     * @param zoom hedef zoom
     */
    private void centerMap(double latitude,double longitude,final int zoom) {
        mapController.setCenter(new GeoPoint(latitude,longitude));
        //Yakınlaştırma kısa bir gecikmeyle uygulanır
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mapController.setZoom(zoom);
            }
        }, 50);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {

            // The list type must reach Gson in full. The "vehicles" argument is required, because
            // onCreateView iterates the list without a null check.
            Type type = new TypeToken<ArrayList<VehTrackVehicle>>() {}.getType();
            vehicles=new Gson().fromJson(getArguments().getString("vehicles"),type);
            user=new Gson().fromJson(getArguments().getString("user"), User.class);

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        if (getActivity() != null) {
            org.osmdroid.config.Configuration.getInstance().setUserAgentValue(getActivity().getPackageName());
        }


        View rootView = inflater.inflate(R.layout.fragment_selfservice_vehtrack_map, container, false);

        Toolbar toolbar=rootView.findViewById(R.id.toolbar);
        View switchBtn = toolbar.findViewById(R.id.bt_close);
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        MapView mapView = rootView.findViewById(R.id.mapview);
        mapView.setTileSource(org.osmdroid.tileprovider.tilesource.TileSourceFactory.DEFAULT_TILE_SOURCE);
        mapView.setBuiltInZoomControls(false);
        mapView.setMultiTouchControls(true);
        // Both fixed zoom levels used here, 13 for a tapped marker and 7 at a start with no vehicle
        // position, fall within this maximum; the fit to the vehicles stops at it.
        mapView.setMaxZoomLevel(20.0);
        mapController = (MapController) mapView.getController();

        bottomSheet=BottomSheetBehavior.from(rootView.findViewById(R.id.bottom_sheet));


        // The bounds start inverted, so the first marked vehicle sets all four. For example, one
        // vehicle at lat 40, lng 30 gives maxLat = minLat = 40 and maxLng = minLng = 30.
        double maxLat=-90,minLat=90,maxLng=-180,minLng=180;
        Drawable marker=getResources().getDrawable(R.mipmap.marker_vehicle);
        List<GeoPoint> geopoints=new ArrayList<>();
        List<OverlayItem> overlayItems=new ArrayList<>();
        //İşaretlenen araçlar, işaretçilerle aynı sırada
        List<VehTrackVehicle> markedVehicles=new ArrayList<>();
        for (int i=0;i<vehicles.size();i++){
            // Vehicles with null or empty coordinate strings get no marker and never reach the
            // sheet.
            if (vehicles.get(i).getLocation().getLatitude()!=null&&vehicles.get(i).getLocation().getLongitude()!=null && (!vehicles.get(i).getLocation().getLatitude().equals("")&&!vehicles.get(i).getLocation().getLongitude().equals(""))){
                //Konumu olan araçları işaretle

               GeoPoint geopoint=new GeoPoint(Double.parseDouble(vehicles.get(i).getLocation().getLatitude()),Double.parseDouble(vehicles.get(i).getLocation().getLongitude()));
                OverlayItem overlayItem=new OverlayItem("","",geopoint);
                overlayItem.setMarker(marker);
                overlayItems.add(overlayItem);
                geopoints.add(geopoint);
                // This list must grow in step with overlayItems, because the tap handler looks up
                // markedVehicles by the marker's index.
                markedVehicles.add(vehicles.get(i));

                maxLat=Math.max(Double.parseDouble(vehicles.get(i).getLocation().getLatitude()),maxLat);
                minLat=Math.min(Double.parseDouble(vehicles.get(i).getLocation().getLatitude()),minLat);
                minLng=Math.min(Double.parseDouble(vehicles.get(i).getLocation().getLongitude()),minLng);
                maxLng=Math.max(Double.parseDouble(vehicles.get(i).getLocation().getLongitude()),maxLng);
            }
        }

        org.osmdroid.util.BoundingBox boundingBox;
        if (!geopoints.isEmpty()){

            ItemizedOverlayWithFocus<OverlayItem> overlay = new ItemizedOverlayWithFocus<>(getActivity(), overlayItems, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                @Override
                public boolean onItemLongPress(int index, OverlayItem item) {
                    return false;
                }

                @Override
                public boolean onItemSingleTapUp(int index, OverlayItem item) {
                    // Taps are ignored while a sheet is open; the flag is cleared again on close,
                    // on details and on any dismissal.
                    if (!sheetShowing) {
                        //Bottom sheet göster
                        showVehicleSheet(markedVehicles.get(index));
                        //Marker a doğru merkezle
                        centerMap(item.getPoint().getLatitude(),item.getPoint().getLongitude(),13);
                    }
                    return false;
                }
            });
            overlay.setFocusItemsOnTap(false);
            mapView.getOverlays().add(overlay);

        // The box is built from the extremes found in the loop; with a single vehicle it collapses
        // to one point.
        boundingBox= new org.osmdroid.util.BoundingBox(maxLat,maxLng,minLat,minLng);
        } else{
            //Hiç araç konumu yok
            geopoints.add(new GeoPoint(37.8786945, 32.3663996));
            boundingBox=org.osmdroid.util.BoundingBox.fromGeoPoints(geopoints);

        }
        //Destek aralığa haritaları otomatik kırp
        mapView.zoomToBoundingBox(boundingBox,false);
        // Only with no vehicle position is the map centred on this fixed point at zoom 7. Otherwise
        // the fit is made again at the map's first layout, as until then the map has no size.
        if (overlayItems.isEmpty()) {
            centerMap(37.8786945, 32.3663996,7);
        } else {
            mapView.addOnFirstLayoutListener((v, left, top, right, bottom) -> mapView.zoomToBoundingBox(boundingBox,false));
        }

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // There is no title and the background is transparent, so only the layout's own background
        // shows when this runs as a dialog.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }




}
