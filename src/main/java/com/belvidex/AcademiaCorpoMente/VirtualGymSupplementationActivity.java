/*
 * Runs a gym member's supplement shop as a fragment with three chained loads, each started from
 * the previous one's success callback: the member's last nutrition evaluation, then the supplement
 * categories of that plan, then every available product. The user can browse by tab, category,
 * brand, favourites or text search and build a cart. Whenever a response carries a "status"
 * outside 200–299, the fragment registers itself with AccessTokenUtilities and stores a code in
 * requestToReload, so that onTokenChange can replay the request once a new token arrives. Tapping
 * a list row copies that product's variants into the two cart maps under a fresh varRef key.
 * updateCarrinhoDados recomputes the totals from selectedshoppingcart, and the checkout button
 * sends that cart to VirtualGymSupplementationSecondActivity, whose OK result empties it.
 * ListViewItem holds one product variant and is shared by the lists, the cart maps and the
 * adapters.
 */
package com.belvidex.AcademiaCorpoMente;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.lazyImages.ImageLoaderSupplementationProducts;
import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.CustomListViewSupplementationProductsAdapter;
import com.belvidex.AcademiaCorpoMente.library.MenuTitles;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by MainActivity, because several methods cast getActivity() to it for the action
 * bar, the drawer's up indicator, restore and logout. Implementing TokenObserver lets an expired
 * token interrupt any request here and have it replayed later.
 */
public class VirtualGymSupplementationActivity extends Fragment implements TokenObserver{

    /**
     * Main product list. addAdapterToListView replaces its adapter for every category pick, search
     * result or recommendation view.
     */
    private ListView listViewSupplementation;
    /**
     * Cart list shown on the second screen, backed by secondAdapter over the two cart maps.
     */
    private ListView listViewSecondSupplementation;
    /**
     * Full category string picked in chooseCategory. chooseBrand uses it as the key into
     * filterProducts or filterProductsFav.
     */
    String nomeCategoriaSelecionada;
    /**
     * When true, adapter.filter keeps only favourite products. The favourites menu item toggles it
     * through startFavFilter and stopFavFilter.
     */
    private boolean favoritos;
    /**
     * Adapter of the main list, rebuilt on every addAdapterToListView call. add2Fav and
     * removeFromFav redraw it after reverting a favourite flag.
     */
    public CustomListViewSupplementationProductsAdapter adapter;
    private CustomListViewSupplementationProductsAdapter secondAdapter;
    /**
     * Set from AccessTokenUtilities.getInstance() only when a response reports a failing status,
     * then cast back to request a new token.
     */
    private Subject mAccessTokenUtilities;

    /**
     * Static, so it is shared by every instance of the fragment. It is 1 while the product screen
     * is shown and 2 while the cart screen is shown.
     */
    public static Integer currentScreen = 1;
    ActionBar ab;

    /**
     * Counter raised on every product tap. Its string form is that tap's key in both cart maps, so
     * tapping the same product twice gives two separate cart entries rather than a larger
     * quantity.
     */
    private int varRef = 0;
    private TextView numeroDeArtigosSmall, precoTotal;

    private TextView evaluationDate;
    private TextView title, evaluator;
    private TextView precoTotalString;
    private TextView textViewEvaluatorString;
    /**
     * Member number read from preferences. It is sent with the evaluation request, the product
     * request and each favourite change.
     */
    private String numSocio;
    private EditText textViewPesquisa;
    private TabHost tabhost;
    public Button spinner_brands, spinner_categories;
    ArrayList<String> allCategories;
    Drawable drawable;
    /**
     * 1 when the evaluation's typeOfFoodPlan is "OLD", otherwise 2. Plan 1 recommends whole
     * categories; plan 2 recommends individual product ids.
     */
    Integer planType = 1;
    /**
     * 1 for the "Recomendadas" tab and 2 for "Todas". The tab listener and the category load set
     * it alongside the tab host, and the search, text watcher and favourites toggle read it.
     */
    Integer currentTab = 1;
    /**
     * Read from the product response and forwarded to checkout. When the server sends it as null,
     * the whole shop is switched off.
     */
    private String gymIdentifier;
    /**
     * Product ids recommended by a plan of type 2. The categories request fills it, and the
     * product parser reads it to pick out recommended variants.
     */
    ArrayList<String> allRecomendedProducts;
    /**
     * For plan type 2, maps a recommended product id to all variants of that product, in response
     * order.
     */
    private LinkedHashMap<String, ArrayList<ListViewItem>> recomendedProductsNewVersion;

    private RelativeLayout relativeCarrinho;
    /**
     * A fraction, not a percent: a server value of 15 is stored as 0.15, and every displayed or
     * checkout price is multiplied by (1 - discount).
     */
    private double discount;
    private LinearLayout finalizarCompraLL, mainLL;
    private ProgressDialog progressDialog;

    /**
     * Classification of the previous product while the product response is parsed. It lets the
     * favourite brand list restart whenever the classification changes. It survives between loads.
     */
    private String lastName = "";
    /**
     * allCategoriesLastName holds the labels shown in the category dialog, index-aligned with
     * allCategories. The other two lists hold the plan's categories, split by the server's
     * recomendado flag.
     */
    ArrayList<String> allCategoriesLastName, allProzisCategories, allRecomendedCategories;
    /**
     * Favourite brands of the classification currently being parsed, starting with "Todas as
     * Marcas". filterProductsFav stores this same list object, so brands appended later also show
     * up there.
     */
    private ArrayList<String> arrayBrands = new ArrayList<>();

    Menu menu;
    MenuInflater inflater;

    // Vistas
    private View rootView;
    private RelativeLayout firstLL;
    private LinearLayout secondLL, linearLayoutPesquisa;
    /**
     * Cart key (varRef) mapped to copies of every variant of the tapped product. The cart list
     * displays these.
     */
    public LinkedHashMap<String, ArrayList<ListViewItem>> shoppingcart;
    /**
     * Cart key mapped to the one variant being bought for that tap. The totals, the minimum-order
     * check and checkout all read this map, not shoppingcart.
     */
    public LinkedHashMap<String, ListViewItem> selectedshoppingcart;
    /**
     * Classification mapped to product id, mapped to the variants sharing that id. It is built
     * from the product response and read by category picking and by search.
     */
    private LinkedHashMap<String, LinkedHashMap<String, ArrayList<ListViewItem>>> mainArray;
    /**
     * Category mapped to brand labels for the brand dialog. The first map lists every brand after
     * "Todas as Marcas"; the favourites map lists only brands that have a favourite product.
     */
    public LinkedHashMap<String, ArrayList<String>> filterProducts, filterProductsFav;
    /**
     * Starts from the saved "mTitle" preference. It is compared against
     * MenuTitles.title_Lista_Suplementacao to decide which way the favourites toggle goes next.
     */
    private String mTitle;

    /**
     * Which request to replay after a token refresh. 1 restarts the whole load chain from
     * loadLastNutritionEvaluation, 2 repeats add2Fav and 3 repeats removeFromFav. It is null when
     * nothing is pending.
     */
    private Integer requestToReload = null;
    /**
     * Item whose favourite change is waiting for a new token. It is cleared once replayed.
     */
    private ListViewItem itemToReload = null;
    /**
     * Decides whether the favourites menu item is shown. Every path that hides the shop sets it to
     * false and invalidates the menu.
     */
    public boolean canInteract = true;
    private Button buttonDeleteField;

    /**
     * Inflates the layout, wires the tabs and listeners and starts the first load. The cart maps
     * are created before importarAssets because importarAssets calls updateCarrinhoDados, which
     * iterates selectedshoppingcart. numSocio is read before loadLastNutritionEvaluation because
     * that call puts it into the request parameters at once.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.supplementation_data, container,
                false);
        setHasOptionsMenu(true);
        // Kept so that startSecondActivity can swap the up indicator on the cart screen.
        ab = (((MainActivity) getActivity())).getSupportActionBar();
        // The "com.virtualgym" preferences file supplies the title state, member number, saved
        // evaluator nickname and access token used throughout.
        final SharedPreferences prefs = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        mTitle = prefs.getString("mTitle", "Suplementação");

        shoppingcart = new LinkedHashMap<>();
        selectedshoppingcart = new LinkedHashMap<>();
        filterProducts = new LinkedHashMap<>();
        filterProductsFav = new LinkedHashMap<>();

        importarAssets(rootView);

        numSocio = prefs.getString("numSocio", "");


        // The request runs asynchronously. Its callbacks write into the tab title and tab host,
        // which are set up in the lines that follow, before any response can arrive.
        loadLastNutritionEvaluation();
        // setup() must be called before addTab when a TabHost is taken from a layout with
        // findViewById instead of a TabActivity.
        tabhost.setup();
        TabHost.TabSpec ts = tabhost.newTabSpec("tag1");
        ts.setContent(R.id.tab1);
        ts.setIndicator("Recomendadas"); // access Tab title View through
        // getTabWidget().getChildAt(tabIndex)
        tabhost.addTab(ts);

        // Keeps the first tab's title view so the category and product loads can write
        // "RECOMENDADO (n)" into it.
        title = (TextView) tabhost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
        ts = tabhost.newTabSpec("tag2");
        ts.setContent(R.id.tab2);
        ts.setIndicator("Todas");
        tabhost.addTab(ts);

        // On every switch the category and brand buttons and the list are hidden first, and then
        // the branch for the new tab shows only what applies. setCurrentTab calls from the
        // category load also arrive here.
        tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                SharedPreferences prefs = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

                spinner_categories.setVisibility(View.GONE);
                spinner_brands.setVisibility(View.GONE);

                listViewSupplementation.setVisibility(View.INVISIBLE);

                // On the recommended tab, plan 1 offers its recommended categories through the
                // category dialog. Plan 2 lists the recommended products at once, with no category
                // step.
                if (tabId.equals("tag1")) {
                    currentTab = 1;
                    // recomendadas

                    if (allRecomendedCategories != null && planType == 1) {
                        if (allRecomendedCategories.size() > 0)
                            spinner_categories.setVisibility(View.VISIBLE);

                        evaluator.setVisibility(View.VISIBLE);
                        textViewEvaluatorString.setVisibility(View.VISIBLE);
                        // The category dialog indexes allCategories by the chosen position, so it
                        // is pointed at the list this tab shows before filter rebuilds the labels
                        // from it.
                        allCategories = allRecomendedCategories;

                        if (allRecomendedCategories.size() > 0) {
                            evaluator.setText(prefs.getString("nickName", ""));
                            textViewEvaluatorString.setText("Recomendadas por:");
                        } else {
                            evaluator.setText("");
                            textViewEvaluatorString.setText("Sem suplementação recomendada");
                        }

                        filter(1, allRecomendedCategories);
                    } else if (planType == 2) {
                        // The evaluator line depends on whether any product was recommended; the
                        // nickname comes from the value saved during the evaluation load.
                        if (allRecomendedProducts.size() > 0) {
                            evaluator.setText(prefs.getString("nickName", ""));
                            textViewEvaluatorString.setText("Recomendadas por:");
                        } else {
                            evaluator.setText("");
                            textViewEvaluatorString.setText("Sem suplementação recomendada");
                        }
                        listViewSupplementation.setVisibility(View.VISIBLE);
                        addAdapterToListView(recomendedProductsNewVersion);
                    }

                } else if (tabId.equals("tag2")) {
                    // The All tab lists every non-recommended category, and filter rebuilds the
                    // dialog labels for it.
                    currentTab = 2;

                    if (allProzisCategories != null && allProzisCategories.size() > 0)
                        spinner_categories.setVisibility(View.VISIBLE);

                    if (allProzisCategories != null) {
                        allCategories = allProzisCategories;
                        filter(2, allProzisCategories);
                    }

                }
            }
        });

        favoritos = false;

        // Sums the cart with and without discount and opens checkout with the cart as parallel
        // arrays. The 20 minimum is checked against the undiscounted total. Example: 8.00×2 plus
        // 3.50×1 gives 19.50, so the refusal dialog shows. With 10.00×2 and discount 0.1, the
        // undiscounted 20.00 passes and precoTotal is 18.00.
        finalizarCompraLL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                double precoTotalfloat = 0;
                double precoTotalfloatWOutDiscount = 0;

                for (ListViewItem aux : selectedshoppingcart.values()) {

                    // auxd is the discounted unit price and auxd2 the list price. Both price and
                    // quantity must be numeric strings for Double.valueOf.
                    double auxd = Double.valueOf(aux.price) * (1 - discount);
                    double auxd2 = Double.valueOf(aux.price);
                    double quantidade = Double.valueOf(aux.quantidade);
                    double total = (auxd * quantidade);
                    double total2 = (auxd2 * quantidade);
                    precoTotalfloat = precoTotalfloat + total;
                    precoTotalfloatWOutDiscount = precoTotalfloatWOutDiscount + total2;
                }

                // Rounds the discounted total to cents: 18.004 becomes 1800.4, rounds to 1800 and
                // divides back to 18.0.
                precoTotalfloat = Math.round(precoTotalfloat * 100);
                precoTotalfloat = precoTotalfloat / 100;

                if (precoTotalfloatWOutDiscount < 20) {
                    showAlertDialogMessage("Valor em carrinho insuficiente", "Lamentamos, mas apenas é possível efetuar encomendas superiores a 20€.");
                } else {
                    Intent secondActivity = new Intent(getActivity()
                            .getApplicationContext(),
                            VirtualGymSupplementationSecondActivity.class);
                    secondActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    secondActivity.putExtra("precoTotal", precoTotalfloat);
                    // Passes the count as the text currently shown, which updateCarrinhoDados
                    // keeps in step with the cart.
                    secondActivity.putExtra("numeroArtigos", numeroDeArtigosSmall.getText().toString());
                    secondActivity.putExtra("discount", discount);

                    // The five arrays are filled in one pass over the LinkedHashMap, so index i of
                    // each array describes the same cart entry, in the order the products were
                    // tapped.
                    ArrayList<String> itemsArray = new ArrayList<>();
                    ArrayList<String> quantidadeArray = new ArrayList<>();

                    ArrayList<String> skuArray = new ArrayList<>();
                    ArrayList<String> flavorArray = new ArrayList<>();
                    ArrayList<String> PricesArray = new ArrayList<>();

                    for (ListViewItem i : selectedshoppingcart.values()) {
                        itemsArray.add(i.name);
                        quantidadeArray.add(i.quantidade);
                        skuArray.add(i.product_sku);
                        flavorArray.add(i.product_flavor);
                        double precoAux = Math.round(Double.parseDouble(i.price) * Double.parseDouble(i.quantidade) * 100);
                        precoAux = precoAux / 100;
                        // The unit price string is passed, not the line total.
                        PricesArray.add(i.price);
                    }

                    String i[] = new String[itemsArray.size()];
                    String[] result = itemsArray.toArray(i);
                    secondActivity.putExtra("items", result);

                    String sku[] = new String[skuArray.size()];
                    String[] resultsku = skuArray.toArray(sku);
                    secondActivity.putExtra("skus", resultsku);

                    String flavor[] = new String[flavorArray.size()];
                    String[] resultflavor = flavorArray.toArray(flavor);
                    secondActivity.putExtra("flavors", resultflavor);

                    String q[] = new String[quantidadeArray.size()];
                    String[] result2 = quantidadeArray.toArray(q);
                    secondActivity.putExtra("quantidades", result2);

                    String p[] = new String[PricesArray.size()];
                    String[] result3 = PricesArray.toArray(p);
                    secondActivity.putExtra("prices", result3);

                    secondActivity.putExtra("gymIdentifier", gymIdentifier);

                    // Request code 1 is the one onActivityResult checks before emptying the cart.
                    startActivityForResult(secondActivity, 1);
                }
            }
        });

        // Listener de tecla enter
        textViewPesquisa.setOnKeyListener(new View.OnKeyListener() {
            // Only the key-down half of Enter starts a search, so one press searches once.
            // Returning true consumes it, and every other event returns false and keeps its
            // default handling.
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    pesquisarProdutosFuncao();
                    return true;
                }
                return false;
            }
        });

        // Choose Category on spinner behavior
        spinner_categories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCategory();
            }
        });

        // Choose Brand on spinner behavior
        spinner_brands.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseBrand();
            }
        });

        // Typing hides the tabs, filters and list until Enter runs pesquisarProdutosFuncao.
        // Clearing the field brings the browse view back.
        textViewPesquisa.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textViewPesquisa.getText().toString().length() == 0) {
                    buttonDeleteField.setVisibility(View.GONE);
                    tabhost.setVisibility(View.VISIBLE);

                    spinner_categories.setVisibility(View.VISIBLE);
                    spinner_categories.setText("Selecionar uma categoria");
                    listViewSupplementation.setVisibility(View.GONE);
                    // Plan 2's recommended tab has no categories to pick. When it has
                    // recommendations, the recommended list is shown again instead of the category
                    // button.
                    if (planType == 2 && currentTab == 1) {
                        if (allRecomendedProducts.size() > 0) {
                            spinner_categories.setVisibility(View.GONE);
                            listViewSupplementation.setVisibility(View.VISIBLE);
                            addAdapterToListView(recomendedProductsNewVersion);
                        }
                    }

                } else {
                    buttonDeleteField.setVisibility(View.VISIBLE);
                    tabhost.setVisibility(View.GONE);
                    spinner_categories.setText("Selecionar uma categoria");
                    spinner_categories.setVisibility(View.GONE);
                    spinner_brands.setVisibility(View.GONE);
                    listViewSupplementation.setVisibility(View.GONE);
                }
            }
        });

        // setText("") below fires afterTextChanged synchronously, so the watcher's empty-text
        // branch decides the final visibility. That makes the tabs and category button visible
        // again after they were hidden here.
        buttonDeleteField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonDeleteField.setVisibility(View.GONE);
                tabhost.setVisibility(View.GONE);
                spinner_categories.setText("Selecionar uma categoria");
                spinner_categories.setVisibility(View.GONE);
                spinner_brands.setVisibility(View.GONE);
                listViewSupplementation.setVisibility(View.GONE);
                textViewPesquisa.setText("");
                if (planType == 2 && currentTab == 1) {
                    if (allRecomendedProducts.size() > 0) {
                        spinner_categories.setVisibility(View.GONE);
                        listViewSupplementation.setVisibility(View.VISIBLE);
                        addAdapterToListView(recomendedProductsNewVersion);
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Captures the theme's up indicator from the hosting MainActivity's drawer toggle.
     * startSecondActivity installs it when the cart screen opens.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        drawable = ((MainActivity) getActivity()).getDelegate().getDrawerToggleDelegate()
                .getThemeUpIndicator();
    }

    /**
     * Case-insensitive substring search over the loaded products. The result maps product id to
     * that product's matching variants and is handed to addAdapterToListView. A null mainArray
     * means the product load never started, so nothing can match and only a toast is shown.
     */
    public void pesquisarProdutosFuncao() {
        if (textViewPesquisa.getText().toString().length() > 0) {

            if (mainArray == null) {

                Toast.makeText(getActivity(), "Não foram encontrados produtos para a sua pesquisa", Toast.LENGTH_LONG).show();

            } else {
                listViewSupplementation.setVisibility(View.VISIBLE);
                LinkedHashMap<String, LinkedHashMap<String, ArrayList<ListViewItem>>> arrayFiltered = new LinkedHashMap<>();
                LinkedHashMap<String, ArrayList<ListViewItem>> itemAux = new LinkedHashMap<>();

                dismissKeyboard(getActivity());

                // On plan 2's recommended tab only the recommended products are searched, matching
                // on name, classification or brand.
                if (planType == 2 && currentTab == 1) {
                    for (Map.Entry<String, ArrayList<ListViewItem>> entry : recomendedProductsNewVersion.entrySet()) {
                        String key = entry.getKey();
                        ArrayList<ListViewItem> value = entry.getValue();

                        // A fresh list for each product id keeps a product's matching variants
                        // together under its id.
                        ArrayList<ListViewItem> aux2 = new ArrayList<>();

                        for (ListViewItem lvi : value) {
                            if (lvi.name.toUpperCase().contains(textViewPesquisa.getText().toString().toUpperCase()) || lvi.product_classification.toUpperCase().contains(textViewPesquisa.getText().toString().toUpperCase()) || lvi.brand.toUpperCase().contains(textViewPesquisa.getText().toString().toUpperCase())) {
                                aux2.add(lvi);
                                itemAux.put(lvi.product_id, aux2);
                            }
                        }
                    }

                } else {
                    // Otherwise the whole catalogue is searched on the All tab, but only
                    // recommended categories on the recommended tab. A match on the category name
                    // includes every variant in it.
                    for (Map.Entry<String, LinkedHashMap<String, ArrayList<ListViewItem>>> entry : mainArray.entrySet()) {
                        String key = entry.getKey();
                        LinkedHashMap<String, ArrayList<ListViewItem>> value = entry.getValue();
                        if (currentTab == 2 || allRecomendedCategories.contains(key)) {
                            for (Map.Entry<String, ArrayList<ListViewItem>> entry2 : value.entrySet()) {
                                String key1 = entry2.getKey();
                                ArrayList<ListViewItem> value2 = entry2.getValue();

                                LinkedHashMap<String, ArrayList<ListViewItem>> aux = new LinkedHashMap<>();
                                ArrayList<ListViewItem> aux2 = new ArrayList<>();

                                for (ListViewItem lvi : value2) {
                                    if (lvi.name.toUpperCase().contains(textViewPesquisa.getText().toString().toUpperCase()) || key.toUpperCase().contains(textViewPesquisa.getText().toString().toUpperCase()) || lvi.brand.toUpperCase().contains(textViewPesquisa.getText().toString().toUpperCase())) {
                                        aux2.add(lvi);
                                        aux.put(lvi.product_id, aux2);
                                        // mainArray is keyed by product_classification, so
                                        // arrayFiltered.get(key) on the next line returns the aux
                                        // map stored here. Its product ids are then merged into
                                        // itemAux.
                                        arrayFiltered.put(lvi.product_classification, aux);
                                        itemAux.putAll(arrayFiltered.get(key));
                                    }
                                }
                            }
                        }
                    }
                }

                // An empty result hides the list instead of leaving the previous rows on screen.
                if (itemAux.size() == 0) {
                    Toast.makeText(getActivity(), "Não foram encontrados produtos para a sua pesquisa", Toast.LENGTH_LONG).show();
                    listViewSupplementation.setVisibility(View.INVISIBLE);
                } else {
                    addAdapterToListView(itemAux);
                }

            }
        } else
            Toast.makeText(getActivity(), "Campo de pesquisa vazio", Toast.LENGTH_LONG).show();
    }

    /**
     * Hides the soft keyboard through the focused view's window token. With no focused view there
     * is nothing to hide, so the call is skipped.
     */
    public void dismissKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getApplicationWindowToken(), 0);
    }

    /**
     * A "supSecondActivity" preference means the cart must be reset. The key is removed first so
     * the reset runs only once, then both maps are cleared and the product screen comes back with
     * zeroed totals and default button texts.
     */
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = getActivity().getSharedPreferences(
                "com.virtualgym", Context.MODE_PRIVATE);
        if (prefs.contains("supSecondActivity")) {
            prefs.edit().remove("supSecondActivity").commit();
            selectedshoppingcart.clear();
            shoppingcart.clear();
            updateCarrinhoDados();
            firstLL.setVisibility(View.VISIBLE);
            if (textViewPesquisa.getText().toString().length() != 0)
                tabhost.setVisibility(View.GONE);
            else
                tabhost.setVisibility(View.VISIBLE);
            secondLL.setVisibility(View.GONE);
            linearLayoutPesquisa.setVisibility(View.VISIBLE);
            listViewSupplementation.setVisibility(View.INVISIBLE);

            precoTotal.setText("0.0€");
            numeroDeArtigosSmall.setText("0");
            spinner_categories.setText("Selecionar uma categoria");
            spinner_brands.setText("Todas as Marcas");
        }
    }

    /**
     * Only request code 1 with RESULT_OK empties the cart. Both maps are empty after clearing, so
     * the size check always returns to the product screen before the totals are redrawn.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                shoppingcart.clear();
                selectedshoppingcart.clear();
                // secondAdapter exists here: checkout refuses an empty cart, and cart entries can
                // only be added through the tap handler that addAdapterToListView installs after
                // creating this adapter.
                secondAdapter.notifyDataSetChanged();
                if (shoppingcartSize() == 0) {
                    startSecondActivity(1);
                }
                updateCarrinhoDados();
            }
        }

    }

    /**
     * Looks up every view the fragment uses. It must run before any listener or load callback
     * touches these fields.
     */
    public void importarAssets(View view) {

        buttonDeleteField = (Button) view.findViewById(R.id.buttonDeleteField);
        linearLayoutPesquisa = (LinearLayout) view.findViewById(R.id.linearLayoutPesquisa);
        textViewPesquisa = (EditText) view.findViewById(R.id.textViewPesquisa);

        // The search icon is sized to 20dp; at density 2.0 that is Math.round(40.0) = 40 pixels
        // per side. setBounds is required because setCompoundDrawables draws with the drawable's
        // own bounds.
        float density = getResources().getDisplayMetrics().density;

        Drawable drawable = getResources().getDrawable(R.drawable.sup_drawable_icon_search_size);

        int width = Math.round(20 * density);
        int height = Math.round(20 * density);

        drawable.setBounds(0, 0, width, height);

        textViewPesquisa.setCompoundDrawables(drawable, null, null, null);

        precoTotalString = (TextView) view.findViewById(R.id.precoTotalString);
        relativeCarrinho = (RelativeLayout) view.findViewById(R.id.carrinho);

        tabhost = (TabHost) view.findViewById(R.id.tabHost2);
        textViewEvaluatorString = (TextView) view
                .findViewById(R.id.textViewEvaluatorString);
        evaluationDate = (TextView) view
                .findViewById(R.id.textViewEvaluationDate);

        spinner_brands = (Button) view.findViewById(R.id.spinner_brands);
        spinner_categories = (Button) view
                .findViewById(R.id.spinner_categories);

        listViewSupplementation = (ListView) view
                .findViewById(R.id.supplementationListView);
        listViewSecondSupplementation = (ListView) view
                .findViewById(R.id.supplementationSecondListView);

        // Zonas fixas das 2 activity
        numeroDeArtigosSmall = (TextView) view
                .findViewById(R.id.numeroDeArtigosSmall);
        precoTotal = (TextView) view.findViewById(R.id.precoTotal);

        finalizarCompraLL = (LinearLayout) view
                .findViewById(R.id.finalizarCompraLL);
        mainLL = (LinearLayout) view.findViewById(R.id.mainLL);

        // Runs only after precoTotal, numeroDeArtigosSmall and finalizarCompraLL are found, since
        // it writes to all three. With the empty cart it shows "0.0 €" and a count of 0.
        updateCarrinhoDados();

        // Tapping the cart opens the cart screen, or the empty-cart notice when nothing has been
        // added.
        view.findViewById(R.id.carrinho).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tabhost.setVisibility(View.GONE);
                        startSecondActivity(0);
                    }
                });

        evaluator = (TextView) view.findViewById(R.id.textViewEvaluator);
        firstLL = (RelativeLayout) view.findViewById(R.id.firstStepLinearLayout);
        secondLL = (LinearLayout) view
                .findViewById(R.id.secondStepLinearLayout);
    }

    // LAYOUT DO CARRINHO
    public int shoppingcartSize() {
        return shoppingcart.size();
    }

    /**
     * Recomputes the cart summary from selectedshoppingcart: the item count, the undiscounted
     * total and, when discount is not zero, the discounted total, both rounded to cents. Example:
     * 10.00×1 plus 15.50×2 gives 41.00. With discount 0.1 the discounted total is 36.90, shown as
     * "41.00 €" struck through above "36.90 €".
     */
    public void updateCarrinhoDados() {

        DecimalFormat df = new DecimalFormat("0.00");
        double precoTotalfloat = 0;
        double precoTotalfloatWDiscount = 0;
        int quantidadeTotal = 0;

        if (selectedshoppingcart.size() != 0)
            for (ListViewItem aux : selectedshoppingcart.values()) {
                double auxd = Double.valueOf(aux.price);
                double quantidade = Double.valueOf(aux.quantidade);
                // The quantity must be a whole-number string here, since Integer.valueOf rejects a
                // value such as "1.5".
                quantidadeTotal += Integer.valueOf(aux.quantidade);

                double total = (auxd * quantidade);
                precoTotalfloat = precoTotalfloat + total;

                if (discount != 0) {
                    auxd = Double.valueOf(aux.price) * (1 - discount);
                    total = (auxd * quantidade);
                    precoTotalfloatWDiscount = precoTotalfloatWDiscount + total;
                }
            }

        precoTotalfloat = Math.round(precoTotalfloat * 100);
        precoTotalfloat = precoTotalfloat / 100;
        precoTotalfloatWDiscount = Math.round(precoTotalfloatWDiscount * 100);
        precoTotalfloatWDiscount = precoTotalfloatWDiscount / 100;

        // The button colour and the price text colour both switch at the same 20.0 limit that the
        // checkout click enforces.
        if (precoTotalfloat < 20.0) {
            finalizarCompraLL.setBackgroundColor(Color.argb(100, 132, 143, 135));
        } else {
            finalizarCompraLL.setBackgroundColor(Color.rgb(19, 151, 57));
        }

        // An empty cart has no discounted total either, so this branch prints 0.0 €.
        if (precoTotalfloat == 0.0) {
            precoTotal.setText(precoTotalfloatWDiscount + " €");
        } else if (discount == 0.0) {
            precoTotal.setText(precoTotalfloat + " €");
        } else {

            // The span covers the formatted undiscounted total plus the space and euro sign.
            // "41.00" has length 5, so characters 0 to 7 are struck, leaving the newline and the
            // discounted line plain.
            SpannableStringBuilder ssb = new SpannableStringBuilder(df.format(precoTotalfloat) + " €\n" + df.format(precoTotalfloatWDiscount) + " €");
            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
            ssb.setSpan(strikethroughSpan, 0, df.format(precoTotalfloat).length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            precoTotal.setText(ssb, TextView.BufferType.EDITABLE);
        }

        if (precoTotalfloat < 20.0) {
            precoTotal.setTextColor(Color.parseColor("#80FFFFFF"));
        } else {
            precoTotal.setTextColor(Color.parseColor("#FFFFFF"));
        }
        numeroDeArtigosSmall.setText((quantidadeTotal) + "");
    }

    /**
     * First link of the load chain. It fetches the member's last food-plan evaluation and records
     * the evaluator's nickname and the plan type. It then calls
     * loadSupplementationCategoriesOfFoodPlan with the evaluation id, or with "0" when the server
     * reports no evaluation.
     */
    public void loadLastNutritionEvaluation() {
        progressDialog = ProgressDialog.show(getActivity(), "",
                "A carregar lista de suplementação...");

        RequestParams params = new RequestParams();
        params.put("numSocio", numSocio);
        // The saved access token is copied into RestClient before each request; the fallback
        // string is sent when none has been saved.
        RestClient.currentToken = getActivity().getSharedPreferences(
                "com.virtualgym", Context.MODE_PRIVATE).getString(
                "accessToken", "accessToken");
        RestClient.get("apiNutrition.php?method=getLastFoodPlanEvaluation",
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        String stringResponse = "";
                        try {
                            stringResponse = new String(response, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        try {
                            JSONObject jsonResponse = new JSONObject(
                                    stringResponse);
                            // A "status" outside 200–299 is treated as an expired token. This
                            // fragment is registered as observer, code 1 is stored for replay, a
                            // new token is requested, and the rest of the response is ignored.
                            if (jsonResponse.has("status")) {

                                if (jsonResponse.getInt("status") < 200
                                        || jsonResponse.getInt("status") > 299) {
                                    mAccessTokenUtilities = AccessTokenUtilities
                                            .getInstance();
                                    mAccessTokenUtilities
                                            .registerObserver(VirtualGymSupplementationActivity.this);
                                    requestToReload = 1;
                                    AccessTokenUtilities mAuxToken = (AccessTokenUtilities) mAccessTokenUtilities;
                                    mAuxToken.generateAccessToken(getActivity(),
                                            getContext(), progressDialog);
                                    return;
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            // Aqui assume-se que foi encontrada a ultima
                            // avaliacao
                            JSONObject json = new JSONObject(stringResponse);
                            // The success flag arrives as a string and is parsed: 0 means there is
                            // no evaluation, and 1 means the array holds it.
                            if (Integer.parseInt(json
                                    .getString("successGetLastFoodPlanEvaluation")) == 0) {
                                progressDialog.dismiss();
                                loadSupplementationCategoriesOfFoodPlan("0");
                            } else if (Integer.parseInt(json
                                    .getString("successGetLastFoodPlanEvaluation")) == 1) {
                                JSONObject mJsonResponse = new JSONObject(
                                        stringResponse);
                                JSONArray json_arrayData = mJsonResponse
                                        .getJSONArray("getLastFoodPlanEvaluation");
                                String id = "0";
                                // If the array holds several entries, the last one's id and
                                // nickname win. The nickname is also saved so the tab listener can
                                // show it later.
                                for (int i = 0; i < json_arrayData.length(); i++) {
                                    JSONObject json_data = json_arrayData
                                            .getJSONObject(i);
                                    id = json_data.getString("id");
                                    evaluator.setText(json_data
                                            .getString("nickname"));
                                    SharedPreferences prefs = getActivity().getSharedPreferences(
                                            "com.virtualgym", Context.MODE_PRIVATE);
                                    prefs.edit().putString("nickName", json_data.getString("nickname")).commit();
                                }

                                JSONObject mJsonResponse2 = new JSONObject(
                                        stringResponse);
                                // Any typeOfFoodPlan other than "OLD", in any letter case, gives
                                // plan type 2.
                                String type = mJsonResponse2.getString("typeOfFoodPlan");
                                if (type.toUpperCase().equals("OLD"))
                                    planType = 1;
                                else
                                    planType = 2;

                                progressDialog.dismiss();
                                loadSupplementationCategoriesOfFoodPlan(id);
                            }

                        } catch (JSONException e) {
                            // Aqui lanca uma excepcao porque nao
                            // retornou a ultima avaliacao do plano
                            progressDialog.dismiss();
                            // A response without the expected fields means no supplementation was
                            // prescribed, so the whole shop is hidden. canInteract is cleared, and
                            // invalidateOptionsMenu re-runs onCreateOptionsMenu so the favourites
                            // item disappears.
                            mainLL.setVisibility(View.INVISIBLE);
                            canInteract = false;
                            textViewPesquisa.setVisibility(View.GONE);
                            getActivity().invalidateOptionsMenu();
                            Toast.makeText(
                                    getActivity(),
                                    "Lamentamos mas ainda não lhe foi sugerida qualquer suplementação.",
                                    Toast.LENGTH_LONG).show();
                            linearLayoutPesquisa.setVisibility(View.GONE);
                            tabhost.setVisibility(View.INVISIBLE);
                            evaluator.setVisibility(View.INVISIBLE);
                            textViewEvaluatorString
                                    .setVisibility(View.INVISIBLE);
                            relativeCarrinho.setVisibility(View.INVISIBLE);
                            precoTotal.setVisibility(View.INVISIBLE);
                            precoTotalString.setVisibility(View.INVISIBLE);
                            spinner_categories.setVisibility(View.GONE);

                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        // A transport failure offers a retry, which starts this method again;
                        // declining only closes the dialog.
                        progressDialog.dismiss();

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                getActivity());
                        // set title
                        alertDialogBuilder.setTitle("Aviso");
                        // set dialog icon
                        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                        // set dialog message
                        alertDialogBuilder
                                .setMessage(
                                        "Falhou a comunicação com o servidor.\n\nTentar novamente?")
                                .setCancelable(false)
                                .setPositiveButton("Sim",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                loadLastNutritionEvaluation();
                                            }
                                        }
                                )
                                .setNegativeButton("Não",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        // show it
                        alertDialog.show();
                    }

                });
    }

    /**
     * Second link of the chain. It fetches the plan's categories, splits them by the recomendado
     * flag and chooses the starting tab. For plan 2 it also collects the recommended product ids.
     * It then starts the product request for the non-recommended categories.
     */
    public void loadSupplementationCategoriesOfFoodPlan(String id) {
        // Loading/showing bar
        progressDialog = ProgressDialog.show(getActivity(), "",
                "A carregar listagem das categorias de suplementação...");

        RequestParams params = new RequestParams();

        // An empty id is sent as "0".
        params.put("fk_idPlanoAlimentarSuplementacao", (id.length() == 0 ? "0"
                : id));
        params.put("type", planType);
        RestClient.currentToken = getActivity().getSharedPreferences(
                "com.virtualgym", Context.MODE_PRIVATE).getString(
                "accessToken", "accessToken");
        RestClient.get(
                "apiNutrition.php?method=getAllProzisAndRecomendedCategoriesOfPlan",
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {

                        String stringResponse = "";
                        try {
                            stringResponse = new String(response, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        try {
                            JSONObject jsonResponse = new JSONObject(
                                    stringResponse);
                            if (jsonResponse.has("status")) {

                                if (jsonResponse.getInt("status") < 200
                                        || jsonResponse.getInt("status") > 299) {
                                    mAccessTokenUtilities = AccessTokenUtilities
                                            .getInstance();
                                    mAccessTokenUtilities
                                            .registerObserver(VirtualGymSupplementationActivity.this);
                                    requestToReload = 1;
                                    AccessTokenUtilities mAuxToken = (AccessTokenUtilities) mAccessTokenUtilities;
                                    mAuxToken.generateAccessToken(getActivity(),
                                            getContext(), progressDialog);
                                    return;
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {

                            // Preenchendo as listas de categorias
                            JSONObject mJsonResponse = new JSONObject(
                                    stringResponse);
                            JSONArray json_arrayData = mJsonResponse
                                    .getJSONArray("getSupplementationListOfPlan");

                            // The lists are replaced rather than cleared, so a repeated load
                            // starts empty. filterProducts is only ever added to, so categories
                            // seen before keep their brand lists.
                            allCategories = new ArrayList<>();
                            allProzisCategories = new ArrayList<>();
                            allRecomendedCategories = new ArrayList<>();
                            allCategoriesLastName = new ArrayList<>();

                            for (int i = 0; i < json_arrayData.length(); i++) {
                                JSONObject json_data = json_arrayData
                                        .getJSONObject(i);
                                // Each entry has its own try block, so a malformed entry is
                                // skipped without losing the rest.
                                try {

                                    // recomendado "0" goes to the full list. "1" counts only for
                                    // plan 1, so under plan 2 recommended categories are dropped
                                    // and recommendations come from product ids instead.
                                    if (json_data.getString("recomendado")
                                            .equals("0")) {
                                        allProzisCategories.add(json_data.getString("suplemento"));

                                        String lastName = json_data.getString("suplemento");
                                        allCategoriesLastName.add(lastName);
                                        // Every category gets a brand list starting with "Todas as
                                        // Marcas". The product parser later appends to it and
                                        // expects the entry to exist.
                                        if (!filterProducts.containsKey(lastName)) {
                                            ArrayList<String> aux = new ArrayList<>();
                                            aux.add("Todas as Marcas");
                                            filterProducts.put(lastName, aux);
                                        }
                                    } else if (json_data.getString("recomendado").equals("1") && planType == 1) {
                                        allRecomendedCategories.add(json_data.getString("suplemento"));

                                        String lastName = json_data.getString("suplemento");
                                        allCategoriesLastName.add(lastName);
                                        if (!filterProducts.containsKey(lastName)) {
                                            ArrayList<String> aux = new ArrayList<>();
                                            aux.add("Todas as Marcas");
                                            filterProducts.put(lastName, aux);
                                        }
                                    }

                                    // Re-evaluated after each entry, so the final choice reflects
                                    // the whole list. With any recommended category the first tab
                                    // opens; otherwise the second tab opens with the
                                    // no-recommendation text.
                                    if (planType == 1) {
                                        if (allRecomendedCategories.size() > 0) {
                                            allCategories = allRecomendedCategories;
                                            title.setText("RECOMENDADO ("
                                                    + allRecomendedCategories
                                                    .size() + ")");
                                            // setCurrentTab fires the tab listener only when the
                                            // tab actually changes; the listener reassigns
                                            // allCategories and rebuilds the labels.
                                            tabhost.setCurrentTab(0);
                                            currentTab = 1;
                                        } else {
                                            title.setText("RECOMENDADO ("
                                                    + allRecomendedCategories
                                                    .size() + ")");
                                            allCategories = allProzisCategories;
                                            tabhost.setCurrentTab(1);
                                            currentTab = 2;
                                            evaluator.setText("");
                                            textViewEvaluatorString.setText("Sem suplementação recomendada");
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // When the first tab was already current, no change event fires, so
                            // the recommended labels are built here instead.
                            if (planType == 1 && currentTab == 1)
                                filter(1, allRecomendedCategories);

                            allRecomendedProducts = new ArrayList<>();

                            // Plan 2 reads the recommended product ids, and the same tab choice
                            // then runs on how many there are.
                            if (planType == 2) {
                                JSONObject mJsonResponseRecomendedNew = new JSONObject(
                                        stringResponse);
                                JSONArray jsonArrayRecomendedNew = mJsonResponseRecomendedNew
                                        .getJSONArray("getListOFRecomendations");

                                for (int i = 0; i < jsonArrayRecomendedNew.length(); i++) {
                                    JSONObject recomended = jsonArrayRecomendedNew
                                            .getJSONObject(i);
                                    allRecomendedProducts.add(recomended.getString("fk_product_id"));
                                }

                                if (allRecomendedProducts.size() > 0) {
                                    allCategories = allRecomendedProducts;
                                    title.setText("RECOMENDADO ("
                                            + allRecomendedProducts.size() + ")");
                                    tabhost.setCurrentTab(0);
                                    currentTab = 1;

                                } else {
                                    title.setText("RECOMENDADO ("
                                            + allRecomendedProducts.size() + ")");
                                    allCategories = allProzisCategories;
                                    tabhost.setCurrentTab(1);
                                    currentTab = 2;
                                    evaluator.setText("");
                                    textViewEvaluatorString.setText("Sem suplementação recomendada");

                                }
                            }

                            // Dismissed first because makeAllSugestedProductsRequest opens its own
                            // progress dialog and overwrites progressDialog.
                            progressDialog.dismiss();
                            try {
                                makeAllSugestedProductsRequest(allProzisCategories);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            // A missing category array hides the shop and the favourites item, as
                            // in the evaluation load.
                            progressDialog.dismiss();
                            mainLL.setVisibility(View.INVISIBLE);
                            canInteract = false;
                            textViewPesquisa.setVisibility(View.GONE);
                            getActivity().invalidateOptionsMenu();
                            Toast.makeText(
                                    getActivity(),
                                    "Lamentamos mas ainda não lhe foi sugerida qualquer suplementação.",
                                    Toast.LENGTH_LONG).show();
                            evaluator.setVisibility(View.INVISIBLE);
                            linearLayoutPesquisa.setVisibility(View.GONE);
                            spinner_categories.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        // Retrying here restarts from loadLastNutritionEvaluation, so the
                        // evaluation is fetched again before the categories.
                        progressDialog.dismiss();

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                getActivity());
                        // set title
                        alertDialogBuilder.setTitle("Aviso");
                        // set dialog icon
                        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                        // set dialog message
                        alertDialogBuilder
                                .setMessage(
                                        "Falhou a comunicação com o servidor.\n\nTentar novamente?")
                                .setCancelable(false)
                                .setPositiveButton("Sim",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                loadLastNutritionEvaluation();
                                            }
                                        }
                                )
                                .setNegativeButton("Não",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        // show it
                        alertDialog.show();
                    }

                });
    }

    /**
     * Third link of the chain. It posts the category names, then parses every available product
     * into mainArray, and also into recomendedProductsNewVersion for recommended ids. It reads the
     * discount, gym identifier and commission mode, and builds the brand lists for the brand
     * dialog. Example body for categories A and B: {"categorias":[{"nome":"A"},{"nome":"B"}]}.
     */
    public void makeAllSugestedProductsRequest(ArrayList<String> allCategoriesAux) throws JSONException {
        // Loading/showing bar
        progressDialog = ProgressDialog.show(getActivity(), "",
                "A carregar todos os produtos da categoria selecionada...");

        JSONArray categorias = new JSONArray();

        for (String s : allCategoriesAux) {

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("nome", s);
            categorias.put(jsonParams);

        }

        JSONObject jsonobject = new JSONObject();
        jsonobject.put("categorias", categorias);

        // Both product maps are replaced before the request is sent, so while it runs a search or
        // category pick sees empty maps, not an earlier load.
        mainArray = new LinkedHashMap<>();
        recomendedProductsNewVersion = new LinkedHashMap<>();

        StringEntity entity = new StringEntity(jsonobject.toString(), "UTF-8");
        RestClient.currentToken = getActivity().getSharedPreferences(
                "com.virtualgym", Context.MODE_PRIVATE).getString(
                "accessToken", "accessToken");
        // numSocio travels in the query string, while the categories travel in the JSON body.
        RestClient.postJson(
                getActivity(),
                Constants.BASE_URL,
                "apiProzis.php?method=getAllAvailableProzisProductsByCategory&"
                        + "numSocio=" + numSocio, entity,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        String stringResponse = "";
                        try {
                            stringResponse = new String(response, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        try {
                            JSONObject jsonResponse = new JSONObject(
                                    stringResponse);
                            if (jsonResponse.has("status")) {

                                if (jsonResponse.getInt("status") < 200
                                        || jsonResponse.getInt("status") > 299) {
                                    mAccessTokenUtilities = AccessTokenUtilities
                                            .getInstance();
                                    mAccessTokenUtilities
                                            .registerObserver(VirtualGymSupplementationActivity.this);
                                    requestToReload = 1;
                                    AccessTokenUtilities mAuxToken = (AccessTokenUtilities) mAccessTokenUtilities;
                                    mAuxToken.generateAccessToken(getActivity(),
                                            getContext(), progressDialog);
                                    return;
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            JSONObject json = new JSONObject(stringResponse);

                            // A success flag of 0 ends the load with an error dialog and leaves
                            // the product maps empty.
                            if (Integer.parseInt(json.getString("successGetAllAvailableProzisProducts")) == 0) {
                                showAlertDialogMessage("Falha no pedido","Ocorreu um erro a comunicar com o servidor.\nPor favor, tente novamente");
                                progressDialog.dismiss();
                                return;
                            } else {

                                // A null gymIdentifier means the club has not enabled the shop.
                                // Both category lists are emptied, and the tabs, search field,
                                // cart and totals are hidden.
                                if (json.isNull("gymIdentifier")) {
                                    showAlertDialogMessage("Falha no pedido", "Lamentamos mas o seu clube ainda não possui esta funcionalidade ativada.\n\nMuito em breve estrará em funcionamento.\n\nAgradecemos a sua compreensão.");
                                    canInteract = false;
                                    textViewPesquisa.setVisibility(View.GONE);
                                    getActivity().invalidateOptionsMenu();
                                    title.setText("RECOMENDADO (0)");
                                    tabhost.setVisibility(View.GONE);
                                    spinner_categories.setVisibility(View.GONE);
                                    allRecomendedCategories.clear();
                                    allProzisCategories.clear();
                                    textViewEvaluatorString.setVisibility(View.INVISIBLE);
                                    evaluator.setVisibility(View.INVISIBLE);
                                    relativeCarrinho.setVisibility(View.INVISIBLE);
                                    precoTotal.setVisibility(View.INVISIBLE);
                                    precoTotalString.setVisibility(View.INVISIBLE);

                                    progressDialog.dismiss();
                                    return;
                                }

                                // descontoClientes is a percentage: 15 gives discount 0.15 and the
                                // dialog title "Desconto de 15%". Without the field the discount
                                // is reset to zero.
                                if (json.has("descontoClientes")) {
                                    double discountPercentagem = json.getDouble("descontoClientes");
                                    discount = discountPercentagem / 100;
                                    DecimalFormat df = new DecimalFormat("0");
                                    if (discount > 0) {
                                        showAlertDialogMessage("Desconto de " + (df.format(discountPercentagem)) + "%", "Usufrua já do nosso desconto de " + (df.format(discountPercentagem)) + "% em todos os produtos de suplementação.\n\nAproveite e faça já a sua encomenda.");
                                    }
                                } else {
                                    discount = 0;
                                }

                                SharedPreferences prefs = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

                                // commissionMode is stored for other screens, with "0" when the
                                // server sends null or omits the field; isNull is true in both
                                // cases.
                                if (!json.isNull("commissionMode"))
                                    prefs.edit().putString("commissionMode", json.getString("commissionMode")).apply();
                                else
                                    prefs.edit().putString("commissionMode", "0").apply();

                                gymIdentifier = json.getString("gymIdentifier");


                                JSONObject json_results = new JSONObject(stringResponse);
                                JSONArray json_UserData = json_results
                                        .getJSONArray("getAllAvailableProzisProducts");

                                for (int i = 0; i < json_UserData.length(); i++) {

                                    JSONObject json_data = json_UserData
                                            .getJSONObject(i);
                                    // Cart reference, flavour position and first-time value start
                                    // at 0 and the sale flavour at "0". The constructor sets the
                                    // quantity to "1".
                                    ListViewItem newProduct = new ListViewItem(
                                            json_data
                                                    .getString("product_classification"),
                                            json_data.getString("product_id"),
                                            json_data.getString("product_sku"),
                                            json_data.getString("product_flavor"),
                                            json_data.getString("product_image1"),
                                            json_data.getString("product_brand"),
                                            json_data.getString("product_title"),
                                            json_data
                                                    .getString("product_description_long"),
                                            json_data.getString("product_price"),
                                            json_data.getString("favoritos"),
                                            0,
                                            0,
                                            0,
                                            "0");

                                    // Recommended variants are grouped by product id here, in
                                    // addition to being stored in mainArray below.
                                    if(allRecomendedProducts.contains(newProduct.product_id)){
                                        if(recomendedProductsNewVersion.containsKey(newProduct.product_id)){
                                            recomendedProductsNewVersion.get(newProduct.product_id).add(newProduct);
                                        }else{
                                            ArrayList<ListViewItem> aux = new ArrayList<>();
                                            aux.add(newProduct);
                                            recomendedProductsNewVersion.put(newProduct.product_id, aux);
                                        }

                                    }

                                    // Variants are grouped by classification and then by product
                                    // id, so one list row holds every variant of a product.
                                    if (mainArray.containsKey(newProduct.product_classification)) {
                                        if (mainArray.get(newProduct.product_classification).containsKey(newProduct.product_id)) {
                                            mainArray.get(newProduct.product_classification).get(newProduct.product_id).add(newProduct);
                                        } else {
                                            ArrayList<ListViewItem> aux2 = new ArrayList<>();
                                            aux2.add(newProduct);
                                            mainArray.get(newProduct.product_classification).put(newProduct.product_id, aux2);
                                        }
                                    } else {
                                        LinkedHashMap<String, ArrayList<ListViewItem>> aux = new LinkedHashMap<>();
                                        ArrayList<ListViewItem> aux2 = new ArrayList<>();
                                        aux2.add(newProduct);
                                        aux.put(newProduct.product_id, aux2);
                                        mainArray.put(newProduct.product_classification, aux);
                                    }

                                    // The favourite brand list restarts whenever the
                                    // classification differs from the previous product's, which
                                    // assumes products of one classification arrive together. Only
                                    // favourite products add brands, and a brand is never added
                                    // twice.
                                    if (!lastName.equals(json_data.getString("product_classification"))) {
                                        arrayBrands = new ArrayList<>();
                                        arrayBrands.add("Todas as Marcas");
                                        if (newProduct.favoritos.equals("1")) {
                                            arrayBrands.add(json_data.getString("product_brand"));
                                        }
                                    } else if (newProduct.favoritos.equals("1")) {
                                        if (!arrayBrands.contains(json_data.getString("product_brand")))
                                            arrayBrands.add(json_data.getString("product_brand"));
                                    }

                                    lastName = newProduct.product_classification;

                                    // filterProducts.get(lastName) needs the entry seeded by
                                    // loadSupplementationCategoriesOfFoodPlan, so each product
                                    // classification must equal one of the category names that
                                    // were sent.
                                    if (!filterProducts.get(lastName)
                                            .contains(newProduct.brand)) {
                                        filterProducts.get(lastName).add(newProduct.brand);
                                    }

                                    // For a favourite product, the category maps to the current
                                    // arrayBrands list whether or not it already had an entry.
                                    // Non-favourite products leave filterProductsFav unchanged.
                                    if (!filterProductsFav.containsKey(lastName)) {
                                        if (newProduct.favoritos.equals("1"))
                                            filterProductsFav.put(lastName, arrayBrands);
                                    } else {
                                        if (newProduct.favoritos.equals("1")) {
                                            filterProductsFav.put(lastName, arrayBrands);
                                        }
                                    }
                                }

                                // An empty product list hides the shop, in the same way as a
                                // missing recommendation.
                                if (json_UserData.length() == 0) {
                                    mainLL.setVisibility(View.INVISIBLE);
                                    canInteract = false;
                                    textViewPesquisa.setVisibility(View.GONE);
                                    getActivity().invalidateOptionsMenu();
                                    Toast.makeText(
                                            getActivity(),
                                            "Lamentamos mas ainda não lhe foi sugerida qualquer suplementação.",
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    mainLL.setVisibility(View.VISIBLE);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception while parsing, including a missing field or an
                            // unparsable flag, ends here with the generic error dialog.
                            showAlertDialogMessage("Falha no pedido","Ocorreu um erro a comunicar com o servidor.\nPor favor, tente novamente");
                        }

                        // Reached after a parse or after the catch, but not after the two returns
                        // above. For plan 2 with recommendations, the recommended products are
                        // listed right away with the saved evaluator nickname.
                        if ((planType == 2) && (allRecomendedProducts.size() > 0)) {
                            SharedPreferences prefs = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
                            if (allRecomendedProducts.size() > 0) {
                                evaluator.setText(prefs.getString("nickName", ""));
                                textViewEvaluatorString.setText("Recomendadas por:");
                            } else {
                                evaluator.setText("");
                                textViewEvaluatorString.setText("Sem suplementação recomendada");
                            }
                            spinner_categories.setVisibility(View.GONE);
                            listViewSupplementation.setVisibility(View.VISIBLE);
                            addAdapterToListView(recomendedProductsNewVersion);
                        }

                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        showAlertDialogMessage("Falha de Comunicação", "Lamentamos, houve um problema de comunicação com o servidor.\n\nPor favor, tente novamente.");
                        progressDialog.dismiss();
                    }

                });

    }

    /**
     * Rebuilds the category dialog labels from arrayCategorias, using the text after the last ">".
     * When two entries of allCategories share that text, the first segment is appended in
     * brackets. Example: "Sports > Protein" and "Food > Protein" become "Protein (Sports)" and
     * "Protein (Food)", while "Sports > Creatine" stays "Creatine". Both tab values build the
     * labels the same way, and every caller first points allCategories at the list it passes.
     */
    public void filter(int tab, ArrayList<String> arrayCategorias) {

        allCategoriesLastName.clear();
        spinner_categories.setText("Selecionar uma categoria");
        // The brand button is cleared and hidden until a category is chosen.
        spinner_brands.setText("");
        spinner_brands.setVisibility(View.INVISIBLE);

        if (tab == 1) {

            for (String nomeCompletoCategoria : arrayCategorias) {
                String category[] = nomeCompletoCategoria.split(Pattern.quote(">"));
                String lastName = category[category.length - 1].trim();
                if (verificarRepetidos(lastName))
                    lastName = category[category.length - 1].trim() + " (" + category[0].trim() + ")";

                allCategoriesLastName.add(lastName);
            }
        } else {
            for (String nomeCompletoCategoria : arrayCategorias) {
                String category[] = nomeCompletoCategoria.split(Pattern.quote(">"));
                String lastName = category[category.length - 1].trim();
                if (verificarRepetidos(lastName))
                    lastName = category[category.length - 1].trim() + " (" + category[0].trim() + ")";

                allCategoriesLastName.add(lastName);
            }
        }
    }

    /**
     * Counts the entries of allCategories whose last segment equals aux and returns true as soon
     * as a second one is found; zero or one match gives false. Example: with "Sports > Protein"
     * and "Food > Protein", "Protein" returns true on the second entry.
     */
    public boolean verificarRepetidos(String aux) {
        boolean existeRepetidos = false;
        int count = 0;

        for (String nomeCategoria : allCategories) {
            String category[] = nomeCategoria.split(Pattern.quote(">"));
            String lastName = category[category.length - 1].trim();

            if (aux.equals(lastName)) {
                if (count == 1) {
                    return true;
                }
                count++;
            }
        }
        return existeRepetidos;
    }

    /**
     * Shows the category labels in a dialog and lists the picked category. The picked index is
     * used on allCategories, so the labels must keep the same order and count as allCategories.
     * Each label is split on ">" again; a label without ">" splits into itself.
     */
    public void chooseCategory() {

        ArrayList<String> nomeSpiner = new ArrayList<>();

        if (allCategoriesLastName != null) {
            for (String nomeCompletoCategoria : allCategoriesLastName) {
                String category[] = nomeCompletoCategoria.split(Pattern.quote(">"));
                String lastName = category[category.length - 1].trim();
                if (verificarRepetidos(lastName))
                    lastName = category[category.length - 1].trim() + " (" + category[0].trim() + ")";

                nomeSpiner.add(lastName);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle("Escolha uma Categoria")
                    .setItems(nomeSpiner.toArray(new CharSequence[nomeSpiner.size()]), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LinkedHashMap<String, ArrayList<ListViewItem>> itemAux = new LinkedHashMap<>();
                            // The category's product-id map is taken from mainArray by the full
                            // category string and copied into a new map before it is listed.
                            itemAux.putAll(mainArray.get(allCategories.get(which)));
                            addAdapterToListView(itemAux);
                            nomeCategoriaSelecionada = allCategories.get(which).toString();

                            spinner_categories.setText(nomeSpiner.get(which));
                            spinner_brands.setText("Todas as Marcas");
                            listViewSupplementation.setVisibility(View.VISIBLE);
                            spinner_brands.setVisibility(View.VISIBLE);

                            // The brand text was just set to "Todas as Marcas", so the adapter is
                            // filtered by that label with the current favourites flag. An empty
                            // result then shows the toast.
                            if (spinner_brands.getText().toString()
                                    .equals("Todas as Marcas")) {
                                adapter.filter(spinner_brands.getText()
                                        .toString(), favoritos);
                            } else {
                                adapter.filter(allCategories.get(which)
                                        .toString(), favoritos);
                            }

                            if (adapter.getCount() == 0)
                                Toast.makeText(getActivity(), "Não possui nenhuma marca deste produto marcada como favorito",
                                        Toast.LENGTH_LONG).show();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Offers the brands of the selected category, only the favourite brands while the favourites
     * filter is on, and filters the list by the chosen label. When the list is empty, a toast says
     * no brand is marked as favourite and no dialog opens.
     */
    public void chooseBrand() {
        ArrayList<String> list;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (adapter.getCount() == 0) {
            Toast.makeText(getActivity(), "Não possui nenhuma marca deste produto marcada como favorito", Toast.LENGTH_LONG)
                    .show();
        } else {
            if (favoritos)
                list = filterProductsFav.get(nomeCategoriaSelecionada);
            else
                list = filterProducts.get(nomeCategoriaSelecionada);

            builder.setTitle("Escolha uma Marca").setItems(list.toArray(new CharSequence[list.size()]), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    spinner_brands.setText((list.get(which)));
                    adapter.filter(spinner_brands.getText().toString(), favoritos);
                }
            });
            builder.create().show();
        }
    }

    /**
     * Keeps the menu so startSecondActivity can hide or show the favourites item. The item is
     * visible only while canInteract is true, and invalidateOptionsMenu calls re-run this.
     */
    public void onCreateOptionsMenu(final Menu menu,
                                    final MenuInflater inflater) {
        this.inflater = inflater;
        this.menu = menu;
        inflater.inflate(R.menu.supplementation_menu, menu);

        menu.findItem(R.id.supplementation_favoritos).setVisible(canInteract);
    }

    /**
     * The favourites item switches between all products and favourite products only. It acts only
     * when a list is showing, on plan 2's recommended tab or after a category pick, and only while
     * the search field is empty. mTitle records the current state and the icon shows it.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Handle item selection

            case R.id.supplementation_favoritos:
                if (((planType == 2 && currentTab == 1) || !spinner_categories
                        .getText().equals("Selecionar uma categoria"))) {
                    if (textViewPesquisa.getText().toString().length() != 0) {
                        item
                                .setIcon(R.drawable.not_favorite_bar_button);
                        Toast.makeText(getActivity(), "Impossível", Toast.LENGTH_SHORT).show();
                    } else if (mTitle
                            .equals(MenuTitles.title_Lista_Suplementacao)) {
                        item.setIcon(R.drawable.favorite_bar_button);
                        mTitle = getString(R.string.title_Lista_Suplementacao_fav);
                        startFavFilter();
                    } else {
                        item
                                .setIcon(R.drawable.not_favorite_bar_button);
                        mTitle = MenuTitles.title_Lista_Suplementacao;
                        stopFavFilter();
                    }
                } else {
                    item
                            .setIcon(R.drawable.not_favorite_bar_button);
                    Toast.makeText(getActivity(), "Escolha uma categoria...", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Shared one-button alert with the alert icon; Ok only closes it.
     */
    private void showAlertDialogMessage(String title, String message) {

        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int id) {
                // Do nothing
            }
        });

        // Set the alert dialog icon
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // 3. Get the AlertDialog from create()
        AlertDialog alertDialog = builder.create();

        alertDialog.show();

    }

    /**
     * Shows the image at the given address in a dialog, loading it through
     * ImageLoaderSupplementationProducts with the application context.
     */
    public void showImageDialog(String image) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.image_dialog, null);
        ImageView iv = (ImageView) view.findViewById(R.id.image);
        ImageLoaderSupplementationProducts imageLoader = new ImageLoaderSupplementationProducts(getActivity().getApplicationContext());
        imageLoader.DisplayImage(image, iv);

        builder.setView(view);
        AlertDialog dialog = builder.create();

        // Display the custom alert dialog on interface
        dialog.show();
    }

    /**
     * Replaces the main list adapter with one over items, and rebuilds the cart adapter over the
     * two cart maps, both with the current discount. It then reattaches the tap handler that adds
     * a product to the cart.
     */
    public void addAdapterToListView(
            LinkedHashMap<String, ArrayList<ListViewItem>> items) {
        adapter = new CustomListViewSupplementationProductsAdapter(
                getActivity(), items, discount);
        listViewSupplementation.setAdapter(adapter);

        secondAdapter = new CustomListViewSupplementationProductsAdapter(getActivity(),
                shoppingcart, selectedshoppingcart, discount);
        listViewSecondSupplementation.setAdapter(secondAdapter);
        listViewSupplementation
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // Fazer batota...
                        varRef = varRef + 1;

                        // CLICA NUM ITEM TENHO DE VER SE TENHO PRECOS DIFERENTES
                        // chave: campo de referencia + id

                        // Criar imageview pequenina, saca desenho dela e pousa la
                        ArrayList<ListViewItem> aux = (ArrayList<ListViewItem>) listViewSupplementation.getAdapter().getItem(position);
                        // A small copy of the row's image flies from the row towards the cart icon
                        // while shrinking. Fill-after keeps it at its end state once the
                        // animations finish.
                        ImageView small = (ImageView) rootView.findViewById(R.id.itemImageViewProductSmall);
                        ImageView imageproduct = (ImageView) view.findViewById(R.id.itemImageViewProduct);
                        small.setImageDrawable(imageproduct.getDrawable());
                        DisplayMetrics dm = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay()
                                .getMetrics(dm);
                        int statusBarOffset = dm.heightPixels
                                - rootView.getMeasuredHeight();
                        int[] originalPos = new int[2];
                        imageproduct.getLocationOnScreen(originalPos);
                        int[] finalPos = new int[2];
                        rootView.findViewById(R.id.carrinho)
                                .getLocationOnScreen(finalPos);
                        TranslateAnimation anim = new TranslateAnimation(
                                originalPos[0],
                                rootView.findViewById(R.id.carrinho).getX() + 40,
                                originalPos[1] - 130,
                                rootView.findViewById(R.id.carrinho).getY());
                        // Scales from a factor of 90 to 0 on both axes over 1200 ms, while the
                        // move takes 1000 ms. The AnimationSet is told to share one interpolator.
                        ScaleAnimation animScale = new ScaleAnimation(90, 0, 90,
                                0);
                        animScale.setDuration(1200);
                        anim.setDuration(1000);
                        anim.setFillAfter(true);

                        AnimationSet animSet = new AnimationSet(true);
                        animSet.setFillAfter(true);
                        animSet.addAnimation(animScale);
                        animSet.addAnimation(anim);
                        small.setVisibility(View.VISIBLE);
                        small.startAnimation(animSet);

                        // Adicionar ao carrinho o preco maximo
                        ArrayList<ListViewItem> aux2 = new ArrayList<>();
                        // The highest-priced variant becomes the one bought for this tap; the
                        // strict comparison keeps the first of equal prices. Example: prices
                        // 12.00, 15.00, 15.00 select the second variant. Every variant is also
                        // copied and tagged with varRef into the list stored in shoppingcart.
                        float maxprice = -1;
                        ListViewItem l;
                        for (int i = 0; i < aux.size(); i++) {
                            if (maxprice < Float.parseFloat(aux.get(i).price)) {
                                maxprice = Float.parseFloat(aux
                                        .get(i).price);
                                // The list's own variant object is stored here, while shoppingcart
                                // receives copies.
                                selectedshoppingcart.put(String.valueOf(varRef), aux.get(i));
                            }
                            l = new ListViewItem(aux.get(i));
                            l.setCampoReferencia(varRef);
                            aux2.add(l);
                        }

                        shoppingcart.put(String.valueOf(varRef), aux2);

                        // Preco e quantidades

                        secondAdapter.notifyDataSetChanged();
                        // The totals are redrawn at once, so the checkout button changes look as
                        // soon as the undiscounted total reaches 20.
                        updateCarrinhoDados();

                        shoppingcart.size();

                    }
                });
    }

    /**
     * Switches to the product screen when valor is 1. Any other value opens the cart screen if the
     * cart has entries, or shows a notice and stays on the product screen if it is empty. It uses
     * menu, so onCreateOptionsMenu must have run first.
     */
    public void startSecondActivity(int valor) {

        if (valor == 1) {
            // valor == 1, Voltar de segundo para primeiro Ecra
            // Layout primeiro
            firstLL.setVisibility(View.VISIBLE);
            secondLL.setVisibility(View.GONE);
            linearLayoutPesquisa.setVisibility(View.VISIBLE);
            menu.findItem(R.id.supplementation_favoritos).setVisible(true);
            ((MainActivity) getActivity()).restore();
            currentScreen = 1;
            // The title is set only on KitKat and later, where java.util.Objects is available.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                Objects.requireNonNull(((MainActivity) getActivity()).getSupportActionBar()).setTitle("Suplementação");

            // The tabs stay hidden while search text is present, matching the text watcher.
            if (textViewPesquisa.getText().toString().length() != 0)
                tabhost.setVisibility(View.GONE);
            else
                tabhost.setVisibility(View.VISIBLE);

        } else if (shoppingcartSize() > 0) { // Size do shopping maior do que 0
            // Layout segundo
            firstLL.setVisibility(View.GONE);
            secondLL.setVisibility(View.VISIBLE);
            linearLayoutPesquisa.setVisibility(View.GONE);
            menu.findItem(R.id.supplementation_favoritos).setVisible(false);
            // Installs the up indicator captured in onViewCreated.
            ab.setHomeAsUpIndicator(drawable);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                Objects.requireNonNull(((MainActivity) getActivity()).getSupportActionBar()).setTitle("Lista de Compras");

            currentScreen = 2;
        } else {
            showAlertDialogMessage("O seu carrinho encontra-se vazio.",
                    "Para visualizar a sua lista de compras, adicione todos os produtos que desejar ao seu carrinho.");

            if (textViewPesquisa.getText().toString().length() != 0) {
                tabhost.setVisibility(View.GONE);
            } else {
                tabhost.setVisibility(View.VISIBLE);
            }

            menu.findItem(R.id.supplementation_favoritos).setVisible(true);
            ((MainActivity) getActivity()).restore();

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                Objects.requireNonNull(((MainActivity) getActivity()).getSupportActionBar()).setTitle("Suplementação");
            currentScreen = 1;
        }
    }

    // Elimina produto
    public void removerProductShoppingCart(ListViewItem item) {
        // Removo o item pela chave se ele so tiver uma, qd modificar,
        // tambem
        // tenho q remover daqui
        shoppingcart.remove(String.valueOf(item.campoRerencia));
        // Both maps share the cart key stored in campoRerencia, so one tap's entry leaves both
        // maps together. The item's flavour position is reset to 0.
        selectedshoppingcart.remove(String.valueOf(item.campoRerencia));
        item.setPosicaoSabor(0);
        // Nao remover todos com aquela referencia porque nao sao todos que
        // estao na hashmap!!
        secondAdapter.notifyDataSetChanged();
        // Atualizar precoTotal
        if (shoppingcartSize() == 0) {
            // Emptying the cart returns to the product screen.
            startSecondActivity(1);
        }
        updateCarrinhoDados();
    }

    /**
     * Asks the server to mark item as a favourite. item.favoritos is only written on a failure,
     * where it goes back to "0" and the list is redrawn; a success leaves the item unchanged.
     */
    public void add2Fav(final ListViewItem item) {

        JSONObject jsonParams = new JSONObject();
        StringEntity entity = null;
        try {
            jsonParams.put("fk_numSocio", numSocio);
            jsonParams
                    .put("product_id", item.product_id);
            entity = new StringEntity(jsonParams.toString(), "UTF-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        RestClient.currentToken = getActivity()
                .getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE)
                .getString("accessToken", "accessToken");
        RestClient.postJson(
                getActivity(),
                Constants.BASE_URL,
                "apiProzis.php?method=addProductProzisToFavorites",
                entity, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        String stringResponse = "";
                        try {
                            stringResponse = new String(response, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        try {
                            JSONObject jsonResponse = new JSONObject(
                                    stringResponse);
                            // A token failure stores code 2 and the item so onTokenChange can
                            // repeat this call.
                            if (jsonResponse.has("status")) {

                                if (jsonResponse.getInt("status") < 200
                                        || jsonResponse.getInt("status") > 299) {
                                    mAccessTokenUtilities = AccessTokenUtilities
                                            .getInstance();
                                    mAccessTokenUtilities
                                            .registerObserver(VirtualGymSupplementationActivity.this);
                                    requestToReload = 2;
                                    itemToReload = item;
                                    AccessTokenUtilities mAuxToken = (AccessTokenUtilities) mAccessTokenUtilities;
                                    mAuxToken.generateAccessToken(getActivity(),
                                            getContext(), progressDialog);
                                    return;
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        try {
                            JSONObject json = new JSONObject(stringResponse);

                            if (Integer.parseInt(json
                                    .getString("successAddProductProzisToFavorites")) == 0) {
                                showAlertDialogMessage(
                                        "Falha a adicionar aos Favoritos",
                                        "Não foi possível adicionar \""
                                                + item.name
                                                + "\" aos favoritos \n"
                                                + "Por favor, tente novamente.");
                                item.favoritos = "0";
                                adapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {


                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        showAlertDialogMessage(
                                "Falha a adicionar aos Favoritos",
                                "Não foi possível adicionar \"" + item.name
                                        + "\" aos favoritos \n"
                                        + "Por favor, tente novamente.");
                        item.favoritos = "0";
                        adapter.notifyDataSetChanged();
                    }

                });

    }

    /**
     * Asks the server to remove item from the favourites. On a refusal or transport failure
     * item.favoritos goes back to "1" and the list is redrawn, and a token failure stores code 3
     * with the item for replay.
     */
    public void removeFromFav(final ListViewItem item) {

        JSONObject jsonParams = new JSONObject();
        StringEntity entity = null;
        try {
            jsonParams.put("fk_numSocio", numSocio);
            jsonParams
                    .put("product_id", item.product_id);
            entity = new StringEntity(jsonParams.toString(), "UTF-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        RestClient.currentToken = getActivity()
                .getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE)
                .getString("accessToken", "accessToken");
        RestClient.postJson(
                getActivity(),
                Constants.BASE_URL,
                "apiProzis.php?method=removeProductProzisFromFavorites",
                entity, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        String stringResponse = "";
                        try {
                            stringResponse = new String(response, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        try {
                            JSONObject jsonResponse = new JSONObject(
                                    stringResponse);
                            if (jsonResponse.has("status")) {

                                if (jsonResponse.getInt("status") < 200
                                        || jsonResponse.getInt("status") > 299) {
                                    mAccessTokenUtilities = AccessTokenUtilities
                                            .getInstance();
                                    mAccessTokenUtilities
                                            .registerObserver(VirtualGymSupplementationActivity.this);
                                    requestToReload = 3;
                                    itemToReload = item;
                                    AccessTokenUtilities mAuxToken = (AccessTokenUtilities) mAccessTokenUtilities;
                                    mAuxToken.generateAccessToken(getActivity(),
                                            getContext(), progressDialog);
                                    return;
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        try {
                            JSONObject json = new JSONObject(stringResponse);

                            if (Integer
                                    .parseInt(json
                                            .getString("successRemoveProductProzisFromFavorites")) == 0) {
                                showAlertDialogMessage(
                                        "Falha ao remover dos Favoritos",
                                        "Não foi possível remover \""
                                                + item.name
                                                + "\" dos favoritos \n"
                                                + "Por favor, tente novamente.");
                                item.favoritos = "1";
                                adapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        showAlertDialogMessage(
                                "Falha ao remover dos Favoritos",
                                "Não foi possível remover \"" + item.name
                                        + "\" dos favoritos \n"
                                        + "Por favor, tente novamente.");
                        item.favoritos = "1";
                        adapter.notifyDataSetChanged();
                    }

                });
    }

    /**
     * Turns the favourites flag off and reapplies the adapter filter with the current brand label.
     */
    public void stopFavFilter() {
        favoritos = false;
        adapter.filter(spinner_brands.getText().toString(), favoritos);
        adapter.notifyDataSetChanged();
    }

    /**
     * Turns the favourites flag on and reapplies the adapter filter with the current brand label.
     */
    public void startFavFilter() {
        favoritos = true;
        adapter.filter(spinner_brands.getText().toString(), favoritos);
        adapter.notifyDataSetChanged();
    }

    //Classes de dados

    public class ListViewItem {
        /**
         * One product variant (flavour, SKU, price) as received from the product request. Values
         * are kept as strings and parsed wherever they are summed.
         */
        public String product_classification;
        public String name;
        public boolean selected;
        public String product_id;
        public String brand;
        public String description;
        public String image;
        public String price;
        /**
         * Quantity as a whole-number string: "1" for loaded products and "0" for cart copies.
         */
        public String quantidade;
        /**
         * "0" for products built from the server response, "1" for the copies made for the cart
         * list.
         */
        public String shopping;
        /**
         * "1" marks a favourite. add2Fav and removeFromFav reset it when a change fails.
         */
        public String favoritos;
        public String product_sku;
        public String product_flavor;


        /**
         * campoRerencia is the varRef key of the cart entry an item belongs to;
         * removerProductShoppingCart uses it to find both map entries. posicaoSabor is reset to 0
         * on removal.
         */
        public int campoRerencia, posicaoSabor;
        public int valorprimeiraVez;
        public String produtoVendaSabor;

        /**
         * Builds a variant from server fields with quantity "1" and shopping "0"; the four
         * trailing values are stored unchanged.
         */
        public ListViewItem(String productclassification, String productid,
                            String productsku, String productflavor, String img, String bran, String nam, String desc,
                            String pri, String fav, int campoRerencia, int posicaoSabor, int valorprimeiraVez, String produtoVendaSabor) {
            product_classification = productclassification;
            product_id = productid;
            product_sku = productsku;
            product_flavor = productflavor;
            image = img;
            brand = bran;
            name = nam;
            description = desc;
            price = pri;
            quantidade = "1";
            shopping = "0";
            favoritos = fav;
            this.campoRerencia = campoRerencia;
            this.posicaoSabor = posicaoSabor;
            this.valorprimeiraVez = valorprimeiraVez;
            this.produtoVendaSabor = produtoVendaSabor;

        }

        /**
         * Copy used for cart entries: the same product data and reference fields, but quantity
         * "0", shopping "1" and not selected. onItemClick then sets the cart reference on it.
         */
        public ListViewItem(ListViewItem original) {
            product_classification = original.product_classification;
            product_id = original.product_id;
            product_sku = original.product_sku;
            product_flavor = original.product_flavor;
            image = original.image;
            brand = original.brand;
            name = original.name;
            selected = false;
            description = original.description;
            price = original.price;
            quantidade = "0";
            shopping = "1";

            favoritos = original.favoritos;

            this.campoRerencia = original.campoRerencia;
            this.posicaoSabor = original.posicaoSabor;
            this.valorprimeiraVez = original.valorprimeiraVez;
            this.produtoVendaSabor = original.produtoVendaSabor;

        }

        public void setCampoReferencia(int campoRerencia) {
            this.campoRerencia = campoRerencia;
        }

        public void setPosicaoSabor(int posicaoSabor) {
            this.posicaoSabor = posicaoSabor;
        }

        public void setValorprimeiraVez(int valorprimeiraVez) {
            this.valorprimeiraVez = valorprimeiraVez;
        }
        public void setProdutoVendaSabor(String produtoVendaSabor) {
            this.produtoVendaSabor = produtoVendaSabor;
        }
    }

    /**
     * Receives the outcome of a token refresh. A result of 1 replays the pending request and then
     * clears requestToReload, so a later refresh does not repeat it; code 1 restarts the whole
     * chain, not just the request that failed. Any other result logs the user out through
     * MainActivity.
     */
    @Override
    public void onTokenChange(Integer res) {
        if (res == 1) {
            if (requestToReload != null) {
                if (requestToReload == 1)
                    loadLastNutritionEvaluation();
                if (requestToReload == 2 && itemToReload != null) {
                    add2Fav(itemToReload);
                    itemToReload = null;
                }
                if (requestToReload == 3 && itemToReload != null) {
                    removeFromFav(itemToReload);
                    itemToReload = null;
                }
            }
            requestToReload = null;
        } else {
            // Deu erro, ecra login com mensagem
            ((MainActivity) (getActivity())).logout();
        }
    }
}
