/*
 * Runs the user registration screen. When created, it asks the server for getSendEmailToClients,
 * and a reply of 1 turns textViewRequestCode into a link that opens
 * VirtualGymRequestRegistCodeActivity. registUser(View) checks that all four fields are filled and
 * the two passwords match, then disables the button, shows the progress bar and calls
 * registUser(), which posts username, password and upper-cased registration code as JSON. On a
 * success value of 1, the returned user data and the credentials are saved to the "com.virtualgym"
 * preferences and the login screen is opened. Other values show an alert dialog, and both
 * callbacks restore the button and progress bar.
 */
package com.belvidex.AcademiaCorpoMente;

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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.LayoutUtilities;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualGymRegistActivity extends AppCompatActivity {
	private EditText editTextUsername;
	private EditText editTextPassword;
	private EditText editTextRepeatPassword;
	private EditText editTextCustomerRegistCode;
	private Button buttonRegist;
	/**
	 * These profile fields are filled from the getUser array of a successful registration and then
	 * written to preferences.
	 */
	private String email;
	private String  nome;
	private String numSocio;
	private String id_planoTreino;
	private String numEsquema;
	/**
	 * errorMsg and errorTitle are set only by a parse failure or by an unlisted success value with
	 * an empty getUser array; a non-null errorMsg at the end of onSuccess shows the dialog.
	 */
	private String errorMsg;
	private String errorTitle;
	private ProgressBar progressBar;
	private ProgressDialog progressdialog;

	private TextView textViewRequestCode;

	static final int DATE_DIALOG_ID = 100;
	ArrayList<String> AllGyms;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Resets this shared static counter to 0 each time the screen is created.
		AccessTokenUtilities.maxRequest = 0;

		if (!ConstantsNew.tablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.register);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		importarAssets();

		// Starts empty and gets its text only when the getSendEmailToClients request below
		// answers.
		textViewRequestCode.setText("");
		final RequestParams params = new RequestParams();
		RestClient.get("api.php?method=getSendEmailToClients", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {

				// If decoding fails the string stays empty, the JSONObject constructor then
				// throws, and the catch below leaves the label empty.
				String stringResponse = "";
				try {
					stringResponse = new String(response, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				JSONObject json_SendEmail = null;
				try {
					json_SendEmail = new JSONObject(stringResponse);
					// Only a value of 1 makes the label clickable; 0 or any other value shows
					// regist_2 with no click listener attached.
					Integer res = Integer.valueOf(json_SendEmail.getInt("successGetSendEmailToClients"));

					if (res == 1) {
						textViewRequestCode.setText(R.string.regist_1);
						textViewRequestCode.setClickable(true);
						textViewRequestCode.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								requestRegCode();
							}
						});

					} else if (res == 0) {
						textViewRequestCode.setText(R.string.regist_2);
					} else {
						textViewRequestCode.setText(R.string.regist_2);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}


			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				// No comunication

				textViewRequestCode.setText(R.string.regist_2);

			}
		});


	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!ConstantsNew.tablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	// get all details from activity regist
	public void importarAssets() {

		editTextUsername = (EditText) findViewById(R.id.editTextUsername);
		// Each field gets its left icon at 20dp, converted to pixels for the current screen.
		LayoutUtilities.setLeftDrawable (getApplicationContext(), editTextUsername, R.drawable.text_field_icon_username_black_new, LayoutUtilities.dp2px(getApplicationContext(), 20));

		editTextPassword = (EditText) findViewById(R.id.editTextPassword);
		LayoutUtilities.setLeftDrawable (getApplicationContext(), editTextPassword, R.drawable.text_field_icon_password_black_new, LayoutUtilities.dp2px(getApplicationContext(), 20));

		editTextRepeatPassword = (EditText) findViewById(R.id.editTextRepeatPassword);
		LayoutUtilities.setLeftDrawable (getApplicationContext(), editTextRepeatPassword, R.drawable.text_field_icon_password_black_new, LayoutUtilities.dp2px(getApplicationContext(), 20));

		editTextCustomerRegistCode = (EditText) findViewById(R.id.editTextCustomerRegistCode);
		LayoutUtilities.setLeftDrawable (getApplicationContext(), editTextCustomerRegistCode, R.drawable.text_field_icon_club_code_black, LayoutUtilities.dp2px(getApplicationContext(), 20));

		textViewRequestCode = (TextView) findViewById(R.id.textViewRequestCode);

		buttonRegist = (Button) findViewById(R.id.bt_registUser);

		progressBar = (ProgressBar) findViewById(R.id.progressBarRegister);

	}

	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			// If no view has focus, getCurrentFocus returns null; the resulting exception is
			// caught and logged, so the call then does nothing.
			inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The action bar Up arrow closes this screen; super is still called for every item.
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	// Registar novo utilizador
	public void registUser(View v) throws UnsupportedEncodingException, JSONException {
		// The keyboard is dismissed before validation, so it closes even when only a toast
		// follows.
		hideKeyboard();


		//------------ Check if text fields is filled -------------
		if (editTextUsername.length() != 0 && editTextPassword.length() != 0 && editTextRepeatPassword.length() != 0
				&& editTextCustomerRegistCode.length() != 0) {
			//-------------  Check if the passwords match ------------
			if (editTextPassword.getText().toString().equals(editTextRepeatPassword.getText().toString())) {

				// The button stays disabled until onSuccess or onFailure of the request re-enables
				// it, so a second submission cannot start while one is pending.
				buttonRegist.setEnabled(false);

				errorMsg = null;
				errorTitle = null;

				progressBar.setVisibility(View.VISIBLE);

				// A JSONException thrown while building the request propagates out of this method,
				// which declares it.
				registUser();


			} else {
				// senhas diferentes
				Toast.makeText(this, R.string.regist_4, Toast.LENGTH_SHORT).show();
			}

		} else {
			// Prompt user to enter credentials
			Toast.makeText(this, R.string.regist_3, Toast.LENGTH_SHORT).show();
		}
	}

	// envia dados ao servidor para registar o utilizador
	public void registUser() throws JSONException {

		errorMsg = null;



		// Encode Strings to JSONObject
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("username", editTextUsername.getText().toString());
		jsonParams.put("password", editTextPassword.getText().toString());
		// Only the registration code is upper-cased, so "ab12" and "AB12" send the same value;
		// username and password go exactly as typed.
		jsonParams.put("codigoRegisto", editTextCustomerRegistCode.getText().toString().toUpperCase());

		StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");

		RestClient.postJson(this,Constants.BASE_URL, "apiUsers.php?method=registClient", entity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {

				String stringResponse = "";
				try {
					stringResponse = new String(response, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				// hide progress bar
				progressBar.setVisibility(View.GONE);
				// The controls are restored before parsing, so they come back even when parsing
				// throws below.
				buttonRegist.setEnabled(true);

				try {
					JSONObject json_Success = new JSONObject(stringResponse);
					String res = json_Success.getString("success");

					JSONObject json_data = new JSONObject(stringResponse);
					// This array is read before the success value is checked, so a reply without
					// getUser goes to the catch block and shows the generic error, whatever its
					// success value.
					JSONArray json_UserData = json_data.getJSONArray("getUser");

					if (Integer.parseInt(res) == 1) {
						// Each element overwrites the same fields, so the last user in the array
						// wins; an empty array leaves the previous values unchanged.
						for (int i = 0; i < json_UserData.length(); i++) {
							JSONObject e = json_UserData.getJSONObject(i);
							// Storing  JSON item in a Variable
							numSocio = e.getString("numSocio");
							nome = e.getString("nome");
							email = e.getString("email");
                            // These keys are the literal aggregate column names as sent in the
                            // reply.
                            id_planoTreino = e.getString("MAX(id_planoTreino)");
                            numEsquema = e.getString("MAX(numEsquema)");
                            // org.json's getString returns the text "null" for a JSON null, so a
                            // missing plan, in any letter case, clears both the plan and the
                            // scheme.
                            if (id_planoTreino.equalsIgnoreCase("null")){
								id_planoTreino = null;
								numEsquema = null;
							}
						}

						SharedPreferences prefs = getSharedPreferences("com.virtualgym", MODE_PRIVATE);
						SharedPreferences.Editor editorPrefs = prefs.edit();
						editorPrefs.putString("username", editTextUsername.getText().toString());
						editorPrefs.putString("password", editTextPassword.getText().toString());
						editorPrefs.putString("numSocio", numSocio);
						editorPrefs.putString("nome", nome);
						editorPrefs.putString("email", email);
						editorPrefs.putString("id_planoTreino",id_planoTreino);
						editorPrefs.putString("numEsquema", numEsquema);
						// commit writes synchronously, so the data is stored before the login
						// screen starts reading it.
						editorPrefs.commit();

						// Launch Main screen
						Intent mainScreen = new Intent(getApplicationContext(), VirtualGymLoginActivity.class);
						// CLEAR_TOP reuses an existing login screen in the back stack instead of
						// stacking a new one, and finish removes this screen.
						mainScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mainScreen);
						finish();

					} else if (Integer.parseInt(res) == 2) {

						// Values 2 to 8 and 0 all show the regist_5 title, with the server's
						// "message" text when present and otherwise a fixed local string for that
						// value.
						if (json_Success.has("message")){
							showAlertDialogMessage(getString(R.string.regist_5), json_Success.getString("message"));
						} else {
							showAlertDialogMessage(getString(R.string.regist_5), getString(R.string.regist_6));
						}
					} else if (Integer.parseInt(res) == 3) {

						if (json_Success.has("message")){
							showAlertDialogMessage(getString(R.string.regist_5), json_Success.getString("message"));
						} else {
							showAlertDialogMessage(getString(R.string.regist_5), getString(R.string.regist_7));
						}

					}  else if (Integer.parseInt(res) == 4) {
						if (json_Success.has("message")) {
							showAlertDialogMessage(getString(R.string.regist_5), json_Success.getString("message"));
						} else {
							showAlertDialogMessage(getString(R.string.regist_5), getString(R.string.regist_8));
						}
					} else if (Integer.parseInt(res) == 5) {
						if (json_Success.has("message")) {
							showAlertDialogMessage(getString(R.string.regist_5), json_Success.getString("message"));
						} else {
							showAlertDialogMessage(getString(R.string.regist_5), getString(R.string.regist_9));
						}
					} else if (Integer.parseInt(res) == 6) {
						if (json_Success.has("message")) {
							showAlertDialogMessage(getString(R.string.regist_5), json_Success.getString("message"));
						} else {
							showAlertDialogMessage(getString(R.string.regist_5), getString(R.string.regist_10));
						}
					} else if (Integer.parseInt(res) == 7) {
						if (json_Success.has("message")) {
							showAlertDialogMessage(getString(R.string.regist_5), json_Success.getString("message"));
						} else {
						    showAlertDialogMessage(getString(R.string.regist_5), getString(R.string.regist_11));
						}
					} else if (Integer.parseInt(res) == 8) {
						if (json_Success.has("message")) {
							showAlertDialogMessage(getString(R.string.regist_5), json_Success.getString("message"));
						} else {
							showAlertDialogMessage(getString(R.string.regist_5), getString(R.string.regist_12));
						}
					} else if (Integer.parseInt(res) == 0) {
						if (json_Success.has("message")) {
							showAlertDialogMessage(getString(R.string.regist_5), json_Success.getString("message"));
						} else {
							showAlertDialogMessage(getString(R.string.regist_5), getString(R.string.regist_13));
						}
					} else {
						// Any other success value shows a dialog only when getUser is empty; e.g.
						// a value of 9 with one user entry shows nothing, leaving the form as it
						// was.
						if (json_UserData.length() == 0) {
							errorTitle = getString(R.string.error_label);
							errorMsg = getString(R.string.login_labels_11);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// Any parse failure falls back to the generic error text.
					errorTitle = getString(R.string.error_label);
					errorMsg = getString(R.string.login_labels_11);
				}

				// Check if there is Error message to be shown

				if (errorMsg != null) {
					// Only the error cases above reach this dialog; coded failures have already
					// shown their own.
					showAlertDialogMessage(errorTitle, errorMsg);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				// No comunication

				// hide progress bar
				progressBar.setVisibility(View.GONE);
				buttonRegist.setEnabled(true);

				// The no-communication dialog is shown for every failure callback, whatever the
				// status code.
				showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));

			}
		});

	}

	public void requestRegCode() {
		Intent registScreen = new Intent(getApplicationContext(), VirtualGymRequestRegistCodeActivity.class);
		// The current screen is not finished, so Back from the code request screen returns here.
		startActivity(registScreen);
	}

	private void showAlertDialogMessage(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymRegistActivity.this);

		builder.setTitle(title);
		builder.setMessage(message);
		// The empty listener means Ok only dismisses the dialog.
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		builder.setIcon(android.R.drawable.ic_dialog_alert);

		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}


}
