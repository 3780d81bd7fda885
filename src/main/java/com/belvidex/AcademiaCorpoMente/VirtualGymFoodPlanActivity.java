/*
 * Shows a member's latest nutrition evaluation and the meals of one weekday of the linked food
 * plan, and opens a detail screen when a food or recipe line is tapped. Two chained GET requests
 * do the loading: the evaluation request fills the header views and the plan id, then fills the
 * weekday spinner and starts the plan request, which builds one header list and one child map per
 * weekday. The spinner's selected label, mapped back to 0..6 by getDayOfWeek, picks which day's
 * pair backs the expandable list. Both requests also react to an out-of-range "status" by asking
 * for a new access token, and onTokenChange restarts the chain from the evaluation request.
 */
package com.belvidex.AcademiaCorpoMente;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.CustomListViewFoodPlanAdapter;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TokenObserver so that, once it is registered after a rejected request, the token
 * helper can report the refresh result through onTokenChange.
 */
public class VirtualGymFoodPlanActivity extends Fragment implements TokenObserver {

    /**
     * Holds seven weekday labels in Monday-first order; its selected label, not its position,
     * decides which day's meals are shown.
     */
    private Spinner spinnerWeekDayOptions;
    /**
     * Header views that the evaluation response fills; evaluator's text length is also used as the
     * "evaluation loaded" signal in the spinner listener.
     */
    private TextView cargoPlanoAlimentar, evaluationDate, evaluationDescription, evaluator, observacoesTV;
    private LinearLayout linearLayoutFoodPlan;
    private ListView listViewShopping;
    /**
     * Package-private, unlike its neighbours; its adapter is replaced every time the day changes
     * or the plan reloads.
     */
    ExpandableListView expListView;

    /**
     * Shared by both requests: each load shows a new dialog and stores it here, so the callbacks
     * dismiss whichever dialog was shown last.
     */
    private ProgressDialog progressDialog;
    /**
     * observacoes starts as the literal text "null" so that showTextDialogObservacoes shows the
     * "no observations" text before any response arrives. idPlanoAlimentarSuplementacao is the
     * plan id handed from the evaluation response to loadLastFoodPlan.
     */
    private String numSocio, observacoes = "null", idPlanoAlimentarSuplementacao;
    /**
     * Set to the token helper's singleton only when a response carries a non-2xx status.
     */
    private Subject mAccessTokenUtilities;
    /**
     * Set to 1 each time a token refresh is requested from either request callback.
     */
    private Integer requestToReload = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold every id that importarAssets looks up, or those fields stay null.
        View rootView = inflater.inflate(R.layout.food_plan_data, container, false);

        // Must run before configSpinnerWeekDaysFoodPlan and the listener setup below, since both
        // use the views bound here.
        importarAssets(rootView);
        // Attaches only the selection listener; the spinner has no items until initSpinner runs
        // after the evaluation arrives.
        configSpinnerWeekDaysFoodPlan();

        //Obter numero de Socio
        SharedPreferences prefs = this.getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        // Falls back to an empty member number when none is stored, and the request is still sent
        // with it.
        numSocio = prefs.getString("numSocio", "");

        // Starts the async chain and returns at once; the spinner and the list fill in later from
        // the HTTP callbacks.
        loadLastNutritionEvaluation();

        // The observations button reads the observacoes field when clicked, so it shows whatever
        // the last evaluation response stored.
        Button button1 = (Button) rootView.findViewById(R.id.buttonObservations);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextDialogObservacoes();
            }
        });

        // Maps a tapped child back to its data: the group position indexes the current day's
        // header list, and that header string is the key into the same day's child map. For
        // example, on Tuesday group 1 and child 2 read listDataHeaderTuesday.get(1), then the
        // third string of listDataChildTuesday under that key.
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                String idRefeicaoPlanoAlimentar;
                // getDayOfWeek is read again on each click, so the lists used here always match
                // the day the spinner currently shows.
                if(Integer.parseInt(getDayOfWeek()) == 0){
                    idRefeicaoPlanoAlimentar = splitIdRefeicaoPlanoAlimentar(listDataHeaderMonday.get(groupPosition));
                    splitIdAlimento(listDataChildMonday.get(listDataHeaderMonday.get(groupPosition)).get(childPosition), idRefeicaoPlanoAlimentar);
                }
                else if(Integer.parseInt(getDayOfWeek()) == 1){
                    idRefeicaoPlanoAlimentar = splitIdRefeicaoPlanoAlimentar(listDataHeaderTuesday.get(groupPosition));
                    splitIdAlimento(listDataChildTuesday.get(listDataHeaderTuesday.get(groupPosition)).get(childPosition), idRefeicaoPlanoAlimentar);
                }
                else if(Integer.parseInt(getDayOfWeek()) == 2){
                    idRefeicaoPlanoAlimentar = splitIdRefeicaoPlanoAlimentar(listDataHeaderWednesday.get(groupPosition));
                    splitIdAlimento(listDataChildWednesday.get(listDataHeaderWednesday.get(groupPosition)).get(childPosition), idRefeicaoPlanoAlimentar);
                }
                else if(Integer.parseInt(getDayOfWeek()) == 3){
                    idRefeicaoPlanoAlimentar = splitIdRefeicaoPlanoAlimentar(listDataHeaderThursday.get(groupPosition));
                    splitIdAlimento(listDataChildThursday.get(listDataHeaderThursday.get(groupPosition)).get(childPosition), idRefeicaoPlanoAlimentar);
                }
                else if(Integer.parseInt(getDayOfWeek()) == 4){
                    idRefeicaoPlanoAlimentar = splitIdRefeicaoPlanoAlimentar(listDataHeaderFriday.get(groupPosition));
                    splitIdAlimento(listDataChildFriday.get(listDataHeaderFriday.get(groupPosition)).get(childPosition), idRefeicaoPlanoAlimentar);
                }
                else if(Integer.parseInt(getDayOfWeek()) == 5){
                    idRefeicaoPlanoAlimentar = splitIdRefeicaoPlanoAlimentar(listDataHeaderSaturday.get(groupPosition));
                    splitIdAlimento(listDataChildSaturday.get(listDataHeaderSaturday.get(groupPosition)).get(childPosition), idRefeicaoPlanoAlimentar);
                }
                else if(Integer.parseInt(getDayOfWeek()) == 6){
                    idRefeicaoPlanoAlimentar = splitIdRefeicaoPlanoAlimentar(listDataHeaderSunday.get(groupPosition));
                    splitIdAlimento(listDataChildSunday.get(listDataHeaderSunday.get(groupPosition)).get(childPosition), idRefeicaoPlanoAlimentar);
                }

                // Returning false leaves the click unconsumed, so the list keeps its default
                // child-click handling.
                return false;
            }
        });

        // An empty expand listener; groups are expanded in code after each adapter change.
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {}
        });

        return rootView;
    }

    /**
     * Reads a child line of the form "Kind::fields". A "Meal" line starts the detail screen with
     * the food id, a "Receita" line with the recipe id, and both pass the meal id from the header.
     * Lines whose first "::" segment is neither value start nothing.
     */
    public void splitIdAlimento(String valueSplit, String idRefeicaoPlanoAlimentar) {
        // split("::") on "Meal::Rice,,150,,g,,180.5,,42" gives ["Meal",
        // "Rice,,150,,g,,180.5,,42"]; parts[1] is then split on ",,".
        String [] parts = valueSplit.split("::");
        String tipo = parts[0];
        if(tipo.equals("Meal")){
            try {
                String [] idParts = parts[1].split(",,");
                // Food lines carry five fields (name, quantity, unit, calories, id), so the id is
                // index 4; in the example above idParts[4] is "42". If a line has fewer fields,
                // the index throws, the exception is swallowed and no screen opens.
                String id_alimento = idParts[4];

                Intent foodPlanDetails = new Intent(getActivity(), VirtualGymFoodPlanDetailsActivity.class);
                foodPlanDetails.putExtra("fk_idAlimentos", id_alimento);
                foodPlanDetails.putExtra("idRefeicaoPlanoAlimentar", idRefeicaoPlanoAlimentar);
                // FLAG_ACTIVITY_CLEAR_TOP lets an existing details activity in the task be reused,
                // with the activities above it cleared, instead of stacking another copy.
                foodPlanDetails.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(foodPlanDetails);
            }catch (Exception e) {}
        }
        else if(tipo.equals("Receita")){
            try {
                String [] idParts = parts[1].split(",,");
                // Recipe lines carry three fields (name, calories, id), so the id is index 2:
                // "Receita::Soup,,320,,9" yields "9".
                String id_receita = idParts[2];

                Intent foodPlanDetails = new Intent(getActivity(), VirtualGymFoodPlanDetailsActivity.class);
                foodPlanDetails.putExtra("fk_idReceitas", id_receita);
                foodPlanDetails.putExtra("idRefeicaoPlanoAlimentar", idRefeicaoPlanoAlimentar);
                foodPlanDetails.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(foodPlanDetails);
            }catch (Exception e) {}
        }
    }

    /**
     * Pulls the meal id out of a header built in loadLastFoodPlan.
     * "nomeRefeicao::Lunch,,sumCaloriasPorRefeicao::530,,idRefeicoesPlanoAlimentar::17" splits on
     * "::" into four parts, and parts[3] is "17".
     */
    public String splitIdRefeicaoPlanoAlimentar(String valueSplit){
        String [] parts = valueSplit.split("::");
        // Index 3 holds only while the meal name and calorie text contain no "::" of their own; a
        // header with fewer parts throws ArrayIndexOutOfBoundsException to the click listener.
        String idRefeicaoPlanoAlimentar = parts[3];
        return idRefeicaoPlanoAlimentar;
    }

    /**
     * Binds every view field from the inflated root; each later method assumes these lookups
     * succeeded.
     */
    public void importarAssets(View view){
        cargoPlanoAlimentar = (TextView) view.findViewById(R.id.cargoPlanoAlimentar);
        expListView = (ExpandableListView) view.findViewById(R.id.listViewFoodPlan);
        evaluationDate = (TextView) view.findViewById(R.id.textViewEvaluationDate);
        evaluationDescription = (TextView) view.findViewById(R.id.textViewEvaluationDescription);
        linearLayoutFoodPlan = (LinearLayout) view.findViewById(R.id.linearLayoutFoodPlan);
        spinnerWeekDayOptions = (Spinner) view.findViewById(R.id.spinnerWeekDayOptions);
        listViewShopping = (ListView) view.findViewById(R.id.shoppingListView);

        // Starts in plan mode: the food plan layout is visible and the shopping list view is gone.
        linearLayoutFoodPlan.setVisibility(View.VISIBLE);
        listViewShopping.setVisibility(View.GONE);

        evaluator = (TextView) view.findViewById(R.id.textViewEvaluator);
        observacoesTV = (TextView) view.findViewById(R.id.observacoesTextView);
    }


    /**
     * Builds a new dialog on each click, so repeated taps show the current value of observacoes
     * rather than a cached dialog.
     */
    public void showTextDialogObservacoes(){
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.text_dialog);
        dialog.setTitle(R.string.observations);
        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        image.setImageResource(R.drawable.icon_notas);
        TextView text = (TextView) dialog.findViewById(R.id.text);

        // "null" is what org.json's getString returns for a JSON null, and it is also this field's
        // initial value. Either case shows the "no observations" resource instead of the word
        // itself.
        if (observacoes.equals("null")){
            text.setText(R.string.no_observations);
        } else {
            text.setText(observacoes);
        }
        text.setTextColor(Color.parseColor("#ffffff"));

        // ScrollingMovementMethod lets long observation text scroll inside the TextView instead of
        // being clipped.
        text.setMovementMethod(new ScrollingMovementMethod());

        dialog.show();
    }

    /**
     * First request of the chain. It sends the member number, fills the header views, and on
     * success with flag 1 sets up the spinner and calls loadLastFoodPlan. The yes buttons of both
     * failure dialogs call back into this method.
     */
    public void loadLastNutritionEvaluation() {
        // Replaces the stored dialog reference; a dialog from an earlier call that was never
        // dismissed is no longer reachable from here.
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.load_nutrition_evaluation_progress_dialog));
        RequestParams params = new RequestParams();
        params.put("numSocio", numSocio);

        SharedPreferences prefs = this.getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        // RestClient.currentToken is static, so the token is re-read from preferences before every
        // call to pick up a refreshed value. The literal "accessToken" is sent when nothing is
        // stored.
        RestClient.currentToken = prefs.getString("accessToken", "accessToken");
        // The response is handled in the async handler callbacks, after this method has returned.
        RestClient.get("apiNutrition.php?method=getLastFoodPlanEvaluation", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String s = "";
                try {
                    // UTF-8 is always supported, so in practice the catch never runs and s holds
                    // the decoded body.
                    s = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try{
                    JSONObject jsonResponse = new JSONObject(s);
                    if (jsonResponse.has("status")) {
                        // A "status" outside 200..299 marks the call as rejected. For example, 401
                        // registers this fragment as an observer and asks the helper for a new
                        // token, passing the open progress dialog along. Bodies without a "status"
                        // key skip this branch entirely.
                        if((jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299)) {
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymFoodPlanActivity.this);
                            requestToReload = 1;
                            ((AccessTokenUtilities)mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog);
                            // Stops here so the rejected body is never parsed as evaluation data;
                            // the reload comes later through onTokenChange.
                            return;
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

                try {
                    JSONObject json = new JSONObject(s);
                    // The success flag arrives as a string and is parsed to an int. 0 means there
                    // is no evaluation, 1 means data follows, and any other value falls through
                    // both branches.
                    if (Integer.parseInt(json.getString("successGetLastFoodPlanEvaluation")) == 0) {
                        if (progressDialog != null){
                            progressDialog.dismiss();
                        }

                        // With no evaluation the plan request is never made, so the meal list
                        // stays empty.
                        showAlertDialogMessage(getString(R.string.warning), getString(R.string.last_nutrition_plan_error_dialog_message));
                    }
                    else if (Integer.parseInt(json.getString("successGetLastFoodPlanEvaluation")) == 1) {
                        // Each array entry overwrites the same views and fields, so when several
                        // evaluations come back the last one in the array is the one shown and
                        // used.
                        JSONArray json_arrayData = new JSONObject(s).getJSONArray("getLastFoodPlanEvaluation");
                        // Reset to "0" so an empty array still sends a defined plan id to
                        // loadLastFoodPlan.
                        idPlanoAlimentarSuplementacao = "0";
                        for (int i1 = 0; i1 < json_arrayData.length(); i1++) {
                            JSONObject json_data = json_arrayData.getJSONObject(i1);
                            String date = "";
                            // The formatters are rebuilt for each entry; the server's year-first
                            // timestamp is re-printed as day-month-year and the time part is
                            // dropped.
                            SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            SimpleDateFormat simpledateformat2 = new SimpleDateFormat("dd-MM-yyyy");
                            Date stringDate = null;
                            try {
                                stringDate = simpledateformat.parse(json_data.getString("dateRegisto"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            date = simpledateformat2.format(stringDate);


                            // This id becomes the idPlanoAlimentar parameter of the plan request
                            // made right after the loop.
                            idPlanoAlimentarSuplementacao = json_data.getString("id");


                            evaluationDate.setText(date);
                            evaluationDescription.setText(json_data.getString("descricao"));
                            evaluator.setText(json_data.getString("nickname"));

                            // The comparison is exact and case-sensitive: only "Nutricionista" is
                            // shown as the role followed by ": ", and any other role shows the
                            // professor label instead.
                            if(json_data.getString("cargo").equals("Nutricionista")){
                                cargoPlanoAlimentar.setText(json_data.getString("cargo") + ": ");
                            }
                            else {
                                cargoPlanoAlimentar.setText(getString(R.string.label_professor));
                            }


                            // Kept in the field as well as shown, because the observations dialog
                            // reads the field later.
                            observacoes = json_data.getString("observacoes");
                            if (observacoes.equals("null")){
                                observacoesTV.setText(getString(R.string.no_observations));
                            } else {
                                observacoesTV.setText(observacoes);
                            }
                        }


                            // Dismissed before loadLastFoodPlan shows its own dialog. initSpinner
                            // must run first: setting the selection fires the listener, and
                            // evaluator already has text at this point. loadFoodPlan's null checks
                            // skip the list until the plan response builds the day lists.
                            progressDialog.dismiss();
                            initSpinner();
                            loadLastFoodPlan();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            // Transport failure or a non-2xx HTTP status from the client library: the dialog
            // cannot be cancelled by tapping outside, so the user must choose to retry or dismiss.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progressDialog.dismiss();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle(getString(R.string.warning));
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialogBuilder.setMessage(getString(R.string.server_comunication_error_message))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Retrying restarts the whole chain, so a successful retry also
                                // reloads the plan.
                                loadLastNutritionEvaluation(); // retry
                            }
                        })

                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * A one-button warning; the Ok handler is empty because the button's default behaviour already
     * closes the dialog.
     */
    public void showAlertDialogMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }



    /**
     * Seven header/child pairs, one per weekday index 0 (Monday) to 6 (Sunday). They stay null
     * until the first plan response with flag 1, and each such response replaces all of them.
     * Headers are the group rows, and each header string is also the key of its child list.
     */
    HashMap<String, List<String>> listDataChildMonday;
    ArrayList<String> listDataHeaderMonday;

    HashMap<String, List<String>> listDataChildTuesday;
    ArrayList<String> listDataHeaderTuesday;

    HashMap<String, List<String>> listDataChildWednesday;
    ArrayList<String> listDataHeaderWednesday;

    HashMap<String, List<String>> listDataChildThursday;
    ArrayList<String> listDataHeaderThursday;

    HashMap<String, List<String>> listDataChildFriday;
    ArrayList<String> listDataHeaderFriday;

    HashMap<String, List<String>> listDataChildSaturday;
    ArrayList<String> listDataHeaderSaturday;

    HashMap<String, List<String>> listDataChildSunday;
    ArrayList<String> listDataHeaderSunday;


    /**
     * Second request of the chain. It fetches the meals of plan idPlanoAlimentarSuplementacao,
     * sorts them into the seven weekday pairs, then binds the pair for the spinner's current day
     * and expands every group.
     */
    public void loadLastFoodPlan() {
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.load_nutrition_evaluation_progress_dialog));
        RequestParams params = new RequestParams();
        // Uses the id stored by the evaluation response, so this must run after
        // loadLastNutritionEvaluation has parsed data.
        params.put("idPlanoAlimentar", idPlanoAlimentarSuplementacao);

        SharedPreferences prefs = this.getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        RestClient.currentToken = prefs.getString("accessToken", "accessToken");
        RestClient.get("apiNutrition.php?method=getClientMealPlanMobile", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                String s = "";
                try {
                    s = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Dismissed before any parsing, so a token-refresh branch below receives an
                // already dismissed dialog.
                progressDialog.dismiss();

                try{
                    JSONObject jsonResponse = new JSONObject(s);
                    if (jsonResponse.has("status")) {
                        // Same out-of-range status handling as the evaluation request; a
                        // successful refresh restarts from the evaluation, not from this request.
                        if((jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299)) {
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymFoodPlanActivity.this);
                            requestToReload = 1;
                            ((AccessTokenUtilities)mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog);
                            return;
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

                try {
                    JSONObject json = new JSONObject(s);
                    // Only flag 1 rebuilds the lists. For any other value, the adapter selection
                    // below runs on whatever lists an earlier response left.
                    if (Integer.parseInt(json.getString("successGetClientMealPlanMobile")) == 1) {
                        String nomeRefeicao="", diaSemana="", idRefeicoesPlanoAlimentar="";

                        // One running count per day equals that day's header list size, so
                        // get(count) right after add returns the header just added.
                        int contMonday = 0;
                        int contTuesday = 0;
                        int contWednesday = 0;
                        int contFriday = 0;
                        int contThursday = 0;
                        int contSaturday = 0;
                        int contSunday = 0;

                        // New lists on each response, so a reload never appends to the previous
                        // plan's meals.
                        listDataHeaderMonday = new ArrayList<String>();
                        listDataChildMonday = new HashMap<String, List<String>>();

                        listDataHeaderTuesday = new ArrayList<String>();
                        listDataChildTuesday = new HashMap<String, List<String>>();

                        listDataHeaderWednesday = new ArrayList<String>();
                        listDataChildWednesday = new HashMap<String, List<String>>();

                        listDataHeaderThursday = new ArrayList<String>();
                        listDataChildThursday = new HashMap<String, List<String>>();

                        listDataHeaderFriday = new ArrayList<String>();
                        listDataChildFriday = new HashMap<String, List<String>>();

                        listDataHeaderSaturday = new ArrayList<String>();
                        listDataChildSaturday = new HashMap<String, List<String>>();

                        listDataHeaderSunday = new ArrayList<String>();
                        listDataChildSunday = new HashMap<String, List<String>>();

                        // The array is read again from a new parse of s; each entry is one meal
                        // with its day, name, id and item arrays.
                        JSONArray json_arrayData = new JSONObject(s).getJSONArray("getClientMealPlanMobile");
                        for (int i1 = 0; i1 < json_arrayData.length(); i1++) {

                            // Collects every display line of this meal: foods first, then recipes,
                            // then supplements, which is also the child order shown.
                            ArrayList<String> refeicaoCompleta = new ArrayList<>();

                            JSONObject json_data = json_arrayData.getJSONObject(i1);
                            String quantidade;
                            String nomeAlimento;
                            String calorias;
                            String idUnidades;

                            // Calories are rounded per item before summing: foods of 180.5 and
                            // 99.4 plus a recipe of "320" give 181 + 99 + 320 = 600.
                            int sumCaloriasRefeicao = 0;

                            try {
                                nomeRefeicao = json_data.getString("nomeRefeicao");
                                diaSemana = json_data.getString("diaSemana");
                                idRefeicoesPlanoAlimentar = json_data.getString("idRefeicoesPlanoAlimentar");

                                // refeicaoCompleta item = Meal::nome,,quantidade,,abreviatura,,calorias,,fk_idAlimentos
                                JSONArray arrayAlimentos = json_data.getJSONArray("alimentos");

                                for (int j=0; j < arrayAlimentos.length(); j++){

                                    JSONObject json_alimentos = arrayAlimentos.getJSONObject(j);

                                    quantidade = json_alimentos.getString("quantidade");
                                    nomeAlimento = json_alimentos.getString("nome");
                                    idUnidades = json_alimentos.getString("abreviatura");
                                    calorias = json_alimentos.getString("calorias");
                                    String fk_idAlimento = json_alimentos.getString("fk_idAlimentos");

                                    try {
                                        // A non-numeric calorie value is skipped in the total, but
                                        // the item is still listed below.
                                        sumCaloriasRefeicao = sumCaloriasRefeicao + (int) Math.round(Double.parseDouble(calorias));
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }

                                    // Builds the food line that splitIdAlimento parses: name
                                    // "Rice", quantity "150", unit "g", calories "180.5" and id
                                    // "42" become "Meal::Rice,,150,,g,,180.5,,42", with the id at
                                    // field index 4.
                                    refeicaoCompleta.add("Meal::"+ nomeAlimento + ",," + quantidade + ",," + idUnidades + ",," + calorias + ",," + fk_idAlimento);
                                }
                            }
                            catch (Exception e){
                                // A refeicao nao contem Alimentos
                            }

                            try {
                                // A missing "receitas" key throws inside this try and only skips
                                // recipes; foods already collected stay in the list.
                                JSONArray arrayReceitas = json_data.getJSONArray("receitas");
                                for (int k = 0; k < arrayReceitas.length(); k++){

                                    JSONObject json_receitas = arrayReceitas.getJSONObject(k);
                                    String nomeReceita = json_receitas.getString("nome");
                                    String sumCaloriasReceita = json_receitas.getString("sumCalorias");
                                    String fk_idReceita = json_receitas.getString("fk_idReceitas");

                                    try {
                                        // A recipe counts as its pre-summed "sumCalorias", not as
                                        // its separate ingredients.
                                        sumCaloriasRefeicao = sumCaloriasRefeicao + (int) Math.round(Double.parseDouble(sumCaloriasReceita));
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }

                                    // Recipe lines carry three fields, so their id sits at index
                                    // 2, not at the food index 4.
                                    refeicaoCompleta.add("Receita::"+ nomeReceita + ",,"+ sumCaloriasReceita + ",," + fk_idReceita);
                                }
                            }catch (Exception e){
                                // A refeicao nao contem receitas
                            }
                            try {
                                JSONArray array_suplementos = json_data.getJSONArray("suplementos");

                                for (int l = 0; l < array_suplementos.length(); l++){
                                    JSONObject json_suplmentos = array_suplementos.getJSONObject(l);

                                    String supTitulo = json_suplmentos.getString("title");

                                    // Supplement lines are just the label resource followed by the
                                    // title, with no id fields, so a tap on one opens no detail
                                    // screen.
                                    refeicaoCompleta.add(getString(R.string.suplement_label) + supTitulo );
                                }
                            }catch (Exception e){
                                // Sem dados (Suplementos)
                            }


                            // diaSemana follows the same 0 = Monday to 6 = Sunday order as the
                            // spinner positions; meals with any other number land in no day.
                            if(Integer.parseInt(diaSemana) == 0) {

                                // Adding child data
                                if(refeicaoCompleta.size() != 0){
                                    // Meals with no foods, recipes or supplements get no group
                                    // row. The header packs name, total and meal id in the form
                                    // that splitIdRefeicaoPlanoAlimentar expects, with the id as
                                    // its fourth "::" part.
                                    listDataHeaderMonday.add("nomeRefeicao::" + nomeRefeicao + ",,sumCaloriasPorRefeicao::" + sumCaloriasRefeicao + ",,idRefeicoesPlanoAlimentar::" + idRefeicoesPlanoAlimentar);
                                    // The map is keyed by the full header string, so two meals
                                    // whose headers are identical would share one key, and the
                                    // later child list replaces the earlier one.
                                    listDataChildMonday.put(listDataHeaderMonday.get(contMonday), refeicaoCompleta); // Header, Child data
                                    contMonday++;
                                }
                            }
                            else if(Integer.parseInt(diaSemana) == 1) {

                                // Adding child data
                                if(refeicaoCompleta.size() != 0){
                                    listDataHeaderTuesday.add("nomeRefeicao::" + nomeRefeicao + ",,sumCaloriasPorRefeicao::" + sumCaloriasRefeicao + ",,idRefeicoesPlanoAlimentar::" + idRefeicoesPlanoAlimentar);
                                    listDataChildTuesday.put(listDataHeaderTuesday.get(contTuesday), refeicaoCompleta); // Header, Child data
                                    contTuesday++;
                                }
                            }
                            else if(Integer.parseInt(diaSemana) == 2) {

                                // Adding child data
                                if(refeicaoCompleta.size() != 0){
                                    listDataHeaderWednesday.add("nomeRefeicao::" + nomeRefeicao + ",,sumCaloriasPorRefeicao::" + sumCaloriasRefeicao + ",,idRefeicoesPlanoAlimentar::" + idRefeicoesPlanoAlimentar);
                                    listDataChildWednesday.put(listDataHeaderWednesday.get(contWednesday), refeicaoCompleta); // Header, Child data
                                    contWednesday++;
                                }
                            }
                            else if(Integer.parseInt(diaSemana) == 3) {

                                // Adding child data
                                if(refeicaoCompleta.size() != 0){
                                    listDataHeaderThursday.add("nomeRefeicao::" + nomeRefeicao + ",,sumCaloriasPorRefeicao::" + sumCaloriasRefeicao + ",,idRefeicoesPlanoAlimentar::" + idRefeicoesPlanoAlimentar);
                                    listDataChildThursday.put(listDataHeaderThursday.get(contThursday), refeicaoCompleta); // Header, Child data
                                    contThursday++;
                                }
                            }
                            else if(Integer.parseInt(diaSemana) == 4) {

                                // Adding child data
                                if(refeicaoCompleta.size() != 0){
                                    listDataHeaderFriday.add("nomeRefeicao::" + nomeRefeicao + ",,sumCaloriasPorRefeicao::" + sumCaloriasRefeicao + ",,idRefeicoesPlanoAlimentar::" + idRefeicoesPlanoAlimentar);
                                    listDataChildFriday.put(listDataHeaderFriday.get(contFriday), refeicaoCompleta); // Header, Child data
                                    contFriday++;
                                }
                            }
                            else if(Integer.parseInt(diaSemana) == 5) {

                                // Adding child data
                                if(refeicaoCompleta.size() != 0){
                                    listDataHeaderSaturday.add("nomeRefeicao::" + nomeRefeicao + ",,sumCaloriasPorRefeicao::" + sumCaloriasRefeicao + ",,idRefeicoesPlanoAlimentar::" + idRefeicoesPlanoAlimentar);
                                    listDataChildSaturday.put(listDataHeaderSaturday.get(contSaturday), refeicaoCompleta); // Header, Child data
                                    contSaturday++;
                                }
                            }
                            else if(Integer.parseInt(diaSemana) == 6) {

                                // Adding child data
                                if(refeicaoCompleta.size() != 0){
                                    listDataHeaderSunday.add("nomeRefeicao::" + nomeRefeicao + ",,sumCaloriasPorRefeicao::" + sumCaloriasRefeicao + ",,idRefeicoesPlanoAlimentar::" + idRefeicoesPlanoAlimentar);
                                    listDataChildSunday.put(listDataHeaderSunday.get(contSunday), refeicaoCompleta); // Header, Child data
                                    contSunday++;
                                }
                            }
                        }
                    }
                    // Already dismissed above; dismissing a dialog that is no longer showing has
                    // no further effect.
                    progressDialog.dismiss();

                    //----------------------------------------------------------------------------------------------------------------------
                    // Define o FoodPlan do dia
                    if(Integer.parseInt(getDayOfWeek()) == 0){
                        // The adapter is picked by the label currently selected in the spinner,
                        // which initSpinner set to today's day.
                        listAdapter = new CustomListViewFoodPlanAdapter(getActivity(), listDataHeaderMonday, listDataChildMonday);
                    }
                    else if (Integer.parseInt(getDayOfWeek()) ==  1){
                        listAdapter = new CustomListViewFoodPlanAdapter(getActivity(), listDataHeaderTuesday, listDataChildTuesday);
                    }
                    else if (Integer.parseInt(getDayOfWeek()) ==  2){
                        listAdapter = new CustomListViewFoodPlanAdapter(getActivity(), listDataHeaderWednesday, listDataChildWednesday);
                    }
                    else if (Integer.parseInt(getDayOfWeek()) ==  3){
                        listAdapter = new CustomListViewFoodPlanAdapter(getActivity(), listDataHeaderThursday, listDataChildThursday);
                    }
                    else if (Integer.parseInt(getDayOfWeek()) ==  4){
                        listAdapter = new CustomListViewFoodPlanAdapter(getActivity(), listDataHeaderFriday, listDataChildFriday);
                    }
                    else if (Integer.parseInt(getDayOfWeek()) ==  5){
                        listAdapter = new CustomListViewFoodPlanAdapter(getActivity(), listDataHeaderSaturday, listDataChildSaturday);
                    }
                    else if (Integer.parseInt(getDayOfWeek()) ==  6){
                        listAdapter = new CustomListViewFoodPlanAdapter(getActivity(), listDataHeaderSunday, listDataChildSunday);
                    }


                    // On the flag-1 path all seven lists exist by now. A day without meals shows
                    // an empty list, not a stale one.
                    expListView.setAdapter(listAdapter);

                    // Expand all meal groups
                    for(int i1 = 0; i1 < listAdapter.getGroupCount(); i1++){
                        // Expands each group so that every meal's items show without tapping its
                        // header.
                        expListView.expandGroup(i1);
                    }
                    //---------------------------------------------------------------------------------------------------------------------------


                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progressDialog.dismiss();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle(getString(R.string.warning));
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialogBuilder.setMessage(getString(R.string.server_comunication_error_message))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Retries from the evaluation request, so the plan id is fetched
                                // again before the plan.
                                loadLastNutritionEvaluation(); // retry
                            }
                        })

                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }


    //-------------------------------------------------Update event after click on Spinner---------------------------------------------------------------------------------------------

    private String getDayOfWeek() {

        // Maps the selected label back to an index by comparing it with the same string resources
        // initSpinner used. The selected item must be non-null, so the spinner must already have
        // its adapter.
        String dayOfWeek = spinnerWeekDayOptions.getSelectedItem().toString();

        // Falls back to "0" (Monday) when the label matches none of the seven resources.
        String dayOfWeekNumber = "0";
        if(dayOfWeek.equals(getString(R.string.MondayExt))){
            dayOfWeekNumber = "0";
        }
        else if(dayOfWeek.equals(getString(R.string.TuesdayExt))) {
            dayOfWeekNumber = "1";
        }
        else if(dayOfWeek.equals(getString(R.string.WednesdayExt))) {
            dayOfWeekNumber = "2";
        }
        else if(dayOfWeek.equals(getString(R.string.ThursdayExt))) {
            dayOfWeekNumber="3";
        }
        else if(dayOfWeek.equals(getString(R.string.FridayExt))) {
            dayOfWeekNumber = "4";
        }
        else if(dayOfWeek.equals(getString(R.string.SaturdayExt))) {
            dayOfWeekNumber = "5";
        }
        else if(dayOfWeek.equals(getString(R.string.SundayExt))) {
            dayOfWeekNumber = "6";
        }

        return dayOfWeekNumber;
    }


    /**
     * Rebuilt on every day change or reload; the expand loops read its group count.
     */
    private CustomListViewFoodPlanAdapter listAdapter;

    /**
     * Fills the spinner with the seven day names in Monday-first order and selects today, which
     * makes list position equal to the day index used everywhere else.
     */
    public void initSpinner() {

        ArrayList<String> chartOptions = new ArrayList<>();

        // The order of these adds fixes the position-to-day mapping that getDayOfWeek and the
        // diaSemana branches rely on.
        chartOptions.add(getString(R.string.MondayExt));
        chartOptions.add(getString(R.string.TuesdayExt));
        chartOptions.add(getString(R.string.WednesdayExt));
        chartOptions.add(getString(R.string.ThursdayExt));
        chartOptions.add(getString(R.string.FridayExt));
        chartOptions.add(getString(R.string.SaturdayExt));
        chartOptions.add(getString(R.string.SundayExt));

        String[] mString = chartOptions.toArray(new String[chartOptions.size()]);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mString);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerWeekDayOptions.setAdapter(adapter);


        // Calendar counts SUNDAY as 1 through SATURDAY as 7, which does not match the Monday-first
        // list, so each day is mapped explicitly: SUNDAY goes to position 6, MONDAY to 0.
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        if(Calendar.MONDAY == dayOfWeek)
        {
            spinnerWeekDayOptions.setSelection(0);
        }
        else if(Calendar.TUESDAY == dayOfWeek) {
            spinnerWeekDayOptions.setSelection(1);
        }
        else if(Calendar.WEDNESDAY == dayOfWeek) {
            spinnerWeekDayOptions.setSelection(2);
        }
        else if(Calendar.THURSDAY == dayOfWeek) {
            spinnerWeekDayOptions.setSelection(3);
        }
        else if(Calendar.FRIDAY == dayOfWeek) {
            spinnerWeekDayOptions.setSelection(4);
        }
        else if(Calendar.SATURDAY == dayOfWeek) {
            spinnerWeekDayOptions.setSelection(5);
        }
        else if(Calendar.SUNDAY == dayOfWeek) {
            spinnerWeekDayOptions.setSelection(6);
        }
    }


    /**
     * Sets up the restyling and reloading that happens whenever the chosen day changes, including
     * the selection made by initSpinner.
     */
    public void configSpinnerWeekDaysFoodPlan() {

        // onItemSelected also fires for selections made in code, and after the adapter is first
        // set, not only for user choices.
        spinnerWeekDayOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {

                // ---- change the color of selected item in Spinner , the text below
                TextView text2 = null;
                try {
                    // The visible selected view is assumed to be the spinner's first child
                    // TextView. If the child is missing or is another view type, the catch returns
                    // early and the list is not reloaded for this event.
                    text2 = ((TextView) adapterView.getChildAt(0));
                    int color = Color.WHITE;
                    text2.setTextColor(color);
                } catch (Exception ex) {
                    // This early return also skips loadFoodPlan below.
                    return;
                }

                DisplayMetrics metrics = new DisplayMetrics();
                // The screen density decides the text size of the selected day label.
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

                int size = metrics.densityDpi;
                // Only the exact densities 240, 160 and 120 get 16, 14 and 10 sp; any other
                // density, such as 320 or 480, uses 16 sp.
                if(size == 240) {

                    ((TextView) adapterView.getChildAt(0)).setTextSize(16f);
                }
                else if(size == 160) {

                    ((TextView) adapterView.getChildAt(0)).setTextSize(14f);
                }
                else if(size == 120) {

                    ((TextView) adapterView.getChildAt(0)).setTextSize(10f);
                }
                else {

                    ((TextView) adapterView.getChildAt(0)).setTextSize(16f);
                }

                ((TextView) adapterView.getChildAt(0)).setGravity(Gravity.CENTER_HORIZONTAL);


                // Empty evaluator text means no evaluation has been shown yet, so there is no plan
                // to display for the chosen day.
                if (evaluator.getText().length() != 0){
                    try {
                        // Any exception while switching days is printed and the previous list
                        // stays on screen.
                        loadFoodPlan(String.valueOf(pos));
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Binds the current day's header and child pair to the list and expands all its groups. The
     * day is taken from getDayOfWeek, and nothing changes while that day's lists are still null.
     */
    public void loadFoodPlan(String dia_semana){

        // getDayOfWeek is called again in each branch; every call returns the same index because
        // the selection does not change in between.
        if(Integer.parseInt(getDayOfWeek()) == 0){
            // Null before the first plan response, which covers the selection event that
            // initSpinner fires before loadLastFoodPlan finishes.
            if(listDataHeaderMonday != null) {
                listAdapter = new CustomListViewFoodPlanAdapter(getActivity(), listDataHeaderMonday, listDataChildMonday);
                expListView.setAdapter(listAdapter);
                for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                    expListView.expandGroup(i);
                }
            }
        }
        else if (Integer.parseInt(getDayOfWeek()) ==  1){
            if(listDataHeaderTuesday != null) {
                listAdapter = new CustomListViewFoodPlanAdapter(getActivity(), listDataHeaderTuesday, listDataChildTuesday);
                expListView.setAdapter(listAdapter);
                for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                    expListView.expandGroup(i);
                }
            }
        }
        else if (Integer.parseInt(getDayOfWeek()) ==  2){
            if(listDataHeaderWednesday != null) {
                listAdapter = new CustomListViewFoodPlanAdapter(getActivity(), listDataHeaderWednesday, listDataChildWednesday);
                expListView.setAdapter(listAdapter);
                for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                    expListView.expandGroup(i);
                }
            }
        }
        else if (Integer.parseInt(getDayOfWeek()) ==  3){
            if(listDataHeaderThursday != null) {
                listAdapter = new CustomListViewFoodPlanAdapter(getActivity(), listDataHeaderThursday, listDataChildThursday);
                expListView.setAdapter(listAdapter);
                for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                    expListView.expandGroup(i);
                }
            }
        }
        else if (Integer.parseInt(getDayOfWeek()) ==  4){
            if(listDataHeaderFriday != null) {
                listAdapter = new CustomListViewFoodPlanAdapter(getActivity(), listDataHeaderFriday, listDataChildFriday);
                expListView.setAdapter(listAdapter);
                for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                    expListView.expandGroup(i);
                }
            }
        }
        else if (Integer.parseInt(getDayOfWeek()) ==  5){
            if(listDataHeaderSaturday != null) {

                listAdapter = new CustomListViewFoodPlanAdapter(getActivity(), listDataHeaderSaturday, listDataChildSaturday);
                expListView.setAdapter(listAdapter);
                for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                    expListView.expandGroup(i);
                }
            }
        }
        else if (Integer.parseInt(getDayOfWeek()) ==  6){
            if(listDataHeaderSunday != null) {
                listAdapter = new CustomListViewFoodPlanAdapter(getActivity(), listDataHeaderSunday, listDataChildSunday);
                expListView.setAdapter(listAdapter);
                for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                    expListView.expandGroup(i);
                }
            }
        }
    }

    /**
     * Called back by the token helper after a refresh that this fragment asked for.
     */
    @Override
    public void onTokenChange(Integer res) {
        // Comparing the Integer with the int literal unboxes res, so a null result would throw
        // NullPointerException here.
        if(res == 1){
            // Result 1 restarts the full load, evaluation first and then plan.
            loadLastNutritionEvaluation();
        }
        else {
            // Any other result logs out through the host activity, which must be a MainActivity
            // for this cast to succeed.
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.logout();
        }
    }

    /**
     * A recipe name paired with its ingredient list. Like the holders below it, this is a
     * non-static inner class, so each instance keeps a reference to the enclosing fragment.
     */
    public class Receitas {

        public String nomeReceita;
        public ArrayList<Alimentos> arrayReceitaAlimentos;

        public Receitas(String nomeReceita, ArrayList<Alimentos> arrayReceitaAlimentos) {

            this.nomeReceita = nomeReceita;
            this.arrayReceitaAlimentos = arrayReceitaAlimentos;
        }
    }

    /**
     * A supplement title paired with its category text.
     */
    public class Suplementos {

        public String supTitulo;
        public String supCategoria;

        public Suplementos(String supTitulo, String supCategoria) {

            this.supTitulo = supTitulo;
            this.supCategoria = supCategoria;
        }
    }

    /**
     * A food's name, unit text and quantity, each kept as a string.
     */
    public class Alimentos {

        public String nomeAlimento;
        public String idUnidades;
        public String quantidade;

        public Alimentos(String nomeAlimento, String idUnidades, String quantidade) {

            this.nomeAlimento = nomeAlimento;
            this.idUnidades = idUnidades;
            this.quantidade = quantidade;
        }
    }


    /**
     * Groups one meal's name, day and food, supplement and recipe lists, plus a map from integer
     * keys to unit text.
     */
    public class ListViewItem {

        public String nomeRefeicao;
        public String diaSemana;
        public ArrayList<Alimentos> arrayAlimentos;
        public ArrayList<Suplementos> arraySuplementos;
        public ArrayList<Receitas> arrayReceitas;
        public HashMap<Integer, String> unidades;


        public ListViewItem(String nomeRefeicao, String diaSemana, ArrayList<Alimentos> arrayAlimentos, ArrayList<Suplementos> arraySuplementos, ArrayList<Receitas> arrayReceitas, HashMap<Integer, String> unidades) {

            this.nomeRefeicao = nomeRefeicao;
            this.diaSemana = diaSemana;
            this.arrayAlimentos = arrayAlimentos;
            this.arraySuplementos = arraySuplementos;
            this.arrayReceitas = arrayReceitas;
            this.unidades = unidades;
        }
    }
}
