/*
 * Lists extra links in a RecyclerView, each with its URL, its description and an icon chosen by
 * address type. onCreateViewHolder inflates the rows and LinkViewHolder caches their views.
 * onBindViewHolder fills them and routes clicks on the row's parent view to the ItemClickListener,
 * passing the item and its bound position. The adapter reads straight from the list it was given.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.GeneralAdress;

public class ExtraLinkAdapter extends RecyclerView.Adapter<ExtraLinkAdapter.LinkViewHolder>{

    private List<GeneralAdress> items;
    private ItemClickListener listener;

    public ExtraLinkAdapter(List<GeneralAdress> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public GeneralAdress getItem(int pos){
        return items.get(pos);
    }

    public class LinkViewHolder extends RecyclerView.ViewHolder{
        public TextView addressText, descText;
        protected View parentView;
        private ImageView linkImageView;

        public LinkViewHolder(View v) {
            super(v);
            addressText = v.findViewById(R.id.linkAdress);
            descText = v.findViewById(R.id.linkDesc);
            parentView = v.findViewById(R.id.lyt_parent);
            linkImageView = v.findViewById(R.id.linkImage);
        }
    }



    @Override
    public void onBindViewHolder(LinkViewHolder holder, final int position) {
        final GeneralAdress item = getItem(position);
        holder.addressText.setText(item.getUrl());
        holder.descText.setText(item.getDesc());

        // The click handler reads the position back from this tag, so it reports the position of
        // the latest bind. With a null listener, clicks do nothing.
        holder.parentView.setTag(position);
        holder.parentView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                listener.onItemClick(v, item, (Integer)v.getTag());
            }
        });

        // This is the fallback icon. Any address type not matched below keeps it, including one
        // that differs only in letter case, such as "YouTube".
        int icon = R.mipmap.other;
        // A switch on a String throws NullPointerException on null, so getAddressType must not
        // return null.
        switch (item.getAddressType()){
            case "youtube": icon = R.mipmap.youtube; break;
            case "blogger": icon = R.mipmap.blog; break;
            case "twitter": icon = R.mipmap.twitter; break;
            case "facebook": icon = R.mipmap.facebook; break;
            case "googleplus": icon = R.mipmap.googleplus; break;
            case "instagram": icon = R.mipmap.instagram; break;
            case "linkedin": icon = R.mipmap.linkedin; break;
            case "video": icon = R.mipmap.video; break;
            case "forum": icon = R.mipmap.forum; break;
            case "web": icon = R.mipmap.website; break;
        }
        // The icon is set as the view's background, not as its image source.
        holder.linkImageView.setBackgroundResource(icon);
    }

    @Override
    public LinkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customer_det_extralink_item, parent, false);
        return new LinkViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
