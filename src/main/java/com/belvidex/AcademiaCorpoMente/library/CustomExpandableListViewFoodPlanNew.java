/*
 * Adapter for an expandable list whose groups are meal keys of the form "name/start/end" and whose
 * children are the options stored under that exact key in the map. Each child row shows the option
 * name, how many foods, recipes and supplements it has, and the rounded calories of its foods and
 * recipes. Each group row splits its key into the meal name and a time label. Both kinds of row
 * reuse the view passed in and inflate a layout only when none is given.
 */
package com.belvidex.AcademiaCorpoMente.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.R;
import com.belvidex.AcademiaCorpoMente.VirtualGymFoodPlanNewActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * CustomExpandableListViewFoodPlanNew plano alimentar (novo): cada grupo é uma refeição ("nome/inicio/fim")
 * e cada linha uma opção dessa refeição, com o número de alimentos, receitas e suplementos e as calorias.
 */
public class CustomExpandableListViewFoodPlanNew extends BaseExpandableListAdapter {
	private Context _context;
	private ArrayList<String> _listDataHeader; // refeições: "nome/inicio/fim"
	/**
	 * Keyed by the very strings in _listDataHeader; getChildrenCount treats a header with no entry
	 * as a meal with no options.
	 */
	private HashMap<String, ArrayList<VirtualGymFoodPlanNewActivity.ListViewItemMeal>> _listDataChild; // opções de cada refeição

	public CustomExpandableListViewFoodPlanNew(Context context, ArrayList<String> listDataHeader, HashMap<String, ArrayList<VirtualGymFoodPlanNewActivity.ListViewItemMeal>> listChildData) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Resolves the group position to its header string, then takes the option at the child
		// position from that header's list.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions; since hasStableIds returns false, the list does not rely on
		// them surviving data changes.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		VirtualGymFoodPlanNewActivity.Opcoes opcao = ((VirtualGymFoodPlanNewActivity.ListViewItemMeal) getChild(groupPosition, childPosition)).opcoes;

		// A recycled row keeps its old views, so every field below is set again on each call.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.item_list_food_plan_child_new, null);
		}

		TextView txtListChildNome = (TextView) convertView.findViewById(R.id.lblListItemNome);
		TextView txtListChildQuantidade = (TextView) convertView.findViewById(R.id.lblListItemQuantidade);
		TextView txtListChildCalorias = (TextView) convertView.findViewById(R.id.lblListItemCalorias);
		ImageView imageViewTipo = (ImageView) convertView.findViewById(R.id.imageViewTipo);
		LinearLayout linearLayoutImage = (LinearLayout) convertView.findViewById(R.id.linearLayoutImage);

		// soma das calorias dos alimentos e das receitas da opção
		float calorias = 0;
		// Supplements are counted in the summary but add nothing here. Example: foods "120.5" and
		// "80" plus a recipe with "abc" give 200.5, shown as 201 after Math.round.
		for (VirtualGymFoodPlanNewActivity.Alimentos al : opcao.arrayOpcaoAlimentos) {
			calorias += parseCalorias(al.calorias);
		}
		for (VirtualGymFoodPlanNewActivity.Receitas rec : opcao.arrayOpcaoReceitas) {
			calorias += parseCalorias(rec.calorias);
		}

		txtListChildNome.setText(opcao.nomeOpcao);
		txtListChildQuantidade.setText(_context.getString(R.string.food_plan_option_summary,
				opcao.arrayOpcaoAlimentos.size(), opcao.arrayOpcaoReceitas.size(), opcao.arrayOpcaoSuplementos.size()));
		txtListChildCalorias.setText(_context.getString(R.string.food_plan_option_kcal, Math.round(calorias)));
		// Set on every bind so that a recycled row always shows the calories and the icon.
		txtListChildCalorias.setVisibility(View.VISIBLE);
		linearLayoutImage.setVisibility(View.VISIBLE);
		imageViewTipo.setBackgroundResource(R.drawable.food_plan_icon_plano_alimentar);

		return convertView;
	}

	/**
	 * parseCalorias calorias de um alimento ou receita (0 quando o servidor não as indica).
	 */
	private float parseCalorias(String calorias) {
		try {
			// Text that is not a number, such as an empty string, throws NumberFormatException and
			// counts as 0 calories.
			return Float.parseFloat(calorias);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<VirtualGymFoodPlanNewActivity.ListViewItemMeal> opcoes = this._listDataChild.get(this._listDataHeader.get(groupPosition));
		// A header without a list in the map yields 0 options instead of failing.
		return opcoes == null ? 0 : opcoes.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.item_list_food_plan_group, null);
		}

		LinearLayout linearLayoutMarginTopGroup = (LinearLayout) convertView.findViewById(R.id.linearLayoutMarginTopGroup);
		ImageView imageViewUp = (ImageView) convertView.findViewById(R.id.imageViewUp);
		ImageView imageViewDown = (ImageView) convertView.findViewById(R.id.imageViewDown);
		TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
		TextView lblListHeaderHorario = (TextView) convertView.findViewById(R.id.lblListHeaderSumCalorias);

		// The top spacer is hidden only on the first meal, so the list starts without a gap.
		linearLayoutMarginTopGroup.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
		// Exactly one arrow is visible: up when the group is expanded, down when it is collapsed.
		imageViewUp.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
		imageViewDown.setVisibility(isExpanded ? View.GONE : View.VISIBLE);

		// "nome/inicio/fim": o nome da refeição pode ter "/", o horário são as duas últimas partes
		int fimIndex = headerTitle.lastIndexOf('/');
		// The header must hold at least two '/'. Example: "Lanche 1/2/10:00/10:30" gives the name
		// "Lanche 1/2", start "10:00" and end "10:30".
		int inicioIndex = headerTitle.lastIndexOf('/', fimIndex - 1);
		lblListHeader.setText(headerTitle.substring(0, inicioIndex));
		// sem hora, a refeição guarda "Inicio"/"Fim": mostra só a hora que tem, como o ecrã da opção
		String inicio = headerTitle.substring(inicioIndex + 1, fimIndex).replace("Inicio", "");
		// Every occurrence of "Inicio" or "Fim" is removed, not only a whole part.
		String fim = headerTitle.substring(fimIndex + 1).replace("Fim", "");
		// "Jantar/Inicio/21:00" shows just "21:00"; "Almoço/12:00/13:00" shows "12:00 - 13:00";
		// with both parts empty the label is blank.
		lblListHeaderHorario.setText(inicio.isEmpty() || fim.isEmpty() ? inicio + fim : inicio + " - " + fim);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every option row can be clicked, so the list reports child clicks for all of them.
		return true;
	}

}
