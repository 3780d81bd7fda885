/*
 * Shows a client's activity history (training plans, group classes and appointments) one month at
 * a time in a swipeable list. getAllHistory requests a month's data with the stored member number
 * and access token, appends the rows to the shared historico list, sorts it newest first, rebuilds
 * the RecyclerView adapter over it and filters it to the shown month. Months already requested are
 * kept in listDatasDisponiveis, so the previous and next arrows only refilter for those and fetch
 * the others. An error status in a response starts a token refresh, with this fragment registered
 * as observer so onTokenChange can retry or log out. The options menu opens a checkbox dialog
 * whose six category flags are stored in public fields before the adapter refilters.
 */
package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.AppointmentItem;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.CustomListViewHistoryItemAdapter;
import com.belvidex.AcademiaCorpoMente.library.CustomRecyclerViewHistoryAdapter;
import com.belvidex.AcademiaCorpoMente.library.CustomSubOptionsMenuApdater;
import com.belvidex.AcademiaCorpoMente.library.DatesUtilities;
import com.belvidex.AcademiaCorpoMente.library.EvolucaosPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.ListaPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;
import com.belvidex.LayoutRes.SwipeController;
import com.belvidex.LayoutRes.SwipeControllerButtonHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TokenObserver so AccessTokenUtilities can call onTokenChange once a token refresh,
 * started from an error response, has finished.
 */
public class VirtualGymListHistoryActivity extends Fragment  implements TokenObserver {

    private CustomListViewHistoryItemAdapter adapter;
    private CustomRecyclerViewHistoryAdapter adapter2;
    /**
     * Despite its name this is a RecyclerView; it holds adapter2 and the swipe-to-delete helper.
     */
    private RecyclerView listViewHistory;
    private ProgressDialog progressDialog = null;
    private ImageView imageViewIcon;
    private TextView textViewDescricao;
    private LinearLayout linearLayoutEmpty;
    /**
     * Set only when a response carries an error status; the fragment registers itself on it as an
     * observer.
     */
    private Subject mAccessTokenUtilities;
    private Integer requestToReload = null;
    private String numSocio;
    private ImageView previousButton,nextButton;
    private TextView anoActual,mesActual;
    /**
     * Month currently shown, reused when the filter dialog is confirmed; it stays null until a
     * first load succeeds or an already loaded month is navigated to.
     */
    private Date newDate;
    /**
     * -1 marks a month and year not yet chosen; getAllHistory then seeds both from the current
     * date, with the month taken from Calendar.MONTH.
     */
    private int currentMonth = -1;
    private int currentYear = -1;
    /**
     * Row that a delete result from the training-plan screen should remove; set through
     * setPositionToDelete and reset after every onActivityResult.
     */
    Integer positionToDelete = null;

    /**
     * Items of every month fetched so far, kept sorted newest first; each new month's rows are
     * appended, so the adapter's month filter decides what is visible.
     */
    private ArrayList<HistoryItem> historico;

    // to filter the calendar
    public Boolean filtroMarc = true;
    public Boolean filtroPlanos = true;
    public Boolean filtroAulas = true;
    public Boolean filtroPT = true;
    public Boolean filtroEntrances = true;
    public Boolean filtroKioske = true;
    /**
     * Number of the six category flags that are checked, 6 when all are; kept in step by
     * onCheckedChangeListenerFilter while the dialog is open and rebuilt from the flags on Cancel.
     */
    public int nSelected = 6;
    /**
     * Select-all box of the open filter dialog; null until the dialog is first built, which the
     * category listener checks for.
     */
    CheckBox checkboxSelectAll = null;
    /**
     * False while the category listener sets the select-all box itself, telling the select-all
     * listener not to cascade to the six boxes.
     */
    Boolean manualSelectAll = true;

    /**
     * Months whose data has been requested: a month is added before its request goes out and
     * removed again on failure, so the arrows can tell a loaded month from one that still needs
     * fetching.
     */
    public ArrayList<Date> listDatasDisponiveis;
    private LinearLayout BarraPrincipal;
    private int position;
    /**
     * Reset on every view creation and filled from the response only when the key is present.
     */
    public String clientManager;



    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.list_history, container, false);
        clientManager = null;
        // Views must be bound before getAllHistory runs, since its callbacks show and fill them.
        importarAssets(rootView);
        // Member number sent as fk_numSocio; an empty string when none is stored.
        numSocio = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("numSocio","");

        // Both lists must exist before getAllHistory, which adds the current month to
        // listDatasDisponiveis straight away.
        historico = new ArrayList<>();
        listDatasDisponiveis = new ArrayList<>();

        getAllHistory();

        previousButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        previousButton();
                    }
                });

        nextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nextButton();
                    }
                });

        // Lets onCreateOptionsMenu add the menu that holds the filter entry.
        setHasOptionsMenu(true);

        // The cast requires the host activity to be a MainActivity; any other host throws
        // ClassCastException here.
        CustomSubOptionsMenuApdater.configSubMenu((MainActivity)getActivity(), getString(R.string.sub_option_historico));


        return rootView;

    }

    /**
     * Binds every view field from the inflated layout; nothing else may use those fields before
     * this runs.
     */
    public void importarAssets(View view){
        BarraPrincipal = (LinearLayout) view.findViewById(R.id.BarraPrincipal);
        listViewHistory =  view.findViewById(R.id.listHistory);
        linearLayoutEmpty = (LinearLayout) view.findViewById(R.id.linearLayoutEmpty);
        imageViewIcon = (ImageView) view.findViewById(R.id.imageViewIcon);
        textViewDescricao = (TextView)  view.findViewById(R.id.textViewDescricao);
        previousButton = view.findViewById(R.id.previousButton);
        nextButton = view.findViewById(R.id.nextButton);
        anoActual = view.findViewById(R.id.anoActual);
        mesActual = view.findViewById(R.id.mesActual);
    }

    /**
     * Steps back one month. If that month is already in listDatasDisponiveis only the labels and
     * filter change; otherwise both arrows are disabled until the fetch finishes, and
     * getAllHistory reads the already updated currentYear and currentMonth.
     */
    private void previousButton(){

        // getPreviousMonth returns the month at index 0 and the year at index 1.
        int []aux = DatesUtilities.getPreviousMonth(currentYear, currentMonth);
        currentMonth = aux[0];
        currentYear = aux[1];

        Date newDate =  DatesUtilities.getDateMonthFormat(currentYear, currentMonth);

        // The lookup matches with Date.equals, so a month counts as loaded only when
        // getDateMonthFormat gives an equal Date for the same year and month.
        if(listDatasDisponiveis.contains(newDate)) {

            position--;

            // MMMM gives the full month name and yyyy the four-digit year, both in the device's
            // default locale.
            SimpleDateFormat DATE_FORMAT_MES = new SimpleDateFormat("MMMM");
            SimpleDateFormat DATE_FORMAT_ANO = new SimpleDateFormat("yyyy");

            anoActual.setText(DATE_FORMAT_ANO.format(newDate));
            mesActual.setText(DATE_FORMAT_MES.format(newDate));
            this.newDate = newDate;

            // filter returns whether the month has any rows; hideList swaps in the empty
            // placeholder when it has none.
            hideList(adapter2.filter(newDate));

        }else{

            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
            getAllHistory();
        }
    }

    /**
     * Same steps as previousButton for the following month, built from getNextMonth.
     */
    private void nextButton(){

        int []aux = DatesUtilities.getNextMonth(currentYear,currentMonth);
        currentMonth = aux[0];
        currentYear = aux[1];

        Date newDate =  DatesUtilities.getDateMonthFormat(currentYear, currentMonth);

        if(listDatasDisponiveis.contains(newDate)) {

            SimpleDateFormat DATE_FORMAT_MES = new SimpleDateFormat("MMMM");
            SimpleDateFormat DATE_FORMAT_ANO = new SimpleDateFormat("yyyy");

            anoActual.setText(DATE_FORMAT_ANO.format(newDate));
            mesActual.setText(DATE_FORMAT_MES.format(newDate));
            this.newDate = newDate;

            hideList(adapter2.filter(newDate));

        }else{

            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
            getAllHistory();
        }
    }

    /**
     * Fetches the month held in currentYear and currentMonth and shows a progress dialog that each
     * exit path of the callbacks either dismisses or hands to the token refresh.
     */
    private void getAllHistory(){
        progressDialog = ProgressDialog.show(
                getActivity(),
                "", getString(R.string.loading_historic_progress_dialog));
        // -1 means no month has been chosen, so the first call loads the month containing today.
        if(currentYear == -1 || currentMonth == -1) {
            Calendar aux = Calendar.getInstance();

            currentYear = aux.get(Calendar.YEAR);
            currentMonth = aux.get(Calendar.MONTH);
        }

        // Range endpoints are sent as strings in whatever format DatesUtilities produces.
        String dataInicio = DatesUtilities.getFirstDayOfMonth(currentYear,currentMonth);
        String dataFim = DatesUtilities.getLastDayOfMonth(currentYear,currentMonth);
        Date newDate =  DatesUtilities.getDateMonthFormat(currentYear, currentMonth);
        // The month is marked before the response arrives; onFailure removes the mark so a later
        // visit fetches it again, and the check keeps a reload of the same month from adding a
        // duplicate.
        if(!listDatasDisponiveis.contains(newDate)) {
            listDatasDisponiveis.add(newDate);
        }


        RequestParams params = new RequestParams();
        params.put("fk_numSocio",numSocio);
        params.put("dataInicio",dataInicio);
        params.put("dataFim",dataFim);

        // Copies the stored token into RestClient's static field for this request; when none is
        // stored the literal default text is used instead.
        RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.get("api.php?method=getAllHistoricOfClientAppByDate", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The fragment may have been detached while the request ran; then only the dialog
                // is closed, as the views and context can no longer be used.
                if (getActivity() == null) {
                    progressDialog.dismiss();
                    return;
                }

                String stringResponse = "";
                try {
                    // If decoding fails the string stays empty, both JSON parses below throw, and
                    // the error path dismisses the dialog.
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);

                    if (jsonResponse.has("status")) {

                        // Any status outside 200 to 299 is treated as a token problem: the request
                        // is abandoned, the progress dialog goes to the token refresh, and the
                        // arrows are not re-enabled here; onTokenChange resumes the load.
                        if((jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299)) {

                            // Missing token response - generate a new access_token
                            mAccessTokenUtilities =  AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymListHistoryActivity.this);

                            requestToReload = 1;
                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(),progressDialog);

                            return;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                /*
                 *  End check acess token status
                 *
                 */


                try {
                    JSONObject json  = new JSONObject(stringResponse);

                    // A zero flag only closes the dialog; parsing continues so the adapter and
                    // labels are still set up for an empty month. A missing flag throws and sends
                    // the whole response to the error path.
                    if(Integer.parseInt(json.getString("successGetAllHistoricOfClientAppByDate")) == 0) {
                        // Caso não tenha histórico...
                        //
                        progressDialog.dismiss();
                    }

                    // Starts empty so a response without the key adds no rows.
                    JSONArray json_arrayData = new JSONArray();

                    if (new JSONObject(stringResponse).has("getAllHistoricTrainingPlansGroupClassesOfClient")) {
                        json_arrayData = new JSONObject(stringResponse).getJSONArray("getAllHistoricTrainingPlansGroupClassesOfClient");
                    }

                    for (int i = 0; i < json_arrayData.length(); i++) {
                        JSONObject json_data = json_arrayData.getJSONObject(i);

                        // Finished training plans and group classes; their type and sort key come
                        // straight from the server.
                        HistoryItem newNotif = new HistoryItem(
                                json_data.getString("idClientesHistoricoTreinosAtividadesGrupo"),
                                json_data.getString("data_finalizacao"),
                                json_data.getString("numEsquema"),
                                json_data.getString("nome"),
                                json_data.getString("type"),
                                json_data.getString("data_finalizacao2"),
                                json_data.getString("descricaoPlano"),
                                json_data.getString("nickname")
                        );


                        historico.add(newNotif);
                    }

                    JSONArray getAllAppointmentsByClient = new JSONArray();

                    if (new JSONObject(stringResponse).has("getAllAppointmentsByClient")) {
                        getAllAppointmentsByClient = new JSONObject(stringResponse).getJSONArray("getAllAppointmentsByClient");
                    }

                    // Appointments become rows of type TASK with numEsquema 0, an empty plan
                    // description and the responsible staff member as nickname, with the full
                    // AppointmentItem attached as task. Their sort key joins data_tarefa and
                    // hora_tarefa with a space so compareTo can read it as yyyy-MM-dd HH:mm:ss.
                    for (int i = 0; i < getAllAppointmentsByClient.length(); i++) {
                        JSONObject json_data = getAllAppointmentsByClient.getJSONObject(i);
                        HistoryItem newNotif = new HistoryItem(
                                json_data.getString("idTarefas"),
                                DatesUtilities.convertDate(json_data.getString("data_tarefa")),
                                "0",
                                json_data.getString("descricaoTipoTarefa"),
                                "TASK",
                                json_data.getString("data_tarefa") + " " + json_data.getString("hora_tarefa"),
                                "",
                                json_data.getString("funcionarioResponsavel"));

                        String horaConvertida = "";
                        // org.json returns the text null for a JSON null, so the value is compared
                        // with that string; an absent time leaves an empty string.
                        if(!json_data.getString("hora_tarefa").equals("null")) {
                            String datToParse = json_data.getString("hora_tarefa");
                            horaConvertida = datToParse;
                        }

                        String horaConvertidaFim = "";
                        if(!json_data.getString("dataFimTarefa").equals("null")) {
                            // converter 2017-09-28 16:33:25 -> 16:33 (hora e minutos)
                            String datToParseFim = json_data.getString("dataFimTarefa");
                            // Splits on the first space, then on colons, and rejoins only the
                            // first two fields, dropping the seconds.
                            String horasTarefaFim = datToParseFim.split(" ")[1]; //16:33:25
                            String[] separatedHorasFim = horasTarefaFim.split(":");
                            String horaFim = separatedHorasFim[0];
                            String minutoFim = separatedHorasFim[1];
                            horaConvertidaFim = horaFim+":"+minutoFim;
                        }


                        AppointmentItem newAppointment = new AppointmentItem(
                                1,
                                json_data.getString("idTarefas"),
                                json_data.getString("idStatusConfirmacao"),
                                json_data.getString("descricaoStatusConfirmacao"),
                                json_data.getString("data_tarefa"),
                                horaConvertida,
                                horaConvertidaFim,
                                json_data.getString("data_conclusao"),
                                json_data.getString("observacoes"),
                                json_data.getString("descricaoTipoTarefa"),
                                json_data.getString("funcionarioResponsavel"),
                                json_data.getString("funcionarioFinalizou"),
                                json_data.getString("color"),
                                json_data.getString("dataUltimaAlteracao"),
                                json_data.getString("numFuncionario"),
                                json_data.getString("fk_idStatusTarefa")
                        );



                        newNotif.task = newAppointment;

                        historico.add(newNotif);
                    }

                    // Sorts the whole accumulated list with HistoryItem.compareTo, newest first.
                    Collections.sort(historico);

                    BarraPrincipal.setVisibility(View.VISIBLE);
                    listViewHistory.setVisibility(View.VISIBLE);



                    // A new adapter is built over historico on every successful load, so rows from
                    // earlier months stay in it and the month filter hides them.
                    setAdapter();
                    // newDate here is the local month computed when this request was made and
                    // captured by the callback, not a later value of the field.
                    VirtualGymListHistoryActivity.this.newDate = newDate;
                    hideList(adapter2.filter(newDate));

                    SimpleDateFormat DATE_FORMAT_MES = new SimpleDateFormat("MMMM");
                    SimpleDateFormat DATE_FORMAT_ANO = new SimpleDateFormat("yyyy");


                    anoActual.setText(DATE_FORMAT_ANO.format(newDate));
                    mesActual.setText(DATE_FORMAT_MES.format(newDate));

                    if(json.has("clientManager")) {
                        clientManager = json.getString("clientManager");
                    }

                    // EVOLUCOES
                    JSONArray evolutionsTypes = json.getJSONArray("evolutionsTypes");

                    // Groups evolution definitions by idGruposPlanoTreino; for example, rows with
                    // group ids 4, 4 and 7 give a map of 4 to two items and 7 to one item.
                    HashMap<Integer,ArrayList<EvolucaosPlanoTreino>> aux = new HashMap<Integer,ArrayList<EvolucaosPlanoTreino>>();

                    for(int i =0; i < evolutionsTypes.length(); i++){

                        JSONObject row = evolutionsTypes.getJSONObject(i);
                        Integer idGruposPlanoTreino = row.getInt("idGruposPlanoTreino");

                        EvolucaosPlanoTreino aux2 = new EvolucaosPlanoTreino(row.getInt("idRelacaoEvolucaoGruposTreino"), idGruposPlanoTreino,
                                row.getString("descricaoGrupoTreino"),row.getString("chartIndex"),
                                row.getInt("idEvolucoesTreino"), row.getString("descricao"), row.getString("iconName"),
                                row.getString("abreviatura"),row.getString("tipoResposta"),row.getString("regex"));

                        if(aux.containsKey(idGruposPlanoTreino)){
                            aux.get(idGruposPlanoTreino).add(aux2);
                        }else{
                            aux.put(idGruposPlanoTreino,new ArrayList<EvolucaosPlanoTreino>());
                            aux.get(idGruposPlanoTreino).add(aux2);
                        }

                    }

                    // Hands the grouped map to the ListaPlanoTreino singleton.
                    ListaPlanoTreino.getSingletonInstance().setEvolucoesPlanoTreino(aux);
                    progressDialog.dismiss();

                } catch (JSONException e) {
                    progressDialog.dismiss();

                    e.printStackTrace();
                }


                // Reached after both the success path and the JSON error path, so the menu is
                // rebuilt and the arrows re-enabled either way.
                getActivity().invalidateOptionsMenu();

                previousButton.setEnabled(true);
                nextButton.setEnabled(true);

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes,  Throwable throwable) {

                progressDialog.dismiss();
                // Removed before the detached check so the month is fetched again next time even
                // when no dialog can be shown.
                listDatasDisponiveis.remove(newDate);
                if (getActivity() == null) return;

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());


                alertDialogBuilder.setTitle(R.string.no_comunication);
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialogBuilder
                        .setMessage(R.string.no_comunication_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {


                                // Retries with the current currentYear and currentMonth and opens
                                // a new progress dialog.
                                getAllHistory();

                            }
                        })

                        .setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                previousButton.setEnabled(true);
                                nextButton.setEnabled(true);
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });


    }

    /**
     * Shows the list when hasData is true; otherwise hides it and shows the empty placeholder with
     * its icon and text.
     */
    public void hideList(boolean hasData){

        if(hasData){
            linearLayoutEmpty.setVisibility(LinearLayout.GONE);
            listViewHistory.setVisibility(View.VISIBLE);

        }else{
            linearLayoutEmpty.setVisibility(LinearLayout.VISIBLE);
            listViewHistory.setVisibility(View.GONE);
            textViewDescricao.setText(R.string.list_history_1);
            imageViewIcon.setImageResource(R.drawable.no_regist);
        }
    }

    /**
     * Replaces the RecyclerView adapter with one over historico, passing this fragment along, and
     * attaches swipe handling whose single hidden button deletes the swiped row.
     */
    public void setAdapter(){

        adapter2 = new CustomRecyclerViewHistoryAdapter(getActivity(), historico, this);
        listViewHistory.setAdapter(adapter2);
        listViewHistory.setLayoutManager(
                new LinearLayoutManager(
                        getContext()));


        Bitmap trash = BitmapFactory.decodeResource(getResources(), R.drawable.trash);
        // Scales the trash icon to 80 by 80 pixels without filtering for use on the hidden button.
        trash =  Bitmap.createScaledBitmap(trash, 80, 80, false);

        // type 1 = delete button
        HiddenMenuButton hiddenMenuButton = new HiddenMenuButton(
                ResourcesCompat.getColor(getResources(), R.color.hidden_button_color, null),
                trash,
                1);

        ArrayList<SwipeControllerButtonHandler> list = new ArrayList<>();
        list.add(hiddenMenuButton);

        SwipeController controller =
                new SwipeController(
                        list, 150
                );
        // The ItemTouchHelper wires the controller to listViewHistory so a swipe reveals the
        // hidden button.
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(controller);
        itemTouchhelper.attachToRecyclerView(listViewHistory);


    }

    /**
     * Hidden swipe button declared inside the fragment so its click can reach adapter2; only the
     * type set in setAdapter acts.
     */
    class HiddenMenuButton extends com.belvidex.LayoutRes.HiddenMenuButton {

        public HiddenMenuButton(Integer backgroundColor, Bitmap bitmap, Integer TYPE_ID) {
            super(backgroundColor, bitmap, TYPE_ID);
        }

        @Override
        public void onButtonClick(int position) {
            // Type 1 is the delete button created in setAdapter.
            if(this.getType() == 1){
                adapter2.deleteElement(position);
            }
        }

    }


    /**
     * Modal alert with a title, a message and an Ok button that only closes it.
     */
    private void showAlertDialogMessage(String title, String message) {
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
     * Handles results from the training-plan screen opened by loadPlanoTreino: OPEN_PT_RELOAD
     * drops every loaded row and month mark and refetches the current month, and OPEN_PT_DELETE
     * removes the row stored in positionToDelete. positionToDelete is cleared after every result
     * whatever the request code, so a stale index is not reused.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

            if(requestCode == ConstantsNew.OPEN_PT_HISTORY){
                if(resultCode == ConstantsNew.OPEN_PT_RELOAD){
                    historico.clear();
                    // Both lists are cleared together; months left marked would make the arrows
                    // refilter an emptied list instead of fetching.
                    listDatasDisponiveis.clear();
                    getAllHistory();
                }
                if(resultCode == ConstantsNew.OPEN_PT_DELETE){
                    if(positionToDelete != null) {
                        adapter2.deleteElement(positionToDelete);
                    }
                }
            }
        positionToDelete = null;
    }

    /**
     * Opens the training-plan detail with the row's history id, title and date, expecting a result
     * so onActivityResult can reload or delete.
     */
    public void loadPlanoTreino(HistoryItem item, String title, String data){
        Intent secondActivity = new Intent(getActivity().getApplicationContext(), VirtualGymHistoryTrainingPlan.class);
        secondActivity.putExtra("fk_idClientesHistoricoTreinosAtividadesGrupo",item.idClientesHistoricoTreinosAtividadesGrupo);
        secondActivity.putExtra("title",title);
        secondActivity.putExtra("data", data);
        startActivityForResult(secondActivity, ConstantsNew.OPEN_PT_HISTORY);
    }

    /**
     * Stores the row index that a later OPEN_PT_DELETE result should remove.
     */
    public void setPositionToDelete(int pos){
        this.positionToDelete = pos;
    }

    /**
     * Opens the group-class detail; no result is expected, so nothing is refreshed when it closes.
     */
    public void loadAulaGrupo(HistoryItem item, String data){
        Intent secondActivity = new Intent(getActivity().getApplicationContext(), VirtualGymDetailsGroupClass.class);
        secondActivity.putExtra("fk_idClientesHistoricoTreinosAtividadesGrupo",item.idClientesHistoricoTreinosAtividadesGrupo);
        secondActivity.putExtra("data", data);
        startActivity(secondActivity);
    }


    /**
     * One row of the history list: either a finished plan or class from the server, or an
     * appointment of type TASK with its AppointmentItem in task. Ordering uses data_finalizacao2
     * only.
     */
    public class HistoryItem implements Comparable<HistoryItem> {

        public String idClientesHistoricoTreinosAtividadesGrupo;
        public String data_finalizacao;
        public String numEsquema;
        public String nome;
        public String type;
        public String data_finalizacao2;
        public String descricaoPlano;
        public String nickname;
        /**
         * Set only for appointments; stays null for plan and class rows.
         */
        public AppointmentItem task;


        public HistoryItem(String idClientesHistoricoTreinosAtividadesGrupo, String data_finalizacao, String numEsquema, String nome, String type, String data_finalizacao2, String descricaoPlano, String nickname){
            this.idClientesHistoricoTreinosAtividadesGrupo=idClientesHistoricoTreinosAtividadesGrupo;
            this.data_finalizacao=data_finalizacao;
            this.numEsquema=numEsquema;
            this.nome=nome;
            this.type=type;
            this.data_finalizacao2=data_finalizacao2;
            this.descricaoPlano=descricaoPlano;
            this.nickname=nickname;
        }


        /**
         * Orders newest first by parsing data_finalizacao2 and comparing o's date to this one's:
         * if this item ended an hour before o, the result is positive and this item sorts after o.
         * When either key is null the two count as equal.
         */
        @Override
        public int compareTo(@NonNull HistoryItem o) {

            int ans = 0;

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            if(data_finalizacao2 != null && o.data_finalizacao2 != null) {


                try {
                    // An appointment whose time was JSON null has the text null appended, so
                    // parsing fails and the text fallback applies.
                    Date date1 = dateFormat.parse(data_finalizacao2);
                    Date date2 = dateFormat.parse(o.data_finalizacao2);

                    ans = date2.compareTo(date1);

                } catch (ParseException e) {
                    // unparsable dates are compared as text
                    ans = o.data_finalizacao2.compareTo(data_finalizacao2);
                }

            }
            return ans;

        }




    }

    /**
     * Called by AccessTokenUtilities after a token refresh; res 1 means a usable token, so the
     * month is fetched again, and any other value logs the user out through MainActivity.
     */
    @Override
    public void onTokenChange(Integer res) {
        // Ignored once the fragment is detached, as both branches need the activity.
        if (getActivity() == null) return;

        if(res == 1){
            // token created/exists
            getAllHistory();

        } else {
            // invalid or missing token: logout

            ((MainActivity) getActivity()).logout();

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.calendar_menu, menu);

    }

    // -) Initializing filter on click event
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Take appropriate action for each action item click
        switch (item.getItemId()) {

            case R.id.calendartype_filter:
                filterEventType();
                return true;
            default:
                // Items other than the filter entry go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the category filter dialog. Checkbox states are copied from the filter flags and
     * written back only on Confirm; Cancel keeps the flags and rebuilds nSelected, because the
     * listeners changed it while boxes were toggled.
     */
    public void filterEventType(){
        android.support.v7.app.AlertDialog.Builder mBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_checkbox_list,null);
        mBuilder.setTitle(R.string.filter_events_spinner_dialog_title);

        // Locate checkboxes
        CheckBox checkboxEventos = (CheckBox) mView.findViewById(R.id.checkboxEventos);
        CheckBox checkboxPlanos = (CheckBox) mView.findViewById(R.id.checkboxPlanos);
        CheckBox checkboxAulas = (CheckBox) mView.findViewById(R.id.checkboxAulas);
        CheckBox checkboxPT = (CheckBox) mView.findViewById(R.id.checkboxPT);
        CheckBox checkboxEntrances = (CheckBox) mView.findViewById(R.id.checkboxEntrances);
        CheckBox checkboxKioske = (CheckBox) mView.findViewById(R.id.checkboxKioske);
        checkboxSelectAll = (CheckBox) mView.findViewById(R.id.checkboxSelectAll);

        // Set before its listener exists, so this does not cascade. A count of zero shows the box
        // unchecked with the select-all text; any other count, partial or full, shows it checked
        // with the remove-all text.
        if(nSelected == 0) {
            checkboxSelectAll.setText(R.string.select_all_checkbox);
            checkboxSelectAll.setChecked(false);
        }else if(nSelected == 6){
            checkboxSelectAll.setText(R.string.remove_all_checkbox);
            checkboxSelectAll.setChecked(true);
        }else{
            checkboxSelectAll.setText(R.string.remove_all_checkbox);
            checkboxSelectAll.setChecked(true);
        }

        // $SelectAllCheckbox.Listener
        checkboxSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

                // manualSelectAll is true for a user tap, and then all six boxes follow, each
                // change passing through onCheckedChangeListenerFilter. Example: with all six
                // checked, unchecking select-all drops nSelected from 6 down to 0; at 0 the
                // category listener sets the flag false and calls setChecked(false) on a box
                // already unchecked, so no second callback runs.
                if(manualSelectAll){
                    checkboxEventos.setChecked(isChecked);
                    checkboxPlanos.setChecked(isChecked);
                    checkboxAulas.setChecked(isChecked);
                    checkboxPT.setChecked(isChecked);
                    checkboxEntrances.setChecked(isChecked);
                    checkboxKioske.setChecked(isChecked);
                    // update word below checkbox
                    checkboxSelectAll.setText( isChecked ? getString(R.string.remove_all_checkbox): getString(R.string.select_all_checkbox)   );
                }

                // Restores the default after either path so the next user tap cascades again; this
                // is what clears the false left behind by the cascade above.
                manualSelectAll = true;

            }});

        // Set variables to the check boxes
        checkboxEventos.setChecked(filtroMarc);
        // These run before the category listeners are attached, so loading the saved flags leaves
        // nSelected unchanged.
        checkboxPlanos.setChecked(filtroPlanos);
        checkboxAulas.setChecked(filtroAulas);
        checkboxPT.setChecked(filtroPT);
        checkboxEntrances.setChecked(filtroEntrances);
        checkboxKioske.setChecked(filtroKioske);

        // Add listener for the filter checkbox events
        checkboxEventos.setOnCheckedChangeListener(onCheckedChangeListenerFilter);
        checkboxPlanos.setOnCheckedChangeListener(onCheckedChangeListenerFilter);
        checkboxAulas.setOnCheckedChangeListener(onCheckedChangeListenerFilter);
        checkboxPT.setOnCheckedChangeListener(onCheckedChangeListenerFilter);
        checkboxEntrances.setOnCheckedChangeListener(onCheckedChangeListenerFilter);
        checkboxKioske.setOnCheckedChangeListener(onCheckedChangeListenerFilter);

        // Confirm copies the six boxes into the public filter flags and refilters the shown month;
        // adapter2 is null until a first load has succeeded, and the refilter is skipped then.
        mBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                filtroMarc = checkboxEventos.isChecked();
                filtroPlanos = checkboxPlanos.isChecked();
                filtroAulas = checkboxAulas.isChecked();
                filtroPT = checkboxPT.isChecked();
                filtroEntrances = checkboxEntrances.isChecked();
                filtroKioske = checkboxKioske.isChecked();

                // hIDE, IF EMPTY RESULTS
                if (adapter2 != null)
                    hideList(adapter2.filter(newDate));

                dialogInterface.dismiss();
            }

        });

        // Cancel leaves the flags as they were but rebuilds nSelected from them; flags with four
        // true give 4, undoing the counting done while boxes were toggled.
        mBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                nSelected = 0;
                if(filtroMarc){ nSelected++; }
                if(filtroPlanos){ nSelected++; }
                if(filtroAulas){ nSelected++; }
                if(filtroPT){ nSelected++; }
                if(filtroEntrances){ nSelected++; }
                if(filtroKioske){ nSelected++; }

                dialogInterface.dismiss();
            }

        });

        mBuilder.setView(mView);
        android.support.v7.app.AlertDialog dialog = mBuilder.create();

        dialog.show();
    }

    /**
     * Keeps nSelected equal to the number of checked category boxes and syncs select-all at the
     * two ends: 0 unchecks it with the select-all text, 6 checks it with the remove-all text, and
     * counts in between leave it as it is.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListenerFilter = new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
        {

            if(isChecked){
                nSelected++;
            }else{
                nSelected--;
            }

            // Null before the first dialog has been built.
            if(checkboxSelectAll != null) {
                if (nSelected == 0) {
                    // Set before setChecked so the select-all listener, if it fires, only resets
                    // the flag instead of pushing its state back onto all six boxes.
                    manualSelectAll = false;
                    // update word below checkbox
                    checkboxSelectAll.setText(R.string.select_all_checkbox);
                    checkboxSelectAll.setChecked(false);
                } else if (nSelected == 6){
                    manualSelectAll = false;
                    // update word below checkbox
                    checkboxSelectAll.setText(R.string.remove_all_checkbox);
                    checkboxSelectAll.setChecked(true);
                }
            }
        }

    };

}
