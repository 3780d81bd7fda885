/*
 * Lets a member record a value for one exercise of their training plan and see earlier values of
 * the same kind. onCreate reads the exercise from the intent extras and takes the evolution types
 * for the plan type from the ListaPlanoTreino singleton. It then selects the first type, which
 * sets the validation regex and loads that type's history from the server. Inserting, updating and
 * the gym Facebook lookup all call the REST API with the stored access token; a response whose
 * status is outside 200–299 makes the activity register as a token observer and remember the
 * request in requestToReload, and onTokenChange later replays it or sends the user back to login.
 * A countdown panel driven by the exercise's duration and rest seconds sits alongside.
 */
package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.ShareDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.CardioFitness;
import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.CustomListViewHistoricByParameter;
import com.belvidex.AcademiaCorpoMente.library.EvolucaosPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.ListaPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.Musculacao;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.SubPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.TreinoFuncional;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen where the user registers evolution values for the current exercise.
 * It shows the history of the selected parameter, validates the inserted value
 * with the parameter's regular expression, and lets the user share it on Facebook,
 * send it by e-mail or open the evolution charts.
 * The exercise's timer (duration / rest) is also shown when the exercise has one.
 */
@SuppressLint({"SimpleDateFormat", "ClickableViewAccessibility"})
public class VirtualGymInsertDataActivity extends AppCompatActivity implements View.OnTouchListener, TokenObserver {
    // Shared by every server call. Each request method opens it and its callbacks dismiss it, and
    // it is also passed to generateAccessToken when a token must be renewed.
    private ProgressDialog progressDialog;
    // Receives the results forwarded by onActivityResult and routes them to the share callback
    // registered on shareDialog in onCreate.
    private CallbackManager callbackManager;
    private LinearLayout linearLayoutTimer;
    private RelativeLayout linearLayoutInsertData;
    private TextView nomeExercicio, textViewTimer;
    private ImageView imagemExercicio, imageViewPlay;
    private SlidingDrawer slidingDrawerAnimation;
    private EditText editTextValor;
    private Button spinnerTipoValor, buttonDuration, buttonRest, buttonOb;
    private ListView listViewHistoricByParameter;
    private CustomListViewHistoricByParameter adapter;
    // Rows of the history list, replaced with a new list on every history load;
    // updatRegisteredData reads its first entry.
    private List<ListViewItem> items;
    // Exercise objects taken from the plan singleton. configLayout fills only the one that matches
    // tipoPlanoTreino, so the other two stay null; after a successful save the one chosen by the
    // response type has its last records changed.
    private TreinoFuncional exercicioTF;
    private Musculacao exercicioM;
    private CardioFitness exercicioC;
    // Set only when a response needs a token renewal; the activity registers itself on this
    // instance so that onTokenChange is called back.
    private Subject mAccessTokenUtilities;
    private Integer id_planoTreino;
    // Request to repeat after the token is renewed: 1 history load, 2 insert, 3 update, 4 gym
    // Facebook lookup; null when nothing is pending.
    private Integer requestToReload = null;
    // Evolution types for the current plan type, in the same order as spinnerEscolhasId and
    // spinnerEscolhasDesc; currentIndex points into all three at once.
    ArrayList<EvolucaosPlanoTreino> evolucaosPlanoTreinos;
    private String tipoTreinoToReload = null;
    private String tipoToReload = null;
    // Arguments of an update that hit a token renewal, kept so onTokenChange can resend the same
    // record id and value.
    private String idRegistoToReload = null;
    private String valueToReload = null;
    private String idExercicio, numSocio, tipoPlanoTreino;
    ArrayList<Integer> spinnerEscolhasId;
    ArrayList<String> spinnerEscolhasDesc;
    ShareDialog shareDialog;
    ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();
    // Timer state; both flags true means stopped. The play button starts a new countdown only when
    // either one is true, and a running countdown cancels itself on the next tick once either
    // becomes true.
    private boolean isPaused = true;
    private boolean isCanceled = true;
    // initTime is the number of seconds the next countdown starts from, set by selectChangeTimer
    // from tempo or intervalo; error picks the failure toast after the Twitter thread when it is
    // not 0.
    private int initTime = 0, error = 0;
    CountDownTimer timer;
    // Plan letter from the intent extras, sent to the server as a one-character string when a
    // value is inserted.
    private char plano;
    Integer currentIndex = 0;
    // Pattern of the selected evolution type, set by changeValueType. String.matches needs the
    // whole text to match, and the same pattern drives the live colouring and the checks before
    // insert and update.
    String regex = "";
    String resposta = "";
    // Only logs the outcome of a Facebook share; nothing on screen changes on success, cancel or
    // error.
    private FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {

        @Override
        public void onSuccess(Sharer.Result result) {

            Log.i("", "Successfully posted");

        }


        @Override
        public void onCancel() {

            Log.i("", "Sharing cancelled");

        }


        @Override
        public void onError(FacebookException error) {

            Log.i("", error.getMessage());

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are kept in portrait, tablets may rotate; onResume applies the same rule again.
        if (!ConstantsNew.tablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.insert_data);

        // Takes the shared plan again; an empty plan leaves nothing to record, so the activity
        // asks to finish.
        planoTreino = ListaPlanoTreino.getSingletonInstance();
        if (planoTreino.receberTamanho() == 0) {
            finish();
            return;
        }

        // Views must be bound before the extras below are written into them.
        importarAssets();
        /** Get the information that is transported from the previous Activity. */
        Bundle b = getIntent().getExtras();
        nomeExercicio.setText(b.getString("nomeExercicio")); // Name of the current exercise
        idExercicio = b.getString("idExercicio"); // ID the current exercise.
        tipoPlanoTreino = b.getString("tipoPlanoTreino"); // Type of training plan
        numSocio = b.getString("numSocio");
        // Bundle.getInt gives 0 when the extra is absent, so a missing plan id is sent to the
        // server as 0.
        id_planoTreino = b.getInt("id_planoTreino");

        /*****************************************************
         * O spinnerEscolhas armazena as diferentes opções possiveis
         * que um utilizador pode inserir, ou seja os ids e as
         * descrições das evoluções do tipo de treino atual.
         *****************************************************/

        spinnerEscolhasId = new ArrayList<Integer>();
        spinnerEscolhasDesc = new ArrayList<String>();

        // The evolution lists are keyed by plan group: 1 functional training, 3 weight training, 2
        // cardio fitness. The same numbers come back as idGruposPlanoTreino and later choose
        // exercicioTF, exercicioM or exercicioC after a save. An unknown plan type leaves the list
        // null and the activity finishes.
        if (tipoPlanoTreino.equals("TREINO FUNCIONAL"))
            evolucaosPlanoTreinos = planoTreino.getEvolucoesPlanoTreino().get(1);
        else if (tipoPlanoTreino.equals("MUSCULAÇÃO"))
            evolucaosPlanoTreinos = planoTreino.getEvolucoesPlanoTreino().get(3);
        else if (tipoPlanoTreino.equals("CARDIO FITNESS"))
            evolucaosPlanoTreinos = planoTreino.getEvolucoesPlanoTreino().get(2);

        // Both parallel lists are filled in one pass over the same list, so position i in the
        // choice dialog always refers to entry i of evolucaosPlanoTreinos.
        if (evolucaosPlanoTreinos != null && !evolucaosPlanoTreinos.isEmpty()) {
            for (EvolucaosPlanoTreino ept : evolucaosPlanoTreinos) {
                spinnerEscolhasId.add(ept.idRelacaoEvolucaoGruposTreino);
                spinnerEscolhasDesc.add(ept.descricaoEvolucao);
            }
        } else {
            finish();
            return;
        }


        /** Facebook */
        FacebookSdk.sdkInitialize(getApplicationContext());
        // The share dialog reports through callbackManager, which only gets results because
        // onActivityResult forwards them.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, callback);

        Bitmap bitmap = null;
        plano = b.getChar("plano"); // Current plan.
        String sequence = b.getString("sequence"); // Sequence of the current exercise.

        // Loads the exercise and its timer seconds before the first type is chosen, so the timer
        // panel is ready when the screen appears.
        configLayout(sequence, bitmap);

        // Selects index 0, which sets the label, regex, hint and keyboard type and starts the
        // first history request.
        escolherPrimeiroTipoValor();
        if (exercicioTF != null) bitmap = exercicioTF.getImageExercise();
        else if (exercicioM != null) bitmap = exercicioM.getImageExercise();
        else if (exercicioC != null) bitmap = exercicioC.getImageExercise();
        imagemExercicio.setImageBitmap(bitmap);

        // implementation of listeners

        spinnerTipoValor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                escolherTipoValor();
            }
        });

        // A tap on the form background closes the drawer and hides the keyboard.
        linearLayoutInsertData.setOnClickListener(new View.OnClickListener()

        {
            public void onClick(final View view) {
                slidingDrawerAnimation.close();
                hideSoftKeyboard(VirtualGymInsertDataActivity.this);
            }
        });

        // Opens the notification screen with the exercise name as subject and the stored
        // gestorClienteMenu value; an absent preference is sent as an empty string.
        buttonOb.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
                Intent myIntent = new Intent(VirtualGymInsertDataActivity.this, VirtualGymNotificationSendNew.class);
                myIntent.putExtra("clientManager", prefs.getString("gestorClienteMenu", ""));
                myIntent.putExtra("assunto", nomeExercicio.getText().toString());
                startActivity(myIntent);
            }
        });

        // Returns false so the drawer still receives and handles the touch itself.
        slidingDrawerAnimation.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (slidingDrawerAnimation.isOpened()) {
                    ((SlidingDrawer) v).animateOpen();
                }

                return false;
            }
        });
        // Shows the up arrow; pressing it arrives in onOptionsItemSelected as android.R.id.home.
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is what lets the Facebook share dialog complete and reach the callback field.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!ConstantsNew.tablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // Must run before any code that touches the view fields; onCreate calls it right after
    // setContentView.
    public void importarAssets() { /*** Binds all the views of the interface */


        nomeExercicio = (TextView) findViewById(R.id.TextViewNomeExercicio);
        imagemExercicio = (ImageView) findViewById(R.id.imageViewexErcicio);
        spinnerTipoValor = (Button) findViewById(R.id.spinnerTipoValor);
        editTextValor = (EditText) findViewById(R.id.editTextValor);
        linearLayoutTimer = (LinearLayout) findViewById(R.id.linearLayoutTimer);
        buttonRest = (Button) findViewById(R.id.buttonRest);
        buttonDuration = (Button) findViewById(R.id.buttonDuration);
        textViewTimer = (TextView) findViewById(R.id.textViewTimer);
        imageViewPlay = (ImageView) findViewById(R.id.imageViewPlay);
        listViewHistoricByParameter = (ListView) findViewById(R.id.listViewHistoricByParameter);
        buttonOb = (Button) findViewById(R.id.buttonOb);
        linearLayoutInsertData = (RelativeLayout) findViewById(R.id.linearLayoutInsertData);
        slidingDrawerAnimation = (SlidingDrawer) findViewById(R.id.slidingDrawerAnimation);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    }

    // Touches that no child view consumed close the drawer and hide the keyboard before the
    // default handling runs.
    public boolean onTouchEvent(MotionEvent event) {
        slidingDrawerAnimation.close();
        hideSoftKeyboard(this);
        return super.onTouchEvent(event);
    }

    // Up first closes an open drawer; only when the drawer is already closed does it leave the
    // screen.
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                if (slidingDrawerAnimation.isOpened()) {
                    slidingDrawerAnimation.close();
                    hideSoftKeyboard(this);
                } else finish();

                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        if (slidingDrawerAnimation.isOpened()) {
            slidingDrawerAnimation.close();
            hideSoftKeyboard(this);
        } else super.onBackPressed();

    }

    // Returning true consumes the event, so the touched view gets no further handling of that
    // gesture.
    public boolean onTouch(View v, MotionEvent event)// To close the sliding Drawer
    {
        slidingDrawerAnimation.close();
        hideSoftKeyboard(this);
        return true;
    }

    // The descriptions are listed in the same order as evolucaosPlanoTreinos, so the tapped
    // position can be used directly as currentIndex.
    public void escolherTipoValor() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.choose_a_type_label)
                .setItems(spinnerEscolhasDesc.toArray(new CharSequence[spinnerEscolhasDesc.size()]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        /*** O "which" é o index da opção seleccionada na lista */
                        currentIndex = which;
                        changeValueType();
                    }
                });

        builder.create().show();
    }

    public void escolherPrimeiroTipoValor() {
        currentIndex = 0;
        changeValueType();
    }

    // Applies the type at currentIndex. Example: tipoResposta FLOAT, FLOAT_IOS or DOUBLE gives a
    // numeric keyboard with a decimal point, INT gives digits only, and any other answer type
    // gives a text field. It ends by reloading the history for the new type.
    public void changeValueType() {
        spinnerTipoValor.setText(spinnerEscolhasDesc.get(currentIndex));

        regex = evolucaosPlanoTreinos.get(currentIndex).regex;
        editTextValor.setHint(evolucaosPlanoTreinos.get(currentIndex).abreviatura);

        String tipoResposta = evolucaosPlanoTreinos.get(currentIndex).tipoResposta;

        if (tipoResposta.equals("FLOAT") || tipoResposta.equals("FLOAT_IOS") || tipoResposta.equals("DOUBLE")) {
            editTextValor.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (tipoResposta.equals("INT")) {
            editTextValor.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            editTextValor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        }

        // Colours the text black while it matches the pattern and red otherwise. The watcher reads
        // the regex field at each change, so switching type changes the check immediately.
        editTextValor.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.toString().matches(regex)) {
                    editTextValor.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.blackColorLetters));
                } else {
                    editTextValor.setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.holo_red_dark));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        loadHistoryByParameter(); /*** Reloads the history list for the selected type */
    }

    public void loadHistoryByParameter() { /*** Loads from the server the history of the selected parameter
     for the current exercise and shows it in the list. */

        try {
            // ProgressDialog.show can throw when the activity window is no longer valid; the error
            // is ignored, and progressDialog then keeps whatever it held before.
            progressDialog = ProgressDialog.show(this, "", getString(R.string.insert_data_1));
        } catch (Exception e) {
        }
        // The history is filtered by member, plan group, evolution type and machine, all taken at
        // currentIndex.
        RequestParams params = new RequestParams();
        params.put("fk_numSocio", numSocio);
        params.put("type", evolucaosPlanoTreinos.get(currentIndex).idGruposPlanoTreino);
        params.put("fk_idRelacaoEvolucaoGruposTreino", spinnerEscolhasId.get(currentIndex));
        params.put("fk_idMaq", idExercicio);

        // Every request first copies the stored token into RestClient's static field; with no
        // stored token the literal text accessToken is sent.
        RestClient.currentToken = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.get("api.php?method=getHistoricOfEvolutionsByParameterNew", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                items = new ArrayList<VirtualGymInsertDataActivity.ListViewItem>();
                String stringResponse = "";
                try {
                    // UTF-8 is a standard charset on every Java platform, so this catch is not
                    // expected to run.
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);

                    // A status outside 200–299 is handled as a token problem. The activity
                    // registers as observer, marks request 1 and asks for a new token, and
                    // onTokenChange repeats this load. A body without status, or one that is not
                    // JSON, falls through to the normal parsing below.
                    if (jsonResponse.has("status")) {
                        if (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299) {
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymInsertDataActivity.this);

                            requestToReload = 1;

                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymInsertDataActivity.this, getApplicationContext(), progressDialog);


                            return;

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                items = new ArrayList<VirtualGymInsertDataActivity.ListViewItem>();

                try {
                    JSONObject json = new JSONObject(stringResponse);

                    // A value of 0 hides the list and shows the communication message, and 1 fills
                    // the list.
                    if (Integer.parseInt(json.getString("successGetHistoricOfEvolutionsByParameter")) == 0)
                    {

                        if (progressDialog != null)
                            progressDialog.dismiss();
                        listViewHistoricByParameter.setVisibility(View.INVISIBLE);
                        Toast.makeText(getBaseContext(), R.string.no_comunication_message, Toast.LENGTH_LONG)
                                .show();
                    } else if (Integer.parseInt(json.getString("successGetHistoricOfEvolutionsByParameter")) == 1) {
                        listViewHistoricByParameter.setVisibility(View.VISIBLE);
                        // The body is parsed again to read the array; each row needs id, valor,
                        // data and unidade, otherwise the JSONException branch hides the list.
                        JSONArray json_arrayData = new JSONObject(stringResponse).getJSONArray("getHistoricOfEvolutionsByParameter");

                        for (int i = 0; i < json_arrayData.length(); i++) {
                            JSONObject json_data = json_arrayData.getJSONObject(i);

                            String idRegisto = json_data.getString("id");
                            String valorRegisto = json_data.getString("valor");
                            String dataRegisto = json_data.getString("data");
                            String unidadeRegisto = json_data.getString("unidade");

                            items.add(new VirtualGymInsertDataActivity.ListViewItem(idRegisto, valorRegisto, dataRegisto, unidadeRegisto));
                        }

                        // A new adapter is built on every load, so the list shows only the rows of
                        // the latest response.
                        adapter = new CustomListViewHistoricByParameter(VirtualGymInsertDataActivity.this, items);
                        listViewHistoricByParameter.setAdapter(adapter);
                        try {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                } catch (JSONException e) {
                    // Parsing errors hide the list and show insert_data_2 instead of the
                    // communication message.
                    progressDialog.dismiss();
                    listViewHistoricByParameter.setVisibility(View.INVISIBLE);
                    Toast.makeText(getBaseContext(), R.string.insert_data_2, Toast.LENGTH_LONG)
                            .show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Network or HTTP failures close the loading dialog, hide the list and show the
                // communication message.
                progressDialog.dismiss();
                listViewHistoricByParameter.setVisibility(View.INVISIBLE);
                Toast.makeText(getBaseContext(), R.string.no_comunication_message, Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    public void openSlidingDrawer() {
        slidingDrawerAnimation.open();
    }

    public void openChartsEvolution(View v) {
        Intent chartScreen = new Intent(getApplicationContext(), VirtualGymChartsEvolutionActivity.class);

        // Passes the exercise name, id, member number and plan type that the chart screen reads
        // from its extras.
        chartScreen.putExtra("nomeExercicio", nomeExercicio.getText().toString()); // Name of current exercise
        chartScreen.putExtra("idExe", idExercicio);
        chartScreen.putExtra("numSocio", numSocio); // Member number of the user
        chartScreen.putExtra("tipoPlanoTreino", tipoPlanoTreino); // Training plan type for example "CARDIO FITNESS"

        startActivity(chartScreen); // Start new activity
    }

    // The checks run in order. Empty input only shows insert_data_3. If the selected label equals
    // insert_data_7 and the number is above 220, insert_data_4 is shown and nothing is sent.
    // Example: 230 with that type is refused, while 200 opens the saving dialog and goes on to
    // insertRegisteredData.
    public void inserirEvolucoesTreinoServidor(View v) {
        slidingDrawerAnimation.close();
        if (editTextValor.length() == 0) Toast.makeText(this, R.string.insert_data_3, Toast.LENGTH_SHORT).show();
        else if ((editTextValor.length() != 0) && (spinnerTipoValor.getText().toString().equals(getString(R.string.insert_data_7))) && ((Float.parseFloat(editTextValor.getText().toString())) > 220))
            Toast.makeText(this, R.string.insert_data_4, Toast.LENGTH_SHORT).show();
        else {
            if ((editTextValor.length() != 0) && (spinnerTipoValor.getText().toString().equals(getString(R.string.insert_data_7))) && ((Float.parseFloat(editTextValor.getText().toString())) > 1000))
                Toast.makeText(this, R.string.insert_data_5, Toast.LENGTH_SHORT).show();

            // This dialog is closed by insertRegisteredData, either on a regex mismatch or in its
            // request callbacks.
            progressDialog = ProgressDialog.show(this, "", getString(R.string.insert_data_6));

            try {
                insertRegisteredData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isFinalize() {
        return false;
    }

    // Plain warning dialog; the Ok button only closes it.
    public void showAlertDialogMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title); // Title
        builder.setMessage(message); // Message

        // Ok button
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        //Show dialog

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    // Checks the typed value against the regex of the selected type. On a mismatch it shows a hint
    // for FLOAT or INT answers (other types get only the first line) and closes the dialog the
    // caller opened. Otherwise it posts the value as a JSON body to addEvolutions.
    private void insertRegisteredData() throws JSONException {
        String registo = editTextValor.getText().toString();

        if (!registo.matches(regex)) {
            StringBuilder message = new StringBuilder(getString(R.string.insert_data_8));
            message.append("\n");

            if (evolucaosPlanoTreinos.get(currentIndex).tipoResposta.equals("FLOAT"))
                message.append(getString(R.string.insert_data_9));
            else if (evolucaosPlanoTreinos.get(currentIndex).tipoResposta.equals("INT"))
                message.append(getString(R.string.insert_data_10));

            showAlertDialogMessage(getString(R.string.insert_data_11), message.toString());
            progressDialog.dismiss();
        } else {
            JSONObject jsonParams = new JSONObject();
            hideKeyboard(this);
            getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

            // plano goes out as a one-character string; id_planoTreino, type and the evolution id
            // go out as JSON numbers.
            jsonParams.put("id_planoTreino", id_planoTreino);
            jsonParams.put("plano", "" + plano);
            // Kept as finals so the callback updates the record of the type that was actually
            // sent, even if the user picks another type while the request runs.
            final int type = evolucaosPlanoTreinos.get(currentIndex).idGruposPlanoTreino;
            final int fk_idRelacaoEvolucaoGruposTreino = evolucaosPlanoTreinos.get(currentIndex).idRelacaoEvolucaoGruposTreino;
            jsonParams.put("type", type);
            jsonParams.put("idExercicio", idExercicio);
            jsonParams.put("numSocio", numSocio);
            jsonParams.put("fk_idRelacaoEvolucaoGruposTreino", fk_idRelacaoEvolucaoGruposTreino);
            jsonParams.put("registo", editTextValor.getText().toString());
            // The JSON body is encoded as UTF-8, so accented characters in the value are sent as
            // typed.
            StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");

            RestClient.currentToken = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
            RestClient.postJson(this, Constants.BASE_URL, "api.php?method=addEvolutions", entity, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    String stringResponse = "";
                    try {
                        stringResponse = new String(response, "UTF-8");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }

                    try {
                        JSONObject jsonResponse = new JSONObject(stringResponse);

                        // Token problem: request 2 is marked, and onTokenChange later calls
                        // insertRegisteredData again, which reads the edit field as it is at that
                        // moment.
                        if (jsonResponse.has("status")) {
                            if (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299) {
                                mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                                mAccessTokenUtilities.registerObserver(VirtualGymInsertDataActivity.this);

                                requestToReload = 2;

                                ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymInsertDataActivity.this, getApplicationContext(), progressDialog);


                                return;

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    progressDialog.dismiss();
                    try {
                        JSONObject jsonData = new JSONObject(stringResponse);

                        // getString throws when success is absent, which jumps to the catch; there
                        // the field is not cleared and the history is not reloaded.
                        if (jsonData.getString("success") != null) {
                            if (Integer.parseInt(jsonData.getString("success")) == 1) {
                                showMessage(getString(R.string.insert_data_12));

                                // The sent type picks the cached exercise: 3 weight training, 1
                                // functional, 2 cardio. Only the object that configLayout filled
                                // is non-null.
                                SubPlanoTreino exe = null;
                                if (type == 3) exe = exercicioM;
                                else if (type == 1) exe = exercicioTF;
                                else if (type == 2) exe = exercicioC;

                                if (exe != null) {
                                    // Every cached record with this evolution id gets the new
                                    // value, not just the first one found.
                                    Boolean recordExists = false;
                                    if (exe.getLastRecord() != null) {
                                        for (SubPlanoTreino.Record r : exe.getLastRecord()) {
                                            if (fk_idRelacaoEvolucaoGruposTreino == r.idRelacaoEvolucaoGruposTreino) {
                                                r.registo = editTextValor.getText().toString();
                                                recordExists = true;
                                            }
                                        }
                                    }

                                    // With no existing record, a new one is built from the
                                    // description, icon and abbreviation of the matching type; if
                                    // no type matches, those three stay empty.
                                    if (!recordExists) {
                                        String descricao = "";
                                        String iconName = "";
                                        String abreviatura = "";

                                        for (EvolucaosPlanoTreino evolucaosPlanoTreino : evolucaosPlanoTreinos) {
                                            if (fk_idRelacaoEvolucaoGruposTreino == evolucaosPlanoTreino.idRelacaoEvolucaoGruposTreino) {
                                                descricao = evolucaosPlanoTreino.descricaoEvolucao;
                                                iconName = evolucaosPlanoTreino.iconName;
                                                abreviatura = evolucaosPlanoTreino.abreviatura;
                                            }
                                        }

                                        exe.addLastRecord(new SubPlanoTreino.Record(Integer.parseInt(exe.getIdExercicio()), fk_idRelacaoEvolucaoGruposTreino, editTextValor.getText().toString(), type, descricao, iconName, abreviatura));
                                    }
                                }

                                // The result code is set before the goals are parsed, so it is
                                // already in place even if reading goalsReached fails.
                                Intent returnIntent = new Intent();
                                setResult(VirtualGymListExercisesActivity.EVOLUTIONS_EDITED, returnIntent);

                                // getJSONArray throws when goalsReached is absent; the catch then
                                // skips the goal message, the field reset and the history reload.
                                JSONArray json_arrayGoals = new JSONObject(stringResponse).getJSONArray("goalsReached");

                                // Keyed by goal name, so two goals with the same name keep only
                                // the last diffDays value.
                                HashMap<String, String> arrayGoals = new HashMap<>();
                                if (json_arrayGoals != null) {
                                    for (int i = 0; i < json_arrayGoals.length(); i++) {
                                        JSONObject json_goals = json_arrayGoals.getJSONObject(i);

                                        String nomeMeta = json_goals.getString("nomeMeta");
                                        String diffDays = json_goals.getString("diffDays");
                                        // An empty or textual null diffDays counts as 0 so that
                                        // Integer.parseInt below can read it.
                                        if (diffDays.length() == 0 || diffDays.equals("null")) diffDays = "0";

                                        arrayGoals.put(nomeMeta, diffDays);
                                    }
                                }

                                // Builds one message. The heading is insert_data_13 for one goal
                                // or insert_data_14 for several. Each goal gets a dash prefix only
                                // when there are several; diffDays 0 appends insert_data_15 to the
                                // name, and other values fill insert_data_16 with name and days.
                                // Example: goals A with 0 and B with 3 give heading 14, then "- A"
                                // plus text 15 and "- B" with 3 days, in HashMap order, which is
                                // not the server's order.
                                if (arrayGoals.size() != 0) {
                                    String msgMeta = "";

                                    if (arrayGoals.size() == 1) msgMeta += getString(R.string.insert_data_13);
                                    else {
                                        msgMeta += getString(R.string.insert_data_14);
                                    }

                                    for (Map.Entry<String, String> entry : arrayGoals.entrySet()) {
                                        String key = entry.getKey();
                                        String value = entry.getValue();

                                        if (Integer.parseInt(value) == 0) {
                                            if (arrayGoals.size() > 1)
                                                msgMeta += "- ";

                                            msgMeta += key + getString(R.string.insert_data_15);
                                        } else {
                                            if (arrayGoals.size() > 1)
                                                msgMeta += "- ";

                                            msgMeta += String.format(getString(R.string.insert_data_16), key, value);
                                        }
                                    }

                                    showAlertDialogMessage(getString(R.string.insert_data_17), msgMeta);
                                }
                            } else
                                Toast.makeText(VirtualGymInsertDataActivity.this, R.string.insert_data_18, Toast.LENGTH_LONG).show();
                        }

                        // Clears the input and refreshes the list, which opens its own loading
                        // dialog.
                        editTextValor.setText("");
                        loadHistoryByParameter();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                    // Failure only reports the problem; the typed value stays in the field so the
                    // user can send it again.
                    Toast.makeText(getBaseContext(), R.string.no_comunication_message, Toast.LENGTH_LONG)
                            .show();
                    progressDialog.dismiss();
                }
            });
        }
    }

    // Same regex check as insertRegisteredData, but on the given value. On a match it sends
    // idRegist, value and type as query parameters to updateEvolutions. It never opens a progress
    // dialog itself, yet dismisses progressDialog on every path, so one must already exist when it
    // is called.
    public void updatRegisteredData(final String idRegisto, final String value) {
        RequestParams params = new RequestParams();

        if (!value.matches(regex)) {
            StringBuilder message = new StringBuilder(getString(R.string.insert_data_19));
            message.append("\n");

            if (evolucaosPlanoTreinos.get(currentIndex).tipoResposta.equals("FLOAT"))
                message.append(getString(R.string.insert_data_20));
            else if (evolucaosPlanoTreinos.get(currentIndex).tipoResposta.equals("INT"))
                message.append(getString(R.string.insert_data_21));

            showAlertDialogMessage(getString(R.string.insert_data_11), message.toString());
            progressDialog.dismiss();
        } else {
            params.put("idRegist", idRegisto);
            params.put("value", value);
            final int type = evolucaosPlanoTreinos.get(currentIndex).idGruposPlanoTreino;
            final int fk_idRelacaoEvolucaoGruposTreino = evolucaosPlanoTreinos.get(currentIndex).idRelacaoEvolucaoGruposTreino;
            params.put("type", type);

            hideKeyboard(this);
            RestClient.currentToken = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
            RestClient.get("api.php?method=updateEvolutions", params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    String stringResponse = "";
                    try {
                        stringResponse = new String(response, "UTF-8");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }

                    try {
                        JSONObject jsonResponse = new JSONObject(stringResponse);

                        if (jsonResponse.has("status")) {
                            if (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299) {
                                mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                                mAccessTokenUtilities.registerObserver(VirtualGymInsertDataActivity.this);

                                // Token problem: request 3 is marked and the record id and value
                                // are kept so that onTokenChange can resend exactly this update.
                                requestToReload = 3;
                                idRegistoToReload = idRegisto;
                                valueToReload = value;

                                ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymInsertDataActivity.this, getApplicationContext(), progressDialog);


                                return;

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    progressDialog.dismiss();
                    try {
                        JSONObject json = new JSONObject(stringResponse);

                        // A value of 0 hides the list with the communication message, and 1
                        // confirms with insert_data_22, updates the cached record and reloads the
                        // history.
                        if (Integer.parseInt(json.getString("successUpdateEvolutions")) == 0)
                        {

                            if (progressDialog != null)
                                progressDialog.dismiss();
                            listViewHistoricByParameter.setVisibility(View.INVISIBLE);
                            Toast.makeText(getBaseContext(), R.string.no_comunication_message, Toast.LENGTH_LONG)
                                    .show();
                        } else if (Integer.parseInt(json.getString("successUpdateEvolutions")) == 1) {
                            Toast.makeText(getBaseContext(), R.string.insert_data_22, Toast.LENGTH_LONG).show();
                            SubPlanoTreino exe = null;
                            // The sent type chooses the cached exercise with the same mapping as
                            // after an insert.
                            if (type == 3) exe = exercicioM;
                            else if (type == 1) exe = exercicioTF;
                            else if (type == 2) exe = exercicioC;

                            if (exe != null && exe.getLastRecord() != null) {
                                for (SubPlanoTreino.Record r : exe.getLastRecord()) {
                                    if (fk_idRelacaoEvolucaoGruposTreino == r.idRelacaoEvolucaoGruposTreino && items.get(0).idRegisto == idRegisto) {
                                        r.registo = value;
                                    }
                                }
                            }

                            progressDialog.dismiss();
                            loadHistoryByParameter();
                        }
                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        listViewHistoricByParameter.setVisibility(View.INVISIBLE);
                        Toast.makeText(getBaseContext(), R.string.insert_data_23, Toast.LENGTH_LONG)
                                .show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                    Toast.makeText(getBaseContext(), R.string.no_comunication_message, Toast.LENGTH_LONG)
                            .show();
                    progressDialog.dismiss();
                }
            });
        }
    }

    // Appends the current date in the day - month - year pattern and the time as hours, minutes
    // and seconds, both taken from one Calendar reading so they agree.
    @SuppressLint("SimpleDateFormat")
    public void showMessage(String msg) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd - MM - yyyy");
        String date = df.format(c.getTime());

        SimpleDateFormat df1 = new SimpleDateFormat("HH:mm:ss");
        String time = df1.format(c.getTime());

        Toast.makeText(this, msg + date + "\n\tHora: " + time + ".", Toast.LENGTH_LONG).show();
    }

    public void inserirEvolucoesTreinoFacebook(View v) {
        slidingDrawerAnimation.close();
        getAllGymsAndFacebookOfClient();
    }

    // Looks up the member's gyms and their Facebook pages, then shares. Across several rows the
    // page of the last row is used. A success value of 0 or a parsing error still shares, but with
    // no page; a network failure shows insert_data_24 and shares nothing.
    public void getAllGymsAndFacebookOfClient() {
        progressDialog = ProgressDialog.show(this, "", "A obter Ginásio");

        RequestParams params = new RequestParams();
        params.put("numSocio", numSocio);

        RestClient.currentToken = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.get("apiUsers.php?method=getAllGymsAndFacebookOfClient", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                String facebookGinasio = "";

                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);

                    if (jsonResponse.has("status")) {
                        if (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299) {
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymInsertDataActivity.this);

                            // Token problem: request 4 is marked, and onTokenChange runs this
                            // lookup again.
                            requestToReload = 4;

                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymInsertDataActivity.this, getApplicationContext(), progressDialog);


                            return;

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                try {
                    JSONObject json = new JSONObject(stringResponse);

                    if (Integer.parseInt(json.getString("successGetAllGymsAndFacebookOfClient")) == 0)
                    {

                        if (progressDialog != null)
                            progressDialog.dismiss();
                        publicarFacebook(facebookGinasio);
                    } else if (Integer.parseInt(json.getString("successGetAllGymsAndFacebookOfClient")) == 1) {
                        JSONArray json_arrayData = new JSONObject(stringResponse).getJSONArray("getAllGymsAndFacebookOfClient");

                        for (int i = 0; i < json_arrayData.length(); i++) {
                            JSONObject json_data = json_arrayData.getJSONObject(i);
                            // Loads data from web service

                            json_data.getString("descricao");
                            facebookGinasio = json_data.getString("facebookGinasio");

                        }

                        publicarFacebook(facebookGinasio);

                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    publicarFacebook(facebookGinasio);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progressDialog.dismiss();
                Toast.makeText(VirtualGymInsertDataActivity.this, R.string.insert_data_24, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Uses the focused view's window token. With no focused view getCurrentFocus returns null, the
    // exception is swallowed and the keyboard stays as it is.
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    activity.getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    // Uses the content root's token instead, so it can hide the keyboard even when no view has
    // focus.
    public static void hideKeyboard(Activity activity) {
        try {
            View view = activity.findViewById(android.R.id.content);
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    // The description text comes from the valor preference, not from the edit field, and only when
    // the button label equals one of the labels listed for the plan type; otherwise it stays
    // empty. Example: MUSCULAÇÃO with label Carga and valor 80 gives "Carga 80 Kg ".
    public void publicarFacebook(String facebookGinasio) {
        SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        String carga;
        String repeticoes;
        String distancia;
        String calorias;
        String fcMax;
        String descricao = "";

        if (tipoPlanoTreino.equals("TREINO FUNCIONAL")) {
            if (spinnerTipoValor.getText().toString().equals("Repetições")) {
                repeticoes = prefs.getString("valor", "");
                descricao += "Repetições " + repeticoes + " Reps ";
            } else if (spinnerTipoValor.getText().toString().equals("Carga(RM)")) {
                carga = prefs.getString("valor", "");
                descricao += "Carga " + carga + " Kg ";
            }
        } else if (tipoPlanoTreino.equals("MUSCULAÇÃO")) {
            if (spinnerTipoValor.getText().toString().equals("Carga")) {
                carga = prefs.getString("valor", "");
                descricao += "Carga " + carga + " Kg ";
            } else if (spinnerTipoValor.getText().toString().equals("Carga(RM)")) {
                String cargaRm = prefs.getString("valor", "");
                descricao += "Carga(RM) " + cargaRm + " Kg ";
            }
        } else if (tipoPlanoTreino.equals("CARDIO FITNESS")) {
            if (spinnerTipoValor.getText().toString().equals("Distância")) {
                distancia = prefs.getString("valor", "");
                descricao += "Distância " + distancia + "Km ";
            } else if (spinnerTipoValor.getText().toString().equals("Calorias")) {
                calorias = prefs.getString("valor", "");
                descricao += "Calorias " + calorias + " Kcal ";
            } else if (spinnerTipoValor.getText().toString().equals("F.C. Máx")) {
                fcMax = prefs.getString("valor", "");
                descricao += "F.C Máx " + fcMax + " bpm ";
            }

        }
        // Any plan type other than the two named ones maps to the cardio image folder; this
        // comparison ignores case, unlike the description block above.
        String type = "";

        if (tipoPlanoTreino.equalsIgnoreCase("TREINO FUNCIONAL")) {
            type = "treinoFuncional/";
        } else if (tipoPlanoTreino.equalsIgnoreCase("MUSCULAÇÃO")) {
            type = "musculacao/";
        } else {
            type = "cardioFitness/";
        }

        // Exercise image address built from the plan folder and the exercise id.
        String imageUrl = "https://cdn.example/images/gym/exercises/" + type + idExercicio + ".png";

        // Without a gym page the shared object has no og:url; with one, og:url points at the gym
        // page. Both branches share in web mode through the dialog registered in onCreate.
        if (facebookGinasio.equals("")) {
            // Create an object
            ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                    .putString("og:type", "games.victory")
                    .putString("og:title", nomeExercicio.getText().toString())
                    .putString("og:description", descricao)
                    .putString("og:media", imageUrl)
                    .build();

            // Create an action
            ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                    .setActionType("games.celebrate")
                    .putObject("victory", object)
                    .build();

            // Create the content
            ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                    .setPreviewPropertyName("victory")
                    .setAction(action)
                    .build();

            shareDialog.show(content, ShareDialog.Mode.WEB);
        } else {
            // Create an object, linked to the gym's Facebook page
            ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                    .putString("og:type", "games.victory")
                    .putString("og:title", nomeExercicio.getText().toString())
                    .putString("og:url", facebookGinasio)
                    .putString("og:description", descricao)
                    .putString("og:media", imageUrl)
                    .build();

            // Create an action
            ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                    .setActionType("games.celebrate")
                    .putObject("victory", object)
                    .build();

            // Create the content
            ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                    .setPreviewPropertyName("victory")
                    .setAction(action)
                    .build();

            shareDialog.show(content, ShareDialog.Mode.WEB);
        }
    }

    // makeTweet runs on a worker thread. The Handler is created here on the main thread, so the
    // posted runnable dismisses the dialog and shows messages on the main thread, where views must
    // be touched.
    public void inserirEvolucoesTreinoTwitter(View v) {
        slidingDrawerAnimation.close();

        progressDialog = ProgressDialog.show(this, "", getString(R.string.insert_data_25));

        final Handler h = new Handler();

        Thread t = new Thread(new Runnable() {
            public void run() {
                makeTweet();

                h.post(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        if (error == 0)
                            showMessage(getString(R.string.insert_data_26));
                        else
                            Toast.makeText(VirtualGymInsertDataActivity.this, R.string.no_comunication_message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        t.start();
    }

    private void makeTweet() {

        String type = "";

        if (tipoPlanoTreino.equalsIgnoreCase("TREINO FUNCIONAL")) {
            type = "treinoFuncional/";
        } else if (tipoPlanoTreino.equalsIgnoreCase("MUSCULAÇÃO")) {
            type = "musculacao/";
        } else {
            type = "cardioFitness/";
        }

        Bundle params = new Bundle();
        params.putString("name", nomeExercicio.getText().toString());
        params.putString("caption", "Registos:");
        params.putString("description", getInsertedUserData());
        params.putString("link", "https://developers.facebook.com/android");
        params.putString("picture", "https://cdn.example/images/gym/exercises/" + type + idExercicio + ".png");
    }

    // Same label-to-text mapping as publicarFacebook, again taking the number from the valor
    // preference.
    private String getInsertedUserData() {
        SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        String carga;
        String repeticoes;
        String distancia;
        String calorias;
        String fcMax;
        String descricao = "";

        if (tipoPlanoTreino.equals("TREINO FUNCIONAL")) {
            if (spinnerTipoValor.getText().toString().equals("Repetições")) {
                repeticoes = prefs.getString("valor", "");
                descricao += "Repetições " + repeticoes + " Reps ";
            } else if (spinnerTipoValor.getText().toString().equals("Carga(RM)")) {
                carga = prefs.getString("valor", "");
                descricao += "Carga " + carga + " Kg ";
            }
        } else if (tipoPlanoTreino.equals("MUSCULAÇÃO")) {
            if (spinnerTipoValor.getText().toString().equals("Carga")) {
                carga = prefs.getString("valor", "");
                descricao += "Carga " + carga + " Kg ";
            } else if (spinnerTipoValor.getText().toString().equals("Carga(RM)")) {
                String cargaRm = prefs.getString("valor", "");
                descricao += "Carga(RM) " + cargaRm + " Kg ";
            }
        } else if (tipoPlanoTreino.equals("CARDIO FITNESS")) {
            if (spinnerTipoValor.getText().toString().equals("Distância")) {
                distancia = prefs.getString("valor", "");
                descricao += "Distância " + distancia + "Km ";
            } else if (spinnerTipoValor.getText().toString().equals("Calorias")) {
                calorias = prefs.getString("valor", "");
                descricao += "Calorias " + calorias + " Kcal ";
            } else if (spinnerTipoValor.getText().toString().equals("F.C. Máx")) {
                fcMax = prefs.getString("valor", "");
                descricao += "F.C Máx " + fcMax + " bpm ";
            }

        }

        return descricao;
    }

    // The recipient is the stored email and the body is the valor preference; an absent preference
    // gives an empty string. If no app can take the intent, the ActivityNotFoundException is
    // caught and a toast is shown.
    public void inserirEvolucoesTreinoEmail(View v) {
        slidingDrawerAnimation.close();

        SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{prefs.getString("email", "")});
        i.putExtra(Intent.EXTRA_SUBJECT, "Informações sobre o exercicio: " + nomeExercicio.getText().toString());
        i.putExtra(Intent.EXTRA_TEXT, prefs.getString("valor", ""));

        try {
            startActivity(Intent.createChooser(i, "Send mail..."));

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(VirtualGymInsertDataActivity.this, "There are no email clients installed.", Toast.LENGTH_LONG).show();
        }
    }

    // When res is 1, the pending request is replayed. Any other value removes the plan singleton,
    // the stored password and mTitle, sets firstTimeMenu and opens the login screen.
    public void onTokenChange(Integer res) {
        if (res == 1) {
            if (requestToReload != null) {
                if (requestToReload == 1) {
                    loadHistoryByParameter();
                } else if (requestToReload == 2) {
                    try {
                        insertRegisteredData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (requestToReload == 3) {
                    // The saved update arguments are cleared after the replay starts, so a later
                    // renewal cannot resend them.
                    if (idRegistoToReload != null && valueToReload != null) {
                        updatRegisteredData(idRegistoToReload, valueToReload);
                        idRegistoToReload = null;
                        valueToReload = null;
                    }
                } else if (requestToReload == 4) {
                    getAllGymsAndFacebookOfClient();
                }
            }

            // Cleared right after the replay is sent; the replay's callback runs later and sets it
            // again if that request also needs a renewal.
            requestToReload = null;
        } else {

            ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();
            planoTreino.removeSingletonInstance();

            SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
            prefs.edit().remove("password").apply();
            prefs.edit().remove("mTitle").apply();
            ConstantsNew.firstTimeMenu = true;

            Intent loginScreen = new Intent(getApplicationContext(), VirtualGymMainLoginActivity.class);
            // CLEAR_TOP removes the activities above the login screen when it is already in the
            // task.
            loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(loginScreen);
        }
    }

    // One history row, holding the server's strings as they arrive. It is an inner, non-static
    // class, so each row keeps a reference to this activity.
    public class ListViewItem {
        public String idRegisto, valorRegisto, dataRegisto, unidadeRegisto;

        public ListViewItem(String idRegisto, String valorRegisto, String dataRegisto, String unidadeRegisto) {
            this.idRegisto = idRegisto;
            this.valorRegisto = valorRegisto;
            this.dataRegisto = dataRegisto;
            this.unidadeRegisto = unidadeRegisto;
        }
    }

    // Finds the exercise in the plan by its sequence and prepares the timer panel, which starts
    // hidden. Functional training shows both buttons when tempo and intervalo are non-zero,
    // starting on duration; with only tempo it shows duration, and with only intervalo it shows
    // rest. Weight training only has rest, and cardio has no timer. Any exception while fetching
    // returns early, before configButtons attaches the timer listeners.
    public void configLayout(final String sequence, Bitmap bitmap) {
        linearLayoutTimer.setVisibility(View.INVISIBLE);
        buttonRest.setText(R.string.rest_label);
        buttonDuration.setText(R.string.time_label);

        try {
            if (tipoPlanoTreino.equals("TREINO FUNCIONAL")) {
                exercicioTF = (TreinoFuncional) planoTreino.receberExerciciosPelaSequencia("TreinoFuncional", plano, sequence);
                bitmap = exercicioTF.getImageExercise();
                try {
                    // A time that is missing or not a whole number counts as 0, which hides that
                    // part of the timer.
                    tempo = Integer.parseInt(exercicioTF.getTempo());
                } catch (Exception e) {
                    tempo = 0;
                }
                try {
                    intervalo = Integer.parseInt(exercicioTF.getIntervalo());
                } catch (Exception e) {
                    intervalo = 0;
                }

                // Example: tempo 30 and intervalo 0 take the second branch, so the rest button is
                // hidden and the timer shows 30.
                if (tempo != 0 && intervalo != 0) {
                    linearLayoutTimer.setVisibility(View.VISIBLE);
                    buttonRest.setVisibility(View.VISIBLE);
                    buttonDuration.setVisibility(View.VISIBLE);

                    selectChangeTimer(1);
                } else if (tempo != 0) {
                    linearLayoutTimer.setVisibility(View.VISIBLE);
                    buttonRest.setVisibility(View.INVISIBLE);
                    buttonDuration.setVisibility(View.VISIBLE);

                    selectChangeTimer(1);
                } else if (intervalo != 0) {
                    linearLayoutTimer.setVisibility(View.VISIBLE);
                    buttonRest.setVisibility(View.VISIBLE);
                    buttonDuration.setVisibility(View.INVISIBLE);

                    selectChangeTimer(2);
                }
            } else if (tipoPlanoTreino.equals("MUSCULAÇÃO")) {
                exercicioM = (Musculacao) planoTreino.receberExerciciosPelaSequencia("Musculacao", plano, sequence);
                bitmap = exercicioM.getImageExercise();
                try {
                    intervalo = Integer.parseInt(exercicioM.getIntervalo());
                } catch (Exception e) {
                    intervalo = 0;
                }

                if (intervalo != 0) {
                    linearLayoutTimer.setVisibility(View.VISIBLE);
                    buttonRest.setVisibility(View.VISIBLE);
                    buttonDuration.setVisibility(View.INVISIBLE);

                    selectChangeTimer(2);
                }
            } else {
                exercicioC = (CardioFitness) planoTreino.receberExerciciosPelaSequencia("CardioFitness", plano, sequence);
                bitmap = exercicioC.getImageExercise();
            }
        } catch (Exception e) {
            return;
        }

        configButtons();
    }

    public void configButtons() {
        // The duration and rest buttons only switch the selected phase; selectChangeTimer also
        // stops any countdown that is running.
        buttonDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectChangeTimer(1);
            }
        });

        buttonRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectChangeTimer(2);
            }
        });

        imageViewPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // initTime is in seconds and the countdown ticks once per second. Example:
                // initTime 45 counts down from 45000 ms, and each tick shows the remaining
                // milliseconds divided by 1000, rounded down.
                long milisInFuture = initTime * 1000;
                long countDownInterval = 1000;

                // Stopped state: switch to the pause icon and start a fresh countdown. Because a
                // new timer always starts from initTime, pausing and pressing play restarts the
                // count rather than resuming it.
                if (isPaused || isCanceled) {
                    imageViewPlay.setBackgroundResource(R.drawable.pause);
                    isPaused = false;
                    isCanceled = false;

                    timer = new CountDownTimer(milisInFuture, countDownInterval) {

                        @Override
                        public

                        void onTick(long millisUntilFinished) {

                            if (!(isPaused || isCanceled)) {
                                textViewTimer.setText("" + millisUntilFinished / 1000L);

                            } else {
                                // Covers the case where the flags were set but the timer was not
                                // cancelled directly.
                                this.cancel();

                            }

                        }

                        @Override
                        public

                        void onFinish() {

                            // When the countdown ends, the display returns to the full initTime
                            // and the button to play, ready for another run.
                            textViewTimer.setText("" + initTime);
                            isPaused = true;
                            isCanceled = true;
                            imageViewPlay.setBackgroundResource(R.drawable.play);

                        }

                    }.start();
                } else {
                    // Running state: show play, set both flags and cancel the timer, so the
                    // display keeps the last number shown.
                    imageViewPlay.setBackgroundResource(R.drawable.play);
                    isPaused = true;
                    isCanceled = true;

                    if (timer != null) {
                        timer.cancel();
                    }
                }
            }
        });
    }

    // Stops any running countdown, then switches the phase: 1 is duration, 2 is rest. The chosen
    // button is highlighted, its seconds are shown and initTime is set to them. Any other value
    // only stops the timer.
    public void selectChangeTimer(int type) {
        isCanceled = true;
        isPaused = true;
        imageViewPlay.setBackgroundResource(R.drawable.play);

        if (timer != null) {
            timer.cancel();
        }

        if (type == 1) {
            buttonDuration.setBackgroundResource(R.color.gymColor);
            buttonRest.setBackgroundResource(R.color.blackColor);

            textViewTimer.setText(String.valueOf(tempo));
            initTime = tempo;
        } else if (type == 2) {
            buttonDuration.setBackgroundResource(R.color.blackColor);
            buttonRest.setBackgroundResource(R.color.gymColor);

            textViewTimer.setText(String.valueOf(intervalo));
            initTime = intervalo;
        }
    }

    // Seconds of the exercise's duration and rest, parsed in configLayout; 0 means the exercise
    // has no such phase.
    int tempo = 0, intervalo = 0;
}
