/*
 * Fragment that shows a member's latest food plan evaluation in two tabs: a chart page for a
 * chosen week day and a shopping list of products. The evaluation request fills the header texts
 * and stores the plan id. It then starts the shopping list request and fills the week-day spinner.
 * Selecting a day triggers an access token renewal, and onTokenChange then loads the chart page
 * into the WebView with a Bearer header. Every server call reads the access token from the
 * com.virtualgym preferences, and requestToReload records which load onTokenChange must repeat
 * after a renewal.
 */
package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.CustomListViewShoppingProductsAdapter;
import com.belvidex.AcademiaCorpoMente.library.MenuTitles;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to control the food plan views and actions.
 */
public class VirtualGymFoodPlanOldActivity extends Fragment implements TokenObserver {
    /**
     * Read from the numSocio key of the com.virtualgym preferences in onCreateView and sent as the
     * numSocio parameter of the evaluation request; it is empty when the key is absent.
     */
    private String numSocio;
    private TextView evaluator;
    private TextView observacoesTV;
    private TextView cargoPlanoAlimentar;
    private LinearLayout linearLayoutFoodPlan;
    private Spinner spinnerWeekDayOptions;
    private ListView listViewShopping;
    /**
     * Assigned from AccessTokenUtilities.getInstance() whenever a renewal starts, and this
     * fragment registers on it so that onTokenChange is called back.
     */
    private Subject mAccessTokenUtilities;
    // variable that defines whether, after a token renewal, the app will call
    // the loadLastNutritionEvaluation method (1) or load the food plan page (2)
    private Integer requestToReload = null;
    private WebView webViewFoodPlan;
    private TextView evaluationDate;
    /**
     * Observations of the last evaluation row; it is shown in observacoesTV and again in the
     * dialog opened by the observations button.
     */
    private String observacoes;
    /**
     * Id of the plan taken from the last row of the evaluation response, or "0" when that array is
     * empty; it is the query value for the shopping list request and for both chart URLs.
     */
    private String idPlanoAlimentarSuplementacao;
    private TabHost mTabHost;
    /**
     * Spinner position kept as text, "0" to "7", so onTokenChange can build the chart URL after
     * the renewal; "7" is the All days entry.
     */
    private String dia_semana;
    /**
     * Progress dialog for the chart page; it is passed to the token renewal and dismissed in
     * onPageFinished.
     */
    private ProgressDialog progressDialog2;
    /**
     * Shared by the evaluation and shopping list requests; each load replaces it with a new
     * dialog, so handlers dismiss whichever dialog was shown last.
     */
    private ProgressDialog progressDialog;

    /**
     * Class to keep the product name, quantity and location in the listview.
     */
    public class ListViewItem {
        /**
         * One shopping row, filled from the produto, quantidade and local fields of the shopping
         * list response and handed to CustomListViewShoppingProductsAdapter.
         */
        public String name;
        public String quantity;
        public String local;

        /**
         * Constructor
         * @param nam product name
         * @param quant quantity of the product
         * @param loc location of the product
         */
        public ListViewItem(String nam, String quant, String loc) {
            // Stores the three strings exactly as given, with no checks, so a row can hold empty
            // values if the server sends them.
            this.name = nam;
            this.quantity = quant;
            this.local = loc;
        }
    }

    /**
     * Method that is called to build the view
     *
     * @param inflater applied LayoutInflater
     * @param container applied ViewGroup
     * @param savedInstanceState all of the members in the settings Bundle
     * @return the root view of fragment layout
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.food_plan_data_old, container, false);

        // The widgets and tabs must be bound first because the spinner listener below and the
        // request handlers write to these fields.
        importarAssets(rootView); // Import assets
        // Only attaches the listener; the spinner gets no items until initSpinner runs after the
        // evaluation arrives.
        configSpinnerWeekDaysFoodPlan();

        // Must be read before loadLastNutritionEvaluation, because that request sends numSocio as
        // its parameter.
        numSocio = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("numSocio", "");
        // method to load the last food plan
        loadLastNutritionEvaluation();

        // The observations button only opens a dialog with the text already held in observacoes,
        // so it issues no request.
        Button button1 = (Button) rootView.findViewById(R.id.buttonObservations);
        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showTextDialogObservacoes();
            }
        });

        return rootView;
    }

    /**
     * Method to initialize the components
     *
     * @param view view containing all of components
     */
    public void importarAssets(View view) {
        cargoPlanoAlimentar = (TextView) view.findViewById(R.id.cargoPlanoAlimentar);
        evaluationDate = (TextView) view.findViewById(R.id.textViewEvaluationDate);
        linearLayoutFoodPlan = (LinearLayout) view.findViewById(R.id.linearLayoutFoodPlan);
        spinnerWeekDayOptions = (Spinner) view.findViewById(R.id.spinnerWeekDayOptions);
        webViewFoodPlan = (WebView) view.findViewById(R.id.webViewFoodPlan);
        listViewShopping = (ListView) view.findViewById(R.id.shoppingListView);
        // Starts with the plan container visible and the list hidden, matching the first tab added
        // below, which is the default tab.
        linearLayoutFoodPlan.setVisibility(View.VISIBLE);
        listViewShopping.setVisibility(View.GONE);
        evaluator = (TextView) view.findViewById(R.id.textViewEvaluator);
        observacoesTV = (TextView) view.findViewById(R.id.observacoesTextView);

        mTabHost = (TabHost) view.findViewById(R.id.tabHostFoodPlan);
        // setup() is required before addTab when the TabHost is taken from a layout rather than
        // from a TabActivity.
        mTabHost.setup();

        // The food plan tab uses content id tab2 and the shopping tab uses tab1, so the tab order
        // and the content ids do not match one to one.
        TabHost.TabSpec ts = mTabHost.newTabSpec("tabFoodPlan");
        ts.setContent(R.id.tab2);
        ts.setIndicator(MenuTitles.title_Plano_Alimentar, getResources().getDrawable(R.drawable.food_plan_icon));
        mTabHost.addTab(ts);

        ts = mTabHost.newTabSpec("tabShoppingList");
        ts.setContent(R.id.tab1);
        ts.setIndicator(getString(R.string.shopping_list_tab_label), getResources().getDrawable(R.drawable.shopping_list_icon));
        mTabHost.addTab(ts);

        // Visibility is switched by hand so that only one of the two containers shows; tab ids
        // other than these two leave the views unchanged.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equals("tabShoppingList")) {
                    linearLayoutFoodPlan.setVisibility(View.GONE);
                    listViewShopping.setVisibility(View.VISIBLE);
                } else if (tabId.equals("tabFoodPlan")) {
                    linearLayoutFoodPlan.setVisibility(View.VISIBLE);
                    listViewShopping.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Method to show the observations
     */
    public void showTextDialogObservacoes() {
        // A plain Dialog built from text_dialog; its text is set from observacoes when it opens,
        // so it shows the latest loaded value and is empty before any load.
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.text_dialog);
        dialog.setTitle(getString(R.string.observations));

        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        image.setImageResource(R.drawable.icon_notas);

        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(observacoes);
        text.setTextColor(Color.parseColor("#ffffff"));
        // The scrolling movement method lets long observations scroll inside the dialog's
        // TextView.
        text.setMovementMethod(new ScrollingMovementMethod());

        dialog.show();
    }

    /**
     * Method to load the last nutrition evaluation.
     */
    public void loadLastNutritionEvaluation() {
        // Assigned to the shared field so that the handlers below, and the token renewal, act on
        // this same dialog.
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.load_nutrition_evaluation_progress_dialog));

        RequestParams params = new RequestParams();
        // The only request parameter is the member value from the preferences.
        params.put("numSocio", numSocio);

        // add the Authorization Bearer header
        // should be used the token that is been actually used by the other
        // request
        RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

        // Runs asynchronously. The handler first looks for an error status inside a successful
        // HTTP response, then parses the evaluation rows.
        RestClient.get("apiNutrition.php?method=getLastFoodPlanEvaluation", params, new AsyncHttpResponseHandler() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                JSONObject json;
                JSONArray json_arrayData;
                String stringResponse = "";

                try {
                    // If the decode fails, stringResponse stays empty, both JSON parses below
                    // throw, and the dialog is dismissed in the last catch.
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    json = new JSONObject(stringResponse);
                    if (json.has("status")) {
                        // A status field outside 200 to 299 means the token was refused. For
                        // example, 401 starts a renewal, and onTokenChange then calls this method
                        // again.
                        if (json.getInt("status") < 200 || json.getInt("status") > 299) {
                            // try to renew the Access Token
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymFoodPlanOldActivity.this);
                            // Value 1 makes onTokenChange call loadLastNutritionEvaluation after a
                            // successful renewal.
                            requestToReload = 1;
                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    // goes here if the data response is not a JSON object
                    e.printStackTrace();
                }

                // The body is parsed a second time because the first parse is only used for the
                // status check, and the code falls through to here when that check passes or when
                // the body has no status field.
                try {
                    json = new JSONObject(stringResponse);
                    json_arrayData = json.getJSONArray("getLastFoodPlanEvaluation");
                    // Defaults to "0", so with an empty array the shopping list is still requested
                    // with id "0" and the header texts keep their previous contents.
                    idPlanoAlimentarSuplementacao = "0";

                    String data = "";
                    // Each row overwrites the same widgets and the id, so with several rows the
                    // last one is the one shown and used.
                    for (int i = 0; i < json_arrayData.length(); i++) {
                        JSONObject json_data = json_arrayData.getJSONObject(i);

                        // Parses server text of the form yyyy-MM-dd HH:mm:ss and shows only the
                        // day as dd-MM-yyyy, dropping the time.
                        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// server date format
                        SimpleDateFormat simpledateformat2 = new SimpleDateFormat("dd-MM-yyyy");// displayed date format

                        Date stringDate = null;
                        try {
                            stringDate = simpledateformat.parse(json_data.getString("data_registo"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        data = simpledateformat2.format(stringDate);

                        idPlanoAlimentarSuplementacao = json_data.getString("id");
                        // The date and the row title are joined over two lines in one TextView.
                        evaluationDate.setText("Avaliação:  " + data + "\n" + json_data.getString("titulo"));
                        evaluator.setText(json_data.getString("nickname"));
                        // Only the exact text Nutricionista is shown as the role label; any other
                        // description shows the string label_professor.
                        if (json_data.getString("descricao").equals("Nutricionista"))
                            cargoPlanoAlimentar.setText(json_data.getString("descricao") + ": ");
                        else
                            cargoPlanoAlimentar.setText(getString(R.string.label_professor));
                        observacoes = json_data.getString("observacoes");
                        observacoesTV.setText(observacoes);

                    }

                    // The evaluation dialog is dismissed before loadShoppingListOfFoodPlan
                    // replaces the shared field with a new dialog, so this dialog is closed first.
                    progressDialog.dismiss();

                    loadShoppingListOfFoodPlan(idPlanoAlimentarSuplementacao);
                    // Filling the spinner here, after evaluator has text, lets the setSelection
                    // call in initSpinner fire the listener and load the chart for today.
                    initSpinner();

                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Network or HTTP failures close the dialog and offer a retry. Yes calls this
                // method again; No only closes the alert.
                progressDialog.dismiss();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                // set title
                alertDialogBuilder.setTitle(getString(R.string.warning));

                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);


                // set dialog message
                alertDialogBuilder
                        .setMessage(getString(R.string.server_comunication_error_message))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, retry the request
                                loadLastNutritionEvaluation();
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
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
     * Method to load the product shopping list of the food plan.
     *
     * @param idPlanoAlimentarSuplementacao ID of the current selected food plan
     */
    public void loadShoppingListOfFoodPlan(String idPlanoAlimentarSuplementacao) {
        // Show Progress Dialog
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.load_shopping_list_plan_progress_dialog));

        // Parameters to be sent to the request
        RequestParams params = new RequestParams();
        // The plan id comes from the evaluation response and is passed in as a parameter rather
        // than read from the field.
        params.put("fk_idPlanoAlimentarSuplementacao", idPlanoAlimentarSuplementacao);

        // add the Authorization Bearer header
        // should be used the token that is been actually used by the other
        // request
        RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

        // Make RESTful webservice call using AsyncHttpClient object
        RestClient.get("apiNutrition.php?method=getFoodShoppingListOfPlan", params, new AsyncHttpResponseHandler() {
            // Same two-step handling as the evaluation request: a status check with renewal, then
            // parsing of getFoodShoppingListOfPlan.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                JSONObject json;
                JSONArray json_arrayData;
                String stringResponse = "";

                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    json = new JSONObject(stringResponse);
                    if (json.has("status")) {
                        if (json.getInt("status") < 200 || json.getInt("status") > 299) {
                            // try to renew the Access Token
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymFoodPlanOldActivity.this);
                            // Value 1 makes a successful renewal reload the whole evaluation,
                            // which then requests this list again.
                            requestToReload = 1;
                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    // goes here if the data response is not a JSON object
                    e.printStackTrace();
                }

                try {
                    // Parsed again because the first parse was only used for the status check.
                    json = new JSONObject(stringResponse);
                    // Set the values of the Widget form from JSON array
                    json_arrayData = json.getJSONArray("getFoodShoppingListOfPlan");
                    List<ListViewItem> listOfItems = new ArrayList<ListViewItem>();
                    for (int i = 0; i < json_arrayData.length(); i++) {
                        JSONObject json_data = json_arrayData.getJSONObject(i);
                        // getString throws JSONException when any of the three keys is missing
                        // from a row, which skips the adapter update and goes to the catch below.
                        listOfItems.add(new ListViewItem(json_data.getString("produto"), json_data.getString("quantidade"), json_data.getString("local")));
                    }

                    // Hide Progress Dialog
                    progressDialog.dismiss();
                    progressDialog.dismiss();
                    // Repeats dismiss until the shared dialog reports that it is no longer
                    // showing, then fills the list.
                    while (progressDialog.isShowing())
                        // iterate to close the progress dialog
                        progressDialog.dismiss();
                    // Builds a new adapter each time, so each load replaces the previous contents
                    // of the list.
                    addAdapterToListView(listOfItems);

                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            // When error occurred
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // The Yes button reloads the evaluation instead of only this list, which also
                // requests the list again.
                progressDialog.dismiss();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                // set title
                alertDialogBuilder.setTitle(getString(R.string.warning));

                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);


                // set dialog message
                alertDialogBuilder
                        .setMessage(getString(R.string.server_comunication_error_message))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, reload the last nutrition evaluation
                                loadLastNutritionEvaluation();
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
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
     * Function to add the adapter to the shopping listview
     *
     * @param listOfItems list of items that will populate the listview
     */
    public void addAdapterToListView(List<ListViewItem> listOfItems) {
        // Rendering of each row is left to CustomListViewShoppingProductsAdapter; this method only
        // binds it.
        CustomListViewShoppingProductsAdapter adapter = new CustomListViewShoppingProductsAdapter(getActivity(), listOfItems);
        listViewShopping.setAdapter(adapter);
    }

    /**
     * Method to initialize the spinner and populate with the options
     */
    public void initSpinner() {
        // Eight entries ordered Monday to Sunday plus All days, so positions 0 to 6 are week days
        // and position 7 is the whole week.
        ArrayList<String> chartOptions = new ArrayList<String>();

        chartOptions.add(getString(R.string.MondayExt));
        chartOptions.add(getString(R.string.TuesdayExt));
        chartOptions.add(getString(R.string.WednesdayExt));
        chartOptions.add(getString(R.string.ThursdayExt));
        chartOptions.add(getString(R.string.FridayExt));
        chartOptions.add(getString(R.string.SaturdayExt));
        chartOptions.add(getString(R.string.SundayExt));
        chartOptions.add(getString(R.string.AllDays));


        // ArrayAdapter is given a String array, so the list is copied into a sized array first.
        String[] mString = new String[chartOptions.size()];
        mString = chartOptions.toArray(mString);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, mString);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerWeekDayOptions.setAdapter(adapter);

        // Calendar.DAY_OF_WEEK counts Sunday as 1 and Saturday as 7, while the spinner starts at
        // Monday.
        Calendar calendar = Calendar.getInstance();
        int dia_semana_real = calendar.get(Calendar.DAY_OF_WEEK);

        // Each branch moves the day down by one place to fit the Monday-first list. For example,
        // Wednesday is 4 and selects position 2, and Sunday is 1 and selects position 6. The All
        // days entry is never chosen here.
        if (2 == dia_semana_real) {
            spinnerWeekDayOptions.setSelection(0);
        } else
        if (3 == dia_semana_real) {
            spinnerWeekDayOptions.setSelection(1);
        } else
        if (4 == dia_semana_real) {
            spinnerWeekDayOptions.setSelection(2);
        } else
        if (5 == dia_semana_real) {
            spinnerWeekDayOptions.setSelection(3);
        } else
        if (6 == dia_semana_real) {
            spinnerWeekDayOptions.setSelection(4);
        } else
        if (7 == dia_semana_real) {
            spinnerWeekDayOptions.setSelection(5);
        } else
        if (1 == dia_semana_real) {
            spinnerWeekDayOptions.setSelection(6);
        }
    }

    /**
     * Method to add the behavior to the Spinner
     */
    public void configSpinnerWeekDaysFoodPlan() {
        AdapterView.OnItemSelectedListener spinnerWeekDayOptionsListener = new AdapterView.OnItemSelectedListener() {

            // Runs for the selection made in initSpinner and for each later user choice, with pos
            // matching the list built in initSpinner.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

                // Set the text color
                try {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);
                } catch (Exception e) {
                    // When the spinner has no laid-out child yet, the cast or call fails and the
                    // method returns early, which also skips loading the chart for this selection.
                    return;
                }
                // Set the text size
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int densityDpi = metrics.densityDpi;
                // Text size depends on screen density: 16 for high, 14 for medium, 10 for low, and
                // 16 for any other density.
                if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
                    ((TextView) adapterView.getChildAt(0)).setTextSize(16);
                } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
                    ((TextView) adapterView.getChildAt(0)).setTextSize(14);
                } else if (densityDpi == DisplayMetrics.DENSITY_LOW) {
                    ((TextView) adapterView.getChildAt(0)).setTextSize(10);
                } else {
                    ((TextView) adapterView.getChildAt(0)).setTextSize(16);
                }
                ((TextView) adapterView.getChildAt(0)).setGravity(Gravity.CENTER_HORIZONTAL);

                // The chart is loaded only once evaluator has text, which the evaluation handler
                // sets from the nickname field before initSpinner runs.
                if (evaluator.getText().length() != 0) {
                    try {
                        // method to load the current food plan
                        loadFoodPlan(String.valueOf(pos));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        // Attached in onCreateView before the adapter exists, so the listener is already in place
        // when initSpinner sets the selection.
        spinnerWeekDayOptions.setOnItemSelectedListener(spinnerWeekDayOptionsListener);
    }

    /**
     * Method to load the current food plan.
     *
     * @param dia_semana number of day of the week
     */
    public void loadFoodPlan(String dia_semana) {
        // Show Progress Dialog
        progressDialog2 = ProgressDialog.show(getActivity(), "", getString(R.string.food_plan_1));

        // JavaScript
        webViewFoodPlan.getSettings().setJavaScriptEnabled(true);
        // Make this WebView transparent
        webViewFoodPlan.setBackgroundColor(Color.argb(0, 255, 255, 255));

        // The static counter in AccessTokenUtilities is set to zero before each renewal is
        // requested from here.
        AccessTokenUtilities.maxRequest = 0;
        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
        // Every chart load goes through a token renewal; the page itself is requested only in
        // onTokenChange when requestToReload is 2.
        mAccessTokenUtilities.registerObserver(this);
        // Value 2 tells onTokenChange to load the chart page rather than the evaluation.
        requestToReload = 2;

        // Keep the selected week day for the page load after the token renewal
        this.dia_semana = dia_semana;
        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog2);

        // The client only dismisses the chart progress dialog when a page finishes loading.
        webViewFoodPlan.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressDialog2.dismiss();
            }
        });
    }

    /**
     * Function called when the access token renewal has finished
     * @param res result of the token renewal (1 on success)
     */
    @Override
    public void onTokenChange(Integer res) {
        // Any result other than 1 logs out through MainActivity, which assumes the host activity
        // is that class.
        if (res == 1) {
            // A null value means no reload is pending, so the notification triggers nothing even
            // when the renewal succeeded.
            if (requestToReload != null) {
                if (requestToReload == 1) {
                    loadLastNutritionEvaluation();
                }
                if (requestToReload == 2) {
                    // The Bearer header uses the accessToken read from the preferences at this
                    // point, after the renewal has finished.
                    final SharedPreferences userDetails = VirtualGymFoodPlanOldActivity.this.getActivity().getSharedPreferences("com.virtualgym", getActivity().MODE_PRIVATE);
                    final Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Content-Type", "application/json");
                    extraHeaders.put("Authorization", "Bearer " + userDetails.getString("accessToken", "accessToken"));
                    // Posting to the WebView queues the load on the UI thread, because WebView
                    // calls have to run on the thread that owns the view.
                    webViewFoodPlan.post(new Runnable() {
                        public void run() {
                            // Position "7", All days, loads the week chart with only the plan id.
                            // Any other day loads the by-day chart with dia_semana appended, for
                            // example dia_semana=2 for Wednesday.
                            if (VirtualGymFoodPlanOldActivity.this.dia_semana.equalsIgnoreCase("7"))
                                webViewFoodPlan.loadUrl(Constants.URL_NUTRITION_WEEK_FOOD_PLAN_CHARTS + "?fk_idPlanoAlimentarSuplementacao=" + idPlanoAlimentarSuplementacao, extraHeaders);
                            else
                                webViewFoodPlan.loadUrl(Constants.URL_NUTRITION_WEEK_FOOD_PLAN_BY_DAY_CHARTS + "?fk_idPlanoAlimentarSuplementacao=" + idPlanoAlimentarSuplementacao +"&dia_semana=" + dia_semana, extraHeaders);
                        }
                    });
                }
            }
            // Cleared after a successful renewal so that a later notification from the shared
            // token utility does not repeat this load.
            requestToReload = null;
        } else {
            // Logout the app
            ((MainActivity) getActivity()).logout();

        }
    }
}
