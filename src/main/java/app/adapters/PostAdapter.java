/*
 * Binds a feed of Post objects to cards in a RecyclerView. getItemViewType picks a media layout
 * (type 0) when a post has images or video and a plain layout (type 1) otherwise, and
 * onCreateViewHolder inflates it. onBindViewHolder then fills in the author, text, counts, like
 * state and avatar, plus a link preview for the first hyperlink, a swipeable media pager with dot
 * indicators, a row of document entries and a location row that opens a map dialog. User actions
 * are forwarded to the CommentItemListener with the post and its position, while the AvatarLoader
 * loads avatars and documents. Link previews are cached on the Post, so binding the same post
 * again does not crawl its link a second time.
 */
package app.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.hendraanggrian.widget.SocialTextView;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import adapter.AvatarLoader;
import adapter.CommentItemListener;
import app.ui.LikeHelper;
import app.util2.AppUtils;
import app.util2.DeviceUtils;
import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.SourceContent;
import com.leocardz.link.preview.library.TextCrawler;
import valvotec.mepsanwflow.R;
import valvotec.model.General;
import valvotec.model.Media;
import valvotec.model.Post;
import filecache.FileCache;
import com.hendraanggrian.socialview.OnSocialClickListener;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.PostViewHolder> {

    /**
     * Used for inflating, resources, Glide, dialogs and starting intents, so it must outlive the
     * adapter's views.
     */
    private Activity activity;
    /**
     * Holds the constructor's first argument; onBindViewHolder compares it with the author's id to
     * decide whether the more button is shown.
     */
    private String currentUserId;
    private CommentItemListener actionListener;

    private AvatarLoader mediaHandler;

    /**
     * Held by reference; removeItem removes entries from this same list.
     */
    private List<Post> posts;

    public PostAdapter(String currentUserType, Activity activity, List<Post> contacts, CommentItemListener listener, AvatarLoader mediaHandler) {
        this.currentUserId = currentUserType;
        this.posts = contacts;
        this.actionListener = listener;
        this.activity = activity;
        this.mediaHandler = mediaHandler;
    }

    public class PostViewHolder extends RecyclerView.ViewHolder {

        TextView personName;
        TextView personTitle;
        SocialTextView postText;
        View parentLayout;
        TextView likeCount;
        TextView commentCount;
        TextView timeAgo;
        CircularImageView personImage;

        ImageView likeImage;
        RelativeLayout progressView;
        View commentLayout;

        ViewPager imagePager;

        LinearLayout dotsLayout;



        private ImageButton moreButton;

        TextView locationText;

        LinearLayout locationLayout;

        FlexboxLayout documentsLayout;

        //Url card
        CardView previewCard;
        View nameLayout;

        ImageView linkImage;
        TextView linkTitle, linkDescription;


        View linkDetailLayout,linkProgress;

        /**
         * A new LikeHelper is created on each bind and kept here so the like click handler can
         * animate the heart.
         */
        LikeHelper reactionHelper;



        public PostViewHolder(View v) {
            super(v);
            personName = v.findViewById(R.id.personName);
            personTitle = v.findViewById(R.id.personTitle);
            postText = v.findViewById(R.id.postText);

            parentLayout = v.findViewById(R.id.lyt_parent);

            likeCount = v.findViewById(R.id.likeCount);
            commentCount = v.findViewById(R.id.commentCount);
            timeAgo = v.findViewById(R.id.timeAgo);
            personImage = v.findViewById(R.id.personImage);
            imagePager = v.findViewById(R.id.postImagePager);

            dotsLayout = v.findViewById(R.id.layout_dots);

            likeImage = v.findViewById(R.id.imageLike);
            progressView = v.findViewById(R.id.progress);
            commentLayout = v.findViewById(R.id.commentLayout);
            moreButton = v.findViewById(R.id.more);
            locationText = v.findViewById(R.id.textLocation);
            locationLayout = v.findViewById(R.id.locationLayout);
            documentsLayout=v.findViewById(R.id.flexbox);

            //Urlcard
            previewCard = (CardView) v.findViewById(R.id.previewCard);
            linkImage = v.findViewById(R.id.linkImage);
            linkTitle=v.findViewById(R.id.linkHeader);
            linkDescription=v.findViewById(R.id.linkDesc);
            linkDetailLayout=v.findViewById(R.id.linkDetail);
            linkProgress=v.findViewById(R.id.linkProgress);

            nameLayout=v.findViewById(R.id.nameLayout);


        }


    }


    public Post getPost(int position) {
        return posts.get(position);
    }

    //MEDYA İÇİN DOTS AÇMA
    private void updateDots(LinearLayout dotsLayout, int length, int selectedItem) {
        // Rebuilds the indicator from scratch on each call: all children are removed, then
        // `length` grey 15x15 px dots with 10 px margins are added. For length 3 and selectedItem
        // 1 there are three dots with the middle one tinted.
        ImageView[] dots = new ImageView[length];

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(15, 15));
            layoutParams.setMargins(10, 10, 10, 10);
            dots[i].setLayoutParams(layoutParams);
            dots[i].setImageResource(R.drawable.shape_circle);
            dots[i].setColorFilter(ContextCompat.getColor(activity, R.color.overlay_dark_10), PorterDuff.Mode.SRC_ATOP);
            dotsLayout.addView(dots[i]);
        }


        // A length of zero or a selection past the end leaves every dot grey instead of indexing
        // outside the array.
        if (dots.length > 0 && selectedItem < dots.length) {
            dots[selectedItem].setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimaryLight), PorterDuff.Mode.SRC_ATOP);
        }
    }
    //DOSYA İÇİN OLUŞTURULAN ALT VİEW
    private void addDocumentView(FlexboxLayout flexBox, Media file, int position) {
        // Inflated with no root, so the row is added to the flexbox afterwards with addView.
        ViewGroup view = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.item_file, null, false);
        ((TextView) view.findViewById(R.id.fileName)).setText(file.getDocumentName());

        // The tag carries the document's id on the clickable layout.
        view.findViewById(R.id.layout).setTag(file.getDfcId());


        view.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                AppUtils.showInfoSnackbar(activity,"Döküman yükleniyor. Lütfen bekleyiniz...");
                // Only the document and the position, as a string, are passed; the other loader
                // arguments are null.
                mediaHandler.loadMedia(null,null,String.valueOf(position),null,file,null);

            }
        });



        // The delete control of the shared file row is hidden in this list.
        view.findViewById(R.id.deleteDocument).setVisibility(View.GONE);
        flexBox.addView(view);

    }

    //Medya içindeki fotoğraf veya videoları toplamamızı sağlayan methoddur
    private int countMediaItems(List<General> generalList){
        // Counts entries whose code contains "image" or "video" anywhere; a null list gives 0.
        // Codes "image/jpeg", "video/mp4" and "application/pdf" give 2.
        int count = 0;
        if(generalList != null) {
            for (General general : generalList) {
                if (general.getCode().contains("image") || general.getCode().contains("video")) {
                    count++;
                }
            }
        }
        return count;
    }
    @Override
    public void onBindViewHolder(final PostViewHolder holder, final int position) {

        // Reads the list directly rather than through getPost.
        final Post post = posts.get(position);

        holder.personName.setText(post.getPostUser().getName());
        holder.personTitle.setText(post.getPostUser().getTitle());


        holder.postText.setHyperlinkEnabled(true);
        holder.postText.setText(post.getPostText());

        // Hashtag and mention taps are consumed with no action.
        holder.postText.setOnHashtagClickListener(new OnSocialClickListener() {
            @Override
            public void onTagClick(TextView textView, String s) {
                return;
            }
        });
        holder.postText.setOnMentionClickListener(new OnSocialClickListener() {
            @Override
            public void onTagClick(TextView textView, String s) {
                return;
            }
        });
        // Both counts are inserted into formatted string resources.
        holder.likeCount.setText(activity.getResources().getString(R.string.hublike,post.getPostLikeCount()));
        holder.commentCount.setText(activity.getResources().getString(R.string.hubcomment,post.getPostCommentCount()));




        String urlLink=null;



        // The hyperlinks are read after setText, so they come from this post's text; only the
        // first one is previewed.
        if(holder.postText.getHyperlinks().size()>0)
        urlLink=holder.postText.getHyperlinks().get(0);

        // The card is tagged with the post so the asynchronous preview callback can tell whether
        // this holder still shows the same post after recycling.
        holder.previewCard.setTag(post);
        if(urlLink!=null) {

            if(!urlLink.contains("http://") && !urlLink.contains("https://")) {
                urlLink = "http://" + urlLink;
            }


            holder.previewCard.setVisibility(View.VISIBLE);
            // An effectively final copy is needed for use inside the anonymous click listeners.
            String finalUrlLink = urlLink;
        // No cached preview yet, so the link is crawled and the result is stored on the post.
        if(post.getLinkPreview()==null) {

                new TextCrawler().makePreview(new LinkPreviewCallback() {

                    @Override
                    public void onLoading() {
                        //loading
                        holder.linkProgress.setVisibility(View.VISIBLE);
                        holder.linkDetailLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoaded(SourceContent linkPreview, boolean b) {
                        // The result is cached before the stale check, so it is kept even when the
                        // holder has moved on; the next bind of this post takes the cached branch.
                        post.setLinkPreview(linkPreview);
                        // If the holder was rebound to another post meanwhile, the views are left
                        // alone so the wrong preview is not shown.
                        if(holder.previewCard.getTag()!=post) return;
                        // The default icon is set first and stays when the preview has no usable
                        // image.
                        holder.linkImage.setImageResource(R.mipmap.website);


                        if(linkPreview.isSuccess())
                        {
                            //Available data
                            holder.linkProgress.setVisibility(View.GONE);
                            holder.linkDetailLayout.setVisibility(View.VISIBLE);



                            // Only the first image is loaded, with an error placeholder if it
                            // cannot be fetched.
                            if(linkPreview.getImages().size()>0) {
                                if (linkPreview.getImages().get(0) != null) {
                                    Glide.with(activity).load(linkPreview.getImages().get(0)).error(R.mipmap.noimage).into(holder.linkImage);
                                }
                            }
                            holder.linkTitle.setText(linkPreview.getTitle());
                            holder.linkDescription.setText(linkPreview.getDescription());

                        }
                        else
                        {
                            //No Data
                            holder.linkProgress.setVisibility(View.GONE);
                            holder.linkDetailLayout.setVisibility(View.VISIBLE);

                            holder.linkTitle.setText("Siteye Ulaşılamadı!");
                            holder.linkDescription.setText("Site bilgilerine erişilemedi...");
                        }




                    }
                },urlLink);


                holder.previewCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    // Taps are ignored while the preview is still loading, that is, while the
                    // progress view is visible.
                    if(holder.linkProgress.getVisibility()==View.GONE)
                    {
                        Intent myWebLink = new Intent(Intent.ACTION_VIEW);

                        myWebLink.setData(Uri.parse(finalUrlLink));
                        activity.startActivity(myWebLink);
                    }

                    }
                });

            }

            else
            {
                // Cached branch: the card opens the link at any time, since nothing is loading.
                holder.previewCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent myWebLink = new Intent(Intent.ACTION_VIEW);
                        myWebLink.setData(Uri.parse(finalUrlLink));
                        activity.startActivity(myWebLink);
                    }
                });

                // Shows the stored preview the same way the crawl callback does, including the
                // fallback texts when it failed.
                if(post.getLinkPreview().isSuccess())
                {
                    //Available data
                    holder.linkProgress.setVisibility(View.GONE);
                    holder.linkDetailLayout.setVisibility(View.VISIBLE);

                    holder.linkImage.setImageResource(R.mipmap.website);

                    if(post.getLinkPreview().getImages().size()>0) {
                        Glide.with(activity).load(post.getLinkPreview().getImages().get(0)).into(holder.linkImage);
                    }
                    holder.linkTitle.setText(post.getLinkPreview().getTitle());
                    holder.linkDescription.setText(post.getLinkPreview().getDescription());

                }
                else
                {
                    //No Data
                    holder.linkProgress.setVisibility(View.GONE);
                    holder.linkDetailLayout.setVisibility(View.VISIBLE);
                    holder.linkImage.setImageResource(R.mipmap.website);
                    holder.linkTitle.setText("Siteye Ulaşılamadı!");
                    holder.linkDescription.setText("Site bilgilerine erişilemedi...");
                }
            }

        }

        else
        {
            // Posts without a link hide the card, so a recycled holder shows no earlier preview.
            holder.previewCard.setVisibility(View.GONE);
        }



        // Taps on the avatar go to onPersonClick with the bound position.
        holder.personImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (actionListener == null) return;

                actionListener.onPersonClick(v, post, position);
            }
        });

        // The add date is turned into relative text by DeviceUtils.timeAgo.
        holder.timeAgo.setText(DeviceUtils.timeAgo(post.getPostAddDate()));

        // The like state is mirrored into the image's tag as "1" or "0"; the click handler toggles
        // that tag and passes it on.
        if (post.isLike()) {

            holder.likeImage.setImageResource(R.mipmap.like);
            holder.likeImage.setTag("1");
        }
        else
        {
            holder.likeImage.setImageResource(R.mipmap.unlike);
            holder.likeImage.setTag("0");

        }


        // Positions are kept in tags so the click handlers read them when clicked rather than at
        // bind time.
        holder.parentLayout.setTag(position);

        holder.likeCount.setTag(position);
        holder.commentLayout.setTag(position);

        /** Image okuma */
        List<Media> mediaList = new ArrayList<>();
        List<Media> documentList = new ArrayList<>();

        holder.reactionHelper= LikeHelper.create(activity);

        holder.likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (actionListener == null) return;



                // The icon and tag change before the listener is called, so the listener receives
                // the new state. A tag of "0" turns into the liked icon, plays the animation and
                // sends "1".
                if(String.valueOf(holder.likeImage.getTag()).equals("0")) {
                    holder.likeImage.setImageResource(R.mipmap.like);
                    holder.likeImage.setTag("1");


                    holder.reactionHelper.animateLike(holder.likeImage);

                }
                else
                {
                    holder.likeImage.setImageResource(R.mipmap.unlike);
                    holder.likeImage.setTag("0");
                }

                actionListener.onLikeClick(holder.likeCount,post,(int)holder.likeCount.getTag(),(String)holder.likeImage.getTag());


            }
        });

        holder.likeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (actionListener == null) return;

                // Tapping the count sends the fixed value "2", which differs from both like
                // states, with the position from the count's tag.
                actionListener.onLikeClick(v,post,(int)v.getTag(),"2");

            }
        });


        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (actionListener == null) return;

                actionListener.onCommentClick(v,post,(int)v.getTag());

            }
        });



        // Three avatar cases: the user has an image that is not loaded yet, so the progress view
        // shows and the loader fetches it; the image is already held, so Glide loads it directly;
        // or there is no image, so the default icon is shown.
        if(post.getPostUser().hasImage()) {
            if (post.getPostUser().getImage() == null) {
                holder.progressView.setVisibility(View.VISIBLE);
                holder.personImage.setVisibility(View.GONE);
                holder.progressView.setTag(1);
                mediaHandler.loadAvatar(holder.personImage, String.valueOf(position), holder.progressView, post);


            } else {

                holder.progressView.setVisibility(View.GONE);
                holder.personImage.setVisibility(View.VISIBLE);

                Glide.with(activity).load(post.getPostUser().getImage()).into(holder.personImage);
            }
        }

        else
        {
            holder.progressView.setVisibility(View.GONE);
            holder.personImage.setVisibility(View.VISIBLE);

            Glide.with(activity).load(R.mipmap.ic_user_3).into(holder.personImage);
        }







        // The more button is visible only on posts whose author id equals the stored current user
        // id.
        if(post.getPostUser().getId().equals(currentUserId))
            holder.moreButton.setVisibility(View.VISIBLE);
        else
            holder.moreButton.setVisibility(View.GONE);


        // A dialog is built for each bind, capturing this post and holder, and is shown only from
        // the more button.
        final Dialog dialogMore = new Dialog(activity);
        dialogMore.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMore.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogMore.setContentView(R.layout.dialog_post_more);
        dialogMore.setCancelable(true);



        dialogMore.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMore.dismiss();

                if (actionListener == null) return;

                // Before the edit callback, the post's media are replaced with the image and video
                // entries gathered in this bind, so document entries are not part of that list.
                post.setPostMedias(mediaList);
                actionListener.onEditClick(holder.parentLayout, post, (int) holder.parentLayout.getTag());


            }
        });
        dialogMore.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMore.dismiss();
                if (actionListener == null) return;

                // Delete reads the position from the parent layout's tag, set earlier in this
                // bind.
                actionListener.onDeleteClick(holder.parentLayout, post, (int) holder.parentLayout.getTag());

            }
        });
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMore.show();
            }
        });


        //IF video or image exist

        if (post.isPostVideoExist() || post.isPostImageExist()) {

            // Both are made visible first; later steps hide the pager when there are no ids and
            // hide the dots for one item or fewer.
            holder.imagePager.setVisibility(View.VISIBLE);
            holder.dotsLayout.setVisibility(View.VISIBLE);

            if (post.getMediaIds() == null) {
                holder.imagePager.setVisibility(View.GONE);
            }


            if(post.getMediaIds()!=null) {
                if (post.getMediaIds().size() > 0) {
                    for (General media : post.getMediaIds()) {
                        Media image =new Media();
                        image.setDfcId(media.getId());
                        image.setMimeType(media.getCode());
                        image.setDocumentName(media.getName());
                        // Entries are split by a substring test on the mime type: video or image
                        // go to the pager, everything else becomes a document.
                        if(image.getMimeType().contains("video") || image.getMimeType().contains("image")) {


                            mediaList.add(image);

                        }
                        else
                        {
                            documentList.add(image);
                        }

                    }
                }
            }

            // A new pager adapter is built on each bind from this post's media list.
            MediaPagerAdapter adapter = new MediaPagerAdapter(activity, mediaList, mediaHandler);

            holder.imagePager.setAdapter(adapter);
            adapter.setClickListener(new MediaPagerAdapter.MediaClickListener() {
                @Override
                public void onItemClick(View view, Media Media, FileCache holder) {


                    if (actionListener == null) return;

                    // Forwards the clicked media and the loader's FileCache argument, which
                    // shadows the outer holder here, together with the card's position.
                    actionListener.onMediaClick(view, Media, position, holder);

                }
            });


            // Corrects The layout params after first layout completion
            holder.imagePager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {


                @Override
                public void onGlobalLayout() {
                    // gets called after layout has been done but before display

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    // Makes the pager square from its measured width: a width of 1080 px gives a
                    // height of 1080 px.
                    params.width = holder.imagePager.getWidth();
                    params.height = (int) (1f * params.width);
                    holder.imagePager.setLayoutParams(params);
                    // The listener removes itself after its first run, so it resizes once for each
                    // bind that registers it.
                    holder.imagePager.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                }
            });

            holder.imagePager.setCurrentItem(0);

            // Uses the same image or video test as the split above, so the count matches the
            // pager's items; three media give three dots, and one hides the indicator.
            final int count = countMediaItems(post.getMediaIds());
            if (count > 1) {

                updateDots(holder.dotsLayout, count, 0);

            } else {
                holder.dotsLayout.setVisibility(View.GONE);
            }


            // Clearing first stops a recycled pager from keeping the previous post's listener,
            // which would redraw dots with a stale count.
            holder.imagePager.clearOnPageChangeListeners();
            holder.imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(int position) {
                    updateDots(holder.dotsLayout, count, position);
                }
            });
        }
        else
        {
            // Without images or videos only the documents are collected
            if(post.getMediaIds()!=null) {
                if (post.getMediaIds().size() > 0) {
                    for (General media : post.getMediaIds()) {
                        Media document =new Media();
                        document.setDfcId(media.getId());
                        document.setMimeType(media.getCode());
                        document.setDocumentName(media.getName());
                        // Only entries that are neither video nor image are kept here, the same
                        // test as in the media branch.
                        if(!document.getMimeType().contains("video") && !document.getMimeType().contains("image")) {
                            documentList.add(document);
                        }
                    }
                }
            }
        }

        // The container is cleared before adding, so entries from a previously bound post do not
        // remain.
        if (!documentList.isEmpty()) {

            holder.documentsLayout.setVisibility(View.VISIBLE);
            holder.documentsLayout.removeAllViews();
            for (Media media : documentList) {
                // Each document row is given the card's position, which the loader receives as a
                // string.
                addDocumentView(holder.documentsLayout, media, position);

            }
        } else {
            holder.documentsLayout.setVisibility(View.GONE);


        }
        // The location row shows only when both coordinates are present and the latitude text is
        // not exactly "0".
        if(post.getPostLocationLatitude()!=null && post.getPostLocationLongitude()!=null) {

            if (!post.getPostLocationLatitude().equals("0")) {

                holder.locationLayout.setVisibility(View.VISIBLE);
                holder.locationText.setText(post.getPostLocationName());


            } else {
                holder.locationLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.locationLayout.setVisibility(View.GONE);
        }

        // The map dialog is built only on tap, so no MapView exists for cards that are never
        // opened.
        holder.locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog mapDialog = new Dialog(activity);
                mapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mapDialog.setContentView(R.layout.dialog_maps);
                mapDialog.setCancelable(true);
                mapDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mapDialog.findViewById(R.id.locLatLayout).setVisibility(View.GONE);
                mapDialog.findViewById(R.id.adressLayout).setVisibility(View.GONE);
                ((Button) mapDialog.findViewById(R.id.btn_accept)).setText("Kapat");

                ((Button) mapDialog.findViewById(R.id.btn_accept)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {

                        mapDialog.dismiss();

                    }
                });

                // Maps are initialised before the MapView is used; the view's lifecycle is driven
                // by hand, created and resumed here and paused and destroyed when the dialog is
                // dismissed.
                MapsInitializer.initialize(activity);
                MapView mMapView = mapDialog.findViewById(R.id.mapView);
                mMapView.onCreate(mapDialog.onSaveInstanceState());
                mMapView.onResume();
                mapDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mMapView.onPause();
                        mMapView.onDestroy();
                    }
                });
                // The dialog window is stretched to full width and centred.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(mapDialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                mapDialog.getWindow().setAttributes(lp);
                mMapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        MarkerOptions markerOptions = new MarkerOptions();
                        // The coordinates are parsed from the post's strings only once the map is
                        // ready.
                        LatLng midPoint = new LatLng(Double.parseDouble(post.getPostLocationLatitude()), Double.parseDouble(post.getPostLocationLongitude()));
                        googleMap.addMarker(markerOptions.position(midPoint)
                                .title(post.getPostLocationName())
                                .draggable(false));

                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(midPoint)
                                .zoom(4)
                                .build();

                        // The camera is centred on the marker, then zoomed to level 15 with a
                        // duration argument of 2 ms.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(midPoint));
                        googleMap.getUiSettings().setZoomControlsEnabled(true);
                        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2, null);
                    }
                });
                mapDialog.show();
            }
        });
    }



    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {

        View v;
        // Type 0 comes from getItemViewType for posts with images or video; every other type gets
        // the plain layout.
        if(itemType == 0 /*Media Item*/) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_page_media, parent, false);
        }
        else{
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_page, parent, false);
        }
        return new PostViewHolder(v);
    }


    /**
     * After removal, rows from that position to the end are rebound so the position tags on their
     * views are refreshed. Removing index 2 from 5 posts leaves 4 and rebinds from index 2.
     */
    public void removeItem(int position) {
        posts.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, posts.size());
    }



    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with onCreateViewHolder, which treats 0 as the media layout.
        if(posts.get(position).isPostVideoExist() || posts.get(position).isPostImageExist()){
            return 0;
        }
        else{
            return 1;
        }
    }

}
