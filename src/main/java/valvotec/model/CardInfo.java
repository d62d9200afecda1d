/*
 * Holds a card's installementList, organization and card type as package-private fields; cardType
 * has no getter.
 */
package valvotec.model;

import java.util.ArrayList;

public class CardInfo {

    ArrayList<String> installementList;
    String organization;
    String cardType;

    public ArrayList<String> getInstallementList() {
        return installementList;
    }

    public String getOrganization() {
        return organization;
    }

}
