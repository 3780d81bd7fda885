package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualGymPhysicalCondictionData extends Fragment implements TokenObserver {

    /**
     * Each tag is both the TabHost spec id and its first indicator label; configTabs later
     * replaces the visible titles with string resources, and the tab-change listener compares
     * against TAB_2_TAG to decide when to fetch goals.
     */
    private static String TAB_1_TAG = "GRUPOS";
    private static String TAB_2_TAG = "PARAMETROS";

    /**
     * Font sizes that changeLastRegister picks by value length, only below API 26: one character
     * gets 50, two get 45, three get 40, four get 30, and longer values shrink from 30 by 5 per
     * extra character, down to 15.
     */
    private static final Integer REGIST_TEXT_SIZE_1 = 50;
    private static final Integer REGIST_TEXT_SIZE_2 = 45;
    private static final Integer REGIST_TEXT_SIZE_3 = 40;
    private static final Integer REGIST_TEXT_SIZE_4 = 30;

    /**
     * Applied to both tab titles in configTabs.
     */
    private static final Integer TAB_TEXT_SIZE = 14;

    /**
     * Start and end comparison date pickers of the first tab; their listeners are attached only
     * once the dates response has filled the lists they read.
     */
    private Button bt_dataInicio, bt_dataFim;

    /**
     * Comparison chart of the first tab; it is only loaded from onTokenChange with an
     * Authorization header.
     */
    private WebView webView;

    private ProgressBar progressBarLoadWebView;

    private TextView

            evaluationDate,
            otherActivities,
            notes,
            textViewGoalName,
            textViewLastRegist,
            textViewLastRegistUni,
            textViewGoal,
            textViewGoalUni;

    private Subject mAccessTokenUtilities;
    private ProgressDialog progressDialog;

    /**
     * datas holds the raw "yyyy-MM-dd HH:mm:ss" strings in response order, datasFormated the same
     * dates as "dd-MM-yyyy HH:mm:ss" for the picker dialogs, and phyEvalId the evaluation id at
     * each position; the pickers use the dialog index into all three, so they rely on matching
     * order.
     */
    private ArrayList<String> datas;
    private ArrayList<String> datasFormated;
    private ArrayList<Integer> phyEvalId;

    /**
     * Parsed dates used only to reject a start later than the end, or an end earlier than the
     * start; the string forms feed the non-empty check in loadEvaluationDataWebContent.
     */
    private Date dataInicio;
    private Date dataFim;
    private String dataInicioString;
    private String dataFimString;

    /**
     * Member number from preferences; it is sent as a request parameter and written into both
     * chart URLs, and is an empty string if nothing was stored.
     */
    private String numSocio;
    /**
     * Evaluation ids of the current start and end dates, written into the comparison chart URL as
     * idAvaliacaoFisica1 and idAvaliacaoFisica2.
     */
    private Integer id1;
    private Integer id2;

    /**
     * Set once the dates response has been processed, so onCreateOptionsMenu can tell "no dates
     * yet" from "no dates at all".
     */
    private Boolean flagDatesDone = false;

    private TabWidget tabs;
    private String ultima_data_registo;
    /**
     * Comparison chart URL built in getChartsData and loaded later by onTokenChange under step
     * code 4.
     */
    private String urlFinal;

    // ARROWS
    private ImageButton imageButtonPrev, imageButtonNext;
    private LinearLayout linearLayoutArrows;

    // CURRENT CHART TYPE
    private ArrayList<Integer> typesID;
    /**
     * typesID, typesDesc and typesIndex are parallel lists holding only the evaluation groups with
     * a non-empty chartIndex; the arrow handlers move one position through all three at once.
     */
    private ArrayList<String> typesDesc;
    private ArrayList<String> typesIndex;
    /**
     * chartIndex of the selected group, used as the page-name prefix of the comparison chart URL;
     * when it is null, loadEvaluationDataWebContent shows the blank page.
     */
    private String currentChartTypeIndex;
    /**
     * Group id of the selected chart, sent as fk_idGrupoAvaliacaoFisica.
     */
    private Integer currentChartTypeID;

    // CURRENT CHART ARRAY INDEX
    private Integer currentChartArrayIndex;

    // CHART TYPE BUTTON
    private Button bt_PhyChartsOptions;

    // EVOLUTION ARROWS
    private ImageButton imageButtonPrev2, imageButtonNext2;

    // EVOLUTION DATES
    private Button bt_dataInicio2, bt_dataFim2;
    /**
     * Current evolution date range as Dates for the picker checks and as "yyyy-MM-dd" strings
     * appended to the evolution chart URL.
     */
    private Date dataInicio2;
    private Date dataFim2;
    private String dataInicioString2;
    private String dataFimString2;

    /**
     * Goal evolution chart of the second tab, configured in configEvolutionButtons and loaded from
     * onTokenChange under step code 5.
     */
    private WebView webView2;
    /**
     * Stays null until the first successful goals response; the tab-change listener treats null as
     * "not fetched yet", and the list is replaced on every later success.
     */
    public  ArrayList<EvaluationGoal> evaluationGoals = null;
    /**
     * Position of the shown goal in evaluationGoals; it is set to 0 only while still null, so a
     * reload after the history screen keeps the same position.
     */
    private Integer currentEvolutionChartArrayIndex;
    /**
     * Holds the current goal's chart base URL, to which onTokenChange appends the date range.
     */
    private String currentEvolutionChartIndex;
    private ProgressBar progressBarLoadWebView2;

    /**
     * Step that onTokenChange runs after a token refresh: 1 reruns the dates and groups fetch, 2
     * the latest evaluation fetch, 3 the goals fetch, 4 loads the comparison chart, and 5 loads
     * the evolution chart; it is cleared to null after handling.
     */
    private Integer requestToReload = null;

    // LAST REGIST
    private RadioGroup radioButtonReference;
    /**
     * The two radio buttons choose which pair of values changeLastRegister shows.
     */
    private RadioButton radioButtonProf;
    private RadioButton radioButtonMeu;
    private TextView textViewSelectedRadio;
    /**
     * false shows valorAtualCliente and valorMeta, true shows valorCriadoPorCliente and
     * valorMetaDoCliente; it starts false, matching the label set in configEvolutionButtons.
     */
    private boolean showMine = false;
    /**
     * Set when the member has no evaluation dates, so the dates callback jumps straight to the
     * goals tab.
     */
    boolean semAvF = false;

    private Spinner chartsOptions;

    /**
     * Kept from onCreateOptionsMenu so the dates callback can hide the options item later.
     */
    private Menu menu;

    /**
     * Public no-argument constructor, which the fragment framework needs in order to recreate the
     * fragment.
     */
    public VirtualGymPhysicalCondictionData() {

    }

    /**
     * Binds every view field from the inflated layout; it must run before configTabs and before
     * any network callback, because both use these fields. The two text buttons open
     * showTextDialogNotes, type 0 for other activities and type 1 for notes.
     */
    public void importarAssets(View rootView) {

        // TXT EVALUATION DATE
        evaluationDate = (TextView) rootView.findViewById(R.id.textViewEvaluationDate);

        // TXT OTHER ACTIVITIES
        otherActivities = (TextView) rootView.findViewById(R.id.textViewOtherActivities);

        // BTN OTHER ACTIVITIES
        Button bt_PhyEvOtherActivities = (Button) rootView.findViewById(R.id.buttonOtherActivities);
        bt_PhyEvOtherActivities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 shows the recommended other-activities text.
                showTextDialogNotes(0);
            }
        });

        // TXT NOTES
        notes = (TextView) rootView.findViewById(R.id.textViewNotes);

        // TXT GOAL NAME
        textViewGoalName = (TextView) rootView.findViewById(R.id.textViewGoalName);

        // TXT LAST REGIST
        textViewLastRegist = (TextView) rootView.findViewById(R.id.textViewLastRegist);

        // TXT LAST REGIST UNI
        textViewLastRegistUni = (TextView) rootView.findViewById(R.id.textViewLastRegistUni);

        // TXT GOAL
        textViewGoal = (TextView) rootView.findViewById(R.id.textViewGoal);

        // TXT GOAL UNI
        textViewGoalUni = (TextView) rootView.findViewById(R.id.textViewGoalUni);

        // BTN NOTES
        Button bt_PhyEvNotes = (Button) rootView.findViewById(R.id.buttonNotes);
        bt_PhyEvNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 shows the notes text.
                showTextDialogNotes(1);
            }
        });

        // WEB VIEW EVOLUTION CHART
        webView = (WebView) rootView.findViewById(R.id.webViewCharts);
        webView2 = (WebView) rootView.findViewById(R.id.webViewCharts2);

        // DATE 2
        bt_dataFim = (Button) rootView.findViewById(R.id.bt_dataFim);

        // DATE 1
        bt_dataInicio = (Button) rootView.findViewById(R.id.bt_dataInicio);

        // DATE 2 BIS
        bt_dataFim2 = (Button) rootView.findViewById(R.id.bt_dataFim2);

        // DATE 1 BIS
        bt_dataInicio2 = (Button) rootView.findViewById(R.id.bt_dataInicio2);

        // Shows the selected group's description; the arrows, not this button, change the group.
        bt_PhyChartsOptions = (Button) rootView.findViewById(R.id.bt_PhyChartsOptions);

        // ARROW BACK
        imageButtonPrev = (ImageButton) rootView.findViewById(R.id.imageButtonPrev);

        // ARROW BACK
        imageButtonPrev2 = (ImageButton) rootView.findViewById(R.id.imageButtonPrev2);

        // ARROW NEXT
        imageButtonNext = (ImageButton) rootView.findViewById(R.id.imageButtonNext);

        // ARROW NEXT
        imageButtonNext2 = (ImageButton) rootView.findViewById(R.id.imageButtonNext2);

        // LINEAR LAYOUT ARROW
        linearLayoutArrows = (LinearLayout) rootView.findViewById(R.id.linearLayoutArrows);

        // RADIO BUTTON
        radioButtonReference = (RadioGroup) rootView.findViewById(R.id.radioButtonReference);

        // RADIO BUTTON 1
        radioButtonProf = (RadioButton) rootView.findViewById(R.id.radioButtonProf);

        // RADIO BUTTON 2
        radioButtonMeu = (RadioButton) rootView.findViewById(R.id.radioButtonMeu);

        // TEXT VIEW RADIO SELECTED
        textViewSelectedRadio = (TextView) rootView.findViewById(R.id.textViewSelectedRadio);

        // TABS
        tabs = (TabWidget) rootView.findViewById(android.R.id.tabs);

        // PROGRESS BAR LOAD WEB VIEW
        progressBarLoadWebView = (ProgressBar) rootView.findViewById(R.id.progressBarLoadWebView);
        // Spinners over the two charts, shown when a load starts and hidden in onTokenChange once
        // the URL load has been issued.
        progressBarLoadWebView2 = (ProgressBar) rootView.findViewById(R.id.progressBarLoadWebView2);
    }

    /**
     * Order matters here: views, then tabs, then the datas list and member number, and only then
     * the first request, whose callback uses all of them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.physical_condiction_data, container, false);

        // Without this call onCreateOptionsMenu and onOptionsItemSelected would not be invoked.
        setHasOptionsMenu(true);

        importarAssets(rootView);

        configTabs(rootView);

        // datas is created here and not in getAllEvaluationDatesAndChartTypes, which only adds to
        // it.
        datas = new ArrayList<>();

        // GET NUM SOCIO FROM SHARED PREFERENCES
        SharedPreferences prefs = getActivity().getSharedPreferences("com.virtualgym", getActivity().MODE_PRIVATE);
        // Must be read before the first request, since every request puts numSocio in its
        // parameters.
        numSocio = prefs.getString("numSocio", "");

        // Starts the chain: dates and groups, then loadEvaluationData, then
        // loadEvaluationDataWebContent, then getChartsData, then a token refresh, and finally the
        // chart load in onTokenChange.
        getAllEvaluationDatesAndChartTypes();

        return rootView;
    }

    /**
     * The menu can be created before or after the dates response arrives. This check handles the
     * case where dates were already found empty, and the dates callback hides the item when the
     * menu came first.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.physical_condition_menu, menu);

        this.menu = menu;

        if(datas.size() == 0 && menu != null && flagDatesDone) {

            menu.findItem(R.id.options).setVisible(false);
        }
    }

    /**
     * Handles the options item, which opens a chooser for the notes or other-activities dialog,
     * and the history item, which opens the insert-data activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;

        int id = item.getItemId();

        if (id ==   R.id.options) {

            // The chooser items come from string resources, and the click handler matches the
            // chosen label instead of its index, so the order of ops can change without breaking
            // the mapping.
            final ArrayList<String> ops = new ArrayList<String>()
            {{
                add(String.valueOf(getText(R.string.last_notes_label)));
                add(String.valueOf(getText(R.string.last_acti_label)));
            }};

            AlertDialog.Builder options = new AlertDialog.Builder(getActivity());
            options.setTitle(R.string.av_1).setItems(ops.toArray(new CharSequence[ops.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (ops.get(which).equals(String.valueOf(getText(R.string.last_notes_label)))){

                        showTextDialogNotes(1);

                    } else if (ops.get(which).equals(String.valueOf(getText(R.string.last_acti_label)))) {

                        showTextDialogNotes(0);
                    }
                    dialog.dismiss();
                }
            });

            AlertDialog optionsArray = options.create();
            optionsArray.show();
            handled = true;
        }
        else if (id == R.id.goToHistoric) {

            // Opens the physical evaluation insert screen; onActivityResult reloads goals when it
            // reports changes.
            Intent addValuesActivity = new Intent(FacebookSdk.getApplicationContext(), VirtualGymInsertPhysicalEvaluationData.class);

            // Passes the id of the goal currently on the evolution tab when there is one. Checking
            // the index first also guards evaluationGoals, because the index is only set after the
            // list has been created.
            if(currentEvolutionChartArrayIndex != null && !evaluationGoals.isEmpty()){
                addValuesActivity.putExtra("idVariaveisAvaliacaoFisica", evaluationGoals.get(currentEvolutionChartArrayIndex).idVariaveisAvaliacaoFisica);
            }

            // The request code lets onActivityResult pick out this screen's result.
            startActivityForResult(addValuesActivity, ConstantsNew.OPEN_AVF_HISTORY);
            handled = super.onOptionsItemSelected(item);
        }
        else{

            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    // FUNÇÃO RESPONSÁVEL POR RECEBER A RESPOSTA DA ATIVIDADE DE INSERIR DADOS
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        //  SE SE TRATAR DO CÓDIGO DE PEDIDO DE INSERIR VALORES

        if(requestCode == ConstantsNew.OPEN_AVF_HISTORY && resultCode == ConstantsNew.OPEN_AVF_HISTORY_RELOAD) {

            // Refetches goals so the evolution tab shows the newly inserted values; the goal
            // position is kept because getClientPhysicalEvaluationGoalsMobile only sets it when
            // null.
            getClientPhysicalEvaluationGoalsMobile();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches the member's evaluation dates and chart groups. It fills the date lists, sets the
     * default start and end dates, hides the controls that have nothing to show, attaches the
     * picker and arrow listeners, and then calls loadEvaluationData.
     */
    public void getAllEvaluationDatesAndChartTypes(){

        // The lists are recreated on each call, so a rerun after a token refresh starts them
        // empty.
        datasFormated = new ArrayList<>();
        phyEvalId = new ArrayList<>();

        typesID = new ArrayList<>();
        typesDesc = new ArrayList<>();
        typesIndex = new ArrayList<>();

        RequestParams params = new RequestParams();
        params.put("numSocio", numSocio);

        SharedPreferences prefs = getActivity().getSharedPreferences("com.virtualgym", getActivity().MODE_PRIVATE);
        // Uses the token stored in preferences, or the literal "accessToken" when none is saved.
        RestClient.currentToken = prefs.getString("accessToken", "accessToken");

        // The response handler updates views directly and continues the chain from inside
        // onSuccess.
        RestClient.get("apiPhysicalEvaluation.php?method=getPhysicalEvaluationsTypesAndDatesOfClientMobile", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String stringResponse = "";

                try {
                    // The only failure here is an unsupported charset; the string then stays
                    // empty, both JSON parses below fail, and the second one ends in the error
                    // dialog.
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponse =  new JSONObject(stringResponse);;
                    if(jsonResponse.has("status")) {

                        // A status outside 200–299 is handled as an expired token: the fragment
                        // registers for the refresh, records step 1 and returns without parsing
                        // the body, and onTokenChange calls this method again.
                        if(jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299) {

                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymPhysicalCondictionData.this);

                            requestToReload = 1;

                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog);

                            return ;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {

                    JSONObject jsonResponse =  new JSONObject(stringResponse);;

                    // A missing success key throws JSONException, which ends in the generic error
                    // dialog.
                    Integer res = jsonResponse.getInt("successGetPhysicalEvaluationsTypesAndDatesMobile");

                    if(res.intValue() == 1) {

                        JSONArray getPhysicalEvaluationsDatesOfClient = new JSONArray();
                        // A missing dates array is handled as empty, which leads to the
                        // no-evaluation branch below.
                        if(jsonResponse.has("getPhysicalEvaluationsDatesOfClient")) {

                            getPhysicalEvaluationsDatesOfClient = jsonResponse.getJSONArray("getPhysicalEvaluationsDatesOfClient");
                        }

                        // DATES CASE

                        for (int i = 0; i < getPhysicalEvaluationsDatesOfClient.length(); ++i) {

                            JSONObject row = getPhysicalEvaluationsDatesOfClient.getJSONObject(i);

                            // The raw string is kept for parsing by the pickers and for the
                            // non-empty check on the chart load.
                            datas.add(row.getString("dataRegisto"));

                            // PARSE TO CORRECT FORMAT

                            SimpleDateFormat entrada = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // Display format for the picker list, for example "2020-03-05
                            // 10:00:00" becomes "05-03-2020 10:00:00".
                            SimpleDateFormat saida = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                            Date data = null;

                            try {
                                data = entrada.parse(row.getString("dataRegisto"));

                                datasFormated.add(saida.format(data));

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // PUT THE ID'S

                            phyEvalId.add(row.getInt("idAvaliacaoFisica"));
                        }

                        // SET THE DATES BUTTONS

                        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SimpleDateFormat saida = new SimpleDateFormat("dd-MM-yyyy");

                        try {

                            // Position 0 becomes the end date and position 1 the start date, so
                            // with a newest-first list the chart compares the two latest
                            // evaluations.
                            if(datas.size() >= 2){

                                //bt_dataInicio
                                dataInicio = formatDate.parse(datas.get(1));
                                dataInicioString = datas.get(1);
                                bt_dataInicio.setText(getString(R.string.av_2) + saida.format(dataInicio));
                                id1 = phyEvalId.get(1);

                                //bt_dataFim
                                dataFim = formatDate.parse(datas.get(0));
                                dataFimString = datas.get(0);
                                bt_dataFim.setText(getString(R.string.av_3) + saida.format(dataFim));
                                id2 = phyEvalId.get(0);

                            }
                            else if (datas.size() == 1){

                                // With a single date, start and end are the same date with the
                                // same id, and the date row is hidden because there is nothing to
                                // choose.
                                dataInicio = formatDate.parse(datas.get(0));
                                dataInicioString = datas.get(0);
                                bt_dataInicio.setText(getString(R.string.av_2) + saida.format(dataInicio).toString());

                                dataFim = formatDate.parse(datas.get(0));
                                dataFimString = datas.get(0);
                                bt_dataFim.setText(getString(R.string.av_3) + saida.format(dataFim).toString());

                                id2 = phyEvalId.get(0);
                                id1 = phyEvalId.get(0);

                                // Remover datas
                                getActivity().findViewById(R.id.linearLayoutDatas).setVisibility(View.GONE);

                            }
                            else if (datas.size() == 0){
                                // With no dates, both strings are empty, so
                                // loadEvaluationDataWebContent later falls back to the blank page;
                                // the pickers are disabled and the dates, groups and options
                                // controls are hidden.
                                dataInicio = new Date();
                                dataInicioString = "";
                                dataFim = new Date();
                                dataFimString = "";
                                bt_dataInicio.setText(R.string.av_4);
                                bt_dataInicio.setEnabled(false);
                                bt_dataFim.setText(R.string.av_5);
                                bt_dataFim.setEnabled(false);

                                // Remover botão de opções
                                menu.findItem(R.id.options).setVisible(false);

                                // Remover datas
                                getActivity().findViewById(R.id.linearLayoutDatas).setVisibility(View.GONE);

                                // Remover opções grupos de avaliação física
                                getActivity().findViewById(R.id.linearLayoutTypes).setVisibility(View.GONE);

                                // Replaces the evaluation date label with a fixed message, since
                                // loadEvaluationData will find no row to fill it.
                                evaluationDate.setText(R.string.av_6);

                                linearLayoutArrows.setVisibility(View.GONE);

                                // Read after loadEvaluationData has been started, to switch to the
                                // goals tab.
                                semAvF = true;

                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // TYPES CASE

                        JSONArray getPhysicalEvaluationsTypes = new JSONArray();
                        if(jsonResponse.has("getPhysicalEvaluationsTypes")) {

                            getPhysicalEvaluationsTypes = jsonResponse.getJSONArray("getPhysicalEvaluationsTypes");
                        }

                        for (int i = 0; i < getPhysicalEvaluationsTypes.length(); ++i) {

                            JSONObject row = getPhysicalEvaluationsTypes.getJSONObject(i);

                            // Groups without a chartIndex are skipped, because the chart page name
                            // is built from it.
                            if(!row.getString("chartIndex").equals("")){

                                typesID.add(row.getInt("idGrupoAvaliacaoFisica"));
                                typesDesc.add(row.getString("descricao"));
                                typesIndex.add(row.getString("chartIndex"));
                            }
                        }

                        // CHART ARRAY INDEX

                        currentChartArrayIndex = 0;

                        // CHART ID'S

                        currentChartTypeID = typesID.isEmpty() ? null : typesID.get(0);

                        // CHART INDEX

                        currentChartTypeIndex = typesIndex.isEmpty() ? null : typesIndex.get(0);

                        // SET THE CHART TYPE STRING TO THE BUTTON

                        bt_PhyChartsOptions.setText(typesDesc.isEmpty() ? "" : typesDesc.get(0));

                        // The arrows are hidden when there are no groups, since their handlers
                        // index into typesDesc, typesID and typesIndex.
                        if (typesID.isEmpty()) {

                            linearLayoutArrows.setVisibility(View.GONE);
                        }

                        // The picker listeners are attached only now, because they read
                        // datasFormated, datas and phyEvalId.
                        configInitialDateButton();
                        configFinalDateButton();

                        // CONFIG THE CHARTS BUTTONS
                        configPhyChartsButton();

                        // loadEvaluationData shows the progress dialog synchronously, so
                        // progressDialog refers to that dialog from here on.
                        loadEvaluationData();

                        // Set before the semAvF jump so a later onCreateOptionsMenu also sees that
                        // loading has finished.
                        flagDatesDone = true;

                        // With no evaluation, the progress dialog that loadEvaluationData has just
                        // shown is closed here.
                        if (semAvF) {

                            progressDialog.dismiss();
                            // Clicking the second tab's indicator fires onTabChanged, which
                            // fetches goals because evaluationGoals is still null.
                            tabs.getChildAt(1).performClick();

                        }
                    }
                    else{

                        // A success flag other than 1 shows a communication error, and the chain
                        // stops here.
                        showAlertDialogMessageError(getString(R.string.no_comunication), getString(R.string.av_7));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showAlertDialogMessageError(VirtualGymPhysicalCondictionData.this.getString(R.string.no_comunication), VirtualGymPhysicalCondictionData.this.getString(R.string.no_comunication_message));
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                // progressDialog may still be null if this is the first request of the fragment.
                if(progressDialog != null) {

                    progressDialog.dismiss();
                }

                showAlertDialogMessageError(VirtualGymPhysicalCondictionData.this.getString(R.string.no_comunication), VirtualGymPhysicalCondictionData.this.getString(R.string.no_comunication_message));
            }

        });
    }

    /**
     * Clears the comparison chart, shows its spinner and chooses the chart page. With both date
     * strings non-empty and a group selected, the URL is BASE_URL + chartIndex + "Mobile.php", for
     * example chartIndex "abc" gives BASE_URL + "abcMobile.php"; otherwise the "SemDatas" marker
     * selects the blank page.
     */
    public void loadEvaluationDataWebContent(){

        // Show loading indicator
        webView.clearView();
        progressBarLoadWebView.setVisibility(View.VISIBLE);

        // dataInicioString and dataFimString must already be set, which the dates callback does in
        // each of its size branches.
        if(!dataInicioString.equals("") && !dataFimString.equals("") && currentChartTypeIndex != null) {
            String url = Constants.BASE_URL + currentChartTypeIndex + "Mobile.php";
            getChartsData(url);
        }
        else{
            getChartsData("SemDatas");
        }
    }

    /**
     * Fetches the latest evaluation and fills its date, other-activities and notes text, then
     * continues to the chart load. The progress dialog opened here stays up until getChartsData or
     * an error path dismisses it.
     */
    public void loadEvaluationData(){

        // progressDialog is a shared field, and later steps dismiss whichever instance it
        // currently holds.
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.av_8));

        RequestParams params = new RequestParams();
        params.put("numSocio", numSocio);

        SharedPreferences prefs = getActivity().getSharedPreferences("com.virtualgym", getActivity().MODE_PRIVATE);
        RestClient.currentToken = prefs.getString("accessToken", "accessToken");

        RestClient.get("apiUsers.php?method=getLastPhysicConditionEvaluation", params, new AsyncHttpResponseHandler() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String stringResponse = "";

                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponse =  new JSONObject(stringResponse);;
                    if(jsonResponse.has("status")) {

                        if(jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299) {

                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymPhysicalCondictionData.this);

                            // Step 2 makes onTokenChange call loadEvaluationData again after the
                            // refresh.
                            requestToReload = 2;

                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog);

                            return ;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jObject = new JSONObject(stringResponse);
                    // A missing array throws JSONException, which dismisses the dialog without
                    // loading the chart.
                    JSONArray json_arrayData = jObject.getJSONArray("getLastPhysicConditionEvaluation");

                    // Every row overwrites the same text views, so after the loop they show the
                    // last row's values.
                    for (int i=0; i < json_arrayData.length(); ++i) {

                        JSONObject json_data = json_arrayData.getJSONObject(i);

                        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SimpleDateFormat simpledateformat2 = new SimpleDateFormat("dd-MM-yyyy");

                        Date stringDate = null;
                        try {
                            stringDate = simpledateformat.parse(json_data.getString("data_registo"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Display date, for example "2020-03-05 10:00:00" becomes "05-03-2020".
                        String data = simpledateformat2.format(stringDate);

                        ultima_data_registo = json_data.getString("data_registo");

                        // fill text views
                        evaluationDate.setText(getString(R.string.av_9) + data);
                        otherActivities.setText(json_data.getString("outras_atividades_recomendadas"));
                        notes.setText(json_data.getString("notas"));

                    }

                    // Runs even when the array is empty, so the chart area is always rebuilt after
                    // this fetch.
                    loadEvaluationDataWebContent();

                } catch (JSONException e) {

                    // Fecha progressDialog
                    progressDialog.dismiss();

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                // On a network failure the chain stops and an error dialog is shown.
                progressDialog.dismiss();

                showAlertDialogMessageError(VirtualGymPhysicalCondictionData.this.getString(R.string.no_comunication), VirtualGymPhysicalCondictionData.this.getString(R.string.no_comunication_message));
            }

        });
    }

    /**
     * Attaches the group arrows, which cycle through the groups with wrap-around and reload the
     * comparison chart for the new group.
     */
    public void configPhyChartsButton(){

        imageButtonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Wrap-around example with three groups: Prev from position 0 goes to 2, and Next
                // from 2 goes back to 0.
                Integer maxArrayIndex = typesIndex.size() - 1;
                Integer newIndex = currentChartArrayIndex - 1;

                if(newIndex < 0)
                    newIndex = maxArrayIndex;

                currentChartArrayIndex = newIndex;

                // SET THE CHART TYPE STRING TO THE BUTTON

                bt_PhyChartsOptions.setText(typesDesc.get(currentChartArrayIndex));

                // CHART ID'S

                currentChartTypeID = typesID.get(currentChartArrayIndex);

                // CHART INDEX

                currentChartTypeIndex = typesIndex.get(currentChartArrayIndex);

                // Reloads with the same dates and ids but the new group's chartIndex and id.
                loadEvaluationDataWebContent();
            }
        });

        imageButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Integer maxArrayIndex = typesIndex.size() - 1;
                Integer newIndex = currentChartArrayIndex + 1;

                // Going past the last group wraps to the first.
                if(newIndex > maxArrayIndex)
                    newIndex = 0;

                currentChartArrayIndex = newIndex;

                // SET THE CHART TYPE STRING TO THE BUTTON

                bt_PhyChartsOptions.setText(typesDesc.get(currentChartArrayIndex));

                // CHART ID'S

                currentChartTypeID = typesID.get(currentChartArrayIndex);

                // CHART INDEX

                currentChartTypeIndex = typesIndex.get(currentChartArrayIndex);

                loadEvaluationDataWebContent();
            }
        });
    }

    /**
     * Attaches the end-date picker. The dialog lists datasFormated, and the chosen position
     * indexes datas and phyEvalId. An end date earlier than the start is refused with an alert;
     * otherwise the end date, label and id2 are updated and the chart reloads.
     */
    public void configFinalDateButton(){

        // DATA 2 LISTENER

        bt_dataFim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder dates = new AlertDialog.Builder(getActivity());
                dates.setTitle(R.string.av_10).setItems(datasFormated.toArray(new CharSequence[datasFormated.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SimpleDateFormat saida = new SimpleDateFormat("dd-MM-yyyy");
                        Date data = null;

                        try {
                            data = formatDate.parse(datas.get(which));

                            // The same date as the start is accepted, because Date.before is false
                            // for equal times.
                            if(data.before(dataInicio)){

                                showAlertDialogMessageError(getString(R.string.av_11), getString(R.string.av_12));

                            }else{

                                //bt_dataFim
                                dataFim = formatDate.parse(datas.get(which));
                                dataFimString = datas.get(which);
                                bt_dataFim.setText(getString(R.string.av_16) + saida.format(dataFim).toString());

                                // The id at the same position as the chosen date becomes the
                                // chart's second evaluation.
                                id2 = phyEvalId.get(which);

                                loadEvaluationDataWebContent();
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
                AlertDialog datesList = dates.create();
                datesList.show();

            }
        });
    }

    /**
     * Attaches the start-date picker, which mirrors the end picker: a start later than the current
     * end is refused, an equal date is accepted, and otherwise dataInicio, its label and id1 are
     * updated and the chart reloads.
     */
    public void configInitialDateButton(){

        // DATA 1 LISTENER

        bt_dataInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder dates = new AlertDialog.Builder(getActivity());
                dates.setTitle(R.string.av_13).setItems(datasFormated.toArray(new CharSequence[datasFormated.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onClick(DialogInterface dialog, int which) {

                        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SimpleDateFormat saida = new SimpleDateFormat("dd-MM-yyyy");
                        Date data = null;

                        try {
                            data = formatDate.parse(datas.get(which));

                            // dataFim is always set by the dates callback before this listener
                            // exists.
                            if (data.after(dataFim)) {

                                showAlertDialogMessageError(getString(R.string.av_14), getString(R.string.av_15));

                            } else {

                                //bt_dataInicio
                                dataInicio = formatDate.parse(datas.get(which));
                                dataInicioString = datas.get(which);
                                bt_dataInicio.setText(getString(R.string.av_17) + saida.format(dataInicio));

                                // The chosen position's evaluation id becomes the chart's first
                                // evaluation.
                                id1 = phyEvalId.get(which);

                                loadEvaluationDataWebContent();
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
                AlertDialog datesList = dates.create();
                datesList.show();

            }
        });

    }

    /**
     * Prepares the comparison chart. The "SemDatas" marker loads a static blank page. Any other
     * URL gets size, member, evaluation and group parameters, is stored in urlFinal, and a token
     * refresh with step 4 is requested; onTokenChange then performs the actual load with a Bearer
     * header.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void getChartsData(String url){

        String urlWithParameters = url;

        // Sentinel value passed by loadEvaluationDataWebContent when dates or a group are missing.
        if(url.equals("SemDatas")){

            // Alpha 0 keeps the WebView background transparent, so the layout behind it shows
            // through.
            webView.setBackgroundColor(Color.argb(0, 255, 255, 255));

            // This assumes loadEvaluationData has already created the dialog. Dismissing an
            // already dismissed dialog has no effect, so later arrow and picker reloads also pass
            // through here.
            progressDialog.dismiss();

            // A null MIME type makes the WebView treat the data as text/html.
            webView.loadData("<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "<head>\n" +
                    "\t<meta charset=\"UTF-8\">\n" +
                    "\t<title></title>\n" +
                    "</head>\n" +
                    "<body>\n" +
                    "\n" +
                    "\t<p align=\"center\" style=\"color: #ffffff\"><br/><br/><br/></p>\n" +
                    "\n" +
                    "</body>\n" +
                    "</html>", null, "UTF-8");
        }
        else {

            // The masked screen size category is compared numerically, so large and extra-large
            // screens get the 900x305 chart and smaller screens get 265x265.
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {

                urlWithParameters = urlWithParameters + "?width=0&height=0&widthC=900&heightC=305";

            } else {

                urlWithParameters = urlWithParameters + "?width=0&height=0&widthC=265&heightC=265";
            }

            // The resulting URL has the form BASE_URL +
            // "abcMobile.php?width=0&height=0&widthC=265&heightC=265&numSocio=N&idAvaliacaoFisica1=A&idAvaliacaoFisica2=B&fk_idGrupoAvaliacaoFisica=G".
            urlWithParameters = urlWithParameters + "&numSocio=" + numSocio + "&idAvaliacaoFisica1=" + id1 + "&idAvaliacaoFisica2=" + id2 + "&fk_idGrupoAvaliacaoFisica=" + currentChartTypeID;

            // Kept in a field because the load happens later, in onTokenChange.
            urlFinal = urlWithParameters;

            webView.setBackgroundColor(Color.argb(0, 255, 255, 255));

            progressDialog.dismiss();

            // The chart page needs JavaScript to draw.
            webView.getSettings().setJavaScriptEnabled(true);

            webView.getSettings().setBuiltInZoomControls(true);

            // The page is loaded in onTokenChange once a fresh token is available
            AccessTokenUtilities.maxRequest = 0;
            // maxRequest is zeroed before this refresh, as loadEvolutionCharts also does before
            // its own refresh.
            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
            mAccessTokenUtilities.registerObserver(VirtualGymPhysicalCondictionData.this);
            // Step 4 makes onTokenChange load urlFinal with the new token in the Authorization
            // header.
            requestToReload = 4;
            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog);

            // The progress dialog is closed again once the chart page finishes loading.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Opens a dialog with the full text of the other activities (type 0) or of the notes (any
     * other type). The text is read from the text views that loadEvaluationData last filled, so it
     * is empty before that fetch completes.
     */
    public void showTextDialogNotes(int type) {

        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.text_dialog);

        if (type == 0) {
            dialog.setTitle(R.string.av_18);
        }
        else{
            dialog.setTitle(R.string.av_19);
        }

        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        image.setImageResource(R.drawable.icon_notas);
        TextView text = (TextView) dialog.findViewById(R.id.text);

        if (type == 0) {
            // Escaped "\n" pairs in the stored text become real line breaks, so "a\nb" with a
            // literal backslash is shown on two lines.
            text.setText(otherActivities.getText().toString().replace("\\n","\n"));
        }
        else{
            text.setText(notes.getText().toString().replace("\\n","\n"));
        }

        text.setTextColor(Color.parseColor("#ffffff"));

        // Lets long text scroll inside the dialog's text view.
        text.setMovementMethod(new ScrollingMovementMethod());

        dialog.show();
    }

    /**
     * Builds and shows a simple alert whose OK button only closes it; the network error paths and
     * the date pickers use it.
     */
    private void showAlertDialogMessageError(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Define alertDialog title
        builder.setTitle(title);

        // Define message
        builder.setMessage(message);

        // Define message button
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // Create de alertDialog
        AlertDialog alertDialog = builder.create();

        // Show the AlertDialog
        alertDialog.show();
    }

    //-----------------------------------------------------------------------------------------------
    // EVOLUTION CHARTS
    //-----------------------------------------------------------------------------------------------

    public void configTabs(View view){

        // This local TabHost hides the tabs field, which holds the TabWidget instead.
        TabHost tabs = (TabHost) view.findViewById(R.id.tabHost);
        // setup() is required before addTab when the TabHost is not inside a TabActivity.
        tabs.setup();

        TabHost.TabSpec tab1 = tabs.newTabSpec(TAB_1_TAG);
        tab1.setContent(R.id.tab1);
        tab1.setIndicator(TAB_1_TAG);
        tabs.addTab(tab1);

        // The tab1 variable is reused to build the second tab spec.
        tab1 = tabs.newTabSpec(TAB_2_TAG);
        tab1.setContent(R.id.tab2);
        tab1.setIndicator(TAB_2_TAG);
        tabs.addTab(tab1);

        tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {

                // Goals load lazily on the first visit to the second tab. If that fetch fails,
                // evaluationGoals stays null, so leaving and reopening the tab tries again.
                if(TAB_2_TAG.equals(tabId) && evaluationGoals == null) {

                    getClientPhysicalEvaluationGoalsMobile();
                }
            }
        });

        // The same TabWidget that importarAssets stores in the tabs field.
        TabWidget tabs2 = (TabWidget) view.findViewById(android.R.id.tabs);

        tabs2.getChildAt(0).setBackgroundResource(R.drawable.selector_tab_host_2);
        tabs2.getChildAt(1).setBackgroundResource(R.drawable.selector_tab_host_2);

        // Replaces the tag label that setIndicator put in the title with a string resource.
        TextView tv = (TextView) tabs.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
        tv.setText(R.string.av_20);
        tv.setTextSize(TAB_TEXT_SIZE);
        tv.setCompoundDrawablePadding(20);

        TextView tv2 = (TextView) tabs.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
        tv2.setText(R.string.av_21);
        tv2.setTextSize(TAB_TEXT_SIZE);
        tv2.setCompoundDrawablePadding(20);
    }

    /**
     * Fetches the member's goals and builds one EvaluationGoal per row, with its dates and chart
     * base URL. When there is at least one goal, it then sets the date range, configures the
     * evolution controls and starts the chart load.
     */
    public void getClientPhysicalEvaluationGoalsMobile(){

        // A new dialog replaces the reference to any earlier one, so later dismiss calls act on
        // this one.
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.av_22));
        RequestParams params = new RequestParams();
        params.put("numSocio", numSocio);

        SharedPreferences prefs = getActivity().getSharedPreferences("com.virtualgym", getActivity().MODE_PRIVATE);
        RestClient.currentToken = prefs.getString("accessToken", "accessToken");

        RestClient.get("apiGoals.php?method=getClientPhysicalEvaluationGoalsMobile", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String stringResponse = "";

                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponse =  new JSONObject(stringResponse);;
                    if(jsonResponse.has("status")) {

                        if(jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299) {

                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymPhysicalCondictionData.this);

                            // Step 3 makes onTokenChange refetch goals after the refresh.
                            requestToReload = 3;

                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog);

                            return ;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {

                    JSONObject jsonResponse =  new JSONObject(stringResponse);;

                    // A missing success key throws JSONException, and the catch below only closes
                    // the dialog.
                    Integer res = jsonResponse.getInt("successGetClientPhysicalEvaluationGoalsMobile");

                    Date date = new Date();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String today = dateFormat.format(date);

                    if(res.intValue() == 1) {

                        // The list is assigned before parsing, so a missing key inside a row ends
                        // the loop and leaves the goals added so far.
                        evaluationGoals = new ArrayList<>();

                        JSONArray getClientGoalsMobile = jsonResponse.getJSONArray("getClientGoalsMobile");
                        for (int i = 0; i < getClientGoalsMobile.length(); ++i) {

                            JSONObject row = getClientGoalsMobile.getJSONObject(i);

                            // Each listed key must be present in the row, or getInt or getString
                            // throws and ends the parse.
                            EvaluationGoal eg = new EvaluationGoal(row.getInt("idMetas"),
                                    row.getInt("idVariaveisAvaliacaoFisica"),
                                    row.getString("nomeMeta"),
                                    row.getString("valorMeta"),
                                    row.getString("valorMetaDoCliente"),
                                    row.getString("abreviatura"),
                                    row.getString("abreviaturaMeta"),
                                    row.getString("valorAtualCliente"),
                                    row.getString("valorCriadoPorCliente")
                            );

                            // The dates keep the row's order, and setInitialDates uses the first
                            // and the last.
                            JSONArray datas = row.getJSONArray("datas");
                            for(int j = 0; j < datas.length(); ++j) {

                                JSONObject row2 = datas.getJSONObject(j);

                                eg.addData(row2.getString("dataRegisto"));
                            }

                            // Builds a base URL such as BASE_URL_HTTP +
                            // "charts/lineChart/indexGoalRealValueMobileNew.php?fk_idMetas=7&fk_numSocio=N";
                            // onTokenChange later appends the date range.
                            StringBuilder url = new StringBuilder();
                            url.append(ConstantsNew.BASE_URL_HTTP);
                            url.append("charts/lineChart/indexGoalRealValueMobileNew.php?");
                            url.append("fk_idMetas=");
                            url.append(eg.idMetas);
                            url.append("&fk_numSocio=");
                            url.append(numSocio);
                            eg.url = url.toString();

                            evaluationGoals.add(eg);
                        }

                        // Only the first successful fetch sets the position, so reloads keep the
                        // goal that was being shown.
                        if(currentEvolutionChartArrayIndex == null) {

                            currentEvolutionChartArrayIndex = 0;
                        }

                        // With no goals, the evolution buttons, listeners and chart are left
                        // untouched.
                        if(!evaluationGoals.isEmpty()) {

                            setInitialDates();

                            configEvolutionButtons();

                            loadEvolutionCharts();
                        }

                        // The dialog is closed on every success, whether or not any goals were
                        // found.
                        if(progressDialog != null) {

                            progressDialog.dismiss();
                        }

                    }
                    else{

                        if(progressDialog != null) {

                            progressDialog.dismiss();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    if(progressDialog != null) {

                        progressDialog.dismiss();
                    }

                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                // Hide Progress Dialog
                if(progressDialog != null) {

                    progressDialog.dismiss();
                }
            }

        });
    }

    /**
     * Sets the evolution date range of the current goal to its first and last dates. When the goal
     * has no dates, datas.get(0) throws, the generic catch nulls both strings, and both date
     * buttons are hidden; with a single date, start and end are equal.
     */
    public void setInitialDates(){

        // This local list hides the datas field and belongs to the current goal.
        ArrayList<String> datas = evaluationGoals.get(currentEvolutionChartArrayIndex).datas;

        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");

        try {

            // INITIAL DATE, the oldest
            dataInicioString2 = datas.get(0);
            dataInicio2 = formatDate.parse(dataInicioString2);

            // FINAL DATE, the newest
            dataFimString2 = datas.get(datas.size()-1);
            dataFim2 = formatDate.parse(dataFimString2);

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e){
            // An IndexOutOfBoundsException from an empty date list arrives here and marks the
            // range as absent.
            dataInicioString2 = null;
            dataFimString2 = null;
        }

        // Both strings are null only after the empty-list case.
        if(dataInicioString2 == null && dataFimString2 == null){

            bt_dataInicio2.setVisibility(View.GONE);
            bt_dataFim2.setVisibility(View.GONE);
        }
        else{

            // The buttons show the dates in their stored "yyyy-MM-dd" form.
            bt_dataInicio2.setVisibility(View.VISIBLE);
            bt_dataFim2.setVisibility(View.VISIBLE);

            bt_dataInicio2.setText(getString(R.string.av_2) + dataInicioString2);
            bt_dataFim2.setText(getString(R.string.av_3) + dataFimString2);
        }

    }

    /**
     * Configures the evolution WebView and attaches the goal arrows, the reference radio buttons
     * and both evolution date pickers. It runs after each successful goals fetch;
     * setOnClickListener and the other set calls replace the previous listeners instead of adding
     * to them.
     */
    public void configEvolutionButtons(){

        webView2.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView2.getSettings().setJavaScriptEnabled(true);
        // Overview mode together with a wide viewport scales the chart page to fit the view's
        // width.
        webView2.getSettings().setLoadWithOverviewMode(true);
        webView2.getSettings().setUseWideViewPort(true);
        webView2.getSettings().setBuiltInZoomControls(true);
        webView2.getSettings().setDisplayZoomControls(false);
        webView2.setBackgroundColor(Color.argb(0, 255, 255, 255));

        // Links followed inside the chart page load in webView2 itself and do not leave the app.
        webView2.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        // A default WebChromeClient is installed for the chart page.
        webView2.setWebChromeClient(new WebChromeClient());

        // The goal arrows wrap around the same way as the group arrows, using
        // evaluationGoals.size().
        imageButtonPrev2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example with four goals: Prev from position 0 goes to 3.
                Integer maxArrayIndex = evaluationGoals.size() - 1;
                Integer newIndex = currentEvolutionChartArrayIndex - 1;

                if(newIndex < 0)
                    newIndex = maxArrayIndex;

                currentEvolutionChartArrayIndex = newIndex;

                // CHART INDEX
                loadEvolutionCharts();

                // Resets the range to the new goal's first and last dates; onTokenChange reads
                // these fields when it appends dataInicio and dataLimite to the chart URL.
                setInitialDates();
            }
        });

        imageButtonNext2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Integer maxArrayIndex = evaluationGoals.size() - 1;
                Integer newIndex = currentEvolutionChartArrayIndex + 1;

                if(newIndex > maxArrayIndex)
                    newIndex = 0;

                currentEvolutionChartArrayIndex = newIndex;

                // CHART INDEX
                loadEvolutionCharts();

                setInitialDates();
            }
        });

        // RADIO BUTTONS

        Drawable resourcePersonal = ContextCompat.getDrawable(FacebookSdk.getApplicationContext(), R.drawable.client_manager);
        // Icon side length: for example, at density 2 dp2px(40) gives 80 px, and with 8 px padding
        // the side is 80 - 16 = 64 px.
        int drawableSize = (int)(dp2px(40) - (2 * getResources().getDimension(R.dimen.avf_drawable_padding)));
        resourcePersonal.setBounds(0, 0, drawableSize, drawableSize);
        radioButtonProf.setCompoundDrawables(resourcePersonal, null, null, null);

        Drawable resourceWorkers = ContextCompat.getDrawable(FacebookSdk.getApplicationContext(), R.drawable.icon_notification_manager);
        resourceWorkers.setBounds(0, 0, drawableSize, drawableSize);
        radioButtonMeu.setCompoundDrawables(resourceWorkers, null, null, null);

        // The initial label matches showMine starting as false.
        textViewSelectedRadio.setText(R.string.av_23);

        radioButtonReference.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching the reference only changes the two value labels; the chart is not
                // reloaded.
                if (checkedId == R.id.radioButtonProf) {

                    showMine = false;
                    changeLastRegister();
                    textViewSelectedRadio.setText(R.string.av_23);

                } else if (checkedId == R.id.radioButtonMeu) {

                    showMine = true;
                    changeLastRegister();
                    textViewSelectedRadio.setText(R.string.av_24);
                }
            }

        });

        // FINAL DATE BUTTON2

        // DATA 2 LISTENER

        bt_dataFim2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The list is read at click time, so it belongs to whichever goal is shown at that
                // moment.
                ArrayList<String> datas = evaluationGoals.get(currentEvolutionChartArrayIndex).datas;

                AlertDialog.Builder dates = new AlertDialog.Builder(getActivity());
                // Unlike the first tab, the dialog lists the raw "yyyy-MM-dd" strings.
                dates.setTitle(R.string.av_25).setItems(datas.toArray(new CharSequence[datas.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
                        Date data = null;

                        try {
                            data = formatDate.parse(datas.get(which));

                            // An end date earlier than the start is refused; an equal date is
                            // accepted.
                            if(data.before(dataInicio2)){

                                showAlertDialogMessageError(getString(R.string.atention), getString(R.string.av_12));

                            }else{

                                //bt_dataFim2
                                dataFim2 = formatDate.parse(datas.get(which));
                                // Formatting the parsed date again gives the normalised
                                // "yyyy-MM-dd" string used in the URL and on the label.
                                dataFimString2 = formatDate.format(dataFim2);
                                bt_dataFim2.setText(getString(R.string.av_3) + dataFimString2);

                                loadEvolutionCharts();
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
                AlertDialog datesList = dates.create();
                datesList.show();

            }
        });

        // INITIAL DATE BUTTON2

        // DATA 1 LISTENER

        bt_dataInicio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // As with the end picker, the dates come from the current goal.
                ArrayList<String> datas = evaluationGoals.get(currentEvolutionChartArrayIndex).datas;

                AlertDialog.Builder dates = new AlertDialog.Builder(getActivity());
                dates.setTitle(R.string.av_13).setItems(datas.toArray(new CharSequence[datas.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onClick(DialogInterface dialog, int which) {

                        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
                        Date data = null;

                        try {
                            data = formatDate.parse(datas.get(which));

                            // A start date later than the end is refused; an equal date is
                            // accepted.
                            if (data.after(dataFim2)) {

                                showAlertDialogMessageError(getString(R.string.atention), getString(R.string.av_15));

                            } else {

                                //bt_dataInicio2
                                dataInicio2 = data;
                                // Normalised to "yyyy-MM-dd" before it is appended to the URL as
                                // dataInicio.
                                dataInicioString2 = formatDate.format(dataInicio2);
                                bt_dataInicio2.setText(getString(R.string.av_2) + dataInicioString2);

                                loadEvolutionCharts();
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
                AlertDialog datesList = dates.create();
                datesList.show();

            }
        });
    }

    /**
     * Converts dp to pixels with the screen density and rounds to the nearest whole pixel: 40 dp
     * at density 2 gives 80.5, truncated to 80.
     */
    protected int dp2px(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Shows the current goal's name and units, refreshes the displayed values and asks for a token
     * with step 5; onTokenChange then loads the goal URL plus the date range. evaluationGoals must
     * be non-empty and the goal position must be valid.
     */
    public void loadEvolutionCharts(){

        // Show loading indicator
        webView2.clearView();
        // The spinner stays visible until onTokenChange issues the load.
        progressBarLoadWebView2.setVisibility(View.VISIBLE);

        textViewGoalName.setText(evaluationGoals.get(currentEvolutionChartArrayIndex).nomeMeta);
        textViewLastRegistUni.setText(evaluationGoals.get(currentEvolutionChartArrayIndex).abreviatura);
        textViewGoalUni.setText(evaluationGoals.get(currentEvolutionChartArrayIndex).abreviaturaMeta);

        // This field holds the base URL that onTokenChange extends with the date range.
        currentEvolutionChartIndex = evaluationGoals.get(currentEvolutionChartArrayIndex).url;

        // LAST REGIST

        changeLastRegister();

        // maxRequest is zeroed before this refresh, as in getChartsData.
        AccessTokenUtilities.maxRequest = 0;
        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
        mAccessTokenUtilities.registerObserver(VirtualGymPhysicalCondictionData.this);
        // Step 5 makes onTokenChange load the evolution chart.
        requestToReload = 5;
        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog);
    }

    /**
     * Writes the current goal's registered value and target value into their text views, choosing
     * between the two pairs by showMine. Below API 26 it also sizes each value by its length; from
     * API 26 the size from the layout is kept.
     */
    public void changeLastRegister() {

        String regist;
        String goal;

        // true selects valorCriadoPorCliente and valorMetaDoCliente, false selects
        // valorAtualCliente and valorMeta.
        if(showMine == true) {

            regist = evaluationGoals.get(currentEvolutionChartArrayIndex).valorCriadoPorCliente;
            goal = evaluationGoals.get(currentEvolutionChartArrayIndex).valorMetaDoCliente;

        } else {

            regist = evaluationGoals.get(currentEvolutionChartArrayIndex).valorAtualCliente;
            goal = evaluationGoals.get(currentEvolutionChartArrayIndex).valorMeta;
        }

        int registSize;

        if (Build.VERSION.SDK_INT < 26)
        {
            registSize = regist.length();

            if(registSize == 1) {

                textViewLastRegist.setTextSize(REGIST_TEXT_SIZE_1);

            } else if (registSize == 2) {

                textViewLastRegist.setTextSize(REGIST_TEXT_SIZE_2);

            } else if (registSize == 3) {

                textViewLastRegist.setTextSize(REGIST_TEXT_SIZE_3);

            } else if (registSize == 4) {

                textViewLastRegist.setTextSize(REGIST_TEXT_SIZE_4);

            } else {

                // Lengths above four shrink by 5 per extra character, so length 6 gives 30 - 10 =
                // 20.
                int size = REGIST_TEXT_SIZE_4 - ((registSize - 4) * 5);

                // The floor is 15, so length 8, which computes 30 - 20 = 10, is raised to 15.
                if(size < 15) {

                    size = 15;
                }

                textViewLastRegist.setTextSize(size);
            }
        }

        textViewLastRegist.setText(regist);

        if (Build.VERSION.SDK_INT < 26)
        {
            // registSize is reused for the goal value, with the same size rules.
            registSize = goal.length();

            if(registSize == 1) {

                textViewGoal.setTextSize(REGIST_TEXT_SIZE_1);

            } else if (registSize == 2) {

                textViewGoal.setTextSize(REGIST_TEXT_SIZE_2);

            } else if (registSize == 3) {

                textViewGoal.setTextSize(REGIST_TEXT_SIZE_3);

            } else if (registSize == 4) {

                textViewGoal.setTextSize(REGIST_TEXT_SIZE_4);

            } else {

                int size = REGIST_TEXT_SIZE_4 - ((registSize - 4) * 5);

                if(size < 15) {

                    size = 15;
                }

                textViewGoal.setTextSize(size);
            }
        }

        textViewGoal.setText(goal);

    }

    /**
     * Token refresh callback. A result of 1 means a new token is stored, and the pending step in
     * requestToReload runs. Any other result logs out through the host, which is cast to
     * MainActivity.
     */
    @Override
    public void onTokenChange(Integer res) {

        if(res.intValue() == 1) {

            // The codes are checked independently, but only one is stored at a time.
            if(requestToReload != null) {

                if (requestToReload.intValue() == 1) {

                    getAllEvaluationDatesAndChartTypes();
                }

                if (requestToReload.intValue() == 2) {

                    loadEvaluationData();
                }

                if (requestToReload.intValue() == 3) {

                    getClientPhysicalEvaluationGoalsMobile();
                }

                // Step 4 loads the comparison chart prepared in getChartsData, using the freshly
                // stored token as a Bearer header.
                if (requestToReload.intValue() == 4) {

                    // The token is read again from preferences, so the header carries the value
                    // the refresh has just stored.
                    final SharedPreferences prefs = getActivity().getSharedPreferences("com.virtualgym", getActivity().MODE_PRIVATE);
                    final Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", "Bearer " + prefs.getString("accessToken", "accessToken"));

                    Log.d("AVF_URL", urlFinal);
                    // View.post queues the load on the UI thread behind the work already pending
                    // there.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {

                            final WebSettings webSettings = webView.getSettings();

                            webSettings.setBuiltInZoomControls(true);

                            // Any exception from hiding the zoom controls is ignored, and the load
                            // still goes ahead.
                            try {
                                webSettings.setDisplayZoomControls(false);
                            } catch (Exception e) {

                            }

                            // Loads urlFinal with the Authorization header.
                            webView.loadUrl(urlFinal, headers);

                            // The spinner is hidden as soon as the load is issued, not when the
                            // page finishes.
                            progressBarLoadWebView.setVisibility(View.GONE);
                        }
                    });
                }

                // Step 5 loads the evolution chart of the current goal for the selected date
                // range.
                if (requestToReload.intValue() == 5) {

                    final SharedPreferences prefs = getActivity().getSharedPreferences("com.virtualgym", getActivity().MODE_PRIVATE);
                    final Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", "Bearer " + prefs.getString("accessToken", "accessToken"));

                    // Appends the range to the base URL, for example "...&fk_numSocio=N" plus
                    // "&dataInicio=S&dataLimite=E".
                    StringBuilder url = new StringBuilder(currentEvolutionChartIndex);
                    url.append("&dataInicio=").append(dataInicioString2);
                    url.append("&dataLimite=").append(dataFimString2);
                    // Unlike step 4, this load is issued directly instead of through
                    // webView2.post.
                    webView2.loadUrl(url.toString(), headers);

                    progressBarLoadWebView2.setVisibility(View.GONE);

                    Log.d("AVF_URL", url.toString());
                }

            }

            // Cleared after any successful refresh, so a later token change with no pending step
            // does nothing.
            requestToReload = null;

        } else {

            ((MainActivity)getActivity()).logout();
        }
    }

    /**
     * One goal row from the goals response, with its chart base URL and its list of registration
     * dates. The fragment reads the public fields directly. Because the class is an inner class,
     * not a static one, each instance keeps a reference to its fragment.
     */
    public class EvaluationGoal
    {
        // ATRIBUTOS

        public String url;

        /**
         * idMetas goes into the chart URL, and idVariaveisAvaliacaoFisica is passed to the history
         * screen.
         */
        public Integer idMetas;
        public Integer idVariaveisAvaliacaoFisica;
        public String nomeMeta;
        /**
         * The values are kept as the strings received and shown unchanged, and their length sets
         * the text size in changeLastRegister.
         */
        public String valorMeta;
        public String valorMetaDoCliente;
        public String abreviatura;
        public String abreviaturaMeta;
        public String valorAtualCliente;
        public String valorCriadoPorCliente;
        /**
         * Date strings in response order; setInitialDates takes the first and the last, and the
         * evolution pickers list all of them.
         */
        public ArrayList<String> datas;

        // CONSTRUTORES

        public EvaluationGoal(Integer idMetas, Integer idVariaveisAvaliacaoFisica, String nomeMeta, String valorMeta, String valorMetaDoCliente, String abreviatura, String abreviaturaMeta,
                              String valorAtualCliente, String valorCriadoPorCliente) {

            // Stores each value as given; the date list starts empty and is filled through
            // addData.
            this.idMetas = idMetas;
            this.idVariaveisAvaliacaoFisica = idVariaveisAvaliacaoFisica;
            this.nomeMeta = nomeMeta;
            this.valorMeta = valorMeta;
            this.valorMetaDoCliente = valorMetaDoCliente;
            this.abreviatura = abreviatura;
            this.abreviaturaMeta = abreviaturaMeta;
            this.valorAtualCliente = valorAtualCliente;
            this.valorCriadoPorCliente = valorCriadoPorCliente;

            datas = new ArrayList<>();
        }

        // MÉTODOS

        public void addData(String data) {

            // Appends at the end, which keeps the response order.
            this.datas.add(data);
        }
    }
}
