package valvotec.model;

/**
 * Mail bilgilerini tasımak için kullanılan model
 */
public class MailData {

    /**
     * The sender name and address, and the to and cc addresses, each held as one String.
     */
    private String fromName;
    private String fromAddress;
    private String toAddress;
    private String ccAddress;

}
