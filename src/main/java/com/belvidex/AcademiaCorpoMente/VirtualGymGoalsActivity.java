/*
 * Shows a member's goals, grouped into one tab per module and filtered by who set the goal (the
 * professional, type 1, or the member, type 2). onCreateView binds the views, starts the load and
 * wires the radio buttons. loadLastGoals reads the member number saved in shared preferences,
 * fetches every goal from the REST API, and turns each JSON row into a ListViewItem. It then
 * builds the tabs once and hands the rows of the selected module to a new adapter. The fields
 * items, arraymodulos, currentIdModulos and fk_idTipoMetas are shared between the network callback
 * and the tab, radio and menu listeners. The history and goal-form screens are opened with one
 * request code, so a reload result from either screen fetches the list again.
 */
package com.belvidex.AcademiaCorpoMente;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.CustomListViewGoalsAdapter;
import com.belvidex.AcademiaCorpoMente.library.MenuTitles;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TokenObserver so that, after an out-of-range "status" reply, the token helper can
 * call onTokenChange once a new token has been requested.
 */
public class VirtualGymGoalsActivity extends Fragment implements TokenObserver
{
	/*******************************************************************/
	/************************* DECLARATIONS ****************************/
	/*******************************************************************/
	private ProgressDialog progressDialog;
	private TabHost tabhost;
	private TabHost.TabSpec ts;
	/**
	 * Every goal from the last load, across all modules and both goal types; it is replaced as a
	 * whole on each successful reply.
	 */
	private List<ListViewItem> items;
	/**
	 * Subset of items for the selected module; it backs the current adapter.
	 */
	private List<ListViewItem> itemsFiltered;
	private ListView lv;
	private TextView txtGoalDescription;
	private String numSocio;
	private CustomListViewGoalsAdapter adapter;
	private String idModulos = "";
	/**
	 * Distinct module ids seen in the last reply, sorted; iniciarTabs uses them to decide which
	 * tabs exist and in what order.
	 */
	private ArrayList<Integer> arraymodulos;
	private View rootView;
	//radiobuttons
	private RadioGroup rg;
	private RadioButton rb1;
	private RadioButton rb2;
	private TextView txtSelectedRadioBtn;
	private int fk_idTipoMetas = 1; //1 prof    2  meu

	//Gerenciamento do token

	private Subject mAccessTokenUtilities;
	private Integer requestToReload = null; 


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// importarAssets must run before loadLastGoals and configRadio, because both use the views
		// it binds.
		rootView = inflater.inflate(R.layout.goals_data, container, false);
	    setHasOptionsMenu(true);
		SharedPreferences prefs = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
		numSocio = prefs.getString("numSocio", "");
		// The list only fills once the asynchronous request in loadLastGoals returns; until then
		// no tabs exist.
		importarAssets(rootView);
		loadLastGoals();
		configRadio();

		// Iniciar primeira tab
		tabhost.setCurrentTab(0);

		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tagId) {
				// Each tag maps to a module id: avaliacaoFisica 1, planoTreino 2, aulasGrupo 4,
				// planoAlimentar 3. That is the same mapping iniciarTabs used to create the tags.
				// currentIdModulos is kept so a reload and the history menu stay on this module.
				if (tagId.equals("avaliacaoFisica")) {
					callCustomGoals("1");
					txtGoalDescription.setText(MenuTitles.title_Avaliacao_Fisica.toUpperCase());
					currentIdModulos = 1;
				}else
					if (tagId.equals("planoTreino")) {
						callCustomGoals("2");
						txtGoalDescription.setText(MenuTitles.title_Plano_Treino.toUpperCase());
						currentIdModulos = 2;
					}else
						if (tagId.equals("aulasGrupo")) {
							callCustomGoals("4");
							txtGoalDescription.setText(MenuTitles.title_Mapa_de_Aulas.toUpperCase());
							currentIdModulos = 4;
						}else
							if (tagId.equals("planoAlimentar")) {
								callCustomGoals("3");
								txtGoalDescription.setText(MenuTitles.title_Plano_Alimentar.toUpperCase());
								currentIdModulos = 3;
							}

			}
		});
		setHasOptionsMenu(true);
		return rootView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
	    // Inflate the menu; this adds items to the action bar if it is present.
	    inflater.inflate(R.menu.physical_condition_menu, menu);
	    // hide options item
	    menu.findItem(R.id.options).setVisible(false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    
	    switch (item.getItemId()) 
	    {
	    	case (R.id.goToHistoric):  
	    		// The history screen receives the selected module id under the extra "idMeta". Its
	    		// reload result is handled in onActivityResult.
	    		Intent intent = new Intent(FacebookSdk.getApplicationContext(), VirtualGymGoalsDetails.class);
	    		intent.putExtra("idMeta", String.valueOf(currentIdModulos));
	    		startActivityForResult(intent, ConstantsNew.OPEN_GOALS_HISTORY.intValue());
	    		break;
	    	default:
	        	break;
	    	}
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Both the history screen and the goal form are started with OPEN_GOALS_HISTORY, so either
		// one returning OPEN_GOALS_HISTORY_RELOAD refetches all goals from the server.
		if (requestCode == ConstantsNew.OPEN_GOALS_HISTORY.intValue() && resultCode == ConstantsNew.OPEN_GOALS_HISTORY_RELOAD.intValue()) 
		{
			loadLastGoals();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void configRadio()
	{
		Drawable respondidaDrawable = ContextCompat.getDrawable(FacebookSdk.getApplicationContext(), R.drawable.client_manager);
		// Icon side is 40dp converted to pixels, minus the padding on both sides. For example, at
		// density 2.0 with a 6px padding, 80 − 12 = 68px square.
		int size = (int) (dp2px(40) - (getResources().getDimension(R.dimen.avf_drawable_padding) * 2));
		respondidaDrawable.setBounds(0, 0, size, size);
		rb1.setCompoundDrawables(respondidaDrawable, null, null, null);
		respondidaDrawable = ContextCompat.getDrawable(FacebookSdk.getApplicationContext(), R.drawable.icon_notification_manager);
		respondidaDrawable.setBounds(0, 0, size, size);
		rb2.setCompoundDrawables(respondidaDrawable, null, null, null);
		txtSelectedRadioBtn.setText(R.string.goals_activity_1);

		// Switching the type only re-filters the adapter already shown. callCustomGoals also
		// passes fk_idTipoMetas to every new adapter, so the choice carries over to other tabs and
		// to reloads.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId)
				{
				case (R.id.radioButtonProf): fk_idTipoMetas = 1; 
					txtSelectedRadioBtn.setText(R.string.goals_activity_1);
				if (adapter != null) adapter.filter(fk_idTipoMetas, true);
				break;
				case (R.id.radioButtonMeu): fk_idTipoMetas = 2; 
					txtSelectedRadioBtn.setText(R.string.goals_activity_2);
				if (adapter != null) adapter.filter(fk_idTipoMetas, true);
				break;
				}
			}
		});
	}

	/**
	 * Applies the tab selector background to each indicator; it is called only after all tabs were
	 * added.
	 */
	private void changetabs(TabWidget tabWidget) 
	{
		for (int i = 0; i < tabWidget.getChildCount(); i++) 
		{
			(tabWidget.getChildAt(i)).setBackgroundResource(R.drawable.selector_tab_host);
		}
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	public void importarAssets(View view){
		tabhost = (TabHost) view.findViewById(R.id.tabHost);
		txtGoalDescription = (TextView) view.findViewById(R.id.textViewGoalDescription);
		lv = (ListView) view.findViewById(R.id.listGoalsListView);
		rg = (RadioGroup)view.findViewById(R.id.radioButtonReference);
		rb1 = (RadioButton)view.findViewById(R.id.radioButtonProf);
		rb2 = (RadioButton)view.findViewById(R.id.radioButtonMeu);
		txtSelectedRadioBtn = (TextView)view.findViewById(R.id.textViewSelectedRadio);
		// A click opens the goal form for that row. The adapter is looked up at click time, so the
		// position refers to the filtered list currently shown.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListViewItem item = (ListViewItem) adapter.getItem(position);
				Intent intent = new Intent(FacebookSdk.getApplicationContext(), VirtualGymInsertGoalActivity.class);
				intent.putExtra("idMetas", Integer.parseInt(item.idMeta));
				intent.putExtra("descricao", item.nomeMeta);
				intent.putExtra("unidade", item.abreviatura);
				// valorAtualCliente is the text "null" both when the key is missing and when it
				// holds JSON null, so the form then gets "0".
				intent.putExtra("lastRegist", item.valorAtualCliente.equals("null") ? "0" : item.valorAtualCliente);
				// one of the member's own goals: its edit form, with the goal's data from the goals answer
				if (item.fk_idTipoMetas == 2 && !item.dados.isNull("idMetasClientes")) {
					// The goal rows carry dates as dd-MM-yyyy, and the form receives them as
					// yyyy-MM-dd.
					SimpleDateFormat ecra = new SimpleDateFormat("dd-MM-yyyy");
					SimpleDateFormat base = new SimpleDateFormat("yyyy-MM-dd");
					// If either date fails to parse, the dates after the failure are left out, but
					// the edit extras below are still sent.
					try {
						intent.putExtra("dataInicio", base.format(ecra.parse(item.dataInicio)));
						intent.putExtra("dataLimite", base.format(ecra.parse(item.dataLimite)));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					intent.putExtra("edit", true);
					intent.putExtra("idMetasClientes", item.dados.optInt("idMetasClientes"));
					intent.putExtra("fk_idStatusMetas", Integer.parseInt(item.fk_idStatusMetas));
					intent.putExtra("fk_idPeriodicidade", item.dados.optInt("fk_idPeriodicidade"));
					intent.putExtra("fk_idCriterioComparacao", item.dados.optInt("fk_idCriterioComparacao"));
					intent.putExtra("valorMeta", item.valor);
				}
				// Started for a result with the history request code, so a reload result from the
				// form refreshes the list too.
				startActivityForResult(intent, ConstantsNew.OPEN_GOALS_HISTORY.intValue());
			}
		});
	}

	/**
	 * Tabs are only created while ts is still null. Once any tab exists, later reloads keep the
	 * first set of tabs even if the modules in the reply change.
	 */
	public void iniciarTabs() {
		if (ts == null) {

			tabhost.setup();

			// Sorting fixes the tab order by module id. For example, modules [3, 1] give the
			// avaliacaoFisica tab first, then planoAlimentar.
			Collections.sort(arraymodulos);

			for (Integer fk_idModulo : arraymodulos) {
				if (fk_idModulo == 1) {
					ts = tabhost.newTabSpec("avaliacaoFisica");
					ts.setContent(R.id.tab1);
					ts.setIndicator("", getResources().getDrawable(R.drawable.physical_condiction_icon_goals));
					tabhost.addTab(ts);

				} else if (fk_idModulo == 2) {
					ts = tabhost.newTabSpec("planoTreino");
					ts.setContent(R.id.tab2);
					ts.setIndicator("", getResources().getDrawable(R.drawable.house_icon_gols));
					tabhost.addTab(ts);
				}
				else if (fk_idModulo == 3) {
					ts = tabhost.newTabSpec("planoAlimentar");
					ts.setContent(R.id.tab4);
					ts.setIndicator("",getResources().getDrawable(R.drawable.food_plan_icon_goals));
					tabhost.addTab(ts);
				}else if (fk_idModulo == 4) {
					ts = tabhost.newTabSpec("aulasGrupo");
					ts.setContent(R.id.tab3);
					ts.setIndicator("", getResources().getDrawable(R.drawable.group_classes_icon_goals));
					tabhost.addTab(ts);
				}
			}
			changetabs(tabhost.getTabWidget());
		}

	}


	/**
	 * Shows a one-button warning. The button has no action of its own; pressing it just closes the
	 * dialog.
	 */
	private void showAlertDialogMessage(String title, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{

			}
		});
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		AlertDialog alertDialog=builder.create();
		alertDialog.show();
	}

	


	/**
	 * Module id whose goals are shown. It starts at 1 and is updated by the tab listener, then
	 * reused on reload and for the history screen.
	 */
	private int currentIdModulos = 1;

	/**
	 * Blocks the screen with a progress dialog, then requests the member's goals. The reply is
	 * handled in onSuccess or onFailure on the callback.
	 */
	public void loadLastGoals(){

		progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.goals_activity_3));
		RequestParams params = new RequestParams();

		params.put("numSocio", numSocio);
		// Puts the stored access token on the shared client before each request, so a token
		// refreshed by AccessTokenUtilities is picked up on the next call.
		RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
		RestClient.get("apiGoals.php?method=getClientGoalsOfClientAndProfMobile", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{

				String Result = "";
				try {
					Result = new String(response, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				items = new ArrayList<ListViewItem>();
				arraymodulos = new ArrayList<Integer>();
				String nomeMeta;
				String idMeta;
				String nomeModulo;
				int fk_idModulo;
				String dataCriacao ;
				String dataInicio;
				String dataLimite;
				String valorMeta;
				String abreviatura;
				String statusMeta;
				String fk_idStatusMetas;
				String periocidade;
				String criterioComparacao;
				String nickname;
				String diffDays;
				String valorAtualCliente;
				String criterioComparacaoSimbolo;
				String dataConclusao;
				String diffDaysFinishGoal;
				String diffDaysInitGoal;

				boolean cont = true;



				try {

					JSONObject json = new JSONObject(Result);

					// A "status" outside 200–299 means the request was refused. The fragment
					// registers for token updates, asks for a new token and returns without
					// parsing goals. onTokenChange then reloads or logs out. If this first parse
					// throws, the error is only printed and parsing goes on below.
					if (json.has("status") && (json.getInt("status") < 200 || json.getInt("status") > 299))
					{
						mAccessTokenUtilities = AccessTokenUtilities.getInstance();
						mAccessTokenUtilities.registerObserver(VirtualGymGoalsActivity.this);
						requestToReload = 1;
						((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try{
					JSONObject json2 = new JSONObject(Result);

					// A flag of 0 means the member has no goals, so only a warning is shown. A
					// flag of 1 means the "getClientGoalsMobile" array holds the rows.
					if(Integer.parseInt(json2.getString("successGetClientGoalsMobile")) == 0){
						if (progressDialog != null)
							progressDialog.dismiss();
						showAlertDialogMessage(getString(R.string.warning), getString(R.string.no_goals_dialog_message));

					}
					else
						if(Integer.parseInt(json2.getString("successGetClientGoalsMobile")) == 1)
						{
							JSONArray json_arrayData = new JSONObject(Result).getJSONArray("getClientGoalsMobile");

							for(int i = 0; i < json_arrayData.length();i++){
								JSONObject json_data = json_arrayData.getJSONObject(i);

								nomeMeta = json_data.getString("nomeMeta");
								idMeta = json_data.getString("idMetas");
								nomeModulo =json_data.getString("nomeModulo");

								// The first row decides the module title shown before any tab is
								// chosen.
								if(cont)
								{
									txtGoalDescription.setText(nomeModulo.toUpperCase());
									idModulos = json_data.getString("fk_idModulos");
									cont= false;
								}

								fk_idModulo = Integer.parseInt(json_data.getString("fk_idModulos"));
								dataCriacao =json_data.getString("dataCriacao");
								dataInicio =json_data.getString("dataInicio");
								dataLimite =json_data.getString("dataLimite");
								valorMeta = json_data.getString("valorMeta");
								abreviatura = json_data.getString("abreviatura");
								statusMeta = json_data.getString("statusMeta");
								fk_idStatusMetas = json_data.getString("fk_idStatusMetas");
								periocidade = json_data.getString("periocidade");
								criterioComparacao = json_data.getString("criterioComparacao");
								nickname = json_data.getString("nickname");
								diffDays = json_data.getString("diffDays");
								criterioComparacaoSimbolo = json_data.getString("simbolo");
								dataConclusao = json_data.getString("dataConclusao");
								diffDaysFinishGoal = json_data.getString("diffDaysFinishGoal");
								diffDaysInitGoal = json_data.getString("diffDaysInitGoal");

								// Starts as the text "null" so that rows without this key look the
								// same as rows where it is JSON null.
								valorAtualCliente="null";
								if (json_data.has("valorAtualCliente"))
								{
									valorAtualCliente= json_data.getString("valorAtualCliente");

								}

								// Keeps one entry per module. For example, goals in modules 2, 1
								// and 2 give [2, 1], which is sorted later.
								if (!arraymodulos.contains(fk_idModulo)) {
									arraymodulos.add(fk_idModulo);
								}
								int fk_idTipoMetas=json_data.getInt("fk_idTipoMetas");
								items.add(new ListViewItem(idMeta, nomeMeta, nomeModulo, String.valueOf(fk_idModulo), 
										dataCriacao, dataInicio, dataLimite, valorMeta, abreviatura, 
										statusMeta,fk_idStatusMetas,periocidade,criterioComparacao,
										nickname,diffDays,valorAtualCliente,criterioComparacaoSimbolo,dataConclusao,diffDaysFinishGoal,diffDaysInitGoal,fk_idTipoMetas));
								// Keeps the raw row so the click handler can read ids that
								// ListViewItem has no field for.
								items.get(items.size() - 1).dados = json_data;


							}

							// Tabs have to exist before the list is filled. iniciarTabs also sets
							// ts whenever a module from 1 to 4 appeared, so the branch below then
							// filters by currentIdModulos.
							iniciarTabs();

							Collections.sort(arraymodulos);

							if (ts != null)
								callCustomGoals(String.valueOf(currentIdModulos));
							else
								callCustomGoals(String.valueOf(arraymodulos.get(0)));

							// Dismiss the progress dialog
							progressDialog.dismiss();
						}

				}catch(JSONException e){
					// Any missing key or malformed JSON lands here. The progress dialog is closed,
					// a warning is shown and the title is cleared.
					progressDialog.dismiss();
					showAlertDialogMessage(getString(R.string.warning), getString(R.string.not_possibel_to_load_alert_dialog));
					txtGoalDescription.setText("");
					e.printStackTrace();					 
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] error,Throwable e) 
			{
				progressDialog.dismiss();
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
				alertDialogBuilder.setTitle(getString(R.string.warning));
				alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
				// The dialog cannot be dismissed by tapping outside: "yes" runs the whole load
				// again and "no" leaves the screen as it was.
				alertDialogBuilder
						.setMessage(getString(R.string.server_comunication_error_message))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int id) {
								loadLastGoals();
							}
						})
						.setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
						});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		});

	}

	/**
	 * Builds a new filtered list and a new adapter for the given module id, compared as integers.
	 * items must already hold a loaded reply.
	 */
	public void callCustomGoals(String idModulos) 
	{
		itemsFiltered = new ArrayList<ListViewItem>();

		for (ListViewItem modulos : items) 
		{
			if (Integer.parseInt(modulos.fk_idModulos) == Integer.parseInt(idModulos)) 
			{
				itemsFiltered.add(modulos);
			}
		}

		// Passing the current fk_idTipoMetas keeps the professional/member radio choice applied to
		// the new module's list.
		adapter = new CustomListViewGoalsAdapter(getActivity(), itemsFiltered, fk_idTipoMetas) ;
		lv.setAdapter(adapter);
	}

	/**
	 * One goal row as read from the server. Most values stay as the reply's text, while
	 * fk_idTipoMetas is an int (1 professional, 2 member).
	 */
	public class ListViewItem
	{
		public String idMeta;
		public String nomeMeta;
		public String nomeModulo;
		public int fk_idTipoMetas;
		public String fk_idModulos;
		public String dataInicio;
		public String dataCriacao;
		public String dataLimite;
		public String valor;
		public String abreviatura;
		public String status;
		public String fk_idStatusMetas;
		public String periodicidade;
		public String criterioComparacao;
		public String nomeProf;
		public String diffDays;
		public String valorAtualCliente;
		public String criterioComparacaoSimbolo;
		public String dataConclusao;
		public String diffDaysFinishGoal;
		public String diffDaysInitGoal;
		/** dados the row of the goals answer (ids the edit form takes) */
		public JSONObject dados;

		public ListViewItem(String idMeta, String nomeMeta, String nomeModulo, String fk_idModulos, 
				String dataCriacao, String dataInicio, String dataLimite, String valor, String abreviatura, 
				String status,String fk_idStatusMetas,String periodicidade,String criterioComparacao,String nomeProf,String diffdays
				,String valorAtualCliente,String criterioComparacaoSimbolo,String dataConclusao,String diffDaysFinishGoal,
				String diffDaysInitGoal,int fk_idTipoMetas){

			this.idMeta = idMeta;
			this.nomeMeta = nomeMeta;
			this.nomeModulo = nomeModulo;
			this.fk_idModulos = fk_idModulos;
			this.dataInicio= dataInicio;
			this.dataCriacao = dataCriacao;
			this.dataLimite = dataLimite;
			this.valor = valor;
			this.abreviatura = abreviatura;
			this.status = status;
			this.fk_idStatusMetas = fk_idStatusMetas;
			this.periodicidade = periodicidade;
			this.criterioComparacao = criterioComparacao;
			// The caller passes the row's "nickname" value here.
			this.nomeProf = nomeProf;
			this.diffDays = diffdays;
			this.valorAtualCliente = valorAtualCliente;
			this.criterioComparacaoSimbolo = criterioComparacaoSimbolo;
			this.dataConclusao = dataConclusao;
			this.diffDaysFinishGoal = diffDaysFinishGoal;
			this.diffDaysInitGoal = diffDaysInitGoal;
			this.fk_idTipoMetas = fk_idTipoMetas;
		}

	}
	
	/**
	 * Called by the token helper after a refresh: 1 loads the goals again, and any other value
	 * logs the member out through MainActivity.
	 */
	@Override
	public void onTokenChange(Integer res)
	{
		if (res == 1)
		{
			loadLastGoals();
		}
		else 
		{
			((MainActivity)getActivity()).logout();
		}
	}
	
	protected int dp2px(int dp) 
	{
		float scale = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel. For example, 40dp at density 1.5 gives 60.5, which
		// truncates to 60.
		return (int) (dp * scale + 0.5f);
	}

}
