package app.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.Profile;

/**
 * Profillerin bulunduğu listeyi oluşturmak için kullanılan adaptör sınıfı.
 */
public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder> {

    /**
     * Gösterilecek olan öğeler.
     */
    private List<Profile> items;

    /**
     * Liste satırları için bir dinleyici.
     */
    private ItemClickListener listener;

    /**
     * Profil bilgileri için kullanılacak olan adaptör sınıfı için parametreli yapılandırıcı fonksiyon.
     * @param items : Gösterilecek olan öğeler.
     * @param listener: Liste satırları için bir dinleyici.
     */
    public ProfileAdapter(List<Profile> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Belirli bir indisteki profili döndürür
     *
     * @param position : Profil için indis bilgisi.
     * @return : İndis sonucu.
     */
    public Profile getItem(int position) {
        return items.get(position);
    }

    /**
     * Yaratılmış bir görünüm parçacığına belirli bir konumdaki profilin bilgilerini yükler.
     * @param holder : Görünüm parçacığı, veya satır.
     * @param position : konum bilgisi.
     */
    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {

        final Profile profile = getItem(position);

        holder.nameText.setText(profile.getName());
        holder.companyText.setText(profile.getDept());
        holder.titleText.setText(profile.getPersonelCode());

        // The position is stored on the row so the click handler can report it; each bind
        // overwrites the tag.
        holder.parentView.setTag(position);

        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                // Without a listener, clicks are ignored.
                listener.onItemClick(v, profile, (int) v.getTag());
            }
        });

        GradientDrawable bgShape = (GradientDrawable) holder.oval.getBackground();
        // Every row gets the same fixed colour regardless of the profile.
        bgShape.setColor(Color.parseColor("#9FA8DA"));
        // Leading spaces are trimmed before the first character is taken, and the letter keeps its
        // original case. The name must contain at least one non-space character.
        holder.oval.setText(profile.getName().trim().substring(0, 1));

    }

    /**
     * Liste satırları için bir görünüm parçacığı üretir ve döndürür.
     * @param parent : Ebeveyn görünümü.
     * @param viewType : Görünüm modu.
     * @return : Sonuç görünüm parçacığı.
     */
    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, since RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehic_team, parent, false);
        return new ProfileViewHolder(view);
    }

    /**
     * Tutulan profillerin adedini döndürür.
     * @return : Sonuç adet bilgisi.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Profiller için liste satırlarını tutan sınıf.
     */
    public class ProfileViewHolder extends RecyclerView.ViewHolder {

        /**
         * Profilin kişi bilgisinin gösterildiği metin kutusu.
         */
        public TextView nameText;

        /**
         * Profilin departman bilgisinin gösterildiği metin kutusu.
         */
        public TextView companyText;

        /**
         * Profilin personel kodunun gösterildiği metin kutusu.
         */
        public TextView titleText;

        /**
         * Tüm veri kümesini sarmalayan katman.
         */
        protected View parentView;

        /**
         * Profile ait oval şeklin gösterildiği metin kutusu.
         */
        public TextView oval;

        /**
         * Profiller için liste satırlarını tutan sınıf için parametreli yapılandırıcı fonksiyon.
         * @param itemView : Satır görünümü.
         */
        public ProfileViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.contact_name);
            companyText = itemView.findViewById(R.id.companyName);
            titleText = itemView.findViewById(R.id.title);
            parentView = itemView.findViewById(R.id.lyt_parent);
            oval = itemView.findViewById(R.id.image_letter);
        }
    }

}
