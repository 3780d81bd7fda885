/*
 * Shows a gym member's training plan and lets the member pick which weekdays they train.
 * onCreateView inflates the layout and calls importarAssets, which binds the views, builds the day
 * grid and starts loading the saved days from the server. It then fills the plan fields and
 * body-fat indicator from the "com.virtualgym" shared preferences. Tapping the save button posts
 * the grid's selection back. Both requests share one progress dialog. If the server answers with a
 * non-2xx "status", the fragment registers as a token observer and remembers which request to
 * repeat, and onTokenChange replays that request once a new token arrives.
 */
package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtualGymTrainingDataActivity extends Fragment implements TokenObserver
{
	/**
	 * Views bound in importarAssets. They are only valid after onCreateView has run, and every
	 * other method here writes to them.
	 */
	private TextView programaTreino, metodoTreino, modoAplicacao, frequenciaTreino, tipoTrabalhoMuscular, MG_ideal, MG_atual, observacoesTreino, professor, intensidade;
	private LinearLayout linearLayoutIntens, linearLayoutMetodoTreino, linearLayoutModo, linearLayoutTrabalho;
	private ImageView iconMG;
	private GridView gridViewDaysOfTraining;
	private Button buttonSaveTrainDays;

	/**
	 * Shared by the fetch and save requests. Each call to ProgressDialog.show replaces the
	 * reference, so callbacks dismiss whichever dialog was shown last.
	 */
	ProgressDialog progressDialog;

	private Subject mAccessTokenUtilities; // Obejto do padrao observer para notificar mudancas no access token
	/**
	 * Holds 1 after a failed fetch and 2 after a failed save. onTokenChange reads it to pick the
	 * request to repeat, then resets it to null.
	 */
	private Integer requestToReload = null; // Identificar o request para ser repetido quando o access token for alterado
	/**
	 * Backs the weekday grid. It holds a reference to the same days list, so changes made to Day
	 * objects here show up after notifyDataSetChanged.
	 */
	private CustomGridAdapter customGridAdapter;
	private ArrayList<Day> days;

	private int hline = 0;

	/**
	 * Must run before anything else touches the fields, because it binds them. It also wires the
	 * save button, sizes the grid and triggers the first server fetch, so by the time onCreateView
	 * fills the plan fields, the fetch is already in flight.
	 */
	public void importarAssets(View v)
	{
		programaTreino = (TextView) v.findViewById(R.id.programaTreinoTextView);
		metodoTreino = (TextView) v.findViewById(R.id.metodoTreinoTextView);
		modoAplicacao = (TextView) v.findViewById(R.id.modoAplicacaoTextView);
		tipoTrabalhoMuscular = (TextView) v.findViewById(R.id.tipoTrabalhoMuscularTextView);
		intensidade = (TextView) v.findViewById(R.id.intensidadeTextView);
		MG_atual = (TextView) v.findViewById(R.id.MG_atualTextView);
		MG_ideal = (TextView) v.findViewById(R.id.MG_idealTextView);
		iconMG = (ImageView) v.findViewById(R.id.iconMG_ImageView);
		frequenciaTreino = (TextView) v.findViewById(R.id.frequenciaTextView);
		observacoesTreino = (TextView) v.findViewById(R.id.observacoesTextView);
		professor = (TextView) v.findViewById(R.id.professorTextView);

		linearLayoutMetodoTreino = (LinearLayout) v.findViewById(R.id.linearLayoutMetodoTreino);
		linearLayoutModo = (LinearLayout) v.findViewById(R.id.linearLayoutModo);
		linearLayoutTrabalho = (LinearLayout) v.findViewById(R.id.linearLayoutTrabalho);
		linearLayoutIntens = (LinearLayout) v.findViewById(R.id.linearLayoutIntens);

		buttonSaveTrainDays = (Button) v.findViewById(R.id.buttonSaveTrainDays);

		buttonSaveTrainDays.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				saveTrainDays();
			}
		});

		// Bounds must be set explicitly because setCompoundDrawables, unlike the
		// WithIntrinsicBounds variant, draws the drawable at whatever bounds it already has.
		Drawable d = getContext().getResources().getDrawable(R.drawable.update_list);
		d.setBounds(0, 0, dp2px(20), dp2px(20));
		buttonSaveTrainDays.setCompoundDrawables(d, null, null, null);
		buttonSaveTrainDays.setCompoundDrawablePadding(dp2px(3));

		gridViewDaysOfTraining = (GridView) v.findViewById(R.id.gridViewDaysOfTraining);
		// frequenciaTreino was bound above, so the frequency label starts at "0" plus the per-week
		// suffix until the fetch reports real data.
		setFrequenciaTreino(0);
		final int ncols = 3;
		gridViewDaysOfTraining.setNumColumns(ncols);

		days = new ArrayList<Day>();

		// The code later indexes 0 through 7, so WEEK_DAYS must supply at least eight names, with
		// the all-days label first.
		for (String nameDay : ConstantsNew.WEEK_DAYS) {
			days.add(new Day(nameDay, false));
		}

		// Rounds the row count up. For example, eight entries in three columns give 8 / 3 = 2 with
		// remainder 2, which becomes 3 rows.
		int nLines = days.size() / ncols;
		nLines = (days.size() % ncols > 0) ? ++nLines : nLines;

		customGridAdapter = new CustomGridAdapter(getContext(), days);
		gridViewDaysOfTraining.setAdapter(customGridAdapter);

		// The cast requires the grid's parent to be a LinearLayout. The grid is measured
		// unconstrained to get one row's height, then made tall enough to show every row without
		// its own scrolling, plus 10 px of slack.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridViewDaysOfTraining.getLayoutParams();
		gridViewDaysOfTraining.measure(0, 0);
		params.height = gridViewDaysOfTraining.getMeasuredHeight() * nLines + 10;
		gridViewDaysOfTraining.setLayoutParams(params);

		getAllTrainningDays();
	}

	/**
	 * Converts dp to pixels with rounding. At density 1.5, 20 dp gives 20 * 1.5 + 0.5 = 30.5,
	 * which truncates to 30 px. At density 2.0, 3 dp gives 6.5, which truncates to 6.
	 */
	protected int dp2px(int dp)
	{
		float scale = getContext().getResources().getDisplayMetrics().density;
		return ((int) (dp * scale + 0.5f));
	}

	/**
	 * Loads the member's saved training days, identified by "numSocio" from preferences, and marks
	 * them in the grid. The save button stays disabled while the request runs, so a save cannot
	 * send the still-unloaded default selection.
	 */
	public void getAllTrainningDays()
	{
		// Show progress
		progressDialog = ProgressDialog.show(getActivity(), "Aguarde!", "Estamos a carregar informações...");

		buttonSaveTrainDays.setEnabled(false);

		// Prepare for the request
		RequestParams params = new RequestParams();
		SharedPreferences prefs = getContext().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
		String numSocio = prefs.getString("numSocio", "");

		params.put("numSocio", numSocio);

		// The client reads its token from this static field. When no token is stored, the literal
		// "accessToken" is sent in its place.
		RestClient.currentToken = getContext().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

		RestClient.get("api.php?method=getAllTrainningDaysOfClient", params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{
				// The dialog is dismissed before the status check, so the token refresh below
				// receives an already dismissed dialog.
				progressDialog.dismiss();
				buttonSaveTrainDays.setEnabled(true);
				String stringResponse = "";

				try {
					// If decoding fails, stringResponse stays empty, and the JSONObject
					// constructor below throws, which leads to the generic error alert.
					stringResponse = new String(response, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				try {
					JSONObject jsonResponse = new JSONObject(stringResponse);

					try {
						// A "status" outside 200 to 299 is treated as an access token problem. The
						// fragment subscribes to token changes and asks for a new token, and
						// onTokenChange later repeats this fetch because requestToReload is 1.
						if (jsonResponse.has("status") && (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299)) {
							mAccessTokenUtilities = AccessTokenUtilities.getInstance();

							mAccessTokenUtilities.registerObserver(VirtualGymTrainingDataActivity.this); // Registar este fragmento como observador
							requestToReload = 1; // Flag para o request a ser reenviado esta a 1
							((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog); // Iniciar o processo de atualizacao do access token
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// A missing success key or message throws JSONException, which the outer catch
					// turns into the generic error alert.
					Integer res = jsonResponse.getInt("successGetAllTrainningDaysOfClient");
					String message = jsonResponse.getString("message");

					if (res.intValue() == 1) {
						JSONObject getAllTrainningDaysOfClient = jsonResponse.getJSONObject("getAllTrainningDaysOfClient");


						// The server reports each weekday as the string "1" when selected. Any
						// other value clears that day.
						days.get(1).selected = getAllTrainningDaysOfClient.getString("seg").equals("1");
						days.get(2).selected = getAllTrainningDaysOfClient.getString("ter").equals("1");
						days.get(3).selected = getAllTrainningDaysOfClient.getString("qua").equals("1");
						days.get(4).selected = getAllTrainningDaysOfClient.getString("qui").equals("1");
						days.get(5).selected = getAllTrainningDaysOfClient.getString("sex").equals("1");
						days.get(6).selected = getAllTrainningDaysOfClient.getString("sab").equals("1");
						days.get(7).selected = getAllTrainningDaysOfClient.getString("dom").equals("1");

						int i = 0;
						int n = 0;

						for (Day day : days)
						{
							if (i != 0 && day.selected == true) {
								n++;
							}

							i++;
						}

						setFrequenciaTreino(n);

						if (n == 7) {
							days.get(0).selected = true;
						}

						customGridAdapter.notifyDataSetChanged();
					} else {
						showAlertDialogMessage("", message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showAlertDialogMessage("", "Lamentamos, mas não foi possivel obter os dias de treino.");
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable)
			{
				// The save button is not re-enabled on this path.
				showAlertDialogMessage("", "Lamentamos, mas não foi possivel obter os dias de treino.");
				progressDialog.dismiss();
			}
		});
	}

	public void saveTrainDays()
	{
		// Show progress
		progressDialog = ProgressDialog.show(getActivity(), "Aguarde!", "A atualizar os dias de treino...");

		JSONObject jsonInput = new JSONObject();

		try {
			jsonInput.put("seg", days.get(1).selected ? 1 : 0);
			jsonInput.put("ter", days.get(2).selected ? 1 : 0);
			jsonInput.put("qua", days.get(3).selected ? 1 : 0);
			jsonInput.put("qui", days.get(4).selected ? 1 : 0);
			jsonInput.put("sex", days.get(5).selected ? 1 : 0);
			jsonInput.put("sab", days.get(6).selected ? 1 : 0);
			jsonInput.put("dom", days.get(7).selected ? 1 : 0);
			String numSocio = getContext().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("numSocio", "");
			jsonInput.put("numSocio", numSocio);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The entity is built even if a put above failed, in which case it carries only the keys
		// added before the exception.
		StringEntity entity = new StringEntity(jsonInput.toString(), "UTF-8");
		RestClient.currentToken = getContext().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
		RestClient.postJson(getContext(), Constants.BASE_URL, "api.php?method=updateTrainningDaysOfClient", entity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{
				progressDialog.dismiss();
				String stringResponse = "";

				try
				{
					stringResponse = new String(response, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				try {
					JSONObject jsonResponse = new JSONObject(stringResponse);

					// Same token-expiry handling as the fetch, but requestToReload is 2, so
					// onTokenChange repeats the save with whatever selection the grid holds at
					// that time.
					if (jsonResponse.has("status") && (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299)) {
						mAccessTokenUtilities = AccessTokenUtilities.getInstance();

						mAccessTokenUtilities.registerObserver(VirtualGymTrainingDataActivity.this); // Registar este fragmento como observador
						requestToReload = 2; // Flag para o request a ser reenviado esta a 2
						((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog); // Iniciar o processo de atualizacao do access token
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try
				{
					JSONObject jsonResponse = new JSONObject(stringResponse);
					// The parsed value is discarded. The call only ensures the field exists and is
					// numeric, since a missing field or a NumberFormatException drops into the
					// catch below and shows the generic failure message.
					Integer.parseInt(jsonResponse.getString("successUpdateTrainningDaysOfClient"));
					String title = jsonResponse.getString("title");
					String message = jsonResponse.getString("message");

					// The server's own title and message are shown whether the update succeeded or
					// not, because success is not checked beyond parsing.
					showAlertDialogMessage(title, message);
				} catch (Exception e) {
					e.printStackTrace();

					showAlertDialogMessage("", "Lamentamos mas não foi possível atualizar os seus dias de treino!");
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				showAlertDialogMessage("", "Lamentamos mas não foi possível atualizar os seus dias de treino!");
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * Prefixes the count to the label_per_week string, for example 3 becomes "3" followed by that
	 * label. It is called by the fetch, by importarAssets and by the adapter whenever the
	 * selection changes.
	 */
	public void setFrequenciaTreino(int n)
	{
		frequenciaTreino.setText(String.format("%s%s", String.valueOf(n), getContext().getString(R.string.label_per_week)));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// inflate the layout for this fragment
		View v = inflater.inflate(R.layout.training_data, container, false);

		// Binding happens first because the preference handling below writes into the views.
		importarAssets(v);

		SharedPreferences prefs = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

		// Plan data is shown only when both plan keys exist. "ownOlanData" selects a reduced
		// layout that hides the method, mode, work-type, intensity and teacher rows.
		if ((prefs.contains("numEsquema") && prefs.contains("id_planoTreino"))) {
			if (prefs.contains("ownOlanData")) {
				programaTreino.setText(prefs.getString("programaTreino", ""));
				linearLayoutMetodoTreino.setVisibility(LinearLayout.GONE);
				linearLayoutModo.setVisibility(LinearLayout.GONE);
				linearLayoutTrabalho.setVisibility(LinearLayout.GONE);
				linearLayoutIntens.setVisibility(LinearLayout.GONE);
				MG_atual.setText(prefs.getString("massa_gorda", "") + " %");
				observacoesTreino.setText(prefs.getString("observacoesTreino", ""));

				View linearLayoutProf = v.findViewById(R.id.linearLayoutProf);

				linearLayoutProf.setVisibility(View.GONE);
			} else {
				// Preencher campos com dados do treino
				programaTreino.setText(prefs.getString("programaTreino", ""));
				metodoTreino.setText(prefs.getString("metodoTreino", ""));
				modoAplicacao.setText(prefs.getString("modoAplicacao", ""));
				tipoTrabalhoMuscular.setText(prefs.getString("tipoTrabalhoMuscular", ""));
				intensidade.setText(prefs.getString("intensidade", ""));
				MG_atual.setText(prefs.getString("massa_gorda", "") + " %   ");
				observacoesTreino.setText(prefs.getString("observacoesTreino", ""));
				professor.setText(prefs.getString("professor", ""));
			}

			// Dados para atribuir a massa gorda
			String massa_gorda = prefs.getString("massa_gorda", "");
			// Integer.parseInt throws if "idade" is absent or not numeric, because the default
			// here is the empty string.
			int idade = Integer.parseInt(prefs.getString("idade", ""));
			String sexo = prefs.getString("sexo", "");

			// Colours the body-fat icon and fills the ideal range. It may also replace the
			// MG_atual text set above with "---".
			atribuirMassaGordaIdeal(massa_gorda, idade, sexo);
		} else {
			showAlertDialogMessage("Sem dados do treino.", "Lamentamos mas, de momento, não possui dados do treino.");

			programaTreino.setText(R.string.not_available_label);
			metodoTreino.setText(R.string.not_available_label);
			modoAplicacao.setText(R.string.not_available_label);
			tipoTrabalhoMuscular.setText(R.string.not_available_label);
			intensidade.setText(R.string.not_available_label);
			MG_atual.setText(R.string.not_available_label);
			// The fetch started in importarAssets may later overwrite this label with a count.
			frequenciaTreino.setText(R.string.not_available_label);
			observacoesTreino.setText(R.string.not_available_label);
			professor.setText(R.string.not_available_label);
		}

		return v;
	}

	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// get the drawable
		Drawable drawable = ((MainActivity) getActivity()).getDelegate().getDrawerToggleDelegate().getThemeUpIndicator();

		// apply a custom indicator arrow
		ActionBar ab = ((MainActivity) getActivity()).getSupportActionBar();
		ab.setHomeAsUpIndicator(drawable);
	}

	/**
	 * Shows a one-button alert. The button handler does nothing because AlertDialog dismisses
	 * itself when a button is pressed. An empty title is passed by callers that only need a
	 * message.
	 */
	public void showAlertDialogMessage(String title, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(message);

		// add a button
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				return;
			}
		});

		builder.setIcon(android.R.drawable.ic_dialog_alert);

		// create and show the alert dialog
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Picks an ideal body-fat range and an icon colour from sex, age and the current percentage.
	 * "---", "null", empty or null values mark missing data and show "---". Any other text must
	 * parse as a float. Sex "M" in any case uses the male table and every other value uses the
	 * female one. Age bands are under 26, 26 to 35, 36 to 45, 46 to 55 and above. Within a band,
	 * the icon goes blue, green, yellow, orange or red as the value passes each threshold.
	 */
	public void atribuirMassaGordaIdeal(String massa_gorda, int idade, String sexo)
	{
		if (massa_gorda == null || massa_gorda.isEmpty() || massa_gorda.equalsIgnoreCase("---") || massa_gorda.equalsIgnoreCase("null")) {
			MG_atual.setText("---");
			return;
		}

		// The comparisons below are on floats, so the integer ranges in the branch comments are
		// approximate. For example, 10.5 is above 10 and lands in the second branch.
		float val_MG_atual = Float.parseFloat(massa_gorda);

		if (sexo.equalsIgnoreCase("M")) {
			if (idade < 26) {
				MG_ideal.setText("14 - 16%");

				// MUITO MAGRO

				if (val_MG_atual <= 10)// 0-10
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_blue));
				} // NORMAL
				else if (val_MG_atual <= 16)//11-16
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_green));
				} // ACIMA
				else if (val_MG_atual <= 20)//17-20
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_yellow));
				} else if (val_MG_atual <= 24)// 21-24
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_orange));
				} // MUITO ACIMA
				else// > 24
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_red));
				}
			} // 26-35
			else if (idade < 36) {
				// Example: a 30-year-old man at 21.5 gets "19 - 20%" and, being above 20 but at
				// most 22, the yellow icon.
				MG_ideal.setText("19 - 20%");

				if (val_MG_atual <= 15)// 0-15
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_blue));
				} // NORMAL
				else if (val_MG_atual <= 20)//16-20
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_green));
				} // ACIMA
				else if (val_MG_atual <= 22)//21-22
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_yellow));
				} else if (val_MG_atual <= 24)//23-24
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_orange));
				} // MUITO ACIMA
				else {
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_red));
				}
			} // 36-45
			else if (idade < 46) {
				MG_ideal.setText("22 - 23%");

				if (val_MG_atual <= 18)// 0-18
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_blue));
				} // NORMAL
				else if (val_MG_atual <= 23)//19-23
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_green));
				} // ACIMA
				else if (val_MG_atual <= 25)//24-25
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_yellow));
				} else if (val_MG_atual <= 29)//26-29
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_orange));
				} // MUITO ACIMA
				else {
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_red));
				}
			}   // 46-55
			else if (idade < 56) {
				MG_ideal.setText("24 - 25%");

				if (val_MG_atual <= 20)// 0-20
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_blue));
				} // NORMAL
				else if (val_MG_atual <= 25)//21-25
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_green));
				} // ACIMA
				else if (val_MG_atual <= 27)//26-27
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_yellow));
				} else if (val_MG_atual <= 30)//28-30
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_orange));
				} // MUITO ACIMA
				else {
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_red));
				}
			} // > 55
			else {
				// This shows the same ideal text as the 46 to 55 band, but the blue threshold is
				// 21 instead of 20.
				MG_ideal.setText("24 - 25%");

				if (val_MG_atual <= 21)// 0-21
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_blue));
				} // NORMAL
				else if (val_MG_atual <= 25)//22-25
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_green));
				} // ACIMA
				else if (val_MG_atual <= 27)//26-27
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_yellow));
				} else if (val_MG_atual <= 30)//28-30
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_orange));
				} // MUITO ACIMA
				else {
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_red));
				}
			}
		} else //MULHERES
		{
			// Example: a 40-year-old woman at 30 falls in the band below 46. Since 30 is above 29
			// and at most 32, she gets the yellow icon.
			if (idade < 26) {
				MG_ideal.setText("23 - 25%");

				if (val_MG_atual <= 19)// 0-19
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_blue));
				} // NORMAL
				else if (val_MG_atual <= 25)//20-25
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_green));
				} // ACIMA
				else if (val_MG_atual <= 28)//26-28
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_yellow));
				} else if (val_MG_atual <= 31)//29-31
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_orange));
				} // MUITO ACIMA
				else// > 31
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_red));
				}
			} // 26-35
			else if (idade < 36) {
				MG_ideal.setText("24 - 25%");

				if (val_MG_atual <= 20)// 0-20
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_blue));
				} // NORMAL
				else if (val_MG_atual <= 25)//21-25
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_green));
				} // ACIMA
				else if (val_MG_atual <= 29)//26-29
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_yellow));
				} else if (val_MG_atual <= 33)//30-33
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_orange));
				} // MUITO ACIMA
				else// > 33
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_red));
				}
			} // 36-45
			else if (idade < 46) {
				MG_ideal.setText("27 - 29%");

				if (val_MG_atual <= 23)// 0-23
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_blue));
				} // NORMAL
				else if (val_MG_atual <= 29)//24-29
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_green));
				} // ACIMA
				else if (val_MG_atual <= 32)//30-32
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_yellow));
				} else if (val_MG_atual <= 36)//33-36
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_orange));
				} // MUITO ACIMA
				else// > 36
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_red));
				}
			}   // 46-55
			else if (idade < 56) {
				MG_ideal.setText("29 - 31%");

				if (val_MG_atual <= 25)// 0-25
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_blue));
				} // NORMAL
				else if (val_MG_atual <= 31)//26-31
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_green));
				} // ACIMA
				else if (val_MG_atual <= 34)//32-34
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_yellow));
				} else if (val_MG_atual <= 38)//35-38
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_orange));
				} // MUITO ACIMA
				else// > 38
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_red));
				}
			} // > 55
			else {
				MG_ideal.setText("30 - 32%");

				if (val_MG_atual <= 26)// 0-26
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_blue));
				} // NORMAL
				else if (val_MG_atual <= 32)//27-32
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_green));
				} // ACIMA
				else if (val_MG_atual <= 35)//33-35
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_yellow));
				} else if (val_MG_atual <= 38)//36-38
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_orange));
				} // MUITO ACIMA
				else// > 38
				{
					iconMG.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_imc_red));
				}
			}
		}
	}

	/**
	 * Opens the notes in a scrollable dialog. Literal backslash-n sequences in the stored text are
	 * turned into real line breaks before display.
	 */
	public void showTextDialogNotes()
	{
		Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.text_dialog);
		dialog.setTitle("Observações");
		ImageView icon = (ImageView) dialog.findViewById(R.id.image);
		icon.setImageResource(R.drawable.icon_notas);

		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(observacoesTreino.getText().toString().replace("\\n", "\n"));
		text.setTextColor(Color.parseColor("#ffffff"));
		text.setMovementMethod(new ScrollingMovementMethod());
		dialog.show();
	}

	/**
	 * Called by the token subject after a refresh. A result of 1 replays the request recorded in
	 * requestToReload and then clears it, and any other result logs the member out through
	 * MainActivity. A replayed request that fails again sets the flag anew and starts another
	 * refresh.
	 */
	@Override
	public void onTokenChange(Integer res) {
		if (res.intValue() == 1) { // Foi gerado um novo token
			if (requestToReload != null) {
				if (requestToReload.intValue() == 1) { // Repetir get dias de treino do aluno
					getAllTrainningDays();
				}

				if (requestToReload.intValue() == 2) { // Repetir save dias de treino
					saveTrainDays();
				}
			}

			requestToReload = null;
		} else { // Logout do aluno
			((MainActivity) getActivity()).logout();
		}
	}

	/**
	 * Caches a grid cell's views in the cell's tag, so recycled cells skip findViewById.
	 */
	private class ViewHolder
	{
		TextView textView;
		CheckBox checkbox;
	}

	/**
	 * Holds one grid entry's label and whether it is ticked. The flag is boxed, and setChecked
	 * unboxes it, so it must not be null. Every Day created here starts as false.
	 */
	private class Day
	{
		String nome;
		Boolean selected;

		private Day(String nome, Boolean selected)
		{
			this.nome = nome;
			this.selected = selected;
		}
	}

	private class CustomGridAdapter extends BaseAdapter
	{
		private Context context;
		private List<Day> listItem;
		private LayoutInflater layoutinflater;

		/**
		 * Keeps the caller's list reference rather than a copy, so the fragment and the adapter
		 * share the same Day objects.
		 */
		private CustomGridAdapter(Context context, List<Day> listItem)
		{
			this.context = context;
			layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.listItem = listItem;
		}

		@Override
		public int getCount()
		{
			return listItem.size();
		}

		@Override
		public Day getItem(int position)
		{
			return listItem.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressLint("SetTextI18n")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final Day item = listItem.get(position);

			final ViewHolder holder;

			// A new cell is inflated and tagged only when no recycled view is offered. Otherwise
			// the holder comes from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutinflater.inflate(R.layout.grid_item_checkbox, parent, false);
				holder.textView = (TextView) convertView.findViewById(R.id.textView);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			holder.textView.setText(item.nome);
			holder.checkbox.setChecked(item.selected);

			// Esconde a checkbox do elemento na posicao 9
			if (position == 9) {
				holder.checkbox.setVisibility(View.GONE);
			}

			// Rebuilt on every bind so it captures this position's item and holder. It is set on
			// both the label and the whole cell, so tapping either one toggles the day.
			View.OnClickListener listener = new View.OnClickListener()
			{
				public void onClick(View v) {
					item.selected = !item.selected;

					holder.checkbox.setChecked(item.selected);

					if (position == 0) { // Todos
						selectAll(item.selected);
					} else {
						if (item.selected == true && listItem.get(0).selected == false) { // Atualizar o Todos conforme os dias selecionados
							listItem.get(0).selected = checkIfAllSelected();

							notifyDataSetChanged();
						} else if (item.selected == false && listItem.get(0).selected == true) { // Atualizar o Todos para false
							listItem.get(0).selected = false;

							notifyDataSetChanged();
						}

						countSelectedDays();
					}
				}
			};

			holder.textView.setOnClickListener(listener);
			convertView.setOnClickListener(listener);

			return convertView;
		}

		/**
		 * Only indices 1 to 7 are changed, because the caller has already toggled index 0. The
		 * frequency becomes 7 or 0 without recounting.
		 */
		private void selectAll(boolean isChecked) {
			for (int i = 1; i <= 7; i++) {
				listItem.get(i).selected = isChecked;
			}

			if (isChecked) {
				setFrequenciaTreino(7);
			} else {
				setFrequenciaTreino(0);
			}

			notifyDataSetChanged();
		}

		/**
		 * Returns false at the first unticked day among indices 1 to 7, and true when none is
		 * unticked.
		 */
		private Boolean checkIfAllSelected() {
			Boolean checkAll = true;

			for (int i = 1; i <= 7; i++) {
				if (listItem.get(i).selected == false && i != 0) {
					return false;
				}
			}

			return checkAll;
		}

		private void countSelectedDays() {
			int i = 0;
			int n = 0;

			for (Day day : listItem)
			{
				if (i != 0 && day.selected == true) {
					n++;
				}

				i++;
			}

			setFrequenciaTreino(n);
		}
	}
}
