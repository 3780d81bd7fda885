/*
 * Shows a member's latest nutrition evaluation and meal plan inside a fragment by fetching both
 * from a REST backend, one request after the other. onCreateView binds the views, reads the member
 * number from shared preferences and calls loadLastNutritionEvaluation. When that succeeds, it
 * fills the header fields, stores the plan id and calls loadLastFoodPlan. loadLastFoodPlan parses
 * nested JSON into PlanoCompleto, Refeicoes and Opcoes objects, each option holding food, recipe
 * and supplement lists. initSpinner then lists the plan names, and picking one rebuilds the
 * expandable list of meals and options. A response status outside 200–299 registers the fragment
 * with the access-token helper, and onTokenChange either restarts the chain or logs out.
 */
package com.belvidex.AcademiaCorpoMente;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.CustomExpandableListViewFoodPlanNew;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TokenObserver so the access-token helper can call onTokenChange once a token refresh
 * finishes.
 */
public class VirtualGymFoodPlanNewActivity extends Fragment implements TokenObserver {

    private ExpandableListView expListView;
    private CustomExpandableListViewFoodPlanNew listAdapter;
    private TextView evaluationDate;
    private TextView cargoPlanoAlimentar;
    private TextView evaluationDescription;
    private Spinner spinnerWeekDayOptions;
    /**
     * Holds the evaluation notes. It starts as the text "null", the same marker the label and
     * dialog test for, so the button shows the no-observations message before any load finishes.
     */
    private String observacoes = "null";
    private TextView observacoesTV, evaluator, textViewDescricao;

    private LinearLayout linearLayoutFoodPlan, linearLayoutEmpty , content;

    /**
     * Each parsed plan is added here. The list is created only in onCreateView, so every
     * successful loadLastFoodPlan appends to the same list and initSpinner lists everything in it.
     */
    private ArrayList <PlanoCompleto> arrayPlanoRefeicaoCompleta;
    /**
     * Maps each meal header text to its option rows. It is rebuilt on every spinner selection and
     * passed to the adapter with listDataHeader, whose entries are its keys.
     */
    HashMap<String, ArrayList <ListViewItemMeal>> listDataChild;
    ArrayList<String> listDataHeader;

    /**
     * Read once in onCreateView and sent as the only parameter of the evaluation request.
     */
    private  String numSocio;
    /**
     * Set by the evaluation callback just before it calls loadLastFoodPlan, which sends it as
     * idPlanoAlimentar, so the evaluation must finish first.
     */
    private String idPlanoAlimentarSuplementacao;

    private ImageView imageViewIcon;

    /**
     * Obtained only when a response reports a non-2xx status; the fragment registers on it to
     * receive onTokenChange.
     */
    private Subject mAccessTokenUtilities;
    private Integer requestToReload = null;
    /**
     * Shared by both requests. Each load replaces it with a new dialog, and the callbacks dismiss
     * whichever dialog the field holds when they run.
     */
    private ProgressDialog progressDialog;

    /**
     * Present in the layout but hidden by importarAssets; no other code here uses it.
     */
    private ListView listViewShopping;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching; the fragment manager adds the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.food_plan_data,
                container, false);

        // Views must be bound before the load and spinner setup below, because both write to these
        // fields.
        importarAssets(rootView);

        arrayPlanoRefeicaoCompleta = new ArrayList<>();

        // get the user's num socio shared preferences
        numSocio = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("numSocio", "");

        // Starts the asynchronous chain. Its results arrive through later callbacks, so the
        // spinner listener set up on the next line is in place before initSpinner gives the
        // spinner an adapter.
        loadLastNutritionEvaluation();
        configSpinnerWeekDaysFoodPlan();

        // Opens the notes dialog, which reads whatever observacoes holds at click time.
        Button buttonObservations = (Button) rootView.findViewById(R.id.buttonObservations);
        buttonObservations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show alert dialog
                showTextDialogObservacoes();
            }
        });

        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {

                // The group is the header text built in onItemSelected (name/start/end), so the
                // details screen receives that combined string as the meal name.
                String nomeRefeicao = (String) listAdapter.getGroup(groupPosition);
                ListViewItemMeal opcoesRefeicao = (ListViewItemMeal) listAdapter.getChild(groupPosition, childPosition);

                Intent intent = new Intent (getActivity(), VirtualGymFoodPlanDetailsNewActivity.class);
                Gson gS = new Gson();
                // Gson turns the wrapper and its Opcoes, with all food, recipe and supplement
                // lists, into JSON, because the intent carries the option only as a string.
                String target = gS.toJson(opcoesRefeicao);

                intent.putExtra("listaRefeicao", target);
                intent.putExtra("nomeRefeicao", nomeRefeicao);

                getActivity().startActivity(intent);
                // Returning false reports the click as unhandled, so the list's own default
                // child-click handling still runs.
                return false;
            }
        });

        return rootView;
    }

    /**
     * Looks up every view used by the other methods. It must run before the loaders or the spinner
     * setup, or their fields are still null.
     */
    public void importarAssets(View view){

        cargoPlanoAlimentar = (TextView) view.findViewById(R.id.cargoPlanoAlimentar);
        expListView = (ExpandableListView) view.findViewById(R.id.listViewFoodPlan);
        evaluationDate = (TextView) view.findViewById(R.id.textViewEvaluationDate);
        evaluationDescription = (TextView) view.findViewById(R.id.textViewEvaluationDescription);
        linearLayoutFoodPlan =(LinearLayout) view.findViewById(R.id.linearLayoutFoodPlan);
        spinnerWeekDayOptions = (Spinner) view.findViewById(R.id.spinnerWeekDayOptions);

        listViewShopping = (ListView) view.findViewById(R.id.shoppingListView);
        // The meal plan starts visible and the shopping list starts gone.
        linearLayoutFoodPlan.setVisibility(View.VISIBLE);
        listViewShopping.setVisibility(View.GONE);

        evaluator = (TextView) view.findViewById(R.id.textViewEvaluator);

        observacoesTV = (TextView)view.findViewById(R.id.observacoesTextView);

        content = (LinearLayout) view.findViewById(R.id.content);
        linearLayoutEmpty = (LinearLayout) view.findViewById(R.id.linearLayoutEmpty);

        imageViewIcon = (ImageView) view.findViewById(R.id.imageViewIcon);
        textViewDescricao = (TextView)view.findViewById(R.id.textViewDescricao);
    }


    /*
    * function to load last nutriton evaluation as a requisite to can load last food plan
    * */
    public void loadLastNutritionEvaluation () {

        /* Show progress dialog while the evaluation is loaded */
        progressDialog = ProgressDialog.show(getActivity(), "",
                getString(R.string.load_nutrition_evaluation_progress_dialog));

        // The evaluation request carries only the member number.
        RequestParams params = new RequestParams();

        params.put("numSocio", numSocio);
        Log.i("TAGGGGG", numSocio);

        // Copies the stored token into RestClient's static field before each call; if no token is
        // stored, the literal text "accessToken" is sent.
        RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym" , Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.get("apiNutrition.php?method=getLastFoodPlanEvaluation", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // A detached fragment has no activity for views or strings, so only the dialog is
                // closed.
                if (getActivity() == null) {
                    progressDialog.dismiss();
                    return;
                }

                String stringResponse = "";
                try {
                    // Java always supports UTF-8, so the decode itself does not fail. An empty
                    // body fails both JSON parses below.
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // create message JSONObject to get error code from server (try and catch to check if is a JSON Object or an JSONArray)
                try {
                    // The body is parsed twice. This first pass only looks for a status field; a
                    // body that is not a JSON object just logs and falls through to the normal
                    // parse.
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    if (jsonResponse.has("status")) {

                        // Example: status 401 is above 299, so the token path runs; status 200 is
                        // in range and falls through to the success-flag check. The progress
                        // dialog is handed to the helper rather than dismissed here.
                        if (jsonResponse.getInt("status") <200 || jsonResponse.getInt("status") > 299) {

                            // generate access token
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymFoodPlanNewActivity.this);
                            requestToReload = 1;
                            ((AccessTokenUtilities)mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog);
                            // Returns without touching the views; onTokenChange later restarts
                            // from loadLastNutritionEvaluation.
                            return;

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {

                    JSONObject json = new JSONObject(stringResponse);
                    // The flag arrives as text, so it is read with getString and then parseInt. 0
                    // shows the empty state, 1 fills the details, and any other number does
                    // nothing further.
                    if (Integer.parseInt(json.getString("successGetLastFoodPlanEvaluation")) == 0) {

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // 0 means no evaluation. The content block is swapped for the empty-state
                        // layout, and the food plan is never requested.
                        content.setVisibility(View.GONE);
                        linearLayoutEmpty.setVisibility(View.VISIBLE);
                        imageViewIcon.setImageResource(R.drawable.no_regist);
                        textViewDescricao.setText(getString(R.string.last_nutrition_plan_error_dialog_message));

                    } else if (Integer.parseInt(json.getString("successGetLastFoodPlanEvaluation")) == 1) {

                        // 1 means an evaluation exists, so the content block is shown before its
                        // fields are filled.
                        content.setVisibility(View.VISIBLE);
                        linearLayoutEmpty.setVisibility(View.GONE);
                        json.getString("typeOfFoodPlan");

                        JSONObject obj = new JSONObject(stringResponse);

                        JSONArray json_arrayData = obj.getJSONArray("getLastFoodPlanEvaluation");

                        // Default id when the array is empty; in that case loadLastFoodPlan sends
                        // "0".
                        idPlanoAlimentarSuplementacao = "0";

                        // Each entry overwrites the same fields, so with several entries the last
                        // one decides the details shown and the plan id.
                        for (int i = 0; i < json_arrayData.length(); i++) {
                            JSONObject json_data = json_arrayData.getJSONObject(i);
                            // Converts the server pattern yyyy-MM-dd HH:mm:ss into a
                            // day-month-year label and drops the time.
                            SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            SimpleDateFormat simpledateformat2 = new SimpleDateFormat("dd-MM-yyyy");
                            Date stringDate= null;
                            try {
                                stringDate = simpledateformat.parse(json_data.getString("dateRegisto"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            String data = simpledateformat2.format(stringDate);

                            idPlanoAlimentarSuplementacao = json_data.getString("id");
                            evaluationDate.setText(data);
                            evaluationDescription.setText(json_data.getString("descricao"));
                            evaluator.setText(json_data.getString("nickname"));

                            // Only the exact role text "Nutricionista" is shown as-is with a
                            // colon; any other role is labelled Professor.
                            if (json_data.getString("cargo").equals("Nutricionista")){
                                cargoPlanoAlimentar.setText(json_data.getString("cargo") + ": ");
                            } else {
                                cargoPlanoAlimentar.setText("Professor: ");
                            }

                            // A JSON null read through getString comes back as the text "null",
                            // which is why that text is compared rather than Java null.
                            observacoes = json_data.getString("observacoes");

                            if(observacoes.equals("null")){
                                observacoesTV.setText("Sem observações");
                            }else{
                                observacoesTV.setText(observacoes);
                            }
                        }

                        // Dismissed before loadLastFoodPlan replaces the progressDialog field, so
                        // this dialog does not stay open.
                        progressDialog.dismiss();

                        loadLastFoodPlan();
                    }

                } catch (JSONException e) {
                    // A missing key or a wrong type ends here. The dialog closes, but views keep
                    // whatever was already set.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

                // Network or HTTP failure: the dialog closes first, even when the fragment is
                // detached.
                progressDialog.dismiss();
                if (getActivity() == null) return;
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                // set title
                alertDialogBuilder.setTitle(getString(R.string.warning));
                // set icon
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                // set message
                alertDialogBuilder
                        .setMessage(getString(R.string.server_comunication_error_message))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Yes retries the same request, which shows a new progress
                                        // dialog.
                                        loadLastNutritionEvaluation();
                                    }
                                }
                        )
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // No only closes the prompt, and the screen stays without data.
                                dialog.cancel();
                            }
                        });
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show alert dialog
                alertDialog.show();
            }
        });
    }

    /*
     * function to load last food plan
     */
    public void loadLastFoodPlan() {

        /* Show progress dialog while the food plan is loaded */
        progressDialog = ProgressDialog.show(getActivity(), "",
                getString(R.string.load_nutrition_evaluation_progress_dialog));

        RequestParams params = new RequestParams();

        // Sends the id stored by the evaluation callback, so this method depends on that callback
        // having run first.
        params.put("idPlanoAlimentar", idPlanoAlimentarSuplementacao);

        RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym" , Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.get("apiNutritionMonthlyPlan.php?method=getMonthlyPlanMobile", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Unlike the evaluation callback, the dialog is dismissed before the detached
                // check, so it closes in both cases.
                progressDialog.dismiss();
                if (getActivity() == null) return;

                // create message JSONObject to get error code from server (try and catch to check if is a JSON Object or an JSONArray)
                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    if (jsonResponse.has("status")) {

                        // Same status rule as the evaluation request. After a refresh, the whole
                        // chain restarts from the evaluation, not from this request.
                        if (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299) {

                            // generate access token
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymFoodPlanNewActivity.this);
                            requestToReload = 1;
                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog);
                            return;

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {

                    JSONObject json = new JSONObject(stringResponse);
                    // Only flag 1 is handled; any other value leaves the spinner untouched.
                    if (Integer.parseInt(json.getString("successGetMonthlyPlanMobile")) == 1) {

                        JSONObject obj = new JSONObject(stringResponse);

                        // Nesting is plan → meals (refeicao) → options (opcoes) → foods, recipes
                        // and supplements. Each level builds its lists before creating the object
                        // that owns them.
                        JSONArray json_arrayData = obj.getJSONArray("getPlanMeal");

                        for (int i = 0; i < json_arrayData.length(); i++) {
                            JSONObject json_data = json_arrayData.getJSONObject(i);

                            // The plan entry's descricao becomes the plan name shown in the
                            // spinner and matched on selection.
                            String nomeTipoOpcao = json_data.getString("descricao");
                            String idTipoOpcao = json_data.getString("idTipoOpcao");
                            JSONArray json_arrayDataRefeicao = json_data.getJSONArray("refeicao");

                            ArrayList<Refeicoes> arrayRefeicao = new ArrayList<>();

                            for(int j = 0; j < json_arrayDataRefeicao.length(); j++) {

                                JSONObject json_dataRefeicao = json_arrayDataRefeicao.getJSONObject(j);

                                String nomeRefeicao = json_dataRefeicao.getString("nomeRefeicao");
                                // Times arrive as HH:mm:ss and are cut to HH:mm, so 08:30:00
                                // becomes 08:30; the text "null" keeps the placeholder Inicio.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm");
                                String inicio = "Inicio";
                                if (!(json_dataRefeicao.getString("horaInicio") == null)){
                                     inicio = !json_dataRefeicao.getString("horaInicio").equals("null") ?
                                             simpleDateFormat2.format(simpleDateFormat.parse(json_dataRefeicao.getString("horaInicio"))): "Inicio";
                                }

                                // The end time follows the same rule with placeholder Fim. A
                                // malformed time throws ParseException, which is caught at the end
                                // and stops the whole parse before initSpinner.
                                String fim =  "Fim";
                                if (!(json_dataRefeicao.getString("horaFim") == null)) {
                                    fim = !json_dataRefeicao.getString("horaFim").equals("null") ?
                                            simpleDateFormat2.format(simpleDateFormat.parse(json_dataRefeicao.getString("horaFim"))): "Fim";
                                }
                                String ordem = json_dataRefeicao.getString("ordem");

                                JSONArray json_arrayDataOpcao = json_dataRefeicao.getJSONArray("opcoes");
                                ArrayList<Opcoes> arrayOpcoes = new ArrayList<>();

                                // Each option fills three separate lists from alimentos, receitas
                                // and suplementos. All three arrays must be present, or
                                // getJSONArray throws and the spinner is not filled.
                                for(int k = 0; k <json_arrayDataOpcao.length(); k++){
                                    JSONObject json_dataOpcao = json_arrayDataOpcao.getJSONObject(k);

                                    // get opção observações
                                    String observacoes = json_dataOpcao.getString("observacoes");
                                    String nomeOpcao = json_dataOpcao.getString("nomeOpcao");
                                    String idOpcao = json_dataOpcao.getString("idOpcoesRefeicoes");

                                    JSONArray json_arrayDataAlimento = json_dataOpcao.getJSONArray("alimentos");

                                    // declare para organizar os itens da lista
                                    ArrayList<Alimentos> arrayAlimentos = new ArrayList<>();
                                    ArrayList<Receitas> arrayReceitas = new ArrayList<>();
                                    ArrayList<Suplementos> arraySuplementos = new ArrayList<>();

                                    for(int l = 0; l < json_arrayDataAlimento.length(); l++){
                                        JSONObject json_dataAlimento = json_arrayDataAlimento.getJSONObject(l);

                                        String nomeAlimento = json_dataAlimento.getString("nome");
                                        String unidadesAbreviatura = json_dataAlimento.getString("unidadesAbreviatura");
                                        String quantidade = json_dataAlimento.getString("quantidade");
                                        String calorias = json_dataAlimento.getString("calorias");
                                        // Each food and recipe also stores the owning option's
                                        // idOpcoesRefeicoes value, so an item can be linked back
                                        // to its option.
                                        String fk_idAliemnto = json_dataAlimento.getString("fk_idAlimentos");

                                        Alimentos al = new Alimentos(nomeAlimento, unidadesAbreviatura, quantidade, calorias, fk_idAliemnto, idOpcao);

                                        arrayAlimentos.add(al);
                                    }

                                    JSONArray json_arrayDataReceitas = json_dataOpcao.getJSONArray("receitas");

                                    for(int l = 0; l < json_arrayDataReceitas.length(); l++) {

                                        JSONObject json_dataReceitas = json_arrayDataReceitas.getJSONObject(l);

                                        String nomeReceita = json_dataReceitas.getString("nome");
                                        String fk_idReceitas = json_dataReceitas.getString("fk_idReceitas");
                                        // Recipe calories come from the server's sumCalorias
                                        // field; they are not computed from the recipe's foods
                                        // here.
                                        String calorias = json_dataReceitas.getString("sumCalorias");

                                        Receitas re = new Receitas(nomeReceita, fk_idReceitas, calorias, idOpcao);

                                        arrayReceitas.add(re);
                                    }

                                    JSONArray json_arrayDataSuplementos = json_dataOpcao.getJSONArray("suplementos");

                                    for(int l = 0; l < json_arrayDataSuplementos.length(); l++) {

                                        JSONObject json_dataSuplementos = json_arrayDataSuplementos.getJSONObject(l);

                                        String fk_product_id = json_dataSuplementos.getString("fk_product_id");
                                        String title = json_dataSuplementos.getString("title");
                                        String category = json_dataSuplementos.getString("category");

                                        Suplementos sup = new Suplementos(fk_product_id, title, category);

                                        arraySuplementos.add(sup);
                                    }

                                    Opcoes op = new Opcoes(nomeOpcao, arrayAlimentos, arraySuplementos, arrayReceitas);
                                    // Notes are set after construction because the Opcoes
                                    // constructor takes only the name and the three lists.
                                    op.setObservacoes(observacoes);

                                    arrayOpcoes.add(op);
                                }

                                Refeicoes ref = new Refeicoes(nomeRefeicao, ordem, arrayOpcoes);
                                // Start and end are set separately because the constructor does
                                // not take them; the header built in onItemSelected reads both.
                                ref.setInicio(inicio);
                                ref.setFim(fim);

                                arrayRefeicao.add(ref);
                            }

                            PlanoCompleto pc = new PlanoCompleto(nomeTipoOpcao, idTipoOpcao, arrayRefeicao);

                            arrayPlanoRefeicaoCompleta.add(pc);
                        }

                        // Called only after every plan has parsed, so a failure partway through
                        // does not refresh the spinner.
                        initSpinner();
                    }

                } catch (JSONException e) {
                    // JSON and time-format errors are only logged; the dialog was already
                    // dismissed above.
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

                progressDialog.dismiss();
                if (getActivity() == null) return;
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                // set title
                alertDialogBuilder.setTitle(getString(R.string.warning));
                // set icon
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                // set message
                alertDialogBuilder
                        .setMessage(getString(R.string.server_comunication_error_message))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Retry restarts from the evaluation request, which
                                        // fetches the plan id again before this request runs.
                                        loadLastNutritionEvaluation();
                                    }
                                }
                        )
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show alert dialog
                alertDialog.show();
            }
        });
    }


    /**
     * Function to set weekly meals plan in a spinner
     */
    public void initSpinner(){

        // Labels are plan names in list order. A duplicate name shows twice, but onItemSelected
        // gathers every plan with that name.
        ArrayList <String> values = new ArrayList<>();

        for(PlanoCompleto pc : arrayPlanoRefeicaoCompleta){
            values.add(pc.nomePlano);
        }

        String[] mString = values.toArray(new String[values.size()]);

        // The platform's simple spinner layouts make each item a TextView, which onItemSelected
        // relies on when it casts.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item,mString);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerWeekDayOptions.setAdapter(adapter);
        // Selects the first plan so its meals are shown without user input.
        spinnerWeekDayOptions.setSelection(0);
    }


    // function to create spinner for week selection
    public void configSpinnerWeekDaysFoodPlan(){

        // Only registers the listener; it does nothing until initSpinner gives the spinner an
        // adapter.
        spinnerWeekDayOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // The plan is matched by the selected label text, not by the position argument
                // arg2.
                TextView textView = (TextView) spinnerWeekDayOptions.getSelectedView();
                // Both collections are replaced on every selection, so headers from the previously
                // selected plan do not remain.
                listDataChild = new HashMap<>();
                listDataHeader = new ArrayList<>();
                String result = textView.getText().toString();

                for (PlanoCompleto pc : arrayPlanoRefeicaoCompleta){

                    if(pc.nomePlano.equals(result)){

                        // para cada refeicao do plano escolhido
                        for (Refeicoes ref : pc.arrayRefeicoes){

                            // concatenar string para colocar o nome da refeicao e o respetivo horario
                            String nomeRefeicao = ref.nomeRefeicao + "/" + ref.inicio + "/" + ref.fim;

                            // Header text is name/start/end, for example Lanche/10:00/10:30, and
                            // is also the map key. Two meals with equal text therefore share one
                            // map entry, while the header appears twice.
                            listDataHeader.add(nomeRefeicao);
                            ArrayList<ListViewItemMeal> arrayOfList = new ArrayList<>();

                            // para cada opcao da refeicao
                            for (Opcoes op : ref.arrayOpcoes){

                                ListViewItemMeal list = new ListViewItemMeal(op);

                                arrayOfList.add(list);

                                // The put runs once per option with the same list object, so the
                                // final entry holds every option. A meal with no options gets a
                                // header but no map entry.
                                listDataChild.put(nomeRefeicao, arrayOfList);
                            }
                        }
                    }
                }

                // A new adapter is created on every selection. Setting it leaves all groups
                // collapsed, which is why the loop below expands each one.
                listAdapter = new CustomExpandableListViewFoodPlanNew(getActivity(), listDataHeader, listDataChild);
                expListView.setAdapter(listAdapter);

                for(int j = 0; j<listAdapter.getGroupCount(); j++){
                    expListView.expandGroup(j);
                }

                //define the listview text size according with the resolution
                final DisplayMetrics metrics = new DisplayMetrics();
                // Screen metrics are read from the activity's default display every time an item
                // is picked.
                getActivity().getWindowManager().getDefaultDisplay()
                        .getMetrics(metrics);

                // Example: densityDpi 240 gives 16, 160 gives 14, 120 gives 10, and any other
                // value, such as 320, falls back to 16. setTextSize uses scaled pixels, and child
                // 0 is the label shown in the closed spinner.
                final int density = metrics.densityDpi;

                // set the size of the text
                if(density == 240){
                    ((TextView)arg0.getChildAt(0)).setTextSize(16);
                }else if(density == 160) {
                    ((TextView) arg0.getChildAt(0)).setTextSize(14);
                }else if(density == 120) {
                    ((TextView) arg0.getChildAt(0)).setTextSize(10);
                }else{
                    ((TextView) arg0.getChildAt(0)).setTextSize(16);
                }

                ((TextView) arg0.getChildAt(0)).setGravity(Gravity.CENTER_HORIZONTAL); // xml : android:gravity
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }


    // function to show dialog with observations regist by nutriotionist
    public void showTextDialogObservacoes(){

        // Uses the text_dialog layout, which must contain views with the ids image and text for
        // the lookups below.
        final Dialog dialog = new Dialog(getActivity());

        dialog.setContentView(R.layout.text_dialog);
        dialog.setTitle(getString(R.string.observations));

        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        image.setImageResource(R.drawable.icon_notas);

        TextView text = (TextView) dialog.findViewById(R.id.text);
        // Shows the notes last stored in observacoes. Before any load, or when the server notes
        // are null, the no-observations string appears instead.
        if(observacoes.equals("null")){
               text.setText(getString(R.string.no_observations));
        }else {
               text.setText(observacoes);
        }

        // White text on the dialog layout.
        text.setTextColor(Color.parseColor("#ffffff"));

        // Lets long notes scroll inside the dialog.
        text.setMovementMethod(new ScrollingMovementMethod());    // enable dialog scrolling

        dialog.show();
    }


    /**
     * A generic alert whose Ok button has an empty listener, so pressing it just closes the
     * dialog.
     */
    public void showAlertDialogMessage(String title, String message){

        // Create a new AlertDialog Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Configure the dialog and set its properties as required
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // Create the AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Wraps one option as a child row of the expandable list; this wrapper is what the child click
     * serializes for the details screen.
     */
    public class ListViewItemMeal {

        public Opcoes opcoes;

        /* Basic constructor */
        public ListViewItemMeal (Opcoes opcoes)
        {
            this.opcoes = opcoes;
        }
    }

    // Classe refeicao
    public class Refeicoes {

        /**
         * inicio and fim hold HH:mm text or the placeholders set in loadLastFoodPlan. ordem is
         * stored as received and is not used for sorting here.
         */
        public String nomeRefeicao;
        public String ordem;
        public String inicio;
        public String fim;
        public ArrayList <Opcoes> arrayOpcoes;

        public Refeicoes(String nomeRefeicao, String ordem, ArrayList <Opcoes> arrayOpcoes){

            this.nomeRefeicao = nomeRefeicao;
            this.ordem = ordem;
            this.arrayOpcoes = arrayOpcoes;
        }

        public void setInicio(String inicio){
            this.inicio = inicio;
        }

        public void setFim(String fim){
            this.fim = fim;
        }
    }

    /**
     * One food entry of an option. idUnidades receives the unit abbreviation text from the
     * response, and idOpcao links the entry to its option.
     */
    public class Alimentos{
        public String nomeAlimento;
        public String idUnidades;
        public String quantidade;
        public String calorias;
        public String fk_idAlimento;
        public String idOpcao;

        public Alimentos(String nomeAlimento, String idUnidades, String quantidade, String calorias, String fk_idAlimento, String idOpcao){
            this.nomeAlimento = nomeAlimento;
            this.idUnidades = idUnidades;
            this.quantidade = quantidade;
            this.calorias = calorias;
            this.fk_idAlimento = fk_idAlimento;
            this.idOpcao = idOpcao;
        }
    }

    /**
     * loadLastFoodPlan always builds options with all three lists, which may be empty but are not
     * null there.
     */
    public class Opcoes{
        public String nomeOpcao;
        public String observacoes;
        public ArrayList <Alimentos> arrayOpcaoAlimentos;
        public ArrayList <Suplementos> arrayOpcaoSuplementos;
        public ArrayList <Receitas> arrayOpcaoReceitas;

        public Opcoes(String nomeOpcao, ArrayList <Alimentos> arrayAlimentos, ArrayList <Suplementos> arraySuplementos, ArrayList <Receitas> arrayReceitas){
            this.nomeOpcao = nomeOpcao;
            this.arrayOpcaoAlimentos = arrayAlimentos;
            this.arrayOpcaoSuplementos = arraySuplementos;
            this.arrayOpcaoReceitas = arrayReceitas;
        }

        public void setObservacoes(String observacoes){
            this.observacoes = observacoes;
        }
    }

    /**
     * One named plan from the response; nomePlano is both the spinner label and the selection key.
     */
    public class PlanoCompleto{

        public String nomePlano;
        public String  idTipoOpcao;
        public ArrayList <Refeicoes> arrayRefeicoes;

        public PlanoCompleto(String nomePlano, String idTipoOpcao, ArrayList <Refeicoes> arrayRefeicoes){
            this.nomePlano = nomePlano;
            this.idTipoOpcao = idTipoOpcao;
            this.arrayRefeicoes = arrayRefeicoes;
        }
    }

    /**
     * One recipe entry; calorias holds the calorie total summed by the server.
     */
    public class Receitas{

        public String nomeReceita;
        public String fk_idReceitas;
        public String calorias;
        public String idOpcao;

        public Receitas (String nomeReceita, String fk_idReceitas, String calorias, String idOpcao){

            this.nomeReceita = nomeReceita;
            this.fk_idReceitas = fk_idReceitas;
            this.calorias = calorias;
            this.idOpcao = idOpcao;
        }
    }

    /**
     * One supplement entry, referenced by product id with its title and category.
     */
    public class Suplementos{
        public String fk_product_id;
        public String title;
        public String category;

        public Suplementos (String fk_product_id, String title, String category){
            this.fk_product_id = fk_product_id;
            this.title = title;
            this.category = category;
        }
    }

    /**
     * A result of 1 means the token helper succeeded, so the whole load chain restarts from the
     * evaluation. Any other result logs out through MainActivity, so this fragment must be hosted
     * by that activity.
     */
    @Override
    public void onTokenChange(Integer res) {

        if (res == 1) {
            // repeat action
            loadLastNutritionEvaluation();
        } else {
            ((MainActivity)getActivity()).logout();
        }
    }
}
