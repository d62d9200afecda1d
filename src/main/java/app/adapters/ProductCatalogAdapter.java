/*
 * Shows a list of ProductCatalog entries as rows from R.layout.item_product_category, each with a
 * name and a piece count. Taps on a row or on its button both go to the one ItemClickListener
 * through onItemClick, with the category and the position the row was bound at.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.ProductCatalog;

/**
 * Ürün kategorilerini göstermek için kullanılan adapter
 */
public class ProductCatalogAdapter extends RecyclerView.Adapter<ProductCatalogAdapter.ProductCategoryHolder> {

    /**
     * Gösterilecek listenin değişkeni
     */
    private List<ProductCatalog> categories;

    /**
     * Tıklama olaylarını dinleyen interface
     */
    private ItemClickListener listener;

    /**
     * Adapter fonksiyonu
     *
     * @param categories Gösterilecek liste
     * @param listener   Tıklama olaylarını dinleyen interface
     */
    public ProductCatalogAdapter(List<ProductCatalog> categories, ItemClickListener listener) {
        // The list is kept as given, not copied, so getItem and getItemCount follow later changes
        // to it; the screen must tell the adapter when it changes.
        this.categories = categories;
        this.listener = listener;
    }

    public ProductCatalog getItem(int position) {
        return categories.get(position);
    }

    @Override
    public void onBindViewHolder(ProductCategoryHolder holder, int position) {
        final ProductCatalog category = getItem(position);

        holder.titleView.setText(category.getName());
        // The piece count is turned to text and a fixed label is appended, so a piece of 12 shows
        // as "12" followed by that label.
        holder.countView.setText(String.valueOf(category.getPiece()) + " \u00dcR\u00dcN");
        // The bound position is stored as the tag so the click handler reads it back with a cast
        // to int.
        holder.parentView.setTag(position);

        //sütuna tıklama olayı
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener the tap does nothing.
                if (listener == null) return;
                listener.onItemClick(view, category, (int) view.getTag());
            }
        });

        //buton sütununa tıklama olayı
        holder.moreButton.setTag(position);
        // The button reports through the same onItemClick as the row, so the listener can only
        // tell the two apart by the view it receives.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) return;
                listener.onItemClick(view, category, (int) view.getTag());
            }
        });
    }

    @Override
    public ProductCategoryHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_product_category, viewGroup, false);
        return new ProductCategoryHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Her kategori sütunu için açıklama ve elemanların çağırıldığı kalıp
     */
    public class ProductCategoryHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView countView;
        private ImageButton moreButton;
        protected View parentView;

        public ProductCategoryHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            countView = itemView.findViewById(R.id.count);
            moreButton = itemView.findViewById(R.id.ibButton);
            parentView = itemView.findViewById(R.id.lyt_parent);

        }
    }
}
