/*
 * Asks the user to retype a recovery email address and checks it against a masked address passed
 * in by the caller before posting a password-recovery request. onCreate reads numSocio, username,
 * gymName and the masked email from the launching intent's extras and shows that masked email as
 * the field's hint. The View-taking handler sendEmailForgotPassword validates the typed address,
 * rebuilds its masked form and, only on a case-insensitive match, calls
 * sendEmailForgotPasswordRequest. The response callbacks re-enable the buttons and show either the
 * server's error, a communication error, or a confirmation dialog whose Ok button opens
 * VirtualGymLoginActivity and closes this screen.
 */
package com.belvidex.AcademiaCorpoMente;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.RestClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtualGymInsertEmail extends AppCompatActivity{
	private EditText editTextEmail;
	private Button bt_sendForgotPassword;
	private Button bt_loginForgotPassword;
	private ProgressBar progressBar;
	/**
	 * Copied from the launching intent in onCreate; gymName is the empty string when that extra is
	 * absent, which sendEmailForgotPasswordRequest reads as leaving gymName out of the request
	 * body.
	 */
	private String numSocio, username, email, gymName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (! com.belvidex.AcademiaCorpoMente.library.ConstantsNew.tablet ) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

		setContentView(R.layout.insert_email);
		
        // Must run after setContentView, since findViewById searches the layout just set, and
        // before editTextEmail is used below.
        importarAssets();
		getSupportActionBar().setDisplayShowHomeEnabled(true);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    	//apanhar o parametro numSocio e o parametro username
        Bundle b = getIntent().getExtras();
        assert b != null;
        numSocio = b.getString("numSocio");
        username = b.getString("username");

        email = b.getString("email");
        assert email != null;
        // The caller's masked address is shown as the hint so the user knows which address to
        // type; sendEmailForgotPassword compares against this same value.
        editTextEmail.setHint(email);
        if(b.containsKey("gymName")){
            gymName = b.getString("gymName");
        }else{
            gymName = "";
        }


	}

    @Override
    protected void onResume() {
        super.onResume();
        if (! ConstantsNew.tablet ) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
	
	public void importarAssets(){
		editTextEmail = (EditText) findViewById(R.id.editTextEmail);
		bt_sendForgotPassword = (Button) findViewById(R.id.bt_sendEmailForgotPassword);
		bt_loginForgotPassword = (Button) findViewById(R.id.bt_cancelEmailForgotPassword);
		progressBar = (ProgressBar) findViewById(R.id.progressBarForgotPassword);
	}

	
	/**
	 * The regex in isEmailValid allows exactly one @ with a non-empty part on each side, so the
	 * split and charAt calls below always have valid indexes.
	 */
	public void sendEmailForgotPassword(View v) {
		hideKeyboard();
		if (isEmailValid(editTextEmail.getText().toString())) {
			String emailInserido = editTextEmail.getText().toString();
			Integer tamanho = emailInserido.split("@")[0].length();
			String firstLetterEmail = String.valueOf(emailInserido.charAt(0));
			String lastLetterEmail = String.valueOf(emailInserido.charAt(tamanho-1));
			// Math.max keeps the array size at zero for local parts of one or two characters,
			// where a negative size would throw.
			String tamanhoString = new String(new char[Math.max(tamanho-2, 0)]).replace('\0', '*');
			String emailEncript = firstLetterEmail + tamanhoString + lastLetterEmail + "@" + emailInserido.split("@")[1];
			// Both sides are upper-cased so the match ignores case; on a mismatch no request is
			// sent and a wrong-email dialog is shown.
			if(email.toUpperCase().equals(emailEncript.toUpperCase())){
				try {
					progressBar.setVisibility(View.GONE);
					bt_sendForgotPassword.setEnabled(false);
					bt_loginForgotPassword.setEnabled(false);
					// The buttons stay disabled until onSuccess or onFailure re-enables them, so a
					// second submission cannot start while this one is in flight.
					sendEmailForgotPasswordRequest();
                    progressBar.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				showAlertDialogMessage(getString(R.string.wrong_email_dialog_title),getString(R.string.wrong_email_dialog_message));
			}
		} else {
			showAlertDialogMessage(getString(R.string.invalida_email_dialog_title),getString(R.string.invalida_email_dialog_message));
		}

	}
	
	
	/**
	 * Builds the JSON body from the intent values and the typed address and posts it
	 * asynchronously; the declared JSONException comes from JSONObject.put, and all reply handling
	 * happens in the anonymous handler's callbacks.
	 */
	public void sendEmailForgotPasswordRequest() throws JSONException {

		JSONObject jsonParams = new JSONObject();
		jsonParams.put("numSocio", numSocio);
		jsonParams.put("username", username);
		jsonParams.put("email", editTextEmail.getText().toString() );
		if(!gymName.equals("")){
			jsonParams.put("gymName", gymName );
		}

		StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");

		// RestClient keeps the token in a static field shared with other screens, so this
		// assignment also affects later requests until something sets it again.
		RestClient.currentToken = "";

		RestClient.postJson(this, Constants.BASE_URL, "apiUsers.php?method=generateTokenToRecoverPasswordWithEmail", entity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String stringResponse = "";
				try {
					// If decoding fails, stringResponse stays empty, the JSONObject constructor
					// below throws, and the communication-error dialog is shown.
					stringResponse = new String(response, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				progressBar.setVisibility(View.GONE);
				bt_sendForgotPassword.setEnabled(true);
				bt_loginForgotPassword.setEnabled(true);

				try {
					// The flag is read as a string and parsed as an int; a missing key goes to the
					// catch and the communication-error dialog, and values other than 0 or 1 show
					// no dialog at all.
					String res = new JSONObject(stringResponse).getString("successGenerateTokenToRecoverPasswordWithEmail");
					JSONObject jsonObject;
					jsonObject= new JSONObject(stringResponse);
					if (Integer.parseInt(res) == 0) {
						// On 0 the server supplies both the dialog title and its message.
						showAlertDialogMessage(jsonObject.getString("errorTitle"), jsonObject.getString("errorMessage"));
					}else if (Integer.parseInt(res) == 1) {
						//Pedido de novo password realizado com sucesso
						showAlertDialogMessageOk(getString(R.string.check_email_dialog_message)+  editTextEmail.getText().toString() + getString(R.string.check_email_dialog_message_2));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showAlertDialogMessage(getString(R.string.no_comunication),getString(R.string.server_comunication_error_message));
				}


			}

			//Erro a fazer a request para o servidor
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,Throwable throwable) {
				progressBar.setVisibility(View.GONE);
				bt_sendForgotPassword.setEnabled(true);
				bt_loginForgotPassword.setEnabled(true);
				showAlertDialogMessage(getString(R.string.no_comunication),getString(R.string.server_comunication_error_message));

			}

		});
	}

	/**
	 * Every menu item, including the up arrow, simply closes the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}


	
	/**
	 * Case-insensitive match: one or more word characters, dots or hyphens, an @, one or more
	 * labels each ending in a dot, then a final label of at least two letters. Example:
	 * "a.b@x-y.com" passes, while "ab@com" fails because the domain needs at least one dot.
	 */
	public static boolean isEmailValid(String email) {
		boolean isValid = false;

		String expression = "^[\\w.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
		CharSequence inputStr = email;

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}
	
	
	
	/**
	 * Closes the screen without sending any request.
	 */
	public void finishActivity(View v){
		finish();
	}
	
	
	
	
	/**
	 * If no view has focus, getCurrentFocus returns null and the resulting exception is caught and
	 * printed, so the caller continues normally.
	 */
	private void hideKeyboard()
	{
		InputMethodManager inputManager = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE);
	    try {
	    	assert inputManager != null;
	    	inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * The Ok button only dismisses the dialog; the user stays on this screen to try again.
	 */
	private void showAlertDialogMessage(String title, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
	 * Used only for the success reply; its Ok button opens VirtualGymLoginActivity and finishes
	 * this activity so back does not return here.
	 */
	private void showAlertDialogMessageOk(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.pass_renew_dialog_title));
		builder.setMessage(message);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent registScreen = new Intent(getApplicationContext(), VirtualGymLoginActivity.class);
				startActivity(registScreen);
				//finish activity 
				finish();
			}
		});
		builder.setIcon(android.R.drawable.ic_dialog_info);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	
	
}
