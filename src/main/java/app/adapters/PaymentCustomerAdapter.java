package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import callback.OrderClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.Profile;

/**
 * Cari listesini gösteren adapter.
 */
public class PaymentCustomerAdapter extends RecyclerView.Adapter<PaymentCustomerAdapter.PaymentCustomerHolder> {

    /**
     * Adapterde kullanılacak cari listesi
     */
    List<Profile> profiles;

    /**
     * Listede bir kayda tıklanma olayını yöneten interface
     */
    OrderClickListener listener;

    /**
     * Adapterin çalıştığı, çağırıldığı ekran
     */
    Context context;

    /**
     * Adapterin constructor metodu
     * @param profiles Adapterde kullanılacak profil listesi
     * @param context Adapterin çalıştığı, çağırıldığı ekran
     * @param listener Listede bir kayda tıklanma olayını yöneten interface
     */
    public PaymentCustomerAdapter(List<Profile> profiles, Context context, OrderClickListener listener) {
        this.profiles = profiles;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Liste kayıtlarından birine tıklanma olayını yakalayan metot.
     * Tıklanan cari bilgisi listener'a iletilir.
     * @param item  Tıklanan cari
     * @param view  Tıklamanın başladığı görünüm
     */
    private void onProfileClicked(Profile item, View view) {
        // Only the profile is passed on and the view is unused. The listener must not be null.
        listener.onOrderClick(item);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(PaymentCustomerHolder holder, int position) {
        Profile profile = profiles.get(position);
        holder.codeView.setText(profile.getPersonelCode());
        holder.nameView.setText(profile.getName());
        // The address column shows the profile's birth county value.
        holder.addressView.setText(profile.getBirthCounty());

        // Rebound on every bind, so a recycled row reports the profile it currently shows.
        holder.itemView.setOnClickListener((View v) -> onProfileClicked(profile, v));
    }

    @Override
    public PaymentCustomerHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with the constructor's context. attachToRoot is false because RecyclerView adds
        // the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_payment_customer, viewGroup, false);
        return new PaymentCustomerHolder(view);
    }

    @Override
    public int getItemCount() {
        // The list must not be null. It is read live, so changes need a notify call before they
        // show.
        return profiles.size();
    }

    @Override
    public long getItemId(int position) {
        // The base implementation returns RecyclerView.NO_ID.
        return super.getItemId(position);
    }

    /**
     * Her cari satırının görünüm elemanlarını tutan kalıp.
     */
    public class PaymentCustomerHolder extends RecyclerView.ViewHolder {
        TextView codeView;
        TextView nameView;
        TextView addressView;

        public PaymentCustomerHolder(View view) {
            super(view);

            codeView = view.findViewById(R.id.companyCode);
            nameView = view.findViewById(R.id.copmanyName);
            addressView = view.findViewById(R.id.companyAddress);
        }

    }
}
