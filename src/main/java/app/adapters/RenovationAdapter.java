package app.adapters;

import adapter.ItemClickListener;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import valvotec.mepsanwflow.R;
import valvotec.model.Renovation;

/**
 * Binds Renovation rows to item_repairlist with a colored initial letter and click reporting.
 */
public class RenovationAdapter extends RecyclerView.Adapter<RenovationAdapter.RenovationViewHolder> {

    /**
     * Öğeleri içeren liste.
     */
    private List<Renovation> renovations;
    private ItemClickListener listener;
    private SimpleDateFormat sdf;


    /**
     * Adaptörü başlatmak için varsayılan yapılandırıcı.
     *
     * @param renovations    liste öğeleri
     * @param listener tıklamaları algılamak için dinleyici
     */
    public RenovationAdapter(List<Renovation> renovations, ItemClickListener listener) {
        this.renovations = renovations;
        this.listener = listener;
        // Day-month-year with dashes and two-digit day and month. The Turkish locale is fixed
        // regardless of the device setting.
        sdf = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
    }

    /**
     * Belirli bir konumdaki öğeyi almak için yardımcı yöntem.
     *
     * @param position konum
     * @return öğe
     */
    public Renovation getRenovation(int position) {
        return renovations.get(position);
    }

    /**
     * ViewHolder için özel ViewHolder sınıfı.
     */
    public class RenovationViewHolder extends RecyclerView.ViewHolder {
        public TextView personName;
        public TextView date;
        protected View parentLayout;
        public TextView imageLetter;
        public TextView status;
        public TextView description;
        public TextView docNo;

        /**
         * Görünümler/işlevler atayan varsayılan yapılandırıcı.
         *
         * @param view bileşenlerin bulunacağı görünüm
         */
        public RenovationViewHolder(View view) {
            super(view);
            personName = view.findViewById(R.id.tvPersonName);
            date = view.findViewById(R.id.date);
            parentLayout = view.findViewById(R.id.lyt_parent);
            imageLetter = view.findViewById(R.id.image_letter);
            status = view.findViewById(R.id.status);
            description = view.findViewById(R.id.desc);
            docNo = view.findViewById(R.id.docNo);
        }
    }

    /**
     * RecyclerView yapısı için Layout oluşturmaya yardımcı olan yaşam döngüsü yöntemi. RecyclerView için yine bir layout kullandığımız için
     * bunu kendimiz oluşturmalıyız.
     *
     * @param parent  RecyclerView için Layout
     * @param viewType bir öğenin görünüm türünü belirlemek için kullanılan bir sabit.
     * @return Viewholder
     */
    @Override
    public RenovationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_repairlist, parent, false);
        return new RenovationViewHolder(view);
    }

    /**
     * RecyclerView'ın kendisi için ViewHolder'ı bağlamak için çağrılan özel bir aşırı yüklü yöntem. ViewHolder'ın verileri değiştirmesi gerekiyor
     * ve yeniden kullanılabilir olduğu için yeniden kullanılır.
     *
     * @param holder   gürünümleri içeren görünümleri tutan nesne
     * @param position her bir öğenin konumu
     */
    @Override
    public void onBindViewHolder(final RenovationViewHolder holder, final int position) {
        final Renovation renovation = getRenovation(position);
        holder.description.setText(renovation.getDescription());

        // A null date clears the date text.
        if (renovation.getDate() != null){
            holder.date.setText(sdf.format(renovation.getDate()));
        } else {
            holder.date.setText("");
        }

        holder.docNo.setText(renovation.getDocumentNumber());
        // getPersonel() and its name must be non-null, or this line throws NullPointerException.
        holder.personName.setText(renovation.getPersonel().getName());
        holder.status.setText(renovation.getStatus());
        // The tag is read back in onClick as the position reported to the listener.
        holder.parentLayout.setTag(position);


        // ListItem'ın başlangıcındaki harfin arka planını önceden belirlenmiş formla ayarlar
        GradientDrawable bgShape = (GradientDrawable) holder.imageLetter.getBackground();
        // Six-digit color from the personnel name. Each digit is the char code of name[i % length]
        // mod 16. "Ali" gives #1C91C9. An empty name throws ArithmeticException here, before the
        // initial letter is set.
        String color = "";

        // Renk kodunun 6 hanesinin her biri için loop yap
        for (int i = 0; i < 6; i++) {
            // Personel adının (i % uzunluk) konumundaki karakterin kodunun 16'ya göre modunu al
            int indis = renovation.getPersonel().getName().toCharArray()[i % renovation.getPersonel().getName().length()] % 16;

            // Values 10 to 15 become letters and 0 to 9 one decimal digit, so parseColor always
            // gets #RRGGBB.
            switch (indis) {
                case 10:
                    color += "A";
                    break;
                case 11:
                    color += "B";
                    break;
                case 12:
                    color += "C";
                    break;
                case 13:
                    color += "D";
                    break;
                case 14:
                    color += "E";
                    break;
                case 15:
                    color += "F";
                    break;
                default:
                    color += indis;
                    break;
            }
        }

        // Hex renk kodunu string olarak oluştur ve bgShape'ı içinde ayarla
        bgShape.setColor(Color.parseColor("#" + color));
        // toUpperCase uses the default locale; under a Turkish locale "i" becomes "İ".
        holder.imageLetter.setText(renovation.getPersonel().getName().substring(0, 1).toUpperCase());

        //Tıklama
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Taps are ignored when no listener was given.
                if (listener == null) return;
                listener.onItemClick(view, renovation, (Integer) view.getTag());
            }
        });

    }

    /**
     * Listedeki öğe sayısını döndürür.
     *
     * @return öğe sayısı
     */
    @Override
    public int getItemCount() {
        return renovations.size();
    }
}
