package app.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.Expense;

/**
 * Harcamalar listesi için kullanılan adaptör sınıfı.
 */
public class ExpenseAdapter extends RecyclerView.Adapter<ExpenseAdapter.ExpenseViewHolder> {

    /**
     * Gösterilecek olan öğeler.
     */
    private List<Expense> items;

    /**
     * Liste satırları için bir dinleyici.
     */
    private ItemClickListener listener;

    /**
     * Tarihlerin biçimlendirilmesi için kullanılacak yardımçı nesne.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Miktarların biçimlendirilmesi için kullanılacak yardımçı nesne.
     */
    private DecimalFormat amountFormat;

    /**
     * Harcamalar listesi için parametreli yapılandırıcı fonksiyon.
     *
     * @param items : Gösterilecek olan öğeler.
     * @param listener : Liste satırları için bir dinleyici.
     */
    public ExpenseAdapter(List<Expense> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        // Formats date and time together with the Turkish locale; the bind step keeps only the
        // date part.
        this.dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
        // The pattern always gives at least one integer digit and two fraction digits, so the
        // formatted amount is never empty. Grouping and decimal symbols follow the device's
        // default locale, not Turkish.
        this.amountFormat = new DecimalFormat("#,###,###,###,##0.00");
    }

    /**
     * Belirli bir indisteki harcamayı döndürür
     *
     * @param position : Harcama için indis bilgisi.
     * @return : İndis sonucu.
     */
    public Expense getItem(int position) {
        return items.get(position);
    }

    /**
     * Yaratılmış bir görünüm parçacığına belirli bir konumdaki harcama bilgilerini yükler.
     *
     * @param holder : Görünüm parçacığı, veya satır.
     * @param position : konum bilgisi.
     */
    @Override
    public void onBindViewHolder(ExpenseViewHolder holder, final int position) {

        final Expense expense = getItem(position);

        // Only the status "0" is shown as open; every other value is shown as approved.
        holder.statusText.setText(expense.getExpStatus().equals("0") ? "Açık" : "Onaylı");
        // The space in the date pattern separates date from time, so element 0 is the dd-MM-yyyy
        // part.
        holder.dateText.setText(dateFormat.format(expense.getExpDate()).split(" ")[0]);
        holder.descText.setText((expense.getExpDesc()));
        final String amount = amountFormat.format(expense.getExpAmountNet());
        holder.totalText.setText(amount + " " + expense.getExpCurrency());

        // The position is stored on the row and read back in the click handler. Each bind
        // overwrites both the tag and the listener.
        holder.parentView.setTag(position);

        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, clicks are ignored.
                if (listener == null) return;
                listener.onItemClick(v, expense, (int) v.getTag());
            }
        });
       // The oval's background must be a GradientDrawable for this cast to succeed.
       GradientDrawable bgShape = (GradientDrawable) holder.oval.getBackground();
        // Biçimlendirilmiş tutarın karakterlerinden altı haneli bir renk kodu üretilir.
        String color = "";
        for (int i = 0; i < 6; i++) {
            // Each character's code modulo 16 gives one hex digit, and the index wraps for texts
            // shorter than six. For a formatted text such as 10.50, the codes 49, 48, 46, 53, 48,
            // 49 give 1, 0, E, 5, 0, 1, so the colour is #10E501.
            int j = amount.toCharArray()[i % amount.length()] % 16;
            switch (j) {
                case 15:
                    color = color + "F";
                    break;
                case 14:
                    color = color + "E";
                    break;
                case 13:
                    color = color + "D";
                    break;
                case 12:
                    color = color + "C";
                    break;
                case 11:
                    color = color + "B";
                    break;
                case 10:
                    color = color + "A";
                    break;
                default:
                    // Values 0 to 9 are appended as single digits, so six passes always build
                    // exactly six hex digits for parseColor.
                    color = color + j;
            }
        }
        bgShape.setColor(Color.parseColor("#" + color));
        // Takes the first character of the description, so the description must be non-empty.
        holder.oval.setText(expense.getExpDesc().substring(0, 1).toUpperCase());
    }

    /**
     * Liste satırları için bir görünüm parçacığı üretir ve döndürür.
     *
     * @param parent : Ebeveyn görünümü.
     * @param viewType : Görünüm modu.
     * @return : Sonuç görünüm parçacığı.
     */
    @Override
    public ExpenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dem_expense, parent, false);
        return new ExpenseViewHolder(view);
    }

    /**
     * Tutulan harcamaların adedini döndürür.
     *
     * @return : Sonuç adet bilgisi.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Harcamalar listesi için liste satırlarını tutan sınıf.
     */
    public class ExpenseViewHolder extends RecyclerView.ViewHolder {

        /**
         * Harcamaya ilişkin durum bilgisinin gösterildiği metin kutusu.
         */
        public TextView statusText;

        /**
         * Harcamaya ilişkin tarih bilgisinin gösterildiği metin kutusu.
         */
        public TextView dateText;

        /**
         * Harcamaya ilişkin açıklama bilgisinin gösterildiği metin kutusu.
         */
        public TextView descText;

        /**
         * Harcamaya ilişkin tutar bilgisinin gösterildiği metin kutusu.
         */
        public TextView totalText;

        /**
         * Tüm veri kümesini sarmalayan katman.
         */
        View parentView;

        /**
         * Harcamaya ilişkin oval şeklin gösterildiği metin kutusu.
         */
        public TextView oval;

        /**
         * Harcamalar listesi için liste satırlarını tutan sınıf için parametreli yapılandırıcı fonksiyon.
         *
         * @param itemView : Satır görünümü.
         */
        public ExpenseViewHolder(View itemView) {
            super(itemView);
            statusText = itemView.findViewById(R.id.status);
            dateText = itemView.findViewById(R.id.date);
            descText = itemView.findViewById(R.id.desc);
            totalText = itemView.findViewById(R.id.total);
            parentView = itemView.findViewById(R.id.lyt_parent);
            oval = itemView.findViewById(R.id.image_letter);
        }
    }
}
