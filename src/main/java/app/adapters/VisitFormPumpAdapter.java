package app.adapters;

import adapter.ItemClickListener;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.VisitFormPump;

/**
 * Binds VisitFormPump rows. A row tap can play a slide-in animation and hint toast, then notifies
 * the listener.
 */
public class VisitFormPumpAdapter extends RecyclerView.Adapter<VisitFormPumpAdapter.VisitFormPumpViewHolder> {

    /**
     * Öğeleri içeren liste.
     */
    private List<VisitFormPump> pumps;

    /**
     * Tıklama olayları için dinleyici.
     */
    private ItemClickListener listener;

    /**
     * Highest position animated so far. -1 lets position 0 animate on its first tap.
     */
    private int selectedPosition = -1;
    private boolean slideEnabled = true;


    /**
     * Adaptörü başlatmak için varsayılan yapılandırıcı.
     *
     * @param pumps    liste öğeleri
     * @param listener tıklamaları algılamak için dinleyici
     */
    public VisitFormPumpAdapter(List<VisitFormPump> pumps, ItemClickListener listener) {
        this.pumps = pumps;
        this.listener = listener;
    }

    /**
     * Belirli bir konumdaki öğeyi almak için yardımcı yöntem.
     *
     * @param position konum
     * @return öğe
     */
    public VisitFormPump getPump(int position) {
        return pumps.get(position);
    }

    /**
     * ViewHolder için özel ViewHolder sınıfı.
     */
    public class VisitFormPumpViewHolder extends RecyclerView.ViewHolder {

        View itemLayout;
        private ImageView slideIcon;
        public TextView firstCharView;
        public TextView typeView;
        public TextView brandView;
        public TextView modelView;
        public TextView dateView;
        public TextView uteView;

        /**
         * Görünümler/işlevler atayan varsayılan yapılandırıcı.
         *
         * @param view bileşenlerin bulunacağı görünüm
         */
        public VisitFormPumpViewHolder(View view) {
            super(view);

            itemLayout = view.findViewById(R.id.llExpenseItem);
            slideIcon = view.findViewById(R.id.slideIcon);
            firstCharView = view.findViewById(R.id.firstChar);
            typeView = view.findViewById(R.id.type);
            brandView = view.findViewById(R.id.brand);
            modelView = view.findViewById(R.id.model);
            dateView = view.findViewById(R.id.imalDate);
            uteView = view.findViewById(R.id.ute);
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
    public void onBindViewHolder(final VisitFormPumpViewHolder holder, final int position) {
        final VisitFormPump pump = getPump(position);

        // Type, mark and model must be non-null, or binding throws NullPointerException.
        holder.typeView.setText(pump.getType().getName());
        holder.brandView.setText(pump.getMark().getName());
        holder.modelView.setText(pump.getModel().getName());
        holder.dateView.setText(pump.getProduceYear());
        holder.uteView.setText(pump.getPps());

        //Tıklama
        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // slideEnabled is read at tap time, so setSlideEnabled affects animation right
                // away.
                if (slideEnabled) {
                    // Animates the whole item view, while the tap is registered on itemLayout.
                    animateSlide(holder.itemView, position);
                }

                if (listener == null) return;
                listener.onItemClick(view, pump, (Integer) view.getTag());
            }
        });

        // Set in both branches because recycled holders keep the previous row's visibility.
        if (slideEnabled){
            holder.slideIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.slideIcon.setVisibility(View.GONE);
        }

        holder.slideIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        // ListItem'ın başlangıcındaki harfin arka planını önceden belirlenmiş formla ayarlar
        GradientDrawable bgShape = (GradientDrawable) holder.firstCharView.getBackground();
        // Same six-digit color scheme as the other adapters, taken from the brand name. "Ali"
        // gives #1C91C9. An empty brand name throws ArithmeticException.
        String color = "";

        // Renk kodunun 6 hanesinin her biri için loop yap
        for (int i = 0; i < 6; i++) {
            // Marka adının (i % uzunluk) konumundaki karakterin kodunun 16'ya göre modunu al
            int indis = pump.getMark().getName().toCharArray()[i % pump.getMark().getName().length()] % 16;

            // Values 10 to 15 become letters and 0 to 9 one decimal digit, so the result always
            // has six characters.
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
    public VisitFormPumpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with the parent but not attached, so layout params come from the RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_customer_vf_pump, parent, false);
        return new VisitFormPumpViewHolder(view);
    }

    // Her konum için yalnızca bir kez kaydırma animasyonu ve ipucu gösterir
    private void animateSlide(View V, int position) {

        // Only positions above the highest one seen play the animation and toast. After tapping 3,
        // tapping 1 shows nothing and tapping 5 animates. Nothing here resets selectedPosition.
        if (position > selectedPosition) {
            Animation a = AnimationUtils.loadAnimation(V.getContext(), android.R.anim.slide_in_left);
            V.startAnimation(a);
            selectedPosition = position;
            Toast.makeText(V.getContext(), "<-- H\u0131zl\u0131 Men\u00fc \u0130\u00e7in Kayd\u0131r\u0131n\u0131z -->", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Icon visibility follows only when rows are bound again; tap animation follows at once.
     */
    public void setSlideEnabled(boolean enabled) {
        this.slideEnabled = enabled;
    }

    @Override
    public int getItemCount() {
        return pumps.size();
    }

}
