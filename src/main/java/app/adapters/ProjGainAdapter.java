package app.adapters;

import adapter.ItemClickListener;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.ProjGain;

/**
 * Binds ProjGain rows to item_order_delivery and reports taps to the listener.
 */
public class ProjGainAdapter extends RecyclerView.Adapter<ProjGainAdapter.GainViewHolder> {

    /**
     * Öğeleri içeren liste.
     */
    private List<ProjGain> gains;

    /**
     * Tıklama olayları için dinleyici.
     */
    private ItemClickListener listener;

    /**
     * Adaptörü başlatmak için varsayılan yapılandırıcı.
     *
     * @param gains    liste öğeleri
     * @param listener tıklamaları algılamak için dinleyici
     */
    public ProjGainAdapter(List<ProjGain> gains, ItemClickListener listener) {
        this.gains = gains;
        this.listener = listener;
    }

    /**
     * Belirli bir konumdaki öğeyi almak için yardımcı yöntem.
     *
     * @param position konum
     * @return öğe
     */
    public ProjGain getGain(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return gains.get(position);
    }

    /**
     * ViewHolder için özel ViewHolder sınıfı.
     */
    public class GainViewHolder extends RecyclerView.ViewHolder {

        View itemLayout;
        public TextView firstChar;
        public TextView name;
        public TextView code;
        public TextView rate;
        private ProgressBar progressBar;


        /**
         * Görünümler/işlevler atayan varsayılan yapılandırıcı.
         *
         * @param view bileşenlerin bulunacağı görünüm
         */
        public GainViewHolder(View view) {
            super(view);

            itemLayout = view.findViewById(R.id.llExpenseItem);
            firstChar = view.findViewById(R.id.firstChar);
            name = view.findViewById(R.id.name);
            code = view.findViewById(R.id.code);
            rate = view.findViewById(R.id.rate);
            progressBar = view.findViewById(R.id.progressOran);
        }
    }

    /**
     * RecyclerView'ın kendisi için ViewHolder'ı bağlamak için çağrılan özel bir aşırı yüklü yöntem. ViewHolder'ın modeli güncellemesi gerekiyor
     * ve yeniden kullanılabilir olduğu için yeniden kullanılır.
     *
     * @param holder   gürünümleri içeren görünümleri tutan nesne
     * @param position her bir öğenin konumu
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final GainViewHolder holder, final int position) {
        // Final so the click listener below keeps the item bound at this time.
        final ProjGain gain = getGain(position);

        holder.name.setText(gain.getName());
        holder.code.setText(gain.getProjgainCode());

        // Shows the raw Double after a percent sign, so 12.5 reads "%12.5".
        holder.rate.setText("%"+String.valueOf(gain.getRate()));

        // Unboxing a null rate here would throw NullPointerException.
        Double d = gain.getRate();
        int rateInt = d.intValue();

        // intValue truncates toward zero, so 12.9 gives progress 12, and any rate between -1 and
        // 1, such as 0.7, gives 0. A result of 0 is drawn as progress 1 instead.
        if (rateInt==0){
            holder.progressBar.setProgress(1);
        }else {
            holder.progressBar.setProgress(d.intValue());
        }

        //Tıklama
        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener may be null; taps are then ignored.
                if (listener == null) return;
                // The tag holds the position from bind time, not the adapter's current position.
                listener.onItemClick(view, gain, (Integer) view.getTag());
            }
        });

        // ListItem'ın başlangıcındaki harfin arka planını önceden belirlenmiş formla ayarlar
        GradientDrawable bgShape = (GradientDrawable) holder.firstChar.getBackground();
        // Builds a six-digit hex color from the name. Digit i is the char code of name[i % length]
        // mod 16. For "Ali": 'A'=65→1, 'l'=108→12→C, 'i'=105→9, giving #1C91C9. The same name
        // always gives the same color. An empty name throws ArithmeticException (modulo by zero).
        String color = "";

        // Renk kodunun 6 hanesinin her biri için loop yap
        for (int i = 0; i < 6; i++) {
            // İsmin (i % uzunluk) konumundaki karakterin kodunun 16'ya göre modunu al
            int indis = gain.getName().toCharArray()[i % gain.getName().length()] % 16;

            // Values 10 to 15 become letters and 0 to 9 are appended as one decimal digit. Each
            // pass adds exactly one character, so parseColor always gets #RRGGBB.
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
    }

    /**
     * LayoutInflator kullanılarak item'lı RecyclerView oluştur.
     *
     * @param parent  RecyclerView
     * @param viewType tip
     * @return ViewHolder, holder nesnesine döner
     */
    @Override
    public GainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with the parent but not attached, so the row gets the RecyclerView's layout
        // params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order_delivery, parent, false);
        return new GainViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return gains.size();
    }

}
