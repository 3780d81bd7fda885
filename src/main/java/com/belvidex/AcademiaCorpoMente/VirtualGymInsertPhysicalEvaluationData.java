/*
 * Lets a gym member record and edit values for physical-evaluation fields. On creation the
 * activity fetches the field list from the server. It selects the field whose id came in the
 * launching intent, or the first one, then loads that field's history for the member into a list.
 * The field button opens a picker that reselects the field and reloads history. The save button
 * and each editable row's edit dialog both send a value through save, which reloads the history on
 * success and sets the result code so the caller can refresh. The shared fields currentField,
 * value, valid and idRespostasAvaliacaoFisicaClientes carry state between these steps.
 */
package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.RestClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualGymInsertPhysicalEvaluationData extends AppCompatActivity {

	/**
	 * Field whose history is shown and to which saves are sent; only changeValueType sets it, from
	 * physicalEvaluationFields at currentIndex.
	 */
	private PhysicalEvaluationField currentField;
	/**
	 * Filled in step with physicalEvaluationFieldDescs by the same loop, so index i of the
	 * descriptions is the descricao of field i, and a picker position indexes both lists.
	 */
	private ArrayList<PhysicalEvaluationField> physicalEvaluationFields;
	private ArrayList<String> physicalEvaluationFieldDescs;
	/**
	 * History rows for currentField; the adapter holds this same list object, so it is cleared and
	 * refilled in place and never replaced.
	 */
	private ArrayList<PhysicalEvaluationFieldRegister> registers;

	private SimpleDateFormat simpleDateFormatDisplay;
	private SimpleDateFormat simpleDateFormatDisplayYear;
	private SimpleDateFormat simpleDateFormatDataBase;
	private Button spinnerTipoValor;
	private Button buttonSave;
	private EditText editTextValor;
	private ListView listViewHistoricByParameter;
	private CustomHistoryAdapter adapter;
	/**
	 * Field id from the launching intent, used only to pick the initial currentIndex; it stays 0
	 * when no extras are given.
	 */
	private int idVariaveisAvaliacaoFisica;

	/**
	 * Id of an existing answer being edited; it is set only by the update button of a row's
	 * dialog, and the next save sends it and then clears it.
	 */
	private Integer idRespostasAvaliacaoFisicaClientes;
	private int numSocio;
	private ProgressDialog progressDialog;
	/**
	 * Set by the text watchers according to whether the typed text matches the current field's
	 * regex; save reads it and resets it.
	 */
	private boolean valid = false;
	SharedPreferences prefs;
	/**
	 * Text to send; the save button or the edit dialog sets it just before calling save, which
	 * clears it once it is in the request.
	 */
	private String value;
	/**
	 * Position of the selected field in both field lists; set when the field list arrives and when
	 * a field is chosen in the picker.
	 */
	private int currentIndex;
	/**
	 * Becomes true after a successful save and decides which result code finishAtivity returns.
	 */
	private boolean reload = false;

	@SuppressLint("SimpleDateFormat")
	private void importarAssets() {

		prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

		spinnerTipoValor = (Button) findViewById(R.id.spinnerTipoValor);
		buttonSave = (Button) findViewById(R.id.buttonSave);
		editTextValor = (EditText) findViewById(R.id.editTextValor);
		listViewHistoricByParameter = (ListView) findViewById(R.id.listViewHistoricByParameter);
		// Server dates arrive in this pattern and are parsed into Date; the two display formats
		// split each date into a day-and-month label and a year label for the history rows.
		simpleDateFormatDataBase = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		simpleDateFormatDisplay = new SimpleDateFormat("dd MMM");
		simpleDateFormatDisplayYear = new SimpleDateFormat("yyyy");

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.insert_physical_condition_data);

		// Phones are locked to portrait, while tablets keep the orientation the device allows.
		if (!ConstantsNew.tablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		importarAssets();

		Bundle b = getIntent().getExtras();
		if (b != null) {
			idVariaveisAvaliacaoFisica = b.getInt("idVariaveisAvaliacaoFisica");
		}

		// The member number is stored as a string; when it is absent, the default string parses to
		// 1000000, and a non-numeric stored value throws NumberFormatException here.
		numSocio = Integer.parseInt(prefs.getString("numSocio", "1000000"));

		// The lists must exist before the request below, because its callback appends to them.
		physicalEvaluationFields = new ArrayList<>();
		physicalEvaluationFieldDescs = new ArrayList<>();
		registers = new ArrayList<>();

		// Starts the chain that runs the field list request, then init, then the first history
		// load.
		getPhysicalEvaluationFieldForClient();

		getSupportActionBar().setTitle(R.string.physical_evaluation_1);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Integer id = item.getItemId();
		boolean success = true;
		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home) {
			// The up arrow and the back key both go through finishAtivity, so the caller gets a
			// result code either way.
			finishAtivity();
		} else {
			success = super.onOptionsItemSelected(item);
		}
		return success;
	}

	@Override
	public void onBackPressed() {
		finishAtivity();
	}

	/**
	 * Returns the reload code when at least one save succeeded during this visit, otherwise the
	 * no-reload code, and then closes the screen.
	 */
	public void finishAtivity() {
		if (reload) {
			setResult(ConstantsNew.OPEN_AVF_HISTORY_RELOAD);
		}else{
			setResult(ConstantsNew.OPEN_AVF_HISTORY_NO_RELOAD);
		}
		finish();
	}

	private void getPhysicalEvaluationFieldForClient() {
		//mostrar dialogo de loading
		try {
			// When a non-empty field list arrives this dialog is left open.
			// getHistoryOfPhysicalVariavelForClient finds it still showing and reuses it, and the
			// history response dismisses it. Any exception from show is swallowed.
			progressDialog = ProgressDialog.show(this, "",getString(R.string.loading_label));
		}
		catch (Exception ignored) {}

		RequestParams params = new RequestParams();

		//header
		SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
		// The shared client token is set before the request, with the literal string accessToken
		// as the fallback when none is stored.
		RestClient.currentToken= prefs.getString("accessToken","accessToken");

		RestClient.get("apiPhysicalEvaluation.php?method=getPhysicalEvaluationFieldForClient", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String stringResponse = "";
				try {
					// If decoding fails, the empty string makes the JSON parse below throw, which
					// leads to the generic error alert.
					stringResponse = new String(response, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					JSONObject jsonResponse = new JSONObject(stringResponse);
					Integer res = jsonResponse.getInt("successGetPhysicalEvaluationFieldForClient");
					// Defaults to the first field unless a row's id matches the intent's id; with
					// duplicate ids the last match wins.
					currentIndex = 0;

					if (res == 1) {
						JSONArray getPhysicalEvaluationFieldForClient = jsonResponse.getJSONArray("getPhysicalEvaluationFieldForClient");
						for (int i = 0; i < getPhysicalEvaluationFieldForClient.length(); i++) {
							JSONObject row = getPhysicalEvaluationFieldForClient.getJSONObject(i);
							physicalEvaluationFields.add(new PhysicalEvaluationField(row.getInt("idVariaveisAvaliacaoFisica"), row.getString("descricao"), row.getInt("fk_idTipoPergunta"), row.getString("unidadeRespostaDescricao"), row.getString("regex"), row.getString("abreviatura")));
							physicalEvaluationFieldDescs.add(row.getString("descricao"));
							if (row.getInt("idVariaveisAvaliacaoFisica") == idVariaveisAvaliacaoFisica) {
								currentIndex = i;
							}
						}
						// With no fields init does nothing, so the dialog has to be closed here;
						// otherwise it stays open for the history request.
						if (physicalEvaluationFields.isEmpty()) {
							progressDialog.dismiss();
						}
						init();
					} else {
						progressDialog.dismiss();
						// The server's own title and message are preferred. A response with a
						// message but no title throws, and the catch below shows the generic alert
						// instead.
						if (jsonResponse.has("message")) {
							showAlertDialogMessage(jsonResponse.getString("title"), jsonResponse.getString("message"));
						} else {
							showAlertDialogMessage(getString(R.string.physical_evaluation_2),getString(R.string.physical_evaluation_3));
						}
					}
				} catch (JSONException e) {
					progressDialog.dismiss();
					e.printStackTrace();
					showAlertDialogMessage(getString(R.string.physical_evaluation_2), getString(R.string.physical_evaluation_3));
				}

			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				progressDialog.dismiss();
				showAlertDialogMessage(getString(R.string.physical_evaluation_2),getString(R.string.physical_evaluation_3));
			}
		});
	}

	/**
	 * Runs once after the field list loads. It selects the initial field, which also starts the
	 * history load. It then wires the picker and save buttons and sizes the input and save button
	 * to half the screen width each. It does nothing when the list is empty.
	 */
	private void init() {

		if (physicalEvaluationFields.size()>0) {

			changeValueType();

			spinnerTipoValor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {

					AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymInsertPhysicalEvaluationData.this);
					builder.setTitle(R.string.choose_a_type_label)
							.setItems(physicalEvaluationFieldDescs.toArray(new CharSequence[physicalEvaluationFieldDescs.size()]), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									currentIndex = which;
									changeValueType();
								}
							});
					builder.create().show();

				}
			});

			buttonSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Captures the text before save runs, because save clears the input box.
					value = editTextValor.getText().toString();
					save();
				}
			});

			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// A display 1080 pixels wide gives 540 pixels to both the input and the save button.
			int width = displayMetrics.widthPixels / 2;

			editTextValor.getLayoutParams().width = width;
			editTextValor.requestLayout();

			buttonSave.getLayoutParams().width = width;
			buttonSave.requestLayout();

		}

	}

	/**
	 * Points currentField at currentIndex and sets the keyboard from the field's answer type.
	 * FLOAT, FLOAT_IOS and DOUBLE allow decimals, INT allows whole numbers, and any other type
	 * gets text input. It then attaches a watcher that sets valid and the text colour by regex
	 * match, and reloads the history. currentIndex must be within both field lists.
	 */
	public void changeValueType() {
		currentField = physicalEvaluationFields.get(currentIndex);
		spinnerTipoValor.setText(physicalEvaluationFieldDescs.get(currentIndex));

		final String tipoResposta = currentField.unidadeRespostaDescricao;
		final String regex =  currentField.regex;

		if(tipoResposta.equals("FLOAT") || tipoResposta.equals("FLOAT_IOS") || tipoResposta.equals("DOUBLE")) {
			editTextValor.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}else{
			if(tipoResposta.equals("INT")){
				editTextValor.setInputType(InputType.TYPE_CLASS_NUMBER);
			}else{
				editTextValor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
			}
		}

		editTextValor.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable input) {

				// String.matches needs the whole text to match the field's regex, so a partial
				// match counts as invalid and turns the text red.
				if(input.toString().matches(regex)){
					editTextValor.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.blackColorLetters));
					valid = true;
				}else{
					editTextValor.setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.holo_red_dark ));
					valid = false;
				}
			}
		});

		getHistoryOfPhysicalVariavelForClient();
	}

	/**
	 * Empties the shared history list and notifies any adapter so old rows vanish at once. It then
	 * requests the rows for currentField and numSocio. The adapter is created on the first
	 * successful load and only notified after that.
	 */
	public void getHistoryOfPhysicalVariavelForClient(){

		registers.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		//mostrar dialogo de loading
		try {
			// Reuses a dialog still open from the field-list load instead of stacking a second
			// one.
			if(!progressDialog.isShowing()) {
				progressDialog = ProgressDialog.show(this, "", getString(R.string.physical_evaluation_4));
			}
		}
		catch (Exception ignored) {}

		RequestParams params = new RequestParams();

		//parametros
		params.put("fk_idVariaveisAvaliacaoFisica", currentField.idVariaveisAvaliacaoFisica);
		params.put("fk_numSocio", numSocio);

		RestClient.get("apiPhysicalEvaluation.php?method=getHistoryOfPhysicalVariavelForClient", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				progressDialog.dismiss();

				String stringResponse = "";
				try {
					stringResponse = new String(response, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				try {
					JSONObject jsonResponse = new JSONObject(stringResponse);
					Integer res = jsonResponse.getInt("successGetHistoryOfPhysicalVariavelForClient");
					if (res == 1) { // sucesso
						JSONArray getHistoryOfPhysicalVariavelForClient = jsonResponse.getJSONArray("getHistoryOfPhysicalVariavelForClient");
						for (int i = 0; i < getHistoryOfPhysicalVariavelForClient.length(); i++) {
							JSONObject row = getHistoryOfPhysicalVariavelForClient.getJSONObject(i);
							try {
								// The editar value must be the string 1 for the member to edit a
								// row; any other value makes the row read-only. A date that does
								// not fit the database pattern throws ParseException, which skips
								// only that row.
								registers.add(new PhysicalEvaluationFieldRegister(row.getInt("idResposta"), currentField, row.getString("resposta"), simpleDateFormatDataBase.parse(row.getString("dataRegisto")), row.getString("nickname"), row.getString("editar").equals("1") ));
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}

						// The adapter reads registers directly, so later loads only need a
						// notification.
						if (adapter == null) {
							adapter = new CustomHistoryAdapter();
							listViewHistoricByParameter.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}

					} else {
						if (jsonResponse.has("message")) {
							showAlertDialogMessage(jsonResponse.getString("title"), jsonResponse.getString("message") );
						}else{
							showAlertDialogMessage(getString(R.string.physical_evaluation_2),getString(R.string.physical_evaluation_5));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showAlertDialogMessage(getString(R.string.physical_evaluation_2),getString(R.string.physical_evaluation_5));
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				progressDialog.dismiss();
				showAlertDialogMessage(getString(R.string.physical_evaluation_2),getString(R.string.physical_evaluation_5));
			}
		});
	}

	/**
	 * When valid is false and value is set, only a warning is shown and nothing is sent. Otherwise
	 * it posts value for currentField and numSocio as JSON, adding the answer id when an edit set
	 * one. On a success flag of 1 it reloads the history and sets reload; any other outcome only
	 * shows a toast.
	 */
	public void save() {

		if(!valid && value != null){
			showAlertDialogMessage("",getString(R.string.physical_evaluation_6));
		} else {
			valid = false;
			// Clearing the box fires the watcher with empty text, which sets valid again according
			// to whether an empty string matches the regex.
			editTextValor.setText("");

			try {
				progressDialog = ProgressDialog.show(this, "", getString(R.string.saving));
			}
			catch (Exception ignored) {}

			JSONObject jsonInput = new JSONObject();
			try {

				jsonInput.put("fk_idVariaveisAvaliacaoFisica", currentField.idVariaveisAvaliacaoFisica);

				if(idRespostasAvaliacaoFisicaClientes != null){
					jsonInput.put("idRespostasAvaliacaoFisicaClientes", idRespostasAvaliacaoFisicaClientes);
				}
				// Cleared whether or not it was set, so an edit id never carries over into the
				// next save from the main button.
				idRespostasAvaliacaoFisicaClientes = null;

				jsonInput.put("fk_numSocio", numSocio);

				jsonInput.put("resposta", value);
				value = null;
			} catch (JSONException e) {
				e.printStackTrace();
			}

			StringEntity s = new StringEntity(jsonInput.toString(), "UTF-8");

			SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
			// The token is read again here because save can run long after the field list request.
			RestClient.currentToken= prefs.getString("accessToken","accessToken");

			RestClient.postJson(getApplicationContext(), Constants.BASE_URL, "apiPhysicalEvaluation.php?method=addOrUpdatePhysicalEvaluationRegisterByClient", s, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {

					progressDialog.dismiss();

					String stringResponse = "";
					try {
						stringResponse = new String(response, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					try {
						JSONObject jsonResponse = new JSONObject(stringResponse);
						// This flag is read as a string and parsed, unlike the integer flags of
						// the two GET calls; a non-numeric value throws and shows the
						// no-communication toast.
						int res = Integer.parseInt(jsonResponse.getString("successAddPhysicalEvaluationRegistByClient"));
						if (res == 1) {
							if (jsonResponse.has("message")) {
								Toast.makeText(VirtualGymInsertPhysicalEvaluationData.this, jsonResponse.getString("title") + "\n" + jsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
							}
							getHistoryOfPhysicalVariavelForClient();
							// Records that data changed, so finishAtivity tells the caller to
							// refresh.
							reload = true;
						} else {
							if (jsonResponse.has("message")) {
								Toast.makeText(VirtualGymInsertPhysicalEvaluationData.this, jsonResponse.getString("title") + "\n" + jsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(VirtualGymInsertPhysicalEvaluationData.this, getString(R.string.no_comunication_message), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
					progressDialog.dismiss();
					Toast.makeText(VirtualGymInsertPhysicalEvaluationData.this, getString(R.string.no_comunication_message), Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	/**
	 * Shows a modal alert whose Ok button only closes it.
	 */
	private void showAlertDialogMessage(String title, String message){
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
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
	 * Holds a row's subviews in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView textViewDateOfRegist;
		TextView textViewDateOfRegistYear;
		TextView textViewValueOfRegist;
		TextView textViewProf;
		ImageView imageViewEditRegist;
		ImageView imageViewShareRegist;
	}

	/**
	 * Binds registers to the history list. Each row gets a translucent background whose alpha
	 * steps between 90 and 50 percent by position, cached per position so scrolling keeps each
	 * colour. Editable rows show an edit icon that opens an update dialog.
	 */
	class CustomHistoryAdapter extends BaseAdapter {

		private boolean isUp = true;
		int startValueColor = 90;
		int endValueColor = 50;
		/**
		 * Alpha percentage of the most recently coloured new row; isUp says whether the next step
		 * adds or subtracts sumValueColor.
		 */
		int valueColor = startValueColor;
		int sumValueColor = 20;

		private Context context = VirtualGymInsertPhysicalEvaluationData.this;
		/**
		 * The same list object as the activity's registers, so refills of that list show here
		 * after notifyDataSetChanged.
		 */
		private List<PhysicalEvaluationFieldRegister> items = VirtualGymInsertPhysicalEvaluationData.this.registers;
		private LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		private HashMap<Integer, String> arrayOfColor = new HashMap<>();

		private CustomHistoryAdapter() {}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public PhysicalEvaluationFieldRegister getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PhysicalEvaluationFieldRegister item = items.get(position);

			ViewHolder listViewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_list_historic_by_parameter, parent, false);
				listViewHolder = new ViewHolder();
				listViewHolder.textViewDateOfRegist = (TextView) convertView.findViewById(R.id.textViewDateOfRegist);
				listViewHolder.textViewValueOfRegist = (TextView) convertView.findViewById(R.id.textViewValueOfRegist);
				listViewHolder.textViewDateOfRegistYear = (TextView) convertView.findViewById(R.id.textViewDateOfRegistYear);
				listViewHolder.textViewProf = (TextView) convertView.findViewById(R.id.textViewProf);
				listViewHolder.imageViewEditRegist = (ImageView) convertView.findViewById(R.id.imageViewEditRegist);
				listViewHolder.imageViewShareRegist = (ImageView) convertView.findViewById(R.id.imageViewShareRegist);

				convertView.setTag(listViewHolder);
			} else {
				listViewHolder = (ViewHolder) convertView.getTag();
			}

			// Cache keys are one-based positions.
			int positionValue = position+1;
			if (!arrayOfColor.containsKey(positionValue)) {

				// Direction flips at the bounds, and the first position keeps the start value.
				// Trace: position 1 stays at 90, 2 drops to 70, 3 to 50, 4 rises to 70, 5 to 90,
				// and 6 drops to 70. Steps follow the order in which positions are first drawn,
				// not their index.
				if(valueColor == startValueColor){
					isUp = false;
				}else{
					if(valueColor == endValueColor){
						isUp = true;
					}
				}

				if(isUp == true && positionValue != 1){
					valueColor+=sumValueColor;
				}else{
					if(isUp == false && positionValue != 1){
						valueColor-=sumValueColor;
					}
				}

				// The percentage becomes an alpha byte: 90 gives 229.5, rounded to 230, hex e6; 70
				// gives 179 (b3); 50 gives 128 (80). Values never fall below 50, so the hex always
				// has two digits.
				float floatColor = (float)(valueColor/100.0*255.0);
				int decimalColor = Math.round(floatColor);
				String hexaColor = Integer.toHexString(decimalColor);
				String colorStr = context.getResources().getString(R.string.gymColor);
				// The alpha hex goes after #, followed by the gymColor resource, so that resource
				// must supply the six RGB digits of Color.parseColor's #AARRGGBB form.
				String hexaColorParse = "#"+hexaColor+colorStr;
				hexaColorParse = hexaColorParse.toUpperCase();
				convertView.setBackgroundColor(Color.parseColor(hexaColorParse));
				arrayOfColor.put(positionValue,hexaColorParse);
			}else{
				String value = arrayOfColor.get(positionValue);
				convertView.setBackgroundColor(Color.parseColor(value));
			}

			listViewHolder.imageViewShareRegist.setVisibility(View.GONE);

			// The edit icon and its listener are set or cleared on every bind, because a recycled
			// row may have shown a different register.
			if(item.editable){
				listViewHolder.imageViewEditRegist.setVisibility(View.VISIBLE);
				setUpdateListener(item, listViewHolder.imageViewEditRegist);
			}else{
				listViewHolder.imageViewEditRegist.setVisibility(View.GONE);
				listViewHolder.imageViewEditRegist.setOnClickListener(null);
			}

			listViewHolder.textViewDateOfRegist.setText(simpleDateFormatDisplay.format(item.date));
			listViewHolder.textViewDateOfRegistYear.setText(simpleDateFormatDisplayYear.format(item.date));
			listViewHolder.textViewValueOfRegist.setText(item.register+" "+item.field.abreviatura);

			listViewHolder.textViewProf.setVisibility(View.VISIBLE);
			// A blank author name, or the literal text null, shows R.string.own_label instead.
			if(item.prof.equals("") || item.prof.equals("null")){
				listViewHolder.textViewProf.setText(R.string.own_label);
			}else{
				listViewHolder.textViewProf.setText(item.prof);
			}

			listViewHolder.imageViewShareRegist.setVisibility(View.GONE);

			return convertView;
		}

		/**
		 * Opens a dialog prefilled with the row's value, using the same keyboard choice and regex
		 * colouring as the main input but with the row's own field. Update copies the row's answer
		 * id and the typed text into the activity's shared state and calls save. An edit therefore
		 * goes through the same validation and request path as a new value.
		 */
		public void setUpdateListener(final PhysicalEvaluationFieldRegister item, ImageView imageViewEditRegist) {
			imageViewEditRegist.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(context);

					alertDialog.setTitle(R.string.physical_evaluation_7);
					alertDialog.setMessage(R.string.physical_evaluation_8);

					final EditText input = new EditText(context);
					input.setText(item.register);

					final String tipoResposta = item.field.unidadeRespostaDescricao;
					final String regex =  item.field.regex;

					if(tipoResposta.equals("FLOAT") || tipoResposta.equals("FLOAT_IOS") || tipoResposta.equals("DOUBLE")) {
						input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					}else{
						if(tipoResposta.equals("INT")){
							input.setInputType(InputType.TYPE_CLASS_NUMBER);
						}else{
							input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
						}
					}

					input.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}

						@Override
						public void afterTextChanged(Editable con) {
							if(con.toString().matches(regex)){
								input.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whiteColorLetters));
								// This watcher writes the activity-wide valid flag that save
								// reads.
								valid = true;
							}else{
								input.setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.holo_red_dark ));
								valid = false;
							}
						}
					});

					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					input.setLayoutParams(lp);

					alertDialog.setView(input);

					alertDialog.setPositiveButton(R.string.update,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Setting the answer id makes save include it in the request.
									idRespostasAvaliacaoFisicaClientes = item.idRespostasAvaliacaoFisicaClientes;
									value = input.getText().toString();

									save();
								}
							});

					alertDialog.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});

					alertDialog.show();
				}
			});
		}
	}

	/**
	 * One history entry with its field, its server answer id, the answer text, the parsed record
	 * date, the author name and whether the member may edit it.
	 */
	class PhysicalEvaluationFieldRegister {

		PhysicalEvaluationField field;
		Integer idRespostasAvaliacaoFisicaClientes;
		String register;
		Date date;
		String prof;
		Boolean editable;

		public PhysicalEvaluationFieldRegister(Integer idRespostasAvaliacaoFisicaClientes, PhysicalEvaluationField field, String register, Date date, String prof, Boolean editable) {
			this.field = field;
			this.idRespostasAvaliacaoFisicaClientes = idRespostasAvaliacaoFisicaClientes;
			this.register = register;
			this.date = date;
			this.prof = prof;
			this.editable = editable;
		}

	}

	/**
	 * Field definition from the server: unidadeRespostaDescricao picks the keyboard type, regex is
	 * matched against the whole input, and abreviatura is appended to values in the history list.
	 */
	class PhysicalEvaluationField {

		Integer idVariaveisAvaliacaoFisica;
		String descricao;
		Integer fk_idTipoPergunta;
		String unidadeRespostaDescricao;
		String regex;
		String abreviatura;

		public PhysicalEvaluationField(Integer idVariaveisAvaliacaoFisica, String descricao, Integer fk_idTipoPergunta, String unidadeRespostaDescricao, String regex, String abreviatura) {
			this.idVariaveisAvaliacaoFisica = idVariaveisAvaliacaoFisica;
			this.descricao = descricao;
			this.fk_idTipoPergunta = fk_idTipoPergunta;
			this.unidadeRespostaDescricao = unidadeRespostaDescricao;
			this.regex = regex;
			this.abreviatura = abreviatura;

		}

	}

}
