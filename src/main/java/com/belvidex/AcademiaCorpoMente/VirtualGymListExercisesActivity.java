/*
 * Shows a gym member's training plan inside a support-library Fragment. loadTrainingPlan fetches
 * the plan with RestClient and fills the shared ListaPlanoTreino singleton and the
 * "com.virtualgym" SharedPreferences. It parses exercises first, then plan data, then the list of
 * plan letters, and that last step calls initPlan to wire the screen. loadListOfExercises turns
 * the current letter into rows for a ListView, or, for the letter 'Z', into weekday groups of
 * group classes for an ExpandableListView. A JSON status outside 200-299 triggers an access-token
 * refresh, and onTokenChange replays the interrupted request using the code kept in
 * requestToReload.
 */
package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import com.belvidex.AcademiaCorpoMente.library.MenuTitles;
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
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The non-Fragment overrides in this class (init, showAlertDialogMessage, registTrainingData,
 * updateFinalizados, getOpenPlans and onTokenChange) are the callbacks that the token subject, the
 * exercise list adapter and the dynamic sub-menu adapter call back into. The host activity is cast
 * to MainActivity in several places, so the fragment must be attached to that activity.
 */
@SuppressLint("SetTextI18n")
public class VirtualGymListExercisesActivity extends Fragment implements TokenObserver, CustomListViewExercisesAdapter.ExerciseAtivity, CustomSubOptionsMenuApdater.Observer {

    /**
     * Result code checked in onActivityResult for request code 1. Both the plan data screen and
     * the insert-data screen are started with request 1, so either one returning this value
     * rebuilds the exercise list.
     */
    public static final Integer EVOLUTIONS_EDITED = 12;

    /**
     * Static, so it is shared by every instance of this fragment. Each loadListOfExercises pass
     * increments it, and a reload for missing images is allowed only while it is at most 3. After
     * a reset to 0, the passes run with values 1, 2, 3 and 4, so at most four passes happen before
     * the list is shown regardless of images. User actions and onResume reset it.
     */
    private static int contadorCarregamentos; //contador global e estático que vai incrementar e verificar se faz sentido fazer o reload à pag ou não

    /**
     * Static and public; it is overwritten with the "defaultVideoLink" value of each plan response
     * parsed by preencherExerciciosPlanoTreino, so it always reflects the last loaded plan.
     */
    public static String defaultVideoLink = "";
    /**
     * Rebuilt by getAllImagesOfExercises each time initPlan runs, over whatever exercises the
     * singleton holds at that moment.
     */
    LazyAdapterExeImages lazyAdapter;
    /**
     * Kept between calls so showAlertDialogChoose can skip building a second dialog while this one
     * is still showing.
     */
    AlertDialog alertDialogChoose;
    /**
     * Same role as alertDialogChoose for the notify-professional dialog; initNoPlan also dismisses
     * it when prefs contain "hideNotiMessage".
     */
    AlertDialog alertDialogChoose2;
    /**
     * Maps each weekday header to its group classes. It is rebuilt from empty on every
     * loadListOfExercises pass for the letter 'Z'.
     */
    HashMap<String, List<ListViewItemClasses>> listDataChild;
    /**
     * Weekday headers in the order their first class appears in the plan list, not in calendar
     * order.
     */
    List<String> listDataHeader;
    //variável para guardar o estado (scrolling position) da listView
    Parcelable state;
    /**
     * Parses and formats the "yyyy-MM-dd HH:mm:ss" pattern; it is created in importarAssets.
     */
    SimpleDateFormat simpleDateFormatDataBase;
    /**
     * Letter of the sub-plan being shown ('A', 'B', ...). 'Z' selects the group-class view,
     * because preencherExerciciosPlanoTreino stores every group class under 'Z'. The letter keys
     * the singleton queries and the openPlans membership test, and it is sent in the start and
     * finish requests.
     */
    private char plano;
    /**
     * Shared by every request in this class: each request replaces it before running. Callbacks
     * dismiss whichever dialog is current, and it is also handed to the token refresh so that code
     * can use it.
     */
    private ProgressDialog progressDialog;
    /**
     * Assigned in importarAssets, which must run before any method that reads prefs; onCreateView
     * guarantees this by calling it first.
     */
    SharedPreferences prefs;
    private ListView listViewExercises;
    /**
     * Holds the exercises of the current letter after loadListOfExercises, but initPlan briefly
     * reuses it for the 'Z' list to decide whether the group-class tabs are shown.
     */
    private ArrayList<SubPlanoTreino> listExercises;
    private Button spinnerPlanoTreino;
    private TextView numEsquema;
    private TextView inicioPlanoTextView;
    private TextView fimPlanoTextView;
    private TextView numIMC;
    private ImageView iconIMC;
    private TextView textViewDescricao;
    private Button botaoPlanoTreino;
    private Button botaoMapaAulas;
    private ExpandableListView expandableListExercisesListView;
    /**
     * Scheme number from the server's "numEsquema"; it is shown through the edit_train_plan_4
     * format string and also stored in prefs as a string.
     */
    private Integer numEsquemaInt;
    private LinearLayout linearLayoutExpandableList;
    private TextView textViewMensagemAulas;
    /**
     * Member number read from prefs in onCreateView; it is sent with requests and passed to every
     * screen opened from here.
     */
    private String numSocio;
    /**
     * Client status read from prefs, defaulting to 1 when absent, and handed to the exercise
     * adapter on each rebuild.
     */
    int fk_idStatusClientes;
    private LinearLayout linearLayoutTreinoAulas;
    private CustomListViewExercisesAdapter adapter;
    private RelativeLayout relativeLayoutSize;
    private ImageButton imageButtonGoToData;
    private LinearLayout belowPanel;
    private ImageButton imageButtonShowColorCode;
    private LinearLayout linearLayoutContainer;
    private LinearLayout linearLayoutEmpty;
    private Button buttonCallToAction;
    private ImageView imageViewIcon;
    private LinearLayout linearLayoutBirthday;
    private TextView novoTreinoTextView;
    private TextView finalizarTreinoTextView;
    private TextView exerciciosFinalizadosTextView;
    /**
     * Set only when a response carries a failing status; this fragment then registers itself as an
     * observer so onTokenChange is called after the refresh.
     */
    private Subject mAccessTokenUtilities;

    /**
     * Letters of plans that currently have an open session, taken from "getOpenPlans". It stays
     * null until getTrainingPlans succeeds, and isFinalize and getOpenPlans read it directly.
     */
    private ArrayList<String> openPlans;

    /**
     * Singleton holding the parsed plan. loadTrainingPlan discards it and takes a fresh instance
     * before each load, so this field must be reassigned afterwards or it would point at the
     * removed instance.
     */
    ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();

    /**
     * Both handlers are only cleared with removeMessages(0): this one before each list rebuild,
     * mHandler2 at the start of checkDateOfTraning.
     */
    private Handler mHandler = new Handler();
    private Handler mHandler2 = new Handler();

    private int cont = 0;

    /**
     * Id of the plan returned by the last successful load. It is sent in the start and finish
     * requests and passed to the history screen and the adapter; it is null before any load.
     */
    private Integer id_planoTreino;
    /**
     * Explicit plan id to load. It comes from the prefs key title+"_IdPlanoTreino" or from the
     * history screen's result. When it is null and idTipoPlanoTreino is not negative, no plan id
     * exists and loading falls back to the empty screen.
     */
    private Integer id_planoTreinoToOpen = null;
    /**
     * Code of the request waiting for a token refresh: 1 finish, 2 load, 3 start. onTokenChange
     * replays the matching request and then clears the code.
     */
    private Integer requestToReload = null;

    /**
     * loadListOfExercises only works when this is 0, and initPlan only when it is 0 or below.
     */
    int n = 0;

    /**
     * Rows of the letter-plan list, rebuilt on each pass; updateFinalizados counts them and
     * ExercicioObserver patches their images.
     */
    private List<ListViewItem> items;

    /**
     * Every observer attached to an exercise lacking an image is kept here so it can be detached
     * before the next rebuild and in onDestroy.
     */
    private List<ExercicioObserver> exercicioObservers = new ArrayList<>();

    /**
     * Together with myPlans, it decides whether the history menu item is visible. init clears it
     * for challenge plans and loadTrainingPlan clears it when no plan id exists; only its initial
     * value sets it to true.
     */
    private boolean showHistoryProfs = true;
    /**
     * Both are derived in init from idTipoPlanoTreino: the value 2 means own plans, and any
     * negative value means a challenge.
     */
    private Boolean myPlans = false, challenge = false;
    /**
     * Plan type read from prefs. A negative value carries a plan id as its negation:
     * loadTrainingPlan then sends type 4 and id -idTipoPlanoTreino, so -7 loads plan 7.
     */
    private Integer idTipoPlanoTreino = 1;
    /**
     * Counters recomputed by updateFinalizados from items; they are not updated incrementally.
     */
    int nFinalizados = 0;
    int nTotal = 0;

    /**
     * Records the last hasPlans flag passed to init.
     */
    Boolean hasPlansGlobal = false;
    /**
     * Built by getTrainingPlans as "PLANO A;PLANO B;" and saved in prefs under "listOfPlans" for
     * the plan chooser.
     */
    StringBuilder planos;

    /**
     * Binds the view fields from the inflated layout and loads prefs and the client status. Every
     * other method relies on these fields, so this must run before init, initPlan or initNoPlan.
     */
    public void importarAssets(View v) {
        // All keys in this class live in this one private preferences file, which is also read by
        // other code under the same name.
        prefs = this.getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        fk_idStatusClientes = prefs.getInt("fk_idStatusClientes", 1);

        belowPanel = (LinearLayout) v.findViewById(R.id.belowPanel);
        expandableListExercisesListView = (ExpandableListView) v.findViewById(R.id.expandableListExercisesListView);
        linearLayoutExpandableList = (LinearLayout) v.findViewById(R.id.linearLayoutExpandableList);
        linearLayoutBirthday = (LinearLayout) v.findViewById(R.id.linearLayoutBirthday);
        listViewExercises = (ListView) v.findViewById(R.id.listExercisesListView);
        numEsquema = (TextView) v.findViewById(R.id.numEsquemaTextView);
        inicioPlanoTextView = (TextView) v.findViewById(R.id.inicioPlanoTextView);
        fimPlanoTextView = (TextView) v.findViewById(R.id.fimPlanoTextView);
        numIMC = (TextView) v.findViewById(R.id.numIMCTextView);
        iconIMC = (ImageView) v.findViewById(R.id.iconIMCImageView);
        novoTreinoTextView = (TextView) v.findViewById(R.id.textviewNovoTreino);
        finalizarTreinoTextView = (TextView) v.findViewById(R.id.textviewFinalizarTreino);
        exerciciosFinalizadosTextView = (TextView) v.findViewById(R.id.textviewFinalizados);
        linearLayoutTreinoAulas = (LinearLayout) v.findViewById(R.id.linearLayoutTreinoAulas);
        textViewMensagemAulas = (TextView) v.findViewById(R.id.textViewMensagemAulas);
        spinnerPlanoTreino = (Button) v.findViewById(R.id.spinnerPlanoTreino);
        botaoPlanoTreino = (Button) v.findViewById(R.id.botaoPlanoTreino);
        botaoMapaAulas = (Button) v.findViewById(R.id.botaoMapaAulas);
        relativeLayoutSize = (RelativeLayout) v.findViewById(R.id.relativeLayoutSize);
        imageButtonGoToData = (ImageButton) v.findViewById(R.id.imageButtonGoToData);
        linearLayoutContainer = (LinearLayout) v.findViewById(R.id.linearLayoutContainer);
        imageButtonShowColorCode = (ImageButton) v.findViewById(R.id.imageButtonShowColorCode);
        linearLayoutEmpty = (LinearLayout) v.findViewById(R.id.linearLayoutEmpty);
        imageViewIcon = (ImageView) v.findViewById(R.id.imageViewIcon);
        textViewDescricao = (TextView) v.findViewById(R.id.textViewDescricao);
        buttonCallToAction = (Button) v.findViewById(R.id.buttonCallToAction);

        simpleDateFormatDataBase = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Jumps to the training data section; the host activity must be MainActivity for the cast
        // to succeed.
        imageButtonGoToData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).goToTrainingData();
            }
        });

        // Opens the plan summary screen with exercise counts per type for the letter shown on the
        // plan button; it does nothing while the singleton is empty.
        imageButtonShowColorCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (planoTreino.receberTamanho() != 0) {
                    Intent listPlanDataScreen = new Intent(getContext(), VirtualGymPlanosListViewActivity.class);
                    String planoLabel = getString(R.string.training_plan_list_exercicses_label);
                    // The button text is the label, a space and the letter, so removing the label
                    // and every space leaves the letter first; for example, if the label text were
                    // "Plan", then "Plan B" becomes "B", giving 'B'. An empty remainder would
                    // throw StringIndexOutOfBoundsException.
                    char plano = spinnerPlanoTreino.getText().toString().replace(planoLabel, "").replace(" ", "").charAt(0);
                    // Each count comes from the singleton, using the same type strings that
                    // loadListOfExercises gets from the exercise class names.
                    int numberExeTreinoFuncional = planoTreino.receberExerciciosPorTipo("TreinoFuncional", plano);
                    int numberExeCardioFitness = planoTreino.receberExerciciosPorTipo("CardioFitness", plano);
                    int numberExeMusculacao = planoTreino.receberExerciciosPorTipo("Musculacao", plano);
                    int numberExeAlongamento = planoTreino.receberExerciciosPorTipo("Alongamentos", plano);
                    listPlanDataScreen.putExtra("numberExeTreinoFuncional", numberExeTreinoFuncional);
                    listPlanDataScreen.putExtra("numberExeCardioFitness", numberExeCardioFitness);
                    listPlanDataScreen.putExtra("numberExeMusculacao", numberExeMusculacao);
                    listPlanDataScreen.putExtra("numberExeAlongamentos", numberExeAlongamento);
                    listPlanDataScreen.putExtra("noAction", "1");
                    // Request code 1 means an EVOLUTIONS_EDITED result from this screen rebuilds
                    // the list in onActivityResult.
                    startActivityForResult(listPlanDataScreen, 1);
                }
            }
        });
    }

    /**
     * Inflates and binds the layout, hides the content until a plan is shown and enables the
     * options menu. If the dynamic sub-menu already has an entry for the training plan title,
     * init(true) loads the plan at once; the sub-menu adapter is then configured for that title in
     * every case.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.list_exercises_listview, container, false);
        importarAssets(rootView);
        // The content stays hidden until initPlan makes it visible, so an empty or failed load
        // never shows stale widgets.
        linearLayoutContainer.setVisibility(View.GONE);
        setHasOptionsMenu(true);

        // Must come after importarAssets, because prefs is assigned there.
        numSocio = prefs.getString("numSocio", "");

        // The static map may not exist yet, so it is checked for null before the lookup.
        if (CustomSubOptionsMenuApdater.dinamicMenuItems != null) {
            if (CustomSubOptionsMenuApdater.dinamicMenuItems.containsKey(MenuTitles.title_Plano_Treino)) {
                init(true);
            }
        }
        CustomSubOptionsMenuApdater.configSubMenuDinamicMenu((MainActivity) getActivity(), MenuTitles.title_Plano_Treino);
        return rootView;
    }

    /**
     * Decides which plan to show and either loads it or shows the empty state. The plan type comes
     * from prefs key title+"_Option", defaulting to "1", or to "2" when plans can be created. A
     * stored "2" sets myPlans, while "-7" sets challenge, hides the professor history and later
     * loads plan 7. A value that fails to parse leaves idTipoPlanoTreino as it was, which is
     * initially 1.
     */
    @Override
    public void init(Boolean hasPlans) {
        hasPlansGlobal = hasPlans;
        String defaultOption = "1";
        if (CustomSubOptionsMenuApdater.canCreatePlans) {
            defaultOption = "2";
        }
        // A parse failure is ignored on purpose, so the previous idTipoPlanoTreino stays in
        // effect.
        try {
            idTipoPlanoTreino = Integer.valueOf(prefs.getString(MenuTitles.title_Plano_Treino + "_Option", defaultOption));
        } catch (Exception e) {
        }
        if (idTipoPlanoTreino == 2) {
            myPlans = true;
        } else {
            myPlans = false;
        }
        // showHistoryProfs is only turned off here, never back on, so after a challenge plan the
        // professor history stays hidden for this fragment instance.
        if (idTipoPlanoTreino < 0) {
            challenge = true;
            showHistoryProfs = false;
        } else {
            challenge = false;
        }

        if (hasPlans) {
            //veja se há um id de plano treino para abrir
            try {
                // The id is read only when its key exists; a value that fails to parse leaves
                // id_planoTreinoToOpen unchanged, which may be null.
                if (prefs.contains(MenuTitles.title_Plano_Treino + "_IdPlanoTreino")) {
                    id_planoTreinoToOpen = Integer.valueOf(prefs.getString(MenuTitles.title_Plano_Treino + "_IdPlanoTreino", defaultOption));
                }
            } catch (Exception e) {
            }
            loadTrainingPlan();
        } else {
            initNoPlan();
        }
        // Forces onCreateOptionsMenu to run again so the history item reflects the myPlans and
        // showHistoryProfs just computed.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * The history item is shown for own plans or while showHistoryProfs is true; the null check
     * guards the two Boolean wrappers before they are unboxed.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.own_plan_menu, menu);
        if(challenge!=null && myPlans!=null){
            menu.findItem(R.id.goToHistoric).setVisible(myPlans || showHistoryProfs);
        }
    }

    /**
     * Every menu selection first hides the activity's fragment options list, even when the item is
     * not handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ((MainActivity) getActivity()).listViewFragmentOptions.setVisibility(View.GONE);
        boolean b;
        if (item.getItemId() == R.id.goToHistoric) {
            Intent trainingPlanHistoryActivity = new Intent(this.getActivity().getApplicationContext(), VirtualGymTrainingPlanHistoryActivity.class);
            trainingPlanHistoryActivity.putExtra("numSocio", numSocio);
            trainingPlanHistoryActivity.putExtra("myPlans", myPlans);
            trainingPlanHistoryActivity.putExtra("id_planoTreinoOpen", id_planoTreino);
            // Request code 50000; onActivityResult reacts only to result 50001 from this screen.
            startActivityForResult(trainingPlanHistoryActivity, 50000);
            b = true;
        } else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    /**
     * Handles two flows. Request 1 with EVOLUTIONS_EDITED rebuilds the list from the
     * already-loaded singleton. Request 50000 with 50001 reloads the whole plan from the server.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == EVOLUTIONS_EDITED) {
                loadListOfExercises();
            }
        }
        // When the history screen returns a chosen plan id, it is written to prefs so a later init
        // opens the same plan, and the dynamic sub-menu items are refreshed. The plan is reloaded
        // even when no id came back, in which case the previous id is used.
        if (requestCode == 50000) {
            if (resultCode == 50001) {
                Bundle b = data.getExtras();
                if (b != null && b.containsKey("id_planoTreinoToOpen")) {
                    id_planoTreinoToOpen = b.getInt("id_planoTreinoToOpen");
                    prefs.edit().putString(MenuTitles.title_Plano_Treino + "_IdPlanoTreino", String.valueOf(id_planoTreinoToOpen)).apply();
                    CustomSubOptionsMenuApdater.getDinamicSubItemsByMtitle((MainActivity) getActivity(), prefs, MenuTitles.title_Plano_Treino, true, false);
                }
                loadTrainingPlan();
            }
        }
    }

    /**
     * Shows the empty state. For a professor-assigned plan, the button offers to notify the stored
     * professor if one exists; otherwise only a message is shown and the button is hidden. For own
     * plans with creation allowed, the button opens the history screen in add mode. With own plans
     * and creation not allowed, none of the branches applies, so icon, text and button keep what
     * they had before.
     */
    public void initNoPlan() {
        linearLayoutContainer.setVisibility(View.GONE);
        linearLayoutEmpty.setVisibility(View.VISIBLE);
        buttonCallToAction.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the start button keeps its layout space.
        novoTreinoTextView.setVisibility(View.INVISIBLE);
        numEsquema.setVisibility(View.GONE);

        if (!myPlans) {
            if (prefs.contains("profANotificar")) {
                //dialogo com a opção de notificar que não tem plano e que deve notificar o professor
                imageViewIcon.setImageResource(R.drawable.no_regist);
                textViewDescricao.setText(R.string.no_training_plan_dialog_message_prof2);
                buttonCallToAction.setText("Notificar Profissional");
                buttonCallToAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The notification screen receives the professor's nickname and number
                        // from prefs, plus a fixed subject string.
                        Intent myIntent = new Intent(FacebookSdk.getApplicationContext(), VirtualGymNotificationSendNew.class);
                        myIntent.putExtra("clientManager", prefs.getString("profANotificarNickname", ""));
                        myIntent.putExtra("clientManagerNum", prefs.getString("profANotificar", ""));
                        myIntent.putExtra("assunto", getString(R.string.training_plan_1));
                        startActivity(myIntent);
                    }
                });
            } else {
                imageViewIcon.setImageResource(R.drawable.no_regist);
                textViewDescricao.setText(R.string.no_training_plan_dialog_message_prof);
                buttonCallToAction.setVisibility(View.GONE);
            }
        } else if (CustomSubOptionsMenuApdater.canCreatePlans) {
            imageViewIcon.setImageResource(R.drawable.no_regist);
            textViewDescricao.setText(R.string.no_training_plan_dialog_message_cli);
            buttonCallToAction.setText(R.string.create_new);
            buttonCallToAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "goToAdd" asks the history screen to open in add mode; its result comes back
                    // through request 50000 like the menu path.
                    Intent trainingPlanHistoryActivity = new Intent(getActivity().getApplicationContext(), VirtualGymTrainingPlanHistoryActivity.class);
                    trainingPlanHistoryActivity.putExtra("numSocio", numSocio);
                    trainingPlanHistoryActivity.putExtra("myPlans", myPlans);
                    trainingPlanHistoryActivity.putExtra("id_planoTreinoOpen", id_planoTreino);
                    trainingPlanHistoryActivity.putExtra("goToAdd", true);
                    startActivityForResult(trainingPlanHistoryActivity, 50000);
                }
            });
        }

        //verificar data aniversário
        checkBirthdayDateOfUser();

        // The stored flag suppresses the notify-professional dialog if it is already showing.
        if (prefs.contains("hideNotiMessage")) {
            if (alertDialogChoose2 != null) {
                alertDialogChoose2.dismiss();
            }
        }
    }

    /**
     * Wires the plan screen after getTrainingPlans has set plano, openPlans and the prefs values.
     * It falls back to plan A when the chosen letter is 'Z' or has no exercises, sets the header
     * values, attaches the click handlers and builds the list. It shows the group-class tabs only
     * when 'Z' has classes and the plan is not the user's own, and finally dismisses the progress
     * dialog opened by loadTrainingPlan.
     */
    public void initPlan() {
        linearLayoutContainer.setVisibility(View.VISIBLE);
        linearLayoutEmpty.setVisibility(View.GONE);
        if (n <= 0) {
            // The button text is always the label, a space and the letter; the click handlers and
            // the color-code button recover the letter by stripping this prefix.
            spinnerPlanoTreino.setText(getString(R.string.training_plan_list_exercicses_label) + " " + plano);

            //verificar se tem plano global e/ou plano A
            if (plano == 'Z') {
                plano = 'A';
                spinnerPlanoTreino.setText(getString(R.string.training_plan_list_exercicses_label) + " A");
            }
            // If the default letter has no exercises, for example "C" on a plan with only A and B,
            // the view falls back to A without checking that A has any exercises.
            if (planoTreino.receberExerciciosPorPlano(plano) == 0) {
                plano = 'A';
                spinnerPlanoTreino.setText(getString(R.string.training_plan_list_exercicses_label) + " A");
            }

            // Must run before the list is built, because it rebuilds the image adapter for the
            // freshly loaded singleton.
            getAllImagesOfExercises();

            if (challenge) {
                numEsquema.setVisibility(View.GONE);
                imageButtonGoToData.setVisibility(View.GONE);
            } else {
                numEsquema.setVisibility(View.VISIBLE);
                imageButtonGoToData.setVisibility(View.VISIBLE);
            }
            numEsquema.setText(String.format(getString(R.string.edit_train_plan_4), numEsquemaInt));

            // Start and end dates were written by preencherDadosPlanoTreino earlier in the same
            // load, which is why loadTrainingPlan parses plan data before calling
            // getTrainingPlans.
            inicioPlanoTextView.setText(prefs.getString("inicioPlano", ""));
            fimPlanoTextView.setText(prefs.getString("fimPlano", ""));
            checkDateOfTraning();

            calcularMG_Actual();

            //verificar se é aniversário
            checkBirthdayDateOfUser();

            // Switches back from group classes to the letter list. plano was set to 'Z' by the
            // classes tab, so the letter is recovered from the button text.
            botaoPlanoTreino.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    botaoMapaAulas.setBackgroundResource(R.color.blackColor);
                    botaoPlanoTreino.setBackgroundResource(R.color.gymColor);

                    imageButtonShowColorCode.setVisibility(View.VISIBLE);

                    // Only the label and a single space are removed here, so text such as "label
                    // B" yields 'B'.
                    plano = spinnerPlanoTreino.getText().toString().replace(getString(R.string.training_plan_list_exercicses_label) + " ", "").charAt(0);
                    spinnerPlanoTreino.setVisibility(View.VISIBLE);
                    textViewMensagemAulas.setVisibility(View.INVISIBLE);
                    expandableListExercisesListView.setVisibility(View.GONE);
                    linearLayoutExpandableList.setVisibility(View.GONE);

                    listViewExercises.setVisibility(View.VISIBLE);
                    belowPanel.setVisibility(View.VISIBLE);

                    // Resetting the counter lets the new list retry for missing images up to the
                    // limit again.
                    contadorCarregamentos = 0;

                    loadListOfExercises();
                }
            });

            // Setting plano to 'Z' makes loadListOfExercises build the weekday-grouped class list
            // instead of the exercise rows.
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

            // Offers the letters saved by getTrainingPlans; String.split drops the trailing empty
            // entry, so "PLANO A;PLANO B;" gives two choices.
            spinnerPlanoTreino.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> planos = new ArrayList<>(Arrays.asList(prefs.getString("listOfPlans", "").split(";")));
                    escolherTipoValor(planos);
                }
            });

            loadListOfExercises();

            // Both actions talk to the server for the current letter; updateFinalize decides which
            // of the two is visible.
            novoTreinoTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startTrainingPlanRequest();
                }
            });

            finalizarTreinoTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalizeTrainingPlanRequest();
                }
            });

            // Group classes are always stored under 'Z', whatever letter the server sends, so this
            // list tells whether any classes exist.
            listExercises = planoTreino.receberListaExercicios('Z');
            if (listExercises.size() > 0 && !myPlans) {
                linearLayoutTreinoAulas.setVisibility(View.VISIBLE);
                botaoMapaAulas.setVisibility(View.VISIBLE);
                botaoPlanoTreino.setVisibility(View.VISIBLE);
                //fazer resize ao relative layout para caber e não cobrir os exercícios
                relativeLayoutSize.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, (float) 7.7));
            } else {
                botaoMapaAulas.setVisibility(View.GONE);
                botaoPlanoTreino.setVisibility(View.GONE);
                linearLayoutTreinoAulas.setVisibility(View.GONE);

                //fazer resize ao relative layout para caber e não cobrir os exercícios
                relativeLayoutSize.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, (float) 8.4));
            }

            // Depends on openPlans, which getTrainingPlans fills right before calling this method.
            updateFinalize();
            // Closes the dialog opened by loadTrainingPlan; initPlan is the success path's only
            // dismissal.
            progressDialog.dismiss();
        }
    }

    /**
     * A letter absent from openPlans has no running session, so the start action is shown;
     * otherwise the finish action is shown.
     */
    public void updateFinalize() {
        if (isFinalize()) {
            novoTreinoTextView.setVisibility(View.VISIBLE);
            finalizarTreinoTextView.setVisibility(View.GONE);
        } else {
            novoTreinoTextView.setVisibility(View.GONE);
            finalizarTreinoTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for confirmation, then posts the plan id and letter to the finish endpoint. On success
     * it removes the letter from openPlans and reports any goals reached. A failing status
     * refreshes the token with requestToReload 1, and the replay calls this method again, so the
     * user sees the confirmation dialog a second time.
     */
    public void finalizeTrainingPlanRequest() {
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.finalize_train_confirm_dialog_title)
                .setMessage(R.string.finalize_train_confirm_dialog_message)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Showing the progress dialog can throw if the activity is gone; the
                        // request proceeds anyway.
                        try {
                            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.saving_train_data_progress_message));
                        } catch (Exception e) {
                        }

                        // Stays null if building the JSON body throws; the request is still sent.
                        StringEntity entity = null;
                        JSONObject jsonParams = new JSONObject();
                        try {
                            getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
                            jsonParams.put("id_planoTreino", id_planoTreino);
                            jsonParams.put("plano", "" + plano);
                            entity = new StringEntity(jsonParams.toString(), "UTF-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        SharedPreferences p = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
                        // The token stored in prefs is placed in RestClient's static field before
                        // each call; the literal default is used when none is stored.
                        RestClient.currentToken = p.getString("accessToken", "accessToken");
                        RestClient.postJson(getActivity(), Constants.BASE_URL, "api.php?method=finishTrainingPlanOfClient&fk_numSocio=" + numSocio, entity, new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                // Dismissed before parsing; the token refresh path below receives
                                // the same, already dismissed, dialog.
                                progressDialog.dismiss();
                                String stringResponse = "";
                                try {
                                    stringResponse = new String(response, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    JSONObject jsonResponse = new JSONObject(stringResponse);
                                    if (jsonResponse.has("status")) {
                                        // The body's own "status" is checked because a failed call
                                        // can still reach onSuccess; any value below 200 or above
                                        // 299 counts as a failure.
                                        if (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299) {
                                            //get access token
                                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                                            mAccessTokenUtilities.registerObserver(VirtualGymListExercisesActivity.this);
                                            // Code 1 makes onTokenChange call
                                            // finalizeTrainingPlanRequest after a successful
                                            // refresh.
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
                                    // "0" means the server refused; "1" means the session was
                                    // closed; any other value shows nothing.
                                    if (Integer.parseInt(json.getString("successFinishTrainingPlanOfClient")) == 0) {
                                        Toast.makeText(getActivity().getBaseContext(), R.string.finalize_train_error_toast_message, Toast.LENGTH_LONG).show();
                                    } else if (Integer.parseInt(json.getString("successFinishTrainingPlanOfClient")) == 1) {
                                        // Once the letter is dropped from openPlans, isFinalize
                                        // returns true and updateFinalize switches back to the
                                        // start action.
                                        openPlans.remove(String.valueOf(plano));
                                        updateFinalize();
                                        // Rows are redrawn after the session closes, since the
                                        // adapter was built before this change.
                                        adapter.notifyDataSetChanged();
                                        Toast.makeText(getActivity(), getString(R.string.finalize_train_success_toast_message1) + plano + getString(R.string.finalize_train_success_toast_message2), Toast.LENGTH_LONG).show();

                                        //Ver se bateu algum objectivo neste tipo de plano de treino
                                        JSONObject goals = new JSONObject(stringResponse);

                                        // Getting Array of goalsReached (obj objectivos atingidos)

                                        JSONArray json_arrayGoals = goals.getJSONArray("goalsReached");
                                        // Keyed by goal name, so duplicate names keep the last
                                        // days value. HashMap iteration order is unspecified, so
                                        // goals may appear in a different order than in the
                                        // response.
                                        HashMap<String, String> arrayGoals = new HashMap<>();

                                        if (json_arrayGoals != null) {
                                            for (int i = 0; i < json_arrayGoals.length(); i++) {

                                                JSONObject json_goals = json_arrayGoals.getJSONObject(i);

                                                // Storing each json item in variable
                                                String nomeMeta = json_goals.getString("nomeMeta");
                                                String diffDays = json_goals.getString("diffDays");
                                                // A missing days value counts as 0, which selects
                                                // the message without a day count.
                                                if (diffDays.length() == 0 || diffDays.equals("null")) {
                                                    diffDays = "0";
                                                }

                                                arrayGoals.put(nomeMeta, diffDays);
                                            }
                                        }

                                        // One goal uses the singular header with no bullet;
                                        // several use the plural header, a blank line and "- "
                                        // before each goal. Days 0 appends message2, any other
                                        // value appends message3, the days, message4 and a
                                        // newline; for example, "- Goal X" plus message3, "12" and
                                        // message4.
                                        if (arrayGoals.size() != 0) {
                                            StringBuilder msgMeta = new StringBuilder();

                                            //Percorro o hashmap
                                            if (arrayGoals.size() == 1) {
                                                msgMeta.append(getString(R.string.goalReached_message));
                                            } else {
                                                msgMeta.append(getString(R.string.goalsReached_message)).append("\n\n");
                                            }
                                            for (HashMap.Entry<String, String> entry : arrayGoals.entrySet()) {
                                                String key = entry.getKey();
                                                String value = entry.getValue();
                                                if (Integer.parseInt(value) == 0) {
                                                    if (arrayGoals.size() > 1) {
                                                        msgMeta.append("- ");
                                                    }
                                                    msgMeta.append(key).append(getString(R.string.goalsReached_message2));
                                                } else {
                                                    if (arrayGoals.size() > 1) {
                                                        msgMeta.append("- ");
                                                    }
                                                    msgMeta.append(key).append(getString(R.string.goalsReached_message3)).append(value).append(getString(R.string.goalsReached_message4)).append("\n");
                                                }
                                            }
                                            showAlertDialogMessage(getString(R.string.goalsReached_title), msgMeta.toString());
                                        }
                                    }

                                } catch (JSONException e) {
                                    // Any JSON problem after a successful HTTP call, such as a
                                    // missing success key, ends in the generic save-error toast.
                                    Toast.makeText(getActivity().getBaseContext(), R.string.error_saving_train_data_toast_message, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                // HTTP-level failure: the progress dialog is closed and the same
                                // save-error toast is shown.
                                progressDialog.dismiss();
                                Toast.makeText(getActivity().getBaseContext(), R.string.error_saving_train_data_toast_message, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    /**
     * Posts the member number, plan id and letter to the start endpoint. On success it reloads the
     * whole plan, so openPlans and the row states come fresh from the server. A failing status
     * refreshes the token with requestToReload 3, and any parse or non-1 result shows the
     * start-error toast.
     */
    public void startTrainingPlanRequest() {
        try {
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.saving_train_data_progress_message));
        } catch (Exception e) {
        }

        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("numSocio", numSocio);
            jsonInput.put("id_planoTreino", id_planoTreino);
            jsonInput.put("plano", String.valueOf(plano));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the finish request, the body is always built here, because JSON errors are only
        // printed.
        StringEntity entity = new StringEntity(jsonInput.toString(), "UTF-8");

        SharedPreferences p = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        RestClient.currentToken = p.getString("accessToken", "accessToken");

        RestClient.postJson(FacebookSdk.getApplicationContext(), Constants.BASE_URL, "api.php?method=startTrainningPlan", entity, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {
                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    // The inner try makes a body that is not a JSON object skip only the status
                    // check; the outer parse below then fails into the error toast.
                    try {
                        JSONObject jsonResponse = new JSONObject(stringResponse);
                        if (jsonResponse.has("status")) {
                            if (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299) {
                                //get access token
                                mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                                mAccessTokenUtilities.registerObserver(VirtualGymListExercisesActivity.this);
                                // Code 3 makes onTokenChange call startTrainingPlanRequest again
                                // after a successful refresh.
                                requestToReload = 3;
                                ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog);
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int res;
                    JSONObject json = new JSONObject(stringResponse);
                    res = Integer.parseInt(json.getString("successStartTrainningPlan"));
                    if (res == 1) {
                        //Preencher o plano de treino com dados da base de dados
                        progressDialog.dismiss();
                        // loadTrainingPlan opens its own progress dialog, which is why this one is
                        // dismissed first.
                        loadTrainingPlan();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity().getBaseContext(), R.string.error_starting_train_data_toast_message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(getActivity().getBaseContext(), R.string.error_starting_train_data_toast_message, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progressDialog.dismiss();
                Toast.makeText(getActivity().getBaseContext(), R.string.error_starting_train_data_toast_message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * True when the current letter has no open session, comparing it as a one-character string
     * against the names from "getOpenPlans". openPlans must already be set, or this throws
     * NullPointerException.
     */
    public boolean isFinalize() {
        return !openPlans.contains(String.valueOf(plano));
    }

    /**
     * Rebuilds the list from the singleton, re-attaches the adapter and restores the scroll
     * position saved in onPause. The counter is reset afterwards, so the next user-triggered
     * rebuild again gets the full number of image retries.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadListOfExercises();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            listViewExercises.setAdapter(adapter); //instanciar o adapter depois e acrescentar à listView
            if (state != null) {
                listViewExercises.onRestoreInstanceState(state);
            }
        }
        contadorCarregamentos = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        //Guardar o estado da ListView (onde está posicionada)
        state = listViewExercises.onSaveInstanceState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the image observers so the exercises in the long-lived singleton stop referring
        // to this fragment.
        removeExercicioObservers();
    }

    /**
     * Each observer is removed from the exercise it watches before the list is cleared, so a later
     * image update cannot touch rows of an old list.
     */
    private void removeExercicioObservers() {
        for (ExercicioObserver o : exercicioObservers) {
            o.exec.deleteObserver(o);
        }
        exercicioObservers.clear();
    }

    /**
     * Colors the end date red once today is after the stored "fimPlano" parsed as "yyyy-MM-dd".
     * The parsed date is midnight at the start of that day, so the text turns red during the end
     * day itself. An empty or unparseable value only prints the error and leaves the color
     * unchanged.
     */
    @SuppressLint("SimpleDateFormat")
    public void checkDateOfTraning() {
        mHandler2.removeMessages(0);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date strDate = null;
        SharedPreferences sharedPreferences = this.getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

        try {
            strDate = sdf.parse(sharedPreferences.getString("fimPlano", ""));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date today = new Date();
        if (strDate != null && today.after(strDate)) {
            fimPlanoTextView.setTextColor(Color.RED);
            if (!myPlans) {
                if ("ExampleGym".equals("DemoGym") || "ExampleGym".equals("Tests")) {
                    try {
                        showAlertDialogMessage(getString(R.string.training_plan_2), getString(R.string.training_plan_3));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Plain informational dialog with a single Ok button that only closes it. It is used for
     * goals, the birthday greeting and the group-class info.
     */
    @Override
    public void showAlertDialogMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Setting Dialog Title
        builder.setTitle(title);

        // Setting Dialog Message
        builder.setMessage(message);

        // On pressing Ok button
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        builder.setIcon(android.R.drawable.ic_dialog_alert);

        // Showing Alert Message
        AlertDialog al = builder.create();
        al.show();

    }

    /**
     * Builds a new dialog only when none exists or the previous one is no longer showing. Its
     * create action opens the history screen in add mode under request 50000.
     */
    public void showAlertDialogChoose(String title, String message) {
        if (alertDialogChoose == null || (alertDialogChoose != null && !alertDialogChoose.isShowing())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Setting Dialog Title
            builder.setTitle(title);

            // Setting Dialog Message
            builder.setMessage(message);

            // On pressing create button
            builder.setPositiveButton(R.string.create_new, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    Intent trainingPlanHistoryActivity = new Intent(getActivity().getApplicationContext(), VirtualGymTrainingPlanHistoryActivity.class);
                    trainingPlanHistoryActivity.putExtra("numSocio", numSocio);
                    trainingPlanHistoryActivity.putExtra("myPlans", myPlans);
                    trainingPlanHistoryActivity.putExtra("id_planoTreinoOpen", id_planoTreino);
                    trainingPlanHistoryActivity.putExtra("goToAdd", true);
                    startActivityForResult(trainingPlanHistoryActivity, 50000);
                }
            });

            // on pressing cancel button
            builder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            builder.setIcon(android.R.drawable.ic_dialog_alert);

            // Showing Alert Message
            alertDialogChoose = builder.create();
            alertDialogChoose.show();
        }
    }

    /**
     * Same single-instance guard as showAlertDialogChoose, but the positive action opens the
     * notification screen for the professor stored in prefs.
     */
    public void showAlertDialogChoose2(String title, String message) {
        if (alertDialogChoose2 == null || (alertDialogChoose2 != null && !alertDialogChoose2.isShowing())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Setting Dialog Title
            builder.setTitle(title);

            // Setting Dialog Message
            builder.setMessage(message);

            // On pressing notify button
            builder.setPositiveButton(R.string.notifiy_prof, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    Intent myIntent = new Intent(FacebookSdk.getApplicationContext(), VirtualGymNotificationSendNew.class);
                    myIntent.putExtra("clientManager", prefs.getString("profANotificarNickname", ""));
                    myIntent.putExtra("clientManagerNum", prefs.getString("profANotificar", ""));
                    myIntent.putExtra("assunto", getString(R.string.training_plan_1));
                    startActivity(myIntent);
                }
            });

            // on pressing cancel button
            builder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            builder.setIcon(android.R.drawable.ic_dialog_alert);

            // Showing Alert Message
            alertDialogChoose2 = builder.create();
            alertDialogChoose2.show();
        }
    }

    /**
     * Opens the data entry screen for a tapped row. The plan id is the explicit id when set,
     * otherwise the negated negative type, so type -12 gives 12; with neither, nothing opens. Only
     * functional training, weight training and cardio map to a type label; any other row type,
     * such as stretching, returns without opening.
     */
    @Override
    public void registTrainingData(ListViewItem item) {
        Intent insertDataScreen = new Intent(getActivity().getApplicationContext(), VirtualGymInsertDataActivity.class);
        String stringTitulo = item.title;
        insertDataScreen.putExtra("nomeExercicio", stringTitulo);
        if (id_planoTreinoToOpen != null) {
            insertDataScreen.putExtra("id_planoTreino", id_planoTreinoToOpen);
        } else if (idTipoPlanoTreino >= 0) {
            return;
        } else {
            insertDataScreen.putExtra("id_planoTreino", -idTipoPlanoTreino);
        }
        // Looked up by exercise name in the singleton, and only sent when found.
        String idExercicio = planoTreino.receberIdExerciciosPorNome(stringTitulo);
        if (idExercicio != null) {
            insertDataScreen.putExtra("idExercicio", idExercicio);
        }
        insertDataScreen.putExtra("numSocio", numSocio);
        switch (item.typePlan) {
            case "TreinoFuncional":
                insertDataScreen.putExtra("tipoPlanoTreino", "TREINO FUNCIONAL");
                break;
            case "Musculacao":
                insertDataScreen.putExtra("tipoPlanoTreino", "MUSCULAÇÃO");
                break;
            case "CardioFitness":
                insertDataScreen.putExtra("tipoPlanoTreino", "CARDIO FITNESS");
                break;
            default:
                return;
        }
        // This local letter comes from the row and shadows the field, so it is correct even while
        // the class tab has the field set to 'Z'.
        char plano = item.plano;
        String sequence = item.sequence;
        insertDataScreen.putExtra("plano", plano);
        insertDataScreen.putExtra("sequence", sequence);
        // Request 1, so an EVOLUTIONS_EDITED result rebuilds the list.
        startActivityForResult(insertDataScreen, 1);
    }

    /**
     * Recounts over all rows; with 3 finished out of 8 rows it formats training_plan_4 with 3 and
     * 8. It reads items, so it must run after loadListOfExercises has built them.
     */
    @Override
    public void updateFinalizados() {
        nFinalizados = 0;
        nTotal = 0;
        for (ListViewItem lvi : items) {
            if (lvi.finalizado) {
                nFinalizados++;
            }
            nTotal++;
        }
        exerciciosFinalizadosTextView.setText(String.format(getString(R.string.training_plan_4), nFinalizados, nTotal));
    }

    /**
     * Compares today's "dd-MM" with the stored birth date, splitting both on "-". The birth date's
     * first part is compared with the day and its second part with the month, so the stored value
     * must start with day then month. On a match it sets the greeting background and shows the
     * congratulations dialog; any parsing problem lands in the outer catch, which clears the
     * background.
     */
    @SuppressLint("SimpleDateFormat")
    public void checkBirthdayDateOfUser() {
        try {
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd-MM");
            String currentDate = sdf.format(new Date());
            String birthdayDate = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("dataDeNascimento", "-");
            String[] arrayCurrentDate = new String[2];
            String[] arrayBirthdayDate = new String[2];

            // When either string lacks "-", the arrays keep their null entries and parseInt throws
            // below, so the outer catch handles it. The default "-" splits into too few parts and
            // fails the same way.
            if (currentDate.contains("-") && birthdayDate.contains("-")) {
                arrayCurrentDate = currentDate.split("-");
                arrayBirthdayDate = birthdayDate.split("-");
            } else {
                linearLayoutBirthday.setBackgroundResource(0);
            }

            // Cleared first, so the background only shows when today really matches.
            linearLayoutBirthday.setBackgroundResource(0);
            if (Integer.parseInt(arrayCurrentDate[1]) == Integer.parseInt(arrayBirthdayDate[1]) && Integer.parseInt(arrayCurrentDate[0]) == Integer.parseInt(arrayBirthdayDate[0])) {
                linearLayoutBirthday.setBackgroundResource(R.drawable.background_parabens);
                try {
                    showAlertDialogMessage(getString(R.string.congrats), getString(R.string.congrats_message1) + "\n\nExampleGym" + getString(R.string.congrats_message2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            linearLayoutBirthday.setBackgroundResource(0);
        }
    }

    /**
     * Creates the lazy image adapter over the current singleton; initPlan calls it on each
     * successful load, before the list is built.
     */
    public void getAllImagesOfExercises() {
        lazyAdapter = new LazyAdapterExeImages(getActivity(), planoTreino,null,null);
    }

    /**
     * Shows the stored fat mass and picks a colored icon from sex, age band and value. The age
     * bands are under 26, 36, 46 and 56, plus 56 and over, and each band has four inclusive upper
     * limits for blue, green, yellow and orange, with red above them. For example, a man aged 30
     * with 21.5 is over 20 and at most 22, so yellow; a woman aged 40 with 30 is over 29 and at
     * most 32, also yellow.
     */
    public void calcularMG_Actual() {
        SharedPreferences prefs = this.getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        String massa_gorda = prefs.getString("massa_gorda", "");
        // "---" is the placeholder preencherDadosPlanoTreino stores for a missing value; it, an
        // empty string and "null" all show "---" without an icon.
        if (!massa_gorda.equalsIgnoreCase("---") && !massa_gorda.isEmpty() && !massa_gorda.equalsIgnoreCase("null")) {
            numIMC.setText(String.format(getString(R.string.training_plan_5), massa_gorda));
            float val_MG_atual = Float.parseFloat(massa_gorda);
            int age = Integer.parseInt(prefs.getString("idade", ""));
            // Only "M" in any case selects the male limits; every other value, including an empty
            // one, uses the female limits.
            if (prefs.getString("sexo", "").equalsIgnoreCase("M")) {
                //avaliação classificação do homem caso sexo = M
                if (age < 26) {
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
                //avaliação classificação da mulher caso sexo= F
                if (age < 26) {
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
        } else {
            // No usable value: the text shows the placeholder and the icon keeps its previous
            // image.
            numIMC.setText("---");
        }
    }

    /**
     * Reloads the plan from the server into a fresh singleton. A negative type asks for type 4 and
     * plan id -type; an explicit id is sent as is; a non-negative type without an id shows the
     * empty state without any request. On success the response is parsed in three steps, each run
     * only if the previous one returned true; any failure, parse error or HTTP error ends in
     * initNoPlan.
     */
    public void loadTrainingPlan() {

        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.wait), getString(R.string.training_plan_6));

        // The old instance is discarded and a fresh one taken, so exercises from the previous load
        // are not mixed into the new one.
        planoTreino.removeSingletonInstance();
        planoTreino = ListaPlanoTreino.getSingletonInstance();

        //Preencher o plano de treino com dados da base de dados
        RequestParams params = new RequestParams();
        params.put("numSocio", prefs.getString("numSocio", ""));
        if (idTipoPlanoTreino < 0) {
            params.put("fk_idTipoPlanoTreino", 4);
        } else {
            params.put("fk_idTipoPlanoTreino", idTipoPlanoTreino);
        }
        // Without a plan id there is nothing to ask for, so the history item is hidden and the
        // empty state is shown at once.
        if (id_planoTreinoToOpen != null) {
            params.put("id_planoTreino", id_planoTreinoToOpen);
        } else if (idTipoPlanoTreino >= 0) {
            progressDialog.dismiss();
            showHistoryProfs = false;
            getActivity().invalidateOptionsMenu();
            initNoPlan();
            return;
        } else {
            params.put("id_planoTreino", -idTipoPlanoTreino);
        }
        SharedPreferences p = getContext().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        RestClient.currentToken = p.getString("accessToken", "accessToken");

        // Unlike the POST calls, this request passes no context and relies on RestClient's own
        // base address.
        RestClient.get("api.php?method=getTrainingPlanInformationById", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    try {
                        JSONObject jsonResponse = new JSONObject(stringResponse);
                        if (jsonResponse.has("status")) {
                            // A failing status refreshes the token with code 2, and onTokenChange
                            // then calls loadTrainingPlan again.
                            if (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299) {
                                //get access token
                                mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                                mAccessTokenUtilities.registerObserver(VirtualGymListExercisesActivity.this);
                                requestToReload = 2;
                                ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog);
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    // The success flag is a JSON integer here, while the start and finish
                    // endpoints send theirs as strings.
                    Integer res = jsonResponse.getInt("successGetTrainingPlanInformationById");

                    if (res == 1) {
                        // Both values are kept in fields and in prefs, as strings, for other
                        // screens.
                        id_planoTreino = jsonResponse.getInt("id_planoTreino");
                        numEsquemaInt = jsonResponse.getInt("numEsquema");

                        // An unread plan is marked as read on the server with the member number
                        // and plan id; reloadAfterReading further down refreshes the menu after
                        // parsing.
                        if (jsonResponse.getInt("statusLeitura") == 0) {
                            CustomSubOptionsMenuApdater.setTrainingPlanMessageAsReaded(getActivity(), Integer.parseInt(prefs.getString("numSocio", "")), id_planoTreino);
                        }

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("numEsquema", String.valueOf(numEsquemaInt));
                        editor.putString("id_planoTreino", String.valueOf(id_planoTreino));
                        editor.apply();
                        boolean passed;

                        // The order matters. Exercises go first so initPlan sees them, plan data
                        // second so the dates and fat mass are in prefs before initPlan reads
                        // them, and getTrainingPlans last because it calls initPlan itself.
                        passed = preencherExerciciosPlanoTreino(stringResponse); //preencher lista dos exercicios

                        if (passed) {
                            passed = preencherDadosPlanoTreino(stringResponse); //preencher dados do plano de treino
                        }

                        if (passed) {
                            passed = getTrainingPlans(stringResponse); //verifica nro de planos de treino
                        }

                        // On the success path the progress dialog is closed by initPlan; here it
                        // is closed explicitly.
                        if (!passed) {
                            initNoPlan();
                            progressDialog.dismiss();
                        }

                        if (jsonResponse.getInt("statusLeitura") == 0) {
                            CustomSubOptionsMenuApdater.reloadAfterReading((MainActivity) getActivity(), MenuTitles.title_Plano_Treino, prefs, true);
                        }
                    } else {
                        initNoPlan();
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    initNoPlan();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progressDialog.dismiss();
                initNoPlan();
            }
        });
    }

    /**
     * Parses "planExercises" into the singleton, then groups "evolutionsTypes" by training group.
     * typePlan 1 to 5 map to the five exercise classes, and other values add nothing. Every
     * element must still carry "lastRecords", because that array is read before the null check; a
     * missing key throws JSONException and the whole call returns false.
     */
    public boolean preencherExerciciosPlanoTreino(String stringResponse) {
        boolean z = false;
        try {

            //preencher lista dos exercicios
            JSONObject object = new JSONObject(stringResponse);
            // Required key: without it the parse stops here and returns false.
            defaultVideoLink = object.getString("defaultVideoLink");
            JSONArray json_planData = new JSONObject(stringResponse).getJSONArray("planExercises");

            for (int i = 0; i < json_planData.length(); i++) {
                JSONObject json_plano = json_planData.getJSONObject(i);
                SubPlanoTreino subPlanoTreino = null;

                // The type arrives as a string and is parsed; a non-numeric value throws
                // NumberFormatException, which this catch does not handle.
                switch (Integer.parseInt(json_plano.getString("typePlan"))) {
                    case 1:
                        //TreinoFuncional
                        subPlanoTreino = new TreinoFuncional(
                                json_plano.getString("plano").charAt(0),
                                json_plano.getString("nome"),
                                json_plano.getString("sequencia"), json_plano.getString("series"),
                                json_plano.getString("carga"), json_plano.getString("repeticoes"), json_plano.getString("intervalo"), "",
                                json_plano.getString("especificacao"),
                                json_plano.getString("id"),
                                json_plano.getString("descricao"), json_plano.getString("tempo"), json_plano.getString("observacoes"), json_plano.getString("regCarga"), json_plano.getString("regRepeticoes"));
                        planoTreino.insereExercicio(subPlanoTreino);
                        break;
                    case 2:
                        //CardioFitness
                        subPlanoTreino = new CardioFitness(json_plano.getString("plano").charAt(0),
                                json_plano.getString("nome"),
                                json_plano.getString("sequencia"), json_plano.getString("tempo"), json_plano.getString("velocidade"),
                                json_plano.getString("inclinacaoNivel"), json_plano.getString("FCT"), "", json_plano.getString("especificacao"),
                                json_plano.getString("id"), json_plano.getString("observacoes"), json_plano.getString("regDistancia"), json_plano.getString("regCalorias"), json_plano.getString("regFC"));
                        planoTreino.insereExercicio(subPlanoTreino);
                        break;
                    case 3:
                        //Musculacao
                        subPlanoTreino = new Musculacao(json_plano.getString("plano").charAt(0)
                                , json_plano.getString("nome"),
                                json_plano.getString("sequencia"), json_plano.getString("series"),
                                json_plano.getString("carga"), json_plano.getString("repeticoes"),
                                json_plano.getString("intervalo"),
                                "",
                                json_plano.getString("especificacao"),
                                json_plano.getString("id"), json_plano.getString("descricao"),
                                json_plano.getString("id_along"), json_plano.getString("numeroMaq"), json_plano.getString("observacoes"), json_plano.getString("regCarga"), json_plano.getString("regCargaRM"));
                        planoTreino.insereExercicio(subPlanoTreino);
                        break;
                    case 4:
                        //Alongamentos
                        subPlanoTreino = new Alongamentos(json_plano.getString("plano").charAt(0),
                                json_plano.getString("nome"), json_plano.getString("sequencia"),
                                json_plano.getString("series"), json_plano.getString("tempo"),
                                "",
                                json_plano.getString("especificacao"),
                                json_plano.getString("id"),
                                json_plano.getString("descricao"),
                                json_plano.getString("observacoes"));
                        planoTreino.insereExercicio(subPlanoTreino);
                        break;
                    // Group classes ignore the element's "plano" and are always filed under 'Z',
                    // which is how the group-class tab finds them.
                    case 5:
                        //Aulas de grupo
                        subPlanoTreino = new AulasGrupo('Z',
                                json_plano.getString("nome"), json_plano.getString("sequencia"),
                                json_plano.getString("dia_semana"),
                                json_plano.getString("hora"),
                                json_plano.getString("duracao"),
                                json_plano.getString("gasto_calorico"),
                                json_plano.getString("localAtividade"),
                                json_plano.getString("nickname"),
                                json_plano.getString("numFuncionario"),
                                json_plano.getString("nome_imagem"),
                                json_plano.getString("descricao_breve"),
                                json_plano.getString("code"),
                                json_plano.getString("lotacaoTotal"),
                                json_plano.getString("especificacao"),
                                json_plano.getString("id"),
                                json_plano.getString("observacoes"));
                        planoTreino.insereExercicio(subPlanoTreino);
                        break;
                }

                JSONArray lastRecord = json_plano.getJSONArray("lastRecords");
                // Last records, video flag, finished state and plan-exercise id are attached only
                // to exercises actually created; finished is true only for the exact string "1".
                if(subPlanoTreino!=null) {
                    for (int j = 0; j < lastRecord.length(); j++) {
                        JSONObject row = (JSONObject) lastRecord.get(j);
                        subPlanoTreino.addLastRecord(new SubPlanoTreino.Record(row.getInt("id"),
                                row.getInt("fk_idRelacaoEvolucaoGruposTreino"),
                                row.getString("registo"),
                                row.getInt("idEvolucoesTreino"),
                                row.getString("descricao"),
                                row.getString("iconName"),
                                row.getString("abreviatura")
                        ));
                    }
                    subPlanoTreino.setVideo(json_plano.getString("hasVideo"));
                    subPlanoTreino.setFinalizado(json_plano.getString("finalizado").equals("1"));
                    subPlanoTreino.setId_planoExercicio(Integer.parseInt(json_plano.getString("id_planoExercicio")));
                }

            }


            // Evolution types are grouped by idGruposPlanoTreino, keeping their response order
            // inside each group, and replace the singleton's previous map.
            JSONArray evolutionsTypes = new JSONObject(stringResponse).getJSONArray("evolutionsTypes");
            HashMap<Integer, ArrayList<EvolucaosPlanoTreino>> aux = new HashMap<>();
            for (int i = 0; i < evolutionsTypes.length(); i++) {
                JSONObject row = evolutionsTypes.getJSONObject(i);
                Integer idGruposPlanoTreino = row.getInt("idGruposPlanoTreino");
                EvolucaosPlanoTreino aux2 = new EvolucaosPlanoTreino(
                        row.getInt("idRelacaoEvolucaoGruposTreino"),
                        idGruposPlanoTreino,
                        row.getString("descricaoGrupoTreino"),
                        row.getString("chartIndex"),
                        row.getInt("idEvolucoesTreino"),
                        row.getString("descricao"),
                        row.getString("iconName"),
                        row.getString("abreviatura"),
                        row.getString("tipoResposta"),
                        row.getString("regex")
                );
                // Creates a group's list on its first row; later rows with the same group id are
                // appended to it.
                if (!aux.containsKey(idGruposPlanoTreino)) {
                    aux.put(idGruposPlanoTreino, new ArrayList<EvolucaosPlanoTreino>());
                }
                aux.get(idGruposPlanoTreino).add(aux2);
            }
            planoTreino.setEvolucoesPlanoTreino(aux);

            z = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return z;
    }

    /**
     * Copies the plan's descriptive data into prefs for other screens and for initPlan. A missing
     * "getDataTrainingPlan" key gives an empty array and still returns true with nothing stored.
     * With several rows, each one overwrites the same keys, so the last row wins.
     */
    public boolean preencherDadosPlanoTreino(String stringResponse) {
        boolean z = false;
        try {

            String massa_gorda;

            JSONArray json_planData = new JSONArray();
            if (new JSONObject(stringResponse).has("getDataTrainingPlan")) {
                json_planData = new JSONObject(stringResponse).getJSONArray("getDataTrainingPlan");
            }
            for (int i = 0; i < json_planData.length(); i++) {
                JSONObject json_dadosPlanoTreino = json_planData.getJSONObject(i);

                if ((json_dadosPlanoTreino.getString("massa_gorda") == null && json_dadosPlanoTreino.getString("massa_gorda").equalsIgnoreCase("null"))) {
                    massa_gorda = "---";
                } else {
                    massa_gorda = json_dadosPlanoTreino.getString("massa_gorda");
                }

                String patologias;

                // Starts from the base text and appends one fragment for each flag equal to 1,
                // then a final period; for example, only "cifose" set gives pathologies_1 plus
                // pathologies_2 plus ".". If any flag is missing or not numeric, the whole text
                // becomes no_pathologies.
                try {
                    patologias = getString(R.string.pathologies_1);
                    if (Integer.parseInt(json_dadosPlanoTreino.getString("cifose")) == 1) {
                        patologias += getString(R.string.pathologies_2);
                    }
                    if (Integer.parseInt(json_dadosPlanoTreino.getString("hiperlordose")) == 1) {
                        patologias += getString(R.string.pathologies_3);
                    }
                    if (Integer.parseInt(json_dadosPlanoTreino.getString("escleose")) == 1) {
                        patologias += getString(R.string.pathologies_4);
                    }
                    if (Integer.parseInt(json_dadosPlanoTreino.getString("costa_plana")) == 1) {
                        patologias += getString(R.string.pathologies_5);
                    }
                    if (Integer.parseInt(json_dadosPlanoTreino.getString("genorecurvado")) == 1) {
                        patologias += getString(R.string.pathologies_6);
                    }
                    if (Integer.parseInt(json_dadosPlanoTreino.getString("genoflexo")) == 1) {
                        patologias += getString(R.string.pathologies_7);
                    }
                    if (Integer.parseInt(json_dadosPlanoTreino.getString("genovalgo")) == 1) {
                        patologias += getString(R.string.pathologies_8);
                    }
                    if (Integer.parseInt(json_dadosPlanoTreino.getString("genovaro")) == 1) {
                        patologias += getString(R.string.pathologies_9);
                    }
                    if (Integer.parseInt(json_dadosPlanoTreino.getString("pe_plano")) == 1) {
                        patologias += getString(R.string.pathologies_10);
                    }
                    if (Integer.parseInt(json_dadosPlanoTreino.getString("pe_cavo")) == 1) {
                        patologias += getString(R.string.pathologies_11);
                    }
                    if (Integer.parseInt(json_dadosPlanoTreino.getString("pe_supinado")) == 1) {
                        patologias += getString(R.string.pathologies_12);
                    }
                    if (Integer.parseInt(json_dadosPlanoTreino.getString("pe_pronado")) == 1) {
                        patologias += getString(R.string.pathologies_13);
                    }
                    if (Integer.parseInt(json_dadosPlanoTreino.getString("pe_abduto")) == 1) {
                        patologias += getString(R.string.pathologies_14);
                    }
                    if (Integer.parseInt(json_dadosPlanoTreino.getString("pe_convergente")) == 1) {
                        patologias += getString(R.string.pathologies_15);
                    }
                    patologias += ".";
                } catch (Exception e) {
                    patologias = getString(R.string.no_pathologies);
                }

                SharedPreferences.Editor editorPrefs = prefs.edit();
                // The flag is written only for own plans and removed otherwise, so readers see it
                // only while an own plan is loaded.
                if (myPlans) {
                    editorPrefs.putString("ownOlanData", "1");
                } else {
                    editorPrefs.remove("ownOlanData");
                }
                // Most values are stored with a leading space and some with units appended ("cm",
                // "Kg", "x p/ semana"), ready for display.
                editorPrefs.putString("programaTreino", String.format(getString(R.string.training_plan_7), json_dadosPlanoTreino.getString("Objectivo")));
                editorPrefs.putString("emailProf", json_dadosPlanoTreino.getString("email"));
                editorPrefs.putString("metodoTreino", " " + json_dadosPlanoTreino.getString("metodoTreino"));
                editorPrefs.putString("modoAplicacao", " " + json_dadosPlanoTreino.getString("modoAplicacao"));
                editorPrefs.putString("tipoTrabalhoMuscular", " " + json_dadosPlanoTreino.getString("tipoTrabalhoMuscular"));
                editorPrefs.putString("intensidade", " " + json_dadosPlanoTreino.getString("intensidade"));
                editorPrefs.putString("altura", " " + json_dadosPlanoTreino.getString("altura") + "cm");
                editorPrefs.putString("peso", " " + json_dadosPlanoTreino.getString("peso") + "Kg");
                editorPrefs.putString("massa_gorda", massa_gorda);
                editorPrefs.putString("frequenciaTreino", " " + json_dadosPlanoTreino.getString("frequencia") + "x p/ semana");
                editorPrefs.putString("observacoesTreino", " " + json_dadosPlanoTreino.getString("observacoes"));
                editorPrefs.putString("professor", " " + json_dadosPlanoTreino.getString("Professor"));
                editorPrefs.putString("tipoPlanoTreino", "MUSCULAÇÃO");
                // These two dates are what initPlan shows and checkDateOfTraning compares with
                // today.
                editorPrefs.putString("inicioPlano", json_dadosPlanoTreino.getString("inicio"));
                editorPrefs.putString("fimPlano", json_dadosPlanoTreino.getString("fim"));
                editorPrefs.putString("patologias", patologias);
                editorPrefs.apply();
            }

            z = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return z;
    }

    /**
     * Saves the plan letters for the chooser and, at most once per day, advances
     * "LastTrainingPlan" to the letter after the last one used. It then loads the open-plan
     * letters, picks the default letter and calls initPlan. It returns true only when all of this
     * finishes without JSONException.
     */
    public boolean getTrainingPlans(String stringResponse) {
        boolean z = false;
        StringBuilder planosTreino = new StringBuilder();
        try {
            JSONArray json_planData = new JSONObject(stringResponse).getJSONArray("getNumberTrainingPlans");

            // Two forms of the same list: planos as "PLANO A;PLANO B;" for display, and
            // planosTreino as "A;B;" for the rotation below.
            planos = new StringBuilder();
            for (int i = 0; i < json_planData.length(); i++) {
                JSONObject json_numPlanosTreino = json_planData.getJSONObject(i);
                planos.append("PLANO " + json_numPlanosTreino.getString("plano"));
                planos.append(";");
                planosTreino.append(json_numPlanosTreino.getString("plano") + ";");
            }
            SharedPreferences.Editor editorPrefs = prefs.edit();
            editorPrefs.putString("listOfPlans", planos.toString());
            editorPrefs.apply();

            //Obter último plano de treino consultado para regressar dia seguinte
            String dateToday = (String) DateFormat.format("dd-MM-yyyy", new java.util.Date().getTime());
            String ultimaEntrada = prefs.getString("LastTrainingPlanDate", "");

            //Se não houver ainda plano guardado começa com o dia atual.
            if (ultimaEntrada.length() == 0) {
                editorPrefs.putString("LastTrainingPlanDate", dateToday);
                editorPrefs.commit();
                ultimaEntrada = dateToday;
            }

            //Verificar conteúdo guardado com dia atual
            if (!ultimaEntrada.equalsIgnoreCase(dateToday) || !prefs.contains("LastTrainingPlan")) {
                //Sobreposendo dados encontrados com a info guardada
                editorPrefs.putString("LastTrainingPlanDate", dateToday);
                String lastPlan = prefs.getString("LastTrainingPlan", "");

                //Verificação de dados guardados, caso contenha dados continua com o plano atual
                if (lastPlan.length() == 0) {
                    editorPrefs.putString("planoTreinoMenu", "A");
                    editorPrefs.commit();
                } else {

                    //Caso não seja o último plano específico do cliente, gravar como o próximo plano
                    String[] arrayPlanos = planosTreino.toString().split(";");
                    for (int i1 = 0; i1 < arrayPlanos.length; i1++) {
                        if (arrayPlanos[i1].equalsIgnoreCase(lastPlan)) {
                            if (i1 == arrayPlanos.length - 1) {
                                editorPrefs.putString("LastTrainingPlan", arrayPlanos[0]);
                            } else {
                                editorPrefs.putString("LastTrainingPlan", arrayPlanos[i1 + 1]);
                            }
                        }
                    }
                }
                editorPrefs.commit();
            }

            //Saber planos em aberto
            json_planData = new JSONObject(stringResponse).getJSONArray("getOpenPlans");
            openPlans = new ArrayList<>();
            for (int i = 0; i < json_planData.length(); i++) {
                JSONObject json_openPlans = json_planData.getJSONObject(i);
                openPlans.add(json_openPlans.getString("nome"));
            }

            // Only the first character of "defaultPlan" is used; without the key, A is chosen.
            if (new JSONObject(stringResponse).has("defaultPlan")) {
                //caso haja plano por defeito
                plano = new JSONObject(stringResponse).getString("defaultPlan").charAt(0);
            } else {
                plano = 'A';
            }

            initPlan();

            z = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return z;
    }

    /**
     * Returns the live list, not a copy, so any change made by the caller also changes what
     * isFinalize sees.
     */
    @Override
    public ArrayList<String> getOpenPlans() {
        return openPlans;
    }

    /**
     * Rebuilds the display for the current letter, but only while n is 0. It counts the pass,
     * detaches old image observers and starts new rows. For 'Z' it groups classes by weekday into
     * the expandable list; otherwise it builds exercise rows and may restart itself while images
     * are missing. It then installs a new row adapter and the click handler, even for 'Z', where
     * items stays empty.
     */
    private void loadListOfExercises() {

        if (n == 0) {
            contadorCarregamentos++;
            removeExercicioObservers();
            items = new ArrayList<>();
            int contRefreshImg = 0, countImg = 0;

            listExercises = planoTreino.receberListaExercicios(plano);
            SubPlanoTreino exercicio;
            listDataHeader = new ArrayList<>();
            listDataChild = new HashMap<>();

            List<VirtualGymListExercisesActivity.ListViewItemClasses> segundaFeira = new ArrayList<>();
            List<VirtualGymListExercisesActivity.ListViewItemClasses> tercaFeira = new ArrayList<>();
            List<VirtualGymListExercisesActivity.ListViewItemClasses> quartaFeira = new ArrayList<>();
            List<VirtualGymListExercisesActivity.ListViewItemClasses> quintaFeira = new ArrayList<>();
            List<VirtualGymListExercisesActivity.ListViewItemClasses> sextaFeira = new ArrayList<>();
            List<VirtualGymListExercisesActivity.ListViewItemClasses> sabado = new ArrayList<>();
            List<VirtualGymListExercisesActivity.ListViewItemClasses> domingo = new ArrayList<>();

            // In this branch every exercise is assumed to be a group class; the cast would fail
            // for any other type filed under 'Z'.
            if (plano == 'Z') { //No caso do exercicio ser uma aula de grupo imprimir numa expandable list view
                for (int i = 0; i < listExercises.size(); i++) {
                    exercicio = listExercises.get(i);
                    AulasGrupo aulas = (AulasGrupo) exercicio;

                    boolean verifica = false;

                    // Day 0 is Monday through day 6 for Sunday, and any other value is skipped.
                    // Headers follow first appearance, so classes on days 3, 0, 3 give headers
                    // Thursday then Monday, with two classes under Thursday.
                    if (Integer.parseInt(aulas.getdiaSemana()) == 0) {
                        for (String s : listDataHeader) {
                            if (s.equals("Segunda-Feira")) {
                                verifica = true;
                            }
                        }

                        if (!verifica) {
                            listDataHeader.add("Segunda-Feira");
                        }

                        ListViewItemClasses listClasses = new ListViewItemClasses(aulas.getdiaSemana(),
                                aulas.getHora(),
                                aulas.getNome(),
                                aulas.getDuracao(),
                                aulas.getGastoCalorico(),
                                aulas.getLocalAtividade(),
                                aulas.getNickname(),
                                aulas.getNumFuncionario(),
                                aulas.getFigura(),
                                aulas.getDescricaoBreve(),
                                aulas.getCode(),
                                aulas.getLotacaoTotal(),
                                aulas.getObservacoes());
                        segundaFeira.add(listClasses);
                        // The same list object is put again on each match; the key still maps to
                        // one growing list.
                        listDataChild.put("Segunda-Feira", segundaFeira);


                    } else if (Integer.parseInt(aulas.getdiaSemana()) == 1) {
                        for (String s : listDataHeader) {
                            if (s.equals("Terça-Feira")) {
                                verifica = true;
                            }
                        }

                        if (!verifica) {
                            listDataHeader.add("Terça-Feira");
                        }

                        ListViewItemClasses listClasses = new ListViewItemClasses(aulas.getdiaSemana(),
                                aulas.getHora(),
                                aulas.getNome(),
                                aulas.getDuracao(),
                                aulas.getGastoCalorico(),
                                aulas.getLocalAtividade(),
                                aulas.getNickname(),
                                aulas.getNumFuncionario(),
                                aulas.getFigura(),
                                aulas.getDescricaoBreve(),
                                aulas.getCode(),
                                aulas.getLotacaoTotal(),
                                aulas.getObservacoes());
                        tercaFeira.add(listClasses);
                        listDataChild.put("Terça-Feira", tercaFeira);

                    } else if (Integer.parseInt(aulas.getdiaSemana()) == 2) {
                        for (String s : listDataHeader) {
                            if (s.equals("Quarta-Feira")) {
                                verifica = true;
                            }
                        }

                        if (!verifica) {
                            listDataHeader.add("Quarta-Feira");
                        }

                        ListViewItemClasses listClasses = new ListViewItemClasses(aulas.getdiaSemana(),
                                aulas.getHora(),
                                aulas.getNome(),
                                aulas.getDuracao(),
                                aulas.getGastoCalorico(),
                                aulas.getLocalAtividade(),
                                aulas.getNickname(),
                                aulas.getNumFuncionario(),
                                aulas.getFigura(),
                                aulas.getDescricaoBreve(),
                                aulas.getCode(),
                                aulas.getLotacaoTotal(),
                                aulas.getObservacoes());
                        quartaFeira.add(listClasses);
                        listDataChild.put("Quarta-Feira", quartaFeira);

                    } else if (Integer.parseInt(aulas.getdiaSemana()) == 3) {
                        for (String s : listDataHeader) {
                            if (s.equals("Quinta-Feira")) {
                                verifica = true;
                            }
                        }

                        if (!verifica) {
                            listDataHeader.add("Quinta-Feira");
                        }

                        ListViewItemClasses listClasses = new ListViewItemClasses(aulas.getdiaSemana(),
                                aulas.getHora(),
                                aulas.getNome(),
                                aulas.getDuracao(),
                                aulas.getGastoCalorico(),
                                aulas.getLocalAtividade(),
                                aulas.getNickname(),
                                aulas.getNumFuncionario(),
                                aulas.getFigura(),
                                aulas.getDescricaoBreve(),
                                aulas.getCode(),
                                aulas.getLotacaoTotal(),
                                aulas.getObservacoes());
                        quintaFeira.add(listClasses);
                        listDataChild.put("Quinta-Feira", quintaFeira);

                    } else if (Integer.parseInt(aulas.getdiaSemana()) == 4) {
                        for (String s : listDataHeader) {
                            if (s.equals("Sexta-Feira")) {
                                verifica = true;
                            }
                        }

                        if (!verifica) {
                            listDataHeader.add("Sexta-Feira");
                        }

                        ListViewItemClasses listClasses = new ListViewItemClasses(aulas.getdiaSemana(),
                                aulas.getHora(),
                                aulas.getNome(),
                                aulas.getDuracao(),
                                aulas.getGastoCalorico(),
                                aulas.getLocalAtividade(),
                                aulas.getNickname(),
                                aulas.getNumFuncionario(),
                                aulas.getFigura(),
                                aulas.getDescricaoBreve(),
                                aulas.getCode(),
                                aulas.getLotacaoTotal(),
                                aulas.getObservacoes());
                        sextaFeira.add(listClasses);
                        listDataChild.put("Sexta-Feira", sextaFeira);

                    } else if (Integer.parseInt(aulas.getdiaSemana()) == 5) {
                        for (String s : listDataHeader) {
                            if (s.equals("Sábado")) {
                                verifica = true;
                            }
                        }

                        if (!verifica) {
                            listDataHeader.add("Sábado");
                        }

                        ListViewItemClasses listClasses = new ListViewItemClasses(aulas.getdiaSemana(),
                                aulas.getHora(),
                                aulas.getNome(),
                                aulas.getDuracao(),
                                aulas.getGastoCalorico(),
                                aulas.getLocalAtividade(),
                                aulas.getNickname(),
                                aulas.getNumFuncionario(),
                                aulas.getFigura(),
                                aulas.getDescricaoBreve(),
                                aulas.getCode(),
                                aulas.getLotacaoTotal(),
                                aulas.getObservacoes());
                        sabado.add(listClasses);
                        listDataChild.put("Sábado", sabado);

                    } else if (Integer.parseInt(aulas.getdiaSemana()) == 6) {
                        for (String s : listDataHeader) {
                            if (s.equals("Domingo")) {
                                verifica = true;
                            }
                        }

                        if (!verifica) {
                            listDataHeader.add("Domingo");
                        }

                        ListViewItemClasses listClasses = new ListViewItemClasses(aulas.getdiaSemana(),
                                aulas.getHora(),
                                aulas.getNome(),
                                aulas.getDuracao(),
                                aulas.getGastoCalorico(),
                                aulas.getLocalAtividade(),
                                aulas.getNickname(),
                                aulas.getNumFuncionario(),
                                aulas.getFigura(),
                                aulas.getDescricaoBreve(),
                                aulas.getCode(),
                                aulas.getLotacaoTotal(),
                                aulas.getObservacoes());
                        domingo.add(listClasses);
                        listDataChild.put("Domingo", domingo);

                    }

                }
                // Built from the freshly filled headers and groups, and every group is expanded
                // right after it is set.
                CustomExpandableListViewTrainingClassesAdapter listAdapter = new CustomExpandableListViewTrainingClassesAdapter(getActivity(), listDataHeader, listDataChild);
                expandableListExercisesListView.setAdapter(listAdapter);

                //expandir todas as listas
                for (int i = 0; i < listAdapter.getGroupCount(); i++)
                    expandableListExercisesListView.expandGroup(i);

            } else {
                for (int i = 0; i < listExercises.size(); i++) {
                    exercicio = listExercises.get(i);
                    // Every field defaults to an empty string, so a type that sets none of them
                    // still produces a row with blank fields.
                    String campos1 = "";
                    String campos2 = "";
                    String maquina = "";
                    String observacoes = "";
                    String disC = "";
                    String freqC = "";
                    String calC = "";
                    String cargaE = "";
                    String repetTF = "";
                    String CargaRmM = "";
                    String[][] labels = null;

                    // The type is chosen by the simple class name, ignoring case; that same name
                    // becomes the row's typePlan used by registTrainingData.
                    if (exercicio.getClass().getSimpleName().equalsIgnoreCase("TreinoFuncional")) {
                        TreinoFuncional exe = (TreinoFuncional) exercicio;

                        // Functional training gets five label pairs; cardio and weight training
                        // get four; stretching sets only the two text columns and leaves labels
                        // null.
                        campos1 += "Séries: " + exe.getSeries() + "\nCarga: " + exe.getCarga()
                                + "\nTempo: " + exe.getTempo();
                        campos2 += "Repetições: " + exe.getRepeticoes() + "\nIntervalo: " + exe.getIntervalo();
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

                    if (exercicio.getClass().getSimpleName().equalsIgnoreCase("CardioFitness")) {
                        CardioFitness exe = (CardioFitness) exercicio;
                        campos1 += "Velocidade: " + exe.getVelocidade() + "\nInclinação/Nível: " + exe.getInclinacaoNivel();
                        campos2 += "Tempo: " + exe.getTempo() + "\nF.C.: " + exe.getFCT();
                        labels = new String[4][2];
                        labels[0][0] = "Velocidade: ";
                        labels[0][1] = exe.getVelocidade();
                        labels[1][0] = "Tempo: ";
                        labels[1][1] = exe.getTempo();
                        labels[2][0] = "Inclinação/Nível: ";
                        labels[2][1] = exe.getInclinacaoNivel();
                        labels[3][0] = "F.C.: ";
                        labels[3][1] = exe.getFCT();
                        disC = exe.getRegDistancia();
                        freqC = exe.getRegFrequenciaCardiaca();
                        calC = exe.getRegCalorias();

                    }

                    if (exercicio.getClass().getSimpleName().equalsIgnoreCase("Musculacao")) {
                        Musculacao exe = (Musculacao) exercicio;
                        // A machine number of "0" means no machine line is shown.
                        if (!exe.getNumeroMaquina().equals("0")) {
                            maquina = "Máquina Nº: " + exe.getNumeroMaquina();
                        }
                        campos1 += "Séries: " + exe.getSeries() + "\nCarga: " + exe.getCarga();
                        campos2 += "Repetições: " + exe.getRepeticoes() + "\nIntervalo: " + exe.getIntervalo();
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
                    if (exercicio.getClass().getSimpleName().equalsIgnoreCase("Alongamentos")) {
                        Alongamentos exe = (Alongamentos) exercicio;
                        campos1 += "Séries: " + exe.getSeries();
                        campos2 += "Tempo: " + exe.getTempo();
                    }

                    // An empty observation or a lone "-" shows as blank.
                    if (exercicio.getObservacoes().isEmpty() || exercicio.getObservacoes().equalsIgnoreCase("-")) {
                        observacoes += "";
                    } else {
                        observacoes += exercicio.getObservacoes();
                    }
                    ListViewItem listViewItem = new ListViewItem(exercicio.getImageExercise(), exercicio.getNome(), maquina, campos1, campos2, observacoes, exercicio.getSequencia(), exercicio.getClass().getSimpleName(), exercicio.getPlano(), cargaE, repetTF, CargaRmM, disC, calC, freqC, exercicio.getLastRecord());
                    listViewItem.labels = labels;
                    listViewItem.videoLink = exercicio.getVideo();
                    listViewItem.finalizado = exercicio.getFinalizado();
                    listViewItem.datafinalizado = exercicio.getDatafinalizado();
                    listViewItem.subPlanoTreino = exercicio;
                    items.add(listViewItem);
                    contRefreshImg++;
                    // Rows whose exercise has no image yet get an observer that fills the row when
                    // the exercise notifies, and the missing ones are counted for the reload
                    // decision.
                    if (exercicio.getImageExercise() == null) {
                        ExercicioObserver bo = new ExercicioObserver(exercicio);
                        exercicio.addObserver(bo);
                        exercicioObservers.add(bo);
                        countImg++;
                    }
                }

                mHandler.removeMessages(0);

                //aqui sai do ciclo for e faz um reload à pag caso faltem imagens e se o contadorCarregamentos for <=3
                if (countImg == contRefreshImg && contadorCarregamentos <= 3) {
                    reloadListOfExercises();
                    // The adapter is not set on this pass; the nested call does that once it stops
                    // reloading.
                    return;
                } else if (countImg > (listExercises.size() - 5) && countImg != contRefreshImg && listExercises.size() > 7 && contadorCarregamentos <= 3) {
                    reloadListOfExercises();
                    return;
                }
            }

            // A new adapter is created on every pass that gets this far, bound to the current plan
            // id and client status.
            adapter = new CustomListViewExercisesAdapter(getActivity(), items, id_planoTreino);
            adapter.setFk_idTipoCliente(fk_idStatusClientes);
            listViewExercises.setAdapter(adapter); //instanciar o adapter depois e acrescentar à listView

            updateFinalizados();

            listViewExercises.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    RelativeLayout itemRelativeLayoutExercisesClosed = (RelativeLayout) view.findViewById(R.id.itemRelativeLayoutExercisesClosed);
                    // 0 is View.VISIBLE, so the click only acts when the row's closed layout is
                    // hidden.
                    if (itemRelativeLayoutExercisesClosed.getVisibility() != 0) {
                        // The sequence and type come from the row's own text views rather than
                        // from items, so they match whatever row the adapter drew.
                        TextView textViewSeq = (TextView) view.findViewById(R.id.itemTextViewSequence);
                        String selectedValueSequence = textViewSeq.getText().toString();

                        TextView textViewTypePlan = (TextView) view.findViewById(R.id.itemTextViewTypePlan);
                        String selectedTypePlan = textViewTypePlan.getText().toString();

                        Intent mainActivityIntent = new Intent(getActivity().getApplicationContext(), VirtualGymMainActivity.class);
                        mainActivityIntent.putExtra("numSocio", numSocio);
                        mainActivityIntent.putExtra("resultTypePlan", selectedTypePlan);
                        mainActivityIntent.putExtra("resultFromExercises", selectedValueSequence);
                        mainActivityIntent.putExtra("resultPlan", plano);
                        // Uses the same plan-id choice as registTrainingData; with no id and a
                        // non-negative type, the tap does nothing.
                        if (id_planoTreinoToOpen != null) {
                            mainActivityIntent.putExtra("id_planoTreino", id_planoTreinoToOpen);
                        } else if (idTipoPlanoTreino >= 0) {
                            return;
                        } else {
                            mainActivityIntent.putExtra("id_planoTreino", -idTipoPlanoTreino);
                        }
                        startActivity(mainActivityIntent);
                    }
                }
            });
        }
    }

    /**
     * Clears the adapter and rebuilds; the recursion stops because each pass increments the
     * counter the reload test checks.
     */
    private void reloadListOfExercises() {
        mHandler.removeMessages(0);
        listViewExercises.setAdapter(null);
        loadListOfExercises();
    }

    public void startInfo() {
        showAlertDialogMessage("Aulas de grupo recomendadas", "Esta área serve apenas para visualizar as " +
                "aulas de grupo recomendadas pelo Professor.\nPara mais informações e Pré-Reservas das" +
                " aulas de grupo, selecione no menu a opção 'Mapa de Aulas'.");
    }

    /**
     * Lists the given plan names in a dialog. Choosing one sets the button text and takes the
     * letter after "PLANO ", so "PLANO B" gives 'B'. It then shows the exercise list, resets the
     * retry counter, rebuilds and updates the start/finish action. The try only covers building
     * the dialog, not the click.
     */
    public void escolherTipoValor(ArrayList<String> planos) {
        ArrayList<String> nomeSpiner = new ArrayList<>();
        try {
            for (String s : planos) {

                nomeSpiner.add(s);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Escolha um plano de treino")
                    .setItems(nomeSpiner.toArray(new CharSequence[nomeSpiner.size()]), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            spinnerPlanoTreino.setText(nomeSpiner.get(which));
                            plano = nomeSpiner.get(which).replace("PLANO ", "").charAt(0);
                            expandableListExercisesListView.setVisibility(View.GONE);
                            linearLayoutExpandableList.setVisibility(View.GONE);

                            listViewExercises.setVisibility(View.VISIBLE);
                            belowPanel.setVisibility(View.VISIBLE);

                            contadorCarregamentos = 0;

                            loadListOfExercises();

                            // Must follow the letter change, because the start/finish choice
                            // depends on the new letter.
                            updateFinalize();
                        }
                    });
            builder.create().show();
        } catch (Exception e) {
        }
    }


    /**
     * One row of the letter-plan list. image stays null until an ExercicioObserver copies it from
     * the exercise; labels, videoLink, finalizado, datafinalizado and subPlanoTreino are set after
     * construction by loadListOfExercises.
     */
    public static class ListViewItem {
        public String videoLink;
        public Bitmap image;
        public String title;
        public String maquina;
        public String camposLeft;
        public String camposRight;
        public String observacoes;
        public String sequence;
        public String typePlan;
        public String[][] labels;
        public char plano;
        public String regCarga;
        public String regRepeticoesTF;
        public String regDistanciaC;
        public String regCaloriasC;
        public String regFrequenciaCardiacaC;
        public String regCargaRMM;
        public Boolean finalizado;
        public Date datafinalizado;
        public SubPlanoTreino subPlanoTreino;
        public ArrayList<SubPlanoTreino.Record> lastRecord;

        /**
         * Parameter order differs from field order: regCargaRMM comes before the three cardio
         * values, and loadListOfExercises passes them in that order.
         */
        public ListViewItem(Bitmap image, String title, String maquina, String camposLeft, String camposRight, String observacoes, String sequence, String typePlan, char plano, String regCarga, String regRepeticoesTF, String regCargaRMM, String regDistanciaC, String regCaloriasC, String regFrequenciaCardiacaC, ArrayList<SubPlanoTreino.Record> lastRecord) {
            this.image = image;
            this.title = title;
            this.maquina = maquina;
            this.camposLeft = camposLeft;
            this.camposRight = camposRight;
            this.observacoes = observacoes;
            this.sequence = sequence;
            this.typePlan = typePlan;
            this.plano = plano;
            this.regCarga = regCarga;
            this.regRepeticoesTF = regRepeticoesTF;
            this.regDistanciaC = regDistanciaC;
            this.regCaloriasC = regCaloriasC;
            this.regFrequenciaCardiacaC = regFrequenciaCardiacaC;
            this.regCargaRMM = regCargaRMM;
            this.lastRecord = lastRecord;
        }
    }

    /**
     * One group-class entry shown under a weekday header. The constructor takes the image name
     * before the short description, and loadListOfExercises passes the figure in that position;
     * videoLink is not set by the constructor.
     */
    public static class ListViewItemClasses {
        String diaSemana;
        public String hora;
        public String descricaoAula;
        public String duracao;
        String gastoCalorico;
        public String localAtividade;
        public String nickname;
        public String numFuncionario;
        String descricao_breve;
        public String code;
        String lotacaoTotal;
        public String observacoes;
        String nome_imagem;
        public String videoLink;

        ListViewItemClasses(String diaSemana, String hora, String descricaoAula, String duracao, String gastoCalorico, String localAtividade,
                            String nickname, String numFuncionario, String nome_imagem, String descricao_breve, String code,
                            String lotacaoTotal, String observacoes) {
            this.diaSemana = diaSemana;
            this.hora = hora;
            this.descricaoAula = descricaoAula;
            this.duracao = duracao;
            this.gastoCalorico = gastoCalorico;
            this.localAtividade = localAtividade;
            this.nickname = nickname;
            this.numFuncionario = numFuncionario;
            this.descricao_breve = descricao_breve;
            this.code = code;
            this.lotacaoTotal = lotacaoTotal;
            this.nome_imagem = nome_imagem;
            this.observacoes = observacoes;
        }
    }

    /**
     * Called when a token refresh finishes. With 1 it replays the request recorded in
     * requestToReload (1 finish, 2 load, 3 start) and then clears the code, so a later refresh
     * does not repeat it. Any other result logs the user out through the host activity.
     */
    @Override
    public void onTokenChange(Integer res) {
        if (res == 1) {
            if (requestToReload != null) {
                if (requestToReload == 1) {
                    finalizeTrainingPlanRequest();
                }
                if (requestToReload == 2) {
                    loadTrainingPlan();
                }
                if (requestToReload == 3) {
                    startTrainingPlanRequest();
                }
            }
            requestToReload = null;
        } else {
            ((MainActivity) getActivity()).logout();
        }
    }

    /**
     * Watches one exercise whose image was missing when its row was built; registered and removed
     * by loadListOfExercises and onDestroy.
     */
    public class ExercicioObserver implements Observer {
        private SubPlanoTreino exec;

        ExercicioObserver(SubPlanoTreino exec) {
            this.exec = exec;
        }

        @Override
        public void update(Observable obs, Object obj) {
            // Rows are matched by title, so every row whose title equals this exercise's name
            // receives the image, then the adapter redraws.
            for (ListViewItem i : items) {
                if (i.title.equals(exec.getNome())) {
                    i.image = exec.getImageExercise();
                }
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
