/*
 * Holds an int id, a text and an Integer position that can be null.
 */
package valvotec.model;

public class ApprovalsModel {
   
    private int mId;
    private String mText;
    private Integer mPosition;

    public ApprovalsModel() {
    }
    
    
}
