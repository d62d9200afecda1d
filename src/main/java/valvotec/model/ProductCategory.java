/*
 * Describes one category within a catalog, linked to its parent through the parent code string.
 * code, name, piece and level have setters, while catalog and parent have only getters.
 */
package valvotec.model;

public class ProductCategory {

    private String catalog;
    private String code;
    private String name;
    private String parent;
    private int piece;
    private int level;

    public String getCatalog() {
        return catalog;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getParent() {
        return parent;
    }

    public int getPiece() {
        return piece;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPiece(int piece) {
        this.piece = piece;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * getParentCode and getCatalogCode forward to getParent and getCatalog and return the same
     * strings.
     */
    public String getParentCode() {
        return getParent();
    }

    public String getCatalogCode() {
        return getCatalog();
    }

}
