/*
 * Groups the catalog list, the category list and two General lists for stock categories and stock
 * groups into one object. Each getter returns its list field directly, and that field is null when
 * not filled.
 */
package valvotec.model;

import java.util.List;

public class ProductCatalogCateHolder {

    private List<ProductCatalog> catalogs;
    private List<ProductCategory> categories;
    private List<General> stockcategory;
    private List<General> stockgroup;

    public List<General> getStockcategory() {
        return stockcategory;
    }

    public List<General> getStockgroup() {
        return stockgroup;
    }

    public List<ProductCatalog> getCatalogs() {
        return catalogs;
    }

    public List<ProductCategory> getCategories() {
        return categories;
    }
}
