package valvotec.model;

import linkpreview.LinkPreview;

import java.util.Date;
import java.util.List;

/**
 * Feed post. Like and comment counts are strings, so nothing here increments them. The location
 * coordinates are strings too.
 */
public class Post {
    
    private String postId;
    
    /**
     * The field is named isLike, but the accessors are isLike and setLike, so the bean property is
     * "like", not "isLike".
     */
    private boolean isLike;
    
    private Date postAddDate;
    
    private String postAddUser;
    
    private String postText;
    
    private String postLikeCount;
    
    private String postCommentCount;
    
    /**
     * mediaIds has only a getter and is separate from postMedias, which can be set.
     */
    private List<General> mediaIds;
    
    private String postVideo;
    
    /**
     * The image and video flags are set on their own. setPostMedias does not update
     * postImageExist, and setPostVideoExist does not touch postVideo.
     */
    private boolean postImageExist;
    
    private boolean postVideoExist;
    
    private List<Media> postMedias;
    
    private String postLocationLatitude;
    
    private String postLocationLongitude;

    private String postLocationName;
    
    private User postUser;
    
    private LinkPreview linkPreview;

    public void setPostMedias(List<Media> postMedias) {
        this.postMedias = postMedias;
    }

    public void setPostText(String postText) {
        this.postText = postText;
    }

    public void setPostVideoExist(boolean postVideoExist) {
        this.postVideoExist = postVideoExist;
    }

    public LinkPreview getLinkPreview() {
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

    public void setLinkPreview(LinkPreview linkPreview) {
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

    
    
    
    
}
