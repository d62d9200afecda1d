/*
 * Holds one user comment with its author, date, text, like and response counts, and a liked flag.
 * Setters cover the text, both counts and the flag, while id, date and author have none. A second
 * set of getters repeats each original under a shorter name.
 */
package valvotec.model;

import java.util.Date;

public class Comment {
    
    private Date commentAddDate;
    private String commentDesc;
    private String commentId;
    private int commentLikeCount;
    private int commentResponseCount;
    private User commentUser;
    private boolean like;

    public Comment() {
    }

    
    
    public Date getCommentAddDate() {
        return commentAddDate;
    }

    public String getCommentDesc() {
        return commentDesc;
    }

    public String getCommentId() {
        return commentId;
    }

    public int getCommentLikeCount() {
        return commentLikeCount;
    }

    public int getCommentResponseCount() {
        return commentResponseCount;
    }

    public User getCommentUser() {
        return commentUser;
    }

    public boolean isLike() {
        return like;
    }

    
    
    public void setCommentDesc(String commentDesc) {
        this.commentDesc = commentDesc;
    }

    /**
     * setLike does not touch commentLikeCount, so the flag and the count are updated separately.
     */
    public void setCommentLikeCount(int commentLikeCount) {
        this.commentLikeCount = commentLikeCount;
    }

    public void setCommentResponseCount(int commentResponseCount) {
        this.commentResponseCount = commentResponseCount;
    }

    
    public void setLike(boolean like) {
        this.like = like;
    }

    

    

    public User getUser() {
        return getCommentUser();
    }

    public Date getDate() {
        return getCommentAddDate();
    }

    public String getDescription() {
        return getCommentDesc();
    }

    public int getLikeCount() {
        return getCommentLikeCount();
    }

    public int getResponseCount() {
        return getCommentResponseCount();
    }

    /**
     * Returns the same flag as isLike.
     */
    public boolean isLiked() {
        return isLike();
    }

}
