/*
 * Binds Decision items to RecyclerView rows that show name, type, a reformatted date, a status
 * label and a coloured initial badge. onCreateViewHolder inflates a row, and the holder caches its
 * views once. onBindViewHolder fills them for one position and sets a click that passes the
 * decision and its bind-time position to the optional ItemClickListener. The adapter keeps the
 * list reference it was given, so getItemCount and getDecision reflect whatever that list holds.
 */
package app.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.Decision;

/**
 * Karar listesi için listeye bağlayan adaptör sınıfı
 */
public class DecisionAdapter extends RecyclerView.Adapter<DecisionAdapter.DecisionViewHolder> {
    
    /**
     * Listede gösterilecek karar listesi
     */
    private List<Decision> decisions;
    
    /**
     * Listede bulunan herhangi bir elemana tıklama olayının registera edildiği nesne
     */
    private ItemClickListener clickListener;
    
    /**
     * Tutarları formatlamak için sınıf
     */
    private DecimalFormat amountFormat;
       
    /**
     * Tarihleri formatlamak için sınıf
     */
    private SimpleDateFormat dateFormat;
    
    public DecisionAdapter(List<Decision> decisions, ItemClickListener clickListener) {
        this.decisions = decisions;
        this.clickListener = clickListener;
      
            dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
       
        amountFormat = new DecimalFormat("#,###,###,###,##0.00");
    }
    
    /**
     * Belirtilen pozisyondaki kararı döner
     * @param position Listede tutulan pozisyon 
     * @return Belirtilen pozisyondaki kararı döner
     */
    public Decision getDecision(int position){
        // Throws IndexOutOfBoundsException for a position outside 0 to size-1.
        return decisions.get(position);
    }

    @Override
    public void onBindViewHolder(DecisionViewHolder holder, int position) {
        final Decision decision=getDecision(position);
        holder.descriptionText.setText(decision.getName());
        holder.totalText.setText(decision.getType());


        // The stored string is parsed as year-month-day and written back as day-month-year. A
        // string that does not parse prints a stack trace and leaves date null, so the row shows
        // an empty date.
        DateFormat parsePattern = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        if (decision.getDate() != null) {
            try {
                date = parsePattern.parse(decision.getDate());
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // With no date, dateText is cleared.
        if (date != null) {
            SimpleDateFormat outFmt = new SimpleDateFormat("dd-MM-yyyy");
            String s=outFmt.format (date);
            holder.dateText.setText(s);
        } else {
            holder.dateText.setText("");
        }

        // Maps status codes to labels: "0" gives Taslak, "1" Onaylandı and "2" Reddedildi. Any
        // other value leaves statusText as it was, and a null status throws because equals is
        // called on it.
        if (decision.getStatu().equals("0")){
            holder.statusText.setText("Taslak");}
        else if(decision.getStatu().equals("1")){
            holder.statusText.setText("Onaylandı");
        }
        else if(decision.getStatu().equals("2")){
            holder.statusText.setText("Reddedildi");
        }


       
        // Stores the bind-time position so the click handler can read it back as an Integer.
        holder.parentLayout.setTag(position);


        // The cast requires the badge background to be a GradientDrawable, otherwise it throws
        // ClassCastException.
        GradientDrawable drawable=(GradientDrawable)holder.letterText.getBackground();

        // A null or empty name skips both the colour and the letter: i % length and substring(0, 1)
        // both need one character.
        if (decision.getName() != null && !decision.getName().isEmpty()) {

            // Karar adından altı haneli bir renk kodu türetilir
            String hex = "";
            // Six steps build a six-digit hex colour. Each step takes a character of the name,
            // cycling with i % length, and keeps its code modulo 16 as one hex digit. For "Ali":
            // 'A' (65) gives 1, 'l' (108) gives 12 (C) and 'i' (105) gives 9, so the colour is
            // #1C91C9.
            int channa = 6;


            for (int i = 0; i < channa; i++) {


                int nval = (int) decision.getName().toCharArray()[i % decision.getName().length()] % 16;


                switch (nval) {

                    case 10:
                        hex = hex + "A";
                        break;
                    case 11:
                        hex = hex + "B";
                        break;
                    case 12:
                        hex = hex + "C";
                        break;
                    case 13:
                        hex = hex + "D";
                        break;
                    case 14:
                        hex = hex + "E";
                        break;
                    case 15:
                        hex = hex + "F";
                        break;
                    default:
                        // Values 0 to 9 append a single decimal digit, so each step adds exactly
                        // one character. The result is always six digits, which Color.parseColor
                        // accepts as #RRGGBB.
                        hex = hex + nval;
                        break;
                }

            }
            drawable.setColor(Color.parseColor("#" + hex));
            // The badge shows the name's first character in upper case.
            holder.letterText.setText(decision.getName().substring(0, 1).toUpperCase());
        }
        
        
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener, clicks are ignored.
                if(clickListener==null){
                    return;
                }
                clickListener.onItemClick(view, decision, (Integer)view.getTag());
            }
        });
    }

    @Override
    public DecisionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dem_advance,parent,false);
        return new DecisionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return decisions.size();
    }

    

    public class DecisionViewHolder extends RecyclerView.ViewHolder{
        
        public TextView descriptionText;
        public TextView totalText;
        public TextView statusText;
        public TextView dateText;
        protected View parentLayout;
        public TextView letterText;

        
        public DecisionViewHolder(View view) {
            super(view);
            descriptionText=view.findViewById(R.id.desc);
            totalText=view.findViewById(R.id.total);
            dateText=view.findViewById(R.id.date);
            parentLayout = view.findViewById(R.id.lyt_parent);
            letterText = view.findViewById(R.id.image_letter);
            statusText = view.findViewById(R.id.status);
        }
    }

}
