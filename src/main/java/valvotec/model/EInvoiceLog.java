/*
 * One log entry for an incoming e-invoice, with refId, appId, date as a string, description and
 * user. Only date and description are readable.
 */
package valvotec.model;

/**
 * Gelen e-fatura logları için kullanılan model
 */
public class EInvoiceLog {

    private String refId;
    private String appId;
    private String logDate;
    private String logDesc;
    private String logUser;

    public String getLogDate() {
        return logDate;
    }

    public String getLogDesc() {
        return logDesc;
    }
}
