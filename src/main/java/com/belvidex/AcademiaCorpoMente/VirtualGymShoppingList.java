/*
 * Loads the member's latest food-plan evaluation and then the shopping list for that plan, showing
 * both in the shopping_list layout. onCreateView binds the views, reads numSocio from preferences
 * and calls loadLastNutritionEvaluation; on success that fills the header and calls
 * loadShoppingList with the plan id it stored in idPlanoAlimentarSuplementacao. When either
 * response carries a status outside 200–299, the fragment registers as a TokenObserver and asks
 * AccessTokenUtilities for a new token. onTokenChange then restarts the chain from the evaluation
 * or logs the user out. At any moment either the content layout or the empty-state layout is
 * shown, never both.
 */
package com.belvidex.AcademiaCorpoMente;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.CustomListViewShoppingListNewAdapter;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualGymShoppingList extends Fragment implements TokenObserver {

    //pref
    private String numSocio;
    /**
     * Set to 1 each time a token refresh is requested.
     */
    private Integer requestToReload = null;
    //Progress
    private ProgressDialog progressDialog;
    /**
     * Plan id taken from the evaluation response and sent as idPlanoAlimentar when the shopping
     * list is requested.
     */
    private String idPlanoAlimentarSuplementacao;

    private LinearLayout content, linearLayoutEmpty;
    private List<ListViewItem> items;
    private CustomListViewShoppingListNewAdapter adapter;
    private ListView listViewShopping;

    private TextView evaluator;
    private TextView evaluationDate;
    private TextView evaluationDescription;
    private TextView cargoPlanoAlimentar;
    private ImageView imageViewIcon;
    private TextView textViewDescricao;
    //Token
    private Subject mAccessTokenUtilities;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.shopping_list, container, false);

        importarAssets(rootView);

        // Read before the first request, since the evaluation query sends it; a missing key sends
        // an empty member number.
        numSocio = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("numSocio","");

        loadLastNutritionEvaluation();

        return rootView;
    }

    public void importarAssets(View view){
        cargoPlanoAlimentar = (TextView) view.findViewById(R.id.cargoPlanoAlimentar);
        evaluationDate = (TextView) view.findViewById(R.id.textViewEvaluationDate);
        evaluationDescription = (TextView) view.findViewById(R.id.textViewEvaluationDescription);
        listViewShopping = (ListView) view.findViewById(R.id.shoppingListView);
        evaluator = (TextView) view.findViewById(R.id.textViewEvaluator);
        content = (LinearLayout) view.findViewById(R.id.content);
        linearLayoutEmpty = (LinearLayout) view.findViewById(R.id.linearLayoutEmpty);

        imageViewIcon = (ImageView) view.findViewById(R.id.imageViewIcon);
        textViewDescricao = (TextView) view.findViewById(R.id.textViewDescricao);
    }

    public void loadLastNutritionEvaluation() {
        // Entry point of the load chain; the shopping list is requested only after this response
        // has been parsed.
        progressDialog = ProgressDialog.show(getActivity(), "", "A carregar dados da avaliação nutricional...");

        // Visibility is reset here so that a retry after an empty result shows the content area
        // again.
        content.setVisibility(View.VISIBLE);
        linearLayoutEmpty.setVisibility(View.GONE);

        RequestParams params = new RequestParams();
        params.put("numSocio", numSocio);

        // The token is copied from preferences into RestClient's static field before each request,
        // falling back to the literal "accessToken" when the key is absent.
        RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken","accessToken");

        RestClient.get("apiNutrition.php?method=getLastFoodPlanEvaluation", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                //If the key equals 1 means everything is ok, so we can parse the json
                String stringResponse = "";

                try {
                    // If decoding failed, stringResponse stays empty and the JSON parsing below
                    // throws JSONException.
                    stringResponse = new String(response,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);

                    // A body such as {"status":401} fails the 200–299 range test and starts a
                    // token refresh; bodies without a status key skip this check, and a JSON error
                    // here is only printed before parsing continues.
                    if(jsonResponse.has("status") && (jsonResponse.getInt("status")<200 || jsonResponse.getInt("status")>299)) {

                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymShoppingList.this);
                        requestToReload = 1;
                        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(),getContext(),progressDialog);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject json = new JSONObject(stringResponse);
                    // The success flag arrives as a string and is parsed to an int: 0 shows the
                    // no-plan message, while 1 fills the header and goes on to the shopping list.
                    if(Integer.parseInt(json.getString("successGetLastFoodPlanEvaluation")) == 0) {
                        if (progressDialog != null)
                            progressDialog.dismiss();

                        content.setVisibility(View.GONE);
                        linearLayoutEmpty.setVisibility(View.VISIBLE);

                        imageViewIcon.setImageResource(R.drawable.no_regist);
                        textViewDescricao.setText("Ainda não possui plano alimentar.\nPor favor fale com o seu treinador");
                    } else if(Integer.parseInt(json.getString("successGetLastFoodPlanEvaluation")) == 1) {
                        JSONArray json_arrayData = new JSONObject(stringResponse).getJSONArray("getLastFoodPlanEvaluation");

                        // TODO NESTE CASO APENAS VAI SER PREENCHIDA COM UM PLANO, VAI TER QUE SE MUDAR O MODO DE INTENCAO A VARIAVEL
                        idPlanoAlimentarSuplementacao = "0";
                        // Every element writes the same text views, so with several evaluations
                        // the last one wins, and its id is the one used for the shopping list; an
                        // empty array leaves the id at "0".
                        for (int i = 0; i < json_arrayData.length(); i++) {
                            JSONObject json_data = json_arrayData.getJSONObject(i);

                            // Converts the server's "yyyy-MM-dd HH:mm:ss" timestamp into the
                            // "dd-MM-yyyy" form shown on screen.
                            SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            SimpleDateFormat simpledateformat2 = new SimpleDateFormat("dd-MM-yyyy");
                            Date stringDate = null;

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
                            // Only the exact role "Nutricionista" is shown as sent; any other role
                            // is labelled "Professor".
                            if (json_data.getString("cargo").equals("Nutricionista")) {
                                cargoPlanoAlimentar.setText(json_data.getString("cargo") + ": ");
                            }else{
                                cargoPlanoAlimentar.setText("Professor" + ": ");
                            }
                        }
                        progressDialog.dismiss();
                        // loadShoppingList needs the activity for its dialog and preferences, so
                        // nothing more is loaded once the fragment is detached.
                        if (getActivity() == null) return;
                        loadShoppingList();
                    }
                } catch (JSONException e) {
                    // On malformed JSON only the dialog is closed, so the views keep whatever they
                    // showed before.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // The dialog is dismissed before the detach check, so it closes even when no retry
                // prompt can be shown.
                progressDialog.dismiss();
                if (getActivity() == null) return;

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle("Aviso");
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                // The prompt cannot be dismissed by tapping outside it; "Sim" reruns the whole
                // evaluation load and "Não" just closes it.
                alertDialogBuilder.setMessage("Falhou a comunicação com o servidor.\n\nTentar novamente?").setCancelable(false).setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        loadLastNutritionEvaluation();
                    }
                }).setNegativeButton("Não", new DialogInterface.OnClickListener() {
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
     * Shows a simple alert with the given title and message; its Ok button only closes the dialog.
     */
    public void showAlertDialogMessage(String title, String message){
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
     * Expects idPlanoAlimentarSuplementacao to have been set by the evaluation step; the request
     * sends it as idPlanoAlimentar.
     */
    public void loadShoppingList() {
        progressDialog = ProgressDialog.show(getActivity(), "", "A carregar a sua Lista de Compras...");

        RequestParams params = new RequestParams();
        params.put("idPlanoAlimentar", idPlanoAlimentarSuplementacao);

        RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken","accessToken");

        RestClient.get("apiNutrition.php?method=getShoppingListOfClientMealPlanMobile", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                //If the key equals 1 means everything is ok, so we can parse the json
                String stringResponse = "";

                try {
                    stringResponse = new String(response,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);

                    // Same status rule as in the evaluation load: after a refresh, onTokenChange
                    // restarts from the evaluation, not from this list.
                    if(jsonResponse.has("status") && (jsonResponse.getInt("status")<200 || jsonResponse.getInt("status")>299)) {

                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymShoppingList.this);
                        requestToReload = 1;
                        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(),getContext(),progressDialog);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject json = new JSONObject(stringResponse);
                    // A flag of 1 builds the list; any other value, or a parse error, shows the
                    // empty-list message instead.
                    if(Integer.parseInt(json.getString("successGetShoppingListOfClientMealPlanMobile")) == 1) {
                        items = new ArrayList<>();

                        JSONArray json_arrayData = new JSONObject(stringResponse).getJSONArray("getShoppingListOfClientMealPlanMobile");
                        for (int i = 0; i < json_arrayData.length(); i++) {
                            JSONObject json_data = json_arrayData.getJSONObject(i);

                            String nomeAlimento = json_data.getString("nome");
                            String local = json_data.getString("local");
                            String quantidade = json_data.getString("quantidade");
                            String abreviatura = json_data.getString("abreviatura");

                            // Each array element becomes one row of name, place, quantity and
                            // abbreviation strings for the adapter.
                            items.add(new ListViewItem(
                                    nomeAlimento,
                                    local,
                                    quantidade,
                                    abreviatura
                            ));
                        }
                        // The adapter needs the activity as its context, so parsing stops here
                        // once the fragment is detached.
                        if (getActivity() == null) {
                            progressDialog.dismiss();
                            return;
                        }
                        adapter = new CustomListViewShoppingListNewAdapter(getActivity(), items);

                        listViewShopping.setAdapter(adapter);

                        // An empty array still installs an adapter with no rows, then swaps to the
                        // empty-state layout.
                        if(json_arrayData.length() == 0) {
                            content.setVisibility(View.GONE);
                            linearLayoutEmpty.setVisibility(View.VISIBLE);

                            imageViewIcon.setImageResource(R.drawable.no_regist);
                            textViewDescricao.setText("Lamentamos, mas não exitem alimentos na sua lista de compras.");
                        }
                        progressDialog.dismiss();
                    } else {
                        content.setVisibility(View.GONE);
                        linearLayoutEmpty.setVisibility(View.VISIBLE);

                        imageViewIcon.setImageResource(R.drawable.no_regist);
                        textViewDescricao.setText("Lamentamos, mas não exitem alimentos na sua lista de compras.");

                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    // A JSON error here ends with the same empty-list message as a non-1 flag.
                    progressDialog.dismiss();
                    e.printStackTrace();

                    content.setVisibility(View.GONE);
                    linearLayoutEmpty.setVisibility(View.VISIBLE);

                    imageViewIcon.setImageResource(R.drawable.no_regist);
                    textViewDescricao.setText("Lamentamos, mas não exitem alimentos na sua lista de compras.");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                progressDialog.dismiss();
                if (getActivity() == null) return;
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle("Aviso");
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                // Retrying restarts from the evaluation request, which reloads the shopping list
                // again when it succeeds.
                alertDialogBuilder.setMessage("Falhou a comunicação com o servidor.\n\nTentar novamente?").setCancelable(false).setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        loadLastNutritionEvaluation();
                    }
                }).setNegativeButton("Não", new DialogInterface.OnClickListener() {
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
     * A result of 1 means a new token is available and the whole chain is reloaded; any other
     * value casts the host to MainActivity and logs out, so the host must be that activity.
     */
    @Override
    public void onTokenChange(Integer res) {
        if(res == 1){
            loadLastNutritionEvaluation();
        } else {
            ((MainActivity) getActivity()).logout();
        }
    }

    /**
     * Holds the display strings for one shopping-list row, read by
     * CustomListViewShoppingListNewAdapter.
     */
    public class ListViewItem{
        public String nomeAlimento, local, quantidade, abreviatura;
        public ListViewItem(String nomeAlimento, String local, String quantidade, String abreviatura) {
            this.nomeAlimento = nomeAlimento;
            this.local = local;
            this.quantidade = quantidade;
            this.abreviatura = abreviatura;
        }
    }
}
