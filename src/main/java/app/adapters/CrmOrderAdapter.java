package app.adapters;

import adapter.ItemClickListener;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import valvotec.mepsanwflow.R;
import valvotec.model.Order;

/**
 * Binds Order rows to item_offerlist: customer, salesman, document, status, amount and a colored
 * initial.
 */
public class CrmOrderAdapter extends RecyclerView.Adapter<CrmOrderAdapter.OrderViewHolder> {

    /**
     * Öğeleri içeren liste.
     */
    private List<Order> orders;
    private ItemClickListener listener;
    private SimpleDateFormat sdf;

    /**
     * Adaptörü başlatmak için varsayılan yapılandırıcı.
     *
     * @param orders    liste öğeleri
     * @param listener tıklamaları algılamak için dinleyici
     */
    public CrmOrderAdapter(List<Order> orders, ItemClickListener listener) {
        this.orders = orders;
        this.listener = listener;
        // Day-month-year with dashes. The Turkish locale is fixed regardless of the device
        // setting.
        sdf = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
    }

    /**
     * Belirli bir konumdaki öğeyi almak için yardımcı yöntem.
     *
     * @param position konum
     * @return öğe
     */
    public Order getOrder(int position) {
        return orders.get(position);
    }

    /**
     * ViewHolder için özel ViewHolder sınıfı.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {
        public TextView customerName;
        public TextView docType;
        public TextView date;
        public TextView assigned;
        public TextView statusText;
        public TextView price;
        public TextView docNo;
        View parentLayout;
        public TextView imageLetter;

        /**
         * Görünümler/işlevler atayan varsayılan yapılandırıcı.
         *
         * @param view bileşenlerin bulunacağı görünüm
         */
        public OrderViewHolder(View view) {
            super(view);
            docType = view.findViewById(R.id.docType);
            assigned = view.findViewById(R.id.tvAssigned);
            customerName = view.findViewById(R.id.tvCustomerName);
            date = view.findViewById(R.id.date);
            statusText = view.findViewById(R.id.statu);
            parentLayout = view.findViewById(R.id.lyt_parent);
            imageLetter = view.findViewById(R.id.image_letter);
            docNo = view.findViewById(R.id.docNo);
            price = view.findViewById(R.id.price);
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
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_offerlist, parent, false);
        return new OrderViewHolder(view);
    }

    /**
     * RecyclerView'ın kendisi için ViewHolder'ı bağlamak için çağrılan özel bir aşırı yüklü yöntem. ViewHolder'ın verileri değiştirmesi gerekiyor
     * ve yeniden kullanılabilir olduğu için yeniden kullanılır.
     *
     * @param holder   gürünümleri içeren görünümleri tutan nesne
     * @param position her bir öğenin konumu
     */
    @Override
    public void onBindViewHolder(final OrderViewHolder holder, final int position) {
        // Final so the click listener reports the order bound at this time.
        final Order order = getOrder(position);
        holder.assigned.setText(order.getSalesman());

        // Names over 25 characters are cut to 22 plus "...". A 30-character name shows as 25
        // characters, and a name of exactly 25 is kept whole.
        if(order.getCustomer().getName().length() > 25){
            holder.customerName.setText(order.getCustomer().getName().substring(0, 22) + "...");
        }else {
            holder.customerName.setText(order.getCustomer().getName());
        }

        // A null date leaves the date text untouched.
        if (order.getDate() != null){
            holder.date.setText(sdf.format(order.getDate()));
        }
        holder.docType.setText(order.getDocumentType());
        holder.statusText.setText(DeviceUtils.orUndefined(order.getStatus()));
        // Shows serial and number joined by a dash, e.g. serial "A" and number 12 give "A-12". A
        // null serial throws NullPointerException.
        holder.docNo.setText(order.getDocumentSerial().concat("-"+order.getDocumentNumber()));
        // Amount and currency name separated by one space; a null currency throws
        // NullPointerException.
        holder.price.setText(order.getAmount() + " " + order.getCurrency().getCode());
        holder.parentLayout.setTag(position);


        // ListItem'ın başlangıcındaki harfin arka planını önceden belirlenmiş formla ayarlar
        GradientDrawable bgShape = (GradientDrawable) holder.imageLetter.getBackground();
        // Six-digit color from the full customer name, not the truncated text. "Ali" gives
        // #1C91C9. An empty name builds no digits.
        String color = "";

        // Renk kodunun 6 hanesinin her biri için loop yap
        for (int i = 0; i < 6; i++) {
            if (order.getCustomer().getName().isEmpty())
                break;
            // Müşteri adının (i % uzunluk) konumundaki karakterin kodunun 16'ya göre modunu al
            int indis = order.getCustomer().getName().toCharArray()[i % order.getCustomer().getName().length()] % 16;

            // Values 10 to 15 become letters and 0 to 9 one decimal digit, so the code always has
            // six characters.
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
        if (!color.isEmpty()) {
            bgShape.setColor(Color.parseColor("#" + color));
            // The initial comes from the untruncated name, uppercased in the default locale.
            holder.imageLetter.setText(order.getCustomer().getName().substring(0, 1).toUpperCase());
        } else {
            holder.imageLetter.setText("");
        }

        //Tıklama
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Taps are ignored when no listener was given.
                if (listener == null) return;
                listener.onItemClick(view, order, (Integer) view.getTag());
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
        return orders.size();
    }
}
