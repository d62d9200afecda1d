/*
 * Keeps a currency string and four double totals, each starting at 0.
 */
package valvotec.model;

public class ProductTotal {

    private String currency;

    private double total = 0;
    private double totalKDV = 0;
    private double totalDiscount = 0;
    private double withoutDiscount = 0;


}
