/*
 * Binds a list of User records to birthday rows, each showing the person's name, company and user
 * name, a send button, and an avatar. The adapter does not load missing avatar bytes itself: it
 * passes the row's image view and progress layout to an AvatarLoader. It uses Glide only when the
 * image content is already present or the user has no image. Send-button clicks go to the
 * ItemClickListener together with the user and the row position. The context that Glide needs is
 * captured in onCreateViewHolder, which RecyclerView always calls before it binds a holder.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.List;

import adapter.AvatarLoader;
import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;
import valvotec.model.User;

/**
 * Doğum günü olan kişileri belirtmek için kullanılan adapter
 */
public class BirthdayAdapter extends RecyclerView.Adapter<BirthdayAdapter.BirthdayHolder> {

    /**
     * İşlemlerde kullanılacak context değişkeni
     */
    private Context context;

    /**
     * Gösterilecek listenin değişkeni
     */
    private List<User> users;

    /**
     * Tıklama olaylarını dinleyen interface
     */
    private ItemClickListener listener;

    /**
     * Kişilere ait resimlerin indirilmesini gerçekleştiren interface
     */
    private AvatarLoader imageCallback;

    /**
     * Adapter fonksiyonu
     * @param users Gösterilecek liste
     * @param listener Tıklama olaylarını dinleyen interface
     * @param imageCallback Kişilere ait resimlerin indirilmesini gerçekleştiren interface
     */

    public BirthdayAdapter(List<User> users, ItemClickListener listener, AvatarLoader imageCallback) {
        // The list is kept by reference, so changes the caller makes to it show up after the next
        // notify call.
        this.users = users;
        this.listener = listener;
        this.imageCallback = imageCallback;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0..size-1, as List.get does.
     */
    public User getItem(int position) {
        return users.get(position);
    }

    @Override
    public void onBindViewHolder(BirthdayHolder holder, int position) {
        final User user = getItem(position);

        holder.nameView.setText(user.getName());
        holder.companyView.setText(user.getCompanyName());
        holder.titleView.setText(user.getUserName());
        // The tag records the position at bind time, and onClick reads it back, so a recycled
        // holder reports the position of its latest bind.
        holder.sendButton.setTag(position);

        //gönderme butonlarına tıklama olayı
        holder.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) return;
                // The cast unboxes the Integer tag set during binding; the listener receives the
                // clicked button, the captured user and that position.
                listener.onItemClick(view, user, (int) view.getTag());
            }
        });

        //resim yüklenene kadar ilerleme göstergesini göster
        holder.progressLayout.setVisibility(View.VISIBLE);
        // Each row starts in the loading state, so a recycled holder never shows the previous
        // person's avatar while a new one is pending.
        holder.avatarView.setVisibility(View.GONE);

        RequestBuilder<Drawable> requestBuilder;
        if (user.isImageExist()) {

            // An image exists but its bytes are not loaded yet. Loading is handed to the
            // AvatarLoader, and the method returns before Glide runs. Swapping the progress layout
            // for the avatar is therefore left to that call.
            if (user.getImageContent() == null) {
                if (imageCallback == null) return;
                imageCallback.loadAvatar(holder.avatarView, "", holder.progressLayout, user);
                return;
            } else {
                // The image bytes are already in memory, so the loading state ends at once and
                // Glide decodes the stored content.
                holder.progressLayout.setVisibility(View.GONE);
                holder.avatarView.setVisibility(View.VISIBLE);
                requestBuilder = Glide.with(context).load(user.getImageContent());
            }

        } else {
            holder.progressLayout.setVisibility(View.GONE);
            holder.avatarView.setVisibility(View.VISIBLE);
            // Users without an image get the default user icon.
            requestBuilder = Glide.with(context).load(R.mipmap.ic_user_3);
        }

        // Reached only by the two Glide branches, never after the AvatarLoader hand-off.
        requestBuilder.into(holder.avatarView);
    }

    @Override
    public BirthdayHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_hub_birthday, viewGroup, false);
        // Stores the parent's context for the Glide calls in onBindViewHolder.
        context = viewGroup.getContext();
        return new BirthdayHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if the adapter was built with a null list.
        return users.size();
    }

    /**
     * Her doğum günü olan kişi için açıklama ve elemanların çağırıldığı kalıp
     */
    public class BirthdayHolder extends RecyclerView.ViewHolder {

        /**
         * Assigned from the layout but not read by this adapter.
         */
        protected View parentView;

        CircularImageView avatarView;
        Button sendButton;

        TextView nameView;
        TextView companyView;
        TextView titleView;

        RelativeLayout progressLayout;

        /**
         * Looks up each child view once, so binding does not repeat findViewById.
         */
        public BirthdayHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.contact_name);
            companyView = itemView.findViewById(R.id.companyName);
            titleView = itemView.findViewById(R.id.title);
            parentView = itemView.findViewById(R.id.lyt_parent);

            avatarView = itemView.findViewById(R.id.prof_image);
            sendButton = itemView.findViewById(R.id.btnSendMessage);
            progressLayout = itemView.findViewById(R.id.imageprogress);
        }
    }
}
