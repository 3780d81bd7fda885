/*
 * Lets the member write a subject and message to the staff member named in the launching intent,
 * and posts them as JSON to the server. The extras decide the header line, whether the subject can
 * be edited, and which optional ids go into the request. A response whose status field falls
 * outside 200–299 starts a token refresh through AccessTokenUtilities, with this activity
 * registered as observer. When onTokenChange then reports a valid token, sendNotification runs
 * again; an invalid token clears stored login data and returns to the login screen. A successful
 * send sets result code 1001, and a confirmed cancel sets 1002.
 */
package com.belvidex.AcademiaCorpoMente;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.LayoutUtilities;
import com.belvidex.AcademiaCorpoMente.library.ListaPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtualGymNotificationSendNew extends Activity implements TokenObserver {
    private Button bt_sendForgotPassword;
    private Button bt_loginForgotPassword;
    private EditText editTextEmail;
    private String username;
    private TextView textViewGestorCliente;
    private EditText editTextAssunto,editTextMensagem;
    private String gymName;
    private ProgressBar progressBar;
    private String clientManager, numSocio,clientManagerNum,assunto,cargoFuncionario, fk_idFuncionarioMensagensAssunto,detailsAppointments;
    private Subject mAccessTokenUtilities;
    /**
     * Marks that a send was interrupted by a token refresh. onTokenChange resends only when this
     * is 1 and then clears it, so each refresh retries at most once.
     */
    private Integer requestToReload=null;

    static final int DATE_DIALOG_ID = 100;

    private String errorTitle, errorMsg;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (!ConstantsNew.tablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.notification_send_new);
        clientManagerNum="";
        Bundle extras = getIntent().getExtras();
        clientManager = extras.getString("clientManager");
        clientManagerNum = extras.getString("clientManagerNum");
        cargoFuncionario = extras.getString("cargoFuncionario");
        assunto = extras.getString("assunto");
        detailsAppointments = extras.getString("detailsAppointments");
        // Absent ids are normalised to "" because sendNotification calls length() on them to
        // decide whether to include them in the request.
        if(clientManagerNum==null)
        clientManagerNum="";

        fk_idFuncionarioMensagensAssunto = extras.getString("fk_idFuncionarioMensagensAssunto");
        if(fk_idFuncionarioMensagensAssunto==null)
            fk_idFuncionarioMensagensAssunto="";

        importarAssets();
        // The message field gets focus and the keyboard is requested at once, so the user can type
        // straight away.
        editTextMensagem.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        assert imm != null;
        imm.showSoftInput(editTextMensagem, 1);

        // With a job title, the header reads "title: name"; otherwise the manager's name is
        // formatted into a string resource.
        if(cargoFuncionario!=null)
            textViewGestorCliente.setText(cargoFuncionario+": "+clientManager);
        else
        textViewGestorCliente.setText(String.format(getString(R.string.notification_3), clientManager));


        editTextAssunto.setText(assunto);
        // When appointment details are passed, the subject is fixed: it is disabled, the cursor
        // and key listener are removed, and its background is cleared so it looks like plain text.
        if(detailsAppointments!=null) {
            editTextAssunto.setFocusable(false);
            editTextAssunto.setEnabled(false);
            editTextAssunto.setCursorVisible(false);
            editTextAssunto.setKeyListener(null);
            editTextAssunto.setBackgroundColor(Color.TRANSPARENT);
        }else{
            editTextAssunto.setFocusable(true);
            editTextAssunto.setEnabled(true);
            editTextAssunto.setCursorVisible(true);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the portrait lock on phones each time the screen comes back.
        if (!ConstantsNew.tablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void importarAssets() {
        textViewGestorCliente = (TextView) findViewById(R.id.textViewGestorCliente);
        editTextAssunto = (EditText) findViewById(R.id.editTextAssunto);
        editTextMensagem = (EditText) findViewById(R.id.editTextMensagem);
        progressBar = (ProgressBar) findViewById(R.id.progressBarForgotPassword);

    }

    /**
     * The View parameter marks this as a click handler. The dialog cannot be dismissed without an
     * answer: "yes" returns 1002 and closes the screen, while "no" only closes the dialog.
     */
    public void cancelSend(View v){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(String.format(getString(R.string.notification_4), clientManager));
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder
                .setMessage(R.string.notification_5)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent returnIntent = new Intent();
                        setResult(1002, returnIntent);
                        finish();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * v is not used, which lets onTokenChange retry with null. The subject is checked before the
     * message, so only the first empty field gets a Toast. Both texts are read fresh from the
     * fields, so a retry resends their current content.
     */
    public void sendNotification(View v) {
        if (editTextAssunto.getText().toString().length() == 0)
            Toast.makeText(getBaseContext(), R.string.notification_6, Toast.LENGTH_SHORT).show();
        else if (editTextMensagem.getText().toString().length() == 0)
            Toast.makeText(getBaseContext(), R.string.notification_7, Toast.LENGTH_SHORT).show();
        else {
            SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
            progressDialog = ProgressDialog.show(this, "",  getString(R.string.notification_8));
            JSONObject jsonParams = new JSONObject();
            StringEntity entity = null;

            try {
                // A missing member number is sent as an empty string.
                jsonParams.put("fk_numSocio", prefs.getString("numSocio", ""));

                if(clientManagerNum.length()!=0)
                    jsonParams.put("numFuncionario", clientManagerNum);

                // The subject and message are sent in their encodeToNonLossyAscii form rather than
                // as raw field text.
                jsonParams.put("assunto",  LayoutUtilities.encodeToNonLossyAscii(editTextAssunto.getText().toString()));
                jsonParams.put("mensagem",  LayoutUtilities.encodeToNonLossyAscii(editTextMensagem.getText().toString()));

                if(fk_idFuncionarioMensagensAssunto.length() != 0)
                    jsonParams.put("fk_idFuncionarioMensagensAssunto", fk_idFuncionarioMensagensAssunto);

                entity = new StringEntity(jsonParams.toString(), "UTF-8");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // The token is copied from preferences into RestClient.currentToken before each post,
            // falling back to the literal "accessToken" when none is stored.
            RestClient.currentToken = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken","accessToken");
            RestClient.postJson(this, Constants.BASE_URL, "apiUsers.php?method=sendNotificationToClientOrEmployee", entity ,new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] response, byte[] responseBody) {
                            String stringResponse = "";
                            try {
                                stringResponse = new String(responseBody, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            try {
                                JSONObject objResp = new JSONObject(stringResponse);
                                // A status field outside 2xx, such as 401, triggers token
                                // regeneration instead of further parsing. The progress dialog is
                                // handed over to generateAccessToken, and the method returns so
                                // the success path below is not reached.
                                if (objResp.has("status") && (objResp.getInt("status") < 200 || objResp.getInt("status") > 299)) {
                                    //FIRE LISTENER;
                                    mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                                    mAccessTokenUtilities.registerObserver(VirtualGymNotificationSendNew.this);
                                    requestToReload = 1;
                                    ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymNotificationSendNew.this, getApplicationContext(), progressDialog);
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                JSONObject obj = new JSONObject(stringResponse);
                                int result = -1;
                                // The success flag arrives as a string and is parsed: 0 shows the
                                // failure alert, and any other integer counts as success. A
                                // missing key raises JSONException and leads to the same alert.
                                result = Integer.parseInt(obj.getString("successSendNotificationToClientManager"));

                                if (result == 0) { //não foi possivel enviar a notificação ao gestor
                                    progressDialog.dismiss();
                                    showAlertDialogMessage(getString(R.string.notification_9), getString(R.string.notification_10));
                                } else { //correu tudo bem
                                    progressDialog.dismiss();
                                    Toast.makeText(getBaseContext(), R.string.notification_11, Toast.LENGTH_LONG).show();
                                    Intent returnIntent = new Intent();
                                    setResult(1001, returnIntent);
                                    // The "updateNoti" flag is written with apply, which saves
                                    // asynchronously, before the screen finishes.
                                    prefs.edit().putString("updateNoti", "SIM").apply();
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                                showAlertDialogMessage(getString(R.string.notification_9), getString(R.string.notification_10));
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            // A transport or HTTP failure dismisses the progress dialog and shows
                            // the same generic error as a send the server reported as failed.
                            progressDialog.dismiss();
                            showAlertDialogMessage(getString(R.string.notification_9), getString(R.string.notification_10));
                        }
                    });

        }
    }

    /**
     * The Ok handler is empty, so pressing it only closes the dialog.
     */
    private void showAlertDialogMessage(String title, String alert) {
        AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymNotificationSendNew.this);
        builder.setTitle(title);
        builder.setMessage(alert);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    // accesstoken observer
    @Override
    public void onTokenChange(Integer res) {
        // A value of 1 means a usable token now exists, and any other value is treated as an
        // invalid token.
        if(res == 1) {
            //THERE IS TOKEN
            if(requestToReload!=null && requestToReload == 1)
                sendNotification(null);
            // Cleared even when no resend was pending, so a later token change cannot trigger a
            // stale resend.
            requestToReload = null;
        } else {
            //INVALID TOKEN
            ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();
            planoTreino.removeSingletonInstance();
            SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
            prefs.edit().remove("password").apply();

            prefs.edit().remove("mTitle").apply();

            ConstantsNew.firstTimeMenu = true;
            Intent i = new Intent(getApplicationContext(), VirtualGymMainLoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(i);
        }
    }
}
