/*
 * Starts the registration-code flow by asking for a member number and, when the server lists more
 * than one gym, a gym choice. onCreate shows a progress dialog and calls getAllGyms, whose
 * callback fills the shared AllGyms list and reveals the gym chooser button only for two or more
 * gyms. sendRegistCode and chooseGym both read AllGyms, so they depend on that load having
 * completed. The member number and optional gym are posted to verifyStateOfClient, and when the
 * server returns a masked email the flow continues in VirtualGymRegistCodeConfirmEmailActivity
 * with the number, that email and the gym.
 */
package com.belvidex.AcademiaCorpoMente;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.RestClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualGymRequestRegistCodeActivity extends AppCompatActivity {

    private EditText editTextCustomerNumber;
    /**
     * spinner_gyms is a plain Button acting as a picker: chooseGym writes the chosen gym name into
     * its text, and sendRegistCode later reads that text back as the selection.
     */
    private Button spinner_gyms, bt_sendRegistCode;
    private ProgressBar progressSendRegistCode;
    private String numSocio;
    /**
     * AllGyms is created and filled in the getAllGyms callback. With more than one gym it holds
     * the names with any prefix removed, and those are the strings shown in the chooser and sent
     * as gymName.
     */
    private ArrayList<String> AllGyms;
    private ProgressDialog progressdialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ConstantsNew.tablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.request_code);
        importarAssets();

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The progress dialog stays up until the gym list request ends; every branch of the
        // getAllGyms callbacks that handles the reply dismisses it.
        progressdialog = ProgressDialog.show(VirtualGymRequestRegistCodeActivity.this, "", "A carregar informações. Por Favor, aguarde.");
        // The chooser stays hidden by default, so with zero or one gym the member never picks one
        // and no gymName is sent.
        spinner_gyms.setVisibility(View.GONE);

        getAllGyms();
    }

    @Override
    protected void onResume(){
        super.onResume();
        if (!ConstantsNew.tablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    /**
     * The check counts the characters in the number field; an empty field only shows a toast and
     * no request is made.
     */
    public void sendRegistCode(View v) throws JSONException {
        hideKeyboard();
        if (editTextCustomerNumber.length() == 0)
            Toast.makeText(this, "Por favor, indica o teu número de sócio.", Toast.LENGTH_SHORT).show();
        else {
            sendRegistCode();
        }
    }

    public void sendRegistCode() throws JSONException {
        JSONObject jsonParams = new JSONObject();
        // The gym choice is only required when the server listed more than one gym. With one gym
        // the body carries just numSocio.
        if (AllGyms.size()>1) {
            // Button text still containing "Selecionar" is treated as no gym chosen. chooseGym
            // replaces it with a gym name, which is then sent as gymName.
            if (spinner_gyms.getText().toString().contains("Selecionar")) {
                showAlertDialogMessage("Falhou o Registo", "Tem que escolher um ginásio");
                progressSendRegistCode.setVisibility(View.GONE);
                return;
            } else {
                jsonParams.put("gymName", spinner_gyms.getText().toString());
            }
        }

        // The send button is disabled and the progress bar shown only after the gym check passes,
        // so an early return leaves the screen usable.
        bt_sendRegistCode.setEnabled(false);
        progressSendRegistCode.setVisibility(View.VISIBLE);
        numSocio=editTextCustomerNumber.getText().toString();
        jsonParams.put("numSocio", numSocio);
        StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
        Log.d("teste", jsonParams.toString());

        getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        // The static token on RestClient is cleared before this post.
        RestClient.currentToken="";

        RestClient.postJson(this, Constants.BASE_URL, "apiUsers.php?method=verifyStateOfClient", entity, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                progressSendRegistCode.setVisibility(View.GONE);
                bt_sendRegistCode.setEnabled(true);
                Log.d("teste",  stringResponse);

                try {
                    // Result codes: 0 means the number is not registered, 1 carries client data, 2
                    // means inactive, and 3 means no email on file. Any other value ends with no
                    // message, and a missing field lands in the catch.
                    Integer res = new JSONObject(stringResponse).getInt("successVerifyStateOfClient");

                    if (res == 0)
                        showAlertDialogMessage("Obter Código", "Lamentamos, mas este número de sócio não se encontra registado.");
                    else if (res == 1){
                        Log.d("teste", res+"");
                        JSONArray verifyStateOfClient= new JSONObject(stringResponse).getJSONArray("verifyStateOfClient");
                        String encEmail="";
                        // The loop keeps the encEmail of the last array element. An empty array
                        // leaves encEmail as "", which is reported as no email associated.
                        for (int i= 0; i<verifyStateOfClient.length(); i++) {
                            JSONObject userData = verifyStateOfClient.getJSONObject(i);
                            encEmail = userData.getString("encEmail");
                        }
                        if (encEmail.equals("")){
                            showAlertDialogMessage("Obter Código", "Lamentamos, mas este número de sócio não tem nenhum email associado.\n\nPor favor, diriga-se á receção para registar o seu email e obter o código de registo.");
                        } else {
                            Log.d("teste", encEmail);
                            Intent confirmEmail = new Intent(getApplicationContext(), VirtualGymRegistCodeConfirmEmailActivity.class);
                            confirmEmail.putExtra("numSocio", numSocio);
                            confirmEmail.putExtra("email", encEmail);
                            // The gym is forwarded only when a choice was required. It is read
                            // from the same chooser button that sendRegistCode validated, so the
                            // confirm screen sends the same gymName again.
                            if (AllGyms.size()>1){
                                confirmEmail.putExtra("gymName", ((Button) findViewById(R.id.spinner_gyms)).getText().toString());
                            }
                            startActivity(confirmEmail);
                        }
                    } else if (res == 2){
                        showAlertDialogMessage("Obter Código", "Lamentamos, mas este número de sócio encontra-se inativo.");
                    } else if (res == 3){
                        showAlertDialogMessage("Obter Código", "Lamentamos, mas este número de sócio não tem nenhum email associado.\n\nPor favor, diriga-se á receção para registar o seu email e obter o código de registo.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showAlertDialogMessage("Falha de Comunicação", "Lamentamos, houve um problema de comunicação com o servidor.\n\nPor favor, tente novamente.");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable
                    throwable) {
                // A failed request re-enables the send button and hides the progress bar, so the
                // member can simply press send again.
                progressSendRegistCode.setVisibility(View.GONE);
                bt_sendRegistCode.setEnabled(true);

                showAlertDialogMessage("Falha de Comunicação", "Lamentamos, houve um problema de comunicação com o servidor.\n\nPor favor, tente novamente.");

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }


    private void importarAssets() {
        editTextCustomerNumber = (EditText) findViewById(R.id.editTextCustomerNumber);
        spinner_gyms = (Button) findViewById(R.id.spinner_gyms);
        bt_sendRegistCode= (Button) findViewById(R.id.bt_sendRegistCode);
        progressSendRegistCode = (ProgressBar) findViewById(R.id.progressSendRegistCode);
    }


    /**
     * The request body is an empty JSON object; the server returns every gym under getAllGyms,
     * each with a "descricao" name.
     */
    private void getAllGyms(){
        JSONObject jsonParams = new JSONObject();

        StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");

        RestClient.postJson(this, Constants.BASE_URL, "apiUsers.php?method=getAllGyms", entity, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                AllGyms = new ArrayList<String>();

                try {
                    // The flag is read as a string and parsed, so both a numeric 0/1 and a string
                    // "0"/"1" in the JSON are accepted.
                    String res = new JSONObject(stringResponse).getString("successGetAllGyms");
                    if (Integer.parseInt(res) == 0) {
                        progressdialog.dismiss();
                        // Without the gym list the screen cannot work, so failures go through
                        // showAlertDialogMessageAndFinish, which closes the activity when the
                        // member presses Ok.
                        showAlertDialogMessageAndFinish("Novo Registo", "Lamentamos, mas ocorreu uma falha no pedido da listagem dos clubes.\nPor favor, tente de novo.");
                    } else if (Integer.parseInt(res) == 1) {
                        JSONArray json_UserData = new JSONObject(stringResponse).getJSONArray("getAllGyms");
                        for (int i = 0; i < json_UserData.length(); i++) {
                            JSONObject userData = json_UserData.getJSONObject(i);
                            AllGyms.add(userData.getString("descricao"));
                        }
                        // Names are only rewritten when there are several gyms. Each keeps the
                        // second " - " segment if there is one, so "12 - Lisboa" becomes "Lisboa"
                        // and "A - B - C" becomes "B", while a name without " - " is kept whole.
                        if (AllGyms.size() > 1) {
                            ArrayList<String> AllGymsAux= new ArrayList<String>();
                            for (String s:AllGyms){
                                String aux="";
                                if (s.contains(" - ")){
                                    aux= s.split(" - ")[1];
                                } else {
                                    aux=s;
                                }
                                AllGymsAux.add(aux);
                            }
                            AllGyms= (ArrayList<String>)AllGymsAux.clone();
                        }

                        progressdialog.dismiss();
                        // The chooser is shown only for two or more gyms; this matches the size
                        // check in sendRegistCode that decides whether a choice is required.
                        if (AllGyms.size() > 1)
                            spinner_gyms.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressdialog.dismiss();
                    showAlertDialogMessageAndFinish("Novo Registo", "Lamentamos, mas ocorreu uma falha no pedido da listagem dos clubes.\nPor favor, tente de novo.");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable
                    throwable) {
                // A network or HTTP failure while loading gyms also ends the screen after Ok, like
                // a 0 result.
                progressdialog.dismiss();
                showAlertDialogMessageAndFinish("Falha de Comunicação", "Lamentamos, houve um problema de comunicação com o servidor.\n\nPor favor, tente novamente.");
            }
        });
    }



    private void showAlertDialogMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Cancelable is turned off, so back or an outside tap cannot dismiss the dialog; the only way
     * out is Ok, which finishes the activity.
     */
    private void showAlertDialogMessageAndFinish(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.create().show();
    }


    /**
     * The dialog lists AllGyms in its current order, so the clicked index maps straight back to
     * the same entry, whose text becomes the button label.
     */
    public void chooseGym(View v) {
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle("Escolha um Ginásio")
                .setItems(AllGyms.toArray(new String[AllGyms.size()]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        spinner_gyms.setText(AllGyms.get(which));
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    private void hideKeyboard() {

        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            // When nothing has focus, getCurrentFocus returns null; the resulting exception is
            // caught and logged, and the keyboard is simply left as it is.
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
