/*
 * Binds an expandable food-plan list in which each group is a meal and each child is an entry,
 * both encoded as delimited strings that the adapter splits while binding rows. Group titles use
 * '::' segments, with the meal name in the second and the calorie sum in the third. Child strings
 * start with a type before '::', followed by ',,'-separated fields whose count depends on the
 * type. getChildView first reads the type with the one-argument splitLinhas, then pulls fields by
 * index with the two-argument overload and picks the icon, labels and visibility. The header list
 * and child map are stored as passed, and every header must be a key in the map.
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

import java.util.HashMap;
import java.util.List;

public class CustomListViewFoodPlanAdapter extends BaseExpandableListAdapter {
	private Context _context;
	private List<String> _listDataHeader; // header titles
	// child data in format of header title, child title
	private HashMap<String, List<String>> _listDataChild;

	public CustomListViewFoodPlanAdapter(Context context, List<String> listDataHeader, HashMap<String, List<String>> listChildData) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Looks up the group's header string in the child map and indexes into its list; a header
		// with no map entry makes get return null and the call throw.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions; hasStableIds returns false, so the list does not rely on them
		// surviving data changes.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		final String childText = (String) getChild(groupPosition, childPosition);

		// A new row is inflated only when nothing is recycled; a reused view keeps its earlier
		// text, margins and visibility, which is why margins and visibility are set explicitly for
		// each case below.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.item_list_food_plan_child, null);
		}
		
		View view1                  = convertView.findViewById(R.id.view1);
        TextView txtListChildNome           = (TextView)convertView.findViewById(R.id.lblListItemNome);
        TextView txtListChildQuantidade     = (TextView)convertView.findViewById(R.id.lblListItemQuantidade);
        TextView txtListChildCalorias       = (TextView)convertView.findViewById(R.id.lblListItemCalorias);
        ImageView imageViewTipo               = (ImageView)convertView.findViewById(R.id.imageViewTipo);
        LinearLayout linearLayoutImage      = (LinearLayout)convertView.findViewById(R.id.linearLayoutImage);
        
        // Left margin in pixels: 0 for the first child and 30 for every later one, so rows after
        // the first are indented.
        if(childPosition == 0){ // para primeira linha de cada expand as margens são menores
        	setMargins(view1,0,0,0,0);
        }else{
        	setMargins(view1,30,0,0,0);
        }
        
        String ChildNome;
        String ChildQuantidade;
        String ChildCalorias;
        String ChildAbreviatura;
        String Tipo;
        
        // The type is the text before the first '::', e.g. 'Meal' for 'Meal::Arroz,,100,,g,,130';
        // a type matching none of the three branches leaves the labels and icon unchanged.
        Tipo = this.splitLinhas(childText);
        
        // For 'Meal::Arroz,,100,,g,,130' fields 0 to 3 are 'Arroz', '100', 'g' and '130', giving
        // 'ALIMENTO - 100g' and '130 KCAL'. A missing field comes back as the whole child string,
        // because splitLinhas falls back to its input rather than throwing.
        if(Tipo.equals("Meal")){
        	try {
        		ChildNome = this.splitLinhas(childText, 0);
			} catch (Exception e) {
				ChildNome = childText;
			}
        	
        	try {
        		ChildQuantidade = this.splitLinhas(childText, 1);
			} catch (Exception e) {
				ChildQuantidade = childText;
			}
        	
        	try {
        		ChildAbreviatura = this.splitLinhas(childText, 2);
			} catch (Exception e) {
				ChildAbreviatura = childText;
			}
        	
        	try {
        		ChildCalorias = this.splitLinhas(childText, 3);
			} catch (Exception e) {
				ChildCalorias = childText;
			}
        	
        	// 0 is View.VISIBLE; both views are shown again because a recycled supplement row may
        	// have hidden them.
        	linearLayoutImage.setVisibility(0);
        	txtListChildCalorias.setVisibility(0);
        	imageViewTipo.setBackgroundResource(R.drawable.food_plan_icon_plano_alimentar);
        	
        	txtListChildNome.setText(ChildNome);
        	txtListChildQuantidade.setText("ALIMENTO - " + ChildQuantidade + ChildAbreviatura);
        	txtListChildCalorias.setText(ChildCalorias + " KCAL");
        }else if(Tipo.equals("Receita")){
        	
        	// 'Receita::Bolo,,300' yields name 'Bolo' and calories '300'; the quantity label is
        	// fixed text.
        	try {
        		ChildNome = this.splitLinhas(childText, 0);
			} catch (Exception e) {
				ChildNome = childText;
			}
        	
        	try {
        		ChildCalorias = this.splitLinhas(childText, 1);
			} catch (Exception e) {
				ChildCalorias = childText;
			}
        	
        	linearLayoutImage.setVisibility(0);
        	txtListChildCalorias.setVisibility(0);
        	imageViewTipo.setBackgroundResource(R.drawable.shopping_list_icon_plano_alimentar);
        	
        	txtListChildNome.setText(ChildNome);
        	txtListChildQuantidade.setText("RECEITA");
        	txtListChildCalorias.setText(ChildCalorias + " KCAL");
        }else if(Tipo.equals("Suplemento")){
        	
        	try {
        		ChildNome = this.splitLinhas(childText, 0);
			} catch (Exception e) {
				ChildNome = childText;
			}
        	
        	// 4 is View.INVISIBLE, so the image block keeps its space; the calorie label below is
        	// set to 8, View.GONE, and takes none.
        	linearLayoutImage.setVisibility(4);
        	imageViewTipo.setBackgroundResource(R.drawable.supplement_icon_plano_alimentar);
        	
        	txtListChildNome.setText(ChildNome);
        	txtListChildQuantidade.setText("SUPLEMENTO");
        	txtListChildCalorias.setVisibility(8);
        }

		return convertView;
	}
	
	/**
	 * Changes margins only when the view's layout params support them and requests a new layout so
	 * the change is applied; otherwise the call does nothing.
	 */
	private void setMargins (View view, int left, int top, int right, int bottom) {
	    if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
	      ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
	      p.setMargins(left, top, right, bottom);
	      view.requestLayout();
	    }
	  }

	@Override
	public int getChildrenCount(int groupPosition) {
		// Uses the same header-to-list lookup as getChild, so a header absent from the map fails
		// here as well.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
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
		
		LinearLayout linearLayoutMarginTopGroup = (LinearLayout)convertView.findViewById(R.id.linearLayoutMarginTopGroup);
		ImageView imageViewUp     				= (ImageView)convertView.findViewById(R.id.imageViewUp);
		ImageView imageViewDown    				= (ImageView)convertView.findViewById(R.id.imageViewDown);
		TextView lblListHeader                  = (TextView) convertView.findViewById(R.id.lblListHeader);
        TextView lblListHeaderSumCalorias       = (TextView) convertView.findViewById(R.id.lblListHeaderSumCalorias);
        
        // The top spacer is hidden for the first group and shown for all others; both cases are
        // set because the header view may be recycled.
        if(groupPosition == 0){
        	linearLayoutMarginTopGroup.setVisibility(8);
        }else if(groupPosition >= 1){
        	linearLayoutMarginTopGroup.setVisibility(0);
        }
        
        // Exactly one arrow is visible: up when the group is expanded, down when it is collapsed.
        if(isExpanded){
        	imageViewUp.setVisibility(0);
        	imageViewDown.setVisibility(8);
        }else{
        	imageViewUp.setVisibility(8);
        	imageViewDown.setVisibility(0);
        }
        
        String headerTitleSplit;
        String headerTitleSumCaloriasSplit;
        
        // For a title like 'X::Cafe,,a::450,,b' the header reads 'Cafe' and the sum reads '450
        // KCAL'.
        headerTitleSplit = splitNomeRefeicao(headerTitle,0);
        lblListHeader.setText(headerTitleSplit);
        
        headerTitleSumCaloriasSplit = splitNomeRefeicao(headerTitle,1);
        lblListHeaderSumCalorias.setText(headerTitleSumCaloriasSplit + " KCAL");

		return convertView;
	}
	
	
	/**
	 * Needs at least three '::' segments, otherwise indexing parts[2] throws. From the second and
	 * third segments it keeps only the text before the first ',,'. Position 0 returns the name, 1
	 * the calorie sum, and any other value an empty string.
	 */
	public String splitNomeRefeicao(String valueSplit, int position){
		String[] parts = valueSplit.split("::");
		String nomeRefeicao = parts[1];
		String sumCalorias = parts[2];
		
		parts = nomeRefeicao.split(",,");
	    nomeRefeicao = parts[0];
	    
	    parts = sumCalorias.split(",,");
	    sumCalorias           = parts[0];
	    
	    if(position == 0){
			return nomeRefeicao;
		}else if(position == 1){
			return sumCalorias;
		}else{
			return "";			
		}
	}

	/**
	 * Splits off the type before '::' and the ',,' fields after it, then returns the field at
	 * position for that type: Meal has four (name, quantity, abbreviation, calories), Receita two
	 * (name, calories) and Suplemento one (name). Failures inside a branch are swallowed, so an
	 * unknown type, a position outside the type's range or too few fields all end by returning the
	 * whole input string.
	 */
	public String splitLinhas(String valueSplit, int position){
		String[] parts;
		String tipo;
		
		String nomeAlimentoSplit;
		String nomeReceitaSplit;
		String nomeSuplentoSplit;
		
		String caloriasReceitaSplit;
		String quantidadeSplit;
		String abreviaturaSplit;

		parts = valueSplit.split("::");
		tipo = parts[0];
		
		if(tipo.equals("Meal")){
			try{
				parts = parts[1].split(",,");
				nomeAlimentoSplit       = parts[0];
				quantidadeSplit         = parts[1];
				abreviaturaSplit        = parts[2];
				caloriasReceitaSplit    = parts[3];
				
				if(position == 0){
					return nomeAlimentoSplit;
				}else if(position == 1){
					return quantidadeSplit;
				}else if(position == 2){
					return abreviaturaSplit;
				}else if(position == 3){
					return caloriasReceitaSplit;
				}

			}catch(Exception e){}
			
		}else if(tipo.equals("Receita")){
			try{
				parts = parts[1].split(",,");
				nomeReceitaSplit        = parts[0];
				caloriasReceitaSplit    = parts[1];
				
				if(position == 0){
					return nomeReceitaSplit;
				}else if(position == 1){
					return caloriasReceitaSplit;
				}

			}catch(Exception e){}
			
		}else if(tipo.equals("Suplemento")){
			try{
				parts = parts[1].split(",,");
				nomeSuplentoSplit = parts[0];
				
				if(position == 0){
					return nomeSuplentoSplit;
				}

			}catch(Exception e){}
		}

		return valueSplit;
	}
	
	/**
	 * Returns the text before the first '::', or the whole string when it contains no '::'.
	 */
	public String splitLinhas(String valueSplit){
		String[] parts;
		String tipo;

		parts = valueSplit.split("::");
		tipo  = parts[0];
		
		return tipo;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
