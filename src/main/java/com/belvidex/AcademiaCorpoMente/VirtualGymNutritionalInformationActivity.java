/*
 * Shows nutrition details for either a single food or a whole recipe, on two tabs: one for cooking
 * and one for eating. onCreate reads the intent extras. If a "json" extra is present, readJson
 * parses it at once; otherwise getMealInformation fetches the same structure from the nutrition
 * API and hands it to readJson. readJson fills the meal and nutrition lists and the recipe fields,
 * then calls configLayout, which builds the cooking tab (recipes only) and the eating tab, and
 * correctLayout pads the content to the screen height. When the server reports a non-2xx status,
 * the activity registers as a token observer, and onTokenChange either repeats the fetch or sends
 * the user back to login.
 */
package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.lazyImages.ImageLoaderRecipeDetails;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.ListaPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.Meal;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements the image loader's display callback, so the loader can call displayImage
 * when the recipe picture is ready, and TokenObserver, so onTokenChange is called once an access
 * token renewal has finished.
 */
@SuppressLint("SetTextI18n")
public class VirtualGymNutritionalInformationActivity extends AppCompatActivity implements ImageLoaderRecipeDetails.AsyncImageDisplay, TokenObserver {

    /**
     * The tab tags also serve as the visible tab labels, because getTabIndicator writes the tag
     * string into the indicator text.
     */
    private static final String TAB_1_TAG = "COZINHAR";
    private static final String TAB_2_TAG = "COMER";

    public static int pos = 0;

    ProgressDialog progressDialog;

    ScrollView scrollView;
    LinearLayout linearLayoutMain;
    LinearLayout linearLayoutPreparationTitle;
    LinearLayout linearLayoutPreparation;
    LinearLayout linearLayoutIngredientsTableTitle;
    LinearLayout linearLayoutNutritionOverviewRow3;
    LinearLayout linearLayoutNutritionOverviewRow4;
    LinearLayout prepare;
    LinearLayout eat;
    ListView listViewIngredients;
    ListView listViewNutritionalFacts;

    /**
     * Holds the tab strip (android.R.id.tabs) as a plain View, so configManualDimensions can set
     * its height before the tabs are built.
     */
    View TabWidget;

    TextView textViewSubTitle;
    TextView textViewTempo;
    TextView textViewCozedura;
    TextView textViewPreparation;
    TextView textViewDoses;

    TextView textViewDosesTotal;
    TextView textViewDosesTotalGrams;

    TextView textViewOverViewCal;
    TextView textViewOverViewProt;
    TextView textViewOverViewCarb;
    TextView textViewOverViewLip;
    TextView textViewDosesToEat;
    TextView textViewDosesToEatGrams;

    ImageView imageViewRecipe;
    ImageView imageViewShowImage;
    ImageView imageViewDoseTotal;
    ImageView imageViewInfo;

    View viewCorrectLayout;

    RadioGroup radioButtonReference;
    RadioButton radioButton100g;
    RadioButton radioButtonDose;
    RadioButton radioButtonTotal;

    /**
     * Which of the two ids is set decides the mode: with a food id and no recipe id the screen
     * shows one food and hides the cooking tab; with a recipe id it shows ingredients, preparation
     * and recipe totals.
     */
    private String fk_idAlimentos = null;
    private String fk_idReceitas = null;
    private String idOpcoesRefeicoes = null;
    private String nomeRefeicao = null;
    private String nomeOpcao = null;
    private String nomeAlimento = null;
    private String nomeReceita = null;
    /**
     * When set, the data came from a parent recipe screen as a one-ingredient response, so no
     * network request is made and the "total" reference option is offered.
     */
    private String json = null;
    private String preparation = null;
    private String preparationTime = null;
    /**
     * Starts from the intent extra, but readJson overwrites it when the response carries
     * "doseTotal"; together with dosesToEat it scales the grams shown for the eaten portion.
     */
    private String doses = null;
    private String dosesToEat = null;
    /**
     * Recipe weight in grams from "quantidadeTotalReceita"; when present it replaces the first
     * ingredient's grams as the base of the portion calculation.
     */
    private String recipeTotal = null;
    private String cookingTime = null;
    private String doseInformation = null;
    /**
     * Stays true unless the response says otherwise, so a recipe response without "imagemExiste"
     * still tries to load its picture.
     */
    private boolean imagemExiste = true;
    private Integer idImagem;

    /**
     * One entry per row of "getFoodMealInformations": each ingredient for a recipe, or the single
     * food in food mode. readJson only ever appends to this list.
     */
    private ArrayList<Meal> meals = new ArrayList<>();
    /**
     * For a recipe this holds the totals from "getRecipeNutritionInformation". In food mode,
     * configLayout replaces it with the single meal's own list, so both names then refer to the
     * same list object.
     */
    private ArrayList<Meal.NutritionInfo> nutritionInfos = new ArrayList<>();

    /**
     * Assigned only when a response asks for a token renewal, at the moment this activity
     * registers itself as an observer.
     */
    private Subject mAccessTokenUtilities;

    /**
     * Must run after setContentView and before configManualDimensions or configTabs, since both of
     * those read the fields it assigns.
     */
    public void importAssests() {
        listViewIngredients = findViewById(R.id.listViewIngredients);
        listViewNutritionalFacts = findViewById(R.id.listViewNutritionalFacts);

        linearLayoutIngredientsTableTitle = findViewById(R.id.linearLayoutIngredientsTableTitle);
        linearLayoutPreparationTitle = findViewById(R.id.linearLayoutPreparationTitle);
        linearLayoutPreparation = findViewById(R.id.linearLayoutPreparation);
        linearLayoutMain = findViewById(R.id.linearLayoutMain);
        linearLayoutNutritionOverviewRow3 = findViewById(R.id.linearLayoutNutritionOverviewRow3);
        linearLayoutNutritionOverviewRow4 = findViewById(R.id.linearLayoutNutritionOverviewRow4);

        textViewSubTitle = findViewById(R.id.textViewSubTitle);
        prepare = findViewById(R.id.prepare);
        eat = findViewById(R.id.eat);
        textViewDoses = findViewById(R.id.textViewDoses);
        textViewTempo = findViewById(R.id.textViewTempo);
        textViewCozedura = findViewById(R.id.textViewCozedura);
        textViewDosesTotalGrams = findViewById(R.id.textViewDosesTotalGrams);
        textViewDosesTotal = findViewById(R.id.textViewDosesTotal);
        textViewPreparation = findViewById(R.id.textViewPreparation);
        textViewOverViewProt = findViewById(R.id.textViewOverViewProt);
        textViewOverViewCarb = findViewById(R.id.textViewOverViewCarb);
        textViewOverViewLip = findViewById(R.id.textViewOverViewLip);
        textViewOverViewCal = findViewById(R.id.textViewOverViewCal);
        textViewDosesToEat = findViewById(R.id.textViewDosesToEat);
        textViewDosesToEatGrams = findViewById(R.id.textViewDosesToEatGrams);

        imageViewRecipe = findViewById(R.id.imageViewRecipe);
        imageViewShowImage = findViewById(R.id.imageViewShowImage);
        imageViewDoseTotal = findViewById(R.id.imageViewDoseTotal);
        imageViewInfo = findViewById(R.id.imageViewInfo);

        viewCorrectLayout = findViewById(R.id.viewCorrectLayout);

        radioButtonReference = findViewById(R.id.radioButtonReference);
        radioButton100g = findViewById(R.id.radioButton100g);
        radioButtonDose = findViewById(R.id.radioButtonDose);
        radioButtonTotal = findViewById(R.id.radioButtonTotal);

        TabWidget = findViewById(android.R.id.tabs);

        scrollView = findViewById(R.id.scrollView);
    }

    /**
     * The order of steps matters here: the layout is inflated and bound, sized, and the extras are
     * read before configTabs, because configTabs checks fk_idReceitas to decide whether to hide
     * the cooking tab. Only after that does the data load and fill the tabs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait. Tablets keep rotating, and each rotation recreates the
        // activity, which re-reads the extras and fetches the data again.
        if (!ConstantsNew.tablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.nutricional_information);
        importAssests();

        configManualDimensions();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int heightPixels = displayMetrics.heightPixels;
        int widthPixels = displayMetrics.widthPixels;

        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("fk_idAlimentos")) {
                fk_idAlimentos = b.getString("fk_idAlimentos");
            }
            if (b.containsKey("fk_idReceitas")) {
                fk_idReceitas = b.getString("fk_idReceitas");
            }
            // These three extras are read without a containsKey check, so a missing key leaves the
            // field null; nomeRefeicao in particular is needed for the title set at the end of
            // this method.
            idOpcoesRefeicoes = b.getString("idOpcoesRefeicoes");
            nomeRefeicao = b.getString("nomeRefeicao");
            nomeOpcao = b.getString("nomeOpcao");
            if (b.containsKey("nomeAlimento")) {
                nomeAlimento = b.getString("nomeAlimento");
            }
            if (b.containsKey("nomeReceita")) {
                nomeReceita = b.getString("nomeReceita");
            }
            if (b.containsKey("json")) {
                json = b.getString("json");
            }
            if (b.containsKey("doses")) {
                doses = b.getString("doses");
            }
            if (b.containsKey("dosesToEat")) {
                dosesToEat = b.getString("dosesToEat");
            }
        }

        configTabs();
        // Without an embedded response the data arrives asynchronously, and configLayout runs
        // later from the network callback. With json present, parsing and the whole layout happen
        // synchronously right here, and a JSONException is only printed, leaving the tabs empty.
        if (json == null) {
            getMealInformation();
        } else {
            try {
                JSONObject jsonResponse = new JSONObject(json);
                readJson(jsonResponse);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is the text before the first "/" in the meal name: "Almoço/Opção 1" shows
        // "Almoço", and a name with no slash is shown whole.
        getSupportActionBar().setTitle(nomeRefeicao.split("/")[0]);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen, returning to whichever screen started it, which may be
        // a parent recipe when an ingredient was opened.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds two tabs whose contents are the existing prepare and eat layouts, each with an
     * icon-and-text indicator. Every tab view then gets the same selector background and 5dp side
     * margins.
     */
    public void configTabs() {
        TabHost host = findViewById(R.id.tabHost);
        host.setup();

        TabHost.TabSpec spec;
        spec = host.newTabSpec(TAB_1_TAG);
        spec.setContent(R.id.prepare);
        spec.setIndicator(getTabIndicator(getApplicationContext(), TAB_1_TAG, R.drawable.icon_cook));
        host.addTab(spec);

        spec = host.newTabSpec(TAB_2_TAG);
        spec.setContent(R.id.eat);
        spec.setIndicator(getTabIndicator(getApplicationContext(), TAB_2_TAG, R.drawable.icon_eat));
        host.addTab(spec);

        // The tab views only exist after addTab, so they are restyled here, after both tabs were
        // added, rather than when each indicator is inflated.
        TabWidget tabs = findViewById(android.R.id.tabs);
        View tab1 = tabs.getChildAt(0);
        View tab2 = tabs.getChildAt(1);
        tab1.setBackgroundResource(R.drawable.selector_tab_host_2);
        tab2.setBackgroundResource(R.drawable.selector_tab_host_2);

        int tabChildrenCount = tabs.getChildCount();
        for (int i = 0; i < tabChildrenCount; i++) {
            View currentView = tabs.getChildAt(i);
            currentView.setBackgroundResource(R.drawable.selector_tab_host_2);

            LinearLayout.LayoutParams currentLayout = (LinearLayout.LayoutParams) currentView.getLayoutParams();
            currentLayout.setMargins(dp2px(5), 0, dp2px(5), 0);

            if (i == 0) {
                currentLayout.setMargins(dp2px(5), 0, dp2px(5), 0);
            }

            if (i == tabChildrenCount - 1) {
                currentLayout.setMargins(dp2px(5), 0, dp2px(5), 0);
            }
        }
        // Needed because the margins were changed directly on the existing layout params, which
        // the view does not pick up without a new layout pass.
        tabs.requestLayout();

        // A single food has nothing to cook: show only the "eat" tab
        if (fk_idReceitas == null) {
            host.setCurrentTab(1);
            findViewById(android.R.id.tabs).setVisibility(View.GONE);
        }

        // Switching tabs changes how tall the visible content is, so the filler spacer is
        // recomputed on every change.
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                correctLayout();
            }
        });
    }

    /**
     * Inflated with no parent; the TabHost attaches the view when the tab is added.
     */
    private View getTabIndicator(Context context, String title, int icon) {
        View view = LayoutInflater.from(context).inflate(R.layout.nutrition_tab_layout, null);
        ImageView iv = view.findViewById(R.id.imageView);
        iv.setImageResource(icon);
        TextView tv = view.findViewById(R.id.textView);
        tv.setText(title);
        return view;
    }


    /**
     * Sizes are fixed shares of the raw screen height, with integer division truncating. On a
     * 1920px screen: subtitle 1920*6/100 = 115px, recipe image 576px, tab strip 96px.
     */
    public void configManualDimensions() {
        int hDevice = getScreenHeight();

        textViewSubTitle.setHeight(hDevice * 6 / 100);

        LinearLayout.LayoutParams imageViewRecipeParams = (LinearLayout.LayoutParams) imageViewRecipe.getLayoutParams();

        imageViewRecipeParams.height = hDevice * 30 / 100;
        imageViewRecipe.setLayoutParams(imageViewRecipeParams);

        LinearLayout.LayoutParams TabWidgetParams = (LinearLayout.LayoutParams) TabWidget.getLayoutParams();
        TabWidgetParams.height = hDevice * 5 / 100;
        TabWidget.setLayoutParams(TabWidgetParams);
    }

    /**
     * Runs once at the end of each readJson, after every data field is set. It decides image
     * visibility, fills whichever tabs have data, sets the subtitle, and finally re-pads the
     * layout.
     */
    public void configLayout() {
        // The arrow toggles the recipe picture and flips its icon; the content height changes as a
        // result, so correctLayout runs afterwards.
        imageViewShowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageViewRecipe.getVisibility() == View.VISIBLE) {
                    imageViewRecipe.setVisibility(View.GONE);
                    imageViewShowImage.setImageResource(R.drawable.icon_arrow_down);
                } else {
                    imageViewRecipe.setVisibility(View.VISIBLE);
                    imageViewShowImage.setImageResource(R.drawable.icon_arrow_up);
                }
                correctLayout();
            }
        });

        // Only a recipe whose response allows a picture gets one. A placeholder shows while the
        // loader works, and displayImage later swaps in the file or hides both views if the file
        // is missing.
        if (fk_idReceitas != null) {
            if (imagemExiste) {
                String s = String.valueOf(idImagem);
                imageViewRecipe.setImageResource(R.drawable.recipe_placeholder);
                ImageLoaderRecipeDetails imageLoaderRecipeDetails = new ImageLoaderRecipeDetails(getApplicationContext(), this, "https://media.example/images/gym/recipes/" + s + ".jpg");
                imageLoaderRecipeDetails.execute();
                imageViewRecipe.setVisibility(View.VISIBLE);
                imageViewShowImage.setVisibility(View.VISIBLE);
            } else {
                imageViewRecipe.setVisibility(View.GONE);
                imageViewShowImage.setVisibility(View.GONE);
            }
        } else {
            imageViewRecipe.setVisibility(View.GONE);
            imageViewShowImage.setVisibility(View.GONE);
        }

        // In food mode the nutrition table comes from the single meal. If the response held zero
        // or several rows, nutritionInfos stays as it was and the eating tab is not filled.
        if (fk_idReceitas != null) {
            if (meals.size() > 0)
                configPrepareLayout();
        } else {
            if (meals.size() == 1) {
                nutritionInfos = meals.get(0).nutritionInfo;
            }
        }

        if (nutritionInfos.size() > 0) {
            configEatLayout();
        }

        // When both names are set the recipe name wins, because it is applied last.
        if (nomeAlimento != null) {
            textViewSubTitle.setText(nomeAlimento);
        }
        if (nomeReceita != null) {
            textViewSubTitle.setText(nomeReceita);
        }

        correctLayout();
    }

    /**
     * Fills the cooking tab: preparation text, times, doses and a clickable ingredient list. Null
     * fields show "-", and a missing or empty preparation hides the preparation section and its
     * title.
     */
    public void configPrepareLayout() {

        if (preparation == null) {
            textViewPreparation.setText("-");
            linearLayoutPreparation.setVisibility(View.GONE);
            linearLayoutPreparationTitle.setVisibility(View.GONE);
        } else {
            if (preparation.length() == 0) {
                textViewPreparation.setText("-");
                linearLayoutPreparation.setVisibility(View.GONE);
                linearLayoutPreparationTitle.setVisibility(View.GONE);
            }
            textViewPreparation.setText(preparation);
        }

        if (preparationTime == null) {
            textViewTempo.setText("-");
        } else {
            // Times arrive as plain numbers of minutes: "15" becomes "15m".
            textViewTempo.setText(preparationTime + "m");
        }

        if (doses == null) {
            textViewDoses.setText("-");
        } else {
            textViewDoses.setText(doses);
        }

        if (cookingTime == null) {
            textViewCozedura.setText("-");
        } else {
            textViewCozedura.setText(cookingTime + "m");
        }

        CustomIngriedientsAdapter customIngriedientsAdapter = new CustomIngriedientsAdapter(meals);
        listViewIngredients.setAdapter(customIngriedientsAdapter);
        // Opens this same activity in food mode for the tapped ingredient. Its one-row json slice
        // lets the child skip the network, and the parent's doses and dosesToEat let it compute
        // the grams eaten of that ingredient.
        listViewIngredients.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent foodPlanDetails = new Intent(getBaseContext(), VirtualGymNutritionalInformationActivity.class);
                foodPlanDetails.putExtra("fk_idAlimentos", meals.get(position).idAlimentos);
                foodPlanDetails.putExtra("nomeAlimento", meals.get(position).desc);
                foodPlanDetails.putExtra("json", meals.get(position).json);
                foodPlanDetails.putExtra("idOpcoesRefeicoes", idOpcoesRefeicoes);
                foodPlanDetails.putExtra("nomeRefeicao", nomeRefeicao);
                foodPlanDetails.putExtra("nomeOpcao", nomeOpcao);
                foodPlanDetails.putExtra("doses", doses);
                foodPlanDetails.putExtra("dosesToEat", dosesToEat);
                startActivity(foodPlanDetails);
            }
        });

        // The list lives inside a ScrollView, so it is given a fixed height large enough for all
        // rows instead of scrolling on its own: 40dp per row plus 20dp. With 5 rows at density 2
        // that is 80*5 + 40 = 440px.
        int size = meals.size();
        ViewGroup.LayoutParams params = listViewIngredients.getLayoutParams();
        params.height = dp2px(40) * size + dp2px(20);
        listViewIngredients.setLayoutParams(params);
    }

    /**
     * Fills the eating tab: four highlighted summary cells, the full nutrition table, the three
     * reference options (per 100g, total, dose) and the dose rows. The table starts in per-dose
     * mode.
     */
    @SuppressLint("DefaultLocale")
    public void configEatLayout() {

        SpannableString spannableStr = null;

        // Only the tags "cal", "prot", "carb" and "lip" produce a summary cell; rows with other
        // tags still appear in the table below but are skipped here.
        for (Meal.NutritionInfo nutritionInfo : nutritionInfos) {
            ForegroundColorSpan foregroundColorSpan = null;
            StyleSpan styleSpan = null;
            RelativeSizeSpan relativeSizeSpan = null;

            // Shrink the highlighted value a bit for longer numbers
            float correct = 1;
            int stringSize = nutritionInfo.valorPorcao.length();
            if (stringSize > 4) {
                // A value of six characters, such as "1234.5", gives 1 - 0.05*2 = 0.9, so its
                // relative size becomes 1.5*0.9 = 1.35 instead of 1.5.
                correct = (float) (1 - 0.05 * (stringSize - 4));
            }

            // On versions below API 23 the style, size and color spans stay null, because
            // getColor(int) on Context is only used from API 23 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                styleSpan = new StyleSpan(Typeface.BOLD);
                relativeSizeSpan = new RelativeSizeSpan(1.5F * correct);
            }

            if (nutritionInfo.tag.equals("cal") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                foregroundColorSpan = new ForegroundColorSpan(getColor(R.color.nutrincional_overview_1));
            }
            if (nutritionInfo.tag.equals("prot") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                foregroundColorSpan = new ForegroundColorSpan(getColor(R.color.nutrincional_overview_4));
            }
            if (nutritionInfo.tag.equals("carb") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                foregroundColorSpan = new ForegroundColorSpan(getColor(R.color.nutrincional_overview_3));
            }
            if (nutritionInfo.tag.equals("lip") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                foregroundColorSpan = new ForegroundColorSpan(getColor(R.color.nutrincional_overview_2));
            }

            if (nutritionInfo.tag.equals("cal") || nutritionInfo.tag.equals("prot") || nutritionInfo.tag.equals("carb") || nutritionInfo.tag.equals("lip")) {
                String part1 = String.valueOf(nutritionInfo.valorPorcao);
                if (nutritionInfo.tag.equals("cal")) {
                    // Calories are rounded to whole numbers using the default locale: "245.6"
                    // shows as "246".
                    part1 = String.format("%.0f", Float.parseFloat(nutritionInfo.valorPorcao));
                }
                String part2 = " " + nutritionInfo.unidade;
                String part3 = "\n" + nutritionInfo.abreviatura;

                // The text reads value, unit, then the abbreviation on a second line, e.g. "246
                // kcal \nCal". The color covers value and unit; bold and enlargement cover only
                // the value.
                spannableStr = new SpannableString(part1 + part2 + " " + part3);
                spannableStr.setSpan(foregroundColorSpan, 0, part1.length() + part2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableStr.setSpan(styleSpan, 0, part1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableStr.setSpan(relativeSizeSpan, 0, part1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            if (nutritionInfo.tag.equals("cal")) {
                textViewOverViewCal.setText(spannableStr);
            }

            if (nutritionInfo.tag.equals("prot")) {
                textViewOverViewProt.setText(spannableStr);
            }

            if (nutritionInfo.tag.equals("carb")) {
                textViewOverViewCarb.setText(spannableStr);
            }

            if (nutritionInfo.tag.equals("lip")) {
                textViewOverViewLip.setText(spannableStr);
            }
        }

        // Declared final because the radio group listener below captures it to switch the column
        // shown.
        final CustomNutritionFactsAdapter customNutritionFactsAdapter = new CustomNutritionFactsAdapter(nutritionInfos);
        listViewNutritionalFacts.setAdapter(customNutritionFactsAdapter);

        int size = nutritionInfos.size();
        ViewGroup.LayoutParams params = listViewNutritionalFacts.getLayoutParams();
        params.height = dp2px(40) * size + dp2px(20);
        listViewNutritionalFacts.setLayoutParams(params);
        listViewNutritionalFacts.requestLayout();

        // The "total" option appears only when this screen was opened from a recipe ingredient
        // (json present), and is labelled with that ingredient's grams.
        radioButton100g.setText("100g");
        if (json != null) {
            radioButtonTotal.setText(meals.get(0).quantidadeNaUnidade + "g");
            radioButtonTotal.setVisibility(View.VISIBLE);
        }

        // Grams in the eaten portion. With both dose counts known it is base grams × dosesToEat /
        // doses, where the base is the recipe total if sent, otherwise the first meal's grams:
        // 1200 × 1 / 4 = 300g. Without dose counts it is just the first meal's grams. A
        // non-numeric string throws NumberFormatException, and doses "0" gives an infinite float.
        float toEat;
        if (doses != null && dosesToEat != null) {
            if (recipeTotal == null) {
                toEat = Float.parseFloat(meals.get(0).quantidadeNaUnidade) * Float.parseFloat(dosesToEat) / Float.parseFloat(doses);
            } else {
                toEat = Float.parseFloat(recipeTotal) * Float.parseFloat(dosesToEat) / Float.parseFloat(doses);
            }
        } else {
            toEat = Float.parseFloat(meals.get(0).quantidadeNaUnidade);
        }

        String toEatString;
        // Whole results print without decimals (300.0 shows "300"); others keep one decimal in the
        // default locale (187.46 shows "187.5").
        if (toEat == (int) toEat) {
            toEatString = String.valueOf((int) toEat);
        } else {
            toEatString = String.format("%.1f", toEat);
        }
        radioButtonDose.setText(toEatString + "g");

        // Food mode: row 3 shows the food's own quantity and unit. Row 4, doses eaten, is shown
        // only when there is a parent recipe, that is when json was passed in.
        if (fk_idAlimentos != null) {
            if (json == null) {
                linearLayoutNutritionOverviewRow4.setVisibility(View.GONE);
            } else {
                imageViewDoseTotal.setImageResource(R.drawable.icon_recipe_grean);

                textViewDosesToEat.setText(String.valueOf(dosesToEat));
                textViewDosesToEatGrams.setText(getString(R.string.doses) + " (" + toEatString + "g)");
            }

            textViewDosesTotal.setText(String.valueOf(meals.get(0).quantidade));
            // Grams are added in brackets only when the quantity differs from the gram amount,
            // e.g. quantity "2" and "120" grams show the unit followed by "(120g)".
            if (!meals.get(0).quantidade.equals(meals.get(0).quantidadeNaUnidade)) {
                textViewDosesTotalGrams.setText(meals.get(0).unidade + " (" + meals.get(0).quantidadeNaUnidade + "g)");
            } else {
                textViewDosesTotalGrams.setText(meals.get(0).unidade);
            }
        } else if (fk_idReceitas != null) {

            linearLayoutNutritionOverviewRow3.setVisibility(View.GONE);

            textViewDosesToEat.setText(String.valueOf(dosesToEat));
            textViewDosesToEatGrams.setText(getString(R.string.doses) + " (" + toEatString + "g)");
        }

        // With no dose notes the info icon is hidden. Otherwise its visibility is left as the
        // layout defines it, and tapping it shows the notes in a dialog.
        if (doseInformation == null) {
            imageViewInfo.setVisibility(View.GONE);
        } else if (doseInformation.length() == 0) {
            imageViewInfo.setVisibility(View.GONE);
        } else {
            imageViewInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAlertDialogMessage("Informação da dose", doseInformation);
                }
            });
        }

        // Maps each radio button to the adapter's value column; the adapter then redraws every row
        // with valorPor100, valorTotal or valorPorcao.
        radioButtonReference.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioButtonDose) {
                    customNutritionFactsAdapter.toogleDose(2);
                } else if (checkedId == R.id.radioButton100g) {
                    customNutritionFactsAdapter.toogleDose(0);
                } else if (checkedId == R.id.radioButtonTotal) {
                    customNutritionFactsAdapter.toogleDose(1);
                }
            }
        });

        // The initial colors assume the dose option starts checked, matching the adapter's default
        // type of 2. Each listener then whitens its own button's text while checked and darkens it
        // otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            radioButtonDose.setTextColor(getColor(R.color.whiteColorLetters));
            radioButton100g.setTextColor(getColor(R.color.blackColorLetters));

            radioButtonDose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        radioButtonDose.setTextColor(getColor(R.color.whiteColorLetters));
                    } else {
                        radioButtonDose.setTextColor(getColor(R.color.blackColorLetters));
                    }
                }
            });

            radioButton100g.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        radioButton100g.setTextColor(getColor(R.color.whiteColorLetters));
                    } else {
                        radioButton100g.setTextColor(getColor(R.color.blackColorLetters));
                    }
                }
            });

            radioButtonTotal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        radioButtonTotal.setTextColor(getColor(R.color.whiteColorLetters));
                    } else {
                        radioButtonTotal.setTextColor(getColor(R.color.blackColorLetters));
                    }
                }
            });

        }
    }

    // Fills the space left below the content with a spacer view
    public void correctLayout() {
        // The spacer is hidden first so that the measurement below leaves out whatever height it
        // was given last time.
        viewCorrectLayout.setVisibility(View.GONE);

        Integer hDivice = getScreenHeight();
        Integer hBar = getActionBarHeight();
        Integer hStatusBar = getStatusBarHeight();

        // measure(0, 0) passes UNSPECIFIED for both sizes, so the result is the content's natural
        // height with no limit from the screen.
        linearLayoutMain.measure(0, 0);
        Integer hMain = linearLayoutMain.getMeasuredHeight();

        // Example at density 2: 1920 screen - 168 action bar - 72 status bar - 20 (10dp) = 1660px
        // available. Content of 1200px leaves a 460px spacer; content taller than 1660px leaves
        // the spacer hidden.
        Integer hWorkableDevice = hDivice - hBar - hStatusBar - dp2px(10);

        if (hMain < hWorkableDevice) {

            LinearLayout.LayoutParams viewCorrectLayoutParams = (LinearLayout.LayoutParams) viewCorrectLayout.getLayoutParams();
            viewCorrectLayoutParams.height = hWorkableDevice - hMain;
            viewCorrectLayout.setLayoutParams(viewCorrectLayoutParams);

            viewCorrectLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests the meal details for the food and/or recipe id plus the meal option. The progress
     * dialog stays up until one of the callbacks dismisses it or hands it to the token renewal.
     */
    public void getMealInformation() {
        progressDialog = ProgressDialog.show(this, "", getString(R.string.load_meal_details_progress_dialog));

        RequestParams params = new RequestParams();

        if (fk_idAlimentos != null) {
            // The request key for the food id is "fk_idAlimento", which differs from the field and
            // extra name "fk_idAlimentos".
            params.put("fk_idAlimento", fk_idAlimentos);
        }

        if (fk_idReceitas != null) {
            params.put("fk_idReceitas", fk_idReceitas);
        }

        params.put("idOpcoesRefeicoes", idOpcoesRefeicoes);

        SharedPreferences prefs = getSharedPreferences("com.virtualgym", MODE_PRIVATE);
        // The stored token is set on the shared RestClient before the call; when none is stored,
        // the literal string "accessToken" is sent, and the server's status answer then triggers a
        // renewal.
        RestClient.currentToken = prefs.getString("accessToken", "accessToken");

        RestClient.get("apiNutrition.php?method=getFoodMealInformationsElementMobile", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressDialog.dismiss();

                String stringResponse = "";
                try {
                    // If decoding fails, the string stays empty, both JSON parses below fail, and
                    // the request failure dialog is shown.
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // A non-2xx status in the body means the access token must be renewed
                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    // The renewal receives this screen's progress dialog. The return skips normal
                    // parsing, and onTokenChange decides afterwards whether to send the request
                    // again.
                    if (jsonResponse.has("status") && (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299)) {
                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymNutritionalInformationActivity.this);
                        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymNutritionalInformationActivity.this, getApplicationContext(), progressDialog);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    // A missing success key throws JSONException, which lands in the catch below
                    // as a request failure.
                    Integer res = jsonResponse.getInt("successGetFoodMealInformationsElementMobile");

                    if (res == 1) {
                        readJson(jsonResponse);
                    } else {
                        // A message from the server is shown while keeping the content visible.
                        // Only the generic warning also hides the scroll view.
                        if (jsonResponse.has("message")) {
                            showAlertDialogMessage("Aviso", jsonResponse.getString("message"));
                        } else {
                            showAlertDialogMessage("Aviso", "Lamentamos, mas não foi possivel obter as informações.\nPor favor, tente novamente.");
                            scrollView.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showAlertDialogMessage("Falha no pedido", "Lamentamos, mas ocorreu um erro no pedido.\nPor favor, tente novamente.");
                    scrollView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressDialog.dismiss();
                showAlertDialogMessage("Falha no pedido", "Lamentamos, mas ocorreu um erro no pedido.\nPor favor, tente novamento.");
                scrollView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Turns a response into meals, nutrition rows and recipe fields, then builds the screen. A row
     * missing any required key throws JSONException out to the caller, before configLayout runs.
     */
    public void readJson(JSONObject jsonResponse) throws JSONException {
        if (jsonResponse.has("getFoodMealInformations")) {
            JSONArray getFoodMealInformations = jsonResponse.getJSONArray("getFoodMealInformations");
            for (int i = 0; i < getFoodMealInformations.length(); i++) {
                JSONObject row = (JSONObject) getFoodMealInformations.get(i);

                // Keep each ingredient as its own response so its details can be opened offline
                JSONObject next = new JSONObject();
                next.put("getFoodMealInformations", new JSONArray().put(row));
                Meal meal = new Meal(row.getString("fk_idAlimentos"), row.getString("quantidade"), row.getString("quantidadeNaUnidade"), row.getString("abreviaturaReceita"), row.getString("nome"), next.toString());
                meals.add(meal);

                // Each ingredient's own nutrition rows go on its Meal. In food mode they later
                // become the table, and in recipe mode they travel inside the ingredient's json
                // slice.
                JSONArray nutritionInformation = row.getJSONArray("nutritionInformation");
                for (int j = 0; j < nutritionInformation.length(); j++) {
                    JSONObject row2 = (JSONObject) nutritionInformation.get(j);
                    Meal.NutritionInfo nutritionInfo = new Meal.NutritionInfo(row2.getString("descricao"), row2.getString("abreviatura"), row2.getString("valorPor100"), row2.getString("valorTotal"), row2.getString("valorPorcao"), row2.getString("tag"), row2.getInt("nivel"), row2.getString("unidade"));
                    meal.nutritionInfo.add(nutritionInfo);
                }
            }
        } else {
            // Even after this warning, parsing continues and configLayout still runs, with an
            // empty meals list.
            showAlertDialogMessage("Aviso", "Lamentamos, mas ocorreu um erro.");
            scrollView.setVisibility(View.GONE);
        }

        // Recipe-level totals are added to the shared nutritionInfos list used by the eating tab
        // in recipe mode.
        if (jsonResponse.has("getRecipeNutritionInformation")) {
            JSONArray getRecipeNutritionInformation = jsonResponse.getJSONArray("getRecipeNutritionInformation");

            for (int i = 0; i < getRecipeNutritionInformation.length(); i++) {
                JSONObject row = (JSONObject) getRecipeNutritionInformation.get(i);
                Meal.NutritionInfo nutritionInfo = new Meal.NutritionInfo(row.getString("descricao"), row.getString("abreviatura"), row.getString("valorPor100"), row.getString("valorTotal"), row.getString("valorPorcao"), row.getString("tag"), row.getInt("nivel"), row.getString("unidade"));
                nutritionInfos.add(nutritionInfo);
            }
        }

        // Each scalar is optional; a missing key keeps the current value, so intent extras such as
        // doses and dosesToEat survive when the response leaves them out.
        if (jsonResponse.has("preparacao")) {
            preparation = jsonResponse.getString("preparacao");
        }

        if (jsonResponse.has("tempoPreparacao")) {
            preparationTime = jsonResponse.getString("tempoPreparacao");
        }

        if (jsonResponse.has("doseTotal")) {
            doses = jsonResponse.getString("doseTotal");
        }

        if (jsonResponse.has("tempoCozedura")) {
            cookingTime = jsonResponse.getString("tempoCozedura");
        }

        if (jsonResponse.has("nDosescomer")) {
            dosesToEat = jsonResponse.getString("nDosescomer");
        }

        if (jsonResponse.has("quantidadeTotalReceita")) {
            recipeTotal = jsonResponse.getString("quantidadeTotalReceita");
        }

        if (jsonResponse.has("observacoesDose")) {
            doseInformation = jsonResponse.getString("observacoesDose");
        }

        if (jsonResponse.has("imagemExiste")) {
            // Any value other than 1 turns the picture off.
            imagemExiste = jsonResponse.getInt("imagemExiste") == 1;
        }

        if (jsonResponse.has("idImagem")) {
            idImagem = jsonResponse.getInt("idImagem");
        }

        // Called last so that every field configLayout reads is already set.
        configLayout();
    }

    private Integer getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        return height;
    }

    /**
     * Resolves the theme's actionBarSize attribute to a dimension resource and reads it in whole
     * pixels.
     */
    private Integer getActionBarHeight() {
        TypedValue tv = new TypedValue();
        getApplicationContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);

        int actionBarHeight = getResources().getDimensionPixelSize(
                tv.resourceId);
        return actionBarHeight;
    }

    /**
     * The top of the window's visible frame equals the height taken by the status bar above it.
     */
    public Integer getStatusBarHeight() {
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView()
                .getWindowVisibleDisplayFrame(rectangle);

        int statusBarHeight = rectangle.top;
        return statusBarHeight;
    }

    /**
     * Rounds to the nearest pixel: 5dp at density 2.625 gives 13.125 + 0.5 = 13.625, so 13px.
     */
    protected int dp2px(int dp) {
        float scale = getApplicationContext().getResources().getDisplayMetrics().density;
        int pixels = (int) (dp * scale + 0.5f);
        return pixels;
    }

    /**
     * Called back by the image loader. An existing file is drawn into the recipe image by Picasso;
     * a null or missing file hides the picture and its toggle.
     */
    @Override
    public void displayImage(File f) {
        if (f != null) {
            if (f.exists()) {
                Picasso.get().load(f).into(imageViewRecipe);
            } else {
                hideImage();
            }
        } else {
            hideImage();
        }
    }

    /**
     * After hiding, the content is shorter, so the spacer is recomputed.
     */
    public void hideImage() {
        imageViewRecipe.setVisibility(View.GONE);
        imageViewShowImage.setVisibility(View.GONE);
        correctLayout();
    }

    class CustomNutritionFactsAdapter extends BaseAdapter {
        // 0 = per 100g, 1 = total, 2 = per dose
        int type = 2;
        /**
         * The same list object the activity holds, not a copy, so rows reflect that list directly.
         */
        ArrayList<Meal.NutritionInfo> nutritionInfos;

        CustomNutritionFactsAdapter(ArrayList<Meal.NutritionInfo> nutritionInfos) {
            this.nutritionInfos = nutritionInfos;
        }

        @Override
        public int getCount() {
            return nutritionInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return nutritionInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Meal.NutritionInfo item = nutritionInfos.get(position);

            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_nutrition_facts, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String value = "";

            if (type == 0) {
                value = item.valorPor100;
            } else if (type == 1) {
                value = item.valorTotal;
            } else if (type == 2) {
                value = item.valorPorcao;
            }

            SpannableString spannableStrValue;
            if (item.tag.equals("cal")) {
                // Calories also show in kilojoules at 4.184 kJ per kcal: "250" shows as "250 " +
                // unit + "/1046 kJ".
                float valueKj = Float.parseFloat(value) * 4.184F;
                spannableStrValue = new SpannableString(String.format("%.0f " + item.unidade + "/%.0f kJ", Float.parseFloat(value), valueKj));
            } else {
                spannableStrValue = new SpannableString(value + " " + item.unidade);
            }

            StyleSpan styleSpan = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                styleSpan = new StyleSpan(Typeface.BOLD);
            }

            SpannableString spannableStrDesc = new SpannableString(item.descricao);

            // Level 0 rows are headlines in bold, both label and value; level 1 rows are sub-items
            // whose label is indented by 40 raw pixels.
            if (item.nivel == 0) {
                spannableStrDesc.setSpan(styleSpan, 0, item.descricao.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.textViewDesc.setText(spannableStrDesc);
                spannableStrValue.setSpan(styleSpan, 0, spannableStrValue.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.textViewValue.setText(spannableStrValue);
            } else if (item.nivel == 1) {
                holder.textViewDesc.setText(spannableStrDesc);
                holder.textViewValue.setText(spannableStrValue);
                holder.textViewDesc.setPadding(40, 0, 20, 0);
            }

            // Rows alternate light and dark backgrounds by position, on API 23 and later only.
            if (position % 2 == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    convertView.setBackgroundColor(getColor(R.color.nutricional_info_gray_light));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    convertView.setBackgroundColor(getColor(R.color.nutricional_info_gray_dark));
                }
            }

            return convertView;
        }

        class ViewHolder {
            private TextView textViewDesc;
            private TextView textViewValue;

            ViewHolder(View view) {
                textViewDesc = view.findViewById(R.id.textViewDesc);
                textViewValue = view.findViewById(R.id.textViewValue);
            }
        }

        /**
         * Stores the chosen column and redraws all rows; toogleDose(0) shows per 100g,
         * toogleDose(1) totals, toogleDose(2) per dose.
         */
        public void toogleDose(int type) {
            this.type = type;
            notifyDataSetChanged();
        }
    }

    /**
     * Lists the recipe's ingredients, one row per Meal, using the same list object the activity
     * holds.
     */
    class CustomIngriedientsAdapter extends BaseAdapter {
        ArrayList<Meal> meals;

        CustomIngriedientsAdapter(ArrayList<Meal> meals) {
            this.meals = meals;
        }

        @Override
        public int getCount() {
            return meals.size();
        }

        @Override
        public Meal getItem(int position) {
            return meals.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"SetTextI18n", "DefaultLocale"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Meal item = meals.get(position);

            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_alimento, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each row reads quantity, unit, "de", then name, e.g. "150 g de arroz".
            holder.textViewDesc.setText(item.quantidade + " " + item.unidade + " de " + item.desc);

            if (position % 2 == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    convertView.setBackgroundColor(getColor(R.color.nutricional_info_gray_light));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    convertView.setBackgroundColor(getColor(R.color.nutricional_info_gray_dark));
                }
            }

            return convertView;
        }

        class ViewHolder {
            private TextView textViewDesc;

            ViewHolder(View view) {
                textViewDesc = view.findViewById(R.id.textViewDesc);
            }
        }
    }

    /**
     * Shows a titled message with one "Ok" button, whose empty handler just lets the dialog close.
     */
    private void showAlertDialogMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymNutritionalInformationActivity.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Receives the result of a token renewal started in getMealInformation. Result 1 repeats the
     * request with the new token. Any other result clears the cached training plan, removes the
     * stored password and title, marks the menu as first-time, and opens login with CLEAR_TOP
     * after finishing this screen.
     */
    @Override
    public void onTokenChange(Integer res) {
        if (res == 1) {
            getMealInformation();
        } else {
            ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();
            planoTreino.removeSingletonInstance();

            SharedPreferences prefs = getSharedPreferences("com.virtualgym", MODE_PRIVATE);
            prefs.edit().remove("password").apply();
            prefs.edit().remove("mTitle").apply();

            ConstantsNew.firstTimeMenu = true;

            Intent loginScreen = new Intent(getApplicationContext(), VirtualGymMainLoginActivity.class);
            loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(loginScreen);
        }
    }
}
