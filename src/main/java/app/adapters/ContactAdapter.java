/*
 * Binds Profile records to contact rows and downloads each row's avatar over the network. On every
 * bind, loadAvatar posts a Volley POST request carrying the person code as JSON. It then shows
 * either the returned image or a default icon. Each request stamps a fresh token object on the
 * row's progress bar. The success and error callbacks compare that token by identity, so a holder
 * recycled for another row ignores late responses. Clicks on the row go to the ItemClickListener
 * with the profile and the position stored in the row's tag.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.util.List;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.Profile;
import valvotec.model.RequestSingleton;
import network.DocumentRequest;

/**
 * Kişi listesini gösteren adapter.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactHolder> {
    /**
     * Kişilerin listesini tutan değişken
     */
    private List<Profile> profiles;

    /**
     * Tıklama olaylarını dinleyen interface.
     */
    private ItemClickListener listener;

    /**
     * Adapterin çalıştığı ekranın context bilgisi
     */
    private Context context;

    /**
     * Adapterin constructor metodu
     *
     * @param context  Adapterin çalıştığı ekranın context bilgisi
     * @param profiles Kişi listesi
     * @param listener Tıklama olaylarını dinleyen interface
     */
    public ContactAdapter(Context context, List<Profile> profiles, ItemClickListener listener) {
        // The context is taken from the caller rather than from the parent view, and Glide and the
        // request queue singleton use it.
        this.context = context;
        this.profiles = profiles;
        this.listener = listener;
    }

    /**
     * Kişiye ait avatar resminin indirme işlemi
     *
     * @param personCode Avatarına ulaşmak istediğimiz kişinin Extranetdeki personel kodu
     * @param holder     Resmin yükleneceği satırın holder'ı
     */
    private void loadAvatar(String personCode, ContactHolder holder) {
        // The address the avatar request is posted to, with the person code in the JSON body.
        String url = "https://extranet.example/workflow/docs";
        // A new object on every call gives each download a unique identity. Equality is checked
        // with != on references, not equals.
        final Object token = new Object();
        holder.progressBar.setTag(token);
        // The response handler receives the returned bytes through getData; the error handler runs
        // on any Volley failure.
        DocumentRequest request = new DocumentRequest(
                Request.Method.POST, url, response -> {
            // new Handler() binds to the looper of the thread delivering the response. The image
            // swap happens 2000 ms later, and the token check inside the runnable also catches
            // rebinds made during that wait.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the holder was rebound since this request started, its progress bar
                    // carries a newer token, and this stale result is dropped.
                    if (holder.progressBar.getTag() != token) return;
                    RequestBuilder<Drawable> requestBuilder;
                    // Non-empty data is decoded to a bitmap and cross-faded in; null or
                    // zero-length data falls back to the default icon.
                    if (response.getData() != null && response.getData().length > 0) {
                        Bitmap avatarBitmap = BitmapFactory.decodeByteArray(response.getData(), 0, response.getData().length);
                        requestBuilder = Glide.with(context).load(avatarBitmap).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                    } else {
                        requestBuilder = Glide.with(context).load(R.mipmap.ic_user_3);
                    }
                    requestBuilder.into(holder.imageView);

                    // The progress bar is swapped for the image here. On error the default
                    // icon is shown instead.
                    holder.progressBar.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                }
            }, 2000);


        }, error -> {
            // Errors are printed and the row falls back to the default icon.
            error.printStackTrace();
            // The same stale-token guard as the success path, so a failed old request cannot
            // overwrite a newer row's image.
            if (holder.progressBar.getTag() != token) return;
            Glide.with(context).load(R.mipmap.ic_user_3).into(holder.imageView);
            holder.progressBar.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Builds a body of the form {"personCode":"123"} for person code 123 and encodes
                // it as UTF-8 bytes.
                JsonObject paramJSON = new JsonObject();
                paramJSON.addProperty("personCode", personCode);
                final String PROTOCOL_CHARSET = "utf-8";
                String requestBody = paramJSON.toString();

                try {
                    return requestBody == null ? null : requestBody.getBytes(PROTOCOL_CHARSET);
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, PROTOCOL_CHARSET);
                    return null;
                }
            }

        };
        // Volley's cancelAll can cancel every request queued under this tag together.
        request.setTag("MEP_WF");

        // Access the RequestQueue through your singleton class.
        RequestSingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, as List.get does.
     */
    public Profile getItem(int position) {
        return profiles.get(position);
    }

    @Override
    public void onBindViewHolder(final ContactHolder holder, @SuppressLint("RecyclerView") int position) {
        final Profile profile = getItem(position);
        holder.nameView.setText(profile.getName());
        holder.companyView.setText(profile.getCompany());
        holder.titleView.setText(profile.getTitle());
        // The position tag is read back in onClick, so the listener gets the position from the
        // latest bind.
        holder.parentView.setTag(position);

        //kişinin resmi indirilirken ilerleme göstergesinin gösterilmesi
        holder.progressBar.setVisibility(View.VISIBLE);
        // The row starts in the loading state. loadAvatar's callbacks hide the progress bar and
        // show the image view, whether the download succeeds or fails.
        holder.imageView.setVisibility(View.GONE);


        //Kişiye tıklama olayı
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) return;
                // The cast unboxes the Integer tag set on parentView during binding.
                listener.onItemClick(view, profile, (int) view.getTag());
            }
        });

        //Kişinin resminin indirilmesi
        loadAvatar(profiles.get(position).getPersonelCode(), holder);
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Unlike BirthdayAdapter, the inflater context comes from the parent while Glide keeps the
        // constructor context.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_contact, viewGroup, false);
        return new ContactHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if the adapter was built with a null list.
        return profiles.size();
    }

    /**
     * Listede bulunacak kişilerin bilgilerinin yer aldığı kalıp
     */

    public static class ContactHolder extends RecyclerView.ViewHolder {

        protected View parentView;
        public TextView nameView;
        public TextView companyView;
        public TextView titleView;
        public ImageView imageView;
        protected ProgressBar progressBar;


        /**
         * Resolves every child view once, so each bind only sets data on cached references.
         */
        public ContactHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.contact_name);
            companyView = itemView.findViewById(R.id.companyName);
            titleView = itemView.findViewById(R.id.title);
            parentView = itemView.findViewById(R.id.lyt_parent);
            imageView = itemView.findViewById(R.id.image_letter);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
