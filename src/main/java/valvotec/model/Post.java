/*
 * Represents one feed post: id, author id and User, text, like and comment counts as strings,
 * media lists, image and video flags, location strings, a link preview and attachments. The first
 * block of accessors uses post-prefixed names. The second block adds shorter aliases that each
 * forward to one of those methods, so setText and setPostText write the same field and getText and
 * getPostText read it. setLiked routes through setLike and setUserId through setPostAddUser, so
 * both names of a pair always stay in step.
 */
package valvotec.model;

import com.leocardz.link.preview.library.SourceContent;

import java.util.Date;
import java.util.List;

public class Post {
    
    private String postId;
    
    /**
     * The field name starts with is, so its accessors are isLike and setLike rather than isIsLike;
     * setLiked is a further alias.
     */
    private boolean isLike;
    
    private Date postAddDate;
    
    private String postAddUser;
    
    private String postText;
    
    /**
     * The counts are strings, so incrementing one means parsing, adding and converting back; for
     * example, "4" becomes 4, then 5, then "5".
     */
    private String postLikeCount;
    
    private String postCommentCount;
    
    private List<General> mediaIds;
    
    private String postVideo;
    
    /**
     * Image and video presence are stored flags, not computed from postMedias, so they must be set
     * alongside the media list to agree with it.
     */
    private boolean postImageExist;
    
    private boolean postVideoExist;
    
    private List<Media> postMedias;
    
    /**
     * Latitude and longitude are strings. No numeric check or range such as -90 to 90 is applied
     * here.
     */
    private String postLocationLatitude;
    
    private String postLocationLongitude;

    private String postLocationName;
    
    private User postUser;
    
    /**
     * Holds whatever SourceContent was passed to setLinkPreview, and is null until then.
     */
    private SourceContent linkPreview;
    private List<General> attachments;

    public void setPostMedias(List<Media> postMedias) {
        // Stores the list reference itself, so later edits by the caller appear through
        // getPostMedias and getMedias.
        this.postMedias = postMedias;
    }

    public void setPostText(String postText) {
        this.postText = postText;
    }

    public void setPostVideoExist(boolean postVideoExist) {
        this.postVideoExist = postVideoExist;
    }

    public SourceContent getLinkPreview() {
        return linkPreview;
    }

    public List<General> getMediaIds() {
        return mediaIds;
    }

    public Date getPostAddDate() {
        return postAddDate;
    }

    public String getPostCommentCount() {
        return postCommentCount;
    }

    public String getPostId() {
        return postId;
    }

    public String getPostLikeCount() {
        return postLikeCount;
    }

    public String getPostLocationLatitude() {
        return postLocationLatitude;
    }

    public String getPostLocationLongitude() {
        return postLocationLongitude;
    }

    public String getPostLocationName() {
        return postLocationName;
    }

    public List<Media> getPostMedias() {
        return postMedias;
    }

    public String getPostText() {
        return postText;
    }

    public User getPostUser() {
        return postUser;
    }

    public boolean isLike() {
        return isLike;
    }

    public boolean isPostImageExist() {
        return postImageExist;
    }

    public boolean isPostVideoExist() {
        return postVideoExist;
    }

    public void setLike(boolean isLike) {
        this.isLike = isLike;
    }

    public void setLinkPreview(SourceContent linkPreview) {
        this.linkPreview = linkPreview;
    }

    public void setPostAddDate(Date postAddDate) {
        this.postAddDate = postAddDate;
    }

    public void setPostAddUser(String postAddUser) {
        this.postAddUser = postAddUser;
    }

    public void setPostCommentCount(String postCommentCount) {
        this.postCommentCount = postCommentCount;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setPostImageExist(boolean postImageExist) {
        this.postImageExist = postImageExist;
    }

    public void setPostLikeCount(String postLikeCount) {
        this.postLikeCount = postLikeCount;
    }

    public void setPostLocationLatitude(String postLocationLatitude) {
        this.postLocationLatitude = postLocationLatitude;
    }

    public void setPostLocationLongitude(String postLocationLongitude) {
        this.postLocationLongitude = postLocationLongitude;
    }

    public void setPostLocationName(String postLocationName) {
        this.postLocationName = postLocationName;
    }

    
    
    
    

    public List<General> getAttachments() {
        return attachments;
    }

    /**
     * Alias of getPostUser. postUser has no setter in this class, so it is null on a new instance.
     */
    public User getOwner() {
        return getPostUser();
    }

    public String getId() {
        return getPostId();
    }

    public void setId(String postId) {
        // Forwards to setPostId rather than the field, so a subclass override of setPostId also
        // affects setId.
        setPostId(postId);
    }

    public List<Media> getMedias() {
        return getPostMedias();
    }

    public void setMedias(List<Media> postMedias) {
        setPostMedias(postMedias);
    }

    public void setHasImage(boolean postImageExist) {
        setPostImageExist(postImageExist);
    }

    public void setHasVideo(boolean postVideoExist) {
        setPostVideoExist(postVideoExist);
    }

    public String getLatitude() {
        return getPostLocationLatitude();
    }

    public void setLatitude(String postLocationLatitude) {
        setPostLocationLatitude(postLocationLatitude);
    }

    public String getLongitude() {
        return getPostLocationLongitude();
    }

    public void setLongitude(String postLocationLongitude) {
        setPostLocationLongitude(postLocationLongitude);
    }

    public String getLocationName() {
        return getPostLocationName();
    }

    public void setLocationName(String postLocationName) {
        setPostLocationName(postLocationName);
    }

    public String getLikeCount() {
        return getPostLikeCount();
    }

    public void setLikeCount(String postLikeCount) {
        setPostLikeCount(postLikeCount);
    }

    public void setLiked(boolean isLike) {
        // Same effect as setLike; the value is read back through isLike.
        setLike(isLike);
    }

    public String getText() {
        return getPostText();
    }

    public void setText(String postText) {
        setPostText(postText);
    }

    public void setDate(Date postAddDate) {
        setPostAddDate(postAddDate);
    }

    public void setUserId(String postAddUser) {
        // Stores into postAddUser, the author id string, which is separate from the postUser
        // object returned by getOwner.
        setPostAddUser(postAddUser);
    }

}
