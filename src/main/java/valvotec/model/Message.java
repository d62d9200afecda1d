/*
 * Holds one message: id, recipient user id, subject, text, sender id and name, date and a read
 * flag.
 */
package valvotec.model;

import java.util.Date;

/**
 * Mesaj bilgilerini tasımak için kullanılan model
 */
public class Message {

    private String messageId;
    private String userId;
    private String messageSubj;
    private String messageDesc;
    private String fromUserId;
    private String fromUserName;
    private Date addDate;
    /**
     * Primitive boolean, so a message counts as unread until setRead(true) is called; it is the
     * only field with a setter here.
     */
    private boolean isRead;

    public Date getAddDate() {
        return addDate;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getMessageDesc() {
        return messageDesc;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageSubj() {
        return messageSubj;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }
}
