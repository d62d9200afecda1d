/*
 * Common wrapper for a web service reply: an error flag, message, data string, row count and raw
 * list. isError and hasError both return isHasError, and getTotalCount returns getRowCount.
 */
package valvotec.model;

import java.util.List;

/**
 * WebService'ten dönen cevapları taşımak için ortak model
 */
public class GeneralResponse {

    /**
     * Starts false, so a response that never sets it reads as success.
     */
    private boolean hasError = false;
    private String message;
    private String data;
    /**
     * Boxed Integer, so getTotalCount can return null.
     */
    private Integer rowCount;
    private List dataList;

    public String getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public Integer getRowCount() {
        return rowCount;
    }

    public boolean isHasError() {
        return hasError;
    }

    public boolean isError() {
        return isHasError();
    }

    public boolean hasError() {
        return isHasError();
    }

    public Integer getTotalCount() {
        return getRowCount();
    }

}
