/*
 * Shows a member's own training plan in a Fragment. It fetches the plan from the REST API, puts
 * the exercises into the shared ListaPlanoTreino singleton and the plan details into the
 * "com.virtualgym" SharedPreferences. It then shows either the exercises of the chosen plan
 * letter, or, for the letter 'Z', an expandable list of group classes grouped by weekday. Control
 * starts in onCreateView, which binds the views and calls loadTrainingPlan. That request's success
 * handler runs preencherExerciciosPlanoTreino, preencherDadosPlanoTreino and getTrainingPlans in
 * that order, and getTrainingPlans sets plano and openPlans and then calls initPlan, which wires
 * the buttons and builds the list through loadListOfExercises. The load, start and finish requests
 * each check the response "status". A value outside 200–299 stores a code in requestToReload and
 * registers this fragment for a new token, and onTokenChange then repeats that request or logs the
 * user out.
 */
package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.lazyImages.LazyAdapterExeImages;
import com.belvidex.AcademiaCorpoMente.library.Alongamentos;
import com.belvidex.AcademiaCorpoMente.library.AulasGrupo;
import com.belvidex.AcademiaCorpoMente.library.CardioFitness;
import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.CustomExpandableListViewTrainingClassesAdapter;
import com.belvidex.AcademiaCorpoMente.library.CustomListViewExercisesAdapter;
import com.belvidex.AcademiaCorpoMente.library.CustomSubOptionsMenuApdater;
import com.belvidex.AcademiaCorpoMente.library.EvolucaosPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.ListaPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.Musculacao;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.SubPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.TreinoFuncional;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TokenObserver so a renewed token can repeat a failed request. Implements
 * CustomListViewExercisesAdapter.ExerciseAtivity so list rows can call registTrainingData,
 * getOpenPlans, showAlertDialogMessage and updateFinalizados on this fragment.
 */
@SuppressLint("SetTextI18n")
public class VirtualGymOwnListExercisesActivity extends Fragment implements TokenObserver, CustomListViewExercisesAdapter.ExerciseAtivity {

    /**
     * Result code that onActivityResult checks for request code 1. When an activity started with
     * request 1 returns it, the exercise list is rebuilt so newly saved evolutions appear.
     */
    public static final Integer EVOLUTIONS_EDITED = 12;
    //Declaração de objetos do tipo UI
    private TextView textViewMensagemAulas, numEsquema, inicioPlanoTextView, fimPlanoTextView;
    /**
     * novoTreinoTextView and finalizarTreinoTextView are switched by updateFinalize so that
     * exactly one of them is visible for the current plan letter.
     */
    private TextView novoTreinoTextView, finalizarTreinoTextView, exerciciosFinalizadosTextView;
    /**
     * Shows either "---" or "% M.G.: " followed by the stored body-fat value; calcularMG_Actual
     * writes it.
     */
    private TextView numIMC;
    /**
     * Gets a coloured icon from calcularMG_Actual based on sex, age and body-fat bands.
     */
    private ImageView iconIMC;
    private Button botaoMapaAulas, botaoPlanoTreino;
    /**
     * A Button used as a spinner. Its text is a label, a space and the plan letter, and several
     * click handlers read the letter back out of that text.
     */
    private Button spinnerPlanoTreino; //Spinner
    /**
     * Holds the exercise rows. onPause saves its scroll state and onResume restores it.
     */
    private ListView listViewExercises; //ListView
    /**
     * Given a weighted height in initPlan so it takes the space left by the hidden classes block.
     */
    private RelativeLayout relativeLayoutSize;
    private ImageButton imageButtonShowColorCode, imageButtonGoToData;
    private LinearLayout linearLayoutTreinoAulas, linearLayoutExpandableList, linearLayoutBirthday;
    private LinearLayout linearLayoutContainer, belowPanel;
    private ExpandableListView expandableListExercisesListView;

    /**
     * Static, so every instance of this fragment shares it. loadListOfExercises adds one per pass,
     * and the image-reload retries stop once it passes 3. Tab switches, plan choice and onResume
     * set it back to 0.
     */
    private static int contadorCarregamentos;
    /**
     * Scheme number from the "numEsquema" field of the load response; initPlan shows it as, for
     * example, "3º Esquema".
     */
    private Integer numEsquemaInt;
    /**
     * Adapter for the plain exercise list. It is recreated at the end of each loadListOfExercises
     * pass; ExercicioObserver and the finish handler refresh it.
     */
    private CustomListViewExercisesAdapter adapter;
    /**
     * The exercises of the current plan letter, taken from the singleton. loadListOfExercises
     * replaces it on each pass.
     */
    private ArrayList<SubPlanoTreino> listExercises;

    /**
     * Rows built for the current plan. ExercicioObserver walks this list to attach images that
     * arrive later.
     */
    private List<VirtualGymListExercisesActivity.ListViewItem> items;
    /**
     * Weekday headers for the classes view, in the order each day first appears in the data.
     */
    List<String> listDataHeader;
    /**
     * Maps each weekday header to the list of classes held on that day.
     */
    HashMap<String, List<VirtualGymListExercisesActivity.ListViewItemClasses>> listDataChild;
    /**
     * Shared plan store. loadTrainingPlan replaces the reference with a fresh lookup before each
     * load.
     */
    ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();
    /**
     * Current plan letter. 'Z' selects the group-classes view; any other letter selects the
     * exercise list of that plan.
     */
    private char plano;
    /**
     * Member number read from preferences in onCreateView; sent with the finish and start requests
     * and passed to the screens this fragment opens.
     */
    private String numSocio;
    /**
     * Id of the loaded training plan from the load response; sent with the start and finish
     * requests and given to the list adapter.
     */
    private Integer id_planoTreino;
    /**
     * Set to the AccessTokenUtilities instance when a response reports an error status, so this
     * fragment can register for the token callback.
     */
    private Subject mAccessTokenUtilities;
    /**
     * Each handler only has removeMessages(0) called on it.
     */
    private Handler mHandler = new Handler(), mHandler2 = new Handler();
    /**
     * Bound in importarAssets, so any read of it before that call throws NullPointerException.
     */
    SharedPreferences prefs;
    LazyAdapterExeImages lazyAdapter;
    /**
     * Names of plans that are started and not yet finished, from "getOpenPlans" in the load
     * response. isFinalize looks up the current letter here.
     */
    private ArrayList<String> openPlans;
    private int cont = 0;
    /**
     * Format "yyyy-MM-dd HH:mm:ss", built in importarAssets.
     */
    SimpleDateFormat simpleDateFormatDataBase;

    /**
     * Plan id chosen in the history screen. Once set, every later loadTrainingPlan sends it as
     * id_planoTreino.
     */
    private Integer id_planoTreinoToOpen = null;
    /**
     * Which request onTokenChange repeats after a token refresh: 1 finish, 2 load, 3 start. It is
     * cleared after a successful refresh.
     */
    private Integer requestToReload = null;
    /**
     * Shared by all requests. Each new request replaces the reference, and the response handlers
     * dismiss whichever dialog is current at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * List scroll state captured in onPause and restored in onResume.
     */
    Parcelable state;
    /**
     * Gate for initPlan (n <= 0) and loadListOfExercises (n == 0). It starts at 0, so both bodies
     * run.
     */
    int n = 0;
    /**
     * Rebuilt by getTrainingPlans as "PLANO X;" entries, then stored as the "listOfPlans"
     * preference.
     */
    StringBuilder planos;
    /**
     * Observers attached to exercises that still lack an image; kept here so they can be detached
     * before each rebuild and in onDestroy.
     */
    private List<ExercicioObserver> exercicioObservers = new ArrayList<>();

    /**
     * Binds every view field and the preferences, and adds the two image-button listeners.
     * onCreateView calls it first, because all later methods use these fields without null checks.
     */
    public void importarAssets(View therootView){
        prefs = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        belowPanel = (LinearLayout) therootView.findViewById(R.id.belowPanel);
        expandableListExercisesListView = (ExpandableListView) therootView.findViewById(R.id.expandableListExercisesListView);
        linearLayoutExpandableList = (LinearLayout) therootView.findViewById(R.id.linearLayoutExpandableList);
        linearLayoutBirthday = (LinearLayout) therootView.findViewById(R.id.linearLayoutBirthday);
        listViewExercises = (ListView) therootView.findViewById(R.id.listExercisesListView);
        numEsquema = (TextView) therootView.findViewById(R.id.numEsquemaTextView);
        inicioPlanoTextView = (TextView) therootView.findViewById(R.id.inicioPlanoTextView);
        fimPlanoTextView = (TextView) therootView.findViewById(R.id.fimPlanoTextView);
        numIMC = (TextView) therootView.findViewById(R.id.numIMCTextView);
        iconIMC = (ImageView) therootView.findViewById(R.id.iconIMCImageView);
        novoTreinoTextView = (TextView) therootView.findViewById(R.id.textviewNovoTreino);
        finalizarTreinoTextView = (TextView) therootView.findViewById(R.id.textviewFinalizarTreino);
        exerciciosFinalizadosTextView = (TextView) therootView.findViewById(R.id.textviewFinalizados);
        linearLayoutTreinoAulas = (LinearLayout) therootView.findViewById(R.id.linearLayoutTreinoAulas);
        textViewMensagemAulas = (TextView) therootView.findViewById(R.id.textViewMensagemAulas);
        spinnerPlanoTreino = (Button) therootView.findViewById(R.id.spinnerPlanoTreino);
        botaoPlanoTreino = (Button) therootView.findViewById(R.id.botaoPlanoTreino);
        botaoMapaAulas = (Button) therootView.findViewById(R.id.botaoMapaAulas);
        relativeLayoutSize = (RelativeLayout) therootView.findViewById(R.id.relativeLayoutSize);
        imageButtonGoToData = (ImageButton) therootView.findViewById(R.id.imageButtonGoToData);
        linearLayoutContainer = (LinearLayout) therootView.findViewById(R.id.linearLayoutContainer);
        imageButtonShowColorCode = (ImageButton) therootView.findViewById(R.id.imageButtonShowColorCode);

        // Pattern for full timestamps as held in the database: year-month-day then 24-hour time.
        simpleDateFormatDataBase = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        //Ir para a área de dados
        imageButtonGoToData.setOnClickListener(new View.OnClickListener() {
            // Casts the host to MainActivity; hosting this fragment in any other activity throws
            // ClassCastException on click.
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).goToTrainingData();
            }
        });

        // Opens the plan data screen with the number of exercises of each type in the shown plan.
        // Nothing happens while the singleton holds no exercises.
        imageButtonShowColorCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(planoTreino.receberTamanho() != 0) {
                    Intent listPlanDataScreen = new Intent(getContext(), VirtualGymPlanosListViewActivity.class);

                    // Takes the character at index 6 of the button text. For a text such as "PLANO
                    // A", as set by escolherTipoValor, that is 'A'. This needs the letter to sit
                    // at that index in the label.
                    char plano = spinnerPlanoTreino.getText().toString().charAt(6);

                    // Each count covers the given type within this plan letter only, so plan 'B'
                    // with 4 strength and 2 stretching exercises gives 4 and 2.
                    int numberExeTreinoFuncional = planoTreino.receberExerciciosPorTipo("TreinoFuncional", plano); //nr de exercicios de treino funcional do plano
                    int numberExeCardioFitness = planoTreino.receberExerciciosPorTipo("CardioFitness", plano); //nr de exercicios de carioFitness do plano
                    int numberExeMusculacao = planoTreino.receberExerciciosPorTipo("Musculacao", plano); //nr de exercicios de musculacao do plano
                    int numberExeAlongamento = planoTreino.receberExerciciosPorTipo("Alongamentos", plano); //nr de exercicios de alongamentos do plano


                    //Passar nr de exercicios de cada plano no intent

                    listPlanDataScreen.putExtra("numberExeTreinoFuncional",numberExeTreinoFuncional);
                    listPlanDataScreen.putExtra("numberExeCardioFitness",numberExeCardioFitness);
                    listPlanDataScreen.putExtra("numberExeMusculacao",numberExeMusculacao);
                    listPlanDataScreen.putExtra("numberExeAlongamentos",numberExeAlongamento);

                    // Passes the string "1", not a number, under "noAction".
                    listPlanDataScreen.putExtra("noAction","1");

                    // Request code 1, so a result of EVOLUTIONS_EDITED makes onActivityResult
                    // rebuild the list.
                    startActivityForResult(listPlanDataScreen,1);
                }
            }
        });
    }

    /**
     * Inflates the layout and binds the views. The container stays hidden until initPlan shows it
     * once a plan has loaded. Then it starts the plan request and sets up the sub-options menu of
     * the host activity.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_exercises_listview, container, false);
        importarAssets(rootView);
        // Kept invisible so an empty or partly filled screen is not shown while loading;
        // initNoPlan leaves it hidden.
        linearLayoutContainer.setVisibility(View.INVISIBLE);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        // An empty string when the preference is missing; it is then sent as-is in requests.
        numSocio = prefs.getString("numSocio", "");
        // Asynchronous: returns at once, and the rest of the set-up happens in the response
        // handler.
        loadTrainingPlan();

        CustomSubOptionsMenuApdater.configSubMenu((MainActivity)getActivity(), getString(R.string.sub_option_own_train_plan));

        return rootView;
    }

    /**
     * Adds the own-plan menu, whose history item is handled in onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.own_plan_menu, menu);    //Menu Resource, Menu
    }

    /**
     * The history item opens the plan history limited to this member's own plans with request code
     * 50000. Other items go to the superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = true;
        if (item.getItemId() == R.id.goToHistoric) {
            Intent goToHistoryPlan = new Intent(getActivity().getApplicationContext(), VirtualGymTrainingPlanHistoryActivity.class);
            goToHistoryPlan.putExtra("numSocio",numSocio);
            goToHistoryPlan.putExtra("myPlans",true);
            startActivityForResult(goToHistoryPlan, 50000);
        }else{
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Handles two flows. Request 1 with EVOLUTIONS_EDITED rebuilds the list. Request 50000 with
     * result 50001 means a plan was picked in history: it reloads the whole plan, opening the
     * picked one if its id came back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == EVOLUTIONS_EDITED) {
                loadListOfExercises();
            }
        }
        // 50000 matches the request code in onOptionsItemSelected; 50001 is the result code this
        // fragment expects back from the history screen.
        if(requestCode == 50000){
            if(resultCode == 50001){
                // Only the extras bundle is null-checked; the Intent itself is read without a
                // check.
                Bundle b = data.getExtras();
                if (b != null && b.containsKey("id_planoTreinoToOpen")) {
                    this.id_planoTreinoToOpen = b.getInt("id_planoTreinoToOpen");
                }
                // Runs even when no id came back, and then reloads with whatever
                // id_planoTreinoToOpen held before.
                loadTrainingPlan();
            }
        }
    }

    //METODOS PROPRIOS


    public void initNoPlan() {

        // Used when the load fails or the server has no plan. It hides the new-training action and
        // the scheme number, but the birthday check still runs.
        novoTreinoTextView.setVisibility(View.INVISIBLE);
        numEsquema.setVisibility(View.GONE);
        checkBirthdayDateOfUser();

    }

    //Função chamada para começar a preencher os dados respeitantes a um plano caso exista na BD do virtualGym
    public void initPlan() {

        // Shows the content area hidden in onCreateView, now that plan data is in the singleton
        // and preferences.
        linearLayoutContainer.setVisibility(View.VISIBLE);

        // n starts at 0, so this block runs; the same field gates loadListOfExercises.
        if (n <= 0) {
            spinnerPlanoTreino.setText(getString(R.string.training_plan_list_exercicses_label) + " " + this.plano);
            // 'Z' is the group-classes letter, so a default of 'Z' is replaced by 'A' to start on
            // the exercise list.
            if (this.plano == 'Z') {
                this.plano = 'A';
                spinnerPlanoTreino.setText(getString(R.string.training_plan_list_exercicses_label) + " A");
            }
            // Falls back to 'A' when the chosen letter has no exercises. For example, a default
            // plan 'C' with zero exercises opens plan A instead.
            if (planoTreino.receberExerciciosPorPlano(plano) == 0) {
                this.plano = 'A';
                spinnerPlanoTreino.setText(getString(R.string.training_plan_list_exercicses_label) + " A");
            }

            //Preenchimento de todos os dados de treino

            getAllImagesOfExercises();
            // Turns the integer into text such as "2º Esquema"; a null value shows "nullº
            // Esquema".
            numEsquema.setText(numEsquemaInt + "º Esquema");
            // Read from preferences that preencherDadosPlanoTreino wrote earlier in the same load.
            inicioPlanoTextView.setText(prefs.getString("inicioPlano", ""));
            fimPlanoTextView.setText(prefs.getString("fimPlano", ""));
            // Colours the end date red once it has passed.
            checkDateOfTraning();
            // Needs the "idade" and "sexo" preferences to be present when a body-fat value is
            // stored.
            calcularMG_Actual();
            checkBirthdayDateOfUser();

            // Switches back to the exercise list. It gets the plan letter back by removing the
            // label and its space from the button text, so "<label> B" gives 'B'.
            botaoPlanoTreino.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    botaoMapaAulas.setBackgroundResource(R.color.blackColor);
                    botaoPlanoTreino.setBackgroundResource(R.color.gymColor);
                    imageButtonShowColorCode.setVisibility(View.VISIBLE);
                    plano = spinnerPlanoTreino.getText().toString().replace(getString(R.string.training_plan_list_exercicses_label) + " ", "").charAt(0);
                    spinnerPlanoTreino.setVisibility(View.VISIBLE);
                    textViewMensagemAulas.setVisibility(View.INVISIBLE);
                    expandableListExercisesListView.setVisibility(View.GONE);
                    linearLayoutExpandableList.setVisibility(View.GONE);
                    listViewExercises.setVisibility(View.VISIBLE);
                    belowPanel.setVisibility(View.VISIBLE);
                    // Resets the shared pass counter so the image-reload retries start over for
                    // this view.
                    contadorCarregamentos = 0;
                    loadListOfExercises();
                }
            });
            // Switches to the group-classes view by setting the letter to 'Z', which sends
            // loadListOfExercises down the weekday-grouping branch.
            botaoMapaAulas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    botaoMapaAulas.setBackgroundResource(R.color.gymColor);
                    botaoPlanoTreino.setBackgroundResource(R.color.blackColor);
                    imageButtonShowColorCode.setVisibility(View.GONE);
                    spinnerPlanoTreino.setVisibility(View.INVISIBLE);
                    textViewMensagemAulas.setVisibility(View.VISIBLE);
                    plano = 'Z';
                    expandableListExercisesListView.setVisibility(View.VISIBLE);
                    linearLayoutExpandableList.setVisibility(View.VISIBLE);
                    listViewExercises.setVisibility(View.GONE);
                    belowPanel.setVisibility(View.GONE);
                    contadorCarregamentos = 0;
                    loadListOfExercises();
                }
            });

            // Reads "listOfPlans", for example "PLANO A;PLANO B;", and splits it into ["PLANO A",
            // "PLANO B"], since split drops trailing empty parts. An empty preference gives one
            // empty entry.
            spinnerPlanoTreino.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> planos = new ArrayList<>(Arrays.asList(prefs.getString("listOfPlans", "").split(";")));
                    escolherTipoValor(planos);
                }
            });
            //Preencher lista de exercicios
            loadListOfExercises();

            //Botoes
            novoTreinoTextView.setOnClickListener(new View.OnClickListener() {
                // Starts a new session for the current plan letter; visible only when isFinalize
                // is true.
                @Override
                public void onClick(View v) {
                    startTrainingPlanRequest();
                }
            });


            // Asks for confirmation and then finishes the current plan letter on the server.
            finalizarTreinoTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalizeTrainingPlanRequest();
                }
            });

            //array de aulas
            listExercises = planoTreino.receberListaExercicios('Z');

            //Esconder bloco de aulas
            botaoMapaAulas.setVisibility(View.GONE);
            // Both tab buttons and the classes block are hidden here. listExercises now holds the
            // 'Z' entries until the next loadListOfExercises replaces it.
            botaoPlanoTreino.setVisibility(View.GONE);

            linearLayoutTreinoAulas.setVisibility(View.GONE);
            // Height 0 with weight 8.4 lets the parent LinearLayout size this area by weight in
            // place of the hidden classes block.
            relativeLayoutSize.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 8.4f));


            // Must run after getTrainingPlans has filled openPlans; isFinalize reads it.
            updateFinalize();
            // Dismisses the dialog shown by loadTrainingPlan; success reaches this line through
            // getTrainingPlans.
            progressDialog.dismiss();
        }
    }

    /**
     * The new-training action is shown when the current letter is not open; the finish action is
     * shown while it is open.
     */
    public void updateFinalize(){
        if(isFinalize()){
            novoTreinoTextView.setVisibility(View.VISIBLE);
            finalizarTreinoTextView.setVisibility(View.GONE);
        }else{
            novoTreinoTextView.setVisibility(View.GONE);
            finalizarTreinoTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a yes/no dialog. "Yes" posts the plan id and letter to finishTrainingPlanOfClient. On
     * success it removes the letter from openPlans, updates the buttons and lists any goals
     * reached. An error status starts a token refresh that calls this method again.
     */
    public void finalizeTrainingPlanRequest(){
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.finalize_train_confirm_dialog_title)
                .setMessage(R.string.finalize_train_confirm_dialog_message)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // If showing the dialog throws, progressDialog keeps its previous
                            // value, and the handlers below dismiss that one.
                            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.saving_train_data_progress_message));
                        }
                        catch (Exception ex){}

                        // Stays null if building the JSON or the entity fails; the post is still
                        // sent with it.
                        StringEntity entity = null;
                        JSONObject jsonParams = new JSONObject();

                        try {
                            getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
                            // The body looks like {"id_planoTreino": 57, "plano": "B"}; the member
                            // number goes in the query string instead.
                            jsonParams.put("id_planoTreino", id_planoTreino);
                            jsonParams.put("plano", "" + plano);

                            entity = new StringEntity(jsonParams.toString(), "UTF-8");
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                        // Falls back to the literal "accessToken" when no token is stored, which
                        // the server is then expected to reject with an error status.
                        RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

                        RestClient.postJson(getActivity(), Constants.BASE_URL, "api.php?method=finishTrainingPlanOfClient&fk_numSocio=" + numSocio, entity, new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                // Dismissed before checking the status, so a token refresh starts
                                // with no dialog showing from this request.
                                progressDialog.dismiss();
                                String stringResponse = "";
                                //Valida resposta
                                try {
                                    // If decoding fails, stringResponse stays empty and the JSON
                                    // parsing below fails into its catch.
                                    stringResponse = new String(response, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                    //gets error while parsing the response
                                }

                                //verifica se existe algum erro, como por exemplo o token que esta caduco que nos obriga a pedir um novo token
                                try {
                                    JSONObject jsonResponse = new JSONObject(stringResponse);

                                    // A reply without "status" skips this check. A status such as
                                    // 401 sets requestToReload to 1, so onTokenChange shows this
                                    // confirmation again once a new token exists.
                                    if (jsonResponse.has("status")) {
                                        if (jsonResponse.getInt("status")<200 ||  jsonResponse.getInt("status") > 299) {

                                            //Foi detetado um erro
                                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                                            mAccessTokenUtilities.registerObserver(VirtualGymOwnListExercisesActivity.this);
                                            VirtualGymOwnListExercisesActivity.this.requestToReload = 1;
                                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog);
                                            // Stops here so the success fields of an error reply
                                            // are not read.
                                            return;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    //gets error while parsing the response
                                }


                                try {
                                    JSONObject json = new JSONObject(stringResponse);

                                    // The flag arrives as a string: "0" shows an error toast, "1"
                                    // is success, and any other number does nothing.
                                    if (Integer.parseInt(json.getString("successFinishTrainingPlanOfClient")) == 0) {
                                        Toast.makeText(getActivity().getBaseContext(), R.string.finalize_train_error_toast_message, Toast.LENGTH_LONG).show();
                                    } else if (Integer.parseInt(json.getString("successFinishTrainingPlanOfClient")) == 1) {

                                        // Removing the letter makes isFinalize true, so
                                        // updateFinalize shows the new-training action again.
                                        openPlans.remove(String.valueOf(plano));
                                        updateFinalize();
                                        // The adapter gets open plans through getOpenPlans, which
                                        // returns this same list object, so it sees the removal.
                                        adapter.notifyDataSetChanged();

                                        Toast.makeText(getActivity(), getString(R.string.finalize_train_success_toast_message1) + plano + getString(R.string.finalize_train_success_toast_message2), Toast.LENGTH_LONG).show();

                                        // Goals reached
                                        JSONObject resObj = new JSONObject(stringResponse);
                                        // Read from a second parse of the same reply. If
                                        // "goalsReached" is missing, getJSONArray throws and the
                                        // catch below shows the saving-error toast after the
                                        // success toast.
                                        JSONArray json_arrayGoals = resObj.getJSONArray("goalsReached");

                                        // Keyed by goal name, so two entries with the same name
                                        // keep only the last days value, and iteration order
                                        // follows the HashMap, not the reply.
                                        HashMap<String, String> arrayGoals = new HashMap<String, String>();

                                        if (json_arrayGoals != null) {
                                            for (int i = 0; i < json_arrayGoals.length(); i++) {
                                                JSONObject json_goals = json_arrayGoals.getJSONObject(i);

                                                String nomeMeta = json_goals.getString("nomeMeta");
                                                String diffDays = json_goals.getString("diffDays");

                                                // An empty or "null" days value counts as 0, which
                                                // picks the message without a number below.
                                                if (diffDays.length() == 0 || diffDays.equals("null")) {
                                                    diffDays = "0";
                                                }
                                                arrayGoals.put(nomeMeta, diffDays);
                                            }
                                        }

                                        // With no goals nothing more is shown. One goal uses the
                                        // singular heading; several use the plural heading plus a
                                        // blank line.
                                        if (arrayGoals.size() != 0) {
                                            StringBuilder msgMeta = new StringBuilder();

                                            if (arrayGoals.size() == 1) {
                                                msgMeta.append(VirtualGymOwnListExercisesActivity.this.getString(R.string.goalReached_message));
                                            } else {
                                                msgMeta.append(VirtualGymOwnListExercisesActivity.this.getString(R.string.goalsReached_message)).append("\n\n");
                                            }

                                            for (Map.Entry<String, String> entry : arrayGoals.entrySet()) {
                                                String key = entry.getKey();
                                                String value = entry.getValue();

                                                // A value of 0 gives name + message2. Any other
                                                // value gives name + message3 + days + message4 and
                                                // a new line; for example "Peso" with "5" puts 5
                                                // between the two text parts.
                                                if (Integer.parseInt(value) == 0) {
                                                    // A "- " bullet is added only when more than one
                                                    // goal is listed.
                                                    if (arrayGoals.size() > 1) {
                                                        msgMeta.append("- ");
                                                    }
                                                    msgMeta.append(key).append(VirtualGymOwnListExercisesActivity.this.getString(R.string.goalsReached_message2));
                                                } else {
                                                    if (arrayGoals.size() > 1) {
                                                        msgMeta.append("- ");
                                                    }
                                                    msgMeta.append(key).append(VirtualGymOwnListExercisesActivity.this.getString(R.string.goalsReached_message3)).append(value).append(VirtualGymOwnListExercisesActivity.this.getString(R.string.goalsReached_message4)).append("\n");
                                                }
                                            }

                                            // Shown with the OK-only dialog from
                                            // showAlertDialogMessage.
                                            showAlertDialogMessage(VirtualGymOwnListExercisesActivity.this.getString(R.string.goalsReached_title), msgMeta.toString());
                                        }

                                    }
                                } catch (JSONException e) {
                                    // Any missing key or malformed reply after the status check
                                    // ends here with the saving-error toast.
                                    Toast.makeText(getActivity().getBaseContext(), R.string.error_saving_train_data_toast_message, Toast.LENGTH_LONG).show();
                                    //gets error while parsing the response
                                }
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                //O pedido ao rest teve um erro, vamos retornar um erro  no recebimento
                                progressDialog.dismiss();
                                // Network or HTTP failure: no retry and no token refresh, only a
                                // toast.
                                Toast.makeText(getActivity().getBaseContext(), R.string.error_saving_train_data_toast_message, Toast.LENGTH_LONG).show();
                            }

                        });
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    /**
     * Posts the member number, plan id and letter to startTrainningPlan. On a success flag of 1 it
     * reloads the whole plan so openPlans and the buttons show the started session. An error
     * status sets requestToReload to 3 and refreshes the token.
     */
    public void startTrainingPlanRequest() {
        try {
            // Failures to show the dialog are ignored, as in the finish request.
            progressDialog = ProgressDialog.show(getActivity(),"",getString(R.string.saving_train_data_progress_message));
        }
        catch (Exception e){}

        // For example {"numSocio": "123", "id_planoTreino": 57, "plano": "A"}.
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("numSocio",numSocio);
            jsonInput.put("id_planoTreino",id_planoTreino);
            jsonInput.put("plano",String.valueOf(plano));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(jsonInput.toString(),"UTF-8");

        RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

        // Uses the FacebookSdk application context as the request context instead of the
        // fragment's activity.
        RestClient.postJson(FacebookSdk.getApplicationContext(), Constants.BASE_URL, "api.php?method=startTrainningPlan", entity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String stringResponse = "";
                //Valida resposta
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    //gets error while parsing the response
                }

                // The outer catch takes any exception, including a bad number in the success flag,
                // and turns it into the start-error toast.
                try {
                    try {
                        JSONObject jsonResponse = new JSONObject(stringResponse);

                        if (jsonResponse.has("status")) {
                            // A status outside 200–299 sets requestToReload to 3, so onTokenChange
                            // calls startTrainingPlanRequest again with the new token.
                            if (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299) {
                                //Foi detetado um erro

                                mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                                mAccessTokenUtilities.registerObserver(VirtualGymOwnListExercisesActivity.this);
                                VirtualGymOwnListExercisesActivity.this.requestToReload = 3;
                                ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog);
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        //gets error while parsing the response
                    }

                    JSONObject resObj = new JSONObject(stringResponse);
                    // The flag arrives as a string and is parsed; a non-numeric value throws and
                    // lands in the outer catch.
                    int res = Integer.parseInt(resObj.getString("successStartTrainningPlan"));

                    // The dialog is dismissed before loadTrainingPlan shows its own.
                    if (res == 1) {
                        progressDialog.dismiss();
                        loadTrainingPlan();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity().getBaseContext(), R.string.error_starting_train_data_toast_message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(getActivity().getBaseContext(), R.string.error_starting_train_data_toast_message, Toast.LENGTH_LONG).show();
                }

            }

            // Network failure: dismiss the dialog and show the start-error toast; nothing is
            // retried.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progressDialog.dismiss();
                Toast.makeText(getActivity().getBaseContext(), R.string.error_starting_train_data_toast_message, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * True when the current letter is not open. For example, openPlans ["A", "C"] with plano 'B'
     * gives true. openPlans must already be set by getTrainingPlans, or this throws
     * NullPointerException.
     */
    public boolean isFinalize(){
        return !openPlans.contains(String.valueOf(plano));
    }

    /**
     * Rebuilds the list each time the fragment resumes, so data changed by other screens appears.
     * It reattaches the adapter and restores the scroll position saved in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Also runs on the first resume, before the plan request has answered, using whatever the
        // singleton and plano hold at that moment.
        loadListOfExercises();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            listViewExercises.setAdapter(adapter);
            // state is null until onPause has run once.
            if (state != null) {
                listViewExercises.onRestoreInstanceState(state);
            }
        }
        // Reset after the rebuild so later tab switches start with fresh retries.
        contadorCarregamentos = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Captured here and given back in onResume.
        state = listViewExercises.onSaveInstanceState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches image observers so exercises kept in the singleton no longer refer to this
        // destroyed fragment.
        removeExercicioObservers();
    }

    /**
     * Unregisters each observer from the exercise it watches, then empties the list. This stops
     * old observers from writing images into rows of a list that has been rebuilt.
     */
    private void removeExercicioObservers() {
        for (ExercicioObserver o : exercicioObservers) {
            o.exec.deleteObserver(o);
        }
        exercicioObservers.clear();
    }


    @SuppressLint("SimpleDateFormat")
    public void checkDateOfTraning() {
        // Clears any pending message 0 on the second handler.
        mHandler2.removeMessages(0);
        // fimPlano must be "yyyy-MM-dd"; a trailing time part is ignored by parse.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date strDate = null;

        //DATA PLANO DE TREINO CONVERSAO****
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

        try {
            // An empty or malformed end date throws ParseException, leaves strDate null and skips
            // the colour change.
            strDate = sdf.parse(sharedPreferences.getString("fimPlano", ""));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date DataActual = new Date();
        // The parsed date is midnight at the start of the end day, so the text already turns red
        // during the end day itself. Nothing here sets it back to another colour.
        if (strDate != null && DataActual.after(strDate)) {
            fimPlanoTextView.setTextColor(Color.RED);
        }
    }

    /**
     * Simple modal dialog with a title, a message, an alert icon and an OK button that only closes
     * it. The adapter and goal messages use it too.
     */
    @Override
    public void showAlertDialogMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);

        // The OK listener has an empty body; the dialog closes on its own when the button is
        // pressed.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {// define o botão como OK
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    //Passa informação para a aplicação
    @Override
    public void registTrainingData(VirtualGymListExercisesActivity.ListViewItem item) {

        // Opens the data-entry screen for a tapped exercise with its name, id, member number, type
        // label, plan letter and sequence. It uses request code 1 so saved evolutions can trigger
        // a rebuild.
        Intent insertDataScreen = new Intent(getActivity().getApplicationContext(), VirtualGymInsertDataActivity.class);

        insertDataScreen.putExtra("nomeExercicio", item.title);

        // Looks up the id by exercise name; if no match is found, the extra is left out.
        String idExercicio = planoTreino.receberIdExerciciosPorNome(item.title); //receber string do id que está no object
        if (idExercicio != null) {
            insertDataScreen.putExtra("idExercicio", idExercicio);
        }

        // The member number is added here even if the type check below then returns without
        // opening anything.
        insertDataScreen.putExtra("numSocio", numSocio);

        //Condicionais para o tipo atividade
        switch (item.typePlan) {
            // The type comes from the class simple name stored in the row and is mapped to an
            // upper-case label.
            case "TreinoFuncional":
                insertDataScreen.putExtra("tipoPlanoTreino", "TREINO FUNCIONAL");
                break;
            case "Musculacao":
                insertDataScreen.putExtra("tipoPlanoTreino", "MUSCULAÇÃO");
                break;
            case "CardioFitness":
                insertDataScreen.putExtra("tipoPlanoTreino", "CARDIO FITNESS");
                break;
            // Alongamentos and any other type return here, so no data-entry screen opens for them.
            default:
                return;
        }
        char plano = item.plano;
        String sequence = item.sequence;

        // Put as a char extra, so the receiving screen must read it with getCharExtra.
        insertDataScreen.putExtra("plano", plano);
        insertDataScreen.putExtra("sequence", sequence);

        // Same request code as the plan data screen, so EVOLUTIONS_EDITED from here also rebuilds
        // the list.
        startActivityForResult(insertDataScreen, 1);
    }

    @Override
    public void updateFinalizados() {

    }

    /**
     * Compares today's day and month with the start of "dataDeNascimento", for example
     * "07-03-1990" against today "07-03". On a match it shows the birthday background and a
     * congratulations dialog. Any value that does not split into numeric day and month parts
     * throws inside the try, and the catch clears the background.
     */
    @SuppressLint("SimpleDateFormat")
    public void checkBirthdayDateOfUser() {
        //dd-MM conversao para numeros

        try {
            // "dd-MM" gives today as day then month, so index 0 is the day and index 1 the month
            // after splitting.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM");
            String currentDate = simpleDateFormat.format(new Date());

            // Falls back to "-" when no birth date is stored, which fails the numeric parse below.
            String birthdayDate = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("dataDeNascimento", "-");
            String[] arrayCurrentDate = new String[2];
            String[] arrayBirthdayDate = new String[2];

            // In the else case both arrays keep null entries, so parseInt below throws and the
            // outer catch runs.
            if (currentDate.contains("-") && birthdayDate.contains("-")) {
                arrayCurrentDate = currentDate.split("-");
                arrayBirthdayDate = birthdayDate.split("-");
            } else {
                linearLayoutBirthday.setBackgroundResource(0);
            }

            // Cleared first, so a background left from a previous day is removed when there is no
            // match.
            linearLayoutBirthday.setBackgroundResource(0);
            // Both day and month must match; the year part of the birth date is never compared.
            if (Integer.parseInt(arrayCurrentDate[1]) == Integer.parseInt(arrayBirthdayDate[1]) && Integer.parseInt(arrayCurrentDate[0]) == Integer.parseInt(arrayBirthdayDate[0])) {
                //verifica a data de nascimento e caso se coincida apresenta o aniversariante
                linearLayoutBirthday.setBackgroundResource(R.drawable.background_parabens);
                try {
                    // Wrapped separately so a dialog failure keeps the birthday background already
                    // set.
                    showAlertDialogMessage(getString(R.string.congrats), getString(R.string.congrats_message1) + "\n\nAcademiaCorpoMente" + getString(R.string.congrats_message2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            linearLayoutBirthday.setBackgroundResource(0);
        }
    }

    public void getAllImagesOfExercises() {
        lazyAdapter = new LazyAdapterExeImages(getActivity(), planoTreino, null, null);
    }

    /**
     * Picks a colour icon from stored sex, age and body-fat percent using five age bands (under
     * 26, 36, 46, 56, then older) with four upper limits each. Limits are inclusive. For example,
     * a man aged 30 with 21.5 is in the under-36 band: above 20 and at most 22, so yellow. A woman
     * aged 40 with 30 is in the under-46 band: above 29 and at most 32, so yellow.
     */
    public void calcularMG_Actual() {
        SharedPreferences prefs = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

        String massa_gorda = prefs.getString("massa_gorda", "");

        // "---" is the placeholder preencherDadosPlanoTreino stores when the server sends null;
        // with it no icon is chosen.
        if (massa_gorda == null || massa_gorda.isEmpty() || massa_gorda.equalsIgnoreCase("---") || massa_gorda.equalsIgnoreCase("null")) {
            numIMC.setText("---");
            return;
        } else {
            numIMC.setText("% M.G.: " + massa_gorda);
        }

        // The stored value must parse as a float, for example "18.5".
        float val_MG_atual = Float.parseFloat(massa_gorda);

        // "idade" must be a whole number; an empty or missing value makes parseInt throw out of
        // this method.
        int age = Integer.parseInt(prefs.getString("idade", ""));

        // Only "M" or "m" selects the male table; any other value, including a missing one, uses
        // the female table.
        if (prefs.getString("sexo", "").equalsIgnoreCase("M")) {

            if (age < 26) {

                // Male, under 26: up to 10 blue, 16 green, 20 yellow, 24 orange, above 24 red.
                if (val_MG_atual <= 10) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_blue));
                } else if (val_MG_atual <= 16) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_green));
                } else if (val_MG_atual <= 20) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_yellow));
                } else if (val_MG_atual <= 24) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_orange));
                } else {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_red));
                }
            } else if (age < 36) {

                // Male, 26 to 35: up to 15 blue, 20 green, 22 yellow, 24 orange, above 24 red.
                if (val_MG_atual <= 15) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_blue));
                } else if (val_MG_atual <= 20) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_green));
                } else if (val_MG_atual <= 22) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_yellow));
                } else if (val_MG_atual <= 24) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_orange));
                } else {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_red));
                }
            } else if (age < 46) {

                // Male, 36 to 45: up to 18 blue, 23 green, 25 yellow, 29 orange, above 29 red.
                if (val_MG_atual <= 18) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_blue));
                } else if (val_MG_atual <= 23) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_green));
                } else if (val_MG_atual <= 25) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_yellow));
                } else if (val_MG_atual <= 29) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_orange));
                } else {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_red));
                }
            } else if (age < 56) {

                // Male, 46 to 55: up to 20 blue, 25 green, 27 yellow, 30 orange, above 30 red.
                if (val_MG_atual <= 20) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_blue));
                } else if (val_MG_atual <= 25) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_green));
                } else if (val_MG_atual <= 27) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_yellow));
                } else if (val_MG_atual <= 30) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_orange));
                } else {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_red));
                }
            } else {

                // Male, 56 and over: up to 21 blue, 25 green, 27 yellow, 30 orange, above 30 red.
                if (val_MG_atual <= 21) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_blue));
                } else if (val_MG_atual <= 25) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_green));
                } else if (val_MG_atual <= 27) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_yellow));
                } else if (val_MG_atual <= 30) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_orange));
                } else {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_red));
                }
            }
        } else {

            // Female bands sit higher than the male ones at every age; for example, under 26 blue
            // reaches 19 instead of 10.
            if (age < 26) {

                // Female, under 26: up to 19 blue, 25 green, 28 yellow, 31 orange, above 31 red.
                if (val_MG_atual <= 19) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_blue));
                } else if (val_MG_atual <= 25) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_green));
                } else if (val_MG_atual <= 28) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_yellow));
                } else if (val_MG_atual <= 31) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_orange));
                } else {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_red));
                }
            } else if (age < 36) {

                if (val_MG_atual <= 20) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_blue));
                } else if (val_MG_atual <= 25) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_green));
                } else if (val_MG_atual <= 29) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_yellow));
                } else if (val_MG_atual <= 33) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_orange));
                } else {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_red));
                }
            } else if (age < 46) {

                if (val_MG_atual <= 23) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_blue));
                } else if (val_MG_atual <= 29) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_green));
                } else if (val_MG_atual <= 32) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_yellow));
                } else if (val_MG_atual <= 36) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_orange));
                } else {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_red));
                }
            } else if (age < 56) {

                if (val_MG_atual <= 25) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_blue));
                } else if (val_MG_atual <= 31) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_green));
                } else if (val_MG_atual <= 34) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_yellow));
                } else if (val_MG_atual <= 38) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_orange));
                } else {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_red));
                }
            } else {

                if (val_MG_atual <= 26) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_blue));
                } else if (val_MG_atual <= 32) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_green));
                } else if (val_MG_atual <= 35) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_yellow));
                } else if (val_MG_atual <= 38) {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_orange));
                } else {
                    iconIMC.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_red));
                }
            }
        }
    }

    /**
     * Shows a blocking dialog and resets the plan singleton. It then requests the plan by member
     * number, type 2 and, if one was chosen in history, plan id. The success handler fills the
     * singleton and preferences in three stages; any failure ends in initNoPlan.
     */
    public void loadTrainingPlan() {

        progressDialog = ProgressDialog.show(getActivity(), "Aguarde!", "Estamos a carregar informações do plano de treino...");
        // The field is read again after removeSingletonInstance, so it points at the instance
        // getSingletonInstance now returns and not the one just removed.
        planoTreino.removeSingletonInstance();
        planoTreino = ListaPlanoTreino.getSingletonInstance();

        RequestParams params = new RequestParams();
        // Reads the member number again from preferences instead of the numSocio field.
        params.put("numSocio", prefs.getString("numSocio", ""));
        // Plan type 2 is sent on every load from this screen.
        params.put("fk_idTipoPlanoTreino", 2);
        if (this.id_planoTreinoToOpen != null) {
            params.put("id_planoTreino", this.id_planoTreinoToOpen);
        }

        // Uses getContext here while the other requests use getActivity; both come from the host
        // of this fragment.
        RestClient.currentToken = getContext().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

        RestClient.get("api.php?method=getTrainingPlanInformationById", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String stringResponse = "";
                //Valida resposta
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    //gets error while parsing the response
                }

                //verifica se existe algum erro, como por exemplo o token que esta caduco que nos obriga a pedir um novo token
                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);

                    // A status outside 200–299 sets requestToReload to 2, so onTokenChange calls
                    // this method again once the token is renewed.
                    if (jsonResponse.has("status")) {
                        if (jsonResponse.getInt("status")<200 ||  jsonResponse.getInt("status") > 299) {
                            //Foi detetado um erro

                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymOwnListExercisesActivity.this);
                            VirtualGymOwnListExercisesActivity.this.requestToReload = 2;
                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    //gets error while parsing the response
                }

                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);

                    // getInt throws if the flag is missing, which sends control to the catch and
                    // initNoPlan.
                    Integer res = jsonResponse.getInt("successGetLastTrainingPlanForClientOrEmployee");

                    if (res == 1) {

                        // Stored before parsing the parts, so the start and finish requests can
                        // use the id even if later stages fail.
                        VirtualGymOwnListExercisesActivity.this.id_planoTreino = jsonResponse.getInt("id_planoTreino");
                        VirtualGymOwnListExercisesActivity.this.numEsquemaInt = jsonResponse.getInt("numEsquema");

                        // Subplano treino extract data
                        boolean passed = preencherExerciciosPlanoTreino(stringResponse);
                        if (passed) {
                            // TrainingPlan extract data
                            passed = preencherDadosPlanoTreino(stringResponse);
                        }
                        if (passed) {
                            // get numbers of training plans
                            passed = getTrainingPlans(stringResponse);
                        }
                        // When a stage fails, the exercises already inserted into the singleton
                        // stay there, and the no-plan layout is shown over them.
                        if (passed == false) {
                            VirtualGymOwnListExercisesActivity.this.initNoPlan();
                            progressDialog.dismiss();
                        }
                    } else {
                        // no plans in db
                        VirtualGymOwnListExercisesActivity.this.initNoPlan();
                        // A flag other than 1 means no plan was found for this member.
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    //gets error while parsing the response
                    VirtualGymOwnListExercisesActivity.this.initNoPlan();
                    progressDialog.dismiss();
                }

            }

            // A network failure shows the no-plan layout without any message.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                //O pedido ao rest teve um erro, vamos retornar um erro  no recebimento
                progressDialog.dismiss();
                // Called after the dismiss, so the screen is already unblocked while the layout is
                // adjusted.
                VirtualGymOwnListExercisesActivity.this.initNoPlan();

            }

        });
    }

    /**
     * Reads the "user" array into typed plan entries, using the numeric typePlan to pick the
     * class. It attaches each entry's last records, video, finished flag and exercise id. It then
     * groups the "evolutionsTypes" rows by training group into the singleton. Any missing key ends
     * parsing with false, and entries inserted before that point stay in the singleton.
     */
    public boolean preencherExerciciosPlanoTreino(String stringResponse) {

        try {
            JSONObject resObj = new JSONObject(stringResponse);
            //Get plans
            JSONArray json_planData = resObj.getJSONArray("user");
            for (int i = 0; i < json_planData.length(); i++) {
                JSONObject json_plano = json_planData.getJSONObject(i);

                SubPlanoTreino subPlanoTreino = null;
                // typePlan arrives as a string and is parsed; codes 1 to 5 map to the cases below,
                // and any other number inserts nothing.
                switch (Integer.parseInt(json_plano.getString("typePlan"))) {

                    case 1: // TreinoFuncional
                        // Each constructor gets an empty string in one position, for every type.
                        subPlanoTreino = new TreinoFuncional(json_plano.getString("plano").charAt(0), json_plano.getString("nome"), json_plano.getString("sequencia"), json_plano.getString("series"), json_plano.getString("carga"), json_plano.getString("repeticoes"), json_plano.getString("intervalo"), "", json_plano.getString("especificacao"), json_plano.getString("id"), json_plano.getString("descricao"), json_plano.getString("tempo"), json_plano.getString("observacoes"), json_plano.getString("regCarga"), json_plano.getString("regRepeticoes"));
                        planoTreino.insereExercicio(subPlanoTreino);
                        break;
                    case 2: // CardioFitness
                        subPlanoTreino = new CardioFitness(json_plano.getString("plano").charAt(0), json_plano.getString("nome"), json_plano.getString("sequencia"), json_plano.getString("tempo"), json_plano.getString("velocidade"), json_plano.getString("inclinacaoNivel"), json_plano.getString("FCT"), "", json_plano.getString("especificacao"), json_plano.getString("id"), json_plano.getString("observacoes"), json_plano.getString("regDistancia"), json_plano.getString("regCalorias"), json_plano.getString("regFC"));
                        planoTreino.insereExercicio(subPlanoTreino);
                        break;
                    case 3: // Musculacao
                        subPlanoTreino = new Musculacao(json_plano.getString("plano").charAt(0), json_plano.getString("nome"), json_plano.getString("sequencia"), json_plano.getString("series"), json_plano.getString("carga"), json_plano.getString("repeticoes"), json_plano.getString("intervalo"), "", json_plano.getString("especificacao"), json_plano.getString("id"), json_plano.getString("descricao"), json_plano.getString("id_along"), json_plano.getString("numeroMaq"), json_plano.getString("observacoes"), json_plano.getString("regCarga"), json_plano.getString("regCargaRM"));
                        planoTreino.insereExercicio(subPlanoTreino);
                        break;
                    case 4: // Alongamento
                        subPlanoTreino = new Alongamentos(json_plano.getString("plano").charAt(0), json_plano.getString("nome"), json_plano.getString("sequencia"), json_plano.getString("series"), json_plano.getString("tempo"), "", json_plano.getString("especificacao"), json_plano.getString("id"), json_plano.getString("descricao"), json_plano.getString("observacoes"));
                        planoTreino.insereExercicio(subPlanoTreino);
                        break;
                    case 5: // Aulas grupo
                        // Group classes are always filed under plan 'Z', whatever "plano" the
                        // server sends, which is how the classes view finds them.
                        subPlanoTreino = new AulasGrupo('Z', json_plano.getString("nome"), json_plano.getString("sequencia"), json_plano.getString("dia_semana"), json_plano.getString("hora"), json_plano.getString("duracao"), json_plano.getString("gasto_calorico"), json_plano.getString("localAtividade"), json_plano.getString("nickname"), json_plano.getString("numFuncionario"), json_plano.getString("nome_imagem"), json_plano.getString("descricao_breve"), json_plano.getString("code"), json_plano.getString("lotacaoTotal"), json_plano.getString("especificacao"), json_plano.getString("id"), json_plano.getString("observacoes"));
                        planoTreino.insereExercicio(subPlanoTreino);
                        break;
                    default:
                        break;
                }

                //Last Records
                JSONArray lastRecord = json_plano.getJSONArray("lastRecords");

                // "lastRecords" is read for every row, including unknown types, so a row without
                // it stops the whole parse. For unknown types the records are not stored.
                if (subPlanoTreino != null) {

                    for (int j = 0; j < lastRecord.length(); j++) {

                        // Each record keeps the evolution type and group ids, so the list rows can
                        // show the last value entered per measurement.
                        JSONObject row = (JSONObject) lastRecord.get(j);

                        subPlanoTreino.addLastRecord(new SubPlanoTreino.Record(row.getInt("id"),
                                row.getInt("fk_idRelacaoEvolucaoGruposTreino"),
                                row.getString("registo"),
                                row.getInt("idEvolucoesTreino"),
                                row.getString("descricao"),
                                row.getString("iconName"),
                                row.getString("abreviatura")));
                    }

                    subPlanoTreino.setVideo(json_plano.getString("video"));

                    // Only the exact string "1" counts as finished.
                    subPlanoTreino.setFinalizado(json_plano.getString("finalizado").equals("1"));

                    // id_planoExercicio must be numeric; a non-numeric value throws
                    // NumberFormatException, which the JSONException catch does not handle.
                    subPlanoTreino.setId_planoExercicio(Integer.parseInt(json_plano.getString("id_planoExercicio")));
                }
            }

            JSONArray evolutionsTypes = resObj.getJSONArray("evolutionsTypes");

            // Rows with group ids 3, 3, 5 become {3: [row1, row2], 5: [row3]}, keeping reply order
            // within each group.
            HashMap<Integer, ArrayList<EvolucaosPlanoTreino>> aux = new HashMap<>();

            for (int i = 0; i < evolutionsTypes.length(); i++) {

                JSONObject row = evolutionsTypes.getJSONObject(i);

                Integer idGruposPlanoTreino = row.getInt("idGruposPlanoTreino");

                EvolucaosPlanoTreino aux2 = new EvolucaosPlanoTreino(row.getInt("idRelacaoEvolucaoGruposTreino"),
                        idGruposPlanoTreino,
                        row.getString("descricaoGrupoTreino"),
                        row.getString("chartIndex"),
                        row.getInt("idEvolucoesTreino"),
                        row.getString("descricao"),
                        row.getString("iconName"),
                        row.getString("abreviatura"),
                        row.getString("tipoResposta"),
                        row.getString("regex"));

                // Creates the list the first time a group id is seen, then appends to it.
                if (aux.containsKey(idGruposPlanoTreino)) {

                    aux.get(idGruposPlanoTreino).add(aux2);
                } else {
                    aux.put(idGruposPlanoTreino, new ArrayList<EvolucaosPlanoTreino>());
                    aux.get(idGruposPlanoTreino).add(aux2);
                }
            }

            // Replaces the evolution map of the singleton as a whole.
            planoTreino.setEvolucoesPlanoTreino(aux);

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            //gets error while parsing the response
            return false;
        }
    }

    /**
     * Copies the plan header fields into preferences so other screens and initPlan can read them.
     * Each row of "getDataTrainingPlan" overwrites the same keys, so the last row wins. Returns
     * false if any required field is missing.
     */
    public boolean preencherDadosPlanoTreino(String stringResponse) {

        try {
            JSONObject resObj = new JSONObject(stringResponse);
            // TrainingPlan data
            JSONArray json_planData = resObj.getJSONArray("getDataTrainingPlan");
            for (int i = 0; i < json_planData.length(); i++) {
                JSONObject json_dadosPlanoTreino = json_planData.getJSONObject(i);

                //Verificar massa gorda
                String massa_gorda = "";
                // The server's JSON null comes back as the text "null" and is stored as the "---"
                // placeholder that calcularMG_Actual checks for.
                if (json_dadosPlanoTreino.getString("massa_gorda") == null || json_dadosPlanoTreino.getString("massa_gorda").equalsIgnoreCase("null")) {
                    massa_gorda = "---";
                } else {
                    massa_gorda = json_dadosPlanoTreino.getString("massa_gorda");
                }

                // Appends a label for each flag equal to 1. For example, cifose 1 and pe_cavo 1
                // give "Patologias: -Cifose -Pé cavo.", and all zeros give "Patologias:.".
                String patologias;
                try {
                    patologias = "Patologias:";
                    if (Integer.parseInt(json_dadosPlanoTreino.getString("cifose")) == 1) {
                        patologias = patologias + " -Cifose";
                    }
                    if (Integer.parseInt(json_dadosPlanoTreino.getString("hiperlordose")) == 1) {
                        patologias = patologias + " -Hiperlordose";
                    }
                    if (Integer.parseInt(json_dadosPlanoTreino.getString("escleose")) == 1) {
                        patologias = patologias + " -Escoliose";
                    }
                    if (Integer.parseInt(json_dadosPlanoTreino.getString("costa_plana")) == 1) {
                        patologias = patologias + " -Costa plana";
                    }
                    if (Integer.parseInt(json_dadosPlanoTreino.getString("genorecurvado")) == 1) {
                        patologias = patologias + " -Genorecurvado";
                    }
                    if (Integer.parseInt(json_dadosPlanoTreino.getString("genoflexo")) == 1) {
                        patologias = patologias + " -Genoflexo";
                    }
                    if (Integer.parseInt(json_dadosPlanoTreino.getString("genovalgo")) == 1) {
                        patologias = patologias + " -Genovalgo";
                    }
                    if (Integer.parseInt(json_dadosPlanoTreino.getString("genovaro")) == 1) {
                        patologias = patologias + " -Genovaro";
                    }
                    if (Integer.parseInt(json_dadosPlanoTreino.getString("pe_plano")) == 1) {
                        patologias = patologias + " -Pé plano";
                    }
                    if (Integer.parseInt(json_dadosPlanoTreino.getString("pe_cavo")) == 1) {
                        patologias = patologias + " -Pé cavo";
                    }

                    if (Integer.parseInt(json_dadosPlanoTreino.getString("pe_supinado")) == 1) {
                        patologias = patologias + " -Pé supinado";
                    }
                    if (Integer.parseInt(json_dadosPlanoTreino.getString("pe_pronado")) == 1) {
                        patologias = patologias + " -Pé pronado";
                    }
                    if (Integer.parseInt(json_dadosPlanoTreino.getString("pe_abduto")) == 1) {
                        patologias = patologias + " -Pé abduto";
                    }
                    if (Integer.parseInt(json_dadosPlanoTreino.getString("pe_convergente")) == 1) {
                        patologias = patologias + " -Pé convergente";
                    }

                    // Any missing or non-numeric flag jumps to the catch, which drops the labels
                    // already collected and stores the no-pathologies text instead.
                    patologias = patologias + ".";

                } catch (Exception e) {
                    //verificar se nao há patologias de todo
                    patologias = getString(R.string.no_pathologies);
                }

                SharedPreferences.Editor editorPrefs = prefs.edit();
                // Marks that the stored plan data came from this own-plan screen; the key is used
                // exactly as spelled here.
                editorPrefs.putString("ownOlanData", "1");
                // Values get a prefix or unit added before storing; for example, Objectivo
                // "Hipertrofia" is stored as "Programa de Hipertrofia".
                editorPrefs.putString("programaTreino", "Programa de " + json_dadosPlanoTreino.getString("Objectivo"));
                editorPrefs.putString("emailProf", json_dadosPlanoTreino.getString("email"));
                editorPrefs.putString("metodoTreino", " " + json_dadosPlanoTreino.getString("metodoTreino"));
                editorPrefs.putString("modoAplicacao", " " + json_dadosPlanoTreino.getString("modoAplicacao"));
                editorPrefs.putString("tipoTrabalhoMuscular", " " + json_dadosPlanoTreino.getString("tipoTrabalhoMuscular"));
                editorPrefs.putString("intensidade", " " + json_dadosPlanoTreino.getString("intensidade"));
                // Height "175" is stored as " 175cm", and weight "70" as " 70Kg".
                editorPrefs.putString("altura", " " + json_dadosPlanoTreino.getString("altura") + "cm");
                editorPrefs.putString("peso", " " + json_dadosPlanoTreino.getString("peso") + "Kg");
                editorPrefs.putString("massa_gorda", massa_gorda);
                // Frequency "3" is stored as " 3x p/ semana".
                editorPrefs.putString("frequenciaTreino", " " + json_dadosPlanoTreino.getString("frequencia") + "x p/ semana");
                editorPrefs.putString("observacoesTreino", " " + json_dadosPlanoTreino.getString("observacoes"));
                editorPrefs.putString("professor", " " + json_dadosPlanoTreino.getString("Professor"));
                // Stored as a fixed label whatever the exercise types in the plan are.
                editorPrefs.putString("tipoPlanoTreino", "MUSCULAÇÃO");
                editorPrefs.putString("inicioPlano", json_dadosPlanoTreino.getString("inicio"));
                editorPrefs.putString("fimPlano", json_dadosPlanoTreino.getString("fim"));
                editorPrefs.putString("patologias",patologias);
                // commit writes synchronously, so initPlan can read "inicioPlano" and "fimPlano"
                // right after this method returns.
                editorPrefs.commit();


            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            //gets error while parsing the response
            return false;
        }
    }


    /**
     * Builds the plan list for the spinner and updates the daily plan rotation in preferences. It
     * fills openPlans and picks the default letter, then calls initPlan. Returns false only on a
     * JSONException, and then initPlan has not run.
     */
    public boolean getTrainingPlans(String stringResponse) {

        // Holds bare letters such as "A;B;C;" for the rotation below, while planos holds "PLANO
        // A;PLANO B;PLANO C;" for the spinner.
        StringBuilder planosTreino = new StringBuilder();
        try {
            JSONObject resObj = new JSONObject(stringResponse);
            // Plan Names
            JSONArray json_planData = resObj.getJSONArray("getNumberTrainingPlans");
            planos = new StringBuilder();
            for (int i = 0; i < json_planData.length(); i++) {
                JSONObject json_numPlanosTreino = json_planData.getJSONObject(i);
                planos.append("PLANO " + json_numPlanosTreino.getString("plano"));
                planos.append(";");
                planosTreino.append(json_numPlanosTreino.getString("plano") + ";");
            }


            // The same editor is reused below; each later commit also writes anything put into it
            // since.
            SharedPreferences.Editor editorPrefs = prefs.edit();
            editorPrefs.putString("listOfPlans", planos.toString());
            editorPrefs.apply();

            // Plan LOADER
            CharSequence dateToday = DateFormat.format("dd-MM-yyyy", new Date().getTime());

            String ultimaEntrada = prefs.getString("LastTrainingPlanDate", "");

            // On the first run today is stored, so the new-day test below is false and only a
            // missing "LastTrainingPlan" can trigger the rotation.
            if (ultimaEntrada.length() == 0) { //ainda n fez login no programa
                editorPrefs.putString("LastTrainingPlanDate", (String) dateToday);
                editorPrefs.commit();
                ultimaEntrada = (String) dateToday;
            }

            // On a new day, or while "LastTrainingPlan" is absent, the stored last plan moves to
            // the next one in the list.
            if (!ultimaEntrada.equalsIgnoreCase((String) dateToday) || !prefs.contains("LastTrainingPlan")) { //Mudou de dia OU LastTrainingPlan n existe nas SharedPreferences

                editorPrefs.putString("LastTrainingPlanDate", (String) dateToday);

                String lastPlan = prefs.getString("LastTrainingPlan", "");

                // LastTrainingPlan is not written in this branch, so while it is absent this
                // branch runs on every load and sets planoTreinoMenu to "A".
                if(lastPlan.length() == 0) {
                    editorPrefs.putString("planoTreinoMenu", "A");
                    editorPrefs.commit();
                }
                else { //Tem plano guardado

                    String[] arrayPlanos = planosTreino.toString().split(";");

                    for (int i = 0; i < arrayPlanos.length; i++) { //Percorre array
                        // Case-insensitive match against the stored last plan. If it is not in the
                        // list, nothing changes.
                        if (arrayPlanos[i].equalsIgnoreCase(lastPlan)) { //Emcontrou o ultimo plano feito

                            // Wraps around: with plans A;B;C, a last plan of "C" becomes "A" and
                            // "A" becomes "B".
                            if (i == arrayPlanos.length - 1) { //Ultima posição do array
                                editorPrefs.putString("LastTrainingPlan", arrayPlanos[0]);

                            } else {
                                editorPrefs.putString("LastTrainingPlan", arrayPlanos[i + 1]);
                            }
                        }
                    }
                }
                editorPrefs.commit();
            }

            // Rebuilt from scratch on every load, so letters finished on the server disappear.
            json_planData = resObj.getJSONArray("getOpenPlans");
            openPlans = new ArrayList<>();
            for (int i = 0; i < json_planData.length(); i++) {
                JSONObject json_planosTreinoAbertos = json_planData.getJSONObject(i);
                openPlans.add(json_planosTreinoAbertos.getString("nome"));
            }

            // The first character of "defaultPlan" becomes the current letter; without that key,
            // plan 'A' is used.
            if (resObj.has("defaultPlan")) {
                plano = resObj.getString("defaultPlan").charAt(0);
            } else {
                plano = 'A';
            }
            // Called inside the try, after openPlans and plano are set, because initPlan and
            // updateFinalize read both.
            initPlan();
        } catch (JSONException e) {
            e.printStackTrace();
            //gets error while parsing the response
            return false;
        }

        return true;
    }

    @Override
    public ArrayList<String> getOpenPlans() {
        // Returns the field itself, so the adapter sees later removals made by the finish request.
        return openPlans;
    }

    /**
     * Rebuilds the list for the current letter. For 'Z' it groups group classes into weekday
     * sections of the expandable list. For any other letter it builds one row per exercise, with
     * its fields and last records. It watches exercises without an image and rebuilds up to three
     * extra times while too many images are missing.
     */
    private void loadListOfExercises() {
        // Runs only while n is 0, the value it starts with.
        if (n == 0) {
            contadorCarregamentos++;
            // Old observers are detached first so they don't write into the rows about to be
            // replaced.
            removeExercicioObservers();
            items = new ArrayList<>();
            int i = 0, countImg = 0;
            // Includes every type stored under this letter; for 'Z' these are the group classes.
            listExercises = planoTreino.receberListaExercicios(plano); //array de todos ex. de qualquer tipo de plano
            listDataHeader = new ArrayList<String>();
            listDataChild = new HashMap<String, List<VirtualGymListExercisesActivity.ListViewItemClasses>>();

            // One list per weekday; each goes into listDataChild when its first class is seen.
            List<VirtualGymListExercisesActivity.ListViewItemClasses> segundaFeira = new ArrayList<VirtualGymListExercisesActivity.ListViewItemClasses>();
            List<VirtualGymListExercisesActivity.ListViewItemClasses> tercaFeira = new ArrayList<VirtualGymListExercisesActivity.ListViewItemClasses>();
            List<VirtualGymListExercisesActivity.ListViewItemClasses> quartaFeira = new ArrayList<VirtualGymListExercisesActivity.ListViewItemClasses>();
            List<VirtualGymListExercisesActivity.ListViewItemClasses> quintaFeira = new ArrayList<VirtualGymListExercisesActivity.ListViewItemClasses>();
            List<VirtualGymListExercisesActivity.ListViewItemClasses> sextaFeira = new ArrayList<VirtualGymListExercisesActivity.ListViewItemClasses>();
            List<VirtualGymListExercisesActivity.ListViewItemClasses> sabado = new ArrayList<VirtualGymListExercisesActivity.ListViewItemClasses>();
            List<VirtualGymListExercisesActivity.ListViewItemClasses> domingo = new ArrayList<VirtualGymListExercisesActivity.ListViewItemClasses>();

            //Plano Z -> Tipo aulas
            if (plano == 'Z') {
                //Preencher aulas geral***
                while (i < listExercises.size()) {

                    SubPlanoTreino exercicioAula = listExercises.get(i); //Método get recebe uma posicao***
                    // Relies on every entry under 'Z' being AulasGrupo, as
                    // preencherExerciciosPlanoTreino files them; any other type here throws
                    // ClassCastException.
                    AulasGrupo aulas = (AulasGrupo) exercicioAula;
                    boolean verifica = false;

                    // Weekday numbers start at 0 for Monday and go up to 6 for Sunday; other
                    // values are skipped without a section.
                    if (Integer.parseInt(aulas.getdiaSemana()) == 0) { //segunda
                        // Linear scan so each header is added once, in the order days first
                        // appear; classes on Wednesday then Monday give headers Wednesday, Monday.
                        for (String s : listDataHeader) {
                            if (s.equals("Segunda-Feira")) {
                                verifica = true;
                            }
                        }
                        if (verifica == false) {
                            listDataHeader.add("Segunda-Feira");
                        }
                        VirtualGymListExercisesActivity.ListViewItemClasses listClasses = new VirtualGymListExercisesActivity.ListViewItemClasses(aulas.getdiaSemana(), aulas.getHora(), aulas.getNome(), aulas.getDuracao(), aulas.getGastoCalorico(), aulas.getLocalAtividade(), aulas.getNickname(), aulas.getNumFuncionario(), aulas.getFigura(), aulas.getDescricaoBreve(), aulas.getCode(), aulas.getLotacaoTotal(), aulas.getObservacoes());
                        segundaFeira.add(listClasses); //Arrays segunda**
                        // Putting the same list again on later classes of the same day only
                        // replaces the entry with itself.
                        listDataChild.put("Segunda-Feira", segundaFeira);
                    } else if (Integer.parseInt(aulas.getdiaSemana()) == 1) { //terca
                        for (String s : listDataHeader) {
                            if (s.equals("Terça-Feira")) {
                                verifica = true;
                            }
                        }
                        if (verifica == false) {
                            listDataHeader.add("Terça-Feira");
                        }
                        VirtualGymListExercisesActivity.ListViewItemClasses listClasses = new VirtualGymListExercisesActivity.ListViewItemClasses(aulas.getdiaSemana(), aulas.getHora(), aulas.getNome(), aulas.getDuracao(), aulas.getGastoCalorico(), aulas.getLocalAtividade(), aulas.getNickname(), aulas.getNumFuncionario(), aulas.getFigura(), aulas.getDescricaoBreve(), aulas.getCode(), aulas.getLotacaoTotal(), aulas.getObservacoes());
                        tercaFeira.add(listClasses); //Arrays terca**
                        listDataChild.put("Terça-Feira", tercaFeira);
                    } else if (Integer.parseInt(aulas.getdiaSemana()) == 2) { //quarta
                        for (String s : listDataHeader) {
                            if (s.equals("Quarta-Feira")) {
                                verifica = true;
                            }
                        }
                        if (verifica == false) {
                            listDataHeader.add("Quarta-Feira");
                        }
                        VirtualGymListExercisesActivity.ListViewItemClasses listClasses = new VirtualGymListExercisesActivity.ListViewItemClasses(aulas.getdiaSemana(), aulas.getHora(), aulas.getNome(), aulas.getDuracao(), aulas.getGastoCalorico(), aulas.getLocalAtividade(), aulas.getNickname(), aulas.getNumFuncionario(), aulas.getFigura(), aulas.getDescricaoBreve(), aulas.getCode(), aulas.getLotacaoTotal(), aulas.getObservacoes());
                        quartaFeira.add(listClasses); //Arrays quarta**
                        listDataChild.put("Quarta-Feira", quartaFeira);
                    } else if (Integer.parseInt(aulas.getdiaSemana()) == 3) { //quinta
                        for (String s : listDataHeader) {
                            if (s.equals("Quinta-Feira")) {
                                verifica = true;
                            }
                        }
                        if (verifica == false) {
                            listDataHeader.add("Quinta-Feira");
                        }
                        VirtualGymListExercisesActivity.ListViewItemClasses listClasses = new VirtualGymListExercisesActivity.ListViewItemClasses(aulas.getdiaSemana(), aulas.getHora(), aulas.getNome(), aulas.getDuracao(), aulas.getGastoCalorico(), aulas.getLocalAtividade(), aulas.getNickname(), aulas.getNumFuncionario(), aulas.getFigura(), aulas.getDescricaoBreve(), aulas.getCode(), aulas.getLotacaoTotal(), aulas.getObservacoes());
                        quintaFeira.add(listClasses); //Arrays quinta**
                        listDataChild.put("Quinta-Feira", quintaFeira);
                    } else if (Integer.parseInt(aulas.getdiaSemana()) == 4) { //sexta
                        for (String s : listDataHeader) {
                            if (s.equals("Sexta-Feira")) {
                                verifica = true;
                            }
                        }
                        if (verifica == false) {
                            listDataHeader.add("Sexta-Feira");
                        }
                        VirtualGymListExercisesActivity.ListViewItemClasses listClasses = new VirtualGymListExercisesActivity.ListViewItemClasses(aulas.getdiaSemana(), aulas.getHora(), aulas.getNome(), aulas.getDuracao(), aulas.getGastoCalorico(), aulas.getLocalAtividade(), aulas.getNickname(), aulas.getNumFuncionario(), aulas.getFigura(), aulas.getDescricaoBreve(), aulas.getCode(), aulas.getLotacaoTotal(), aulas.getObservacoes());
                        sextaFeira.add(listClasses); //Arrays sexta**
                        listDataChild.put("Sexta-Feira", sextaFeira);
                    } else if (Integer.parseInt(aulas.getdiaSemana()) == 5) { //sabado
                        for (String s : listDataHeader) {
                            if (s.equals("Sábado")) {
                                verifica = true;
                            }
                        }
                        if (verifica == false) {
                            listDataHeader.add("Sábado");
                        }
                        VirtualGymListExercisesActivity.ListViewItemClasses listClasses = new VirtualGymListExercisesActivity.ListViewItemClasses(aulas.getdiaSemana(), aulas.getHora(), aulas.getNome(), aulas.getDuracao(), aulas.getGastoCalorico(), aulas.getLocalAtividade(), aulas.getNickname(), aulas.getNumFuncionario(), aulas.getFigura(), aulas.getDescricaoBreve(), aulas.getCode(), aulas.getLotacaoTotal(), aulas.getObservacoes());
                        sabado.add(listClasses); //Arrays sabado*
                        listDataChild.put("Sábado", sabado);
                    } else if (Integer.parseInt(aulas.getdiaSemana()) == 6) { //domingo
                        for (String s : listDataHeader) {
                            if (s.equals("Domingo")) {
                                verifica = true;
                            }
                        }
                        if (verifica == false) {
                            listDataHeader.add("Domingo");
                        }
                        VirtualGymListExercisesActivity.ListViewItemClasses listClasses = new VirtualGymListExercisesActivity.ListViewItemClasses(aulas.getdiaSemana(), aulas.getHora(), aulas.getNome(), aulas.getDuracao(), aulas.getGastoCalorico(), aulas.getLocalAtividade(), aulas.getNickname(), aulas.getNumFuncionario(), aulas.getFigura(), aulas.getDescricaoBreve(), aulas.getCode(), aulas.getLotacaoTotal(), aulas.getObservacoes());
                        domingo.add(listClasses); //Arrays domingo**
                        listDataChild.put("Domingo", domingo);
                    }
                    i++;
                }

                // Sections and their classes go to the expandable adapter; listExercises keeps the
                // raw entries.
                CustomExpandableListViewTrainingClassesAdapter listAdapter = new CustomExpandableListViewTrainingClassesAdapter(getActivity(), listDataHeader, listDataChild);
                // setting list adapter
                expandableListExercisesListView.setAdapter(listAdapter);

                // Every weekday section starts expanded.
                for (int k = 0; k < listAdapter.getGroupCount(); k++) {
                    expandableListExercisesListView.expandGroup(k);
                }

            }
            //Planos de treino
            else
            {

                // i counts the rows built, and countImg counts the ones still waiting for an
                // image; both feed the reload test below.
                while (i < listExercises.size()) {


                    SubPlanoTreino exercicio = listExercises.get(i); //Método get recebe uma posicao***
                    // All text fields reset per exercise, so types that don't fill a field pass an
                    // empty string to the row.
                    String maquina = "", observacoes = "", campos1 = "", campos2 = "", disC = "", freqC = "", calC = "", cargaE = "", repetTF = "", CargaRmM = "";
                    String[][] labels = null;

                    // Matching by simple class name, ignoring case, means a subclass with another
                    // name would fall through all four branches.
                    if (exercicio.getClass().getSimpleName().equalsIgnoreCase("TreinoFuncional")) {
                        TreinoFuncional exe = (TreinoFuncional) exercicio;
                        // For example, series 3, load 20 and time 30 give "Séries: 3\nCarga:
                        // 20\nTempo: 30".
                        campos1 = campos1 + "Séries: " + exe.getSeries() + "\nCarga: " + exe.getCarga() + "\nTempo: " + exe.getTempo();
                        campos2 = campos2 + "Repetições: " + exe.getRepeticoes() + "\nIntervalo: " + exe.getIntervalo();

                        // Five label/value pairs for this type; cardio and strength have four, and
                        // stretching leaves labels null.
                        labels = new String[5][2];
                        labels[0][0] = "Séries: ";
                        labels[0][1] = exe.getSeries();
                        labels[1][0] = "Repetições: ";
                        labels[1][1] = exe.getRepeticoes();
                        labels[2][0] = "Carga: ";
                        labels[2][1] = exe.getCarga();
                        labels[3][0] = "Intervalo: ";
                        labels[3][1] = exe.getIntervalo();
                        labels[4][0] = "Tempo: ";
                        labels[4][1] = exe.getTempo();

                        cargaE = exe.getRegCarga();
                        repetTF = exe.getRegRepeticoes();

                    }

                    // Cardio rows carry distance, heart-rate and calorie values, while the load
                    // and repetition fields stay empty.
                    if (exercicio.getClass().getSimpleName().equalsIgnoreCase("CardioFitness")) {
                        CardioFitness exe = (CardioFitness) exercicio;
                        campos1 = campos1 + "Velocidade: " + exe.getVelocidade() + "\nInclinação/Nível: " + exe.getInclinacaoNivel();
                        campos2 = campos2 + "Tempo: " + exe.getTempo() + "\nF.C.: " + exe.getFCT();

                        labels = new String[4][2];
                        labels[0][0] = "Velocidade: ";
                        labels[0][1] = exe.getVelocidade();
                        labels[1][0] = "Tempo: ";
                        labels[1][1] = exe.getTempo();
                        labels[2][0] = "Inclinação/Nível: ";
                        labels[2][1] = exe.getInclinacaoNivel();
                        labels[3][0] = "F.C.: ";
                        labels[3][1] = exe.getFCT();

                        // The last recorded distance, heart rate and calories go to the row
                        // alongside the prescription.
                        disC = exe.getRegDistancia();
                        freqC = exe.getRegFrequenciaCardiaca();
                        calC = exe.getRegCalorias();

                    }

                    if (exercicio.getClass().getSimpleName().equalsIgnoreCase("Musculacao")) {
                        Musculacao exe = (Musculacao) exercicio;

                        // A machine number of "0" means no machine, and the machine text stays
                        // empty.
                        if (!exe.getNumeroMaquina().equals("0")) {
                            maquina = maquina + "Máquina Nº: " + exe.getNumeroMaquina();
                        }

                        campos1 = campos1 + "Séries: " + exe.getSeries() + "\nCarga: " + exe.getCarga();
                        campos2 = campos2 + "Repetições: " + exe.getRepeticoes() + "\nIntervalo: " + exe.getIntervalo();

                        labels = new String[4][2];
                        labels[0][0] = "Séries: ";
                        labels[0][1] = exe.getSeries();
                        labels[1][0] = "Repetições: ";
                        labels[1][1] = exe.getRepeticoes();
                        labels[2][0] = "Carga: ";
                        labels[2][1] = exe.getCarga();
                        labels[3][0] = "Intervalo: ";
                        labels[3][1] = exe.getIntervalo();

                        cargaE = exe.getRegCarga();
                        CargaRmM = exe.getRegCargaRM();

                    }

                    // Stretching fills only the two text blocks and gets no labels or recorded
                    // values.
                    if (exercicio.getClass().getSimpleName().equalsIgnoreCase("Alongamentos")) {
                        Alongamentos exe = (Alongamentos) exercicio;
                        campos1 = campos1 + "Séries: " + exe.getSeries();
                        campos2 = campos2 + "Tempo: " + exe.getTempo();
                    }

                    // An empty note or a single "-" counts as no notes.
                    if (!exercicio.getObservacoes().isEmpty() && !(exercicio.getObservacoes().equalsIgnoreCase("-"))) {
                        observacoes = observacoes + exercicio.getObservacoes();
                    }

                    VirtualGymListExercisesActivity.ListViewItem listViewItem = new VirtualGymListExercisesActivity.ListViewItem(exercicio.getImageExercise(), exercicio.getNome(), maquina, campos1, campos2, observacoes, exercicio.getSequencia(), exercicio.getClass().getSimpleName(), exercicio.getPlano(), cargaE, repetTF, CargaRmM, disC, calC, freqC,exercicio.getLastRecord());
                    // Set after construction because the constructor does not take these fields.
                    listViewItem.labels = labels;
                    listViewItem.videoLink = exercicio.getVideo();
                    listViewItem.finalizado = exercicio.getFinalizado();
                    listViewItem.datafinalizado = exercicio.getDatafinalizado();
                    // The row keeps the exercise object itself, so the adapter can reach its
                    // records and ids.
                    listViewItem.subPlanoTreino = exercicio;
                    items.add(listViewItem);
                    i++;

                    // A row without an image gets an observer; when the exercise notifies, the
                    // image is copied into every row with the same title.
                    if (exercicio.getImageExercise() == null) {

                        ExercicioObserver bo = new ExercicioObserver(exercicio);
                        exercicio.addObserver(bo);
                        exercicioObservers.add(bo);

                        countImg++;

                    }
                }

                // Two cases trigger an immediate rebuild while the counter is at most 3. The first
                // is when every exercise lacks an image, which also holds for an empty plan (0 ==
                // 0). The second is when more than size minus 5 lack one, some have one, and there
                // are more than 7. For example, 10 exercises with 6 missing: 6 > 5, 6 != 10 and 10
                // > 7, so the list is rebuilt.
                mHandler.removeMessages(0);
                // Recarregar enquanto faltarem imagens, no máximo algumas vezes
                if (countImg == i && contadorCarregamentos <= 3) {
                    reloadListOfExercises();
                    return;
                } else if (countImg > (listExercises.size() - 5) && countImg != i && listExercises.size() > 7 && contadorCarregamentos <= 3) {
                    reloadListOfExercises();
                    return;
                }
            }

            // Reached for 'Z' too, where items is empty, so the plain list gets an empty adapter
            // while hidden.
            adapter = new CustomListViewExercisesAdapter(getActivity(), items, id_planoTreino);
            listViewExercises.setAdapter(adapter);

            // A tap opens the exercise detail screen only when the row's closed layout is not
            // visible, that is while the row is expanded.
            listViewExercises.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    RelativeLayout itemRelativeLayoutExercisesClosed = (RelativeLayout) view.findViewById(R.id.itemRelativeLayoutExercisesClosed);

                    // The sequence and type are read from the row's own text views, so the detail
                    // screen gets what the row shows.
                    if (itemRelativeLayoutExercisesClosed.getVisibility() != View.VISIBLE) {

                        TextView textViewSeq = (TextView) view.findViewById(R.id.itemTextViewSequence);
                        String selectedValueSequence = textViewSeq.getText().toString();

                        TextView textViewTypePlan = (TextView) view.findViewById(R.id.itemTextViewTypePlan);
                        String selectedTypePlan = textViewTypePlan.getText().toString();

                        Intent mainActivityIntent = new Intent(getActivity().getApplicationContext(), VirtualGymMainActivity.class);

                        mainActivityIntent.putExtra("numSocio", numSocio);
                        mainActivityIntent.putExtra("resultTypePlan", selectedTypePlan);
                        mainActivityIntent.putExtra("resultFromExercises", selectedValueSequence);
                        // Passed as a char extra, like the plan letter in registTrainingData.
                        mainActivityIntent.putExtra("resultPlan", plano);

                        startActivity(mainActivityIntent);
                    }
                }
            });
        }
    }

    /**
     * Drops the current adapter, then rebuilds straight away in the same call, which also adds one
     * to the pass counter.
     */
    private void reloadListOfExercises() {
        mHandler.removeMessages(0);
        listViewExercises.setAdapter(null);
        loadListOfExercises();
    }

    //Botao
    public void startInfo() {
        // A fixed message shown with the shared alert dialog.
        showAlertDialogMessage("Aulas de grupo recomendadas", "Esta área serve apenas para visualizar as aulas de grupo recomendadas pelo Professor.\n" + "Para mais informações e Pré-Reservas das aulas de grupo, selecione no menu a opção 'Mapa de Aulas'.");
    }

    /**
     * Shows the plan names as a pick list. The chosen entry, for example "PLANO B", becomes letter
     * 'B' and the exercise list view. The counter is reset, then the list and the start/finish
     * buttons are rebuilt. Any exception while building the dialog is swallowed.
     */
    public void escolherTipoValor(ArrayList<String> planos) {

        // A final copy, so the click listener can look up the picked name by index.
        final ArrayList<String> nomeSpiner = new ArrayList<String>();

        try {
            for (String s : planos) {
                nomeSpiner.add(s);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Escolha um plano de treino").setItems(nomeSpiner.toArray(new CharSequence[nomeSpiner.size()]), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    spinnerPlanoTreino.setText(nomeSpiner.get(which));
                    // Removes the "PLANO " prefix and keeps the first character left.
                    plano = nomeSpiner.get(which).replace("PLANO ", "").charAt(0);
                    expandableListExercisesListView.setVisibility(View.GONE);
                    linearLayoutExpandableList.setVisibility(View.GONE);
                    listViewExercises.setVisibility(View.VISIBLE);
                    belowPanel.setVisibility(View.VISIBLE);
                    // Reset before rebuilding so the new plan gets its full image-reload retries.
                    contadorCarregamentos = 0;
                    loadListOfExercises();
                    // After the rebuild, so the buttons follow the newly picked letter.
                    updateFinalize();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Called by AccessTokenUtilities after a refresh. A result of 1 repeats the request stored in
     * requestToReload, then clears it. Any other result logs out through MainActivity.
     */
    @Override
    public void onTokenChange(Integer res) {
        if (res == 1) {
            if (requestToReload != null) {
                if (requestToReload == 1) {
                    // Code 1 reopens the finish confirmation instead of posting again directly.
                    finalizeTrainingPlanRequest();
                }
                if (requestToReload == 2) {
                    loadTrainingPlan();
                }
                if (requestToReload == 3) {
                    startTrainingPlanRequest();
                }
            }
            // Cleared after the repeat is started, so a later refresh with no failed request does
            // nothing.
            requestToReload = null;
        } else {
            //Não foi possível renovar o token: terminar sessão
            ((MainActivity) getActivity()).logout();
        }
    }

    /**
     * Inner class, so it can reach items and adapter of this fragment. It stays in
     * exercicioObservers so it can be detached.
     */
    public class ExercicioObserver implements Observer {

        /**
         * The watched exercise; removeExercicioObservers uses it to unregister this observer.
         */
        private SubPlanoTreino exec;

        /**
         * Not registered here; loadListOfExercises adds it to the exercise and to
         * exercicioObservers.
         */
        ExercicioObserver(SubPlanoTreino exec) {
            this.exec = exec;
        }

        /**
         * Copies the exercise's current image into every row whose title equals its name, then
         * refreshes the list.
         */
        @Override
        public void update(Observable obs, Object obj) {
            for (VirtualGymListExercisesActivity.ListViewItem i : items) {
                // Matching is by name, so two exercises with the same name both take this image.
                if (i.title.equals(exec.getNome()))
                    i.image = exec.getImageExercise();
            }
            // adapter is null if no list has been built yet; the rows are still updated for the
            // next adapter.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
