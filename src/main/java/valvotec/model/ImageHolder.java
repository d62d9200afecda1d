/*
 * Holds image bytes with name, key type, subject, MIME type and user id; this class defines no
 * accessors.
 */
package valvotec.model;

/**
 * Resim bilgi modeli
 */
public class ImageHolder {

    private byte[] imgData;
    private String name;
    private String keytype;
    private String subject;
    private String mimeType;
    private String userId;

}
