/*
 * Shows the equipment entries of a visit form as rows with the type, the brand, the count and a
 * badge coloured from the brand name. A row tap plays a slide-in animation when animation is
 * enabled, then calls the ItemClickListener. The animation plays at most once per position, only
 * for positions past the highest one already animated, and each time it plays it shows a hint
 * toast. animationEnabled is read at bind time for the slide icon's visibility and at click time
 * for the animation, and every row shares lastAnimatedPosition.
 */
package app.adapters;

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

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.VisitFormEquipment;

public class VisitFormEquipmentAdapter extends RecyclerView.Adapter<VisitFormEquipmentAdapter.VisitFormEquipmentViewHolder> {

    private List<VisitFormEquipment> items;
    private ItemClickListener listener;
    /**
     * The highest position that has played the slide animation. It starts at -1, so row 0 can play
     * first.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Read at click time, so setAnimationEnabled affects taps at once, while the slide icon's
     * visibility changes only when rows are rebound.
     */
    private boolean animationEnabled = true;

    public VisitFormEquipmentAdapter(List<VisitFormEquipment> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public class VisitFormEquipmentViewHolder extends RecyclerView.ViewHolder {
        public TextView firstCharView, typeView, brandView, pieceView;
        View expenseItemView;
        private ImageView slideIconView;

        public VisitFormEquipmentViewHolder(View view) {
            super(view);
            expenseItemView = view.findViewById(R.id.llExpenseItem);
            slideIconView = view.findViewById(R.id.slideIcon);
            firstCharView = view.findViewById(R.id.firstChar);
            typeView = view.findViewById(R.id.type);
            brandView = view.findViewById(R.id.brand);
            pieceView = view.findViewById(R.id.piece);
        }
    }

    @Override
    public VisitFormEquipmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customer_vf_equipment, parent, false);
        return new VisitFormEquipmentViewHolder(v);
    }

    public VisitFormEquipment getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(VisitFormEquipmentViewHolder holder, int position) {
        final VisitFormEquipment equipment = getItem(position);

        // getType() and getMark() must not be null; the count is followed by a fixed unit suffix.
        holder.typeView.setText(equipment.getType().getName());
        holder.brandView.setText(equipment.getMark().getName());
        holder.pieceView.setText(equipment.getMarkCount() + " Adet");

        // row click listener
        holder.expenseItemView.setTag(position);
        // The listener receives the tag set just above, while the animation uses the position
        // captured at bind time.
        holder.expenseItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The animation runs before the listener and is applied to the whole row view
                // rather than only to the tapped layout.
                if (animationEnabled)
                    playSlideAnimation(holder.itemView, position);
                if (listener == null) return;
                listener.onItemClick(view, equipment, (Integer) view.getTag());
            }
        });

         // The slide icon's visibility follows animationEnabled as it stands at bind time.
         if (animationEnabled) {
            holder.slideIconView.setVisibility(View.VISIBLE);
        } else {
            holder.slideIconView.setVisibility(View.GONE);
        }

        // Setting a listener makes the icon clickable, so taps on it are handled here and do
        // nothing.
        holder.slideIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Derive the badge colour from the characters of the brand name
        GradientDrawable drawable = (GradientDrawable) holder.firstCharView.getBackground();
        // Builds six hex digits from the brand name's character codes modulo 16 and cycles through
        // the name when it is shorter than six; the name must not be empty. For example, "Pump"
        // gives P=80→0, u=117→5, m=109→D and p=112→0, then P and u again, so the colour is
        // "#05D005".
        String hexColor = "";
        for (int i = 0; i < 6; i++) {
            char[] array = equipment.getMark().getName().toCharArray();
            int value = array[i % equipment.getMark().getName().length()] % 16;

            switch (value) {
                case 10:
                    hexColor += "A";
                    break;
                case 11:
                    hexColor += "B";
                    break;
                case 12:
                    hexColor += "C";
                    break;
                case 13:
                    hexColor += "D";
                    break;
                case 14:
                    hexColor += "E";
                    break;
                case 15:
                    hexColor += "F";
                    break;
                default:
                    hexColor += value;
                    break;
            }

        }
        drawable.setColor(Color.parseColor("#" + hexColor));
    }

    /**
     * Changes only the flag and does not trigger a rebind.
     */
    public void setAnimationEnabled(boolean enabled) {
        this.animationEnabled = enabled;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Plays only when the tapped position is beyond every position already animated. For example,
     * taps on rows 3, 1 and then 5 animate rows 3 and 5 but not row 1. Each time the animation
     * plays, a long hint toast is also shown.
     */
    private void playSlideAnimation(View view, int position) {
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.slide_in_left);
            view.startAnimation(animation);
            lastAnimatedPosition = position;
            Toast.makeText(view.getContext(), "<-- Hızlı Menü İçin Kaydırınız -->", Toast.LENGTH_LONG).show();

        }
    }



}
