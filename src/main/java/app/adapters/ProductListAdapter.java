/*
 * Lists products in a RecyclerView with code, name, unit, group and an image. onCreateViewHolder
 * inflates the row and stores its Context, which onBindViewHolder later hands to Glide, and
 * ProductViewHolder caches the views. Binding fills the text and wires clicks to the
 * ItemClickListener. It then takes one of three image paths: a padded placeholder, a load through
 * the AvatarLoader, or an image the item already holds.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import adapter.AvatarLoader;
import adapter.ItemClickListener;
import app.util2.AppUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.Product;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ProductViewHolder> {

    private List<Product> items;
    private ItemClickListener listener;
    private AvatarLoader imageLoader;
    /**
     * Set in onCreateViewHolder. Every Glide call in onBindViewHolder depends on it, and it is
     * available there because RecyclerView creates a holder before binding it.
     */
    private Context context;

    public ProductListAdapter(List<Product> items, ItemClickListener listener, AvatarLoader imageLoader) {
        this.items = items;
        this.listener = listener;
        this.imageLoader = imageLoader;
    }

    public Product getItem(int pos){
        return items.get(pos);
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder{
        public  TextView codeText, nameText, unitText;
        View parentView;

        public ImageView productImage;
        public TextView groupText;
        RelativeLayout progressLayout;

        public ProductViewHolder(View v) {
            super(v);
            codeText = v.findViewById(R.id.code);
            nameText = v.findViewById(R.id.name);
            unitText = v.findViewById(R.id.unit);
            parentView = v.findViewById(R.id.lyt_parent);
            productImage = v.findViewById(R.id.imageProduct);
            groupText = v.findViewById(R.id.group);
            progressLayout = v.findViewById(R.id.progress);

        }
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, int position) {
        final Product item = getItem(position);
        holder.unitText.setText(item.getUnit());
        String productName = item.getName();
        holder.nameText.setText(productName);
        holder.codeText.setText(item.getCode());
        holder.groupText.setText(item.getGroupName());

        // Clicks report the position stored here at bind time. A null listener leaves them
        // ignored.
        holder.parentView.setTag(position);
        holder.parentView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                listener.onItemClick(v, item, (Integer) v.getTag());
            }
        });

        Integer placeholder = R.mipmap.stock;
        // Showing the placeholder first replaces any image left in a recycled holder, before the
        // branches below decide the final content.
        Glide.with(context).load(placeholder).into(holder.productImage);
        // With item.getImageId() null, only the padded placeholder shows, with 15 dp of padding on every
        // side.
        if(item.getImageId() == null){
            int margin = AppUtils.dpToPx(context, 15);
            holder.productImage.setPadding(margin, margin, margin, margin);
            Glide.with(context).load(placeholder).into(holder.productImage);
            holder.progressLayout.setVisibility(View.GONE);
            holder.productImage.setVisibility(View.VISIBLE);
        }else {
            // Padding is reset because a recycled holder may still carry the 15 dp placeholder
            // padding.
            holder.productImage.setPadding(0, 0, 0, 0);
            holder.productImage.setVisibility(View.GONE);
            holder.progressLayout.setVisibility(View.VISIBLE);

            if(item.getImage() == null){
                // The image id is known but no image is held yet. The progress layout is visible
                // and the image hidden, and both views go to imageLoader along with the id and the
                // item.
                imageLoader.loadImage(holder.productImage, item.getImageId(), holder.progressLayout, item);
            }else{
                // With item.getImage() present, it loads at once without showing the progress layout.
                holder.productImage.setVisibility(View.VISIBLE);
                holder.progressLayout.setVisibility(View.GONE);
                Glide.with(context).load(item.getImage()).into(holder.productImage);
            }
        }
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_product, parent, false);
        context =v.getContext();
        return new ProductViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
