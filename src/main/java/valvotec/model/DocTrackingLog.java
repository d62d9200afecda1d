/*
 * One log entry for a tracked document, pairing date and description with a user and document id.
 * Only date and description are readable.
 */
package valvotec.model;

import java.util.Date;

/**
 * Belge Takip Log Modeli
 */
public class DocTrackingLog {

    private Date logDate;
    private String logDesc;
    private String logUser;
    private String docId;

    public Date getLogDate() {
        return logDate;
    }

    public String getLogDesc() {
        return logDesc;
    }

}
