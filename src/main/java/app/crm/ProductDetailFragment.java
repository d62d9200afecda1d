/*
 * Shows one product in a full-screen dialog: name and code in a header, a circular main image, a
 * tabbed pager of child fragments, and a separate image-gallery dialog. onCreate reads the
 * arguments and builds the gallery dialog, and onCreateView calls loadProduct. loadProduct fetches
 * the product and then starts one image request per document id plus one for the main image id.
 * Gallery bitmaps accumulate in a list shared with the pager adapter. Tapping a gallery image
 * writes it as a JPEG into the media store and opens a viewer. The temporary file is deleted when
 * the page changes or the gallery dialog is dismissed.
 */
package app.crm;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mikhaellopez.circularimageview.CircularImageView;


import network.DocumentRequest;
import network.DocumentResponse;

import app.util2.AppUtils;
import app.util2.UriPathUtils;

import java.io.File;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.GeneralResponse;
import valvotec.model.Product;
import valvotec.model.RequestSingleton;
import valvotec.model.User;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

/**
 * Request callbacks check getActivity() before touching views, because responses can arrive after
 * the fragment has been detached.
 */
public class ProductDetailFragment extends DialogFragment {

    private User user;
    private String productName;
    private String productCode;
    /**
     * Set to true in the constructor so the operations tab shows when no arguments are given; the
     * argument read in onCreate defaults to true as well.
     */
    private boolean operationEnabled;
    private CircularImageView productImage;
    /**
     * Empty means there is no main image. Tapping the product image then does not open the
     * gallery.
     */
    private String imageId = "";
    private RelativeLayout progressLayout;
    private Gson gson;
    private ImagePagerAdapter imageAdapter;
    /**
     * Created in onCreate and passed by reference into ImagePagerAdapter, so bitmaps added here
     * later become pages once the adapter is notified.
     */
    private List<Bitmap> bitmaps;
    private ViewPager pager;
    private Dialog imageDialog;
    private LinearLayout dotsLayout;
    /**
     * Filesystem path of the last JPEG written for the viewer. Empty means there is nothing to
     * delete.
     */
    private String tempFilePath = "";

    public ProductDetailFragment() {
        operationEnabled = true;
    }

    /**
     * Rebuilds the page indicator from scratch: count 15x15 circles with 10-pixel margins, all
     * tinted with the dim overlay colour, then the selected one with the light primary colour.
     * With count 3 and selected 1, the second of three dots is highlighted. When count is 0 the
     * layout is just cleared. When count is positive, selected must be below count or the array
     * access throws.
     */
    private void drawDots(LinearLayout layout, int count, int selected) {
        ImageView[] dots = new ImageView[count];
        layout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(15, 15));
            params.setMargins(10, 10, 10, 10);
            dots[i].setLayoutParams(params);
            dots[i].setImageResource(R.drawable.shape_circle);
            dots[i].setColorFilter(ContextCompat.getColor(getContext(), R.color.overlay_dark_10), PorterDuff.Mode.SRC_ATOP);
            layout.addView(dots[i]);
        }

        // Guards the zero-image case, where dots[selected] would be out of bounds.
        if (dots.length > 0) {
            dots[selected].setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimaryLight), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Builds the gallery dialog once. Its pager and dot row are looked up here and kept in fields,
     * so loadProductImage can attach the adapter later.
     */
    private void setupImageDialog() {
        imageDialog = new Dialog(getActivity());
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageDialog.setContentView(R.layout.dialog_product_images);
        imageDialog.setCancelable(true);
        // Any JPEG saved for the viewer is removed when the gallery closes.
        imageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                deleteTempFile();
            }
        });
        dotsLayout = imageDialog.findViewById(R.id.layout_dots);
        pager = imageDialog.findViewById(R.id.pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            // Swiping to another image discards the previous temporary file and moves the
            // highlighted dot to the new position.
            @Override
            public void onPageSelected(int position) {
                deleteTempFile();
                drawDots(dotsLayout, imageAdapter.getCount(), position);
            }
        });
    }

    /**
     * Posts the user id, company code and product code as JSON. On success, parses the response
     * envelope and then its data field as a Product. It starts a gallery request for each document
     * id and afterwards the main-image request. The responses are asynchronous, so gallery bitmaps
     * may arrive before or after the main image has created the adapter.
     */
    private void loadProduct() {
        Request<String> request = new StringRequest(Request.Method.POST, "https://extranet.example/workflow/eprofil/product",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        final GeneralResponse generalResponse = gson.fromJson(response, GeneralResponse.class);
                        // A service-level error carries its own message, which is shown instead of
                        // loading images.
                        if (!generalResponse.isHasError()) {
                            final Product product = gson.fromJson(generalResponse.getData(), Product.class);

                            final List<String> documentIdList = product.getDocumentIds();
                            // Type 1 requests need no target view; their decoded bitmaps are
                            // appended to the gallery list.
                            for (String documentId : documentIdList) {
                                loadProductImage(null, documentId, 1);
                            }
                            // Uses the image id from the arguments, not one from the Product.
                            loadProductImage(productImage, imageId, 0);


                        } else {
                            AppUtils.showMessage(getActivity(), generalResponse.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null)
                            AppUtils.showMessage(getActivity(), getString(R.string.er_service));
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                final JsonObject object = new JsonObject();
                object.addProperty("userId", user.getUserId());
                object.addProperty("companyCode", user.getCompanyCode());
                object.addProperty("productCode", productCode);
                final String requestBody = object.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // The tag groups this request with the others in the shared queue, so they can be
        // cancelled together.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    private void showImageDialog() {
        imageDialog.show();
    }

    /**
     * Clears tempFilePath only when deletion succeeds. A failed delete leaves the path, so the
     * next call retries it. A path whose file no longer exists is kept unchanged.
     */
    public void deleteTempFile() {
        if (!tempFilePath.equals("")) {
            String path = tempFilePath;
            final File file = new File(path);
            if (file.exists()) {
                if (file.delete()) {
                    Log.e("-->", "file Deleted :" + path);
                    tempFilePath = "";
                } else {
                    Log.e("-->", "file not Deleted :" + path);
                }
            }
        }
    }

    // imageType 0 loads the main product image and sets up the gallery; other values add a gallery image
    public void loadProductImage(final CircularImageView imageView, final String imageId, final int imageType) {
        // The body is built lazily in getBody, and the response is raw image bytes wrapped in
        // DocumentResponse.
        Request<DocumentResponse> request = new DocumentRequest(Request.Method.POST, "https://extranet.example/workflow/productimage",
                new Response.Listener<DocumentResponse>() {
                    @Override
                    public void onResponse(DocumentResponse response) {
                        if (getActivity() != null) {

                            // An empty payload for the main image still hides the spinner, so the
                            // screen does not stay in the loading state. An empty gallery payload
                            // is ignored.
                            if (response.getData().length > 0) {
                                if (imageType == 0) {
                                    // Glide decodes the byte array straight into the circular
                                    // view. The main image is not added to the gallery list.
                                    Glide.with(getActivity()).load(response.getData()).into(imageView);

                                    // The adapter is built here, on the main-image response. It
                                    // starts with whatever gallery bitmaps have already arrived,
                                    // and later ones are appended to the same list.
                                    imageAdapter = new ImagePagerAdapter(getActivity(), bitmaps);
                                    pager.setAdapter(imageAdapter);
                                    pager.setCurrentItem(0);
                                    progressLayout.setVisibility(View.GONE);
                                    productImage.setVisibility(View.VISIBLE);

                                    imageAdapter.setOnImageClickListener(new ImagePagerAdapter.OnImageClickListener() {
                                        @Override
                                        public void onImageClick(View view, Bitmap bmp) {
                                            // Without the write permission, the tap only requests
                                            // it with request code 0; the image is not saved on
                                            // that tap.
                                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                    != PackageManager.PERMISSION_GRANTED) {
                                                String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

                                                requestPermissions(
                                                        PERMISSIONS,
                                                        0
                                                );

                                            } else {
                                                // Captures the tapped page view as drawn, rather
                                                // than the bmp argument, through the view's drawing
                                                // cache.
                                                view.setDrawingCacheEnabled(true);
                                                view.buildDrawingCache();
                                                Bitmap bm = view.getDrawingCache();
                                                OutputStream fOut;

                                                ContentValues values = new ContentValues();
                                                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                                                // Inserts a new media-store row with only a MIME
                                                // type; the returned URI is both the write target
                                                // and the viewer's data.
                                                Uri uri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                                                // Records the real path so deleteTempFile can remove
                                                // the file when the page changes or the dialog
                                                // closes.
                                                tempFilePath = UriPathUtils.getPath(getActivity(), uri);

                                                fOut = null;
                                                try {
                                                    if (uri != null)
                                                        fOut = getActivity().getContentResolver().openOutputStream(uri);
                                                    // Writes the JPEG at quality 100. Any exception,
                                                    // including one from a null stream, is caught and
                                                    // only printed.
                                                    bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                                    if (fOut != null) {
                                                        fOut.close();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // Releases the cached bitmap and turns caching off,
                                                // so the next tap captures a fresh drawing.
                                                view.getDrawingCache().recycle();
                                                view.setDrawingCacheEnabled(false);
                                                System.gc();

                                                // Opens the saved JPEG in any activity that can view
                                                // images.
                                                Intent intent = new Intent();
                                                intent.setAction(Intent.ACTION_VIEW);
                                                intent.setDataAndType(uri, "image/jpeg");
                                                startActivity(intent);
                                            }
                                        }
                                    });

                                    // Dots reflect the bitmaps collected so far. Later gallery
                                    // responses redraw them.
                                    drawDots(dotsLayout, imageAdapter.getCount(), 0);

                                } else {
                                    // Decodes the gallery payload to a Bitmap and appends it to
                                    // the shared list, after any bitmaps already collected.
                                    final Bitmap bitmap = BitmapFactory.decodeByteArray(response.getData(), 0, response.getData().length);
                                    bitmaps.add(bitmap);
                                    // Before the main-image response has built the adapter, the
                                    // bitmap is only stored. The adapter picks it up when it is
                                    // created.
                                    if (imageAdapter != null) {
                                        imageAdapter.notifyDataSetChanged();
                                        // Redraws the dots for the new count while keeping the
                                        // current page highlighted.
                                        drawDots(dotsLayout, imageAdapter.getCount(), pager.getCurrentItem());
                                    }
                                }
                            } else if (imageType == 0) {
                                progressLayout.setVisibility(View.GONE);
                                productImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // On failure, only the main-image request restores the screen. Failed
                        // gallery images are simply absent.
                        if (imageType == 0 && getActivity() != null) {
                            progressLayout.setVisibility(View.GONE);
                            productImage.setVisibility(View.VISIBLE);
                        }
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                final JsonObject object = new JsonObject();
                // The null check reads the fragment's field, while the value sent is the method's
                // imageId parameter, which shadows that field inside this class.
                if (ProductDetailFragment.this.imageId != null) {
                    object.addProperty("dfc10_id", imageId);
                }
                final String requestBody = object.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Uses the same tag as the product request, so the fragment's requests share one group in
        // the queue.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        bitmaps = new ArrayList<>();
        // This Gson parses service responses with millisecond UTC timestamps. The local plain Gson
        // below only reads the user argument.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

        if (getArguments() != null) {
            final Gson gson = new Gson();

            user = gson.fromJson(getArguments().getString("user"), User.class);
            productName = getArguments().getString("productName");
            productCode = getArguments().getString("productCode");
            // Arguments carry the user as a JSON string, plus product fields, the operations flag
            // and the main image id.
            operationEnabled = getArguments().getBoolean("isOperationEnable", true);
            imageId = getArguments().getString("imageId", "");
        }

        // Needs getActivity(), which is available once onCreate runs. It must run before
        // loadProductImage uses pager and dotsLayout.
        setupImageDialog();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_crm_product_detail, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The progress layout stays visible until the main-image request completes, fails, or
        // returns no bytes.
        progressLayout = view.findViewById(R.id.progress);
        View backView = toolbar.findViewById(R.id.bt_close);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        final ViewPager viewPager = view.findViewById(R.id.viewpager);
        TabLayout tabLayout = view.findViewById(R.id.tablayout);

        productImage = view.findViewById(R.id.productImage);
        TextView tvCode = view.findViewById(R.id.productCode);
        TextView tvName = view.findViewById(R.id.productName);
        tvName.setText(productName);
        tvCode.setText(productCode);

        // Keeps one tab on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);

        // Sets the tab adapter only while the tab layout has no tabs, so an already populated
        // layout is not wired a second time.
        if (tabLayout.getTabCount() == 0) {
            viewPager.setAdapter(new TabsAdapter(getChildFragmentManager()));
            tabLayout.setupWithViewPager(viewPager);
        }

        // Starts the network load on every view creation, after productImage and progressLayout
        // have been assigned for the callbacks to use.
        loadProduct();

        productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery opens only when the arguments supplied a main image id.
                if (!imageId.equals(""))
                    showImageDialog();
            }
        });

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onDestroy() {
        // Dismissing here also fires the dismiss listener, which removes any leftover temporary
        // JPEG.
        if (imageDialog != null && imageDialog.isShowing()) {
            imageDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * A pager over the shared bitmap list, with one inflated slider page per bitmap. Clicks are
     * forwarded to a single listener. getItemPosition is not overridden, so existing pages stay in
     * place after notifyDataSetChanged, and a larger count only adds new pages.
     */
    private static class ImagePagerAdapter extends PagerAdapter {

        private Activity activity;
        private List<Bitmap> bitmaps;
        private OnImageClickListener listener;

        private interface OnImageClickListener {
            void onImageClick(View view, Bitmap bmap);
        }

        private ImagePagerAdapter(Activity activity, List<Bitmap> bitmaps) {
            this.activity = activity;
            this.bitmaps = bitmaps;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((RelativeLayout) object);
        }

        @Override
        public int getCount() {
            return bitmaps.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page captures its own bitmap, which is passed to the listener on click.
            final Bitmap bitmap = bitmaps.get(position);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_slider_image, container, false);
            ImageView imageView = view.findViewById(R.id.image);
            imageView.setImageBitmap(bitmap);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks before a listener is set are ignored.
                    if (listener != null) {
                        listener.onImageClick(view, bitmap);
                    }
                }
            });

            ((ViewPager) container).addView(view);

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((RelativeLayout) object);
        }

        public void setOnImageClickListener(OnImageClickListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Inner, not static, so it reads operationEnabled, user and productCode from the fragment. Its
     * tab count, two or three, is fixed when it is constructed.
     */
    private class TabsAdapter extends FragmentPagerAdapter {

        private final List<String> titles = new ArrayList<>();

        TabsAdapter(FragmentManager fm) {
            super(fm);
            titles.add("Genel");
            titles.add("İlişkili Stoklar");
            // The third title exists only when operations are enabled, which keeps getCount and
            // the position-2 case of getItem consistent.
            if (operationEnabled)
                titles.add("İşlemler");
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Positions 0 to 2 map to the general, related-stock and operations fragments, each
         * created for the same user and product code. Any other position returns an empty
         * Fragment.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            switch (position) {
                case 0:
                    fragment = ProductGeneralFragment.newInstance(user, productCode);
                    break;
                case 1:
                    fragment = ProductStockDetailFragment.newInstance(user, productCode);
                    break;
                case 2:
                    fragment = ProductOperationsFragment.newInstance(user, productCode);
                    break;
                default:
                    fragment = new Fragment();
                    break;
            }

            return fragment;
        }

    }


}
