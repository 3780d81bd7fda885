/*
 * Shows the details of one group class. onCreate fills the views from the starting Intent's
 * extras, a decoded class image, a teacher photo loaded by URL and the booking counts.
 * getAllDetailsofGroupClass can load the same fields from the server and overwrite them, and it
 * shares progressDialog with its callbacks and with the access token helper. A non-2xx status
 * makes the activity register as a TokenObserver and ask for a new token. onTokenChange then
 * either repeats the request or logs the user out to the login screen.
 */
package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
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
 * Implements TokenObserver so the token helper can call onTokenChange back after a refresh started
 * by the detail request.
 */
public class VirtualGymDetailsGroupClasses_ClassesSector extends AppCompatActivity implements TokenObserver {
    /**
     * Set to 1 just before a token refresh is requested, and null until then.
     */
    private Integer requestToReload = null;
    private String gymName,
            username,
            clientManager,
            numSocio,
            data,
            fk_idClientesHistoricoTreinosAtividadesGrupo,
            fk_idFuncionarioMensagens,
            fk_idFuncionarioMensagensAssunto,
            assunto,
            title,
            errorMsg,
            errorTitle,
            statusLeitura;
    private TextView Title;
    private EditText editTextEmail,
            editTextAssunto,
            editTextMensagem;
    private TextView textViewProfessor, textViewModalidade,textViewDuration, textViewLotacao,textViewOcupacao,
            textViewData, textViewKcal, textViewDescricao,
            textViewIntensidade, textViewLocation,
            textViewDate, textViewAssunto,
            textViewGestorCliente;
    private ImageView imagemModalidade, imageViewIntensidade, imagemProf;
    private Button bt_sendForgotPassword, bt_loginForgotPassword;
    private LinearLayout responderLinearLayout;
    private ListView listHistory;
    private CustomListViewHistoryTrainingPlanAdapter adapter;
    private LinkedHashMap<String, ArrayList<TrainingPlanDetails>> TrainingPlanExec;
    public ImageLoaderImageProf imageLoader;
    /**
     * Created by getAllDetailsofGroupClass and closed by its callbacks. During a token refresh it
     * is handed to the token helper instead of being dismissed here.
     */
    private ProgressDialog progressDialog;
    static final int DATE_DIALOG_ID = 100;
    private ProgressBar progressBar;
    /**
     * Holds the shared AccessTokenUtilities instance once a refresh is needed, and null before
     * that.
     */
    private Subject mAccessTokenUtilities;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait while tablets keep free rotation, and onResume repeats the
        // same check.
        if(!ConstantsNew.tablet) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.details_group_class);

        // code, professor and gasto_calorico are dereferenced without a null check, so those
        // extras must be present.
        Bundle b = getIntent().getExtras();

        // Binds the view fields. It must run after setContentView and before the first setText
        // below, or those fields are still null.
        importarAssets();

        imageLoader = new ImageLoaderImageProf(getApplicationContext());

        // For example, horario "18:30" and duracao "45" show as "18:30 | 45'".
        textViewDuration.setText(b.getString("horario")+ " | " + b.getString("duracao") + "'");
        textViewLocation.setText(b.getString("local"));
        textViewDate.setText(b.getString("data"));
        // The intensity code picks a drawable named level_ plus the lower-cased code, so "M" looks
        // up level_m. getIdentifier returns 0 when no such drawable exists.
        int resID2 = getResources().getIdentifier("level_" + b.getString("code").toLowerCase(), "drawable", getPackageName());
        imageViewIntensidade.setImageResource(resID2);
        textViewModalidade.setText(b.getString("nome"));
        // Only the part before the first " - " is shown, so "Name - Extra" shows as "Name".
        textViewProfessor.setText(getString(R.string.text_view_professor_label) + b.getString("professor").split(" - ")[0]);
        setDescriptionText(b.getString("descricao_breve"));
        textViewIntensidade.setText(getString(R.string.text_view_intensidade_label) + b.getString("intensidadeAula"));

        // The literal " - " marks an unknown calorie value and switches to the no-kcal label.
        if (!b.getString("gasto_calorico").equals(" - "))
            textViewKcal.setText(getString(R.string.text_view_kcal_label) + " " + b.getString("gasto_calorico") + " Kcal");
        else
            textViewKcal.setText(R.string.text_view_no_kcal_label);

        // With no imagemBitMap extra the array is null and reading its length throws, so the catch
        // shows the default class image instead.
        try {
            byte[] byteArray = getIntent().getByteArrayExtra("imagemBitMap");
            Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            imagemModalidade.setImageBitmap(bmp);
        }
        catch (Exception e) {
            imagemModalidade.setImageResource(R.drawable.no_group_classes_images);
        }

        // numProfessor must be a decimal integer string or parseInt throws. Parsing also drops
        // leading zeros, so "007" requests 7.jpg.
        String imageUrl = "https://storage.example/images/gym/users/employees/" + Integer.parseInt(b.getString("numProfessor")) + ".jpg";
        imageLoader.DisplayImage(imageUrl, imagemProf);

        if(b != null) {
            // Shows bookings over capacity, such as "Label: 12/20", first for the gym and then for
            // online pre-bookings.
            textViewLotacao.setText(getString(R.string.lotation_gym) + ": " + b.getString("totalReservas") + "/" + b.getString("lotacaoTotal"));
            textViewOcupacao.setText(getString(R.string.lotation_online) + ": " +  b.getString("totalPreReservas") + "/" + b.getString("lotacaoTotalPreReservas"));
        }

        // Shows the up arrow, and onOptionsItemSelected handles its press by finishing.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void setDescriptionText(String text){
        // The text goes through extractUrls before being read as HTML. LinkMovementMethod then
        // makes the resulting links tappable, and their color comes from a color resource.
        textViewDescricao.setText(Html.fromHtml(VirtualGymNotificationDetails.extractUrls(text)));
        textViewDescricao.setMovementMethod(LinkMovementMethod.getInstance());
        int color = ContextCompat.getColor(getApplicationContext(), R.color.text_view_link_color);
        textViewDescricao.setLinkTextColor(color);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the portrait lock each time the activity comes back to the foreground.
        if(!ConstantsNew.tablet) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every menu item, the up arrow included, just closes the activity without setting a
        // result.
        finish();
        return true;
    }

    /**
     * Fetches the class details for fk_idClientesHistoricoTreinosAtividadesGrupo and rewrites the
     * views onCreate filled. It runs again from the retry dialog and from onTokenChange after a
     * successful token refresh.
     */
    private void getAllDetailsofGroupClass(){
        progressDialog = ProgressDialog.show(VirtualGymDetailsGroupClasses_ClassesSector.this, "", (getString(R.string.group_classes_1)));

        RequestParams params = new RequestParams();
        params.put("fk_idClientesHistoricoTreinosAtividadesGrupo",fk_idClientesHistoricoTreinosAtividadesGrupo);

        // The saved token is copied into RestClient's static field before each request. If none
        // was saved, the literal default string is sent.
        SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        RestClient.currentToken = prefs.getString("accessToken", "accessToken");
        RestClient.get("api.php?method=getHistoricClassGroupDetailsOfClient",params, new AsyncHttpResponseHandler() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Stays empty if decoding fails, and then both JSON parses below fail.
                String stringResponse = "";

                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);

                    // Any status outside 200 to 299 is treated as an expired token. The activity
                    // registers as observer, flags requestToReload and starts a refresh, and the
                    // return skips the detail parsing. The progress dialog stays open for the
                    // token helper.
                    if (jsonResponse.has("status") && (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299)) {
                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymDetailsGroupClasses_ClassesSector.this);
                        requestToReload = 1;
                        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymDetailsGroupClasses_ClassesSector.this, getApplicationContext(), progressDialog);
                        return;
                    }
                } catch (JSONException e) {
                    // A response that is not JSON falls through here. The next parse then fails
                    // the same way, and the catch at the end dismisses the dialog.
                    e.printStackTrace();
                }

                try {
                    JSONObject json = new JSONObject(stringResponse);
                    // The success flag arrives as a string, and "0" means no details were found.
                    // Both the dialog's OK button and the finish right after close the activity.
                    if(Integer.parseInt(json.getString("successGetHistoricClassGroupDetailsOfClient")) == 0){
                        progressDialog.dismiss();
                        showAlertDialogMessageOk(
                                getString(R.string.group_class_details_error_dialog_title),
                                getString(R.string.group_class_details_error_dialog_message));
                        finish();
                    }else {
                        // Each element rewrites the same views, so with several entries only the
                        // last one remains shown.
                        JSONArray json_arrayData = new JSONObject(stringResponse).getJSONArray("getHistoricClassGroupDetailsOfClient");
                        for (int i = 0; i < json_arrayData.length(); i++) {
                            JSONObject json_data = json_arrayData.getJSONObject(i);
                            SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("HH:mm:ss");
                            SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("HH:mm");

                            // The end time is the start plus duracao minutes, keeping only hours
                            // and minutes. For example, "18:30:00" with "45" shows "18:30 - 19:15
                            // | 45'", and "23:30:00" plus 60 shows 00:30 as the end.
                            Date horaInicial = DATE_FORMAT.parse(json_data.getString("hora"));

                            Calendar calAux = Calendar.getInstance();

                            calAux.setTime(horaInicial);
                            calAux.add(Calendar.MINUTE, Integer.parseInt(json_data.getString("duracao")));

                            String horaFinal = DATE_FORMAT2.format(calAux.getTime());
                            String horaInicialString = DATE_FORMAT2.format(horaInicial);

                            textViewDuration.setText(horaInicialString + " - " + horaFinal + " | " + json_data.getString("duracao") + "'");
                            textViewLocation.setText(json_data.getString("localAtividade"));
                            // The date comes from the data field, not from the response. It is the
                            // text after the first " - ", so data must contain that separator.
                            textViewDate.setText(data.split(" - ")[1]);

                            // nome_imagem names a drawable directly, and an unknown name gives
                            // resource id 0.
                            int resID = getResources().getIdentifier(json_data.getString("nome_imagem"), "drawable", getPackageName());
                            imagemModalidade.setImageResource(resID);
                            int resID2 = getResources().getIdentifier("level_" + json_data.getString("code").toLowerCase(), "drawable", getPackageName());
                            imageViewIntensidade.setImageResource(resID2);

                            textViewModalidade.setText(json_data.getString("nomeAtividade"));

                            textViewProfessor.setText(getString(R.string.text_view_professor_label) + json_data.getString("professorResponsavel").split(" - ")[0]);
                            setDescriptionText(json_data.getString("descricao_breve"));
                            textViewIntensidade.setText(getString(R.string.text_view_intensidade_label) + json_data.getString("intensidadeAula"));

                            if (!json_data.getString("gasto_calorico").equals(" - "))
                                textViewKcal.setText(getString(R.string.text_view_kcal_label) + " " + json_data.getString("gasto_calorico") + " Kcal");
                            else
                                textViewKcal.setText(R.string.text_view_no_kcal_label);
                        }
                        progressDialog.dismiss();
                    }
                }
                catch(Exception e) {
                    // A missing key, a bad time or number, or a failed parse ends here. The dialog
                    // closes, and the views keep whatever values they already had.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Transport failures ask whether to retry. Yes runs the whole request again with a
                // new progress dialog, and No closes the activity. The back button cannot cancel
                // this dialog.
                progressDialog.dismiss();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VirtualGymDetailsGroupClasses_ClassesSector.this);
                alertDialogBuilder.setTitle(getString(R.string.warning));
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialogBuilder.setMessage(getString(R.string.server_comunication_error_message)).setCancelable(false)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                getAllDetailsofGroupClass();
                            }
                        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

    }

    /**
     * Looks up each displayed view in the current layout. Fields not bound here, such as
     * listHistory and the EditTexts, stay null.
     */
    public void importarAssets(){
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
        imagemProf = (ImageView)findViewById(R.id.fotoProf);
    }

    /**
     * OK closes the activity as well as the dialog.
     */
    private void showAlertDialogMessageOk(final String title,final String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                finish();
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Same dialog as showAlertDialogMessageOk, but OK only dismisses it and the activity stays
     * open.
     */
    private void showAlertDialogMessage(final String title,final String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Método utilizado para receber o resultado de uma atividade iniciada
     * @param requestCode - código para diferenciar o resultado do pedido
     * @param resultCode - código para verificar o resultado do pedido
     * @param data - Intent secundário
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled. That result is passed to this activity's
        // caller with an empty Intent and the activity finishes, while any other result is
        // ignored.
        switch (requestCode) {
            case (1) : {
                if (resultCode == Activity.RESULT_OK) {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);

                    finish();
                }
            }
        }
    }

    /**
     * Método chamado quando o token de acesso é renovado ou falha
     * @param res - 1 se o token foi renovado
     */
    @Override
    public void onTokenChange(Integer res) {

        // res is unboxed here, so null would throw. A value of 1 repeats the detail request with
        // the new token.
        if(res == 1){
            getAllDetailsofGroupClass();
        }
        else { // logout
            // Any other value logs out. The cached training plan singleton is dropped, the saved
            // password and mTitle are removed, and firstTimeMenu is reset so the menu starts
            // afresh.
            ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();
            planoTreino.removeSingletonInstance();

            SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
            prefs.edit().remove("password").apply();
            prefs.edit().remove("mTitle").apply();

            ConstantsNew.firstTimeMenu = true;

            Intent loginScreen = new Intent(getApplicationContext(), VirtualGymMainLoginActivity.class);

            // CLEAR_TOP removes activities above an existing login screen in the task, and this
            // activity finishes before the login screen starts.
            loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(loginScreen);
        }
    }

    /**
     * Holds one training plan entry as plain strings and is the element type of TrainingPlanExec's
     * lists. As a non-static inner class, each instance keeps a reference to the enclosing
     * activity.
     */
    public class TrainingPlanDetails{
        public String numEsquema,
                nome,
                data,
                registo,
                idMaq,
                sequencia,
                type,
                groupName,
                idEvo;

        public TrainingPlanDetails(String numEsquema, String nome, String data, String registo, String idMaq, String sequencia, String type,String groupName,String idEvo) {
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
