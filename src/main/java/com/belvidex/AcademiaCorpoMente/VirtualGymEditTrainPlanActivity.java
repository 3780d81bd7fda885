/*
 * Edits or creates a member's training plan as a set of exercise lists, one per entry of planos,
 * and sends the result to the server. Loading is a chain of asynchronous requests: getAllAlong
 * fills the stretch names, then getDataBaseData fills the lookup maps and general info, and then,
 * when editing or copying earlier data, getTrainingPlan fills planDetails before setUpAdapters
 * binds one CustomListViewEditTrainPlanAdapter per list. Child screens for general info, exercise
 * values and new exercises report back through onActivityResult, which changes the same lists the
 * adapters show. save checks the order of filled plans, posts the whole plan as JSON, and
 * finishEditor returns a result code to the caller. Any response whose JSON status falls outside
 * 200–299 starts a token refresh, after which onTokenChange repeats the request recorded in
 * requestToReload.
 */
package com.belvidex.AcademiaCorpoMente;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.Alongamentos;
import com.belvidex.AcademiaCorpoMente.library.AulasGrupo;
import com.belvidex.AcademiaCorpoMente.library.CardioFitness;
import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.ListaPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.MenuTitles;
import com.belvidex.AcademiaCorpoMente.library.Musculacao;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.SubPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.TreinoFuncional;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TokenObserver so that AccessTokenUtilities can call onTokenChange when a token
 * request finishes; the activity registers itself only when a response carries a status outside
 * 200–299.
 */
public class VirtualGymEditTrainPlanActivity extends AppCompatActivity implements TokenObserver {

    /**
     * Set to the AccessTokenUtilities singleton only when a refresh is needed; it is held as a
     * Subject to register this activity as observer, and cast back to call generateAccessToken.
     */
    private Subject mAccessTokenUtilities;
    /**
     * Code of the request to repeat after a token refresh: 1 for getTrainingPlan, 3 for save, 5
     * for getAllAlong, 6 for getDataBaseData; onTokenChange also checks 2 together with
     * idToReload. Null means nothing is pending, and onTokenChange sets it back to null after a
     * successful refresh.
     */
    private Integer requestToReload = null;
    /**
     * Plan id read by onTokenChange for request code 2 and cleared there after use.
     */
    private Integer idToReload;

    /**
     * dados do utilizador na sessão atual
     */
    SharedPreferences prefs;

    /**
     * Shows the adapter of currentPlan; its adapter is swapped whenever the plan selector changes,
     * and it carries the list-level drag listener used for auto-scrolling.
     */
    private ListView listExercisesListView;

    private TextView numEsquemaTextView;
    private TextView inicioPlanoTextView;
    private TextView fimPlanoTextView;
    private TextView textViewObj;
    private Button buttonGuardar;
    private ImageButton imageButtonEditGeneralInfo;

    /**
     * True when an existing plan is updated; it picks the update endpoint and response key in
     * save, the result code in finishEditor, and which extras getDataBaseData reads.
     */
    private Boolean edit;
    /**
     * Id of the plan being edited or copied; sent by getTrainingPlan, put into planInfo only when
     * editing, replaced by the id in a successful save answer and handed back to the caller by
     * finishEditor. It stays null when the extra is absent.
     */
    private Integer fk_idPlanoTreino;
    /**
     * For a new plan, true means general info and exercises are copied from the extras and from
     * getTrainingPlan instead of starting empty with default choices.
     */
    private Boolean prevData;

    /**
     * When true, getTrainingPlan asks the server for the latest personal plan, and finishEditor,
     * after a saved change, stores the option "2" in preferences; it defaults to false when the
     * extra is missing.
     */
    private Boolean getLastPersonalPlan;

    /**
     * caixa de dialogo de processamento de atividade
     */
    private ProgressDialog progressDialog;

    /**
     * Days between start and end date of a new plan, read from the server field
     * prolongamentoPlanoTreino and passed on to the general info editor.
     */
    private int addDays;
    /**
     * General info of the plan kept as display strings; metodoTreino, tipoTrabalhoMuscular,
     * modoAplicacao and objetivo are descriptions that save turns back into ids through the
     * matching lookup maps, so each must equal a key loaded by getDataBaseData.
     */
    private String inicio = "";
    private String fim = "";
    private String intensidade = "";
    private String metodoTreino = "";
    private String tipoTrabalhoMuscular = "";
    private String modoAplicacao = "";
    private String observacoes = "";
    private String objetivo = "";

    /**
     * The layout weight of linearLayoutList switches between 9 and 10 so that the day selector row
     * in linearLayoutDay takes space only while the group classes list is shown.
     */
    private LinearLayout linearLayoutList;
    private LinearLayout linearLayoutDay;
    /**
     * Buttons used as selectors: each opens a list dialog, and their text shows currentPlan and
     * currentDay.
     */
    private Button spinnerPlanoTreino;
    private Button spinnerDay;
    /**
     * Key into planDetails and adapters for the list on screen; it is kept across setUpAdapters
     * calls, so rebuilding the adapters after adding exercises leaves the same list selected.
     */
    private String currentPlan;
    /**
     * Day chosen for the group classes list; setUpAdapters resets it to the first visible day, and
     * it is turned into a numeric day through ConstantsNew.WEEK_DAYS_ID before filtering.
     */
    public String currentDay;
    /**
     * Days offered in the day selector, built in ConstantsNew.WEEK_DAYS order from the days not in
     * notVisibleWeekDays; a day becomes visible once any group class of the plan falls on it.
     */
    private ArrayList<String> visibleWeekDays;
    private ArrayList<String> notVisibleWeekDays;
    /**
     * Labels of the exercise lists in display order; they are the keys of planDetails and
     * adapters, and save reads the second space-separated word of each as the plan letter.
     */
    private ArrayList<String> planos;
    /**
     * One mutable list per label in planos; each adapter holds the same list object, so edits made
     * through the adapter and through onActivityResult land here and are what save serialises.
     */
    private HashMap<String, ArrayList<SubPlanoTreino>> planDetails;
    /**
     * Ids of the group classes in the plan; filled by getTrainingPlan and shrunk by deleteRow when
     * a class is removed.
     */
    public ArrayList<String> groupClassesIds;
    private Integer numSocio;
    private Integer numFuncionario;
    /**
     * Scheme number shown on screen; it comes from the extras or from lastPersonalPlan plus one,
     * and save sends it only when editing.
     */
    private Integer numEsquema;
    /**
     * Last scheme number of the member, 0 when the caller gives none; a new plan is saved as this
     * plus one, and a lastPersonalPlan value in the plan answer overrides it.
     */
    private int ultimoEsquema = 0;

    //Bundle captado para a intent que abre esta activity
    Bundle b;

    /**
     * One adapter per label in planos, all recreated together by each setUpAdapters call.
     */
    private HashMap<String, CustomListViewEditTrainPlanAdapter> adapters;

    //variaveis utilizadas como dados da base de dados
    private HashMap<String, Integer> metodosTreino;
    /**
     * Each of these maps a description, as shown to the user, to its database id; descriptions act
     * as unique keys, so a later row with the same description replaces the earlier id.
     */
    private HashMap<String, Integer> tiposMusculares;
    private HashMap<String, Integer> modosAplicacao;
    private HashMap<String, Integer> objetivos;
    /**
     * Stretch exercise names by idMaq, filled by getAllAlong; getTrainingPlan looks up the name
     * for each bodybuilding row's id_along, which is why getAllAlong must finish before the plan
     * is loaded.
     */
    private HashMap<Integer, String> listaAlogamentos;

    /**
     * Adapter position where the current drag began; the row drop handler moves the item found at
     * this position in the adapter's items.
     */
    public int initialPositon;

    /**
     * Static, so its value is shared by every instance of this activity; long-clicks set it and
     * the list drag listener falls back to pos only while it is -1.
     */
    public static int PositionOfDraggedItem = -1;
    /**
     * Position under the finger during a drag, copied from pos on each location event; -1 means
     * none yet.
     */
    public int PositionOfItemDraggedOver = -1;

    /**
     * Adapter position of the row the drag last entered, written by the row drag listeners in the
     * adapter.
     */
    public int pos = 0;
    /**
     * True once there are edits not yet saved; back and up navigation then ask through exitDialog
     * instead of closing at once. The child editors return their own value for it, which replaces
     * this one.
     */
    public Boolean exitDialogFlag = false;

    /**
     * Startup only wires the views and reads the extras; the lists are filled later by the request
     * chain that begins with getAllAlong, so nothing here touches planDetails or the adapters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_training_plan);


        // The labels come from string resources in this order, which is also the order of the plan
        // selector and of the fill-order check in save.
        planos = new ArrayList<String>();

        planos.add(getString(R.string.edit_train_plan_18));
        planos.add(getString(R.string.edit_train_plan_19));
        planos.add(getString(R.string.edit_train_plan_20));
        planos.add(getString(R.string.edit_train_plan_21));
        planos.add(getString(R.string.edit_train_plan_22));
        planos.add(getString(R.string.edit_train_plan_23));

        // Must run before the rest of onCreate: it creates prefs, progressDialog and the view
        // references that the next statements and getAllAlong use.
        importarAssets();

        //Para tablets, orientação horizontal
        // deteta o tamanho do screen layout
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // Large and extra-large screens, found by masking the size bits of screenLayout, are
            // locked to landscape; smaller ones to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        //recupera numFuncionario do utilizador na sessão atual
        numFuncionario = Integer.parseInt(prefs.getString("numFuncionario", "0"));

        // The extras are kept in b because getDataBaseData reads more of them later, once the
        // lookup data has arrived.
        b = getIntent().getExtras();

        //pequena informação sobre o utilizador
        numSocio = b.getInt("numSocio");

        // Without this extra ultimoEsquema stays 0, so a new plan becomes scheme 1.
        if (b.containsKey("ultimoEsquema")) {
            ultimoEsquema = b.getInt("ultimoEsquema");
        }


        edit = b.getBoolean("edit");

        prevData = b.getBoolean("prevData");

        // fk_idPlanoTreino stays null when the caller sends no plan id, as for a new empty plan.
        if ( b.containsKey("fk_idPlanoTreino") ) {
            fk_idPlanoTreino = b.getInt("fk_idPlanoTreino");
        }

        // A missing flag counts as false so later checks of getLastPersonalPlan never see null.
        if ( b.containsKey("getLastPersonalPlan") ) {
            getLastPersonalPlan = b.getBoolean("getLastPersonalPlan");
        } else {
            getLastPersonalPlan = false;
        }


        // Only attaches the click listener; the values it sends are read when the button is
        // pressed, so they include later edits.
        setImageButtonEditGeneralInfo();

        //pede a informação sobre todos exercicios de alongamento
        getAllAlong();

        // The action bar title tells whether an existing plan is updated or a new one created.
        if (edit) {
            getSupportActionBar().setTitle(R.string.edit_train_plan_1);
        } else {
            getSupportActionBar().setTitle(R.string.edit_train_plan_2);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Funcao chamada sempre que a activity volta a ficar em foco!
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Metodo utilizado para receber os resultados das chamadas à atividade
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        //ano atividade: VirtualGymEditTrainPlanGeneralInfoActivity
        if (requestCode == 10000 && resultCode == 10001) {
            // Answer of the general info editor started with request 10000; 10001 is the result
            // code every branch here expects. The returned strings replace the whole general info,
            // and only the dates and the objective are shown on this screen.
            Bundle b = data.getExtras();

            inicio = b.getString("inicio");
            fim = b.getString("fim");
            intensidade = b.getString("intensidade");
            metodoTreino = b.getString("metodoTreino");
            tipoTrabalhoMuscular = b.getString("tipoTrabalhoMuscular");
            modoAplicacao = b.getString("modoAplicacao");
            objetivo = b.getString("objetivo");
            observacoes = b.getString("observacoes");
            exitDialogFlag = b.getBoolean("exitDialogFlag");

            inicioPlanoTextView.setText(inicio);
            fimPlanoTextView.setText(fim);
            textViewObj.setText(objetivo);

        }

        //ano atividade: VirtualGymEditExerciseValuesActivity
        if (requestCode == 20000 && resultCode == 10001) {

            // Answer of the exercise value editor started by editExercise with request 20000; it
            // returns the plan letter and sequence that identify the edited row, its observations
            // and a newline-separated values string.
            Bundle b = data.getExtras();

            String values = b.getString("values");
            String obs = b.getString("obs");
            String plano = b.getString("plano");
            String sequencia = b.getString("sequencia");
            exitDialogFlag = b.getBoolean("exitDialogFlag");

            // The letter Z stands for the group classes list, which has its own label; any other
            // letter is appended to the list label to rebuild the planDetails key, the same way
            // getTrainingPlan builds it.
            if (plano.equals("Z")) {
                plano = getString(R.string.edit_train_plan_24);
            } else {
                plano = getString(R.string.training_plan_list_exercicses_label) + plano;
            }

            ArrayList<SubPlanoTreino> lista = planDetails.get(plano);

            // Sequence numbers identify a row within its list, so the first match is taken as the
            // edited row and the loop stops after refreshing that list's adapter.
            for (SubPlanoTreino s : lista) {

                String className = s.getClass().getSimpleName();

                if (s.getSequencia().equals(sequencia)) {
                    s.setObservacoes(obs);

                    if (className.equalsIgnoreCase("Musculacao")) {
                        Musculacao m = (Musculacao) s;

                        // Value lines come in the order getView writes them: carga, series,
                        // repeticoes, intervalo, and tempo as a fifth line for functional
                        // training, so values must hold at least that many lines for the kind.
                        m.setCarga(values.split("\n")[0]);
                        m.setSeries(values.split("\n")[1]);
                        m.setRepeticoes(values.split("\n")[2]);
                        m.setIntervalo(values.split("\n")[3]);

                    } else if (className.equalsIgnoreCase("TreinoFuncional")) {
                        TreinoFuncional m = (TreinoFuncional) s;

                        m.setCarga(values.split("\n")[0]);
                        m.setSeries(values.split("\n")[1]);
                        m.setRepeticoes(values.split("\n")[2]);
                        m.setIntervalo(values.split("\n")[3]);
                        m.setTempo(values.split("\n")[4]);

                    } else if (className.equalsIgnoreCase("CardioFitness")) {
                        CardioFitness m = (CardioFitness) s;

                        // Cardio lines are tempo, velocidade, inclinação/nível and FCT in that
                        // order; stretching uses only tempo and series.
                        m.setTempo(values.split("\n")[0]);
                        m.setVelocidade(values.split("\n")[1]);
                        m.setInclinacaoNivel(values.split("\n")[2]);
                        m.setFCT(values.split("\n")[3]);

                    } else if (className.equalsIgnoreCase("Alongamentos")) {
                        Alongamentos m = (Alongamentos) s;

                        m.setTempo(values.split("\n")[0]);
                        m.setSeries(values.split("\n")[1]);

                    }

                    // Only the edited list's adapter is notified; since the adapter holds the same
                    // list object, the change is already in planDetails.
                    adapters.get(plano).notifyDataSetChanged();
                    break;
                }
            }
        }

        if (requestCode == 30000 && resultCode == 10001) {

            // Answer of the add exercise screen, request 30000. Day visibility is rebuilt from
            // scratch by scanning every group class already in planDetails, since setUpAdapters
            // below recreates the day selector from visibleWeekDays.
            visibleWeekDays = new ArrayList<String>();
            notVisibleWeekDays = new ArrayList<String>();
            notVisibleWeekDays.addAll(ConstantsNew.WEEK_DAYS);
            // The WEEK_DAYS entry equal to this string is never hidden, so whenever WEEK_DAYS
            // contains it, it is offered in the day selector.
            notVisibleWeekDays.remove(getString(R.string.add_exercise_1));

            for (ArrayList<SubPlanoTreino> listaDias : planDetails.values()) {
                for (SubPlanoTreino sDia : listaDias) {
                    if (sDia instanceof AulasGrupo) {
                        // A day is shown when its id in ConstantsNew.WEEK_DAYS_ID equals the
                        // class's diaSemana parsed as a number.
                        Integer dia = Integer.parseInt(((AulasGrupo) sDia).getdiaSemana());
                        for (String d : ConstantsNew.WEEK_DAYS) {
                            if (dia.equals(ConstantsNew.WEEK_DAYS_ID.get(d))) {
                                notVisibleWeekDays.remove(d);
                            }
                        }
                    }
                }
            }

            Bundle b = data.getExtras();
            exitDialogFlag = b.getBoolean("exitDialogFlag");

            try {

                // resposta names the target list label in plano and carries the new rows in
                // arrayResposta. The plan letter is the first character of the label's second
                // word; example: a label "PLANO B" gives 'B'.
                JSONObject resposta = new JSONObject(b.getString("resposta"));
                char planoID = resposta.getString("plano").split(" ")[1].charAt(0);
                // New exercises go after the highest sequence already present. Example: existing
                // sequences 1, 2 and 4 give lastSeq 4, so three new rows get 5, 6 and 7.
                Integer lastSeq = 0;


                // listPlan is the planDetails list itself, so adding to it adds to the plan; the
                // label in plano must be a key of planDetails.
                List<SubPlanoTreino> listPlan = planDetails.get(resposta.getString("plano"));

                for (SubPlanoTreino plan : listPlan) {
                    if (Integer.parseInt(plan.getSequencia()) > lastSeq) {
                        lastSeq = Integer.parseInt(plan.getSequencia());
                    }
                }

                JSONArray arrayResposta = resposta.getJSONArray("arrayResposta");

                for (int i = 0; i < arrayResposta.length(); i += 1) {

                    JSONObject row = arrayResposta.getJSONObject(i);
                    lastSeq += 1;

                    // lastSeq advances before the switch, so a row whose type matches none of the
                    // four names is skipped but still uses up a sequence number.
                    switch (row.getString("type")) {
                        case "Musculação":
                            // The value lines are carga, series, repeticoes, intervalo; the
                            // constructor takes series before carga, hence index 1 before index 0.
                            String[] values = row.getString("values").split("\n");
                            String musculoAgonista = row.getString("musculoAgonista");

                            SubPlanoTreino exercise = new Musculacao(planoID, row.getString("nome"),
                                    lastSeq.toString(), values[1], values[0], values[2], values[3], "",
                                    row.getString("especificacao"), row.getString("id"), musculoAgonista,
                                    row.getString("id_along"), row.getString("numeroMaq"), row.getString("obs"),"","");

                            listPlan.add(exercise);
                            break;
                        case "Cardio":
                            // Cardio lines already follow the constructor order: tempo,
                            // velocidade, inclinação/nível, FCT.
                            values = row.getString("values").split("\n");
                            exercise = new CardioFitness(planoID, row.getString("nome"), lastSeq.toString(),
                                    values[0], values[1], values[2], values[3], "",
                                    row.getString("especificacao"), row.getString("id"), row.getString("obs"),"","","");
                            listPlan.add(exercise);
                            break;
                        case "Alongamentos":
                            // Stretching lines are tempo then series, while the constructor takes
                            // series first.
                            values = row.getString("values").split("\n");
                            exercise = new Alongamentos(planoID, row.getString("nome"), lastSeq.toString(),
                                    values[1], values[0], "", row.getString("especificacao"),
                                    row.getString("id"), "" /*descrição*/, row.getString("obs"));
                            listPlan.add(exercise);
                            break;
                        case "Treino Funcional":
                            // Functional training lines are carga, series, repeticoes, intervalo
                            // and tempo; tempo is passed after the description argument.
                            values = row.getString("values").split("\n");
                            exercise = new TreinoFuncional(planoID, row.getString("nome"), lastSeq.toString(),
                                    values[1], values[0], values[2], values[3], "",
                                    row.getString("especificacao"), row.getString("id"), ""/*descrição*/,
                                    values[4], row.getString("obs"),"","");
                            listPlan.add(exercise);
                            break;
                    }
                }

                // visibleWeekDays is built in WEEK_DAYS order so the selector lists days in week
                // order, whatever order the classes were found in.
                for (String s : ConstantsNew.WEEK_DAYS) {
                    if (!notVisibleWeekDays.contains(s)) {
                        visibleWeekDays.add(s);
                    }
                }

                // Recreates every adapter, sorting each list, and resets the selected day to the
                // first visible one; currentPlan is kept.
                setUpAdapters();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.training_plan_edit_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returning;

        Integer id = item.getItemId();

        // The up button behaves like back: it asks first only when exitDialogFlag reports unsaved
        // edits, and the event is reported as handled.
        if (id == android.R.id.home) {

            returning = true;

            if (exitDialogFlag) {
                exitDialog();
            } else {
                finishEditor(false);
            }
        } else {

            if (id == R.id.itemAddExercise) {
                // The add screen gets the label of the list on screen; its answer returns through
                // onActivityResult with request 30000 and names the list to append to.
                Intent args = new Intent(getApplicationContext(), VirtualGymAddExerciseActivity.class);
                args.putExtra("plano", currentPlan);

                startActivityForResult(args, 30000);
            }

            // Every other item, add exercise included, is still passed to the superclass, whose
            // answer becomes the return value.
            returning = super.onOptionsItemSelected(item);

        }

        return returning;
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: unsaved edits prompt exitDialog, otherwise the
        // editor closes through finishEditor with the no-changes result.
        if (exitDialogFlag) {
            exitDialog();
        } else {
            finishEditor(false);
        }
    }

    /**
     * pede ao servidor os exercicios do plano de treino
     */
    private void getTrainingPlan() {

        // Starts from an empty list for every label and from all days hidden except the one
        // removed below, so a reload discards any exercises held before.
        planDetails = new HashMap<>();
        groupClassesIds = new ArrayList<String>();
        visibleWeekDays = new ArrayList<String>();
        notVisibleWeekDays = new ArrayList<String>();
        notVisibleWeekDays.addAll(ConstantsNew.WEEK_DAYS);
        notVisibleWeekDays.remove(getString(R.string.add_exercise_1));

        for (String s : planos) {
            planDetails.put(s, new ArrayList<SubPlanoTreino>());
        }

        // The dialog is dismissed at the start of both callbacks, before any parsing.
        progressDialog.setMessage(getString(R.string.edit_train_plan_3));
        progressDialog.show();

        // Preparar os parameters para o pedido via REST WEBSERVICE
        RequestParams params = new RequestParams();

        params.put("numSocio", numSocio);
        params.put("id_planoTreino", fk_idPlanoTreino);

        // The flag is sent only when set, so the server gets no such parameter otherwise.
        if (getLastPersonalPlan) {
            params.put("getLastPersonalPlan", 1);
        }

        // fazer GET request com os parametros inseridos
        RestClient.currentToken = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        // The stored access token is read again before each request, since a refresh may have
        // replaced it; the text "accessToken" is the fallback when none is stored.
        RestClient.get("api.php?method=getTraininPlanMobileByID", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // UTF-8 is always supported by Java, so decoding does not fail; if it did, the
                // empty string would make the JSON parsing below take its error path.
                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);

                    // A status field outside 200–299 is handled as a token problem: the activity
                    // registers as observer, records code 1 and asks for a new token, and
                    // onTokenChange later calls this method again. Answers without status go
                    // straight to parsing.
                    if ( jsonResponse.has("status") ) {
                        if ( jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299 ) {
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymEditTrainPlanActivity.this);
                            requestToReload = 1;
                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymEditTrainPlanActivity.this, getApplicationContext(),
                                    progressDialog);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    // successGetTrainingPlanMobile must be 1; any other value, a missing key or
                    // malformed JSON shows the same info message and leaves the fresh lists empty.
                    Integer res = jsonResponse.getInt("successGetTrainingPlanMobile");

                    if (res == 1) {
                        JSONArray user = new JSONArray();
                        if (jsonResponse.has("user")) {
                            user = jsonResponse.getJSONArray("user");
                        }

                        // Each row's typePlan selects the exercise kind: 1 functional training, 2
                        // cardio, 3 bodybuilding, 4 stretching, 5 group class. A missing user
                        // array means no rows.
                        for (int i = 0; i < user.length(); i++) {
                            JSONObject row = user.getJSONObject(i);

                            // The list key is the list label followed by the row's plano value,
                            // the same form onActivityResult rebuilds from a plan letter.
                            String plano = getString(R.string.training_plan_list_exercicses_label)+row.getString("plano");
                            SubPlanoTreino s = null;

                            switch (Integer.parseInt(row.getString("typePlan"))) {
                                case 1:
                                    // The first character of plano becomes the item's plan letter,
                                    // which is later sent to the value editor so its answer can
                                    // find the list again.
                                    s = new TreinoFuncional(row.getString("plano").charAt(0), row.getString("nome"), row.getString("sequencia"),
                                            row.getString("series"), row.getString("carga"), row.getString("repeticoes"), row.getString("intervalo"),
                                            "", row.getString("especificacao"), row.getString("id"), row.getString("descricao"),
                                            row.getString("tempo"), row.getString("observacoes"),row.getString("regCarga"),
                                            row.getString("regRepeticoes"));
                                    break;
                                case 2:
                                    s = new CardioFitness(row.getString("plano").charAt(0), row.getString("nome"), row.getString("sequencia"),
                                            row.getString("tempo"), row.getString("velocidade"), row.getString("inclinacaoNivel"),
                                            row.getString("FCT"), "", row.getString("especificacao"), row.getString("id"),
                                            row.getString("observacoes"),row.getString("regDistancia"),
                                            row.getString("regCalorias"),row.getString("regFC"));
                                    break;
                                case 3:

                                    // Bodybuilding rows get their stretch name from
                                    // listaAlogamentos by id_along; an id not in the map gives
                                    // null.
                                    s = new Musculacao(row.getString("plano").charAt(0), row.getString("nome"),
                                            row.getString("sequencia"), row.getString("series"), row.getString("carga"),
                                            row.getString("repeticoes"),row.getString("intervalo"), "", row.getString("especificacao"),
                                            row.getString("id"), listaAlogamentos.get(row.getInt("id_along")),
                                            row.getString("id_along"), row.getString("numeroMaq"), row.getString("observacoes"),
                                            row.getString("regCarga"),row.getString("regCargaRM"));
                                    break;
                                case 4:
                                    s = new Alongamentos(row.getString("plano").charAt(0), row.getString("nome"),
                                            row.getString("sequencia"), row.getString("series"), row.getString("tempo"), "",
                                            row.getString("especificacao"), row.getString("id"), row.getString("descricao"), row.getString("observacoes"));
                                    break;
                                case 5:
                                    // Group classes are fixed to plan letter 'Z', which
                                    // onActivityResult maps back to the group classes list.
                                    s = new AulasGrupo('Z', row.getString("nome"), row.getString("sequencia"), row.getString("dia_semana"), row.getString("hora"),
                                            row.getString("duracao"), row.getString("gasto_calorico"), row.getString("localAtividade"), row.getString("nickname"),
                                            row.getString("numFuncionario"), row.getString("nome_imagem"),
                                            row.getString("descricao_breve"), row.getString("code"),
                                            row.getString("lotacaoTotal"), row.getString("especificacao"), row.getString("id"),
                                            row.getString("observacoes"));

                                    // Records the class id and unhides its day; dia_semana 0 to 6
                                    // maps to Segunda through Domingo.
                                    groupClassesIds.add(row.getString("id"));

                                    switch (Integer.parseInt(row.getString("dia_semana"))) {
                                        case 0:
                                            if (notVisibleWeekDays.contains("Segunda")) {
                                                notVisibleWeekDays.remove("Segunda");
                                            }
                                            break;
                                        case 1:
                                            if (notVisibleWeekDays.contains("Terça")) {
                                                notVisibleWeekDays.remove("Terça");
                                            }
                                            break;
                                        case 2:
                                            if (notVisibleWeekDays.contains("Quarta")) {
                                                notVisibleWeekDays.remove("Quarta");
                                            }
                                            break;
                                        case 3:
                                            if (notVisibleWeekDays.contains("Quinta")) {
                                                notVisibleWeekDays.remove("Quinta");
                                            }
                                            break;
                                        case 4:
                                            if (notVisibleWeekDays.contains("Sexta")) {
                                                notVisibleWeekDays.remove("Sexta");
                                            }
                                            break;
                                        case 5:
                                            if (notVisibleWeekDays.contains("Sabado")) {
                                                notVisibleWeekDays.remove("Sabado");
                                            }
                                            break;
                                        case 6:
                                            if (notVisibleWeekDays.contains("Domingo")) {
                                                notVisibleWeekDays.remove("Domingo");
                                            }
                                            break;
                                    }

                                    break;
                            }

                            // A row whose key is not one of the labels in planos is dropped rather
                            // than creating a new list.
                            if (planDetails.containsKey(plano)) {
                                planDetails.get(plano).add(s);
                            }
                        }


                        // When the server reports the member's latest scheme, the shown scheme
                        // number becomes that plus one. Example: lastPersonalPlan 4 gives
                        // numEsquema 5.
                        if ( jsonResponse.has("lastPersonalPlan") ) {

                            ultimoEsquema = jsonResponse.getInt("lastPersonalPlan");
                            numEsquema = ultimoEsquema + 1;
                            numEsquemaTextView.setText(String.format(getString(R.string.edit_train_plan_4), numEsquema));
                        }

                        for (String s : ConstantsNew.WEEK_DAYS) {
                            if (!notVisibleWeekDays.contains(s)) {
                                visibleWeekDays.add(s);
                            }
                        }

                        // Adapters are built only after all rows are in place, so each list is
                        // sorted once with its full content.
                        setUpAdapters();

                    } else {

                        showAlertDialogMessage("Info", getString(R.string.edit_train_plan_5));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showAlertDialogMessage("Info", getString(R.string.edit_train_plan_5));
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                showAlertDialogMessage("Info", getString(R.string.edit_train_plan_5));
            }

        });
    }

    private void getPreDefTrainingPlan(Integer id) {
    }

    /**
     * metodo chamado para fazer o set up do planDetails
     */
    private void setUpAdapters() {

        // Each adapter wraps the planDetails list itself, sorted in SubPlanoTreino's natural
        // order, so the adapters and save always see the same objects.
        adapters = new HashMap<>();

        for (String s : planos) {

            List<SubPlanoTreino> items = planDetails.get(s);
            Collections.sort(items);
            CustomListViewEditTrainPlanAdapter adapter = new CustomListViewEditTrainPlanAdapter(getApplicationContext(), items, numSocio, this);
            adapters.put(s, adapter);
        }


        // The first call selects the first label; later calls keep the list the user was on.
        if (currentPlan == null) {
            currentPlan = planos.get(0);
        }

        spinnerPlanoTreino.setText(currentPlan);

        // Requires at least one visible day, or get(0) throws.
        currentDay = visibleWeekDays.get(0);

        spinnerDay.setText(currentDay);

        CustomListViewEditTrainPlanAdapter adapter = adapters.get(currentPlan);

        listExercisesListView.setAdapter(adapter);

        // Installs the drag start and auto-scroll on the list; the plan selector below removes the
        // long-click again while group classes are shown.
        setUpListeners();


        spinnerPlanoTreino.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymEditTrainPlanActivity.this);
                builder.setTitle(R.string.edit_train_plan_6)
                        .setItems(planos.toArray(new CharSequence[planos.size()]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Choosing a list swaps the adapter; group classes get the day
                                // row, a filter on the chosen day and no long-click dragging,
                                // while other lists hide the day row and get dragging back through
                                // setUpListeners.
                                currentPlan = planos.get(which);

                                spinnerPlanoTreino.setText(currentPlan);

                                CustomListViewEditTrainPlanAdapter adapter = adapters.get(currentPlan);

                                listExercisesListView.setAdapter(adapter);


                                if (currentPlan.equals("AULAS DE GRUPO")) {

                                    linearLayoutDay.setVisibility(View.VISIBLE);
                                    spinnerDay.setVisibility(View.VISIBLE);
                                    ((LinearLayout.LayoutParams) linearLayoutList.getLayoutParams()).weight = 9f;

                                    // filterDay replaces the adapter's shown items with the
                                    // classes of this day only.
                                    adapter.filterDay(ConstantsNew.WEEK_DAYS_ID.get(currentDay));

                                    listExercisesListView.setOnItemLongClickListener(null);

                                } else {

                                    ((LinearLayout.LayoutParams) linearLayoutList.getLayoutParams()).weight = 10f;

                                    spinnerDay.setVisibility(View.GONE);
                                    linearLayoutDay.setVisibility(View.GONE);

                                    setUpListeners();
                                }
                            }
                        });
                builder.create().show();
            }
        });

        spinnerDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymEditTrainPlanActivity.this);
                builder.setTitle(R.string.edit_train_plan_7)
                        .setItems(visibleWeekDays.toArray(new CharSequence[visibleWeekDays.size()]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The chosen day filters the group classes adapter directly, by
                                // the numeric id WEEK_DAYS_ID gives for that day.
                                currentDay = visibleWeekDays.get(which);

                                spinnerDay.setText(currentDay);

                                CustomListViewEditTrainPlanAdapter adapter = adapters.get("AULAS DE GRUPO");

                                adapter.filterDay(ConstantsNew.WEEK_DAYS_ID.get(currentDay));


                            }
                        });
                builder.create().show();
            }
        });

    }

    /**
     * Called again whenever a non-group list is selected, because choosing group classes removes
     * the long-click listener installed here.
     */
    public void setUpListeners() {

        // Long-pressing a row collapses every row of the current list, records the start position
        // and starts a platform drag with the row view as local state.
        listExercisesListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                //Colapsar todos os exercicios
                adapters.get(currentPlan).colapseAll();

                initialPositon = position;
                PositionOfDraggedItem = position;

                final CustomListViewEditTrainPlanAdapter.ViewHolder vh = (CustomListViewEditTrainPlanAdapter.ViewHolder) view.getTag();

                // Rounds the last touch point, recorded by the adapter's onTouch, to whole pixels;
                // example: 12.6 plus 0.5 is 13.1, which casts to 13. The shadow is then anchored
                // under the finger rather than at the row's centre.
                final int touchedX = (int) (vh.lastTouchedX + 0.5f);
                final int touchedY = (int) (vh.lastTouchedY + 0.5f);

                view.startDrag(null, new View.DragShadowBuilder(view) {

                    @Override
                    public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
                        super.onProvideShadowMetrics(shadowSize, shadowTouchPoint);
                        shadowTouchPoint.x = touchedX;
                        shadowTouchPoint.y = touchedY;
                    }

                    @Override
                    public void onDrawShadow(Canvas canvas) {
                        super.onDrawShadow(canvas);
                    }

                }, view, 0);

                return true;
            }
        });

        // The list-level listener handles only location events, for auto-scroll; drops are handled
        // by each row's own listener set in the adapter.
        listExercisesListView.setOnDragListener(new View.OnDragListener() {

            @Override
            public boolean onDrag(View v, DragEvent event) {

                final int action = event.getAction();
                switch (action) {

                    case DragEvent.ACTION_DRAG_STARTED:
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        // pos is the row the drag last entered; it stands in for the start
                        // position only when none was recorded.
                        if (PositionOfDraggedItem == -1) {
                            PositionOfDraggedItem = pos;
                        }
                        PositionOfItemDraggedOver = pos;

                        // desloca a lista quando se arrasta perto do fim ou do inicio da zona visivel
                        int PositionOfLastVisibleView = listExercisesListView.getLastVisiblePosition();
                        int PositionOfFirstVisibleView = listExercisesListView.getFirstVisiblePosition();
                        // Scrolls one row on when the finger is within one row of the last visible
                        // position, and one row back when within one row of the first. Example:
                        // with rows 3 to 9 visible, hovering over 8, 9 or 10 scrolls to 10.
                        // Nothing scrolls while hovering over the starting row.
                        if (PositionOfItemDraggedOver != -1 && PositionOfItemDraggedOver != PositionOfDraggedItem) {
                            if (PositionOfItemDraggedOver == PositionOfLastVisibleView - 1 || PositionOfItemDraggedOver == PositionOfLastVisibleView || PositionOfItemDraggedOver == PositionOfLastVisibleView + 1) {
                                listExercisesListView.smoothScrollToPosition(PositionOfLastVisibleView + 1);
                            } else if (PositionOfItemDraggedOver == PositionOfFirstVisibleView - 1 || PositionOfItemDraggedOver == PositionOfFirstVisibleView + 1 || PositionOfItemDraggedOver == PositionOfFirstVisibleView) {
                                listExercisesListView.smoothScrollToPosition(PositionOfFirstVisibleView - 1);
                            }
                        }
                        break;
                    case DragEvent.ACTION_DROP:
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:

                    default:
                        break;

                }

                // Returning true for every event keeps this listener receiving the rest of the
                // drag, its end included.
                return true;
            }

        });
    }

    /**
     * abre o editor de valores de um exercicio
     */
    public void editExercise(String nome, String values, String obs, String plano, String sequencia) {

        // Called by the adapter's edit actions; plano is the item's plan letter and sequencia
        // identifies the row, and the editor returns both so onActivityResult can find the item
        // again.
        Intent args = new Intent(getApplicationContext(), VirtualGymEditExerciseValuesActivity.class);
        args.putExtra("nome", nome);
        args.putExtra("values", values);
        args.putExtra("obs", obs);
        args.putExtra("plano", plano);
        args.putExtra("sequencia", sequencia);

        startActivityForResult(args, 20000);
    }

    /**
     * metodo que irá inicializar todos os elementos estáticos que são utilizados.
     */
    private void importarAssets() {

        //dados do utilizador na sessão atual
        prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

        // One progress dialog shared by every request here; each success or failure callback
        // dismisses it.
        progressDialog = new ProgressDialog(this);

        numEsquemaTextView = (TextView) findViewById(R.id.numEsquemaTextView);
        inicioPlanoTextView = (TextView) findViewById(R.id.inicioPlanoTextView);
        fimPlanoTextView = (TextView) findViewById(R.id.fimPlanoTextView);
        textViewObj = (TextView) findViewById(R.id.textViewObj);

        linearLayoutList = (LinearLayout) findViewById(R.id.linearLayoutList);
        linearLayoutDay = (LinearLayout) findViewById(R.id.linearLayoutDay);

        spinnerPlanoTreino = (Button) findViewById(R.id.spinnerPlanoTreino);
        spinnerDay = (Button) findViewById(R.id.spinnerDay);

        buttonGuardar = (Button) findViewById(R.id.buttonGuardar);
        // Saving is started only by this button and by the Sim choice of exitDialog.
        buttonGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        listExercisesListView = (ListView) findViewById(R.id.listExercisesListView);

        imageButtonEditGeneralInfo = (ImageButton) findViewById(R.id.imageButtonEditGeneralInfo);

    }

    /**
     * metodo chamado para guardar as alterações feitas aos planos de treino
     */
    private void save() {

        progressDialog.setMessage(getString(R.string.edit_train_plan_8));
        progressDialog.show();

        // Counts the non-empty lists, group classes included, and sends the count as the plan
        // frequency.
        Integer nPlanos = 0;

        for (ArrayList<SubPlanoTreino> plano : planDetails.values()) {
            if (plano.size() > 0) {
                nPlanos++;
            }
        }

        // Walks the lettered lists in planos order, skipping group classes, tracking whether the
        // previous one had exercises. Example: A filled, B empty, C filled: A sets the flag true;
        // B is appended and clears it; C is filled after an empty list, so valid becomes C and the
        // message reads "Se prescreveu o C, então tem de prescrever o(s) plano(s): A, B."
        Boolean prevPlanHasData = null;
        String valid = "";
        String errorMessage = "então tem de prescrever o(s) plano(s): A";

        // os planos têm de ser preenchidos por ordem, sem saltar nenhum
        for (String chavePlanoDetalhes : planos) {

            if (chavePlanoDetalhes.equals("AULAS DE GRUPO")) {
                continue;
            }

            List<SubPlanoTreino> lista = planDetails.get(chavePlanoDetalhes);

            if (prevPlanHasData == null) {
                if (lista.size() == 0) {
                    prevPlanHasData = false;
                } else {
                    prevPlanHasData = true;
                }
            } else if (prevPlanHasData) {
                errorMessage += ", " + chavePlanoDetalhes.split(" ")[1];

                if (lista.size() == 0) {
                    prevPlanHasData = false;
                } else {
                    prevPlanHasData = true;
                }
            } else {
                if (lista.size() > 0) {
                    valid = chavePlanoDetalhes.split(" ")[1];
                    break;
                } else {
                    errorMessage += ", " + chavePlanoDetalhes.split(" ")[1];
                }
            }
        }

        // A non-empty valid means a list was filled after an empty one; the save stops and the
        // editor stays open.
        if (!valid.equals("")) {
            errorMessage = "Se prescreveu o " + valid + ", " + errorMessage + ".";

            showAlertDialogMessageError("Validação plano", errorMessage, false);
            progressDialog.dismiss();
        } else if (planDetails.get("PLANO A").size() == 0) {
            //Se o plano a não tem exercícios e, portanto, nenhum plano pode ter exercícios
            showAlertDialogMessageError("Validação plano", "Tem de preencher o plano A!", false);
            progressDialog.dismiss();
        } else {

            JSONObject jsonInput = new JSONObject();
            JSONObject planInfo = new JSONObject();

            JSONArray treinoFuncional = new JSONArray();
            JSONArray cardio = new JSONArray();
            JSONArray musculacao = new JSONArray();
            JSONArray alongamentos = new JSONArray();
            JSONArray aulasGrupo = new JSONArray();

            try {

                // planInfo holds the general info; the lookup maps turn descriptions back into
                // ids, and a description missing from its map yields null, which org.json's put
                // treats as removing the key.
                planInfo.put("altura", "");
                planInfo.put("fim", fim);
                planInfo.put("fk_idMetodoTreino", metodosTreino.get(metodoTreino));
                planInfo.put("fk_idModoAplicacao", modosAplicacao.get(modoAplicacao));
                planInfo.put("fk_idObjectivo", objetivos.get(objetivo));
                if (edit) {
                    planInfo.put("fk_idPlanoTreino", fk_idPlanoTreino);
                }
                planInfo.put("fk_idTipoTrabalhoMuscular", tiposMusculares.get(tipoTrabalhoMuscular));
                planInfo.put("fk_numSocio", numSocio);
                planInfo.put("frequencia", nPlanos);
                planInfo.put("inicio", inicio);
                // A new plan always takes the next scheme number after ultimoEsquema, while an
                // edit keeps its own number.
                if (edit) {
                    planInfo.put("numEsquema", numEsquema);
                } else {
                    planInfo.put("numEsquema", ultimoEsquema + 1);
                }
                // Single and double quotes in free text get a backslash before they go into the
                // JSON. Example: it's becomes it\'s.
                planInfo.put("observacoes", observacoes.replace("'", "\\'").replace("\"", "\\\""));
                planInfo.put("peso", "");
                planInfo.put("intensidade", intensidade);
                planInfo.put("isMobile", 1);

                jsonInput.put("planInfo", planInfo);

                // Each exercise goes into the array of its kind, whatever list it belongs to;
                // plano carries the list's letter, the second word of its label.
                for (String chavePlanoDetalhes : planDetails.keySet()) {

                    List<SubPlanoTreino> lista = planDetails.get(chavePlanoDetalhes);

                    JSONObject obj;

                    for (SubPlanoTreino s : lista) {

                        String className = s.getClass().getSimpleName();

                        // The kind is chosen by the runtime class's simple name compared
                        // case-insensitively; a class with any other name is not sent.
                        if (className.equalsIgnoreCase("Musculacao")) {

                            obj = new JSONObject();
                            obj.put("nomeExercicio", ((Musculacao) s).getNome());
                            obj.put("plano", chavePlanoDetalhes.split(" ")[1]);
                            obj.put("carga", ((Musculacao) s).getCarga().replace("'", "\\'").replace("\"", "\\\""));
                            obj.put("series", ((Musculacao) s).getSeries().replace("'", "\\'").replace("\"", "\\\""));
                            obj.put("repeticoes", ((Musculacao) s).getRepeticoes().replace("'", "\\'").replace("\"", "\\\""));
                            obj.put("intervalo", ((Musculacao) s).getIntervalo().replace("'", "\\'").replace("\"", "\\\""));
                            // alongamento sends the value given as stretch name when the item was
                            // built: the looked-up name in getTrainingPlan, or musculoAgonista
                            // from the add screen.
                            obj.put("alongamento", ((Musculacao) s).getMusculoAgonista());
                            obj.put("observacoes", ((Musculacao) s).getObservacoes().replace("'", "\\'").replace("\"", "\\\""));
                            obj.put("sequencia", ((Musculacao) s).getSequencia());

                            musculacao.put(obj);

                        } else if (className.equalsIgnoreCase("TreinoFuncional")) {

                            obj = new JSONObject();
                            obj.put("nomeExercicio", ((TreinoFuncional) s).getNome());
                            obj.put("plano", chavePlanoDetalhes.split(" ")[1]);
                            obj.put("carga", ((TreinoFuncional) s).getCarga().replace("'", "\\'").replace("\"", "\\\""));
                            obj.put("series", ((TreinoFuncional) s).getSeries().replace("'", "\\'").replace("\"", "\\\""));
                            obj.put("repeticoes", ((TreinoFuncional) s).getRepeticoes().replace("'", "\\'").replace("\"", "\\\""));
                            obj.put("intervalo", ((TreinoFuncional) s).getIntervalo().replace("'", "\\'").replace("\"", "\\\""));
                            obj.put("tempo", ((TreinoFuncional) s).getTempo());
                            obj.put("observacoes", ((TreinoFuncional) s).getObservacoes().replace("'", "\\'").replace("\"", "\\\""));
                            obj.put("sequencia", ((TreinoFuncional) s).getSequencia());

                            treinoFuncional.put(obj);

                        } else if (className.equalsIgnoreCase("CardioFitness")) {

                            obj = new JSONObject();
                            obj.put("nomeExercicio", ((CardioFitness) s).getNome());
                            obj.put("plano", chavePlanoDetalhes.split(" ")[1]);
                            obj.put("tempo", ((CardioFitness) s).getTempo().replace("'", "\\'").replace("\"", "\\\""));
                            obj.put("velocidade", ((CardioFitness) s).getVelocidade().replace("'", "\\'").replace("\"", "\\\""));
                            obj.put("inclinacaoNivel", ((CardioFitness) s).getInclinacaoNivel().replace("'", "\\'").replace("\"", "\\\""));
                            obj.put("FCT", ((CardioFitness) s).getFCT().replace("'", "\\'").replace("\"", "\\\""));
                            obj.put("observacoes", ((CardioFitness) s).getObservacoes().replace("'", "\\'").replace("\"", "\\\""));
                            obj.put("sequencia", ((CardioFitness) s).getSequencia());

                            cardio.put(obj);

                        } else if (className.equalsIgnoreCase("Alongamentos")) {

                            obj = new JSONObject();
                            obj.put("nomeExercicio", ((Alongamentos) s).getNome());
                            obj.put("plano", chavePlanoDetalhes.split(" ")[1]);
                            obj.put("tempo", ((Alongamentos) s).getTempo().replace("'", "\\'").replace("\"", "\\\""));
                            obj.put("series", ((Alongamentos) s).getSeries().replace("'", "\\'").replace("\"", "\\\""));
                            obj.put("observacoes", ((Alongamentos) s).getObservacoes().replace("'", "\\'").replace("\"", "\\\""));
                            obj.put("sequencia", ((Alongamentos) s).getSequencia());

                            alongamentos.put(obj);

                        } else if (className.equalsIgnoreCase("AulasGrupo")) {

                            // Group classes are sent by their class id with only observations and
                            // sequence.
                            obj = new JSONObject();
                            obj.put("idFuncionarioAtividadesGrupo", ((AulasGrupo) s).getIdExercicio());
                            obj.put("observacoes", ((AulasGrupo) s).getObservacoes().replace("'", "\\'").replace("\"", "\\\""));
                            obj.put("sequencia", ((AulasGrupo) s).getSequencia());

                            aulasGrupo.put(obj);

                        }
                    }
                }

                jsonInput.put("functionalTrainingExercises", treinoFuncional);
                jsonInput.put("cardioExercises", cardio);
                jsonInput.put("bodyBuildingExercises", musculacao);
                jsonInput.put("stretchingExercises", alongamentos);
                jsonInput.put("groupClasses", aulasGrupo);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The body is the JSON text encoded as UTF-8; edit picks the update endpoint,
            // otherwise the create endpoint.
            StringEntity entity = new StringEntity(jsonInput.toString(), "UTF-8");

            String url;
            if (edit) {
                url = "api.php?method=updateTrainingPlanAndExercisesByClient";
            } else {
                url = "api.php?method=createTrainingPlanByClient";
            }

            RestClient.currentToken = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
            RestClient.postJson(getApplicationContext(), Constants.BASE_URL, url, entity, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] response) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    String stringResponse = "";
                    try {
                        stringResponse = new String(response, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONObject jsonResponse = new JSONObject(stringResponse);

                        // Same token check as in getTrainingPlan, with code 3, so onTokenChange
                        // runs save again and builds the body anew from the current lists.
                        if (jsonResponse.has("status")) {
                            if (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299) {
                                mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                                mAccessTokenUtilities.registerObserver(VirtualGymEditTrainPlanActivity.this);
                                requestToReload = 3;
                                ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymEditTrainPlanActivity.this, getApplicationContext(),
                                        progressDialog);
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONObject jsonResponse = new JSONObject(stringResponse);
                        // The success key depends on the mode and holds a number as a string; a
                        // missing key or non-numeric text falls into the catch below.
                        int res;
                        if (edit) {
                            res = Integer.parseInt(jsonResponse.getString("successUpdateTrainingPlanAndExercises"));
                        } else {
                            res = Integer.parseInt(jsonResponse.getString("successCreateTrainingPlan"));
                        }

                        String title = null;
                        String message = null;

                        if (jsonResponse.has("title")) {
                            title = jsonResponse.getString("title");
                        }
                        if (jsonResponse.has("message")) {
                            message = jsonResponse.getString("message");
                        }
                        // A returned plan id replaces the current one, so finishEditor reports the
                        // id of a newly created plan.
                        if (jsonResponse.has("fk_idPlanoTreino")) {
                            fk_idPlanoTreino = jsonResponse.getInt("fk_idPlanoTreino");
                        }

                        // Title and message sent by the server win; the fixed Portuguese texts are
                        // fallbacks chosen by mode and outcome.
                        if (title == null) {
                            if (edit) {
                                title = "Atualizar Plano de Treino";
                            } else {
                                title = "Criação do Plano de Treino";
                            }
                        }

                        // On success the dialog's OK closes the editor reporting changes; on
                        // failure its OK closes the editor reporting none.
                        if (res == 1) {
                            if (message == null) {
                                if (edit) {
                                    message = "O Plano de Treino foi atualizado com sucesso.";
                                } else {
                                    message = "O Plano de Treino foi criado com sucesso.";
                                }
                            }
                            showAlertDialogMessage2(title, message);
                        } else {
                            if (message == null) {
                                if (edit) {
                                    message = "Lamentamos, mas não foi possível atualizar o plano de treino.\n\nPor favor, tente novamente.";
                                } else {
                                    message = "Lamentamos, mas não foi possível criar o plano de treino.\n\nPor favor, tente novamente.";
                                }
                            }
                            showAlertDialogMessageError(title, message, true);
                        }

                    } catch (Exception e) {
                        // Catches any exception, not only JSON ones, so a success flag that is not
                        // a number also ends with this message.
                        showAlertDialogMessageError("Falha no pedido", "Ocorreu um erro a comunicar com o servidor.\nPor favor, tente novamente", true);
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    showAlertDialogMessageError("Falha no pedido", "Ocorreu um erro a comunicar com o servidor.\nPor favor, tente novamente", true);
                }
            });
        }
    }

    /**
     * First request of the loading chain: fills listaAlogamentos and then calls getDataBaseData on
     * success. A failure stops the chain with an info message, and the lists and adapters are then
     * never built.
     */
    private void getAllAlong() {
        progressDialog.setMessage("A carregar os plano de treino. Por favor, aguarde.");
        progressDialog.show();

        // Recreated on each call, so a repeat after a token refresh starts from an empty map.
        listaAlogamentos = new HashMap<>();

        // Preparar os parameters para o pedido via REST WEBSERVICE
        RequestParams params = new RequestParams();

        params.put("numFuncionairo", numFuncionario);

        // fazer GET request com os parametros inseridos
        RestClient.currentToken = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.get("api.php?method=getExercisesByClientMobile", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);

                    // Same token check as the other requests, with code 5 so onTokenChange repeats
                    // this method.
                    if ( jsonResponse.has("status") ) {
                        if ( jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299 ) {
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymEditTrainPlanActivity.this);
                            requestToReload = 5;
                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymEditTrainPlanActivity.this, getApplicationContext(),
                                    progressDialog);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    Integer res = jsonResponse.getInt("successGetExercisesMobile");


                    if (res == 1) {


                        JSONArray user = new JSONArray();
                        if (jsonResponse.has("getExercisesAlongamentos")) {
                            user = jsonResponse.getJSONArray("getExercisesAlongamentos");
                        }
                        // Rows are keyed by idMaq; a repeated id keeps the last name read.
                        for (int i = 0; i < user.length(); i++) {
                            JSONObject row = user.getJSONObject(i);
                            listaAlogamentos.put(row.getInt("idMaq"), row.getString("nome"));
                        }

                        getDataBaseData();
                    } else {
                        showAlertDialogMessage("Info", "Não foi possivel realizar o pedido. Por favor, tente mais tarde");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    showAlertDialogMessage("Info", "Não foi possivel realizar o pedido. Por favor, tente mais tarde");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                showAlertDialogMessage("Info", "Não foi possivel realizar o pedido. Por favor, tente mais tarde");
            }

        });
    }

    /**
     * Guarda os dados obtidos na BD necessarios para algumas secções
     */
    private void getDataBaseData() {

        // The four maps are recreated on each call and filled from the answer; any missing array
        // or field raises JSONException, which ends loading with the info message.
        metodosTreino = new HashMap<>();
        tiposMusculares = new HashMap<>();
        modosAplicacao = new HashMap<>();
        objetivos = new HashMap<>();

        // Preparar os parameters para o pedido via REST WEBSERVICE
        RequestParams params = new RequestParams();

        RestClient.currentToken = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        // fazer GET request com os parametros inseridos
        RestClient.get("api.php?method=getDatabaseDataByClient", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);

                    // Token check with code 6, so onTokenChange repeats this method.
                    if ( jsonResponse.has("status") ) {
                        if ( jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299 ) {
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymEditTrainPlanActivity.this);
                            requestToReload = 6;
                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymEditTrainPlanActivity.this, getApplicationContext(),
                                    progressDialog);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);

                    // Each array row maps its descricao to its id, so general info can be shown
                    // and edited as text and saved as ids.
                    JSONArray trainingMethod = jsonResponse.getJSONArray("TrainingMethod");

                    for (int i = 0; i < trainingMethod.length(); i += 1) {
                        JSONObject row = (JSONObject) trainingMethod.get(i);
                        metodosTreino.put(row.getString("descricao"), row.getInt("idMetodoTreino"));
                    }

                    JSONArray muscularType = jsonResponse.getJSONArray("MuscularType");

                    for (int i = 0; i < muscularType.length(); i += 1) {
                        JSONObject row = (JSONObject) muscularType.get(i);
                        tiposMusculares.put(row.getString("descricao"), row.getInt("idTipoTrabalhoMuscular"));
                    }

                    JSONArray applicationMethod = jsonResponse.getJSONArray("ApplicationMethod");

                    for (int i = 0; i < applicationMethod.length(); i += 1) {
                        JSONObject row = (JSONObject) applicationMethod.get(i);
                        modosAplicacao.put(row.getString("descricao"), row.getInt("idModoAplicacao"));
                    }

                    JSONArray objectives = jsonResponse.getJSONArray("Objectives");

                    for (int i = 0; i < objectives.length(); i += 1) {
                        JSONObject row = (JSONObject) objectives.get(i);
                        objetivos.put(row.getString("descricao"), row.getInt("idObjetivo"));
                    }

                    // prolongamentoPlanoTreino is required; without it the catch below ends
                    // loading before any list is built.
                    addDays = jsonResponse.getInt("prolongamentoPlanoTreino");

                    // When editing, all general info comes from the extras and the exercises from
                    // getTrainingPlan, which builds the adapters when it answers.
                    if (edit) {

                        numEsquema = b.getInt("numEsquema");
                        inicio = b.getString("inicio");
                        fim = b.getString("fim");
                        intensidade = b.getString("intensidade");
                        metodoTreino = b.getString("metodoTreino");
                        tipoTrabalhoMuscular = b.getString("tipoTrabalhoMuscular");
                        modoAplicacao = b.getString("modoAplicacao");
                        objetivo = b.getString("objetivo");
                        observacoes = b.getString("observacoes");

                        numEsquemaTextView.setText(String.valueOf(numEsquema) + "º Esquema");
                        inicioPlanoTextView.setText(inicio);
                        fimPlanoTextView.setText(fim);
                        textViewObj.setText(objetivo);
                        buttonGuardar.setText("Atualizar Plano");

                        getTrainingPlan();

                    } else {

                        planDetails = new HashMap<>();

                        for (String s : planos) {
                            planDetails.put(s, new ArrayList<SubPlanoTreino>());
                        }

                        visibleWeekDays = new ArrayList<>();
                        visibleWeekDays.add("Todos");

                        setUpAdapters();

                        // New plans start today and end addDays later, both as yyyy-MM-dd strings;
                        // example: with addDays 30, fim is thirty calendar days after inicio,
                        // across month ends as Calendar.add handles them.
                        Integer n = ultimoEsquema + 1;
                        numEsquemaTextView.setText(n + "º Esquema");
                        SimpleDateFormat mSDF = new SimpleDateFormat("yyyy-MM-dd");
                        Calendar c = GregorianCalendar.getInstance();
                        inicio = mSDF.format(c.getTime());
                        c.add(Calendar.DATE, addDays);
                        fim = mSDF.format(c.getTime());

                        // Copying earlier data keeps the new dates computed above but takes the
                        // rest of the general info from the extras.
                        if (prevData) {
                            numEsquema = b.getInt("numEsquema");
                            intensidade = b.getString("intensidade");
                            metodoTreino = b.getString("metodoTreino");
                            tipoTrabalhoMuscular = b.getString("tipoTrabalhoMuscular");
                            modoAplicacao = b.getString("modoAplicacao");
                            objetivo = b.getString("objetivo");
                            observacoes = b.getString("observacoes");

                            getTrainingPlan();

                        } else {

                            groupClassesIds = new ArrayList<>();

                            intensidade = "0";
                            // Without earlier data each choice defaults to the first key its
                            // HashMap yields, an order HashMap does not define; each map needs at
                            // least one entry.
                            metodoTreino = metodosTreino.keySet().iterator().next();
                            tipoTrabalhoMuscular = tiposMusculares.keySet().iterator().next();
                            modoAplicacao = modosAplicacao.keySet().iterator().next();
                            objetivo = objetivos.keySet().iterator().next();
                            observacoes = "";

                        }

                        inicioPlanoTextView.setText(inicio);
                        fimPlanoTextView.setText(fim);
                        textViewObj.setText(objetivo);
                        buttonGuardar.setText("Finalizar Plano");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showAlertDialogMessage("Info", "Não foi possivel realizar o pedido. Por favor, tente mais tarde");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                showAlertDialogMessage("Info", "Não foi possivel realizar o pedido. Por favor, tente mais tarde");
            }

        });
    }


    /**
     * Opens the general info editor with request 10000, passing the current values and addDays;
     * its answer is applied in onActivityResult.
     */
    private void setImageButtonEditGeneralInfo() {
        imageButtonEditGeneralInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent args = new Intent(getApplicationContext(), VirtualGymEditTrainPlanGeneralInfoActivity.class);

                args.putExtra("numSocio", numSocio);
                args.putExtra("numEsquema", numEsquema);
                args.putExtra("inicio", inicio);
                args.putExtra("fim", fim);
                args.putExtra("intensidade", intensidade);
                args.putExtra("metodoTreino", metodoTreino);
                args.putExtra("tipoTrabalhoMuscular", tipoTrabalhoMuscular);
                args.putExtra("modoAplicacao", modoAplicacao);
                args.putExtra("objetivo", objetivo);
                args.putExtra("observacoes", observacoes);
                args.putExtra("addDays", addDays);

                startActivityForResult(args, 10000);
            }
        });
    }


    /**
     * Informational dialog whose OK only closes it, leaving the editor open.
     */
    private void showAlertDialogMessage(String title, String message) {
        // Cria o gerador do AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //define o titulo
        builder.setTitle(title);
        //define a mensagem
        builder.setMessage(message);

        //define um botão como positivo
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        builder.setIcon(android.R.drawable.ic_dialog_alert);

        //cria o AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Success dialog: OK closes the editor through finishEditor reporting changes. The dialog
     * stays cancelable, and cancelling it leaves the editor open.
     */
    private void showAlertDialogMessage2(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Titulo
        builder.setTitle(title);

        // Mensagem
        builder.setMessage(message);

        // Botão Ok
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                finishEditor(true);
            }
        });

        // Create the AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Not cancelable, so the user must press OK; b decides whether OK also closes the editor
     * reporting no changes.
     */
    private void showAlertDialogMessageError(String title, String message, boolean b) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // titulo
        builder.setTitle(title);

        // Mensagem
        builder.setMessage(message);
        builder.setCancelable(false);

        // Butão Ok
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                if (b) {
                    finishEditor(false);
                }
            }
        });

        // Create the AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Pergunta se as alterações devem ser guardadas antes de sair do editor
     */
    public void exitDialog() {

        // Sim runs save, so a fill-order failure keeps the editor open while a server answer ends
        // in a dialog that closes it; Não discards and closes; Cancelar only dismisses.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(VirtualGymEditTrainPlanActivity.this);

        // titulo
        builder.setTitle("Sair");

        // Mensagem
        builder.setMessage("Deseja guardar as alterações ao plano de treino?\nAtenção, se escolher 'Não', todas as alterações seram descartadas!");

        // Manage Yes Button
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                save();
            }
        });

        // Manage No Button
        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finishEditor(false);
            }
        });

        // Manage Neutral Button
        builder.setNeutralButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setIcon(android.R.drawable.ic_dialog_alert);

        android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Called by AccessTokenUtilities after a refresh. With res 1 it repeats the request recorded
     * in requestToReload; with any other result it clears the training plan singleton and stored
     * session values, then closes the editor and opens the login screen.
     */
    @Override
    public void onTokenChange(Integer res) {

        if (res == 1) {

            if (requestToReload != null) {
                if (requestToReload == 1) {
                    getTrainingPlan();
                }
                if (requestToReload == 2) {
                    if (idToReload != null) {
                        getPreDefTrainingPlan(idToReload);
                    }
                    idToReload = null;
                }
                if (requestToReload == 3) {
                    save();
                }
                if ( requestToReload == 5 ) {
                    getAllAlong();
                }
                if ( requestToReload == 6 ) {
                    getDataBaseData();
                }
            }
            // Cleared after a successful refresh so a later refresh does not repeat the same
            // request.
            requestToReload = null;

        } else {

            ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();
            planoTreino.removeSingletonInstance();

            //limpa dados de sessão
            SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

            // Only the password and mTitle entries are removed; the access token and other
            // preferences stay.
            prefs.edit().remove("password").apply();
            prefs.edit().remove("mTitle").apply();

            ConstantsNew.firstTimeMenu = true;

            //Redirect user back to login screen
            Intent gotoLogin = new Intent(getApplicationContext(), VirtualGymMainLoginActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing login activity forward and finishes the
            // activities above it in the task.
            gotoLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // finishEditor sets the no-changes result before the login screen starts.
            finishEditor(false);

            startActivity(gotoLogin);
        }
    }

    /**
     * Confirmation before loading a predefined plan: Sim marks unsaved changes and calls
     * getPreDefTrainingPlan with the id, Não only closes the dialog. It cannot be cancelled with
     * back.
     */
    private void showAlertDialogPreDefAlert(String nomePlano, final Integer idPlano) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Configurar titulo, mensagem e botões de ação do AlertDialog
        builder.setTitle("Carregar Plano Predefinido");
        builder.setMessage(nomePlano + " \n\nTem a certeza que pretende carregar este plano predefinido? \n\nAtenção que todos os dados não guardados serão perdidos!");
        //define se pode cancelar
        builder.setCancelable(false);

        //define um botão como positivo
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                //marca que existem alterações por guardar
                exitDialogFlag = true;

                //pede tambem os componentes do plano
                getPreDefTrainingPlan(idPlano);
            }
        });

        //define um botão como neutral
        builder.setNeutralButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });


        AlertDialog alertDialog = builder.create();
        //exibir
        alertDialog.show();
    }

    /**
     * Returns to the caller with 60001 after creating or 60002 after updating, plus the plan id,
     * or 60003 when nothing was saved; changes is true only from the success dialog.
     */
    public void finishEditor(Boolean changes) {

        int result;
        Intent data = new Intent();

        if (changes) {
            //Existiram alterações que vão originar alterações no Plano de Treino
            if ( getLastPersonalPlan ) {
                // Stores option "2" under the plan menu title's key with an "_Option" suffix.
                prefs.edit().putString(MenuTitles.title_Plano_Treino+"_Option", "2").apply();
            }

            data.putExtra("id_planoTreino", fk_idPlanoTreino);
            if (edit) {
                result = 60002;
            } else {
                result = 60001;
            }
        } else {
            //Não existiram alterações que originem alterações no Plano de Treino
            result = 60003;
        }
        setResult(result, data);
        finish();
    }

    //Adapater do Edit Plan de Treino
    public class CustomListViewEditTrainPlanAdapter extends BaseAdapter implements View.OnTouchListener {

        /**
         * items is what the list shows; allItems stays the list passed in, the planDetails list,
         * while filterDay replaces items with a filtered copy. Until filterDay runs both name the
         * same object.
         */
        private List<SubPlanoTreino> items;
        private List<SubPlanoTreino> allItems;

        Context context;
        LayoutInflater inflater;
        Integer numSocio;

        VirtualGymEditTrainPlanActivity activity;

        private int firstPosition;
        private int lastPosition;
        private int prevPosition;

        /**
         * Wraps the given list without copying it, so changes made through the adapter are changes
         * to the plan itself.
         */
        public CustomListViewEditTrainPlanAdapter(Context context, List<SubPlanoTreino> items, Integer n, VirtualGymEditTrainPlanActivity a) {

            this.context = context;
            this.items = items;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            numSocio = n;
            activity = a;

            firstPosition = 0;
            lastPosition = items.size() - 1;
            prevPosition = -1;

            allItems = items;
        }


        public int getCount() {
            return items.size();
        }

        public SubPlanoTreino getItem(int position) {
            return items.get(position);
        }

        /**
         * The id is the position itself.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled, so every listener is set again on each call to bind it to the current
         * item and position; only the touch listener and view holder are set when a row is
         * inflated.
         */
        public View getView(final int position, View rowView, ViewGroup parent) {

            final SubPlanoTreino item = items.get(position);

            View v = rowView;
            final ViewHolder holder;

            if (rowView == null) {

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_training_plan_row, parent, false);
                v.setOnTouchListener(this);

                holder = new ViewHolder(v);
                holder.setSubPlanoTreino(item);
                v.setTag(holder);

            } else {
                v = rowView;
                holder = (ViewHolder) rowView.getTag();
            }

            // Expanded or collapsed state lives in the item, not the view, so a recycled row shows
            // the state of the item it now displays.
            if (item.isColapsed()) {

                //Esconder
                holder.linearLayoutRetracted.setVisibility(View.VISIBLE);
                holder.linearLayoutExpandaded.setVisibility(View.GONE);
                holder.textViewInfo.setVisibility(View.GONE);
                holder.textViewObs.setVisibility(View.GONE);

                holder.imageViewColapse.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_arrow_right));

            } else {

                //Mostrar
                holder.linearLayoutRetracted.setVisibility(View.GONE);
                holder.linearLayoutExpandaded.setVisibility(View.VISIBLE);
                holder.textViewInfo.setVisibility(View.VISIBLE);
                holder.textViewObs.setVisibility(View.VISIBLE);

                holder.imageViewColapse.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_arrow_down));

            }

            final ViewHolder holder2 = holder;

            holder.imageViewColapse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Toggling reads the row's current visibility and writes the new state to the
                    // item so it survives recycling.
                    if (holder2.linearLayoutRetracted.getVisibility() == View.VISIBLE) {

                        item.setColapsed(false);

                        //Mostrar
                        holder2.linearLayoutRetracted.setVisibility(View.GONE);
                        holder2.linearLayoutExpandaded.setVisibility(View.VISIBLE);
                        holder2.textViewInfo.setVisibility(View.VISIBLE);
                        holder2.textViewObs.setVisibility(View.VISIBLE);
                        holder2.imageViewColapse.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_arrow_down));

                    } else {

                        item.setColapsed(true);

                        //Esconder
                        holder2.linearLayoutRetracted.setVisibility(View.VISIBLE);
                        holder2.linearLayoutExpandaded.setVisibility(View.GONE);
                        holder2.textViewInfo.setVisibility(View.GONE);
                        holder2.textViewObs.setVisibility(View.GONE);
                        holder2.imageViewColapse.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_arrow_right));

                    }
                }
            });

            // Group classes show schedule details and no picture or edit button; every other kind
            // shows sequence and name, an exercise picture and its values.
            String className = item.getClass().getSimpleName();
            String idExercise = item.getIdExercicio();
            String url = "";
            int noExerciseId = R.drawable.no_exercise;

            StringBuilder info = new StringBuilder("");
            StringBuilder values = new StringBuilder("");

            if (className.equalsIgnoreCase("AulasGrupo")) {
                holder.textViewNome.setText(item.getNome());
                AulasGrupo m = (AulasGrupo) item;

                info.append("Hora: " + m.getHora());
                info.append("\nDuração: " + m.getDuracao());
                info.append("\nProfessor: " + m.getNickname());
                info.append("\nLocal: " + m.getLocalAtividade());

                holder.itemImageViewExercise.setVisibility(View.GONE);
                holder.imageViewEditExercise.setVisibility(View.GONE);

            } else {

                holder.textViewNome.setText(item.getSequencia() + " - " + item.getNome());

                if (className.equalsIgnoreCase("Musculacao")) {

                    // The image address is built from the exercise id and kind; the kind's own
                    // drawable shows while loading and when loading fails.
                    url = "https://media.example/images/exercises/musculacao/" + idExercise + ".png";
                    noExerciseId = R.drawable.no_musculacao;

                    // Bodybuilding keeps values in its own builder with the same text as info; for
                    // the other kinds values and info are the same builder object.
                    Musculacao m = (Musculacao) item;

                    info.append("Carga(kg): " + m.getCarga());
                    values.append("Carga(kg): " + m.getCarga());
                    info.append("\nSéries: " + m.getSeries());
                    values.append("\nSéries: " + m.getSeries());
                    info.append("\nRepetições: " + m.getRepeticoes());
                    values.append("\nRepetições: " + m.getRepeticoes());
                    info.append("\nIntervalo: " + m.getIntervalo());
                    values.append("\nIntervalo: " + m.getIntervalo());

                } else if (className.equalsIgnoreCase("TreinoFuncional")) {

                    url = "https://media.example/images/exercises/treinoFuncional/" + idExercise + ".png";
                    noExerciseId = R.drawable.no_funcional;

                    TreinoFuncional m = (TreinoFuncional) item;

                    info.append("Carga(kg): " + m.getCarga());
                    info.append("\nSéries: " + m.getSeries());
                    info.append("\nRepetições: " + m.getRepeticoes());
                    info.append("\nIntervalo: " + m.getIntervalo());
                    info.append("\nTempo/Duração: " + m.getTempo());

                    values = info;

                } else if (className.equalsIgnoreCase("CardioFitness")) {

                    url = "https://media.example/images/exercises/cardioFitness/" + idExercise + ".png";
                    noExerciseId = R.drawable.no_cardio;

                    CardioFitness m = (CardioFitness) item;

                    info.append("Tempo: " + m.getTempo());
                    info.append("\nVelocidade: " + m.getVelocidade());
                    info.append("\nInclin/Nivel: " + m.getInclinacaoNivel());
                    info.append("\nFCT: " + m.getFCT());

                    values = info;

                } else if (className.equalsIgnoreCase("Alongamentos")) {

                    url = "https://media.example/images/exercises/alongamentos/" + idExercise + ".png";
                    noExerciseId = R.drawable.no_alongamento;

                    Alongamentos m = (Alongamentos) item;

                    info.append("Tempo: " + m.getTempo());
                    info.append("\nSéries: " + m.getSeries());

                    values = info;

                }

                // Picasso loads the picture asynchronously into the row's image view; tapping it
                // opens the larger view in zoomPic.
                Picasso.get().load(url).placeholder(noExerciseId).error(noExerciseId).into(holder.itemImageViewExercise);
                final String finalUrl = url;
                final int finalNoExerciseId = noExerciseId;

                holder.itemImageViewExercise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        zoomPic(finalUrl, finalNoExerciseId);
                    }
                });

                // o arrasto é feito sempre com a linha inteira
                final View row = v;

                // Long-pressing the picture or the collapse arrow starts the same whole-row drag
                // as the list's long-click, so a row can be dragged from those spots too.
                holder.itemImageViewExercise.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {

                        //Colapsar todos os exercicios
                        colapseAll();

                        activity.initialPositon = position;
                        VirtualGymEditTrainPlanActivity.PositionOfDraggedItem = position;

                        final CustomListViewEditTrainPlanAdapter.ViewHolder vh = (CustomListViewEditTrainPlanAdapter.ViewHolder) row.getTag();

                        final int touchedX = (int) (vh.lastTouchedX + 0.5f);
                        final int touchedY = (int) (vh.lastTouchedY + 0.5f);

                        row.startDrag(null, new View.DragShadowBuilder(row) {

                            @Override
                            public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
                                super.onProvideShadowMetrics(shadowSize, shadowTouchPoint);
                                shadowTouchPoint.x = touchedX;
                                shadowTouchPoint.y = touchedY;
                            }

                            @Override
                            public void onDrawShadow(Canvas canvas) {
                                super.onDrawShadow(canvas);
                            }

                        }, row, 0);

                        return true;
                    }
                });

                // Same drag start as the picture's long-press, bound to the collapse arrow.
                holder.imageViewColapse.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {

                        //Colapsar todos os exercicios
                        colapseAll();

                        activity.initialPositon = position;
                        VirtualGymEditTrainPlanActivity.PositionOfDraggedItem = position;

                        final CustomListViewEditTrainPlanAdapter.ViewHolder vh = (CustomListViewEditTrainPlanAdapter.ViewHolder) row.getTag();

                        final int touchedX = (int) (vh.lastTouchedX + 0.5f);
                        final int touchedY = (int) (vh.lastTouchedY + 0.5f);

                        row.startDrag(null, new View.DragShadowBuilder(row) {

                            @Override
                            public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
                                super.onProvideShadowMetrics(shadowSize, shadowTouchPoint);
                                shadowTouchPoint.x = touchedX;
                                shadowTouchPoint.y = touchedY;
                            }

                            @Override
                            public void onDrawShadow(Canvas canvas) {
                                super.onDrawShadow(canvas);
                            }

                        }, row, 0);

                        return true;
                    }
                });

                // Each non-group row gets drag events itself: entering highlights it with a top
                // line and records its position in pos, exiting clears the highlight, and dropping
                // moves the dragged item.
                row.setOnDragListener(new View.OnDragListener() {

                    @Override
                    public boolean onDrag(View target, DragEvent event) {

                        int action = event.getAction();
                        ListView listView = (ListView) target.getRootView().findViewById(R.id.listExercisesListView);

                        switch (action) {
                            case DragEvent.ACTION_DROP:
                                // move o exercicio arrastado para a sequencia da linha de destino
                                Integer targetPosition = Integer.parseInt(items.get(listView.getPositionForView(target)).getSequencia());
                                // The target is the sequence number of the row under the drop, not
                                // its position; example: dropping the item with sequence 1 onto
                                // the row with sequence 4 calls changePosition with 4.
                                changePosition(items.get(activity.initialPositon), targetPosition);
                                target.setBackgroundResource(android.R.color.transparent);
                                break;
                            case DragEvent.ACTION_DRAG_ENTERED:
                                // The list view is found through the root view because the row
                                // itself does not know its position.
                                prevPosition = listView.getPositionForView(target);
                                target.setBackgroundResource(R.drawable.line_top);
                                activity.pos = listView.getPositionForView(target);
                                break;
                            case DragEvent.ACTION_DRAG_EXITED:
                                target.setBackgroundResource(android.R.color.transparent);
                                break;
                            default:
                                break;
                        }

                        return true;
                    }
                });
            }

            // Text is set for every kind; the observations line shows whatever the item holds.
            holder.textViewInfo.setText(info.toString());
            holder.textViewObs.setText("Observações: " + item.getObservacoes());

            holder.imageViewNotas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTextDialogNotes(item);
                }

            });

            // Deleting marks the plan as changed before removing the row, so leaving then prompts
            // exitDialog.
            holder.imageViewDeleteExercise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    activity.exitDialogFlag = true;
                    deleteRow(item, position);
                }
            });

            // Captured so the edit actions send the values text built above for this row.
            final StringBuilder finalValues = values;

            holder.imageViewEditExercise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (className.equalsIgnoreCase("AulasGrupo")) {
                        // Group classes send no values, only their observations, plan letter and
                        // sequence.
                        activity.editExercise(item.getNome(), "", item.getObservacoes(), Character.toString(item.getPlano()), item.getSequencia());
                    } else {
                        activity.editExercise(item.getNome(), finalValues.toString(), item.getObservacoes(), Character.toString(item.getPlano()), item.getSequencia());
                    }
                }
            });

            holder.imageViewOptions.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(activity, holder.imageViewOptions);
                    popup.getMenuInflater().inflate(R.menu.options_plan_menu, popup.getMenu());

                    // Group classes have no edit entry in the options menu.
                    if (className.equalsIgnoreCase("AulasGrupo")) {

                        popup.getMenu().removeItem(R.id.itemEdit);
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        public boolean onMenuItemClick(MenuItem menuItem) {

                            if (menuItem.getItemId() == R.id.itemDelete) {
                                activity.exitDialogFlag = true;
                                deleteRow(item, position);

                            } else if (menuItem.getItemId() == R.id.itemEdit) {

                                if (className.equalsIgnoreCase("AulasGrupo")) {
                                    activity.editExercise(item.getNome(), "", item.getObservacoes(), Character.toString(item.getPlano()), item.getSequencia());
                                } else {
                                    activity.editExercise(item.getNome(), finalValues.toString(), item.getObservacoes(), Character.toString(item.getPlano()), item.getSequencia());
                                }
                            } else if (menuItem.getItemId() == R.id.itemObs) {

                                showTextDialogNotes(item);
                            }


                            return true;
                        }
                    });

                    popup.show();
                }
            });

            return v;
        }

        /**
         * Stores the touch point on every event so a later drag can anchor the shadow under the
         * finger; returning false lets click and long-click handling go on.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ViewHolder holder = (ViewHolder) v.getTag();
            holder.lastTouchedX = event.getX();
            holder.lastTouchedY = event.getY();
            return false;
        }


        /**
         * Caches the row's child views; lastTouchedX and lastTouchedY hold the latest touch
         * position relative to the row.
         */
        public class ViewHolder {

            TextView textViewNome;
            TextView textViewInfo;
            TextView textViewObs;
            ImageButton imageViewDeleteExercise;
            ImageButton imageViewEditExercise;
            public ImageView itemImageViewExercise;
            ImageButton imageViewNotas;
            ImageButton imageViewColapse;
            ImageButton imageViewOptions;

            LinearLayout linearLayoutRetracted;
            LinearLayout linearLayoutExpandaded;

            public float lastTouchedX;
            public float lastTouchedY;

            SubPlanoTreino subPlanoTreino;

            public ViewHolder(View view) {
                textViewNome = (TextView) view.findViewById(R.id.textViewNome);
                textViewInfo = (TextView) view.findViewById(R.id.textViewInfo);
                textViewObs = (TextView) view.findViewById(R.id.textViewObs);
                imageViewDeleteExercise = (ImageButton) view.findViewById(R.id.imageViewDeleteExercise);
                imageViewEditExercise = (ImageButton) view.findViewById(R.id.imageViewEditExercise);
                itemImageViewExercise = (ImageView) view.findViewById(R.id.itemImageViewExercise);
                imageViewNotas = (ImageButton) view.findViewById(R.id.imageViewNotas);
                imageViewColapse = (ImageButton) view.findViewById(R.id.imageViewColapse);
                imageViewOptions = (ImageButton) view.findViewById(R.id.imageViewOptions);

                linearLayoutRetracted = (LinearLayout) view.findViewById(R.id.linearLayoutRetracted);
                linearLayoutExpandaded = (LinearLayout) view.findViewById(R.id.linearLayoutExpandaded);
            }

            public void setSubPlanoTreino(SubPlanoTreino s) {
                subPlanoTreino = s;
            }
        }

        /**
         * Removes the row at position from the shown items, closes the gap in sequence numbers
         * among the remaining shown items, and removes the item from allItems, which matters once
         * filterDay has made items a separate list. Example: deleting sequence 3 from 1 to 5 turns
         * 4 and 5 into 3 and 4.
         */
        public void deleteRow(SubPlanoTreino item, int position) {

            items.remove(position);

            Integer seq = Integer.parseInt(item.getSequencia());

            for (SubPlanoTreino p : items) {

                if (Integer.parseInt(p.getSequencia()) > seq) {

                    Integer n = Integer.parseInt(p.getSequencia()) - 1;
                    p.setSequencia("" + n);
                }
            }

            allItems.remove(item);

            // A removed group class also leaves groupClassesIds.
            if (item.getClass().getSimpleName().equalsIgnoreCase("AulasGrupo")) {

                activity.groupClassesIds.remove(item.getIdExercicio());
            }

            notifyDataSetChanged();
        }

        /**
         * Collapses every shown item and redraws; called when a drag starts.
         */
        public void colapseAll() {
            for (SubPlanoTreino item : items) {
                item.setColapsed(true);
            }
            notifyDataSetChanged();
        }

        /**
         * Moves item to sequence targetPos by shifting the items in between one step toward its
         * old place. Example: in 1 to 5, moving 2 to 4 turns 3 and 4 into 2 and 3 and the item
         * into 4; moving 4 to 2 turns 2 and 3 into 3 and 4.
         */
        public void changePosition(SubPlanoTreino item, Integer targetPos) {

            Integer currentPos = Integer.parseInt(item.getSequencia());

            if (targetPos > currentPos) {

                for (SubPlanoTreino p : items) {

                    Integer pos = Integer.parseInt(p.getSequencia());

                    if ( pos > currentPos && pos <= targetPos) {

                        Integer newPos = pos - 1;
                        p.setSequencia("" + newPos);
                    }
                }
            }
            if (targetPos < currentPos) {

                for (SubPlanoTreino p : items) {

                    Integer pos = Integer.parseInt(p.getSequencia());

                    if ( pos < currentPos && pos >= targetPos) {

                        Integer newPos = pos + 1;
                        p.setSequencia("" + newPos);
                    }
                }
            }

            item.setSequencia("" + targetPos);

            // Re-sorts items in SubPlanoTreino's natural order before the list is redrawn.
            Collections.sort(items);

            notifyDataSetChanged();

        }

        /**
         * Replaces items with the entries of allItems whose diaSemana equals day, or all of them
         * when day is -1; every entry of allItems is cast to a group class, so this suits only the
         * group classes adapter. deleteRow and changePosition then act on the filtered list.
         */
        public void filterDay(Integer day) {
            items = new ArrayList<>();

            for (SubPlanoTreino item : allItems) {

                AulasGrupo ag = (AulasGrupo) item;

                if (Integer.parseInt(ag.getdiaSemana()) == day || day == -1) {
                    items.add(item);
                }
            }

            notifyDataSetChanged();
        }

        //metodo chamdao para mostrar uma caixa de texto
        public void showTextDialogNotes(SubPlanoTreino item) {

            final SubPlanoTreino item2 = item;

            final EditText taskEditText = new EditText(context);

            // The text "null" counts as empty, as org.json's getString gives that text for a JSON
            // null.
            if (item2.getObservacoes().length() != 0 && !item2.getObservacoes().equals("null")) {
                taskEditText.setText(item2.getObservacoes());
            } else {
                taskEditText.setText("");
            }

            android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(activity)
                    .setTitle("Editar observações")
                    .setView(taskEditText)
                    .setPositiveButton("Guardar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the item and the list are updated here; the new text is sent
                            // with the next save.
                            String task = taskEditText.getText().toString();
                            item2.setObservacoes(task);
                            notifyDataSetChanged();
                        }
                    })
                    .setNegativeButton("Cancelar", null)
                    .create();
            dialog.show();
        }

        /**
         * Shows the exercise picture in a dialog without title, with an animated placeholder while
         * loading and the kind's drawable if loading fails.
         */
        public void zoomPic(String url, int finalNoExerciseId) {

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.zoom_pic_dialog);

            ImageView imageViewZoom = (ImageView) dialog.findViewById(R.id.imageViewZoom);
            TextView textViewZoom = (TextView) dialog.findViewById(R.id.textViewZoom);

            imageViewZoom.setVisibility(View.VISIBLE);
            textViewZoom.setVisibility(View.GONE);

            Picasso.get().load(url).error(finalNoExerciseId).placeholder(R.drawable.progress_animation).into(imageViewZoom);

            dialog.show();

        }
    }
}
