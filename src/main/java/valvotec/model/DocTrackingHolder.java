/*
 * Bundles a list of tracked documents with own, auth and deptName strings and General lookup lists
 * for sender, shipping and document types. Only the document list and the three strings have
 * getters here.
 */
package valvotec.model;

import java.util.List;

public class DocTrackingHolder {

    private List<DocTracking> docTrackingList;
    private String own;
    private String auth;
    private String deptName;
    private List<General> senderType;
    private List<General> shippingType;
    private DocTracking doctracking;
    private List<General> docType;

    public String getAuth() {
        return auth;
    }

    public String getDeptName() {
        return deptName;
    }

    public List<DocTracking> getDocTrackingList() {
        return docTrackingList;
    }

    public String getOwn() {
        return own;
    }
}
