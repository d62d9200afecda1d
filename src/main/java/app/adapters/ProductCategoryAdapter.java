/*
 * Binds product categories to rows showing the category name and its product count. The row body
 * and an action button each report clicks to the same ItemClickListener with the category and the
 * bind-time position. The listener can tell the two apart only by the view it receives.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import valvotec.mepsanwflow.R;
import valvotec.model.ProductCategory;

import adapter.ItemClickListener;

/**
 * Rows hold no state of their own; everything shown comes from the category list at bind time.
 */
public class ProductCategoryAdapter extends RecyclerView.Adapter<ProductCategoryAdapter.CategoryViewHolder> {

    private ItemClickListener listener;
    private List<ProductCategory> categories;

    /**
     * The list is kept by reference, so the caller's changes appear after a notify call.
     */
    public ProductCategoryAdapter(List<ProductCategory> categories, ItemClickListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    public ProductCategory getCategory(final int position) {
        // Throws IndexOutOfBoundsException for a position outside the list, as List.get does.
        return categories.get(position);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        final ProductCategory category = getCategory(position);

        holder.titleText.setText(category.getName());
        // A piece count of 12 displays as "12 ÜRÜN".
        holder.countText.setText(String.valueOf(category.getPiece()) + " ÜRÜN");

        // Both clickable views carry the same position tag, so either click reports the position
        // from the latest bind.
        holder.parentView.setTag(position);
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;

                // The tag is cast to Integer and unboxed; the view passed as v shows whether the
                // row or the button was tapped.
                listener.onItemClick(v, category, (Integer) v.getTag());
            }
        });

        holder.actionButton.setTag(position);
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;

                // Same callback as the row click; only the view argument differs.
                listener.onItemClick(v, category, (Integer) v.getTag());
            }
        });
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_category, parent, false);

        return new CategoryViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if the adapter was built with a null list.
        return categories.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText, countText;
        protected View parentView;
        private ImageButton actionButton;

        /**
         * Each child view is found once and reused for every bind of this holder.
         */
        public CategoryViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.title);
            countText = itemView.findViewById(R.id.count);
            actionButton = itemView.findViewById(R.id.ibButton);
            parentView = itemView.findViewById(R.id.lyt_parent);
        }
    }
}
