package valvotec.model;

import java.util.List;

/**
 * Holds an inbox list and a sent-box list of messages, each returned by reference through its
 * getter.
 */
public class MessageHolder {

    private List<Message> inBox;
    private List<Message> sendBox;

    public List<Message> getInBox() {
        return inBox;
    }

    public List<Message> getSendBox() {
        return sendBox;
    }
}
