/*
 * Shows the details of one food-plan element, chosen by the intent extras: a meal-based lookup, a
 * meal-option lookup, or a plain notes view. Both lookups fetch items from the nutrition API
 * through RestClient, fill the list adapter, and sum the protein, lipid and carbohydrate values.
 * getChartsData then turns those totals into a chart URL for the WebView. Token refresh goes
 * through the AccessTokenUtilities observer: before asking for a token, the activity stores a
 * request code and the ids in fields, and onTokenChange reads them to repeat the request or to
 * load the chart with a bearer header.
 */
package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.CustomListViewFoodPlanDetailsAdapter;
import com.belvidex.AcademiaCorpoMente.library.ListaPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TokenObserver so that AccessTokenUtilities can call onTokenChange after a token
 * request started by any of the fetch paths.
 */
public class VirtualGymFoodPlanDetailsActivity extends AppCompatActivity implements TokenObserver {

    private ListView ll;
    private List<ListViewItem> items;
    private CustomListViewFoodPlanDetailsAdapter adapter;
    private ProgressDialog progressDialog;
    private WebView webView;
    /**
     * Chart URL built by getChartsData and read later in onTokenChange; it must be set before the
     * token request it triggers completes.
     */
    private String urlFinal;

    /**
     * Holds the AccessTokenUtilities singleton; it is fetched again before each observer
     * registration.
     */
    private Subject mAccessTokenUtilities;
    /**
     * Pending request code: 1 repeats preencherAlimentos, 2 repeats preencherAlimentosNew, 3 loads
     * the chart. Null means nothing is pending, and it is reset to null after each successful
     * refresh.
     */
    private Integer requestToReload = null;
    private Integer idReceitaToReload = null;
    private Integer idAlimentoToReload = null;
    /**
     * Holds the meal id for code 1 but the option id for code 2; onTokenChange passes it back in
     * the matching position.
     */
    private Integer idRefeicaoToReload = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        /*ORIENTATION FIX*/
        if (!ConstantsNew.tablet)
        {
            // Phones are locked to portrait here and again in onResume, while tablets keep free
            // rotation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.food_plan_details);

        // Zero means "not supplied". The fetch methods send only ids greater than zero, and the
        // dispatch at the end of onCreate picks a path by which of idRefeicao and idOpcao is
        // non-zero.
        int idAlimento = 0;
        int idReceita = 0;
        int idRefeicao = 0;
        int idOpcao = 0;
        String observacoes = "";
        Bundle b = getIntent().getExtras();

        if(b != null) {

            // The pairs are tested in order and only the first match is used. For example, extras
            // with fk_idAlimentos plus both idRefeicaoPlanoAlimentar and idOpcoesRefeicoes take
            // this meal branch. Notes are read only when none of the four pairs match. Ids arrive
            // as strings, so a non-numeric value throws NumberFormatException.
            if(b.containsKey("fk_idAlimentos") && b.containsKey("idRefeicaoPlanoAlimentar")){
                idAlimento = Integer.parseInt(b.getString("fk_idAlimentos"));
                idRefeicao = Integer.parseInt(b.getString("idRefeicaoPlanoAlimentar"));
            }
            else if(b.containsKey("fk_idReceitas") && b.containsKey("idRefeicaoPlanoAlimentar")){
                idReceita = Integer.parseInt(b.getString("fk_idReceitas"));
                idRefeicao = Integer.parseInt(b.getString("idRefeicaoPlanoAlimentar"));
            }
            else if(b.containsKey("fk_idAlimentos") && b.containsKey("idOpcoesRefeicoes")){
                idAlimento = Integer.parseInt(b.getString("fk_idAlimentos"));
                idOpcao = Integer.parseInt(b.getString("idOpcoesRefeicoes"));
            }
            else if(b.containsKey("fk_idReceitas") && b.containsKey("idOpcoesRefeicoes")){
                idReceita = Integer.parseInt(b.getString("fk_idReceitas"));
                idOpcao = Integer.parseInt(b.getString("idOpcoesRefeicoes"));
            }
            else if(b.containsKey("observacoes"))
                observacoes = b.getString("observacoes");


            // nomeRefeicao is expected as "name/start/end" with at least three parts; fewer parts
            // throw ArrayIndexOutOfBoundsException. A literal "Inicio" or "Fim" marks a missing
            // time. Both missing hides the time row; one missing strips the placeholder, so
            // "Lunch/12:00/Fim" shows "  12:00"; otherwise "Lunch/12:00/13:00" shows "  12:00 -
            // 13:00".
            if(b.containsKey("nomeRefeicao")) {
                ((TextView) findViewById(R.id.textViewNomeRefeicao)).setText(b.getString("nomeRefeicao").split("/")[0]);

                String nomeRefeicao = b.getString("nomeRefeicao");
                TextView textViewHoraRefeicao = (TextView)findViewById(R.id.textViewHoraRefeicao);
                if (nomeRefeicao.split("/")[1].equals("Inicio") && nomeRefeicao.split("/")[2].equals("Fim"))
                    textViewHoraRefeicao.setVisibility(View.GONE);
                else if(nomeRefeicao.split("/")[1].equals("Inicio") || nomeRefeicao.split("/")[2].equals("Fim")) {
                    String inicio = nomeRefeicao.split("/")[1].replace("Inicio", "");
                    String fim = nomeRefeicao.split("/")[2].replace("Fim", "");
                    textViewHoraRefeicao.setText("  " + inicio + fim);
                } else
                    textViewHoraRefeicao.setText("  " + nomeRefeicao.split("/")[1] + " - " + nomeRefeicao.split("/")[2]);

                /*DRAWABLE RESIZE*/
                Drawable dr = ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_watch2);

                /*SIZE THE ICON FROM THE TEXTVIEW LINE HEIGHT*/
                int pixelDrawableSize = (int)Math.round(textViewHoraRefeicao.getLineHeight()*0.9);
                dr.setBounds(0, 0, pixelDrawableSize, pixelDrawableSize);
                // setCompoundDrawables uses the bounds set just above rather than the drawable's
                // intrinsic size.
                textViewHoraRefeicao.setCompoundDrawables(dr, null, null, null);
            }
            if(b.containsKey("nomeOpcao"))
                ((TextView) findViewById(R.id.textViewNomeOpcao)).setText(b.getString("nomeOpcao"));
        }

        /*** Configura ActionBar***/
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ll = (ListView)findViewById(R.id.listFListView);
        // Scrolling and zoom start off; getChartsData later enables JavaScript and built-in zoom
        // for the chart page.
        webView = (WebView)findViewById(R.id.chartview);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDisplayZoomControls(false);

        // If no path matches, nothing is requested and the screen keeps its empty list.
        if(idRefeicao!=0)
            preencherAlimentos(idReceita, idAlimento, idRefeicao);
        else if (idOpcao!=0)
            preencherAlimentosNew(idReceita, idAlimento, idOpcao);
        else if (observacoes.length() > 0)
            preencherObservacoes(observacoes);
    }

    @Override
    protected void onResume() {

        super.onResume();

        /*ORIENTATION FIX*/
        if (!ConstantsNew.tablet)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        switch (item.getItemId()) {
            // The action-bar up button closes this screen; other items go to the default handling.
            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Requests the items of one meal element, sending only the ids that are positive. On success
     * it fills the list, then requests the macro chart; on a bad status it stores code 1 and the
     * ids and asks for a new token.
     */
    public void preencherAlimentos(final int idReceita, final int idAlimento, final int idRefeicao) {

        progressDialog = ProgressDialog.show(this, "", getString(R.string.load_meal_details_progress_dialog));
        RequestParams params = new RequestParams();
        if(idAlimento > 0){
            params.put("fk_idAlimento", String.valueOf(idAlimento));
        }
        if(idRefeicao > 0){
            params.put("idRefeicaoPlanoAlimentar", String.valueOf(idRefeicao));
        }
        if(idReceita > 0){
            params.put("fk_idReceitas", String.valueOf(idReceita));
        }

        // The stored token is copied into RestClient before the call; the literal "accessToken" is
        // the fallback when no token is saved.
        RestClient.currentToken = this.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

        RestClient.get("apiNutrition.php?method=getinformationsOfMealElement",params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // If decoding fails, stringResponse stays empty, and the JSON parse below then
                // throws a JSONException that is caught.
                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject json = new JSONObject(stringResponse);

                    // A "status" outside 200–299 is treated as needing a new token. The progress
                    // dialog is handed to generateAccessToken and not dismissed here, and the
                    // early return skips list building.
                    if (json.has("status")) {

                        int status = json.getInt("status");
                        if (status < 200 || status > 299) {
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymFoodPlanDetailsActivity.this);
                            requestToReload = 1;
                            idReceitaToReload = idReceita;
                            idAlimentoToReload = idAlimento;
                            idRefeicaoToReload = idRefeicao;
                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymFoodPlanDetailsActivity.this, getApplicationContext(), progressDialog);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(progressDialog != null)
                    progressDialog.dismiss();

                // A fresh list is made on each response, so a repeated request after a token
                // refresh replaces the rows rather than appending to them.
                items = new ArrayList<>();
                try{
                    String nomeAlimento;
                    String macroLipidos;
                    String macroHC;
                    String macroProteinas;
                    String abreviatura;
                    String calorias;
                    String quantidade = "";
                    String abreviaturaReceita = "";
                    float sumProt = 0;
                    float sumLip = 0;
                    float sumHC = 0;
                    JSONObject json = new JSONObject(stringResponse);

                    // A missing success key throws a JSONException, caught below, and the list is
                    // left unset. A success value other than 1 shows no list and requests no
                    // chart.
                    if(Integer.parseInt(json.getString("successGetInformationsOfMealElement"))==1){
                        JSONObject json2 = new JSONObject(stringResponse);

                        JSONArray json_planData = json2.getJSONArray("getInformationsOfMealElement");
                        JSONObject json_plano;

                        for(int i = 0;i<json_planData.length(); i++) {
                            json_plano = json_planData.getJSONObject(i);
                            nomeAlimento = json_plano.getString("nome");
                            macroLipidos = json_plano.getString("macroLipidos");
                            macroHC = json_plano.getString("macroHC");
                            macroProteinas = json_plano.getString("macroProteinas");
                            abreviatura = json_plano.getString("abreviatura");
                            calorias = json_plano.getString("calorias");
                            // quantidade and abreviaturaReceita are optional in this response and
                            // are reset for each item. If quantidade is present but
                            // abreviaturaReceita is missing, quantidade keeps its value and
                            // abreviaturaReceita stays empty.
                            quantidade = "";
                            abreviaturaReceita = "";
                            try {
                                quantidade = json_plano.getString("quantidade");
                                abreviaturaReceita = json_plano.getString("abreviaturaReceita");
                            }catch (Exception ex){

                            }

                            // The macro strings are parsed as floats and summed over all items;
                            // for example, proteins "10.5" and "4" give sumProt 14.5.
                            sumProt+=Float.valueOf(macroProteinas);
                            sumLip+=Float.valueOf(macroLipidos);
                            sumHC+=Float.valueOf(macroHC);

                            // Totals are passed as 0 here because they are only known after the
                            // loop; the next loop writes them into every row.
                            items.add(new ListViewItem(nomeAlimento,macroLipidos,macroHC,macroProteinas,abreviatura,calorias,0,0,0,quantidade,abreviaturaReceita));
                        }
                        for	(ListViewItem lv: items){
                            lv.setSumMacroProteinas(sumProt);
                            lv.setSumMacroLipidos(sumLip);
                            lv.setSumMacroHC(sumHC);
                        }
                        adapter = new CustomListViewFoodPlanDetailsAdapter(VirtualGymFoodPlanDetailsActivity.this,items);
                        ll.setAdapter(adapter);
                        // The chart receives the same three totals that were stored in the rows.
                        getChartsData(Constants.URL_GERAL_CHARTS_MACRO_NUTRIENTES, sumProt,sumLip,sumHC);
                    }
                }
                catch (JSONException e) {

                    if(progressDialog != null)
                        progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On an HTTP failure only the dialog is closed; no retry or message follows.
                if(progressDialog != null)
                    progressDialog.dismiss();
            }
        });
    }

    /**
     * Same flow as preencherAlimentos, against the option endpoint with request code 2. Here
     * quantidade and abreviaturaReceita are required: a missing key throws a JSONException, and no
     * list is shown.
     */
    public void preencherAlimentosNew(final int idReceita, final int idAlimento, final int idOpcao) {

        progressDialog = ProgressDialog.show(this, "", getString(R.string.load_meal_details_progress_dialog));
        RequestParams params = new RequestParams();
        if(idAlimento > 0){
            params.put("fk_idAlimento", String.valueOf(idAlimento));
        }
        if(idOpcao > 0){
            params.put("idOpcoesRefeicoes", String.valueOf(idOpcao));
        }
        if(idReceita > 0){
            params.put("fk_idReceitas", String.valueOf(idReceita));
        }

        RestClient.currentToken = this.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

        RestClient.get("apiNutrition.php?method=getFoodMealInformationsElementNew",params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject json = new JSONObject(stringResponse);

                    if (json.has("status")) {

                        int status = json.getInt("status");
                        if (status < 200 || status > 299) {
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymFoodPlanDetailsActivity.this);
                            requestToReload = 2;
                            idReceitaToReload = idReceita;
                            idAlimentoToReload = idAlimento;
                            // The option id is stored in the meal-id field; for code 2,
                            // onTokenChange passes it back as idOpcao.
                            idRefeicaoToReload = idOpcao;
                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymFoodPlanDetailsActivity.this, getApplicationContext(), progressDialog);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(progressDialog != null)
                    progressDialog.dismiss();

                items = new ArrayList<>();
                try{
                    String nomeAlimento;
                    String macroLipidos;
                    String macroHC;
                    String macroProteinas;
                    String abreviatura;
                    String calorias;
                    String quantidade;
                    String abreviaturaReceita;
                    float sumProt = 0;
                    float sumLip = 0;
                    float sumHC = 0;
                    JSONObject json = new JSONObject(stringResponse);

                    if(Integer.parseInt(json.getString("successGetFoodMealInformationsElementNew"))==1){
                        JSONObject json2 = new JSONObject(stringResponse);

                        JSONArray json_planData = json2.getJSONArray("getFoodMealInformationsElementNew");
                        JSONObject json_plano;

                        for(int i = 0;i<json_planData.length(); i++) {
                            json_plano = json_planData.getJSONObject(i);
                            nomeAlimento = json_plano.getString("nome");
                            macroLipidos = json_plano.getString("macroLipidos");
                            macroHC = json_plano.getString("macroHC");
                            macroProteinas = json_plano.getString("macroProteinas");
                            abreviatura = json_plano.getString("abreviatura");
                            calorias = json_plano.getString("calorias");
                            // Unlike the meal endpoint, these two keys are read outside an inner
                            // try, so one item without them ends the whole parse.
                            quantidade = json_plano.getString("quantidade");
                            abreviaturaReceita = json_plano.getString("abreviaturaReceita");

                            sumProt+=Float.valueOf(macroProteinas);
                            sumLip+=Float.valueOf(macroLipidos);
                            sumHC+=Float.valueOf(macroHC);

                            items.add(new ListViewItem(nomeAlimento,macroLipidos,macroHC,macroProteinas,abreviatura,calorias,0,0,0,quantidade,abreviaturaReceita));
                        }
                        for	(ListViewItem lv: items){
                            lv.setSumMacroProteinas(sumProt);
                            lv.setSumMacroLipidos(sumLip);
                            lv.setSumMacroHC(sumHC);
                        }
                        adapter = new CustomListViewFoodPlanDetailsAdapter(VirtualGymFoodPlanDetailsActivity.this,items);
                        ll.setAdapter(adapter);
                        getChartsData(Constants.URL_GERAL_CHARTS_MACRO_NUTRIENTES, sumProt,sumLip,sumHC);
                    }
                }
                catch (JSONException e) {

                    if(progressDialog != null)
                        progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if(progressDialog != null)
                    progressDialog.dismiss();
            }
        });
    }

    /**
     * Shows free-text notes instead of the food list by hiding the list layout and revealing the
     * scroll view.
     */
    public void preencherObservacoes(String observacoes) {
        ((TextView)findViewById(R.id.textViewObservacoes)).setText(observacoes);
        findViewById(R.id.linearLayout1).setVisibility(View.GONE);
        findViewById(R.id.scrollViewObservacoes).setVisibility(View.VISIBLE);
    }

    //get charts
    @SuppressLint("SetJavaScriptEnabled")
    public void getChartsData(String urlChart, float sumProt,float sumLip,float sumHC){

        // This dialog stays open until the WebViewClient set below reports that the chart page has
        // finished loading.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.load_graphics_progress_dialog_message));
        String urlAddress = urlChart;
        // The totals are joined by commas through float-to-string concatenation; for example,
        // 14.5, 3.0 and 20.25 give "?values=14.5,3.0,20.25".
        urlAddress = urlAddress + "?values=" + sumProt + "," + sumLip + "," + sumHC;
        urlFinal = urlAddress;

        System.out.println(urlFinal); // to check the url

        Log.i("TAG", urlFinal);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);

        // The chart path always requests a fresh token; the page itself is loaded only in
        // onTokenChange under code 3.
        AccessTokenUtilities.maxRequest = 0;

        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
        mAccessTokenUtilities.registerObserver(this);
        requestToReload = 3;
        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymFoodPlanDetailsActivity.this, getApplicationContext(), progressDialog);
        // The client set here is what dismisses the chart progress dialog when the page finishes.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url)
            {
                progressDialog.dismiss();
            }
        });
    }

    @Override

    public void onTokenChange(final Integer res) {
        // A result of 1 means the token request succeeded; any other value logs the user out.
        if(res == 1){
            if(requestToReload != null) {
                if (requestToReload == 1) {
                    // The ids are checked for null because these fields start null and are set
                    // only by the bad-status branches.
                    if (idReceitaToReload != null && idAlimentoToReload != null && idRefeicaoToReload != null) {
                        preencherAlimentos(idReceitaToReload, idAlimentoToReload, idRefeicaoToReload);
                    }
                }
                else if (requestToReload == 2) {
                    if (idReceitaToReload != null && idAlimentoToReload != null && idRefeicaoToReload != null) {
                        preencherAlimentosNew(idReceitaToReload, idAlimentoToReload, idRefeicaoToReload);
                    }
                }
                else if (requestToReload == 3) {
                    // The chart page is requested with a bearer header built from the token saved
                    // in preferences, plus a JSON Content-Type.
                    final SharedPreferences prefs = this.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
                    final Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", "Bearer " + prefs.getString("accessToken", "accessToken"));
                    // post queues loadUrl onto the WebView's UI thread, where WebView calls must
                    // run.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(urlFinal,headers);
                        }
                    });
                }
            }
            // Cleared so that a later token notification does not repeat the same request.
            requestToReload = null;
        }
        else {
            // Logout path: it drops the training-plan singleton, removes the saved password and
            // title, sets the first-time menu flag, then finishes and opens the login screen with
            // CLEAR_TOP.
            ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();
            planoTreino.removeSingletonInstance();
            SharedPreferences prefs = this.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
            prefs.edit().remove("password").apply();
            prefs.edit().remove("mTitle").apply();
            ConstantsNew.firstTimeMenu = true;
            Intent loginScreen = new Intent(getApplicationContext(), VirtualGymMainLoginActivity.class);
            loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(loginScreen);
        }
    }

    /**
     * One list row. The macro fields keep the server strings as received, while the three sum
     * fields hold the totals for the whole list, which are the same on every row, for the adapter
     * to read.
     */
    public class ListViewItem {
        public String nomeAlimento;
        public String macroLipidos;
        public String macroHC;
        public String macroProteinas;
        public String abreviatura;
        public String calorias;
        public float sumMacroProteinas;
        public float sumMacroLipidos;
        public float sumMacroHC;
        public String quantidade;
        public String abreviaturaReceita;
        //constructor.
        public ListViewItem(String nomeAlimento,String macroLipidos,String macroHC,String macroProteinas,String abreviatura,String calorias,float sumMacroProteinas,float sumMacroLipidos,float sumMacroHC,String quantidade,String abreviaturaReceita) {
            this.nomeAlimento = nomeAlimento;
            this.macroLipidos = macroLipidos;
            this.macroHC = macroHC;
            this.macroProteinas = macroProteinas;
            this.abreviatura = abreviatura;
            this.calorias = calorias;
            this.sumMacroProteinas = sumMacroProteinas;
            this.sumMacroLipidos = sumMacroLipidos;
            this.sumMacroHC = sumMacroHC;
            this.quantidade = quantidade;
            this.abreviaturaReceita = abreviaturaReceita;
        }
        //empty constructor.
        public ListViewItem() { }

        public float getSumMacroProteinas(){
            return sumMacroProteinas;

        }
        public float getSumMacroLipidos(){
            return sumMacroLipidos;

        }
        public float getSumMacroHC(){
            return sumMacroHC;

        }
        public void setSumMacroProteinas(float sumMacroProteinas){
            this.sumMacroProteinas = sumMacroProteinas;

        }
        public void setSumMacroLipidos(float sumMacroLipidos){
            this.sumMacroLipidos = sumMacroLipidos;

        }
        public void setSumMacroHC(float sumMacroHC){
            this.sumMacroHC = sumMacroHC;

        }
    }

}
