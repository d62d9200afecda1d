/*
 * Shows top-five opportunity rows from item_opp_analyzetop5 with the customer name, an amount
 * formatted by AppUtils.formatCurrency with its currency, and a day-month-year date. A circle
 * behind the first-character view is colored from the customer name's characters and falls back to
 * red when the name is empty. Taps go to the ItemClickListener with the opportunity and its
 * position.
 */
package app.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import valvotec.mepsanwflow.R;
import valvotec.model.CrmOppAnalyzeTop5;
import adapter.ItemClickListener;
import app.util2.AppUtils;

public class OppAnalyzeTop5Adapter extends RecyclerView.Adapter<OppAnalyzeTop5Adapter.OppAnalyzeTop5ViewHolder> {

    private List<CrmOppAnalyzeTop5> opportunities;
    private ItemClickListener itemClickListener;
    private SimpleDateFormat dateFormat;

    public OppAnalyzeTop5Adapter(List<CrmOppAnalyzeTop5> list, ItemClickListener itemClickListener) {
        this.opportunities = list;
        this.itemClickListener = itemClickListener;
        // Built once and reused on every bind, unlike the per-bind formatters in the other
        // adapters.
        this.dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr")); // Türkiye yerel ayarı
    }

    public class OppAnalyzeTop5ViewHolder extends RecyclerView.ViewHolder {

        View parentLayout;
        public TextView firstCharText, customerNameText, amountText, dateText;

        public OppAnalyzeTop5ViewHolder(View view) {
            super(view);
            parentLayout = view.findViewById(R.id.lyt_parent);
            firstCharText = view.findViewById(R.id.firstChar);
            customerNameText = view.findViewById(R.id.customerName);
            amountText = view.findViewById(R.id.amount);
            dateText = view.findViewById(R.id.date);
        }
    }

    public CrmOppAnalyzeTop5 getItem(int position) {
        return opportunities.get(position);
    }

    @Override
    public void onBindViewHolder(OppAnalyzeTop5Adapter.OppAnalyzeTop5ViewHolder holder, int position) {
        final CrmOppAnalyzeTop5 opportunity = getItem(position);

        // A null or empty name shows a question mark.
        holder.customerNameText.setText(!TextUtils.isEmpty(opportunity.getCustomerName()) ? opportunity.getCustomerName() : "?");

        // Currency format için AppUtils kullanımı
        holder.amountText.setText(AppUtils.formatCurrency(opportunity.getAmount(), opportunity.getCurrency()));

        // Date format
        holder.dateText.setText(dateFormat.format(opportunity.getDate()));

        // The click handler reads the position back from this tag. A missing listener makes taps
        // do nothing.
        holder.parentLayout.setTag(position);
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener == null) {
                    return;
                }
                itemClickListener.onItemClick(v, opportunity, (Integer) v.getTag());
            }
        });

        // The cast needs the firstChar background to be a GradientDrawable.
        GradientDrawable gr = (GradientDrawable) holder.firstCharText.getBackground(); // dot içine yerleştirilmiş yuvarlak

        String colorHexa = "";

        // müşteri adından renk üretme
        for (int i = 0; i < 6; i++) {
            // With a name, each pass adds one hex digit from the character code modulo 16, cycling
            // through the name. For Bo, B is 66 and gives 2, and o is 111 and gives 15 (F), which
            // makes 2F2F2F. With no name, each pass resets the string to FF0000, so the color is
            // always red.
            if (!TextUtils.isEmpty(opportunity.getCustomerName())) {
                char ch = opportunity.getCustomerName().toCharArray()[i % opportunity.getCustomerName().length()];
                int j = ch % 16;

                switch (j) {
                    case 10:
                        colorHexa += "A";
                        break;
                    case 11:
                        colorHexa += "B";
                        break;
                    case 12:
                        colorHexa += "C";
                        break;
                    case 13:
                        colorHexa += "D";
                        break;
                    case 14:
                        colorHexa += "E";
                        break;
                    case 15:
                        colorHexa += "F";
                        break;
                    default:
                        // j is 0 to 9 here, so this appends a single digit.
                        colorHexa += j;
                        break;
                }
            } else {
                colorHexa = "FF0000"; // tanımsız müşteriler için kırmızı renk
            }
        }

        // ilk harf içindeki yuvarla ait arka plan rengi
        gr.setColor(Color.parseColor("#" + colorHexa));

    }

    @Override
    public OppAnalyzeTop5Adapter.OppAnalyzeTop5ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder looks up lyt_parent, firstChar, customerName, amount and date in this layout.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_opp_analyzetop5, parent, false); // item_opp_analyzetop5 layout'ını açacağız
        return new OppAnalyzeTop5ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return opportunities.size();
    }
}
