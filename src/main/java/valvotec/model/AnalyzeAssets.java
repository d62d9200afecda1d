/*
 * Holds one asset-analysis row. It has account, bank, company and currency labels, int fields
 * ending in V, long totals sharing their stems, and per-currency double values.
 */
package valvotec.model;

public class AnalyzeAssets {
    
    private String accName;
    private String accType;
    private double amount;
    private String bankName;
    private int bankV;
    private int billV;
    private int cashV;
    private int checkV;
    private String code;
    private String comp;
    private String compCode;
    private String currencyCode;
    private String data;
    private int dueV;
    private double eurValue;
    private double gbpValue;
    private double jpyValue;
    private String name;
    private double percentage;
    private int stockV;
    /**
     * The totals are long, so they hold whole numbers only; any fraction is dropped when a value
     * is stored here.
     */
    private long totalBank;
    private long totalBill;
    private long totalCash;
    private long totalCheck;
    private long totalDue;
    private long totalStock;
    private double tryValue;
    private double usdValue;

    public AnalyzeAssets() {
    }
    
    
    
}
