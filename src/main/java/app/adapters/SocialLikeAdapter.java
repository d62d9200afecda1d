/*
 * Lists posts in RecyclerView rows that show the poster's full name, the post's age relative to
 * now and an avatar. onBindViewHolder works out the age from the current time on each bind. It
 * then calls the avatar loader, loads the user's image with Glide, or shows a default icon. Row
 * taps go to the optional ItemClickListener with the position stored in the row's tag.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.Date;
import java.util.List;

import adapter.AvatarLoader;
import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.Post;

public class SocialLikeAdapter extends RecyclerView.Adapter<SocialLikeAdapter.PostViewHolder> {

    private List<Post> items;
    private ItemClickListener listener;
    private AvatarLoader avatarLoader;
    /**
     * Taken from the parent in onCreateViewHolder, which runs before any bind, and used for Glide
     * requests.
     */
    private Context context;

    public SocialLikeAdapter(List<Post> items, ItemClickListener listener, AvatarLoader avatarLoader) {
        this.items = items;
        this.listener = listener;
        this.avatarLoader = avatarLoader;
    }

    public class PostViewHolder extends RecyclerView.ViewHolder {

        private TextView personNameView, dateView;
        private CircularImageView personImageView;
        protected View parentView;

        private RelativeLayout progressView;

        public PostViewHolder(View view) {
            super(view);
            parentView = view.findViewById(R.id.lyt_parent);
            personNameView = view.findViewById(R.id.personName);
            dateView = view.findViewById(R.id.date);
            personImageView = view.findViewById(R.id.personImage);
            progressView = view.findViewById(R.id.progress);

        }
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_likelist, parent, false);
        context = parent.getContext();
        return new PostViewHolder(v);
    }

    public Post getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(PostViewHolder holder, int position) {
        final Post post = getItem(position);

        holder.personNameView.setText(post.getPostUser().getFullName());

        // The age is worked out at bind time, so its text changes only when the row is rebound.
        // Both getPostAddDate() and getPostUser() must not be null here.
        Date postDate = post.getPostAddDate();
        Date currentDate = new Date();
        long difference = 0;

        // Takes the absolute gap in milliseconds, so a post dated in the future still shows a
        // positive age with the same "ago" wording.
        if (currentDate.after(postDate)) {
            difference = currentDate.getTime() - postDate.getTime();
        } else {
            difference = postDate.getTime() - currentDate.getTime();
        }

        // Each unit is integer-divided from the one before and truncates. For example, 90,000,000
        // ms is 90,000 s, 1,500 min, 25 h and 1 day, so the text shows 1 day.
        long diffSec = difference / 1000;
        long minute = diffSec / 60;
        long hour = minute / 60;
        long day = hour / 24;

        // The largest non-zero unit is shown; under one minute the seconds are shown, which can be
        // 0.
        if (day > 0) {
            holder.dateView.setText(day + " Gün Önce");
        } else if (hour > 0) {
            holder.dateView.setText(hour + " Saat Önce");
        } else if (minute > 0) {
            holder.dateView.setText(minute + " Dakika Önce");
        } else {
            holder.dateView.setText(diffSec + " Saniye Önce");
        }


        if (post.getPostUser().hasImage()) {

            // When the user has an image that is not loaded yet, a progress view replaces the
            // avatar, and the AvatarLoader is called with both views, an empty string and the
            // post.
            if (post.getPostUser().getImage() == null) {
                holder.progressView.setVisibility(View.VISIBLE);
                holder.personImageView.setVisibility(View.GONE);

                avatarLoader.loadAvatar(holder.personImageView, "", holder.progressView, post);
            } else {

                // An image that is already present is loaded into the avatar view directly through
                // Glide.
                RequestBuilder<Drawable> request = Glide.with(context).load(post.getPostUser().getImage());
                request.into(holder.personImageView);
            }
        } else {
            // Users without an image get the bundled default icon.
            RequestBuilder<Drawable> request = Glide.with(context).load(R.mipmap.ic_user_3);
            request.into(holder.personImageView);

        }


        // The position is recorded at bind time and read back by the click handler.
        holder.parentView.setTag(position);

        // row click listener
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener == null) return;

                listener.onItemClick(v, post, (Integer) v.getTag());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



}
