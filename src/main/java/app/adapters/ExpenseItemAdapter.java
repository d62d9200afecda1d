/*
 * Shows expense lines in a RecyclerView. Each row gets its date, description, amount, currency
 * label and document type name, plus a photo fetched over the network when the item has an image
 * id. onBindViewHolder fills the row and maps the doc-type code to a display name through
 * indexOfType over generalTypes. It then starts loadDocImage, whose Volley callback writes the
 * decoded bitmap back only if the ImageView's tag still holds the same image id. Tapping the row
 * hands the item and its position to the listener, and tapping a loaded photo opens a zoomable
 * dialog.
 */
package app.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.ExpenseItem;
import valvotec.model.General;
import valvotec.model.RequestSingleton;
import network.DocumentRequest;
import network.DocumentResponse;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ExpenseItemAdapter extends RecyclerView.Adapter<ExpenseItemAdapter.ExpenseItemHolder> {

    /**
     * Row data, read by position and kept by reference to the caller's list.
     */
    private List<ExpenseItem> items;
    /**
     * Lookup table of document types; indexOfType matches an item's doc-type code against each
     * entry's code.
     */
    private List<General> generalTypes;

    private ItemClickListener listener;
    /**
     * Used for the Volley queue, toasts and the photo dialog; the network callbacks check it for
     * null before use.
     */
    private Context context;

    private SimpleDateFormat dateFormat;
    private DecimalFormat priceFormat;
    /**
     * Shown unchanged as the currency text of every row.
     */
    private String label;
    /**
     * Sent with each image request alongside the document id.
     */
    private String companyCode;

    public ExpenseItemAdapter(Context context, List<ExpenseItem> items, String label, List<General> generalTypes, String companyCode, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.generalTypes = generalTypes;
        dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
        // Always two decimals with grouping, e.g. 1234.5 becomes "1,234.50", with separator
        // symbols taken from the default locale.
        priceFormat = new DecimalFormat("#,###,###,###,##0.00");
        this.label = label;
        this.context = context;
        this.companyCode = companyCode;
    }

    /**
     * Linear scan returning the first position whose code equals type, or -1 when none does, e.g.
     * for an empty list.
     */
    private int indexOfType(String type) {
        for (int i = 0; i < generalTypes.size(); i++) {
            if (generalTypes.get(i).getCode().equals(type)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * POSTs a JSON body with docId and companyCode, and on success decodes the returned bytes into
     * the view. docId also acts as a guard: a recycled view has been given a new tag by then, so a
     * late response for an old row is dropped.
     */
    private void loadDocImage(final ImageView imageView, final String docId, final String companyCode) {
        Request<DocumentResponse> request = new DocumentRequest(Request.Method.POST, "https://extranet.example/workflow/docs",
                new Response.Listener<DocumentResponse>() {
                    @Override
                    public void onResponse(DocumentResponse response) {
                        if (context != null && docId.equals(imageView.getTag())) {

                            // An empty payload leaves the view blank; undecodable bytes make
                            // decodeByteArray return null, which also clears the image.
                            if (response.getData().length > 0) {

                                Bitmap bitmap = BitmapFactory.decodeByteArray(response.getData(), 0, response.getData().length);
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Errors only log and show a short toast, and the image stays empty.
                if (context != null) {
                    Toast.makeText(context, "Resim Yüklenirken Hata Oluştu", Toast.LENGTH_SHORT).show();
                }
            }

        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("docId", docId);
                jsonObject.addProperty("companyCode", companyCode);
                String requestBody = jsonObject.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Groups these requests under one tag so the shared Volley queue can cancel them together.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(context).addToRequestQueue(request);
    }

    public ExpenseItem getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public void onBindViewHolder(final ExpenseItemHolder holder, int position) {

        final ExpenseItem item = getItem(position);

        if (item.getItemDate() != null) {
            holder.date.setText(dateFormat.format(item.getItemDate()));
        } else {
            holder.date.setText("");
        }

        holder.description.setText(item.getItemDesc());

        holder.totalAmount.setText(priceFormat.format(item.getItemAmount()));

        holder.currency.setText(label);

        // The click listener reads the position back from this tag rather than from the bound
        // value.
        holder.container.setTag(Integer.valueOf(position));

        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener == null) return;

                listener.onItemClick(v, item, (Integer) v.getTag());
            }
        });

        // Each item's doc-type code is expected in generalTypes; indexOfType gives -1 when it is
        // absent.
        holder.docType.setText(generalTypes.get(indexOfType(item.getItemDocType())).getName());

        // Rows of type "Z" hide the document number entirely.
        if (item.getItemDocType().equals("Z")) {
            holder.docNo.setVisibility(View.GONE);
        } else {
            holder.docNo.setVisibility(View.VISIBLE);
            holder.docNo.setText(item.getItemDocNumber());
        }

        if (item.getImageId() != null && !item.getImageId().equals("")) {
            holder.attachmentIcon.setVisibility(View.VISIBLE);
            // The tag is set before the request starts so the response check in loadDocImage can
            // match it.
            holder.photo.setTag(item.getImageId());
            // Clears the previous row's picture from the recycled view while the new one loads.
            holder.photo.setImageDrawable(null);
            loadDocImage(holder.photo, item.getImageId(), companyCode);
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is shown until the photo holds a loaded BitmapDrawable.
                    Drawable drawable = ((ImageView) v).getDrawable();
                    if (!(drawable instanceof BitmapDrawable)) return;
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_show_itemimage);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Not cancelable, so only the cancel button closes it.
                    dialog.setCancelable(false);

                    ImageView imageView = dialog.findViewById(R.id.dialogImageView);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageBitmap(bitmap);

                    // Adds pinch-zoom and panning to the dialog image; update() refreshes it after
                    // the bitmap and scale type are set.
                    PhotoViewAttacher photoView = new PhotoViewAttacher(imageView);
                    photoView.setScaleType(ImageView.ScaleType.FIT_XY);
                    photoView.update();

                    TextView tvCode = dialog.findViewById(R.id.dialogDocCode);
                    TextView tvDesc = dialog.findViewById(R.id.dialogDesc);
                    tvCode.setText(item.getItemDocNumber());
                    tvDesc.setText(item.getItemDesc());

                    View dialogCancelButton = dialog.findViewById(R.id.dialogCancelButton);
                    dialogCancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });
        } else {
            holder.attachmentIcon.setVisibility(View.GONE);
            // A null tag makes any pending response for this view fail the docId match, so the
            // placeholder is not overwritten.
            holder.photo.setTag(null);
            holder.photo.setImageResource(R.mipmap.valvotec);
        }

    }

    @Override
    public ExpenseItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = LayoutInflater.from(parent.getContext());
        View v = vi.inflate(R.layout.item_app_expenseitem, parent, false);
        return new ExpenseItemHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ExpenseItemHolder extends RecyclerView.ViewHolder {
        TextView date, description, totalAmount, currency, docType, docNo;
        ImageView photo, attachmentIcon;
        View container;

        public ExpenseItemHolder(View v) {
            // Looks up each child view once so binding avoids repeated findViewById calls.
            super(v);
            date = v.findViewById(R.id.date);
            description = v.findViewById(R.id.desc);
            totalAmount = v.findViewById(R.id.totalAmount);
            container = v.findViewById(R.id.llExpenseItem);
            docType = v.findViewById(R.id.docType);
            docNo = v.findViewById(R.id.docNo);
            currency = v.findViewById(R.id.totalAmountCurrency);
            photo = v.findViewById(R.id.ivBillPhoto);
            attachmentIcon = v.findViewById(R.id.dialogIvAttachment);
        }
    }
}
