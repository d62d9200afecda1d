/*
 * Lists e-invoices in item_dem_advance cards showing the party name, the payable amount with a
 * currency symbol, the issue date and the workflow status in Turkish. The issue date arrives as a
 * year-month-day string and is parsed and reformatted as day-month-year on each bind. A badge
 * takes a color derived from the party name's characters and shows its first letter, and it is
 * made transparent and empty when the name is missing. Taps go to the ItemClickListener with the
 * invoice and the row's position.
 */
package app.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import valvotec.mepsanwflow.R;
import valvotec.model.EInvoice;
import adapter.ItemClickListener;

public class EInvoiceAdapter extends RecyclerView.Adapter<EInvoiceAdapter.EInvoiceViewHolder> {

    private List<EInvoice> invoices;
    private ItemClickListener itemClickListener; //gelen click eventlerini yakalayacak dinleyici
    private SimpleDateFormat dateFormat;
    private DecimalFormat decimalFormat; //çeviriciler

    public EInvoiceAdapter(List<EInvoice> list, ItemClickListener itemClickListener)
    {
        // The list is kept by reference, so later changes to it show after the adapter is
        // notified.
        this.invoices = list;
        this.itemClickListener = itemClickListener;
        this.dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
        this.decimalFormat = new DecimalFormat("#,###,###,###,##0.00");
    }

    public class EInvoiceViewHolder extends RecyclerView.ViewHolder {

        //menü item nesneleri
        public TextView descriptionText, totalText,dateText;
        //click eventlerinin yakalanması için gerekli click effect eklenen view
        protected View parentLayout;
        //kart nesneleri
        public TextView imageLetterText, statusText;

        public EInvoiceViewHolder(View view)
        {
            super(view);
            //karttaki veriler için gerekli tanımlamalar
            descriptionText = view.findViewById(R.id.desc);
            totalText = view.findViewById(R.id.total);
            dateText = view.findViewById(R.id.date);
            parentLayout = view.findViewById(R.id.lyt_parent);
            imageLetterText = view.findViewById(R.id.image_letter);
            statusText = view.findViewById(R.id.status);

        }

    }

    public EInvoice getItem(int position)
    {
        return invoices.get(position);
    }

    @Override
    public void onBindViewHolder(EInvoiceAdapter.EInvoiceViewHolder holder, final int position) {

        final EInvoice invoice = getItem(position);

        // The party name is also the source of the badge color and letter below.
        holder.descriptionText.setText(invoice.getPartyName());

        // Only TRY, USD, EUR, JPY and GBP add a symbol to the total. Any other code, or a null
        // one, shows the amount without a symbol.
        switch (invoice.getDocCurrCode() == null ? "" : invoice.getDocCurrCode())
        {
            // A null currency code is mapped to an empty string before the switch, because a
            // switch on a null String throws. Every branch calls toString on the payable amount,
            // so the amount must be non-null.
            case "TRY":
                holder.totalText.setText(invoice.getPayAbleAmount().toString() + " \u20BA");
                break;
            case "USD":
                holder.totalText.setText(invoice.getPayAbleAmount().toString() + " $");
                break;
            case "EUR":
                holder.totalText.setText(invoice.getPayAbleAmount().toString() + " \u20AC");
                break;
            case "JPY":
                holder.totalText.setText(invoice.getPayAbleAmount().toString() + " \u00A5");
                break;
            case "GBP":
                holder.totalText.setText(invoice.getPayAbleAmount().toString() + " \u00A3");
                break;
            default:
                holder.totalText.setText(invoice.getPayAbleAmount().toString());
                break;
        }

        //format için gerekli olanlar------------------------------------
        final String format= "dd-MM-yyyy";
        SimpleDateFormat sdf = null;
        String date =null;

        // Expects year-month-day input. The parser is lenient by default, so out-of-range fields
        // roll over instead of failing, while text that does not fit the pattern leaves d null.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date d = null;
        if (invoice.getIssueDate() != null) {
            // On a parse failure the trace is printed and d stays null, so the date text is cleared.
            try {
                d = inputFormat.parse(invoice.getIssueDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        //---------------------------------------------------------------

        sdf = new SimpleDateFormat(format);

        // The output pattern reorders the same date into day-month-year, using the default locale.
        if (d != null) {
            date = sdf.format(d);
            holder.dateText.setText(date);
        } else {
            holder.dateText.setText("");
        }

        // "0" shows open and "1" shows approved. Other values clear the status text. The
        // status must be non-null.
        if(invoice.getWfStatus().equals("0")){
            holder.statusText.setText("Açık");
        }
        else if(invoice.getWfStatus().equals("1")){
            holder.statusText.setText("Onaylandı");
        }
        else {
            holder.statusText.setText("");
        }

        //tıklamanınkontrolü için gerekli olan kısım
        holder.parentLayout.setTag(position);
        // The cast needs the image_letter background to be a GradientDrawable.
        GradientDrawable gr = (GradientDrawable) holder.imageLetterText.getBackground();
        String colorHexa="";
        // A null or empty party name clears the badge color and its letter.
        if (invoice.getPartyName() != null && !invoice.getPartyName().isEmpty()) {
            // Six hex digits come from the party name, with each character's code modulo 16 giving
            // one digit and the loop cycling through the name. For Ece, E is 69 and gives 5, c is
            // 99 and gives 3, and e is 101 and gives 5, which makes 535535.
            for (int i = 0; i < 6; i++)
            {
                char ch;
                ch = invoice.getPartyName().toCharArray()[i % invoice.getPartyName().length()];

                int j = ch % 16;

                switch (j)
                {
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
                        // j is 0 to 9 here, so appending the int adds exactly one character.
                        colorHexa += j;
                        break;
                }
            }
            gr.setColor(Color.parseColor("#" + colorHexa));
            holder.imageLetterText.setText(invoice.getPartyName().substring(0, 1).toUpperCase());
        } else {
            // Setting both prevents a recycled card from keeping the previous invoice's badge.
            gr.setColor(Color.TRANSPARENT);
            holder.imageLetterText.setText("");
        }
        //tıklanınca dinleyiciye iletilir
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap is ignored.
                if (itemClickListener == null)
                {
                    return;
                }
                itemClickListener.onItemClick(v, invoice, (Integer) v.getTag());
            }
        });
    }

    @Override
    public EInvoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder looks up desc, total, date, status, image_letter and lyt_parent in this
        // layout.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dem_advance, parent, false);

        return new EInvoiceViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }
}
