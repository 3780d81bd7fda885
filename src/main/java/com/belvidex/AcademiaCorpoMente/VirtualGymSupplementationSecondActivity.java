/*
 * Runs the checkout step of a supplement order. The cart arrives in the launching Intent as
 * parallel arrays of names, SKUs, flavors, quantities and prices, together with the total and the
 * discount. The user picks one of three methods: delivery to the stored address, delivery to a
 * newly typed address, or collection at a pickup point. The server's pickup points are loaded only
 * while the local cache is empty, then grouped by city and by postal code for the city and place
 * pickers. An order runs from the confirm dialog to the contact-check activity (request code 1),
 * then onActivityResult, then makeShopRequest, with the chosen mode carried in the preference
 * "Tipo". A response with a status outside 200–299 records the pending request, which
 * onTokenChange replays once AccessTokenUtilities issues a new token; a failed refresh logs the
 * user out.
 */
package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.ListaPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.PickMeLocation;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TokenObserver so that AccessTokenUtilities can report the end of a token refresh
 * through onTokenChange. The activity registers itself as an observer only when a server reply
 * carries a status outside 200–299.
 */
public class VirtualGymSupplementationSecondActivity extends AppCompatActivity implements TokenObserver
{
	
	/**
	 * The label of this button drives the whole flow. The order button and showConfirmMoradaDialog
	 * test whether it contains "Recolha" or "recolha" to choose between pickup and address
	 * delivery. The labels come from R.array.methods_options, so those checks match against the
	 * resource text.
	 */
	private Button chooseMethod;
	/**
	 * Stays null until a reply asks for a token refresh; it then holds the shared
	 * AccessTokenUtilities instance, with this activity registered on it.
	 */
	private Subject mAccessTokenUtilities;
	
    EditText nomeet, moradaet, codigoPostalet, codigoPostal2et, cidadeet, emailet, telemovelet,editTextCodigoPostal,itemNIF;
    /**
     * True when the selected method has data ready to submit. It is changed only through
     * turnDados: validateData and choosePickMePlace set it, and changing the method, the city or
     * the edit state clears it.
     */
    boolean dadosValidados;
    /**
     * Reason code from the last failed validateData: -1 means a required field was empty and -2
     * means the postal code had the wrong length. The order button reads it to choose its error
     * message.
     */
    int dadosValidadosValor;
    String numeroArtigos;
    double precoTotal;
    Button itemEditarDados, itemValidarDados;
    private TextView itemLabel;
    LinearLayout efectuarEncomenda;
    LinearLayout mainHorario;
    TextView numeroDeArtigosSmall;
    Double discount;
    TextView textViewPrecoTotal;
    /**
     * Index i in all five arrays describes one cart line. makeShopRequest and
     * showDialogShoppingCart loop up to items.length and index the other four, so each must be at
     * least that long. The cart dialog parses quantities and prices as numbers.
     */
    String[] items,skus,flavors,quantidades,prices;   
    private RelativeLayout moradaLinearLayout;
    private RelativeLayout pontosRecolhaLinearLayout;
    private Button spinner_cidade;
    private Button spinner_place;
    RelativeLayout horariosRelativeLayout;
    TextView itemPickMeLocationAddress,itemPickMeLocationTelefone;
    TextView itemPickMe2Morning,itemPickMe2Noon, itemPickMe3Morning,itemPickMe3Noon,itemPickMe4Morning,itemPickMe4Noon,itemPickMe5Morning;
    TextView itemPickMe5Noon,itemPickMe6Morning,itemPickMe6Noon, itemPickMeSMorning,itemPickMeSNoon,itemPickMeDMorning,itemPickMeDNoon;
    private ProgressDialog progressDialog;
    private String gymIdentifier;
    /**
     * Maps a city name (the server's postalCodeLocation) to its pickup points in server order.
     * While it is empty, getAllPickMeRequest fetches the list again.
     */
    HashMap<String, ArrayList<PickMeLocation>> pickmelocations;
    private PickMeLocation pickMeLocationSelected;
    /**
     * The result of checkDadosValidos, taken once in onCreate. chooseMethod uses it to decide
     * which of its two listener sets to install.
     */
    boolean dadosRecebidosPrefsValidados;
    HashMap<String,String> cidadeFiltrada;
    TreeSet<String> cidadesSet;
    /**
     * Names the request to replay after a token refresh: 1 is the pickup-point fetch and 2 is the
     * order submission. It is set just before the refresh starts, and onTokenChange reads it and
     * then resets it to null.
     */
    private Integer requestToReload = null;
	/**
	 * Delivery mode (0 address, 1 pickup) of an order waiting for a refresh, so that the replay
	 * posts the same kind of order.
	 */
	private Integer deliveryMethodToReload = null;
	
    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);   
        if(!ConstantsNew.tablet){		
 			 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        setContentView(R.layout.supplementation_second_activity);
        Bundle extras = getIntent().getExtras();
        // Bundle.getDouble returns 0.0 for a missing key. A launch without "discount" therefore
        // shows no discount label, and the cart dialog multiplies prices by 1.
        precoTotal = extras.getDouble("precoTotal");
        numeroArtigos =  extras.getString("numeroArtigos");
        discount= extras.getDouble("discount");
        items = getIntent().getStringArrayExtra("items");     
        skus = getIntent().getStringArrayExtra("skus");
        flavors = getIntent().getStringArrayExtra("flavors");
        quantidades = getIntent().getStringArrayExtra("quantidades");     
        prices = getIntent().getStringArrayExtra("prices");

        // Must run after discount is assigned, because it reads discount to build the discount
        // label. It must also run before the calls below, which write into the views it looks up;
        // otherwise those calls would hit null fields.
        importAssets();
        
               
        pickmelocations = new HashMap<String, ArrayList<PickMeLocation>>();
        
              
        // On success this also fills the address fields from preferences and sets the ready flag.
        dadosRecebidosPrefsValidados = checkDadosValidos();
        // Clears the flag that checkDadosValidos may have set, so no order can be placed until a
        // method is chosen in chooseMethod.
        turnDados(false);
        gymIdentifier = extras.getString("gymIdentifier");
        // The double is concatenated as is: 28.35 shows as "28.35 €" and 28 shows as "28.0 €".
        textViewPrecoTotal.setText(precoTotal +" €\n  ");
        numeroDeArtigosSmall.setText(numeroArtigos);
        ListView view = (ListView) findViewById(R.id.supplementationListView);
           
        editTextCodigoPostal.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the test passes, editing the postal-code prefix resets the city label and
                // hides the schedule and the place button. A pickup point chosen under the old
                // prefix is then no longer shown.
                if (!editTextCodigoPostal.getText().equals(String.valueOf(s)))
                {
                	spinner_cidade.setText("Selecione uma cidade");
                	horariosRelativeLayout.setVisibility(View.INVISIBLE);
                	spinner_place.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        itemEditarDados.setOnClickListener(new OnClickListener()
        {
			
			@Override
			public void onClick(View v) 
			{
				// Only clears the ready flag. The next tap on the order button then has to
				// validate the fields again before the confirm dialog can appear.
				turnDados(false);			
			}
		});
        
        itemValidarDados.setOnClickListener(new OnClickListener() 
        {
			
			@Override
			public void onClick(View v) 
			{
				validateData();
			}
		});
        
        
        efectuarEncomenda.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				
				// For every method except pickup, the fields are validated again on each tap, so
				// edits made after an earlier validation are still checked. Pickup relies only on
				// the flag set by choosing a place.
				if(!chooseMethod.getText().toString().contains("Recolha"))
					validateData();

				if(dadosValidados)
				{
					showConfirmMoradaDialog();
				}
				else
				{
					if(chooseMethod.getText().toString().contains("Recolha"))
		            {
		                    showAlertDialogMessage("Impossível efectuar encomenda", "Selecione um ponto de recolha.");
		            }
					else if(chooseMethod.getText().toString().toLowerCase().contains("morada"))
						{
							// Falls through the reason codes from validateData. For example, name
							// and city filled but postal code "100" gives -2 and the "Código
							// Postal Inválido" message.
							if(dadosValidadosValor==-1)
							{
								showAlertDialogMessage("Campos por preencher", "Por favor, preencha todos os campos com asterisco.");
							}
							else if(dadosValidadosValor==-2)
							{
								showAlertDialogMessage("Código Postal Inválido", "Insira um código postal válido.");
							}
							else
							{
								showAlertDialogMessage("Impossível efectuar encomenda", "Indique uma morada válida.");
							}
						}
							else
							{
								showAlertDialogMessage("Impossível efectuar encomenda", "Selecione um método para receber a encomenda.");
							}
							
						}					
			}
		});
        
        
        // The up arrow shown here is handled by onOptionsItemSelected, which closes the screen.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        
    }
    @Override
	protected void onResume() 
	{
		super.onResume();
		// Applies the portrait lock again on phones each time the activity returns to the
		// foreground, as onCreate does.
		if(!ConstantsNew.tablet){		
			 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Every selected menu item, including the up arrow, closes this activity without placing
		// an order.
		finish();
		return true;
		
	}
    
    private void getAllPickMeRequest()
    {
    	// Fetches only while the cache is empty, so switching back and forth to the pickup method
    	// reuses the loaded points instead of calling the server again.
    	if(pickmelocations.size() == 0)
    	{
    		getAllPickMeLocations();
    	}
	}
    
    private void getAllPickMeLocations()
    {
    	RequestParams params = new RequestParams();
		// Collator.getInstance orders names by the default locale's rules rather than by raw
		// character codes.
		cidadesSet = new TreeSet<String>(Collator
				.getInstance());
		
		// The progress dialog is kept in a field so that the response handlers, and the token
		// refresh they may start, can dismiss it.
		progressDialog = ProgressDialog.show(VirtualGymSupplementationSecondActivity.this, "", "A carregar pontos de recolha.\n\nPor favor aguarde...");
		// Uses the stored token, or the literal default when none is stored. The server then
		// answers with a status that triggers the refresh path below.
		RestClient.currentToken = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
		RestClient.get("apiProzis.php?method=getAllPickMeLocations", params, new AsyncHttpResponseHandler() 
		{
			@Override
			public void onSuccess (int statusCode, Header[] headers, byte[] response)
			{
                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                JSONObject jsonResponse = null;
				try {
					jsonResponse= new JSONObject(stringResponse);
					if(jsonResponse.has("status")) {
						// A non-2xx status starts a token refresh that will call onTokenChange.
						// The return stops this reply, which carries no location data, from being
						// parsed below.
						if (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299) {
							mAccessTokenUtilities = AccessTokenUtilities.getInstance();
							mAccessTokenUtilities.registerObserver(VirtualGymSupplementationSecondActivity.this);
							requestToReload = 1;
							((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymSupplementationSecondActivity.this, getApplicationContext(), progressDialog);
							return;
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
                JSONObject json = null;
				try {
					json = new JSONObject(stringResponse);
				
				// A success flag of "0" means no points can be shown. The failure dialog closes
				// the whole screen once the user taps Ok.
				if(Integer.parseInt(json.getString("successGetAllPickMeLocations")) == 0)
				{
					progressDialog.dismiss();
					showAlertDialogMessageAndFinish("Falha no pedido", "Lamentamos mas ocorreu um erro inesperado. Por favor, tente novamente.");
				}
				else
				{
					JSONObject jsonResponseAux = new JSONObject(stringResponse);
					JSONArray json_UserData = jsonResponseAux.getJSONArray("getAllPickMeLocations");
					ArrayList<ArrayList<String>> horarioArrays = new ArrayList<ArrayList<String>>();
					// Each entry becomes one PickMeLocation, added to the list of its city and
					// recorded in codCidade under its postal code.
					for(int i = 0; i<json_UserData.length(); i++)
					{
						JSONObject userData = json_UserData.getJSONObject(i);
						String number = userData.getString("number");						
						String name = userData.getString("name");
						String address =userData.getString("address");
						String doorNumber = userData.getString("doorNumber");
						String storeNumber = userData.getString("storeNumber");
						String postalCode = userData.getString("postalCode");
						String postalCodeLocation = userData.getString("postalCodeLocation");
						String status = userData.getString("status");
						String latitude = userData.getString("latitude");
						String longitude =  userData.getString("longitude");
						String PhoneNumber = userData.getString("phoneNumber");
						String email = userData.getString("email");
						JSONArray horarios = userData.getJSONArray("horarios");
						// Each schedule entry yields four strings: morning open, morning close,
						// afternoon open and afternoon close. Parsing and formatting again with
						// HH:mm pads the hours, so "9:30" is stored as "09:30".
						for(int ii = 0; ii<horarios.length(); ii++)
						{
							
							JSONObject horarioObject = horarios.getJSONObject(ii);
							ArrayList<String> horarioArray = new ArrayList<String>();
							horarioArray.clear();
							try 
							{
								DateFormat formatter = new SimpleDateFormat("HH:mm");
								String morningOpenHour = horarioObject.getString("morningOpenHour");
								Date dateMorningOpenHour = formatter.parse(morningOpenHour);
								String morningCloseHour = horarioObject.getString("morningCloseHour");
								Date dateMorningCloseHour = formatter.parse(morningCloseHour);							
								String afterNoonOpenHour = horarioObject.getString("afterNoonOpenHour");
								Date dateAfterNoonOpenHour = formatter.parse(afterNoonOpenHour);					
							
								String afterNoonCloseHour = horarioObject.getString("afterNoonCloseHour");
								Date dateAfterNoonCloseHour = formatter.parse(afterNoonCloseHour);
								horarioArray.add(formatter.format(dateMorningOpenHour));
								horarioArray.add(formatter.format(dateMorningCloseHour));
								horarioArray.add(formatter.format(dateAfterNoonOpenHour));
								horarioArray.add(formatter.format(dateAfterNoonCloseHour));
							} 
							catch (Exception e)
							{
								// If any of the four values does not parse, all four are kept as
								// raw text, so configPlace may display them unformatted.
								horarioArray.add(horarioObject.getString("morningOpenHour"));
								horarioArray.add(horarioObject.getString("morningCloseHour"));
								horarioArray.add(horarioObject.getString("afterNoonOpenHour"));
								horarioArray.add(horarioObject.getString("afterNoonCloseHour"));								
							}	
							horarioArrays.add(horarioArray);
						}
						
						PickMeLocation pml = new PickMeLocation(number, name, address, doorNumber, storeNumber, postalCode, postalCodeLocation, status, latitude, longitude,PhoneNumber,email, horarioArrays);						
						horarioArrays.clear();				
						ArrayList<PickMeLocation> aux = new ArrayList<PickMeLocation>();    
						// Groups points by city: the first point of a city creates its list, and
						// later ones append to it.
						if(!pickmelocations.containsKey(postalCodeLocation)  )
						{	
							aux.add(pml);
							pickmelocations.put(postalCodeLocation, aux);
						}
						else
						{
							pickmelocations.get(postalCodeLocation).add(pml);
						}
						cidadesSet.add(postalCodeLocation);						
						// Only one city is kept per postal code; a postal code that repeats keeps
						// the city of the last entry read.
						codCidade.put(postalCode, postalCodeLocation);
					}
					progressDialog.dismiss();
					
				}
				} catch (JSONException e) {
					e.printStackTrace();
					// A missing key in any entry stops the loop. Entries read before the failure
					// stay in the maps, so the cache is then non-empty and getAllPickMeRequest
					// will not fetch again.
					progressDialog.dismiss();
					showAlertDialogMessage("Falha no pedido", "Lamentamos mas ocorreu um erro inesperado. Por favor, tente novamente.");
				}
			}
			
			@Override
			public void onFailure (int i, Header[] headers, byte[] bytes, Throwable throwable)	{
				// A network failure leaves nothing to choose from, so the dialog closes the
				// screen.
				progressDialog.dismiss();
				showAlertDialogMessageAndFinish("Falha no pedido", "Lamentamos mas ocorreu um erro inesperado. Por favor, tente novamente.");
			}
		});
    }
    

    /**
     * Every change to dadosValidados goes through this method. The button background is set to the
     * same green whatever the value.
     */
    private void turnDados(boolean valid)
    {
        efectuarEncomenda.setBackgroundColor(Color.rgb(19, 151, 57));
        dadosValidados=valid;
    }

    
    /**
     * Accepts the stored buyer data only if name, NIF, address and city are non-empty, the postal
     * code is four digits plus three digits, the phone number is nine digits and the email passes
     * isEmailValid. For example, a first postal part of "12345" fails at the length check. Any
     * failure returns false before the fields are filled.
     */
    private boolean checkDadosValidos() {
		boolean valido = false;

		turnDados(false);
		SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
		String nome = prefs.getString("nome", "");
		String codigoPostalZip1 = prefs.getString("codigoPostalZip1", "");
		String codigoPostalZip2 = prefs.getString("codigoPostalZip2", "");
		String pais = prefs.getString("pais", "");
		String morada = prefs.getString("morada", "");
		String cidade = prefs.getString("cidade", "");
		String numeroTelemovel = prefs.getString("numeroTelemovel", "");
		String NIF = prefs.getString("NIF", "");
		// Verificar nome
		if (nome.equals(""))
			return false;
		if(NIF.equals(""))
			return false;
		if (morada.equals(""))
			return false;
		if (codigoPostalZip1.length() != 4)
			return false;
		if (codigoPostalZip2.length() != 3)
			return false;
		for(int i = 0; i<codigoPostalZip1.length(); i++)
		{
			if(!Character.isDigit(codigoPostalZip1.charAt(i)))
				return false;
		}
		for(int i = 0; i<codigoPostalZip2.length(); i++)
		{
			if(!Character.isDigit(codigoPostalZip2.charAt(i)))
				return false;
		}
		if (cidade.equals(""))
			return false;
		if (numeroTelemovel.length() != 9)
			return false;
		for(int i = 0; i<numeroTelemovel.length(); i++)
		{
			if(!Character.isDigit(numeroTelemovel.charAt(i)))
				return false;
		}
        String email = prefs.getString("email", "");
        if(!isEmailValid(email))
        	return false;
        // Reached only when every check passes. Only then are the fields copied into the form, so
        // on failure the form keeps what it showed before.
        turnDados(true);
        
		nomeet.setText(prefs.getString("nome", ""));
		moradaet.setText(prefs.getString("morada", ""));
		codigoPostalet.setText(prefs.getString("codigoPostalZip1", ""));
		codigoPostal2et.setText(prefs.getString("codigoPostalZip2", ""));
		cidadeet.setText(prefs.getString("cidade", ""));
		telemovelet.setText(prefs.getString("numeroTelemovel", ""));
		emailet.setText(prefs.getString("email", ""));
		itemNIF.setText(prefs.getString("NIF", ""));

		valido = true;

		return valido;

	
	}
    /**
     * The pattern needs a local part of word characters, dots or hyphens, then @, then one or more
     * labels each ending in a dot, then at least two letters, in any case. A value with no dot
     * after the @ fails, and so does one that ends in a single letter.
     */
    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    private void showAlertDialogMessage(String title, String message)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // Ok only dismisses the dialog, so the user stays on the form to correct it.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {

            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        final  AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    
    private void showAlertDialogMessageAndFinish(String title, String message)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // Not cancelable, so back or an outside tap cannot dismiss it. Ok is the only way out, and
        // it closes the activity.
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                finish();
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.create().show();
    }

    private void showInfoDialogMessage(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int id) {
                    	SharedPreferences prefs= getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
                    	// commit writes synchronously, so the flag is stored before finish runs.
                    	prefs.edit().putString("supSecondActivity", "SIM").commit();
                    	
                    	finish();
                    }
                });
        builder.setIcon(android.R.drawable.ic_dialog_info);
        final AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }
    
    private void showConfirmMoradaDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).
			setIcon(android.R.drawable.ic_dialog_alert).
			setTitle("Confirmar Encomenda").
			setPositiveButton("Sim", new DialogInterface.OnClickListener()
            {
			    public void onClick(DialogInterface dialog, int which)
			    {
		            SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

                    // Stores the mode in "Tipo" (0 address, 1 pickup) for onActivityResult. The
                    // result is delivered only after this handler returns, so the commit has
                    // completed by the time it is read.
                    if(!chooseMethod.getText().toString().toLowerCase().contains("recolha"))
                    {
                        openVirtualGymInsertEmailAndTelephone();
                        prefs.edit().putInt("Tipo", 0).commit();
                    }
                    else
                    {
                        openVirtualGymInsertEmailAndTelephone();
                        prefs.edit().putInt("Tipo", 1).commit();
                    }
			    }
			}).setNegativeButton("Não", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}				
			});
        // The message names the pickup point or the address according to the same label test used
        // above.
        if(chooseMethod.getText().toString().toLowerCase().contains("recolha"))
        {
            builder.setMessage("A sua encomenda será enviada para o ponto de recolha indicado.\nConfirma todas as informações da sua encomenda?");
        }
        else
        {
            builder.setMessage("A sua encomenda será enviada para a morada indicada.\nConfirma todas as informações da sua encomenda?");
        }
			builder.show();
    }
    
    public void openVirtualGymInsertEmailAndTelephone()
    {
    	Intent insertEmailandPassword = new Intent(getApplicationContext(),VirtualGymInsertEmailAndTelephone.class);
		// Request code 1 is the only code onActivityResult acts on, and only together with
		// RESULT_OK.
		startActivityForResult(insertEmailandPassword,1);
    }
    
    public void makeShopRequest(final int deliveryMethod) throws JSONException
    {
    	SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
		// Removes the mode first. A later result that arrives without a new confirmation then
		// reads the default 3 in onActivityResult and submits nothing.
		prefs.edit().remove("Tipo").commit();
    	
        progressDialog = ProgressDialog
        		.show(VirtualGymSupplementationSecondActivity.this,
        				"", "A finalizar encomenda...");
        JSONObject jsonParams = new JSONObject();
		JSONArray itemsArray = new JSONArray();
		JSONObject item;
		// Builds one JSON object per cart line by index across the parallel arrays; the quantity
		// and price keep their string form.
		for(int i=0; i<items.length;i++)
		{
			item = new JSONObject();
			item.put("productSku", skus[i]);
			item.put("productTitle", items[i]);
			item.put("productQuantity", quantidades[i]);
			item.put("productPrice", prices[i]);
			item.put("productFlavor", flavors[i]);
			itemsArray.put(item);		    
		}
		String emailParaEncomenda;
		// For mode 0 the address comes from the form. The postal code joins the two parts with a
		// hyphen: "1000" and "001" give "1000-001", and an empty second part, which validateData
		// allows, gives "1000-". The pickup block is still sent, with every value empty.
		if(deliveryMethod == 0)		{
	    	JSONObject addressData = new JSONObject();
			addressData.put("addressName", moradaet.getText().toString());
			addressData.put("city", cidadeet.getText().toString());
			addressData.put("postalCode", codigoPostalet.getText().toString()+"-"+codigoPostal2et.getText().toString());
			addressData.put("country", "Portugal");
			
			jsonParams.put("addressData", addressData);			
			JSONObject pickMeData = new JSONObject();
			pickMeData.put("number", "");
			pickMeData.put("name", "");
			pickMeData.put("address", "");
			pickMeData.put("doorNumber", "");
			pickMeData.put("storeNumber", "");
			pickMeData.put("postalCode", "");
			pickMeData.put("postalCodeLocation", "");
			pickMeData.put("latitude", "");
			pickMeData.put("longitude", "");
			pickMeData.put("phoneNumber", "");
			pickMeData.put("email", "");
			
			jsonParams.put("pickMeData", pickMeData);
			
			JSONObject buyerData = new JSONObject();
			buyerData.put("name", nomeet.getText().toString());
			buyerData.put("email", prefs.getString("email", ""));
			buyerData.put("phoneNumber", prefs.getString("numeroTelemovel", ""));
			buyerData.put("NIF", prefs.getString("NIF", ""));
	
			// When no "numFuncionarioAjuda" is stored, the literal "0" is sent in its place.
			if(prefs.contains("numFuncionarioAjuda"))
			{
				String numFuncionarioAjuda = prefs.getString("numFuncionarioAjuda", "");							
				buyerData.put("numFuncionario", numFuncionarioAjuda);
			}
			else
			{
				buyerData.put("numFuncionario", "0");
			}
			jsonParams.put("buyerData", buyerData);
			
			// Saves the typed address so a later visit can pass checkDadosValidos and fill the
			// form. Phone, email and NIF are not written here; they are read from preferences
			// above.
			Editor editorPrefs = prefs.edit();
			editorPrefs.putString("nome",  nomeet.getText().toString());
			editorPrefs.putString("codigoPostalZip1", codigoPostalet.getText().toString());
			editorPrefs.putString("codigoPostalZip2", codigoPostal2et.getText().toString());
			editorPrefs.putString("morada", moradaet.getText().toString());
			editorPrefs.putString("cidade", cidadeet.getText().toString());			
			editorPrefs.commit();
			emailParaEncomenda = prefs.getString("email", "");
		}
		else
		{
			//Quer dizer que foi pickMe			
			JSONObject addressData = new JSONObject();
			addressData.put("addressName", "");
			addressData.put("city", "");
			addressData.put("postalCode","");
			addressData.put("country", "");	
			jsonParams.put("addressData", addressData);	
			
			JSONObject pickMeData = new JSONObject();
			pickMeData.put("number", pickMeLocationSelected.number);
			pickMeData.put("name", pickMeLocationSelected.name);
			pickMeData.put("address", pickMeLocationSelected.address);
			pickMeData.put("doorNumber", pickMeLocationSelected.doorNumber);
			pickMeData.put("storeNumber", pickMeLocationSelected.storeNumber);
			pickMeData.put("postalCode", pickMeLocationSelected.postalCode);
			pickMeData.put("postalCodeLocation", pickMeLocationSelected.postalCodeLocation);
			pickMeData.put("latitude", pickMeLocationSelected.latitude);
			pickMeData.put("longitude", pickMeLocationSelected.longitude);	
			pickMeData.put("phoneNumber", pickMeLocationSelected.PhoneNumber);
			pickMeData.put("email", pickMeLocationSelected.email);
			jsonParams.put("pickMeData", pickMeData);
			
			JSONObject buyerData = new JSONObject();
			buyerData.put("name", prefs.getString("nome", ""));
			buyerData.put("email", prefs.getString("email", ""));
			buyerData.put("phoneNumber", prefs.getString("numeroTelemovel", ""));
			buyerData.put("NIF", prefs.getString("NIF", ""));
	
			if(prefs.contains("numFuncionarioAjuda"))
			{
				String numFuncionarioAjuda = prefs.getString("numFuncionarioAjuda", "");					
				buyerData.put("numFuncionario", numFuncionarioAjuda);
			}
			else
			{
				buyerData.put("numFuncionario", "0");
			}
			jsonParams.put("buyerData", buyerData);		
			emailParaEncomenda = prefs.getString("email", "");
		}	
		
		jsonParams.put("items", itemsArray);
		jsonParams.put("gymIdentifier", gymIdentifier);
		// The mode is sent as the string "0" or "1".
		jsonParams.put("deliveryMethod", deliveryMethod+"");
		StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
		// The token is read again here, so a replay from onTokenChange posts with the refreshed
		// token.
		RestClient.currentToken = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
		// Copied into a final local so the anonymous handler below can use it in the confirmation
		// text.
		final String emailAEnviar = emailParaEncomenda;
		RestClient.postJson(VirtualGymSupplementationSecondActivity.this,
				Constants.BASE_URL, "apiProzis.php?method=insertOrderToProzis2&numSocio="+prefs.getString("numSocio", ""), entity,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
                        String stringResponse = "";
                        try {
                            stringResponse = new String(response, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        JSONObject jsonResponse = null;
						try {
							jsonResponse= new JSONObject(stringResponse);
							if(jsonResponse.has("status")) {
								// A non-2xx status saves both the request kind and the delivery
								// mode, so onTokenChange can rebuild and post the same order.
								if (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299) {
									mAccessTokenUtilities = AccessTokenUtilities.getInstance();
									mAccessTokenUtilities.registerObserver(VirtualGymSupplementationSecondActivity.this);
									requestToReload = 2;
									deliveryMethodToReload = deliveryMethod;
									((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymSupplementationSecondActivity.this, getApplicationContext(), progressDialog);
									return;
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
                        JSONObject json = null;
						try {
							json = new JSONObject(stringResponse);

							// "0" means the order was refused; any other value counts as success
							// and shows the dialog that closes the screen.
							if (Integer.parseInt(json
									.getString("successInsertOrderToProzis")) == 0) {
								progressDialog.dismiss();
								showAlertDialogMessage(
										"Falha ao efectuar a encomenda",
										"Não foi possível efectuar encomenda\nPor favor, tente novamente.");
							} else {
								SharedPreferences prefs = getSharedPreferences(
										"com.virtualgym", 0);
								progressDialog.dismiss();
								final String email = emailAEnviar;
								showInfoDialogMessage(
										"Encomenda Enviada",
										"Obrigado pela sua encomenda.\n\nNeste Momento estamos a processar o seu pedido.\n\nEm breve receberá mais informações no seu email ("
												+ email
												+ ") para poder seguir de perto a sua encomenda.");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							progressDialog.dismiss();
							showAlertDialogMessage(
									"Falha ao efectuar a encomenda",
									"Não foi possível efectuar encomenda\nPor favor, tente novamente.");
						}
					}

					@Override
					public void onFailure(int i, Header[] headers,
							byte[] bytes, Throwable throwable) {
						// On a network failure the screen stays open with its data intact, so the
						// user can tap the order button again.
						progressDialog.dismiss();
						showAlertDialogMessage(
								"Falha ao efectuar a encomenda",
								"Não foi possível efectuar encomenda\nPor favor, tente novamente.");
					}
				});
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        if (requestCode == 1) 
        {
            if (resultCode == RESULT_OK) 
            {
                try 
                {
                    // The default 3 matches neither mode, so a missing "Tipo" submits nothing.
                    if(prefs.getInt("Tipo", 3)==1)
                    {
                        makeShopRequest(1);
                    }
                    else if(prefs.getInt("Tipo", 3)==0)
                    {
                        makeShopRequest(0);
                    }
                    else
                    {
                    	//Nunca deve ir por aqui.
                    }
                }
                catch (JSONException e) 
                {
                    e.printStackTrace();
                }
               
            } 
        }
    }
    
    public void showDialogShoppingCart(View v)
	{
		 Dialog dialog = new Dialog(VirtualGymSupplementationSecondActivity.this);	 
			dialog.setContentView(R.layout.shopping_cart_dialog);
			dialog.setTitle("Carrinho");
			
			//Preenchimento do Dialog
			LinearLayout aux = (LinearLayout) dialog.findViewById(R.id.items);
			LayoutInflater inflater = (LayoutInflater)
					    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Adds one inflated row per cart line, showing the quantity, the name and the
			// discounted line total.
			for (int i = 0; i < items.length; i++) 
			{
			// One row per cart item
					View vi = inflater.inflate(R.layout.item_list_supplementation_products_small, null);
		
					TextView tvName = (TextView)vi.findViewById(R.id.itemTextViewName);
					TextView tvPrice = (TextView)vi.findViewById(R.id.itemTextViewDescription);
					tvName.setText(quantidades[i] + " x " + items[i]);
					// The line total is rounded to cents before the discount is applied. For
					// example, price "10.5", quantity "3" and discount 0.1 give round(3150) × 0.9
					// = 2835, which divided by 100 is 28.35.
					double precoAux=(Math.round((Double.parseDouble(prices[i]) *Double.parseDouble(quantidades[i])*100)* (1 - discount)))/100d;
					tvPrice.setText((precoAux)+" €");

				aux.addView(vi);
			}
			TextView total = (TextView) dialog.findViewById(R.id.TotalPrice);
			// Shows the total exactly as received from the Intent; it is not computed again from
			// the rows above.
			total.setText("Total : " + precoTotal +" €");
			
			
			dialog.show();   
	}
    /**
     * Checks only the address form: name, address, the first postal part and city must be
     * non-empty; the first part must be four characters; the second part must be empty or three.
     * "1000" with "" passes, while "1000" with "01" gives -2. No digit check is made here.
     */
    private void validateData()
    {

        String codPostal = codigoPostalet.getText().toString();
        String codPostal2 = codigoPostal2et.getText().toString();
        String telemovel = telemovelet.getText().toString();
        turnDados(false);
        if(nomeet.getText().toString().length()==0||moradaet.getText().toString().length()==0||codigoPostalet.getText().toString().length()==0||cidadeet.getText().toString().length()==0)
        {
            dadosValidadosValor=-1;
        }
        else
        {
            if(codPostal.length()!=4)
            {
                dadosValidadosValor=-2;
            }
            else
            {
                if(codPostal2.length()!=0&&codPostal2.length()!=3)
                {
                    dadosValidadosValor=-2;
                }
                else
                {
                    if(nomeet.requestFocus())
                    {
                    }
                    turnDados(true);
                    // Hides the validate button once the data passes; the edit button or a method
                    // change clears the flag again.
                    itemValidarDados.setVisibility(View.GONE);
                }
            }
        }

    }
    private void makeEnable(boolean enabled)
    {
        nomeet.setEnabled(enabled);
        moradaet.setEnabled(enabled);
        codigoPostalet.setEnabled(enabled);
        codigoPostal2et.setEnabled(enabled);
        cidadeet.setEnabled(enabled);
        telemovelet.setEnabled(enabled);
        emailet.setEnabled(enabled);

        if(enabled)
        {
            nomeet.setBackgroundResource(R.drawable.rounded_edittext2);
            moradaet.setBackgroundResource(R.drawable.rounded_edittext2);
            codigoPostalet.setBackgroundResource(R.drawable.rounded_edittext2);
            codigoPostal2et.setBackgroundResource(R.drawable.rounded_edittext2);
            cidadeet.setBackgroundResource(R.drawable.rounded_edittext2);
            telemovelet.setBackgroundResource(R.drawable.rounded_edittext2);
            emailet.setBackgroundResource(R.drawable.rounded_edittext2);


        }
        else
        {
            nomeet.setBackgroundResource(R.drawable.rounded_edittext2_grey);
            moradaet.setBackgroundResource(R.drawable.rounded_edittext2_grey);
            codigoPostalet.setBackgroundResource(R.drawable.rounded_edittext2_grey);
            codigoPostal2et.setBackgroundResource(R.drawable.rounded_edittext2_grey);
            cidadeet.setBackgroundResource(R.drawable.rounded_edittext2_grey);
            telemovelet.setBackgroundResource(R.drawable.rounded_edittext2_grey);
            emailet.setBackgroundResource(R.drawable.rounded_edittext2_grey);

        }
    }
    private void importAssets()
    {
        itemNIF=(EditText) findViewById(R.id.itemNIF);
        editTextCodigoPostal=(EditText)findViewById(R.id.editTextCodigoPostal);
        chooseMethod = (Button) findViewById(R.id.spinner_methods);
        spinner_cidade = (Button) findViewById(R.id.spinner_cidade);
        spinner_place = (Button) findViewById(R.id.spinner_place);
        moradaLinearLayout = (RelativeLayout) findViewById(R.id.moradaLinearLayout);
        pontosRecolhaLinearLayout  = (RelativeLayout) findViewById(R.id.pontosRecolhaLinearLayout);
        numeroDeArtigosSmall=(TextView) findViewById(R.id.numeroDeArtigosSmall);
        textViewPrecoTotal=(TextView) findViewById(R.id.textViewEvaluator);
        itemLabel=(TextView) findViewById(R.id.itemLabel);
        itemPickMeLocationAddress=(TextView) findViewById(R.id.itemPickMeLocationAddress);
        itemPickMeLocationTelefone=(TextView) findViewById(R.id.itemPickMeLocationTelefone);
        itemEditarDados=(Button)findViewById(R.id.itemEditarDados);
        itemValidarDados=(Button)findViewById(R.id.itemValidarDados);
        efectuarEncomenda=(LinearLayout)findViewById(R.id.efectuarEncomenda);
        horariosRelativeLayout = (RelativeLayout) findViewById(R.id.horariosRelativeLayout);

        nomeet=(EditText) findViewById(R.id.itemNomeEditText);
        moradaet=(EditText) findViewById(R.id.itemMoradaEditText);
        codigoPostalet=(EditText) findViewById(R.id.itemCodigoPostalEditText);
        codigoPostal2et=(EditText) findViewById(R.id.itemCodigoPostalEditText2);
        cidadeet=(EditText) findViewById(R.id.itemCidadeEditText);
        telemovelet=(EditText) findViewById(R.id.itemTelemovelEditText);
        emailet=(EditText) findViewById(R.id.itemEmailEditText);
        itemPickMe2Morning = (TextView) findViewById(R.id.itemPickMe2Morning);
        itemPickMe2Noon = (TextView) findViewById(R.id.itemPickMe2Noon);

        itemPickMe3Morning = (TextView) findViewById(R.id.itemPickMe3Morning);
        itemPickMe3Noon = (TextView) findViewById(R.id.itemPickMe3Noon);

        itemPickMe4Morning = (TextView) findViewById(R.id.itemPickMe4Morning);
        itemPickMe4Noon = (TextView) findViewById(R.id.itemPickMe4Noon);

        itemPickMe5Morning = (TextView) findViewById(R.id.itemPickMe5Morning);
        itemPickMe5Noon = (TextView) findViewById(R.id.itemPickMe5Noon);

        itemPickMe6Morning = (TextView) findViewById(R.id.itemPickMe6Morning);
        itemPickMe6Noon = (TextView) findViewById(R.id.itemPickMe6Noon);

        itemPickMeSMorning = (TextView) findViewById(R.id.itemPickMeSMorning);
        itemPickMeSNoon = (TextView) findViewById(R.id.itemPickMeSNoon);

        itemPickMeDMorning = (TextView) findViewById(R.id.itemPickMeDMorning);
        itemPickMeDNoon = (TextView) findViewById(R.id.itemPickMeDNoon);
        TextView textViewEvaluatorString = (TextView) findViewById(R.id.textViewEvaluatorString);
        DecimalFormat df = new DecimalFormat("0");
        // DecimalFormat("0") prints whole percents, so a discount of 0.15 (about
        // 15.000000000000002 after × 100) shows as "15%".
        if(discount!=0)
        {
            textViewEvaluatorString.setText("Preço Total em carrinho: " + "\n(Desconto de "+df.format((discount)*100)+"%)");
        }
    }
    public void clearDados()
    {
    	// Does not touch itemNIF; the callers clear it themselves.
    	nomeet.setText("");
    	moradaet.setText("");
    	codigoPostalet.setText("");
    	codigoPostal2et.setText("");
    	cidadeet.setText("");
    	telemovelet.setText("");
    	emailet.setText("");
    }
    
    public void choosePickMeCity(View v)
    {    	
    	hideKeyboard();
		 // Keeps only cities whose postal codes start with the typed prefix, one entry per city;
		 // an empty prefix keeps every city.
		 cidadeFiltrada = filtrarCodigoPostal(editTextCodigoPostal.getText().toString());
		 final ArrayList<String> cidadesSpiner = new ArrayList<String>();
		 Set<Entry<String, String>> set = cidadeFiltrada.entrySet();
	      Iterator<Entry<String, String>> i = set.iterator();

	      // Collect the city names
	      while(i.hasNext()) {
	         Map.Entry me = i.next();
	         cidadesSpiner.add(me.getValue().toString());
	      }
	      // Sorted without regard to case, so the dialog list is alphabetical whatever the
	      // capitalization from the server.
	      Collections.sort(cidadesSpiner, String.CASE_INSENSITIVE_ORDER);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		builder.setTitle("Escolha uma Cidade")	.setItems(cidadesSpiner.toArray(new CharSequence[cidadesSpiner.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int which) 
			{
				// Choosing a city resets the place, shows the place button and clears the ready
				// flag. A place must be chosen again before an order can be placed.
				spinner_cidade.setText(cidadesSpiner.toArray()[which].toString()); 
				spinner_place.setText("Selecione um local");
				spinner_place.setVisibility(View.VISIBLE);
				horariosRelativeLayout.setVisibility(View.GONE);
				turnDados(false);
			}});
		Dialog dialog = builder.create();
		dialog.show();   
    }
    
    private void hideKeyboard() 
	{
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		try
		{
		    if (inputManager.isAcceptingText()){
		        // getCurrentFocus returns null when no view has focus; the catch below absorbs the
		        // resulting exception.
		        inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		    }
		}
		catch(Exception e){
		    e.printStackTrace();
		}
	    
	}
	/**
	 * Maps a postal code to a city name. It is filled by getAllPickMeLocations and searched by
	 * filtrarCodigoPostal.
	 */
	HashMap<String,String> codCidade = new HashMap<String, String>();
	
	
	// Cidades cujo código postal começa pelo prefixo indicado, uma entrada por cidade
	public HashMap<String,String> filtrarCodigoPostal(String codigoPostalRecebido)
	{				
		HashMap <String,String> cidade = new HashMap<String,String>();
		Set<Entry<String, String>> set = codCidade.entrySet();
	      Iterator<Entry<String, String>> i = set.iterator();

	      while(i.hasNext()) {
	         Map.Entry me = i.next();
	         // For example, with codes "1000-001" and "1050-002" both in one city and the prefix
	         // "1", only the first code the HashMap iteration reaches is kept for that city. Which
	         // one that is depends on hash order.
	         if(me.getKey().toString().startsWith(codigoPostalRecebido) && !cidade.containsValue(me.getValue().toString()))
	         {	        	 
	        	 cidade.put(me.getKey().toString(), me.getValue().toString());
	         }
	      }
		
		return cidade;
	}
	
    public void choosePickMePlace(View v)
    {
    	final ArrayList<String> auxPlaces = new ArrayList<String>();
    	// Looks up the city named on the city button. That button becomes usable as a key only
    	// after choosePickMeCity sets it, and the place button is made visible only there, so this
    	// is reached with a loaded city.
    	ArrayList<PickMeLocation> aux = pickmelocations.get(spinner_cidade.getText().toString());
    	for( PickMeLocation pml : aux)	
    	{  
    		 auxPlaces.add(pml.name);
    	}
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		builder.setTitle("Escolha um Local")	.setItems(auxPlaces.toArray(new CharSequence[auxPlaces.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int which) 
			{
				spinner_place.setText(auxPlaces.get(which)); 
				// Must run before the flag is set, because makeShopRequest reads the
				// pickMeLocationSelected that configPlace stores.
				configPlace(which);
				horariosRelativeLayout.setVisibility(View.VISIBLE);
				turnDados(true);
			}});
		Dialog dialog = builder.create();
		dialog.show();  
    	 
    }
    
    
    public void configPlace(int index)
    {
    	// The index refers to the same list and order that choosePickMePlace displayed, so the
    	// choice lines up with the name shown.
    	PickMeLocation aux = pickmelocations.get(spinner_cidade.getText().toString()).get(index);
    	pickMeLocationSelected = aux;
    	itemPickMeLocationAddress.setText(aux.address);
    	
    	// A blank email, either "" or a single space, hides the line instead of showing an empty
    	// row.
    	if(!aux.email.equals("") && !aux.email.equals(" "))
    	{
    		itemPickMeLocationTelefone.setText(aux.email);
    		itemPickMeLocationTelefone.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		itemPickMeLocationTelefone.setVisibility(View.GONE);
    	}
    	
    	// Expects seven schedule entries with four values each. Index 0 feeds the "2" views, up
    	// through index 4 for "6", index 5 for "S" and index 6 for "D". An interval whose open and
    	// close times are equal shows "---".
    	if(!aux.horariosArray.get(0).get(0).equals(aux.horariosArray.get(0).get(1)))
        {            	
            	itemPickMe2Morning.setText(aux.horariosArray.get(0).get(0) + " - " + aux.horariosArray.get(0).get(1));
                // If the text contains "00:00", the morning keeps only its opening time: "00:00 -
                // 13:00" becomes "00:00". The afternoon checks below keep the closing time
                // instead.
                if (itemPickMe2Morning.getText().toString().contains("00:00")) {
                    itemPickMe2Morning.setText(aux.horariosArray.get(0).get(0));
                }
        }    	 
    	 else
         {
         	itemPickMe2Morning.setText("---");
         }
       
        	 
    	 // Same rules for the afternoon pair; for example "14:00 - 00:00" is reduced to its close
    	 // value, "00:00".
    	 if(!aux.horariosArray.get(0).get(2).equals(aux.horariosArray.get(0).get(3)))
         {             
             	itemPickMe2Noon.setText(aux.horariosArray.get(0).get(2) + " - " + aux.horariosArray.get(0).get(3));
                if (itemPickMe2Noon.getText().toString().contains("00:00")) {
                    itemPickMe2Noon.setText(aux.horariosArray.get(0).get(3));
                }
         }
         else
         {
        	 itemPickMe2Noon.setText("---");
         }
    	 
    	 if(!aux.horariosArray.get(1).get(0).equals(aux.horariosArray.get(1).get(1)))
         {           
             itemPickMe3Morning.setText(aux.horariosArray.get(1).get(0) + " - " + aux.horariosArray.get(1).get(1));
             if (itemPickMe3Morning.getText().toString().contains("00:00")) {
                 itemPickMe3Morning.setText(aux.horariosArray.get(1).get(0));
             }
         }
         else
         {
        	 itemPickMe3Morning.setText("---");
         }
    	 
    	 if(!aux.horariosArray.get(1).get(2).equals(aux.horariosArray.get(1).get(3)))
         {             
             	itemPickMe3Noon.setText(aux.horariosArray.get(1).get(2)+ " - " + aux.horariosArray.get(1).get(3));
                if (itemPickMe3Noon.getText().toString().contains("00:00")) {
                    itemPickMe3Noon.setText(aux.horariosArray.get(1).get(3));
                }
         }
         else
         {
        	 itemPickMe3Noon.setText("---");
         }
    	 
    	 if(!aux.horariosArray.get(2).get(0).equals(aux.horariosArray.get(2).get(1)))
         {          
             itemPickMe4Morning.setText(aux.horariosArray.get(2).get(0) + " - " + aux.horariosArray.get(2).get(1));
             if (itemPickMe4Morning.getText().toString().contains("00:00")) {
                 itemPickMe4Morning.setText(aux.horariosArray.get(2).get(0));
             } 
         }
         else
         {
        	 itemPickMe4Morning.setText("---");
         }
    	 
    	 if(!aux.horariosArray.get(2).get(2).equals(aux.horariosArray.get(2).get(3)))
         {           
             itemPickMe4Noon.setText(aux.horariosArray.get(2).get(2)+ " - " + aux.horariosArray.get(2).get(3));
                if (itemPickMe4Noon.getText().toString().contains("00:00")) {
                    itemPickMe4Noon.setText(aux.horariosArray.get(2).get(3));
            }
         }
         else
         {
        	 itemPickMe4Noon.setText("---");
         }
    	 
    	 if(!aux.horariosArray.get(3).get(0).equals(aux.horariosArray.get(3).get(1)))
         {            
             itemPickMe5Morning.setText(aux.horariosArray.get(3).get(0) + " - " + aux.horariosArray.get(3).get(1));
             if (itemPickMe5Morning.getText().toString().contains("00:00")) {
                 itemPickMe5Morning.setText(aux.horariosArray.get(3).get(0));
             }
         }
         else
         {
        	 itemPickMe5Morning.setText("---");
         }
    	 
    	 if(!aux.horariosArray.get(3).get(2).equals(aux.horariosArray.get(3).get(3)))
         {           
             itemPickMe5Noon.setText(aux.horariosArray.get(3).get(2)+ " - " + aux.horariosArray.get(3).get(3));
                if (itemPickMe5Noon.getText().toString().contains("00:00")) {
                    itemPickMe5Noon.setText(aux.horariosArray.get(3).get(3));
            }
         }
         else
         {
        	 itemPickMe5Noon.setText("---");
         }
    	 
    	 if(!aux.horariosArray.get(4).get(0).equals(aux.horariosArray.get(4).get(1)))
         {            
             itemPickMe6Morning.setText(aux.horariosArray.get(4).get(0) + " - " + aux.horariosArray.get(4).get(1));
             if (itemPickMe6Morning.getText().toString().contains("00:00")) {
                 itemPickMe6Morning.setText(aux.horariosArray.get(4).get(0));
             }
         }
         else
         {
        	 itemPickMe6Morning.setText("---");
         }
    	 
    	 if(!aux.horariosArray.get(4).get(2).equals(aux.horariosArray.get(4).get(3)))
         {            
             itemPickMe6Noon.setText(aux.horariosArray.get(4).get(2)+ " - " + aux.horariosArray.get(4).get(3));
                if (itemPickMe6Noon.getText().toString().contains("00:00")) {
                    itemPickMe6Noon.setText(aux.horariosArray.get(4).get(3));
            }
         }
         else
         {
        	 itemPickMe6Noon.setText("---");
         }
    	 
    	 if(!aux.horariosArray.get(5).get(0).equals(aux.horariosArray.get(5).get(1)))
         {          
             itemPickMeSMorning.setText(aux.horariosArray.get(5).get(0) + " - " + aux.horariosArray.get(5).get(1));
             if (itemPickMeSMorning.getText().toString().contains("00:00")) {
                 itemPickMeSMorning.setText(aux.horariosArray.get(5).get(0));
             }
         }
         else
         {
        	 itemPickMeSMorning.setText("---");
         }
    	 
    	 if(!aux.horariosArray.get(5).get(2).equals(aux.horariosArray.get(5).get(3)))
         {          
             itemPickMeSNoon.setText(aux.horariosArray.get(5).get(2) + " - " + aux.horariosArray.get(5).get(3));
             if (itemPickMeSNoon.getText().toString().contains("00:00")) {
                 itemPickMeSNoon.setText(aux.horariosArray.get(5).get(3));
             }
         }
         else
         {
        	 itemPickMeSNoon.setText("---");
         }
    	 
    	 if(!aux.horariosArray.get(6).get(0).equals(aux.horariosArray.get(6).get(1)))
         {           
             itemPickMeDMorning.setText(aux.horariosArray.get(6).get(0) + " - " + aux.horariosArray.get(6).get(1));
             if (itemPickMeDMorning.getText().toString().contains("00:00")) {
                 itemPickMeDMorning.setText(aux.horariosArray.get(6).get(0));
             }
         }
         else
         {
        	 itemPickMeDMorning.setText("---");
         }
    	 
    	 if(!aux.horariosArray.get(6).get(2).equals(aux.horariosArray.get(6).get(3)))
         {
             itemPickMeDNoon.setText(aux.horariosArray.get(6).get(2) + " - "+aux.horariosArray.get(6).get(3));
             if (itemPickMeDNoon.getText().toString().contains("00:00")) {
                 itemPickMeDNoon.setText(aux.horariosArray.get(6).get(3));
             }
         }
         else
         {
        	 itemPickMeDNoon.setText("---");
         }
    	
    }

	public void chooseMethod(View v)
    {		
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 
		 // The listener set depends on whether the stored data passed checkDadosValidos in
		 // onCreate. Options 0, 1 and 2 set up stored-address delivery, pickup and typed-address
		 // delivery.
		 if(dadosRecebidosPrefsValidados)
		 {
			 builder.setTitle("Escolha um Método").setItems(R.array.methods_options, new DialogInterface.OnClickListener() {
				 	@Override
				 	public void onClick(DialogInterface dialog, int which) {
				 		switch (which) 
				 		{
				 		case 0:
				 			chooseMethod.setText(getResources().getStringArray(R.array.methods_options)[0]);
				 			// Fills the form from preferences again and sets the ready flag, which
				 			// the stored data passed at creation.
				 			checkDadosValidos();
				 			SharedPreferences prefs= getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
				 			itemLabel.setText("O pagamento será efectuado no acto da entrega da encomenda, na morada indicada.");
				 			itemValidarDados.setVisibility(View.GONE);
				 			moradaLinearLayout.setVisibility(View.VISIBLE);
				 			pontosRecolhaLinearLayout.setVisibility(View.GONE);
				 			itemNIF.setText(prefs.getString("NIF", ""));
				 			
				 			break;
				 		case 1:
				 			 chooseMethod.setText(getResources().getStringArray(R.array.methods_options)[1]);
				 			 turnDados(false);
				 			 spinner_place.setText("Selecione um local");
				 			 // The place label was reset on the line above, so every nested test
				 			 // reaches turnDados(false). Pickup always starts unready until a
				 			 // place is chosen.
				 			 if(spinner_cidade.getText().toString().equals("Selecione uma cidade"))
				 			 {
				 				turnDados(false);
					 			if(spinner_place.getText().toString().equals("Selecione um local"))
						 			{
						 				turnDados(false);
						 			}
						 		else
						 			{
						 				turnDados(true);
						 			}
				 			 }
				 			 else
				 			 {
					 				 turnDados(false);
					 				 if(spinner_place.getText().toString().equals("Selecione um local"))
						 			 {
						 				turnDados(false);
						 			 }
						 	 		else
						 	 		{
						 	 			turnDados(true);
						 	 		}
				 			 }
				 			 // Loads the pickup points on the first selection of this method; the
				 			 // city and place pickers read the maps this fills.
				 			 getAllPickMeRequest();
				 			 itemValidarDados.setVisibility(View.GONE);
				 			 moradaLinearLayout.setVisibility(View.GONE);
				 			 pontosRecolhaLinearLayout.setVisibility(View.VISIBLE);
				 			 spinner_place.setVisibility(View.GONE);
				 			 horariosRelativeLayout.setVisibility(View.GONE);
				 			 spinner_cidade.setText("Selecione uma cidade");
				 			 itemLabel.setText("O pagamento será efectuado no acto do levantamento da encomenda, no ponto de recolha selecionado.");
				 			 break;
				 		case 2:
				 			chooseMethod.setText(getResources().getStringArray(R.array.methods_options)[2]);
				 			 turnDados(false);	
				 			 // Typed-address mode starts from an empty form and an unready flag,
				 			 // so validateData must pass before ordering.
				 			 itemNIF.setText("");
				 			 clearDados();
				 			 moradaLinearLayout.setVisibility(View.VISIBLE);
				 			 itemValidarDados.setVisibility(View.GONE);
				 			 pontosRecolhaLinearLayout.setVisibility(View.GONE);
				 			 itemLabel.setText("O pagamento será efectuado no acto da entrega da encomenda, na morada indicada.");
				 			
				 			break;
				 		}
				 	} 	
				 });
		 }
		 else
		 {
			 builder.setTitle("Escolha um Método").setItems(R.array.methods_options, new DialogInterface.OnClickListener() 
			 {
				 	@Override
				 	public void onClick(DialogInterface dialog, int which) {
				 		switch (which) 
				 		{
				 		case 0:
				 			chooseMethod.setText(getResources().getStringArray(R.array.methods_options)[0]);
				 			turnDados(false);
				 			SharedPreferences prefs= getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
				 			String nome = prefs.getString("nome", "");
				 			String codigoPostalZip1 = prefs.getString("codigoPostalZip1", "");
				 			String codigoPostalZip2 = prefs.getString("codigoPostalZip2", "");
				 			String pais = prefs.getString("pais", "");
				 			String morada = prefs.getString("morada", "");
				 			String cidade = prefs.getString("cidade", "");
				 			String numeroTelemovel = prefs.getString("numeroTelemovel", "");
				 			String email = prefs.getString("email", "");
				 			String NIF = prefs.getString("NIF", "");
				 			

				 			

							// The stored values are shown even when they fail validation, so the
							// user can correct them. checkDadosValidos then sets the flag only if
							// all of them pass.
							nomeet.setText(nome);
							codigoPostal2et.setText(codigoPostalZip2);
							codigoPostalet.setText(codigoPostalZip1);
							moradaet.setText(morada);
							cidadeet.setText(cidade);
							telemovelet.setText(numeroTelemovel);
							emailet.setText(email);
							checkDadosValidos();
							itemNIF.setText(NIF);
							itemLabel.setText("O pagamento será efectuado no acto da entrega da encomenda, na morada indicada.");
							itemValidarDados.setVisibility(View.GONE);
				 			moradaLinearLayout.setVisibility(View.VISIBLE);
				 			pontosRecolhaLinearLayout.setVisibility(View.GONE);
				 			break;
				 		case 1:
				 			 chooseMethod.setText(getResources().getStringArray(R.array.methods_options)[1]);
				 			 turnDados(false);
				 			 // The same pickup setup as in the other listener set, including the
				 			 // fetch only while the cache is empty.
				 			 getAllPickMeRequest();
				 			 itemValidarDados.setVisibility(View.GONE);
				 			 moradaLinearLayout.setVisibility(View.GONE);
				 			 pontosRecolhaLinearLayout.setVisibility(View.VISIBLE);
				 			 spinner_place.setVisibility(View.GONE);
				 			 horariosRelativeLayout.setVisibility(View.GONE);
				 			 spinner_cidade.setText("Selecione uma cidade");
				 			 itemLabel.setText("O pagamento será efectuado no acto do levantamento da encomenda, no ponto de recolha selecionado.");
				 			
				 			break;
				 		case 2:
				 			chooseMethod.setText(getResources().getStringArray(R.array.methods_options)[2]);
				 			itemNIF.setText("");
				 			turnDados(false);			 			
				 			 if(chooseMethod.getText().toString().equals("Selecione uma cidade"))
				 			 {
				 				turnDados(false);
					 			if(spinner_place.getText().toString().equals("Selecione um local"))
						 			{
						 				turnDados(false);
						 			}
						 		else
						 			{
						 				turnDados(true);
						 			}
				 			 }
				 			 else
				 			 {
					 				 turnDados(false);
					 				 if(spinner_place.getText().toString().equals("Selecione um local"))
						 			 {
						 				turnDados(false);
						 			 }
						 	 		else
						 	 		{
						 	 			turnDados(true);
						 	 		}
				 			 }
				 			// The form and NIF are emptied for a new address. validateData decides
				 			// readiness when the order button is tapped.
				 			clearDados();
				 			 moradaLinearLayout.setVisibility(View.VISIBLE);
				 			 itemValidarDados.setVisibility(View.GONE);
				 			 pontosRecolhaLinearLayout.setVisibility(View.GONE);
				 			 itemLabel.setText("O pagamento será efectuado no acto da entrega da encomenda, na morada indicada.");
				 			break;
				 		}
				 	} 	
				 });
		 }
		 
		Dialog dialog = builder.create();
		dialog.show();   
    }
	@Override
	public void onTokenChange(Integer res) {
		// Result 1 means the new token is ready. The recorded request runs again, so the spinner
		// passed to the refresh is replaced by a new one.
		if(res==1) {
			if(requestToReload!=null) {
				if (requestToReload == 1) {
					getAllPickMeLocations();
				}
				else if (requestToReload == 2) {
					if (deliveryMethodToReload != null) {
						try {
							makeShopRequest(deliveryMethodToReload);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						deliveryMethodToReload = null;
					}
				}
			}
			// Reset so a later refresh that was not triggered here replays nothing.
			requestToReload = null;
		} else {
			// Any other result logs the user out: it drops the cached training plan, removes the
			// stored password and "mTitle", and marks the menu as first time before opening the
			// login screen.
			ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();
			planoTreino.removeSingletonInstance();
			SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
			prefs.edit().remove("password").apply();
			prefs.edit().remove("mTitle").apply();
			ConstantsNew.firstTimeMenu = true;
			final Intent loginScreen = new Intent(getApplicationContext(), VirtualGymMainLoginActivity.class);
			// CLEAR_TOP closes any activities above an existing login screen in the task rather
			// than stacking a new copy over them.
			loginScreen.addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			startActivity(loginScreen);
		}
	}
}
