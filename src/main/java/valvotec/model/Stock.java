/*
 * A read-only stock entry of code, name and type strings, each null until filled by reflection.
 */
package valvotec.model;

public class Stock {

    private String stockCode;
    private String stockName;
    private String stockType;

    public String getStockCode() {
        return stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public String getStockType() {
        return stockType;
    }
}
