/*
 * Binds a list of comments into RecyclerView rows and forwards each row action to the supplied
 * CommentItemListener or AvatarLoader. Each row stores the adapter position it had at bind time in
 * its view tags, and the click handlers read those tags back so callers learn which row was hit.
 * The like icon keeps its on/off state in its own tag and changes it on screen before the listener
 * is told. onCreateViewHolder must run before onBindViewHolder, because binding reads the context
 * it stores. removeItem keeps the list and the stored positions in step.
 */
package app.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.hendraanggrian.widget.SocialTextView;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import adapter.AvatarLoader;
import adapter.CommentItemListener;
import app.ui.LikeHelper;
import app.util2.DeviceUtils;
import valvotec.mepsanwflow.R;
import valvotec.model.Comment;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder> {

    private List<Comment> comments;
    private CommentItemListener listener;
    private AvatarLoader actionListener;
    /**
     * Taken from the parent in onCreateViewHolder. Binding uses it for Glide and for string
     * resources, so it stays null until the first holder has been created.
     */
    private Context context;
    private SimpleDateFormat dateFormat;

    /**
     * Compared with each comment author's id to decide whether the edit button is shown.
     */
    private String currentUserId;
    private Activity activity;

    public CommentAdapter(Activity activity, String currentUser, List<Comment> comments, CommentItemListener listener, AvatarLoader avatarLoadListener) {
        this.activity = activity;
        this.currentUserId = currentUser;
        this.comments = comments;
        this.listener = listener;
        this.actionListener = avatarLoadListener;
        dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr"));
    }

    public Comment getItem(int position) {
        return comments.get(position);
    }

    @Override
    public void onBindViewHolder(final CommentHolder holder, int position) {
        final Comment comment = getItem(position);
        holder.descriptionView.setText(comment.getCommentDesc());
        holder.personNameView.setText(comment.getCommentUser().getFullName());
        // A formatted date is written only when the comment has one. The date view is then set
        // again from DeviceUtils.timeAgoShort, so that second value is what stays on screen.
        if (comment.getCommentAddDate() != null) {
            holder.dateView.setText(dateFormat.format(comment.getCommentAddDate()));
        }
        // The position is stored in the parent view's tag so the edit, delete and avatar handlers
        // can report it later.
        holder.parentView.setTag(position);
        holder.dateView.setText(DeviceUtils.timeAgoShort(comment.getCommentAddDate()));
        // Only the comment's author sees the button that opens the edit/delete dialog.
        if(comment.getCommentUser().getId().equals(currentUserId)){
            holder.editButton.setVisibility(View.VISIBLE);
        }else{
            holder.editButton.setVisibility(View.GONE);
        }

        // A borderless, cancelable dialog is built for this row. Its edit and delete entries close
        // it first and then report the row, and the dialog is shown only from the edit button.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_post_more);
        dialog.setCancelable(true);

        dialog.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(listener==null) return;
                listener.onEditClick(holder.parentView, comment, (int)holder.parentView.getTag());
            }
        });
        dialog.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(listener==null) return;
                listener.onDeleteClick(holder.parentView, comment, (int)holder.parentView.getTag());
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
            }
        });


        // The like count view also carries the position, and both like handlers read it from
        // there.
        holder.likeCountView.setTag(position);

        // The icon's tag records the like state as "1" or "0", so the click handler can toggle it
        // without looking at the comment again.
        if (comment.isLike()) {
            holder.likeImage.setImageResource(R.mipmap.like);
            holder.likeImage.setTag("1");
        } else {
            holder.likeImage.setImageResource(R.mipmap.unlike);
            holder.likeImage.setTag("0");
        }

        // A new LikeHelper is made on each bind and is used only to animate the icon when a like
        // is added.
        holder.likeHelper = LikeHelper.create(activity);


        // Flips the tag and the icon first, then passes the new state ("1" liked, "0" not) to
        // onLikeClick. With no listener the click does nothing and the icon stays as it was.
        holder.likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener==null) return;

                if (String.valueOf(holder.likeImage.getTag()).equals("0")) {
                    holder.likeImage.setImageResource(R.mipmap.like);
                    holder.likeImage.setTag("1");
                    holder.likeHelper.animateLike(holder.likeImage);
                } else {
                    holder.likeImage.setImageResource(R.mipmap.unlike);
                    holder.likeImage.setTag("0");
                }

                listener.onLikeClick(holder.likeCountView, comment, (int)holder.likeCountView.getTag(), String.valueOf(holder.likeImage.getTag()));
            }
        });

        // Tapping the count sends the state "2" instead of a like value, so the listener can tell
        // it apart from a toggle.
        holder.likeCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener==null) return;
                listener.onLikeClick(view, comment, (int)view.getTag(),"2");
            }
        });

        holder.commentCountView.setTag(position);

        holder.commentCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener==null) return;
                listener.onResponseClick(view, comment, (int)view.getTag());
            }
        });

        holder.editLabel.setTag(position);
        holder.deleteLabel.setTag(position);
        holder.personImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(actionListener==null) return;
                // Passes the position as a string, read from the parent view's tag, together with
                // the comment; every other argument is null.
                actionListener.loadAvatar(null,null,holder.parentView.getTag().toString(),null,comment,null);
            }
        });
        holder.personTitleView.setText(comment.getCommentUser().getTitle());
        holder.descriptionView.setTag(position);
        // Only the first hyperlink found by the SocialTextView is used. Text without hyperlinks,
        // or a missing listener, makes the tap do nothing.
        holder.descriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String link = null;
                if (holder.descriptionView.getHyperlinks().size() > 0) {
                    link = holder.descriptionView.getHyperlinks().get(0);
                }

                if (link != null && listener != null) {
                    if (!link.contains("http://") && !link.contains("https://")) {
                        link = "http://" + link;
                    }
                    listener.onLinkClick(view, link, (int) view.getTag());
                }
            }
        });

        // If the author has a photo that is not loaded yet, the image is hidden behind the
        // progress view and the AvatarLoader is asked for a default. A loaded photo goes into the
        // image through Glide, and authors without a photo just show the image view.
        if (comment.getCommentUser().hasPhoto()) {
            if (comment.getCommentUser().getPhoto() == null) {
                holder.personImageView.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.VISIBLE);
                if (actionListener != null) actionListener.setDefaultAvatar(holder.personImageView,"",holder.progressView,comment);
            } else {
                holder.personImageView.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                Glide.with(context).load(comment.getCommentUser().getPhoto()).into(holder.personImageView);
            }
        } else {
            holder.personImageView.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.GONE);
        }

        // The counts are inserted as strings into the hublike and hubcommentresponse format
        // resources.
        holder.likeCountView.setText(context.getString(R.string.hublike,String.valueOf(comment.getCommentLikeCount())));
        holder.commentCountView.setText(context.getString(R.string.hubcommentresponse,String.valueOf(comment.getCommentResponseCount())));

    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_comment, parent, false);
        context = parent.getContext();
        return new CommentHolder(v);
    }

    /**
     * Removing an item shifts every later row up by one. The range change makes those rows bind
     * again, which refreshes the positions stored in their tags.
     */
    public void removeItem(int position) {
        comments.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, comments.size());
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Holds one row's views plus the LikeHelper attached during binding.
     */
    public class CommentHolder extends RecyclerView.ViewHolder {

        TextView dateView, personTitleView, personNameView, deleteLabel, editLabel, likeCountView, commentCountView;
        private LikeHelper likeHelper;
        SocialTextView descriptionView;
        CircularImageView personImageView;
        RelativeLayout progressView;
        private View parentView;
        ImageButton editButton;
        ImageView likeImage;
        LinearLayout commentLayout;

        public CommentHolder(View v) {
            super(v);
            dateView = v.findViewById(R.id.commentDate);
            descriptionView = v.findViewById(R.id.commentDesc);
            personImageView = v.findViewById(R.id.personImage);
            personNameView = v.findViewById(R.id.personName);
            parentView = v.findViewById(R.id.lyt_parent);
            progressView = v.findViewById(R.id.progress);
            personTitleView = v.findViewById(R.id.personTitle);
            editButton = v.findViewById(R.id.edit);
            editLabel = v.findViewById(R.id.editTextView);
            deleteLabel = v.findViewById(R.id.deleteTextView);
            likeCountView = v.findViewById(R.id.likeCount);
            likeImage = v.findViewById(R.id.imageLike);
            commentLayout = v.findViewById(R.id.commentLayout);
            commentCountView = v.findViewById(R.id.commentCount);
        }
    }
}
