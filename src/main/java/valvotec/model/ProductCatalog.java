/*
 * Read-only catalog entry with a code, a name and int piece and level values, which stay null and
 * 0 since there are no setters.
 */
package valvotec.model;

public class ProductCatalog {

    private String code;
    private String name;
    private int piece;
    private int level;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getPiece() {
        return piece;
    }

    public int getLevel() {
        return level;
    }

}
