/*
 * Holds a product's price strings and its code. Only the plain price is readable, through
 * getProductPrice or its alias getPrice.
 */
package valvotec.model;

public class OfferProductPrice {

    private String productPrice;
    private String productPriceViaKDV;
    private String productCode;

    public String getProductPrice() {
        return productPrice;
    }

    public String getPrice() {
        return getProductPrice();
    }

}
