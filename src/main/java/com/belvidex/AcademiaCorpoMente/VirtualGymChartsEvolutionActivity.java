/*
 * Shows an exercise's evolution charts in a WebView by loading a chart page from the server, with
 * a URL built from intent extras, screen size, the chosen evolution type and a day interval. The
 * options menu lists the evolution types taken from the shared training-plan singleton for the
 * current plan type. Picking a menu item or pressing one of the three period buttons rebuilds the
 * URL through getChartsData. getChartsData only stores that URL in urlFinal and requests an access
 * token; the page is loaded later in onTokenChange, which adds a bearer header. On token failure,
 * onTokenChange instead clears session data and starts the login activity.
 */
package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Spinner;

import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.EvolucaosPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.ListaPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.MenuTitles;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements TokenObserver so that AccessTokenUtilities can report the outcome of each token
 * request through onTokenChange.
 */
public class VirtualGymChartsEvolutionActivity extends AppCompatActivity implements TokenObserver {

    private WebView webView;
    private String nomeExercicio;
    private String idExercicio;
    private String numSocio;
    private String tipoPlanoTreino;
    private ProgressDialog progressDialog;
    private Button bt_lastWeek;
    private Button bt_lastMonth;
    private Button bt_last2Month;
    private Spinner spinnerChartOptions;
    /**
     * Number of days sent as the interval query parameter: 7, 30 or 60, set by the period buttons.
     */
    private int interval;
    /**
     * Index into allEvolutionsTypes. It also equals the selected menu item id, because items are
     * added with ids counting from 0.
     */
    private int currentIndex = 0;
    private ArrayList<String> allEvolutionsDesc;
    private ArrayList<EvolucaosPlanoTreino> allEvolutionsTypes;
    /**
     * Written by getChartsData and read later in onTokenChange, so it must be set before the token
     * request is made.
     */
    private String urlFinal;
    private Subject mAccessTokenUtilities;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chart_evolutions);

        ListaPlanoTreino listaPlanoTreino = ListaPlanoTreino.getSingletonInstance();

        // With no training plans loaded, the activity closes itself.
        if (listaPlanoTreino.receberTamanho() == 0) {
            finish();
        }

        // The extras must carry these keys; tipoPlanoTreino is compared by equals in
        // onCreateOptionsMenu, so it must not be null.
        Bundle b = getIntent().getExtras();
        nomeExercicio = b.getString("nomeExercicio");
        idExercicio = b.getString("idExe");
        numSocio = b.getString("numSocio");
        tipoPlanoTreino = b.getString("tipoPlanoTreino");
        webView = findViewById(R.id.chartview);

        bt_lastWeek = findViewById(R.id.bt_lastWeek);
        bt_lastMonth = findViewById(R.id.bt_lastMonth);
        bt_last2Month = findViewById(R.id.bt_last2Month);
        spinnerChartOptions = findViewById(R.id.spinnerChartOptions);
        // Starts at 7 days, the same value the last-week button sets.
        interval = 7;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chart_top_menu, menu);
        allEvolutionsTypes = new ArrayList<EvolucaosPlanoTreino>();

        // The plan type picks which collection of getEvolucoesPlanoTreino is used: 1 for
        // functional training, 3 for weight training and 2 for anything else.
        if (tipoPlanoTreino.equals("TREINO FUNCIONAL")) {
            allEvolutionsTypes = ListaPlanoTreino.getSingletonInstance().getEvolucoesPlanoTreino().get(1);

        } else if (tipoPlanoTreino.equals("MUSCULAÇÃO")) {
            allEvolutionsTypes = ListaPlanoTreino.getSingletonInstance().getEvolucoesPlanoTreino().get(3);

        } else {
            allEvolutionsTypes = ListaPlanoTreino.getSingletonInstance().getEvolucoesPlanoTreino().get(2);

        }

        currentIndex = 0;
        int i = 0;

        // The first evolution type is charted at once. With an empty list no chart is requested
        // and only the menu is built.
        if (allEvolutionsTypes.size() >= 1) {
            EvolucaosPlanoTreino evolution = allEvolutionsTypes.get(currentIndex);

            getSupportActionBar().setTitle(evolution.descricaoEvolucao);
            bt_lastWeek.setVisibility(View.VISIBLE);
            bt_lastMonth.setVisibility(View.VISIBLE);
            bt_last2Month.setVisibility(View.VISIBLE);

            getChartsData(evolution.chartIndex, "new", evolution.idRelacaoEvolucaoGruposTreino, evolution.descricaoEvolucao, evolution.abreviatura);
        }

        // Ids are assigned 0, 1, 2, … in list order, so three types give ids 0 to 2, and
        // onOptionsItemSelected can use the id directly as an index.
        for (EvolucaosPlanoTreino edev : allEvolutionsTypes) {
            menu.add(0, i++, 0, edev.descricaoEvolucao);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else {
            currentIndex = id;

            // Ids beyond the evolution list show the general chart
            if (allEvolutionsTypes.size() - 1 < id) {
                // The general chart takes no interval, so the period buttons are hidden.
                bt_lastWeek.setVisibility(View.GONE);
                bt_lastMonth.setVisibility(View.GONE);
                bt_last2Month.setVisibility(View.GONE);
                // The general chart URL is passed whole; the "geral" attribute stops getChartsData
                // from adding BASE_URL and the per-exercise parameters.
                getChartsData(Constants.URL_GERAL_CHARTS, "geral", 0, "", "");
            } else {
                EvolucaosPlanoTreino evolution = allEvolutionsTypes.get(currentIndex);
                getSupportActionBar().setTitle(evolution.descricaoEvolucao);
                bt_lastWeek.setVisibility(View.VISIBLE);
                bt_lastMonth.setVisibility(View.VISIBLE);
                bt_last2Month.setVisibility(View.VISIBLE);

                getChartsData(evolution.chartIndex, "new", evolution.idRelacaoEvolucaoGruposTreino, evolution.descricaoEvolucao, evolution.abreviatura);
            }
        }

        return true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void getChartsData(String urlChart, String attribute, int id, String desc, String unidade) {
        String chartUrl;

        // Evolution chart paths are relative and get BASE_URL in front; the general chart URL is
        // used as given.
        if (!attribute.equals("geral")) {
            chartUrl = Constants.BASE_URL + urlChart;
        } else {
            chartUrl = urlChart;
        }

        // Masking screenLayout gives the size class. Large and larger screens request a 1005×425
        // chart canvas, and all others request 540×235.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            chartUrl += "?width=0&height=0&widthC=1005&heightC=425";
        } else {
            chartUrl += "?width=0&height=0&widthC=540&heightC=235";
        }

        // Only desc and unidade are URI-encoded, because they are free text that may hold spaces
        // or accented letters. For example, interval 30 adds "&interval=30".
        if (!attribute.equals("geral")) {
            chartUrl = chartUrl + "&numSocio=" + numSocio + "&idExe=" + idExercicio + "&interval=" + interval + "&attribute=" + attribute +
                    "&id=" + id + "&desc=" + Uri.encode(desc) + "&unidade=" + Uri.encode(unidade);

        } else {
            // The plan id comes from the app preferences. If it is missing, an empty value is
            // sent.
            chartUrl = chartUrl + "&numSocio=" + numSocio + "&id_planoTreino=" + getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).
                    getString(MenuTitles.title_Plano_Treino + "_IdPlanoTreino", "");

        }

        urlFinal = chartUrl;
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        // The static maxRequest is reset to 0 before each token request.
        int maxRequest = 0;
        AccessTokenUtilities.maxRequest = maxRequest;
        mAccessTokenUtilities = AccessTokenUtilities.getInstance();

        // Each call registers this activity again and starts token generation. The chart URL is
        // loaded only when the callback reports success.
        mAccessTokenUtilities.registerObserver(this);
        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(this, getApplicationContext(), progressDialog);
        // The client dismisses the progress dialog, if there is one, once a page finishes loading.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Opens the spinner's dropdown as if the user had tapped it.
     */
    public void openChartsOptionsListView(View view) {
        spinnerChartOptions.performClick();
    }

    /**
     * The chosen period button is highlighted in pink and the other two are set to black. The
     * current evolution type is then charted again with the new interval.
     */
    public void showLastWeek(View view) {
        bt_lastWeek.setBackgroundColor(Color.rgb(229, 51, 129));
        bt_lastMonth.setBackgroundColor(Color.rgb(0, 0, 0));
        bt_last2Month.setBackgroundColor(Color.rgb(0, 0, 0));
        interval = 7;

        // Reuses the evolution at currentIndex, so only the interval in the URL changes from the
        // previous request.
        getChartsData(allEvolutionsTypes.get(currentIndex).chartIndex, "new", allEvolutionsTypes.get(currentIndex).idRelacaoEvolucaoGruposTreino, allEvolutionsTypes.get(currentIndex).descricaoEvolucao, allEvolutionsTypes.get(currentIndex).abreviatura);
    }

    public void showLastMonth(View view) {
        bt_lastWeek.setBackgroundColor(Color.rgb(0, 0, 0));
        bt_lastMonth.setBackgroundColor(Color.rgb(229, 51, 129));
        bt_last2Month.setBackgroundColor(Color.rgb(0, 0, 0));
        // A 30-day window, shown as the last month.
        interval = 30;

        getChartsData(allEvolutionsTypes.get(currentIndex).chartIndex, "new", allEvolutionsTypes.get(currentIndex).idRelacaoEvolucaoGruposTreino, allEvolutionsTypes.get(currentIndex).descricaoEvolucao, allEvolutionsTypes.get(currentIndex).abreviatura);
    }

    public void showLast2Month(View view) {
        bt_lastWeek.setBackgroundColor(Color.rgb(0, 0, 0));
        bt_lastMonth.setBackgroundColor(Color.rgb(0, 0, 0));
        bt_last2Month.setBackgroundColor(Color.rgb(229, 51, 129));
        // A 60-day window, shown as the last two months.
        interval = 60;
        getChartsData(allEvolutionsTypes.get(currentIndex).chartIndex, "new", allEvolutionsTypes.get(currentIndex).idRelacaoEvolucaoGruposTreino, allEvolutionsTypes.get(currentIndex).descricaoEvolucao, allEvolutionsTypes.get(currentIndex).abreviatura);
    }

    @Override
    public void onTokenChange(Integer res) {

        // A result of 1 means a token is available; the stored accessToken is sent as a bearer
        // Authorization header with the page request.
        if (res == 1) {
            SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
            final Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Authorization", "Bearer " + prefs.getString("accessToken", "accessToken"));


            // loadUrl is posted to the WebView so that it runs on the UI thread, whatever thread
            // delivers the callback.
            webView.post(new Runnable() {
                @Override
                public void run() {

                    webView.loadUrl(urlFinal, headers);
                }
            });
        } else {
            // Any other result ends the session. It drops the plan singleton, removes the saved
            // password and mTitle, sets firstTimeMenu, and starts login with
            // FLAG_ACTIVITY_CLEAR_TOP after finishing this activity.
            ListaPlanoTreino listaPlanoTreino = ListaPlanoTreino.getSingletonInstance();
            listaPlanoTreino.removeSingletonInstance();

            SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
            prefs.edit().remove("password").apply();
            prefs.edit().remove("mTitle").apply();

            ConstantsNew.firstTimeMenu = true;

            Intent mainView = new Intent(getApplicationContext(), VirtualGymMainLoginActivity.class);
            mainView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(mainView);

        }
    }
}
