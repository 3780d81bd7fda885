/*
 * Shows the details of one group class from a client's history, fetched from the server and
 * written into a fixed set of views. onCreate reads the class id and a display string from the
 * launching intent, binds the views in importarAssets, then calls getAllDetailsofGroupClass, which
 * sends a GET with the stored access token. A reply whose status is outside 200..299 hands off to
 * AccessTokenUtilities with this activity registered as observer, and onTokenChange then either
 * repeats the request or logs the user out. Parse errors, server errors and network failures each
 * end in a dialog that closes the activity or offers a retry.
 */
package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.lazyImages.ImageLoaderImageGroupClass;
import com.belvidex.AcademiaCorpoMente.lazyImages.ImageLoaderImageProf;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.CustomListViewHistoryTrainingPlanAdapter;
import com.belvidex.AcademiaCorpoMente.library.ListaPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TokenObserver so that AccessTokenUtilities can report the outcome of a token refresh
 * back through onTokenChange.
 */
public class VirtualGymDetailsGroupClass extends AppCompatActivity implements TokenObserver {

    static final int DATE_DIALOG_ID = 100;

    /**
     * A new dialog is created on every call to getAllDetailsofGroupClass, and each path of the
     * response handler dismisses it, except the token-refresh path, which passes it on still
     * showing.
     */
    private ProgressDialog progressDialog;
    private ProgressBar progressBar;

    //Layout variables
    private ListView listHistory;
    private TextView Title, textViewAssunto, textViewData, textViewGestorCliente;
    private Button bt_loginForgotPassword, bt_sendForgotPassword;
    private EditText editTextAssunto, editTextEmail, editTextMensagem;
    private LinearLayout responderLinearLayout;
    /**
     * Of these, only fk_idClientesHistoricoTreinosAtividadesGrupo and data are set, both from
     * intent extras in onCreate; data must contain " - ", because only the part after the first "
     * - " is shown as the date.
     */
    private String username, gymName, data, clientManager, fk_idFuncionarioMensagens, fk_idFuncionarioMensagensAssunto, statusLeitura, errorTitle, errorMsg, assunto, numSocio, fk_idClientesHistoricoTreinosAtividadesGrupo, title;

    //History Training plan
    private LinkedHashMap<String, ArrayList<TrainingPlanDetails>> TrainingPlanExec;
    private CustomListViewHistoryTrainingPlanAdapter adapter;

    //Request to reload the page after the accessToken has been updated
    private Integer requestToReload =  null;

    //Token observers
    private Subject mAccessTokenUtilities;

    /**
     * All filled from the server reply; they must be bound by importarAssets before any response
     * arrives.
     */
    private TextView textViewDuration, textViewLocation, textViewLotacao, textViewOcupacao, textViewDate, textViewModalidade, textViewProfessor, textViewDescricao, textViewIntensidade, textViewKcal;
    private ImageView imagemModalidade, imageViewIntensidade;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_group_class);

        // Phones are locked to portrait while tablets may rotate; onResume applies the same rule
        // again.
        if(!ConstantsNew.tablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Both extras are expected from the launching intent; getExtras returns null when the
        // intent carries none, and the next line would then throw.
        Bundle b = getIntent().getExtras();
        fk_idClientesHistoricoTreinosAtividadesGrupo = b.getString("fk_idClientesHistoricoTreinosAtividadesGrupo");
        data = b.getString("data");

        // Views are bound before the request starts so that the asynchronous callback never writes
        // to unbound fields.
        importarAssets();
        getAllDetailsofGroupClass();

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!ConstantsNew.tablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow enabled in onCreate, closes the activity.
        finish();
        return true;
    }

    /**
     * Sends the class id to getHistoricClassGroupDetailsOfClient and fills the views from the
     * reply; it is called again from the network-failure dialog and from onTokenChange after a
     * token refresh.
     */
    private void getAllDetailsofGroupClass(){

        progressDialog = ProgressDialog.show(this, "", getString(R.string.load_details_progress_dialog_message));

        RequestParams params = new RequestParams();
        params.put("fk_idClientesHistoricoTreinosAtividadesGrupo", fk_idClientesHistoricoTreinosAtividadesGrupo);

        SharedPreferences settings = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        // Copies the stored token into RestClient's static currentToken before the request; the
        // literal default is used when no token has been saved.
        RestClient.currentToken = settings.getString("accessToken", "accessToken");

        RestClient.get("api.php?method=getHistoricClassGroupDetailsOfClient", params, new AsyncHttpResponseHandler() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // If decoding fails this stays empty, and the JSONObject parses below then throw
                // and end in the catch-all dialog.
                String stringResponse = "";
                try {

                    stringResponse = new String(response, "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    //Check if the accessToken has expired
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    // Only a reply that has a status field is checked; for example 401 or 500
                    // starts a token refresh, while 200 or a missing field falls through to normal
                    // parsing.
                    if (jsonResponse.has("status") && (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299)) {
                        //If true, generate a new accessToken
                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        // Registering first, and marking requestToReload, lets onTokenChange rerun
                        // this request once a new token exists; the return skips parsing the
                        // rejected reply.
                        mAccessTokenUtilities.registerObserver(VirtualGymDetailsGroupClass.this);

                        //Add the request to the list of request to reload
                        requestToReload = 1;

                        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymDetailsGroupClass.this, getApplicationContext(), progressDialog);
                        return;
                    }
                } catch (JSONException e) {
                    // A malformed reply lands here, then fails again in the second parse and
                    // reaches the catch-all dialog.
                    e.printStackTrace();
                }

                String result = stringResponse;
                try {

                    JSONObject json = new JSONObject(result);

                    // The success flag arrives as a string holding an integer; "0" shows an error
                    // dialog whose Ok closes the activity, and a missing key throws into the
                    // catch-all.
                    if (Integer.parseInt(json.getString("successGetHistoricClassGroupDetailsOfClient")) == 0) {
                        progressDialog.dismiss();
                        showAlertDialogMessageOk(getString(R.string.group_class_details_error_dialog_title), getString(R.string.group_class_details_error_dialog_message));
                    }
                    else {
                        // Every element writes to the same views, so with several elements the
                        // last one wins; an empty array leaves the views unfilled and only
                        // dismisses the dialog.
                        JSONArray json_arrayData = new JSONObject(stringResponse).getJSONArray("getHistoricClassGroupDetailsOfClient");

                        for (int i = 0; i < json_arrayData.length(); i++) {
                            JSONObject json_data = json_arrayData.getJSONObject(i);

                            //parse horas to obtain duration
                            SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("HH:mm:ss");
                            // Start and end times are both shown without seconds; the input format
                            // with seconds is used only for parsing hora.
                            SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("HH:mm");

                            Date horaInicial = DATE_FORMAT.parse(json_data.getString("hora"));
                            Calendar calAux = Calendar.getInstance();
                            calAux.setTime(horaInicial);

                            // The duration is in minutes, e.g. hora "18:30:00" with duracao "45"
                            // gives end 19:15 and the text "18:30 - 19:15 | 45'"; a class that
                            // starts at "23:30:00" gives an end of "00:15".
                            calAux.add(Calendar.MINUTE, Integer.parseInt(json_data.getString("duracao")));

                            String horaFinal = DATE_FORMAT2.format(calAux.getTime());
                            String horaInicialString = DATE_FORMAT2.format(horaInicial);

                            textViewDuration.setText(horaInicialString + " - " + horaFinal + " | " + json_data.getString("duracao") + "'");
                            textViewLocation.setText(json_data.getString("localAtividade"));
                            textViewLotacao.setText(getString(R.string.text_view_lotacao_label) + json_data.getString("lotacaoTotal"));
                            textViewOcupacao.setText(getString(R.string.text_view_ocupacao_label) + json_data.getString("totalReservas"));
                            // For a value "A - B" this shows "B"; with no " - " the index is out
                            // of range and the catch-all dialog appears.
                            textViewDate.setText(data.split(" - ")[1]);

                            //codigo para obter o id da imagem da modalidade
                            int resID = getResources().getIdentifier(json_data.getString("nome_imagem"), "drawable", getPackageName());
                            // The local drawable named by nome_imagem is set first (getIdentifier
                            // yields 0 when none exists), then the same view is passed to the lazy
                            // loader with a remote jpg URL built from that name.
                            imagemModalidade.setImageResource(resID);

                            ImageLoaderImageGroupClass imageLoaderGroupClasses = new ImageLoaderImageGroupClass(getApplicationContext());
                            String imageUrlGroupClasses = "https://s3.amazonaws.com/VirtualGYM/images/AcademiaCorpoMente/group_classes/mobile/" + json_data.getString("nome_imagem") + ".jpg";
                            imageLoaderGroupClasses.DisplayImage(imageUrlGroupClasses, json_data.getString("nome_imagem"),imagemModalidade);

                            //codigo para obter o id da imagem da intensidade da aula
                            int resID2 = getResources().getIdentifier("level_" + json_data.getString("code").toLowerCase(), "drawable", getPackageName());
                            imageViewIntensidade.setImageResource(resID2);

                            // numFuncionario must be numeric, otherwise NumberFormatException
                            // reaches the catch-all; fotoProf is looked up here because
                            // importarAssets does not bind it.
                            int funcionario = Integer.parseInt(json_data.getString("numFuncionario"));
                            String imageUrlProf = "https://s3.amazonaws.com/VirtualGYM/images/AcademiaCorpoMente/users/employees/" + funcionario + ".jpg";
                            ImageLoaderImageProf imageLoaderProf = new ImageLoaderImageProf(getApplicationContext());
                            imageLoaderProf.DisplayImage(imageUrlProf, (ImageView) findViewById(R.id.fotoProf));


                            textViewModalidade.setText(json_data.getString("nomeAtividade"));
                            // Only the part before the first " - " is kept, e.g. "X - Y" shows
                            // "X"; a value without the separator is shown whole.
                            textViewProfessor.setText(getString(R.string.text_view_professor_label) + json_data.getString("professorResponsavel").split(" - ")[0]);
                            textViewDescricao.setText(json_data.getString("descricao_breve"));
                            textViewIntensidade.setText(getString(R.string.text_view_intensidade_label) + json_data.getString("intensidadeAula"));

                            // The exact string " - " marks a class with no calorie value and
                            // selects the fallback label.
                            if (!json_data.getString("gasto_calorico").equals(" - "))
                                textViewKcal.setText(getString(R.string.text_view_kcal_label) + " " + json_data.getString("gasto_calorico") + " Kcal");
                            else
                                textViewKcal.setText(R.string.text_view_no_kcal_label);
                        }

                        progressDialog.dismiss();
                    }

                } catch (Exception e) {
                    // Any failure while filling the views, whether JSON, number, date or index,
                    // ends here and shows the inactive-class message, whose Ok closes the
                    // activity.
                    progressDialog.dismiss();
                    e.printStackTrace();
                    showAlertDialogMessageOk(getString(R.string.group_class_details_error_dialog_title), getString(R.string.inactive_class_dialog_message));
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                // The dialog cannot be cancelled: Yes reruns the whole request with a fresh
                // progress dialog, No closes the activity.
                progressDialog.dismiss();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VirtualGymDetailsGroupClass.this);
                // set title
                alertDialogBuilder.setTitle(getString(R.string.warning));
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                // set dialog message
                alertDialogBuilder.setMessage(R.string.server_comunication_error_message).setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getAllDetailsofGroupClass();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
            }
        });



    }

    /**
     * Binds every view the response handler writes to, except fotoProf, which is found when its
     * image is loaded.
     */
    public void importarAssets() {
        textViewDuration = (TextView) findViewById(R.id.textViewDuration);
        textViewLocation = (TextView) findViewById(R.id.textViewLocation);
        textViewLotacao = (TextView) findViewById(R.id.textViewLotacao);
        textViewOcupacao = (TextView) findViewById(R.id.textViewOcupacao);
        textViewDate = (TextView) findViewById(R.id.textViewDate);
        imagemModalidade = (ImageView) findViewById(R.id.imagemModalidade);
        imageViewIntensidade = (ImageView) findViewById(R.id.imageViewIntensidade);
        textViewModalidade = (TextView) findViewById(R.id.textViewModalidade);
        textViewProfessor = (TextView) findViewById(R.id.textViewProfessor);
        textViewDescricao = (TextView) findViewById(R.id.textViewDescricao);
        textViewIntensidade = (TextView) findViewById(R.id.textViewIntensidade);
        textViewKcal = (TextView) findViewById(R.id.textViewKcal);
    }




    /**
     * Used for errors that leave nothing to show: Ok closes the activity, not just the dialog.
     */
    private void showAlertDialogMessageOk(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set the Alert Dialog Message
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Unlike showAlertDialogMessageOk, Ok here only dismisses the dialog and the activity stays
     * open.
     */
    private void showAlertDialogMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set the Alert Dialog Message
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * A RESULT_OK for request code 1 is passed on to this activity's caller, and the activity
     * closes; any other code or result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {

                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();

            }
        }
    }


    @Override
    public void onTokenChange(Integer res) {
        // A value of 1 means the token was refreshed, so the request is repeated; any other value
        // logs the user out.
        if (res == 1) {
            //Refactor UI when the token is updated
            getAllDetailsofGroupClass();

        } else {
            //Remove list Singleton
            ListaPlanoTreino planoTreino =  ListaPlanoTreino.getSingletonInstance();
            // Drops the shared training-plan list so that the next user who logs in does not see
            // stale data.
            planoTreino.removeSingletonInstance();

            //This user doesn't have a valid token so we need to log out the user
            //Remove the stored password and title and return to the Main Login screen
            SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
            // The password and title are removed in two separate edits, each applied on its own,
            // so the login screen no longer has saved credentials.
            prefs.edit().remove("password").apply();
            prefs.edit().remove("mTitle").apply();
            ConstantsNew.firstTimeMenu=true;

            Intent loginScreen = new Intent(getApplicationContext(), VirtualGymMainLoginActivity.class);
            // CLEAR_TOP removes activities above an existing login screen, and finishing before
            // starting it keeps this activity off the back stack.
            loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(loginScreen);
        }
    }

    /**
     * Holds nine strings describing one training-plan entry and is the value type of
     * TrainingPlanExec; as an inner class, each instance needs an enclosing activity.
     */
    public class TrainingPlanDetails {
        public String numEsquema, nome, data, registo, idMaq, sequencia, type, groupName, idEvo;

        public TrainingPlanDetails(String numEsquema, String nome, String data, String registo, String idMaq, String sequencia, String type, String groupName, String idEvo) {
            super();
            this.numEsquema = numEsquema;
            this.nome = nome;
            this.data = data;
            this.registo = registo;
            this.idMaq = idMaq;
            this.sequencia = sequencia;
            this.type = type;
            this.groupName = groupName;
            this.idEvo = idEvo;
        }
    }

}
