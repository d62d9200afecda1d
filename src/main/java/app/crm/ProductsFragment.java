/*
 * Shows a two-part product browser: a top RecyclerView that shows either catalogs or a level of
 * categories, and a product RecyclerView that fills five rows per request from Volley POST calls.
 * When the view is first created, loadProducts runs with isInit, and its callback then starts
 * loadCatalogCategories, which fills catalogHolder, catalogs and allCategories and builds the
 * filter dialog. Taps on catalogs and categories play an animation on detailLayout and then
 * rebuild the category list, pushing entries onto subCategoryCodes and subCategoryLevels; the back
 * key pops them again. The search box sets filterText and the filter dialog sets filterValues, and
 * the endless scroll listener continues whichever of these modes is active. Many callbacks share
 * the mutable selection fields (catalogCode, categoryCode, navigationLevel, filterActive,
 * backPressed), so the order in which they change matters.
 */
package app.crm;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;


import filecache.FileCache;

import network.DocumentRequest;
import network.DocumentResponse;

import tcking.github.com.giraffeplayer2.VideoView;

import app.adapters.CurrencyWithIconAdapter;
import app.adapters.ProductCatalogAdapter;
import app.adapters.ProductCategoryAdapter;
import app.adapters.ProductListAdapter;

import adapter.AvatarLoader;
import adapter.ItemClickListener;
import adapter.ReloadListener;

import valvotec.mepsanwflow.R;
import valvotec.model.General;
import valvotec.model.GeneralResponse;
import valvotec.model.Product;
import valvotec.model.ProductCatalog;
import valvotec.model.ProductCatalogCateHolder;
import valvotec.model.ProductCategory;
import valvotec.model.RequestSingleton;
import valvotec.model.User;

import app.util2.AppUtils;

import app.ui.EndlessScrollListener;
import app.ui.DividerItemDecoration;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

public class ProductsFragment extends Fragment implements ReloadListener, AdapterView.OnItemSelectedListener {

    /**
     * Every category from the catalog response. The category lists shown on screen are filtered
     * from this list; it is never shown directly.
     */
    private List<ProductCategory> allCategories;
    /**
     * Backing list of categoryAdapter. It is rebuilt in place, with a synthetic "Tümü" entry at
     * index 0, so the adapter keeps the same list reference.
     */
    private List<ProductCategory> categoryItems;
    /**
     * Backing list of productAdapter. It is also the paging cursor: its size is sent as the
     * "first" index of the next page request.
     */
    private List<Product> products;
    private RecyclerView catalogRecycler, productRecycler;
    private LinearLayout detailLayout, emptyLayout;
    private RelativeLayout progressLayout, loadingItemsLayout;
    private EndlessScrollListener endlessScrollListener;
    private User user;
    private Gson gson;
    /**
     * True while a product or search request is in flight. onLoadMore checks it so that scrolling
     * cannot start an overlapping page request.
     */
    private boolean loading = false;
    /**
     * Set by onReload. The next onCreateView then reloads from scratch even though products
     * already holds data.
     */
    private boolean reloadPending = false;
    /**
     * Row count reported by the server for the current query. It is -1 until the first non-empty
     * page arrives, and onLoadMore stops paging once products.size() reaches it.
     */
    private int totalProductCount = -1;
    private boolean visibleHintHandled = false;
    /**
     * loadProducts also reads this to decide whether the top list stays visible above the products
     * (0) or is hidden (1).
     */
    private int navigationLevel = 0; // 0 -> catalog || 1 -> categories
    /**
     * Current catalog selection. Scroll paging and search submit send it again; an empty string
     * sends no catalog code.
     */
    private String catalogCode = "";
    /**
     * Current category selection, sent with the catalog code. Category-only loads elsewhere pass
     * an empty catalog code instead.
     */
    private String categoryCode = "";
    /**
     * Uppercased search text. loadProducts reads it when the request body is built, so it also
     * applies to every later scroll page until it is cleared.
     */
    private String filterText = "";
    /**
     * onKey does not check the key action, and a single press delivers both a down and an up
     * event. A handled event sets this flag, and the following back event only clears it and
     * returns false, so each press is handled once.
     */
    private boolean backPressed = false;
    /**
     * True after a filter-dialog search. While set, onLoadMore pages through searchProducts, and
     * the back key leaves filter mode before it navigates.
     */
    private boolean filterActive = false;
    /**
     * Parsed catalog/category/stock data. It stays null until the catalog response arrives; the
     * back handler and the filter dialog read it.
     */
    private ProductCatalogCateHolder catalogHolder;
    private List<ProductCatalog> catalogs;
    private ProductCatalogAdapter catalogAdapter;
    private ProductCategoryAdapter categoryAdapter;
    /**
     * Code of the last catalog opened that has categories. Back restores it when leaving the first
     * category level.
     */
    private String lastCatalogCode;
    /**
     * Stack of the category codes drilled into, deepest last. Catalog taps do not push onto it.
     */
    private List<String> subCategoryCodes;
    /**
     * Stack of levels: one for the catalog entry plus one per drilled category. After catalog L0
     * and then category C1 it holds [L0, l1] while subCategoryCodes holds only [C1].
     */
    private List<Integer>  subCategoryLevels;
    /**
     * Built once by createFilterDialog after the catalog data has arrived; it stays null until
     * then.
     */
    private Dialog filterDialog;
    private ProductListAdapter productAdapter;
    /**
     * Code text, stock category code and stock group code from the last accepted filter, kept so
     * that onLoadMore can request further pages with the same values.
     */
    private String[] filterValues;

    @Override
    public void onReload() {
        // Only records the request; the reload itself happens the next time onCreateView runs.
        reloadPending = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Shared Gson for parsing every response and for serializing user into the detail
        // fragment's arguments. The trailing Z in the date pattern is a quoted literal, not a zone
        // parser.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

        if (getArguments() != null) {
           // Every request body reads user.getUserId(), so the fragment expects this JSON argument
           // to be present.
           user = new Gson().fromJson(getArguments().getString("user"), User.class);
        }

        allCategories = new ArrayList<>();
        categoryItems = new ArrayList<>();
        catalogs = new ArrayList<>();
        subCategoryCodes = new ArrayList<>();
        subCategoryLevels = new ArrayList<>();
        products = new ArrayList<>();

        // Category taps run in three branches: the synthetic first entry, a leaf category, or a
        // category with children.
        categoryAdapter = new ProductCategoryAdapter(categoryItems, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object o, int position) {

                // Clears any search text so the next product load is not narrowed by the previous
                // query.
                filterText = "";
                productRecycler.setVisibility(View.GONE); //Kategoriye tıklanıldığında ürünleri gizle

                final ProductCategory productCategory = (ProductCategory) o;

                if (!catalogCode.equals(productCategory.getCode())) { //Üst kategoriye geçildiğinde kategori kodunu boşalt.

                    // The synthetic entry of a catalog-level list carries the catalog code itself,
                    // so it leaves categoryCode empty; any other entry becomes the current
                    // category.
                    categoryCode = productCategory.getCode();

                } else categoryCode = "";

                // The synthetic first entry: with no category drilled into it loads the whole
                // catalog, otherwise it loads the parent category whose code the entry carries.
                if (productCategory.getName().equals("Tümü")) { //Üst kategoriye tıklandığında ve alt kategori bulunmadığında

                    if(subCategoryCodes.isEmpty()) loadProducts(catalogCode, "", false, true);
                    else loadProducts("", productCategory.getCode(), false, true);

                } else if(hasNoSubcategories(productCategory.getCode())) { //Eğer alt kategori yok ise

                    // A leaf category loads its own products, with an empty catalog code.
                    loadProducts("", productCategory.getCode(), false, true);

                } else { //Alt kategori var ise

                    // The list is swapped only when the leave animation ends, but the code and
                    // level are pushed at once, so the stacks are already updated for any back
                    // press during the animation.
                    animateLeaveCategory(detailLayout, productCategory.getCode(), "sub", productCategory.getLevel());
                    subCategoryCodes.add(productCategory.getCode());
                    subCategoryLevels.add(productCategory.getLevel());
                    navigationLevel = 1;
                }
            }

            @Override
            public void onItemLongClick(View v, Object o, int position) {

            }
        });

        // Catalog taps either load the catalog straight away or open its category list.
        catalogAdapter = new ProductCatalogAdapter(catalogs, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object o, int position) {

                filterText = "";
                productRecycler.setVisibility(View.GONE); //Kategoriye tıklanıldığında ürünleri gizle

                final ProductCatalog productCatalog = (ProductCatalog) o;

                // Set before branching so that scroll paging and search submit use this catalog
                // from now on.
                catalogCode = productCatalog.getCode();

                if (productCatalog.getName().equals("Tümü")) { //Alt kategori bulunmadığında

                    // Passes isClean so the previous catalog's products are replaced rather than
                    // appended.
                    loadProducts(productCatalog.getCode(), "", false, true);

                } else { //Alt kategori var ise

                    // Remembers the catalog for the back handler and pushes only its level, which
                    // is why subCategoryLevels runs one entry ahead of subCategoryCodes.
                    animateLeaveCategory(detailLayout, productCatalog.getCode(), "cat", productCatalog.getLevel());
                    lastCatalogCode = productCatalog.getCode();
                    subCategoryLevels.add(productCatalog.getLevel());
                    navigationLevel = 1;
                }
            }

            @Override
            public void onItemLongClick(View v, Object o, int position) {

            }
        });

        // Product taps open the detail dialog only when the user holds the checked permission;
        // otherwise an error snackbar is shown.
        productAdapter = new ProductListAdapter(products, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object o, int position) {

                if(user.hasAuth("MWPL-B101010")){

                    final Product product = (Product) o;

                    // The detail fragment receives user as JSON together with the product's name,
                    // code and image id.
                    ProductDetailFragment newFragment = new ProductDetailFragment();
                    Bundle args = new Bundle();
                    args.putString("user", gson.toJson(user));
                    args.putString("productName", product.getName());
                    args.putString("productCode", product.getCode());
                    args.putString("imageId", product.getImageId());
                    newFragment.setArguments(args);
                    // Shown as a dialog on the child fragment manager, so this list stays in place
                    // beneath it.
                    newFragment.show(getChildFragmentManager(), "test");

                }else{
                    AppUtils.showErrorSnackbar(getActivity(), getResources().getString(R.string.notAuthMessage));
                }
            }

            @Override
            public void onItemLongClick(View v, Object o, int position) {

            }
        }, imageLoader);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is recreated each time, but the lists and adapters built in onCreate survive,
        // which lets the else branch at the end reuse loaded data.
        View view = inflater.inflate(R.layout.fragment_products, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // Navigation icon and title for the toolbar, which is then installed as the host
        // activity's action bar.
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setTitle("Ürünler");

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // Content container that the category animations play on; it is hidden while
        // progressLayout shows the initial load.
        detailLayout = view.findViewById(R.id.detailLayout);
        loadingItemsLayout = view.findViewById(R.id.loadItemsLayout_recyclerView);
        progressLayout = view.findViewById(R.id.progress);
        emptyLayout = view.findViewById(R.id.llEmptyBox);

        catalogRecycler = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        catalogRecycler.setLayoutManager(layoutManager);
        // The same recycler shows catalogAdapter or categoryAdapter, depending on navigation
        // depth.
        catalogRecycler.setHasFixedSize(true);
        catalogRecycler.setAdapter(catalogAdapter);

        productRecycler = view.findViewById(R.id.recyclerProducts);
        LinearLayoutManager productLayoutManager = new LinearLayoutManager(getActivity());
        productRecycler.setLayoutManager(productLayoutManager);
        productRecycler.setHasFixedSize(true);
        productRecycler.setAdapter(productAdapter);
        productRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // The endless scroll listener continues whichever mode last filled products: the filter
        // search or the plain catalog/category load.
        endlessScrollListener = new EndlessScrollListener(productLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Skips while a request is in flight or once every row is loaded. For example,
                // total 12 with 10 loaded requests rows 10 to 15, and 12 of 12 stops; at the
                // initial -1 the check always passes.
                if (!loading && totalProductCount != products.size()) {

                    if(filterActive) {

                        // isClean false appends the next page to the current search results.
                        searchProducts(filterValues[0], filterValues[1], filterValues[2], false);

                    }else {

                        // Footer spinner for the appended page; both product callbacks hide it
                        // again.
                        loadingItemsLayout.setVisibility(View.VISIBLE);
                        loadProducts(catalogCode, categoryCode, false, false);
                    }
                }
            }
        };

        productRecycler.addOnScrollListener(endlessScrollListener);

        // The root view must be focusable and hold focus, or the key listener never receives the
        // back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back navigation, from innermost state outward: filter/product view, then the
                // category stack, then the catalog level.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    // The top list is hidden, so products or filter results fill the screen; this
                    // branch unwinds that state first.
                    if(catalogRecycler.getVisibility() == View.GONE && !backPressed) {

                        if(catalogHolder.getCatalogs().size() == 0) return false; //Geriye gidiş yok (Veri sadece kategoriden oluşuyorsa).

                        // Leaves filter mode and reloads the first page of the current selection.
                        if(filterActive){

                            filterActive = false;
                            productRecycler.setVisibility(View.VISIBLE);

                            // With no category selected, the catalog list comes back; otherwise it
                            // stays hidden at category level 1.
                            if (categoryCode.equals("")) {
                                catalogRecycler.setVisibility(View.VISIBLE);
                            } else {
                                catalogRecycler.setVisibility(View.GONE);
                                navigationLevel = 1;
                            }
                            loadProducts(catalogCode, categoryCode, false, true);

                        }else {

                            // Without a filter, this only reveals the list again above hidden
                            // products.
                            catalogRecycler.setVisibility(View.VISIBLE);
                            productRecycler.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.GONE);

                        }

                        // Marks this press as handled so that its paired key event passes through.
                        backPressed = true;
                        return true;
                    }

                    if (!backPressed) {

                        backPressed = true;

                        // Pops one category level per press.
                        if (subCategoryCodes.size() > 0) {

                            // Only one category drilled: shows the catalog's categories again.
                            // size-2 in the levels stack is the catalog's level, because that
                            // stack holds one extra entry.
                            if (subCategoryCodes.size() == 1) {

                                catalogCode = lastCatalogCode;
                                categoryCode = "";

                                animateEnterCategory(detailLayout, lastCatalogCode, "cat", subCategoryLevels.get(subCategoryLevels.size() - 2));

                                subCategoryCodes.remove(subCategoryCodes.size() - 1);
                                subCategoryLevels.remove(subCategoryLevels.size() - 1);

                                return true;
                            }

                            // Deeper: the parent category becomes current, and its children are
                            // shown at its stored level.
                            categoryCode = subCategoryCodes.get(subCategoryCodes.size() - 2);

                            animateEnterCategory(detailLayout, subCategoryCodes.get(subCategoryCodes.size() - 2), "sub", subCategoryLevels.get(subCategoryLevels.size() - 2));

                            subCategoryCodes.remove(subCategoryCodes.size() - 1);
                            subCategoryLevels.remove(subCategoryLevels.size() - 1);

                            return true;
                        }

                        // At level 1 with no drilled categories: return to the catalog list. The
                        // "catalog" animation branch resets the codes and reloads all products.
                        if (navigationLevel == 1) {

                            if(catalogHolder.getCatalogs().size() == 0) return false; //Geriye gidiş yok (Veri sadece kategoriden oluşuyorsa).

                            categoryCode = "";

                            animateEnterCategory(detailLayout, "", "catalog", subCategoryLevels.get(subCategoryLevels.size() - 1));

                            navigationLevel--;

                            // With a filter active, restores the last catalog, clears both stacks
                            // and reloads that catalog's first page.
                            if(filterActive) { //Eğer filtreleme mevcut ise

                                filterActive = false;
                                catalogCode = lastCatalogCode;
                                categoryCode = "";

                                subCategoryCodes.clear();
                                subCategoryLevels.clear();

                                loadProducts(catalogCode, "", false, true);
                            }

                            return true;
                        }

                    } else {
                        // The second event of a handled press only resets the flag.
                        backPressed = false;
                    }
                }
                // Keys not handled here go on to default handling.
                return false;
            }
        });

        // First creation or pending reload. isInit makes the product callback fetch the catalog
        // data as well.
        if (products.isEmpty() || reloadPending) { //Eğer ürünler veya kategoriler yüklenmemişse
            loadProducts(catalogCode, categoryCode, true, true);
            reloadPending = false;
        } else { //Eğer önceden ürünler ve kategoriler yüklenmişse
            // The data is already loaded, so the content is shown straight away without a request.
            detailLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Builds the filter dialog once catalog data exists. Without an activity or catalogHolder it
     * returns without building, leaving filterDialog null so that a later openFilterDialog call
     * tries again.
     */
    private void createFilterDialog(){

        if (getActivity() != null && catalogHolder != null) {

            filterDialog = new Dialog(getActivity());
            filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            filterDialog.setContentView(R.layout.dialog_product_filter);
            filterDialog.setCancelable(true);

            Button cancel = filterDialog.findViewById(R.id.btn_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterDialog.dismiss();
                }
            });

            // The clear button returns to the top catalog level with no search, filter or
            // category, the same reset as closing the search view.
            View clear = filterDialog.findViewById(R.id.btn_clear);
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    filterActive = false;
                    filterText = "";
                    categoryCode = "";
                    catalogCode = "";

                    catalogRecycler.setAdapter(catalogAdapter);

                    progressLayout.setVisibility(View.VISIBLE);
                    detailLayout.setVisibility(View.GONE);

                    products.clear();
                    productAdapter.notifyDataSetChanged();

                    navigationLevel = 0;
                    subCategoryCodes.clear();
                    subCategoryLevels.clear();

                    // Reloads the unfiltered first page; products was already cleared above.
                    loadProducts(catalogCode, categoryCode, false, true);

                    productRecycler.setVisibility(View.VISIBLE);

                    filterDialog.dismiss();

                    // Empties the code field and sets both spinners back to position 0.
                    resetFilterSpinners();
                }
            });

            final AppCompatSpinner stockGroupSpinner = filterDialog.findViewById(R.id.spinnerStockGroup);
            final AppCompatSpinner stockCategorySpinner = filterDialog.findViewById(R.id.spinnerStockCategory);

            final List<General> generalList = new ArrayList<>();
            generalList.add(new General("-Seçiniz-", "", ""));

            for (ProductCategory category : allCategories) {
                generalList.add(new General(category.getName(), "", category.getCode()));
            }
            // Both spinners are fed straight from the holder lists, so a selected position indexes
            // those same lists in the accept handler.
            stockCategorySpinner.setAdapter(new CurrencyWithIconAdapter(getActivity(), catalogHolder.getStockcategory()));
            stockGroupSpinner.setAdapter(new CurrencyWithIconAdapter(getActivity(), catalogHolder.getStockgroup()));

            // The fragment's onItemSelected strips padding from the row shown as selected.
            stockCategorySpinner.setOnItemSelectedListener(this);
            stockGroupSpinner.setOnItemSelectedListener(this);

            // Sizes the dialog window to its content, centered, with the keyboard hidden at first
            // and resizing the window when it opens.
            Window window = filterDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams p = window.getAttributes();
                p.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                p.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                p.gravity = Gravity.CENTER;
                window.setAttributes(p);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }
    }

    /**
     * Expects filterDialog to have been built already; it finds the inputs again through the
     * dialog.
     */
    private void resetFilterSpinners() {

        final AppCompatSpinner stockGroupSpinner = filterDialog.findViewById(R.id.spinnerStockGroup);
        final AppCompatSpinner stockCategorySpinner = filterDialog.findViewById(R.id.spinnerStockCategory);
        final AppCompatEditText code = filterDialog.findViewById(R.id.code);

        code.getText().clear();
        stockCategorySpinner.setSelection(0);
        stockGroupSpinner.setSelection(0);

    }

    /**
     * Shows a catalog's root categories, those whose parentCode is null, behind a synthetic "Tümü"
     * entry that carries the catalog code and level.
     */
    private void showCategoryItems(String catalogCode, int level) {

        categoryItems.clear();

        ProductCategory tmp = new ProductCategory();
        tmp.setName("Tümü");
        tmp.setCode(catalogCode);
        tmp.setLevel(level);
        categoryItems.add(tmp);

        for (ProductCategory category : allCategories) {

            if(category.getCatalogCode().equals(catalogCode) && category.getParentCode() == null) categoryItems.add(category);
        }

        // Only the synthetic entry was added, so the catalog has no root categories; its products
        // load directly and the current list stays in place.
        if(categoryItems.size() < 2) loadProducts(catalogCode, "", false, true);
        else {
            catalogRecycler.setAdapter(categoryAdapter);
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear scan of allCategories. It returns true when no category names this code as its
     * parent, which includes an unknown code.
     */
    private boolean hasNoSubcategories(String categoryCode) {

        for (ProductCategory category : allCategories) {

            if (category.getParentCode() != null && category.getParentCode().equals(categoryCode)) return false;
        }
        return true;
    }

    /**
     * Same pattern as showCategoryItems, one level down: direct children of the category behind a
     * synthetic entry that carries the category code.
     */
    private void showSubcategoryItems(String categoryCode, int level) {

        categoryItems.clear();

        ProductCategory tmp = new ProductCategory();
        tmp.setName("Tümü");
        tmp.setCode(categoryCode);
        tmp.setLevel(level);
        categoryItems.add(tmp);

        for (ProductCategory category : allCategories) {

            if(category.getParentCode() != null && category.getParentCode().equals(categoryCode)) categoryItems.add(category);
        }

        // A category without children loads its products by category code alone.
        if(categoryItems.size() < 2) loadProducts("", categoryCode, false, true);
        else {
            catalogRecycler.setAdapter(categoryAdapter);
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Plays the enter animation on the given view and picks the list to rebuild by type: "cat" for
     * a catalog's categories, "catalog" for the top level, anything else for a category's
     * children.
     */
    private void animateEnterCategory(final View view, final String code, final String type, final int level) {

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.animation_enter);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The list swap waits for the animation end, so the old list stays on screen while
                // the animation runs.
                if (type.equals("cat")) {
                    showCategoryItems(code, level);
                } else if(type.equals("catalog")) {

                    // Top-level branch: clears both codes, swaps the catalog adapter back in, and
                    // shows the progress view until the product reload returns.
                    catalogRecycler.setAdapter(catalogAdapter);
                    catalogCode = "";
                    categoryCode = "";

                    progressLayout.setVisibility(View.VISIBLE);
                    detailLayout.setVisibility(View.GONE);

                    products.clear();
                    productAdapter.notifyDataSetChanged();

                    // isClean is false here only because products was already cleared two lines
                    // above.
                    loadProducts("", "", false, false);

                    productRecycler.setVisibility(View.VISIBLE);

                } else {
                    showSubcategoryItems(code, level);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Leave-animation counterpart used for drilling down: "cat" shows a catalog's categories, and
     * any other type shows subcategories.
     */
    private void animateLeaveCategory(final View view, final String code, final String type, final int level) {

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.animation_leave);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (type.equals("cat")) {
                    showCategoryItems(code, level);
                } else {
                    showSubcategoryItems(code, level);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Fetches catalogs, categories and the stock category/group lists for this user and company.
     * The response wraps a JSON data string that is parsed into catalogHolder.
     */
    private void loadCatalogCategories(){

        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.vendor.example/workflow/eprofil/catalogcategory", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                GeneralResponse model = gson.fromJson(response, GeneralResponse.class);

                // When the server reports an error, its message is shown and every list keeps its
                // old content.
                if (!model.isHasError()) {

                    catalogHolder = gson.fromJson(model.getData(), ProductCatalogCateHolder.class);

                    // The catalog list is replaced in place, so catalogAdapter keeps its list
                    // reference.
                    if(catalogHolder.getCatalogs().size() > 0) {

                        catalogs.clear();
                        catalogs.addAll(catalogHolder.getCatalogs());
                        catalogAdapter.notifyDataSetChanged();

                    }else {

                        catalogRecycler.setVisibility(View.GONE); //Eğer Catalog yok ise Categorileri göster.

                        // Without catalogs the screen starts at category level 1, so loadProducts
                        // keeps the top list hidden.
                        navigationLevel = 1;

                    }

                    // allCategories is replaced only when the response has categories; an empty
                    // list keeps the previous ones.
                    if (catalogHolder.getCategories().size() > 0) {

                        allCategories.clear();
                        allCategories.addAll(catalogHolder.getCategories());
                        categoryAdapter.notifyDataSetChanged();
                    }

                    // The filter dialog is built only when both stock lists have entries;
                    // otherwise a load error is shown and filterDialog stays null.
                    if (catalogHolder.getStockcategory().size() > 0 && catalogHolder.getStockgroup().size() > 0) {

                        createFilterDialog();

                    } else AppUtils.showErrorSnackbar(getActivity(), "Veri Yüklenemedi.");

                } else AppUtils.showErrorSnackbar(getActivity(), model.getMessage());
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Snackbars and getString need an attached activity, so errors after detach are
                // dropped silently.
                if (getActivity() != null) {

                    NetworkResponse networkResponse = error.networkResponse;

                    // No network response means a timeout or connection failure, so a generic
                    // service error is shown.
                    if (networkResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                        return;
                    }

                    // Only 400 and 500 get messages; other status codes show nothing.
                    switch (networkResponse.statusCode) {
                        case 400:
                            AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                            Log.i("Splash", "Hatalı İstek");
                            break;

                        case 500:
                            AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                            Log.i("Splash", "Sunucu Erişim Hatası");
                            break;
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                // Volley calls getBody when it sends the request; the body is JSON carrying the
                // user and company ids.
                JsonObject mJsonObject = new JsonObject();

                mJsonObject.addProperty("userId", user.getUserId());
                mJsonObject.addProperty("companyCode", user.getCompanyCode());

                final String requestBody = mJsonObject.toString();
                try {
                    // UTF-8 is a charset every Java platform must support, so the catch branch
                    // only satisfies the checked exception.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // The tag groups these requests in the shared queue, so they can be cancelled together by
        // tag.
        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Loads one page of products for the given catalog and category codes. isInit also fetches the
     * catalog data once the response or error arrives. isClean empties the list first, so the page starts
     * at index 0. The loading flag stays set until a success or error callback clears it.
     */
    private void loadProducts(final String catalogCode, final String categoryCode, final boolean isInit, final boolean isClean) {

        // Set before the request is queued so that a scroll event cannot trigger a second page
        // request meanwhile.
        loading = true;
        if(isClean) {
            products.clear();
            productAdapter.notifyDataSetChanged();
        }
        endlessScrollListener.resetState();

        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.vendor.example/workflow/eprofil/products", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                GeneralResponse model = gson.fromJson(response, GeneralResponse.class);

                if (!model.isHasError()) {

                    Type listType = new TypeToken<List<Product>>() {
                    }.getType();

                    // The data string is a JSON array parsed into Product objects.
                    final List<Product> newItems = gson.fromJson(model.getData(), listType);

                    // Only a non-empty page updates the total and appends its rows; an empty page
                    // hides both lists and shows the empty box.
                    if (newItems.size() > 0) {

                        products.addAll(newItems);
                        // Server-side total for this query, which onLoadMore compares against
                        // products.size().
                        totalProductCount = model.getRowCount();
                        productAdapter.notifyDataSetChanged();

                        // At catalog level the catalog list stays visible above the products;
                        // deeper levels show the products alone.
                        if(navigationLevel == 0) {
                            catalogRecycler.setVisibility(View.VISIBLE);
                            productRecycler.setVisibility(View.VISIBLE);
                        }else {
                            productRecycler.setVisibility(View.VISIBLE);
                            catalogRecycler.setVisibility(View.GONE);
                        }

                        emptyLayout.setVisibility(View.GONE);

                    } else {
                        catalogRecycler.setVisibility(View.GONE);
                        productRecycler.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                } else AppUtils.showErrorSnackbar(getActivity(), model.getMessage());

                // The catalog request is chained after the first product response, so
                // catalogHolder stays null until both have returned.
                if (isInit) {

                    loadCatalogCategories();
                }

                // The loading flag and the spinners are reset even after an error response, so
                // paging can resume.
                loadingItemsLayout.setVisibility(View.GONE);
                loading = false;

                progressLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {

                    NetworkResponse networkResponse = error.networkResponse;

                    if (networkResponse == null) {
                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                    } else {
                        switch (networkResponse.statusCode) {
                            case 400:
                                AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                Log.i("Splash", "Hatalı İstek");
                                break;

                            case 500:
                                AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                                Log.i("Splash", "Sunucu Erişim Hatası");
                                break;
                        }
                    }

                    // The catalog data is still fetched after a failed initial product load, so
                    // navigation and the filter can still work.
                    if (isInit) {

                        loadCatalogCategories();
                    }
                }

                // Reset outside the attached check so that a detached fragment does not keep
                // loading stuck.
                loading = false;
                loadingItemsLayout.setVisibility(View.GONE);

                progressLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                // The body is built at send time, so "first" reflects products.size() when the
                // request leaves. With 10 loaded it asks for first 10, last 15.
                JsonObject mJsonObject = new JsonObject();

                mJsonObject.addProperty("userId", user.getUserId());
                mJsonObject.addProperty("companyCode", user.getCompanyCode());
                mJsonObject.addProperty("catalogCode", catalogCode);
                mJsonObject.addProperty("categoryCode", categoryCode);
                // Read from the field rather than a parameter, so the search text set at submit
                // time applies to every later page.
                mJsonObject.addProperty("filter", filterText);
                mJsonObject.addProperty("first", products.size());
                mJsonObject.addProperty("last", products.size() + 5);

                final String requestBody = mJsonObject.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Filter counterpart of loadProducts, with the same five-row paging but querying by code,
     * stock category and stock group.
     */
    private void searchProducts(final String code, final String stockCategory, final String stockGroup, final boolean isClean) {

        loading = true;
        if(isClean) {
            products.clear();
            productAdapter.notifyDataSetChanged();
        }
        endlessScrollListener.resetState();

        StringRequest request = new StringRequest(Request.Method.POST, "https://extranet.vendor.example/workflow/eprofil/filterproducts", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                GeneralResponse model = gson.fromJson(response, GeneralResponse.class);

                if (!model.isHasError()) {

                    Type listType = new TypeToken<List<Product>>() {
                    }.getType();

                    final List<Product> newItems = gson.fromJson(model.getData(), listType);

                    // Filter results always hide the catalog list, at any navigation depth.
                    catalogRecycler.setVisibility(View.GONE);

                    if (newItems.size() > 0) {

                        products.addAll(newItems);
                        totalProductCount = model.getRowCount();
                        productAdapter.notifyDataSetChanged();

                        catalogRecycler.setVisibility(View.GONE);
                        productRecycler.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);

                    } else {
                        catalogRecycler.setVisibility(View.GONE);
                        productRecycler.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                } else AppUtils.showErrorSnackbar(getActivity(), model.getMessage());

                loadingItemsLayout.setVisibility(View.GONE);
                loading = false;

                progressLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);

                // Closes the filter dialog once results arrive.
                filterDialog.dismiss();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure shows the same service error, whatever the status code.
                if (getActivity() != null) {

                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                }
                loading = false;

                loadingItemsLayout.setVisibility(View.GONE);

                progressLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JsonObject mJsonObject = new JsonObject();

                mJsonObject.addProperty("userId", user.getUserId());
                mJsonObject.addProperty("companyCode", user.getCompanyCode());
                mJsonObject.addProperty("code", code);
                mJsonObject.addProperty("stockCategory", stockCategory);
                mJsonObject.addProperty("stockGroup", stockGroup);
                // Same window as loadProducts: first is the current count, last is five more.
                mJsonObject.addProperty("first", products.size());
                mJsonObject.addProperty("last", products.size() + 5);

                final String requestBody = mJsonObject.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        request.setTag("MEP_WF");
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu before inflating, so the filter and search items are not added twice
        // when the menu is rebuilt.
        menu.clear();
        inflater.inflate(R.menu.menu_filter_search, menu);
        MenuItem item = menu.findItem(R.id.searchBar);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint("Ürünlerde Ara...");
        // Submitted queries reload the current catalog/category with the new text.
        searchView.setOnQueryTextListener(queryListener);
        // Closing the search view resets to the top catalog level and reloads the unfiltered first
        // page.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                filterText = "";
                categoryCode = "";
                catalogCode = "";

                catalogRecycler.setAdapter(catalogAdapter);

                progressLayout.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.GONE);

                products.clear();
                productAdapter.notifyDataSetChanged();

                navigationLevel = 0;
                subCategoryCodes.clear();
                subCategoryLevels.clear();

                loadProducts(catalogCode, categoryCode, false, true);

                productRecycler.setVisibility(View.VISIBLE);

                // Returning false lets SearchView run its default close handling as well.
                return false;
            }
        });

        MenuItem filter = menu.findItem(R.id.filterBar);
        filter.setIcon(R.drawable.ic_filter);
        // The filter icon opens the filter dialog.
        filter.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {

                    case R.id.filterBar:

                        openFilterDialog();

                        return true;

                    default:
                        return false;
                }
            }
        });
    }

    /**
     * When filterDialog is still null this call only builds it; once it exists, each call attaches
     * the accept handler and shows the dialog.
     */
    private void openFilterDialog() {

        if(filterDialog == null) createFilterDialog();
        else {
            final AppCompatSpinner stockGroupSpinner = filterDialog.findViewById(R.id.spinnerStockGroup);
            final AppCompatSpinner stockCategorySpinner = filterDialog.findViewById(R.id.spinnerStockCategory);
            final AppCompatEditText codeEditText = filterDialog.findViewById(R.id.code);

            View accept = filterDialog.findViewById(R.id.btn_accept);
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stored so that onLoadMore can request further filtered pages with the same
                    // values.
                    filterValues = new String[3];
                    filterValues[0] = codeEditText.getText().toString().trim().toUpperCase();
                    // Spinner positions index the holder lists directly, because both spinner
                    // adapters were built from those lists.
                    filterValues[1] = catalogHolder.getStockcategory().get(stockCategorySpinner.getSelectedItemPosition()).getCode();
                    filterValues[2] = catalogHolder.getStockgroup().get(stockGroupSpinner.getSelectedItemPosition()).getCode();

                    searchProducts(codeEditText.getText().toString().trim().toUpperCase(), catalogHolder.getStockcategory().get(stockCategorySpinner.getSelectedItemPosition()).getCode(),
                            catalogHolder.getStockgroup().get(stockGroupSpinner.getSelectedItemPosition()).getCode(), true);

                    // Set after the request is queued; the response callback runs later on the
                    // main thread, so it already sees the flag set.
                    filterActive = true;
                 }
            });

            filterDialog.show();
        }
    }

    /**
     * Submit uppercases the query into filterText and reloads page one inside the current
     * selection.
     */
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {

            filterText = s.toUpperCase();
            loadProducts(catalogCode, categoryCode, false, true);

            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves text changes to the default behaviour, so no request is made
            // while typing.
            return false;
        }
    };

    /**
     * Removes the padding of the currency_name view inside the row just selected in either filter
     * spinner.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

        final TextView currency_name = v.findViewById(R.id.currency_name);
        currency_name.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Does nothing while the fragment is not visible. Otherwise, losing user visibility forces
     * detailLayout visible, and the first visible hint sets visibleHintHandled.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!isVisible())
            return;

        if (!isVisibleToUser && detailLayout != null) detailLayout.setVisibility(View.VISIBLE);
        if (isVisibleToUser && !visibleHintHandled) visibleHintHandled = true;

    }

    /**
     * Image loader handed to ProductListAdapter. loadMedia does nothing; loadImage fetches a
     * product image by id.
     */
    private AvatarLoader imageLoader = new AvatarLoader() {
        @Override
        public void loadMedia(ImageView imageView, VideoView videoView, final String imageUrl, final RelativeLayout progress, Object dataObject, FileCache viewHolder) {

        }

        @Override
        public void loadImage(final ImageView imageView, final String imageId, final RelativeLayout progress, final Object item) {

            // POSTs the image id and receives the raw image bytes as a DocumentResponse.
            DocumentRequest request = new DocumentRequest(Request.Method.POST, "https://extranet.vendor.example/workflow/productimage",

                    new Response.Listener<DocumentResponse>() {

                        @Override
                        public void onResponse(DocumentResponse response) {

                            if (getActivity() != null) {

                                // The progress view hides and the image view shows as soon as a
                                // response arrives, even if the data is empty.
                                progress.setVisibility(View.GONE);

                                imageView.setVisibility(View.VISIBLE);

                                if (response.getData().length > 0) {

                                    // Glide shows the bytes, and a decoded Bitmap is also stored
                                    // on the Product object passed in as item.
                                    Glide.with(getActivity()).load(response.getData()).into(imageView);

                                    Bitmap bmp = BitmapFactory.decodeByteArray(response.getData(), 0, response.getData().length);
                                    ((Product) item).setImage(bmp);
                                }
                            }
                        }
                    },

                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Errors are reported only while attached, using the same status-code
                            // handling as the other requests.
                            if (getActivity() != null) {

                                NetworkResponse networkResponse = error.networkResponse;

                                if (networkResponse == null) {
                                    AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                                    return;
                                }

                                switch (networkResponse.statusCode) {

                                    case 400:
                                        AppUtils.showErrorSnackbar(getActivity(), "Beklenmeyen hata!");
                                        Log.i("Splash", "Hatalı İstek");
                                        break;

                                    case 500:
                                        AppUtils.showErrorSnackbar(getActivity(), getString(R.string.er_service));
                                        Log.i("Splash", "Sunucu Erişim Hatası");
                                        break;
                                }
                            }
                        }
                    }
            ) {
                @Override
                public byte[] getBody() throws AuthFailureError {

                    JsonObject mJsonObject = new JsonObject();

                    // With a null id the body is an empty JSON object.
                    if (imageId != null) {
                        mJsonObject.addProperty("dfc10_id", imageId);
                    }

                    final String requestBody = mJsonObject.toString();
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }
            };

            // Tagged like the other requests and added to the same shared queue.
            request.setTag("MEP_WF");
            RequestSingleton.getInstance(getActivity()).addToRequestQueue(request);
        }
    };
}
