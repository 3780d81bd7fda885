/*
 * Shows one meal option of a food plan. The meal label and the option, as JSON, come from the
 * launching intent; they fill the header views and a list whose rows are the option's foods,
 * recipes and supplements, followed by one notes row. The click listener reads the same items list
 * by position. Tapping a food or recipe opens the nutritional information screen, and tapping the
 * notes row opens another details screen. An alert appears when the option has no entries and no
 * notes, but the screen is still built.
 */
package com.belvidex.AcademiaCorpoMente;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.CustomListViewFoodPlanDetailsNewAdapter;

import java.util.ArrayList;

public class VirtualGymFoodPlanDetailsNewActivity extends AppCompatActivity {

	private String nomeRefeicao = "";
	private VirtualGymFoodPlanNewActivity.ListViewItemMeal refeicao = null;
	/**
	 * Rows in display order, shared by the adapter and the click listener, so a click position
	 * maps straight to an entry here.
	 */
	private ArrayList<ListViewItemRef> items;
	private String observacoes;
	private TextView textViewNomeRefeicao;
	private TextView textViewHoraRefeicao;
	private TextView textViewNomeOpcao;
	private ListView listViewFoodPlanDetailsNew;
	private CustomListViewFoodPlanDetailsNewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Phones are locked to portrait; tablets keep free rotation. onResume applies the same
		// rule again.
		if (!ConstantsNew.tablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.food_plan_details_new);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Bundle bundle = this.getIntent().getExtras();
		items = new ArrayList<>();
		if (bundle != null) {
			nomeRefeicao = bundle.getString("nomeRefeicao");
			String target = getIntent().getStringExtra("listaRefeicao");
			Gson gS = new Gson();
			refeicao = gS.fromJson(target,VirtualGymFoodPlanNewActivity.ListViewItemMeal.class);
			observacoes = refeicao.opcoes.observacoes;
			// The alert is only informative: with all three lists empty and no notes, the code
			// below still runs and shows an empty list.
			if(refeicao.opcoes.arrayOpcaoAlimentos.size() <= 0 && refeicao.opcoes.arrayOpcaoReceitas.size() <= 0 && refeicao.opcoes.arrayOpcaoSuplementos.size() <= 0 && (refeicao.opcoes.observacoes == null || refeicao.opcoes.observacoes.length() == 0)){

				showAlertDialogMessage(getString(R.string.empty_meal_options_dialog_title), getString(R.string.empty_meal_options_dialog_message));
			}

		}
		textViewNomeRefeicao = (TextView)findViewById(R.id.textViewNomeRefeicao);
		textViewHoraRefeicao = (TextView)findViewById(R.id.textViewHoraRefeicao);
		textViewNomeOpcao = (TextView)findViewById(R.id.textViewNomeOpcao);
		listViewFoodPlanDetailsNew = (ListView)findViewById(R.id.listViewFoodPlanDetailsNew);

		// nomeRefeicao has the form "name/start/end", with "Inicio"/"Fim" when a time is not set
		textViewNomeRefeicao.setText(nomeRefeicao.split("\\/")[0]);
		// Example traces: "Lanche/10:00/10:30" shows "  10:00 - 10:30"; "Almoço/Inicio/Fim" hides
		// the time view; "Almoço/12:00/Fim" falls to the last branch and shows "  12:00" once the
		// placeholder is stripped.
		if(nomeRefeicao.split("\\/")[1].equals("Inicio") && nomeRefeicao.split("\\/")[2].equals("Fim")){
			textViewHoraRefeicao.setVisibility(View.GONE);

		}else if(!nomeRefeicao.split("\\/")[1].equals("Inicio") && !nomeRefeicao.split("\\/")[2].equals("Fim")){

			textViewHoraRefeicao.setText("  "+nomeRefeicao.split("\\/")[1]+" - "+nomeRefeicao.split("\\/")[2]);

		}else{

			textViewHoraRefeicao.setText("  "+nomeRefeicao.split("\\/")[1].replace("Inicio","")+nomeRefeicao.split("\\/")[2].replace("Fim",""));
		}

		Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_watch2);
		// The clock icon is scaled to 90% of the text line height, so a 40 px line gives a 36 px
		// square. The bounds must be set by hand because setCompoundDrawables draws using the
		// drawable's own bounds.
		int pixelDrawableSize =(int) Math.round((textViewHoraRefeicao.getLineHeight())*0.9);
		drawable.setBounds(0, 0, pixelDrawableSize, pixelDrawableSize);
		textViewHoraRefeicao.setCompoundDrawables(drawable, null, null, null);

		textViewNomeOpcao.setText(refeicao.opcoes.nomeOpcao);

		// Rows are added in a fixed order: foods, then recipes, then supplements.
		if(refeicao.opcoes.arrayOpcaoAlimentos.size() > 0) {

			for (VirtualGymFoodPlanNewActivity.Alimentos al : refeicao.opcoes.arrayOpcaoAlimentos) {
				ListViewItemRef rf = new ListViewItemRef(al);
				items.add(rf);
			}
		}

		if(refeicao.opcoes.arrayOpcaoReceitas.size() > 0) {

			for (VirtualGymFoodPlanNewActivity.Receitas rec : refeicao.opcoes.arrayOpcaoReceitas) {

				ListViewItemRef rf = new ListViewItemRef(rec);
				items.add(rf);
			}
		}

		if(refeicao.opcoes.arrayOpcaoSuplementos.size() > 0) {

			for (VirtualGymFoodPlanNewActivity.Suplementos sup : refeicao.opcoes.arrayOpcaoSuplementos) {

				ListViewItemRef rf = new ListViewItemRef(sup);
				items.add(rf);
			}
		}

		// Notes become a single final row only when non-empty. The same text also goes to the
		// adapter through setObservacoes.
		if (observacoes != null && observacoes.length() > 0) {

			ListViewItemRef rf = new ListViewItemRef(observacoes);
			items.add(rf);
		}

		adapter = new CustomListViewFoodPlanDetailsNewAdapter(VirtualGymFoodPlanDetailsNewActivity.this,items);
		adapter.setObservacoes(observacoes);
		listViewFoodPlanDetailsNew.setAdapter(adapter);
		listViewFoodPlanDetailsNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// Each row has exactly one non-null field, set by its constructor, and that field
				// picks the branch. Supplement rows match none of the branches, so tapping them
				// does nothing.
				ListViewItemRef value= items.get(position);

				if(value.aliment != null) {
					// Along with the food's id, name and option id, the meal label and option name
					// are passed so the next screen can show the same header. CLEAR_TOP reuses an
					// existing instance of that activity in the task and drops the screens above
					// it.
					Intent foodPlanDetails = new Intent(getBaseContext(), VirtualGymNutritionalInformationActivity.class);
					foodPlanDetails.putExtra("fk_idAlimentos", value.aliment.fk_idAlimento);
					foodPlanDetails.putExtra("nomeAlimento", value.aliment.nomeAlimento);
					foodPlanDetails.putExtra("idOpcoesRefeicoes", value.aliment.idOpcao);
					foodPlanDetails.putExtra("nomeRefeicao", nomeRefeicao);
					foodPlanDetails.putExtra("nomeOpcao", refeicao.opcoes.nomeOpcao);
					foodPlanDetails.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(foodPlanDetails);
				}else if(value.receit != null) {
					Intent foodPlanDetails = new Intent(getBaseContext(), VirtualGymNutritionalInformationActivity.class);
					foodPlanDetails.putExtra("fk_idReceitas", value.receit.fk_idReceitas);
					foodPlanDetails.putExtra("nomeReceita", value.receit.nomeReceita);
					foodPlanDetails.putExtra("idOpcoesRefeicoes", value.receit.idOpcao);
					foodPlanDetails.putExtra("nomeRefeicao", nomeRefeicao);
					foodPlanDetails.putExtra("nomeOpcao", refeicao.opcoes.nomeOpcao);
					foodPlanDetails.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(foodPlanDetails);
				}else if(value.observacoes != null){
					// Notes open a different activity than foods and recipes, which receives only
					// the notes text and the header names.
					Intent foodPlanDetails = new Intent(getBaseContext(), VirtualGymFoodPlanDetailsActivity.class);
					foodPlanDetails.putExtra("observacoes",value.observacoes);
					foodPlanDetails.putExtra("nomeRefeicao", nomeRefeicao);
					foodPlanDetails.putExtra("nomeOpcao", refeicao.opcoes.nomeOpcao);
					foodPlanDetails.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(foodPlanDetails);
				}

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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
			// The action bar up arrow, enabled in onCreate, simply closes this screen and returns
			// to the one that launched it.
			case android.R.id.home:
				finish();
				break;
			default:
				res = super.onOptionsItemSelected(item);
		}
		return res;
	}

	/**
	 * Builds a single-button alert with the system warning icon. The button's listener is empty,
	 * so pressing "Ok" only dismisses the dialog.
	 */
	public void showAlertDialogMessage(String title,String message){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * One list row wrapping a food, recipe, supplement or notes string. Whichever constructor is
	 * used sets one field and leaves the other three null, which is how the click listener tells
	 * rows apart.
	 */
	public class ListViewItemRef{
		public VirtualGymFoodPlanNewActivity.Alimentos aliment;
		public String observacoes;
		public VirtualGymFoodPlanNewActivity.Receitas receit;
		public VirtualGymFoodPlanNewActivity.Suplementos suplement;

		public ListViewItemRef(VirtualGymFoodPlanNewActivity.Alimentos aliment) {
			this.aliment = aliment;
		}
		public ListViewItemRef(VirtualGymFoodPlanNewActivity.Suplementos suplement) {
			this.suplement = suplement;
		}
		public ListViewItemRef(VirtualGymFoodPlanNewActivity.Receitas receit) {
			this.receit = receit;
		}
		public ListViewItemRef(String observacoes) {
			this.observacoes = observacoes;
		}
	}
}
