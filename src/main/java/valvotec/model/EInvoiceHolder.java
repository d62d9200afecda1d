/*
 * Wraps a list of incoming e-invoices and a list of users; only the invoice list has a getter.
 */
package valvotec.model;

import java.util.List;

public class EInvoiceHolder {

    private List<EInvoice> invoiceList;
    private List<User> personList;

    public List<EInvoice> getInvoiceList() {
        return invoiceList;
    }

}
