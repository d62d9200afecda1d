/*
 * Shows a grid of media attachments, each either a server media id or a local file path, with a
 * parallel list of MIME types at the same indices. Images load through Glide with a progress
 * indicator and a broken-image fallback, while other types show a video tile instead. Taps on
 * either tile report the MIME type and position to the ItemClickListener. The delete button goes
 * through DeleteConfirmListener, which reads this adapter's context and clickListener fields.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.List;

import adapter.ItemClickListener;
import valvotec.mepsanwflow.R;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageViewHolder> {

    private List<String> items;
    /**
     * Indexed by item position, so it must hold at least as many entries as items, or binding
     * throws IndexOutOfBoundsException.
     */
    private List<String> mimeTypes;
    ItemClickListener clickListener;
    /**
     * Package-private so DeleteConfirmListener can read these fields; context is null until the
     * first onCreateViewHolder call.
     */
    Context context;

    public ImageGridAdapter(String url, List<String> items, List<String> mimeTypes, ItemClickListener clickListener) {
        this.items = items;
        this.clickListener = clickListener;
        this.mimeTypes = mimeTypes;
    }

    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_image, parent, false);
        // Captured here because Glide.with and the delete dialog need a Context, and RecyclerView
        // always creates a holder before binding one.
        context = parent.getContext();
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {
        String url = getItem(position);

        // Items without a slash are media ids on the server, the others are local file paths
        if (!url.contains("/")) {
            // Any MIME type containing "image" takes the image path; everything else, such as a
            // video type, shows the video tile.
            if (mimeTypes.get(position).contains("image")) {
                holder.progressView.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.videoView.setVisibility(View.GONE);

                // The server id is appended to a fixed media address; on failure Glide puts the
                // ic_brokenimage drawable into the view.
                Glide.with(context)
                        .applyDefaultRequestOptions(new RequestOptions()
                                .error(valvotec.mepsanwflow.R.drawable.ic_brokenimage))
                        .load("https://extranet.workflow.example/workflow/hubmedia?id=".concat(url))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                holder.progressView.setVisibility(View.GONE);
                                // Returning false lets Glide continue and set the error drawable
                                // or loaded image on the target; the listener only hides the
                                // spinner.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                holder.progressView.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(holder.imageView);
            } else {
                // The spinner is hidden because nothing is loaded for non-image media.
                holder.progressView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.GONE);
                holder.videoView.setVisibility(View.VISIBLE);
                holder.videoView.setTag(url);
            }
        } else {
            if (mimeTypes.get(position).contains("image")) {
                holder.progressView.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.videoView.setVisibility(View.GONE);

                // Local paths are turned into a file Uri so Glide reads the file from storage.
                File imgFile = new File(url);

                Glide.with(context)
                        .applyDefaultRequestOptions(new RequestOptions()
                                .error(valvotec.mepsanwflow.R.drawable.ic_brokenimage))
                        .load(Uri.fromFile(imgFile))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                holder.progressView.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                holder.progressView.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(holder.imageView);
            } else {
                holder.progressView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.GONE);
                holder.videoView.setVisibility(View.VISIBLE);
                holder.videoView.setTag(url);
            }
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener == null) return;
                // Passes the MIME type as the item, not the path, with the position captured when
                // this holder was bound.
                clickListener.onItemClick(view, mimeTypes.get(position), position);
            }
        });

        holder.videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener == null) return;
                clickListener.onItemClick(view, mimeTypes.get(position), position);
            }
        });

        holder.deleteView.setTag(position);
        // Each bind makes a new confirmation listener holding this item's path and position,
        // replacing the one from the holder's previous item.
        holder.deleteView.setOnClickListener(new DeleteConfirmListener(this, url, position));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the image tile, video tile, progress indicator and delete button, found once per
     * inflated view.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private ImageView videoView;
        private View progressView;
        private View deleteView;
        
        public ImageViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image);
            videoView = view.findViewById(R.id.video);
            progressView = view.findViewById(R.id.progress);
            deleteView = view.findViewById(R.id.deleteImageview);
        }
    }
}
